/*
 * Red-packet campaign switch; data holds whether the campaign is on and the page URL to open.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.io.Serializable;

/**
 * 红包活动
 */
public class RedPacketActionEntity extends BaseEntity {

	private static final long serialVersionUID = -3392681112423892092L;

	private RedPacketAction data;

	public RedPacketAction getData() {
		return data;
	}

	public static class RedPacketAction implements Serializable {

		private static final long serialVersionUID = -3981739894701233906L;

		/** 活动是否开启 */
		private boolean flag;
		/** 活动页面 */
		private String url;

		public boolean isFlag() {
			// False by default, so a missing value reads as switched off.
			return flag;
		}

		public String getUrl() {
			return url;
		}
	}
}
