/*
 * Formats epoch milliseconds as date text in the default time zone with Locale.CHINA, and tests
 * strings for blankness. Each call makes its own SimpleDateFormat, so threads never share one.
 */
package com.zalvono.androidclient.tdtuku.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串与日期文本工具。
 */
public class StringUtils {

	/** null、空串或只有空白时为 true */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 当前时间，yyyy-MM-dd HH:mm:ss */
	public static String getCurDate() {
		return format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
	}

	/** 今天的日期，yyyy-MM-dd */
	public static String getToday() {
		return format("yyyy-MM-dd", System.currentTimeMillis());
	}

	/** 毫秒转日期，yyyy-MM-dd */
	public static String getDateByMillisecond(long millis) {
		return format("yyyy-MM-dd", millis);
	}

	/** 毫秒数文本转日期时间，yyyy-MM-dd HH:mm；不是数字时原样返回 */
	public static String getDateTimeByMillisecond(String millis) {
		if (isEmpty(millis)) {
			return "";
		}
		try {
			// The text is trimmed before parsing, so " 1000 " parses as 1000. Text that is not a
			// long, such as "abc" or a number past Long.MAX_VALUE, comes back unchanged.
			return getDateTimeByMilliseconds(Long.parseLong(millis.trim()));
		} catch (NumberFormatException e) {
			return millis;
		}
	}

	/** 毫秒转日期时间，yyyy-MM-dd HH:mm */
	public static String getDateTimeByMilliseconds(long millis) {
		return format("yyyy-MM-dd HH:mm", millis);
	}

	private static String format(String pattern, long millis) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}
}
