// Stand-in for the WeChat SDK's IWXAPIEventHandler: not a real SDK; never called, since WeChat is not installed and sends nothing back.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
