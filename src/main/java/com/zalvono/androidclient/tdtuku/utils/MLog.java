/*
 * Thin logging front end over android.util.Log. Every method checks BuildConfig.DEBUG before
 * writing. Each message goes through String.valueOf, so a null message is logged as the text null
 * instead of throwing.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.util.Log;

import com.zalvono.androidclient.tdtuku.BuildConfig;

/**
 * 日志工具：包装 android.util.Log，只在 BuildConfig.DEBUG 时输出。单参数方法使用默认 TAG。
 */
public class MLog {
	/**
	 * Used by the single-argument overloads; v and w have no such overload and always need a tag.
	 */
	private static final String TAG = "tdtuku";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void v(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.w(tag, String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
