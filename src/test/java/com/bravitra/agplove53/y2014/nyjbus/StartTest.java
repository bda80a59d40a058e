/*
 * Robolectric tests that drive the app from first launch through InitActivity, the permission
 * notice, the first database download, its backup-host path and the update prompt, then exercise
 * MainActivity's menus, tab searches and schedule reload, and UserDbHelper's ordering rules. setUp
 * starts StandIn, which the download checks query through lastUri and fail. The tests share
 * MainActivity's static database helpers and their open flags, so reset() closes and clears them
 * both before and after each test. Each flow polls with await until the app shows a dialog or
 * starts an activity, presses a button or opens the next activity from the recorded intent, and so
 * follows the screen the app actually launched.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import static org.junit.Assert.*;
import static android.content.DialogInterface.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bravitra.agplove53.y2014.nyjbus.db.UserDbHelper;
import com.bravitra.agplove53.y2014.nyjbus.server.StandIn;
import com.bravitra.agplove53.y2014.nyjbus.server.StandInServer;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.common.util.concurrent.Uninterruptibles;

import java.nio.file.*;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The Robolectric application; the tests read the "pref" preferences, database paths, strings
     * and the record of started activities through it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // reset also runs first, so static helpers that anything earlier left open are closed and
        // nulled before this test builds its own.
        reset();
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void reset() {
        // Only helpers whose flag says open are closed; the flags are then cleared and the helpers
        // nulled, so the next MainActivity has to open fresh ones.
        if (MainActivity.isInfoOpen) MainActivity.dbInfoHelper.dbClose();
        if (MainActivity.isUserOpen) MainActivity.dbUserHelper.dbClose();
        MainActivity.isInfoOpen = MainActivity.isUserOpen = false;
        MainActivity.dbInfoHelper = null;
        MainActivity.dbUserHelper = null;
    }

    /**
     * Checks done about every 10 ms for up to 20 seconds and idles the main looper each round, so
     * work posted back from background threads runs. Past the deadline it throws
     * AssertionError("timed out"). For example, a download that takes 300 ms ends the loop after
     * about 30 rounds.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Returns "" when no dialog was shown or the latest one is no longer showing, so a dismissed
     * dialog's text never satisfies a later wait.
     */
    private static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    private static AlertDialog dialog(String text) throws Exception {
        // Uses contains rather than equals because some messages carry a suffix, such as the
        // failure dialog's "\nMsg : " plus the status.
        await(() -> message().contains(text));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        // Idling after the click lets the button's handler, and whatever it posts, run before the
        // test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent next(Class<?> cls) throws Exception {
        // Peeks first so nothing is consumed while waiting. getNextStartedActivity then removes
        // the intent, so successive calls check launches in the order they happened.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    private android.content.SharedPreferences pref() {
        return app.getSharedPreferences("pref", 0);
    }

    private static <T extends Activity> T open(Class<T> cls, Intent i) {
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // screen's startup work has already begun when it returns.
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** a later run: no PermissionNotice; without a database the first-download dialog, answered Download */
    private void download() throws Exception {
        // commit() writes the flag synchronously, so InitActivity sees the notice as done when it
        // starts.
        pref().edit().putBoolean("B_PERMISSION_NOTICE", false).commit();
        open(InitActivity.class, new Intent(app, InitActivity.class));
        press(dialog(app.getString(R.string.msg_alert_db_first)), BUTTON_POSITIVE);
    }

    /** the unzip restarts InitActivity, which finds the database and opens MainActivity */
    private Intent installedThenMain() throws Exception {
        open(InitActivity.class, next(InitActivity.class));
        Intent main = next(MainActivity.class);
        assertTrue(app.getDatabasePath("new_info.db").isFile());
        assertEquals(StandInServer.DB_LAST_MODIFIED, pref().getLong("iLocalFileTime", 0));
        assertEquals("/nyjBus/new_info.zip", StandIn.start().lastUri("db-main.example")); // over TLS, not http://
        return main;
    }

    private MainActivity main() throws Exception {
        StandIn.installInfoDb(app.getDatabasePath("new_info.db"));
        return open(MainActivity.class, new Intent(app, MainActivity.class));
    }

    @Test
    public void freshInstallPassesPermissionNoticeDownloadsAndShowsFourTabs() throws Exception {
        // On a fresh install, InitActivity is expected to finish at once, set B_PERMISSION_NOTICE
        // to false and start PermissionNotice with TYPE "INIT".
        assertTrue(open(InitActivity.class, new Intent(app, InitActivity.class)).isFinishing());
        assertFalse(pref().getBoolean("B_PERMISSION_NOTICE", true));
        Intent i = next(PermissionNotice.class);
        assertEquals("INIT", i.getStringExtra("TYPE"));
        PermissionNotice p = open(PermissionNotice.class, i);
        // When TYPE is "INIT" the app bar is hidden. The menu test expects it to be visible when
        // TYPE is "MAIN".
        assertEquals(View.GONE, p.findViewById(R.id.appbarlayout).getVisibility());
        p.findViewById(R.id.btnOK).performClick();
        assertTrue(p.isFinishing());
        open(InitActivity.class, next(InitActivity.class));
        press(dialog(app.getString(R.string.msg_alert_db_first)), BUTTON_POSITIVE);
        MainActivity m = open(MainActivity.class, installedThenMain());
        int[] titles = {R.string.bookmark, R.string.route, R.string.station, R.string.schedule};
        for (int t = 0; t < 4; t++) {
            // The adapter's titles are the tab strings in upper case, in the order bookmark,
            // route, station, schedule.
            assertEquals(app.getString(titles[t]).toUpperCase(), m.pager.getAdapter().getPageTitle(t));
            assertNotNull(m.getPageFragment(t));
        }
        assertEquals(8, MainActivity.dbInfoHelper.selectRouteListAll().size()); // the routes of server/data.txt
    }

    @Test
    public void failedDownloadOffersBackupServer() throws Exception {
        // Runs once for 404 and once for 500. The finally block clears the failure even when an
        // assertion fails, so the host never stays failing for the next pass or test.
        for (int status : new int[]{404, 500}) {
            StandIn.start().fail("db-main.example", status);
            // Deleting the database makes InitActivity offer the first download again on each
            // pass.
            app.getDatabasePath("new_info.db").delete();
            try {
                download();
                // The neutral button takes the backup host. The later lastUri check confirms the
                // zip was fetched from there.
                press(dialog(app.getString(R.string.msg_alert_db_download_fail) + "\nMsg : " + status), BUTTON_NEUTRAL);
                open(InitActivity.class, next(InitActivity.class)); // the update check fails on the main host: continue
                press(dialog(app.getString(R.string.msg_network_check)), BUTTON_POSITIVE);
                next(MainActivity.class);
                assertEquals(StandInServer.DB_LAST_MODIFIED, pref().getLong("iLocalFileTime", 0));
                assertEquals("/nyjBus/new_info.zip", StandIn.start().lastUri("db-backup.example"));
            } finally {
                StandIn.start().fail("db-main.example", 0);
            }
        }
    }

    @Test
    public void olderDatabaseIsOfferedTheUpdate() throws Exception {
        StandIn.installInfoDb(app.getDatabasePath("new_info.db"));
        // iLocalFileTime 1 is older than StandInServer.DB_LAST_MODIFIED, so InitActivity offers
        // the update even though a database is installed.
        pref().edit().putBoolean("B_PERMISSION_NOTICE", false).putLong("iLocalFileTime", 1).commit();
        open(InitActivity.class, new Intent(app, InitActivity.class));
        press(dialog(app.getString(R.string.msg_db_update)), BUTTON_NEGATIVE); // Later
        next(MainActivity.class);
        open(InitActivity.class, new Intent(app, InitActivity.class));
        press(dialog(app.getString(R.string.msg_db_update)), BUTTON_POSITIVE); // Download
        installedThenMain();
    }

    @Test
    public void menuOpensMyAroundAndPermissionNoticeMain() throws Exception {
        MainActivity m = main();
        shadowOf(m).clickMenuItem(R.id.menu_my_around);
        next(MyAround.class);
        shadowOf(m).clickMenuItem(R.id.menu_permission);
        Intent i = next(PermissionNotice.class);
        assertEquals("MAIN", i.getStringExtra("TYPE"));
        PermissionNotice p = open(PermissionNotice.class, i);
        assertEquals(View.VISIBLE, p.findViewById(R.id.appbarlayout).getVisibility());
        p.findViewById(R.id.fabAgree).performClick(); // as btnOK: back to the open MainActivity
        assertTrue(p.isFinishing());
        // No new launch is expected, because PermissionNotice opened with TYPE "MAIN" returns to
        // the MainActivity already running.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void locationAgreementWritesGpsUse() throws Exception {
        MainActivity m = main();
        for (int button : new int[]{BUTTON_POSITIVE, BUTTON_NEGATIVE}) {
            shadowOf(m).clickMenuItem(R.id.menu_location_agree);
            press(dialog(app.getString(R.string.msg_location_agree)), button);
            // Positive is expected to store GPS_USE "1" and negative "-1". Each pass reopens the
            // dialog from the menu.
            assertEquals(button == BUTTON_POSITIVE ? "1" : "-1", pref().getString("GPS_USE", ""));
        }
    }

    @Test
    public void toolbarSearchDrivesRouteAndStationTabs() throws Exception {
        MainActivity m = main();
        m.pager.setCurrentItem(1);
        RouteFragment r = (RouteFragment) m.getPageFragment(1);
        // Casting through Object lets the field be tested as a Thread. The test waits for the
        // tab's history load to end and for the toolbar search view to exist before querying.
        await(() -> !((Thread) (Object) r.historyThread).isAlive() && m.searchView != null);
        // Passing true submits the query, so the route tab filters to the one route numbered 1000.
        m.searchView.setQuery("1000", true);
        await(() -> r.routeAdapter.getCount() == 1);
        assertEquals("229000002", r.routeAdapter.getItem(0).getRouteId());
        m.pager.setCurrentItem(2);
        StationFragment s = (StationFragment) m.getPageFragment(2);
        await(() -> !((Thread) (Object) s.historyThread).isAlive());
        m.searchView.setQuery("31102", true);
        await(() -> s.stationAdapter.getCount() == 1);
        assertEquals("227000102", s.stationAdapter.getItem(0).getStationId());
    }

    @Test
    public void resultOfScheduleScreenReloadsScheduleTab() throws Exception {
        MainActivity m = main();
        ScheduleFragment tab = (ScheduleFragment) m.getPageFragment(3);
        await(() -> !((Thread) (Object) tab.searchThread).isAlive());
        // The new-event action starts the schedule screen. Instead of driving that screen, the
        // test inserts a row itself and returns the recorded intent with RESULT_OK, which is
        // expected to make the tab reload and show that single row.
        m.findViewById(R.id.ic_action_new_event).performClick();
        BaseVo s = new BaseVo();
        s.setAlarmTime("07:30");
        MainActivity.dbUserHelper.insertSchedule(s);
        shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivity(), Activity.RESULT_OK, null);
        await(() -> tab.scheduleAdapter.getCount() == 1);
    }

    /** a user database whose tab loads last until released, past the tabs' timeouts */
    static class SlowUserDb extends UserDbHelper {
        /**
         * Count is 1, so a single countDown() releases every select blocked in slow().
         */
        final CountDownLatch release = new CountDownLatch(1);

        SlowUserDb(Application app) {
            super(app);
        }

        ArrayList<BaseVo> slow(ArrayList<BaseVo> rows) {
            // awaitUninterruptibly keeps waiting even if the tab's thread is interrupted. The rows
            // that super already fetched are returned unchanged once the latch opens.
            Uninterruptibles.awaitUninterruptibly(release);
            return rows;
        }

        @Override public ArrayList<BaseVo> selectBookMark() throws Exception { return slow(super.selectBookMark()); }
        @Override public ArrayList<BaseVo> selectRouteHistory() throws Exception { return slow(super.selectRouteHistory()); }
        @Override public ArrayList<BaseVo> selectStationHistory() throws Exception { return slow(super.selectStationHistory()); }
        @Override public ArrayList<BaseVo> selectScheduleList() throws Exception { return slow(super.selectScheduleList()); }
    }

    @Test
    public void leavingWhileTabsStillLoadDropsTheirTimeouts() throws Exception {
        SlowUserDb db = new SlowUserDb(app);
        // Installed as the static helper before the activity is built, so every tab loads through
        // the blocking selects.
        MainActivity.isUserOpen = (MainActivity.dbUserHelper = db).dbOpen();
        StandIn.installInfoDb(app.getDatabasePath("new_info.db"));
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // The screen is destroyed while the tab threads are still blocked, so their loads cannot
        // finish before it is gone.
        screen.pause().stop().destroy();
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // a timeout left would read a detached fragment's resources
        } finally {
            // Released in finally, so the blocked threads end even when idling throws.
            db.release.countDown();
        }
    }

    @Test
    public void userDbReplacesSameKeyAndMovesHistoryToTop() throws Exception {
        UserDbHelper u = new UserDbHelper(app);
        assertTrue(u.dbOpen());
        // 227000101 is inserted twice, once before and once after 227000102, to test replacement
        // by key.
        for (String key : new String[]{"227000101", "227000102", "227000101"}) {
            u.insertBookMarkStation("stationId", key, key, "008", key, "", "", "", "", "", "");
            u.insertStationHistory("008", key, "", "", "", "", "", "");
        }
        List<BaseVo> marks = u.selectBookMark(), history = u.selectStationHistory();
        // The repeated key replaces its row: two bookmarks remain, and 227000101 comes second with
        // sort 3 from the third insert.
        assertEquals(2, marks.size());
        assertEquals("227000101", marks.get(1).getSaveKey());
        assertEquals(3, marks.get(1).getSort());
        assertEquals(2, history.size());
        // Station history holds two rows, and the most recent visit, 227000101, comes first.
        assertEquals("227000101", history.get(0).getStationId());
        // A row that sets only region has no name, and selectStationHistory returns it first with
        // its name read as "".
        u.queryExcute("INSERT INTO StationHistory (region) VALUES ('002')");
        assertEquals("", u.selectStationHistory().get(0).getStationName());
        u.dbClose();
    }
}
