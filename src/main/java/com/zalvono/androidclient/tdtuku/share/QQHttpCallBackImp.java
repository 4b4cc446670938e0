/*
 * Turns a Tencent Weibo HTTP result into an app broadcast and an optional callback. A null result
 * does nothing. An expired result broadcasts the failure action with its error message but calls
 * no callback. Otherwise success broadcasts the shared action and calls onSuccessed, and failure
 * broadcasts the failure action with the message and calls onFailed.
 */
package com.zalvono.androidclient.tdtuku.share;

import android.content.Context;
import android.content.Intent;

import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class QQHttpCallBackImp implements HttpCallback {
    @SuppressWarnings("unused")
    private static final String TAG = "HttpCallBackImp";

    private Context mContext;
    private OnQQCallBack callBack;

    public QQHttpCallBackImp(Context context, OnQQCallBack callBack) {
        this.mContext = context;
        this.callBack = callBack;
    }

    @Override
    public void onResult(Object object) {
        if (object != null) {
            Intent intent = new Intent();
            ModelResult result = (ModelResult) object;
            if (result.isExpires()) {
                intent.putExtra("msg", result.getError_message());
                intent.setAction("com.zalvono.androidclient.tdtuku.sharefailed");
            } else {
                if (result.isSuccess()) {
                    intent.setAction("com.zalvono.androidclient.tdtuku.shared");
                    // The callback may be null; the broadcast is sent in every case.
                    if (callBack != null) {
                        callBack.onSuccessed(result);
                    }
                } else {
                    intent.putExtra("msg", result.getError_message());
                    intent.setAction("com.zalvono.androidclient.tdtuku.sharefailed");
                    if (callBack != null) {
                        callBack.onFailed(result);
                    }
                }
            }
            mContext.sendBroadcast(intent);

        }

    }
}
