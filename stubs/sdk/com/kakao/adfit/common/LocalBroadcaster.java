// Stand-in for Kakao AdFit's LocalBroadcaster (receiver side of its in-process broadcast bus).
package com.kakao.adfit.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class LocalBroadcaster {

    private final LocalBroadcastManager bus;

    private LocalBroadcaster(Context context) {
        this.bus = LocalBroadcastManager.getInstance(context);
    }

    public static LocalBroadcaster getInstance(Context context) {
        return new LocalBroadcaster(context);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        bus.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        bus.unregisterReceiver(receiver);
    }
}
