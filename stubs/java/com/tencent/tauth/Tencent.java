// Stand-in for the QQ SDK's Tencent: not a real SDK; keeps a token that is set on it, and reports every login, share and invite as failed because QQ is not installed.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {
	private final QQToken token;

	private Tencent() {
		token = new QQToken();
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public QQToken getQQToken() {
		return token;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken, expiresIn);
	}

	public String getOpenId() {
		return token.getOpenId();
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public boolean isReady() {
		return isSessionValid() && getOpenId() != null;
	}

	/** Clears the token and openid. */
	public void logout(Context context) {
		token.setAccessToken(null, "0");
		token.setOpenId(null);
	}

	/** Returns -1 (not started); the listener gets onError on the main looper. */
	public int login(Activity activity, String scope, IUiListener listener) {
		notInstalled(listener, "QQ is not installed: login not available");
		return -1;
	}

	public int reAuth(Activity activity, String scope, IUiListener listener) {
		notInstalled(listener, "QQ is not installed: authorization not available");
		return -1;
	}

	/** No QQ login screen was ever started, so there is no login data: reports onError. */
	public void handleLoginData(Intent data, IUiListener listener) {
		notInstalled(listener, "QQ is not installed: no login data");
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		notInstalled(listener, "QQ is not installed: share not available");
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		notInstalled(listener, "QQ is not installed: Qzone share not available");
	}

	public int invite(Activity activity, Bundle params, IUiListener listener) {
		notInstalled(listener, "QQ is not installed: invite not available");
		return -1;
	}

	private static void notInstalled(final IUiListener listener, final String message) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(() -> listener.onError(new UiError(-1, message, null)));
		}
	}
}
