/*
 * Converts dp to pixels using the display density and forwards the other queries to Utils and
 * PhoneInfoUtils.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.content.Context;

/**
 * dp 与 px 换算、屏幕与状态栏高度。
 */
public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive results: 10.3dp at density 2 gives 21.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		return Utils.px2dip(context, pxValue);
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getStatusHeight(Context context) {
		return PhoneInfoUtils.getStatusHeight(context);
	}
}
