// Stand-in for the NetEase Weibo SDK's CallBackManager: not a real SDK; keeps the registered TaskCallBacks that the stand-in Api reports to.
package com.netease.microblog.framework.net.task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CallBackManager {
	private static final List<TaskCallBack> LISTENERS = new CopyOnWriteArrayList<TaskCallBack>();

	private CallBackManager() {
	}

	public static void addListener(TaskCallBack callBack) {
		if (callBack != null && !LISTENERS.contains(callBack)) {
			LISTENERS.add(callBack);
		}
	}

	public static List<TaskCallBack> getListeners() {
		return LISTENERS;
	}
}
