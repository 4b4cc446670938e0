/*
 * Keeps a process-wide list of open Activities, each at most once, and every method holds the
 * singleton's lock. Callers add and remove entries; finishAllActivity closes everything recorded.
 * queryUsercode returns the first recorded PersonalActivity whose user code matches.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.app.Activity;

import com.zalvono.androidclient.tdtuku.PersonalActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开中的界面（发布流程、个人主页），以便一起关闭或按用户查找个人主页。
 */
public class AppManager {
	private static AppManager sInstance;
	private final List<Activity> mActivities = new ArrayList<Activity>();

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		if (sInstance == null) {
			sInstance = new AppManager();
		}
		return sInstance;
	}

	public synchronized void addActivity(Activity activity) {
		if (activity != null && !mActivities.contains(activity)) {
			mActivities.add(activity);
		}
	}

	public synchronized void removeActivity(Activity activity) {
		mActivities.remove(activity);
	}

	/** 移出记录并关闭 */
	public synchronized void finishActivity(Activity activity) {
		if (activity != null) {
			mActivities.remove(activity);
			// Skipping Activities that are already finishing avoids calling finish on them twice.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	public synchronized void finishAllActivity() {
		// The loop runs over a copy and the list is cleared first, so removals made while
		// Activities finish can't disturb the iteration.
		List<Activity> copy = new ArrayList<Activity>(mActivities);
		mActivities.clear();
		for (Activity activity : copy) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** 找到正在显示该用户的个人主页，没有则为 null */
	public synchronized PersonalActivity queryUsercode(String userCode) {
		for (Activity activity : mActivities) {
			// A null userCode never matches, so the method then returns null.
			if (activity instanceof PersonalActivity && userCode != null
					&& userCode.equals(((PersonalActivity) activity).getmUserCode())) {
				return (PersonalActivity) activity;
			}
		}
		return null;
	}
}
