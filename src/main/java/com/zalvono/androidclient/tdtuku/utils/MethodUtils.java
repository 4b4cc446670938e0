/*
 * Static helpers. Settings are read and written in one private SharedPreferences file, and every
 * write uses commit(). The back-press and click throttles keep their last timestamps in static
 * fields shared across the process. All screens therefore share one exit window and one click
 * window. The validators reject null and trim their input before matching.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zalvono.androidclient.tdtuku.MyApplication;
import com.zalvono.androidclient.tdtuku.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 杂项工具：设置项读写、退出确认、输入校验、时间与大小文本。
 */
public class MethodUtils {
	/** 设置项所在的 SharedPreferences 文件 */
	private static final String CONFIG = "method_config";
	/**
	 * Keys used in the settings file; updateBooleanConfig and updateStringConfig also accept any
	 * other key string.
	 */
	private static final String KEY_NOTICE_UPDATE = "notice_update";
	private static final String KEY_AUTO_LOGIN = "auto_login";
	private static final String KEY_IMAGE_PATH = "image_path";

	/** 两次按返回键的最大间隔 */
	private static final long EXIT_INTERVAL = 2000;
	/** 防重复点击的间隔 */
	private static final long CLICK_INTERVAL = 1000;

	/**
	 * Zero means there is no pending first press; exit and a successful canExit both reset it.
	 */
	private static long sLastBackTime;
	/**
	 * Shared by every caller of startFunction, so a click on one screen also blocks a click on
	 * another screen within the interval.
	 */
	private static long sLastClickTime;

	/**
	 * Eleven digits, starting with 1 and then 3 to 9; for example, 13812345678 matches and
	 * 12812345678 does not.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	private static final Pattern CHINESE_NAME = Pattern.compile("^[\\u4e00-\\u9fa5·]+$");

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
	}

	/** 更新提醒（推送）开关，默认打开 */
	public static boolean getNoticeUpdateConfig(Context context) {
		return prefs(context).getBoolean(KEY_NOTICE_UPDATE, true);
	}

	public static void updateBooleanConfig(Context context, String key, boolean value) {
		// commit() writes synchronously, so the calling thread waits until the value is on disk.
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static String getStringConfig(Context context, String key) {
		// A missing key reads as the empty string, which getLargeImagePath treats as unset.
		return prefs(context).getString(key, "");
	}

	public static void updateStringConfig(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static boolean getAutoLoginConfig(Context context) {
		return prefs(context).getBoolean(KEY_AUTO_LOGIN, false);
	}

	public static void saveAutoLoginConfig(Context context, boolean autoLogin) {
		updateBooleanConfig(context, KEY_AUTO_LOGIN, autoLogin);
	}

	/** 大图保存目录：用户选过的目录，否则为 StorageUtil 的默认目录 */
	public static String getLargeImagePath(Context context) {
		String path = getStringConfig(context, KEY_IMAGE_PATH);
		if (StringUtils.isEmpty(path)) {
			path = StorageUtil.getLargeImagePath(context);
		}
		return path;
	}

	public static void saveImageConfig(Context context, String path) {
		updateStringConfig(context, KEY_IMAGE_PATH, path);
	}

	/**
	 * 2 秒内第二次按返回键时返回 true；第一次只提示“再按一次退出”。
	 */
	public static boolean canExit(Context context) {
		long now = System.currentTimeMillis();
		// Example: presses at t=0 and t=1500 return true; presses at t=0 and t=2500 do not,
		// because the second press starts a new window. A gap of exactly 2000 ms still counts.
		if (now - sLastBackTime <= EXIT_INTERVAL) {
			// Reset so that a further press right after does not count as a second press again.
			sLastBackTime = 0;
			return true;
		}
		sLastBackTime = now;
		ToastUtils.show(context, R.string.press_again_exit);
		return false;
	}

	/** 退出：清掉返回键计时，关闭 AppManager 记录的界面 */
	public static void exit(Context context) {
		sLastBackTime = 0;
		AppManager.getAppManager().finishAllActivity();
	}

	/** 防止连续点击：距上次放行超过 1 秒才返回 true */
	public static boolean startFunction() {
		long now = System.currentTimeMillis();
		// Example: after a call allowed at t=0, a call at t=999 is refused and leaves the
		// timestamp unchanged, so a call at t=1000 is allowed.
		if (now - sLastClickTime < CLICK_INTERVAL) {
			return false;
		}
		sLastClickTime = now;
		return true;
	}

	/**
	 * Same as closeInputMother.
	 */
	public static void hideInputKeyBorad(Activity activity, View view) {
		closeInputMother(activity, view);
	}

	public static void closeInputMother(Activity activity, View view) {
		// Without a view there is no window token to hide the keyboard from.
		if (activity == null || view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** 长度上限过滤器，超出时提示 */
	public static InputFilter getInputLenFilter(Context context, int maxLength) {
		return new MaxLengthFifler(maxLength, context);
	}

	public static boolean isEmpty(String str) {
		return StringUtils.isEmpty(str);
	}

	/** 11 位大陆手机号 */
	public static boolean isMobile(String phone) {
		return phone != null && MOBILE.matcher(phone.trim()).matches();
	}

	public static boolean isEmailValid(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	/** 2 到 maxLength 个汉字（可含间隔号“·”） */
	public static boolean checkChineseName(String name, int maxLength) {
		if (name == null) {
			return false;
		}
		// Trimmed before the length check, so leading and trailing spaces do not count toward
		// maxLength.
		name = name.trim();
		return name.length() >= 2 && name.length() <= maxLength
				&& CHINESE_NAME.matcher(name).matches();
	}

	/** 日期文本 yyyy-MM-dd */
	public static String formatTime(long time) {
		// A new SimpleDateFormat is created on each call, so no formatter is shared between
		// threads; the date uses the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}

	public static String formatTime(long now, long time) {
		// Takes string resources from the application instance held by MyApplication.
		return formatTime(MyApplication.getInstance(), now, time);
	}

	/**
	 * 相对 now（服务端给的当前时间，0 时用本机时间）的时间文本：刚刚、N分钟前、N小时前、N天前，
	 * 超过 30 天为日期。
	 */
	public static String formatTime(Context context, long now, long time) {
		if (now <= 0) {
			now = System.currentTimeMillis();
		}
		// A time later than now gives a negative difference, which is clamped to zero and shown as
		// "just now".
		long diff = now - time;
		if (diff < 0) {
			diff = 0;
		}
		// Each unit is floored by integer division. Example: a diff of 7,500,000 ms gives 125
		// minutes, 2 hours and 0 days, so the text is "2 hours ago".
		long minutes = diff / 60000L;
		long hours = minutes / 60;
		long days = hours / 24;
		if (minutes < 1) {
			return context.getString(R.string.time_just_now);
		} else if (hours < 1) {
			return context.getString(R.string.time_minutes_ago, minutes);
		} else if (days < 1) {
			return context.getString(R.string.time_hours_ago, hours);
		} else if (days <= 30) {
			return context.getString(R.string.time_days_ago, days);
		}
		return formatTime(time);
	}

	/** 字节数转 B/KB/MB/GB 文本 */
	public static String getFileSize2String(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Example: 1023 gives 1023B and 1536 gives 1.50KB. GB is the largest unit, so larger sizes
		// show as many GB.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}
}
