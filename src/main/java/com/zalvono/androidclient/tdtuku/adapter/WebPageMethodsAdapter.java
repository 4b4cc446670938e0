/*
 * Implements WebPageMethods for web pages, with @JavascriptInterface methods that page scripts
 * call to share, register key listening or navigate. Sharing reads the url, picUrl and root layout
 * fields, so the host sets them through the setters before a script calls share().
 * CustomeKeyListener stores the latest request in a KeyEventParams that the host reads back with
 * getKeyEventParam. PageJumpWithUrl posts its work to a Handler and opens the URL with an
 * ACTION_VIEW intent, except for one deep-link page type that calls close().
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.zalvono.androidclient.tdtuku.MyApplication;
import com.zalvono.androidclient.tdtuku.listener.WebPageMethods;
import com.zalvono.androidclient.tdtuku.photoview.MSharePopupwindow;
import com.zalvono.androidclient.tdtuku.photoview.SharePopupwindow;

public class WebPageMethodsAdapter implements WebPageMethods {

	protected Context context;
	private String url;
	private String picUrl;
	private View webPageRootLayout;
	/**
	 * Created on the first share and reused for later ones.
	 */
	private SharePopupwindow mSharePopupWindow;
	private KeyEventParams keyEventParams;
	
	public WebPageMethodsAdapter(Context context){
		this.context = context;
	}
	
	@JavascriptInterface
	@Override
	public void share() {
		showShareWindow();
	}


	@JavascriptInterface
	@Override
	public void share(String imagePath,String linkUrl,int type) {
		
	}

	@JavascriptInterface
	@Override
	public void close() {
		
	}
	
	public void setUrl(String url){
		this.url = url;
	}
	
	public void SetPicUrl(String picUrl){
		this.picUrl = picUrl;
	}
	
	public void setWebPageRootLayout(View webPageRootLayout){
		this.webPageRootLayout = webPageRootLayout;
	}
	
	private void showShareWindow(){
		// Sharing happens only when the context is a FragmentActivity; for any other context the
		// call does nothing.
		if(context instanceof FragmentActivity){
			FragmentActivity fa = (FragmentActivity)context;
			if (mSharePopupWindow == null) {
				mSharePopupWindow = new MSharePopupwindow (context.getApplicationContext(), ((MyApplication)context.getApplicationContext()).getShareVos(),fa);
			}
			// The popup is not shown while the activity is finishing, since it would be anchored
			// to a window that is going away.
			if (!fa.isFinishing()) {
				Bundle bundle = new Bundle();
				bundle.putString("imagePath", picUrl);
				bundle.putBoolean("isPicNetUrl", true);
				bundle.putString("type", "4");
				bundle.putString("linkurl", url); 
				bundle.putBoolean("isSinglePic", true);
				mSharePopupWindow.showAtLocation(webPageRootLayout,Gravity.BOTTOM, 0, 0, bundle);
			}
		}
	}
	
	@JavascriptInterface
	@Override
	public void CustomeKeyListener(int keyListenerType,String javaScriptMethodName,boolean isListener) {
		// Each call replaces the previous parameters, so only the latest registration is kept.
		keyEventParams = new KeyEventParams();
		keyEventParams.setKeyEvent_type(keyListenerType);
		keyEventParams.setMethod(javaScriptMethodName);
		keyEventParams.setListener(isListener);
	}
	
	@JavascriptInterface
	@Override
	public void PageJumpWithUrl(final String url) {
		// A Handler built without arguments uses the calling thread's Looper, and the Runnable
		// runs there after this method returns.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// App deep links with pageType "15" call close(), which does nothing in this
				// class; any other deep link opens through an ACTION_VIEW intent.
				if(url.startsWith("tdtuku://deeplink.example/")){
					if("15".equals(Uri.parse(url).getQueryParameter("pageType"))){
						close();
					}else{
						Intent i = new Intent();
						i.setAction(Intent.ACTION_VIEW);
						Uri uri = Uri.parse(url);
						i.setData(uri);
						context.startActivity(i);
					}
				}else{
					// Other URLs get the browsable category with component and selector cleared,
					// so the system resolves the intent to a handler from the URI alone.
					Intent i = new Intent();
					i.setAction(Intent.ACTION_VIEW);
					i.addCategory(Intent.CATEGORY_BROWSABLE);
					i.setComponent(null);
					i.setSelector(null);
					Uri uri = Uri.parse(url);
					i.setData(uri);
					context.startActivity(i);
				}
			}
		});
		
	}
	
	/**
	 * Holds the key type, JavaScript method name and listen flag from the last CustomeKeyListener
	 * call.
	 */
	public class KeyEventParams{
		private int keyEvent_type;
		private String method;
		private boolean isListener;
		
		public int getKeyEvent_type() {
			return keyEvent_type;
		}
		public void setKeyEvent_type(int keyEvent_type) {
			this.keyEvent_type = keyEvent_type;
		}
		public String getMethod() {
			return method;
		}
		public void setMethod(String method) {
			this.method = method;
		}
		public boolean isListener() {
			return isListener;
		}
		public void setListener(boolean isListener) {
			this.isListener = isListener;
		}
		
	}

	/**
	 * Returns null until CustomeKeyListener has been called at least once.
	 */
	public KeyEventParams getKeyEventParam(){
		if(keyEventParams == null)
			return null;
		else
			return keyEventParams;
	}
}
