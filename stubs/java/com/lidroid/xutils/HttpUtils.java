// Stand-in for xUtils 2's com.lidroid.xutils.HttpUtils, written for this project's callers.
// Requests go over java.net.HttpURLConnection on a small background pool; callbacks are posted to the
// main thread: onStart, then onSuccess (2xx, body as UTF-8 text) or onFailure (HTTP status, or 0 for an
// I/O error). The constructor's timeout is used for both connecting and reading.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.HttpEntity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "HttpUtils");
        t.setDaemon(true);
        return t;
    });

    private final int timeout;

    public HttpUtils() {
        this(15 * 1000);
    }

    public HttpUtils(int connTimeout) {
        timeout = connTimeout;
    }

    public void send(HttpMethod method, String url, RequestCallBack<String> callBack) {
        send(method, url, null, callBack);
    }

    /**
     * Returns nothing, unlike xUtils 2, whose send returns an HttpHandler for cancelling the
     * request; here a queued request has no handle to stop it.
     */
    public void send(final HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<String> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(callBack::onStart);
        EXECUTOR.execute(() -> {
            try {
                ResponseInfo<String> info = execute(method, url, params);
                main.post(() -> callBack.onSuccess(info));
            } catch (HttpException e) {
                main.post(() -> callBack.onFailure(e, e.getMessage()));
            }
        });
    }

    /** Runs the request on the calling thread; throws for a non-2xx status or an I/O error. */
    public ResponseStream sendSync(HttpMethod method, String url, RequestParams params) throws HttpException {
        // The whole body is read into a String and the connection is closed before this returns,
        // unlike xUtils 2, whose ResponseStream reads from the still-open response.
        return new ResponseStream(execute(method, url, params).result);
    }

    private ResponseInfo<String> execute(HttpMethod method, String url, RequestParams params) throws HttpException {
        HttpURLConnection conn = null;
        try {
            HttpEntity entity = null;
            if (method == HttpMethod.GET) {
                String query = params == null ? "" : params.getQueryString();
                if (!query.isEmpty()) {
                    url += (url.indexOf('?') < 0 ? "?" : "&") + query;
                }
            } else {
                entity = (params == null ? new RequestParams() : params).getEntity();
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(method.name());
            if (entity != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
                if (entity.getContentLength() >= 0) {
                    conn.setFixedLengthStreamingMode(entity.getContentLength());
                }
                try (OutputStream out = conn.getOutputStream()) {
                    entity.writeTo(out);
                }
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new HttpException(code, code + " " + conn.getResponseMessage());
            }
            String body = "";
            try (InputStream in = conn.getInputStream()) {
                if (in != null) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            return new ResponseInfo<String>(code, body);
        } catch (HttpException e) {
            throw e;
        } catch (Exception e) {
            HttpException error = new HttpException(0, e.toString());
            error.initCause(e);
            throw error;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
