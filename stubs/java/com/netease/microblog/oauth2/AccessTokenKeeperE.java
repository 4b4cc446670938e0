// Stand-in for the NetEase Weibo SDK's AccessTokenKeeperE: not a real SDK; stores the NetEase token in SharedPreferences (nothing is stored unless a sign-in succeeded, which cannot happen here).
package com.netease.microblog.oauth2;

import android.content.Context;
import android.content.SharedPreferences;

public final class AccessTokenKeeperE {
	private static final String PREFS = "netease_oauth2";

	private AccessTokenKeeperE() {
	}

	public static void writeAccessToken(Context context, Oauth2 oauth2, String uid) {
		prefs(context).edit()
				.putString("uid", uid)
				.putString("access_token", oauth2.getAccessToken())
				.putString("refresh_token", oauth2.getRefreshToken())
				.putString("expires_in", oauth2.getExpiresIn())
				.commit();
	}

	/** Loads the stored token into Oauth2.getInstance(); with nothing stored its access token becomes null. */
	public static void readAccessToken(Context context) {
		SharedPreferences p = prefs(context);
		Oauth2 oauth2 = Oauth2.getInstance();
		oauth2.setAccessToken(p.getString("access_token", null));
		oauth2.setRefreshToken(p.getString("refresh_token", null));
		oauth2.setExpiresIn(p.getString("expires_in", null));
	}

	public static void clear(Context context) {
		prefs(context).edit().clear().commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
