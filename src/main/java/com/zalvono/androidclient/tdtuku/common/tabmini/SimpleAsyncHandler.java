/*
 * Base HTTP callback for tab pages. It sets the page's requesting flag when a request starts and
 * clears it on success or failure, logging the result or message under the page's class name.
 * Subclasses override these methods and call super so the flag stays in step.
 */
package com.zalvono.androidclient.tdtuku.common.tabmini;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.utils.MLog;

public class SimpleAsyncHandler extends RequestCallBack<String> {

	ITabLoadingPage page;

	public SimpleAsyncHandler(ITabLoadingPage page) {
		this.page = page;
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		MLog.i(page.getClass().getSimpleName(), "onSuccess " + responseInfo.result);
		page.setRequesting(false);
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		MLog.i(page.getClass().getSimpleName(), "onFailure " + msg);
		page.setRequesting(false);
	}

	@Override
	public void onStart() {
		// The flag is raised before the library's own start handling runs.
		page.setRequesting(true);
		super.onStart();
	}

}
