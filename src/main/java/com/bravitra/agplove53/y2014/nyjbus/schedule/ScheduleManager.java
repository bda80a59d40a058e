/*
 * Registers and cancels one-shot alarms that start AlarmServiceScheduleSwitch for a stored
 * schedule row. Both methods build a PendingIntent for that service with the row's table id as the
 * request code. A cancel therefore matches the alarm set by an earlier insert with the same id,
 * and a second insert for that id replaces the first. Insert copies the route and station fields
 * into intent extras, computes the next occurrence of the given hour and minute, and picks the
 * exact-alarm call the running Android version supports. Both methods return false rather than
 * throw when something inside fails.
 */
package com.bravitra.agplove53.y2014.nyjbus.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.service.AlarmServiceScheduleSwitch;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ScheduleManager {
    public static String TAG = "ScheduleManager";

    // 예약 취소
    public static boolean ScheduleManagerCancel(Context context, int tableId){
        // Becomes true once AlarmManager.cancel has been called, whether or not an alarm was
        // pending; it stays false only if an exception occurs.
        boolean resultBoolean = false;

        try{
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // No extras are needed, because PendingIntent matching ignores them; only the target
            // class and the request code must equal those used at insert.
            Intent alarmIntent = new Intent(context, AlarmServiceScheduleSwitch.class);
            PendingIntent pendingIntent = PendingIntent.getService(context, tableId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
            resultBoolean = true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return resultBoolean;
    }

    // 예약 등록
    public static boolean ScheduleManagerInsert(Context context, int tableId, String viewName,
                                                String region, String stationId, String stationIdSub,
                                                String stationQr, String stationName, String stationArea,
                                                String stationType, String stationOrder, String stationTemp,
                                                String routeType, String routeId, String routeIdSub,
                                                String routeNumber, String routeNumberSub, String routeClass,
                                                String routeDirection, String routearea, String distance,
                                                String drivingCount, String weekInterval, String saturInterval,
                                                String holiInterval, String startStationId, String startStation,
                                                String lastStationId, String lastStation, String turnStationId,
                                                String turnStation, String routeTemp, String strTime, boolean[] weekday, String alarmType, String scheduleTemp){
        // Stays false unless every step, from the extras through time parsing to the alarm call,
        // finishes without an exception; the boot receiver treats false as a failure.
        boolean resultBoolean = false;
        try{
            Intent alarmIntent = new Intent(context, AlarmServiceScheduleSwitch.class);

            // CALL_TYPE is fixed to ONE for every alarm registered here.
            alarmIntent.putExtra("CALL_TYPE", "ONE");
            // Each string extra is normalized, so a null or empty argument reaches the service as
            // "" and never as null.
            alarmIntent.putExtra("REGION", TextUtils.isEmpty(region)?"":region);
            alarmIntent.putExtra("STATION_ID", TextUtils.isEmpty(stationId)?"":stationId);
            alarmIntent.putExtra("STATION_ID_SUB", TextUtils.isEmpty(stationIdSub)?"":stationIdSub);
            alarmIntent.putExtra("STATION_QR", TextUtils.isEmpty(stationQr)?"":stationQr);
            alarmIntent.putExtra("STATION_NAME", TextUtils.isEmpty(stationName)?"":stationName);
            alarmIntent.putExtra("STATION_AREA", TextUtils.isEmpty(stationArea)?"":stationArea);
            alarmIntent.putExtra("STATION_TYPE", TextUtils.isEmpty(stationType)?"":stationType);
            alarmIntent.putExtra("STATION_TEMP", TextUtils.isEmpty(stationTemp)?"":stationTemp);
            alarmIntent.putExtra("STATION_ORD", TextUtils.isEmpty(stationOrder)?"":stationOrder);

            alarmIntent.putExtra("ROUTE_TYPE", TextUtils.isEmpty(routeType)?"":routeType);
            alarmIntent.putExtra("ROUTE_ID", TextUtils.isEmpty(routeId)?"":routeId);
            alarmIntent.putExtra("ROUTE_ID_SUB", TextUtils.isEmpty(routeIdSub)?"":routeIdSub);
            alarmIntent.putExtra("ROUTE_NUMBER", TextUtils.isEmpty(routeNumber)?"":routeNumber);
            alarmIntent.putExtra("ROUTE_NUMBER_SUB", TextUtils.isEmpty(routeNumberSub)?"":routeNumberSub);
            alarmIntent.putExtra("ROUTE_CLASS", TextUtils.isEmpty(routeClass)?"":routeClass);
            alarmIntent.putExtra("ROUTE_DIRECTION", TextUtils.isEmpty(routeDirection)?"":routeDirection);
            alarmIntent.putExtra("ROUTE_AREA", TextUtils.isEmpty(routearea)?"":routearea);
            alarmIntent.putExtra("DISTANCE", TextUtils.isEmpty(distance)?"":distance);
            alarmIntent.putExtra("DRIVING_COUNT", TextUtils.isEmpty(drivingCount)?"":drivingCount);
            alarmIntent.putExtra("WEEK_INTERVAL", TextUtils.isEmpty(weekInterval)?"":weekInterval);
            alarmIntent.putExtra("SATUR_INTERVAL", TextUtils.isEmpty(saturInterval)?"":saturInterval);
            alarmIntent.putExtra("HOLI_INTERVAL", TextUtils.isEmpty(holiInterval)?"":holiInterval);

            alarmIntent.putExtra("START_STATIONID", TextUtils.isEmpty(startStationId)?"":startStationId);
            alarmIntent.putExtra("START_STATION", TextUtils.isEmpty(startStation)?"":startStation);
            alarmIntent.putExtra("LAST_STATIONID", TextUtils.isEmpty(lastStationId)?"":lastStationId);
            alarmIntent.putExtra("LAST_STATION", TextUtils.isEmpty(lastStation)?"":lastStation);
            alarmIntent.putExtra("TURN_STATIONID", TextUtils.isEmpty(turnStationId)?"":turnStationId);
            alarmIntent.putExtra("TURN_STATION", TextUtils.isEmpty(turnStation)?"":turnStation);

            alarmIntent.putExtra("ROUTE_TEMP", TextUtils.isEmpty(routeTemp)?"":routeTemp);

            alarmIntent.putExtra("ALARM_TYPE", TextUtils.isEmpty(alarmType)?"":alarmType);
            alarmIntent.putExtra("SCHEDULE_TEMP", TextUtils.isEmpty(scheduleTemp)?"":scheduleTemp);

            // The weekday, TABLE_ID and TIME extras are stored as given, without the empty-string
            // normalization.
            alarmIntent.putExtra("weekday", weekday);
            alarmIntent.putExtra("TABLE_ID", tableId);
            alarmIntent.putExtra("TIME", strTime);

            // With the request code tableId and FLAG_UPDATE_CURRENT, re-registering the same row
            // overwrites the extras of the existing PendingIntent instead of creating a second
            // one.
            PendingIntent pendingIntent = PendingIntent.getService(context, tableId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Splits at the first colon, so "07:30" gives hour "07" and min "30". With no colon,
            // indexOf returns -1 and substring throws; a non-numeric part makes parseInt throw;
            // both cases end in a false return.
            String hour = strTime.substring(0, strTime.indexOf(":"));
            String min = strTime.substring(strTime.indexOf(":") + 1);

            // Starts from the current moment, so only the time of day changes; milliseconds are
            // not cleared.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
            calendar.set(Calendar.MINUTE, Integer.parseInt(min));
            calendar.set(Calendar.SECOND, 0);

            // java.sql.Time extends java.util.Date, so after compares full timestamps, date
            // included, not just the clock time.
            Time alarmTime = new Time(calendar.getTimeInMillis());
            Time currTime = new Time(System.currentTimeMillis());

            // 이미 지난 시각이면 다음 날로 예약
            if(!alarmTime.after(currTime)){
                // The default lenient Calendar rolls hour + 24 into the next day: at 08:00, a
                // 07:30 schedule becomes hour 31, which is tomorrow 07:30. A time equal to now
                // also counts as passed.
                calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour) + 24);
            }
            
            // Logging only; any exception while formatting is swallowed so it cannot stop the
            // registration.
            try{
            	SimpleDateFormat sdf = new SimpleDateFormat("yyyy년 MM월 dd일 HH시 mm분 ss초");
            	AppLog.info(TAG, "ScheduleManager.java | ScheduleManagerInsert (line 116) | " + Build.VERSION.SDK_INT + " : " + calendar.getTimeInMillis() + " : " + sdf.format(calendar.getTimeInMillis()) );
            }catch(Exception e){
            	
            }
            
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // API 23 and up use setExactAndAllowWhileIdle so the alarm can fire during Doze; 19 to
            // 22 use setExact because set became inexact from 19; older versions treat set as
            // exact.
            if (Build.VERSION.SDK_INT >= 23) {
                AppLog.info(TAG, "ScheduleManager.java | ScheduleManagerInsert (line 119) | 23이상");
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

            } else if (Build.VERSION.SDK_INT >= 19) {
            	AppLog.info(TAG, "ScheduleManager.java | ScheduleManagerInsert (line 122) | 19이상");
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            } else {
            	AppLog.info(TAG, "ScheduleManager.java | ScheduleManagerInsert (line 125) | 18이하");
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }

            // Reached only after the alarm call returns, so true means the alarm was handed to
            // AlarmManager.
            resultBoolean = true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return resultBoolean;
    }
}
