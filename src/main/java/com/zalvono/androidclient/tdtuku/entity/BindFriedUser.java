/*
 * Represents one friend found through the phone's contacts or a Weibo account, pairing that
 * external id with the app user's profile and follow state. equals and hashCode use only id, so a
 * set or a list removal treats entries with the same phone number or Weibo id as one friend,
 * whatever their other fields hold.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.io.Serializable;

/**
 * 通讯录、微博好友
 */
public class BindFriedUser implements Serializable {

	private static final long serialVersionUID = -603104071384344500L;

	/** 通讯录为手机号，微博为微博用户id */
	private String id;
	private String userId;
	private String mobile;
	private String userCode;
	private String nickName;
	private String iconUrl;
	/** 性别 1男 */
	private int sex;
	private boolean v;
	/** 是否已关注 */
	private boolean follow;
	/** -1未注册可邀请 */
	private int type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getUserCode() {
		return userCode;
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

	public boolean isV() {
		return v;
	}

	public boolean isFollow() {
		return follow;
	}

	/** FocusAdaptersDataController 通过反射调用 */
	public void setFollow(boolean follow) {
		this.follow = follow;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** 同一个 id（手机号或微博 id）即同一个好友：本地联系人据此去掉服务器返回的那些 */
	@Override
	public boolean equals(Object o) {
		// True only when o is a BindFriedUser and both ids are non-null and equal. For example,
		// two entries with id "a" are equal even if only one has a userId, while an entry whose id
		// is null equals no entry and is never dropped as a duplicate.
		return o instanceof BindFriedUser && id != null && id.equals(((BindFriedUser) o).id);
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0; otherwise the id's own hash is used, which keeps hashCode
		// consistent with equals.
		return id == null ? 0 : id.hashCode();
	}
}
