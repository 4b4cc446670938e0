/*
 * An upcoming live stream shown as a preview, with title, description, host nickname and avatar, a
 * start time and a creation time. It has only setters, so all of its values are supplied in code.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.io.Serializable;

/**
 * 直播预告
 */
public class LivePreviewDatas implements Serializable {

	private static final long serialVersionUID = 2191133323098175242L;

	private String title;
	private String description;
	private String nickName;
	private String iconUrl;
	/**
	 * A long here, unlike ApplyLiveEntity, which keeps its start time as a String.
	 */
	private long startTime;
	private long createTime;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
