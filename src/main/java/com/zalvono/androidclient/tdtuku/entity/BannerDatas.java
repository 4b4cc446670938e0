/*
 * One home-page banner with a fixed serialVersionUID. Only its title can be read back; the URL,
 * topic name and type can be set but have no getters.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.io.Serializable;

/**
 * 首页横幅
 */
public class BannerDatas implements Serializable {

	private static final long serialVersionUID = 1800547585175914416L;

	private String title;
	private String bannerUrl;
	private String topicName;
	/**
	 * An int whose values are not defined in the shown code; it stays 0 until setType is called.
	 */
	private int type;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public void setType(int type) {
		this.type = type;
	}
}
