/*
 * Converts data for WeChat sharing: a bitmap to compressed bytes, a byte range of a file to an
 * array, and an image file to a thumbnail. Each method logs and returns null instead of throwing.
 */
package com.zalvono.androidclient.tdtuku.share;

import android.graphics.Bitmap;

import com.zalvono.androidclient.tdtuku.utils.BitmapHandleUtil;
import com.zalvono.androidclient.tdtuku.utils.ImageUtils;
import com.zalvono.androidclient.tdtuku.utils.MLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 微信分享用的数据转换: 缩略图字节、读文件、生成缩略图。
 */
public class WeiXinUtil {
	private static final String TAG = "WeiXinUtil";

	/** JPEG 字节; bmp 为 null 时为 null */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		if (bmp == null) {
			return null;
		}
		// The bitmap is compressed at quality 85.
		byte[] bytes = ImageUtils.toByteArray(bmp, 85);
		if (needRecycle) {
			// The bitmap is recycled only after compression, and callers must not draw it
			// afterwards.
			bmp.recycle();
		}
		return bytes;
	}

	/**
	 * 读文件的一段
	 * @param len -1 表示读到文件末尾
	 * @return 文件不存在或读失败时为 null
	 */
	public static byte[] readFromFile(String path, int offset, int len) {
		File file = new File(path);
		if (!file.isFile()) {
			MLog.e(TAG, "readFromFile: file not found " + path);
			return null;
		}
		if (len == -1) {
			// len -1 becomes the full file size, so only offset 0 then passes the range check
			// below; for a 10-byte file, offset 4 gives 4 + 10 > 10 and null.
			len = (int) file.length();
		}
		if (offset < 0 || len <= 0 || offset + len > file.length()) {
			MLog.e(TAG, "readFromFile: invalid range " + offset + "+" + len);
			return null;
		}
		RandomAccessFile in = null;
		try {
			in = new RandomAccessFile(file, "r");
			byte[] bytes = new byte[len];
			in.seek(offset);
			// readFully fills the whole array or throws, so a returned array is never partly
			// filled.
			in.readFully(bytes);
			return bytes;
		} catch (IOException e) {
			MLog.e(TAG, "readFromFile: " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// 已读完
				}
			}
		}
	}

	/**
	 * 缩略图
	 * @param crop true 时拉伸到正好 width x height, 否则保持比例缩到其内
	 */
	public static Bitmap extractThumbNail(String path, int height, int width, boolean crop) {
		// Height comes before width in this method's parameters but after it in the call, and crop
		// is inverted when passed on.
		return BitmapHandleUtil.decodeFileAndScale(new File(path), width, height, !crop);
	}
}
