/*
 * Runs AdInterstitialExampleActivity against the server from StandIn. With an ad available, it
 * checks that the started AdInterstitialActivity carries HTML naming the client id, that its web
 * view loads that HTML, that a second onPageStarted ends the first load's watcher thread with no
 * error callback, and that the close button finishes the ad and the host then shows "closed". With
 * no ad, the host must report the no-ad error and start nothing. The host's status is read from
 * the TextView at the root of its content view.
 */
package com.kakao.adfit.publisher.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bravitra.agplove53.y2014.nyjbus.server.StandIn;
import com.bravitra.agplove53.y2014.nyjbus.server.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AdInterstitialExampleActivityTest {

    /**
     * Shared by both tests, so each sets setNoAd before building the host.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandIn.start();
    }

    @Test
    public void exampleShowsStandInAdAndReportsClose() throws Exception {
        server.setNoAd(false);
        ActivityController<AdInterstitialExampleActivity> host =
                Robolectric.buildActivity(AdInterstitialExampleActivity.class).setup();
        Intent shown = null;
        // Polls up to 200 × 50 ms, about 10 s, for the host to start the ad activity.
        for (int i = 0; i < 200 && shown == null; i++) {
            shown = shadowOf(host.get()).getNextStartedActivity();
            if (shown == null) Thread.sleep(50);
        }
        assertNotNull("no ad shown", shown);
        assertEquals(AdInterstitialActivity.class.getName(), shown.getComponent().getClassName());
        String html = shown.getStringExtra("com.kakao.adfit.publisher.content");
        assertTrue(html, html.contains("AD " + AdInterstitialExampleActivity.CLIENT_ID));

        ActivityController<AdInterstitialActivity> ad = Robolectric.buildActivity(AdInterstitialActivity.class, shown).setup();
        // Child 0 of this root is the web view and child 1 the close button.
        ViewGroup root = (ViewGroup) ((ViewGroup) ad.get().findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) root.getChildAt(0)).getLastLoadDataWithBaseURL();
        assertEquals("http://ad-display.example/", page.baseUrl);
        assertEquals(html, page.data);

        AdWebView view = ad.get().getAdView();
        String[] error = {null};
        view.setOnErrorListener((what, reason) -> error[0] = what + " " + reason);
        WebViewClient client = shadowOf((WebView) view).getWebViewClient();
        client.onPageStarted(view, page.baseUrl, null);
        // The first onPageStarted starts a thread with this name; get throws if none was started.
        Thread watcher = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("CheckIfContentDelayLoading")).findFirst().get();
        client.onPageStarted(view, page.baseUrl + "next", null); // a redirect cancels the first load watcher
        // join blocks until the watcher ends, so the test hangs unless the second page start stops
        // it.
        watcher.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(error[0]);
        client.onPageFinished(view, page.baseUrl + "next");

        root.getChildAt(1).performClick(); // close button
        assertTrue(ad.get().isFinishing());
        // The full teardown lets the ad report its close; idling then delivers the status change
        // to the host.
        ad.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("closed", status(host.get()));
    }

    @Test
    public void noAdAnswerReportsFailureToListener() throws Exception {
        server.setNoAd(true);
        Activity host = Robolectric.buildActivity(AdInterstitialExampleActivity.class).setup().get();
        // Loops while the status still reads "loading", up to about 10 s.
        for (int i = 0; i < 200 && status(host).equals("loading"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("failed: " + AdError.AD_DOWNLOAD_ERROR_NOAD, status(host));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    private static String status(Activity activity) {
        return ((TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }
}
