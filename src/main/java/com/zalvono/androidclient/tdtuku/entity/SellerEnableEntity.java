/*
 * Whether the user has selling enabled, held in galleryBean.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.io.Serializable;

/**
 * 是否开通出售
 */
public class SellerEnableEntity extends BaseEntity {

	private static final long serialVersionUID = 329183456965693820L;

	private GalleryBean galleryBean;

	public GalleryBean getGalleryBean() {
		return galleryBean;
	}

	public static class GalleryBean implements Serializable {

		private static final long serialVersionUID = -3630561755131664164L;

		/** 1已开通 */
		private int sellEnabled;

		public int getSellEnabled() {
			// Per the field's note, only 1 marks enabled; a missing value reads as 0.
			return sellEnabled;
		}
	}
}
