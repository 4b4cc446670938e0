// Stand-in for the Sina Weibo SDK's WeiboAuthListener: not a real SDK; the stand-in SsoHandler calls only onWeiboException (Weibo not installed).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onCancel();
}
