// Stand-in for the NetEase Weibo SDK's Api: not a real SDK; there is no NetEase server, so every post is reported as failed to the CallBackManager listeners.
package com.netease.microblog.http.blogapi;

import android.os.Handler;
import android.os.Looper;

import com.netease.microblog.framework.net.task.CallBackManager;
import com.netease.microblog.framework.net.task.TaskCallBack;

public class Api {
	/** Error code reported when no NetEase server is available. */
	public static final int ERROR_NOT_AVAILABLE = -1;

	private static final Api INSTANCE = new Api();

	public static Api getInstance() {
		return INSTANCE;
	}

	/** Nothing is sent; each listener gets onSendblogError(ERROR_NOT_AVAILABLE, null) on the main looper. */
	public void doSendblog(String content) {
		new Handler(Looper.getMainLooper()).post(() -> {
			for (TaskCallBack callBack : CallBackManager.getListeners()) {
				callBack.onSendblogError(ERROR_NOT_AVAILABLE, null);
			}
		});
	}
}
