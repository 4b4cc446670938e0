package com.zalvono.androidclient.tdtuku.utils;

import android.app.Activity;
import android.net.Uri;

import com.zalvono.androidclient.tdtuku.R;

/**
 * 图片美化(Aviary 编辑器)。本版本不带 Aviary SDK: startFeather 只提示编辑器不可用,
 * 不启动任何界面, 也不返回结果(请求码 100 不会回调), 原图保持不变。
 */
public class AviaryUtils {
	/** 编辑结果的请求码(调用方在 onActivityResult 中按 100 处理) */
	public static final int REQUEST_FEATHER = 100;

	private Activity mActivity;

	public AviaryUtils(Activity activity) {
		mActivity = activity;
	}

	public void startFeather(Uri imageUri) {
		MLog.d("AviaryUtils", "photo editor not installed, image unchanged: " + imageUri);
		ToastUtils.show(mActivity, R.string.aviary_not_installed);
	}
}
