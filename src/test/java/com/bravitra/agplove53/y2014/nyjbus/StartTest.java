package com.bravitra.agplove53.y2014.nyjbus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bravitra.agplove53.y2014.nyjbus.db.UserDbHelper;
import com.bravitra.agplove53.y2014.nyjbus.server.StandIn;
import com.bravitra.agplove53.y2014.nyjbus.server.StandInServer;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.*;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Application app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        reset();
        server = StandIn.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void reset() {
        if (MainActivity.dbInfoHelper != null) MainActivity.dbInfoHelper.dbClose();
        if (MainActivity.dbUserHelper != null) MainActivity.dbUserHelper.dbClose();
        MainActivity.dbInfoHelper = null;
        MainActivity.dbUserHelper = null;
        MainActivity.isInfoOpen = MainActivity.isUserOpen = false;
    }

    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The showing dialog whose message contains text; Retry on the progress-dialog hazard ("Msg : e, null"). */
    private static AlertDialog dialog(String text) throws Exception {
        AlertDialog[] d = new AlertDialog[1];
        await(() -> {
            d[0] = ShadowAlertDialog.getLatestAlertDialog();
            if (d[0] == null || !d[0].isShowing()) return false;
            String m = String.valueOf(shadowOf(d[0]).getMessage());
            if (m.contains("Msg : e, null")) press(d[0], AlertDialog.BUTTON_POSITIVE);
            return m.contains(text);
        });
        return d[0];
    }

    private static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent next(Class<?> cls) throws Exception {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    private <T extends Activity> T open(Class<T> cls, Intent i) {
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    private InitActivity init() {
        app.getSharedPreferences("pref", 0).edit().putBoolean("B_PERMISSION_NOTICE", false).commit();
        return open(InitActivity.class, new Intent(app, InitActivity.class));
    }

    /** unzip restarts InitActivity; that one finds the database and opens MainActivity */
    private void installedThenMain() throws Exception {
        open(InitActivity.class, next(InitActivity.class));
        next(MainActivity.class);
        assertTrue(app.getDatabasePath("new_info.db").isFile());
        assertEquals(StandInServer.DB_LAST_MODIFIED, app.getSharedPreferences("pref", 0).getLong("iLocalFileTime", 0));
    }

    private MainActivity main() throws Exception {
        Path db = app.getDatabasePath("new_info.db").toPath();
        Files.createDirectories(db.getParent());
        try (InputStream in = new URL(InitActivity.svnUrl).openStream(); ZipInputStream zip = new ZipInputStream(in)) {
            zip.getNextEntry();
            Files.copy(zip, db, StandardCopyOption.REPLACE_EXISTING);
        }
        return open(MainActivity.class, new Intent(app, MainActivity.class));
    }

    @Test
    public void firstRunShowsPermissionNoticeWhoseOkReturns() throws Exception {
        InitActivity first = open(InitActivity.class, new Intent(app, InitActivity.class));
        assertTrue(first.isFinishing());
        assertFalse(app.getSharedPreferences("pref", 0).getBoolean("B_PERMISSION_NOTICE", true));
        Intent i = next(PermissionNotice.class);
        assertEquals("INIT", i.getStringExtra("TYPE"));
        PermissionNotice p = open(PermissionNotice.class, i);
        assertEquals(View.GONE, p.findViewById(R.id.appbarlayout).getVisibility());
        p.findViewById(R.id.btnOK).performClick();
        next(InitActivity.class);
        assertTrue(p.isFinishing());
    }

    @Test
    public void noDatabaseDownloadsUnzipsAndOpensMain() throws Exception {
        init();
        press(dialog(app.getString(R.string.msg_alert_db_first)), AlertDialog.BUTTON_POSITIVE);
        installedThenMain();
    }

    @Test
    public void failedDownloadOffersBackupServer() throws Exception {
        for (int status : new int[]{404, 500}) {
            server.fail("db-main.example", status);
            try {
                init();
                press(dialog(app.getString(R.string.msg_alert_db_first)), AlertDialog.BUTTON_POSITIVE);
                AlertDialog d = dialog(app.getString(R.string.msg_alert_db_download_fail) + "\nMsg : " + status);
                assertEquals(app.getString(R.string.msg_retry), d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
                assertEquals(app.getString(R.string.msg_exit), d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
                press(d, AlertDialog.BUTTON_NEUTRAL);
                installedThenMain();
                assertEquals("/nyjBus/new_info.zip", server.lastUri("db-backup.example"));
            } finally {
                server.fail("db-main.example", 0);
            }
        }
    }

    @Test
    public void menuOpensPermissionNoticeMain() throws Exception {
        shadowOf(main()).clickMenuItem(R.id.menu_permission);
        Intent i = next(PermissionNotice.class);
        assertEquals("MAIN", i.getStringExtra("TYPE"));
        PermissionNotice p = open(PermissionNotice.class, i);
        assertEquals(View.VISIBLE, p.findViewById(R.id.appbarlayout).getVisibility());
        p.findViewById(R.id.btnOK).performClick();
        assertTrue(p.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void locationAgreementWritesGpsUse() throws Exception {
        MainActivity m = main();
        for (String[] answer : new String[][]{{"1", "" + AlertDialog.BUTTON_POSITIVE}, {"-1", "" + AlertDialog.BUTTON_NEGATIVE}}) {
            shadowOf(m).clickMenuItem(R.id.menu_location_agree);
            press(dialog(app.getString(R.string.msg_location_agree)), Integer.parseInt(answer[1]));
            assertEquals(answer[0], app.getSharedPreferences("pref", 0).getString("GPS_USE", null));
        }
    }

    @Test
    public void toolbarSearchDrivesRouteAndStationTabs() throws Exception {
        MainActivity m = main();
        m.pager.setCurrentItem(1);
        RouteFragment r = (RouteFragment) m.getPageFragment(1);
        await(() -> !r.historyThread.isAlive() && m.searchView != null);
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
    public void userDbReplacesSameKeyAndMovesHistoryToTop() throws Exception {
        UserDbHelper u = new UserDbHelper(app);
        assertTrue(u.dbOpen());
        for (String key : new String[]{"227000101", "227000102", "227000101"}) {
            u.insertBookMarkStation("stationId", key, key, "008", key, "", "", "", "", "", "");
            u.insertStationHistory("008", key, "", "", "", "", "", "");
        }
        List<BaseVo> marks = u.selectBookMark();
        assertEquals(2, marks.size());
        assertEquals("227000101", marks.get(1).getSaveKey());
        assertEquals(3, marks.get(1).getSort());
        List<BaseVo> history = u.selectStationHistory();
        assertEquals(2, history.size());
        assertEquals("227000101", history.get(0).getStationId());
        u.queryExcute("INSERT INTO StationHistory (region) VALUES ('002')");
        assertEquals("", u.selectStationHistory().get(0).getStationName());
        u.dbClose();
    }
}
