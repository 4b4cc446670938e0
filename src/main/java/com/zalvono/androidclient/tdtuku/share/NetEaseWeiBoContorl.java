/*
 * Drives sharing text to the NetEase microblog through its SDK: one shared instance registers a
 * callback at creation, and that callback turns send success or failure into a toast. Before
 * sending, the stored access token is loaded, and the Oauth2 singleton is checked for a non-empty
 * token. With a token, the post is sent and a sharing broadcast goes out; without one, the OAuth
 * activity is started for a result instead. The caller's activity must handle that result, and
 * exit removes the stored token.
 */
package com.zalvono.androidclient.tdtuku.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.microblog.framework.net.task.CallBackManager;
import com.netease.microblog.framework.net.task.TaskCallBack;
import com.netease.microblog.http.blogapi.Api;
import com.netease.microblog.oauth2.AccessTokenKeeperE;
import com.netease.microblog.oauth2.Oauth2;
import com.netease.microblog.oauth2.OauthExchangeActivityE;
import com.netease.microblog.util.Util;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;

public class NetEaseWeiBoContorl {
    private Context mContext;
    /**
     * Created on the first getInstance call and kept for the life of the process, along with the
     * context passed then.
     */
    private static NetEaseWeiBoContorl mEaseWeiBoContorl;

    /**
     * Registered once in the constructor; the two account-info callbacks are left empty, so only
     * send results produce feedback.
     */
    private TaskCallBack callback = new TaskCallBack() {

        @Override
        public void onSendblog(int statusid, String url) {
            ToastUtils.show(mContext, R.string.share_completed);
        }

        @Override
        public void onSendblogError(int errorcode, String url) {
            ToastUtils.show(mContext, R.string.share_failed);
        }

        @Override
        public void onGetAccountInfo(int statusid, String url) {

        }

        @Override
        public void onGetAccountInfoError(int errorcode, String url) {

        }

    };

    private NetEaseWeiBoContorl(Context context) {
        this.mContext = context;
        CallBackManager.addListener(callback);
    }

    /**
     * Later calls return the same instance and ignore their context argument.
     */
    public static NetEaseWeiBoContorl getInstance(Context context) {
        if (mEaseWeiBoContorl == null) {
            mEaseWeiBoContorl = new NetEaseWeiBoContorl(context);
        }

        return mEaseWeiBoContorl;
    }

    /**
     * Fills the Oauth2 singleton with client id, redirect URI, response type and display before
     * building the authorization URL, so these setters must run before getAuthorizationRequestUrl.
     */
    public void Oauth(Activity context) {
        Oauth2.getInstance().setClientId(Oauth2.getInstance().getConsumerKey());
        Oauth2.getInstance().setRedirectUri("http://www.app-redirect.example");
        Oauth2.getInstance().setResponseType("code");
        Oauth2.getInstance().setDisplay("mobile");
        Intent intent = new Intent(context, OauthExchangeActivityE.class);
        intent.putExtra("url", Oauth2.getInstance().getAuthorizationRequestUrl());
        // The result comes back to the calling activity's onActivityResult with request code 111.
        context.startActivityForResult(intent, 111);
    }

    public void sentText(Activity context, String content) {
        // Runs on every call, before the token check, so a token saved since the last call is
        // taken into account.
        AccessTokenKeeperE.readAccessToken(context);

        if (!Util.isStringEmpty(Oauth2.getInstance().getAccessToken())) {
            Api.getInstance().doSendblog(content);
            // The broadcast goes out right after the send is started, before the callback reports
            // success or failure.
            sentNotice();
        } else {
            Oauth(context);
        }
    }

    /**
     * Returns false and also launches the OAuth activity when no token is present, so callers
     * should not start OAuth again themselves.
     */
    public boolean checkIsOauth(Activity context) {
        boolean isOauth = true;
        AccessTokenKeeperE.readAccessToken(context);

        if (Util.isStringEmpty(Oauth2.getInstance().getAccessToken())) {
            Oauth(context);
            isOauth = false;
        }

        return isOauth;
    }

    private void sentNotice() {
        Intent intent = new Intent();
        // Uses the same action string as the QQ sharing broadcast.
        intent.setAction("com.zalvono.androidclient.tdtuku.shareing");
        mContext.sendBroadcast(intent);
    }

    public void exit() {
        AccessTokenKeeperE.clear(mContext);
    }
}
