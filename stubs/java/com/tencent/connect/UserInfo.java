// Stand-in for the QQ SDK's UserInfo: not a real SDK; reports onError because no QQ server is available.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
	public UserInfo(Context context, QQToken token) {
	}

	/** The listener gets onError on the main looper. */
	public void getUserInfo(final IUiListener listener) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(
					() -> listener.onError(new UiError(-1, "QQ user info not available: no QQ server", null)));
		}
	}
}
