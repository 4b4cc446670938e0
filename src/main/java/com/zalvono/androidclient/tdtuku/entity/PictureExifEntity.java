/*
 * Exif details of one picture, read through getters. Only size and resolution can change
 * afterwards, and only by copying them from a PictureListEntity.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.io.Serializable;

/**
 * 图片的Exif信息
 */
public class PictureExifEntity implements Serializable {

	private static final long serialVersionUID = -1343209060720569217L;

	/** 品牌 */
	private String maker;
	/** 相机 */
	private String model;
	/** 光圈 */
	private String aperture;
	/**
	 * iso and the other Exif values are held as plain Strings, not parsed numbers.
	 */
	private String iso;
	/** 曝光时间 */
	private String exposureTime;
	/** 焦距 */
	private String focalLength;
	/** 测光模式 */
	private String metering;
	/** 闪光灯 */
	private String flash;
	/** 闪光强度 */
	private String flashEnergy;
	/** 文件大小 */
	private long size;
	/** 分辨率 */
	private String resolution;

	public String getMaker() {
		return maker;
	}

	public String getModel() {
		return model;
	}

	public String getAperture() {
		return aperture;
	}

	public String getIso() {
		return iso;
	}

	public String getExposureTime() {
		return exposureTime;
	}

	public String getFocalLength() {
		return focalLength;
	}

	public String getMetering() {
		return metering;
	}

	public String getFlash() {
		return flash;
	}

	public String getFlashEnergy() {
		return flashEnergy;
	}

	public long getSize() {
		return size;
	}

	public String getResolution() {
		return resolution;
	}

	/** 大小和分辨率取自图片本身的信息 */
	public void extractValues(PictureListEntity picture) {
		// Overwrites any size and resolution already held. A null picture throws
		// NullPointerException here, before either field changes.
		size = picture.getPicWeigth();
		resolution = picture.getPicResolution();
	}
}
