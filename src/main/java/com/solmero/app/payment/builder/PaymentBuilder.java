/*
 * Mutable holder for one payment request: amounts, counts and identifiers are kept as strings, and
 * the callback Handler and extra JSON ride along. Payment.checkParams requires the handler and a
 * non-blank channel number and, by pay mode, an order number or a positive total price; Payment
 * then passes the channel number and loader choice to PaymentDexUpdata. Defaults are currency code
 * "1", online loading and phone plugin type.
 */
package com.solmero.app.payment.builder;

import android.os.Handler;

import org.json.JSONObject;

public class PaymentBuilder {

	private String channelNo;//渠道编号
	/** 支付类型 */
	private String payType;
	/** 商品数量 */
	private String num;
	/** 商品编号*/
	private String goodNo;
	/** 订单编号 */
	private String orderNo;
	/** 商家编号 */
	private String merchants;
	/** 签名 */
	private String sign;	
	/** 商品名称 */
	private String goods;
	/** 道具价格*/
	private String dPrice;
	/** 总价格 */
	private String tPrice;	
	/** 币种*/
	private String currType = Curr.CHY;
	/** 加载器 */
	private int loadPluginIndex = Loader.onLine;
	/** 动态库类型 */
	private int pluginType = Type.phone;
	/** 其他信息 */
	private JSONObject otherMessage = null;
	/** 回调Handler */
	private Handler handler = null;
	
	
	
	/**
	 * 销毁
	 */
	public void callDestroy(){
		// Nulls every String field except sign, plus the JSON and handler; sign and the two int
		// settings keep their values, so a destroyed builder fails Payment's handler check if
		// reused.
		if(this.otherMessage != null){
			this.otherMessage = null;
		}
		if(this.handler != null){
			this.handler = null;
		}
		if(this.goods != null){
			this.goods = null;
		}
		if(this.num != null){
			this.num = null;
		}
		if(this.dPrice != null){
			this.dPrice = null;
		}
		if(this.tPrice != null){
			this.tPrice = null;
		}
		if(this.orderNo != null){
			this.orderNo = null;
		}
		if(this.payType != null){
			this.payType = null;
		}
		if(this.merchants != null){
			this.merchants = null;
		}
		if(this.goodNo != null){
			this.goodNo = null;
		}
		if(this.channelNo != null){
			this.channelNo = null;
		}
		if(this.currType != null){
			this.currType = null;
		}
	}
	
	
	/**
	 * Must be non-blank after trimming; PaymentDexUpdata sends it to the update server as
	 * channelCode.
	 */
	public void setChannelNo(String channelNo) {
		this.channelNo = channelNo;
	}

	public String getChannelNo() {
		return channelNo;
	}
	
	/** 设置币种*/
	public void setCurrType(String currType) {
		this.currType = currType;
	}
	
	/** 获取币种*/
	public String getCurrType() {
		return currType;
	}
	
	/** 设置签名 */
	public void setSign(String sign) {
		this.sign = sign;
	}

	/** 获取签名 */
	public String getSign() {
		return sign;
	}

	/** 设置动态库类型 */
	public void setPluginType(int pluginType) {
		this.pluginType = pluginType;
	}
	
	/** 获取动态库类型 */
	public int getPluginType() {
		return pluginType;
	}
	
	/** 设置商品名称 */
	public void setGoods(String goods) {
		this.goods = goods;
	}

	/** 获取商品名称 */
	public String getGoods() {
		return goods;
	}
	
	/** 设置商品数量 */
	public void setNum(String num) {
		this.num = num;
	}

	/** 获取商品数量 */
	public String getNum() {
		return num;
	}

	/** 设置道具价格 */
	public void setdPrice(String dPrice) {
		this.dPrice = dPrice;
	}

	/** 获取道具价格 */
	public String getdPrice() {
		return dPrice;
	}
	
	/** 设置总价格 */
	public void settPrice(String tPrice) {
		// Kept as text; Payment parses it as a float only in pay mode 1, where it must be above
		// zero.
		this.tPrice = tPrice;
	}

	/** 获取总价格 */
	public String gettPrice() {
		return tPrice;
	}
	
	/** 设置订单编号 */
	public void setOrderNo(String orderNo) {
		// Payment requires 1 to 255 characters after trimming in pay mode 0.
		this.orderNo = orderNo;
	}

	/** 获取订单编号 */
	public String getOrderNo(){
		return orderNo;
	}
	
	/** 设置商家信息*/
	public void setMerchants(String merchants){
		this.merchants = merchants;
	}
	
	/** 获取商家信息*/
	public String getMerchants() {
		return merchants;
	}
	
	/** 设置商品编号 */
	public void setGoodNo(String goodNo) {
		this.goodNo = goodNo;
	}

	/** 获取商品编号 */
	public String getGoodNo() {
		return goodNo;
	}
	
	/** 设置支付类型 */
	public void setPayType(String payType) {
		this.payType = payType;
	}

	/** 获取支付类型 */
	public String getPayType() {
		return payType;
	}
	
	/** 设置保留信息 */
	public void setOtherMessage(JSONObject otherMessage) {
		// Its isOpenTest and isOpenLog keys set ServerConfig's global flags during validation.
		this.otherMessage = otherMessage;
	}

	/** 获取保留信息 */
	public JSONObject getOtherMessage() {
		return otherMessage;
	}
	
	/**
	 * 设置加载器, 加载支付jar的方式 (在线更新, 离线支付)
	 * 
	 * @param loadPluginIndex
	 */
	public void setLoadPluginIndex(int loadPluginIndex) {
		// Only the value 1 (offLine) makes PaymentDexUpdata try the bundled asset first; any other
		// value is treated as online.
		this.loadPluginIndex = loadPluginIndex;
	}
	
	/**
	 * 获取设置加载器, 加载支付jar的方式 (在线更新, 离线支付)
	 * 
	 * @return loadPluginIndex
	 */
	public int getLoadPluginIndex() {
		return loadPluginIndex;
	}
	
	/** 设置返回Handler */
	public void setHandler(Handler handler) {
		// Required: Payment rejects a builder with a null handler.
		this.handler = handler;
	}

	/** 获取返回Handler */
	public Handler getHandler() {
		return handler;
	}
	
	/**
	 * 加载器
	 * 
	 */
	public static class Loader {
		/** 在线更新 */
		public static final int onLine = 0;
		/** 离线支付 */
		public static final int offLine = 1;
	}
	
	/**
	 * 类型
	 */
	public static class Type {
		/** 手机 */
		public static final int phone = 0;
	}
	
	/**
	 * 币种
	 */
	public static class Curr{
		/**
		 * Currency codes are digit strings, and CHY is the default currency code.
		 */
		public static final String CHY = "1";
		public static final String TWD = "2";
		public static final String HKD = "3";
		public static final String AUD = "4";
		public static final String USD = "5";
		public static final String EUR = "6";
		public static final String GBP = "7";
		public static final String KRW = "8";
		public static final String JPY = "9";
	}
	
}
