// Stand-in for the Sina Weibo SDK's legacy FriendshipsAPI: not a real SDK; every friend list request reports onWeiboException (not authorized, no Weibo server).
package com.sina.weibo.sdk.openapi.legacy;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.AbsOpenAPI;

public class FriendshipsAPI extends AbsOpenAPI {
	public FriendshipsAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void friends(long uid, int count, int cursor, boolean trimStatus, RequestListener listener) {
		notAuthorized(listener);
	}

	public void bilateral(long uid, int count, int page, RequestListener listener) {
		notAuthorized(listener);
	}

	public void bilateralIds(long uid, int count, int page, RequestListener listener) {
		notAuthorized(listener);
	}
}
