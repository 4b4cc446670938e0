/*
 * Fetches one order's information by order number through ProtocolService.getOrderInfo and reports
 * the result to the Handler. On success the parsed OrderInfoEntity is sent as obj under what 6787.
 * An HTTP failure, a body rejected by Utils.invalidate, a body Gson parses to null, or an entity
 * whose isSuccess is false each send an empty 6788. The method shares its name with the one in
 * PaidProductService, but it requests order data, not the purchase list.
 */
package com.zalvono.androidclient.tdtuku.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.entity.OrderInfoEntity;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.Utils;

import java.lang.reflect.Type;

public class ProductOrderService {

	private Context mContext;
	private Handler mHandler;

	public ProductOrderService(Context mContext, Handler mHandler) {
		super();
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	/**
	 * 获取订单信息
	 * 
	 * @param orderNo
	 */
	public void getPaidProductRecord(String orderNo) {
		ProtocolService.getOrderInfo(orderNo, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The raw body is logged before any validation, so rejected responses appear in
				// the log too.
				MLog.d(responseInfo.result);
				// If Utils.invalidate returns false, 6788 is sent, as for a network failure.
				if (Utils.invalidate(mContext, responseInfo.result)) {
					Gson gson = new Gson();
					Type type = new TypeToken<OrderInfoEntity>() {
					}.getType();
					OrderInfoEntity orderInfoEntity = gson.fromJson(
							responseInfo.result, type);
					if (orderInfoEntity != null) {
						if (orderInfoEntity.isSuccess()) {
							// obtainMessage(6787) sets what directly. The caller must cast obj
							// back to OrderInfoEntity.
							Message message = mHandler
									.obtainMessage(6787);
							message.obj = orderInfoEntity;
							mHandler.sendMessage(message);
						} else {
							mHandler.sendEmptyMessage(6788);
						}
					} else {
						mHandler.sendEmptyMessage(6788);
					}
				} else {
					mHandler.sendEmptyMessage(6788);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mHandler.sendEmptyMessage(6788);
			}
		});
	}
}
