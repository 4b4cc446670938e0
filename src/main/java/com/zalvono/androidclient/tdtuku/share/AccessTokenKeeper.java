/*
 * Saves, loads and erases a Sina Weibo OAuth token in one private SharedPreferences file, so a
 * session survives app restarts. writeAccessToken stores uid, token string and expiry time
 * together, readAccessToken rebuilds a token from those three keys and clear empties the whole
 * file.
 */
package com.zalvono.androidclient.tdtuku.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 新浪微博 Token 的本地保存。
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_TIME = "expires_time";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		if (context == null || token == null) {
			return;
		}
		// commit writes synchronously, so a read straight after this call sees the new values; a
		// null context or token skips the write.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_UID, token.getUid())
				.putString(KEY_ACCESS_TOKEN, token.getToken())
				.putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
				.commit();
	}

	/** 从不返回 null; 没有保存时为空 Token(会话无效) */
	public static Oauth2AccessToken readAccessToken(Context context) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
					Context.MODE_PRIVATE);
			// Missing keys give an empty uid and token and an expiry of 0, and with a null context
			// the token stays newly constructed.
			token.setUid(pref.getString(KEY_UID, ""));
			token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
			token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
		}
		return token;
	}

	public static void clear(Context context) {
		if (context != null) {
			context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear()
					.commit();
		}
	}
}
