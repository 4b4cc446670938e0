/*
 * Holds a single EventEntity on top of BaseEntity; it stays null until set.
 */
package com.zalvono.androidclient.tdtuku.entity;

public class ChatEventEntity extends BaseEntity {

	private static final long serialVersionUID = -152786040108780755L;

	private EventEntity event;

	public EventEntity getEvent() {
		return event;
	}

	public void setEvent(EventEntity event) {
		this.event = event;
	}
}
