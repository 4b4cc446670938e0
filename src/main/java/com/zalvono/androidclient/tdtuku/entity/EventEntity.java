/*
 * One event from the pushlet channel: its type, session token, chat and message ids, and how long
 * to wait before the next refresh.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.io.Serializable;

/**
 * 推送（pushlet）事件
 */
public class EventEntity implements Serializable {

	private static final long serialVersionUID = 3675379379243013290L;

	/** join-ack、leave-ack、refresh等 */
	private String eventType;
	private String token;
	private String chatId;
	private String messageId;
	/** 下次刷新的等待毫秒数 */
	private String wait;

	public String getEventType() {
		return eventType;
	}

	public String getToken() {
		return token;
	}

	public String getChatId() {
		return chatId;
	}

	public String getMessageId() {
		return messageId;
	}

	/**
	 * A String, so the millisecond delay must be parsed into a number before it can be used to
	 * schedule the next refresh.
	 */
	public String getWait() {
		return wait;
	}
}
