/*
 * Handles messages and command results from the MiPush SDK. onReceiveMessage reads the "pushType"
 * extra. Type 3 opens live or on-demand content by "contentType", and any other type goes to
 * PushMessageUtils. onCommandResult acts only on successful commands. After a register it sets the
 * user's code as the alias and subscribes to "all". After a set-alias whose reason is "duplicated
 * alias" it unsets that alias, and after an unset-alias it sets the alias again, so alias requests
 * chain through this callback.
 */
package com.zalvono.androidclient.tdtuku.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalvono.androidclient.tdtuku.LivingActivity;
import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.utils.ActivityUtils;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.PushMessageUtils;
import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * 小米推送消息接收器：处理推送消息及客户端命令的响应结果。
 */
public class PushMsgReceiver extends PushMessageReceiver {

	private String mRegId;
	private long mResultCode = -1;
	private String mReason;
	private String mCommand;
	private String mMessage;
	private String mTopic;
	private String mAlias;
	private String mStartTime;
	private String mEndTime;

	@Override
	public void onReceiveMessage(Context context, MiPushMessage message) {
		mMessage = message.getContent();
		MLog.d("mMessage = " + mMessage);
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
		// A missing pushType makes Integer.valueOf throw on null, so type stays 0, just as it does
		// for non-numeric text.
		String pushType = message.getExtra().get("pushType");
		int type = 0;
		try {
			// For example, "3" gives 3 and takes the content branch, while "abc" is caught and
			// leaves 0.
			type = Integer.valueOf(pushType);
		} catch (Exception e) {
			MLog.d("pushType is not int");
			e.printStackTrace();
		}
		
		if(type == 3) {
			Intent liveMsgIntent = new Intent();
			// 1. 直播推送，2. 点播推送
			int contentType = 0;
			try {
				// A missing contentType also throws NumberFormatException here and leaves 0, so
				// neither branch below runs and nothing opens.
				contentType = Integer.valueOf(message.getExtra().get("contentType"));
			} catch (NumberFormatException e) {
				MLog.d("contentType is not int");
				e.printStackTrace();
			}
			if (contentType == 1) {
				liveMsgIntent.putExtra("id", message.getExtra().get("contentId"));
		    	liveMsgIntent.setClass(context, LivingActivity.class);
				ActivityUtils.startLivingActivity(context, message.getExtra().get("contentId"));
			} else if (contentType == 2) {
				// On-demand content passes its id with contentType 2.
				ActivityUtils.startReportComment(context, message.getExtra().get("contentId"), contentType);
			}
		} else {
			// Every type other than 3 comes here, including the 0 fallback for a bad or missing
			// pushType.
			PushMessageUtils.startActivityByType(context, type);
		}
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		MLog.d("command = " + command);
		/*-
		 * 设置命令：注册命令 取消注册命令 设置别名命令 取消设置别名命令 设置账号命令 取消设置别名命令 订阅话题命令 取消订阅话题命令
		 */
		mResultCode = message.getResultCode();
		mReason = message.getReason();
		MLog.d("PushMsgReceiver", "mResultCode = " + mResultCode + "\t" + "mReason = " + mReason);
		// A failed command is only logged; every follow-up call below needs a success code.
		if (mResultCode != ErrorCode.SUCCESS) {
			MLog.d(command + " is failed");
		} else {
			MLog.d(command + " is success");
			// userCode is the alias in each branch below.
			String userCode = UserConfig.getInstanse(context
					.getApplicationContext()).getUserCode();
			if (MiPushClient.COMMAND_REGISTER.equals(command)) {
				// 注册命令
				MiPushClient.setAlias(context, userCode, null);
				MiPushClient.subscribe(context, "all", null);
			} else if (MiPushClient.COMMAND_SET_ALIAS.equals(command)) {
				// 设置别名命令
				if ("duplicated alias".equals(mReason)) {
					// 如果原因是别名重复，则取消该别名
					MiPushClient.unsetAlias(context, userCode, null);
				}
			} else if (MiPushClient.COMMAND_UNSET_ALIAS.equals(command)) {
				// 取消设置别名命令
				// 取消别名后，重新设置当前用户的userCode 为别名
				MiPushClient.setAlias(context, userCode, null);
			} else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command)) {
				// 订阅话题命令
			}
		}
	}

}
