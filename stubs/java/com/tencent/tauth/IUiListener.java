// Stand-in for the QQ SDK's IUiListener: not a real SDK; the stand-in Tencent, UserInfo and Weibo call only onError (QQ not installed / not available).
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
