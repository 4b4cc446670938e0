/*
 * Singleton that builds the login manager for a platform flag and starts it with the listener last
 * given to setListener.
 */
package com.zalvono.androidclient.tdtuku.login;

import android.content.Context;

import cn.sharesdk.tencent.qzone.QZone;

public class LoginContext {

	private static LoginContext instance;

	private AbstractLoginManager manager;

	public static final int LOGIN_PLAT_FLAG_QQ = 0;

	public static final int LOGIN_PLAT_FLAG_SINA = 1;

	public static final int LOGIN_PLAT_FLAG_TUKU = 2;

	public static final int LOGIN_PLAT_FLAG_WEIXIN = 3;

	private LoginContext() {
	}

	public static LoginContext getInstance() {
		if (instance == null) {
			instance = new LoginContext();
		}
		return instance;
	}

	/**
	 * This overload has no case for LOGIN_PLAT_FLAG_TUKU; only the overload with credentials
	 * builds TukuLoginImpl. Unmatched flags leave the previous manager in place.
	 */
	public void createLoginInstance(Context context, int plat) {
		switch (plat) {
		case LOGIN_PLAT_FLAG_QQ:
			manager = new ThirdLoginImpl(new QZone(context), context);
			break;
		case LOGIN_PLAT_FLAG_SINA:
			manager = new SinaLoginImpl(context);
			break;
		case LOGIN_PLAT_FLAG_WEIXIN:
			// WeChat reuses its singleton, rebound to this context, instead of creating a new
			// object.
			manager = WeiXinLoginImpl.getInstance(context);
			break;
		default:
			break;
		}
	}

	public void createLoginInstance(Context context, int plat, String userName,
			String password) {
		switch (plat) {
		case LOGIN_PLAT_FLAG_QQ:
			manager = new ThirdLoginImpl(new QZone(context), context);
			break;
		case LOGIN_PLAT_FLAG_SINA:
			manager = new SinaLoginImpl(context);
			break;
		case LOGIN_PLAT_FLAG_TUKU:
			manager = new TukuLoginImpl(context, userName, password);
			break;
		case LOGIN_PLAT_FLAG_WEIXIN:
			manager = WeiXinLoginImpl.getInstance(context);
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing until createLoginInstance has built a manager. The listener is copied into the
	 * manager on each call, so setListener must come first to take effect.
	 */
	public void login() {
		if (manager != null) {
			manager.setCallback(callback);
			manager.login();
		}
	}

	private AbstractLoginManager.LoginAndRegisterCallback callback;

	public void setListener(AbstractLoginManager.LoginAndRegisterCallback listener) {
		this.callback = listener;
	}

}
