/*
 * One saved login row from the local database. It holds either a phone number and password, or a
 * third-party platform and that platform's user id. lastLoginNum gives each row its place in the
 * login order.
 */
package com.zalvono.androidclient.tdtuku.entity;

/**
 * 最后登录的用户（本地数据库）
 */
public class LastLoginEntity {

	private String userID;
	private String password;
	/** 第三方登录的平台，手机号登录为空 */
	private String platForm;
	private String platFormUserId;
	private String phoneNumber;
	/** 登录顺序值 */
	private long lastLoginNum;
	private String headUrl;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPlatForm() {
		return platForm;
	}

	public void setPlatForm(String platForm) {
		this.platForm = platForm;
	}

	public String getPlatFormUserId() {
		return platFormUserId;
	}

	public void setPlatFormUserId(String platFormUserId) {
		this.platFormUserId = platFormUserId;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public long getLastLoginNum() {
		return lastLoginNum;
	}

	public void setLastLoginNum(long lastLoginNum) {
		this.lastLoginNum = lastLoginNum;
	}

	/**
	 * There is no getter, so the head URL is write-only through this class.
	 */
	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
}
