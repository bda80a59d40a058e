/*
 * Exercises route search and the live route screens against the StandIn server and a prepared info
 * database. Before each test, openDbs installs new_info.db and opens both static database helpers
 * on MainActivity. After each test, closeDbs destroys the screen the test built and then closes
 * the helpers. routeTab and routeMain build the two entry screens, page pulls a pager page out of
 * the fragment manager, and await runs the main looper until background loads finish. Tests then
 * drive clicks and long presses and check the intents, dialogs, toasts and database rows that
 * result.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravitra.agplove53.y2014.nyjbus.db.DbInfo;
import com.bravitra.agplove53.y2014.nyjbus.db.UserDbHelper;
import com.bravitra.agplove53.y2014.nyjbus.exception.ApiErrorMessages;
import com.bravitra.agplove53.y2014.nyjbus.server.StandIn;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.nio.file.*;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RouteTest {

    private Application app;
    private MainActivity main;
    /**
     * Holds the last controller built by routeTab or routeMain so closeDbs can destroy it. It is
     * replaced when a test opens a second screen.
     */
    private ActivityController<?> screen;

    @Before
    public void openDbs() throws Exception {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        File db = app.getDatabasePath("new_info.db");
        // The database file is written before DbInfo opens it, so the helper reads the prepared
        // route data.
        StandIn.installInfoDb(db);
        MainActivity.dbInfoHelper = new DbInfo(app);
        MainActivity.isInfoOpen = MainActivity.dbInfoHelper.dbOpen();
        MainActivity.dbUserHelper = new UserDbHelper(app);
        MainActivity.isUserOpen = MainActivity.dbUserHelper.dbOpen();
    }

    @After
    public void closeDbs() {
        // The screen is torn down first, so its lifecycle ends while the helpers are still open.
        if (screen != null) screen.pause().stop().destroy();
        MainActivity.dbInfoHelper.dbClose();
        MainActivity.dbUserHelper.dbClose();
        MainActivity.isInfoOpen = MainActivity.isUserOpen = false;
    }

    /**
     * Unlike waitFor in the other tests, this runs queued looper tasks with idle() and does not
     * advance the clock. It throws after 15 s of wall time. The condition is checked before each
     * idle, so the method returns at once if it already holds.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Waits for an alert dialog and presses its positive button. It then resets the shadow's
     * record so the next ok() waits for a new dialog instead of clicking this one again, and the
     * final idle runs what the click posted.
     */
    private static void ok() throws Exception {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowAlertDialog.reset();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the pager to page index 1 and waits until its history thread has ended and the search
     * view exists. The cast of historyThread to Thread throws if that field holds anything else.
     */
    private RouteFragment routeTab() throws Exception {
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = (MainActivity) screen.get();
        main.pager.setCurrentItem(1);
        RouteFragment f = page(main, 1);
        await(() -> !((Thread) f.historyThread).isAlive() && main.searchView != null);
        return f;
    }

    @SuppressWarnings("unchecked")
    private static <T> T page(android.support.v4.app.FragmentActivity a, int n) {
        // Finds the page by the tag FragmentPagerAdapter gives its pages, 'android:switcher:<pager
        // id>:<position>'. Because the cast is unchecked, a wrong type only fails where the caller
        // uses the result.
        return (T) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + n);
    }

    private RouteRealMain routeMain(String stop) {
        // Supplies the default route fields; later assertions look for route id 229000001.
        return routeMain(stop, "008", "2", "229000001", "9-2");
    }

    private RouteRealMain routeMain(String stop, String region, String type, String id, String number) {
        Intent i = new Intent(app, RouteRealMain.class);
        // Every listed key is first set to an empty string, so getStringExtra on those keys
        // returns "" instead of null. The route fields and STATION_ID are then overwritten through
        // a chain of putExtra calls.
        for (String k : "REGION ROUTE_TYPE ROUTE_ID ROUTE_ID_SUB ROUTE_NUMBER ROUTE_NUMBER_SUB ROUTE_CLASS ROUTE_DIRECTION ROUTE_AREA ROUTE_TEMP".split(" ")) i.putExtra(k, "");
        i.putExtra("REGION", region).putExtra("ROUTE_TYPE", type).putExtra("ROUTE_ID", id).putExtra("ROUTE_NUMBER", number).putExtra("STATION_ID", stop);
        screen = Robolectric.buildActivity(RouteRealMain.class, i).setup();
        return (RouteRealMain) screen.get();
    }

    /**
     * Opens live page 0 for stop 227000103. When stops is positive it waits for exactly that many
     * rows; 0 skips the wait for tests where loading fails.
     */
    private RouteRealFragment live(int stops) throws Exception {
        RouteRealFragment f = page(routeMain("227000103"), 0);
        if (stops > 0) await(() -> f.routeAdapter.getCount() == stops);
        return f;
    }

    /**
     * Waits for the next activity started from the application context and asserts its class. get
     * removes the intent from the queue, so repeated calls see the activities in the order they
     * were started.
     */
    private Intent started(Class<?> c) throws Exception {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void searchOpensRouteRecordsHistoryOrShowsNoData() throws Exception {
        RouteFragment f = routeTab();
        // Submitting '9-2' is expected to give one row. Clicking that row opens RouteRealMain and
        // records the route in history.
        main.searchView.setQuery("9-2", true);
        await(() -> f.routeAdapter.getCount() == 1);
        shadowOf(f.stickyListView.getWrappedList()).performItemClick(0);
        assertEquals("229000001", started(RouteRealMain.class).getStringExtra("ROUTE_ID"));
        assertEquals("9-2", MainActivity.dbUserHelper.selectRouteHistory().get(0).getRouteNumber());
        // A query with no match empties the adapter, and the empty view shows msg_no_data.
        main.searchView.setQuery("999", true);
        await(() -> f.routeAdapter.getCount() == 0);
        assertEquals(app.getString(R.string.msg_no_data), f.emptyView.getText().toString());
    }

    @Test
    public void listAllShowsEveryActiveRoute() throws Exception {
        RouteFragment f = routeTab();
        main.searchView.setQuery("9-2", true);
        // Clearing the query without submitting is expected to list every route from
        // selectRouteListAll. Requiring more than one route keeps the count check from passing on
        // the single 9-2 result.
        main.searchView.setQuery("", false);
        int all = MainActivity.dbInfoHelper.selectRouteListAll().size();
        assertTrue(all > 1);
        await(() -> f.routeAdapter.getCount() == all);
    }

    @Test
    public void longPressDeletesHistoryRow() throws Exception {
        // Only the first five fields are filled and the rest are blank. The tab starts with this
        // one history row, and the long press plus OK must remove it from both the list and the
        // table.
        MainActivity.dbUserHelper.insertRouteHistory("008", "2", "229000001", "", "9-2", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
        RouteFragment f = routeTab();
        await(() -> f.routeAdapter.getCount() == 1);
        ListView l = f.stickyListView.getWrappedList();
        // The listener is called directly with a null view, so it acts only on position 0.
        l.getOnItemLongClickListener().onItemLongClick(l, null, 0, 0);
        ok();
        await(() -> f.routeAdapter.getCount() == 0);
        assertTrue(MainActivity.dbUserHelper.selectRouteHistory().isEmpty());
    }

    @Test
    public void routeShowsStopsWithBusesAndOpensStop() throws Exception {
        RouteRealFragment f = live(7);
        // The toast is '2' followed by msg_route_operated_during.
        assertEquals("2" + app.getString(R.string.msg_route_operated_during), ShadowToast.getTextOfLatestToast());
        assertEquals("true", f.routeAdapter.getItem(0).getDrivingYn());
        assertEquals("227000104", f.routeAdapter.getItem(3).getTurnStationId());
        // Each pair is a button and the list position it should select: 3, then 0, then 2. Each
        // click waits for its selection before the next button is pressed.
        int[][] buttons = {{R.id.ic_remove_white_48dp, 3}, {R.id.ic_arrow_drop_up_white_48dp, 0}, {R.id.ic_beenhere_white_18dp, 2}};
        for (int[] b : buttons) {
            f.getView().findViewById(b[0]).performClick();
            await(() -> f.listView.getSelectedItemPosition() == b[1]);
        }
        shadowOf(f.listView).performItemClick(2);
        Intent i = started(StationReal.class);
        assertEquals("227000103", i.getStringExtra("STATION_ID"));
        assertEquals("229000001", i.getStringExtra("ROUTE_ID"));
        // A Gyeonggi route: its bus at 별내역 31107.
        screen.pause().stop().destroy();
        RouteRealFragment g = page(routeMain("", "002", "11", "234000001", "8012"), 0);
        await(() -> g.routeAdapter.getCount() == 7);
        assertEquals("31107", g.routeAdapter.getItem(0).getStationQr());
        assertEquals("true", g.routeAdapter.getItem(0).getDrivingYn());
    }

    @Test
    public void longPressOpensAlightOnlyWithLocationAgreement() throws Exception {
        RouteRealFragment f = live(7);
        ListView l = f.listView;
        // Without location consent, the long press shows msg_location_no_agree in a snackbar.
        // After GPS_USE is set to '1' in the 'pref' preferences, the same press opens
        // StationAlightDialog with TARGET_LAT_X 37.7310, within 1e-6. commit() writes the
        // preference before the second press.
        l.getOnItemLongClickListener().onItemLongClick(l, null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.msg_location_no_agree),
                ((TextView) f.getActivity().findViewById(R.id.snackbar_text)).getText().toString());
        app.getSharedPreferences("pref", 0).edit().putString("GPS_USE", "1").commit();
        l.getOnItemLongClickListener().onItemLongClick(l, null, 2, 2);
        assertEquals(37.7310, started(StationAlightDialog.class).getDoubleExtra("TARGET_LAT_X", 0), 1e-6);
    }

    @Test
    public void infoPageShowsRouteAndOpensTimetable() throws Exception {
        RouteRealMain m = routeMain("");
        StationRouteInfoFragment f = page(m, 1);
        // The start-station row becomes visible only once the page has loaded, so waiting on it
        // ensures the value is set.
        await(() -> f.startStationRow.getVisibility() == View.VISIBLE);
        assertEquals("진접역", f.startStationValue.getText().toString());
        f.timeButtonLayout.performClick();
        // The timetable button opens WebBrowser, which must load LINE_TIME_URL followed by the
        // route id.
        WebBrowser w = Robolectric.buildActivity(WebBrowser.class, started(WebBrowser.class)).setup().get();
        assertEquals(WebBrowser.LINE_TIME_URL + "229000001", shadowOf((WebView) w.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void menuBookmarksShortcutAndHome() throws Exception {
        RouteRealMain m = routeMain("");
        // Menu items are clicked only after the menu exists and the bookmark thread has ended.
        await(() -> m.menu != null && !((Thread) m.bookmarkThread).isAlive());
        // Each toggle asks for confirmation through ok(). Adding the bookmark makes the important
        // item visible, and clicking that item removes the bookmark again.
        shadowOf(m).clickMenuItem(R.id.ic_action_not_important);
        ok();
        assertTrue(MainActivity.dbUserHelper.selectBookMarkKey("008", "229000001"));
        assertTrue(m.menu.findItem(R.id.ic_action_important).isVisible());
        shadowOf(m).clickMenuItem(R.id.ic_action_important);
        ok();
        assertFalse(MainActivity.dbUserHelper.selectBookMarkKey("008", "229000001"));
        shadowOf(m).clickMenuItem(R.id.ic_action_make_available_offline);
        ok();
        // The shortcut request is the last broadcast, and its EXTRA_SHORTCUT_INTENT must reopen
        // this route.
        List<Intent> b = shadowOf(app).getBroadcastIntents();
        Intent s = b.get(b.size() - 1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("229000001", s.getStringExtra("ROUTE_ID"));
        shadowOf(m).clickMenuItem(android.R.id.home);
        started(MainActivity.class);
    }

    @Test
    public void serverFailureShowsItsMessageUntilRefresh() throws Exception {
        // Makes the bus host answer 500, so live(0) does not wait for rows. The message for code
        // '1000' must appear in both the empty view and a toast. After the failure is cleared,
        // refresh must load the seven stops, and the finally block clears it again even if an
        // assertion throws.
        StandIn.start().fail("bis.nyj.go.kr", 500);
        try {
            RouteRealFragment f = live(0);
            String msg = ApiErrorMessages.getErrorMessage("1000");
            await(() -> msg.equals(f.emptyView.getText().toString()));
            assertEquals(msg, ShadowToast.getTextOfLatestToast());
            StandIn.start().fail("bis.nyj.go.kr", 0);
            f.getView().findViewById(R.id.ic_action_refresh).performClick();
            await(() -> f.routeAdapter.getCount() == 7);
        } finally {
            StandIn.start().fail("bis.nyj.go.kr", 0);
        }
    }
}
