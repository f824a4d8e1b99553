/*
 * Stand-in for the platform's message queue exception (org.elteren.service), which can't be had.
 */
package org.elteren.service.exception;

public class LinkJmsException extends Exception {
	private static final long serialVersionUID = 1L;
}
