/*
 * Links one local image to its server picture id and to the FTP path it is uploaded to; all three
 * fields are read-only here.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.io.Serializable;

/**
 * 图片的FTP上传路径
 */
public class FtpUlPathData implements Serializable {

	private static final long serialVersionUID = -444344649070765482L;

	/** 本地文件id */
	private String imgId;
	/** 服务器图片id */
	private String picId;
	/** FTP上传路径 */
	private String url;

	public String getImgId() {
		return imgId;
	}

	public String getPicId() {
		return picId;
	}

	public String getUrl() {
		return url;
	}
}
