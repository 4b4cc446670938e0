/*
 * Receives the four share-status broadcasts that ShareContorl and other senders use and shows one
 * toast for each, using the context passed to onReceive. A failed share adds the optional "msg"
 * extra to the toast text. Any other action is ignored.
 */
package com.zalvono.androidclient.tdtuku.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;

/**
 * 分享状态提示(MainActivity 注册): 分享中、分享成功、分享失败(附 "msg")、授权失败。
 */
public class ShareNoticeReceive extends BroadcastReceiver {
	/**
	 * These action strings must match exactly what senders put on their intents, since dispatch
	 * compares them with equals.
	 */
	public static final String ACTION_SHARED = "com.zalvono.androidclient.tdtuku.shared";
	public static final String ACTION_SHAREING = "com.zalvono.androidclient.tdtuku.shareing";
	public static final String ACTION_SHARE_FAILED = "com.zalvono.androidclient.tdtuku.sharefailed";
	public static final String ACTION_AUTH_FAILED = "com.zalvono.androidclient.tdtuku.authfailed";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_SHARED.equals(action)) {
			ToastUtils.show(context, R.string.share_completed);
		} else if (ACTION_SHAREING.equals(action)) {
			ToastUtils.show(context, R.string.sharing);
		} else if (ACTION_SHARE_FAILED.equals(action)) {
			// For example, a msg of "timeout" shows the share_failed text followed by ": timeout";
			// a missing or empty msg shows share_failed alone.
			String msg = intent.getStringExtra("msg");
			if (StringUtils.isEmpty(msg)) {
				ToastUtils.show(context, R.string.share_failed);
			} else {
				ToastUtils.show(context, context.getString(R.string.share_failed) + ": " + msg);
			}
		} else if (ACTION_AUTH_FAILED.equals(action)) {
			ToastUtils.show(context, R.string.author_failed);
		}
	}
}
