/*
 * Result of creating a picture report; data carries the new report's contentId and its mappingId.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.io.Serializable;

/**
 * 创建图片报道的结果
 */
public class ReportHeadEntity extends BaseEntity {

	private static final long serialVersionUID = -1871301898083485537L;

	/**
	 * Null unless filled, so check it before reading contentId.
	 */
	private InnerData data;

	public InnerData getData() {
		return data;
	}

	public static class InnerData implements Serializable {

		private static final long serialVersionUID = -4186345266182103606L;

		/** 新报道的id */
		private String contentId;
		/** 分页标识 */
		private String mappingId;

		public String getContentId() {
			return contentId;
		}

		public String getMappingId() {
			return mappingId;
		}
	}
}
