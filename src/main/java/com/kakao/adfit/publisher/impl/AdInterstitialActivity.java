/*
 * Full-screen activity that shows an interstitial ad in an AdWebView over a translucent black
 * background, with a close button in the top-right corner. onCreate builds the layout, loads the
 * HTML passed in the content intent extra and broadcasts the show action. onDestroy broadcasts the
 * dismiss action and tears down the web view. A single tap on the ad sends a click-tracking
 * request to the contentTraceUrl extra with the tap position appended. Both the close button and
 * the web view's close callback finish the activity, and onPause/onResume reach the web view's own
 * pause and resume through reflection.
 */
package com.kakao.adfit.publisher.impl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.kakao.adfit.common.BroadcastManager;
import com.kakao.adfit.common.http.HttpRequest;
import com.kakao.adfit.common.util.DisplayUtils;
import com.kakao.adfit.common.util.ImageResource;

public class AdInterstitialActivity extends Activity implements ViewTreeObserver.OnGlobalLayoutListener {
    private static final String TAG = AdInterstitialActivity.class.getSimpleName();

    public static final String ACTION_INTERSTITIAL_DISMISS = "com.kakao.adfit.publisher.action.interstitial.dismiss";
    public static final String ACTION_INTERSTITIAL_SHOW = "com.kakao.adfit.publisher.action.interstitial.show";

    private static final float CLOSE_BUTTON_SIZE = 50f;
    private static final float CLOSE_BUTTON_MARGIN = 8f;

    private AdWebView adView;
    private ImageView closeButton;
    private RelativeLayout rootLayout;

    /**
     * 광고 클릭 트래킹 URL호출
     *
     * @param traceUrl : 클릭 트래킹 URL 문자열
     */
    private void sendClickTrace(String traceUrl) {
        // A null or empty URL is skipped. Any exception from building or sending the request is
        // swallowed, so a tracking failure does not affect the ad.
        if (traceUrl != null && traceUrl.length() > 0) {
            AdCommon.debug(TAG, "Ad Click Trace Request URL : " + traceUrl);
            try {
                new HttpRequest(this)
                        .setUrl(traceUrl)
                        .send();
            } catch (Exception e) {
                // ignore exception
            }
        }
    }

    /**
     * The button is created once and then reused. Removing it before adding it lets repeat calls
     * place it again without it already having a parent. rootLayout must already exist, so this
     * runs after onCreate builds it.
     */
    protected void addCloseButton() {
        if (closeButton == null) {
            closeButton = new ImageButton(this);
            closeButton.setImageBitmap(ImageResource.CLOSE_BUTTON.getBitmap(this));
            closeButton.setBackgroundDrawable(null);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            closeButton.setId(android.R.drawable.ic_menu_close_clear_cancel);
            closeButton.setContentDescription("광고 닫기");
        }

        float density = getResources().getDisplayMetrics().density;
        // Converts dp to px with rounding; at density 2.0 the 50dp size gives (int) 100.5 = 100 px
        // and the 8dp margin gives (int) 16.5 = 16 px.
        int buttonSizePx = (int) (CLOSE_BUTTON_SIZE * density + 0.5f);
        int nMarginPx = (int) (CLOSE_BUTTON_MARGIN * density + 0.5f);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonSizePx, buttonSizePx);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(nMarginPx, 0, nMarginPx, 0);
        rootLayout.removeView(closeButton);
        rootLayout.addView(closeButton, params);
    }

    protected void removeCloseButton() {
        rootLayout.removeView(closeButton);
    }

    /**
     * Every call builds a new AdWebView and stores it in adView, which the listeners, onPause,
     * onResume and onDestroy all use. onCreate calls it once. A missing content extra leaves the
     * view empty.
     */
    public AdWebView getAdView() {
        String content = getIntent().getStringExtra("com.kakao.adfit.publisher.content");
        final String contentTraceUrl = getIntent().getStringExtra("com.kakao.adfit.publisher.contentTraceUrl");

        adView = new AdWebView(this, true);
        adView.setVisibility(View.VISIBLE);
        adView.setOnReadyListener(new AdWebView.OnReadyListener() {
            @Override
            public void onReady() {
                AdInterstitialActivity.this.adView.setVisibility(View.VISIBLE);
            }
        });
        adView.setOnCloseListener(new AdWebView.OnCloseListener() {
            @Override
            public void onClose() {
                AdInterstitialActivity.this.finish();
            }
        });
        adView.setOnGestureSingleTapUpListener(new AdWebView.OnSingleTapUpListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                boolean isValidEvent = adView instanceof AdWebView && adView.isClickable() &&
                        e.getX() >= 0 && e.getY() >= 0;
                if (isValidEvent) {
                    // 탭 좌표(dp)를 oxy 파라미터로 추가
                    String oxy = "&oxy=" + DisplayUtils.pxToDp(e.getX(), adView.getContext()) + "x" + DisplayUtils.pxToDp(e.getY(), adView.getContext());
                    if (contentTraceUrl != null && contentTraceUrl.startsWith("http") && contentTraceUrl.indexOf("?") > -1) {
                        // 기존 oxy 파라미터는 제거
                        String url = contentTraceUrl;
                        if (contentTraceUrl.indexOf("oxy") > -1) {
                            url = contentTraceUrl.split("&oxy")[0];
                        }
                        sendClickTrace(url + oxy);
                    }
                }
                // Every tap is reported as handled, whether or not a trace was sent.
                return true;
            }
        });

        // The web view's cache follows the SDK-wide setting from AdCommon.
        adView.setCache(AdCommon.isUseAdCache());
        if (content != null) adView.loadAdContent(content);
        return adView;
    }

    @TargetApi(11)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        rootLayout = new RelativeLayout(this);
        // Alpha 176 of 255, so the black backdrop is about 69% opaque.
        rootLayout.setBackgroundColor(Color.argb(176, 0, 0, 0));
        RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        adViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The ad view is added before the close button, so the button, added later in the
        // RelativeLayout, is drawn above the ad.
        rootLayout.addView(getAdView(), adViewLayoutParams);
        setContentView(rootLayout);
        addCloseButton();

        // Broadcast interstitial show event
        Intent intent = new Intent();
        intent.setAction(ACTION_INTERSTITIAL_SHOW);
        // Receivers registered with BroadcastManager for ACTION_INTERSTITIAL_SHOW learn that the
        // ad is on screen; onDestroy sends the matching dismiss action.
        BroadcastManager.getInstance(this).sendBroadcast(intent);
        // The hardware acceleration flag exists only from API 11, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    @Override
    protected void onDestroy() {

        // Broadcast interstitial dismiss event
        Intent intent = new Intent();
        intent.setAction(ACTION_INTERSTITIAL_DISMISS);
        BroadcastManager.getInstance(this).sendBroadcast(intent);

        // The ad view is detached from its parent before destroy. Any failure is ignored so that
        // the layout is still cleared and super.onDestroy still runs.
        try {
            if (adView != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
                adView.destroy();
            }
        } catch (Exception e) {
            // ignore exception
        }

        rootLayout.removeAllViews();
        super.onDestroy();
        finish();
    }

    @Override
    public void onGlobalLayout() {
        adView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The lookup finds only methods declared directly on WebView. If the reflective call
            // fails, the exception is ignored and the web view is not paused; onResume handles it
            // the same way.
            WebView.class.getDeclaredMethod("onPause").invoke(adView);
        } catch (Exception e) {
            // ignore exception
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            WebView.class.getDeclaredMethod("onResume").invoke(adView);
        } catch (Exception e) {
            // ignore exception
        }
    }
}
