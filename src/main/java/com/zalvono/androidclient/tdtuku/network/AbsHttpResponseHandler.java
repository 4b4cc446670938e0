package com.zalvono.androidclient.tdtuku.network;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.utils.ProgressDialogUtil;

/**
 * 带进度框的请求回调：onStart 显示进度框，onSuccess / onFailure 关闭。
 * Subclasses override what they need and call super to keep the dialog in step.
 */
public abstract class AbsHttpResponseHandler extends RequestCallBack<String> {

	protected Context mContext;

	public AbsHttpResponseHandler(Context context) {
		mContext = context;
	}

	@Override
	public void onStart() {
		ProgressDialogUtil.showDialog(mContext);
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		ProgressDialogUtil.closeDialog();
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		ProgressDialogUtil.closeDialog();
	}
}
