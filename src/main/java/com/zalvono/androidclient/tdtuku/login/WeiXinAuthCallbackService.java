/*
 * Started service that receives WeChat authorization results as intent actions. A success carries
 * a temporary code in "tempAccessToken", which is handed to WeiXinLoginUtils to request an access
 * token. A failure goes to the static WeiXinLoginUtils.loginResult or, if none is set, to a toast.
 * The stop action ends the service, and destroying the service unregisters the app from
 * WeiXinLoginUtils.
 */
package com.zalvono.androidclient.tdtuku.login;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;

public class WeiXinAuthCallbackService extends Service {
	
	private WeiXinLoginUtils WXLoginUtils;
	public static final String ACTION_AUTH_SUCCESS = "com.zalvono.androidclient.tdtuku.weixin.login.success";
	public static final String ACTION_AUTH_FAILED = "com.zalvono.androidclient.tdtuku.weixin.login.failed";
	public static final String ACTION_AUTH_CANCEL = "com.zalvono.androidclient.tdtuku.weixin.login.cancel";
	public static final String ACTION_STOP_SELF = "com.zalvono.androidclient.tdtuku.weixin.login.stop";
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MLog.e("WeiXinAuthCallbackService------start----");
		// Obtained once per service instance and used for every later intent.
		WXLoginUtils = WeiXinLoginUtils.getInstance(WeiXinAuthCallbackService.this);
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent, which the system can deliver when it restarts a service, is ignored.
		if(intent != null){
			String action = intent.getAction();
			if(action.equals(ACTION_AUTH_SUCCESS)){
				String code = intent.getStringExtra("tempAccessToken");
				MLog.e("WeiXinAuthReceiver", "-----------接收到临时code---------" + code);
				WXLoginUtils.requestAccessToken(code);
			}else if(action.equals(ACTION_AUTH_FAILED)){
				if(WeiXinLoginUtils.loginResult != null){
					WeiXinLoginUtils.loginResult.faild(getString(R.string.author_failed));
				}else{
					ToastUtils.show(this, R.string.author_failed);
				}
			}else if(action.equals(ACTION_STOP_SELF)){
				MLog.e("--------------WeiXinAuthCallbackService stop-------------");
				stopSelf();
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(WXLoginUtils != null){
			WXLoginUtils.unregisterApp();
		}
	}

}
