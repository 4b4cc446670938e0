/*
 * Logs in through Sina Weibo by fetching the Weibo user via ShareContorl. When id, screen name and
 * large avatar are all present, it runs a third-party login as "SinaWeibo". Incomplete user data
 * triggers another fetch.
 */
package com.zalvono.androidclient.tdtuku.login;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.models.User;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.share.ShareContorl;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;

public class SinaLoginImpl extends AbstractLoginManager {

	public Context context;
	/**
	 * Counts fetches in the current attempt; it is reset on success or when the attempt gives up.
	 */
	private int requestSinaUserInfoCount = 0;

	public SinaLoginImpl(Context context) {
		this.context = context;
	}

	@Override
	protected void login() {
		authorizeToSina();
	}

	private void authorizeToSina() {
		if (!PhoneInfoUtils.isNetworkOpen(context)) {
			// When offline, only a toast is shown and the callback is not invoked.
			ToastUtils.show(context, R.string.none_network_info);
		} else {

			requestSinaUserInfoCount++;
			// The context must be a FragmentActivity, or this cast throws.
			ShareContorl.getInstance(context.getApplicationContext())
					.getSinaUserInfo((FragmentActivity) context,
							new SinaUserInfo());

		}
	}

	class SinaUserInfo implements RequestListener {

		@Override
		public void onComplete(String val) {
			if (!TextUtils.isEmpty(val)) {
				User userInfo = User.parse(val);
				if (userInfo != null) {
					if (!TextUtils.isEmpty(userInfo.id)
							&& !TextUtils.isEmpty(userInfo.screen_name)
							&& !TextUtils.isEmpty(userInfo.avatar_large)) {
						requestSinaUserInfoCount = 0;
						loginThrid(context, "SinaWeibo",
								 userInfo.id,userInfo.screen_name, userInfo.gender,
								userInfo.avatar_large,true);
					} else {
						// 用户信息不完整时重新请求，最多两次
						if (requestSinaUserInfoCount < 2) {
							// Trace: the first fetch sets the count to 1, so an incomplete reply
							// retries here. The second sets it to 2, 2 < 2 is false, and the else
							// branch reports login_fail after two requests.
							authorizeToSina();
						} else {
							requestSinaUserInfoCount = 0;
							if (getCallback() != null) {
								getCallback().fail(context.getString(R.string.login_fail));
							}
						}
					}

				}
			}
		}

		@Override
		public void onWeiboException(WeiboException arg0) {
			// 授权失败也要回调，登录页才会关掉进度框、恢复微博按钮
			if (getCallback() != null) {
				getCallback().fail(context.getString(R.string.login_fail));
			}
		}
	}

}
