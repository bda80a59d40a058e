/*
 * Fetches ad items over HTTP and turns the JSON reply into AdItem objects. loadAds sets the state
 * to BODY and calls requestAds, which uses POST when params are non-null and GET otherwise.
 * executeGet and executePost store the HTTP status in responseCode, and requestAds rejects a null
 * response, a non-200 status or a null body before passing the stream to parseAds. Every failure
 * path resets the shared state to NONE and surfaces as an AdException, thrown unchecked through
 * rethrow. loadAds returns the list only when the state was not reset and the first item is
 * non-null, and returns null otherwise.
 */
package com.kakao.adfit.publisher.impl;

import android.content.Context;
import android.util.Log;

import com.kakao.adfit.common.http.HttpClient;
import com.kakao.adfit.common.http.HttpResponse;
import com.kakao.adfit.common.util.QueryBuilder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdFetcher {

    private final String logTag = getClass().getSimpleName();
    private final Context context;

    /**
     * Last HTTP status seen. A request that throws leaves the previous value in place, which is
     * why requestAds checks for a null response before reading it.
     */
    private int responseCode = 0;

    /**
     * Shared progress flag. loadAds sets it before the request, the failure paths reset it, and
     * loadAds reads it afterwards to decide the result.
     */
    private DownloadProcess state = DownloadProcess.PROCESS_DOWNLOAD_AD_NONE;

    protected AdFetcher(final Context context) {
        this.context = context;
    }

    protected HttpResponse executeGet(final String requestUrl) {
        final HttpClient request = new HttpClient(context);
        try {


            // Any exception from building or running the request is caught below. It is logged,
            // the state is reset, and null is returned, which requestAds turns into an HTTPFAILED
            // error.
            HttpResponse response = request.get(requestUrl).execute();
            this.responseCode = response.getStatusCode();

            return response;
        } catch (Exception e) {

            AdCommon.debug(logTag, e.toString(), e);
            setState(DownloadProcess.PROCESS_DOWNLOAD_AD_NONE);
            return null;

        }
    }

    protected HttpResponse executePost(final String requestUrl, Map<String, Object> params) {
        final HttpClient request = new HttpClient(context);
        try {
            // The params map is encoded by QueryBuilder into the form body. getBytes() uses the
            // platform default charset.
            HttpResponse response = request.post(requestUrl)
                    .header("X-SDK-Version", "2.4.2")
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .body(QueryBuilder.build(params).toString().getBytes(), "application/x-www-form-urlencoded")
                    .execute();

            this.responseCode = response.getStatusCode();

            return response;
        } catch (Exception e) {

            AdCommon.debug(logTag, e.toString(), e);
            setState(DownloadProcess.PROCESS_DOWNLOAD_AD_NONE);
            return null;

        }
    }

    protected DownloadProcess getState() {
        return state;
    }

    public List<AdItem> parseAds(final InputStream is) {
        List<AdItem> result = new ArrayList<AdItem>();

        JSONObject status;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String word;


            // readLine strips line breaks, so the lines are joined with no separator before
            // parsing.
            while ((word = reader.readLine()) != null) {
                sb.append(word);
            }

            JSONObject root = new JSONObject(sb.toString());

            status = root.getJSONObject("status");

            Log.d("json", sb.toString());

            // This status code comes from the JSON body and is separate from the HTTP status. A
            // code of 200 parses the ads, 301 means no ad, and any other code returns an empty
            // list.
            if (status.getInt("code") == 200) {

                JSONObject resObj = root.getJSONObject("impResponse");

                // When totalAds is 0, only the "320x480" slot size raises NOAD. Other sizes fall
                // through to the loop and produce an empty list.
                if(resObj.getInt("totalAds") == 0) {
                    JSONObject slot = resObj.getJSONObject("slot");
                    if(slot.getString("size").equals("320x480")) {
                        throw new AdException(AdError.AD_DOWNLOAD_ERROR_NOAD, AdError.AD_DOWNLOAD_ERROR_NOAD.toString());
                    }
                }

                JSONArray adsArray = resObj.optJSONArray("ads");


                // A missing "ads" array ends the loop at once, and optString fills any missing
                // field with an empty string.
                for (int i = 0; adsArray != null && i < adsArray.length(); i++) {
                    JSONObject adsObj = adsArray.getJSONObject(i);
                    AdItem adItemObj = new AdItem();

                    adItemObj.setHtml(adsObj.optString("html"));
                    adItemObj.setTrackingUrl(adsObj.optString("turl"));
                    adItemObj.setViewableImpressionUrl(adsObj.optString("vimpUrl"));

                    result.add(adItemObj);

                }
            } else if(status.getInt("code") == 301) {
                throw new AdException(AdError.AD_DOWNLOAD_ERROR_NOAD, AdError.AD_DOWNLOAD_ERROR_NOAD.toString());

            }

        } catch (Exception e) {
            // JSON errors, missing required keys and AdExceptions propagate unchanged. requestAds
            // then wraps anything that is not an AdException as HTTPFAILED.
            throw rethrow(e);
        }
        return result;
    }

    protected void setState(DownloadProcess state) {
        this.state = state;
    }

    protected int getResponseCode() {
        AdCommon.debug(logTag, "Response Code : " + responseCode);
        return responseCode;
    }

    public List<AdItem> requestAds(final String requestUrl, Map<String, Object> params) {


        List<AdItem> result;
        try {

            HttpResponse response;
            if (params != null) {
                response = executePost(requestUrl, params);
            } else {
                response = executeGet(requestUrl);
            }

            if (response == null) {
                setState(DownloadProcess.PROCESS_DOWNLOAD_AD_NONE);

                final AdException requestBody = new AdException(AdError.AD_DOWNLOAD_ERROR_HTTPFAILED, "server doesn't response");
                AdCommon.debug(logTag, "requestBody", requestBody);
                throw requestBody;
            } else if (getResponseCode() != 200) {

                setState(DownloadProcess.PROCESS_DOWNLOAD_AD_NONE);
                final AdException requestBody = new AdException(AdError.AD_DOWNLOAD_ERROR_HTTPFAILED, "server doesn't response : " + this.getResponseCode());
                AdCommon.debug(logTag, "requestBody", requestBody);
                throw requestBody;

            }// get result
            else {
                final InputStream is = response.getContent();
                if (is != null) {


                    result = parseAds(is);


                } else {
                    setState(DownloadProcess.PROCESS_DOWNLOAD_AD_NONE);

                    final AdException requestBody = new AdException(AdError.AD_DOWNLOAD_ERROR_NOAD);
                    AdCommon.debug(logTag, "requestBody", requestBody);
                    throw requestBody;
                }
            }
        } catch (Exception e) {
            // This also catches the AdExceptions thrown above. They are logged a second time and
            // rethrown as they are, with their error kept.
            setState(DownloadProcess.PROCESS_DOWNLOAD_AD_NONE);

            AdException requestBody;
            if (e instanceof AdException) {
                requestBody = (AdException) e;
            } else {
                requestBody = new AdException(AdError.AD_DOWNLOAD_ERROR_HTTPFAILED, e.toString());
            }

            AdCommon.debug(logTag, "requestBody", requestBody);
            throw rethrow(requestBody);
        }

        return result;
    }

    public List<AdItem> loadAds(final String requestUrl, Map<String, Object> params) throws AdException {
        try {
            // requestAds throws AdException without declaring it; this lets the catch below compile
            if (false) {
                throw (AdException) null;
            }
            setState(DownloadProcess.PROCESS_DOWNLOAD_AD_BODY);
            List<AdItem> result = requestAds(requestUrl, params);

            // On success requestAds leaves the state at BODY. For example, a JSON status of 500
            // yields an empty list, so this branch resets the state to NONE and the method returns
            // null.
            if (getState() != DownloadProcess.PROCESS_DOWNLOAD_AD_NONE && result.size() >= 1 && result.get(0) != null) {
                setState(DownloadProcess.PROCESS_DOWNLOAD_AD_FINISH);
            } else {
                setState(DownloadProcess.PROCESS_DOWNLOAD_AD_NONE);
                result = null;
            }

            return result;
        } catch (AdException e) {
            AdCommon.debug(logTag, e.toString());
            throw e;
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so nothing is checked here. The declared RuntimeException return
        // type lets callers write "throw rethrow(e)", although the method itself never returns
        // normally.
        throw (T) thrown;
    }

    /**
     * NONE marks idle or failed, BODY is set while a request runs, and FINISH is set after a
     * non-empty result.
     */
    enum DownloadProcess {
        PROCESS_DOWNLOAD_AD_NONE,
        PROCESS_DOWNLOAD_AD_BODY,
        PROCESS_DOWNLOAD_AD_FINISH,
    }

}
