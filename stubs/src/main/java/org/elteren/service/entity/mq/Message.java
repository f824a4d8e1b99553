/*
 * Stand-in for the platform's queue message (org.elteren.service), which can't be had.
 */
package org.elteren.service.entity.mq;

import java.io.Serializable;
import java.util.List;

public class Message {
	private EventType eventType;
	private List<Serializable> messages;

	/**
	 * destination is the platform's routing of the message; the stand-in has a single queue and
	 * leaves it aside.
	 */
	public Message(String destination, EventType eventType, List<Serializable> messages) {
		this.eventType = eventType;
		this.messages = messages;
	}

	public EventType getEventType() {
		return eventType;
	}

	/**
	 * The payload.
	 */
	public List<Serializable> getMessages() {
		return messages;
	}
}
