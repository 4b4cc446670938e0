/*
 * AlertDialog with its own layout holding a title, a message and a SelfProgressBar, which writes
 * the progress as a percentage into the message line.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.R;

public class MyProgressDialog extends AlertDialog {
	private float mPercent;
	private TextView mAlertTitleTextView;
	private TextView mAlertMsgTextView;
	private SelfProgressBar mSelfProgressBar;

	public MyProgressDialog(Context context) {
		super(context, R.style.auto_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_progress_dialog);

		// These views exist only after onCreate, which runs on first show; setTitle, setMessage
		// and setProgress called earlier change no view.
		mAlertMsgTextView = (TextView) findViewById(R.id.alert_msg);
		mAlertTitleTextView = (TextView) findViewById(R.id.alert_title);
		mSelfProgressBar = (SelfProgressBar) findViewById(R.id.alert_progressbar);
	}

	@Override
	public void setTitle(CharSequence title) {
		if (mAlertTitleTextView != null) {
			mAlertTitleTextView.setText(title);
		}
	}

	@Override
	public void setMessage(CharSequence message) {
		if (mAlertMsgTextView != null) {
			mAlertMsgTextView.setText(message);
		}

	}

	/**
	 * 设置进度
	 */
	public void setProgress(int percent) {
		mPercent = percent;
		if (mSelfProgressBar != null) {
			mSelfProgressBar.setProgress(percent);
		}
		if (mAlertMsgTextView != null) {
			// Replaces any message text, so setProgress(45) shows 45%.
			mAlertMsgTextView.setText(percent + "%");
		}

	}
}
