/*
 * Stand-in for the platform's message queue event types (org.elteren.service), which can't be had.
 */
package org.elteren.service.entity.mq;

public enum EventType {
	CRAWLER
}
