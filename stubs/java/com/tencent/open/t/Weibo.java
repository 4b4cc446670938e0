// Stand-in for the QQ SDK's Tencent Weibo poster (com.tencent.open.t.Weibo): not a real SDK; reports onError because no Tencent Weibo server is available.
package com.tencent.open.t;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class Weibo {
	public Weibo(Context context, QQToken token) {
	}

	/** Nothing is posted; the listener gets onError on the main looper. */
	public void sendPicText(String content, String picPath, final IUiListener listener) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(
					() -> listener.onError(new UiError(-1, "Tencent Weibo not available: no server", null)));
		}
	}
}
