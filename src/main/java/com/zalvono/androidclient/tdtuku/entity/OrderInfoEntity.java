/*
 * Order detail payload built on BaseEntity: the ordered picture and its seller, the products
 * bought, the coupons applied, the money breakdown, the receiver's delivery details and the order
 * signature. Every field is read through getters only, so an instance is filled from outside the
 * class and then only read here.
 */
package com.zalvono.androidclient.tdtuku.entity;

import java.util.List;

/**
 * 订单详情
 */
public class OrderInfoEntity extends BaseEntity {

	private static final long serialVersionUID = -2924577853550033064L;

	private String orderNo;
	/** 订单状态，2为购买成功 */
	private int orderStatus;
	/** 下单时间 */
	private long time;
	/**
	 * picId and picUrl identify the purchased picture; picWeight and picResolution below describe
	 * that same picture.
	 */
	private String picId;
	private String picUrl;
	/** 图片大小（字节） */
	private long picWeight;
	private String picResolution;
	private String sellerCode;
	private String sellerName;
	/** 购买的产品 */
	private List<ProductInfo> productInfo;
	/** 使用的优惠券 */
	private List<ProductCouponEntity.ProductCoupon> coupons;
	/**
	 * Amounts here are doubles, whereas PaymentEntity carries its prices as Strings.
	 */
	private double productMoney;
	/** 运费 */
	private double expressFee;
	/**
	 * Read as given; nothing in this class derives it from productMoney, expressFee or the
	 * coupons.
	 */
	private double totalMoney;
	/** 收货人 */
	private String receiver;
	private String receiverPhone;
	private String address;
	/** 支付用的订单签名 */
	private String sign;

	public String getOrderNo() {
		return orderNo;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public long getTime() {
		return time;
	}

	public String getPicId() {
		return picId;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public long getPicWeight() {
		return picWeight;
	}

	public String getPicResolution() {
		return picResolution;
	}

	public String getSellerCode() {
		return sellerCode;
	}

	public String getSellerName() {
		return sellerName;
	}

	public List<ProductInfo> getProductInfo() {
		return productInfo;
	}

	public List<ProductCouponEntity.ProductCoupon> getCoupons() {
		return coupons;
	}

	public double getProductMoney() {
		return productMoney;
	}

	public double getExpressFee() {
		return expressFee;
	}

	public double getTotalMoney() {
		return totalMoney;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getReceiverPhone() {
		return receiverPhone;
	}

	public String getAddress() {
		return address;
	}

	public String getSign() {
		return sign;
	}
}
