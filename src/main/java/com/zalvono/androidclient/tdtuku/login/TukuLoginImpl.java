/*
 * Username-and-password login. The credentials are kept from construction, and each login call
 * passes them to the inherited login with true.
 */
package com.zalvono.androidclient.tdtuku.login;

import android.content.Context;

/**
 * 帐号密码登录
 */
public class TukuLoginImpl extends AbstractLoginManager {

	private Context context;
	private String userName;
	private String password;

	public TukuLoginImpl(Context context, String userName, String password) {
		this.context = context;
		this.userName = userName;
		this.password = password;
	}

	@Override
	protected void login() {
		login(context, userName, password, true);
	}

}
