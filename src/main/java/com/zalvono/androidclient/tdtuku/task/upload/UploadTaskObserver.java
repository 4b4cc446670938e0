package com.zalvono.androidclient.tdtuku.task.upload;

/**
 * 上传文件状态观察者
 *
 */
public abstract class UploadTaskObserver {

	/**
	 * Forwards to taskStatusChange.
	 */
	public void itemStatusChanged(){
		//预留方法，由子类实现任务完成状态反馈
		taskStatusChange();
	}
	/**
	 * 下载任务状态改变
	 */
	public abstract void taskStatusChange();
	
	/**
	 * 上传任务个数改变
	 * @param pictureCount 上传任务个数
	 */
	public void pictureCountChanged(int pictureCount){
		//预留方法 用来作为通知外部调用
		pictureCount(pictureCount);
	}
	
	/**
	 * Receives the current queue size.
	 */
	public abstract void pictureCount(int count);
}
