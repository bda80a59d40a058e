/*
 * Robolectric tests of the stop arrival screen, the single-route pages, the alarm dialog, the
 * AlarmService slots and the station tab, all reading from StandIn and a copied info database.
 * openDbs installs that database and opens both of MainActivity's static helpers before each test.
 * closeDbs clears the failure on bis.nyj.go.kr, destroys the last service and activity kept in
 * slot and screen, and closes the helpers. open() keeps only the newest controller in screen, so a
 * test that opens a second screen first destroys the previous one itself. Results come from
 * background work, so await idles the main looper until an adapter count, a text or a notification
 * appears.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.*;

import com.bravitra.agplove53.y2014.nyjbus.db.*;
import com.bravitra.agplove53.y2014.nyjbus.exception.ApiErrorMessages;
import com.bravitra.agplove53.y2014.nyjbus.server.StandIn;
import com.bravitra.agplove53.y2014.nyjbus.service.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.*;
import java.util.Collections;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StationTest {
    private Application app;
    /**
     * Controller of the latest activity built by open(); closeDbs tears it down.
     */
    private ActivityController<?> screen;
    /**
     * Controller of the latest AlarmService built by hand; closeDbs destroys it if set.
     */
    private ServiceController<?> slot;

    @Before
    public void openDbs() throws Exception {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        File db = app.getDatabasePath("new_info.db");
        StandIn.installInfoDb(db);
        MainActivity.isInfoOpen = (MainActivity.dbInfoHelper = new DbInfo(app)).dbOpen();
        MainActivity.isUserOpen = (MainActivity.dbUserHelper = new UserDbHelper(app)).dbOpen();
    }

    @After
    public void closeDbs() throws Exception {
        // Clears any failure a test set, so a 500 never carries into the next test.
        StandIn.start().fail("bis.nyj.go.kr", 0);
        if (slot != null) slot.destroy();
        if (screen != null) screen.pause().stop().destroy();
        MainActivity.dbInfoHelper.dbClose();
        MainActivity.dbUserHelper.dbClose();
        MainActivity.isInfoOpen = MainActivity.isUserOpen = false;
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Same polling as in StartTest, but with a 15-second limit and a 20 ms pause between
        // rounds.
        for (long end = System.currentTimeMillis() + 15000; !done.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Intent started() throws Exception {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** The stop and route extras the screens read, plus the dialog extras LLMain1 sends. */
    private Intent extras(Class<?> to, String stop, String qr) {
        // Defaults are region "008", route 229000001 numbered 9-2, and route type 2. Tests
        // override REGION and other keys by calling putExtra again, which replaces the earlier
        // value.
        return new Intent(app, to).putExtra("CALL_CLASS", "ACTIVITY").putExtra("CALL_TYPE", "ONE").putExtra("ARRIVAL_YN", "")
                .putExtra("REGION", "008").putExtra("STATION_ID", stop).putExtra("STATION_QR", qr).putExtra("STATION_NAME", "장현리")
                .putExtra("ROUTE_TYPE", "2").putExtra("ROUTE_ID", "229000001").putExtra("ROUTE_NUMBER", "9-2");
    }

    private <T extends Activity> T open(Class<T> c, Intent i) {
        screen = Robolectric.buildActivity(c, i).setup();
        return c.cast(screen.get());
    }

    private String str(int id) {
        return app.getString(id);
    }

    private Notification notification(int id) {
        // Returns the notification posted under that id, or null when none is showing.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void tabSearchesOpensStopAndDeletesHistory() throws Exception {
        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
        main.pager.setCurrentItem(2);
        StationFragment f = (StationFragment) main.getPageFragment(2);
        await(() -> !((Thread) (Object) f.historyThread).isAlive() && main.searchView != null);
        // A name search matches two stops. Clearing the query without submitting brings back a
        // long list of more than 40 rows.
        main.searchView.setQuery("장현리", true);
        await(() -> f.stationAdapter.getCount() == 2);
        main.searchView.setQuery("", false);
        await(() -> f.stationAdapter.getCount() > 40);
        main.searchView.setQuery("31103", true);
        await(() -> f.stationAdapter.getCount() == 1);
        // Clicking the only match opens the stop screen for 227000103.
        shadowOf(f.listView.getWrappedList()).performItemClick(0);
        assertEquals("227000103", started().getStringExtra("STATION_ID"));
        // Reloading history shows the stop just opened as one row, and the wait holds until that
        // row has its selection date set.
        f.callSearchHistoryThread();
        await(() -> f.stationAdapter.getCount() == 1 && !TextUtils.isEmpty(f.stationAdapter.getItem(0).getRegSelectDate()));
        ListView l = f.listView.getWrappedList();
        // A long press asks to delete. The positive button is expected to clear both the list and
        // the StationHistory table.
        l.getOnItemLongClickListener().onItemLongClick(l, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> f.stationAdapter.getCount() == 0);
        assertTrue(MainActivity.dbUserHelper.selectStationHistory().isEmpty());
    }

    @Test
    public void stopShowsArrivalsAndOpensOneRoute() throws Exception {
        StationReal s = open(StationReal.class, extras(StationReal.class, "227000108", "31108"));
        await(() -> s.stationRealAdapter.getCount() == 2);
        ListView l = s.stickyListView.getWrappedList();
        TextView arrival = (TextView) s.stationRealAdapter.getView(0, null, l).findViewById(R.id.tvArrivalTime2);
        // The second arrival column of the first row is expected to read 2 minutes.
        assertEquals("2" + str(R.string.msg_minute), arrival.getText().toString());
        shadowOf(l).performItemClick(0);
        Intent i = started();
        assertEquals(StationRealOnlyMain.class.getName(), i.getComponent().getClassName());
        assertEquals("229000003", i.getStringExtra("ROUTE_ID"));
        // A Gyeonggi stop: 구리역 28101, route 8012's bus 2 stops before.
        screen.pause().stop().destroy();
        StandIn.start().fail("bis.nyj.go.kr", 500); // a Gyeonggi stop is read from the Gyeonggi source alone
        StationReal g = open(StationReal.class, extras(StationReal.class, "218000101", "28101").putExtra("REGION", "002"));
        // The Gyeonggi stop shows one route, 8012. Its first column reads 4 minutes and its second
        // is empty.
        await(() -> g.stationRealAdapter.getCount() == 1);
        assertEquals("8012", g.stationRealAdapter.getItem(0).getRouteNumber());
        arrival = (TextView) g.stationRealAdapter.getView(0, null, g.stickyListView.getWrappedList()).findViewById(R.id.tvArrivalTime1);
        assertEquals("4" + str(R.string.msg_minute), arrival.getText().toString());
        arrival = (TextView) g.stationRealAdapter.getView(0, null, g.stickyListView.getWrappedList()).findViewById(R.id.tvArrivalTime2);
        assertEquals("", arrival.getText().toString()); // no second bus, not the first one's time again
        // An Incheon stop: 부평시장 89102, its source writes "2분" itself.
        screen.pause().stop().destroy();
        // Region "003" selects the Incheon source. The expected text is the same as the one built
        // from a number and the minute string.
        StationReal c = open(StationReal.class, extras(StationReal.class, "163000102", "89102").putExtra("REGION", "003"));
        await(() -> c.stationRealAdapter.getCount() == 1);
        arrival = (TextView) c.stationRealAdapter.getView(0, null, c.stickyListView.getWrappedList()).findViewById(R.id.tvArrivalTime2);
        assertEquals("2" + str(R.string.msg_minute), arrival.getText().toString());
    }

    @Test
    public void stopMenuShowsPlaceAddsShortcutAndGoesHome() throws Exception {
        StationReal s = open(StationReal.class, extras(StationReal.class, "227000103", "31103"));
        shadowOf(s).clickMenuItem(R.id.ic_action_place);
        // The place action starts a map screen whose LAT_X extra is 37.7310 within 1e-6.
        assertEquals(37.7310, started().getDoubleExtra("LAT_X", 0), 1e-6);
        shadowOf(s).clickMenuItem(R.id.ic_action_make_available_offline);
        // Confirming the shortcut dialog sends a broadcast. The last broadcast's
        // EXTRA_SHORTCUT_INTENT is expected to reopen this stop.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<Intent> b = shadowOf(app).getBroadcastIntents();
        Intent shortcut = b.get(b.size() - 1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("227000103", shortcut.getStringExtra("STATION_ID"));
        // The home button is expected to start MainActivity.
        shadowOf(s).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void oneRouteInfoPageOpensTimetableAndRouteMap() throws Exception {
        StationRealOnlyMain m = open(StationRealOnlyMain.class, extras(StationRealOnlyMain.class, "227000103", "31103"));
        // "android:switcher:" plus the pager id and the position is the tag FragmentPagerAdapter
        // gives its pages; position 1 is the route info page.
        StationRouteInfoFragment f = (StationRouteInfoFragment) m.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        await(() -> "진접역".equals(f.startStationValue.getText().toString()));
        assertEquals(android.view.View.GONE, f.faxLabel.getVisibility()); // the route has no fax
        // The activity is paused while the database file is edited directly, and resuming is
        // expected to re-read the route and show the new fax row.
        screen.pause();
        try (android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                app.getDatabasePath("new_info.db").getPath(), null, 0)) {
            db.execSQL("UPDATE Route SET fax = ? WHERE routeId = ?", new Object[]{"031-570-0002", "229000001"});
        }
        screen.resume(); // a newer database has one
        await(() -> "031-570-0002".equals(f.faxValue.getText().toString()));
        assertEquals(android.view.View.VISIBLE, f.faxLabel.getVisibility());
        assertEquals(android.view.View.VISIBLE, f.faxValue.getVisibility());
        f.timeButtonLayout.performClick();
        Intent web = started();
        assertEquals(WebBrowser.class.getName(), web.getComponent().getClassName());
        assertEquals("LineTime", web.getStringExtra("TYPE"));
        shadowOf(m).clickMenuItem(R.id.ic_action_map);
        assertEquals("ROUTE", started().getStringExtra("CALL_TYPE"));
    }

    @Test
    public void routeInfoPageWithoutDatabaseHidesItsRows() throws Exception {
        MainActivity.dbInfoHelper.dbClose();
        MainActivity.isInfoOpen = false;
        File db = app.getDatabasePath("new_info.db");
        // Replacing the file with a directory of the same name makes opening it fail, and the
        // activity is expected to leave isInfoOpen false.
        assertTrue(db.delete() && db.mkdir()); // a database that cannot be opened
        StationRealOnlyMain m = open(StationRealOnlyMain.class, extras(StationRealOnlyMain.class, "227000103", "31103"));
        assertFalse(MainActivity.isInfoOpen);
        StationRouteInfoFragment f = (StationRouteInfoFragment) m.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        // The field is null until the page starts its thread, so the wait checks for null first.
        await(() -> f.routeInfoThread != null && !((Thread) (Object) f.routeInfoThread).isAlive());
        // One more idle runs the view update that the finished thread posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.GONE, f.startStationRow.getVisibility());
    }

    @Test
    public void oneRouteShowsNextBusAndOpensAlarmDialog() throws Exception {
        StationRealOnlyMain m = open(StationRealOnlyMain.class, extras(StationRealOnlyMain.class, "227000103", "31103"));
        StationRealOnlyFragment f = (StationRealOnlyFragment) m.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        await(() -> f.tvInfo12.getText().toString().contains(" 4" + str(R.string.msg_minute)));
        // llMain2 has no second bus, so it shows the no-arrival toast and starts nothing. llMain1
        // opens StationRealDialog.
        f.llMain2.performClick();
        assertEquals(str(R.string.msg_station_route_no_arrval), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedActivity());
        f.llMain1.performClick();
        assertEquals(StationRealDialog.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void alarmDialogStartsSlotWhoseNotificationEndsWithTheStopButton() throws Exception {
        StationRealDialog d = open(StationRealDialog.class, extras(StationRealDialog.class, "227000103", "31103"));
        // Robolectric only records the start request, so the service is built below from the
        // recorded intent. 900000 is the expected first slot id.
        Intent svc = shadowOf(app).getNextStartedService();
        assertEquals(900000, svc.getIntExtra("ALARM_SERVICE_CLASS_NAME", 0));
        await(() -> d.tvInfo12.getText().toString().contains(" 4" + str(R.string.msg_minute)));
        slot = Robolectric.buildService(AlarmService0.class, svc).create().startCommand(0, 1);
        await(() -> notification(900000) != null);
        Notification n = notification(900000);
        // The notification text ends with "2" plus the stations-before string. It is ongoing, and
        // its tap intent carries CALL_CLASS "SERVICE".
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(", 2" + str(R.string.msg_before_station)));
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("SERVICE", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("CALL_CLASS"));
        // The stop button is expected to stop AlarmService0 and remove notification 900000.
        d.btnAlarmEnd.performClick();
        assertEquals(AlarmService0.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(notification(900000));
        // A Seoul route's slot reads the Seoul source, which counts seconds: 261's bus two stops before 망우역.
        slot.destroy();
        // Region "001" with STATION_ORD 3 makes the slot read the Seoul source. The expected text
        // starts with the about string, then 4 minutes.
        slot = Robolectric.buildService(AlarmService0.class, extras(AlarmService0.class, "106000103", "07103").putExtra("REGION", "001")
                .putExtra("ROUTE_ID", "100100261").putExtra("ROUTE_NUMBER", "261").putExtra("STATION_ORD", "3")
                .putExtra("ALARM_SERVICE_CLASS_NAME", 900000)).create().startCommand(0, 1);
        await(() -> notification(900000) != null);
        String text = notification(900000).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(text, text.startsWith(str(R.string.msg_about) + " 4" + str(R.string.msg_minute)));
    }

    @Test
    public void busyFirstSlotUsesNextAndNearBusEndsAlarm() throws Exception {
        // Reporting AlarmService0 as running makes the dialog choose the next slot: id 911111,
        // served by AlarmService1.
        ActivityManager.RunningServiceInfo busy = new ActivityManager.RunningServiceInfo();
        busy.service = new ComponentName(app, AlarmService0.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(busy));
        open(StationRealDialog.class, extras(StationRealDialog.class, "227000102", "31102"));
        Intent svc = shadowOf(app).getNextStartedService();
        assertEquals(911111, svc.getIntExtra("ALARM_SERVICE_CLASS_NAME", 0));
        slot = Robolectric.buildService(AlarmService1.class, svc).create().startCommand(0, 1);
        // With the bus near the stop, the slot is expected to stop itself and leave its last
        // notification without the ongoing flag.
        await(() -> shadowOf(slot.get()).isStoppedBySelf());
        assertEquals(0, notification(911111).flags & Notification.FLAG_ONGOING_EVENT);
    }

    @Test
    public void stopWithoutArrivalsShowsMessage() throws Exception {
        // A stop with no arrivals shows the no-arrival string in the empty view.
        StationReal s = open(StationReal.class, extras(StationReal.class, "100000101", "K101"));
        String msg = str(R.string.msg_station_route_no_arrval);
        await(() -> msg.equals(s.emptyView.getText().toString()));
    }

    @Test
    public void serverFailureShowsItsMessageUntilRefresh() throws Exception {
        StandIn.start().fail("bis.nyj.go.kr", 500);
        // A 500 from the server is expected to surface as the message for code "1000", both in the
        // empty view and in a toast.
        String msg = ApiErrorMessages.getErrorMessage("1000");
        StationReal s = open(StationReal.class, extras(StationReal.class, "227000108", "31108"));
        await(() -> msg.equals(s.emptyView.getText().toString()));
        assertEquals(msg, ShadowToast.getTextOfLatestToast());
        // A slot started during the failure posts that same message as its notification text.
        slot = Robolectric.buildService(AlarmService0.class, extras(AlarmService0.class, "227000103", "31103")
                .putExtra("ALARM_SERVICE_CLASS_NAME", 900000)).create().startCommand(0, 1);
        await(() -> notification(900000) != null);
        assertEquals(msg, notification(900000).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Once the failure is cleared, the refresh action reloads the stop and shows its two
        // arrivals again.
        StandIn.start().fail("bis.nyj.go.kr", 0);
        s.findViewById(R.id.ic_action_refresh).performClick();
        await(() -> s.stationRealAdapter.getCount() == 2);
    }
}
