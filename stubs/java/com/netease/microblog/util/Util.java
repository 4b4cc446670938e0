// Stand-in for the NetEase Weibo SDK's Util: not a real SDK; a plain string check.
package com.netease.microblog.util;

public final class Util {
	private Util() {
	}

	public static boolean isStringEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
