// Stand-in for the QQ SDK's QQToken: not a real SDK; plainly holds the access token, expiry and openid set on the stand-in Tencent.
package com.tencent.connect.auth;

import android.text.TextUtils;

public class QQToken {
	private String accessToken;
	private String openId;
	private long expireTimeMillis;

	public String getAccessToken() {
		return accessToken;
	}

	/** expiresIn: seconds from now, as decimal text; text that is not a number leaves the token expired. */
	public void setAccessToken(String token, String expiresIn) {
		accessToken = token;
		expireTimeMillis = 0;
		try {
			expireTimeMillis = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
		} catch (NumberFormatException e) {
			// stays expired
		}
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(accessToken) && System.currentTimeMillis() < expireTimeMillis;
	}
}
