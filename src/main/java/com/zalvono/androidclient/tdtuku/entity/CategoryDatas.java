/*
 * One category on the discovery page, identified by id and name, with an icon that can be read but
 * not set. It has a fixed serialVersionUID.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.io.Serializable;

/**
 * 发现页的分类
 */
public class CategoryDatas implements Serializable {

	private static final long serialVersionUID = 2647778871292231964L;

	private String icon;
	private String id;
	private String name;

	public String getIcon() {
		return icon;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
