/*
 * A topic read from a response, with an int id, title, description, phone banner URL and picture
 * count. All fields are read-only here and the class has a fixed serialVersionUID.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.io.Serializable;

/**
 * 专题
 */
public class DataEntity implements Serializable {

	private static final long serialVersionUID = -3134326376621314651L;

	/** 专题id */
	private int id;
	private String title;
	private String description;
	private String bannerPhoneUrl;
	/** 图片数 */
	private int picNum;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getBannerPhoneUrl() {
		return bannerPhoneUrl;
	}

	public int getPicNum() {
		return picNum;
	}
}
