// Stand-in for xUtils 2's com.lidroid.xutils.exception.HttpException, written for this project's callers.
// The code is the HTTP status of a failed request, 0 for an I/O error, or an app-chosen code.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private final int exceptionCode;

    public HttpException(int exceptionCode) {
        this.exceptionCode = exceptionCode;
    }

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
