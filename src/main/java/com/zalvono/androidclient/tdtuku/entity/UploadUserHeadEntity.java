/*
 * Avatar upload result; data2 holds the new small and large icon URLs.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.io.Serializable;

/**
 * 上传头像的结果
 */
public class UploadUserHeadEntity extends BaseEntity {

	private static final long serialVersionUID = -3285869128184776438L;

	/**
	 * Null unless filled, so check it before reading either URL.
	 */
	private HeadIcon data2;

	public HeadIcon getData2() {
		return data2;
	}

	public static class HeadIcon implements Serializable {

		private static final long serialVersionUID = -3979851962855863267L;

		private String iconUrl;
		private String bigIconUrl;

		public String getIconUrl() {
			return iconUrl;
		}

		public String getBigIconUrl() {
			return bigIconUrl;
		}
	}
}
