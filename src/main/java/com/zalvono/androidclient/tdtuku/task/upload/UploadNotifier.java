/*
 * Turns an UploadFile's status and result into broadcasts through UploadStateReceiver so the UI
 * can add items, show progress, or mark a file finished, paused or failed. It keeps the service's
 * application context rather than the Service itself. notify() is the single entry, and statuses
 * or results it does not list send nothing.
 */
package com.zalvono.androidclient.tdtuku.task.upload;

import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zalvono.androidclient.tdtuku.receiver.UploadStateReceiver;

public class UploadNotifier {
	private Context mContext;

	public UploadNotifier(Service service) {
		mContext = service.getApplicationContext();
	}

	public void notify(UploadFile file, Handler handler) {

            // WAITING and START both add the item to the UI; RUNNING sends the percent and byte
            // count; only FINISHED looks at the result.
            switch(file.getStatus()){ 

            case WAITING:
            	//通过广播发送至界面，添加相应UI
                notifyAddUploadItem(file);
                break;
            case START:
            	//通过广播发送至界面，添加相应UI
            	notifyAddUploadItem(file);
            	break;
            case RUNNING:
            	//更新上传百分比
            	notifyUploadPct(file);
            	break;
            case FINISHED:
                notifyResult(file, handler);
                break; 
            default:
                break;
            }
	}
	
	private void notifyResult(UploadFile file, Handler handler) {
		// Results split three ways: success sends finish; pause, server-connect and SD-unmount
		// results send pause, leaving the file resumable; cancel, unsupported-device and write
		// results send fail.
		switch(file.getResult()){ 
		case SUCCESS:
			//发送文件上传成功的消息
			UploadStateReceiver.sendUploadFinish(mContext, file.getFileID());
			break;
		case PAUSE:
			UploadStateReceiver.sendUploadPause(mContext, file.getFileID());
			break;
		case CANCEL:
			notifyUploadFail(file);
			break;
		case FAIL_DEVICE_UPSUPPORT:
			notifyUploadFail(file);
			break;
		case FAIL_CONNECT_TO_SERVER:
			UploadStateReceiver.sendUploadPause(mContext, file.getFileID());
			break;
		case FAIL_SD_UNMOUNT:
			UploadStateReceiver.sendUploadPause(mContext, file.getFileID());
			break;
		case FAIL_FILE_WRITE:
			notifyUploadFail(file);
			break;
		case FAIL_FILE_WRITE_OR_SERVER_CONNECT:
			notifyUploadFail(file);
			break;
		default:
			break;
		}
	}

	private void notifyUploadFail(UploadFile file) {
		String fileID = file.getFileID();
		UploadStateReceiver.sendUploadFail(mContext, fileID);
	}
	
	private void showUploadFailMsg(Handler handler,String desc){
		Message msg= handler.obtainMessage();
		msg.obj = desc;
		handler.sendMessage(msg);
	}

	private void notifyUploadPct(UploadFile file) {
		String fileID= file.getFileID();
		int pct = file.getUploadedPct();
		long uploadSize = file.getUploadedSize();
		UploadStateReceiver.sendUploadPct(mContext, fileID, pct, uploadSize);
	}

	private void notifyAddUploadItem(UploadFile file) {
		UploadStateReceiver.sendAddUploadItem(mContext, file);
	}

}
