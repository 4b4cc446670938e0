/*
 * Linked third-party account: a platform name and that platform's user id. userId can be set, but
 * this class offers no getter for it.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.io.Serializable;

/**
 * 用户绑定的第三方帐号
 */
public class SnsAccount implements Serializable {

	private static final long serialVersionUID = -4186289921555162789L;

	/** 平台：WeiXin、QQ、SinaWeibo */
	private String platform;
	/** 第三方平台的用户id */
	private String userId;

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
