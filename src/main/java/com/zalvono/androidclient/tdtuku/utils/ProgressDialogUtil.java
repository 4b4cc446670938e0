/*
 * Keeps at most one progress dialog in the static sDialog. Both methods lock on the class, so show
 * and close calls on the shared field never interleave. showDialog always closes any earlier
 * dialog before it creates a new one.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.zalvono.androidclient.tdtuku.widget.BeautifulProgressDialog;

/**
 * 全局唯一的加载对话框（BeautifulProgressDialog）：showDialog 显示，closeDialog 关闭。
 */
public class ProgressDialogUtil {
	private static Dialog sDialog;

	/** 显示加载框；已有一个在显示时先关掉。界面已结束时不显示。 */
	public static synchronized void showDialog(Context context) {
		if (context == null) {
			return;
		}
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		closeDialog();
		try {
			sDialog = BeautifulProgressDialog.createDialog(context);
			sDialog.setCanceledOnTouchOutside(false);
			sDialog.show();
		} catch (RuntimeException e) {
			// 非界面 Context 等情况无法显示窗口
			MLog.e("ProgressDialogUtil", "showDialog: " + e);
			sDialog = null;
		}
	}

	public static synchronized void closeDialog() {
		if (sDialog != null) {
			try {
				if (sDialog.isShowing()) {
					sDialog.dismiss();
				}
			} catch (RuntimeException e) {
				// 所属窗口已销毁
				MLog.e("ProgressDialogUtil", "closeDialog: " + e);
			}
			// Cleared even when dismiss threw, so the next showDialog starts with no dialog.
			sDialog = null;
		}
	}
}
