/*
 * Logs in through a ShareSDK platform, which calls back one of three listener methods after the
 * user-info request. On completion, the id, name, gender and icon from the platform's PlatformDb
 * go to the inherited loginThrid with the fixed type QQ. Error and cancel both close the progress
 * dialog and report the same login-fail text.
 */
package com.zalvono.androidclient.tdtuku.login;

import android.content.Context;

import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.utils.ProgressDialogUtil;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;

/**
 * 通过ShareSDK平台（QQ空间）授权后登录
 */
public class ThirdLoginImpl extends AbstractLoginManager implements PlatformActionListener {

	private Platform platform;
	private Context context;

	public ThirdLoginImpl(Platform platform, Context context) {
		this.platform = platform;
		this.context = context;
	}

	@Override
	protected void login() {
		// Set before showUser so that the reply comes back to this object.
		platform.setPlatformActionListener(this);
		platform.showUser(null);
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		PlatformDb db = plat.getDb();
		loginThrid(context, "QQ", db.getUserId(), db.getUserName(), db.getUserGender(), db.getUserIcon(), true);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		ProgressDialogUtil.closeDialog();
		if (getCallback() != null) {
			getCallback().fail(context.getString(R.string.login_fail));
		}
	}

	@Override
	public void onCancel(Platform plat, int action) {
		ProgressDialogUtil.closeDialog();
		if (getCallback() != null) {
			getCallback().fail(context.getString(R.string.login_fail));
		}
	}

}
