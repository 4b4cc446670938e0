// Stand-in for the Sina Weibo SDK's UsersAPI: not a real SDK; show reports onWeiboException (not authorized, no Weibo server).
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI extends AbsOpenAPI {
	public UsersAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void show(long uid, RequestListener listener) {
		notAuthorized(listener);
	}
}
