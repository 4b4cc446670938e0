/*
 * A serializable holder for one product option: an integer id, a type label, a preview URL and
 * author, and two flags. Callers set and read every field through plain getters and setters, and
 * nothing here changes state on its own.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.io.Serializable;

public class ProductType implements Serializable {

	/**
	 * Pinned serialVersionUID, so serialized copies still load after compatible field changes.
	 * Altering this value makes older serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = -5921976258621401109L;
	private int proTypeId;// 产品套餐ID
	private String proType;// 套餐类型
	private boolean hasChoose;// 是否被选择
	private String previewUrl;
	private boolean open;// 单上传图片是否选中。
	private String previewAuthor;
	
	
	
	public int getProTypeId() {
		return proTypeId;
	}
	public void setProTypeId(int proTypeId) {
		this.proTypeId = proTypeId;
	}
	public String getProType() {
		return proType;
	}
	public void setProType(String proType) {
		this.proType = proType;
	}
	public boolean isHasChoose() {
		return hasChoose;
	}
	public void setHasChoose(boolean hasChoose) {
		this.hasChoose = hasChoose;
	}
	public String getPreviewUrl() {
		return previewUrl;
	}
	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}
	public boolean isOpen() {
		return open;
	}
	public void setOpen(boolean open) {
		this.open = open;
	}
	public String getPreviewAuthor() {
		return previewAuthor;
	}
	public void setPreviewAuthor(String previewAuthor) {
		this.previewAuthor = previewAuthor;
	}
	
	
	
	
	
	

}
