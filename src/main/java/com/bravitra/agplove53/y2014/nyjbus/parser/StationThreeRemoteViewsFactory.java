/*
 * Supplies the rows of a home-screen collection widget that lists real-time arrivals for one saved
 * bus stop, and it also redraws the widget frame around that list. When the framework calls
 * onDataSetChanged, routeItems is cleared and reloadTask is queued on a single background thread.
 * The task reads the station id saved under this widget's id in "widget_pref", fetches rows
 * through BusDataParser.nyjStationReal and posts a result code to handler. WidgetUpdateCallback
 * rebuilds the whole widget layout for each code. On success it calls
 * notifyAppWidgetViewDataChanged, which brings the framework back to onDataSetChanged and then to
 * getCount and getViewAt, and the doNotReload flag set before that call makes the returning
 * onDataSetChanged keep the fresh rows instead of starting another fetch.
 */
package com.bravitra.agplove53.y2014.nyjbus.parser;

import android.annotation.SuppressLint;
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
import com.bravitra.agplove53.y2014.nyjbus.WidgetStationThree;
import com.bravitra.agplove53.y2014.nyjbus.db.DbInfo;
import com.bravitra.agplove53.y2014.nyjbus.db.UserDbHelper;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One instance serves one widget, identified by widgetId. routeItems is written by the reload
 * thread and read by getCount and getViewAt, which treat null as no rows.
 */
class StationThreeRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private Context context;
    public static String TAG = "WidgetStationThreeFactory";
    /**
     * Being single-threaded, the executor runs reloads queued by repeated onDataSetChanged calls
     * one after another, never in parallel. onDestroy casts it back to ExecutorService to shut it
     * down.
     */
    private final Executor reloadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Stays INVALID_APPWIDGET_ID (0) when the launching intent carries no id. It is appended to
     * every preference key and put into every intent, so it selects which widget's settings are
     * read and which widget is updated.
     */
    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Null means no data yet or a reload still running, in which case getCount reports 0 and the
     * widget falls back to its empty view.
     */
    private ArrayList<BaseVo> routeItems = null;
    String title;
    /**
     * Names longer than maxNameLength keep truncateLength characters plus "..". A 12-character
     * name becomes 9 characters and "..", while a 10-character name stays whole.
     */
    int maxNameLength = 10;
    int truncateLength = maxNameLength - 1;
    String statusText = "";
    /**
     * Set by the success message just before notifyAppWidgetViewDataChanged, so that the
     * onDataSetChanged this triggers only clears the flag and keeps the rows just loaded.
     */
    private boolean doNotReload;

    public StationThreeRemoteViewsFactory(Context context, Intent intent) {
        AppLog.i(TAG, "WidgetStationThreeFactory WidgetStationThreeFactory ");
        this.context = context;
        // The id comes from the intent the service received; a missing extra leaves
        // INVALID_APPWIDGET_ID.
        this.widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

    }

    /**
     * Clearing routeItems before queuing makes the list empty until reloadTask finishes. The task
     * runs asynchronously, so this returns before any data is loaded. After onDestroy the
     * shut-down executor rejects the task.
     */
    public void callStationRealThread() {
        AppLog.i(TAG, "WidgetStationThreeFactory callStationRealThread ");
        routeItems = null;
        reloadExecutor.execute(reloadTask);
    }

    @Override
    public int getCount() {
        // Zero while routeItems is null, which lets the framework show the empty view that
        // handleMessage sets up.
        return routeItems == null ? 0 : routeItems.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so with hasStableIds true an id names a slot in the list
        // rather than a particular route across reloads.
        return position;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the framework use its default loading row.
        return null;
    }

    /**
     * Builds one row from the route at position: the route number coloured by route type, two
     * arrival slots whose texts depend on the region code, tags for last run, low floor and free
     * seats, the destination line, and a fill-in intent carrying the route's identifiers. Any
     * position outside the current list gives null.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public RemoteViews getViewAt(int position) {
        // Local copy, the list may be replaced by the reload thread meanwhile
        ArrayList<BaseVo> routeItems = this.routeItems;
        final RemoteViews target;
        // The bounds check on the local copy guards against the list being cleared or replaced
        // between getCount and this call.
        if (routeItems != null && position >= 0 && position < routeItems.size()) {
            target = new RemoteViews(context.getPackageName(), R.layout.activity_widget_station_three_listview_item);
            target.setTextViewText(R.id.tvRouteNumber, routeItems.get(position).getRouteNumber());
            // Color.parseColor throws IllegalArgumentException for a string it cannot read, so
            // getRouteTypeColor's result must be a colour string.
            target.setInt(R.id.tvRouteNumber, "setTextColor", Color.parseColor(CommonUtil.getRouteTypeColor(routeItems.get(position).getRouteType())));
            target.setTextViewText(R.id.tvRouteNumberSub, routeItems.get(position).getRouteNumberSub());
            // Every slot text starts blank and is still written to its view below, so any field
            // that a region branch leaves unset shows nothing.
            String stationName = "";
            String stationName2 = "";
            String leftTextView = "";
            String rightTextView = "";
            String rightExtTextView = "";
            String leftExtTextView = "";
            String rightSeatTextView = "";
            String leftSeatTextView = "";
            String isLast1Text = "";
            String isLast2Text = "";
            String routeCategory1Text = "";
            String routeCategory2Text = "";

            // The region decides both which fields are read and where they appear. "003" and the
            // default show a single arrival, with the bracketed station name in tvStationName1 and
            // the time in the right-hand time view. "001" and "002" fill both slots with a split
            // bracket: the station name opens "[ " and the position text closes it.
            switch (routeItems.get(position).getRegion()) {
                case "003":
                    if (TextUtils.isEmpty(routeItems.get(position).getArrivalTime1())) {
                        stationName = context.getResources().getString(R.string.msg_arrive_no_info);
                    } else {
                        stationName = routeItems.get(position).getStationName1();
                        // The limit here is 15 characters. A 20-character name shows its first 14
                        // characters plus "..", wrapped as "[ name ]", and an empty name shows
                        // nothing.
                        stationName = TextUtils.isEmpty(stationName) ? "" : "[ " + (stationName.length() > (maxNameLength + 5) ? stationName.substring(0, truncateLength + 5) + ".." : stationName) + " ]";
                        leftTextView = "";
                        rightExtTextView = routeItems.get(position).getArrivalTime1();
                    }
                    break;

                case "001":
                    // An isLast1 value of "-1" or "-2" replaces the slot with a fixed status
                    // message (start stand-by or route end) and leaves the name and time blank,
                    // which later greys the position text.
                    if ("-1".equals(routeItems.get(position).getIsLast1())) {
                        stationName = "";
                        leftTextView = context.getResources().getString(R.string.msg_route_start_stand_by);
                    } else if ("-2".equals(routeItems.get(position).getIsLast1())) {
                        stationName = "";
                        leftTextView = context.getResources().getString(R.string.msg_route_end);
                    } else {
                        stationName = routeItems.get(position).getStationName1();
                        // The bracket opened here is closed by leftTextView, so the two views read
                        // together as "[ name | N" + msg_place_before + " ]", or as "[ name ] "
                        // when no position is known.
                        stationName = TextUtils.isEmpty(stationName) ? "[ " : "[ " + (stationName.length() > maxNameLength ? stationName.substring(0, truncateLength) + ".." : stationName);
                        leftTextView = TextUtils.isEmpty(routeItems.get(position).getCurrentPosition1()) ? " ] " : " | " + routeItems.get(position).getCurrentPosition1() + context.getResources().getString(R.string.msg_place_before) + " ]";
                        // In this region the arrival value goes through
                        // CommonUtil.parserSecondtoTime instead of getting the msg_minute suffix
                        // used by "002" and the default.
                        leftExtTextView = CommonUtil.parserSecondtoTime(routeItems.get(position).getArrivalTime1());
                    }

                    // The second slot applies the first slot's rules to the *2 fields, writing
                    // into stationName2 and the right-hand views.
                    if ("-1".equals(routeItems.get(position).getIsLast2())) {
                        rightTextView = context.getResources().getString(R.string.msg_route_start_stand_by);
                        rightExtTextView = "";
                    } else if ("-2".equals(routeItems.get(position).getIsLast2())) {
                        rightTextView = context.getResources().getString(R.string.msg_route_end);
                        rightExtTextView = "";
                    } else {
                        String tmpStationName2 = routeItems.get(position).getStationName2();
                        stationName2 = TextUtils.isEmpty(tmpStationName2) ? "[ " : "[ " + (tmpStationName2.length() > maxNameLength ? tmpStationName2.substring(0, truncateLength) + ".." : tmpStationName2);
                        rightTextView = TextUtils.isEmpty(routeItems.get(position).getCurrentPosition2()) ? " ] " : " | " + routeItems.get(position).getCurrentPosition2() + context.getResources().getString(R.string.msg_place_before) + " ]";
                        rightExtTextView = CommonUtil.parserSecondtoTime(routeItems.get(position).getArrivalTime2());
                    }
                    break;

                case "002":
                    // In this region a missing current position, not a missing arrival time, marks
                    // the slot as having no information.
                    if (TextUtils.isEmpty(routeItems.get(position).getCurrentPosition1())) {
                        stationName = "";
                        leftTextView = context.getResources().getString(R.string.msg_arrive_no_info);
                    } else {
                        stationName = routeItems.get(position).getStationName1();
                        stationName = TextUtils.isEmpty(stationName) ? "[ " : "[ " + (stationName.length() > maxNameLength ? stationName.substring(0, truncateLength) + ".." : stationName);
                        leftTextView = TextUtils.isEmpty(routeItems.get(position).getCurrentPosition1()) ? " ] " : " | " + routeItems.get(position).getCurrentPosition1() + context.getResources().getString(R.string.msg_place_before) + " ]";
                        // The arrival value is shown raw, followed by the msg_minute text.
                        leftExtTextView = routeItems.get(position).getArrivalTime1() + context.getResources().getString(R.string.msg_minute);
                    }

                    if (TextUtils.isEmpty(routeItems.get(position).getCurrentPosition2())) {
                        rightTextView = context.getResources().getString(R.string.msg_arrive_no_info);
                        rightExtTextView = "";
                    } else {
                        String tmpStationName2 = routeItems.get(position).getStationName2();
                        stationName2 = TextUtils.isEmpty(tmpStationName2) ? "[ " : "[ " + (tmpStationName2.length() > maxNameLength ? tmpStationName2.substring(0, truncateLength) + ".." : tmpStationName2);
                        rightTextView = TextUtils.isEmpty(routeItems.get(position).getCurrentPosition2()) ? " ] " : " | " + routeItems.get(position).getCurrentPosition2() + context.getResources().getString(R.string.msg_place_before) + " ]";
                        rightExtTextView = routeItems.get(position).getArrivalTime2() + context.getResources().getString(R.string.msg_minute);
                    }
                    break;

                default:
                    // The default branch matches "003" except that the current position, when
                    // present, shows on the left as "[ N" + msg_place_before + " ]" and the time
                    // gets the msg_minute suffix.
                    if (TextUtils.isEmpty(routeItems.get(position).getArrivalTime1())) {
                        stationName = context.getResources().getString(R.string.msg_arrive_no_info);
                    } else {
                        stationName = routeItems.get(position).getStationName1();
                        stationName = TextUtils.isEmpty(stationName) ? "" : "[ " + (stationName.length() > (maxNameLength + 5) ? stationName.substring(0, truncateLength + 5) + ".." : stationName) + " ]";
                        leftTextView = TextUtils.isEmpty(routeItems.get(position).getCurrentPosition1()) ? "" : "[ " + routeItems.get(position).getCurrentPosition1() + context.getResources().getString(R.string.msg_place_before) + " ]";
                        rightExtTextView = routeItems.get(position).getArrivalTime1() + context.getResources().getString(R.string.msg_minute);
                    }
                    break;
            }

            // The tags are built the same way for every region: only a value of exactly "1" adds a
            // bracketed tag, and any other value leaves the tag blank.
            if ("1".equals(routeItems.get(position).getIsLast1())) {
                isLast1Text = "[ " + context.getResources().getString(R.string.msg_last_route) + " ] ";
            }

            if ("1".equals(routeItems.get(position).getIsLast2())) {
                isLast2Text = "[ " + context.getResources().getString(R.string.msg_last_route) + " ] ";
            }

            if ("1".equals(routeItems.get(position).getRouteCategory1())) {
                routeCategory1Text = "[ " + context.getResources().getString(R.string.msg_low_floor) + " ] ";
            }

            if ("1".equals(routeItems.get(position).getRouteCategory2())) {
                routeCategory2Text = "[ " + context.getResources().getString(R.string.msg_low_floor) + " ] ";
            }

            // Seat counts "-1" and "0" show nothing, and a count of 5 shows as "[5" +
            // msg_empty_seat_short + "] ". The isEmpty check keeps a null count out of the string
            // switch, which would otherwise throw.
            if (!TextUtils.isEmpty(routeItems.get(position).getRemainSeatCnt1())) {
                switch (routeItems.get(position).getRemainSeatCnt1()) {
                    case "-1":
                    case "0":
                        leftSeatTextView = "";
                        break;
                    default:
                        leftSeatTextView = "[" + routeItems.get(position).getRemainSeatCnt1() + context.getResources().getString(R.string.msg_empty_seat_short) + "] ";
                }
            }

            if (!TextUtils.isEmpty(routeItems.get(position).getRemainSeatCnt2())) {
                switch (routeItems.get(position).getRemainSeatCnt2()) {
                    case "-1":
                    case "0":
                        rightSeatTextView = "";
                        break;
                    default:
                        rightSeatTextView = "[" + routeItems.get(position).getRemainSeatCnt2() + context.getResources().getString(R.string.msg_empty_seat_short) + "] ";
                }
            }

            // Left texts go to the *1 views and right texts to the *2 views, blank ones included.
            target.setTextViewText(R.id.tvArrivalTime1, leftExtTextView);
            target.setTextViewText(R.id.tvCurrentPosition1, leftTextView);
            target.setTextViewText(R.id.tvStationName1, stationName);
            target.setTextViewText(R.id.tvRemainSeat1, leftSeatTextView);
            target.setTextViewText(R.id.tvRouteCategory1, routeCategory1Text);
            target.setTextViewText(R.id.tvIsLast1, isLast1Text);

            target.setTextViewText(R.id.tvArrivalTime2, rightExtTextView);
            target.setTextViewText(R.id.tvCurrentPosition2, rightTextView);
            target.setTextViewText(R.id.tvStationName2, stationName2);
            target.setTextViewText(R.id.tvRemainSeat2, rightSeatTextView);
            target.setTextViewText(R.id.tvRouteCategory2, routeCategory2Text);
            target.setTextViewText(R.id.tvIsLast2, isLast2Text);

            // stationName is reused for the destination. A name of up to 10 characters shows as
            // two spaces, the name and msg_direction, while a longer name keeps 9 characters plus
            // ".." and loses the direction suffix.
            stationName = routeItems.get(position).getRouteDestName();
            stationName = TextUtils.isEmpty(stationName) ? "" : stationName.length() > maxNameLength ? "  " + stationName.substring(0, truncateLength) + ".." : "  " + stationName + " " + context.getResources().getString(R.string.msg_direction);

            target.setTextViewText(R.id.tvStationName, stationName);

            // The colours mark slots without arrival data. In "001" and "002", a slot's position
            // view turns grey (#ffABABAB) when its time text is blank and black otherwise. In
            // "003" and the default, tvStationName1 is coloured by the single right-hand time
            // text.
            switch (routeItems.get(position).getRegion()) {
                case "001": {
                    if ("".equals(leftExtTextView)) {
                        target.setInt(R.id.tvCurrentPosition1, "setTextColor", Color.parseColor("#ffABABAB"));
                    } else {
                        target.setInt(R.id.tvCurrentPosition1, "setTextColor", Color.parseColor("#FF000000"));
                    }

                    if ("".equals(rightExtTextView)) {
                        target.setInt(R.id.tvCurrentPosition2, "setTextColor", Color.parseColor("#ffABABAB"));
                    } else {
                        target.setInt(R.id.tvCurrentPosition2, "setTextColor", Color.parseColor("#FF000000"));
                    }
                }
                break;

                case "002": {
                    if ("".equals(leftExtTextView)) {
                        target.setInt(R.id.tvCurrentPosition1, "setTextColor", Color.parseColor("#ffABABAB"));
                    } else {
                        target.setInt(R.id.tvCurrentPosition1, "setTextColor", Color.parseColor("#FF000000"));
                    }

                    if ("".equals(rightExtTextView)) {
                        target.setInt(R.id.tvCurrentPosition2, "setTextColor", Color.parseColor("#ffABABAB"));
                    } else {
                        target.setInt(R.id.tvCurrentPosition2, "setTextColor", Color.parseColor("#FF000000"));
                    }
                }
                break;

                case "003":
                    if ("".equals(rightExtTextView)) {
                        target.setInt(R.id.tvStationName1, "setTextColor", Color.parseColor("#ffABABAB"));
                    } else {
                        target.setInt(R.id.tvStationName1, "setTextColor", Color.parseColor("#FF000000"));
                    }
                    break;

                default:
                    if ("".equals(rightExtTextView)) {
                        target.setInt(R.id.tvStationName1, "setTextColor", Color.parseColor("#ffABABAB"));
                    } else {
                        target.setInt(R.id.tvStationName1, "setTextColor", Color.parseColor("#FF000000"));
                    }
                    break;
            }

            // Next, set a fill-intent, this can apply to all the item.
            String region = "";
            String routeType = "";
            String routeId = "";
            String routeIdSub = "";
            String routeNumber = "";
            String routeNumberSub = "";
            String routeClass = "";
            String routeDirection = "";
            String routeArea = "";
            String routeTemp = "";
            String vehicleId1 = "";
            String vehicleNumber1 = "";
            String routeInfo = "";

            // The framework merges these extras into the pending intent template set on R.id.list
            // in handleMessage, so a tap on the row broadcasts ACTION_LIST3 to WidgetStationThree
            // with this widget id and the route's identifiers.
            Bundle extras = new Bundle();
            extras.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // Each field is normalised so that a null or empty value is stored as an empty string,
            // and every key below is present with a non-null value.
            region = TextUtils.isEmpty(routeItems.get(position).getRegion()) ? "" : routeItems.get(position).getRegion();
            routeType = TextUtils.isEmpty(routeItems.get(position).getRouteType()) ? "" : routeItems.get(position).getRouteType();
            routeId = TextUtils.isEmpty(routeItems.get(position).getRouteId()) ? "" : routeItems.get(position).getRouteId();
            routeIdSub = TextUtils.isEmpty(routeItems.get(position).getRouteIdSub()) ? "" : routeItems.get(position).getRouteIdSub();
            routeNumber = TextUtils.isEmpty(routeItems.get(position).getRouteNumber()) ? "" : routeItems.get(position).getRouteNumber();
            routeNumberSub = TextUtils.isEmpty(routeItems.get(position).getRouteNumberSub()) ? "" : routeItems.get(position).getRouteNumberSub();
            routeClass = TextUtils.isEmpty(routeItems.get(position).getRouteClass()) ? "" : routeItems.get(position).getRouteClass();
            routeDirection = TextUtils.isEmpty(routeItems.get(position).getRouteDirection()) ? "" : routeItems.get(position).getRouteDirection();
            routeArea = TextUtils.isEmpty(routeItems.get(position).getRouteArea()) ? "" : routeItems.get(position).getRouteArea();
            routeTemp = TextUtils.isEmpty(routeItems.get(position).getRouteTemp()) ? "" : routeItems.get(position).getRouteTemp();
            vehicleId1 = TextUtils.isEmpty(routeItems.get(position).getVehicleId1()) ? "" : routeItems.get(position).getVehicleId1();
            vehicleNumber1 = TextUtils.isEmpty(routeItems.get(position).getVehicleNumber1()) ? "" : routeItems.get(position).getVehicleNumber1();
            routeInfo = TextUtils.isEmpty(routeItems.get(position).getRouteInfo()) ? "" : routeItems.get(position).getRouteInfo();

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
            // Only the first vehicle's id and number are sent, under keys without the 1 suffix.
            extras.putString("VEHICLE_ID", vehicleId1);
            extras.putString("VEHICLE_NUMBER", vehicleNumber1);
            extras.putString("ROUTE_INFO", routeInfo);

            Intent fillInIntent = new Intent();
            fillInIntent.putExtras(extras);
            // Attached to R.id.RL, so taps on that view of the row fire the list template with
            // these extras.
            target.setOnClickFillInIntent(R.id.RL, fillInIntent);
        } else {
            target = null;
        }
        return target;
    }

    @Override
    public int getViewTypeCount() {
        // All rows use the same item layout, so there is one view type.
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onCreate() {
        AppLog.i(TAG, "WidgetStationThreeFactory onCreate ");
        // Starts empty; the first onDataSetChanged call triggers the first load.
        routeItems = null;
    }

    @Override
    public void onDataSetChanged() {
        AppLog.i(TAG, widgetId + " ############################ WidgetStationThreeFactory onDataSetChanged mDoNotReload " + doNotReload);
        // The framework calls this on its own refreshes as well as after the notify issued on
        // success, and only the notify path finds doNotReload set. The flag is consumed here, so
        // the next refresh fetches again.
        if (doNotReload) {
            doNotReload = false;
        } else {
            callStationRealThread();
        }
    }

    @Override
    public void onDestroy() {
        // Shutting down lets a queued or running reload finish but refuses new ones.
        AppLog.i(TAG, "WidgetStationThreeFactory onDestroy ");
        ((ExecutorService) reloadExecutor).shutdown();
    }

    /**
     * Runs on the executor thread. It reads this widget's saved settings, arms a timeout message,
     * makes sure the shared database helpers on MainActivity are open, fetches rows for the saved
     * station id, and reports 10 on success or 1000 on any exception.
     */
    private Runnable reloadTask = new Runnable() {
        @Override
        public void run() {
            statusText = "";
            SharedPreferences pref = context.getSharedPreferences("widget_pref", context.MODE_PRIVATE);
            String mRegion = pref.getString("WIDGET_REGION_" + widgetId, "");
            String mStationId = pref.getString("WIDGET_STATION_ID_" + widgetId, "");
            String mStationIdSub = pref.getString("WIDGET_STATION_ID_SUB_" + widgetId, "");
            String mStationQr = pref.getString("WIDGET_STATION_QR_" + widgetId, "");

            // The timeout fires AUTO_RELOAD seconds minus 10 seconds after the start; for example,
            // an AUTO_RELOAD of 30 gives 20,000 ms. Success removes it in handleMessage and
            // failure removes it below.
            handler.sendEmptyMessageDelayed(10000, MainActivity.AUTO_RELOAD * 1000 - 10000); // 시간초과
            handler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
            try {
                // The helpers live in static fields on MainActivity. Each one is created and
                // opened only while its isOpen flag is false, and the flag then records what
                // dbOpen returned.
                if (!MainActivity.isInfoOpen) {
                    MainActivity.dbInfoHelper = new DbInfo(context);
                    MainActivity.isInfoOpen = MainActivity.dbInfoHelper.dbOpen();
                }

                if (!MainActivity.isUserOpen) {
                    MainActivity.dbUserHelper = new UserDbHelper(context);
                    MainActivity.isUserOpen = MainActivity.dbUserHelper.dbOpen();
                }
                // The list is assigned before message 10 is sent, so the notify issued in the
                // handler makes the framework read the new rows.
                routeItems = BusDataParser.nyjStationReal(mStationId);
                handler.sendEmptyMessage(10);
            } catch (Exception e) {
                AppLog.i(TAG, "mReloadTasks Exception");
                // A failed load leaves routeItems null from callStationRealThread, so the list
                // shows its empty view with the error text set for code 1000.
                handler.sendEmptyMessage(1000);
                handler.removeMessages(10000);
                e.printStackTrace();
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(new WidgetUpdateCallback());

    /**
     * Rebuilds and pushes the complete widget layout for every message: list adapter, click
     * templates, theme colours, title and hidden progress bar, then an empty-view text chosen by
     * msg.what (10 success, 1000 error, 10000 timeout). Any other code still pushes the frame
     * without changing the empty-view text.
     */
    class WidgetUpdateCallback implements Handler.Callback {
        @SuppressLint("SetTextI18n")
        @Override
        public boolean handleMessage(Message msg) {
            AppLog.i(TAG, "StackViewRemoteViewsFactory handleMessage widgetId = " + widgetId);

            /* 리스트 */
            Intent listIntent = new Intent(context, WidgetStationThreeService.class);
            listIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // Putting the intent's own URI into its data makes intents for different widget ids
            // differ under Intent.filterEquals, which ignores extras, so each widget gets its own
            // adapter binding and its own PendingIntents.
            listIntent.setData(Uri.parse(listIntent.toUri(Intent.URI_INTENT_SCHEME)));

            /* 화면 위젯 */
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.activity_widget_station_three);
            views.setRemoteAdapter(R.id.list, listIntent);
            views.setEmptyView(R.id.list, R.id.empty_view);

            Intent clickIntentTemplate = new Intent(context, WidgetStationThree.class);
            clickIntentTemplate.setAction("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_LIST3");
            clickIntentTemplate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            clickIntentTemplate.setData(Uri.parse(clickIntentTemplate.toUri(Intent.URI_INTENT_SCHEME)));

            // All three PendingIntents use request code 0 and stay distinct through their actions
            // and data, while FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
            PendingIntent clickPendingIntentTemplate = PendingIntent.getBroadcast(context, 0, clickIntentTemplate, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setPendingIntentTemplate(R.id.list, clickPendingIntentTemplate);

            /* 새로고침 */
            Intent reloadIntent = new Intent(context, WidgetStationThree.class);
            reloadIntent.setAction("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_RELOAD3");
            reloadIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            reloadIntent.setData(Uri.parse(reloadIntent.toUri(Intent.URI_INTENT_SCHEME)));
            views.setOnClickPendingIntent(R.id.ibReRoad, PendingIntent.getBroadcast(context, 0, reloadIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            /* 타이틀 클릭*/
            Intent startIntent = new Intent(context, WidgetStationThree.class);
            startIntent.setAction("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_START3");
            startIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            startIntent.setData(Uri.parse(startIntent.toUri(Intent.URI_INTENT_SCHEME)));
            views.setOnClickPendingIntent(R.id.tvStationTitle, PendingIntent.getBroadcast(context, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            int titleColor;
            int contentColor;

            SharedPreferences pref = context.getSharedPreferences("widget_pref", Context.MODE_PRIVATE);
            String mRegion = pref.getString("WIDGET_REGION_" + widgetId, "");
            String stationQr = pref.getString("WIDGET_STATION_QR_" + widgetId, "");
            String stationName = pref.getString("WIDGET_STATION_NAME_" + widgetId, "");
            String titleBg = pref.getString("WIDGET_TITLE_COLOR_" + widgetId, "");
            String contentBg = pref.getString("WIDGET_CONTENT_COLOR_" + widgetId, "");

            /** 테마 설정 */
            try {
                // A saved colour that Color.parseColor cannot read falls back to translucent white
                // (#7fffffff), and the same holds for the content colour below.
                titleColor = Color.parseColor(titleBg);
            }catch (Exception e){
                titleColor = Color.parseColor("#7fffffff");
            }
            try {
                contentColor = Color.parseColor(contentBg);
            }catch (Exception e){
                contentColor = Color.parseColor("#7fffffff");
            }
            views.setInt(R.id.ibReRoad, "setBackgroundColor", titleColor);
            views.setInt(R.id.tvStationTitle, "setBackgroundColor", titleColor);
            views.setInt(R.id.list, "setBackgroundColor", contentColor);
            // The title reads as the station name followed by "[region name + QR]", with the QR
            // part left out when none is saved.
            views.setTextViewText(R.id.tvStationTitle, stationName + "[" + CommonUtil.getRegionName(mRegion) + (TextUtils.isEmpty(stationQr) ? "" : stationQr) + "]");

            /* progress bar 숨김 */
            views.setViewVisibility(R.id.pbWidget, View.GONE);

            // The progress bar has just been hidden for every code, and only the empty-view text
            // and the notify depend on the result.
            switch (msg.what) {
                case 10:
                    AppLog.i(TAG, "StackViewRemoteViewsFactory okok   >>>>>    widgetId : " + widgetId);
                    // Cancels the pending timeout, then sets doNotReload before notifying, so that
                    // the onDataSetChanged this triggers keeps the loaded rows. A widgetId of 0
                    // equals INVALID_APPWIDGET_ID and skips both steps.
                    handler.removeMessages(10000);
                    doNotReload = true;
                    if (widgetId != 0) {
                        AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(widgetId, R.id.list);
                        views.setTextViewText(R.id.empty_view, context.getString(R.string.msg_arrive_no_info_widget));
                    }
                    break;

                case 1000:
                    AppLog.i(TAG, "1000 StackViewRemoteViewsFactory Exception >>>>>>>>>>>>>>>>>>> " + widgetId);
                    // Clearing doNotReload lets the next onDataSetChanged start a fresh fetch.
                    doNotReload = false;
                    if (widgetId != 0) {
                        views.setTextViewText(R.id.empty_view, context.getString(R.string.msg_error));
                    }
                    break;

                case 10000:
                    // A timeout only changes the empty-view text. Nothing here stops the running
                    // fetch, so a later code 10 can still fill the list.
                    AppLog.i(TAG, "10000 StackViewRemoteViewsFactory Timeout Exception >>>>>>>>>>>>>>>>>>> " + widgetId);
                    doNotReload = false;
                    if (widgetId != 0) {
                        views.setTextViewText(R.id.empty_view, context.getString(R.string.msg_timeout));
                    }
                    break;

                default:
                    break;
            }

            // The whole layout is replaced on each message, which is why every view above is set
            // again each time; this call runs for every message code.
            AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views);

            return true;
        }
    }

}
