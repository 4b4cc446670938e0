/*
 * Asks the system media scanner to index one file so that it appears in media apps.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * 让媒体库收录新文件（下载完成的图片）。
 */
public class MediaScanner {
	private final Context mContext;

	public MediaScanner(Context context) {
		// The application context is kept, so holding this object does not keep an Activity alive.
		mContext = context.getApplicationContext();
	}

	public void scanFile(String path, String mimeType) {
		// Null or empty paths are ignored, and no completion callback is registered.
		if (StringUtils.isEmpty(path)) {
			return;
		}
		MediaScannerConnection.scanFile(mContext, new String[] { path },
				new String[] { mimeType }, null);
	}
}
