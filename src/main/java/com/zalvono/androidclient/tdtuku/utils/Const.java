package com.zalvono.androidclient.tdtuku.utils;

import android.graphics.Bitmap;

/**
 * 界面间临时传递的数据。
 */
public class Const {
	/** 打开大图前点中的缩略图，SingleLargeImageActivity 取走后置空 */
	public static Bitmap mQuickCache;
}
