/*
 * Carries one download response in three optional parts: a single AddDlData in data, a list of
 * RecordDlata records in datas and paging information in page. Records extend AddDlData, so every
 * record also carries the picture weight and URL fields. Any part is null when it was not set.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.util.ArrayList;

/**
 * 该实体用于区分是否为相册图片或是电台
 *
 */
public class DownloadEntity extends BaseEntity {

	private static final long serialVersionUID = -9082410812311773693L;
	private AddDlData data;
	private ArrayList<RecordDlata> datas;
	private Page page;
	
	public ArrayList<RecordDlata> getDatas() {
		return datas;
	}

	public void setDatas(ArrayList<RecordDlata> datas) {
		this.datas = datas;
	}
	
	public AddDlData getData() {
		return data;
	}

	public void setData(AddDlData data) {
		this.data = data;
	}
	
	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	/**
	 * A non-static inner class, so creating one outside this class needs an enclosing
	 * DownloadEntity instance (outer.new AddDlData()).
	 */
	public class AddDlData{
		private long picWeigth;
		private String picUrlE;
		
		public long getPicWeigth() {
			return picWeigth;
		}
		public void setPicWeigth(long picWeigth) {
			this.picWeigth = picWeigth;
		}
		public String getPicUrlE() {
			return picUrlE;
		}
		public void setPicUrlE(String picUrlE) {
			this.picUrlE = picUrlE;
		}
	}
	
	/**
	 * Inherits picWeigth and picUrlE from AddDlData and adds per-record fields such as ID, type,
	 * extra picture URLs, owner code, creation time and price; the radio fields below hold only
	 * radio data.
	 */
	public class RecordDlata extends AddDlData{
		private String id;
		private int picType;
		private String picUrlB;
		private String picUrlD;
		private String userCode;
		/**分享的原图内容ID*/
		private String contentId;
		/**分享的原图内容名称*/
		private String contentName;
		private long createTime;
		/**
		 * Stored as a double, so prices carry binary floating-point rounding.
		 */
		private double picPrice;
		//电台专属属性
		private String radioUrl;
		//电台时长
		private String radioTime;
		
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
		public String getContentName() {
			return contentName;
		}
		public void setContentName(String contentName) {
			this.contentName = contentName;
		}
		public long getCreateTime() {
			return createTime;
		}
		public void setCreateTime(long createTime) {
			this.createTime = createTime;
		}
		public double getPicPrice() {
			return picPrice;
		}
		public void setPicPrice(double picPrice) {
			this.picPrice = picPrice;
		}
		public String getPicUrlB() {
			return picUrlB;
		}
		public void setPicUrlB(String picUrlB) {
			this.picUrlB = picUrlB;
		}
		public String getPicUrlD() {
			return picUrlD;
		}
		public void setPicUrlD(String picUrlD) {
			this.picUrlD = picUrlD;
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
	}
}
