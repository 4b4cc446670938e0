/*
 * Passes an order built on the server to the payment SDK. payment copies each PaymentEntity field
 * into a PaymentBuilder, adds the manifest channel and the caller's Handler, and starts the SDK
 * from the given Activity. showPaymentResult turns the outcome into a toast and prefers the error
 * text when one is given.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.solmero.app.payment.api.Payment;
import com.solmero.app.payment.builder.PaymentBuilder;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.PaymentEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调起支付 SDK。金额、订单号和签名都来自服务器; 支付结果以 PaymentBuilderRequest 放在
 * msg.obj 中回到 handler。
 */
public class PaymentUtils {

	public static void payment(Activity activity, PaymentEntity entity, Handler handler) {
		PaymentBuilder builder = new PaymentBuilder();
		// May be null when the channel entry is missing; the payment is started anyway.
		builder.setChannelNo(getChannel(activity));
		builder.setGoods(entity.getGoods());
		builder.setNum(entity.getNum());
		builder.setdPrice(entity.getSinglePrice());
		builder.settPrice(entity.getTotalMoney());
		builder.setOrderNo(entity.getOrderNo());
		builder.setGoodNo(entity.getGoodNo());
		builder.setMerchants(entity.getMerchants());
		builder.setSign(entity.getSign());
		builder.setHandler(handler);
		JSONObject other = new JSONObject();
		try {
			// SDK test mode and SDK logging are both turned off.
			other.put("isOpenTest", false);
			other.put("isOpenLog", false);
		} catch (JSONException e) {
			MLog.e("PaymentUtils", e.toString());
		}
		builder.setOtherMessage(other);
		new Payment(activity).callStart(activity, builder);
	}

	/** 提示支付结果 */
	public static void showPaymentResult(Context context, boolean isSuccess, String error) {
		if (isSuccess) {
			ToastUtils.show(context, R.string.payment_result_msg_success);
		} else if (!StringUtils.isEmpty(error)) {
			ToastUtils.show(context, error);
		} else {
			ToastUtils.show(context, R.string.payment_result_msg_faild);
		}
	}

	/** 清单 meta-data ZALVONO_CHANNEL; 没有时为 null, SDK 提示"错误码:0004" */
	private static String getChannel(Context context) {
		try {
			return Utils.getChannel(context);
		} catch (RuntimeException e) {
			MLog.e("PaymentUtils", "no ZALVONO_CHANNEL meta-data");
			return null;
		}
	}
}
