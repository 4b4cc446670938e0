/*
 * When an activity's Intent carries a link with the expected scheme and host, opens the matching
 * detail screen; any other Intent is left alone. The query parameter pageType picks the screen,
 * and id or userCode names the item.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zalvono.androidclient.tdtuku.ReportDetailActivity;

/**
 * 打开主页时按 Intent 跳到具体页面: 链接 tdtuku://deeplink.example/...?pageType=N (网页 PageJumpWithUrl
 * 发出的 ACTION_VIEW): pageType 1 直播(id), 2 报道(id), 3 个人主页(userCode); 15 为关闭网页, 这里不处理。
 */
public class PageJumpUtils {
	public static final String DEEP_LINK_SCHEME = "tdtuku";
	public static final String DEEP_LINK_HOST = "deeplink.example";

	/**
	 * @param isLaunch 该 Intent 是打开 activity 的 Intent: 处理后清除跳转信息, 重建时不再跳转
	 */
	public static void executeJumper(Intent intent, boolean isLaunch, Activity activity) {
		if (intent == null || activity == null) {
			return;
		}
		Uri uri = intent.getData();
		if (uri != null && DEEP_LINK_SCHEME.equals(uri.getScheme())
				&& DEEP_LINK_HOST.equals(uri.getHost())) {
			jumpByLink(uri, activity);
			if (isLaunch) {
				intent.setData(null);
			}
		}
	}

	private static void jumpByLink(Uri uri, Activity activity) {
		String pageType = uri.getQueryParameter("pageType");
		String id = uri.getQueryParameter("id");
		MLog.d("PageJumpUtils", "link " + uri);
		// Types 1 and 2 need a non-empty id, and type 3 needs a non-empty userCode. Any other or
		// missing value does nothing.
		if ("1".equals(pageType) && !StringUtils.isEmpty(id)) {
			ActivityUtils.startLivingActivity(activity, id);
		} else if ("2".equals(pageType) && !StringUtils.isEmpty(id)) {
			startReport(activity, id);
		} else if ("3".equals(pageType)) {
			String userCode = uri.getQueryParameter("userCode");
			if (!StringUtils.isEmpty(userCode)) {
				ActivityUtils.startPersonalActivity(activity, userCode);
			}
		}
	}

	private static void startReport(Activity activity, String id) {
		Intent intent = new Intent(activity, ReportDetailActivity.class);
		intent.putExtra("id", id);
		// The report screen receives both the item id and the fixed type 2 as extras.
		intent.putExtra("type", 2);
		activity.startActivity(intent);
	}
}
