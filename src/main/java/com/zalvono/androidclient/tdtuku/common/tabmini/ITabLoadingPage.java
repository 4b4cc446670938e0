/*
 * Declares reading and writing of a single in-flight request flag.
 */
package com.zalvono.androidclient.tdtuku.common.tabmini;

/**
 * 记录是否有请求正在进行，SimpleAsyncHandler 在请求开始和结束时设置
 */
public interface ITabLoadingPage {

	boolean isRequesting();

	void setRequesting(boolean flag);
}
