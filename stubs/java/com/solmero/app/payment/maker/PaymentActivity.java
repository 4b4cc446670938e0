// Billing stand-in for the payment SDK's maker.PaymentActivity and the PaymentRealDex.jar it would run: not a real
// payment service; it loads and runs no code and always answers UNPAID (a PaymentBuilderRequest whose result is
// false, error "支付服务不可用") to the handler of Payment.paymentBuilder; no setting, date or start changes that.
package com.solmero.app.payment.maker;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.solmero.app.payment.api.Payment;
import com.solmero.app.payment.builder.PaymentBuilderRequest;
import com.solmero.app.payment.conn.PaymentDexUpdata;

public class PaymentActivity extends Activity {

	/** The error text of the unpaid answer. */
	public static final String UNPAID_ERROR = "支付服务不可用";

	/** 0 check, 1 pay, 2 version code, 3 VB pay (set by Payment before each call). */
	private static int payMode;

	public static int getPayMode() {
		return payMode;
	}

	public static void setPayMode(int mode) {
		payMode = mode;
	}

	/**
	 * Sends the unpaid answer as msg.obj to the handler of Payment.paymentBuilder,
	 * and keeps it in Payment.paymentBuilderRequest. Nothing is sent when there is no builder or handler.
	 */
	public static void answer() {
		PaymentBuilderRequest request = new PaymentBuilderRequest(false, UNPAID_ERROR);
		Payment.paymentBuilderRequest = request;
		Handler handler = Payment.paymentBuilder == null ? null : Payment.paymentBuilder.getHandler();
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(payMode, request));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PaymentDexUpdata.hideProgress();
		PaymentDexUpdata.dismissDialog();
		answer();
		finish();
	}
}
