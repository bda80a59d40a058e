/*
 * Handles a scheduled alarm intent in three steps: it re-arms the same alarm for its next daily
 * time, checks today's weekday against the intent's "weekday" flags, and, if the day is enabled,
 * forwards the intent to a free AlarmServiceSchedule slot service. ReAddAlarmManager runs first,
 * so the alarm keeps repeating even on days it stays silent. The chosen slot's id is stored in
 * alarmId and passed along as ALARM_SERVICE_CLASS_NAME. When all ten slots are running, it shows a
 * toast and posts a notification that opens StationRealDialog instead. The service stops itself
 * after each path.
 */
package com.bravitra.agplove53.y2014.nyjbus.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.bravitra.agplove53.y2014.nyjbus.R;
import com.bravitra.agplove53.y2014.nyjbus.StationRealDialog;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AlarmServiceScheduleSwitch extends Service {
    public static String TAG = "AlarmServiceScheduleSwitch";

    /**
     * Static so that a later instance reuses the same Toast and only updates its text instead of
     * building another.
     */
    public static Toast mToast = null;
    /**
     * Starts at 712345, which showNotification uses as both the PendingIntent request code and the
     * notification id. Each slot branch overwrites it with that slot's own id before forwarding.
     */
    int alarmId = 712345;

    static String stationTag;

    NotificationManager notificationManager;
    NotificationCompat.Builder builder;

    /**
     * Posts a dismissible notification saying the alarm limit is reached, titled with the route,
     * station name and station QR from the intent. A missing extra appears as "null" in the text.
     * Tapping it opens StationRealDialog with every original extra plus CALL_CLASS and the alarm
     * id.
     */
    private void showNotification(Intent intent){
        AppLog.info(TAG, this.getClass().getSimpleName() + ".java"+ "_showNotification(917) :iAlarmServiceClassName : " + alarmId);


        String iStationQR = intent.getStringExtra("STATION_QR");
        String rStationName = intent.getStringExtra("STATION_NAME");
        String rRouteName = intent.getStringExtra("ROUTE_NUMBER");


        Intent i = new Intent(getApplicationContext(), StationRealDialog.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtras(intent);

        i.putExtra("CALL_CLASS", "SERVICE");
        i.putExtra("ALARM_SERVICE_CLASS_NAME", alarmId);


        // FLAG_UPDATE_CURRENT with request code alarmId means a repeat notification refreshes the
        // extras of the existing PendingIntent rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), alarmId, i, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        builder = new NotificationCompat.Builder(getApplicationContext());
        builder.setContentTitle("[ "+rRouteName+" ] " + rStationName + "-" + iStationQR)
                .setContentText(getString(R.string.msg_schedule_alarm_max_count))
                .setTicker(getString(R.string.msg_schedule_alarm_max_count))
                .setOngoing(false)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_custom_route_color_ffffffff);;

        builder.setStyle(new NotificationCompat.BigTextStyle()
                .setBigContentTitle("")
                .bigText("[ "+rRouteName+" ] " + rStationName + "-" + iStationQR + "\n\n" +
                        getString(R.string.msg_schedule_alarm_max_count))
                .setSummaryText(rRouteName+" "+rStationName));

        notificationManager.notify(alarmId, builder.build());
        // The service stops here, so the caller returns immediately after calling this method.
        stopSelf();
    }
    /**
     * Builds the fully qualified name from the fixed service package, e.g. "AlarmServiceSchedule3"
     * becomes com.bravitra.agplove53.y2014.nyjbus.service.AlarmServiceSchedule3. It returns true
     * on the first running service whose class name matches exactly.
     */
    private boolean isServiceRunning(String serviceName) {
        boolean isAlredayRunningService = false;
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);

        String shortPackageName = "com.bravitra.agplove53.y2014.nyjbus.service";
        String packageName = shortPackageName + "." + serviceName;

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            String runningPackageName = service.service.getClassName();

            if (packageName.equals(runningPackageName)) {
                isAlredayRunningService = true;
                break;
            }
        }

        return isAlredayRunningService;
    }



    /**
     * Re-registers the incoming intent as a wake-up alarm at the next occurrence of its "TIME".
     * TABLE_ID serves as the request code, so the new alarm replaces the earlier one for that
     * timetable entry.
     */
    public void ReAddAlarmManager(Intent intent){

        try {
            CommonUtil.printInent(intent);

            int iTimeTableId = intent.getIntExtra("TABLE_ID",0);
            String sTime = intent.getStringExtra("TIME");
            // Splits at the first colon, e.g. "7:05" gives hour 7 and minute 5. A null TIME, or
            // one without a colon, throws here, and the outer catch leaves the alarm un-armed.
            String tempHour = sTime.substring(0,sTime.indexOf(":"));
            String tempMin = sTime.substring(sTime.indexOf(":")+1);

            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(tempHour));
            cal.set(Calendar.MINUTE, Integer.parseInt(tempMin));
            cal.set(Calendar.SECOND, 0);

            // Both values wrap full instants, so after() compares the date as well as the clock
            // time.
            Time time1 = new Time(cal.getTimeInMillis());
            Time time2 = new Time(System.currentTimeMillis());

            try {
                SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy년 MM월 dd일 HH시 mm분 ss초");
                AppLog.info(TAG, this.getClass().getSimpleName() + ".java | ReAddAlarmManager (line 73) cal.getTimeInMillis() | " + mFormatter.format(cal.getTimeInMillis()));
                AppLog.info(TAG, this.getClass().getSimpleName() + ".java | ReAddAlarmManager (line 73) System.currentTimeMillis() | " + mFormatter.format(System.currentTimeMillis()));
            } catch (Exception e) {

            }
            if(time1.after(time2)) {

                AppLog.info(TAG, this.getClass().getSimpleName() + ".java | ReAddAlarmManager (line 77) | " + "이후");

            }else{
                // Reached when the target is at or before now. For example, TIME "7:30" at
                // 07:30:20 lands here.
                AppLog.info(TAG, this.getClass().getSimpleName() + ".java | ReAddAlarmManager (line 80) | " + "이전");
                // Time already passed today: schedule for the same time tomorrow
                cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(tempHour) + 24);
            }


            PendingIntent sender = PendingIntent.getService(getApplicationContext(), iTimeTableId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);

            AppLog.info(TAG, this.getClass().getSimpleName() + ".java | ReAddAlarmManager (line 116) | " + Build.VERSION.SDK_INT+" : "+cal.getTimeInMillis()+" : "+new SimpleDateFormat("yyyy년 MM월 dd일 HH시 mm분 ss초").format(cal.getTimeInMillis()));
            // From API 23, setExactAndAllowWhileIdle also fires in Doze. On API 19 to 22, setExact
            // is needed because set became inexact there. Below 19, set is already exact.
            if(Build.VERSION.SDK_INT >= 23) {
                AppLog.info(TAG, this.getClass().getSimpleName() + ".java | ReAddAlarmManager (line 119) | " + "23이상");
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() , sender);
            } else if(Build.VERSION.SDK_INT >= 19) {
                AppLog.info(TAG, this.getClass().getSimpleName() + ".java | ReAddAlarmManager (line 122) | " + "19이상");
                am.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() , sender);
            } else {
                AppLog.info(TAG, this.getClass().getSimpleName() + ".java | ReAddAlarmManager (line 125) | " + "18이하");
                am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() , sender);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        AppLog.info(TAG, this.getClass().getSimpleName() + ".java_onBind(226) :");
        return null;
    }
    @Override
    public void onCreate() {
        AppLog.info(TAG, this.getClass().getSimpleName() + ".java_onCreate(24) :");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.info(TAG, this.getClass().getSimpleName() + ".java_onDestroy(220) :");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.info(TAG, this.getClass().getSimpleName() + ".java_onStartCommand(32) :");

        ReAddAlarmManager(intent);

        // Indexed directly by Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday, so the
        // array needs at least eight entries with index 0 unused. A missing or shorter array
        // throws in the logging below.
        boolean[] weekdays = intent.getBooleanArrayExtra("weekday");
        AppLog.info(this.getClass().getSimpleName() + ".java" + "| onReceive", "|일 : " + weekdays[1]);
        AppLog.info(this.getClass().getSimpleName() + ".java" + "| onReceive", "|월 : " + weekdays[2]);
        AppLog.info(this.getClass().getSimpleName() + ".java" + "| onReceive", "|화 : " + weekdays[3]);
        AppLog.info(this.getClass().getSimpleName() + ".java" + "| onReceive", "|수 : " + weekdays[4]);
        AppLog.info(this.getClass().getSimpleName() + ".java" + "| onReceive", "|목 : " + weekdays[5]);
        AppLog.info(this.getClass().getSimpleName() + ".java" + "| onReceive", "|금 : " + weekdays[6]);
        AppLog.info(this.getClass().getSimpleName() + ".java" + "| onReceive", "|토 : " + weekdays[7]);

        Calendar cal = Calendar.getInstance();
        AppLog.info(this.getClass().getSimpleName() + ".java" + "| onReceive", "|"+cal.get(Calendar.DAY_OF_WEEK)+"|");
        // On a disabled weekday, no slot is started. The alarm was already re-armed above.
        if(weekdays[cal.get(Calendar.DAY_OF_WEEK)] == false){
            AppLog.info(TAG, this.getClass().getSimpleName() + ".java | onStartCommand (line 141) | " + "오늘은 스케쥴이 안 울리는 요일이라서 리턴한다.");

            this.stopSelf();
        }else{
            // Hand the alarm to the first schedule service slot that is not running yet
            Intent iAlarmService = null;

            // Checks run in order from slot 0 to slot 9, each with a fresh scan of running
            // services. For example, if slots 0 and 1 are running, slot 2 is chosen with alarmId
            // 722222.
            if(isServiceRunning("AlarmServiceSchedule0") == false){

                iAlarmService = new Intent(getApplicationContext(), AlarmServiceSchedule0.class);
                this.alarmId = 700000;

            } else if(isServiceRunning("AlarmServiceSchedule1") == false){

                iAlarmService = new Intent(getApplicationContext(), AlarmServiceSchedule1.class);
                this.alarmId = 711111;

            } else if(isServiceRunning("AlarmServiceSchedule2") == false){

                iAlarmService = new Intent(getApplicationContext(), AlarmServiceSchedule2.class);
                this.alarmId = 722222;

            } else if(isServiceRunning("AlarmServiceSchedule3") == false){

                iAlarmService = new Intent(getApplicationContext(), AlarmServiceSchedule3.class);
                this.alarmId = 733333;

            } else if(isServiceRunning("AlarmServiceSchedule4") == false){

                iAlarmService = new Intent(getApplicationContext(), AlarmServiceSchedule4.class);
                this.alarmId = 744444;

            } else if(isServiceRunning("AlarmServiceSchedule5") == false){

                iAlarmService = new Intent(getApplicationContext(), AlarmServiceSchedule5.class);
                this.alarmId = 755555;

            } else if(isServiceRunning("AlarmServiceSchedule6") == false){

                iAlarmService = new Intent(getApplicationContext(), AlarmServiceSchedule6.class);
                this.alarmId = 766666;

            } else if(isServiceRunning("AlarmServiceSchedule7") == false){

                iAlarmService = new Intent(getApplicationContext(), AlarmServiceSchedule7.class);
                this.alarmId = 777777;

            } else if(isServiceRunning("AlarmServiceSchedule8") == false){

                iAlarmService = new Intent(getApplicationContext(), AlarmServiceSchedule8.class);
                this.alarmId = 788888;

            } else if(isServiceRunning("AlarmServiceSchedule9") == false){

                iAlarmService = new Intent(getApplicationContext(), AlarmServiceSchedule9.class);
                this.alarmId = 799999;

            } else{
                // All ten slots are busy, so alarmId keeps its current value for the notification.
                if(mToast == null){
                    mToast = Toast.makeText(this.getApplicationContext(), R.string.msg_schedule_alarm_max_count, Toast.LENGTH_SHORT);
                } else{
                    mToast.setText(R.string.msg_schedule_alarm_max_count);
                }

                mToast.show();

                showNotification(intent);

                return START_NOT_STICKY;
            }
            // The ALARM_SERVICE_CLASS_NAME put after putExtras overrides any value copied from the
            // incoming intent.
            iAlarmService.putExtras(intent);
            iAlarmService.putExtra("ALARM_SERVICE_CLASS_NAME", this.alarmId);

            startService(iAlarmService);

            // The dispatcher stops at once, and the started slot service keeps running on its own.
            this.stopSelf();

        }

        return START_NOT_STICKY;
    }
}
