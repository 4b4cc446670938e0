/*
 * A picture on the device: its media-store id and file path, both read-only.
 */
package com.zalvono.androidclient.tdtuku.entity;

/**
 * 本地图片
 */
public class ImageEntity {

	/** 媒体库id */
	private long id;
	/** 图片路径 */
	private String fullPath;

	public long getId() {
		return id;
	}

	public String getFullPath() {
		return fullPath;
	}
}
