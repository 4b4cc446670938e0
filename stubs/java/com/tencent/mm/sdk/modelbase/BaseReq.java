// Stand-in for the WeChat SDK's BaseReq: not a real SDK; a plain request holder (WeChat is not installed, so no request is ever sent).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
