/*
 * Fetches image streams through the base downloader, making up to three attempts while the
 * server's announced length is unknown or larger than the bytes available at once.
 * createConnection records each connection's Content-Length in a concurrent map keyed by URL.
 * getStreamFromNetwork then removes that entry after every fetch, so the two overrides share it
 * per request.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StableImageDownloader extends BaseImageDownloader {

    private static final int MAX_TRY = 3;
    private Map<String, Integer> mContentLengthMap = new ConcurrentHashMap<String, Integer>(10);

    public StableImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        InputStream is = null;
        int contentLength = -1;
        int tryed = 0;
        do {
            if (is != null) {
                is.close();
            }
            is = super.getStreamFromNetwork(imageUri, extra);
            contentLength = mContentLengthMap.remove(imageUri);
            tryed++;
        } while ((contentLength < 0 || is.available() < contentLength) && tryed < MAX_TRY);

        return is;
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection conn = super.createConnection(url, extra);
        mContentLengthMap.put(url, conn.getContentLength());
        return conn;
    }

}
