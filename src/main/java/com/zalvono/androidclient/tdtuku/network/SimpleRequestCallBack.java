/*
 * Base HTTP callback that turns a JSON string response into a typed BaseEntity subclass, then
 * calls the abstract onSuccess(T) or onFailure(HttpException). The loading mode chosen by the
 * constructor decides whether a progress dialog is shown and closed, and whether a
 * RequestStatusView found in the page is switched between numeric states. Replies that parse and
 * succeed can be cached in the database under getCacheTag, and the View constructor replays that
 * cache before the network answers. Subclasses supply the type argument, override hooks for the
 * cache tag, the status view and refresh, and receive the result through the two abstract methods.
 */
package com.zalvono.androidclient.tdtuku.network;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.db.DBMgr;
import com.zalvono.androidclient.tdtuku.entity.BaseEntity;
import com.zalvono.androidclient.tdtuku.utils.ProgressDialogUtil;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.widget.RequestStatusView;

import java.lang.reflect.ParameterizedType;

public abstract class SimpleRequestCallBack<T extends BaseEntity> extends RequestCallBack<String> implements
        View.OnClickListener {

    private static final String ERROR_MSG = "服务器返回json字符串异常";
    /**
     * Passed as the HttpException code for unparseable, null or empty results, which lets the
     * failure handler tell empty data apart from other errors.
     */
    public static final int EXCEPTION_CODE_EMPTY_DATA = 1044481;
    private RequestStatusView mStatusView;
    
    public static final int RESULT_CODE_SUCCESS = 1;
    public static final int RESULT_CODE_FAILURE = 3;
    
    public static enum LoadingMode{
    	PAGE_BLOCK, FUNCTION_BLOCK, FUNCTION_NON_BLOCK
    }
    
    /**
     * Only the View constructor keeps this default. The other constructors set the mode
     * themselves, and in those modes mStatusView stays null, so changeStatus does nothing.
     */
    private LoadingMode mLoadingMode = LoadingMode.PAGE_BLOCK;

    /**
     * showLoadingView and getCacheTag are overridable but called here during construction, before
     * any subclass fields are initialized, so their overrides must not depend on those fields.
     */
    public SimpleRequestCallBack(View root) {
        if (showLoadingView()) {
            mStatusView = (RequestStatusView) root.findViewById(R.id.request_status_view_id);
            if (mStatusView != null) {
                int flag = 44803;
                View failureView = mStatusView.getViewByCode(flag);
                failureView.setOnClickListener(this);
            }
        }
        changeStatus(44801);
        // With a cached string, the cached result is parsed and delivered at once through
        // onSuccess(T). A later network reply can deliver a second, fresh result to the same
        // callback.
        if (haveCache(getCacheTag())) {
            onLoadingCompleted();
            onSuccess(parse(getCacheString(getCacheTag())));
            changeStatus(44804);
        }
    }
    
    public SimpleRequestCallBack(LoadingMode mode) {
    	mLoadingMode = mode;
    }
    
    public SimpleRequestCallBack(Context ctx, LoadingMode mode) {
    	mLoadingMode = mode;
    	if(mLoadingMode == LoadingMode.FUNCTION_BLOCK){
    		ProgressDialogUtil.showDialog(ctx);
    	}
    }
    
    public SimpleRequestCallBack() {
    	mLoadingMode = LoadingMode.FUNCTION_NON_BLOCK;
    }
    

    /**
     * 提示加载框，非静态加载页面
     * 
     * @param ctx
     */
    public SimpleRequestCallBack(Context ctx) {
    	mLoadingMode = LoadingMode.FUNCTION_BLOCK;
		ProgressDialogUtil.showDialog(ctx);
	}

	/**
     * 请求数据成功
     */
    @Override
    @Deprecated
    public void onSuccess(ResponseInfo<String> responseInfo) {
        // The checks run in a fixed order: parse error, null result, server failure, then
        // emptiness. Only a result that passes all four reaches onSuccess(T) and is cached.
        T result = null;
        try {
            result = parse(responseInfo.result);
        } catch (Exception e) {
            e.printStackTrace();
            onFailure(new HttpException(EXCEPTION_CODE_EMPTY_DATA), ERROR_MSG);
            return;
        }
        if (result == null) {
            onFailure(new HttpException(EXCEPTION_CODE_EMPTY_DATA), ERROR_MSG);
            return;
        } else {
            if (!result.isSuccess()) {
                // A server-side failure is reported with the server's own error code and message,
                // not with EXCEPTION_CODE_EMPTY_DATA, so the failure page takes its default
                // status.
                onFailure(new HttpException(result.getError(), result.getMessage()), ERROR_MSG);
                return;
            } else {
                if (empty(responseInfo.result) || result.empty()) {
                    onFailure(new HttpException(EXCEPTION_CODE_EMPTY_DATA), ERROR_MSG);
                    return;
                } else {
                    onLoadingCompleted();
                    onSuccess(result);
                    changeStatus(44804);
                    // The cache is written only after onSuccess(T) has returned, and only from a
                    // network reply; replaying the cache never rewrites it.
                    updateCacheString(getCacheTag(), responseInfo.result);
                }
            }
        }
    }

    /**
     * 请求数据完成
     */
    public void onLoadingCompleted() {
        if(mLoadingMode == LoadingMode.FUNCTION_BLOCK){
        	ProgressDialogUtil.closeDialog();
        }
    }

    /**
     * 无缓存情况下，失败页面
     */
    @Deprecated
    @Override
    public void onFailure(HttpException error, String msg) {
        onLoadingCompleted();
        onFailure(error);
        // The failure status is shown only when nothing is cached and the mode is PAGE_BLOCK. For
        // example, a null parse gives code 1044481 and status 44802, while an HTTP error gives
        // status 44803.
        if (!haveCache(getCacheTag()) && mLoadingMode == LoadingMode.PAGE_BLOCK) {
            int code = error.getExceptionCode();
            switch (code) {
            case EXCEPTION_CODE_EMPTY_DATA:
                changeStatus(44802);
                break;
            default:
                changeStatus(44803);
                break;
            }
        }
    }

    public abstract void onSuccess(T results);

    public abstract void onFailure(HttpException error);

    /**
     * 如果有一些特殊的空字符串判断标准，可以重写这函数来自定义
     * 
     * @param results
     * @return
     */
    @Deprecated
    protected boolean empty(String results) {
        return false;
    }

    private void changeStatus(int code) {
        if (mStatusView != null) {
            mStatusView.changeStatus(code);
        }
    }

    /**
     * 需要动态页面，请重写这函数，直接返回 true
     * 
     * @return
     */
    protected boolean showLoadingView() {
        return false;
    }

    protected void failureRefresh() {
    };

    protected String getCacheTag() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.refresh:
            failureRefresh();
            break;
        }

    }

    /**
     * A null tag, as returned by the default getCacheTag, means no caching at all, and an empty
     * stored string also counts as no cache.
     */
    private boolean haveCache(String tag) {
        if (tag != null) {
            String data = getCacheString(tag);
            if (!StringUtils.isEmpty(data)) {
                return true;
            }
        }
        return false;
    }

    private String getCacheString(String tag) {
        return tag == null ? null : DBMgr.getInstance().getRecommendData(tag);
    }

    private void updateCacheString(String tag, String value) {
        if (tag != null && value != null) {
            // The old entry is deleted before the new value is added, so each tag holds at most
            // the latest successful reply.
            DBMgr.getInstance().delCache(tag);
            DBMgr.getInstance().addCacheData(value, tag);
        }
    }

    @SuppressWarnings("unchecked")
    private T parse(String json) {
        Gson gson = new Gson();
        // The runtime class must directly extend SimpleRequestCallBack with a concrete type
        // argument, for example an anonymous subclass. Otherwise the cast of the generic
        // superclass fails.
        Class<T> clazz = (Class<T>) ((ParameterizedType) getClass()
                .getGenericSuperclass()).getActualTypeArguments()[0];
        T result = gson.fromJson(json, clazz);
        return result;
    }
   
}
