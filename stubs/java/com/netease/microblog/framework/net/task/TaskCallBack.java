// Stand-in for the NetEase Weibo SDK's TaskCallBack: not a real SDK; the stand-in Api reports only errors through it (no NetEase server).
package com.netease.microblog.framework.net.task;

public interface TaskCallBack {
	void onSendblog(int statusid, String url);

	void onSendblogError(int errorcode, String url);

	void onGetAccountInfo(int statusid, String url);

	void onGetAccountInfoError(int errorcode, String url);
}
