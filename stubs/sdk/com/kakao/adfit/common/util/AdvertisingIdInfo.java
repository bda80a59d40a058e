// Stand-in for Kakao AdFit's AdvertisingIdInfo (advertising id and limit-tracking flag).
package com.kakao.adfit.common.util;

public class AdvertisingIdInfo {

    private final String id;
    private final boolean limitAdTracking;

    AdvertisingIdInfo(String id, boolean limitAdTracking) {
        this.id = id;
        this.limitAdTracking = limitAdTracking;
    }

    public String getId() {
        return id;
    }

    public boolean isLimitAdTrackingEnabled() {
        return limitAdTracking;
    }
}
