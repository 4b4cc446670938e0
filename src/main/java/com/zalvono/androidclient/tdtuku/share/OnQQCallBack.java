/*
 * Lets a caller receive the result of a QQ request, split into success and failure.
 */
package com.zalvono.androidclient.tdtuku.share;

import com.tencent.weibo.sdk.android.model.ModelResult;

public interface OnQQCallBack {
    public void onSuccessed(ModelResult result);

    public void onFailed(ModelResult result);
}
