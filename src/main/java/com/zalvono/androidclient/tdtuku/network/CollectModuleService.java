/*
 * Loads and deletes the user's collected items through ProtocolService and reports list pages to a
 * CollectDataCallBack. getColletDatas maps the body with Gson into CollectEntity. It then calls
 * onDataResult or onDataResultFailed, each tagged with the offset of that request. deleteCollect
 * sends its request and ignores both outcomes.
 */
package com.zalvono.androidclient.tdtuku.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.entity.CollectEntity;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;

import java.lang.reflect.Type;

/**
 * 收藏
 */
public class CollectModuleService {

    /**
     * May be null; every use checks it first.
     */
    private CollectDataCallBack mDataCallBack;

    private Context mContext;

    public CollectModuleService(Context context, CollectDataCallBack callBack) {
        this.mContext = context;
        this.mDataCallBack = callBack;
    }

    /**
     * 获取我的收藏
     *
     * @param muserCode 用户id
     * @param offset    位移
     * @param pageSize  单次请求量
     */
    public void getColletDatas(String muserCode, final int offset, int pageSize) {
        // offset is final so that the callback can echo it back unchanged.
        ProtocolService.getMyCollect(muserCode, offset, pageSize, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Gson gson = new Gson();
                Type type = new TypeToken<CollectEntity>() {
                }.getType();
                CollectEntity collect = gson.fromJson(responseInfo.result,
                        type);
                // A null entity, which Gson returns for an empty body, counts as a failure and
                // shows no toast.
                if (collect != null) {
                    if (collect.isSuccess()) {
                        if (mDataCallBack != null) {
                            mDataCallBack.onDataResult(offset, collect);
                        }
                    } else {
                        // Error 2 skips the toast but still calls onDataResultFailed; any other
                        // error shows the server message first.
                        if (collect.getError() != 2) {
                            ToastUtils.show(mContext, collect.getMessage());
                        }
                        if (mDataCallBack != null) {
                            mDataCallBack.onDataResultFailed(offset);
                        }
                    }
                } else {
                    if (mDataCallBack != null) {
                        mDataCallBack.onDataResultFailed(offset);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (mDataCallBack != null) {
                    mDataCallBack.onDataResultFailed(offset);
                }
            }
        });
    }

    /**
     * 删除收藏
     *
     * @param userCode  用户id
     * @param contentId 资源id
     * @param type      资源类型
     */
    public void deleteCollect(String userCode, String contentId, String type) {
        // Both callbacks are empty, so neither success nor failure is reported to anyone.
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
     * requestOffset is the offset that was passed to getColletDatas for that request.
     */
    public interface CollectDataCallBack {

        void onDataResult(int requestOffset, CollectEntity data);

        void onDataResultFailed(int requestOffset);
    }
}
