// Stand-in for the payment SDK's missing class PaymentBuilderRequest: not the real SDK; the payment result the billing stand-in (maker.PaymentActivity) sends; it is always unpaid.
package com.solmero.app.payment.builder;

/**
 * 支付结果: sent as msg.obj to the handler of the PaymentBuilder.
 */
public class PaymentBuilderRequest {

	/** 是否支付成功 */
	private boolean paymentResult;
	/** 失败原因 */
	private String paymentError;

	public PaymentBuilderRequest(boolean paymentResult, String paymentError) {
		this.paymentResult = paymentResult;
		this.paymentError = paymentError;
	}

	/** 获取支付结果 */
	public boolean getPaymentResult() {
		return paymentResult;
	}

	/** 获取失败原因 */
	public String getPaymentError() {
		return paymentError;
	}

	/**
	 * 销毁
	 */
	public void callDestroy() {
		this.paymentResult = false;
		this.paymentError = null;
	}
}
