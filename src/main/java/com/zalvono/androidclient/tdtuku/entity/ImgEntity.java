/*
 * A plain bean for one image row: icon URL, name, upload date as text, a download URL and an int
 * state. It extends no entity base class. Nothing here ties imgState to the nested Action enum
 * values, so the caller decides how the two relate.
 */
package com.zalvono.androidclient.tdtuku.entity;

public class ImgEntity {

	public static enum Action {
		DOWNLOAD, DOWNLOADING, WAITING, PAUSE, CANCEL, DL_FINISHED
	};

	private String imgIconUrl;
	private String imgName;
	private String imgUploadingDate;
	private int imgState;
	private String imgDownloadUrl;

	public ImgEntity() {
		super();
	}

	public String getImgName() {
		return imgName;
	}

	public void setImgName(String imgName) {
		this.imgName = imgName;
	}

	public String getImgIconUrl() {
		return imgIconUrl;
	}

	public void setImgIconUrl(String imgIconUrl) {
		this.imgIconUrl = imgIconUrl;
	}

	public String getImgUploadingDate() {
		return imgUploadingDate;
	}

	public void setImgUploadingDate(String imgUploadingDate) {
		this.imgUploadingDate = imgUploadingDate;
	}

	public int getImgState() {
		return imgState;
	}

	public void setImgState(int imgState) {
		this.imgState = imgState;
	}

	public String getImgDownloadUrl() {
		return imgDownloadUrl;
	}

	public void setImgDownloadUrl(String imgDownloadUrl) {
		this.imgDownloadUrl = imgDownloadUrl;
	}

}
