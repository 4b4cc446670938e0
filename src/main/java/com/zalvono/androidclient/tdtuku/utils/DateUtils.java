/*
 * Formats dates as text in fixed patterns. Each call builds its own SimpleDateFormat because that
 * class keeps mutable state and is not thread-safe, so these methods can be called from any
 * thread.
 */
package com.zalvono.androidclient.tdtuku.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化。
 */
public class DateUtils {

	/** yyyy-MM-dd */
	public static String DateToString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static String DateTimeToString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
	}

	/** 当前时间精确到分钟，yyyy-MM-dd HH:mm */
	public static String getMinDay() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
	}
}
