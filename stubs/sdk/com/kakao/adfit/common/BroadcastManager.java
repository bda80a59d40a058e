// Stand-in for Kakao AdFit's BroadcastManager (sender side of the same bus as LocalBroadcaster).
package com.kakao.adfit.common;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class BroadcastManager {

    private final LocalBroadcastManager bus;

    private BroadcastManager(Context context) {
        this.bus = LocalBroadcastManager.getInstance(context);
    }

    public static BroadcastManager getInstance(Context context) {
        return new BroadcastManager(context);
    }

    public void sendBroadcast(Intent intent) {
        bus.sendBroadcast(intent);
    }
}
