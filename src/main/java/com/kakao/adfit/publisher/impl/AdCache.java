package com.kakao.adfit.publisher.impl;

/**
 * [SDK cache]
 * 광고 메모리 캐시 클래스
 */
public final class AdCache {
    private final static String TAG = AdCache.class.getSimpleName();
    /**
     * A single process-wide slot. A cacheTime of 0 means nothing has been stored yet.
     */
    private static long cacheTime = 0;
    private static AdItem cachedAd = null;

    /**
     * 캐시 저장 시각
     *
     * @return cache time
     */
    protected static long getCacheTime() {
        return cacheTime;
    }

    /**
     * 저장되어 있는 광고 메모리 캐시가 유효한 시간동안 유효한 데이터인지 확인 후 캐시 데이터가 있는 경우에 사용
     *
     * @param input_sec (int) 광고 유효시간(second 단위)
     * @return 캐시 데이터 또는 null값 리턴
     */
    public static AdItem getCachedAd(final int input_sec) {
        long system_time = System.currentTimeMillis();
        final AdItem cacheItem;
        // The age is truncated to whole seconds, so with input_sec 60 an entry 59.9s old is still
        // returned. An input_sec of zero or less always misses.
        if ((cacheTime != 0) && (((system_time - cacheTime) / 1000) < input_sec)) {
            AdCommon.debug(TAG, "GET CACHED DATA!!");
            cacheItem = cachedAd;
        } else {
            cacheItem = null;
        }
        return cacheItem;
    }

    protected static void putCachedAd(AdItem attachedAd) {
        cacheTime = System.currentTimeMillis();
        cachedAd = attachedAd;
    }

    public static boolean hasCachedAd() {
        // Returns true even when the cached ad has expired.
        return cachedAd != null;
    }
}
