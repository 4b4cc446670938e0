// Stand-in for xUtils 2's com.lidroid.xutils.http.ResponseStream, written for this project's callers:
// the body of a successful HttpUtils.sendSync, already read from the connection.
package com.lidroid.xutils.http;

import java.io.IOException;

public final class ResponseStream {

    private final String body;

    public ResponseStream(String body) {
        this.body = body;
    }

    public String readString() throws IOException {
        return body;
    }
}
