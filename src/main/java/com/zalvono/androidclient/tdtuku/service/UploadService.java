/*
 * Runs the upload queue as an unbound Android service: each intent sent to it carries an action
 * that adds, pauses or cancels an upload in the UploadTaskMgr singleton, or stops the service. On
 * creation it initialises that manager with itself and registers a connectivity receiver, which
 * stays registered until onDestroy. The receiver reports the active network to the manager as a
 * flag, starting the queue on WiFi and pausing it on mobile data.
 */
package com.zalvono.androidclient.tdtuku.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.zalvono.androidclient.tdtuku.task.upload.UploadFile;
import com.zalvono.androidclient.tdtuku.task.upload.UploadTaskMgr;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;

public class UploadService extends Service {
	/** Indicates start upload */
	public static final String START_UPLOAD_ACTION = "com.zalvono.androidclient.tdtuku.start_upload_action";
	/** Indicates pause the upload task */
	public static final String PAUSE_UPLOAD_ACTION = "com.zalvono.androidclient.tdtuku.pause_upload_action";
	/** Indicates cancel the upload task */
	public static final String CANCEL_UPLOAD_ACTION = "com.zalvono.androidclient.tdtuku.cancel_upload_action";

	public static final String EXIT_APPLICATION = "com.zalvono.androidclient.tdtuku.cancel_all_upload_exit_application";
	
	 // 网络监听
	public NetWorkChangeReceiver netWorkListenerr;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only through intents
        // delivered to onStart.
        return null; 
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // init runs before registering the receiver so the manager already has its context when
        // the first connectivity broadcast arrives, which for this sticky action can happen right
        // after registration.
        init();
        registerReceiver();
    }
    
    private void registerReceiver(){
    	netWorkListenerr = new NetWorkChangeReceiver();
    	IntentFilter filter = new IntentFilter();
    	filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    	registerReceiver(netWorkListenerr, filter);
    	MLog.d("====上传服务注册网络监听receiver====");
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
    	// Actions other than the four constants are ignored, as is a null intent.
    	if(intent != null){
    		String action = intent.getAction();
    		
    		if(START_UPLOAD_ACTION.equals(action)){
    			UploadFile file = (UploadFile) intent.getSerializableExtra("file_bean");
    			
    			startUpload(file);
    		}else if(PAUSE_UPLOAD_ACTION.equals(action)){
    			String fileID = intent.getStringExtra("file_id");
    			
    			UploadTaskMgr.getInstance().pauseFile(fileID);
    		}else if(CANCEL_UPLOAD_ACTION.equals(action)){
    			UploadFile file = (UploadFile) intent.getSerializableExtra("file_bean");
    			
    			UploadTaskMgr.getInstance().cancelTask(file);
    		}else if(EXIT_APPLICATION.equals(action)){
    			MLog.d("接收到退出应用关闭广播，结束当前上传服务");
    			
    			this.stopSelf();
    		}
    	}
    }
    
    private void init(){
    	UploadTaskMgr.getInstance().init(UploadService.this);
    }
    
    private void startUpload(UploadFile file) {
		// Files without a positive total size, a fileID or an ownerID are only logged and never
		// reach the task manager.
		if(file.getTotalSize() <= 0 || 
				StringUtils.isEmpty(file.getFileID()) ||
				StringUtils.isEmpty(file.getOwnerID())){
			String errorMsg = "执行上传操作时，发生错误: totalSize="+file.getTotalSize()
				+" ,fileID="+file.getFileID()
				+" ,ownerID="+file.getOwnerID();
			
			MLog.e(errorMsg);
		}else{
			// 添加任务，并在适当的时候开始任务
	    	UploadTaskMgr.getInstance().addFile(file);
		}
		
	}

    @Override
	public void onDestroy() {
		super.onDestroy();
		
		MLog.d("====上传服务销毁====");
		// Pairs with the registration done in onCreate; the receiver field is set there before any
		// destroy can happen.
		this.unregisterReceiver(netWorkListenerr);
		MLog.d("====上传服务销毁网络监听Receiver====");
	}
	
	class NetWorkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// This flag ends up true when either WiFi or mobile data is connected; only when
			// neither is connected does the network flag fall to 1.
			boolean wifiConnected = false;
			
			ConnectivityManager conn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
			NetworkInfo wifiInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;  
			if(NetworkInfo.State.CONNECTED == wifi) {
				wifiConnected = true;
				MLog.e("UploadService", "切换到WIFI");
				UploadTaskMgr.getInstance().setNetWorkFlag(2);
				//开始执行上传
				UploadTaskMgr.getInstance().upload();
			}
			
			NetworkInfo mobileInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null; // 移动数据
			// Checked after WiFi, so when both report CONNECTED the manager ends on flag 3 with
			// the queue paused, right after upload() was called.
			if (NetworkInfo.State.CONNECTED == mobile) {
				MLog.e("UploadService", "切换到移动网络");
				wifiConnected = true;
				UploadTaskMgr.getInstance().setNetWorkFlag(3);
				UploadTaskMgr.getInstance().pauseUploadQueue();
			}
			
			if(!wifiConnected){
				MLog.e("UploadService", "无网络");
				UploadTaskMgr.getInstance().setNetWorkFlag(1);
			}
		}
	}
}
