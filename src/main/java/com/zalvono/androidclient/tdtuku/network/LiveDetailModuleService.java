/*
 * Requests live-room data and sends collect, uncollect, praise and online-count actions through
 * ProtocolService, posting parsed results to a Handler. getLiveDetail checks the body with
 * Utils.invalidate, maps it with Gson into LiveDetailEntity_, and picks the message code from
 * direction and isLoadMore. Its failures send 1121 when direction is 2 and isLoadMore is false,
 * and 12 otherwise. getSendLiveDetail always asks with type "1" and direction 2 and sends 1111 on
 * success. The action calls ignore their responses.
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
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.BaseEntity;
import com.zalvono.androidclient.tdtuku.entity.LiveDetailEntity_;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.Utils;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 直播间
 *
 */
public class LiveDetailModuleService {

    private Context mContext;
    private Handler mHandler;

    public LiveDetailModuleService(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    /**
     * 获取直播详情
     *
     * @param status     直播状态
     * @param usercode   用户id
     * @param pageSize   分页容量
     * @param direction  方向，1 为新，2 为旧
     * @param time       上次请求参考的时间
     * @param contentId  直播id
     * @param type       直播类型
     */
    public void getLiveDetail(String status, String usercode, int direction,
                              int pageSize, String time, String contentId, String type,
                              final boolean isLoadMore) {
        // ProtocolService takes status, type, contentId, usercode, pageSize, direction, time in
        // that order, which differs from this method's own parameter order.
        ProtocolService.getLiveDetailRoom(status, type, contentId, usercode,
                pageSize, direction, time, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (Utils.invalidate(mContext, responseInfo.result)) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<LiveDetailEntity_>() {
                            }.getType();
                            LiveDetailEntity_ detail;
                            // A Gson exception shows the data-error toast and returns without any
                            // handler message, unlike the null-entity case below.
                            try {
                                detail = gson.fromJson(
                                        responseInfo.result, type);
                            } catch (Exception e) {
                                e.printStackTrace();
                                MLog.e("gson covert error");
                                ToastUtils.show(mContext, R.string.error_data);
                                return;
                            }
                            if (detail != null) {
                                if (detail.isSuccess() == true) {
                                    Message msg = mHandler.obtainMessage();
                                    msg.obj = detail;
                                    // direction 1 sends 111; direction 2 sends 113 when loading
                                    // more and 112 otherwise; any other direction sends 11. For
                                    // example, direction 2 with isLoadMore false sends 112
                                    // carrying the entity.
                                    if (direction == 1) {
                                        msg.what = 111;
                                    } else if (direction == 2) {
                                        msg.what = isLoadMore ? 113
                                                : 112;
                                    } else {
                                        msg.what = 11;
                                    }
                                    mHandler.sendMessage(msg);
                                } else {
                                    // Error 16 shows the deleted-live toast and sends 100. Any
                                    // other error only shows the server message and sends nothing.
                                    if (detail.getError() == 16) {
                                        ToastUtils.show(mContext,
                                                R.string.live_already_delete);
                                        mHandler.sendEmptyMessage(100);
                                    } else {
                                        ToastUtils.show(mContext,
                                                detail.getMessage());
                                    }
                                }
                            } else {
                                // A null entity gets the same codes as onFailure.
                                if (2 == direction && !isLoadMore) {
                                    mHandler.sendEmptyMessage(1121);
                                } else {
                                    mHandler.sendEmptyMessage(12);
                                }
                            }
                        } else {
                            // A body rejected by Utils.invalidate goes through onFailure with null
                            // arguments, so it yields the same 1121 or 12 as a network error.
                            onFailure(null, null);
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {

                        if (2 == direction && !isLoadMore) {
                            mHandler.sendEmptyMessage(1121);
                        } else {
                            mHandler.sendEmptyMessage(12);
                        }

                    }
                });

    }

    /**
     * 获取已结束直播详情
     *
     * @param status     直播状态
     * @param pageSize   分页容量
     * @param usercode   用户id
     * @param time       上次请求参考的时间
     * @param contentId  直播id
     */
    public void getSendLiveDetail(String status, int pageSize, String usercode,
                                  String time, String contentId) {
        // Type "1" and direction 2 are fixed here; the caller supplies only status, page size,
        // user, time and live id.
        ProtocolService.getLiveDetailRoom(status, "1", contentId, usercode,
                pageSize, 2, time, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (Utils.invalidate(mContext, responseInfo.result)) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<LiveDetailEntity_>() {
                            }.getType();
                            LiveDetailEntity_ detail = gson.fromJson(
                                    responseInfo.result, type);
                            // A parsed entity with isSuccess false sends nothing, and neither does
                            // a body rejected by Utils.invalidate. Only a null entity or a network
                            // failure sends 12.
                            if (detail != null) {
                                if (detail.isSuccess() == true) {
                                    Message msg = mHandler.obtainMessage();
                                    msg.obj = detail;
                                    msg.what = 1111;
                                    mHandler.sendMessage(msg);
                                }
                            } else {
                                mHandler.sendEmptyMessage(12);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        mHandler.sendEmptyMessage(12);
                    }
                });

    }

    /**
     * 添加收藏
     *
     * @param userCode  用户id
     * @param contentId 直播id
     * @param type      直播类型
     */
    public void collectLive(String userCode, String contentId, String type) {
        // Both callbacks are empty, so the handler hears nothing whether collecting succeeds or
        // fails.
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
     * 删除收藏
     *
     * @param userCode  用户id
     * @param contentId 直播id
     * @param type      直播类型
     */
    public void deleteCollect(String userCode, String contentId, String type) {
        // Sends the same request as CollectModuleService.deleteCollect and likewise ignores the
        // result.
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
     * 点赞
     *
     * @param userCode
     * @param contentId
     * @param type
     */
    public void praise(String userCode, String contentId, String type) {
        // The praise result is not reported either way.
        ProtocolService.praise(userCode, contentId, type,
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
     * 在线人数
     *
     * @param liveID
     * @param number
     */
    public void getLiveOnLineNumber(String liveID, int number) {
        // Passes liveID and number to ProtocolService.liveOnlineNumber; the response is ignored
        // here.
        ProtocolService.liveOnlineNumber(liveID, number,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {

                    }

                });
    }

    /**
     * Adds a string-to-string data map to the fields inherited from BaseEntity.
     */
    private class OnlineEntity extends BaseEntity {

        private static final long serialVersionUID = 7117203959833321454L;
        private Map<String, String> data;

        public Map<String, String> getData() {
            return data;
        }

        public void setData(Map<String, String> data) {
            this.data = data;
        }

    }
}
