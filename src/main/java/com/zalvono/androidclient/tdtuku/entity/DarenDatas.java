/*
 * A ranked expert user. It extends UserInfoEntity.UserInfo and adds a signature, a post count and
 * a recommendation flag, with its own serialVersionUID.
 */
package com.zalvono.androidclient.tdtuku.entity;

/**
 * 达人: a user (nickName, iconUrl, roleName... from UserInfo) with the ranking's own fields
 */
public class DarenDatas extends UserInfoEntity.UserInfo {

	private static final long serialVersionUID = -633898223585353639L;

	private String signature;
	/** 投稿数 */
	private int releaseNum;
	/**
	 * Stored as an int rather than a boolean; the shown code gives no meaning to particular
	 * values.
	 */
	private int isRecommended;

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public int getReleaseNum() {
		return releaseNum;
	}

	public void setReleaseNum(int releaseNum) {
		this.releaseNum = releaseNum;
	}

	public int getIsRecommended() {
		return isRecommended;
	}

	public void setIsRecommended(int isRecommended) {
		this.isRecommended = isRecommended;
	}
}
