// Stand-in for Kakao AdFit's ConsentManager: no consent was ever given here, so not accepted.
package com.kakao.adfit.common.util;

public class ConsentManager {

    private static final ConsentInfo CONSENT = new ConsentInfo(false);

    public static ConsentInfo getConsent() {
        return CONSENT;
    }
}
