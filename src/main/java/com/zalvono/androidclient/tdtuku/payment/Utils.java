/*
 * Sends HTTP POST requests and reads their replies. It also offers small Android helpers: a
 * progress dialog, a network check, an MD5 hex digest and error-level logging. Each
 * sendMessagePOST overload builds an HttpPost and stores it in the shared static httpPost, so
 * stopMessagePOST can abort it from another caller. It then runs the request on a fresh client
 * from createHttpClient with 50-second timeouts and returns the body of a 200 reply or an empty
 * string. showProgress and dismissProgress share the static dialog, so a dismiss only reaches the
 * dialog from the latest show.
 */
package com.zalvono.androidclient.tdtuku.payment;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class Utils {

    /**
     * Latest request started by either sendMessagePOST overload. Each call overwrites it, and
     * stopMessagePOST aborts whatever it points to, which may be a request that has already
     * finished.
     */
    private static HttpPost httpPost = null;

    /**
     * Holds only the dialog from the most recent showProgress call. An earlier dialog is no longer
     * referenced here once a new one is shown.
     */
    private static ProgressDialog dialog = null;

    /**
     * Opens a POST connection to the URL with 50000 ms connect and read timeouts and writes no
     * body. Returns the raw response stream, or null if the URL is malformed or any I/O step
     * fails. On success the connection stays open, so the stream is left to the caller to read and
     * close.
     */
    public static InputStream sendMessageHTTP(String urlAddress) {
        InputStream responMessage = null;
        HttpURLConnection httpConn = null;
        try {
            URL url = new URL(urlAddress);
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setRequestMethod("POST");
            httpConn.setUseCaches(false);
            httpConn.setRequestProperty("Charset", "UTF-8");
            httpConn.setRequestProperty("Content-Type", "text/plain");
            httpConn.setDoInput(true);
            httpConn.setDoOutput(true);
            httpConn.setConnectTimeout(50000);
            httpConn.setReadTimeout(50000);
            httpConn.connect();
            // getInputStream throws an IOException for error status codes of 400 and above, which
            // lands in the catch below and yields null.
            responMessage = httpConn.getInputStream();
        } catch (MalformedURLException e) {
            if (httpConn != null) {
                httpConn.disconnect();
            }
            e.printStackTrace();
        } catch (IOException e) {
            if (httpConn != null) {
                httpConn.disconnect();
            }
            e.printStackTrace();
        }

        return responMessage;
    }

    /**
     * Aborts the request held in the static httpPost, so another thread can cut short a
     * sendMessagePOST that is blocked in execute. Does nothing if no request was ever started.
     */
    public static void stopMessagePOST() {
        if (httpPost != null) {
            httpPost.abort();
        }
    }

    /**
     * Posts a single form field with an empty name and the message as its value, so the body is
     * '=' followed by the message URL-encoded in ISO-8859-1. Returns the reply body only for
     * status 200; any failure or other status gives an empty string.
     */
    public static String sendMessagePOST(String urlAddress, String message) {
        String responMessage = "";
        HttpPost httpPost = new HttpPost(urlAddress);
        // Publishes this request before it runs, so stopMessagePOST can abort it while execute is
        // blocked.
        Utils.httpPost = httpPost;
        List<NameValuePair> postList = new ArrayList<NameValuePair>();
        postList.add(new BasicNameValuePair("", message));
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(postList, "ISO-8859-1"));
        } catch (UnsupportedEncodingException exception) {
            exception.printStackTrace();
            Log.e("Utils:", "sendMessagePOST:UnsupportedEncodingException");
            return responMessage;
        }

        HttpResponse httpResponse = null;
        // 50 * 1000 gives 50000 ms, that is 50 seconds, both for connecting and for waiting on
        // socket reads.
        HttpClient httpClient = createHttpClient(50 * 1000, 50 * 1000);
        try {
            httpResponse = httpClient.execute(httpPost);
        } catch (ClientProtocolException clientProtocolException) {
            if (httpPost != null) {
                httpPost.abort();
                // This nulls only the local variable; the static field still refers to the aborted
                // request.
                httpPost = null;
            }
            clientProtocolException.printStackTrace();
            Log.e("Utils:", "sendMessagePOST:ClientProtocolException");
            return responMessage;
        } catch (IOException ioException) {
            if (httpPost != null) {
                httpPost.abort();
                httpPost = null;
            }
            ioException.printStackTrace();
            Log.e("Utils:", "sendMessagePOST:IOException");
            return responMessage;
        } catch (Exception exception) {
            if (httpPost != null) {
                httpPost.abort();
                httpPost = null;
            }
            exception.printStackTrace();
            Log.e("Utils:", "sendMessagePOST:Exception");
            return responMessage;
        }

        // A null response is treated as a failure: the request is aborted, the result stays empty
        // and control still reaches the shutdown below.
        if (httpResponse == null) {
            if (httpPost != null) {
                httpPost.abort();
                httpPost = null;
            }
            Log.e("Utils:", "sendMessagePOST:NullPointException");
        } else {
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            L("Utils", "statusCode:" + statusCode);
            // Only 200 counts. A 404 or 500 reply is logged with its code, and the method returns
            // the empty string without reading the body.
            if (statusCode == HttpStatus.SC_OK) {
                try {
                    responMessage = EntityUtils.toString(httpResponse.getEntity());
                } catch (ParseException parseException) {
                    if (httpPost != null) {
                        httpPost.abort();
                        httpPost = null;
                    }
                    parseException.printStackTrace();
                    Log.e("Utils:", "sendMessagePOST:ParseException");
                } catch (IOException ioException) {
                    if (httpPost != null) {
                        httpPost.abort();
                        httpPost = null;
                    }
                    ioException.printStackTrace();
                    Log.e("Utils:", "sendMessagePOST:IOException");
                }
            }
        }
        // Releases the connections of this per-call client. It runs once a response was obtained
        // or was null; the early returns above exit before it.
        httpClient.getConnectionManager().shutdown();
        return responMessage;
    }

    /**
     * Same flow as the single-message overload, but sends the given name/value pairs as a UTF-8
     * form body. For example, pairs a=1 and b="x y" become a=1&b=x+y.
     */
    public static String sendMessagePOST(String urlAddress, List<NameValuePair> pairs) {
        String responMessage = "";
        HttpPost httpPost = new HttpPost(urlAddress);
        Utils.httpPost = httpPost;
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
        } catch (UnsupportedEncodingException exception) {
            exception.printStackTrace();
            Log.e("Utils:", "sendMessagePOST:UnsupportedEncodingException");
            return responMessage;
        }

        HttpResponse httpResponse = null;
        HttpClient httpClient = createHttpClient(50 * 1000, 50 * 1000);
        try {
            httpResponse = httpClient.execute(httpPost);
        } catch (ClientProtocolException clientProtocolException) {
            if (httpPost != null) {
                httpPost.abort();
                httpPost = null;
            }
            clientProtocolException.printStackTrace();
            Log.e("Utils:", "sendMessagePOST:ClientProtocolException");
            return responMessage;
        } catch (IOException ioException) {
            if (httpPost != null) {
                httpPost.abort();
                httpPost = null;
            }
            ioException.printStackTrace();
            Log.e("Utils:", "sendMessagePOST:IOException");
            return responMessage;
        } catch (Exception exception) {
            if (httpPost != null) {
                httpPost.abort();
                httpPost = null;
            }
            exception.printStackTrace();
            Log.e("Utils:", "sendMessagePOST:Exception");
            return responMessage;
        }

        if (httpResponse == null) {
            if (httpPost != null) {
                httpPost.abort();
                httpPost = null;
            }
            Log.e("Utils:", "sendMessagePOST:NullPointException");
        } else {
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            L("Utils", "statusCode:" + statusCode);
            if (statusCode == HttpStatus.SC_OK) {
                try {
                    responMessage = EntityUtils.toString(httpResponse.getEntity());
                } catch (ParseException parseException) {
                    if (httpPost != null) {
                        httpPost.abort();
                        httpPost = null;
                    }
                    parseException.printStackTrace();
                    Log.e("Utils:", "sendMessagePOST:ParseException");
                } catch (IOException ioException) {
                    if (httpPost != null) {
                        httpPost.abort();
                        httpPost = null;
                    }
                    ioException.printStackTrace();
                    Log.e("Utils:", "sendMessagePOST:IOException");
                }
            }
        }
        httpClient.getConnectionManager().shutdown();
        return responMessage;
    }

    /**
     * Builds a new client on every call. connTimeOut bounds connection setup and waitTimeOut
     * bounds each socket read, both in milliseconds; 0 means no limit.
     */
    public static HttpClient createHttpClient(final int connTimeOut, final int waitTimeOut) {
        DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
        final HttpParams httpParams = defaultHttpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, connTimeOut);
        HttpConnectionParams.setSoTimeout(httpParams, waitTimeOut);
        return defaultHttpClient;
    }

    /**
     * Creates, configures and shows a new dialog tied to the given context and replaces the static
     * reference. Like any dialog, it has to be shown from the UI thread.
     */
    public static void showProgress(final Context context, final CharSequence progressTitle,
            final CharSequence progressMessage, final boolean cancelAble) {
        dialog = new ProgressDialog(context);
        dialog.setTitle(progressTitle);
        dialog.setMessage(progressMessage);
        dialog.setCancelable(cancelAble);
        dialog.show();
    }

    public static void dismissProgress() {
        // Does nothing when no dialog was ever created or the latest one is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Returns true only when an active network exists and reports itself available. With no
     * connection, getActiveNetworkInfo returns null and the result is false.
     */
    public static boolean checkNetwork(final Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isAvailable();
    }

    private static final String HEXCHARS = "0123456789abcdef";

    /**
     * Turns each byte into two lowercase hex digits, high nibble first. Masking with 0xf0 before
     * the shift drops the sign extension of negative bytes. For example, byte 0xA5 (-91) gives
     * high (0xA5 & 0xf0) >> 4 = 10, which is 'a', and low 5, which is '5', so the output is "a5".
     */
    private static String BytesToHex(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();
        for (byte eachByte : bytes) {
            int high = (eachByte & 0xf0) >> 4;
            stringBuffer.append(HEXCHARS.charAt(high));
            int low = (eachByte) & 0x0f;
            stringBuffer.append(HEXCHARS.charAt(low));
        }
        return stringBuffer.toString();
    }

    /**
     * Hashes the UTF-8 bytes of the string with MD5 and returns the 16-byte digest as 32 lowercase
     * hex characters. Returns null if MD5 or UTF-8 is unavailable. A null input throws
     * NullPointerException, which is not caught here.
     */
    public static String getStringMD5(String string) {
        String result = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("md5");
            byte[] bytes = messageDigest.digest(string.getBytes("utf-8"));
            result = BytesToHex(bytes);
        } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
            noSuchAlgorithmException.printStackTrace();
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            unsupportedEncodingException.printStackTrace();
        }
        return result;
    }

    /**
     * Logs at error level under the given tag, whatever the message's importance.
     */
    public static void L(final String className, final String logcat) {
        Log.e(className, logcat);
    }
}
