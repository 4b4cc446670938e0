/*
 * A live stream in a list: title, description, host nickname, start, end and creation times, and a
 * cover. It has only setters, so every value is supplied in code, and the cover is a Picture
 * object rather than a URL string.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.io.Serializable;

/**
 * 直播
 */
public class LivingDatas implements Serializable {

	private static final long serialVersionUID = -1724929447850054316L;

	private String title;
	private String description;
	private String nickName;
	private long startTime;
	/**
	 * Stays 0 on an instance whose end time was never set.
	 */
	private long endTime;
	private long createTime;
	/** 封面 */
	private Picture picture;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setPicture(Picture picture) {
		this.picture = picture;
	}
}
