// Stand-in for the WeChat SDK's WXMediaMessage: not a real SDK; a plain message holder (WeChat is not installed, so it is never delivered).
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {
	/** Marker for the payload objects (text, image, music, video, web page, app data, emoji). */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/** Stores the bitmap JPEG-encoded as thumbData; a null bitmap clears it. */
	public final void setThumbImage(Bitmap bmp) {
		if (bmp == null) {
			thumbData = null;
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
		thumbData = out.toByteArray();
	}
}
