/*
 * Serializable record for one picture listing: several resolution URLs (A to E), price, weight,
 * ratio, upload progress, creator and updater fields, and a live radio URL and time. Every
 * accessor only reads or writes its own field. The only starting values set in code are action at
 * 0 and isFirstLoading at true; everything else begins at the Java default of null, 0 or false.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.io.Serializable;

/**
 * 图片
 */
public class PictureListEntity implements Serializable {

	/**
	 * Fixed version id, so Java serialization keeps reading stored instances as long as the field
	 * layout stays compatible.
	 */
	private static final long serialVersionUID = -2209978399818083495L;

	/** 视频描述介绍 */
	private String description;
	/** 购买状态 */
	private boolean buy;

	/** 推荐类型 */
	private String sort;
	/** 图片的id */
	private String id;
	/** 用户编码 */
	private String userCode;

	/** 是否删除电台加入回收站 */
	private int isDelRadio;

	/** 图片地址 */
	private String picUrlA;
	/** 中分辨图片地址 */
	private String picUrlC;
	/** 超分辨图片地址 */
	private String picUrlD;
	/** 原始分辨图片地址 */
	private String picUrlE;
	/** 图片分辨率 */
	private String picResolution;
	/** 图片定价 */
	private float picPrice;
	/** 图片重量 */
	private long picWeigth;
	/** 图片code */
	private String picCode;
	/**图片比例  */
	private float picRatio;
	/**状态 */
	private String status;
	/** 图片类型 */
	private int picType;
	/** 照片id */
	private String contentId;
	/** 上传状态 2 上传成功 下载状态 0 */
	private String uploadStatus;
	/** 已经上传的size */
	private long uploadedSize;
	/** 创建时间 */
	private long createTime;
	/** 更新时间 */
	private long updateTime;
	/** 创建人 */
	private String createBy;
	/** 更新人 */
	private String updateBy;
	/** 图片名字 */
	private String title;
	/** 动作 */
	private int action = 0;

	/** 直播电台的url */
	private String radioUrl;

	/**
	 * radioTime is kept as text, unlike createTime and updateTime, which are long values.
	 */
	private String radioTime;

	/** 是否是第一次加载 */
	private boolean isFirstLoading = true;

	/**低分辨图片地址*/
	private String picUrlB;

	public int getIsDelRadio() {
		return isDelRadio;
	}

	public void setIsDelRadio(int isDelRadio) {
		this.isDelRadio = isDelRadio;
	}
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Boolean accessors use is/set naming (isBuy/setBuy, isFirstLoading/setFirstLoading), so
	 * bean-style tools see properties named buy and firstLoading.
	 */
	public boolean isBuy() {
		return buy;
	}

	public String getPicResolution() {
		return picResolution;
	}

	public void setPicResolution(String picResolution) {
		this.picResolution = picResolution;
	}

	public String getPicUrlA() {
		return picUrlA;
	}

	public void setPicUrlA(String picUrlA) {
		this.picUrlA = picUrlA;
	}

	public String getPicUrlE() {
		return picUrlE;
	}

	public void setPicUrlE(String picUrlE) {
		this.picUrlE = picUrlE;
	}

	public String getPicUrlC() {
		return picUrlC;
	}

	public void setPicUrlC(String picUrlC) {
		this.picUrlC = picUrlC;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBuy(boolean buy) {
		this.buy = buy;
	}

	public String getPicCode() {
		return picCode;
	}

	public void setPicCode(String picCode) {
		this.picCode = picCode;
	}

	public String getPicUrlD() {
		return picUrlD;
	}

	public void setPicUrlD(String picUrlD) {
		this.picUrlD = picUrlD;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	/**
	 * picType is a primitive int, so an unset type reads as 0 rather than null.
	 */
	public int getPicType() {
		return picType;
	}

	public void setPicType(int picType) {
		this.picType = picType;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getRadioUrl() {
		return radioUrl;
	}

	public void setRadioUrl(String radioUrl) {
		this.radioUrl = radioUrl;
	}

	public String getRadioTime() {
		return radioTime;
	}

	public void setRadioTime(String radioTime) {
		this.radioTime = radioTime;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * picPrice is a float, so amounts carry binary floating-point rounding; for example, 0.1f is
	 * stored as slightly more than 0.1.
	 */
	public float getPicPrice() {
		return picPrice;
	}

	public void setPicPrice(float picPrice) {
		this.picPrice = picPrice;
	}

	public float getPicRatio() {
		return picRatio;
	}

	public void setPicRatio(float picRatio) {
		this.picRatio = picRatio;
	}

	public long getPicWeigth() {
		return picWeigth;
	}

	public void setPicWeigth(long picWeigth) {
		this.picWeigth = picWeigth;
	}

	/**
	 * uploadStatus is a String, so the codes in its field note are matched as text, for example
	 * "2" rather than 2.
	 */
	public String getUploadStatus() {
		return uploadStatus;
	}

	public void setUploadStatus(String uploadStatus) {
		this.uploadStatus = uploadStatus;
	}

	/**
	 * createTime and updateTime hold whatever long values are supplied; this class does no
	 * conversion or unit handling.
	 */
	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public String getUpdateBy() {
		return updateBy;
	}

	public void setUpdateBy(String updateBy) {
		this.updateBy = updateBy;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	/**
	 * uploadedSize is a long, so sizes past the int range still fit.
	 */
	public long getUploadedSize() {
		return uploadedSize;
	}

	public void setUploadedSize(long uploadedSize) {
		this.uploadedSize = uploadedSize;
	}

	/**
	 * Starts true for a new instance and changes only through setFirstLoading.
	 */
	public boolean isFirstLoading() {
		return isFirstLoading;
	}

	public void setFirstLoading(boolean isFirstLoading) {
		this.isFirstLoading = isFirstLoading;
	}

	public String getPicUrlB() {
		return picUrlB;
	}

	public void setPicUrlB(String picUrlB) {
		this.picUrlB = picUrlB;
	}
}
