package com.kakao.adfit.publisher.impl;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.kakao.adfit.publisher.AdInterstitial;
import com.kakao.adfit.publisher.AdView;

/**
 * Example host of an interstitial ad: creates AdInterstitial, loads one ad, which the library shows
 * in AdInterstitialActivity until the user closes it. In this package because AdCommon.setAdUrl and
 * setTestMode are package-visible.
 */
public class AdInterstitialExampleActivity extends Activity {
    private static final String TAG = AdInterstitialExampleActivity.class.getSimpleName();

    static final String CLIENT_ID = "TEST-CLIENT-ID";
    // The ad server over http, so the JVM's http proxy settings lead to the stand-in server.
    static final String AD_URL = "http://ads.example/imp";

    private TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusView = new TextView(this);
        setContentView(statusView);

        AdCommon.setAdUrl(AD_URL);
        // Test ads, and no 300 s wait between loads.
        AdCommon.setTestMode(true);

        AdInterstitial interstitial = new AdInterstitial(this, CLIENT_ID);
        interstitial.setOnAdLoadedListener(new AdView.OnAdLoadedListener() {
            @Override
            public void OnAdLoaded() {
                // loader thread
                AdCommon.info(TAG + ": ad loaded");
            }
        });
        interstitial.setOnAdFailedListener(new AdView.OnAdFailedListener() {
            @Override
            public void OnAdFailed(AdError error, String message) {
                AdCommon.info(TAG + ": ad failed: " + message);
                statusView.setText("failed: " + message);
            }
        });
        interstitial.setOnAdClosedListener(new AdView.OnAdClosedListener() {
            @Override
            public void OnAdClosed() {
                AdCommon.info(TAG + ": ad closed");
                statusView.setText("closed");
            }
        });
        statusView.setText("loading");
        interstitial.loadAd();
    }
}
