/*
 * Pictures available for sale. Each SellProduct gives the picture, seller, size in bytes,
 * resolution, product id, release date and the product types it can be sold as.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 可出售的图片列表
 */
public class SellProductInfo extends BaseEntity {

	private static final long serialVersionUID = 4560781137879899325L;

	/**
	 * Null unless filled, so check before iterating.
	 */
	private List<SellProduct> data;

	public List<SellProduct> getData() {
		return data;
	}

	/**
	 * 一张图片
	 */
	public static class SellProduct implements Serializable {

		private static final long serialVersionUID = -1766381886554499019L;

		/**
		 * All fields are read-only through getters. releaseDate is a String, not a long time value
		 * as in other entities here.
		 */
		private String picId;
		private String picUrl;
		private String sellerName;
		/** 图片大小（字节） */
		private long picWeigth;
		private String picResolution;
		private String productId;
		/** 出售的产品类型 */
		private List<ProductType> productTypes;
		/** 发布日期 */
		private String releaseDate;

		public String getPicId() {
			return picId;
		}

		public String getPicUrl() {
			return picUrl;
		}

		public String getSellerName() {
			return sellerName;
		}

		public long getPicWeigth() {
			return picWeigth;
		}

		public String getPicResolution() {
			return picResolution;
		}

		public String getProductId() {
			return productId;
		}

		public List<ProductType> getProductTypes() {
			return productTypes;
		}

		public String getReleaseDate() {
			return releaseDate;
		}
	}
}
