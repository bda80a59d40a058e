/*
 * Shows stored notices in an expandable list, loading them on a background thread and applying the
 * result on the main thread. onCreate builds the list and an adapter over two lists, then starts
 * NoticeFetchThread, which reads notices from MainActivity.dbUserHelper into fetchedNotices and
 * sends code 10 on success or 1000 on an exception to uiHandler. UiCallback hides the progress bar
 * and either fills both lists and installs a new adapter, or clears them and shows an error.
 * Pausing or destroying the activity interrupts a fetch that is still running, and ad and
 * analytics lifecycle calls are forwarded alongside.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mocoplex.adlib.AdlibManager;
import com.bravitra.agplove53.y2014.nyjbus.adapter.NoticeListAdapter;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;
import com.bravitra.agplove53.y2014.nyjbus.vo.NoticeItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NoticeList extends AppCompatActivity {
    public static String TAG = "NoticeList";
    /**
     * Static and shared by every instance; once created it is reused with setText, so each new
     * message updates this one Toast object instead of building another.
     */
    public static Toast mToast = null;

    private ExpandableListView listView;
    private ArrayList<NoticeItem> noticeItems = null;
    private ArrayList<NoticeItem> noticeItemsCopy = null;
    NoticeListAdapter noticeAdapter;

    /**
     * Replaced by the fetch thread and read on the main thread after message 10; if the user
     * database is not open it keeps its earlier value, which starts out empty.
     */
    ArrayList<NoticeItem> fetchedNotices = new ArrayList<NoticeItem>();

    NoticeFetchThread noticeThread;

    String pendingText = "";

    /**
     * A Handler built without a Looper binds to the constructing thread's Looper, here the main
     * thread, so UiCallback can touch views.
     */
    Handler uiHandler = new Handler(new UiCallback());

    private AdlibManager adsManager;

    ProgressBar loadingBar;

    TextView emptyView;

    /**
     * Multiplies by the density and adds 0.5 so the cast rounds instead of truncating; for
     * example, density 1.5 and 25 dp give 37.5 + 0.5 = 38 pixels.
     */
    public int GetPixelFromDips(float pixels) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (scale * pixels + 0.5f);
    }

    /**
     * Each call creates a new thread because a Thread object can be started only once; an earlier
     * thread that is still running is interrupted first.
     */
    public void callNoticeThread(){
        if(noticeThread != null && noticeThread.isAlive()) {
            noticeThread.interrupt();
        }
        noticeThread= new NoticeFetchThread();
        noticeThread.setDaemon(true);
        noticeThread.start();
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);

        mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        listView = (ExpandableListView) findViewById(R.id.list);

        // Places the group expand indicator near the right edge, between 50 dp and 10 dp in from
        // the full screen width in pixels.
        listView.setIndicatorBounds(width - GetPixelFromDips(50), width - GetPixelFromDips(10));
        noticeItems = new ArrayList<NoticeItem>();
        noticeItemsCopy = new ArrayList<NoticeItem>();
        // UiCallback fills both lists with the same items; until the fetch replies they stay
        // empty, so the empty view is shown.
        noticeAdapter = new NoticeListAdapter(this, noticeItems, noticeItemsCopy);
        emptyView = (TextView)findViewById(R.id.empty);
        // Its text is set later by UiCallback to either the error message or the no-notice
        // message.
        listView.setEmptyView(emptyView);
        listView.setAdapter(noticeAdapter);

        loadingBar = (ProgressBar)findViewById(R.id.pbLoading);

        // The result arrives later through uiHandler as message 10 or 1000.
        callNoticeThread();

        // Get tracker.
        Tracker t = ((GoogleAnalyticsApp) this.getApplication()).getTracker(
                GoogleAnalyticsApp.TrackerId.APP_TRACKER);
        // Set screen name.
        t.setScreenName("NoticeList");
        t.enableAdvertisingIdCollection(true);
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Adlib 광고 추가
        adsManager = new AdlibManager(CommonUtil.getAdlibManagerKey(this));
        adsManager.onCreate(this);
        setAdsContainer(R.id.ads);

        // The handler only logs ad results, so ads do not affect the notice list.
        adsManager.setAdsHandler(new AdsHandler(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adsManager.onDestroy(this);

        // Stops a fetch left running when the activity goes away.
        if(noticeThread != null && noticeThread.isAlive()) {
            pendingText = "";
            noticeThread.interrupt();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                AppLog.i(TAG, "home");
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        adsManager.onPause(this);

        // A fetch interrupted here is not restarted by onResume.
        if(noticeThread != null && noticeThread.isAlive()) {
            pendingText = "";
            noticeThread.interrupt();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        adsManager.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    public void setAdsContainer(int id) {
        adsManager.setAdsContainer(id);
    }
    /**
     * Static, with only a WeakReference to the activity, so queued messages hold no strong
     * reference to it. It logs msg.obj as a String for codes -1 and 1, and ignores any exception,
     * including a failed cast.
     */
    static class AdsHandler extends Handler {
        private final WeakReference<NoticeList> activityRef;

        AdsHandler(NoticeList activity) {
            activityRef = new WeakReference<NoticeList>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case -1: // ad failed
                        AppLog.i(TAG, "NoticeList.java adadad onFailedAd:" + (String) msg.obj);
                        break;

                    case 1: // ad received
                        AppLog.i(TAG, "NoticeList.java adadad onReceivedAd:" + (String) msg.obj);
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    class UiCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {

            // Runs for every message, so both success and failure end the loading state.
            if(loadingBar.getVisibility() == View.VISIBLE){
                loadingBar.setVisibility(View.GONE);
            }
            switch (msg.what) {
                // Sent from the fetch thread's catch block when the query throws.
                case 1000: // loading failed
                    AppLog.i(TAG, "Exception error ");
                    if(noticeThread != null && noticeThread.isAlive()) {
                        noticeThread.interrupt();
                    }
                    // Clearing both lists and setting a new adapter leaves the list empty, so the
                    // empty view appears with the error text set below.
                    noticeItems.clear();
                    noticeItemsCopy.clear();
                    listView.setAdapter(new NoticeListAdapter(NoticeList.this, noticeItems, noticeItemsCopy));
                    if (mToast == null) {
                        mToast = Toast.makeText(NoticeList.this, R.string.msg_error, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(R.string.msg_error);
                    }
                    mToast.show();
                    emptyView.setText(R.string.msg_error);
                    break;
                // Also sent when the user database is not open, in which case no query runs and
                // fetchedNotices is reported as it stands.
                case 10: // notices loaded
                    AppLog.i(TAG, "_noticeList " + fetchedNotices.size());
                    // Items are appended to what both lists already hold, and each item goes into
                    // both lists.
                    for (NoticeItem item: fetchedNotices) {
                        AppLog.i(TAG, item.toString());
                        noticeItems.add(item);
                        noticeItemsCopy.add(item);
                    }
                    listView.setAdapter(new NoticeListAdapter(NoticeList.this, noticeItems, noticeItemsCopy));
                    // With zero notices the list is empty, so the empty view and a toast both
                    // explain that there is nothing to show.
                    if (fetchedNotices.size() <= 0) {
                        emptyView.setText(R.string.msg_no_notice);
                        if (mToast == null) {
                            mToast = Toast.makeText(NoticeList.this, R.string.msg_no_notice, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(R.string.msg_no_notice);
                        }
                        mToast.show();
                    }
                    break;
            }

            return true; // handled
        }
    }

    /**
     * Loads the notice list in the background.
     */
    private class NoticeFetchThread extends Thread {
        @Override
        public void run() {
            // The spinner is shown by posting to the main thread. Because this runnable is queued
            // on the same handler before the result message, it always runs before UiCallback
            // hides the bar.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadingBar.setVisibility(View.VISIBLE);
                }
            });
            try {
                // When the database is closed the query is skipped and message 10 is still sent.
                if(MainActivity.isUserOpen) {
                    fetchedNotices = MainActivity.dbUserHelper.selectNoticeList();
                }
                uiHandler.sendEmptyMessage(10);
            } catch (Exception e) {
                AppLog.i(TAG, "noticeThread Exception");
                // Any exception from the query becomes message 1000, which clears the list and
                // shows the error.
                uiHandler.sendEmptyMessage(1000);
                e.printStackTrace();
            }
        }
    }
}
