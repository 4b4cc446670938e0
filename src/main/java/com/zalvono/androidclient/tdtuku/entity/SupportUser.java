/*
 * User row shared by likes, fans and search results: code, nickname, icon, sex, v flag, follow
 * state and signature. Every field except describe has a setter, so follow state can be flipped in
 * place after a follow action.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.io.Serializable;

/**
 * 点赞、粉丝、搜索结果中的用户
 */
public class SupportUser implements Serializable {

	private static final long serialVersionUID = -584349744909473597L;

	private String userCode;
	private String nickName;
	private String iconUrl;
	/** 性别 1男 */
	private int sex;
	private boolean v;
	/** 是否已关注 */
	private boolean follow;
	/** 签名 */
	private String describe;

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public boolean isV() {
		return v;
	}

	public void setV(boolean v) {
		this.v = v;
	}

	public boolean isFollow() {
		return follow;
	}

	/** FocusAdaptersDataController 通过反射调用 */
	public void setFollow(boolean follow) {
		// Invoked by name through reflection, so renaming it or changing its parameter type breaks
		// that call without a compile error.
		this.follow = follow;
	}

	public String getDescribe() {
		return describe;
	}
}
