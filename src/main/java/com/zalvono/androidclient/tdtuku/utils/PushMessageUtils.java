/*
 * Ties push registration and the chat message service to the notice-update setting from
 * MethodUtils.getNoticeUpdateConfig, and maps a push type number to the screen to open.
 * registerMiPush registers only while that setting is on, but unregisterMiPush always unregisters.
 * startMessageService either starts the service or makes a running one join again, with or without
 * the logged-in user.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.zalvono.androidclient.tdtuku.NoticeActivity;
import com.zalvono.androidclient.tdtuku.RemindActivity;
import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.UserMessageActivity;
import com.zalvono.androidclient.tdtuku.service.MessageService;

/**
 * 小米推送注册，以及推送到达后打开对应界面。
 */
public class PushMessageUtils {
	/** 小米推送的应用 id / key */
	private static final String MIPUSH_APP_ID = "tdtuku_mipush_app_id";
	private static final String MIPUSH_APP_KEY = "tdtuku_mipush_app_key";

	/** pushType：公告 */
	public static final int TYPE_NOTICE = 1;
	/** pushType：提醒（审核、购买、推荐） */
	public static final int TYPE_REMIND = 2;

	/** 更新提醒开关打开时注册推送；注册结果回到 PushMsgReceiver.onCommandResult */
	public static void registerMiPush(Context context) {
		if (MethodUtils.getNoticeUpdateConfig(context)) {
			MiPushClient.registerPush(context.getApplicationContext(), MIPUSH_APP_ID,
					MIPUSH_APP_KEY);
		}
	}

	public static void unregisterMiPush(Context context) {
		MiPushClient.unregisterPush(context.getApplicationContext());
	}

	/**
	 * 服务已连上时，让聊天服务以当前登录用户（开关打开时）重新加入；未连上时启动服务，
	 * 服务创建时自己按登录用户加入。
	 */
	public static void startMessageService(Context context, MessageService service) {
		if (service == null) {
			ChatMessageUtils.startChatMessageService(context);
			return;
		}
		String userCode = UserConfig.getInstanse(context.getApplicationContext()).getUserCode();
		// With the setting off, or with a user code that is null or blank, join() is called
		// without a user.
		if (MethodUtils.getNoticeUpdateConfig(context) && !StringUtils.isEmpty(userCode)) {
			service.join(userCode);
		} else {
			service.join();
		}
	}

	/** 按 pushType 打开界面：1 公告，2 提醒，其它为我的消息 */
	public static void startActivityByType(Context context, int type) {
		Class<?> target;
		switch (type) {
		case TYPE_NOTICE:
			target = NoticeActivity.class;
			break;
		case TYPE_REMIND:
			target = RemindActivity.class;
			break;
		default:
			target = UserMessageActivity.class;
			break;
		}
		Intent intent = new Intent(context, target);
		// NEW_TASK lets this start an activity from a context that is not an Activity, which
		// Android refuses without the flag.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void startUserMessageActivity(Context context) {
		// 0 matches neither TYPE_NOTICE nor TYPE_REMIND, so it falls to the default case.
		startActivityByType(context, 0);
	}
}
