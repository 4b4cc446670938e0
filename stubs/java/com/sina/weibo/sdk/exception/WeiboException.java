// Stand-in for the Sina Weibo SDK's WeiboException: not a real SDK; carries the "not installed / not authorized" reports of the stand-in SDK.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
