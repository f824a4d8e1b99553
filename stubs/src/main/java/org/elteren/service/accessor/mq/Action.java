/*
 * Stand-in for the platform's message queue listener (org.elteren.service), which can't be had.
 */
package org.elteren.service.accessor.mq;

import org.elteren.service.entity.mq.Message;

public interface Action {
	void call(Message msg);
}
