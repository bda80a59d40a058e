/*
 * Robolectric tests of the bookmarks: the first tab of MainActivity's pager, the BookMarkSort
 * screen for order, backup, reset and restore, and the bookmark toolbar toggle on the route, stop
 * and route-at-stop screens. The static MainActivity.dbUserHelper, imported statically, is opened
 * before each test and written directly by the insert helpers. Whatever screen a test leaves in
 * screen is torn down afterwards, and both DB handles are closed. dialog waits for the newest
 * AlertDialog that is not a progress dialog, and press clicks one of its buttons, resets the
 * shadow so the next dialog call cannot see the same dialog, and idles the main looper. names
 * reads the stored order back from the DB.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.bravitra.agplove53.y2014.nyjbus.MainActivity.dbUserHelper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravitra.agplove53.y2014.nyjbus.common.PermissionHelper;
import com.bravitra.agplove53.y2014.nyjbus.db.UserDbHelper;
import com.bravitra.agplove53.y2014.nyjbus.server.StandIn;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BookMarkTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The bookmark backup file under external storage; the backup tests check whether it exists.
     */
    private final File backup = new File(Environment.getExternalStorageDirectory(), "OuApps/nyjbus/new_user.db");
    /**
     * Holds whichever activity the test built, so close can tear it down. Tests that destroy their
     * screen themselves set this to null.
     */
    private ActivityController<? extends Activity> screen;

    @Before
    public void openUserDb() throws Exception {
        // Started before the user DB is opened, as in the other test classes.
        StandIn.start();
        dbUserHelper = new UserDbHelper(app);
        MainActivity.isUserOpen = dbUserHelper.dbOpen();
    }

    @After
    public void close() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        dbUserHelper.dbClose();
        MainActivity.isUserOpen = false;
        MainActivity.dbInfoHelper.dbClose();
        MainActivity.isInfoOpen = false;
    }

    /**
     * Checks first, then fails with "timed out" after 15 s, idling the main looper and sleeping 20
     * ms between checks.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void insertRouteAtStop() throws Exception {
        // A route-at-stop bookmark for route 229000001 at stop 227000103 with stop order "3",
        // shown as "9-2 장현리". Its ids and order are what the tab's row click passes on.
        dbUserHelper.insertBookMarkRouteIdStationId("routeId_stationId", "229000001_227000103", "9-2 장현리",
                "008", "2", "229000001", "", "9-2", "", "", "", "", "227000103", "", "31103", "장현리", "", "", "3", "", "");
    }

    private static void insertStop() throws Exception {
        // A stop bookmark with key 227000101, shown as 진접역.
        dbUserHelper.insertBookMarkStation("stationId", "227000101", "진접역", "008", "227000101", "", "31101",
                "진접역", "", "", "");
    }

    private ListView openTab() {
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        // The tag follows FragmentPagerAdapter's scheme "android:switcher:" + pager id + ":" +
        // position, so position 0 is the bookmark tab.
        return ((MainActivity) screen.get()).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView().findViewById(R.id.list);
    }

    private BookMarkSort openSort() throws Exception {
        screen = Robolectric.buildActivity(BookMarkSort.class).setup();
        final BookMarkSort sort = (BookMarkSort) screen.get();
        // The list is loaded asynchronously; the hidden progress bar marks the end of the load.
        await(() -> !sort.findViewById(R.id.pbLoading).isShown());
        return sort;
    }

    private static AlertDialog dialog() throws Exception {
        // skips a task's progress dialog still showing
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(int button) throws Exception {
        dialog().getButton(button).performClick();
        // Without this reset, the next dialog call could return this same, already answered
        // dialog.
        ShadowAlertDialog.reset();
        // Runs the work the button click posted, such as DB writes and list reloads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * View names joined with ";" in the DB's bookmark order, so an empty table gives "".
     */
    private static String names() throws Exception {
        String s = "";
        for (BaseVo vo : dbUserHelper.selectBookMark()) {
            s += vo.getViewName() + ";";
        }
        return s;
    }

    @Test
    public void tabShowsLiveArrivalAndRowOpensRouteAtStop() throws Exception {
        insertRouteAtStop();
        final ListView list = openTab();
        // "-111" appears only after the live arrival has reached the row; rows loaded from the DB
        // carry "-999".
        await(() -> list.getCount() == 1 && "-111".equals(((BaseVo) list.getItemAtPosition(0)).getErrorType1()));
        TextView minutes = list.getAdapter().getView(0, null, list).findViewById(R.id.tvArrivalTime1);
        // The arrival is shown as a number followed by the msg_minute string.
        assertEquals("4" + app.getString(R.string.msg_minute), minutes.getText().toString());

        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(StationRealOnlyMain.class.getName(), next.getComponent().getClassName());
        // Stop id, route id and stop order are joined with "/" so one assertion checks all three.
        assertEquals("227000103/229000001/3", next.getStringExtra("STATION_ID") + "/" + next.getStringExtra("ROUTE_ID")
                + "/" + next.getStringExtra("STATION_ORD"));
    }

    /** the list's first row gets no live arrival within 2.5 s (an auto-refresh polls 1 s after it starts) */
    private static void noPoll(ListView list) throws Exception {
        // Waits 2.5 s while the looper keeps running, which gives a poll started 1 s after an
        // auto-refresh begins time to land.
        final long end = System.currentTimeMillis() + 2500;
        await(() -> System.currentTimeMillis() > end);
        assertEquals("-999", ((BaseVo) list.getItemAtPosition(0)).getErrorType1()); // as loaded
    }

    @Test
    public void autoRefreshStaysStoppedAfterLateAndRepeatedLoads() throws Exception {
        dbUserHelper.dbClose();
        // SlowUserDb holds its load until release is counted down. It replaces the static helper
        // and is opened in the same statement.
        StartTest.SlowUserDb slow = new StartTest.SlowUserDb(app);
        MainActivity.isUserOpen = (dbUserHelper = slow).dbOpen();
        insertRouteAtStop();
        final ListView list = openTab();
        // Paused while the load started on resume is still held.
        screen.pause();
        slow.release.countDown(); // the load started at resume ends while paused
        noPoll(list);
        screen.resume().pause().resume(); // two loads, both ending while resumed
        final long settled = System.currentTimeMillis() + 500;
        // Idles for 500 ms so both loads finish while the screen is resumed.
        await(() -> System.currentTimeMillis() > settled);
        screen.pause();
        // Even after loads that ended while resumed, a pause must leave no poll running.
        noPoll(list);
        screen.stop().destroy();
        // Already destroyed here, so close must skip it.
        screen = null;
    }

    @Test
    public void stopAndRouteRowsOpenTheirScreens() throws Exception {
        insertStop();
        dbUserHelper.insertBookMarkRouteId("routeId", "229000001", "9-2", "008", "2", "229000001", "", "9-2", "", "", "", "", "");
        final ListView list = openTab();
        // Both bookmarks load; the stop, inserted first, is row 0.
        await(() -> list.getCount() == 2);
        list.performItemClick(null, 0, 0);
        Intent stop = shadowOf(app).getNextStartedActivity();
        // Class name and stop id are joined so one assertion checks both.
        assertEquals(StationReal.class.getName() + "227000101", stop.getComponent().getClassName() + stop.getStringExtra("STATION_ID"));
        // Row 1 is the route bookmark and opens RouteRealMain with its route id.
        list.performItemClick(null, 1, 1);
        Intent route = shadowOf(app).getNextStartedActivity();
        assertEquals(RouteRealMain.class.getName() + "229000001", route.getComponent().getClassName() + route.getStringExtra("ROUTE_ID"));
    }

    @Test
    public void longPressRenamesThenRemoves() throws Exception {
        insertStop();
        final ListView list = openTab();
        await(() -> list.getCount() == 1);
        // A long press with no view opens an edit dialog; its text becomes the new view name on
        // the positive button.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((EditText) shadowOf(dialog()).getView()).setText("집 앞");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("집 앞;", names());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // On the same long-press dialog, the neutral button deletes the bookmark, and the list
        // then reloads empty.
        press(AlertDialog.BUTTON_NEUTRAL);
        await(() -> list.getCount() == 0);
        assertEquals("", names());
    }

    @Test
    public void emptyListShowsItsMessage() throws Exception {
        final TextView empty = (TextView) openTab().getEmptyView();
        // The tab's empty view is filled asynchronously with msg_bookmark_no.
        await(() -> app.getString(R.string.msg_bookmark_no).equals(empty.getText().toString()));
    }

    @Test
    public void sortSavesDraggedOrderAndTabShowsIt() throws Exception {
        insertStop();
        insertRouteAtStop();
        BookMarkSort sort = openSort();
        DragSortListView dslv = sort.findViewById(android.R.id.list);
        assertEquals(2, dslv.getCount());
        // Moves the stop below the route-at-stop row; nothing is stored until save is confirmed.
        dslv.moveItem(0, 1);
        screen.pause().resume(); // as around a permission prompt: the unsaved order is kept
        final long settled = System.currentTimeMillis() + 500;
        // Lets work posted by the resume run before saving.
        await(() -> System.currentTimeMillis() > settled);
        sort.findViewById(R.id.ic_action_save).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        // The screen finishes itself once the order is saved.
        await(sort::isFinishing);
        // The stored order follows the dragged order.
        assertEquals("9-2 장현리;진접역;", names());

        final ListView list = openTab();
        await(() -> list.getCount() == 2);
        // A freshly built tab lists rows in the saved order.
        assertEquals("9-2 장현리", ((BaseVo) list.getItemAtPosition(0)).getViewName());
    }

    @Test
    public void backupThenRestoreReachesOpenHandle() throws Exception {
        // Both storage permissions are granted so backup runs at once instead of asking, as the
        // refusal test does.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        insertStop();
        final BookMarkSort sort = openSort();
        shadowOf(sort).clickMenuItem(R.id.ic_action_backup);
        press(AlertDialog.BUTTON_POSITIVE);
        // A successful backup is followed by a guide dialog with this title.
        assertEquals("사용자 DB 백업 가이드", shadowOf(dialog()).getTitle().toString());
        // The backup file is written before the guide dialog appears.
        assertTrue(backup.isFile());

        shadowOf(sort).clickMenuItem(R.id.ic_action_reset);
        press(AlertDialog.BUTTON_POSITIVE);
        // Reset empties the bookmark table through the same open handle.
        assertEquals("", names());

        // Restore reads the backup file back; the list and the DB both show the stop again.
        shadowOf(sort).clickMenuItem(R.id.ic_action_restore);
        press(AlertDialog.BUTTON_POSITIVE);
        final DragSortListView dslv = sort.findViewById(android.R.id.list);
        await(() -> dslv.getCount() == 1);
        assertEquals("진접역;", names());
    }

    @Test
    public void refusedStoragePermissionShowsExplanation() throws Exception {
        BookMarkSort sort = openSort();
        shadowOf(sort).clickMenuItem(R.id.ic_action_backup);
        // Without storage permission, backup requests it with request code 100.
        assertEquals(100, shadowOf(sort).getLastRequestedPermission().requestCode);
        // The denial is delivered directly, as the system would after the prompt.
        sort.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A refusal shows PermissionHelper's rationale message for the same request code.
        assertEquals(PermissionHelper.getRationalMessage(sort, 100), shadowOf(dialog()).getMessage().toString());
        // After the refusal, no backup file has been written.
        assertFalse(backup.exists());
    }

    /**
     * Opens a screen, adds a bookmark through its toolbar, then removes it, checking the DB key
     * and the visible icon after each step. Extras come from key/value arrays applied in order, so
     * a later array overwrites an earlier key.
     */
    private void addThenRemove(Class<? extends Activity> cls, String key, String[]... extras) throws Exception {
        Intent i = new Intent(app, cls);
        for (String[] kv : extras) {
            for (int j = 0; j < kv.length; j += 2) {
                i.putExtra(kv[j], kv[j + 1]);
            }
        }
        screen = Robolectric.buildActivity(cls, i).setup();
        final Toolbar bar = screen.get().findViewById(R.id.toolbar);
        // The toolbar items are ready only after the screen has loaded whether the key is
        // bookmarked.
        await(() -> bar.getMenu().findItem(R.id.ic_action_not_important) != null
                && bar.getMenu().findItem(R.id.ic_action_not_important).isVisible());
        // not_important is visible while the key is not bookmarked; confirming it stores the key
        // under region "008".
        shadowOf(screen.get()).clickMenuItem(R.id.ic_action_not_important);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(dbUserHelper.selectBookMarkKey("008", key));
        // After adding, the toolbar shows the important item instead.
        assertTrue(bar.getMenu().findItem(R.id.ic_action_important).isVisible());

        // Removing is the same toggle in reverse, through ic_action_important and a confirmation.
        shadowOf(screen.get()).clickMenuItem(R.id.ic_action_important);
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(dbUserHelper.selectBookMarkKey("008", key));
        assertTrue(bar.getMenu().findItem(R.id.ic_action_not_important).isVisible());
        // The screen is torn down here because the helper runs three times in one test.
        screen.pause().stop().destroy();
        screen = null;
    }

    @Test
    public void addAndRemoveFromRouteStopAndRouteAtStopScreens() throws Exception {
        String[] route = {"REGION", "008", "ROUTE_TYPE", "2", "ROUTE_ID", "229000001", "ROUTE_NUMBER", "9-2", "ROUTE_ID_SUB", ""};
        String[] stop = {"REGION", "008", "STATION_ID", "227000103", "STATION_QR", "31103", "STATION_NAME", "장현리",
                "STATION_ORD", "3", "STATION_ID_SUB", ""};
        // The route screen keys its bookmark by route id, and the stop screen by stop id.
        addThenRemove(RouteRealMain.class, "229000001", route);
        addThenRemove(StationReal.class, "227000103", stop);
        // The route-at-stop screen takes both sets of extras and keys its bookmark as route id,
        // "_", stop id.
        addThenRemove(StationRealOnlyMain.class, "229000001_227000103", stop, route);
    }
}
