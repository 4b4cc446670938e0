/*
 * WeChat login as a singleton: login() starts WeiXinLoginUtils authorization, and the user info
 * returned through WeiXinLoginResult becomes a third-party login keyed by the unionid.
 */
package com.zalvono.androidclient.tdtuku.login;

import android.content.Context;

import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.ProgressDialogUtil;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;

/**
 * 微信登录，通过getInstance(Context)获取单例后调用login()
 */
public class WeiXinLoginImpl extends AbstractLoginManager implements WeiXinLoginUtils.WeiXinLoginResult {
	public static final String TAG = "WeiXinLoginImpl";
	private static WeiXinLoginImpl instance;
	// 上下文
	private Context context;
	/**
	 * Static, so it is shared across calls and replaced on each getInstance call.
	 */
	private static WeiXinLoginUtils loginUtils;

	private WeiXinLoginImpl(Context context) {
		this.context = context;
		loginUtils = WeiXinLoginUtils.getInstance(context, this);
	}

	public static WeiXinLoginImpl getInstance(Context context) {
		if (instance == null) {
			instance = new WeiXinLoginImpl(context);
		} else {
			instance.context = context;
			// Each call rebinds to the newest context and re-registers this instance as the result
			// receiver.
			loginUtils = WeiXinLoginUtils.getInstance(context, instance);
		}
		return instance;
	}

	@Override
	protected void login() {
		if (loginUtils.isInstallWeiXin()) {
			loginUtils.authorize();
		} else {
			ToastUtils.show(context, R.string.wechat_client_inavailable);
			// The callback is not invoked on this path, so the progress dialog is closed directly.
			ProgressDialogUtil.closeDialog();
			
		}
	}

	@Override
	public void success(WeiXinUserInfo userInfo) {
		if (userInfo == null) {
			// A null result is reported as a failure through the callback.
			faild("userInfo is null");
			return;
		}
		MLog.e(TAG, "---------已经拿到用户信息,可以登录了----------");
		MLog.e("Unionid--------" + userInfo.getUnionid());
		MLog.e("userName--------" + userInfo.getNickname());
		MLog.e("userSex--------" + userInfo.getSex());
		MLog.e("userIcon--------" + userInfo.getHeadimgurl());
		MLog.e("openId------------" + userInfo.getOpenid());
		// Sex "1" maps to "m"; any other value, including null, maps to "f". The unionid becomes
		// the platform user id that LoginMgr later reuses for "WeiXin" relogins.
		super.loginThrid(context, "WeiXin", userInfo.getUnionid(), userInfo.getNickname(),
				"1".equals(userInfo.getSex()) ? "m" : "f", userInfo.getHeadimgurl(),true);

	}

	@Override
	public void faild(String faildMsg) {
		super.getCallback().fail(faildMsg);
	}

}
