/*
 * Small helpers behind a lazily created singleton. They format the picker's button label from
 * string resources, copy a fixed list of EXIF tags from one image file to another, weight text
 * length for input limits, and format file sizes.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.media.ExifInterface;

import com.zalvono.androidclient.tdtuku.MyApplication;
import com.zalvono.androidclient.tdtuku.R;

import java.io.IOException;

/**
 * 选图按钮文字、EXIF 拷贝、按 GBK 习惯计算文字长度、文件大小文本。
 */
public class CompatibleUtils {
	/** 直播发图的选图标记（见 LivingActivity 的 aviaryTag） */
	private static final int TAG_LIVE = 257;

	/** 编辑图片后要保留的 EXIF 项（方向不拷：编辑后的图已按方向存好） */
	private static final String[] EXIF_TAGS = { ExifInterface.TAG_DATETIME,
			ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL, ExifInterface.TAG_FLASH,
			ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_EXPOSURE_TIME,
			ExifInterface.TAG_APERTURE, ExifInterface.TAG_ISO, ExifInterface.TAG_WHITE_BALANCE,
			ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
			ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
			ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
			ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP };

	private static CompatibleUtils sInstance;

	public static synchronized CompatibleUtils getInstance() {
		if (sInstance == null) {
			sInstance = new CompatibleUtils();
		}
		return sInstance;
	}

	/** 选图页右上按钮：直播为“发送(n/max)”，其它为“完成(n/max)” */
	public String formatSelectedImageText(int aviaryTag, int selectedCount, int maxCount) {
		int resId = aviaryTag == TAG_LIVE ? R.string.select_image_send : R.string.select_image_finish;
		// Both string resources take the selected count and the maximum count as their two format
		// arguments.
		return MyApplication.getInstance().getString(resId, selectedCount, maxCount);
	}

	/** 把 srcPath 的 EXIF 拷到 dstPath（JPEG） */
	public void copyExif(String srcPath, String dstPath) {
		try {
			ExifInterface src = new ExifInterface(srcPath);
			ExifInterface dst = new ExifInterface(dstPath);
			for (String tag : EXIF_TAGS) {
				String value = src.getAttribute(tag);
				if (value != null) {
					// Only tags present in the source are written, so the destination keeps its
					// own values for the rest.
					dst.setAttribute(tag, value);
				}
			}
			// Nothing reaches the file until saveAttributes; an IOException at any step is only
			// logged.
			dst.saveAttributes();
		} catch (IOException e) {
			MLog.e("CompatibleUtils", "copyExif: " + e);
		}
	}

	/**
	 * 长度：半角字符算 0.5，其它字符算 1；表情（代理对）allowEmoji 时算 1，否则按两个字符算 2。
	 */
	public float getCharSequenceLength(String text, boolean allowEmoji) {
		if (text == null) {
			return 0;
		}
		float length = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// A surrogate pair is measured once as a single unit: "ab中😀" measures 0.5+0.5+1+1 = 3
			// with allowEmoji and 4 without. An unpaired surrogate falls to the last branch and
			// counts 1.
			if (Character.isHighSurrogate(c) && i + 1 < text.length()
					&& Character.isLowSurrogate(text.charAt(i + 1))) {
				length += allowEmoji ? 1 : 2;
				i++;
			} else if (c < 128) {
				length += 0.5f;
			} else {
				length += 1;
			}
		}
		return length;
	}

	public static String formatFileSize(long size) {
		return MethodUtils.getFileSize2String(size);
	}
}
