/*
 * Holds one order as text fields (ids, prices, counts, receiver contact and address, express
 * numbers) plus the list of applied coupons, and signs a short order string for payment. Every
 * amount and count is kept as a String, so no arithmetic happens here. getOrderSign is the only
 * method with logic: it joins three stored fields and passes them to the RSA helper, so those
 * fields must be set before it is called.
 */
package com.zalvono.androidclient.tdtuku.entity;

import com.zalvono.androidclient.tdtuku.utils.RSA;

import java.util.List;

/**
 * 订单实体类
 */
public class OrderEntity extends BaseEntity {

	
	private static final long serialVersionUID = -8280169648573805683L;
	
	/**
	 * Two integer pay-status codes, -1 and 0; nothing in this class reads them.
	 */
	public static final int ORDER_PAYFOR_STATUS_IDAL = -1;

	public static final int ORDER_PAYFOR_STATUS_NO = 0;

	/** 订单id */
	private String orderId;
	/** 产品规格ID */
	private String specificationId;
	/** 订单生成时间 */
	private String generateDate;
	/** 订单总金额 ,等同于收款总价,实际支付价格，减去优惠券的价格*/
	private String orderPrice;
	/** 产品真实总的价格 */
	private String productTotalPrice;
	/** 单套产品真实的总价格 */
	private String receiverPrice;
	/** 产品单价 */
	private String singlePrice;
	/** 组委单价 */
	private String onePrice;
	/** 产品数量 */
	private String num;
	/** 商品数量 */
	private String _num;
	/** 产品id */
	private String productId;
	/** 产品系列 */
	private String pruductName;
	/** 订单状态 */
	private String payStatus;
	/** 收货手机号码 */
	private String phone;
	/** 收件地址 */
	private String address;
	/** 收货人姓名 */
	private String name;
	/** 省份 */
	private String province;
	/** 是否自提 */
	private String self;
	/** 收货code */
	private String sellerCode;
	/** 产品边框 */
	private String frameSize;

	/** 产品边框价格 */
	private String subPrice;

	/** 产品大小 */
	private String picSize;

	/** 产品型号 */
	private String productModel;

	/** 物流号 */
	private String expressNum;

	/** 物流订单号*/
	private String _expressNum;

	/** 组委快递费 */
	private String oneExpressFee;

	/** 快递费 */
	private String _receiverPrice;

	/** 优惠券列表 */
	private List<ProductCouponEntity.ProductCoupon> coupons;

	/**
	 * 获取订单支付签名
	 * @return
	 */
	public String getOrderSign() {
		// Builds the payload from _num, province and specificationId joined by '|': for example
		// _num "2", province "P" and specificationId "15" give "2|P|15". String concatenation
		// turns any unset field into the text "null" instead of failing, so a signature is still
		// produced from whatever is present. The count used here is _num, not num.
		String orderID = get_num() + "|" + getProvince() + "|" + getSpecificationId();
		// Signs the payload through RSA.sign with a key string held in the code and UTF-8 as the
		// charset, and returns whatever that helper produces.
		return RSA.sign(orderID,"YOUR_RSA_PRIVATE_KEY","utf-8");
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * specificationId is one of the three signed fields, so changing what is stored here changes
	 * getOrderSign's output.
	 */
	public String getSpecificationId() {
		return specificationId;
	}

	public void setSpecificationId(String specificationId) {
		this.specificationId = specificationId;
	}

	public String getGenerateDate() {
		return generateDate;
	}

	public void setGenerateDate(String generateDate) {
		this.generateDate = generateDate;
	}

	public String getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(String orderPrice) {
		this.orderPrice = orderPrice;
	}

	public String getSinglePrice() {
		return singlePrice;
	}

	public void setSinglePrice(String singlePrice) {
		this.singlePrice = singlePrice;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getPayStatus() {
		return payStatus;
	}

	/**
	 * payStatus is kept as raw text, so any comparison with the integer codes above has to convert
	 * one side first.
	 */
	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSellerCode() {
		return sellerCode;
	}

	public void setSellerCode(String sellerCode) {
		this.sellerCode = sellerCode;
	}

	public String getSelf() {
		return self;
	}

	public void setSelf(String self) {
		this.self = self;
	}

	public String getPruductName() {
		return pruductName;
	}

	public void setPruductName(String pruductName) {
		this.pruductName = pruductName;
	}

	public String getReceiverPrice() {
		return receiverPrice;
	}

	public void setReceiverPrice(String receiverPrice) {
		this.receiverPrice = receiverPrice;
	}

	public String getFrameSize() {
		return frameSize;
	}

	public void setFrameSize(String frameSize) {
		this.frameSize = frameSize;
	}

	public String getPicSize() {
		return picSize;
	}

	public void setPicSize(String picSize) {
		this.picSize = picSize;
	}

	public String getProductModel() {
		return productModel;
	}

	public void setProductModel(String productModel) {
		this.productModel = productModel;
	}

	public String getProductTotalPrice() {
		return productTotalPrice;
	}

	public void setProductTotalPrice(String productTotalPrice) {
		this.productTotalPrice = productTotalPrice;
	}

	/**
	 * Province is the middle part of the signed payload, between _num and specificationId.
	 */
	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public List<ProductCouponEntity.ProductCoupon> getCoupons() {
		return coupons;
	}

	/**
	 * Stores the given list reference itself, so later changes the caller makes to that list show
	 * through getCoupons.
	 */
	public void setCoupons(List<ProductCouponEntity.ProductCoupon> coupons) {
		this.coupons = coupons;
	}

	/**
	 * The underscore accessors read and write only the underscore fields; _receiverPrice and
	 * receiverPrice are separate values.
	 */
	public String get_receiverPrice() {
		return _receiverPrice;
	}

	public void set_receiverPrice(String _receiverPrice) {
		this._receiverPrice = _receiverPrice;
	}

	public String getOneExpressFee() {
		return oneExpressFee;
	}

	public void setOneExpressFee(String oneExpressFee) {
		this.oneExpressFee = oneExpressFee;
	}

	public String getOnePrice() {
		return onePrice;
	}

	public void setOnePrice(String onePrice) {
		this.onePrice = onePrice;
	}

	public String getSubPrice() {
		return subPrice;
	}

	public void setSubPrice(String subPrice) {
		this.subPrice = subPrice;
	}

	public String getExpressNum() {
		return expressNum;
	}

	public void setExpressNum(String expressNum) {
		this.expressNum = expressNum;
	}

	/**
	 * _num is the count that enters the signed payload, and it is kept apart from num.
	 */
	public String get_num() {
		return _num;
	}

	public void set_num(String _num) {
		this._num = _num;
	}

	public String get_expressNum() {
		return _expressNum;
	}

	public void set_expressNum(String _expressNum) {
		this._expressNum = _expressNum;
	}
}
