/*
 * Re-registers every saved alarm schedule that is marked in use when the receiver gets its
 * broadcast. onReceive stores the context, calls goAsync and starts a daemon worker thread. The
 * worker reads the schedule rows through UserDbHelper and passes each in-use row to
 * ScheduleManager.ScheduleManagerInsert. It then reports back through a Handler, whose callback
 * shows an error toast on failure, and finishes the pending result in its finally block. The
 * context, handler, list and thread fields are shared by onReceive, the worker and the callback.
 */
package com.bravitra.agplove53.y2014.nyjbus.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bravitra.agplove53.y2014.nyjbus.R;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.db.UserDbHelper;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;

import java.util.ArrayList;

public class BootingScheduleReceiver extends BroadcastReceiver {
    public static String TAG = "BootingScheduleReceiver";
    /**
     * Set in onReceive before the worker starts; the worker, UserDbHelper and the callback's
     * toasts all read it.
     */
    Context context;

    /**
     * Starts empty, so if the database fails to open, the worker's loop runs zero times and the
     * run still ends with THREAD_END.
     */
    ArrayList<BaseVo> scheduleList = new ArrayList<BaseVo>();

    /**
     * Built when the receiver object is created, so the callback runs on that thread's looper and
     * not on the worker.
     */
    Handler handler = new Handler(new MessageCallback());

    /**
     * Message codes for the handler; they are used only as what values, so THREAD_FLAG_TIMEOUT's
     * 10 * 1000 serves here as an identifier, not as a delay.
     */
    private static final int THREAD_END = 10;

    private static final int THREAD_FLAG_EXCEPTION = 1000;
    private static final int THREAD_FLAG_INTERRUPT = 100;
    private static final int THREAD_FLAG_TIMEOUT = 10 * 1000;

    /**
     * The last worker started by this receiver instance; startScheduleThread and the exception and
     * timeout cases interrupt it if it is still alive.
     */
    ScheduleInsertThread scheduleThread;
    /** Keeps the broadcast, and so the process, alive until the thread has re-registered the schedules. */
    PendingResult pendingResult;

    private void startScheduleThread(){
        // Interrupts any previous worker that is still alive before replacing the field; the new
        // one is a daemon, so it does not keep the VM from exiting.
        if(scheduleThread != null  && scheduleThread.isAlive()) scheduleThread.interrupt();
        scheduleThread = new ScheduleInsertThread();
        scheduleThread.setDaemon(true);
        scheduleThread.start();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 단말기 재부팅시 수행
        AppLog.info(TAG, "AlarmReceiver onReceive ");
        this.context = context;
        // Assigned before startScheduleThread because the worker's finally block calls finish on
        // this field.
        pendingResult = goAsync();
        // 스케쥴 재 등록
        startScheduleThread();
    }

    /**
     * Runs on the handler's looper thread, so the toasts are shown from there; each code is
     * consumed by returning true.
     */
    class MessageCallback implements Handler.Callback{
        @Override
        public boolean handleMessage(Message message) {
            switch(message.what){
                case THREAD_FLAG_EXCEPTION:
                    AppLog.info(TAG, "Exception error ");
                    if(scheduleThread != null  && scheduleThread.isAlive()) scheduleThread.interrupt();
                    // The exception and interrupt cases show the same short toast: the app name, a
                    // blank line, then the schedule error text.
                    Toast.makeText(context,context.getResources().getString(R.string.app_name) +
                            "\n\n" + context.getResources().getString(R.string.msg_schedule_alarm_error), Toast.LENGTH_SHORT).show();
                    break;

                case THREAD_FLAG_INTERRUPT:
                    AppLog.info(TAG, "InterruptedException cancel timeout ");
                    Toast.makeText(context,context.getResources().getString(R.string.app_name) +
                            "\n\n" + context.getResources().getString(R.string.msg_schedule_alarm_error), Toast.LENGTH_SHORT).show();
                    break;

                case THREAD_FLAG_TIMEOUT:
                    AppLog.info(TAG, "timeout timeouttimeouttimeout");
                    // A timeout code only interrupts a still-running worker; it shows no toast.
                    if(scheduleThread != null  && scheduleThread.isAlive()) scheduleThread.interrupt();
                    break;

                case THREAD_END:
                    // A normal finish drops any queued timeout message, so that message cannot
                    // interrupt the worker afterwards.
                    handler.removeMessages(THREAD_FLAG_TIMEOUT);
                    break;
            }
            return true;
        }
    }

    /**
     * The database read and the alarm registration for every row run here, off the receiver's
     * thread.
     */
    private class ScheduleInsertThread extends Thread{
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {

                }
            });

            try{
                UserDbHelper userDB = new UserDbHelper(context);
                // When dbOpen fails, the list keeps its previous contents (initially empty), and
                // dbClose is still called.
                if(userDB.dbOpen()){
                    scheduleList = userDB.selectScheduleList();
                }
                userDB.dbClose();

                for(BaseVo vo : scheduleList){

                    if("Y".equals(vo.getUseYn())){
                        // 사용중
                        boolean[] weekday = { false,
                                "Y".equals(vo.getDay1()),
                                "Y".equals(vo.getDay2()),
                                "Y".equals(vo.getDay3()),
                                "Y".equals(vo.getDay4()),
                                "Y".equals(vo.getDay5()),
                                "Y".equals(vo.getDay6()),
                                "Y".equals(vo.getDay7())};

                        // Each stored column of the row is passed untouched and by position; the
                        // argument order below must match ScheduleManagerInsert's parameter list
                        // exactly, because most parameters are Strings and a swap would still
                        // compile.
                        int TABLE_ID = vo.getId();
                        String VIEW_NAME = vo.getViewName();
                        // STATION
                        String REGION = vo.getRegion();
                        String STATION_ID = vo.getStationId();
                        String STATION_ID_SUB = vo.getStationIdSub();
                        String STATION_QR = vo.getStationQr();
                        String STATION_NAME = vo.getStationName();
                        String STATION_AREA = vo.getStationArea();
                        String STATION_TYPE = vo.getStationType();
                        String STATION_ORD = vo.getStationOrder();
                        String STATION_TEMP = vo.getStationTemp();

                        // BUS
                        String ROUTE_TYPE = vo.getRouteType();
                        String ROUTE_ID = vo.getRouteId();
                        String ROUTE_ID_SUB = vo.getRouteIdSub();
                        String ROUTE_NUMBER = vo.getRouteNumber();
                        String ROUTE_NUMBER_SUB = vo.getRouteNumberSub();
                        String ROUTE_CLASS = vo.getRouteClass();
                        String ROUTE_DIRECTION = vo.getRouteDirection();
                        String ROUTE_AREA = vo.getRouteArea();
                        String DISTANCE = vo.getDistance();
                        String DRIVING_COUNT = vo.getDrivingCount();
                        String WEEK_INTERVAL = vo.getWeekInterval();
                        String SATUR_INTERVAL = vo.getSaturInterval();
                        String HOLI_INTERVAL = vo.getHoliInterval();
                        String START_STATIONID = vo.getStartStationId();
                        String START_STATION = vo.getStartStation();
                        String LAST_STATIONID = vo.getLastStationId();
                        String LAST_STATION = vo.getLastStation();
                        String TURN_STATIONID = vo.getTurnStationId();
                        String TURN_STATION = vo.getTurnStation();
                        String ROUTE_TEMP = vo.getRouteTemp();

                        String SCHEDULE_TEMP = vo.getScheduleTemp();

                        String TIME = vo.getAlarmTime();

                        // The literal "Y" fills the alarmType parameter, so every re-registration
                        // from here is sent with ALARM_TYPE Y.
                        boolean resultBoolean = ScheduleManager.ScheduleManagerInsert(context, TABLE_ID, VIEW_NAME, REGION, STATION_ID,
                                STATION_ID_SUB, STATION_QR, STATION_NAME, STATION_AREA, STATION_TYPE,
                                STATION_ORD, STATION_TEMP, ROUTE_TYPE, ROUTE_ID, ROUTE_ID_SUB,
                                ROUTE_NUMBER, ROUTE_NUMBER_SUB, ROUTE_CLASS, ROUTE_DIRECTION, ROUTE_AREA,
                                DISTANCE, DRIVING_COUNT, WEEK_INTERVAL, SATUR_INTERVAL, HOLI_INTERVAL,
                                START_STATIONID, START_STATION, LAST_STATIONID, LAST_STATION, TURN_STATIONID,
                                TURN_STATION, ROUTE_TEMP, TIME, weekday, "Y", SCHEDULE_TEMP);
                        // One failed registration aborts the whole loop, so later rows are not
                        // re-registered, and the catch block reports an error instead of
                        // THREAD_END.
                        if(!resultBoolean)throw new Exception();
                    }

                }
                handler.sendEmptyMessage(THREAD_END);

            }catch(Exception e){
                AppLog.info(TAG, "Exception");
                handler.sendEmptyMessage(THREAD_FLAG_EXCEPTION);
                // Also removes any queued timeout message, so a stale one cannot fire later.
                handler.removeMessages(THREAD_FLAG_TIMEOUT);
                e.printStackTrace();
            } finally {
                // Runs on both success and failure and releases the broadcast; the messages sent
                // above are already queued before this point.
                pendingResult.finish();
            }
        }
    }
}
