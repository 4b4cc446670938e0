// Stand-in for MiPush's ErrorCode: not a real SDK; the result code of a successful command.
package com.xiaomi.mipush.sdk;

public final class ErrorCode {
	public static final int SUCCESS = 0;

	private ErrorCode() {
	}
}
