/*
 * Robolectric tests of the alight alarm for stop 227000110. Before each test, location permissions
 * are granted, GPS is enabled and a last known fix is set. One path goes from the tvAlight label
 * on StationReal through StationAlightDialog to StationAlightService, feeds the service fixes, and
 * checks notification 999991234, the vibrator and the static StationAlightService.STATION_ID. A
 * second test starts the service directly and turns GPS off. A third removes the stop's
 * coordinates so no dialog opens. tapAlight sets the static MainActivity info DB fields that
 * StationReal reads, and closeScreen resets them after any test that built a screen.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravitra.agplove53.y2014.nyjbus.db.DbInfo;
import com.bravitra.agplove53.y2014.nyjbus.location.StationAlightService;
import com.bravitra.agplove53.y2014.nyjbus.server.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AlightTest {

    /**
     * Key/value pairs read two at a time by withS8, so the array length must stay even; each pair
     * becomes one intent extra.
     */
    private static final String[] S8 = {"REGION", "008", "STATION_ID", "227000110", "STATION_ID_SUB", "",
            "STATION_QR", "31110", "STATION_NAME", "금곡역", "STATION_AREA", "남양주시", "STATION_TYPE", "", "STATION_TEMP", ""};
    private Application app;
    private LocationManager lm;
    private NotificationManager nm;
    /**
     * JUnit makes a new instance for each test, so every test starts from 1,000,000 ms. Each call
     * to fix adds 60,000 ms, so consecutive fixes are exactly 60 s apart.
     */
    private long fixTime = 1000000;
    private ActivityController<StationReal> screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // This fix also takes 60 s off the clock, so the next one made in a test is stamped
        // 1,120,000 ms.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(37.7204, 127.1895));
    }

    private Location fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        fixTime += 60000;
        l.setTime(fixTime);
        // Milliseconds times 1,000,000 gives nanoseconds, so the wall-clock time and the
        // elapsed-realtime stamp of a fix agree.
        l.setElapsedRealtimeNanos(fixTime * 1000000L);
        return l;
    }

    private static Intent withS8(Intent i) {
        for (int k = 0; k < S8.length; k += 2) {
            i.putExtra(S8[k], S8[k + 1]);
        }
        return i;
    }

    /**
     * Checks the condition before idling, so a condition that is already true returns at once.
     * Otherwise it runs the main looper's queued work every 20 ms and throws after 20 s.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private ServiceController<StationAlightService> startService(Intent i) throws Exception {
        // startCommand(0, 1) delivers the intent with no flags and start id 1.
        ServiceController<StationAlightService> sc = Robolectric.buildService(StationAlightService.class, i)
                .create().startCommand(0, 1);
        // Returns only once the service has registered a GPS request, so fixes simulated
        // afterwards reach its listener instead of being dropped.
        await(() -> !shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        return sc;
    }

    private static String text(StationAlightDialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void alarmFromDialogAlertsWithinChosenDistanceAndEndsFromDialog() throws Exception {
        // false keeps the stop's coordinates, so the dialog opens instead of a toast appearing.
        tapAlight(false);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(StationAlightDialog.class.getName(), open.getComponent().getClassName());
        final StationAlightDialog d = Robolectric.buildActivity(StationAlightDialog.class, open).setup().get();
        ((Spinner) d.findViewById(R.id.spDistance)).setSelection(3);
        await(() -> shadowOf(app).peekNextStartedService() != null);
        // Choosing spinner index 3 must store 500 under ALIGHT_DISTANCE in the "pref" preferences
        // before the service is started.
        assertEquals(500, app.getSharedPreferences("pref", 0).getInt("ALIGHT_DISTANCE", 0));
        // Checked before any service fix, so this distance comes from the last known fix set in
        // setUp and is shown in km.
        assertTrue(text(d, R.id.tvInfo11), text(d, R.id.tvInfo11).endsWith("km"));
        // The static id is set while the alarm is armed; it is cleared once the alert fires.
        assertEquals("227000110", StationAlightService.STATION_ID);

        // The shadow only records the service intent, so the intent is replayed into a real
        // service controller here.
        ServiceController<StationAlightService> sc = startService(shadowOf(app).getNextStartedService());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        // The first fix gives the service a previous position, which the next fix's distance and
        // speed are measured against.
        shadowOf(lm).simulateLocation(fix(37.7000, 127.1950));
        shadowOf(lm).simulateLocation(fix(37.6450, 127.2080)); // about 780 m: inside 1000, outside 500
        shadowOf(Looper.getMainLooper()).idle();
        // A notification is already posted at about 780 m, but without FLAG_INSISTENT and with no
        // vibration.
        Notification n = shadowOf(nm).getNotification(999991234);
        assertEquals(0, n.flags & Notification.FLAG_INSISTENT);
        assertEquals(0, shadowOf(vibrator).getMilliseconds());

        shadowOf(lm).simulateLocation(fix(37.6410, 127.2080)); // about 330 m
        shadowOf(Looper.getMainLooper()).idle();
        n = shadowOf(nm).getNotification(999991234);
        // Within the chosen 500 m the same notification id is reposted as insistent.
        assertTrue((n.flags & Notification.FLAG_INSISTENT) != 0);
        // Polled because the 2000 ms vibration may only be started by posted work.
        await(() -> shadowOf(vibrator).getMilliseconds() == 2000);
        assertEquals("", StationAlightService.STATION_ID);

        // the user taps the notification and ends the alarm
        Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
        // "-2" marks the arrival alert; the GPS-off test expects "-1".
        assertEquals("-2", tapped.getStringExtra("ALIGHT_TYPE"));
        float[] metres = new float[1];
        Location.distanceBetween(37.6450, 127.2080, 37.6410, 127.2080, metres);
        // The two fixes are 0.004° of latitude apart, about 445 m. At 60 s apart that gives 445 ×
        // 60 / 1000 ≈ 26.7 km/h, checked within 0.01.
        assertEquals(metres[0] * 60 / 1000, tapped.getDoubleExtra("SPEED", 0), 0.01); // km/h since the previous fix, 60 s ago
        StationAlightDialog end = Robolectric.buildActivity(StationAlightDialog.class, tapped).setup().get();
        assertEquals("하차 알람을 지정한 정류장에 근접하였습니다.", text(end, R.id.tvAddress));
        assertTrue(text(end, R.id.tvInfo22).endsWith("m"));
        // The end button must both stop the service and cancel notification 999991234.
        end.findViewById(R.id.btnAlarmEnd).performClick();
        assertEquals(StationAlightService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(nm).getNotification(999991234));
        sc.destroy();
    }

    @Test
    public void gpsOffEndsTheAlarm() throws Exception {
        // Bypasses the dialog: the target coordinates come straight from the TARGET_LAT_X and
        // TARGET_LONG_Y extras.
        ServiceController<StationAlightService> sc = startService(withS8(new Intent(app, StationAlightService.class))
                .putExtra("TARGET_LAT_X", 37.6380).putExtra("TARGET_LONG_Y", 127.2080));
        // The provider change reaches the service only after the main looper is idled.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf(nm).getNotification(999991234);
        assertEquals("-1", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("ALIGHT_TYPE"));
        // The service ends itself after posting the "-1" notification.
        assertTrue(shadowOf(sc.get()).isStoppedBySelf());
        sc.destroy();
    }

    @Test
    public void stopWithoutCoordinatesOpensNoDialog() throws Exception {
        tapAlight(true);
        final String msg = app.getString(R.string.msg_station_no_info);
        // The toast is polled because it may be shown from posted work.
        await(() -> msg.equals(ShadowToast.getTextOfLatestToast()));
        // No StationAlightDialog was started, since no activity start was recorded.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The user taps the alight label on StationReal of 금곡역 (info DB open, GPS_USE "1"). */
    private void tapAlight(boolean noCoordinates) throws Exception {
        // Started before the info DB is installed, as in every test class here.
        StandIn.start();
        File db = app.getDatabasePath("new_info.db");
        // The info DB is installed at the app's new_info.db path, where DbInfo then opens it.
        StandIn.installInfoDb(db);
        if (noCoordinates) {
            SQLiteDatabase sql = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            // Nulling both columns of this one row leaves the other stops intact.
            sql.execSQL("update Station set latX = null, longY = null where stationId = ?", new Object[]{"227000110"});
            sql.close();
        }
        // StationReal reads these static fields, so they must be set before the activity is built.
        MainActivity.dbInfoHelper = new DbInfo(app);
        MainActivity.isInfoOpen = MainActivity.dbInfoHelper.dbOpen();
        // commit writes synchronously, so StationReal sees GPS_USE "1" as soon as it is created.
        app.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("GPS_USE", "1").commit();
        // Kept in the screen field so closeScreen can tear the activity down.
        screen = Robolectric.buildActivity(StationReal.class, withS8(new Intent(app, StationReal.class)));
        screen.setup().get().findViewById(R.id.tvAlight).performClick();
    }

    @After
    public void closeScreen() {
        // screen stays null in the GPS-off test, which never opened the info DB, so nothing is
        // closed there.
        if (screen != null) {
            screen.pause().stop().destroy();
            MainActivity.dbInfoHelper.dbClose();
            MainActivity.isInfoOpen = false;
        }
    }
}
