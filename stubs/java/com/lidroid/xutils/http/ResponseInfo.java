// Stand-in for xUtils 2's com.lidroid.xutils.http.ResponseInfo, written for this project's callers:
// the HTTP status code and the body of a finished request.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    public final int statusCode;
    public final T result;

    public ResponseInfo(int statusCode, T result) {
        this.statusCode = statusCode;
        this.result = result;
    }
}
