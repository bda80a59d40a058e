/*
 * Covers schedule alarms: ScheduleFragment on MainActivity's fourth page, the ScheduleDialog
 * add/edit screen, the ScheduleDialogList picker and the ScheduleSort reorder screen. Tests seed
 * rows through insert into the user database opened in openDbs and drive the screens under
 * Robolectric. They then check both the stored rows and the alarms ShadowAlarmManager records,
 * whose PendingIntent must carry the row's TABLE_ID. waitFor runs the main looper until background
 * loads land, and closeDbs closes both static helpers so the next test reopens them.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bravitra.agplove53.y2014.nyjbus.db.DbInfo;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * peekNextScheduledAlarm on this shadow reads the armed alarm without removing it.
     */
    final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Before
    public void openDbs() throws Exception {
        StandIn.start();
        File db = app.getDatabasePath("new_info.db");
        StandIn.installInfoDb(db);
        MainActivity.dbInfoHelper = new DbInfo(app);
        MainActivity.isInfoOpen = MainActivity.dbInfoHelper.dbOpen();
        MainActivity.dbUserHelper = new UserDbHelper(app);
        MainActivity.isUserOpen = MainActivity.dbUserHelper.dbOpen();
    }

    @After
    public void closeDbs() {
        MainActivity.dbInfoHelper.dbClose();
        MainActivity.dbUserHelper.dbClose();
        MainActivity.isInfoOpen = false;
        MainActivity.isUserOpen = false;
    }

    /**
     * Runs up to 300 rounds of 50 ms of looper time plus a 10 ms sleep, then asserts, so a
     * condition that never holds fails the test.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /**
     * Seeds a 07:30 schedule for stop 227000101 and route 9-2 with day1 and day7 set to 'Y', and
     * returns the new row's id. The tab shows these days as '일 토', so day1 is listed first.
     */
    static int insert(String name, String useYn) throws Exception {
        BaseVo s = new BaseVo();
        s.setViewName(name);
        s.setStationId("227000101");
        s.setRouteNumber("9-2");
        s.setAlarmTime("07:30");
        s.setDay1("Y");
        s.setDay7("Y");
        s.setUseYn(useYn);
        return MainActivity.dbUserHelper.insertSchedule(s);
    }

    /**
     * Page index 3 may not exist right after setup, so the helper polls until it does.
     */
    ScheduleFragment scheduleTab() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.getPageFragment(3) != null);
        return (ScheduleFragment) main.getPageFragment(3);
    }

    @Test
    public void tabListsSchedulesSwitchesAlarmAndOpensEdit() throws Exception {
        int id = insert("출근", "N");
        final ScheduleFragment tab = scheduleTab();
        waitFor(() -> tab.scheduleAdapter.getCount() == 1);
        View row = tab.scheduleAdapter.getView(0, null, tab.listView);
        assertEquals("출근", ((TextView) row.findViewById(R.id.tvViewName)).getText().toString());
        assertEquals("일 토", ((TextView) row.findViewById(R.id.tvDays)).getText().toString());

        // Switching on arms an alarm whose intent carries this row's TABLE_ID and stores useYn
        // 'Y'. Switching off leaves no alarm scheduled and stores 'N'.
        row.findViewById(R.id.swUse).performClick();
        assertEquals(id, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getIntExtra("TABLE_ID", 0));
        assertEquals("Y", MainActivity.dbUserHelper.selectScheduleList().get(0).getUseYn());

        row.findViewById(R.id.swUse).performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals("N", MainActivity.dbUserHelper.selectScheduleList().get(0).getUseYn());

        // Clicking the row opens the editor for a result, with TYPE 'UPDATE', the row id and
        // request code 100. The dialog built from that intent shows the stored name.
        row.performClick();
        ShadowActivity.IntentForResult edit = shadowOf(tab.getActivity()).getNextStartedActivityForResult();
        assertEquals("UPDATE", edit.intent.getStringExtra("TYPE"));
        assertEquals(id, edit.intent.getIntExtra("TABLE_ID", 0));
        assertEquals(100, edit.requestCode);

        ScheduleDialog dialog = Robolectric.buildActivity(ScheduleDialog.class, edit.intent).setup().get();
        assertEquals("출근", ((TextView) dialog.findViewById(R.id.etViewName)).getText().toString());
        // Delete asks for confirmation. The positive button removes the row and finishes the
        // dialog.
        dialog.findViewById(R.id.btnDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(dialog::isFinishing);
        assertTrue(MainActivity.dbUserHelper.selectScheduleList().isEmpty());
    }

    @Test
    public void editSavesUnderSameIdAndTabReloads() throws Exception {
        int id = insert("출근", "N");
        final ScheduleFragment tab = scheduleTab();
        waitFor(() -> tab.scheduleAdapter.getCount() == 1);
        tab.scheduleAdapter.getView(0, null, tab.listView).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(tab.getActivity()).getNextStartedActivityForResult();
        ScheduleDialog dialog = Robolectric.buildActivity(ScheduleDialog.class, edit.intent).setup().get();
        ((TextView) dialog.findViewById(R.id.etViewName)).setText("퇴근");
        dialog.findViewById(R.id.swUse).performClick();
        dialog.findViewById(R.id.btnSave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals(id, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getIntExtra("TABLE_ID", 0));

        // Handing the result back to MainActivity makes the tab reload, and the wait is for the
        // first item's new name.
        shadowOf(tab.getActivity()).receiveResult(edit.intent, Activity.RESULT_OK, null);
        waitFor(() -> "퇴근".equals(((BaseVo) tab.scheduleAdapter.getItem(0)).getViewName()));
    }

    @Test
    public void addSchedulePicksStopAndRouteAndArmsAlarm() throws Exception {
        ScheduleFragment tab = scheduleTab();
        tab.rootView.findViewById(R.id.ic_action_new_event).performClick();
        ShadowActivity.IntentForResult add = shadowOf(tab.getActivity()).getNextStartedActivityForResult();
        assertEquals(100, add.requestCode);
        ActivityController<ScheduleDialog> dialogController = Robolectric.buildActivity(ScheduleDialog.class, add.intent).setup();
        ScheduleDialog dialog = dialogController.get();

        // Saving before a stop and route are picked shows msg_schedule_select_check.
        dialog.findViewById(R.id.btnSave).performClick();
        assertEquals(app.getString(R.string.msg_schedule_select_check), ShadowToast.getTextOfLatestToast());

        // The picker uses request code 200. After the station search, the loops scan for stop
        // 227000101 and then route 9-2, and they throw IndexOutOfBoundsException instead of
        // hanging if either is missing.
        dialog.findViewById(R.id.btnSelect).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(dialog).getNextStartedActivityForResult();
        assertEquals(200, pick.requestCode);
        ScheduleDialogList list = Robolectric.buildActivity(ScheduleDialogList.class, pick.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar bar = (Toolbar) list.findViewById(R.id.toolbar);
        ((SearchView) bar.getMenu().findItem(R.id.ic_action_search).getActionView()).setQuery("진접역", true);
        waitFor(() -> list.stationAdapter.getCount() > 0);
        int stop = 0;
        while (!"227000101".equals(list.stationAdapter.getItem(stop).getStationId())) {
            stop++;
        }
        list.stationListView.getWrappedList().performItemClick(null, stop, stop);
        waitFor(() -> list.routeAdapter.getCount() > 0);
        int route = 0;
        while (!"9-2".equals(list.routeAdapter.getItem(route).getRouteNumber())) {
            route++;
        }
        list.routeListView.getWrappedList().performItemClick(null, route, route);
        // The route click finishes the picker, and its result intent is handed to the dialog with
        // receiveResult.
        assertTrue(list.isFinishing());
        Intent picked = shadowOf(list).getResultIntent();
        shadowOf(dialog).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        // The copied configuration is set to landscape with width and height swapped.
        // configurationChange may recreate the dialog, so the instance is fetched again. The
        // picked stop and route must survive, because the name is then cleared and the expected
        // saved name '[남양주31101] 9-2' is built from them.
        Configuration land = new Configuration(dialog.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        land.screenWidthDp = land.screenHeightDp;
        land.screenHeightDp = dialog.getResources().getConfiguration().screenWidthDp;
        dialogController.configurationChange(land);
        dialog = dialogController.get();
        ((TextView) dialog.findViewById(R.id.etViewName)).setText("");

        // With no day checked, save shows msg_schedule_day_check.
        dialog.findViewById(R.id.btnSave).performClick();
        assertEquals(app.getString(R.string.msg_schedule_day_check), ShadowToast.getTextOfLatestToast());

        // Checking day2 and setting 7:05 lets the save go through, and the time is stored
        // zero-padded as '07:05'.
        dialog.findViewById(R.id.cbDay2).performClick();
        TimePicker time = (TimePicker) dialog.findViewById(R.id.timePicker);
        time.setCurrentHour(7);
        time.setCurrentMinute(5);
        dialog.findViewById(R.id.btnSave).performClick();

        assertTrue(dialog.isFinishing());
        BaseVo saved = MainActivity.dbUserHelper.selectScheduleList().get(0);
        assertEquals("[남양주31101] 9-2", saved.getViewName());
        assertEquals("07:05", saved.getAlarmTime());
        assertEquals("Y", saved.getDay2());
        // The armed intent must carry the saved row id, the stop id and the route id.
        Intent armed = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(saved.getId(), armed.getIntExtra("TABLE_ID", 0));
        assertEquals("227000101", armed.getStringExtra("STATION_ID"));
        assertEquals("229000001", armed.getStringExtra("ROUTE_ID"));
    }

    @Test
    public void sortMovesRemovesAndKeepsIds() throws Exception {
        insert("A", "N");
        int b = insert("B", "N"), c = insert("C", "N");
        // recreate() rebuilds the screen once after setup. The container check then confirms the
        // rebuild left a single child in it.
        ActivityController<ScheduleSort> screen = Robolectric.buildActivity(ScheduleSort.class).setup().recreate();
        final ScheduleSort sort = screen.get();
        assertEquals(1, ((ViewGroup) sort.findViewById(R.id.container)).getChildCount());
        waitFor(() -> sort.scheduleAdapter.getCount() == 3);
        DragSortListView list = (DragSortListView) sort.findViewById(android.R.id.list);
        // From A, B, C, moving position 2 to 0 gives C, A, B, and removing position 1 drops A to
        // leave C, B.
        list.moveItem(2, 0);
        list.removeItem(1);
        waitFor(() -> sort.scheduleAdapter.getCount() == 2);
        screen.pause().resume(); // screen off and on: the unsaved order is kept
        // Gives work started on resume time to run before the count is checked again.
        Thread.sleep(300);
        waitFor(() -> sort.scheduleAdapter.getCount() == 2);

        // Save asks for confirmation. After OK the screen returns RESULT_OK, and the table holds C
        // then B under their original ids.
        sort.findViewById(R.id.ic_action_save).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(sort::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sort).getResultCode());
        java.util.List<BaseVo> rows = MainActivity.dbUserHelper.selectScheduleList();
        assertEquals(2, rows.size());
        assertEquals(c, rows.get(0).getId());
        assertEquals(b, rows.get(1).getId());
    }
}
