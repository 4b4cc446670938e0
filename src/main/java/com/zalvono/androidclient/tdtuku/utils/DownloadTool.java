/*
 * Sends download commands to a background service as intents. Each intent carries an action string
 * and is limited by setPackage to this app's own package. startDownload first checks storage space
 * and its arguments, then packs a FileBean for the current user. The pause, cancel and exit
 * commands send only a file id, a bean, or nothing, so the service tells the commands apart by
 * action alone.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.content.Context;
import android.content.Intent;

import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.task.download.FileBean;

public class DownloadTool {
	
	public static void startDownload(Context ctx, String fileId, String fileName, String fileIconUrl, long totalSize, String savePath){
		// A negative result from the storage check ends the call silently, with no log and no
		// intent.
		int result = StorageUtil.isCanDownload(ctx, totalSize);
		if (result >= 0){
			// fileName is not checked, but the id, icon URL, save path and a positive size are all
			// required. Otherwise the values are logged and nothing is sent.
			if (!StringUtils.isEmpty(fileId) && !StringUtils.isEmpty(fileIconUrl) 
					&& totalSize > 0 && !StringUtils.isEmpty(savePath)) {
				String userId = UserConfig.getInstanse(ctx.getApplicationContext()).getUserInfo().getUserCode();
				// If no user code is available, nothing is sent and nothing is logged.
				if (!StringUtils.isEmpty(userId)) {
					FileBean fileBean = new FileBean(userId, fileId, fileName, fileIconUrl, totalSize, savePath);
					fileBean.setSaveLocation(1);

					// The service is matched by the action string, within this app's package.
					Intent mIntent = new Intent();
					mIntent.setAction("com.zalvono.androidclient.tdtuku.start_download_action");
					mIntent.setPackage(ctx.getPackageName());
					mIntent.putExtra("file_bean", fileBean);
					ctx.startService(mIntent);
				}
			}else{
				String errorMsg = "执行下载操作时，传递参数有误：fileId=" + fileId + " ,fileIconUrl=" 
						+ fileIconUrl + " ,totalSize= " + totalSize + " ,savePath=" + savePath;
				MLog.e(errorMsg);
			}
		}
	}
	
	public static void pauseDownloadAction(Context ctx, String fileId){
		Intent mIntent = new Intent();
		mIntent.setAction("com.zalvono.androidclient.tdtuku.pause_download_action");
		mIntent.setPackage(ctx.getPackageName());
		mIntent.putExtra("file_id", fileId);
		ctx.startService(mIntent);
	}
	
	public static void sendCancelAction(Context ctx, FileBean bean){
		FileBean startBean = new FileBean();
		// The caller's bean goes through obj2Serializable into a fresh FileBean, and that new
		// instance is what the intent carries.
		startBean.obj2Serializable(bean);
		Intent mIntent = new Intent();
		mIntent.setAction("com.zalvono.androidclient.tdtuku.cancel_download_action");
		mIntent.setPackage(ctx.getPackageName());
		mIntent.putExtra("file_bean", startBean);
		ctx.startService(mIntent);
	}
	
	public static void stopService(Context ctx){
		Intent mIntent = new Intent();
		mIntent.setAction("com.zalvono.androidclient.tdtuku.exit_application");
		mIntent.setPackage(ctx.getPackageName());
		// Exiting is also requested through startService. The service must react to this action
		// rather than be stopped directly.
		ctx.startService(mIntent);
	}

}
