// Stand-in for the Adlib banner manager: never fills, shows nothing and sends nothing to the ads handler.
package com.mocoplex.adlib;

import android.app.Activity;
import android.os.Handler;

public class AdlibManager {

    public AdlibManager(String key) {
    }

    public void onCreate(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void setAdsContainer(int viewId) {
    }

    public void setAdsHandler(Handler handler) {
    }

    public void setAdlibTestMode(boolean testMode) {
    }
}
