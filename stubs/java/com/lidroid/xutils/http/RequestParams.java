// Stand-in for xUtils 2's com.lidroid.xutils.http.RequestParams, written for this project's callers.
// String parameters only: a UTF-8 form body (application/x-www-form-urlencoded), or the query string of a GET.
// With a File parameter: a multipart/form-data body (UTF-8 text parts, the file under its own name).
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
    private final List<Object[]> fileParams = new ArrayList<Object[]>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String name, File file) {
        fileParams.add(new Object[] { name, file });
    }

    /** The string parameters, URL-encoded in UTF-8, for a GET. */
    public String getQueryString() {
        return URLEncodedUtils.format(bodyParams, StandardCharsets.UTF_8);
    }

    /** The body of a POST: a form, or multipart when a File was added. */
    public HttpEntity getEntity() {
        if (fileParams.isEmpty()) {
            return new UrlEncodedFormEntity(bodyParams, StandardCharsets.UTF_8);
        }
        MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(StandardCharsets.UTF_8);
        ContentType text = ContentType.create("text/plain", StandardCharsets.UTF_8);
        for (NameValuePair p : bodyParams) {
            builder.addTextBody(p.getName(), p.getValue() == null ? "" : p.getValue(), text);
        }
        for (Object[] f : fileParams) {
            File file = (File) f[1];
            builder.addBinaryBody((String) f[0], file, ContentType.APPLICATION_OCTET_STREAM, file.getName());
        }
        return builder.build();
    }
}
