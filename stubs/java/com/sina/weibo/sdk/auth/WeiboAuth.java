// Stand-in for the Sina Weibo SDK's WeiboAuth: not a real SDK; accepts the app's auth settings, which are unused because the Weibo app is not installed (see SsoHandler).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
	public static class AuthInfo {
		public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
		}
	}

	public WeiboAuth(Context context, AuthInfo authInfo) {
	}
}
