// Stand-in for the WeChat SDK's BaseResp: not a real SDK; a plain response holder (WeChat is not installed, so none arrives from it).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String transaction;
}
