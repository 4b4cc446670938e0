/*
 * Logs each incoming broadcast and, once setAdapter has supplied an adapter, makes that adapter
 * redraw its whole list; the contentId extra is only logged and never selects a row.
 */
package com.zalvono.androidclient.tdtuku.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvono.androidclient.tdtuku.adapter.PublishAdapter;
import com.zalvono.androidclient.tdtuku.utils.MLog;

/**
 * 发布进度广播(...tdtuku.publish, 附 contentId/count): 刷新发布列表。
 */
public class MyReceiver extends BroadcastReceiver {
	private PublishAdapter mAdapter;

	public void setAdapter(PublishAdapter adapter) {
		mAdapter = adapter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		MLog.d("MyReceiver", intent.getAction() + " contentId=" + intent.getStringExtra("contentId"));
		// Broadcasts that arrive before setAdapter, or after it was given null, are only logged.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
}
