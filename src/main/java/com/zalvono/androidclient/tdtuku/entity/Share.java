/*
 * One share target in a list: a display name and an icon id, both set through setters.
 */
package com.zalvono.androidclient.tdtuku.entity;

/**
 * 分享列表项：平台名称和图标
 */
public class Share {

	private String name;
	private int iconId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}
}
