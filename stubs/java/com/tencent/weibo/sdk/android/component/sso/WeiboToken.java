// Stand-in for the Tencent Weibo SDK's WeiboToken: not a real SDK; a plain token holder (no Tencent Weibo authorization can succeed here).
package com.tencent.weibo.sdk.android.component.sso;

public class WeiboToken {
	public String accessToken;
	public String refreshToken;
	public long expiresIn;
}
