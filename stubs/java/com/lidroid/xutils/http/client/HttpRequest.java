// Stand-in for xUtils 2's com.lidroid.xutils.http.client.HttpRequest, written for this project's callers:
// only the HttpMethod enum, with the two methods the app sends.
package com.lidroid.xutils.http.client;

public final class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        GET, POST
    }
}
