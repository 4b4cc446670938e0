/*
 * Purchase options for one picture. ProductData lists the product series in purchaseType and maps
 * each series id to its models and its frames. It also maps spec combinations to an Other holding
 * price, original price and preview image. A caller picks a series, looks up that series' models
 * and frames by its id, marks choices through the setSelected flags, and looks up the price in
 * other. The support flags are read-only; the selected flags are the only state changed locally.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 图片可购买的产品规格
 */
public class ProductEntity extends BaseEntity {

	private static final long serialVersionUID = 307080900749781081L;

	/**
	 * Not initialized here, so it stays null unless filled.
	 */
	private ProductData data;

	public ProductData getData() {
		return data;
	}

	public static class ProductData implements Serializable {

		private static final long serialVersionUID = 4134021085632451025L;

		private String picUrl;
		private String sellerName;
		/** 图片大小（字节） */
		private long picWeigth;
		private String picResolution;
		/** 产品系列 */
		private ArrayList<PurchaseType> purchaseType;
		/** 系列id对应的型号 */
		private Map<String, List<ProductModels>> productModels;
		/** 系列id对应的边框 */
		private Map<String, List<ProductMaterial>> productMaterial;
		/** 规格组合对应的价格 */
		private Map<String, Other> other;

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

		public ArrayList<PurchaseType> getPurchaseType() {
			return purchaseType;
		}

		public Map<String, List<ProductModels>> getProductModels() {
			return productModels;
		}

		public Map<String, List<ProductMaterial>> getProductMaterial() {
			return productMaterial;
		}

		public Map<String, Other> getOther() {
			return other;
		}
	}

	/**
	 * 产品系列
	 */
	public static class PurchaseType implements Serializable {

		private static final long serialVersionUID = 2871323700979079645L;

		/**
		 * proTypeId is the String id used as the key into productModels and productMaterial. For a
		 * key missing from those maps, Map.get returns null, so check before iterating.
		 */
		private String proTypeId;
		private String proType;
		private boolean support;

		public String getProTypeId() {
			return proTypeId;
		}

		public String getProType() {
			return proType;
		}

		public boolean isSupport() {
			return support;
		}
	}

	/**
	 * 产品型号
	 */
	public static class ProductModels implements Serializable {

		private static final long serialVersionUID = -3770633449447916774L;

		private String proModelId;
		private String proModel;
		private String frameSize;
		private String picSize;
		private boolean support;
		/**
		 * selected is the only mutable field in ProductModels. Setting it on one model does
		 * nothing to the other models' flags.
		 */
		private boolean selected;

		public String getProModelId() {
			return proModelId;
		}

		public String getProModel() {
			return proModel;
		}

		public String getFrameSize() {
			return frameSize;
		}

		public String getPicSize() {
			return picSize;
		}

		public boolean isSupport() {
			return support;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}

	/**
	 * 产品边框
	 */
	public static class ProductMaterial implements Serializable {

		private static final long serialVersionUID = -2165926261844813239L;

		private String proMaterialId;
		private String proMaterial;
		private boolean support;
		/**
		 * Same local selection pattern as ProductModels.selected.
		 */
		private boolean selected;

		public String getProMaterialId() {
			return proMaterialId;
		}

		public String getProMaterial() {
			return proMaterial;
		}

		public boolean isSupport() {
			return support;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}

	/**
	 * 一种规格的价格
	 */
	public static class Other implements Serializable {

		private static final long serialVersionUID = -191922257936489267L;

		/** 规格id */
		private String specificationId;
		/**
		 * Prices are Strings and must be parsed before any arithmetic; originalPrice sits
		 * alongside for comparison.
		 */
		private String price;
		/** 原价 */
		private String originalPrice;
		/** 效果图 */
		private String previewUrl;

		public String getSpecificationId() {
			return specificationId;
		}

		public String getPrice() {
			return price;
		}

		public String getOriginalPrice() {
			return originalPrice;
		}

		public String getPreviewUrl() {
			return previewUrl;
		}
	}
}
