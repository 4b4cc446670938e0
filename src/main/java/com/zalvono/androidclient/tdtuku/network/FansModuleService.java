/*
 * Fetches a page of fans or followed users through ProtocolService.getFriends and reports it to a
 * Handler. A body that passes Utils.invalidate is mapped with Gson into FansEntity. On success the
 * entity is sent as obj, with what 10 for a refresh (direction 0) or 20 for any other direction.
 * Every other path, including a network failure, sends the empty message 11.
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
import com.zalvono.androidclient.tdtuku.entity.FansEntity;
import com.zalvono.androidclient.tdtuku.utils.Utils;

import java.lang.reflect.Type;

/**
 * 粉丝和关注界面
 *
 */
public class FansModuleService {

    /**
     * Used only by Utils.invalidate; all results go to the handler.
     */
    private Context mContext;
    private Handler mHandler;

    public FansModuleService(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    /**
     * 获取粉丝或关注列表
     *
     * @param userCode   用户id
     * @param type       请求类型
     * @param self
     * @param pageSize   分页容量
     * @param followId   关注人id
     * @param direction  0 为刷新，其他为加载更多
     */
    public void getFriends(String userCode, String type, String self, int pageSize,
                           String followId, final int direction) {
        // direction is final because the callback uses it to pick 10 or 20.
        ProtocolService.getFriends(userCode, type, self, pageSize, followId,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // When Utils.invalidate returns false, nothing is parsed and the failure code
                        // 11 is sent, as for a network failure.
                        if (Utils.invalidate(mContext, responseInfo.result)) {
                            Gson gson = new Gson();
                            Type t = new TypeToken<FansEntity>() {
                            }.getType();
                            FansEntity response = gson.fromJson(
                                    responseInfo.result, t);
                            if (response != null) {
                                if (response.isSuccess() == true) {
                                    Message msg = mHandler.obtainMessage();
                                    // For example, direction 0 gives what 10, while 1 and -1 both
                                    // give 20.
                                    msg.what = direction == 0 ? 10
                                            : 20;
                                    msg.obj = response;
                                    mHandler.sendMessage(msg);
                                } else {
                                    // A parsed entity that reports failure sends the same 11 as a
                                    // network error.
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

}
