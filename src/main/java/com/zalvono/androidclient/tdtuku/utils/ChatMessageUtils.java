/*
 * Wraps the Android calls around the chat MessageService and the chat room screen. It starts,
 * binds and unbinds the service, launches ChatRoomActivity with the friend's details as extras,
 * and builds the URL-encoded device query string.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.zalvono.androidclient.tdtuku.ChatRoomActivity;
import com.zalvono.androidclient.tdtuku.service.MessageService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 聊天服务（MessageService）的启动、绑定，以及打开聊天室。
 */
public class ChatMessageUtils {
	private static final String TAG = "ChatMessage";

	public static void printLog(String msg) {
		MLog.d(TAG, msg);
	}

	public static void startChatMessageService(Context context) {
		try {
			context.startService(new Intent(context, MessageService.class));
		} catch (IllegalStateException e) {
			// 后台时系统不许启动服务；之后绑定时会再创建
			printLog("startChatMessageService: " + e);
		}
	}

	/** 以应用 Context 绑定（BIND_AUTO_CREATE），解绑时用同一个 Context */
	public static void bindMessageService(Context context, ServiceConnection conn) {
		// The application context outlives any activity, so the binding is not tied to the
		// caller's lifecycle. For the same reason, unbindMessageService must also go through the
		// application context.
		Context app = context.getApplicationContext();
		app.bindService(new Intent(app, MessageService.class), conn, Context.BIND_AUTO_CREATE);
	}

	public static void unbindMessageService(Context context, ServiceConnection conn) {
		try {
			context.getApplicationContext().unbindService(conn);
		} catch (IllegalArgumentException e) {
			// 没有绑定过
			printLog("unbindMessageService: " + e);
		}
	}

	/** 打开与好友的聊天室；chatId 为 null 表示还没有会话 */
	public static void startChatRoomActivity(Context context, String chatId, String friendCode,
			String nickName, String iconUrl) {
		Intent intent = new Intent(context, ChatRoomActivity.class);
		intent.putExtra(MessageService.EXTRA_CHAT_ID, chatId);
		intent.putExtra(MessageService.EXTRA_FRIEND_USERCODE, friendCode);
		intent.putExtra(MessageService.EXTRA_FRIEND_NICKNAME, nickName);
		intent.putExtra(MessageService.EXTRA_FRIEND_ICONURL, iconUrl);
		// Starting an activity from a non-activity context, such as a service or the application,
		// requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 推送轮询地址上的设备参数："&os=..&cver=..&deviceMode=..&deviceBrand=.."（clientId 由调用方另加）。
	 */
	public static String getBaseValues(String clientId) {
		StringBuilder sb = new StringBuilder();
		append(sb, "os", PhoneInfoUtils.getOsType());
		append(sb, "cver", PhoneInfoUtils.getOsVersion());
		append(sb, "deviceMode", PhoneInfoUtils.getDeviceModel());
		append(sb, "deviceBrand", PhoneInfoUtils.getDeviceBrand());
		return sb.toString();
	}

	private static void append(StringBuilder sb, String key, String value) {
		try {
			// Each value is percent-encoded, so a space or '&' in a device model cannot break the
			// query string.
			sb.append('&').append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected; it is
			// rethrown unchecked rather than declared.
			throw new IllegalStateException(e);
		}
	}
}
