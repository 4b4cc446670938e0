// Stand-in for the payment SDK's missing class ProgressScreenPre: not the real SDK; a centred spinner.
package com.solmero.app.payment.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 加载进度: a spinner centred in the space it is given.
 */
public class ProgressScreenPre extends FrameLayout {

	private final ProgressBar progressBar;

	public ProgressScreenPre(Context context) {
		super(context);
		progressBar = new ProgressBar(context);
		addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	/** 停止并隐藏进度 */
	public void stop() {
		progressBar.setVisibility(View.GONE);
	}
}
