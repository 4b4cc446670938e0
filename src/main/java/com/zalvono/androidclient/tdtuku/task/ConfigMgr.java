package com.zalvono.androidclient.tdtuku.task;

import android.content.Context;

import com.zalvono.androidclient.tdtuku.R;

/**
 * 服务器基地址。System properties "tdtuku.base_url", "tdtuku.message_url" and "tdtuku.update_url"
 * win when set (the last two default to the base address); otherwise the base address is the
 * string resource server_base_url read by init. Every address returned ends in "/".
 */
public class ConfigMgr {

	private static String sBaseUrl;

	public static void init(Context context) {
		sBaseUrl = context.getString(R.string.server_base_url);
	}

	public static String getBaseUrl() {
		return setting("tdtuku.base_url", sBaseUrl);
	}

	public static String getMessageBaseUrl() {
		return setting("tdtuku.message_url", getBaseUrl());
	}

	public static String getUpdateUrl() {
		return setting("tdtuku.update_url", getBaseUrl());
	}

	private static String setting(String property, String fallback) {
		String url = System.getProperty(property);
		if (url == null || url.length() == 0) {
			url = fallback == null ? "" : fallback;
		}
		return url.length() == 0 || url.endsWith("/") ? url : url + "/";
	}
}
