// Stand-in for the Sina Weibo SDK's RequestListener: not a real SDK; the stand-in open APIs call only onWeiboException (not authorized).
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
