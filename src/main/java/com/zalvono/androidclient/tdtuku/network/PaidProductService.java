/*
 * Requests the purchased-product record list and reports the result to the caller's Handler as
 * message codes. The constructor stores a Context, which is passed to Utils.invalidate, and the
 * Handler. getPaidProductRecord starts an asynchronous ProtocolService request, and its callback
 * parses the JSON body into ProducListEntity. On success the product list is sent under what 20
 * when direction is 1, and under 10 otherwise. Every failure path sends an empty message 11.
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
import com.zalvono.androidclient.tdtuku.entity.ProducListEntity;
import com.zalvono.androidclient.tdtuku.utils.Utils;

import java.lang.reflect.Type;
import java.util.List;

public class PaidProductService {

	private Context mContext;
	private Handler mHandler;

	public PaidProductService(Context mContext, Handler mHandler) {
		super();
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	/**
	 * 获取已购商品记录
	 * 
	 * @param actionTime
	 * @param direction
	 * @param size
	 */
	public void getPaidProductRecord(String actionTime, final int direction,
			int size) {
		ProtocolService.getBoughtRecord(actionTime, direction, size,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// When Utils.invalidate returns false, 11 is sent, as for a network failure.
						if (Utils
								.invalidate(mContext, responseInfo.result)) {
							Gson gson = new Gson();
							Type type = new TypeToken<ProducListEntity>() {
							}.getType();
							ProducListEntity baseEntity = gson.fromJson(
									responseInfo.result, type);
							// Gson returns null for an empty body, so this check sends such a
							// response down the 11 path instead of throwing.
							if (baseEntity != null) {
								if (baseEntity.isSuccess()) {
									List<ProducListEntity.Product> products = baseEntity
											.getDatas();
									// The code depends only on direction: 1 gives 20, and any
									// other value, such as 0 or 2, gives 10.
									Message message = mHandler
											.obtainMessage(direction == 1 ? 20
													: 10);
									message.obj = products;
									mHandler.sendMessage(message);
								} else {
									mHandler.sendEmptyMessage(11);
								}
							} else {
								mHandler.sendEmptyMessage(11);
							}
						} else {
							mHandler.sendEmptyMessage(11);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A transport failure is reported with the same code 11 as a rejected or
						// unparseable response, so the Handler cannot tell them apart.
						mHandler.sendEmptyMessage(11);
					}
				});
	}
}
