/*
 * Stand-in for the platform's message queue sender (org.elteren.service), which can't be had. The
 * queue is the platform's server; this stand-in only logs what would be sent.
 */
package org.elteren.service.accessor.mq;

import org.apache.log4j.Logger;
import org.elteren.service.entity.mq.Message;
import org.elteren.service.exception.LinkJmsException;

public class MqSendAccessor {
	private static final Logger LOGGER = Logger.getLogger(MqSendAccessor.class);

	public static void send(Message message) throws LinkJmsException {
		LOGGER.info("send " + message.getEventType());
	}
}
