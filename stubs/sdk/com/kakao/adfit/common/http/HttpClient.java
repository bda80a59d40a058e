// Stand-in for Kakao AdFit's HttpClient: plain HttpURLConnection requests (the JVM proxy settings apply).
package com.kakao.adfit.common.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpClient {

    private static final int TIMEOUT_MILLIS = 10000;

    public HttpClient(Context context) {
    }

    public Request get(String url) {
        return new Request("GET", url);
    }

    public Request post(String url) {
        return new Request("POST", url);
    }

    public static class Request {
        private final String method;
        private final String url;
        private final Map<String, String> headers = new LinkedHashMap<String, String>();
        private byte[] body;

        Request(String method, String url) {
            this.method = method;
            this.url = url;
        }

        public Request header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Request body(byte[] data, String contentType) {
            this.body = data;
            headers.put("Content-Type", contentType);
            return this;
        }

        public HttpResponse execute() throws IOException {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                conn.setRequestMethod(method);
                conn.setConnectTimeout(TIMEOUT_MILLIS);
                conn.setReadTimeout(TIMEOUT_MILLIS);
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
                if (body != null) {
                    conn.setDoOutput(true);
                    OutputStream out = conn.getOutputStream();
                    out.write(body);
                    out.close();
                }
                int code = conn.getResponseCode();
                InputStream in = (code >= 400) ? conn.getErrorStream() : conn.getInputStream();
                return new HttpResponse(code, (in == null) ? null : readAll(in));
            } finally {
                conn.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
