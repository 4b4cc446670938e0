// Stand-in for the WeChat SDK's GetMessageFromWX: not a real SDK; plain holders for WeChat's content request and the reply (WeChat is not installed, so sending the reply fails).
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class GetMessageFromWX {
	private GetMessageFromWX() {
	}

	public static class Req extends BaseReq {
		/** Reads the transaction that WeChat put into the request bundle; null bundle or key gives null. */
		public Req(Bundle bundle) {
			if (bundle != null) {
				transaction = bundle.getString("_wxapi_basereq_transaction");
			}
		}
	}

	public static class Resp extends BaseResp {
		public WXMediaMessage message;
	}
}
