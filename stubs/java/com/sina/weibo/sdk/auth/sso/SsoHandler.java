// Stand-in for the Sina Weibo SDK's SsoHandler: not a real SDK; authorize reports onWeiboException because the Weibo app is not installed.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
	}

	/** No SSO screen is started; the listener gets onWeiboException on the main looper. */
	public void authorize(final WeiboAuthListener listener) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(() -> listener.onWeiboException(
					new WeiboException("Sina Weibo is not installed: not authorized")));
		}
	}

	/** Nothing was started by authorize, so there is no result to handle. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
