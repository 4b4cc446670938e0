// Stand-in for the Tencent Weibo SDK's HttpCallback: not a real SDK; the callback a request result (a ModelResult) is handed to.
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {
	void onResult(Object result);
}
