/*
 * Wraps the personal-publish requests made through ProtocolService and turns their asynchronous
 * callbacks into messages on the caller's Handler. getPublish and getDynamic parse responses into
 * PublishEntity and send it under a code chosen from direction, with 11 for failures. collect,
 * deleteCollect, praise and deleteReporte start requests without reporting a result, and praise
 * only logs it. Deletion runs in two steps: delDialog shows a confirm dialog whose first button
 * opens a progress dialog and calls delMyPublish. The callbacks of delMyPublish close that dialog
 * and report 31, 33 or 32 with the list position or the error text. Both fields are set once in
 * the constructor and read by every callback.
 */
package com.zalvono.androidclient.tdtuku.network;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.BaseEntity;
import com.zalvono.androidclient.tdtuku.entity.PublishEntity;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.ProgressDialogUtil;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.Utils;
import com.zalvono.androidclient.tdtuku.widget.OptionDialog;

import java.lang.reflect.Type;

public class PersonalPublishModeService {

	private Context mContext;
	private Handler mHandler;

	public PersonalPublishModeService(Context mContext, Handler mHandler) {
		super();
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	/**
	 * 获取发布数据
	 * 
	 * @param userCoder
	 * @param type
	 * @param mappingId
	 * @param ids
	 * @param direction
	 */
	public void getPublish(String userCoder, String type, String mappingId,
			int ids, final int direction) {
		// direction is sent with the request and also picks the reply code: 1 gives 20, and any
		// other value gives 10.
		ProtocolService.getAuit(userCoder, type, mappingId, ids, direction,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MLog.d(responseInfo.result);
						if (Utils
								.invalidate(mContext, responseInfo.result)) {
							Gson gson = new Gson();
							Type type = new TypeToken<PublishEntity>() {
							}.getType();
							PublishEntity baseEntity = gson.fromJson(
									responseInfo.result, type);
							if (baseEntity != null) {
								if (baseEntity.isSuccess()) {
									Message message = mHandler.obtainMessage();
									message.what = direction == 1 ? 20 : 10;
									message.obj = baseEntity;
									mHandler.sendMessage(message);
								} else if (baseEntity.getError() == 10) {
									// Server error 10 is the only failure that shows the server's
									// message to the user, and it is reported as 16 rather than
									// 11.
									ToastUtils.show(mContext, baseEntity.getMessage());
									mHandler.sendEmptyMessage(16);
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
						mHandler.sendEmptyMessage(11);
					}
				});
	}

	/**
	 * 获取动态数据
	 * 
	 * @param userCoder
	 * @param mappingId
	 * @param ids
	 * @param direction
	 */
	public void getDynamic(String userCoder, String mappingId, int ids,
			final int direction) {
		// direction is not part of this request; it only chooses the message code sent back on
		// success.
		ProtocolService.getDynamic(userCoder, mappingId, ids,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MLog.d(responseInfo.result);
						if (Utils
								.invalidate(mContext, responseInfo.result)) {
							Gson gson = new Gson();
							Type type = new TypeToken<PublishEntity>() {
							}.getType();
							PublishEntity baseEntity = gson.fromJson(
									responseInfo.result, type);
							if (baseEntity != null) {
								if (baseEntity.isSuccess()) {
									Message message = mHandler.obtainMessage();
									// 1 maps to 22, 2 to 20 and 0 to 10. For any other direction,
									// what keeps the 0 that obtainMessage() gives, and the entity
									// is still sent.
									switch (direction) {
									case 1:
										message.what = 22;
										break;
									case 2:
										message.what = 20;
										break;
									case 0:
										message.what = 10;
										break;
									default:

										break;
									}
									message.obj = baseEntity;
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
						mHandler.sendEmptyMessage(11);
					}
				});
	}

	/**
	 * 收藏功能
	 * 
	 * @param userCode
	 * @param contentId
	 * @param type
	 */
	public void collect(String userCode, String contentId, String type) {
		// Both callbacks are empty, so the outcome of adding a favourite never reaches the Handler
		// or the user.
		ProtocolService.getCollect(userCode, contentId, type,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	/**
	 * 取消收藏接口
	 * 
	 * @param userCode
	 * @param contentId
	 * @param type
	 */
	public void deleteCollect(String userCode, String contentId, String type) {
		ProtocolService.getCollectDetele(userCode, contentId, type,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	/**
	 * 点赞功能
	 * 
	 * @param userCode
	 * @param contentId
	 * @param type
	 */
	public void praise(String userCode, String contentId, String type) {
		// The response is only logged, so the caller learns nothing of success or failure.
		ProtocolService.praise(userCode, contentId, type,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MLog.e("praise onSuccess "+responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						MLog.e("praise onFailure "+msg);
					}
				});
	}

	/**
	 * 删除指定发布内容，不处理结果
	 * 
	 * @param userCoder
	 * @param contentId
	 * @param mappingId
	 */
	public void deleteReporte(String userCoder, String contentId,
			String mappingId) {
		// This calls the same ProtocolService.delAuit as delMyPublish, but it ignores the result.
		// No progress dialog is closed and no message or broadcast follows.
		ProtocolService.delAuit(userCoder, mappingId,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	/**
	 * 弹出删除我的发布内容的确认框
	 * 
	 * @param userCoder
	 *            用户编号
	 * @param mappingId
	 *            发布内容 ID
	 * @param type
	 *            : 类型，1 时提示删除直播
	 * @param position
	 *            : 当前删除条目所在列表的位置
	 */
	public void delDialog(final Activity act, final String userCoder,
			int type, final int position, final String mappingId) {
		// With a null Activity nothing is shown, and no deletion can start from here.
		if (act != null) {
			OptionDialog.Builder builder = new OptionDialog.Builder(act);
			String str = "";
			// type 1 picks the text asking to delete a live broadcast. Every other value,
			// including 0, picks the text for ordinary published content.
			if (type == 1) {
				str = mContext.getResources().getString(
						R.string.dowload_del_Living_str);
			} else {
				str = mContext.getResources().getString(
						R.string.dowload_del_publish_str);
			}

			OptionDialog dialog = builder
					.setMessage(str)
					.setSecondButton(R.string.cancle, null)
					.setFristButton(R.string.download_del_btn_str,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The progress dialog opened here is closed only by
									// delMyPublish's callbacks, which close it on both success and
									// failure.
									ProgressDialogUtil.showDialog(act);
									delMyPublish(userCoder, position, mappingId);
								}
							}).create(R.style.Dialog);
			dialog.show();
		}

	}

	/**
	 * 删除我的发布内容
	 * 
	 * @param userCoder
	 *            用户编号
	 * @param mappingId
	 *            : 发布内容 ID
	 * @param position
	 *            : 当前删除条目所在列表的位置
	 */
	public void delMyPublish(String userCoder, final int position,
			String mappingId) {
		// Unlike getPublish, this callback does not pass the body through Utils.invalidate; it
		// parses it directly as BaseEntity.
		ProtocolService.delAuit(userCoder, mappingId,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The dialog is closed before any branch, so even the silent return for
						// error 2 leaves no spinner behind.
						ProgressDialogUtil.closeDialog();
						Gson gson = new Gson();
						Type type = new TypeToken<BaseEntity>() {
						}.getType();
						BaseEntity data = gson.fromJson(responseInfo.result,
								type);
						if (data != null) {
							if (data.isSuccess()) {
								Message msg = mHandler.obtainMessage();
								msg.what = 31;
								// position is autoboxed, so the Handler receives an Integer in
								// obj, both here and for code 33.
								msg.obj = position;
								mHandler.sendMessage(msg);
								// After the Handler message, a broadcast with action "delet" goes
								// out through the Context, so any receiver registered for that
								// action also learns of the deletion.
								Intent intent = new Intent();
								intent.setAction("delet");
								mContext.sendBroadcast(intent);
							} else {
								if (data.getError() == 2) {
									// Error 2 ends the callback with no message, so the Handler
									// never hears of this outcome.
									return;
								} else if (data.getError() == 99) {
									Message msg = mHandler.obtainMessage();
									msg.what = 33;
									msg.obj = position;
									mHandler.sendMessage(msg);
								} else {
									sendAuthorFailedMsg(data.getMessage());
								}
							}
						} else {
							// A null parse result is reported with the network-error string, just
							// like an HTTP failure.
							sendAuthorFailedMsg(mContext
									.getString(R.string.net_error));
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ProgressDialogUtil.closeDialog();
						sendAuthorFailedMsg(mContext
								.getString(R.string.net_error));
					}
				});
	}

	/**
	 * 出现网络错误或删除失败时的处理方法
	 * 
	 * @param content
	 */
	private void sendAuthorFailedMsg(String content) {
		// Every deletion failure that reaches the Handler arrives as what 32, with the display
		// text as a String in obj.
		Message msg = mHandler.obtainMessage();
		msg.obj = content;
		msg.what = 32;
		mHandler.sendMessage(msg);
	}
}
