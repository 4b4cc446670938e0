/*
 * Keeps the QQ login in the qq_android SharedPreferences file. It saves the expiry as an absolute
 * time in milliseconds and converts it back to remaining seconds on read.
 */
package com.zalvono.androidclient.tdtuku.share;

import android.content.Context;
import android.content.SharedPreferences;

public class QQTokenKeeper {
    private static final String PREFERENCES_NAME = "qq_android";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_IN = "expires_in";
    private static final String APP_ID = "appid";

    public static void writeAccessToken(Context context, QQToken token) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        // The open id is kept under the appid key.
        editor.putString(APP_ID, token.openId);
        editor.putString(KEY_ACCESS_TOKEN, token.token);
        // expires "7200" saved at time T stores T + 7,200,000; a non-numeric value throws
        // NumberFormatException before anything is committed.
        editor.putLong(KEY_EXPIRES_IN, System.currentTimeMillis() + Long.parseLong(token.expires) * 1000L);
        editor.commit();
    }

    public static QQToken readAccessToken(Context context) {

        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        String token = pref.getString(KEY_ACCESS_TOKEN, "");
        // After 1000 s that entry reads back as "6200"; with nothing saved, the result is a large
        // negative number.
        String expires = ((pref.getLong(KEY_EXPIRES_IN, 0) - System.currentTimeMillis()) / 1000L) + "";
        String openId = pref.getString(APP_ID, "");

        return new QQToken(token, expires, openId);
    }

    public static void clear(Context context) {
        // A null context is ignored.
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
            SharedPreferences.Editor editor = pref.edit();
            editor.clear();
            editor.commit();
        }
    }
}
