/*
 * Posts and cancels notifications through the system NotificationManager. Every builder comes from
 * newBuilder, which on API 26+ registers the channel first, and every tap action goes through
 * pendingIntent. Chat messages always use one fixed id, so a newer message replaces the older one.
 * Download entries use the id the caller passes, and updating one entry means passing the same id
 * to addAppUpdateNotification, updateNotification and overDownloadNotification.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.zalvono.androidclient.tdtuku.ChatRoomActivity;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.MsgEntity;
import com.zalvono.androidclient.tdtuku.service.MessageService;


/**
 * 通知栏: 聊天新消息(id 99)和客户端更新下载进度(id 101)。
 */
public class NotificationController {
	private static final String CHANNEL_CHAT = "chat_message";
	private static final String CHANNEL_UPDATE = "client_download";
	private static final int CHAT_NOTIFY_ID = 99;

	private Context mContext;
	private NotificationManager mManager;

	public NotificationController(Context context) {
		// The application context is preferred so a long-lived controller does not keep an
		// Activity alive; the given context is used if it has none.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void cancelNotifyById(int id) {
		mManager.cancel(id);
	}

	/** 新聊天消息, 点击进入与发送者的聊天页 */
	public void addNewMessageNotification(MsgEntity msg) {
		// The extras are nested in one Bundle under the key notice, and the chat screen has to
		// read them back under that key.
		Bundle bundle = new Bundle();
		bundle.putString(MessageService.EXTRA_CHAT_ID, msg.getChatId());
		bundle.putString(MessageService.EXTRA_FRIEND_USERCODE, msg.getSenderId());
		bundle.putString(MessageService.EXTRA_FRIEND_NICKNAME, msg.getSenderNick());
		bundle.putString(MessageService.EXTRA_FRIEND_ICONURL, msg.getSenderIcon());
		Intent intent = new Intent(mContext, ChatRoomActivity.class);
		intent.putExtra("notice", bundle);
		// Required because the context used here is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String title = StringUtils.isEmpty(msg.getSenderNick())
				? mContext.getString(R.string.app_name) : msg.getSenderNick();
		Notification.Builder builder = newBuilder(CHANNEL_CHAT, R.string.notify_chat_channel)
				.setContentTitle(title)
				.setContentText(SmileyParser.getInstance() != null
						? SmileyParser.getInstance().addSmileySpans(msg.getContent()) : msg.getContent())
				.setTicker(title)
				.setWhen(System.currentTimeMillis())
				.setDefaults(Notification.DEFAULT_SOUND)
				.setContentIntent(pendingIntent(CHAT_NOTIFY_ID, intent))
				.setAutoCancel(true);
		mManager.notify(CHAT_NOTIFY_ID, builder.build());
	}

	/** 开始下载更新包 */
	public void addAppUpdateNotification(int id) {
		// Only posts a progress entry at zero.
		updateNotification(id, 0);
	}

	/** 下载进度 pct(0-100) */
	public void updateNotification(int id, int pct) {
		Notification.Builder builder = newBuilder(CHANNEL_UPDATE, R.string.notify_download_channel)
				.setContentTitle(mContext.getString(R.string.app_name))
				.setContentText(mContext.getString(R.string.notify_downloading, pct))
				.setProgress(100, pct, false)
				.setOnlyAlertOnce(true)
				.setOngoing(true);
		mManager.notify(id, builder.build());
	}

	/** 下载完成(安装由 UpdateClientMgr 发起), 点击打开应用 */
	public void overDownloadNotification(int id) {
		// The launch intent is null when the package has no launcher entry; an empty intent is
		// used in that case.
		Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
		if (intent == null) {
			intent = new Intent();
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification.Builder builder = newBuilder(CHANNEL_UPDATE, R.string.notify_download_channel)
				.setContentTitle(mContext.getString(R.string.app_name))
				.setContentText(mContext.getString(R.string.notify_download_over))
				.setContentIntent(pendingIntent(id, intent))
				.setAutoCancel(true);
		// Posting under the same id replaces the ongoing progress entry with this dismissible one.
		mManager.notify(id, builder.build());
	}

	private Notification.Builder newBuilder(String channelId, int channelName) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// Creating a channel that already exists does not add a second one, so this runs for
			// every notification.
			mManager.createNotificationChannel(new NotificationChannel(channelId,
					mContext.getString(channelName), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(mContext, channelId);
		} else {
			builder = new Notification.Builder(mContext);
		}
		return builder.setSmallIcon(R.drawable.ic_launcher);
	}

	private PendingIntent pendingIntent(int requestCode, Intent intent) {
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= 23) {
			// Immutable from API 23, where the flag first exists; newer platforms require either
			// this flag or its mutable counterpart.
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		return PendingIntent.getActivity(mContext, requestCode, intent, flags);
	}
}
