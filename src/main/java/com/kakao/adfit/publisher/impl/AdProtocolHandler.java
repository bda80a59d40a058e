/*
 * Sends one ad request through AdFetcher and returns its first AdItem or throws an AdException.
 * The checks run in this order: a status other than 200 gives HTTPFAILED; a null or empty list, or
 * a null first item, gives NOAD; a fetcher state other than finished gives INVALIDAD with the
 * item's text as the message.
 */
package com.kakao.adfit.publisher.impl;

import android.content.Context;

import com.kakao.adfit.common.util.FormEncoder;

import java.util.List;
import java.util.Map;

/**
 * [SDK protocol handler]
 *
 */
public final class AdProtocolHandler {

    /* Attributes */
    private final static String TAG = AdProtocolHandler.class.getSimpleName();

    /**
     * 광고서버에 요청하고 첫 번째 광고를 리턴
     */
    public static AdItem requestAd(final Context ctx, String url, Map<String, Object> params) throws AdException {
        AdFetcher fetcher = new AdFetcher(ctx);
        // The full URL with form-encoded parameters goes through AdCommon.debug, which writes it
        // to ErrorReporter's log when debug mode is off.
        AdCommon.debug(TAG, "URL : " + url + "?" + FormEncoder.encode(params));
        List<AdItem> _items = fetcher.loadAds(url, params);

        if (fetcher.getResponseCode() != 200) {
            throw new AdException(AdError.AD_DOWNLOAD_ERROR_HTTPFAILED);
        }
        if (_items == null || _items.size() < 1) {
            throw new AdException(AdError.AD_DOWNLOAD_ERROR_NOAD);
        }

        // Only the first item is used; any further items are ignored.
        AdItem item = _items.get(0);
        if (item == null) {
            throw new AdException(AdError.AD_DOWNLOAD_ERROR_NOAD);
        }

        if (fetcher.getState() != AdFetcher.DownloadProcess.PROCESS_DOWNLOAD_AD_FINISH) {
            throw new AdException(AdError.AD_DOWNLOAD_ERROR_INVALIDAD, item.toString());
        }

        return item;
    }
}
