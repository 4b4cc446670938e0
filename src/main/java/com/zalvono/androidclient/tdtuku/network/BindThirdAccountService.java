/*
 * Runs third-party account authorization and binding requests and reports their outcomes as
 * Handler messages. Sina and QQ authorization go through the ShareContorl singleton. On success
 * they send the platform user id (Sina uid or QQ openid); on error they send 476; cancel sends
 * nothing. bindOtherAccount and bindPhoneAccount post through ProtocolService and map the JSON
 * error field. Error 0 sends 741 with a platform label, 202 to 204 only show a toast, and any
 * other code, an unparseable body or a network failure sends 746.
 */
package com.zalvono.androidclient.tdtuku.network;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.share.ShareContorl;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定第三方账号
 *
 */
public class BindThirdAccountService {

    private Context mContext;
    private Handler mHandler;

    /**
     * The handler receives every outcome as a what code: 476, 478, 4747, 741 or 746.
     */
    public BindThirdAccountService(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    /**
     * 新浪授权
     */
    public void authorizeBySina(Activity activity) {
        // The Sina uid is read back from ShareContorl after onComplete rather than from the
        // Bundle. Success sends what 478 with that uid as obj.
        ShareContorl.getInstance(mContext).sinaAuthorize(activity, new WeiboAuthListener() {

            @Override
            public void onWeiboException(WeiboException arg0) {
                mHandler.sendEmptyMessage(476);
            }

            @Override
            public void onComplete(Bundle arg0) {
                String uid = ShareContorl.getInstance(mContext).getSinaWeibo().getUid();
                Message msg = mHandler.obtainMessage(478);
                msg.obj = uid;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * QQ授权
     */
    public void authorizeByQQ(Activity act) {
        // The result arrives asynchronously through QQLoginListener.
        ShareContorl.getInstance(mContext).getQQ().login(act, new QQLoginListener());
    }

    /**
     * 绑定第三方账号
     *
     * @param platform
     * @param userId
     * @param self
     */
    public void bindOtherAccount(final String platform, String userId,
                                 String self) {
        // platform is final so that the success callback can turn it into a label.
        ProtocolService.bindOtherAccount(platform, userId, self,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject jsoObject;
                        int error;
                        try {
                            jsoObject = new JSONObject(responseInfo.result);
                            // optInt returns 0 when the error key is absent or not numeric, so a
                            // body with no error field is treated as success.
                            error = jsoObject.optInt("error");
                            if (error == 0) {
                                Message msg = mHandler
                                        .obtainMessage(741);
                                // QZone is labelled "QQ", while WeiXin, SinaWeibo and mobile pass
                                // through unchanged. Any other platform leaves obj null but still
                                // sends 741.
                                if ("QZone".equals(platform)) {
                                    msg.obj = "QQ";
                                } else if ("WeiXin"
                                        .equals(platform)) {
                                    msg.obj = "WeiXin";
                                } else if ("SinaWeibo".equals(platform)) {
                                    msg.obj = "SinaWeibo";
                                } else if ("mobile".equals(platform)) {
                                    msg.obj = "mobile";
                                }
                                mHandler.sendMessage(msg);
                            } else if (error == 202) {
                                // For errors 202, 203 and 204 the user only sees a toast; the
                                // handler receives no message in these cases.
                                ToastUtils
                                        .show(mContext,
                                                R.string.third_account_already_used);
                            } else if (error == 203) {
                                ToastUtils.show(mContext,
                                        R.string.contact_bind_repeat);
                            } else if (error == 204) {
                                ToastUtils.show(mContext,
                                        R.string.contact_bind_alredy);
                            } else {
                                mHandler.sendEmptyMessage(746);
                            }
                        } catch (JSONException e) {
                            // An unparseable body is reported the same way as a server or network
                            // failure, as 746.
                            mHandler.sendEmptyMessage(746);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        mHandler.sendEmptyMessage(746);
                    }

                });
    }

    /**
     * 绑定手机账号
     *
     * @param cellphone
     * @param password
     * @param verfiyCode
     */
    public void bindPhoneAccount(String cellphone, String password,
                                 String verfiyCode) {
        // Uses the same error-code mapping as bindOtherAccount, except that 203 and 204 show
        // literal toast text instead of string resources.
        ProtocolService.bindPhoneAccount(cellphone, password, verfiyCode,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.d("hh", "bindPhoneAccount " + responseInfo.result);
                        JSONObject jsoObject;
                        int error;
                        try {
                            jsoObject = new JSONObject(responseInfo.result);
                            error = jsoObject.optInt("error");
                            // On error 0 the handler gets code 741 with "mobile", as
                            // bindOtherAccount reports a mobile bind.
                            if (error == 0) {
                                Message msg = mHandler
                                        .obtainMessage(741);
                                msg.obj = "mobile";
                                mHandler.sendMessage(msg);
                            } else if (error == 202) {
                                ToastUtils
                                        .show(mContext,
                                                R.string.third_account_already_used);
                            } else if (error == 203) {
                                ToastUtils.show(mContext, "重复绑定");
                            } else if (error == 204) {
                                ToastUtils.show(mContext, "已经绑定其他账户");
                            } else {
                                mHandler.sendEmptyMessage(746);
                            }
                        } catch (JSONException e) {
                            mHandler.sendEmptyMessage(746);
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        mHandler.sendEmptyMessage(746);
                    }
                });
    }

    /**
     * Handles the QQ login result. onComplete casts values to JSONObject and stores it in the
     * shared QQ object before reading the openid back.
     */
    private class QQLoginListener implements IUiListener {

        @Override
        public void onCancel() {

        }

        @Override
        public void onComplete(Object values) {
            // The response is stored first, and only then is getOpenId read. Success sends what
            // 4747 with that openid as obj.
            ShareContorl.getInstance(mContext).getQQ()
                    .initOpenidAndToken((JSONObject) values);
            Message msg = mHandler
                    .obtainMessage(4747);
            msg.obj = ShareContorl.getInstance(mContext)
                    .getQQ().getOpenId();
            mHandler.sendMessage(msg);
        }

        @Override
        public void onError(UiError arg0) {
            // QQ errors share code 476 with Sina errors, so the handler cannot tell the two
            // platforms apart by code.
            mHandler.sendEmptyMessage(476);
        }

    }
}
