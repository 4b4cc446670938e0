/*
 * Sends exactly one broadcast through DownloadStateReceiver for a FileBean's current status.
 * WAITING or START adds a list item, and RUNNING sends the percentage and byte count. FINISHED is
 * split by result into finish, silent-install start, silent-install failure, pause or failure.
 * Statuses and results that are not listed send nothing.
 */
package com.zalvono.androidclient.tdtuku.task.download;

import android.app.Service;
import android.content.Context;
import android.os.Handler;

import com.zalvono.androidclient.tdtuku.receiver.DownloadStateReceiver;

/**
 * 将FileBean的状态变化通过广播(DownloadStateReceiver)发送到界面
 */
public class DownloadNotifier {
	private Context mContext;

	public DownloadNotifier(Service service) {
		mContext = service.getApplicationContext();
	}

	public void notify(FileBean file, Handler handler) {
		switch (file.getStatus()) {
		case WAITING:
		case START:
			// 通过广播发送至界面，添加相应UI
			DownloadStateReceiver.sendAddDownloadItem(mContext, file);
			break;
		case RUNNING:
			// 更新下载百分比
			DownloadStateReceiver.sendDownloadPct(mContext, file.getFileID(), file.getDownloadedPercent(),
					file.getDownloadedBytes());
			break;
		case FINISHED:
			notifyResult(file);
			break;
		default:
			break;
		}
	}

	/**
	 * A FINISHED bean whose result has no case here produces no broadcast at all.
	 */
	private void notifyResult(FileBean file) {
		String fileID = file.getFileID();
		switch (file.getResult()) {
		case SUCCESS:
			DownloadStateReceiver.sendDownloadFinish(mContext, fileID);
			break;
		case SILENCEINSTALL:
			DownloadStateReceiver.sendStartSilenceInstall(mContext, fileID);
			break;
		case FAIL_SILENCE_INSTALL:
			DownloadStateReceiver.sendSilenceInstallFail(mContext, fileID);
			break;
		// 网络错误和SD卡卸载时,任务转为暂停,可以继续下载
		case PAUSE:
		case FAIL_CONNECT_TO_SERVER:
		case FAIL_SD_UNMOUNT:
			DownloadStateReceiver.sendDownloadPause(mContext, fileID);
			break;
		// A user cancel is reported to the screen the same way as a failed download.
		case CANCEL:
		case FAIL_DEVICE_UPSUPPORT:
		case FAIL_FILE_WRITE:
		case FAIL_FILE_WRITE_OR_SERVER_CONNECT:
			DownloadStateReceiver.sendDownloadFail(mContext, fileID);
			break;
		default:
			break;
		}
	}

}
