// Stand-in for the Sina Weibo SDK's AbsOpenAPI: not a real SDK; base of the stand-in open APIs, which report every call as not authorized (no Weibo server).
package com.sina.weibo.sdk.openapi;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public abstract class AbsOpenAPI {
	protected final Oauth2AccessToken mAccessToken;

	public AbsOpenAPI(Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	/** Calls listener.onWeiboException on the main looper; nothing is sent. */
	protected void notAuthorized(final RequestListener listener) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(() -> listener.onWeiboException(
					new WeiboException("Sina Weibo not authorized: no Weibo server available")));
		}
	}
}
