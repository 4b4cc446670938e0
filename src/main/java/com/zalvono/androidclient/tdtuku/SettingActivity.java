/*
 * Runs the signed-in user's settings screen: profile header, cache size and clearing, the
 * update-reminder switch, password change, help and about pages, feedback, logout, and binding of
 * WeChat, QQ, Weibo and phone accounts. onCreate loads the stored user from UserConfig, wires the
 * rows, sets each bind button from the saved accounts and measures the cache. It also binds
 * MessageService so that logout can call leave on it. Account binding runs in steps: authorization
 * results reach mHandler, either as messages from BindThirdAccountService (which is given
 * mHandler) or through the WeChat callbacks. mHandler stores the platform uid and asks the service
 * to bind, and a BIND_SUCCESS message then disables the button and saves the new SnsAccount.
 */
package com.zalvono.androidclient.tdtuku;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qzone.QZone;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.zalvono.androidclient.tdtuku.entity.SnsAccount;
import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity;
import com.zalvono.androidclient.tdtuku.login.WeiXinLoginUtils;
import com.zalvono.androidclient.tdtuku.login.WeiXinUserInfo;
import com.zalvono.androidclient.tdtuku.network.BindThirdAccountService;
import com.zalvono.androidclient.tdtuku.service.MessageService;
import com.zalvono.androidclient.tdtuku.share.ShareContorl;
import com.zalvono.androidclient.tdtuku.task.ClientUpdateNotifyMgr;
import com.zalvono.androidclient.tdtuku.task.ConfigMgr;
import com.zalvono.androidclient.tdtuku.task.UserMgr;
import com.zalvono.androidclient.tdtuku.task.download.UpdateClientMgr;
import com.zalvono.androidclient.tdtuku.utils.ChatMessageUtils;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.MethodUtils;
import com.zalvono.androidclient.tdtuku.utils.NotificationController;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.PushMessageUtils;
import com.zalvono.androidclient.tdtuku.utils.StorageUtil;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.UserFeedBackTool;
import com.zalvono.androidclient.tdtuku.utils.Utils;
import com.zalvono.androidclient.tdtuku.widget.OptionDialog;
import com.zalvono.androidclient.tdtuku.widget.UILImageView;

import java.io.File;
import java.util.List;

/**
 * Serves as the click listener for every row and bind button. It also receives WeChat
 * authorization results through success and faild.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, WeiXinLoginUtils.WeiXinLoginResult {

	private View mperinfo;
	private View mshowupdat;
	private View mhelp;
	private View mabout;
	private View mchangepwd;
	/**
	 * Divider for the password row; it is shown and hidden together with mchangepwd.
	 */
	private View mchangepwd_view;
	private View mcheckupdat;
	private View mcache;
	private View mfeedlayout;
	/**
	 * Only one of mImageon and mImageoff is visible at a time; mImageon marks the update reminder
	 * as on.
	 */
	private ImageView mImageon;
	private ImageView mImageoff;
	private Button mLoginout;
	private TextView mnikeName;
	private TextView mcachetv;
	private TextView mcheckupdatetv;
	private NotificationController notifyCtl;
	private UserInfoEntity.UserInfo mUserInfo;
	private DisplayImageOptions options;
	private UILImageView avter;
	private TextView mBindWeixin;
	private TextView mBindQQ;
	private TextView mBindSina;
	private WeiXinLoginUtils mWeixinLogin;
	private TextView mBindPhone;
	private TextView mBindPhoneNum;
	
	private BindThirdAccountService mBindThirdAccountService;//绑定账号service
	
	/**
	 * Message codes handled by mHandler. BIND_SUCCESS carries the platform name in obj, and the
	 * AUTHORIZE_*_SUCCESS codes carry the authorized uid.
	 */
	public static final int BIND_SUCCESS = 741;
	public static final int BIND_FAILED = 746;
	public static final int AUTHORIZE_SINA_SUCCESS = 478;
	public static final int AUTHORIZE_FAILED = 476;
	public static final int AUTHORIZE_QQ_SUCCESS = 4747;
	
	/**
	 * Set when a platform's authorization succeeds, and read by changeBindButtonStatus as the user
	 * id of the SnsAccount it saves.
	 */
	private String Wuid;//微信uid
	private String Suid;//微博uid
	private String Quid;//qq uid
	public static int REQUEST_BIND_PHONE  = 740;//绑定手机请求码
	public static int RESULT_BIND_PHONE = 741;//绑定手机结果码
	

	private String TAG = "SettingActivity";
	
	/**
	 * Stays null until onServiceConnected runs, so the logout path checks it before calling leave.
	 */
	private MessageService mMessageService;
	
	/**
	 * The same instance is passed to bindMessageService in onCreate and to unbindMessageService in
	 * onDestroy, which lets the unbind match the bind.
	 */
	ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			MLog.d(TAG + "onServiceDisconnected");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			MLog.d(TAG + "onServiceConnected");
			mMessageService = ((MessageService.MessageBinder) binder).getService();
		}
	};

	/**
	 * mUserInfo and options are set before initview and showHeadImg, because both read them. With
	 * no network the screen still builds after the toast.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_person_menu);
		boolean isCanNetWork = PhoneInfoUtils.isNetworkOpen(SettingActivity.this);
		if (!isCanNetWork) {
			ToastUtils.show(getApplicationContext(), R.string.none_network_info);
		}
		mUserInfo = UserConfig.getInstanse(getApplicationContext()).getUserInfo();
		mBindThirdAccountService = new BindThirdAccountService(getApplicationContext(), mHandler);
		// The rounded avatar options depend on the stored user's sex.
		options = DisplayImageOptionsUtils.getRoundedOptions(getResources(), 2, UserConfig.getInstanse()
				.getUserInfo().getSex());
		mWeixinLogin = WeiXinLoginUtils.getInstance(getApplicationContext(), this);
		initview();
		showHeadImg();
		ChatMessageUtils.bindMessageService(this, conn);
		super.onCreate(savedInstanceState);
	}

	private void initview() {
		avter = (UILImageView) findViewById(R.id.person_header);
		mchangepwd_view = findViewById(R.id.setting_changepwd_layout_view);
		mperinfo = findViewById(R.id.setting_changpersoninfo);
		mshowupdat = findViewById(R.id.setting_showupdat_layouot);
		mhelp = findViewById(R.id.setting_help_layout);
		mabout = findViewById(R.id.setting_about_layout);
		mchangepwd = findViewById(R.id.setting_changepwd_layout);
		mcheckupdat = findViewById(R.id.setting_checkupdat_layout);
		mcache = findViewById(R.id.setting_cachelayout);
		mfeedlayout = findViewById(R.id.setting_feedback_layout);
		mLoginout = (Button) findViewById(R.id.loginout_btn_submit);
		mnikeName = (TextView) findViewById(R.id.setting_menu_info);// 用户名
		mcachetv = (TextView) findViewById(R.id.setting_cache_tv);// 缓存大小
		mImageon = (ImageView) findViewById(R.id.setting_showupdat_imageoff);// 显示更新
		mImageoff = (ImageView) findViewById(R.id.setting_showupdat_imageon);// 显示更新
		mcheckupdatetv = (TextView) findViewById(R.id.setting_checkupdate_tv);
		// Shows the version as "label:versionName".
		mcheckupdatetv.setText(getResources().getString(R.string.version_name) + ":"
				+ Utils.getVersionName(SettingActivity.this));
		
		mBindWeixin = (TextView)findViewById(R.id.setting_bind_weixin);//绑定微信
		mBindQQ = (TextView)findViewById(R.id.setting_bind_QQ);//绑定QQ
		mBindSina = (TextView)findViewById(R.id.setting_bind_sina);//绑定微博
		mBindPhone = (TextView)findViewById(R.id.setting_bind_phone);//绑定手机
		mBindPhoneNum = (TextView)findViewById(R.id.setting_bind_phone_num);
		
		mBindWeixin.setOnClickListener(this);
		mBindQQ.setOnClickListener(this);
		mBindSina.setOnClickListener(this);
		mBindPhone.setOnClickListener(this);
		
		initBindButtonStatus();
		
		mperinfo.setOnClickListener(this);
		mshowupdat.setOnClickListener(this);
		mhelp.setOnClickListener(this);
		mabout.setOnClickListener(this);
		mchangepwd.setOnClickListener(this);
		mcheckupdat.setOnClickListener(this);
		mcheckupdat.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long press unconsumed, so the regular click (the
				// update check) can still follow when the finger lifts.
				ToastUtils.show(SettingActivity.this, "version code : " + Utils.getVersionCode(SettingActivity.this));
				return false;
			}
		});
		mcache.setOnClickListener(this);
		mfeedlayout.setOnClickListener(this);
		mLoginout.setOnClickListener(this);
		// The switch icons start from the stored notice_update flag.
		boolean isOpen = MethodUtils.getNoticeUpdateConfig(SettingActivity.this);
		if (isOpen) {
			mImageon.setVisibility(View.VISIBLE);
			mImageoff.setVisibility(View.GONE);
		}else {
			mImageon.setVisibility(View.GONE);
			mImageoff.setVisibility(View.VISIBLE);
		}
		// 通过用户名或手机登录时才显示修改密码
		if (mUserInfo.getSource() == 0) {
			mchangepwd.setVisibility(View.VISIBLE);
			mchangepwd_view.setVisibility(View.VISIBLE);
		}else if((mUserInfo.getSource() != 0 && mUserInfo.getLoginType().equals("mobile") )){
			mchangepwd.setVisibility(View.VISIBLE);
			mchangepwd_view.setVisibility(View.VISIBLE);
		} else {
			mchangepwd.setVisibility(View.GONE);
			mchangepwd_view.setVisibility(View.GONE);
		}
		// Fills the cache-size label during setup.
		refreshCacheData();
	}
	
	
	
	
	
	private void initBindButtonStatus() {
		// Each saved account named WeiXin, QQ or SinaWeibo disables its button and labels it as
		// bound; other platform names are ignored. The row for the platform the user logged in
		// with is then hidden. For a third-party login the phone number is shown only if one is
		// stored, while a mobile login always shows its cellphone.
		if(mUserInfo != null){
			List<SnsAccount> snsAccounts = mUserInfo.getSnsAccounts();
			if(snsAccounts != null){
				for(SnsAccount snsAccount : snsAccounts){
					String platform = snsAccount.getPlatform();
					if("WeiXin".equals(platform)){
						mBindWeixin.setEnabled(false);
						mBindWeixin.setText(R.string.bind_already);//已绑定
					}else if("QQ".equals(platform)){
						mBindQQ.setEnabled(false);
						mBindQQ.setText(R.string.bind_already);
					}else if("SinaWeibo".equals(platform)){
						mBindSina.setEnabled(false);
						mBindSina.setText(R.string.bind_already);
					}
				}
			}
			if("WeiXin".equals(mUserInfo.getLoginType())){
				mBindWeixin.setVisibility(View.GONE);
				setBindPhoneStatus();
			}else if("QQ".equals(mUserInfo.getLoginType())){
				mBindQQ.setVisibility(View.GONE);
				setBindPhoneStatus();
			}else if("SinaWeibo".equals(mUserInfo.getLoginType())){
				mBindSina.setVisibility(View.GONE);
				setBindPhoneStatus();
			}else if("mobile".equals(mUserInfo.getLoginType())){
				mBindPhone.setVisibility(View.GONE);
				mBindPhoneNum.setText((mUserInfo.getCellphone()));
				mBindPhoneNum.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 已绑定手机的设置
	 */
	private void setBindPhoneStatus() {
		// When no number is stored, the bind-phone button stays visible and the number label stays
		// hidden.
		if(!StringUtils.isEmpty(mUserInfo.getCellphone())){//绑定手机显示
			mBindPhone.setVisibility(View.GONE);
			mBindPhoneNum.setText((mUserInfo.getCellphone()));
			mBindPhoneNum.setVisibility(View.VISIBLE);
		}
	}
	
	
	// 显示用户信息
	private void showHeadImg() {
		// With no stored user, the name and avatar are left as the layout defines them.
		if (mUserInfo != null) {
			String headUrl = mUserInfo.getIconUrl();
			mnikeName.setText(mUserInfo.getNickName());
			avter.setV(mUserInfo.getV());
			avter.displayImage(headUrl, options);
		}
	}

	/**
	 * 返回后显示昵称跟头像，或显示绑定的手机号
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to ShareContorl first, before this screen's own cases are checked.
		ShareContorl.getInstance(getApplicationContext()).onActivityResult(requestCode, resultCode, data) ;
		// Code 31 pairs with startActivityForResult(inn, 31) from the profile row. A null or empty
		// icon or nickname keeps the current value on screen.
		if (requestCode == 31 && resultCode == 31) {
			String icon = data.getStringExtra("headIconUrl");
			String nickname = data.getStringExtra("nickname");
			if (icon != null && !"".equals(icon)) {
				ImageLoader.getInstance().displayImage(icon, avter, options);
			}
			if (nickname != null && !"".equals(nickname)) {
				mnikeName.setText(nickname);
			}
			// Passes result code 31 on to the activity that opened this screen.
			setResult(31);
		}else if(requestCode == REQUEST_BIND_PHONE && resultCode == RESULT_BIND_PHONE && data != null){
			String phone = data.getStringExtra("phone");
			mBindPhone.setVisibility(View.GONE);
			mBindPhoneNum.setText(phone);
			mBindPhoneNum.setVisibility(View.VISIBLE);
			// Reloads the stored user before adding the phone, so both mUserInfo and the saved
			// copy carry the new number.
			mUserInfo = UserConfig.getInstanse(getApplicationContext()).getUserInfo();
			mUserInfo.setCellphone(phone);
			UserConfig.getInstanse(getApplicationContext()).save(mUserInfo);
		}
	}
	@Override
	public void onClick(View v) {
		if (v == mperinfo) {// 修改资料
			boolean isCanNetWork = PhoneInfoUtils.isNetworkOpen(SettingActivity.this);
			if (!isCanNetWork) {
				ToastUtils.show(getApplicationContext(), R.string.none_network_info);
			} else {
				// 启动一个activity
				Intent inn = new Intent(SettingActivity.this, ModifyPersonDataActivity.class);
				startActivityForResult(inn, 31);
			}
		} else if (v == mshowupdat) {// 更新提醒开关
			boolean isCanNetWork = PhoneInfoUtils.isNetworkOpen(SettingActivity.this);
			if (!isCanNetWork) {
				ToastUtils.show(getApplicationContext(), R.string.none_network_info);
			} else {
				boolean isOpen = MethodUtils.getNoticeUpdateConfig(SettingActivity.this);
				// The stored flag is flipped first. Push registration and the update notifier are
				// then started or cancelled to match the new value.
				isOpen = !isOpen;
				MethodUtils.updateBooleanConfig(SettingActivity.this, "notice_update", isOpen);
				
				if (isOpen) {
					mImageon.setVisibility(View.VISIBLE);
					mImageoff.setVisibility(View.GONE);
					PushMessageUtils.registerMiPush(SettingActivity.this);
					ClientUpdateNotifyMgr.getInstance().startNofify(this);
				}else {
					mImageon.setVisibility(View.GONE);
					mImageoff.setVisibility(View.VISIBLE);
					PushMessageUtils.unregisterMiPush(SettingActivity.this);
					ClientUpdateNotifyMgr.getInstance().cancelNofify(this);
				}
			}
		} else if (v == mhelp) {	//帮助
			boolean isCanNetWork = PhoneInfoUtils.isNetworkOpen(SettingActivity.this);
			if (!isCanNetWork) {
				ToastUtils.show(getApplicationContext(), R.string.none_network_info);
			} else {
				UserFeedBackTool.feedBackDelay(945, null);
				Intent intent = new Intent(this,CommonWebActivity.class);
				intent.putExtra("title", getString(R.string.help));
				// The page address is ConfigMgr's base URL plus a relative path.
				intent.putExtra("url", ConfigMgr.getBaseUrl()+"tdApi/help.html");
				intent.putExtra("isFullScreen", false);
				startActivity(intent);
			}
		} else if (v == mabout) {	//关于
			boolean isCanNetWork = PhoneInfoUtils.isNetworkOpen(SettingActivity.this);
			if (!isCanNetWork) {
				ToastUtils.show(getApplicationContext(), R.string.none_network_info);
			} else {
				UserFeedBackTool.feedBackDelay(944, null);
				Intent it = new Intent(SettingActivity.this, CommonWebActivity.class);
				it.putExtra("title", getString(R.string.about));
				it.putExtra("url", ConfigMgr.getBaseUrl()+"tdApi/about.html");
				it.putExtra("isFullScreen", false);
				startActivity(it);
			}
		} else if (v == mchangepwd) {	//修改密码
			startActivity(new Intent(SettingActivity.this, ModifyPasswordActivity.class));
		} else if (v == mcheckupdat) {	//检测更新
			// The feedback call comes before the network check, so it runs even offline.
			UserFeedBackTool.feedBackDelay(947, null);
			boolean isCanNetWork = PhoneInfoUtils.isNetworkOpen(SettingActivity.this);
			if (!isCanNetWork) {
				ToastUtils.show(getApplicationContext(), R.string.none_network_info);
			} else {
				UpdateClientMgr.getInstance().requestUpdateClient(true, this);
			}
		} else if (v == mcache) {	//清除缓存
			clearCache();
		} else if (v == mfeedlayout) {	//意见反馈
			Intent intent = new Intent(this, FeedbackActivity.class);
			startActivity(intent);
		} else if (v == mLoginout) {	//退出登录
			// The logout dialog opens only while a stored user exists.
			if (UserConfig.getInstanse(getApplicationContext()).getUserInfo() != null) {
				showConfirmLoginDialog();
			}else {
				ToastUtils.show(SettingActivity.this, R.string.none_login_toast);
			}
		}
		
		switch (v.getId()) {
		case R.id.setting_bind_weixin://绑定微信
			if(mWeixinLogin.isInstallWeiXin()){
				// The result arrives through success or faild on this activity.
				mWeixinLogin.authorize();
			}else{
				ToastUtils.show(this, R.string.wechat_client_inavailable);
			}
			break;
		case R.id.setting_bind_QQ://绑定QQ
			// An existing QQ session is logged out first, so authorizeByQQ starts a new
			// authorization.
			if(ShareContorl.getInstance(getApplicationContext()).getQQ().checkEnable()){
				ShareContorl.getInstance(getApplicationContext()).getQQ().loginOut();
			}
			mBindThirdAccountService.authorizeByQQ(this);
			break;
		case R.id.setting_bind_sina://绑定新浪
			uthorizeSinaAccount();
			break;
		case R.id.setting_bind_phone: //绑定手机
			Intent intent = new Intent(this, BindPhoneActivity.class);
			// A RESULT_BIND_PHONE result is handled in onActivityResult.
			startActivityForResult(intent, REQUEST_BIND_PHONE);
			break;
		default:
			break;
		}
	}
	/**
	 * 微博授权，如果已经授权，就注销，注销完毕后再授权
	 */
	private void uthorizeSinaAccount() {
		if(ShareContorl.getInstance(getApplicationContext()).getSinaWeibo().checkEnable()){
			// Both the completion and the exception callback start Weibo authorization, so binding
			// proceeds whether the logout succeeds or fails.
			ShareContorl.getInstance(getApplicationContext()).getSinaWeibo().loginOut(new RequestListener() {
				
				@Override
				public void onWeiboException(WeiboException weiboexception) {
					mBindThirdAccountService.authorizeBySina(SettingActivity.this);
				}
				
				@Override
				public void onComplete(String response) {
					mBindThirdAccountService.authorizeBySina(SettingActivity.this);
				}
			});
		}else{
			mBindThirdAccountService.authorizeBySina(this);
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the binding made in onCreate with the same connection.
		ChatMessageUtils.unbindMessageService(this, conn);
		super.onDestroy();
	}

	/**
	 * 登录退出提示dialog
	 */
	private void showConfirmLoginDialog() {
		OptionDialog.Builder builder = new OptionDialog.Builder(this);
		OptionDialog dialog = builder.setMessage(getString(R.string.cancel_login_confirm_msg))
				.setTitleTxtSize(getResources().getDimensionPixelSize(R.dimen.font_size_32))
				.setSecondButton(R.string.cancle, null)
				.setFristButton(R.string.cancel_confirm_btn, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// cancelLogin clears the stored login first. Push and notification 99 are
						// then dropped, and the message service leaves if connected. MainActivity
						// is started with CLEAR_TOP, which removes activities above an existing
						// MainActivity, and with extras marking the user change and the exit; this
						// screen then finishes.
						cancelLogin();
						UserFeedBackTool.feedBackDelay(948, null);
						PushMessageUtils.unregisterMiPush(SettingActivity.this);
						notifyCtl = new NotificationController(SettingActivity.this);
						notifyCtl.cancelNotifyById(99);
						if(mMessageService != null){
							mMessageService.leave();
						}
						Intent intent = new Intent(SettingActivity.this,MainActivity.class);
						intent.putExtra("from", TAG);
						intent.putExtra("action", "userchanged");
						intent.putExtra("exit", true);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						SettingActivity.this.finish();
					}})
				.create(R.style.Dialog);
		dialog.show();
	}

	private void clearCache() {
		OptionDialog.Builder builder = new OptionDialog.Builder(this);
		OptionDialog dialog = builder.setMessage(getResources().getString(R.string.clear_cache))
				.setTitleTxtSize(getResources().getDimensionPixelSize(R.dimen.font_size_32))
				.setSecondButton(R.string.cancle, null)
				.setFristButton(R.string.confirm, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The label is reset to 0.00M and the success toast shown at once, while
						// deletion runs afterwards on the AsyncTask's background thread, away from
						// the UI thread.
						refresh();
						new AsyncTask<Void, Void, Void>(){
							@Override
							protected void onPreExecute() {
							}
							@Override
							protected Void doInBackground(Void... params) {
								deleteCacheData();
								return null;
							}
							@Override
							protected void onPostExecute(Void result) {
								super.onPostExecute(result);
							}
						}.execute();
					}})
				.create(R.style.Dialog);
		dialog.show();
		
	}

	/**
	 * 缓存清理后刷新显示
	 */
	public void refresh() {
		mcachetv.setText("0.00M");
		ToastUtils.show(SettingActivity.this,R.string.clear_cache_success);
	}

	/**
	 * 清除缓存文件跟下载文件
	 * */
	public void deleteCacheData() {
		// Deletes only the direct children of the image loader's cache directory and of the
		// download save path. File.delete fails on a non-empty subdirectory, and its boolean
		// result is ignored.
		File mUIL = StorageUtils.getCacheDirectory(SettingActivity.this);
		if (mUIL != null && mUIL.exists()) {
			File[] fileappcache = mUIL.listFiles();
			for (File f : fileappcache) {
				f.delete();
			}
		}
		// 删除下载的文件
		File armDir = new File(StorageUtil.getSavePath(SettingActivity.this));
		if (armDir != null && armDir.exists()) {
			File[] arm = armDir.listFiles();
			for (File f : arm) {
				f.delete();

			}
		}
	}

	/**
	 * 获取缓存文件大小设置到tv上
	 * */
	public void refreshCacheData() {
		// Adds up the lengths of the direct entries in the image loader's cache directory only;
		// the download directory is not counted. For example 1,572,864 bytes / 1024 / 1024 = 1.5,
		// shown as "1.50M". String.format uses the default locale, so the decimal separator can
		// differ.
		long size = 0;
		File mUIL = StorageUtils.getCacheDirectory(SettingActivity.this);
		File[] fileappcache = mUIL.listFiles();
		for (File f : fileappcache) {
			size = size + f.length();
		}
		float mbyte = (size / 1024f) / 1024f;
		mcachetv.setText(String.format("%.2fM", mbyte));
	}

	private void cancelLogin() {
		// Clears the stored user, cancels UserMgr, turns auto-login off, ends the ShareContorl
		// sessions and removes the QZone platform's stored account, then confirms with a toast.
		UserConfig.getInstanse(getApplicationContext()).exit();
		UserMgr.getInstance().cancel();
		MethodUtils.saveAutoLoginConfig(SettingActivity.this, false);
		ShareContorl.getInstance(getApplicationContext()).exit() ;
		Platform qq = new QZone(this);
		qq.removeAccount();
		ToastUtils.show(SettingActivity.this, R.string.cancel_success_toast);
	}
	
	
	
	/**
	 * 绑定成功后，改变button的状态
	 */
	private void changeBindButtonStatus(String platform) {
		// Builds an SnsAccount for the platform with the uid saved at authorization. The user is
		// then reloaded from UserConfig, the account appended and the user saved, so
		// initBindButtonStatus shows the bound state on the next launch. A platform outside the
		// three names still appends an account with no platform set.
		SnsAccount snsAccount = new SnsAccount();
		if("WeiXin".equals(platform)){
			mBindWeixin.setEnabled(false);
			mBindWeixin.setText(R.string.bind_already);
			snsAccount.setPlatform("WeiXin");
			snsAccount.setUserId(Wuid);
		}else if("QQ".equals(platform)){
			mBindQQ.setEnabled(false);
			mBindQQ.setText(R.string.bind_already);
			snsAccount.setPlatform("QQ");
			snsAccount.setUserId(Quid);
		}else if("SinaWeibo".equals(platform)){
			mBindSina.setEnabled(false);
			mBindSina.setText(R.string.bind_already);
			snsAccount.setPlatform("SinaWeibo");
			snsAccount.setUserId(Suid);
		}
		mUserInfo = UserConfig.getInstanse(getApplicationContext()).getUserInfo();
		mUserInfo.getSnsAccounts().add(snsAccount);
		UserConfig.getInstanse(getApplicationContext()).save(mUserInfo);
	}
	
	
	/**
	 * Created with the no-argument constructor while the activity is constructed, so it runs on
	 * that thread's looper. Authorization successes store the uid and request the bind with the
	 * user's code; the bind outcome arrives later as BIND_SUCCESS or BIND_FAILED.
	 */
	private Handler mHandler =  new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BIND_SUCCESS://绑定成功
				String platform = (String) msg.obj;
				changeBindButtonStatus(platform);
				ToastUtils.show(getApplicationContext(), R.string.contact_bind_success);
				break;
			case BIND_FAILED://绑定失败
				ToastUtils.show(getApplicationContext(), R.string.contact_bind_fiiled);
				break;
			case AUTHORIZE_SINA_SUCCESS://微博授权成功：直接绑定
				Suid = (String) msg.obj;
				// Weibo is bound under the name "SinaWeibo".
				mBindThirdAccountService.bindOtherAccount("SinaWeibo", Suid, mUserInfo.getUserCode());
				break;
			case AUTHORIZE_FAILED://授权失败
				ToastUtils.show(getApplicationContext(), R.string.author_failed);
				break;
			case AUTHORIZE_QQ_SUCCESS://QQ授权成功，直接绑定
				Quid = (String) msg.obj;
				// QQ is bound under the name "QZone".
				mBindThirdAccountService.bindOtherAccount("QZone",Quid, mUserInfo.getUserCode());
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void success(WeiXinUserInfo userInfo) {
		if (userInfo == null) {
			faild("userInfo is null");
			return;
		}
		Wuid = userInfo.getUnionid();
		mBindThirdAccountService.bindOtherAccount("WeiXin", Wuid, mUserInfo.getUserCode());
	}

	@Override
	public void faild(String faildMsg) {
		ToastUtils.show(getApplicationContext(), R.string.author_failed);
	}
	
	
}
