/*
 * Wraps the Tencent QQ SDK for login, user info, sharing to QQ and Qzone, posting a picture to
 * Tencent Weibo and sending invites. One shared instance is built from the first context and app
 * id, and at creation it restores any token saved by QQTokenKeeper into the SDK object. Login
 * results reach initOpenidAndToken, either through the default listener or through
 * QQLoginListener, which sets token and open id on the SDK and persists them. loginOut discards
 * the shared instance, so the next getInstance builds a fresh SDK object from storage.
 */
package com.zalvono.androidclient.tdtuku.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.connect.UserInfo;
import com.tencent.open.t.Weibo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QQConctorl {
    public static final String GRAPH_ADD_T = "t/add_t";

    private static final String TAG = QQConctorl.class.getSimpleName();

    private Tencent mTencent = null;
    private Context mContext;

    private static final String Scope = "all";

    private static QQConctorl mQQapi = null;

    private UserInfo mUserInfo;

    /**
     * Built on the first sendPicWeibo call with the SDK token current at that time, then reused.
     */
    private Weibo mWeibo = null;

    /**
     * Default login listener: cancel does nothing, success stores the token, error shows a toast.
     */
    private IUiListener loginListener = new IUiListener() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onComplete(Object response) {
            initOpenidAndToken((JSONObject) response);
        }

        @Override
        public void onError(UiError uiError) {
            ToastUtils.show(mContext, R.string.author_failed);
        }
    };

    private QQConctorl(Context context, String appId) {
        this.mContext = context;

        mTencent = Tencent.createInstance(appId, mContext);
        initQQToken();

    }

    public String getOpenId() {
        return mTencent.getOpenId();
    }

    /**
     * expires holds the remaining seconds as text; for a token saved with 7200 s an hour ago it is
     * "3600".
     */
    private void initQQToken() {
        QQToken qqToken = QQTokenKeeper.readAccessToken(mContext);

        if (!TextUtils.isEmpty(qqToken.expires)) {
            mTencent.setAccessToken(qqToken.token, qqToken.expires);
            mTencent.setOpenId(qqToken.openId);
        }
    }

    /**
     * appId and context are used only when the instance is first created.
     */
    public static QQConctorl getInstance(Context context, String appId) {
        if (mQQapi == null) {
            mQQapi = new QQConctorl(context, appId);
        }

        return mQQapi;
    }

    public Tencent getTencent() {
        return mTencent;
    }

    /**
     * Starts login only when there is no valid session with an open id; otherwise it returns and
     * neither listener is called.
     */
    public void login(Activity context, IUiListener uiListener) {
        if (!checkEnable()) {
            mTencent.login(context, Scope, uiListener == null ? loginListener : uiListener);
        }
    }

    /**
     * A missing key makes getString throw, and a non-numeric expires_in makes the keeper's parse
     * throw; both are caught here and shown as an authorization failure. The token is applied only
     * when all three values are non-empty.
     */
    public void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");

            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);

                QQTokenKeeper.writeAccessToken(mContext, new QQToken(token, expires, openId));
            }
        } catch (Exception e) {
            ToastUtils.show(mContext, R.string.author_failed);
        }
    }

    /**
     * Without a valid session, logs in first, then QQLoginListener repeats this call.
     */
    public void getUserInfo(Activity activity, IUiListener iUiListener) {
        if (mTencent != null && mTencent.isSessionValid()) {
            mUserInfo = new UserInfo(mContext, mTencent.getQQToken());
            mUserInfo.getUserInfo(iUiListener);
        } else if (activity != null) {
            login(activity, new QQLoginListener(iUiListener));
        }
    }

    private class QQLoginListener implements IUiListener {
        private IUiListener mIUiListener;

        public QQLoginListener(IUiListener iUiListener) {
            mIUiListener = iUiListener;
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onComplete(Object response) {
            initOpenidAndToken((JSONObject) response);
            // Passing a null activity means a second missing session does not start another login
            // round.
            getUserInfo(null, mIUiListener);
        }

        @Override
        public void onError(UiError uiError) {

        }
    }

    /**
     * req_type is fixed at 1 here, while the Qzone variant takes it from the caller.
     */
    public void sendTextAndPicQQ(Activity activity, String title, String targetUrl, String summary, String imageUrl,
            String appName, IUiListener iUiListener) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        params.putString("imageUrl", imageUrl);
        params.putString("appName", appName);

        doShareToQQ(activity, params, iUiListener);
    }

    private void sentNotice() {
        Intent intent = new Intent();
        intent.setAction("com.zalvono.androidclient.tdtuku.shareing");
        mContext.sendBroadcast(intent);
    }

    private void doShareToQQ(Activity activity, Bundle params, IUiListener iUiListener) {
        mTencent.shareToQQ(activity, params, iUiListener);
    }

    /**
     * Unlike the QQ variant, this puts a list of URLs under imageUrl and sends no appName.
     */
    public void sendTextAndPicQZone(Activity activity, int flag, String title, String targetUrl, String summary,
            ArrayList<String> imageUrls, String appName, IUiListener iUiListener) {
        Bundle params = new Bundle();
        params.putInt("req_type", flag);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        params.putStringArrayList("imageUrl", imageUrls);

        doShareToQzone(activity, params, iUiListener);
    }

    private void doShareToQzone(Activity activity, Bundle params, IUiListener iUiListener) {
        mTencent.shareToQzone(activity, params, iUiListener);
    }

    public void loginOut() {
        mTencent.logout(mContext);
        QQTokenKeeper.clear(mContext);

        // Clearing the shared field makes the next getInstance create a new SDK object that reads
        // the now-empty storage.
        mQQapi = null;
    }

    /**
     * Only the 10100/10101 request and result pair is passed on, and it always goes to the default
     * loginListener, never to a listener given to login.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10100) {
            if (resultCode == 10101) {
                mTencent.handleLoginData(data, loginListener);
                Log.d(TAG, "-->onActivityResult handle logindata");
            }
        }
    }

    public boolean checkEnable() {
        return mTencent.isSessionValid() && !TextUtils.isEmpty(mTencent.getOpenId());
    }

    public void doLoginComplete(JSONObject json) {
        long expiresIn = json.optLong("expires_in", 0L);
        // With expires_in 7200, validTime is now plus 7,200,000 ms; a missing key gives 0 and so
        // the current time.
        long validTime = System.currentTimeMillis() + 1000L * expiresIn;
    }

    /**
     * Reads ret from the Weibo response: 0 shows success, and 100030 asks for re-authorization of
     * add_t on the UI thread. Other codes are silent, and a response without ret only prints a
     * stack trace.
     */
    private class TQQApiListener implements IUiListener {
        Activity mActivity;

        public TQQApiListener(Activity activity) {
            mActivity = activity;
        }

        @Override
        public void onComplete(Object response) {
            try {
                JSONObject json = (JSONObject) response;
                int ret = json.getInt("ret");

                if (ret == 0) {// 成功
                    ToastUtils.show(mActivity, R.string.share_completed);
                } else if (ret == 100030) { // 需要增量授权
                    Runnable r = new Runnable() {
                        public void run() {
                            mTencent.reAuth(mActivity, "add_t", loginListener);
                        }
                    };

                    // Skips re-authorization when the activity is missing or finishing.
                    if (mActivity != null && !mActivity.isFinishing()) {
                        mActivity.runOnUiThread(r);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(UiError uiError) {

        }
    }

    public void sendPicWeibo(String consumerText, String picPath, Activity context) {
        if (mWeibo == null) {
            mWeibo = new Weibo(context, mTencent.getQQToken());
        }

        // The sharing toast appears before the post starts; the result arrives in TQQApiListener.
        ToastUtils.show(mContext, R.string.sharing);
        mWeibo.sendPicText(consumerText, picPath, new TQQApiListener(context));
    }

    public void invite(Activity activity, String url, String desc, String act, IUiListener iUiListener) {
        // When the SDK is not ready, nothing is sent and the listener is never called.
        if (mTencent.isReady()) {
            Bundle params = new Bundle();
            params.putString("picurl", url);// 图标URL
            params.putString("desc", desc);// 邀请描述
            params.putString("act", act);// 邀请文案
            mTencent.invite(activity, params, iUiListener);
        }
    }

    /**
     * loginOut already clears the saved token; the context is still this instance's, so the second
     * clear works after the shared field is dropped.
     */
    public void exit() {
        loginOut();
        QQTokenKeeper.clear(mContext);
    }

}
