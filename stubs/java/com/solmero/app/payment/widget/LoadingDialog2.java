// Stand-in for the payment SDK's missing class LoadingDialog2: not the real SDK; a plain dialog without title or background.
package com.solmero.app.payment.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * 无标题、透明背景的加载对话框; the caller adds the content (a ProgressScreenPre).
 */
public class LoadingDialog2 extends Dialog {

	public LoadingDialog2(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
