/*
 * Serializable pair of a user code and an integer online status, filled field by field through its
 * setters.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.io.Serializable;

/**
 * 用户在线状态
 */
public class UserStatusEntity implements Serializable {

	private static final long serialVersionUID = 4257922557732611909L;

	/** 用户编码 */
	private String user;
	/** 1在线 */
	private int status;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
