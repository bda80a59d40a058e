// Stand-in for the Adlib floating icon ad: never fills and shows nothing.
package com.mocoplex.adlib;

import android.content.Context;

import kr.co.gapping.GappingAdListener;
import kr.co.gapping.GappingConstans;

public class AdlibIconAd {

    public AdlibIconAd(Context context, String key) {
    }

    public void setTestMode(boolean testMode) {
    }

    public void setAlign(GappingConstans.FloatingAlign align) {
    }

    /**
     * Listener dropped, so, unlike the real ad, no callback ever fires.
     */
    public void setAdListener(GappingAdListener listener) {
    }

    public void loadAd() {
    }

    public void reloadAd() {
    }

    public void resumeAd() {
    }

    public void pauseAd() {
    }

    public void destroyAd() {
    }
}
