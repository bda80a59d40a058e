// Stand-in for Kakao AdFit's HttpResponse: status code and the whole body read by HttpClient.
package com.kakao.adfit.common.http;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class HttpResponse {

    private final int statusCode;
    private final byte[] body;

    HttpResponse(int statusCode, byte[] body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public InputStream getContent() {
        return (body == null) ? null : new ByteArrayInputStream(body);
    }
}
