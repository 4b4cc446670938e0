// Stand-in for MiPush's MiPushCommandMessage: not a real SDK; a plain command result holder; no push service fills or delivers one.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushCommandMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private String command;
	private long resultCode;
	private String reason;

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
