// Stand-in for the WeChat SDK's WXImageObject: not a real SDK; a plain image payload holder (WeChat is not installed, so it is never delivered).
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public String imageUrl;
	public String imagePath;
	public byte[] imageData;

	public WXImageObject() {
	}

	/** Keeps the bitmap JPEG-encoded in imageData. */
	public WXImageObject(Bitmap bmp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
		imageData = out.toByteArray();
	}

	public void setImagePath(String path) {
		imagePath = path;
	}
}
