/*
 * Holds five user fields as Strings behind getters only. There are no setters or constructor, so
 * values can only be filled by reflection, such as a JSON mapper, and otherwise stay null.
 */
package com.zalvono.androidclient.tdtuku.login;

/**
 * 微信用户信息（sns/userinfo 返回的json）
 */
public class WeiXinUserInfo {

	private String openid;
	private String nickname;
	private String sex;
	private String headimgurl;
	private String unionid;

	public String getOpenid() {
		return openid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getSex() {
		return sex;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public String getUnionid() {
		return unionid;
	}

}
