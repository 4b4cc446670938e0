// Stand-in for the WeChat SDK's SendAuth: not a real SDK; a plain holder for an auth request (WeChat is not installed, so sending it fails).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendAuth {
	private SendAuth() {
	}

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}
}
