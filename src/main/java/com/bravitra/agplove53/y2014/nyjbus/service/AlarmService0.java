package com.bravitra.agplove53.y2014.nyjbus.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;

/**
 * One arrival alarm slot. StationRealDialog starts it when no instance of this class is
 * running, with the alarm extras and ALARM_SERVICE_CLASS_NAME set to 900000.
 */
public class AlarmService0 extends Service {
    public static String TAG = "";

    RouteRealTimeTask routeTimer = null;

    @Override
    public IBinder onBind(Intent arg0) {
        AppLog.info(TAG, this.getClass().getSimpleName() + ".java_onBind(63) :");
        return null;
    }

    @Override
    public void onCreate() {
        TAG = this.getClass().getSimpleName();
        AppLog.info(TAG, this.getClass().getSimpleName() + ".java** onCreate # " + ":start");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.info(TAG, this.getClass().getSimpleName() + ".java** onDestroy # " + ": onDestroy");

        // routeTimer stays null until onStartCommand has run.
        if (routeTimer != null) {
            routeTimer.stopTimer();
            routeTimer = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.info(TAG, this.getClass().getSimpleName() + ".java" + "**" + " onStartCommand # " + ":");
        CommonUtil.printInent(intent);

        routeTimer = new RouteRealTimeTask(this, intent);
        routeTimer.callRouteRealTimeThread();

        // Not sticky: a killed service is not recreated, so intent is never null here.
        return START_NOT_STICKY;
    }

}
