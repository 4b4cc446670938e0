// Stand-in for the payment SDK's missing class PaymentUtilsEx: not the real SDK; toast, log and file-delete helpers.
package com.solmero.app.payment.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.solmero.app.payment.config.ServerConfig;

import java.io.File;

public class PaymentUtilsEx {

	private static final String TAG = "Payment";

	/** 提示信息 */
	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/** 日志, only when ServerConfig.isOpenLog */
	public static void log(String message) {
		if (ServerConfig.isOpenLog) {
			Log.d(TAG, message);
		}
	}

	/** 删除文件或目录(含子目录) */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}
}
