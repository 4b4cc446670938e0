/*
 * Checked exception for pushlet failures. The constructors that take a Throwable fold the cause's
 * text into the message rather than chaining it.
 */
package com.zalvono.androidclient.tdtuku.pushlet;

public class PushletException extends Exception {
	/**
	 * Do not allow creation of empty exception
	 */
	private PushletException() {
	}

	public PushletException(String aMessage, Throwable t) {
		super(aMessage + "\n embedded exception=" + t.toString());
	}

	public PushletException(String aMessage) {
		super(aMessage);
	}

	public PushletException(Throwable t) {
		this("PushletException: ", t);
	}

	public String toString() {
		return "PushletException: " + getMessage();
	}
}
