/*
 * Static getters for device, SIM, network and app details. Each identifier getter catches its own
 * exceptions, such as a missing permission, and nonNull turns platform nulls into empty strings,
 * so callers need no null check. Screen size works differently: parseScreenInfo must run first, or
 * getWidth and getHeight return 0.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 手机与网络信息。取不到（无权限、无 SIM、无网络）时返回空串。
 */
public class PhoneInfoUtils {
	/** getNetStates 的返回值 */
	public static final int NET_NONE = -1;
	/**
	 * Used for any connected network that is not mobile, not only Wi-Fi.
	 */
	public static final int NET_WIFI = 0;
	public static final int NET_2G = 1;
	public static final int NET_3G = 2;
	/**
	 * Also covers every mobile subtype not listed in getNetStates, including unknown ones.
	 */
	public static final int NET_4G = 3;

	/**
	 * Filled by parseScreenInfo and not refreshed until it is called again, for example after a
	 * rotation.
	 */
	private static int sWidth;
	private static int sHeight;

	/** 记下屏幕宽高（像素），getWidth/getHeight 读取 */
	public static void parseScreenInfo(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		sWidth = dm.widthPixels;
		sHeight = dm.heightPixels;
	}

	public static int getWidth() {
		return sWidth;
	}

	public static int getHeight() {
		return sHeight;
	}

	/** 状态栏高度（像素） */
	public static int getStatusHeight(Context context) {
		// Looked up by name among the platform's own resources; returns 0 when that resource does
		// not exist.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static boolean isNetworkOpen(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// A network that is still connecting counts as not open.
		return info != null && info.isConnected();
	}

	/** -1 无网络，0 Wi-Fi（及有线等非移动网络），1 2G，2 3G，3 4G 及以上 */
	public static int getNetStates(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || !info.isConnected()) {
			return NET_NONE;
		}
		// The subtype is read only for mobile networks, so every other transport stops here.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return NET_WIFI;
		}
		// Example: HSPAP returns NET_3G, while LTE or an unknown subtype falls to the default and
		// returns NET_4G.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return NET_2G;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return NET_3G;
		default:
			return NET_4G;
		}
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Null when no network is active.
			return cm == null ? null : cm.getActiveNetworkInfo();
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * As in the three getters below, any exception, including a missing permission or a null
	 * TelephonyManager, yields an empty string.
	 */
	public static String getIMEI(Context context) {
		try {
			return nonNull(getTelephony(context).getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getIMSI(Context context) {
		try {
			return nonNull(getTelephony(context).getSubscriberId());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getICCID(Context context) {
		try {
			return nonNull(getTelephony(context).getSimSerialNumber());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getPhoneNum(Context context) {
		try {
			return nonNull(getTelephony(context).getLine1Number());
		} catch (Exception e) {
			return "";
		}
	}

	private static TelephonyManager getTelephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getMacAddress(Context context) {
		try {
			// The Wi-Fi service is taken from the application context.
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(
					Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			return info == null ? "" : nonNull(info.getMacAddress());
		} catch (Exception e) {
			return "";
		}
	}

	/** 第一个非回环 IPv4 地址 */
	public static String getIpAddrress(Context context) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					// A 4-byte address is IPv4, and IPv6 addresses of 16 bytes are skipped.
					// Results follow the enumeration order, so with several active interfaces, the
					// first one listed wins.
					if (!addr.isLoopbackAddress() && addr.getAddress().length == 4) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// Only logged; the method then returns the empty string.
			MLog.w("PhoneInfoUtils", "getIpAddrress: " + e);
		}
		return "";
	}

	public static String getPackName(Context context) {
		return context.getPackageName();
	}

	/** 版本名，取不到时为空串 */
	public static String getVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// versionName is null when the manifest sets none.
			return nonNull(info.versionName);
		} catch (Exception e) {
			return "";
		}
	}

	public static String getOsType() {
		return "android";
	}

	public static String getOsVersion() {
		return nonNull(Build.VERSION.RELEASE);
	}

	public static String getOsSdkVer() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public static String getDeviceModel() {
		return nonNull(Build.MODEL);
	}

	public static String getDeviceBrand() {
		return nonNull(Build.BRAND);
	}

	public static String getLanguage() {
		// Only the language code, for example zh, without the region.
		return Locale.getDefault().getLanguage();
	}

	public static String getPhoneTimeZone() {
		// A zone ID such as Asia/Shanghai, not a numeric offset.
		return TimeZone.getDefault().getID();
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
