/*
 * Static helpers that send GET and POST requests through one shared xUtils HttpUtils instance,
 * built once with a 1000*60 = 60000 timeout argument. Most methods join a base address from
 * ConfigMgr, the caller's relative path and a fixed tkId query parameter. The short-link methods
 * and the tagged get send the caller's URL unchanged. Results reach the caller through its
 * RequestCallBack, except postSync, which blocks and returns the response stream.
 */
package com.zalvono.androidclient.tdtuku.network;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalvono.androidclient.tdtuku.task.ConfigMgr;

public class ZalvonoHttpClient {
    public static final String TAG = "Art";
    /**
     * One instance serves every request in the app, so changing the timeout here changes it for
     * all callers.
     */
    private static HttpUtils client = new HttpUtils(1000*60);

    public static void get(String url, RequestCallBack<String> callBack) {
        client.send(HttpRequest.HttpMethod.GET, getAbsoluteUrl(url), callBack);
    }

    public static void get(String url, RequestCallBack<String> callBack, String tag) {
        // Unlike the two-argument get, the url goes out exactly as given, with no base address or
        // tkId, and tag is not read.
        client.send(HttpRequest.HttpMethod.GET, url, callBack);
    }

    public static void postShorLinkqq(String url, RequestParams params, RequestCallBack<String> callBack) {
        // Any exception while queuing the request is caught and dropped, so the callback may never
        // be called for that failure.
        try {
            client.send(HttpRequest.HttpMethod.POST, url, params, callBack);
        } catch (Exception e) {
        }
    }

    public static void getShorLinkqq(String url, RequestCallBack<String> callBack) {
        client.send(HttpRequest.HttpMethod.GET, url, callBack);
    }

    public static void post(Context context, String url, RequestParams params, RequestCallBack<String> callBack) {
        try {
            client.send(HttpRequest.HttpMethod.POST, getAbsoluteUrl(url), params, callBack);
        } catch (Exception e) {
        }
    }

    public static ResponseStream postSync(Context context, String url, RequestParams params) {
        ResponseStream ret = null;
        try {
            // Runs on the calling thread; ret stays null when sendSync throws, so callers must
            // check for null.
            ret = client.sendSync(HttpRequest.HttpMethod.POST, getAbsoluteUrl(url), params);
        } catch (Exception e) {
        }
        return ret;
    }
    
    public static void clientUpdatePost(String url, RequestParams params, RequestCallBack<String> callBack) {
        // Uses the update base address and, unlike getAbsoluteUrl, adds no tkId parameter.
        client.send(HttpRequest.HttpMethod.POST, getBaseClientUrl(url), params, callBack);
    }
    
    private static String getBaseClientUrl(String url) {
        return ConfigMgr.getUpdateUrl() + url;
    }

    public static String getAbsoluteUrl(String relativeUrl) {
        // tkId follows a literal "?", so relativeUrl must carry no query string of its own:
        // "user/info" becomes base + "user/info?tkId=4".
        String url = ConfigMgr.getBaseUrl() + relativeUrl + "?tkId=" + "4";
        return url;
    }
    
    /**
     * 组成 消息的基地址
     * @param context
     * @param url
     * @param params
     * @param callBack
     */
    public static void postAsMessage(Context context, String url, RequestParams params, RequestCallBack<String> callBack) {
        try {
            client.send(HttpRequest.HttpMethod.POST, getAbsoluteUrlAsMessage(url), params, callBack);
        } catch (Exception e) {
        }
    }

    public static String getAbsoluteUrlAsMessage(String relativeUrl) {
        // Same shape as getAbsoluteUrl, but starts from the message base address.
        String url = ConfigMgr.getMessageBaseUrl() + relativeUrl + "?tkId=" + "4";
        return url;
    }
}
