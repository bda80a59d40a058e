/*
 * Answers each widget collection request by logging the widget id and returning a new
 * StationThreeRemoteViewsFactory built from the application context and the request intent.
 */
package com.bravitra.agplove53.y2014.nyjbus.parser;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViewsService;

import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;

public class WidgetStationThreeService extends RemoteViewsService {
    public static String TAG = "WidgetStationThreeService";

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent){
        // Falls back to 0 when the intent has no widget id; the value is only logged.
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        AppLog.info(TAG, "WidgetStationThreeService onGetViewFactory " + appWidgetId);

        return new StationThreeRemoteViewsFactory(this.getApplicationContext(),intent);
    }

}
