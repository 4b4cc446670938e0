/*
 * Reads the display width in pixels from the context's display metrics.
 */
package com.zalvono.androidclient.tdtuku.widget.expandablebuttonmemu;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class ScreenHelper {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
