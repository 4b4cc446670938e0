/*
 * Sets everything in the constructor: the dialog1 style, the custom_progressdialog layout and a
 * centred window gravity.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.view.Gravity;

import com.zalvono.androidclient.tdtuku.R;

/**
 * 居中的“加载中”对话框（与 BeautifulProgressDialog.createDialog 同样式），点外面不消失
 */
public class LoadingDialog extends BeautifulProgressDialog {

	public LoadingDialog(Context context) {
		super(context, R.style.dialog1);
		setContentView(R.layout.custom_progressdialog);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		setCanceledOnTouchOutside(false);
	}
}
