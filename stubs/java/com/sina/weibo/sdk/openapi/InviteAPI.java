// Stand-in for the Sina Weibo SDK's InviteAPI: not a real SDK; sendInvite reports onWeiboException (not authorized, no Weibo server).
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONObject;

public class InviteAPI extends AbsOpenAPI {
	public InviteAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void sendInvite(String uid, JSONObject data, RequestListener listener) {
		notAuthorized(listener);
	}
}
