// Stand-in for the Tencent Weibo SDK's ModelResult: not a real SDK; a plain result holder (no Tencent Weibo server, so results report failure).
package com.tencent.weibo.sdk.android.model;

public class ModelResult {
	private boolean success;
	private boolean expires;
	private String error_message;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isExpires() {
		return expires;
	}

	public String getError_message() {
		return error_message;
	}

	public void setError_message(String error_message) {
		this.error_message = error_message;
	}
}
