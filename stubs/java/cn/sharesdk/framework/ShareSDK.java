// Stand-in for ShareSDK's ShareSDK: not a real SDK; start and stop do nothing (no platform is available).
package cn.sharesdk.framework;

import android.content.Context;

public final class ShareSDK {
	private ShareSDK() {
	}

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
