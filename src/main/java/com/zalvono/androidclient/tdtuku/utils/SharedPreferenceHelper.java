/*
 * Wraps the private SharedPreferences file named by the caller. Each call makes a new helper, but
 * all helpers with the same name read the same file.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按文件名取得的 SharedPreferences 读写助手。
 */
public class SharedPreferenceHelper {
	private final SharedPreferences mPreferences;

	private SharedPreferenceHelper(SharedPreferences preferences) {
		mPreferences = preferences;
	}

	public static SharedPreferenceHelper getSharedPreferencesHelper(Context context, String name) {
		return new SharedPreferenceHelper(context.getApplicationContext().getSharedPreferences(name,
				Context.MODE_PRIVATE));
	}

	public int getInt(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		// commit() writes to storage before it returns; its success flag is ignored here.
		mPreferences.edit().putInt(key, value).commit();
	}
}
