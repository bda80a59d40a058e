/*
 * Supplies the rows of a home-screen widget's collection view that lists real-time bus arrivals
 * for the station saved for one widget instance. When the framework calls onDataSetChanged, and no
 * reload is being skipped, callStationRealThread clears the list and runs reloadTask on a single
 * worker thread. That task reads the widget's preferences, parses its colors, arms a timeout
 * message, fetches routes through BusDataParser.nyjStationReal, and posts a status code to the
 * handler. WidgetMessageHandler rebuilds the whole widget layout and, on success, sets doNotReload
 * before asking the framework to refresh the list, so the onDataSetChanged that follows skips the
 * fetch and getCount and getViewAt read the new routes. The routes list, the colors and
 * doNotReload are shared between the worker thread, the handler's thread and the thread on which
 * the framework calls this factory.
 */
package com.bravitra.agplove53.y2014.nyjbus.parser;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bravitra.agplove53.y2014.nyjbus.MainActivity;
import com.bravitra.agplove53.y2014.nyjbus.R;
import com.bravitra.agplove53.y2014.nyjbus.WidgetStationStackView;
import com.bravitra.agplove53.y2014.nyjbus.db.DbInfo;
import com.bravitra.agplove53.y2014.nyjbus.db.UserDbHelper;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class StationStackViewFactory implements RemoteViewsService.RemoteViewsFactory
{
    /**
     * Log tag passed to every AppLog call in this factory.
     */
    public static String TAG = "StackViewRemoteViewsFactory";

    private Context context;
    private int widgetId;
    /**
     * Runs one task at a time, so back-to-back reload requests queue in order instead of
     * overlapping; onDestroy shuts it down.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    String label;
    /**
     * Null means no data yet, and getCount then returns 0 so the widget shows its empty view; it
     * is reset to null before each fetch.
     */
    private ArrayList<BaseVo> routes = null;

    int nameMaxLength = 10; // 정류장명 줄임 기준 길이
    /**
     * getViewAt shortens names longer than nameMaxLength + 5 = 15 characters to their first
     * nameCutIndex + 5 = 14 characters plus "..", so a 20-character name becomes 14 characters
     * followed by "..".
     */
    int nameCutIndex = (nameMaxLength - 1); // 정류장명 자를 위치 기준
    /**
     * Filled by reloadTask on the worker thread and zero, a fully transparent color, until the
     * first reload has run; getViewAt uses contentColor as each row's background.
     */
    int titleColor = 0;
    int contentColor = 0;

    /**
     * Receives the status codes 10 (data loaded), 1000 (fetch failed) and 10000 (timeout) and
     * turns them into a widget update; it is bound to the looper of the thread that constructs
     * this factory.
     */
    Handler handler;

    String statusText = "";

    /**
     * Set true on success just before the list refresh is requested, so the resulting
     * onDataSetChanged consumes the flag instead of fetching again; set false on error or timeout
     * so the next refresh does fetch.
     */
    private boolean doNotReload;

    /**
     * Takes the widget id from the service intent; if the extra is absent it becomes
     * INVALID_APPWIDGET_ID, which is 0, the value the handler checks before writing status text.
     */
    public StationStackViewFactory(Context ctx, Intent intent)
    {
        AppLog.info(TAG, "StackViewRemoteViewsFactory StackViewRemoteViewsFactory ");
        widgetId = 0;
        routes = null;

        // Handler is created here rather than on the worker thread, so its messages are handled on
        // the constructing thread and not on the executor.
        handler = new Handler(new WidgetMessageHandler());
        context = ctx;
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

    }

    /**
     * 정류장 도착 정보 조회
     */
    public void callStationRealThread()
    {
        AppLog.info(TAG, "StackViewRemoteViewsFactory callStationRealThread ");
        // Clearing the list first means any getCount or getViewAt during the fetch sees no rows;
        // the method returns at once and the result arrives later as a handler message.
        routes = null;
        executor.execute(
                reloadTask);
    }

    /**
     * Runs on the executor thread; everything it reports back goes through handler messages.
     */
    private Runnable reloadTask = new Runnable()
    {
        public void run()
        {
            statusText = "";

            // Every key ends in the widget id so each widget instance keeps its own station and
            // colors; a missing key reads as an empty string.
            SharedPreferences prefs = context.getSharedPreferences("widget_pref", 0);
            String region = prefs.getString("WIDGET_REGION_" + widgetId, "");
            String stationId = prefs.getString("WIDGET_STATION_ID_" + widgetId, "");
            String stationIdSub = prefs.getString("WIDGET_STATION_ID_SUB_" + widgetId, "");
            String stationQr = prefs.getString("WIDGET_STATION_QR_" + widgetId, "");
            String title = prefs.getString("WIDGET_TITLE_COLOR_" + widgetId, "");
            String content = prefs.getString("WIDGET_CONTENT_COLOR_" + widgetId, "");
            // An unset or malformed color string makes Color.parseColor throw, so each color falls
            // back to a fixed value instead of aborting the reload.
            try
            {
                titleColor = Color.parseColor(title);
            }
            catch (Exception e)
            {
                // Title fallback is semi-transparent white; the content fallback below is opaque
                // white.
                titleColor = Color.parseColor("#7fffffff");
            }

            try
            {
                contentColor = Color.parseColor(content);
            }
            catch (Exception e)
            {
                contentColor = Color.parseColor("#ffffffff");
            }

            AppLog.info(TAG, "iContentColor " + contentColor);

            // Arms the timeout: message 10000 fires AUTO_RELOAD seconds minus 10 seconds from now,
            // so an AUTO_RELOAD of 30 gives a 20,000 ms delay; a delay of zero or less delivers it
            // immediately. Success and failure both remove it.
            handler.sendEmptyMessageDelayed(10000, (MainActivity.AUTO_RELOAD * 1000) - 10000);

            handler.post(new Runnable()
            {
                @Override
                public void run()
                {}
            });

            try
            {
                // The database helpers live in static fields on MainActivity and are shared with
                // it; each is opened only while its flag is false, and the flag stores dbOpen's
                // result, so an open that reports false is tried again on the next reload.
                if (!MainActivity.isInfoOpen)
                {
                    MainActivity.dbInfoHelper = new DbInfo(context);
                    MainActivity.isInfoOpen = MainActivity.dbInfoHelper.dbOpen();
                }
                if (!MainActivity.isUserOpen)
                {
                    MainActivity.dbUserHelper = new UserDbHelper(context);
                    MainActivity.isUserOpen = MainActivity.dbUserHelper.dbOpen();
                }
                // Blocking fetch on the worker thread, keyed by the saved station id; an unset id
                // is passed as an empty string.
                routes = BusDataParser.nyjStationReal(stationId);
                // Code 10 tells the handler that routes now holds the new list.
                handler.sendEmptyMessage(10);
            }
            catch (Exception e)
            {
                AppLog.info(TAG, "mReloadTasks Exception");
                // Any exception reports code 1000 and drops the pending timeout, so the error text
                // is not later replaced by the timeout text.
                handler.sendEmptyMessage(1000);
                handler.removeMessages(10000);
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds a complete RemoteViews for the widget on every message, because updateAppWidget
     * replaces the widget's views and the adapter, click intents, title and colors must all be set
     * again each time.
     */
    class WidgetMessageHandler implements Handler.Callback
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            AppLog.info(TAG, "StackViewRemoteViewsFactory handleMessage widgetId = " + widgetId);

            Intent serviceIntent = new Intent(context, WidgetStationStackViewService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // When intents are compared, the extras are ignored, so we need to embed the extras
            // into the data so that the extras will not be ignored.
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.activity_widget_station_stackview);
            // Binds the list to WidgetStationStackViewService for this widget id, which supplies
            // this factory's rows.
            rv.setRemoteAdapter(R.id.list, serviceIntent);

            // Shown in place of the list whenever getCount returns 0; its text is chosen below
            // from the message code.
            rv.setEmptyView(R.id.list, R.id.empty_view);

            // This section makes it possible for items to have individualized behavior.
            // It does this by setting up a pending intent template. Individuals items of a collection
            // cannot set up their own pending intents. Instead, the collection as a whole sets
            // up a pending intent template, and the individual items set a fillInIntent
            // to create unique before on an item to item basis.
            Intent clickIntent = new Intent(context, WidgetStationStackView.class);
            // Each row's fill-in extras are merged into this ACTION_LIST4 broadcast when a row is
            // tapped.
            clickIntent.setAction("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_LIST4");
            clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            clickIntent.setData(Uri.parse(clickIntent.toUri(Intent.URI_INTENT_SCHEME)));

            // All three PendingIntents use request code 0, so they stay distinct only through
            // their different actions and data URIs; FLAG_UPDATE_CURRENT refreshes the extras of
            // an existing match.
            PendingIntent clickPendingIntentTemplate = PendingIntent.getBroadcast(context, 0, clickIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            rv.setPendingIntentTemplate(R.id.list, clickPendingIntentTemplate);

            Intent intent = new Intent(context, WidgetStationStackView.class);
            intent.setAction("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_RELOAD4");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

            PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The refresh button sends ACTION_RELOAD4 for this widget.
            rv.setOnClickPendingIntent(R.id.ibReRoad, broadcast);

            intent = new Intent(context, WidgetStationStackView.class);
            intent.setAction("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_START4");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

            broadcast = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Tapping the station title sends ACTION_START4 for this widget.
            rv.setOnClickPendingIntent(R.id.tvStationTitle, broadcast);

            // region , station name, station qr
            SharedPreferences prefs = context.getSharedPreferences("widget_pref", 0);
            // Preferences are read again here, on the handler's thread, for the station name and
            // colors used in the header.
            String region = prefs.getString("WIDGET_REGION_" + widgetId, "");
            String sStationQr = prefs.getString("WIDGET_STATION_QR_" + widgetId, "");
            String stationName = prefs.getString("WIDGET_STATION_NAME_" + widgetId, "");
            String title = prefs.getString("WIDGET_TITLE_COLOR_" + widgetId, "");
            String content = prefs.getString("WIDGET_CONTENT_COLOR_" + widgetId, "");
            int iTitleColor;
            int iContentColor;

            try
            {
                iTitleColor = Color.parseColor(title);
            }
            catch (Exception e)
            {
                // Here both the title and content fallbacks are semi-transparent white, whereas
                // reloadTask falls back to opaque white for content.
                iTitleColor = Color.parseColor("#7fffffff");
            }

            try
            {
                iContentColor = Color.parseColor(content);
            }
            catch (Exception e)
            {
                iContentColor = Color.parseColor("#7fffffff");
            }

            /////////////////////////////////////////////////////////////////////////////////////

            rv.setInt(R.id.ibReRoad, "setBackgroundColor", iTitleColor);
            // The refresh button and the title share the title color; the title text becomes the
            // name followed by region name and QR in brackets, for example name "A", region name
            // "B", QR "7" gives "A[B7]".
            rv.setInt(R.id.tvStationTitle, "setBackgroundColor", iTitleColor);

            // 정류장명 변경
            rv.setTextViewText(R.id.tvStationTitle, stationName + "[" + CommonUtil.getRegionName(region)
                    + (TextUtils.isEmpty(sStationQr) ? "" : sStationQr) + "]");

            // The progress bar is hidden on every message, whatever the outcome.
            rv.setViewVisibility(R.id.pbWidget, View.GONE);

            switch (msg.what)
            {
                case 10:
                {
                    AppLog.info(TAG,
                            "StackViewRemoteViewsFactory okok   >>>>>    widgetId : " + widgetId);
                    // Cancels the timeout so it cannot overwrite the success state afterwards.
                    handler.removeMessages(10000);
                    // Must be set before notifyAppWidgetViewDataChanged, because that call leads
                    // to onDataSetChanged, which reads this flag to skip a second fetch.
                    doNotReload = true;
                    // A widget id of 0 is the invalid id, for which no list refresh or status text
                    // is attempted.
                    if (widgetId != 0)
                    {
                        AppWidgetManager.getInstance(context)
                                .notifyAppWidgetViewDataChanged(widgetId, R.id.list);
                        // This text is visible only when the fetched list is empty.
                        rv.setTextViewText(R.id.empty_view, context.getString(R.string.msg_arrive_no_info_widget));
                    }
                    break;
                }
                case 1000:
                {
                    AppLog.info(TAG, "1000 StackViewRemoteViewsFactory Exception >>>>>>>>>>>>>>>>>>> " + widgetId);
                    // Clearing the flag lets the next onDataSetChanged start a new fetch.
                    doNotReload = false;
                    if (widgetId != 0){
                        rv.setTextViewText(R.id.empty_view, context.getString(R.string.msg_error));
                    }
                    break;
                }
                //타임오버
                case 10000:
                {
                    AppLog.info(TAG,
                            "10000 StackViewRemoteViewsFactory Timeout Exception >>>>>>>>>>>>>>>>>>> " + widgetId);
                    // The timeout does not stop the worker; if the fetch finishes later it still
                    // posts code 10, and that update replaces the timeout text.
                    doNotReload = false;
                    if (widgetId != 0){
                        rv.setTextViewText(R.id.empty_view, context.getString(R.string.msg_timeout));
                    }
                    break;
                }
                default:
                    break;
            }

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Pushes the rebuilt layout, with the status text from the switch, for this widget id.
            appWidgetManager.updateAppWidget(widgetId, rv);

            // Returning true marks the message as handled by this callback.
            return true;

        }
    }


    @Override
    public int getCount()
    {
        AppLog.info(TAG, "StackViewRemoteViewsFactory getCount ");
        // Reads the shared list, which is null both before the first load and during each fetch.
        return routes == null ? 0 : routes.size();
    }

    @Override
    public long getItemId(int position)
    {
        // Uses the position as the id, which hasStableIds reports as stable.
        return position;
    }

    @Override
    public RemoteViews getLoadingView()
    {
        AppLog.info(TAG, "StackViewRemoteViewsFactory getLoadingView ");
        // Null asks the framework to use its default loading view.
        return null;
    }

    @Override
    public RemoteViews getViewAt(int position)
    {
        // 다른 스레드에서 목록이 바뀔 수 있으므로 한 번만 읽어 둔다
        ArrayList<BaseVo> routes = this.routes;
        // The local copy above is checked once for null and range; an out-of-range position or
        // missing list yields a null row.
        RemoteViews row = null;
        if (routes != null && position >= 0 && position < routes.size())
        {
            String time1 = "";
            String time2 = "";
            String position1 = "";
            String position2 = "";
            String isLast1 = "";
            String isLast2 = "";
            String lowFloor1 = "";
            String lowFloor2 = "";
            String remainSeat1 = "";
            String remainSeat2 = "";

            // A new row layout is inflated for each call, so every text and color below must be
            // set explicitly.
            row = new RemoteViews(context.getPackageName(), R.layout.activity_widget_station_stackview_listview_item);

            //컬러 추가
            row.setInt(R.id.RL, "setBackgroundColor", contentColor);

            row.setTextViewText(R.id.tvRouteNumber, routes.get(position).getRouteNumber());

            // CommonUtil maps the route type to a color string, which is parsed and applied to the
            // route number.
            row.setInt(R.id.tvRouteNumber, "setTextColor", Color.parseColor(CommonUtil.getRouteTypeColor(
                    routes.get(position).getRouteType())));

            row.setTextViewText(R.id.tvRouteNumberSub, routes.get(position).getRouteNumberSub());

            // The region code decides how the two arrival slots are read; "001", "002" and "003"
            // each have their own rules and any other code uses the default branch.
            switch (routes.get(position).getRegion())
            {
                // For "001", an isLast value of "-1" or "-2" shows msg_route_start_stand_by or
                // msg_route_end with no time; otherwise the arrival value is converted from
                // seconds by parserSecondtoTime and the position gets the msg_place_before suffix.
                case "001":
                    if ("-1".equals(routes.get(position).getIsLast1()))
                    {
                        time1 = "";
                        position1 = context.getResources().getString(R.string.msg_route_start_stand_by);
                    }
                    else if ("-2".equals(routes.get(position).getIsLast1()))
                    {
                        time1 = "";
                        position1 = context.getResources().getString(R.string.msg_route_end);
                    }
                    else
                    {
                        time1 = CommonUtil.parserSecondtoTime(routes.get(position).getArrivalTime1());
                        position1 = TextUtils.isEmpty(routes.get(position).getStationName1()) ? "" : "";
                        position1 = TextUtils.isEmpty(routes.get(position).getCurrentPosition1()) ? "" : routes.get(
                                position).getCurrentPosition1() + context.getResources()
                                .getString(R.string.msg_place_before);
                    }
                    if ("-1".equals(routes.get(position).getIsLast2()))
                    {
                        time2 = "";
                        position2 = context.getResources().getString(R.string.msg_route_start_stand_by);
                    }
                    else if ("-2".equals(routes.get(position).getIsLast2()))
                    {
                        time2 = "";
                        position2 = context.getResources().getString(R.string.msg_route_end);
                    }
                    else
                    {
                        time2 = CommonUtil.parserSecondtoTime(routes.get(position).getArrivalTime2());
                        position2 = TextUtils.isEmpty(routes.get(position).getStationName2()) ? "" : "";
                        position2 = TextUtils.isEmpty(routes.get(position).getCurrentPosition2()) ? "" : routes.get(
                                position).getCurrentPosition2() + context.getResources()
                                .getString(R.string.msg_place_before);
                    }
                    break;
                // For "002", an empty current position shows msg_arrive_no_info; otherwise the
                // arrival value is shown as-is followed by msg_minute.
                case "002":
                    if (TextUtils.isEmpty(routes.get(position).getCurrentPosition1()))
                    {
                        time1 = "";
                        position1 = context.getResources().getString(R.string.msg_arrive_no_info);
                    }
                    else
                    {
                        time1 = routes.get(position).getArrivalTime1() + context.getResources()
                                .getString(R.string.msg_minute);
                        position1 = TextUtils.isEmpty(routes.get(position).getStationName1()) ? "" : "";
                        position1 = TextUtils.isEmpty(routes.get(position).getCurrentPosition1()) ? "" : routes.get(
                                position).getCurrentPosition1() + context.getResources()
                                .getString(R.string.msg_place_before);
                    }
                    if (TextUtils.isEmpty(routes.get(position).getCurrentPosition2()))
                    {
                        time2 = "";
                        position2 = context.getResources().getString(R.string.msg_arrive_no_info);
                    }
                    else
                    {
                        time2 = routes.get(position).getArrivalTime2() + context.getResources()
                                .getString(R.string.msg_minute);
                        position2 = TextUtils.isEmpty(routes.get(position).getStationName2()) ? "" : "";
                        position2 = TextUtils.isEmpty(routes.get(position).getCurrentPosition2()) ? "" : routes.get(
                                position).getCurrentPosition2() + context.getResources()
                                .getString(R.string.msg_place_before);
                    }
                    break;
                // For "003" only the first slot is used: time1 stays empty, position1 shows the
                // station name shortened by the 15/14 rule, time2 shows the raw arrival value and
                // position2 stays empty.
                case "003":
                    if (TextUtils.isEmpty(routes.get(position).getArrivalTime1()))
                    {
                        time1 = "";
                        time2 = "";
                        position1 = context.getResources().getString(R.string.msg_arrive_no_info);
                    }
                    else
                    {
                        time1 = "";
                        String stationName = routes.get(position).getStationName1();
                        String temp = TextUtils.isEmpty(stationName) ? "" : "" + (stationName
                                .length() > (nameMaxLength + 5) ? stationName.substring(0,
                                nameCutIndex + 5) + ".." : stationName) + "";
                        position1 = "" + temp + "";
                        time2 = routes.get(position).getArrivalTime1();
                    }
                    break;
                // The default branch also uses only the first slot: position1 shows the current
                // position in brackets with msg_place_before, and time2 shows the arrival value
                // followed by msg_minute.
                default:
                    if (TextUtils.isEmpty(routes.get(position).getArrivalTime1()))
                    {
                        time1 = "";
                        time2 = "";
                        position1 = context.getResources().getString(R.string.msg_arrive_no_info);
                    }
                    else
                    {
                        time1 = "";
                        String stationName = routes.get(position).getStationName1();
                        String temp = TextUtils.isEmpty(stationName) ? "" : "[ " + (stationName
                                .length() > (nameMaxLength + 5) ? stationName.substring(0,
                                nameCutIndex + 5) + ".." : stationName) + " ]";
                        position1 = TextUtils.isEmpty(routes.get(position).getCurrentPosition1()) ? "" : "[ " + routes.get(
                                position).getCurrentPosition1() + context.getResources()
                                .getString(R.string.msg_place_before) + " ]";
                        time2 = routes.get(position).getArrivalTime1() + context.getResources()
                                .getString(R.string.msg_minute);
                    }
                    break;
            }

            // "1" : 막차
            String isLastText = null;
            // A value of "1" adds the bracketed last-bus tag to that slot; any other value leaves
            // it empty.
            isLastText = context.getResources().getString(R.string.msg_last_route);
            if ("1".equals(routes.get(position).getIsLast1()))
            {
                isLast1 = "[ " + isLastText + " ] ";
            }
            if ("1".equals(routes.get(position).getIsLast2()))
            {
                isLast2 = "[ " + isLastText + " ] ";
            }

            // 1 : 저상
            String lowfloorText = null;
            lowfloorText = context.getResources().getString(R.string.msg_low_floor);
            // A route category of "1" adds the bracketed low-floor tag to that slot.
            if ("1".equals(routes.get(position).getRouteCategory1()))
            {
                lowFloor1 = "[ " + lowfloorText + " ] ";
            }
            if ("1".equals(routes.get(position).getRouteCategory2()))
            {
                lowFloor2 = "[ " + lowfloorText + " ] ";
            }

            // Seat counts "0" and "-1" show nothing; any other non-empty value is shown in
            // brackets, so "12" becomes "[12] ".
            if (!TextUtils.isEmpty(routes.get(position).getRemainSeatCnt1()))
            {
                switch (routes.get(position).getRemainSeatCnt1())
                {
                    case "0":
                    case "-1":
                        remainSeat1 = "";
                        break;
                    default:
                        remainSeat1 = "[" + routes.get(position).getRemainSeatCnt1() + "] ";
                }
            }
            if (!TextUtils.isEmpty(routes.get(position).getRemainSeatCnt2()))
            {
                switch (routes.get(position).getRemainSeatCnt2())
                {
                    case "0":
                    case "-1":
                        remainSeat2 = "";
                        break;
                    default:
                        remainSeat2 = "[" + routes.get(position).getRemainSeatCnt2() + "] ";
                }
            }

            // All ten texts are set on every call; the empty strings blank the views that have
            // nothing to show.
            row.setTextViewText(R.id.tvArrivalTime1, time1);
            row.setTextViewText(R.id.tvCurrentPosition1, position1);
            row.setTextViewText(R.id.tvRemainSeat1, remainSeat1);
            row.setTextViewText(R.id.tvRouteCategory1, lowFloor1);
            row.setTextViewText(R.id.tvIsLast1, isLast1);

            row.setTextViewText(R.id.tvArrivalTime2, time2);
            row.setTextViewText(R.id.tvCurrentPosition2, position2);
            row.setTextViewText(R.id.tvRemainSeat2, remainSeat2);
            row.setTextViewText(R.id.tvRouteCategory2, lowFloor2);
            row.setTextViewText(R.id.tvIsLast2, isLast2);

            // "001", "002" skip the trailing color update after the switch
            colorBlock:
            {
                // A position is drawn grey when its time text is empty and black otherwise; "003"
                // and any unmatched region reach the trailing block, which colors position1 by
                // time2.
                switch (routes.get(position).getRegion())
                {
                    case "001":
                    {
                        // For example, a "001" row whose isLast1 is "-1" has an empty time1, so
                        // its first position is drawn grey.
                        if ("".equals(time1))
                        {
                            row.setInt(R.id.tvCurrentPosition1, "setTextColor", Color.parseColor("#ffABABAB"));
                        }
                        else
                        {
                            row.setInt(R.id.tvCurrentPosition1, "setTextColor", Color.parseColor("#FF000000"));
                        }
                        if ("".equals(time2))
                        {
                            row.setInt(R.id.tvCurrentPosition2, "setTextColor", Color.parseColor("#ffABABAB"));
                        }
                        else
                        {
                            row.setInt(R.id.tvCurrentPosition2, "setTextColor", Color.parseColor("#FF000000"));
                        }

                        break colorBlock;
                    }
                    case "002":
                    {
                        if ("".equals(time1))
                        {
                            row.setInt(R.id.tvCurrentPosition1, "setTextColor", Color.parseColor("#ffABABAB"));
                        }
                        else
                        {
                            row.setInt(R.id.tvCurrentPosition1, "setTextColor", Color.parseColor("#FF000000"));
                        }
                        if ("".equals(time2))
                        {
                            row.setInt(R.id.tvCurrentPosition2, "setTextColor", Color.parseColor("#ffABABAB"));
                        }
                        else
                        {
                            row.setInt(R.id.tvCurrentPosition2, "setTextColor", Color.parseColor("#FF000000"));
                        }
                        break colorBlock;
                    }
                    case "003":
                    {
                        if ("".equals(time2))
                        {
                            row.setInt(R.id.tvCurrentPosition1, "setTextColor", Color.parseColor("#ffABABAB"));
                        }
                        else
                        {
                            row.setInt(R.id.tvCurrentPosition1, "setTextColor", Color.parseColor("#FF000000"));
                        }
                        break;
                    }
                }

                // Reached for "003" and for every region not matched above.
                if ("".equals(time2))
                {
                    row.setInt(R.id.tvCurrentPosition1, "setTextColor", Color.parseColor("#ffABABAB"));
                }
                else
                {
                    row.setInt(R.id.tvCurrentPosition1, "setTextColor", Color.parseColor("#FF000000"));
                }
            }

            // The row's extras carry the widget id and route fields, with each null or empty field
            // stored as an empty string.
            Bundle extras = new Bundle();
            extras.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

            BaseVo bv = routes.get(position);

            String region = TextUtils.isEmpty(bv.getRegion()) ? "" : bv.getRegion();
            String routeType = TextUtils.isEmpty(bv.getRouteType()) ? "" : bv.getRouteType();
            String routeId = TextUtils.isEmpty(bv.getRouteId()) ? "" : bv.getRouteId();
            String routeIdSub = TextUtils.isEmpty(bv.getRouteIdSub()) ? "" : bv.getRouteIdSub();
            String routeNumber = TextUtils.isEmpty(bv.getRouteNumber()) ? "" : bv.getRouteNumber();
            String routeNumberSub = TextUtils.isEmpty(bv.getRouteNumberSub()) ? "" : bv.getRouteNumberSub();
            String routeClass = TextUtils.isEmpty(bv.getRouteClass()) ? "" : bv.getRouteClass();
            String routeDirection = TextUtils.isEmpty(bv.getRouteDirection()) ? "" : bv.getRouteDirection();
            String routeArea = TextUtils.isEmpty(bv.getRouteArea()) ? "" : bv.getRouteArea();
            String routeTemp = TextUtils.isEmpty(bv.getRouteTemp()) ? "" : bv.getRouteTemp();
            String vehicleId = TextUtils.isEmpty(bv.getVehicleId1()) ? "" : bv.getVehicleId1();
            String vehicleNumber = TextUtils.isEmpty(bv.getVehicleNumber1()) ? "" : bv.getVehicleNumber1();
            String routeInfo = TextUtils.isEmpty(bv.getRouteInfo()) ? "" : bv.getRouteInfo();

            extras.putString("REGION", region);
            extras.putString("ROUTE_TYPE", routeType);
            extras.putString("ROUTE_ID", routeId);
            extras.putString("ROUTE_ID_SUB", routeIdSub);
            extras.putString("ROUTE_NUMBER", routeNumber);
            extras.putString("ROUTE_NUMBER_SUB", routeNumberSub);
            extras.putString("ROUTE_CLASS", routeClass);
            extras.putString("ROUTE_DIRECTION", routeDirection);
            extras.putString("ROUTE_AREA", routeArea);
            extras.putString("ROUTE_TEMP", routeTemp);
            extras.putString("VEHICLE_ID", vehicleId);
            extras.putString("VEHICLE_NUMBER", vehicleNumber);
            extras.putString("ROUTE_INFO", routeInfo);

            // When the row is tapped, this fill-in intent is merged into the ACTION_LIST4 template
            // set by the handler; R.id.RL covers the whole row.
            final Intent fillInIntent = new Intent();
            fillInIntent.putExtras(extras);
            row.setOnClickFillInIntent(R.id.RL, fillInIntent);
        }
        // Null when the position was out of range or there was no list.
        return (row);
    }

    @Override
    public int getViewTypeCount()
    {
        AppLog.info(TAG, "StackViewRemoteViewsFactory getViewTypeCount ");
        // Every row uses the same item layout.
        return (1);
    }

    @Override
    public boolean hasStableIds()
    {
        AppLog.info(TAG, "StackViewRemoteViewsFactory hasStableIds ");
        // Ids equal positions, as getItemId returns.
        return (true);
    }

    @Override
    public void onCreate()
    {
        AppLog.info(TAG, "StackViewRemoteViewsFactory onCreate ");
        // In onCreate() you setup any connections / cursors to your data source.
        // Heavy lifting,
        // for example downloading or creating content etc,
        // should be deferred to onDataSetChanged()
        // or getViewAt(). Taking more than 20 seconds in this call will result
        // in an ANR.
        routes = null;
    }

    @Override
    public void onDataSetChanged()
    {
        AppLog.info(TAG, widgetId + " ############################ StackViewRemoteViewsFactory onDataSetChanged mDoNotReload " + doNotReload);
        // The flag is used once: the refresh that follows a successful load clears it without
        // fetching.
        if (doNotReload)
        {
            doNotReload = false;
        }
        else
        {
            // The fetch is only queued here, so when this returns the list is still null and the
            // framework sees no rows; the success message then causes another onDataSetChanged,
            // which takes the branch above.
            callStationRealThread();
        }
    }

    @Override
    public void onDestroy()
    {
        AppLog.info(TAG, "StackViewRemoteViewsFactory onDestroy ");
        // Drops any pending status or timeout messages so nothing updates the widget after
        // destruction, then shuts down the worker, interrupting a fetch that is still running.
        handler.removeCallbacksAndMessages(null);
        ((ExecutorService) executor).shutdownNow();
    }

}
