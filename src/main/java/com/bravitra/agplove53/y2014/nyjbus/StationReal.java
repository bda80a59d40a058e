/*
 * Shows live bus arrivals for one stop named by intent extras, and keeps them current. A Timer
 * started in onResume calls startStationRealLoad every MainActivity.AUTO_RELOAD seconds. Each load
 * runs on a daemon StationRealThread that fills routeList from the region's parser and reports
 * back through handler with a result code, which MessageCallback turns into list, progress, toast
 * and menu changes on the main thread. The station load, bookmark check, map location lookup and
 * alight location lookup each use their own family of codes: success, interrupt or known failure,
 * any other exception, and a delayed watchdog that interrupts the worker. onPause and onDestroy
 * cancel the timer and interrupt every live worker.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;
import com.bravitra.agplove53.y2014.nyjbus.adapter.StationRealAdapter;
import com.bravitra.agplove53.y2014.nyjbus.db.DbInfo;
import com.bravitra.agplove53.y2014.nyjbus.db.UserDbHelper;
import com.bravitra.agplove53.y2014.nyjbus.exception.ApiErrorMessages;
import com.bravitra.agplove53.y2014.nyjbus.exception.ApiException;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;
import com.bravitra.agplove53.y2014.nyjbus.fab.FloatingActionButton;
import com.bravitra.agplove53.y2014.nyjbus.parser.BusDataParser;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class StationReal extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    public static String TAG = "StationReal";

    /**
     * Static, so one Toast object outlives a single screen; every handler calls setText on it when
     * it is non-null and creates it only when null, so each new message goes through that one
     * object.
     */
    public static Toast mToast = null;

    /**
     * Static copies of the incoming ROUTE_ID and ROUTE_ID_SUB extras, written in onCreate;
     * handling code 10 blanks routeId but never these, so they keep the route this screen was
     * opened for.
     */
    public static String S_ROUTE_ID_DIFF = "";
    public static String S_ROUTE_ID_SUB_DIFF = "";

    TextView tvStationType, tvRouteDestName, tvAlight;
    ProgressBar pbLoading;
    /**
     * Timer and task are rebuilt by each startRefreshTimer call; onResume, onPause and onDestroy
     * cancel and null the timer first, so no two schedules run side by side from this screen.
     */
    Timer refreshTimer;
    TimerTask refreshTask;

    /**
     * Stop identity from the launching intent; stationId + stationIdSub is the key for the
     * bookmark lookup, insert and delete, and the whole set is forwarded to the map, alight
     * dialog, route screens and launcher shortcut.
     */
    String region, stationId, stationIdSub, stationQr, stationName, stationArea, stationType, stationTemp;

    SwipeRefreshLayout refreshLayout;
    StickyListHeadersListView stickyListView;
    TextView emptyView, tvStationName, tvStationQr, tvStationArea;
    /**
     * Replaced, not edited, by StationRealThread with the parser's result, then handed to the
     * adapter by code 10; codes 100 and 1000 clear whichever list is current at that moment.
     */
    ArrayList<BaseVo> routeList = new ArrayList<>();
    /**
     * Written by both LocationThread and AlightLocationThread and read by codes 20 and 30, which
     * only use its last element.
     */
    ArrayList<BaseVo> locationList = new ArrayList<>();
    StationRealAdapter stationRealAdapter;

    /**
     * Route named by the launching intent; code 10 scrolls to it once and then blanks all seven
     * fields so later refreshes keep the user's scroll position.
     */
    String routeType = "";
    String routeId = "";
    String routeIdSub = "";
    String routeNumber = "";
    String routeNumberSub = "";
    String routeClass = "";
    String routeDirection = "";

    /**
     * Assigned in onCreateOptionsMenu before the bookmark check starts, because codes 50, 500 and
     * 5000 and both bookmark dialogs look up items in it.
     */
    Menu optionsMenu;

    /**
     * Empty means no message; the worker sets it on known failures and the code 10000 watchdog
     * sets the timeout text before interrupting, and code 100 shows whatever it holds.
     */
    String stationRealError = "";
    StationRealThread stationRealThread;

    String locationError = "";
    LocationThread locationThread;

    /**
     * Built during field initialisation on the thread creating the activity, so its Looper is the
     * main one and MessageCallback can touch views while workers only post codes.
     */
    Handler handler = new Handler(new MessageCallback());

    String bookmarkError = "";
    /**
     * Result of the last bookmark lookup; stays at its previous value, false at first, when the
     * user database is not open.
     */
    boolean sBookMarkKey = false;
    BookmarkCheckThread bookmarkThread;
    String alightError = "";
    AlightLocationThread alightThread;


    private AdlibManager adlibManager;

    /**
     * First run after 100 ms, then every AUTO_RELOAD seconds; with AUTO_RELOAD of 30, loads start
     * near 0.1 s, 30.1 s and 60.1 s. The task runs on the Timer's own thread, which is why it only
     * starts a worker and never touches views.
     */
    private void startRefreshTimer() {
        refreshTask = new TimerTask() {
            @Override
            public void run() { // Timer가 발동할 때 호출
                startStationRealLoad();
            }
        };
        refreshTimer = new Timer();
        refreshTimer.schedule(refreshTask, 100, MainActivity.AUTO_RELOAD * 1000);
    }

    /**
     * Thread 1 > 정거장 데이터
     */
    private class StationRealThread extends Thread {
        /**
         * Arms watchdog code 10000 ten seconds before the next timer tick, e.g. AUTO_RELOAD 30
         * gives a 20-second limit. With AUTO_RELOAD at 10 or less the delay is zero or negative,
         * which Handler treats as no delay. The loading state is posted to the main thread before
         * the blocking parser call, and success posts 10 while failures post 100 or 1000.
         */
        public void run() {
            // Cleared first so a message left by an earlier load is not shown for this one.
            stationRealError = "";
            handler.sendEmptyMessageDelayed(10000, MainActivity.AUTO_RELOAD * 1000 - (10000));
            // View changes must happen on the main thread, so they are posted; this also turns the
            // swipe spinner back on after onRefresh switched it off.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    emptyView.setText(R.string.msg_dataing);

                    pbLoading.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(true);
                }
            });
            try {
                if (false) { throw new InterruptedException(); }
                // Region 001 loads by stationQr, 002 and 003 by stationId and stationIdSub, and
                // any other code falls to nyjStationReal with stationId alone. A null region makes
                // the string switch throw NullPointerException, which lands in the last catch as
                // code 1000.
                switch (region) {
                    case "001":
                        routeList = BusDataParser.seoulStationRealApi(stationQr);
                        break;
                    case "002":
                        routeList = BusDataParser.gyeonggiStationRealMobile(stationId, stationIdSub);
                        break;
                    case "003":
                        routeList = BusDataParser.incheonStationRealHomepage(stationId, stationIdSub);
                        break;
                    default:
                        routeList = BusDataParser.nyjStationReal(stationId);
                        break;
                }
                // Only posts success; the watchdog for this load is removed by code 10 on the main
                // thread.
                handler.sendEmptyMessage(10);
            } catch (InterruptedException ie) {
                // A watchdog interrupt arrives with stationRealError already holding the timeout
                // text, while onPause and onDestroy clear it first, so code 100 then shows only
                // the no-data text.
                AppLog.i(TAG, "InterruptedException");
                if (this == stationRealThread) {
                    handler.sendEmptyMessage(100);
                    // Every failure path of the current load cancels the pending watchdog. Otherwise it could fire later
                    // and interrupt the next load started in the meantime.
                    handler.removeMessages(10000);
                }
                ie.printStackTrace();
            } catch (UnknownHostException unhe) {
                // No host lookup is taken as the device being offline, shown through code 100.
                AppLog.i(TAG, "UnknownHostException");
                stationRealError = getString(R.string.msg_network_check);
                handler.sendEmptyMessage(100);
                handler.removeMessages(10000);
                unhe.printStackTrace();
            } catch (SocketTimeoutException ste) {
                // The server took too long to answer; reported with its own text through code 100.
                AppLog.i(TAG, "SocketTimeoutException");
                stationRealError = getString(R.string.msg_data_response_no);
                handler.sendEmptyMessage(100);
                handler.removeMessages(10000);
                ste.printStackTrace();
            } catch (ApiException aex) {
                // The exception message is passed through ApiErrorMessages and the resulting text
                // is shown by code 100.
                AppLog.i(TAG, "AAA " + ApiErrorMessages.getErrorMessage(aex.getMessage()));
                stationRealError = ApiErrorMessages.getErrorMessage(aex.getMessage());
                handler.sendEmptyMessage(100);
                handler.removeMessages(10000);
            } catch (Exception e) {
                // Any other exception goes to code 1000, which shows a fixed network error text
                // and ignores stationRealError.
                AppLog.i(TAG, "Exception");
                handler.sendEmptyMessage(1000);
                handler.removeMessages(10000);
                e.printStackTrace();
            }
        }
    }
    /**
     * At most one station load is kept running from here. An older live thread is interrupted
     * once its replacement is set, so its interrupt posts no code 100 and leaves the new load's
     * watchdog in place.
     */
    private void startStationRealLoad() {
        // The old reference is taken before the field changes, and the new thread is stored before
        // the old one is interrupted, so the old thread's identity check in its interrupt path
        // fails.
        StationRealThread previous = stationRealThread;
        stationRealThread = new StationRealThread();
        if (previous != null && previous.isAlive()) {
            previous.interrupt();
        }
        // Daemon, so a worker still blocked in network I/O does not by itself hold up process
        // exit.
        stationRealThread.setDaemon(true);
        stationRealThread.start();
    }

    /**
     * Thread 2 > Bookmark key data
     */
    private class BookmarkCheckThread extends Thread {
        /**
         * Arms watchdog 50000 with the same lead as the station load, then asks the user database
         * whether region plus stationId + stationIdSub is bookmarked. When the database is not
         * open the lookup is skipped and code 50 reports the current sBookMarkKey.
         */
        public void run() {
            bookmarkError = "";
            handler.sendEmptyMessageDelayed(50000, MainActivity.AUTO_RELOAD * 1000 - (10000));
            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
            try {
                if (MainActivity.isUserOpen) {
                    sBookMarkKey = MainActivity.dbUserHelper.selectBookMarkKey(region, stationId + stationIdSub);
                }
                // Code 50 also removes the 50000 watchdog on the main thread.
                handler.sendEmptyMessage(50);
            } catch (InterruptedException ie) {
                // Code 500 shows the add-bookmark item and adds a toast only if the watchdog set
                // bookmarkError before interrupting.
                AppLog.i(TAG, "InterruptedException");
                handler.sendEmptyMessage(500);
                handler.removeMessages(50000);
                ie.printStackTrace();
            } catch (Exception e) {
                // Code 5000 treats the stop as not bookmarked and shows a network error toast.
                AppLog.i(TAG, "Exception");
                handler.sendEmptyMessage(5000);
                handler.removeMessages(50000);
                e.printStackTrace();
            }
        }
    }
    /**
     * Called from onCreateOptionsMenu, so every menu build re-reads the bookmark state; an older
     * live check is interrupted first and reports its own code 500.
     */
    private void startBookmarkCheck() {
        if (bookmarkThread != null && bookmarkThread.isAlive()) {
            bookmarkThread.interrupt();
        }
        bookmarkThread = new BookmarkCheckThread();
        bookmarkThread.setDaemon(true);
        bookmarkThread.start();
    }

    /**
     * Static and holding the activity only weakly, so queued ad messages do not keep a finished
     * screen reachable. Codes 1 and -1 are logged with msg.obj read as a String; any failure there
     * is swallowed by the empty catch.
     */
    static class AdHandler extends Handler {
        private final WeakReference<StationReal> activityRef;
        AdHandler(StationReal activity) {
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1: // onReceivedAd
                        AppLog.i(TAG, "StationReal.java adadad onReceivedAd:" + (String) msg.obj);
                        break;
                    case -1: // onFailedAd
                        AppLog.i(TAG, "StationReal.java adadad onFailedAd:" + (String) msg.obj);
                        break;
                }
            }catch(Exception e){}
        }
    }

    /**
     * Creates the ad manager with a key from CommonUtil and attaches it to the R.id.ads container.
     * Three mediation platform names are bound to ad view classes only while the static
     * CommonUtil.B_AD_CHECK is set, and the flag is then cleared, so later screens skip the
     * binding. The ad handler is attached on both paths.
     */
    protected void setupAds() { // Sub Ads Lib
        adlibManager = new AdlibManager(CommonUtil.getAdlibManagerKey(this));
        adlibManager.onCreate(this);
        setAdsContainer(R.id.ads);
        if(CommonUtil.B_AD_CHECK) {
            AppLog.i(TAG, CommonUtil.B_MARKET_CHECK + " : adadad CommonUtil.B_AD_CHECK true : " + CommonUtil.B_AD_CHECK);
            // Ad Lib setting for [Mediation]
            AdlibConfig.getInstance().bindPlatform("ADAM", "com.bravitra.agplove53.y2014.nyjbus.ads.SubAdlibAdViewAdam");
            AdlibConfig.getInstance().bindPlatform("ADMOB", "com.bravitra.agplove53.y2014.nyjbus.ads.SubAdlibAdViewAdmob");
            AdlibConfig.getInstance().bindPlatform("TNK", "com.bravitra.agplove53.y2014.nyjbus.ads.SubAdlibAdViewTNK");
            if(CommonUtil.B_MARKET_CHECK) {
            }
            CommonUtil.B_AD_CHECK = false;
        }else {
            AppLog.i(TAG, CommonUtil.B_MARKET_CHECK + " : adadad CommonUtil.B_AD_CHECK false : " + CommonUtil.B_AD_CHECK);
        }
        adlibManager.setAdsHandler(new AdHandler(StationReal.this));
    }
    /**
     * Delegates to the ad manager; setupAds uses it for R.id.ads.
     */
    public void setAdsContainer(int containerId) {
        adlibManager.setAdsContainer(containerId);
    }

    /**
     * Builds the screen for the stop in the intent, opens the shared databases if needed, wires
     * the list, header, refresh button, analytics and notice, and finishes with setupAds. No load
     * starts here; the first one comes from the timer started in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_real);
        // Rebuilt against the application context each time a screen is created; every later
        // handler only calls setText and show on it.
        mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

        Toolbar actionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        actionBarToolbar.setTitle(R.string.stationReal);
        setSupportActionBar(actionBarToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Up caret 표시

        // Each database is opened only if MainActivity's static flag says it is closed, so a
        // screen started on its own, as from the launcher shortcut made below, still has them; the
        // isInfoOpen and isUserOpen flags gate every later database call here.
        if(!MainActivity.isInfoOpen) {
            MainActivity.dbInfoHelper = new DbInfo(this);
            MainActivity.isInfoOpen = MainActivity.dbInfoHelper.dbOpen();
        }

        if (!MainActivity.isUserOpen) {
            MainActivity.dbUserHelper = new UserDbHelper(this);
            MainActivity.isUserOpen = MainActivity.dbUserHelper.dbOpen();
        }

        Intent intent = getIntent();
        // A missing extra arrives as null: the QR, area and type are checked before display,
        // region goes into the load's switch, and the route fields only count when non-empty.
        region = intent.getStringExtra("REGION");
        stationId = intent.getStringExtra("STATION_ID");
        stationIdSub = intent.getStringExtra("STATION_ID_SUB");
        stationQr = intent.getStringExtra("STATION_QR");
        stationName = intent.getStringExtra("STATION_NAME");
        stationArea = intent.getStringExtra("STATION_AREA");
        stationType = intent.getStringExtra("STATION_TYPE");
        stationTemp = intent.getStringExtra("STATION_TEMP");
        // Route extras name a route to scroll to after the first successful load; the launcher
        // shortcut sends them all as empty strings so nothing is selected.
        routeType = intent.getStringExtra("ROUTE_TYPE");
        routeId = intent.getStringExtra("ROUTE_ID");
        routeIdSub = intent.getStringExtra("ROUTE_ID_SUB");
        routeNumber = intent.getStringExtra("ROUTE_NUMBER");
        routeNumberSub = intent.getStringExtra("ROUTE_NUMBER_SUB");
        routeClass = intent.getStringExtra("ROUTE_CLASS");
        routeDirection = intent.getStringExtra("ROUTE_DIRECTION");

        S_ROUTE_ID_DIFF = intent.getStringExtra("ROUTE_ID");
        S_ROUTE_ID_SUB_DIFF = intent.getStringExtra("ROUTE_ID_SUB");

        AppLog.i(TAG, S_ROUTE_ID_DIFF +" StationReal.java ** onCreate # :" + routeId);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_dark, android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark, android.R.color.holo_red_dark);
        // A swipe calls onRefresh, which starts a load just like the refresh button.
        refreshLayout.setOnRefreshListener(this);

        stickyListView = (StickyListHeadersListView) findViewById(R.id.stationRealList);
        stickyListView.setOnItemClickListener(this);
        stickyListView.setOnItemLongClickListener(this);
        emptyView = (TextView) findViewById(R.id.empty);
        // The empty view doubles as the status line: loading, no arrivals, no data and error texts
        // are written into it.
        stickyListView.setEmptyView(emptyView);
        stickyListView.setDrawingListUnderStickyHeader(true);
        stickyListView.setAreHeadersSticky(true);
        // The adapter starts with the empty routeList; each code 10 hands it the list the latest
        // load produced.
        stationRealAdapter = new StationRealAdapter(this, routeList);
        stickyListView.setAdapter(stationRealAdapter);
        // Scroll events drive the hide and show of the floating refresh button.
        stickyListView.setOnScrollListener(this);

        tvStationName = (TextView) findViewById(R.id.tvStationName);
        tvStationQr = (TextView) findViewById(R.id.tvStationQr);
        tvStationArea = (TextView) findViewById(R.id.tvStationArea);
        tvStationType = (TextView) findViewById(R.id.tvStationType);
        tvRouteDestName = (TextView) findViewById(R.id.tvRouteDestName);
        tvAlight = (TextView) findViewById(R.id.tvAlight);
        tvAlight.setOnClickListener(this);
        tvAlight.setText(getString(R.string.msg_alight) + getString(R.string.msg_alarm));

        // A region name R with QR 12345, area A and type T gives "[ R12345 ]", " A" and " T" on
        // separate views; an empty QR leaves "[ R ]" and empty area or type leave blank text.
        String rName = CommonUtil.getRegionName(region);
        String sQr =  TextUtils.isEmpty(stationQr) ? "" : stationQr;
        String sArea = TextUtils.isEmpty(stationArea) ? "" : " " + stationArea;
        String sType = TextUtils.isEmpty(stationType) ? "" : " " + CommonUtil.getStationTypeName(stationType);
        tvStationName.setText(stationName);
        tvStationQr.setText("[ " + rName + sQr + " ]");
        tvStationArea.setText(sArea);
        tvStationType.setText(sType);
        tvRouteDestName.setText("");

        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        // Floating refresh button; clicks go to onClick and onScroll hides or shows it.
        refreshFab = (com.bravitra.agplove53.y2014.nyjbus.fab.FloatingActionButton) findViewById(R.id.ic_action_refresh);
        refreshFab.setColorNormalResId(R.color.fab_normal_color);
        refreshFab.setColorPressedResId(R.color.colorControlHighlight);
        refreshFab.setImageResource(R.drawable.ic_autorenew_white_24dp);
        refreshFab.setType(1);
        refreshFab.setShadow(false);
        refreshFab.setOnClickListener(this);

        // Records one screen view for this screen with the app-wide analytics tracker.
        Tracker mTracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerId.APP_TRACKER);
        mTracker.setScreenName("StationReal");
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        CommonUtil.checkPackageSetting(this);

        // The notice snackbar is lifted 50 dp above the bottom edge, converted to pixels by
        // CommonUtil.getDpToPixel, and spread to full width with white text on the app's snackbar
        // colour.
        Snackbar sbLoc = Snackbar.make(findViewById(android.R.id.content), R.string.msg_stationreal_notice, Snackbar.LENGTH_LONG);
        View sbLocView = sbLoc.getView();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sbLocView.getLayoutParams();
        params.bottomMargin = CommonUtil.getDpToPixel(this, 50);
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        sbLocView.setLayoutParams(params);
        sbLocView.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbar_background_color));
        TextView textView = (TextView) sbLocView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        sbLoc.show();

        setupAds();
    }

    com.bravitra.agplove53.y2014.nyjbus.fab.FloatingActionButton refreshFab;

    /**
     * The refresh button raises the spinner and starts a load without waiting for the timer. The
     * alight label runs the alight lookup only when the "pref" preferences hold GPS_USE equal to
     * "1"; a missing value defaults to "-1" and is treated as no consent.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_action_refresh:
                refreshLayout.setRefreshing(true);
                startStationRealLoad();
                break;
            case R.id.tvAlight:
                SharedPreferences pref = StationReal.this.getSharedPreferences("pref", Context.MODE_PRIVATE);
                String gpsUser = pref.getString("GPS_USE", "-1");
                if("1".equals(gpsUser)) {
                    callGetLocationAlightThread();
                }else{
                    Toast.makeText(StationReal.this, R.string.msg_location_no_agree, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Inflates the menu and only then starts the bookmark check, since the result codes look items
     * up in optionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.station_real, menu);
        startBookmarkCheck();
        return true;
    }

    /**
     * Handles the toolbar items; the title built first is the suggested name for a bookmark or
     * shortcut and is computed for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String rName = CommonUtil.getRegionName(region);
        String sQr = TextUtils.isEmpty(stationQr) ? "" : stationQr;
        String sName = TextUtils.isEmpty(stationName) ? "" : " " + stationName;
        String sArea = TextUtils.isEmpty(stationArea) ? "" : " / " + stationArea;
        String sType = TextUtils.isEmpty(stationType) ? "" : " / " + CommonUtil.getStationTypeName(stationType);
        // Region R, QR 123, name Stop, area A and type T make "[R123] Stop / A / T"; an empty part
        // drops along with its leading space or separator.
        String title = "[" +  rName + sQr + "]" + sName + sArea + sType;

        switch (item.getItemId()) {
            // Up returns to an existing MainActivity: CLEAR_TOP removes the screens above it and
            // SINGLE_TOP reuses it instead of creating another.
            case android.R.id.home:
                AppLog.i(TAG, "home");
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
                break;
            case R.id.ic_action_place:
                AppLog.i(TAG, "action_map");

                // Reads the stop's coordinates in the background; code 20 then opens the map or
                // reports that none are known.
                callGetLocationThread();
                break;
            case R.id.ic_action_refresh:
                refreshLayout.setRefreshing(true);
                startStationRealLoad();
                break;
            // Shown when the stop is bookmarked; confirming deletes the key and swaps the menu to
            // the add item. The swap and toast happen only when the user database is open; an
            // exception shows the generic error toast and leaves the menu unchanged.
            case R.id.ic_action_important:
                AppLog.i(TAG, "ic_action_important");
                AlertDialog.Builder important;
                try{
                    // If building with the AppCompat dialog style throws, the default theme is
                    // used instead.
                    important = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                }catch(Exception e){
                    important = new AlertDialog.Builder(this);
                }
                important.setMessage(getString(R.string.msg_bookmark_remove));
                important.setPositiveButton(getString(R.string.msg_remove), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (MainActivity.isUserOpen) {
                                MainActivity.dbUserHelper.deleteBookMarkKey(region, stationId + stationIdSub);
                                if(mToast == null) {
                                    mToast = Toast.makeText(StationReal.this, R.string.msg_bookmark_remove_ok, Toast.LENGTH_SHORT);
                                }else{
                                    mToast.setText(R.string.msg_bookmark_remove_ok);
                                }
                                mToast.show();
                                optionsMenu.findItem(R.id.ic_action_important).setVisible(false);
                                optionsMenu.findItem(R.id.ic_action_not_important).setVisible(true);
                            }
                        } catch (Exception e) {
                            if(mToast == null) {
                                mToast = Toast.makeText(StationReal.this, R.string.msg_error, Toast.LENGTH_SHORT);
                            }else{
                                mToast.setText(R.string.msg_error);
                            }
                            mToast.show();
                            e.printStackTrace();
                        }
                    }
                });
                important.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                important.create().show();
                break;
            // Offers the title as both text and hint; if the user clears the field the hint is
            // saved instead. The title always starts with "[", so the saved name is never empty.
            case R.id.ic_action_not_important:
                AppLog.i(TAG, "ic_action_not_important");
                AlertDialog.Builder notImportant;

                try{
                    notImportant = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                }catch(Exception e){
                    notImportant = new AlertDialog.Builder(this);
                }
                notImportant.setTitle(getString(R.string.msg_bookmark_insert));

                final EditText input = new EditText(this);
                if("1".equals(region)) {
                }
                input.setText(title);
                input.setHint(title);
                input.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                input.setHintTextColor(ContextCompat.getColor(this, R.color.gray));
                notImportant.setView(input);
                notImportant.setPositiveButton(getString(R.string.msg_insert), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Editable value = input.getText();
                        String cValue = "";
                        if(!"".equals(value.toString())){
                            cValue = value.toString();
                        }else{
                            cValue = input.getHint().toString();
                        }
                        try {
                            if (MainActivity.isUserOpen) {
                                // Saved under the same stationId + stationIdSub key that the
                                // lookup and delete use, together with the chosen name and every
                                // station field.
                                MainActivity.dbUserHelper.insertBookMarkStation("stationId", stationId + stationIdSub, cValue, region, stationId, stationIdSub, stationQr, stationName, stationArea, stationType, stationTemp);
                                if(mToast == null) {
                                    mToast = Toast.makeText(StationReal.this, R.string.msg_bookmark_insert_ok, Toast.LENGTH_SHORT);
                                }else{
                                    mToast.setText(R.string.msg_bookmark_insert_ok);
                                }
                                mToast.show();
                                // Menu flips to the bookmarked state only after the insert returns
                                // without an exception.
                                optionsMenu.findItem(R.id.ic_action_important).setVisible(true);
                                optionsMenu.findItem(R.id.ic_action_not_important).setVisible(false);
                            }
                        } catch (Exception e) {
                            if(mToast == null) {
                                mToast = Toast.makeText(StationReal.this, R.string.msg_error, Toast.LENGTH_SHORT);
                            }else{
                                mToast.setText(R.string.msg_error);
                            }
                            mToast.show();
                            e.printStackTrace();
                        }
                    }
                });

                notImportant.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                notImportant.create().show();
                break;
            // Asks for a shortcut name the same way as the bookmark dialog, then broadcasts the
            // launcher's INSTALL_SHORTCUT action with an intent that reopens this screen for the
            // same stop.
            case R.id.ic_action_make_available_offline:
                AppLog.i(TAG, "ic_action_make_available_offline");
                AlertDialog.Builder add;
                try{
                    add = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                }catch(Exception e){
                    add = new AlertDialog.Builder(this);
                }
                add.setTitle(getString(R.string.msg_shortcut_insert));

                final EditText inputText = new EditText(this);
                if("1".equals(region)) {
                }
                inputText.setText(title);
                inputText.setHint(title);
                inputText.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                inputText.setHintTextColor(ContextCompat.getColor(this, R.color.gray));
                add.setView(inputText);
                add.setPositiveButton(getString(R.string.msg_insert), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Editable value = inputText.getText();
                        String cValue = "";
                        if(!"".equals(value.toString())){
                            cValue = value.toString();
                        }else{
                            cValue = inputText.getHint().toString();
                        }

                        // The route extras are sent as empty strings, so a screen opened from the
                        // shortcut scrolls to no route.
                        Intent shortcutIntent = new Intent(getApplicationContext(), StationReal.class);
                        shortcutIntent.setAction(Intent.ACTION_MAIN);
                        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        shortcutIntent.putExtra("REGION", region);
                        shortcutIntent.putExtra("STATION_ID", stationId);
                        shortcutIntent.putExtra("STATION_ID_SUB", stationIdSub);
                        shortcutIntent.putExtra("STATION_QR", stationQr);
                        shortcutIntent.putExtra("STATION_NAME", stationName);
                        shortcutIntent.putExtra("STATION_AREA", stationArea);
                        shortcutIntent.putExtra("STATION_TYPE", stationType);
                        shortcutIntent.putExtra("STATION_TEMP", stationTemp);
                        shortcutIntent.putExtra("ROUTE_TYPE", "");
                        shortcutIntent.putExtra("ROUTE_ID", "");
                        shortcutIntent.putExtra("ROUTE_ID_SUB", "");
                        shortcutIntent.putExtra("ROUTE_NUMBER", "");
                        shortcutIntent.putExtra("ROUTE_NUMBER_SUB", "");
                        shortcutIntent.putExtra("ROUTE_CLASS", "");
                        shortcutIntent.putExtra("ROUTE_DIRECTION", "");
                        Intent intent = new Intent();
                        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, cValue);
                        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.ic_custom_widget_shortcut));
                        intent.putExtra("duplicate", true);
                        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                        sendBroadcast(intent);
                    }
                });

                add.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                add.create().show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A tap opens StationRealOnlyMain for this stop and the tapped route, with each null or empty
     * route field passed as an empty string.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BaseVo item = ((BaseVo) parent.getItemAtPosition(position));

        String _routeType =  TextUtils.isEmpty(item.getRouteType()) ? "" : item.getRouteType();
        String _routeId =  TextUtils.isEmpty(item.getRouteId()) ? "" : item.getRouteId();
        String _routeIdSub =  TextUtils.isEmpty(item.getRouteIdSub()) ? "" : item.getRouteIdSub();
        String _routeNumber =  TextUtils.isEmpty(item.getRouteNumber()) ? "" : item.getRouteNumber();
        String _routeNumberSub = TextUtils.isEmpty(item.getRouteNumberSub()) ? "" : item.getRouteNumberSub();
        String _routeClass =  TextUtils.isEmpty(item.getRouteClass()) ? "" : item.getRouteClass();
        String _routeDirection =  TextUtils.isEmpty(item.getRouteDirection()) ? "" : item.getRouteDirection();

        String _routeArea =  TextUtils.isEmpty(item.getRouteArea()) ? "" : item.getRouteArea();
        String _routeTemp =  TextUtils.isEmpty(item.getRouteTemp()) ? "" : item.getRouteTemp();
        String _stationOrd =  TextUtils.isEmpty(item.getStationOrder()) ? "" : item.getStationOrder();

        AppLog.i(TAG, _stationOrd + " llll " + region + " : " + _routeNumber + " : " + stationId + " : " + stationName + " : " + stationQr + " : ");
        Intent intent = new Intent(StationReal.this, StationRealOnlyMain.class);
        intent.putExtra("REGION", region);
        intent.putExtra("STATION_ID", stationId);
        intent.putExtra("STATION_ID_SUB", stationIdSub);
        intent.putExtra("STATION_QR", stationQr);
        intent.putExtra("STATION_NAME", stationName);
        intent.putExtra("STATION_AREA", stationArea);
        intent.putExtra("STATION_TYPE", stationType);
        intent.putExtra("STATION_TEMP", stationTemp);
        intent.putExtra("STATION_ORD", _stationOrd);
        intent.putExtra("ROUTE_TYPE", _routeType);
        intent.putExtra("ROUTE_ID", _routeId);
        intent.putExtra("ROUTE_ID_SUB", _routeIdSub);
        intent.putExtra("ROUTE_NUMBER", _routeNumber);
        intent.putExtra("ROUTE_NUMBER_SUB", _routeNumberSub);
        intent.putExtra("ROUTE_CLASS", _routeClass);
        intent.putExtra("ROUTE_DIRECTION", _routeDirection);
        intent.putExtra("ROUTE_AREA", _routeArea);
        intent.putExtra("ROUTE_TEMP", _routeTemp);
        startActivity(intent);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * A long press opens RouteRealMain for the route instead, adding the first vehicle's id and
     * number and the route info; returning true consumes the press so onItemClick does not also
     * run.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        BaseVo item = ((BaseVo) parent.getItemAtPosition(position));
        String _routeType =  TextUtils.isEmpty(item.getRouteType()) ? "" : item.getRouteType();
        String _routeId =  TextUtils.isEmpty(item.getRouteId()) ? "" : item.getRouteId();
        String _routeIdSub =  TextUtils.isEmpty(item.getRouteIdSub()) ? "" : item.getRouteIdSub();
        String _routeNumber =  TextUtils.isEmpty(item.getRouteNumber()) ? "" : item.getRouteNumber();
        String _routeNumberSub = TextUtils.isEmpty(item.getRouteNumberSub()) ? "" : item.getRouteNumberSub();
        String _routeClass =  TextUtils.isEmpty(item.getRouteClass()) ? "" : item.getRouteClass();
        String _routeDirection =  TextUtils.isEmpty(item.getRouteDirection()) ? "" : item.getRouteDirection();

        String _routeArea =  TextUtils.isEmpty(item.getRouteArea()) ? "" : item.getRouteArea();
        String _routeTemp =  TextUtils.isEmpty(item.getRouteTemp()) ? "" : item.getRouteTemp();

        String _vehicleId =  TextUtils.isEmpty(item.getVehicleId1()) ? "" : item.getVehicleId1();
        String _vehicleNumber =  TextUtils.isEmpty(item.getVehicleNumber1()) ? "" : item.getVehicleNumber1();
        String _routeInfo = TextUtils.isEmpty(item.getRouteInfo()) ? "" : item.getRouteInfo();
        String _stationOrd =  TextUtils.isEmpty(item.getStationOrder()) ? "" : item.getStationOrder();

        Intent intent = new Intent(StationReal.this, RouteRealMain.class);
        intent.putExtra("REGION", region);
        intent.putExtra("ROUTE_TYPE", _routeType);
        intent.putExtra("ROUTE_ID", _routeId);
        intent.putExtra("ROUTE_ID_SUB", _routeIdSub);
        intent.putExtra("ROUTE_NUMBER", _routeNumber);
        intent.putExtra("ROUTE_NUMBER_SUB", _routeNumberSub);
        intent.putExtra("ROUTE_CLASS", _routeClass);
        intent.putExtra("ROUTE_DIRECTION", _routeDirection);
        intent.putExtra("ROUTE_AREA", _routeArea);
        intent.putExtra("ROUTE_TEMP", _routeTemp);
        intent.putExtra("VEHICLE_ID", _vehicleId);
        intent.putExtra("VEHICLE_NUMBER", _vehicleNumber);
        intent.putExtra("ROUTE_INFO", _routeInfo);
        intent.putExtra("STATION_ID", stationId);
        intent.putExtra("STATION_ID_SUB", stationIdSub);
        intent.putExtra("STATION_QR", stationQr);
        startActivity(intent);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        return true;
    }

    /**
     * Runs on the main thread for every code a worker posts. Each worker's codes grow by a factor
     * of ten: 10, 20, 30 or 50 for success, then 100, 200, 300 or 500 for an interrupt or known
     * failure, 1000, 2000, 3000 or 5000 for any other exception, and 10000, 20000, 30000 or 50000
     * for the watchdog. Returning false leaves the message to Handler.handleMessage as well.
     */
    class MessageCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Stops both loading indicators and cancels the watchdog before showing rows.
                case 10: // 정거장 데이터
                    if(pbLoading.getVisibility() == View.VISIBLE){
                        pbLoading.setVisibility(View.GONE);
                    }
                    refreshLayout.setRefreshing(false);
                    handler.removeMessages(10000);
                    stationRealAdapter.updateArrayList(routeList);
                    if (routeList.size() > 0) {
                        // Scrolls once to the first row of the requested route, e.g. rows for
                        // routes B, A, A with routeId A select index 1, then blanks the route
                        // fields. A route missing from this load keeps its id and is searched for
                        // again on the next load.
                        if(!TextUtils.isEmpty(routeId)) {
                            Loop1:
                            for (int i = 0; i < routeList.size(); i++) {
                                if (routeId.equals(routeList.get(i).getRouteId())) {
                                    stickyListView.setSelectionFromTop(i, 0);
                                    routeType = "";
                                    routeId = "";
                                    routeIdSub = "";
                                    routeNumber = "";
                                    routeNumberSub = "";
                                    routeClass = "";
                                    routeDirection = "";
                                    break Loop1;
                                }
                            }
                        }
                    } else {
                        // The no-arrivals text only shows when the list came back empty.
                        emptyView.setText(R.string.msg_station_route_no_arrval);
                    }
                    break;
                // Interrupt or known failure of the station load: the list is emptied and
                // stationRealError is shown both as a toast and in the empty view, or the plain
                // no-data text when it is empty.
                case 100:
                    AppLog.i(TAG, "InterruptedException cancel timeout " + stationRealError + " : ");
                    if(pbLoading.getVisibility() == View.VISIBLE){
                        pbLoading.setVisibility(View.GONE);
                    }
                    refreshLayout.setRefreshing(false);
                    routeList.clear();
                    stationRealAdapter.updateArrayList(routeList);
                    if (TextUtils.isEmpty(stationRealError)) {
                        emptyView.setText(R.string.msg_no_data);
                    } else {
                        if(mToast == null) {
                            mToast = Toast.makeText(StationReal.this, stationRealError, Toast.LENGTH_SHORT);
                        }else{
                            mToast.setText(stationRealError);
                        }
                        mToast.show();
                        emptyView.setText(stationRealError);
                    }
                    break;
                // Any other station load failure: a fixed network error text, with
                // stationRealError not consulted.
                case 1000:
                    AppLog.i(TAG, "Exception error ");
                    if(pbLoading.getVisibility() == View.VISIBLE){
                        pbLoading.setVisibility(View.GONE);
                    }
                    refreshLayout.setRefreshing(false);
                    if (stationRealThread != null && stationRealThread.isAlive()) {
                        stationRealThread.interrupt();
                    }
                    routeList.clear();
                    stationRealAdapter.updateArrayList(routeList);
                    if(mToast == null) {
                        mToast = Toast.makeText(StationReal.this, R.string.msg_network_error_check_need, Toast.LENGTH_SHORT);
                    }else{
                        mToast.setText(R.string.msg_network_error_check_need);
                    }
                    mToast.show();
                    emptyView.setText(R.string.msg_network_error_check_need);
                    break;
                // Station watchdog: acts only if the load is still running, setting the timeout
                // text before the interrupt so the code 100 that follows shows it; once the thread
                // has finished the message changes nothing.
                case 10000:
                    AppLog.i(TAG, "timeout timeouttimeouttimeout");
                    if (stationRealThread != null && stationRealThread.isAlive()) {
                        stationRealError = getString(R.string.msg_timeout);
                        stationRealThread.interrupt();
                    }
                    break;
                // Only the last element of locationList is used. A zero latitude or longitude
                // counts as no position and shows msg_station_no_info instead of the map; an empty
                // list leaves both at 0 and takes that path too.
                case 20:
                    if(pbLoading.getVisibility() == View.VISIBLE){
                        pbLoading.setVisibility(View.GONE);
                    }
                    handler.removeMessages(20000);
                    String _stationName = "";
                    String _stationQR = "";
                    double _latX = 0d;
                    double _longY = 0d;
                    String _stationId = "";
                    String _stationIdSub = "";
                    String _stationTemp = "";
                    String _stationArea = "";
                    String _stationType = "";
                    for(int i=0; i<locationList.size(); i++){
                        BaseVo item = locationList.get(i);
                        _stationId = item.getStationId();
                        _stationIdSub = item.getStationIdSub();
                        _stationQR = item.getStationQr();
                        _stationName = item.getStationName();
                        _stationArea = item.getStationArea();
                        _stationType = item.getStationType();
                        _latX = item.getLatX();
                        _longY = item.getLongY();
                        _stationTemp = item.getStationTemp();
                    }
                    if (_latX != 0 && _longY != 0) {
                        Intent gIntent = new Intent(StationReal.this, GoogleMapView.class);
                        gIntent.putExtra("REGION", region);
                        gIntent.putExtra("STATION_ID", _stationId);
                        gIntent.putExtra("STATION_ID_SUB", _stationIdSub);
                        gIntent.putExtra("STATION_QR", _stationQR);
                        gIntent.putExtra("STATION_NAME", _stationName);
                        gIntent.putExtra("STATION_AREA", _stationArea);
                        gIntent.putExtra("STATION_TYPE", _stationType);
                        gIntent.putExtra("STATION_TEMP", _stationTemp);
                        gIntent.putExtra("LAT_X", _latX);
                        gIntent.putExtra("LONG_Y", _longY);
                        startActivity(gIntent);
                        overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    } else if(mToast == null) {
                        mToast = Toast.makeText(StationReal.this, getString(R.string.msg_station_no_info), Toast.LENGTH_SHORT);
                        mToast.show();
                        return false;
                    } else {
                        mToast.setText(getString(R.string.msg_station_no_info));
                        mToast.show();
                        return false;
                    }
                    break;
                // Any other location lookup failure: a fixed network error toast.
                case 2000:
                    AppLog.i(TAG, "Exception error "); // 네트워크 오류
                    if(pbLoading.getVisibility() == View.VISIBLE){
                        pbLoading.setVisibility(View.GONE);
                    }
                    if (locationThread != null && locationThread.isAlive()) {
                        locationThread.interrupt();
                    }
                    if(mToast == null) {
                        mToast = Toast.makeText(StationReal.this, R.string.msg_network_error_check_need, Toast.LENGTH_SHORT);
                    }else{
                        mToast.setText(R.string.msg_network_error_check_need);
                    }
                    mToast.show();
                    break;
                // Location watchdog, armed for a fixed 5 seconds; sets the timeout text before
                // interrupting so code 200 shows it.
                case 20000:
                    AppLog.i(TAG, "timeout timeouttimeouttimeout");
                    if (locationThread != null && locationThread.isAlive()) {
                        locationError = getString(R.string.msg_timeout);
                        locationThread.interrupt();
                    }
                    break;
                // Location interrupt: shows locationError as a toast and in the empty view, or the
                // plain no-data text when it is empty, as after onPause.
                case 200:
                    AppLog.i(TAG, "InterruptedException cancel timeout " + stationRealError);
                    if(pbLoading.getVisibility() == View.VISIBLE){
                        pbLoading.setVisibility(View.GONE);
                    }
                    if (TextUtils.isEmpty(locationError)) {
                        emptyView.setText(R.string.msg_no_data);
                    } else {
                        if(mToast == null) {
                            mToast = Toast.makeText(StationReal.this, locationError, Toast.LENGTH_SHORT);
                        }else{
                            mToast.setText(locationError);
                        }
                        mToast.show();
                        emptyView.setText(locationError);
                    }
                    break;
                // Same last-element and zero-coordinate rule as code 20, but opens
                // StationAlightDialog with this stop as the target, a start position of 0, 0,
                // empty distances and speed 0.
                case 30:
                    if(pbLoading.getVisibility() == View.VISIBLE){
                        pbLoading.setVisibility(View.GONE);
                    }
                    handler.removeMessages(30000);
                    String _alightName = "";
                    String _alightQR = "";
                    double _alightLatX = 0d;
                    double _alightLongY = 0d;
                    String _alightId = "";
                    String _alightIdSub = "";
                    String _alightTemp = "";
                    String _alightArea = "";
                    String _alightType = "";
                    AppLog.i(TAG, "_locationList " + locationList.size());
                    for(int i=0; i<locationList.size(); i++){
                        BaseVo item = locationList.get(i);
                        _alightId = item.getStationId();
                        _alightIdSub = item.getStationIdSub();
                        _alightQR = item.getStationQr();
                        _alightName = item.getStationName();
                        _alightArea = item.getStationArea();
                        _alightType = item.getStationType();
                        _alightLatX = item.getLatX();
                        _alightLongY = item.getLongY();
                        _alightTemp = item.getStationTemp();
                    }

                    if (_alightLatX != 0 && _alightLongY != 0) {
                        Intent subalightIntent = new Intent(StationReal.this, StationAlightDialog.class);
                        subalightIntent.putExtra("CALL_CLASS", "ACTIVITY");
                        subalightIntent.putExtra("ALIGHT_TYPE", "");
                        subalightIntent.putExtra("REGION", region);
                        subalightIntent.putExtra("STATION_ID", _alightId);
                        subalightIntent.putExtra("STATION_ID_SUB", _alightIdSub);
                        subalightIntent.putExtra("STATION_QR", _alightQR);
                        subalightIntent.putExtra("STATION_NAME", _alightName);
                        subalightIntent.putExtra("STATION_AREA", _alightArea);
                        subalightIntent.putExtra("STATION_TYPE", _alightType);
                        subalightIntent.putExtra("STATION_TEMP", _alightTemp);
                        subalightIntent.putExtra("START_LAT_X", 0d);
                        subalightIntent.putExtra("START_LONG_Y", 0d);
                        subalightIntent.putExtra("TARGET_LAT_X", _alightLatX);
                        subalightIntent.putExtra("TARGET_LONG_Y", _alightLongY);
                        subalightIntent.putExtra("ALL_DISTANCE", "");
                        subalightIntent.putExtra("ALIGHT_DISTANCE", "");
                        subalightIntent.putExtra("SPEED", 0d);
                        startActivity(subalightIntent);
                        overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    } else if(mToast == null) {
                        mToast = Toast.makeText(StationReal.this, getString(R.string.msg_station_no_info), Toast.LENGTH_SHORT);
                        mToast.show();
                        return false;
                    } else {
                        mToast.setText(getString(R.string.msg_station_no_info));
                        mToast.show();
                        return false;
                    }
                    break;
                // Any other alight lookup failure: a fixed network error toast.
                case 3000:
                    AppLog.i(TAG, "Exception error "); // 네트워크 오류
                    if(pbLoading.getVisibility() == View.VISIBLE){
                        pbLoading.setVisibility(View.GONE);
                    }
                    if (alightThread != null && alightThread.isAlive()) {
                        alightThread.interrupt();
                    }
                    if(mToast == null) {
                        mToast = Toast.makeText(StationReal.this, R.string.msg_network_error_check_need, Toast.LENGTH_SHORT);
                    }else{
                        mToast.setText(R.string.msg_network_error_check_need);
                    }
                    mToast.show();
                    break;
                // Alight watchdog, armed for a fixed 5 seconds; the timeout text is set before the
                // interrupt so code 300 shows it.
                case 30000:
                    AppLog.i(TAG, "timeout timeouttimeouttimeout");
                    if (alightThread != null && alightThread.isAlive()) {
                        alightError = getString(R.string.msg_timeout);
                        alightThread.interrupt();
                    }
                    break;
                // Alight interrupt: shows alightError as a toast and in the empty view, or the
                // plain no-data text when it is empty.
                case 300:
                    AppLog.i(TAG, "InterruptedException cancel timeout " + alightError);
                    if(pbLoading.getVisibility() == View.VISIBLE){
                        pbLoading.setVisibility(View.GONE);
                    }
                    if (TextUtils.isEmpty(alightError)) {
                        emptyView.setText(R.string.msg_no_data);
                    } else {
                        if(mToast == null) {
                            mToast = Toast.makeText(StationReal.this, alightError, Toast.LENGTH_SHORT);
                        }else{
                            mToast.setText(alightError);
                        }
                        mToast.show();
                        emptyView.setText(alightError);
                    }
                    break;
                // Bookmark result: exactly one of the two bookmark items stays visible, the remove
                // item when bookmarked and the add item otherwise.
                case 50:
                    AppLog.i(TAG, "sBookMarkKey " + sBookMarkKey);
                    handler.removeMessages(50000);
                    if(sBookMarkKey){
                        optionsMenu.findItem(R.id.ic_action_important).setVisible(true);
                        optionsMenu.findItem(R.id.ic_action_not_important).setVisible(false);
                    }else{
                        optionsMenu.findItem(R.id.ic_action_important).setVisible(false);
                        optionsMenu.findItem(R.id.ic_action_not_important).setVisible(true);
                    }
                    break;
                // A failed lookup is treated as not bookmarked, so the add item is offered.
                case 5000:
                    AppLog.i(TAG, "Exception error "); // 네트워크 오류
                    if (bookmarkThread != null && bookmarkThread.isAlive()) {
                        bookmarkThread.interrupt();
                    }
                    optionsMenu.findItem(R.id.ic_action_important).setVisible(false);
                    optionsMenu.findItem(R.id.ic_action_not_important).setVisible(true);
                    if(mToast == null) {
                        mToast = Toast.makeText(StationReal.this, R.string.msg_network_error_check_need, Toast.LENGTH_SHORT);
                    }else{
                        mToast.setText(R.string.msg_network_error_check_need);
                    }
                    mToast.show();
                    break;
                // Bookmark watchdog; sets the timeout text so code 500 shows a toast.
                case 50000:
                    AppLog.i(TAG, "timeout timeouttimeouttimeout");
                    if (bookmarkThread != null && bookmarkThread.isAlive()) {
                        bookmarkError = getString(R.string.msg_timeout);
                        bookmarkThread.interrupt();
                    }
                    break;
                // An interrupted check falls back to the add item; the toast appears only when the
                // watchdog supplied a reason.
                case 500:
                    AppLog.i(TAG, "InterruptedException cancel timeout " + bookmarkError);
                    optionsMenu.findItem(R.id.ic_action_important).setVisible(false);
                    optionsMenu.findItem(R.id.ic_action_not_important).setVisible(true);
                    if (!TextUtils.isEmpty(bookmarkError)) {
                        if(mToast == null) {
                            mToast = Toast.makeText(StationReal.this, bookmarkError, Toast.LENGTH_SHORT);
                        }else{
                            mToast.setText(bookmarkError);
                        }
                        mToast.show();
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * Reverse slide, matching the left_in and left_out used when this screen opens others.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * Same teardown as onPause, run after the ad manager is destroyed: each error field is cleared
     * before its interrupt so the resulting code shows no error text.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        adlibManager.onDestroy(this); // Sub AdLib

        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
        if (stationRealThread != null && stationRealThread.isAlive()) {
            stationRealError = "";
            stationRealThread.interrupt();
        }
        if (locationThread != null && locationThread.isAlive()) {
            locationError = "";
            locationThread.interrupt();
        }
        if (alightThread != null && alightThread.isAlive()) {
            alightError = "";
            alightThread.interrupt();
        }
        if (bookmarkThread != null && bookmarkThread.isAlive()) {
            bookmarkError = "";
            bookmarkThread.interrupt();
        }
    }

    /**
     * Analytics activity start and stop are paired across onStart and onStop.
     */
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

    /**
     * The swipe spinner is switched off at once; the worker's own posted runnable turns it back on
     * while the load runs.
     */
    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(false);
        startStationRealLoad();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Offset seen by the previous onScroll call; 0 until the list first scrolls.
     */
    private int lastScrollOffset;
    /**
     * Hides the refresh button while the list moves down and shows it while it moves up; an
     * unchanged offset changes nothing.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        final int currentScrollOffset = getListScrollOffset();
        if (currentScrollOffset != lastScrollOffset) {
            if (currentScrollOffset > lastScrollOffset) {
                refreshFab.hide(true);
            } else if (currentScrollOffset < lastScrollOffset) {
                refreshFab.show(true);
            }
            lastScrollOffset = currentScrollOffset;
        }
    }

    /**
     * Estimates pixels scrolled as if every row were as tall as the first visible one: position 3,
     * row height 100 and top at -40 give 3 * 100 + 40 = 340. With no child views it returns 0.
     */
    protected int getListScrollOffset() {
        final View firstChild = stickyListView.getChildAt(0);
        if (firstChild == null) {
            return 0;
        }
        return stickyListView.getFirstVisiblePosition() * firstChild.getHeight() - firstChild.getTop();
    }

    /**
     * Restarts the periodic reload, so returning to the screen loads again within about 100 ms;
     * any old timer is cancelled first so only one runs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        adlibManager.onResume(this); // Sub AdLib
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
        startRefreshTimer();
    }

    /**
     * Stops the timer and every live worker; each error field is cleared before its interrupt, so
     * an interrupted station load empties the list and shows the no-data text rather than an
     * error.
     */
    @Override
    protected void onPause() {
        super.onPause();
        adlibManager.onPause(this); // Sub AdLib
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
        if (stationRealThread != null && stationRealThread.isAlive()) {
            stationRealError = "";
            stationRealThread.interrupt();
        }
        if (locationThread != null && locationThread.isAlive()) {
            locationError = "";
            locationThread.interrupt();
        }
        if (alightThread != null && alightThread.isAlive()) {
            alightError = "";
            alightThread.interrupt();
        }
        if (bookmarkThread != null && bookmarkThread.isAlive()) {
            bookmarkError = "";
            bookmarkThread.interrupt();
        }
    }

    /**
     * Thread 2 > Location data
     */
    private class LocationThread extends Thread{
        /**
         * Arms a fixed 5-second watchdog, code 20000, shows the progress bar and reads the stop's
         * coordinates from the info database. When that database is not open, code 20 runs on
         * whatever locationList already holds.
         */
        public void run() {
            locationError = "";
            handler.sendEmptyMessageDelayed(20000, 5000);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pbLoading.setVisibility(View.VISIBLE);
                }
            });
            try {
                if (false) { throw new InterruptedException(); }
                if (false) { throw new UnknownHostException(); }
                if (MainActivity.isInfoOpen) {
                    locationList = MainActivity.dbInfoHelper.getStationLocationStationId(region, stationId, stationIdSub);
                }
                handler.sendEmptyMessage(20);
            } catch (InterruptedException ie) {
                AppLog.i(TAG, "InterruptedException");
                // Shows locationError through code 200; it is empty unless the watchdog set it.
                handler.sendEmptyMessage(200);
                handler.removeMessages(20000);
                ie.printStackTrace();
            } catch (UnknownHostException unhe) {
                AppLog.i(TAG, "UnknownHostException");
                locationError = getString(R.string.msg_network_check);
                handler.sendEmptyMessage(200);
                handler.removeMessages(20000);
                unhe.printStackTrace();
            } catch (Exception e) {
                // Code 2000 shows a fixed network error toast.
                AppLog.i(TAG, "Exception");
                handler.sendEmptyMessage(2000);
                handler.removeMessages(20000);
                e.printStackTrace();
            }
        }
    }
    /**
     * Interrupts any live lookup, which then posts its own code 200, and starts a fresh daemon
     * one.
     */
    public void callGetLocationThread() {
        if(locationThread != null && locationThread.isAlive()) {
            locationThread.interrupt();
        }
        locationThread = new LocationThread();
        locationThread.setDaemon(true);
        locationThread.start();
    }
    /**
     * Same database lookup as LocationThread but with codes 30, 300, 3000 and 30000, so success
     * opens the alight dialog rather than the map. Both write the shared locationList, so
     * whichever finishes last sets what either success code reads.
     */
    private class AlightLocationThread extends Thread{
        public void run() {
            alightError = "";
            handler.sendEmptyMessageDelayed(30000, 5000);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pbLoading.setVisibility(View.VISIBLE);
                }
            });
            try {
                if (false) { throw new InterruptedException(); }
                if (false) { throw new UnknownHostException(); }
                if (MainActivity.isInfoOpen) {
                    locationList = MainActivity.dbInfoHelper.getStationLocationStationId(region, stationId, stationIdSub);
                }
                handler.sendEmptyMessage(30);
            } catch (InterruptedException ie) {
                AppLog.i(TAG, "InterruptedException");
                handler.sendEmptyMessage(300);
                handler.removeMessages(30000);
                ie.printStackTrace();
            } catch (UnknownHostException unhe) {
                AppLog.i(TAG, "UnknownHostException");
                alightError = getString(R.string.msg_network_check);
                handler.sendEmptyMessage(300);
                handler.removeMessages(30000);
                unhe.printStackTrace();
            } catch (Exception e) {
                AppLog.i(TAG, "Exception");
                handler.sendEmptyMessage(3000);
                handler.removeMessages(30000);
                e.printStackTrace();
            }
        }
    }
    /**
     * Interrupts any live alight lookup, which then posts its own code 300, and starts a fresh
     * daemon one; onClick calls it only after the GPS consent check.
     */
    public void callGetLocationAlightThread() {
        if(alightThread != null && alightThread.isAlive()) {
            alightThread.interrupt();
        }
        alightThread = new AlightLocationThread();
        alightThread.setDaemon(true);
        alightThread.start();

    }
}
