/*
 * Builds two views shared by the login, register, password-recovery and phone-binding screens, and
 * sends the verification-code request. Each instance holds only the Context passed to getInstance.
 * The views are created with that Context, and the request callbacks use it for toasts. If the
 * request fails for any reason (a transport error, JSON that cannot be parsed, or a refusal from
 * the server), the caller's TimerDown is cancelled.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.BaseEntity;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;

/**
 * 登录、注册、找回密码、绑定手机页面共用: 显示密码按钮、获取验证码按钮和获取验证码请求。
 * 每次 getInstance 返回绑定该页面 Context 的新实例。
 */
public class LoginAndRegisterUtil {
	/** 显示/隐藏密码按钮的 id (LoginFragment 按 id 17 判断) */
	public static final int SHOW_PWD_VIEW_ID = 17;

	/**
	 * Kept for the life of the instance, including until the asynchronous callback in
	 * getVerifyPhoneCode runs.
	 */
	private Context mContext;

	private LoginAndRegisterUtil(Context context) {
		mContext = context;
	}

	/**
	 * Nothing is cached: every call creates a new instance, so two screens never share a Context
	 * through this class.
	 */
	public static LoginAndRegisterUtil getInstance(Context context) {
		return new LoginAndRegisterUtil(context);
	}

	/** 显示/隐藏密码的按钮, 初始为"显示"状态 */
	public ImageView getShowPwdView() {
		ImageView view = new ImageView(mContext);
		// Click handlers recognise this view by this fixed id, so changing the constant changes
		// what they must check for.
		view.setId(SHOW_PWD_VIEW_ID);
		view.setBackgroundResource(R.drawable.showpwd);
		return view;
	}

	/** "获取验证码"按钮 */
	public Button getAuthenticoderView() {
		Button button = new Button(mContext);
		button.setText(R.string.get_authenticode);
		button.setTextColor(mContext.getResources().getColor(R.color.loginregister_btn));
		button.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
		return button;
	}

	/**
	 * 请求发送验证码。失败时提示并结束倒计时(timer.cancel 使按钮恢复)。
	 * @param type 1 注册/绑定, 2 找回密码
	 */
	public void getVerifyPhoneCode(String phone, int type, final TimerDown timer) {
		ProtocolService.getVerifyCode(phone, type, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Stays null when parsing throws, and the checks below treat that the same as a
				// failed response.
				BaseEntity entity = null;
				try {
					entity = new Gson().fromJson(responseInfo.result, BaseEntity.class);
				} catch (Exception e) {
					MLog.e("getVerifyPhoneCode: " + e);
				}
				// The code counts as sent only when an entity was parsed and reports isSuccess; in
				// that case the timer keeps running.
				if (entity != null && entity.isSuccess()) {
					ToastUtils.show(mContext, R.string.verify_code_sent);
				} else {
					// The server's own message is shown if present; a null or empty message falls
					// back to the generic failure text.
					if (entity != null && !StringUtils.isEmpty(entity.getMessage())) {
						ToastUtils.show(mContext, entity.getMessage());
					} else {
						ToastUtils.show(mContext, R.string.verify_code_get_fail);
					}
					stop(timer);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.show(mContext, R.string.verify_code_get_fail);
				stop(timer);
			}
		});
	}

	/**
	 * Accepts null, so callers may pass no timer.
	 */
	private static void stop(TimerDown timer) {
		if (timer != null) {
			timer.cancel();
		}
	}
}
