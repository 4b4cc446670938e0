package com.zalvono.androidclient.tdtuku.entity;

import java.io.Serializable;

/**
 * 达人
 */
public class DarenDatas implements Serializable {

	private static final long serialVersionUID = -633898223585353639L;

	private String nickName;
	private String iconUrl;
	private String roleName;
	private String signature;
	/** 投稿数 */
	private int releaseNum;
	private int isRecommended;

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

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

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
