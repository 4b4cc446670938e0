/*
 * Base class for FileBean listeners. notifyUpdate is final and passes each update straight to
 * updateInBackground on the caller's thread.
 */
package com.zalvono.androidclient.tdtuku.task.download;

/**
 * 下载文件状态的观察者,FileBean状态变化时回调
 */
public abstract class DownloadObserver {

	public final void notifyUpdate(FileBean file) {
		updateInBackground(file);
	}

	public abstract void updateInBackground(FileBean file);

}
