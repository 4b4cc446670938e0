/*
 * Holds two custom permission names as string constants for code that checks or declares them.
 */
package com.zalvono.androidclient.tdtuku;

public final class Manifest {

	public static final class permission {
		public static final String MIPUSH_RECEIVE = "com.zalvono.androidclient.tdtuku.permission.MIPUSH_RECEIVE";
		public static final String HANDLE_IMAGE = "zalvono.permission.HANDLE_IMAGE";
	}
}
