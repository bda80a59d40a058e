// Stand-in for Kakao AdFit's HttpRequest: a fire-and-forget GET on a background thread.
package com.kakao.adfit.common.http;

import android.content.Context;

public class HttpRequest {

    private final Context context;
    private String url;

    public HttpRequest(Context context) {
        this.context = context;
    }

    public HttpRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public void send() {
        final String target = url;
        new Thread("HttpRequest") {
            public void run() {
                try {
                    new HttpClient(context).get(target).execute();
                } catch (Exception e) {
                    // result ignored
                }
            }
        }.start();
    }
}
