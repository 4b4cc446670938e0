package com.zalvono.androidclient.tdtuku.common.tabmini;

import com.zalvono.androidclient.tdtuku.common.RefreshListener;

/**
 * 带加载中 / 加载失败重试视图的页面
 */
public interface ILoadingPage {

	/** 显示加载中 */
	void setRequestInit();

	/** 隐藏加载中和重试 */
	void setRequestSuccess();

	/** 显示重试，点击时回调 l */
	void setRequestFailure(RefreshListener l);
}
