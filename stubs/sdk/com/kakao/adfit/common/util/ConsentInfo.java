// Stand-in for Kakao AdFit's ConsentInfo (whether the user accepted ad personalisation).
package com.kakao.adfit.common.util;

public class ConsentInfo {

    private final boolean accepted;

    ConsentInfo(boolean accepted) {
        this.accepted = accepted;
    }

    public boolean isAccepted() {
        return accepted;
    }
}
