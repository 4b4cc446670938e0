// Stand-in for the Sina Weibo SDK's LogoutAPI: not a real SDK; logout reports onWeiboException (not authorized, no Weibo server).
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class LogoutAPI extends AbsOpenAPI {
	public LogoutAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void logout(RequestListener listener) {
		notAuthorized(listener);
	}
}
