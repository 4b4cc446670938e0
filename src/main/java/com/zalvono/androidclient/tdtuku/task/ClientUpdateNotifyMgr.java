/*
 * Keeps one process-wide update check running on the main thread's Handler: startNofify checks at
 * once and then every 24 hours, and cancelNofify stops the cycle and removes the notification.
 * Each check runs an AbsUpdateClientTask without a progress dialog. When that task reports a newer
 * client while reminders are still on, a notification that opens the app's launch screen is posted
 * or replaced.
 */
package com.zalvono.androidclient.tdtuku.task;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.NewClientEntity;
import com.zalvono.androidclient.tdtuku.utils.MLog;

/**
 * 客户端更新提醒: while started, checks for a new client at once and then once a day; a new
 * client is announced by a notification that opens the app.
 */
public class ClientUpdateNotifyMgr {

	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
	 */
	private static final long CHECK_INTERVAL = 24 * 60 * 60 * 1000L;
	/**
	 * The same id is used for the notification and its PendingIntent, so a new notice replaces the
	 * old one and cancelNofify can remove it.
	 */
	private static final int NOTIFY_ID = 102;
	private static final String CHANNEL_ID = "client_update";

	private static ClientUpdateNotifyMgr instance = null;

	private Handler handler = new Handler(Looper.getMainLooper());
	private Context mContext;
	/**
	 * Set by startNofify and cleared by cancelNofify; it stops repeat starts and discards results
	 * that arrive after cancelling.
	 */
	private boolean isStarted;

	private Runnable checkTask = new Runnable() {
		@Override
		public void run() {
			checkNewClient();
			// The task posts itself again after each check, and removeCallbacks in cancelNofify
			// ends the cycle.
			handler.postDelayed(this, CHECK_INTERVAL);
		}
	};

	private ClientUpdateNotifyMgr() {
	}

	public static synchronized ClientUpdateNotifyMgr getInstance() {
		if (instance == null) {
			instance = new ClientUpdateNotifyMgr();
		}
		return instance;
	}

	/**
	 * 开启更新提醒,已开启时不重复开启
	 */
	public void startNofify(Context ctx) {
		// The context is refreshed on every call, even when already started, and holding the
		// application context avoids keeping an Activity.
		mContext = ctx.getApplicationContext();
		// Repeated starts would post the task more than once and multiply checks, hence the guard.
		if (!isStarted) {
			isStarted = true;
			handler.post(checkTask);
		}
	}

	/**
	 * 关闭更新提醒并清除提醒通知
	 */
	public void cancelNofify(Context ctx) {
		isStarted = false;
		// A check already sent can still answer after this; the isStarted test in success drops
		// its result.
		handler.removeCallbacks(checkTask);
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(NOTIFY_ID);
	}

	private void checkNewClient() {
		new AbsUpdateClientTask(false) {
			@Override
			public void start() {
			}

			@Override
			public void success(NewClientEntity.NewClientData clientData) {
				// A null clientData means the app is current, so nothing is shown.
				if (clientData != null && isStarted) {
					showNotify(clientData);
				}
			}

			@Override
			public void finish() {
			}

			@Override
			public void fail(String msg) {
				MLog.d("更新提醒检查失败:" + msg);
			}
		}.execute(mContext);
	}

	private void showNotify(NewClientEntity.NewClientData clientData) {
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From API 26 a notification needs a channel; creating an existing channel again is
		// allowed.
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					mContext.getString(R.string.update_dialog_title), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(mContext, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(mContext);
		}
		Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
		// Without a launch intent, an empty intent is used so the notification can still be built.
		if (intent == null) {
			intent = new Intent();
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_UPDATE_CURRENT keeps an existing PendingIntent with request code 102 and replaces
		// its extras; FLAG_IMMUTABLE stops other apps from changing it.
		PendingIntent pi = PendingIntent.getActivity(mContext, NOTIFY_ID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(mContext.getString(R.string.update_dialog_title))
				.setContentText(clientData.getDesc())
				.setContentIntent(pi)
				.setAutoCancel(true);
		// setAutoCancel removes the notification once it is tapped.
		nm.notify(NOTIFY_ID, builder.build());
	}
}
