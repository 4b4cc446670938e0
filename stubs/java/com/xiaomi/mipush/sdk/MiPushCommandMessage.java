// Stand-in for MiPush's MiPushCommandMessage: not a real SDK; a plain command result holder; MiPushClient fills one with its failed result.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushCommandMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private String command;
	private long resultCode;
	private String reason;

	MiPushCommandMessage(String command, long resultCode, String reason) {
		this.command = command;
		this.resultCode = resultCode;
		this.reason = reason;
	}

	public String getCommand() {
		return command;
	}

	public long getResultCode() {
		return resultCode;
	}

	public String getReason() {
		return reason;
	}
}
