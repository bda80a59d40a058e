/*
 * Holds process-wide static SDK settings and logging helpers that the other classes share: debug
 * and test flags, the ad-cache switch, app and content ids, the ad server URL and a string
 * key/value map. Every log line is tagged with SDK_VERSION. Debug output goes to logcat only in
 * debug mode and otherwise goes to ErrorReporter's log. Nothing is synchronized, so each getter
 * returns whatever the last setter stored; AdParameterBuilder.makeAdParams reads the app id,
 * content id and test mode on every request.
 */
package com.kakao.adfit.publisher.impl;

import com.kakao.adfit.common.report.ErrorReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * [SDK common]
 *
 */
public final class AdCommon {

    /* final values */
    public final static String SDK_VERSION = "2.4.2";
    public final static String SERVICE_KEY = "YOUR_SERVICE_KEY";

    /* properties */
    private static String AD_URL = "https://ads.example/imp";
    /**
     * Shared by every caller through set and get. A repeated key overwrites the old value, and get
     * returns null for a key never set.
     */
    private static final Map<String, String> map = new HashMap<String, String>();
    private static boolean isTest = false;
    private static boolean isDebug = false;
    // 광고 캐시는 기본으로 사용함
    private static boolean useAdCache = true;
    /**
     * Stays null until setContentId is called; AdParameterBuilder treats null or empty as "no
     * content id".
     */
    private static String adContentId = null;
    private static String adAppId = null;

    /* Methods */
    protected static void setDebug(boolean debug) {
        AdCommon.isDebug = debug;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static void info(String msg) {
        android.util.Log.i(SDK_VERSION, "[INFO] " + msg);
    }

    public static void warn(String msg) {
        android.util.Log.w(SDK_VERSION, "[WARNING] " + msg);
    }

    public static void error(String msg) {
        android.util.Log.e(SDK_VERSION, "[ERROR] " + msg);
    }

    public static void error(String msg, Throwable e) {
        android.util.Log.e(SDK_VERSION, "[ERROR] " + msg, e);
    }

    /**
     * The "[tag] " prefix is added only for a non-empty tag, and a null tag throws. With debug
     * off, the same text goes to ErrorReporter, so it is still kept.
     */
    public static void debug(String tag, String info) {
        if (isDebug()) {
            android.util.Log.d(SDK_VERSION, ((tag.length() > 0) ? ("[" + tag + "] ") : "") + info);
        } else {
            ErrorReporter.getInstance().log(((tag.length() > 0) ? ("[" + tag + "] ") : "") + info);
        }
    }

    public static void debug(String tag, String info, Throwable e) {
        if (isDebug()) {
            android.util.Log.e(SDK_VERSION, ((tag.length() > 0) ? ("[" + tag + "] ") : "") + info, e);
        } else {
            // Outside debug mode only e.toString() is kept, joined to info with no separator.
            ErrorReporter.getInstance().log(((tag.length() > 0) ? ("[" + tag + "] ") : "") + info + e.toString());
        }
    }

    protected static void set(String key, String value) {
        map.put(key, value);
    }

    protected static String get(String key) {
        return map.get(key);
    }

    public static boolean isTestMode() {
        return isTest;
    }

    protected static void setTestMode(boolean test) {
        AdCommon.isTest = test;
    }

    public static void setUseAdCache(boolean value) {
        AdCommon.useAdCache = value;
    }

    public static boolean isUseAdCache() {
        return AdCommon.useAdCache;
    }

    public static String getAppId() {
        return adAppId;
    }

    public static void setAppId(String appId) {
        AdCommon.adAppId = appId;
    }

    public static String getContentId() {
        return adContentId;
    }

    public static void setContentId(String contentId) {
        AdCommon.adContentId = contentId;
    }

    public static String getAdUrl() {
        return AD_URL;
    }

    protected static void setAdUrl(String AdUrl) {
        AD_URL = AdUrl;
    }
}
