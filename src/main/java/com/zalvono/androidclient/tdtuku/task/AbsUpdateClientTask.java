/*
 * Asks the update server whether a newer build of this app exists by posting its package name,
 * version code and version name. Subclasses get start when the request begins, then either success
 * with the reply's newClient or fail with a message, and finish last in either case. When enabled,
 * a progress dialog covers the request and is closed before any result callback runs.
 */
package com.zalvono.androidclient.tdtuku.task;

import android.content.Context;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.entity.NewClientEntity;
import com.zalvono.androidclient.tdtuku.network.ProtocolConst;
import com.zalvono.androidclient.tdtuku.network.ZalvonoHttpClient;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.ProgressDialogUtil;
import com.zalvono.androidclient.tdtuku.utils.Utils;

/**
 * 检查客户端更新: posts pkgName, versionCode and versionName to CHECK_NEWCLIENT on the update
 * server. success gets the reply's newClient, which is null when the client is up to date.
 */
public abstract class AbsUpdateClientTask {

	// 是否显示进度条
	private boolean isShowProgress = false;

	public AbsUpdateClientTask(boolean isShowProgress) {
		this.isShowProgress = isShowProgress;
	}

	public abstract void start();

	public abstract void success(NewClientEntity.NewClientData clientData);

	public abstract void finish();

	public abstract void fail(String msg);

	/**
	 * 执行检查更新
	 * @param ctx 显示进度条时须为Activity
	 */
	public void execute(final Context ctx) {
		RequestParams params = new RequestParams();
		// The server compares these three values to decide whether the installed build is current.
		params.addBodyParameter("pkgName", ctx.getPackageName());
		params.addBodyParameter("versionCode", Utils.getVersionCode(ctx));
		params.addBodyParameter("versionName", Utils.getVersionName(ctx));
		ZalvonoHttpClient.clientUpdatePost(ProtocolConst.CHECK_NEWCLIENT, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// The dialog is shown before start runs, so a subclass's own start work happens
				// with it already visible.
				if (isShowProgress) {
					ProgressDialogUtil.showDialog(ctx);
				}
				start();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The dialog is closed first, so success and fail may open their own dialogs.
				closeProgress();
				MLog.d("检查客户端更新返回:" + responseInfo.result);
				NewClientEntity entity = null;
				try {
					// An empty reply makes Gson return null, and a malformed one throws, which is
					// logged; both end in fail(null).
					entity = new Gson().fromJson(responseInfo.result, NewClientEntity.class);
				} catch (Exception e) {
					MLog.e("检查客户端更新时,解析出错:" + e.toString());
				}
				// fail(null) means no usable reply; fail with the server message means the server
				// reported an error.
				if (entity == null) {
					fail(null);
				} else if (!entity.isSuccess()) {
					fail(entity.getMessage());
				} else {
					success(entity.getNewClient());
				}
				// finish runs after success or fail on every path, parse errors included.
				finish();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				closeProgress();
				MLog.e("检查客户端更新失败:" + msg);
				// The HTTP failure message goes straight to fail, as with a server error.
				fail(msg);
				finish();
			}
		});
	}

	private void closeProgress() {
		if (isShowProgress) {
			ProgressDialogUtil.closeDialog();
		}
	}
}
