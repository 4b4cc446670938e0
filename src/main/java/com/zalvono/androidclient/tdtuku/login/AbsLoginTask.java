/*
 * Sends a phone/password or third-party login through ProtocolService. On success it writes the
 * returned user into UserConfig, UserMgr, the DBMgr last-login record and the auto-login flag
 * before calling the subclass's success(). Failures reach fail(String) with a message, and
 * result() runs after either outcome once loading completes. The constructor flag selects a
 * blocking or non-blocking loading mode for both request kinds.
 */
package com.zalvono.androidclient.tdtuku.login;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.UserConfig;
import com.zalvono.androidclient.tdtuku.db.DBMgr;
import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.network.SimpleRequestCallBack;
import com.zalvono.androidclient.tdtuku.task.UserMgr;
import com.zalvono.androidclient.tdtuku.utils.AesEncrypt;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.MethodUtils;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;

public abstract class AbsLoginTask {

	private boolean isShowProgress;

	public AbsLoginTask(boolean isShowProgress) {
		this.isShowProgress = isShowProgress;
	}

	public abstract void success();

	public abstract void fail(String msg);

	/**
	 * Optional hook, run after success or failure once the request's loading has completed.
	 */
	protected void result() {
	};

	public void execute(final String userName, final String pwd,
			final Context ctx) {
		SimpleRequestCallBack.LoadingMode mode = SimpleRequestCallBack.LoadingMode.FUNCTION_BLOCK;
		if (!isShowProgress) {
			mode = SimpleRequestCallBack.LoadingMode.FUNCTION_NON_BLOCK;
		}

		ProtocolService.login(userName, pwd,
				new SimpleRequestCallBack<UserInfoEntity>(ctx, mode) {

					@Override
					public void onSuccess(UserInfoEntity userEntity) {
						UserInfoEntity.UserInfo userInfo = userEntity.getData();
						// State is saved before success() is called, so callbacks already see the
						// user as logged in.
						UserConfig.getInstanse(ctx.getApplicationContext())
								.save(userInfo);
						UserConfig.getInstanse(ctx.getApplicationContext())
								.setIsLogin(true);
						// 读 UserMgr 的界面也要知道已登录
						UserMgr.getInstance().setUserInfo(userInfo);
						saveHistory(userInfo.getCellphone(),userInfo.getIconUrl(), ctx);
						// 存储密码和昵称
						String pwdEnc = null;
						try {
							pwdEnc = AesEncrypt.encrypt(
									"AES_KEY_16_CHARS", pwd);
						} catch (Exception e) {
							e.printStackTrace();
						}
						UserConfig
								.getInstanse(ctx.getApplicationContext())
								.saveString("user_password", pwdEnc);

						// Platform and platform user id are stored empty for password logins;
						// LoginMgr.autoLogin uses the empty platform to choose a password relogin.
						DBMgr.getInstance().uploadLastLoginNum(userInfo.getUserCode(), userInfo.getCellphone(), 
								"", "", pwdEnc, userInfo.getNickName(),userInfo.getUserName(), userInfo.getIconUrl());
						// 存储配置
						MethodUtils.saveAutoLoginConfig(ctx, true);
						success();
					}

					@Override
					public void onFailure(HttpException exception) {
						String errorMsg = "";
						if (exception != null
								&& !StringUtils.isEmpty(exception.getMessage())) {
							// The exception message is used when present; the generic login_fail
							// string only when it is missing or empty.
							errorMsg = exception.getMessage();
						} else {
							errorMsg = ctx.getString(R.string.login_fail);
						}
						fail(errorMsg);
					}

					@Override
					public void onLoadingCompleted() {
						super.onLoadingCompleted();
						result();
					}
				});
	}

	/**
	 * Keeps "user_history" as a comma-terminated list of phone#avatarUrl entries, newest first.
	 * For history "444#b," and phone "555" with avatar "a", the result is "555#a,444#b,". If the
	 * phone already occurs anywhere in the string nothing is written, so a known entry's avatar is
	 * not refreshed.
	 */
	private void saveHistory(String phoneNum,String avaterUrl, Context context) {
		String longhistory = UserConfig
				.getInstanse(context.getApplicationContext()).getString(
						"user_history");
		if (!longhistory.contains(phoneNum)) {
			StringBuilder sb = new StringBuilder(longhistory);
			sb.insert(0, phoneNum + "#" + avaterUrl + ",");
			UserConfig
					.getInstanse(context.getApplicationContext())
					.saveString("user_history", sb.toString());
		}
	}

	/**
	 * Same persistence as execute, but the DB record stores the platform name and its user id
	 * instead of a password, and "user_password" is saved as empty.
	 */
	public void executeThird(String platform, String userId, String userName,
			String userSex, String userIcon, final Context ctx) {

		MLog.i("hh", "userId " + userId + "platform " + platform);

		SimpleRequestCallBack.LoadingMode mode = SimpleRequestCallBack.LoadingMode.FUNCTION_BLOCK;
		if (!isShowProgress) {
			mode = SimpleRequestCallBack.LoadingMode.FUNCTION_NON_BLOCK;
		}
		final String phatformName = platform;

		ProtocolService.loginThird(platform, userId, userName, userSex,
				userIcon, new SimpleRequestCallBack<UserInfoEntity>(mode) {
					@Override
					public void onSuccess(UserInfoEntity userEntity) {
						UserInfoEntity.UserInfo userInfo = userEntity.getData();
						UserConfig.getInstanse(ctx.getApplicationContext())
								.save(userInfo);
						UserConfig.getInstanse(ctx.getApplicationContext())
								.setIsLogin(true);
						// 读 UserMgr 的界面也要知道已登录
						UserMgr.getInstance().setUserInfo(userInfo);
						DBMgr.getInstance().uploadLastLoginNum(userInfo.getUserCode(),
								userInfo.getCellphone(), phatformName, userId,
								"", userInfo.getNickName(),userInfo.getUserName(), userInfo.getIconUrl());
						// 存储密码和昵称
						UserConfig
								.getInstanse(ctx.getApplicationContext())
								.saveString("user_password", "");
						// 存储配置
						MethodUtils.saveAutoLoginConfig(ctx, true);
						success();
					}

					@Override
					public void onFailure(HttpException exception) {
						// Third-party failures always report the generic login_fail text, whatever
						// the exception says.
						String error = ctx.getString(R.string.login_fail);
						fail(error);
					}

					@Override
					public void onLoadingCompleted() {
						super.onLoadingCompleted();
						result();
					}
				});
	}

}
