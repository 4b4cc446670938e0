/*
 * Answers Tencent Weibo authorization and sharing requests without contacting any service.
 * checkEnable reports false, auth shows a toast and reports failure, and sendPicAndText hands back
 * a ModelResult marked unsuccessful. Both results go through a main-looper Handler, so listeners
 * run on the main thread after the calling method has returned. One process-wide instance keeps
 * the application context.
 */
package com.zalvono.androidclient.tdtuku.share;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;

/**
 * 腾讯微博授权与分享。本版本不带腾讯微博 SDK: 没有可用的授权, checkEnable 总为 false,
 * 授权提示不可用并回调 onAuthFail, 分享以失败结果交给 HttpCallback。
 */
public class QQWeiBoConctorl {
	/** 授权结果 */
	public interface OnQQWeiBoAuthListener {
		void onAuthPassed(String name, WeiboToken token);

		void onAuthFail(int result, String err);
	}

	private static QQWeiBoConctorl sInstance;
	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private QQWeiBoConctorl(Context context) {
		// Holding the application context lets the singleton outlive the Activity that created it;
		// the caller's own context is kept only when it has no application context.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * The context from the first call is kept; contexts passed on later calls are ignored.
	 */
	public static synchronized QQWeiBoConctorl getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new QQWeiBoConctorl(context);
		}
		return sInstance;
	}

	/** 是否已授权(没有 SDK, 永远没有 Token) */
	public boolean checkEnable() {
		return false;
	}

	/** 提示腾讯微博不可用, 并在主线程回调 onAuthFail */
	public void auth(Activity activity, final OnQQWeiBoAuthListener listener) {
		final String err = mContext.getString(R.string.qq_weibo_unavailable);
		ToastUtils.show(mContext, err);
		if (listener != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The result code is -1, and err is the same string the toast showed.
					listener.onAuthFail(-1, err);
				}
			});
		}
	}

	/**
	 * 发文字和图片(图片为网络地址或本地路径); 结果(失败: 腾讯微博不可用)在主线程交给 callback
	 */
	public void sendPicAndText(String content, String pic, final HttpCallback callback) {
		// The message comes from the same qq_weibo_unavailable string that auth uses, and content
		// and pic are not read.
		final ModelResult result = new ModelResult();
		result.setSuccess(false);
		result.setError_message(mContext.getString(R.string.qq_weibo_unavailable));
		if (callback != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onResult(result);
				}
			});
		}
	}
}
