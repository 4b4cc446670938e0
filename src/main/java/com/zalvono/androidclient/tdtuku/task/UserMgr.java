/*
 * Holds the current user's session in one shared instance: user id, password, user info, a login
 * flag and hasLiving, which starts at 3.
 */
package com.zalvono.androidclient.tdtuku.task;

import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity;

public class UserMgr {
	private static UserMgr instance = null;
	private boolean isLogin;
	private String userID;
	private String password; 
	private int hasLiving = 3;

	private UserInfoEntity.UserInfo userInfo; // 用户信息
	
	private UserMgr(){
		
	}
	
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


	/**
	 * True only when the flag is set and a user id exists, so clearing the id alone also counts as
	 * logged out.
	 */
	public boolean isLogin() {
		return isLogin && (userID != null);
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}
	public void cancel(){
		setUserID(null);
		setPassword(null);
		setUserInfo(null);
		setLogin(false);
	}
	
	/**
	 * A non-null info also copies its user code into userID and sets the flag. A null info clears
	 * only the info and leaves the id and flag, which is why cancel clears those itself.
	 */
	public void setUserInfo(UserInfoEntity.UserInfo userInfo) {
		this.userInfo = userInfo;
		if (userInfo != null) {
			setUserID(userInfo.getUserCode());
			setLogin(true);
		}
	}


	public UserInfoEntity.UserInfo getUserInfo() {
		return userInfo;
	}


	public static UserMgr getInstance(){
		if (instance == null) {
			instance = new UserMgr();
		}
		return instance;
	}
	
	/**
	 * Clears the session and drops the instance, so the next getInstance builds a fresh one with
	 * hasLiving back to 3.
	 */
	public void gc(){
		cancel();
		instance = null;
	}

	public int getHasLiving() {
		return hasLiving;
	}

	public void setHasLiving(int hasLiving) {
		this.hasLiving = hasLiving;
	}

}
