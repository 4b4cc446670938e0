/*
 * One item in the recommend or category lists. Most fields are read-only, but type, reportType,
 * title, description, nickname, picture URL, ratio, voice URL and both times have setters. An item
 * can therefore also be built or adjusted locally. equals is not overridden, so two instances are
 * equal only when they are the same object.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.io.Serializable;

/**
 * 推荐、分类列表的一项
 */
public class RecommendData implements Serializable {

	private static final long serialVersionUID = -951708878686225796L;

	private String contentId;
	/** 1为直播 */
	private int type;
	/** 5、6为应用下载 */
	private int contentType;
	/**
	 * reportType can be set, but this class has no getter for it.
	 */
	private int reportType;
	private String typeName;
	private String title;
	private String description;
	private String nickName;
	private String iconUrl;
	/**
	 * picUrl pairs with picRatio, which is height over width. A 400-pixel-wide cell with ratio 1.5
	 * is 600 pixels tall, and the default 0 would give zero height.
	 */
	private String picUrl;
	/** 图片高宽比 */
	private float picRatio;
	/** 语音 */
	private String radioUrl;
	/** 应用下载地址 */
	private String anUrl;
	/** 分页标识 */
	private String mappingId;
	/**
	 * sort is a String here, while PublishItemEntity keeps sort as an int.
	 */
	private String sort;
	/** 服务器当前时间 */
	private long createTime;
	private long releaseTime;
	private int supportNum;
	private int commentNum;
	private int liveStatus;

	public String getContentId() {
		return contentId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getContentType() {
		return contentType;
	}

	public void setReportType(int reportType) {
		this.reportType = reportType;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public float getPicRatio() {
		return picRatio;
	}

	public void setPicRatio(float picRatio) {
		this.picRatio = picRatio;
	}

	public String getRadioUrl() {
		return radioUrl;
	}

	public void setRadioUrl(String radioUrl) {
		this.radioUrl = radioUrl;
	}

	public String getAnUrl() {
		return anUrl;
	}

	public String getMappingId() {
		return mappingId;
	}

	public String getSort() {
		return sort;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getReleaseTime() {
		return releaseTime;
	}

	public void setReleaseTime(long releaseTime) {
		this.releaseTime = releaseTime;
	}

	public int getSupportNum() {
		return supportNum;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public int getLiveStatus() {
		return liveStatus;
	}
}
