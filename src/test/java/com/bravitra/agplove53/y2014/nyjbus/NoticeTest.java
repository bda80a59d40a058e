/*
 * Drives the notice features under Robolectric: data pushed through MyFirebaseMessagingService is
 * stored in the user database, and MainActivity, Notice and NoticeList are built to check what is
 * shown and how the read flag changes. Every test shares MainActivity's static database fields,
 * which openUserDb resets before each one. The helpers push, notices and waitFor deliver a
 * message, read back the stored rows and run the main looper until background work has posted its
 * results. Token registration is checked through register, which sends AsyncTask work to its own
 * executor and then reads the form the StandIn server recorded.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bravitra.agplove53.y2014.nyjbus.db.UserDbHelper;
import com.bravitra.agplove53.y2014.nyjbus.server.StandIn;
import com.bravitra.agplove53.y2014.nyjbus.server.StandInServer;
import com.bravitra.agplove53.y2014.nyjbus.vo.NoticeItem;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    /**
     * JUnit builds a new instance for each test, so these are fetched from the current Robolectric
     * application every time.
     */
    final Context app = RuntimeEnvironment.getApplication();
    final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void openUserDb() {
        // Only the user database is opened here, and isInfoOpen is forced false, so each test
        // starts with MainActivity's static helper bound to this test's application.
        MainActivity.isInfoOpen = false;
        MainActivity.dbUserHelper = new UserDbHelper(app);
        MainActivity.isUserOpen = MainActivity.dbUserHelper.dbOpen();
    }

    /**
     * Polls done up to 300 times. Each round advances the paused main looper by 50 ms and sleeps
     * 10 ms so background threads can post, which gives up to 15 s of looper time (300 × 50 ms).
     * The final assertTrue fails the test if the condition never held, instead of returning
     * quietly.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /**
     * Builds the payload from alternating key/value arguments and URL-encodes each value as UTF-8,
     * so text with '&' and spaces is sent encoded. The first test expects the stored content to
     * equal the unencoded text. An odd argument count throws ArrayIndexOutOfBoundsException on the
     * last key, and no arguments give an empty map.
     */
    static void push(String... kv) throws Exception {
        Map<String, String> data = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            data.put(kv[i], URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        // A fresh service instance is created for every message; 'sender' is only the
        // RemoteMessage sender argument.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender", data, null));
    }

    /**
     * Reads rows straight from the user database and bypasses every screen, so assertions see what
     * was persisted.
     */
    static List<NoticeItem> notices() throws Exception {
        return MainActivity.dbUserHelper.selectNoticeList();
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void pushedNoticeIsShownOnStartCloseKeepsItReadMarksIt() throws Exception {
        // comboType Y with an empty url: the notice is expected to be stored unread ('N') and
        // later shown with its url row hidden.
        push("comboType", "Y", "title", "운행 변경", "content", "9-2번 노선 변경 & 안내", "url", "");
        NoticeItem n = notices().get(0);
        assertEquals("9-2번 노선 변경 & 안내 N", n.getContent() + " " + n.getReadYn());

        // The unread notice is expected to make MainActivity start Notice after setup. peek leaves
        // the intent queued while waiting, and get then removes it.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent shown = shadowOf(main).getNextStartedActivity();
        assertEquals(Notice.class.getName(), shown.getComponent().getClassName());
        final Notice notice = Robolectric.buildActivity(Notice.class, shown).setup().get();
        assertEquals("운행 변경", text(notice.findViewById(R.id.tvTitle)));
        assertEquals(View.GONE, notice.findViewById(R.id.tvUrl).getVisibility());
        // The date label joins the stored row's date and time with a single space.
        assertEquals(n.getRegSelectDate() + " " + n.getRegSelectTime(),
                text(notice.findViewById(R.id.tvDate)));

        // A second Notice built from the same intent checks that Close finishes without changing
        // the read flag, while the first instance stays open for the Read button.
        Notice closed = Robolectric.buildActivity(Notice.class, shown).setup().get();
        closed.findViewById(R.id.btnClose).performClick();
        assertTrue(closed.isFinishing());
        assertEquals("N", notices().get(0).getReadYn());

        // The test waits until Read has finished the activity before it checks that readYn became
        // 'Y'.
        notice.findViewById(R.id.btnRead).performClick();
        waitFor(notice::isFinishing);
        assertEquals("Y", notices().get(0).getReadYn());
    }

    @Test
    public void noticeListShowsNoticesNewestFirst() throws Exception {
        // Two notices are inserted directly, and only "second" gets a url.
        MainActivity.dbUserHelper.insertNotice("first", "one", "");
        MainActivity.dbUserHelper.insertNotice("second", "two", "http://example.com/n");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        shadowOf(main).getNextStartedActivity(); // the unread notice
        // The unread-notice intent was drained on the line above, so the menu click's intent is
        // the next one in the queue.
        shadowOf(main).clickMenuItem(R.id.menu_notice);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(NoticeList.class.getName(), opened.getComponent().getClassName());
        NoticeList list = Robolectric.buildActivity(NoticeList.class, opened).setup().get();
        final ExpandableListView view = (ExpandableListView) list.findViewById(R.id.list);
        // The list fills after setup, so the test polls until both groups are present.
        waitFor(() -> view.getExpandableListAdapter().getGroupCount() == 2);
        ExpandableListAdapter a = view.getExpandableListAdapter();
        // Group 0 shows id '2.' and title "second", so the later insert is listed first. A null
        // convertView forces a fresh inflation.
        View group = a.getGroupView(0, false, null, view);
        assertEquals("2.", text(group.findViewById(R.id.tvId)));
        assertEquals("second", text(group.findViewById(R.id.tvTitle)));
        View child = a.getChildView(0, 0, true, null, view);
        assertEquals("two", text(child.findViewById(R.id.tvContent)));
        assertTrue(text(child.findViewById(R.id.tvUrl)).contains("http://example.com/n"));
        NoticeItem n = notices().get(0);
        assertEquals(n.getRegSelectDate() + " " + n.getRegSelectTime(), text(child.findViewById(R.id.tvDate)));
        // Group 1 ("first") was saved with an empty url, so its child hides the url row.
        assertEquals(View.GONE, a.getChildView(1, 0, true, null, view).findViewById(R.id.tvUrl).getVisibility());
    }

    @Test
    public void emptyNoticeListSaysSo() throws Exception {
        // No notices exist, so both the empty view and a toast are expected to show msg_no_notice.
        // The wait is for the empty view's text to be filled.
        final NoticeList list = Robolectric.buildActivity(NoticeList.class).setup().get();
        waitFor(() -> text(list.findViewById(R.id.empty)).length() > 0);
        assertEquals(app.getString(R.string.msg_no_notice), text(list.findViewById(R.id.empty)));
        assertEquals(app.getString(R.string.msg_no_notice), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushNPostsNotificationThatOpensTheApp() throws Exception {
        // comboType N is expected to post a system notification under NOTIFICATION_ID whose
        // content intent opens InitActivity.
        push("comboType", "N", "title", "알림", "content", "막차 시간 변경");
        Notification n = shadowOf(notifications).getNotification(MyFirebaseMessagingService.NOTIFICATION_ID);
        assertEquals("막차 시간 변경", shadowOf(n).getContentText().toString());
        assertEquals(InitActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pushQAndQ1RunStatementsSkippingBadOnes() throws Exception {
        // The Q content is expected to be split on '^^^' into separate statements. The middle 'no
        // sql' part fails and is skipped, so both INSERTs still run and two notices exist.
        push("comboType", "Q", "content", "INSERT INTO Notice (title) VALUES ('a')^^^no sql^^^INSERT INTO Notice (title) VALUES ('b')");
        assertEquals(2, notices().size());

        // Q1 targets the info database file new_info.db. The test checks it by opening that file
        // directly, because the info helper is not open in these tests.
        push("comboType", "Q1", "content", "INSERT INTO Warning VALUES ('pushed')");
        SQLiteDatabase info = SQLiteDatabase.openDatabase(app.getDatabasePath("new_info.db").getPath(), null, 0);
        assertEquals(1, info.rawQuery("SELECT * FROM Warning WHERE warning = 'pushed'", null).getCount());
    }

    @Test
    public void messageWithoutDataOrTypeDoesNothing() throws Exception {
        // An empty data map and an unknown comboType 'X' must neither store a notice nor post a
        // notification.
        push();
        push("comboType", "X", "title", "t");
        assertEquals(0, notices().size());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /**
     * Makes the registration host answer with the given status; 0 is the value the finally block
     * uses to clear a failure. AsyncTask work runs on a single-thread executor, so shutting it
     * down and waiting up to 30 s means the POST has finished before lastForm reads what that host
     * last received. The finally block clears the failure even when the assertion throws, so later
     * tests see a normal server.
     */
    static Map<String, String> register(String token, int status) throws Exception {
        StandInServer server = StandIn.start();
        server.fail("fcm-server.example", status);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // Sets the token that the service reads when onTokenRefresh runs.
        FirebaseInstanceId.getInstance().setToken(token);
        try {
            Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
            executor.shutdown();
            assertTrue(executor.awaitTermination(30, TimeUnit.SECONDS));
        } finally {
            server.fail("fcm-server.example", 0);
        }
        return server.lastForm("fcm-server.example");
    }

    /**
     * Success is detected only through a log line from this tag that contains 'myResult OK'.
     */
    static boolean loggedResult() {
        return ShadowLog.getLogsForTag("MyFirebaseInstanceIDService").stream().anyMatch(l -> l.msg.contains("myResult OK"));
    }

    @Test
    public void newTokenIsPostedToTheServer() throws Exception {
        Map<String, String> form = register("token-1", 0);
        // The posted form must carry region 'nyjbus' and the token as fcm_id.
        assertEquals("nyjbus token-1", form.get("region") + " " + form.get("fcm_id"));
        assertTrue(loggedResult());
    }

    @Test
    public void refusedRegistrationIsSwallowed() throws Exception {
        // With status 500 the token is still posted, but no success line is logged and no
        // exception reaches the test.
        assertEquals("token-2", register("token-2", 500).get("fcm_id"));
        assertFalse(loggedResult());
    }
}
