/*
 * Runs an OAuth2 authorization page in a full-screen WebView and checks each page start for a
 * redirect URL carrying an authorization code or tokens. A code starts a background token request,
 * and its JSON result is stored on the shared Oauth2 singleton. The worker then posts message 0 to
 * the main-thread handler, which saves the tokens with the uid, clears WebView cookies and closes
 * the screen. finish() always returns RESULT_OK and signals success only through the isSuccess
 * extra, which depends on whether Oauth2 holds a non-empty access token.
 */
package com.netease.microblog.oauth2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.netease.microblog.util.Util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class OauthExchangeActivityE extends Activity {

	private WebView mWebView;
	private String mUrl;
	/**
	 * Uid from the token response. It is written on the worker thread before message 0 is sent,
	 * then read by the handler when the token is saved.
	 */
	private String mUid;

	private WebViewClient mClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, final String url, Bitmap favicon) {
			Log.d("onPageStarted", "" + url);
			// For a URL like cb?code=abc&state=1 this yields abc; an empty result means this page
			// is not the redirect.
			String code = getValue(url, "code");
			if (code.length() > 0) {
				// The code, client secret and grant type are set on the shared Oauth2 instance
				// before the worker reads getAccessTokenUrl, so these calls must stay ahead of the
				// thread start.
				Oauth2.getInstance().setCode(code);
				Oauth2.getInstance().setClientSecret(
						Oauth2.getInstance().getConsumerSecret());
				Oauth2.getInstance().setGrantType("authorization_code");
				new Thread(new Runnable() {

					@Override
					public void run() {
						String url = Oauth2.getInstance().getAccessTokenUrl();
						try {
							URL myurl = new URL(url);
							HttpURLConnection conn = (HttpURLConnection) myurl
									.openConnection();
							conn.setDoInput(true);
							conn.connect();
							InputStream is = conn.getInputStream();

							BufferedReader in = new BufferedReader(
									new InputStreamReader(is));
							String line = null;
							StringBuffer buffer = new StringBuffer();
							while ((line = in.readLine()) != null) {
								buffer.append(line);
							}

							// getString throws if uid, expires_in, refresh_token or access_token
							// is missing; the catch then closes the screen without saving
							// anything.
							JSONObject json = new JSONObject(buffer.toString());

							mUid = json.getString("uid");
							String expires_ins = json.getString("expires_in");
							String refresh_token = json
									.getString("refresh_token");
							String access_token = json
									.getString("access_token");

							Oauth2.getInstance().setExpiresIn(expires_ins);
							Oauth2.getInstance().setRefreshToken(refresh_token);
							Oauth2.getInstance().setAccessToken(access_token);
							// Posted only after all three token values are stored, so the handler
							// sees a complete Oauth2 state.
							handler.obtainMessage(0).sendToTarget();

							is.close();

						} catch (Exception e) {
							e.printStackTrace();
							finish();
						}
					}
				}).start();
			}
			// Runs on every page start, so tokens passed directly in a URL are picked up as well.
			analyzeString(url);
		};

	};

	// 使用getIntent()方法接受传来的参数值，调用getStringExtra()方法获取intent对象的字符串值，同样，如果传递为int
	// 型或其他类型则调用对应的方法即可
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mUrl = getIntent().getStringExtra("url");
		// Must come before setContentView, because Android rejects window features once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(this);
		mWebView = new WebView(this);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mWebView.setLayoutParams(layoutParams);
		layout.addView(mWebView);
		setContentView(layout);
		mWebView.setWebViewClient(mClient);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(mUrl);
	}

	/**
	 * Stores each token found in the URL on its own, so a URL with only some of them updates just
	 * those.
	 */
	private void analyzeString(String url) {
		String access_token = getValue(url, "access_token");
		if (access_token.length() > 0) {
			Oauth2.getInstance().setAccessToken(access_token);
			Log.e("access_token", "received");
		}
		String refresh_token = getValue(url, "refresh_token");
		if (refresh_token.length() > 0) {
			Oauth2.getInstance().setRefreshToken(refresh_token);
			Log.e("refresh_token", "received");
		}
		String expires_in = getValue(url, "expires_in");
		if (expires_in.length() > 0) {
			Oauth2.getInstance().setExpiresIn(expires_in);
			Log.e("expires_in", "" + expires_in);
		}

		if (access_token.length() > 0 && refresh_token.length() > 0
				&& expires_in.length() > 0) {
		}
	}

	private String getValue(String url, String key) {
		// Looks for the key followed by '=', takes everything after it and cuts at the first '&';
		// a missing key gives an empty string.
		int i = url.indexOf(key + "=");
		String ret = "";
		if (i > 0) {
			ret = url.substring(i + key.length() + 1, url.length());
			if (ret.indexOf("&") > 0) {
				ret = ret.substring(0, ret.indexOf("&"));
			}
		}
		return ret;

	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		// The flag follows the access token held by Oauth2, so any non-empty token counts as
		// success, whichever path set it.
		if (Util.isStringEmpty(Oauth2.getInstance().getAccessToken())) {
			intent.putExtra("isSuccess", false);
		} else {
			intent.putExtra("isSuccess", true);
		}
		setResult(RESULT_OK, intent);
		super.finish();
	};

	/**
	 * Created with the activity on the main thread, so handleMessage runs there even though the
	 * message is sent from the worker thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				AccessTokenKeeperE.writeAccessToken(getApplicationContext(),
						Oauth2.getInstance(), mUid);
				CookieManager.getInstance().removeAllCookie();
				finish();
				break;

			default:
				break;
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView's own history, and only leaves the activity when
		// there is no page to go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
