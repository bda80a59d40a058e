package com.bravitra.agplove53.y2014.nyjbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravitra.agplove53.y2014.nyjbus.common.PermissionHelper;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class BookMarkTest {

    private Application app;
    private ActivityController<?> screen;

    @Before
    public void openDbs() throws Exception {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        File db = app.getDatabasePath("new_info.db");
        db.getParentFile().mkdirs();
        try (InputStream in = new URL("http://db-main.example/nyjBus/new_info.zip").openStream();
             ZipInputStream zip = new ZipInputStream(in)) {
            zip.getNextEntry();
            Files.copy(zip, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        MainActivity.dbInfoHelper = new DbInfo(app);
        MainActivity.isInfoOpen = MainActivity.dbInfoHelper.dbOpen();
        MainActivity.dbUserHelper = new UserDbHelper(app);
        MainActivity.isUserOpen = MainActivity.dbUserHelper.dbOpen();
    }

    @After
    public void closeDbs() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        MainActivity.dbInfoHelper.dbClose();
        MainActivity.dbUserHelper.dbClose();
        MainActivity.isInfoOpen = MainActivity.isUserOpen = false;
    }

    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void insertRouteAtStop() throws Exception {
        MainActivity.dbUserHelper.insertBookMarkRouteIdStationId("routeId_stationId", "229000001_227000103", "9-2 장현리",
                "008", "2", "229000001", "", "9-2", "", "", "", "남양주시", "227000103", "", "31103", "장현리", "남양주시", "",
                "3", "", "");
    }

    private static void insertStop() throws Exception {
        MainActivity.dbUserHelper.insertBookMarkStation("stationId", "227000101", "진접역", "008", "227000101", "", "31101",
                "진접역", "남양주시", "", "");
    }

    private ListView openTab() {
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = (MainActivity) screen.get();
        return (ListView) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0")
                .getView().findViewById(R.id.list);
    }

    private BookMarkSort openSort() throws Exception {
        screen = Robolectric.buildActivity(BookMarkSort.class).setup();
        final BookMarkSort sort = (BookMarkSort) screen.get();
        await(() -> !sort.findViewById(R.id.pbLoading).isShown());
        return sort;
    }

    private static AlertDialog dialog() throws Exception {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(int button) throws Exception {
        AlertDialog d = dialog();
        d.getButton(button).performClick();
        ShadowAlertDialog.reset();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String names() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (BaseVo vo : MainActivity.dbUserHelper.selectBookMark()) {
            sb.append(vo.getViewName()).append(';');
        }
        return sb.toString();
    }

    @Test
    public void tabShowsLiveArrivalAndRowOpensRouteAtStop() throws Exception {
        insertRouteAtStop();
        final ListView list = openTab();
        await(() -> list.getAdapter().getCount() == 1 && "-111".equals(((BaseVo) list.getItemAtPosition(0)).getErrorType1()));
        TextView minutes = list.getAdapter().getView(0, null, list).findViewById(R.id.tvArrivalTime1);
        assertEquals("4" + app.getString(R.string.msg_minute), minutes.getText().toString());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(StationRealOnlyMain.class.getName(), next.getComponent().getClassName());
        assertEquals("227000103", next.getStringExtra("STATION_ID"));
        assertEquals("229000001", next.getStringExtra("ROUTE_ID"));
        assertEquals("3", next.getStringExtra("STATION_ORD"));
    }

    @Test
    public void longPressRenamesThenRemoves() throws Exception {
        insertStop();
        final ListView list = openTab();
        await(() -> list.getAdapter().getCount() == 1);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((EditText) shadowOf(dialog()).getView()).setText("집 앞");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("집 앞;", names());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        press(AlertDialog.BUTTON_NEUTRAL);
        await(() -> list.getAdapter().getCount() == 0);
        assertEquals("", names());
    }

    @Test
    public void emptyListShowsItsMessage() throws Exception {
        final ListView list = openTab();
        final TextView empty = (TextView) list.getEmptyView();
        await(() -> app.getString(R.string.msg_bookmark_no).equals(empty.getText().toString()));
    }

    @Test
    public void sortSavesDraggedOrderAndTabShowsIt() throws Exception {
        insertStop();
        insertRouteAtStop();
        BookMarkSort sort = openSort();
        DragSortListView dslv = sort.findViewById(android.R.id.list);
        assertEquals(2, dslv.getInputAdapter().getCount());
        dslv.moveItem(0, 1);
        sort.findViewById(R.id.ic_action_save).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        await(sort::isFinishing);
        assertEquals("9-2 장현리;진접역;", names());

        final ListView list = openTab();
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("9-2 장현리", ((BaseVo) list.getItemAtPosition(0)).getViewName());
    }

    @Test
    public void backupThenRestoreReachesOpenHandle() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        insertStop();
        final BookMarkSort sort = openSort();
        shadowOf(sort).clickMenuItem(R.id.ic_action_backup);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("사용자 DB 백업 가이드", shadowOf(dialog()).getTitle().toString());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "OuApps/nyjbus/new_user.db").isFile());

        shadowOf(sort).clickMenuItem(R.id.ic_action_reset);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", names());

        shadowOf(sort).clickMenuItem(R.id.ic_action_restore);
        press(AlertDialog.BUTTON_POSITIVE);
        final DragSortListView dslv = sort.findViewById(android.R.id.list);
        await(() -> dslv.getInputAdapter().getCount() == 1);
        assertEquals("진접역;", names());
    }

    @Test
    public void refusedStoragePermissionShowsExplanation() throws Exception {
        BookMarkSort sort = openSort();
        shadowOf(sort).clickMenuItem(R.id.ic_action_backup);
        assertEquals(100, shadowOf(sort).getLastRequestedPermission().requestCode);
        sort.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(PermissionHelper.getRationalMessage(sort, 100), shadowOf(dialog()).getMessage().toString());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "OuApps/nyjbus/new_user.db").exists());
    }

    /** Add, then remove, through a screen's star menu items; the menu follows the stored state. */
    private void addThenRemove(Class<? extends android.app.Activity> cls, Intent intent, String key) throws Exception {
        screen = Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup();
        final Toolbar bar = screen.get().findViewById(R.id.toolbar);
        await(() -> bar.getMenu().findItem(R.id.ic_action_not_important) != null
                && bar.getMenu().findItem(R.id.ic_action_not_important).isVisible());
        shadowOf(screen.get()).clickMenuItem(R.id.ic_action_not_important);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(MainActivity.dbUserHelper.selectBookMarkKey("008", key));
        assertTrue(bar.getMenu().findItem(R.id.ic_action_important).isVisible());

        shadowOf(screen.get()).clickMenuItem(R.id.ic_action_important);
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(MainActivity.dbUserHelper.selectBookMarkKey("008", key));
        screen.pause().stop().destroy();
        screen = null;
    }

    /** The extras a list screen sends (S8, RT9, STATION_ORD), "" where not given. */
    private static Intent extras(String[]... groups) {
        Intent i = new Intent();
        for (String k : ("REGION STATION_ID STATION_ID_SUB STATION_QR STATION_NAME STATION_AREA STATION_TYPE STATION_TEMP "
                + "STATION_ORD ROUTE_TYPE ROUTE_ID ROUTE_ID_SUB ROUTE_NUMBER ROUTE_NUMBER_SUB ROUTE_CLASS ROUTE_DIRECTION "
                + "ROUTE_AREA ROUTE_TEMP").split(" ")) {
            i.putExtra(k, "");
        }
        for (String[] kv : groups) {
            for (int j = 0; j < kv.length; j += 2) {
                i.putExtra(kv[j], kv[j + 1]);
            }
        }
        return i;
    }

    @Test
    public void addAndRemoveFromRouteStopAndRouteAtStopScreens() throws Exception {
        String[] route = {"REGION", "008", "ROUTE_TYPE", "2", "ROUTE_ID", "229000001", "ROUTE_NUMBER", "9-2", "ROUTE_AREA", "남양주시"};
        String[] stop = {"REGION", "008", "STATION_ID", "227000103", "STATION_QR", "31103", "STATION_NAME", "장현리",
                "STATION_AREA", "남양주시", "STATION_ORD", "3"};
        addThenRemove(RouteRealMain.class, extras(route), "229000001");
        addThenRemove(StationReal.class, extras(stop), "227000103");
        addThenRemove(StationRealOnlyMain.class, extras(stop, route), "229000001_227000103");
    }
}
