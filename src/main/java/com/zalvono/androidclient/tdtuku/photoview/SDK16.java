/*
 * Calls View.postOnAnimation, which requires API 16, through a class marked for that level.
 */
package com.zalvono.androidclient.tdtuku.photoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
	public static void postOnAnimation(View view, Runnable r) {
		view.postOnAnimation(r);
	}
}
