// Stand-in for Kakao AdFit's in-app browser: a plain WebView that opens the String extra "inAppBrowserUrl".
package com.kakao.adfit.common.inappbrowser.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class IABActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra("inAppBrowserUrl");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
