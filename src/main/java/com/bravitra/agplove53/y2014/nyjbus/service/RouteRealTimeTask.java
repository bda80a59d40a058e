/*
 * Polls the live arrival of one route at one stop for a slot service and shows it in a
 * notification. callRouteRealTimeThread starts a daemon Timer, and each tick starts a fresh worker
 * thread that runs fetch. fetch asks the regional parser, turns the first result into a
 * minutes-and-position text, and posts it under notification id alarmId. A stopped flag, guarded
 * by the instance lock, makes stopTimer final: later ticks and late fetches do nothing. When the
 * bus is arriving or the hour runs out, fetch stops the timer and the service.
 */
package com.bravitra.agplove53.y2014.nyjbus.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.bravitra.agplove53.y2014.nyjbus.MainActivity;
import com.bravitra.agplove53.y2014.nyjbus.R;
import com.bravitra.agplove53.y2014.nyjbus.StationRealDialog;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;
import com.bravitra.agplove53.y2014.nyjbus.db.DbInfo;
import com.bravitra.agplove53.y2014.nyjbus.exception.ApiErrorMessages;
import com.bravitra.agplove53.y2014.nyjbus.exception.ApiException;
import com.bravitra.agplove53.y2014.nyjbus.parser.BusDataParser;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Arrival alarm of one slot service (AlarmService0-9, AlarmServiceSchedule0-9): polls one route at
 * one stop every AUTO_RELOAD seconds and shows the result in a notification whose id is the slot
 * id (ALARM_SERVICE_CLASS_NAME). The notification opens StationRealDialog, whose end button stops
 * the service and cancels it. The task ends itself once the bus is ARRIVAL_MINUTE minutes or one
 * stop away, or after MAX_RUN_MILLIS.
 */
public class RouteRealTimeTask {
    public static String TAG = "RouteRealTimeTask";

    /**
     * Arrival threshold: 3 minutes or fewer, or a position of "1", ends the alarm. For example, 3
     * minutes ends it, while 4 minutes at position "2" keeps polling.
     */
    static final int ARRIVAL_MINUTE = 3;
    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour counted from callRouteRealTimeThread. The L keeps
     * the product in long.
     */
    static final long MAX_RUN_MILLIS = 60L * 60 * 1000;

    Service service;
    Intent intent;
    int alarmId;
    /**
     * All come from intent extras through extra(), which turns a missing or empty extra into "".
     * The switch on region and the string checks therefore never see null.
     */
    String callType, region, stationId, stationIdSub, stationQr, stationName, stationOrder, routeId, routeIdSub, routeNumber;

    Timer timer = null;
    Thread routeThread = null;
    long startTime = 0;
    boolean stopped = false;

    public RouteRealTimeTask(Service service, Intent intent) {
        this.service = service;
        this.intent = intent;
        // The slot id serves as the notification id and the PendingIntent request code. It is 0 if
        // the extra is absent.
        alarmId = intent.getIntExtra("ALARM_SERVICE_CLASS_NAME", 0);
        callType = extra("CALL_TYPE");
        region = extra("REGION");
        stationId = extra("STATION_ID");
        stationIdSub = extra("STATION_ID_SUB");
        stationQr = extra("STATION_QR");
        stationName = extra("STATION_NAME");
        stationOrder = extra("STATION_ORD");
        routeId = extra("ROUTE_ID");
        routeIdSub = extra("ROUTE_ID_SUB");
        routeNumber = extra("ROUTE_NUMBER");
    }

    private String extra(String name) {
        return TextUtils.isEmpty(intent.getStringExtra(name)) ? "" : intent.getStringExtra(name);
    }

    /** First run at once, then every AUTO_RELOAD seconds, each in its own worker thread. */
    public void callRouteRealTimeThread() {
        // Start time for the MAX_RUN_MILLIS check in fetch.
        startTime = System.currentTimeMillis();
        // A delay of 0 runs the first fetch at once. The period is AUTO_RELOAD seconds times 1000
        // ms.
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                startRouteThread();
            }
        }, 0, MainActivity.AUTO_RELOAD * 1000);
    }

    private synchronized void startRouteThread() {
        // Ticks that fire after stopTimer do nothing.
        if (stopped) {
            return;
        }
        // A previous fetch still alive is interrupted before a new one starts. fetch itself never
        // tests the interrupt flag.
        if (routeThread != null && routeThread.isAlive()) {
            routeThread.interrupt();
        }
        routeThread = new Thread() {
            @Override
            public void run() {
                fetch();
            }
        };
        // Daemon, so a fetch that hangs does not keep the process alive.
        routeThread.setDaemon(true);
        routeThread.start();
    }

    /** Stops polling; the notification stays until StationRealDialog cancels it. */
    public synchronized void stopTimer() {
        AppLog.info(TAG, "stopTimer " + alarmId);
        // Set under the lock that fetch takes before it notifies, so no notification is posted
        // after this returns.
        stopped = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (routeThread != null && routeThread.isAlive()) {
            routeThread.interrupt();
        }
    }

    void fetch() {
        String text;
        boolean noArrival = false;
        boolean arriving = false;
        try {
            if (!MainActivity.isInfoOpen) {
                // Opens the shared database helper held in MainActivity when it is not marked
                // open. The flag records whether dbOpen succeeded.
                MainActivity.dbInfoHelper = new DbInfo(service);
                MainActivity.isInfoOpen = MainActivity.dbInfoHelper.dbOpen();
            }
            ArrayList<BaseVo> list;
            // Region "001", "002" and "003" pick their own parsers. Any other value, including "",
            // uses the default parser.
            switch (region) {
                case "001":
                    list = BusDataParser.seoulStationRealOnlyApi(stationId, routeId, routeIdSub, stationOrder);
                    break;
                case "002":
                    list = BusDataParser.gyeonggiStationRealOnlyMobile(stationId, routeId, routeIdSub);
                    break;
                case "003":
                    list = BusDataParser.incheonStationRealOnlyHomepage(stationId, routeId, routeIdSub, routeNumber);
                    break;
                default:
                    list = BusDataParser.nyjStationRealOnly(stationId, routeId, routeIdSub, routeNumber);
                    break;
            }

            String minute = "";
            String position = "";
            // Only the first result is used. An empty list leaves minute empty, which gives the
            // no-arrival text.
            if (list.size() > 0) {
                BaseVo vo = list.get(0);
                // CALL_TYPE "TWO" reads the second approaching bus; any other value reads the
                // first.
                minute = "TWO".equals(callType) ? vo.getArrivalTime2() : vo.getArrivalTime1();
                position = "TWO".equals(callType) ? vo.getCurrentPosition2() : vo.getCurrentPosition1();
                // Seoul counts seconds and Incheon writes "N분"; the text below takes minutes.
                if ("001".equals(region)) {
                    minute = CommonUtil.parserSecondToMinute(minute);
                } else if ("003".equals(region) && !TextUtils.isEmpty(minute)) {
                    // Spaces are removed first, so "5 분" becomes "5분" and group 1 is "5". Text
                    // with no number before 분 gives "", which counts as no arrival.
                    Matcher m = Pattern.compile("([0-9]+)분").matcher(minute.replace(" ", ""));
                    minute = m.find() ? m.group(1) : "";
                }
            }
            if (TextUtils.isEmpty(minute)) {
                noArrival = true;
                text = service.getString(R.string.msg_station_route_no_arrval);
            } else {
                text = service.getString(R.string.msg_about) + " " + minute + service.getString(R.string.msg_minute) + " "
                        + service.getString(R.string.msg_after) + " [ " + CommonUtil.addMinuteToTime(minute) + " ] "
                        + service.getString(R.string.msg_arrval);
                if (!TextUtils.isEmpty(position)) {
                    text += ", " + position + service.getString(R.string.msg_before_station);
                }
                // parseInt throws on non-numeric minutes. That lands in the generic catch, which
                // replaces the text with the network-error message.
                arriving = Integer.parseInt(minute) <= ARRIVAL_MINUTE || "1".equals(position);
            }
        } catch (ApiException e) {
            // The exception message is the error code, mapped to screen text. noArrival and
            // arriving stay false, so polling continues.
            text = ApiErrorMessages.getErrorMessage(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            text = service.getString(R.string.msg_network_error_check_need);
        }
        AppLog.info(TAG, alarmId + " : " + text);

        // Finishes when the bus is arriving at any tick, or at the first tick 3,600,000 ms or more
        // after start.
        boolean finish = arriving || System.currentTimeMillis() - startTime >= MAX_RUN_MILLIS;
        synchronized (this) {
            // Checked under the lock so a fetch that ends after stopTimer cannot bring back a
            // notification the dialog cancelled.
            if (stopped) {
                return;
            }
            showNotification(text, noArrival, arriving, finish);
        }
        if (finish) {
            // Runs after notifying, so the final notification stays up as a dismissible one.
            stopTimer();
            service.stopSelf();
        }
    }

    private void showNotification(String text, boolean noArrival, boolean arriving, boolean finish) {
        Intent i = new Intent(service.getApplicationContext(), StationRealDialog.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Copies the original extras so StationRealDialog gets the same stop and route. The puts
        // that follow override matching keys.
        i.putExtras(intent);
        i.putExtra("CALL_CLASS", "SERVICE");
        i.putExtra("ALARM_SERVICE_CLASS_NAME", alarmId);
        i.putExtra("ALARM_TYPE_YN", "Y");
        // "-1" tells the dialog there is no arrival; otherwise the extra is an empty string.
        i.putExtra("ARRIVAL_YN", noArrival ? "-1" : "");
        // Request code alarmId keeps each slot's PendingIntent separate. FLAG_UPDATE_CURRENT
        // refreshes the extras of an existing one.
        PendingIntent pendingIntent = PendingIntent.getActivity(service.getApplicationContext(), alarmId, i, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(service.getApplicationContext());
        // The notification is ongoing and not auto-cancelled while polling. The final one can be
        // swiped away and cancels on tap.
        builder.setContentTitle("[ " + routeNumber + " ] " + stationName + "-" + stationQr)
                .setContentText(text)
                .setTicker(text)
                .setOngoing(!finish)
                .setAutoCancel(finish)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_custom_route_color_ffffffff);
        // Sound, vibration and light play only on arrival, not on every refresh.
        if (arriving) {
            builder.setDefaults(Notification.DEFAULT_ALL);
        }
        NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing the slot id each tick replaces the slot's notification instead of adding a new
        // one.
        notificationManager.notify(alarmId, builder.build());
    }
}
