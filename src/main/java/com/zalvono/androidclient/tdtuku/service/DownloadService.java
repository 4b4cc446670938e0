/*
 * Runs download commands as a started service that cannot be bound. onCreate initialises the
 * DownloadTaskMgr singleton with the service, and each start intent's action picks one operation
 * handed to that manager. Start, cancel and client actions read a FileBean from "file_bean", and
 * pause reads a "file_id" string. The init action deletes this app's package files and their
 * records, and the exit action stops the service.
 */
package com.zalvono.androidclient.tdtuku.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalvono.androidclient.tdtuku.task.download.DownloadTaskMgr;
import com.zalvono.androidclient.tdtuku.task.download.FileBean;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.StorageUtil;

/**
 * 下载服务
 *	提供下载应用安装包服务
 */
public class DownloadService extends Service {
	
	private final String TAG = "DownloadService";
	public static final String INIT_DOWNLOAD_DATA_ACTION = "com.zalvono.androidclient.tdtuku.init_download_data_action";
	public static final String START_DOWNLOAD_ACTION = "com.zalvono.androidclient.tdtuku.start_download_action";
	public static final String PAUSE_DOWNLOAD_ACTION = "com.zalvono.androidclient.tdtuku.pause_download_action";
	public static final String CANCEL_DOWNLOAD_ACTION = "com.zalvono.androidclient.tdtuku.cancel_download_action";
	public static final String CLIENT_DOWNLOAD_ACTION = "com.zalvono.androidclient.tdtuku.client_download_action";
	/** 退出应用action */
	public static final String EXIT_APPLICATION = "com.zalvono.androidclient.tdtuku.exit_application";

	@Override
	public IBinder onBind(Intent intent) {
		// With no binder, clients reach the service only through start intents.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// onCreate runs before the first onStart of an instance, so the manager is ready for every
		// action.
		init();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// The system can redeliver a null intent when it restarts the service; that start is
		// logged and ignored.
		if (intent == null) {
			MLog.e(TAG, "开启DownloadService服务时，intent对象为空");
			return;
		}
		
		// A null or unknown action matches no branch and does nothing.
		String action 	= intent.getAction();
		FileBean bean;
		if (INIT_DOWNLOAD_DATA_ACTION.equals(action)) {
			MLog.d("DownloadService 初始化下载数据操作action");
			removeClientApkFile();
		} else if (START_DOWNLOAD_ACTION.equals(action)) {
			// 执行下载操作
			MLog.d("DownloadService 执行下载操作action");
			bean = (FileBean) intent.getSerializableExtra("file_bean");
			startDownload(bean);
		} else if (PAUSE_DOWNLOAD_ACTION.equals(action)) {
			MLog.d("DownloadService 执行暂停操作action");
			String fileID = intent.getStringExtra("file_id");
			DownloadTaskMgr.getInstance().pauseApp(fileID);
		} else if (CANCEL_DOWNLOAD_ACTION.equals(action)) {
			bean = (FileBean) intent.getSerializableExtra("file_bean");
			DownloadTaskMgr.getInstance().cancelApp(bean);
		} else if(CLIENT_DOWNLOAD_ACTION.equals(action)) {
			bean = (FileBean) intent.getSerializableExtra("file_bean");
			DownloadTaskMgr.getInstance().downloadClient(bean);
		} else if(EXIT_APPLICATION.equals(action)) {
			MLog.d("应用退出时，停用下载服务");
			// stopSelf without a start id stops the service whatever other starts came in, and
			// onDestroy follows.
			stopSelf();
		}
	}

	private void startDownload(FileBean bean) {
		DownloadTaskMgr.getInstance().addApp(bean);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		MLog.d("====下载服务销毁====");
	}

	/**
	 * 初始化
	 */
	private void init() {
		DownloadTaskMgr.getInstance().init(this);
	}
	
	/** 删除客户端安装包
	 */
	private void removeClientApkFile() {
		// Files of kinds 1 and 2 are removed for this app's package first, then their database
		// records keyed by the "NULL" id.
		StorageUtil.removePkgFile(this.getPackageName(), getApplicationContext(), 1);
		StorageUtil.removePkgFile(this.getPackageName(), getApplicationContext(), 2);
		DownloadTaskMgr.getInstance().removeDBRecord("NULL", this.getPackageName(), 1);
		DownloadTaskMgr.getInstance().removeDBRecord("NULL", this.getPackageName(), 2);
	}
}
