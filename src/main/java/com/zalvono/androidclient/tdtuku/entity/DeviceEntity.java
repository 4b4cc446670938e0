/*
 * A piece of photography equipment: just a name and an icon URL, both settable.
 */
package com.zalvono.androidclient.tdtuku.entity;

/**
 * 器材
 */
public class DeviceEntity {

	/** 器材名称 */
	private String name;
	private String iconUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
}
