/*
 * Collects the form values for a live-stream application. It has setters and no getters, and the
 * field names themselves are what gets submitted, so renaming a field changes the request.
 */
package com.zalvono.androidclient.tdtuku.entity;

/**
 * 申请直播提交的参数（ProtocolService按字段名提交）
 */
public class ApplyLiveEntity {

	private String title;
	/** 直播地点 */
	private String area;
	private String description;
	/** 开始时间 */
	private String startTime;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Kept as a String here, while LivePreviewDatas and LivingDatas store their start times as
	 * long.
	 */
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
}
