/*
 * Shows a splash image, runs startup chores and, after a fixed two-second delay, hands off to
 * MainActivity. onCreate calls initData, which reads the launch flag, checks the network, loads
 * the image, may start an auto-login, and schedules message 1 on handler. It then binds
 * MessageService through conn, which stores the service in a static field. The login success
 * callback reads that field to join the user's code, so the join happens only if binding has
 * finished before login succeeds. Message 1 is the only route to MainActivity, and onDestroy and
 * existApp remove it.
 */
package com.zalvono.androidclient.tdtuku;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.zalvono.androidclient.tdtuku.login.LoginMgr;
import com.zalvono.androidclient.tdtuku.service.MessageService;
import com.zalvono.androidclient.tdtuku.task.ClientUpdateNotifyMgr;
import com.zalvono.androidclient.tdtuku.utils.ChatMessageUtils;
import com.zalvono.androidclient.tdtuku.utils.ImageUtils;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.MethodUtils;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.PushMessageUtils;
import com.zalvono.androidclient.tdtuku.utils.StorageUtil;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.UserFeedBackTool;

import java.io.File;

public final class SplashActivity extends BaseActivity {
	private final long delayTime = 1000;

	private Bitmap bitmap;
	/**
	 * Static, so every instance shares it; it is set only in onServiceConnected and stays null
	 * until the first binding connects.
	 */
	private static MessageService mMessageService;
	/**
	 * Copied from the launching intent's notify_start_flag extra and passed unchanged to
	 * MainActivity under the same key.
	 */
	private boolean isNofityStart;
	private boolean isCanNetWork;

	/**
	 * Only what == 1 acts: it opens MainActivity, finishes the splash and applies a slide
	 * transition. The log line runs for any message.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MLog.i(TAG, "is time to finish");
			Intent intent = new Intent();
			switch (msg.what) {
			case 1:
				intent.setClass(SplashActivity.this, MainActivity.class);
				intent.putExtra("notify_start_flag", isNofityStart);
				SplashActivity.this.startActivity(intent);
				SplashActivity.this.finish();
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		UserFeedBackTool.feedBack(958,
				null);
		initData();
		// Resets update_flag to false on every launch; commit writes synchronously before the
		// service is bound.
		getSharedPreferences("update_client", Context.MODE_PRIVATE).edit().putBoolean("update_flag", false).commit();
		ChatMessageUtils.bindMessageService(this, conn);
	}
	
	private void initData() {
		isNofityStart = getIntent().getBooleanExtra("notify_start_flag", false);
		startClientNofify();
		isCanNetWork = PhoneInfoUtils.isNetworkOpen(this);
		if (!isCanNetWork) {
			ToastUtils.show(getApplicationContext(), R.string.none_network_info);
		}
		loadImg();
		// If loginStatus is false, the stored auto-login setting decides instead; a true result
		// from either source runs login().
		boolean isLogin = UserConfig.getInstanse(getApplicationContext()).getBoolean("loginStatus", false);
		if (!isLogin) {
			isLogin = MethodUtils.getAutoLoginConfig(this);
		}
		if (isLogin) {
			// Both branches schedule the handoff at 2000 ms, so login runs in parallel and does
			// not delay or block MainActivity.
			handler.sendEmptyMessageDelayed(1, 2000);
			login();
		} else {
			handler.sendEmptyMessageDelayed(1, 2000);
		}
		try {
			// Broadcasts ACTION_MEDIA_MOUNTED for the external storage root; any exception is
			// printed and startup continues.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,Uri.parse("file://"+ Environment.getExternalStorageDirectory())));
		} catch (Exception e) {
			e.printStackTrace();
		}
		delApkFile();
	}
	
	private void login() {
		LoginMgr.getInst().autoLogin(this, new LoginMgr.LoginCallBack() {
			
			@Override
			public void onSuccess(String username, String pwd, long time) {
				PushMessageUtils.registerMiPush(SplashActivity.this);
				// If the service is not bound yet, the join is skipped and nothing here retries
				// it.
				if(mMessageService != null){
					String usercode = UserConfig.getInstanse(SplashActivity.this).getUserCode();
					mMessageService.join(usercode);
				}
			}

			@Override
			public void onFail(long time) {
			}
		});
	}
	
	private void loadImg() {
		String imgPath = StorageUtil.getLoadingImgSavePath(getApplicationContext());
		File imgFile = new File(imgPath);
		ImageView vPanel = (ImageView) this.findViewById(R.id.load_panel);
		// A cached loading image is used when the file exists. It is decoded with half of
		// PhoneInfoUtils.getHeight(), and any decoding exception falls back to the bundled
		// splash_loading drawable.
		if (imgFile != null && imgFile.exists()) {
			try {
				bitmap = ImageUtils.getBitmap(getApplicationContext(), Uri.fromFile(imgFile), PhoneInfoUtils.getHeight()/2, imgFile);
				vPanel.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
				vPanel.setImageResource(R.drawable.splash_loading);
			}
		} else {
			vPanel.setImageResource(R.drawable.splash_loading);
			// With no cached file, the stored loadingurl is reset to an empty string.
			MethodUtils.updateStringConfig(SplashActivity.this, "loadingurl", "");
		}
	}

	@Override
	protected void onDestroy() {
		// Recycles only the bitmap this activity decoded; the bundled drawable is never set into
		// this field.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		// Dropping a pending message 1 keeps MainActivity from opening after the splash is
		// destroyed.
		handler.removeMessages(1);
		ChatMessageUtils.unbindMessageService(this, conn);
		super.onDestroy();
	}
	
	private void startClientNofify() {
		boolean isOpenNotify = MethodUtils.getNoticeUpdateConfig(getApplicationContext());
		if (isOpenNotify) {
			ClientUpdateNotifyMgr.getInstance().startNofify(getApplicationContext());
		}
	}
	
	private void delApkFile() {
		StorageUtil.removePkgFile(getPackageName(), getApplicationContext(), 2);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back exits the app only when MethodUtils.canExit allows it; returning true consumes
		// every key, so back never simply closes the splash.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (MethodUtils.canExit(getApplicationContext())) {
				existApp();
				finish();
			}
		}
		return true;
	}

	private void existApp() {
		if (null != handler) {
			handler.removeMessages(1);
		}
		MethodUtils.exit(this);
	}
	
	ServiceConnection conn = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			MLog.d(TAG + "onServiceDisconnected");
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			MLog.d(TAG + "onServiceConnected");
			// The binder must be a MessageService.MessageBinder, or this cast throws.
			mMessageService = ((MessageService.MessageBinder)service).getService();
		}
	};
}
