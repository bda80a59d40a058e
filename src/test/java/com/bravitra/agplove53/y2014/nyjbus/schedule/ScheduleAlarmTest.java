/*
 * Tests the schedule alarm chain: ScheduleManager.ScheduleManagerInsert arms an alarm, the test
 * takes the intent saved in that alarm and starts AlarmServiceScheduleSwitch with it, which on a
 * matching weekday starts a numbered slot service and re-arms. The slot service is then run
 * against the server from StandIn until it posts its notification. Other tests cover a different
 * weekday, every slot name reported as running, and BootingScheduleReceiver re-arming stored
 * schedules after boot, including one with a malformed time.
 */
package com.bravitra.agplove53.y2014.nyjbus.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bravitra.agplove53.y2014.nyjbus.MainActivity;
import com.bravitra.agplove53.y2014.nyjbus.db.UserDbHelper;
import com.bravitra.agplove53.y2014.nyjbus.server.StandIn;
import com.bravitra.agplove53.y2014.nyjbus.service.AlarmServiceSchedule0;
import com.bravitra.agplove53.y2014.nyjbus.service.AlarmServiceScheduleSwitch;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScheduleAlarmTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow records alarms instead of firing them, so the tests deliver the saved intent
     * themselves.
     */
    final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** an armed schedule (id 5, 7:05) firing on the given weekday */
    Intent armAndFire(int dayOfWeek) {
        // Size 8 lets Calendar.DAY_OF_WEEK values 1 to 7 index the array directly; index 0 is
        // unused.
        boolean[] weekday = new boolean[8];
        weekday[dayOfWeek] = true;
        assertTrue(ScheduleManager.ScheduleManagerInsert(app, 5, "출근", "008", "227000101", "", "31101", "진접역",
                "", "", "1", "", "2", "229000001", "", "9-2", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "7:05", weekday, "Y", null));
        // The insert leaves a single alarm; its PendingIntent's saved intent is what the system
        // would deliver when it fires.
        Intent fired = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        Robolectric.buildService(AlarmServiceScheduleSwitch.class, fired).create().startCommand(0, 1);
        return fired;
    }

    static int today() {
        // Uses the default time zone and the current day, so the tests choose weekdays relative to
        // today rather than fixed dates.
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    @Test
    public void alarmOnItsDayStartsFirstFreeSlotAndRearms() throws Exception {
        Intent fired = armAndFire(today());
        assertEquals(5, fired.getIntExtra("TABLE_ID", 0));
        assertEquals("7:05", fired.getStringExtra("TIME"));

        Intent slot = shadowOf(app).getNextStartedService();
        assertEquals(AlarmServiceSchedule0.class.getName(), slot.getComponent().getClassName());
        // The same value is the notification id the slot later posts under.
        assertEquals(700000, slot.getIntExtra("ALARM_SERVICE_CLASS_NAME", 0));
        assertEquals("9-2", slot.getStringExtra("ROUTE_NUMBER"));
        // re-armed under the same request code for a time still ahead
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime > System.currentTimeMillis());

        // the slot polls the stop's arrivals and shows them under its id
        StandIn.start();
        MainActivity.isInfoOpen = false;
        ServiceController<AlarmServiceSchedule0> service = Robolectric.buildService(AlarmServiceSchedule0.class, slot);
        service.create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls up to 500 × 10 ms, about 5 s of real time, without idling the looper.
        for (int i = 0; i < 500 && shadowOf(nm).getNotification(700000) == null; i++) {
            Thread.sleep(10);
        }
        service.destroy();
        android.app.Notification note = shadowOf(nm).getNotification(700000);
        // Built from the route 9-2, stop name 진접역 and stop number 31101 passed to the insert.
        assertEquals("[ 9-2 ] 진접역-31101", shadowOf(note).getContentTitle().toString());
        assertTrue(shadowOf(note).getContentText().toString().contains(app.getString(
                com.bravitra.agplove53.y2014.nyjbus.R.string.msg_minute)));
        assertEquals(com.bravitra.agplove53.y2014.nyjbus.StationRealDialog.class.getName(),
                shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void otherWeekdayStartsNoSlot() {
        // Maps 1 to 7 onto the next weekday, wrapping Saturday (7) to Sunday (1); for example 3
        // gives 4, so today is not a schedule day.
        armAndFire(today() % 7 + 1);
        assertNull(shadowOf(app).getNextStartedService());
        // Even on a day it skips, the switch re-arms the alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void allSlotsBusyPostsNotice() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        // Reports ten running services named AlarmServiceSchedule0 to 9; with these, the switch
        // starts no service and posts notification 712345 instead.
        for (int n = 0; n < 10; n++) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, AlarmServiceSchedule0.class.getPackage().getName() + ".AlarmServiceSchedule" + n);
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
        armAndFire(today());
        assertNull(shadowOf(app).getNextStartedService());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(712345));
    }

    static BaseVo row(String time, String useYn) {
        BaseVo s = new BaseVo();
        s.setViewName("출근");
        s.setRegion("008");
        s.setStationId("227000101");
        s.setRouteNumber("9-2");
        s.setAlarmTime(time);
        // Day2 "Y" sets index 2 of the weekday array, which is Calendar.MONDAY.
        s.setDay2("Y");
        s.setUseYn(useYn);
        return s;
    }

    /** the boot broadcast, with the pending result the system hands in; its future ends when the broadcast does */
    Future<?> boot(BaseVo... rows) throws Exception {
        // Rows go straight into the user database, so only the receiver arms their alarms.
        UserDbHelper db = new UserDbHelper(app);
        db.dbOpen();
        for (BaseVo r : rows) {
            db.insertSchedule(r);
        }
        db.dbClose();
        BootingScheduleReceiver receiver = new BootingScheduleReceiver();
        // A bare pending result for the receiver to take over; the shadow attached to it records
        // when the broadcast finishes, which the returned future reflects.
        BroadcastReceiver.PendingResult pending = new BroadcastReceiver.PendingResult(0, null, null, 0, false, false, null, 0, 0);
        receiver.setPendingResult(pending);
        receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        return ((ShadowBroadcastPendingResult) Shadow.extract(pending)).getFuture();
    }

    @Test
    public void bootRearmsOnlySchedulesInUse() throws Exception {
        boot(row("08:10", "N"), row("07:30", "Y")).get(5, TimeUnit.SECONDS); // the broadcast lasts until they are armed
        assertEquals(1, alarms.getScheduledAlarms().size());
        Intent armed = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        // Only the "Y" row is armed; it carries TABLE_ID 2, the id of the second row inserted.
        assertEquals(2, armed.getIntExtra("TABLE_ID", 0));
        assertEquals("07:30", armed.getStringExtra("TIME"));
        assertTrue(armed.getBooleanArrayExtra("weekday")[2]);
    }

    @Test
    public void bootWithBadTimeShowsError() throws Exception {
        // "0730" has no colon, so arming fails and the receiver reports it with a toast.
        boot(row("0730", "Y"));
        // Idles the looper each round so a toast posted from elsewhere is shown; gives up after
        // about 2 s.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(app.getString(
                com.bravitra.agplove53.y2014.nyjbus.R.string.msg_schedule_alarm_error)));
    }
}
