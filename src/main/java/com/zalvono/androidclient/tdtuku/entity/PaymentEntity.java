/*
 * Parameters for starting a payment. The constructor fills all eight fields and only getters
 * follow, so any change needs a new instance.
 */
package com.zalvono.androidclient.tdtuku.entity;

/**
 * 发起支付的参数
 */
public class PaymentEntity {

	/** 商品名称 */
	private String goods;
	/** 数量 */
	private String num;
	/** 单价 */
	private String singlePrice;
	/** 总价 */
	private String totalMoney;
	/** 订单号 */
	private String orderNo;
	/** 商品编号 */
	private String goodNo;
	/** 商户名称 */
	private String merchants;
	/** 服务器给的订单签名 */
	private String sign;

	public String getGoods() {
		return goods;
	}

	public String getNum() {
		return num;
	}

	public String getSinglePrice() {
		return singlePrice;
	}

	public String getTotalMoney() {
		return totalMoney;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getGoodNo() {
		return goodNo;
	}

	public String getMerchants() {
		return merchants;
	}

	public String getSign() {
		return sign;
	}

	/**
	 * All eight parameters are Strings, so a wrong argument order still compiles; keep the order
	 * goods, num, singlePrice, totalMoney, orderNo, goodNo, merchants, sign.
	 */
	public PaymentEntity(String goods, String num, String singlePrice, String totalMoney, String orderNo,
			String goodNo, String merchants, String sign) {
		this.goods = goods;
		this.num = num;
		this.singlePrice = singlePrice;
		this.totalMoney = totalMoney;
		this.orderNo = orderNo;
		this.goodNo = goodNo;
		this.merchants = merchants;
		this.sign = sign;
	}
}
