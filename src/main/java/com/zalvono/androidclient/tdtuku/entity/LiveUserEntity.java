/*
 * The publisher of a live stream or report: user code, nickname, avatar, sex, the v flag and role
 * name, all read-only, with a fixed serialVersionUID.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.io.Serializable;

/**
 * 直播、报道的发布者
 */
public class LiveUserEntity implements Serializable {

	private static final long serialVersionUID = 1453608613076470192L;

	private String userCode;
	private String nickName;
	private String iconUrl;
	private int sex;
	private boolean v;
	private String roleName;

	public String getUserCode() {
		return userCode;
	}

	public String getNickName() {
		return nickName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public int getSex() {
		return sex;
	}

	public boolean isV() {
		return v;
	}

	public String getRoleName() {
		return roleName;
	}
}
