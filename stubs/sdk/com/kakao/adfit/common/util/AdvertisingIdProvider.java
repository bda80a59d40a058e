// Stand-in for Kakao AdFit's AdvertisingIdProvider: a fixed id, tracking not limited (no Play services).
package com.kakao.adfit.common.util;

import android.content.Context;

public class AdvertisingIdProvider {

    private static final AdvertisingIdInfo INFO = new AdvertisingIdInfo("00000000-0000-0000-0000-000000000000", false);

    public static AdvertisingIdInfo getInfo(Context context) {
        return INFO;
    }
}
