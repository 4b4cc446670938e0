/*
 * Details of one live stream or photo report, shown together with its picture list in datas. type
 * tells a live from a report, liveStatus tells whether a live has ended, and prise and collect
 * hold the viewer's own like and favorite state. It does not extend BaseEntity, so it carries no
 * error code. Only collect can change after creation; every other field keeps the value it was
 * created with.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 直播、图片报道的详情
 */
public class DetailEntity implements Serializable {

	private static final long serialVersionUID = -1871714783992717032L;

	private String id;
	/** 1为直播，2为图片报道 */
	private int type;
	private String userCode;
	private String title;
	private String description;
	/** 地点 */
	private String area;
	/** 封面 */
	private String coverImage;
	/** 服务器当前时间 */
	private long createTime;
	/** 发布时间 */
	private long releaseTime;
	/** 直播结束时间 */
	private long endTime;
	/** 点赞数 */
	private String supportNum;
	/** 评论数 */
	private String commentNum;
	/** 审核状态 */
	private int status;
	/** 直播状态，3为已结束 */
	private int liveStatus;
	/** 是否已点赞 */
	private boolean prise;
	/** 是否已收藏 */
	private boolean collect;
	/** 图片 */
	private ArrayList<PictureListEntity> datas;

	public String getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getUserCode() {
		return userCode;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getArea() {
		return area;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getReleaseTime() {
		return releaseTime;
	}

	public long getEndTime() {
		return endTime;
	}

	/**
	 * Counts arrive as Strings, so they must be parsed before any arithmetic such as incrementing
	 * after a like.
	 */
	public String getSupportNum() {
		return supportNum;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public int getStatus() {
		return status;
	}

	public int getLiveStatus() {
		return liveStatus;
	}

	public boolean isPrise() {
		return prise;
	}

	public boolean isCollect() {
		return collect;
	}

	public void setCollect(boolean collect) {
		this.collect = collect;
	}

	public ArrayList<PictureListEntity> getDatas() {
		return datas;
	}
}
