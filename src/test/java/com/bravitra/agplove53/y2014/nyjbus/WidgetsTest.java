/*
 * Drives the app's home-screen widgets under Robolectric: each test binds a widget id to a
 * provider through the shadow AppWidgetManager, runs WidgetStationSetting to pick stop 227000103
 * and route 9-2, then taps widget views or sends broadcasts and reads the drawn views back. The
 * @Before method starts the server from StandIn, installs the info database and publishes it
 * through MainActivity's static fields; @After closes it. waitFor polls a condition while
 * advancing the main looper and sleeping, so work posted back to the main thread can land.
 * configure returns the colour-settings intent so a test can continue into that screen.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.bravitra.agplove53.y2014.nyjbus.db.DbInfo;
import com.bravitra.agplove53.y2014.nyjbus.exception.ApiErrorMessages;
import com.bravitra.agplove53.y2014.nyjbus.parser.WidgetStationStackViewService;
import com.bravitra.agplove53.y2014.nyjbus.parser.WidgetStationThreeService;
import com.bravitra.agplove53.y2014.nyjbus.server.StandIn;
import com.bravitra.agplove53.y2014.nyjbus.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    final Application app = RuntimeEnvironment.getApplication();
    final AppWidgetManager mgr = AppWidgetManager.getInstance(app);
    /**
     * Mode 0 is MODE_PRIVATE; the tests read the settings the configuration screens save here,
     * keyed by widget id, such as WIDGET_ROUTE_NUMBER_3.
     */
    final SharedPreferences pref = app.getSharedPreferences("widget_pref", 0);
    StandInServer server;

    @Before
    public void infoDb() throws Exception {
        server = StandIn.start();
        File db = app.getDatabasePath("new_info.db");
        StandIn.installInfoDb(db);
        MainActivity.dbInfoHelper = new DbInfo(app);
        // The app reads these static flags rather than the helper alone, so the flag must match
        // the result of dbOpen; the user database is marked closed for every widget test.
        MainActivity.isInfoOpen = MainActivity.dbInfoHelper.dbOpen();
        MainActivity.isUserOpen = false;
    }

    @After
    public void closeDb() {
        MainActivity.dbInfoHelper.dbClose();
        // Cleared with the close so the next test's @Before opens the database afresh.
        MainActivity.isInfoOpen = false;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Up to 300 rounds, each advancing the looper clock by 50 ms and sleeping 10 ms of real time:
     * about 15 s of simulated time before the final assertTrue fails.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    String text(int widget, int id) {
        // getViewFor returns the view the shadow manager built from the last RemoteViews update
        // for that widget id, so this reads what the provider last drew.
        return text(shadowOf(mgr).getViewFor(widget), id);
    }

    void tap(int widget, int id) {
        shadowOf(mgr).getViewFor(widget).findViewById(id).performClick();
        idle();
    }

    /** The host adds a widget and opens its configuration: stop 장현리 227000103, route 9-2. */
    Intent configure(int id, Class<? extends AppWidgetProvider> provider) throws Exception {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        // The id must be bound first, or the provider's updates have no widget to draw into and
        // getViewFor has nothing to return.
        shadowOf(mgr).addBoundWidget(id, info);
        final WidgetStationSetting s = Robolectric.buildActivity(WidgetStationSetting.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, WidgetStationSetting.class)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        idle();
        Toolbar bar = (Toolbar) s.findViewById(R.id.toolbar);
        ((SearchView) bar.getMenu().findItem(R.id.ic_action_search).getActionView()).setQuery("장현리", false);
        // The search runs asynchronously, so the list is read only once it has results.
        waitFor(() -> s.stationAdapter.getCount() > 0);
        int p = 0;
        while (!"227000103".equals(s.stationAdapter.getItem(p).getStationId())) p++;
        // A null view is passed and the position doubles as the row id.
        s.stationListView.getWrappedList().performItemClick(null, p, p);
        waitFor(() -> s.routeAdapter.getCount() > 0);
        // The first route row at this stop is 9-2, as the saved route number checked below
        // confirms.
        s.routeListView.getWrappedList().performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertEquals("9-2", pref.getString("WIDGET_ROUTE_NUMBER_" + id, ""));
        // Finishing the route choice starts the colour screen next; its intent is returned so a
        // test can build that activity.
        Intent color = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetStationSettingColor.class.getName(), color.getComponent().getClassName());
        return color;
    }

    @Test
    public void oneShowsArrivalOnReloadTapAndServerError() throws Exception {
        configure(1, WidgetStationOne.class);
        tap(1, R.id.LLMain);
        // A bus 2 stops before arrives in 2 × 2 = 4 minutes, so the widget shows "4" plus the
        // minute suffix.
        waitFor(() -> (4 + app.getString(R.string.msg_minute)).equals(text(1, R.id.tvRouteTime)));
        assertEquals("2" + app.getString(R.string.msg_place_before), text(1, R.id.tvRoutePlace));

        // With a 500 from that host the widget shows the message for code 1000; 0 is passed in the
        // finally to restore normal answers even when the wait fails.
        server.fail("bis.nyj.go.kr", 500);
        try {
            tap(1, R.id.LLMain);
            waitFor(() -> ApiErrorMessages.getErrorMessage("1000").equals(text(1, R.id.tvRouteTime)));
        } finally {
            server.fail("bis.nyj.go.kr", 0);
        }
    }

    @Test
    public void twoAlarmTapOpensArrivalAlarm() throws Exception {
        configure(2, WidgetStationTwo.class);
        tap(2, R.id.ibAlarm);
        waitFor(() -> (4 + app.getString(R.string.msg_minute)).equals(text(2, R.id.tvRouteTime)));
        // The alarm tap also starts StationRealDialog for the configured route, besides refreshing
        // the arrival time.
        Intent alarm = shadowOf(app).getNextStartedActivity();
        assertEquals(StationRealDialog.class.getName(), alarm.getComponent().getClassName());
        assertEquals("9-2", alarm.getStringExtra("ROUTE_NUMBER"));
    }

    @Test
    public void alarmOnUnconfiguredWidgetAsksForSetup() {
        // Widget id 9 was never configured, so no settings exist for it and the provider answers
        // with a toast asking the user to add the widget.
        app.sendBroadcast(new Intent("com.bravitra.agplove53.y2014.nyjbus.widget.ACTION_ALARM1")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 9));
        idle();
        assertEquals(app.getString(R.string.msg_widget_insert_message), ShadowToast.getTextOfLatestToast());
    }

    /** Binds the collection as the host would, then taps reload on the widget the factory drew. */
    void collection(int id, Class<? extends AppWidgetProvider> provider, Class<? extends RemoteViewsService> service) throws Exception {
        // Builds the RemoteViewsService, takes its factory for this widget id and calls onCreate
        // then onDataSetChanged, the order a host uses before asking for rows.
        configure(id, provider);
        final RemoteViewsService.RemoteViewsFactory f = Robolectric.buildService(service).create().get()
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        f.onCreate();
        f.onDataSetChanged();
        // The wait ends once the provider redraws the empty view with its no-info text; the
        // factory still holds one row.
        waitFor(() -> app.getString(R.string.msg_arrive_no_info_widget).equals(text(id, R.id.empty_view)));
        assertEquals(1, f.getCount());
        // apply inflates the factory's RemoteViews into a real view so its text can be read.
        View row = f.getViewAt(0).apply(app, null);
        assertEquals("9-2", text(row, R.id.tvRouteNumber));
        assertTrue(text(row, R.id.tvCurrentPosition1).contains("2" + app.getString(R.string.msg_place_before)));

        // Reload shows the progress bar and the loading text in the empty view.
        tap(id, R.id.ibReRoad);
        assertEquals(View.VISIBLE, shadowOf(mgr).getViewFor(id).findViewById(R.id.pbWidget).getVisibility());
        assertEquals(app.getString(R.string.msg_dataing), text(id, R.id.empty_view));
    }

    @Test
    public void threeListsArrivalsAndReloadReachesProvider() throws Exception {
        collection(3, WidgetStationThree.class, WidgetStationThreeService.class);
        // the host's update carries only EXTRA_APPWIDGET_IDS
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, WidgetStationThree.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{3}));
        idle();
        // After the broadcast the provider redraws the title as the stop name followed by "[".
        assertTrue(text(3, R.id.tvStationTitle).startsWith("장현리["));
    }

    @Test
    public void stackViewShowsArrivalsAndReloadReachesProvider() throws Exception {
        collection(4, WidgetStationStackView.class, WidgetStationStackViewService.class);
    }

    @Test
    public void colourScreenSavesColoursAndRedrawsWidget() throws Exception {
        Intent color = configure(5, WidgetStationThree.class);
        WidgetStationSettingColor c = Robolectric.buildActivity(WidgetStationSettingColor.class, color).setup().get();
        RadioGroup title = (RadioGroup) c.findViewById(R.id.rgTitleColor);
        // Picks the third title colour option; it is saved as "#ff3f51b5" and drawn as the same
        // ARGB value 0xff3f51b5 on the title background.
        title.check(title.getChildAt(2).getId());
        c.findViewById(R.id.btnColorOk).performClick();
        idle();
        assertEquals("#ff3f51b5", pref.getString("WIDGET_TITLE_COLOR_5", ""));
        assertEquals(0xff3f51b5, ((ColorDrawable) shadowOf(mgr).getViewFor(5).findViewById(R.id.tvStationTitle).getBackground()).getColor());
    }
}
