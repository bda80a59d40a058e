/*
 * Drives a home-screen widget that shows live arrival information for one stop and route. Each
 * widget's settings live in the "widget_pref" shared preferences, under keys that end with the
 * widget id. onReceive sets up context, views and preferences, reads the widget id from the
 * broadcast and dispatches by action. Update broadcasts repaint every instance through initUI,
 * deletion removes the widget's keys, and the reload, alarm and start actions start a fetch, an
 * alarm attempt or an activity launch. StationFetchThread copies the settings into fields, calls a
 * region-specific BusDataParser method and posts a result code to handler, whose
 * UpdateMessageCallback paints the outcome and may open the alarm dialog.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bravitra.agplove53.y2014.nyjbus.exception.ApiErrorMessages;
import com.bravitra.agplove53.y2014.nyjbus.exception.ApiException;
import com.bravitra.agplove53.y2014.nyjbus.parser.BusDataParser;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class WidgetStationTwo extends AppWidgetProvider {

    public static final String TAG = "WidgetStationTwo";
    /**
     * Set at the start of every onReceive. The start action, the handler callback and the fetch
     * thread use it for resources and activity launches, so those paths rely on onReceive having
     * run first on this instance.
     */
    public Context mContext;

    /**
     * Static, so one toast object is shared by all provider instances. onReceive replaces it with
     * a fresh empty toast on each broadcast, and later code only changes its text before showing
     * it.
     */
    public static Toast mToast = null;
    SharedPreferences preferences;
    /**
     * Fetched in onReceive. The callback uses it to push remoteViews for appWidgetId, and initUI
     * gets it as a parameter.
     */
    AppWidgetManager widgetManager;
    ProgressBar progressBar;

    /**
     * The fetch in progress, if any. startFetchThread interrupts it before starting a replacement,
     * and the timeout and generic-error cases of the callback interrupt it when it is still alive.
     */
    StationFetchThread fetchThread;

    /**
     * Holds the result of the last fetch. The fetch thread replaces the whole list, and the
     * callback reads it. Only element 0 is ever read, and an empty list is painted as having no
     * arrival information.
     */
    ArrayList<BaseVo> arrivalInfos = new ArrayList<BaseVo>();

    /**
     * One layout object that every painting path writes into before calling updateAppWidget.
     * onReceive replaces it on each broadcast, so a path must set again every view property it
     * needs.
     */
    RemoteViews remoteViews;
    /**
     * The widget the current broadcast targets, taken from EXTRA_APPWIDGET_ID in onReceive. It
     * stays -1 when the broadcast has no extras, and becomes INVALID_APPWIDGET_ID when extras
     * exist without that key. The fetch path uses it for every preference key, PendingIntent
     * request code and updateAppWidget call.
     */
    int appWidgetId = -1;

    /**
     * Text shown for a failed fetch. The fetch thread clears it at start and sets it before
     * posting code 100, and the timeout case sets it before interrupting. An empty value makes the
     * callback show the generic network texts instead.
     */
    String errorMessage = "";

    /**
     * Built with the constructor that takes no Looper, so messages run on the Looper of the thread
     * that creates the provider. The fetch thread posts result codes here, and
     * UpdateMessageCallback does all the painting.
     */
    Handler handler = new Handler(new UpdateMessageCallback());

    /**
     * This field and the ones below are copies of the widget's preferences, made by the fetch
     * thread at each run. The callback reads them to pick a display branch and build the titles,
     * so they hold useful values only after a fetch has filled them.
     */
    String region;
    String callType;

    String stationId;
    String stationIdSub;
    String stationQr;
    String stationName;
    String stationArea;
    String stationType;
    String stationTemp;
    String stationOrd;

    String routeType;
    String routeId;
    String routeIdSub;
    String routeNumber;
    String routeNumberSub;
    String routeClass;
    String routeDirection;
    String routeArea;
    String routeTemp;

    /**
     * Raw color strings from preferences, parsed with Color.parseColor in the callback. Any value
     * it rejects falls back to transparent.
     */
    String titleColor;
    String contentColor;

    /**
     * Set by the alarm action just before a fetch. The callback clears it on success, on either
     * error code and on timeout, so one tap leads to at most one dialog or no-alarm toast.
     */
    boolean alarmRequested = false; // 알람 요청

    /**
     * 백그라운드에서 데이터 fetch
     */
    private void startFetchThread() {
        // Thread.interrupt only requests a stop and nothing waits for the old thread. It may still
        // post its result code after the new thread starts, and both threads write the same fields
        // and handler.
        if (fetchThread != null && fetchThread.isAlive()) {
            fetchThread.interrupt();
        }
        fetchThread = new StationFetchThread();
        fetchThread.setDaemon(true);
        fetchThread.start();
    }

    /**
     * Handles the alarm button. With no station id stored for this widget it only shows the insert
     * prompt. Otherwise it marks alarmRequested and starts a fetch, and the callback decides from
     * the fresh arrival data whether the alarm dialog can open.
     */
    private void callScheduleActivity2(Context context) {
        AppLog.i(TAG, "callScheduleActivity()");

        if (TextUtils.isEmpty(preferences.getString("WIDGET_STATION_ID_" + appWidgetId, ""))) {

            // onReceive assigns mToast before dispatching, so when this runs from a broadcast the
            // else branch is taken and only the text of the shared toast changes.
            if (null == mToast) {
                mToast = Toast.makeText(context, R.string.msg_widget_insert_message, Toast.LENGTH_SHORT);
            } else {
                mToast.setText(R.string.msg_widget_insert_message);
            }
            mToast.show();
        } else {
            alarmRequested = true;
            startFetchThread();
        }
    }

    /**
     * Handles a tap on the station title by opening StationReal with this widget's stored station
     * and route settings as extras. A missing key arrives as an empty string.
     */
    private void callStartActivity2(Context context) {
        AppLog.i(TAG, "callStartActivity()");

        // onReceive has already loaded preferences before dispatching here; the null check covers
        // a call made before onReceive has run.
        if (preferences == null) {
            preferences = context.getSharedPreferences("widget_pref", Context.MODE_PRIVATE);
        }

        String region = preferences.getString("WIDGET_REGION_" + appWidgetId, "");

        String stationId = preferences.getString("WIDGET_STATION_ID_" + appWidgetId, "");
        String stationIdSub = preferences.getString("WIDGET_STATION_ID_SUB_" + appWidgetId, "");
        String stationQr = preferences.getString("WIDGET_STATION_QR_" + appWidgetId, "");
        String stationName = preferences.getString("WIDGET_STATION_NAME_" + appWidgetId, "");
        String stationArea = preferences.getString("WIDGET_STATION_AREA_" + appWidgetId, "");
        String stationType = preferences.getString("WIDGET_STATION_TYPE_" + appWidgetId, "");
        String stationTemp = preferences.getString("WIDGET_STATION_TEMP_" + appWidgetId, "");

        String routeType = preferences.getString("WIDGET_ROUTE_TYPE_" + appWidgetId, "");
        String routeId = preferences.getString("WIDGET_ROUTE_ID_" + appWidgetId, "");
        String routeIdSub = preferences.getString("WIDGET_ROUTE_ID_SUB_" + appWidgetId, "");
        String routeNumber = preferences.getString("WIDGET_ROUTE_NUMBER_" + appWidgetId, "");
        String routeNumberSub = preferences.getString("WIDGET_ROUTE_NUMBER_SUB_" + appWidgetId, "");
        String routeClass = preferences.getString("WIDGET_ROUTE_CLASS_" + appWidgetId, "");
        String routeDirection = preferences.getString("WIDGET_ROUTE_DIRECTION_" + appWidgetId, "");

        // Uses mContext rather than the context parameter; both refer to the same object when
        // called from onReceive, which stores context in mContext first.
        final Intent intent = new Intent(mContext, StationReal.class);

        intent.setAction(Intent.ACTION_MAIN);
        // A receiver context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is required to start an
        // activity from it. CLEAR_TOP closes any activities above an existing StationReal in its
        // task instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("REGION", region);

        intent.putExtra("STATION_ID", stationId);
        intent.putExtra("STATION_ID_SUB", stationIdSub);
        intent.putExtra("STATION_QR", stationQr);
        intent.putExtra("STATION_NAME", stationName);
        intent.putExtra("STATION_AREA", stationArea);
        intent.putExtra("STATION_TYPE", stationType);
        intent.putExtra("STATION_TEMP", stationTemp);

        intent.putExtra("ROUTE_TYPE", routeType);
        intent.putExtra("ROUTE_ID", routeId);
        intent.putExtra("ROUTE_ID_SUB", routeIdSub);
        intent.putExtra("ROUTE_NUMBER", routeNumber);
        intent.putExtra("ROUTE_NUMBER_SUB", routeNumberSub);
        intent.putExtra("ROUTE_CLASS", routeClass);
        intent.putExtra("ROUTE_DIRECTION", routeDirection);


        mContext.startActivity(intent);
    }

    /**
     * 문자열의 실제 바이트수를 반환
     *
     * @param s 문자열
     * @return 바이트수
     */
    public int getRealSize(String s) {
        // Returns the UTF-8 encoded length, which the callback compares with 20 to choose the
        // title style. For example "Main St" is 7 bytes, while seven Hangul syllables are 21
        // bytes, since each takes three. The result stays -1 only if getBytes throws, and a null
        // string throws before that.
        int size = -1;
        try {
            size = s.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException ignored) {
        }
        return size;
    }

    /**
     * 업데이트
     *
     * @param context          The application context
     * @param appWidgetManager Provides access to the AppWidget records
     * @param appWidgetIds     물리적 위젯들
     */
    public void initUI(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Paints every instance named in appWidgetIds from its stored settings without any network
        // call: click targets, title and content background colors, station and route titles, and
        // a touch prompt in the time field. Arrival values appear only after a fetch reaches the
        // callback. It reads preferences directly, so that field must be loaded before the call.
        AppLog.i(TAG, "======================= initUI() =======================");

        // When called from onReceive, remoteViews is already set; the null check serves other
        // callers. One object is reused for every id in the loop, so each pass overwrites the
        // previous instance's settings before its own updateAppWidget.
        if (remoteViews == null) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.activity_widget_station_two);
        }

        // These action strings must match the ones tested in onReceive; a mismatch would leave the
        // widget's taps reaching no branch.
        Intent reload = new Intent("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_RELOAD2");
        Intent schedule = new Intent("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_ALARM2");
        Intent start = new Intent("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_START2");

        PendingIntent pendingIntentRefresh;
        PendingIntent pendingIntentSchedule;
        PendingIntent pendingIntentStart;
        // The same three Intent objects are reused for every id; putExtra overwrites the id extra
        // on each pass before the PendingIntents are built.
        for (int id : appWidgetIds) {
            reload.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            schedule.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            start.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);

            // The widget id is used as the request code. The Intents differ only in extras, which
            // PendingIntent matching ignores, so this gives each instance its own PendingIntent.
            // FLAG_UPDATE_CURRENT then refreshes the stored extras to this id.
            pendingIntentRefresh = PendingIntent.getBroadcast(context, id, reload, PendingIntent.FLAG_UPDATE_CURRENT);
            pendingIntentSchedule = PendingIntent.getBroadcast(context, id, schedule, PendingIntent.FLAG_UPDATE_CURRENT);
            pendingIntentStart = PendingIntent.getBroadcast(context, id, start, PendingIntent.FLAG_UPDATE_CURRENT);

            // A tap on the main area reloads, the alarm button starts the alarm check, and the
            // station title opens the station screen.
            remoteViews.setOnClickPendingIntent(R.id.LLMain, pendingIntentRefresh);
            remoteViews.setOnClickPendingIntent(R.id.ibAlarm, pendingIntentSchedule);
            remoteViews.setOnClickPendingIntent(R.id.tvStationName, pendingIntentStart);

            // Values are read per id inside the loop, so each instance shows its own station,
            // route and colors; a missing key gives an empty string.
            String region = preferences.getString("WIDGET_REGION_" + id, "");

            String stationName = preferences.getString("WIDGET_STATION_NAME_" + id, "");
            String stationQr = preferences.getString("WIDGET_STATION_QR_" + id, "");
            String routeType = preferences.getString("WIDGET_ROUTE_TYPE_" + id, "");
            String routeNumber = preferences.getString("WIDGET_ROUTE_NUMBER_" + id, "");

            String sTitleColor = preferences.getString("WIDGET_TITLE_COLOR_" + id, "");
            String sContentColor = preferences.getString("WIDGET_CONTENT_COLOR_" + id, "");

            int nTitleColor;
            int nContentColor;
            // Color.parseColor throws for an empty or malformed string, such as a widget with no
            // stored color. The fallback "#00ffffff" has alpha 00 in the ARGB form, so it is fully
            // transparent.
            try {
                nTitleColor = Color.parseColor(sTitleColor);
            } catch (Exception e) {
                nTitleColor = Color.parseColor("#00ffffff");
            }
            try {
                nContentColor = Color.parseColor(sContentColor);
            } catch (Exception e) {
                nContentColor = Color.parseColor("#00ffffff");
            }

            remoteViews.setInt(R.id.tvStationName, "setBackgroundColor", nTitleColor);

            remoteViews.setInt(R.id.tvRouteNumber, "setBackgroundColor", nContentColor);
            remoteViews.setInt(R.id.tvRoutePlace, "setBackgroundColor", nContentColor);
            remoteViews.setInt(R.id.tvRouteTime, "setBackgroundColor", nContentColor);

            // The alarm button background is fixed rather than read from settings. Its alpha byte
            // is also 00, so it is transparent as well.
            remoteViews.setInt(R.id.ibAlarm, "setBackgroundColor", Color.parseColor("#00222222"));

            String sRegion = CommonUtil.getRegionName(region);

            // Both ternary branches give the stored QR code or nothing, so an empty code adds
            // nothing to the title. The route type is turned into a display name only when one is
            // stored.
            String addQr = TextUtils.isEmpty(stationQr) ? "" : "" + stationQr;
            String addRouteType = TextUtils.isEmpty(routeType) ? "" : "" + CommonUtil.getRouteTypeName(routeType);

            // Titles take the form name[regionQr]. For example, name "Central", region name "R"
            // and QR "123" give "Central[R123]", and an empty QR gives "Central[R]". The route
            // line has a space before its bracket.
            remoteViews.setTextViewText(R.id.tvStationName, stationName + "[" + sRegion + addQr + "]");
            remoteViews.setTextViewText(R.id.tvRouteNumber, routeNumber + " [" + sRegion + addRouteType + "]");
            // The time field shows a touch prompt and the place field is blanked until a fetch
            // fills them.
            remoteViews.setTextViewText(R.id.tvRouteTime, context.getString(R.string.msg_touch));
            remoteViews.setTextViewText(R.id.tvRoutePlace, "");

            appWidgetManager.updateAppWidget(id, remoteViews);
        }
    }

    /**
     * Called when instances of this AppWidget provider is deleted from the AppWidget host.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        AppLog.i(TAG, "======================= onDeleted() =======================");
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Called when the last instance of this AppWidget provider is deleted from the AppWidget host.
     */
    @Override
    public void onDisabled(Context context) {
        AppLog.i(TAG, "======================= onDisabled() =======================");
        super.onDisabled(context);
    }

    /**
     * Called when the first instance of this AppWidget provider is created.
     */
    @Override
    public void onEnabled(Context context) {
        AppLog.i(TAG, "======================= onEnabled() =======================");
        super.onEnabled(context);
    }

    /**
     * super.onReceive runs first so AppWidgetProvider can dispatch standard broadcasts to
     * onUpdate, onDeleted, onEnabled and onDisabled. Those overrides only log and delegate, and
     * the real work for each action is done in the branch chain below. Context, toast, manager,
     * views and preferences are set up before any branch because the later paths use them.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        mContext = context;
        mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);

        widgetManager = AppWidgetManager.getInstance(context);
        // Creating a fresh layout object per broadcast discards settings applied during an earlier
        // broadcast. The branches and the callback must therefore set every view they rely on.
        remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.activity_widget_station_two);
        preferences = context.getSharedPreferences("widget_pref", Context.MODE_PRIVATE);

        String action = intent.getAction();
        AppLog.i(TAG, TAG + ".java onReceive() action = " + action);

        // Single-widget broadcasts carry EXTRA_APPWIDGET_ID. Update broadcasts carry an id array
        // instead, which is why the update branch asks the manager for all ids rather than using
        // appWidgetId.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            appWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        AppLog.i(TAG, TAG + ".java | onReceive (line 127) | " + appWidgetId);
        // 위젯 등록
        if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            // Repaints every instance of this provider from preferences, whatever ids the update
            // broadcast named.
            initUI(context, widgetManager, widgetManager.getAppWidgetIds(new ComponentName(context, getClass())));
        } else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            // Removes every per-widget key so that a reused id cannot inherit old settings. commit
            // writes synchronously, so the keys are gone before this broadcast returns. Any new
            // per-widget key must be added to this list as well.
            SharedPreferences.Editor prefsEditor = preferences.edit();
            prefsEditor.remove("WIDGET_CALL_TYPE_" + appWidgetId);
            prefsEditor.remove("WIDGET_REGION_" + appWidgetId);
            prefsEditor.remove("WIDGET_STATION_ID_" + appWidgetId);
            prefsEditor.remove("WIDGET_STATION_ID_SUB_" + appWidgetId);
            prefsEditor.remove("WIDGET_STATION_QR_" + appWidgetId);
            prefsEditor.remove("WIDGET_STATION_NAME_" + appWidgetId);
            prefsEditor.remove("WIDGET_STATION_AREA_" + appWidgetId);
            prefsEditor.remove("WIDGET_STATION_TYPE_" + appWidgetId);
            prefsEditor.remove("WIDGET_STATION_TEMP_" + appWidgetId);
            prefsEditor.remove("WIDGET_STATION_ORD_" + appWidgetId);
            prefsEditor.remove("WIDGET_ROUTE_TYPE_" + appWidgetId);
            prefsEditor.remove("WIDGET_ROUTE_ID_" + appWidgetId);
            prefsEditor.remove("WIDGET_ROUTE_ID_SUB_" + appWidgetId);
            prefsEditor.remove("WIDGET_ROUTE_NUMBER_" + appWidgetId);
            prefsEditor.remove("WIDGET_ROUTE_NUMBER_SUB_" + appWidgetId);
            prefsEditor.remove("WIDGET_ROUTE_CLASS_" + appWidgetId);
            prefsEditor.remove("WIDGET_ROUTE_DIRECTION_" + appWidgetId);
            prefsEditor.remove("WIDGET_ROUTE_AREA_" + appWidgetId);
            prefsEditor.remove("WIDGET_ROUTE_TEMP_" + appWidgetId);
            prefsEditor.remove("WIDGET_TITLE_COLOR_" + appWidgetId);
            prefsEditor.remove("WIDGET_CONTENT_COLOR_" + appWidgetId);
            prefsEditor.commit();
        } else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
        } else if (AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(action)) {
            // An option change for one widget starts a fetch for it, which repaints it with fresh
            // arrival data.
            startFetchThread();
        } else if ("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_RELOAD2".equals(action)) {
            // Reload taps take the same path as option changes: a background fetch whose result
            // code the callback paints.
            startFetchThread();
        } else if ("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_ALARM2".equals(action)) {
            // The alarm tap first checks that a station is configured, then fetches before any
            // dialog can open.
            callScheduleActivity2(context);
        } else if ("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_START2".equals(action)) {
            // A title tap opens the station screen directly, without fetching.
            callStartActivity2(context);
        }
    }

    /**
     * Only logs and delegates. For update broadcasts the repainting happens in onReceive through
     * initUI, after super.onReceive has called this method.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        AppLog.i(TAG, "======================= onUpdate() =======================");
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Runs on the handler's thread and turns a fetch outcome into widget content. Code 10 paints
     * arrivals and may open the alarm dialog, 100 paints a known error, 1000 a generic failure,
     * and 10000 handles the timeout. Before the switch, every code reapplies the title style,
     * click targets and colors, because remoteViews may be a fresh object from onReceive.
     */
    class UpdateMessageCallback implements Handler.Callback {

        /**
         * Returning true tells Handler the message was consumed. The alarm paths that return false
         * do so after showing a toast, and the plain Handler does nothing further with the
         * message.
         */
        @Override
        public boolean handleMessage(Message msg) {

            // Station names longer than 20 UTF-8 bytes get text size 11; shorter ones are kept on
            // one line. For example, "Main St" at 7 bytes stays single-line, while seven Hangul
            // syllables at 21 bytes get the smaller text.
            int temp = getRealSize(preferences.getString("WIDGET_STATION_NAME_" + appWidgetId, ""));
            AppLog.i(TAG, "temp " + temp);

            if (temp > 20) {
                remoteViews.setFloat(R.id.tvStationName, "setTextSize", 11);
            } else {
                remoteViews.setBoolean(R.id.tvStationName, "setSingleLine", true);
            }

            Intent reload = new Intent("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_RELOAD2");
            Intent schedule = new Intent("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_ALARM2");
            Intent start = new Intent("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_START2");

            PendingIntent pendingIntentRefresh;
            PendingIntent pendingIntentSchedule;
            PendingIntent pendingIntentStart;

            // Click targets are rebuilt with this widget's id as extra and request code, matching
            // initUI, so a fetch painted onto a fresh layout keeps the widget tappable.
            reload.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            schedule.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            start.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

            pendingIntentRefresh = PendingIntent.getBroadcast(mContext, appWidgetId, reload, PendingIntent.FLAG_UPDATE_CURRENT);
            pendingIntentSchedule = PendingIntent.getBroadcast(mContext, appWidgetId, schedule, PendingIntent.FLAG_UPDATE_CURRENT);
            pendingIntentStart = PendingIntent.getBroadcast(mContext, appWidgetId, start, PendingIntent.FLAG_UPDATE_CURRENT);

            remoteViews.setOnClickPendingIntent(R.id.LLMain, pendingIntentRefresh);
            remoteViews.setOnClickPendingIntent(R.id.ibAlarm, pendingIntentSchedule);
            remoteViews.setOnClickPendingIntent(R.id.tvStationName, pendingIntentStart);


            AppLog.i(TAG, "sTitleColor " + titleColor + contentColor);

            int nTitleColor;
            int nContentColor;
            // Same fallback as initUI: a missing or malformed color becomes fully transparent.
            // Only the title-color failure prints its stack trace.
            try {
                nTitleColor = Color.parseColor(titleColor);
            } catch (Exception e) {
                e.printStackTrace();
                nTitleColor = Color.parseColor("#00ffffff");
            }
            try {
                nContentColor = Color.parseColor(contentColor);
            } catch (Exception e) {
                nContentColor = Color.parseColor("#00ffffff");
            }

            remoteViews.setInt(R.id.tvStationName, "setBackgroundColor", nTitleColor);

            remoteViews.setInt(R.id.tvRouteNumber, "setBackgroundColor", nContentColor);
            remoteViews.setInt(R.id.tvRoutePlace, "setBackgroundColor", nContentColor);
            remoteViews.setInt(R.id.tvRouteTime, "setBackgroundColor", nContentColor);

            remoteViews.setInt(R.id.ibAlarm, "setBackgroundColor", Color.parseColor("#00222222"));

            // These stay empty unless a branch below fills them; an empty time later switches both
            // text fields to the no-information messages.
            String time = "";
            String place = "";
            String lastRoute = "";
            String seat = "";
            String lowBus = "";

            switch (msg.what) {
                case 10:

                    // A finished fetch cancels the pending timeout so it cannot fire after the
                    // result is shown.
                    handler.removeMessages(10000);

                    try {
                        if (arrivalInfos.size() > 0) {
                            BaseVo vo = arrivalInfos.get(0);
                            AppLog.i(TAG, vo.toString());

                            // Each region reads the first arrival differently. Every branch fills
                            // place and time only when the stored call type is "ONE"; for any
                            // other call type both stay empty and the no-information texts appear.
                            switch (region) {
                                case "001":
                                    if (TextUtils.equals("ONE", callType)) {
                                        // In region "001", an isLast1 of "-1" or "-2" selects a
                                        // status text for place and leaves time empty. Otherwise
                                        // the arrival value is converted by
                                        // CommonUtil.parserSecondtoTime, and place gets the
                                        // before-place suffix.
                                        if ("-1".equals(vo.getIsLast1())) {
                                            place = mContext.getResources().getString(R.string.msg_route_start_stand_by);
                                            time = "";

                                        } else if ("-2".equals(vo.getIsLast1())) {
                                            place = mContext.getResources().getString(R.string.msg_route_end);
                                            time = "";

                                        } else {

                                            place = vo.getCurrentPosition1() + mContext.getResources().getString(R.string.msg_place_before);
                                            time = CommonUtil.parserSecondtoTime(vo.getArrivalTime1());

                                        }
                                    }
                                    break;
                                case "002":
                                    AppLog.i(TAG, vo.toString());
                                    if (TextUtils.equals("ONE", callType)) {
                                        place = vo.getCurrentPosition1() + mContext.getResources().getString(R.string.msg_place_before);
                                        // Region "002" and the default branch append the minute
                                        // suffix to the raw arrival value, so "5" becomes "5"
                                        // followed by the msg_minute text.
                                        time = vo.getArrivalTime1() + mContext.getResources().getString(R.string.msg_minute);
                                    }
                                    break;
                                case "003":
                                    AppLog.i(TAG, vo.toString());
                                    if (TextUtils.equals("ONE", callType)) {
                                        // Region "003" needs both a non-empty arrival time and a
                                        // position other than "-1". An empty position then shows
                                        // the unknown text, while missing data leaves place and
                                        // time empty.
                                        if (!TextUtils.isEmpty(vo.getArrivalTime1()) && !"-1".equals(vo.getCurrentPosition1())) {
                                            if (!TextUtils.isEmpty(vo.getCurrentPosition1())) {
                                                place = vo.getCurrentPosition1() + mContext.getResources().getString(R.string.msg_place_before);
                                            } else {
                                                place = mContext.getResources().getString(R.string.msg_unknown);
                                            }
                                            time = vo.getArrivalTime1();
                                        } else {
                                            place = "";
                                            time = "";
                                        }
                                    }

                                    break;
                                default:
                                    if (TextUtils.equals("ONE", callType)) {
                                        place = vo.getCurrentPosition1() + mContext.getResources().getString(R.string.msg_place_before);
                                        time = vo.getArrivalTime1() + mContext.getResources().getString(R.string.msg_minute);
                                    }
                                    break;
                            }

                            // A seat count of "0" or "-1" adds nothing. Any other non-empty value
                            // goes in brackets before the route number, so "12" with route "100"
                            // gives a line starting "[12] 100 [".
                            if (!TextUtils.isEmpty(vo.getRemainSeatCnt1())) {
                                switch (vo.getRemainSeatCnt1()) {
                                    case "0":
                                    case "-1":
                                        break;
                                    default:
                                        seat = "[" + vo.getRemainSeatCnt1() + "] ";
                                        break;
                                }
                            }

                            if ("1".equals(vo.getIsLast1())) {
                                lastRoute = "[" + mContext.getResources().getString(R.string.msg_last_route) + "] ";
                            }

                            if ("1".equals(vo.getRouteCategory1())) {
                                lowBus = "[" + mContext.getResources().getString(R.string.msg_low_floor) + "] ";
                            }
                        } else {
                            // An empty result list blanks the fields, which leads to the
                            // no-information texts below.
                            place = "";
                            time = "";
                            seat = "";
                        }

                        // Titles are rebuilt from the fields the fetch thread read, in the same
                        // form as initUI, except that the route line may start with the seat
                        // prefix.
                        String sRegion = CommonUtil.getRegionName(region);
                        String addQr = TextUtils.isEmpty(stationQr) ? "" : stationQr;
                        String addRouteType = TextUtils.isEmpty(routeType) ? "" : CommonUtil.getRouteTypeName(routeType);

                        remoteViews.setTextViewText(R.id.tvStationName, stationName + "[" + sRegion + addQr + "]");
                        remoteViews.setTextViewText(R.id.tvRouteNumber, seat + routeNumber + " [" + sRegion + addRouteType + "]");
                        remoteViews.setTextViewText(R.id.tvRoutePlace, place);

                        // An empty time also replaces the place text, whatever a branch above set.
                        // For example, the region "001" status texts are overwritten by the
                        // no-title text.
                        if (TextUtils.isEmpty(time)) {
                            remoteViews.setTextViewText(R.id.tvRouteTime, mContext.getResources().getString(R.string.msg_arrive_info));
                            remoteViews.setTextViewText(R.id.tvRoutePlace, mContext.getResources().getString(R.string.msg_no_title));
                        } else {
                            remoteViews.setTextViewText(R.id.tvRouteTime, time);
                        }

                    } catch (Exception e) {
                        // Any exception while building the texts falls back to the same
                        // no-information texts, so the widget is still updated below.
                        e.printStackTrace();
                        remoteViews.setTextViewText(R.id.tvRouteTime, mContext.getResources().getString(R.string.msg_arrive_info));
                        remoteViews.setTextViewText(R.id.tvRoutePlace, mContext.getResources().getString(R.string.msg_no_title));
                    }

                    AppLog.i(TAG, ">>>>>>>>>>>>>>> " + appWidgetId);
                    // Hides the progress bar the fetch thread made visible. The error codes 100
                    // and 1000 hide it too, but the timeout code changes no views itself.
                    remoteViews.setViewVisibility(R.id.pbWidget, View.GONE);
                    widgetManager.updateAppWidget(appWidgetId, remoteViews);

                    // The flag is cleared before any check so a failed attempt does not carry over
                    // to the next fetch. Each early return shows the no-alarm toast instead of the
                    // dialog.
                    if (alarmRequested) {
                        alarmRequested = false;

                        if (arrivalInfos.size() > 0) {

                            switch (region) {
                                case "001":
                                    // Region "001" has no vehicle to alarm on when isLast1 is
                                    // empty, "-1" or "-2"; "002" needs a vehicle id; "003" needs
                                    // an arrival time and a position other than "-1".
                                    if (TextUtils.isEmpty(arrivalInfos.get(0).getIsLast1())
                                            || "-1".equals(arrivalInfos.get(0).getIsLast1())
                                            || "-2".equals(arrivalInfos.get(0).getIsLast1())) {

                                        // 알람을 해야 하는 차가 없습니다.
                                        if (mToast == null) {
                                            mToast = Toast.makeText(mContext, R.string.msg_station_route_no_alarm, Toast.LENGTH_SHORT);
                                        } else {
                                            mToast.setText(R.string.msg_station_route_no_alarm);
                                        }

                                        mToast.show();
                                        return false;
                                    }
                                    break;
                                case "002":
                                    if (TextUtils.isEmpty(arrivalInfos.get(0).getVehicleId1())) {

                                        // 알람을 해야 하는 차가 없습니다.
                                        if (mToast == null) {
                                            mToast = Toast.makeText(mContext, R.string.msg_station_route_no_alarm, Toast.LENGTH_SHORT);
                                        } else {
                                            mToast.setText(R.string.msg_station_route_no_alarm);
                                        }

                                        mToast.show();
                                        return false;
                                    }
                                    break;
                                case "003":
                                    if (TextUtils.isEmpty(arrivalInfos.get(0).getArrivalTime1())
                                            || "-1".equals(arrivalInfos.get(0).getCurrentPosition1())) {

                                        // 알람을 해야 하는 차가 없습니다.
                                        if (null == mToast) {
                                            mToast = Toast.makeText(mContext, R.string.msg_station_route_no_alarm, Toast.LENGTH_SHORT);
                                        } else {
                                            mToast.setText(R.string.msg_station_route_no_alarm);
                                        }

                                        mToast.show();
                                        return false;
                                    }
                                    break;
                                default:
                                    break;
                            }

                            // After the region checks, every region must still have a non-empty
                            // arrival time and a position other than "-1" before StationRealDialog
                            // opens; otherwise the no-alarm toast is shown.
                            if (!TextUtils.isEmpty(arrivalInfos.get(0).getArrivalTime1())
                                    && !"-1".equals(arrivalInfos.get(0).getCurrentPosition1())) {
                                // The dialog gets the widget's full stored settings, read again
                                // from preferences rather than from the fields. Fixed CALL_CLASS
                                // "ACTIVITY" and CALL_TYPE "ONE" extras are added, along with
                                // empty ALARM_TYPE_YN and ARRIVAL_YN.
                                Intent intent = new Intent(mContext, StationRealDialog.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                intent.putExtra("CALL_CLASS", "ACTIVITY");
                                intent.putExtra("CALL_TYPE", "ONE");

                                intent.putExtra("REGION", preferences.getString("WIDGET_REGION_" + appWidgetId, ""));
                                intent.putExtra("STATION_ID", preferences.getString("WIDGET_STATION_ID_" + appWidgetId, ""));
                                intent.putExtra("STATION_ID_SUB", preferences.getString("WIDGET_STATION_ID_SUB_" + appWidgetId, ""));
                                intent.putExtra("STATION_QR", preferences.getString("WIDGET_STATION_QR_" + appWidgetId, ""));
                                intent.putExtra("STATION_NAME", preferences.getString("WIDGET_STATION_NAME_" + appWidgetId, ""));
                                intent.putExtra("STATION_AREA", preferences.getString("WIDGET_STATION_AREA_" + appWidgetId, ""));
                                intent.putExtra("STATION_TYPE", preferences.getString("WIDGET_STATION_TYPE_" + appWidgetId, ""));
                                intent.putExtra("STATION_TEMP", preferences.getString("WIDGET_STATION_TEMP_" + appWidgetId, ""));
                                intent.putExtra("STATION_ORD", preferences.getString("WIDGET_STATION_ORD_" + appWidgetId, ""));
                                intent.putExtra("ROUTE_TYPE", preferences.getString("WIDGET_ROUTE_TYPE_" + appWidgetId, ""));
                                intent.putExtra("ROUTE_ID", preferences.getString("WIDGET_ROUTE_ID_" + appWidgetId, ""));
                                intent.putExtra("ROUTE_ID_SUB", preferences.getString("WIDGET_ROUTE_ID_SUB_" + appWidgetId, ""));
                                intent.putExtra("ROUTE_NUMBER", preferences.getString("WIDGET_ROUTE_NUMBER_" + appWidgetId, ""));
                                intent.putExtra("ROUTE_NUMBER_SUB", preferences.getString("WIDGET_ROUTE_NUMBER_SUB_" + appWidgetId, ""));
                                intent.putExtra("ROUTE_CLASS", preferences.getString("WIDGET_ROUTE_CLASS_" + appWidgetId, ""));
                                intent.putExtra("ROUTE_DIRECTION", preferences.getString("WIDGET_ROUTE_DIRECTION_" + appWidgetId, ""));
                                intent.putExtra("ROUTE_AREA", preferences.getString("WIDGET_ROUTE_AREA_" + appWidgetId, ""));
                                intent.putExtra("ROUTE_TEMP", preferences.getString("WIDGET_ROUTE_TEMP_" + appWidgetId, ""));

                                intent.putExtra("ALARM_TYPE_YN", "");
                                intent.putExtra("ARRIVAL_YN", "");

                                mContext.startActivity(intent);
                            } else {

                                // 알람을 할 수 없습니다.
                                if (null == mToast) {
                                    mToast = Toast.makeText(mContext, R.string.msg_station_route_no_alarm, Toast.LENGTH_SHORT);
                                } else {
                                    mToast.setText(R.string.msg_station_route_no_alarm);
                                }

                                mToast.show();
                                return false;
                            }
                        } else {

                            // 알람을 할 수 없습니다.
                            if (null == mToast) {
                                mToast = Toast.makeText(mContext, R.string.msg_station_route_no_alarm, Toast.LENGTH_SHORT);
                            } else {
                                mToast.setText(R.string.msg_station_route_no_alarm);
                            }

                            mToast.show();
                            return false;
                        }
                    }

                    break;
                case 100:
                    // The fetch thread sends code 100 for interrupts, unknown hosts, socket
                    // timeouts and API errors. The last three set errorMessage first; an interrupt
                    // carries whatever errorMessage holds, such as the timeout text.
                    AppLog.i(TAG, "InterruptedException cancel timeout " + errorMessage);


                    // Titles are rebuilt so an error screen still names the station and route, in
                    // the same form as the success path.
                    String sRegion2 = CommonUtil.getRegionName(region);
                    String addQr2 = TextUtils.isEmpty(stationQr) ? "" : stationQr;
                    String addRouteType2 = TextUtils.isEmpty(routeType) ? "" : CommonUtil.getRouteTypeName(routeType);

                    remoteViews.setTextViewText(R.id.tvStationName, stationName + "[" + sRegion2 + addQr2 + "]");
                    remoteViews.setTextViewText(R.id.tvRouteNumber, routeNumber + " [" + sRegion2 + addRouteType2 + "]");

                    // With no message the widget shows the generic network texts; otherwise the
                    // message is toasted and also placed in the time field with an empty place.
                    if (TextUtils.isEmpty(errorMessage)) {
                        remoteViews.setTextViewText(R.id.tvRouteTime, mContext.getResources().getString(R.string.msg_network));
                        remoteViews.setTextViewText(R.id.tvRoutePlace, mContext.getResources().getString(R.string.msg_error_widget));
                    } else {
                        if (null == mToast) {
                            mToast = Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(errorMessage);
                        }

                        mToast.show();

                        remoteViews.setTextViewText(R.id.tvRouteTime, errorMessage);
                        remoteViews.setTextViewText(R.id.tvRoutePlace, "");
                    }

                    remoteViews.setViewVisibility(R.id.pbWidget, View.GONE);
                    widgetManager.updateAppWidget(appWidgetId, remoteViews);

                    if (alarmRequested) {
                        alarmRequested = false;
                    }

                    break;
                case 1000:
                    // The fetch thread's catch-all sends code 1000 for exceptions not handled by
                    // the other catches. It shows the generic network texts regardless of
                    // errorMessage.
                    AppLog.i(TAG, "Exception error ");

                    // Interrupts whichever fetch is current, which may be a newer one started
                    // after the failing one.
                    if (fetchThread != null && fetchThread.isAlive()) {
                        fetchThread.interrupt();
                    }

                    String sRegion1 = CommonUtil.getRegionName(region);
                    String addQr1 = TextUtils.isEmpty(stationQr) ? "" : stationQr;
                    String addRouteType1 = TextUtils.isEmpty(routeType) ? "" : CommonUtil.getRouteTypeName(routeType);

                    remoteViews.setTextViewText(R.id.tvStationName, stationName + "[" + sRegion1 + addQr1 + "]");
                    remoteViews.setTextViewText(R.id.tvRouteNumber, routeNumber + " [" + sRegion1 + addRouteType1 + "]");
                    remoteViews.setTextViewText(R.id.tvRouteTime, mContext.getResources().getString(R.string.msg_network));
                    remoteViews.setTextViewText(R.id.tvRoutePlace, mContext.getResources().getString(R.string.msg_error_widget));

                    remoteViews.setViewVisibility(R.id.pbWidget, View.GONE);
                    widgetManager.updateAppWidget(appWidgetId, remoteViews);

                    if (alarmRequested) {
                        alarmRequested = false;
                    }

                    break;
                case 10000:
                    // The fetch thread schedules this timeout code. If a fetch is still running,
                    // its text is stored and the fetch is interrupted. A code 100 showing that
                    // text follows only if the running parser call reacts by throwing
                    // InterruptedException.
                    AppLog.i(TAG, "timeout timeouttimeouttimeout");
                    if (fetchThread != null && fetchThread.isAlive()) {
                        errorMessage = mContext.getResources().getString(R.string.msg_timeout);
                        fetchThread.interrupt();
                    }

                    if (alarmRequested) {
                        alarmRequested = false;
                    }

                    break;
                default:
                    break;
            }

            return true;
        }
    }


    /**
     * Background fetch for the widget in appWidgetId. It copies the widget's preferences into the
     * provider's fields, calls the parser for its region and reports the outcome to the handler as
     * a message code. Results and errors reach the callback only through shared fields, so
     * errorMessage and arrivalInfos are written before the matching code is sent.
     */
    private class StationFetchThread extends Thread {

        @Override
        public void run() {
            errorMessage = "";
            // Schedules the timeout ten seconds before the auto-reload period ends; an AUTO_RELOAD
            // of 30 gives 30 * 1000 - 10000 = 20000 ms. The error paths below remove it, and the
            // success code removes it in the callback.
            handler.sendEmptyMessageDelayed(10000, (MainActivity.AUTO_RELOAD * 1000) - 10000);
            // RemoteViews changes are posted to the handler's thread; the progress bar stays
            // visible until a result code hides it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    remoteViews.setViewVisibility(R.id.pbWidget, View.VISIBLE);
                    widgetManager.updateAppWidget(appWidgetId, remoteViews);
                }
            });

            try {
                if (false) { throw new InterruptedException(); }

                // Every setting is read fresh on each run, so changes saved to preferences take
                // effect on the next fetch. A missing key becomes an empty string, and an empty
                // region falls through to the default parser.
                callType = preferences.getString("WIDGET_CALL_TYPE_" + appWidgetId, "");
                region = preferences.getString("WIDGET_REGION_" + appWidgetId, "");

                stationId = preferences.getString("WIDGET_STATION_ID_" + appWidgetId, "");
                stationIdSub = preferences.getString("WIDGET_STATION_ID_SUB_" + appWidgetId, "");
                stationQr = preferences.getString("WIDGET_STATION_QR_" + appWidgetId, "");
                stationName = preferences.getString("WIDGET_STATION_NAME_" + appWidgetId, "");
                stationArea = preferences.getString("WIDGET_STATION_AREA_" + appWidgetId, "");
                stationType = preferences.getString("WIDGET_STATION_TYPE_" + appWidgetId, "");
                stationTemp = preferences.getString("WIDGET_STATION_TEMP_" + appWidgetId, "");
                stationOrd = preferences.getString("WIDGET_STATION_ORD_" + appWidgetId, "");

                routeType = preferences.getString("WIDGET_ROUTE_TYPE_" + appWidgetId, "");
                routeId = preferences.getString("WIDGET_ROUTE_ID_" + appWidgetId, "");
                routeIdSub = preferences.getString("WIDGET_ROUTE_ID_SUB_" + appWidgetId, "");
                routeNumber = preferences.getString("WIDGET_ROUTE_NUMBER_" + appWidgetId, "");
                routeNumberSub = preferences.getString("WIDGET_ROUTE_NUMBER_SUB_" + appWidgetId, "");
                routeClass = preferences.getString("WIDGET_ROUTE_CLASS_" + appWidgetId, "");
                routeDirection = preferences.getString("WIDGET_ROUTE_DIRECTION_" + appWidgetId, "");
                routeArea = preferences.getString("WIDGET_ROUTE_AREA_" + appWidgetId, "");
                routeTemp = preferences.getString("WIDGET_ROUTE_TEMP_" + appWidgetId, "");

                titleColor = preferences.getString("WIDGET_TITLE_COLOR_" + appWidgetId, "");
                contentColor = preferences.getString("WIDGET_CONTENT_COLOR_" + appWidgetId, "");

                // Region codes "001", "002" and "003" select the parser; any other code reads the
                // nyj source.
                switch (region) {
                    case "001":
                        arrivalInfos = BusDataParser.seoulStationRealOnlyApi(stationId, routeId, routeIdSub, stationOrd);
                        break;
                    case "002":
                        arrivalInfos = BusDataParser.gyeonggiStationRealOnlyMobile(stationId, routeId, routeIdSub);
                        break;
                    case "003":
                        arrivalInfos = BusDataParser.incheonStationRealOnlyHomepage(stationId, routeId, routeIdSub, routeNumber);
                        break;
                    default:
                        arrivalInfos = BusDataParser.nyjStationRealOnly(stationId, routeId, routeIdSub, routeNumber);
                        break;
                }

                // Success is reported only after arrivalInfos has been replaced, so the callback
                // reads the new list.
                handler.sendEmptyMessage(10);
            } catch (InterruptedException ee) {
                // An interrupt reports code 100 with whatever errorMessage already holds, which is
                // the timeout text when the timeout case caused it.
                AppLog.i(TAG, "InterruptedException");

                handler.sendEmptyMessage(100);
                handler.removeMessages(10000);
                ee.printStackTrace();
            } catch (UnknownHostException ee) {
                AppLog.i(TAG, "UnknownHostException 123 4 ");

                // Unknown hosts and socket timeouts map to fixed resource texts that the code 100
                // case shows and toasts.
                errorMessage = mContext.getResources().getString(R.string.msg_network_check);
                handler.sendEmptyMessage(100);
                handler.removeMessages(10000);

                ee.printStackTrace();
            } catch (SocketTimeoutException ee) {
                AppLog.i(TAG, "SocketTimeoutException");

                errorMessage = mContext.getResources().getString(R.string.msg_data_response_no);
                handler.sendEmptyMessage(100);
                handler.removeMessages(10000);

                ee.printStackTrace();
            } catch (ApiException ee) {
                AppLog.i(TAG, "AAA " + ApiErrorMessages.getErrorMessage(ee.getMessage()));

                // ApiErrorMessages translates API errors from the exception message. An empty
                // translation makes the callback fall back to the generic network texts.
                errorMessage = ApiErrorMessages.getErrorMessage(ee.getMessage());
                handler.sendEmptyMessage(100);
                handler.removeMessages(10000);
            } catch (Exception e) {
                AppLog.i(TAG, "Exception");

                // Any other exception reports code 1000, which ignores errorMessage and shows the
                // generic network texts.
                handler.sendEmptyMessage(1000);
                handler.removeMessages(10000);

                e.printStackTrace();
            }
        }
    }
}
