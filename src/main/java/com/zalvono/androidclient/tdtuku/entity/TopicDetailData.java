/*
 * One picture in a topic, with its content id, type, title, author nickname, image URL, ratio,
 * voice URL and times. All fields are read-only.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.io.Serializable;

/**
 * 专题中的一张图片
 */
public class TopicDetailData implements Serializable {

	private static final long serialVersionUID = 4287620264109990511L;

	private String picId;
	private String contentId;
	/** 1为直播 */
	private int type;
	private String title;
	private String nickName;
	private String picUrl;
	/** 图片高宽比 */
	private float picRatio;
	/**
	 * Similar picture fields to RecommendData but with no setters, so items cannot be adjusted
	 * locally.
	 */
	private String radioUrl;
	private long createTime;
	private long releaseTime;

	public String getPicId() {
		return picId;
	}

	public String getContentId() {
		return contentId;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getNickName() {
		return nickName;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public float getPicRatio() {
		return picRatio;
	}

	public String getRadioUrl() {
		return radioUrl;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getReleaseTime() {
		return releaseTime;
	}
}
