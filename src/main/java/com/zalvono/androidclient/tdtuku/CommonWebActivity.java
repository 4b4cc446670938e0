/*
 * Reads its options from the launching intent, sets up the window, title bar and WebView, then
 * calls load(), which shows the loading view and loads the URL. The WebViewClient keeps navigation
 * inside the view and maps page results onto the BaseActivity loading states. A finished page
 * shows success unless an error was seen during that load. An error hides the page and shows the
 * retry view, whose click calls load() again.
 */
package com.zalvono.androidclient.tdtuku;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvono.androidclient.tdtuku.adapter.WebPageMethodsAdapter;
import com.zalvono.androidclient.tdtuku.common.RefreshListener;

/**
 * 通用网页：extras title（标题）、url、isFullScreen（全屏且不显示标题栏，默认 false）、
 * isJavaScript（开启 JavaScript 并以 "android" 提供 WebPageMethodsAdapter，默认 false）、
 * picUrl（网页调用 share() 时分享的图片）。页内链接在本页打开，返回键先回退网页历史。
 */
public class CommonWebActivity extends BaseActivity {

	private WebView mWebView;
	private String mUrl;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isFullScreen = getIntent().getBooleanExtra("isFullScreen", false);
		boolean isJavaScript = getIntent().getBooleanExtra("isJavaScript", false);
		mUrl = getIntent().getStringExtra("url");
		if (isFullScreen) {
			// Set before setContentView so the first layout pass already runs without the status
			// bar.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// setContentView triggers BaseActivity.onContentChanged, which fills mTitleBar, so the
		// title bar checks below have to come after it.
		setContentView(R.layout.activity_common_web);
		if (mTitleBar != null) {
			if (isFullScreen) {
				mTitleBar.setVisibility(View.GONE);
			} else {
				setBackButton();
			}
		}
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			setTitle(title);
		}

		mWebView = (WebView) findViewById(R.id.common_webview);
		WebSettings settings = mWebView.getSettings();
		settings.setDomStorageEnabled(true);
		settings.setSupportZoom(true);
		if (isJavaScript) {
			settings.setJavaScriptEnabled(true);
			// The script object is created and exposed as "android" only when JavaScript is
			// enabled; otherwise pages get no such object.
			ScriptInterface script = new ScriptInterface(this);
			script.setUrl(mUrl);
			script.SetPicUrl(getIntent().getStringExtra("picUrl"));
			script.setWebPageRootLayout(findViewById(android.R.id.content));
			mWebView.addJavascriptInterface(script, "android");
		}
		mWebView.setWebViewClient(new WebViewClient() {
			// Error flag for the current load. onReceivedError sets it, and the end of each
			// onPageFinished clears it, so an error suppresses only the success state of the load
			// in which it happened.
			private boolean mFailed;

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every followed link inside this
				// WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (!mFailed) {
					setRequestSuccess();
				}
				mFailed = false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				mFailed = true;
				// Made invisible so the error page does not show beside the retry view; load()
				// makes it visible again.
				mWebView.setVisibility(View.INVISIBLE);
				setRequestFailure(new RefreshListener() {
					@Override
					public void onRefresh() {
						load();
					}
				});
			}
		});
		load();
	}

	private void load() {
		setRequestInit();
		// Undoes a previous error's hiding, so together with setRequestInit each attempt starts
		// from a clean page and loading state.
		mWebView.setVisibility(View.VISIBLE);
		mWebView.loadUrl(mUrl);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumed only when there is web history; otherwise the default handling closes the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			mWebView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * 网页调用 close() 时关闭本页；share() 由 WebPageMethodsAdapter 弹出分享窗口
	 */
	private class ScriptInterface extends WebPageMethodsAdapter {

		public ScriptInterface(Context context) {
			super(context);
		}

		@JavascriptInterface
		@Override
		public void close() {
			// JavaScript interface methods run off the UI thread, so finish() is posted to it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
		}
	}
}
