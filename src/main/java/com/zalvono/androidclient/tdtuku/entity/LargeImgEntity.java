/*
 * Gson maps JSON key data onto baseData and data2 onto exifData, so getData returns the base
 * picture data. user is a plain String, read under its own field name.
 */
package com.zalvono.androidclient.tdtuku.entity;

import com.google.gson.annotations.SerializedName;

public class LargeImgEntity extends BaseEntity {

	private static final long serialVersionUID = 6202021745664082688L;
	@SerializedName("data")private PictureListEntity baseData;
	@SerializedName("data2") private PictureExifEntity exifData;
	private String user;
	
	public PictureListEntity getData() { return baseData; }
	public void setData(PictureListEntity data) { this.baseData = data; }
	
	public PictureExifEntity getExifData() { return exifData; }
	public void setExifData(PictureExifEntity data) { this.exifData = data; }
	
	public String getUser() { return user; }
	public void setUser(String user) { this.user = user; }
}
