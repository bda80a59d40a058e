/*
 * Lets the user find a bus stop and then one route at it, and returns both to the calling activity
 * as result extras. Typing in the toolbar SearchView starts a background thread that queries the
 * local station database. Tapping a station starts another thread that fetches live route data
 * through BusDataParser for that station's region. Each worker publishes its list by reassigning a
 * shared field and then sends an integer code to one main-thread Handler, whose ResultCallback
 * refreshes the adapters, the empty-list text and the progress dialog. Every run also schedules a
 * delayed timeout code that interrupts the worker, and tapping a route finishes the activity with
 * RESULT_OK.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mocoplex.adlib.AdlibManager;

import com.bravitra.agplove53.y2014.nyjbus.adapter.StationAdapter;
import com.bravitra.agplove53.y2014.nyjbus.adapter.StationRealAdapter;
import com.bravitra.agplove53.y2014.nyjbus.exception.ApiErrorMessages;
import com.bravitra.agplove53.y2014.nyjbus.exception.ApiException;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;
import com.bravitra.agplove53.y2014.nyjbus.parser.BusDataParser;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ScheduleDialogList extends AppCompatActivity {
    public static String TAG = "ScheduleDialogList";
    /**
     * Static, so it is shared by every instance. Reusing one Toast and calling setText lets a new
     * message replace the one on screen instead of queuing behind it. onCreate rebuilds it on the
     * application context.
     */
    public static Toast mToast = null;

    private AdlibManager adsManager;
    private SearchView mSearchView;

    /**
     * Fields of the station last tapped in the station list. The live-route thread reads region,
     * stationQr, stationId and stationIdSub from them, and the route click copies all of them into
     * the result Intent. They stay set until another station is tapped.
     */
    String region, stationId, stationIdSub, stationQr, stationName, stationArea,
            stationType, stationNameSub, stationTemp;
    StickyListHeadersListView stationListView, routeListView;
    /**
     * Worker threads replace these lists wholesale, and the main thread reads them only after the
     * matching message arrives. The adapters were built with the initial list objects, so each
     * handler passes the current list again through updateArrayList or updateArrayListUp.
     */
    ArrayList<BaseVo> stationList = new ArrayList<>(), routeList = new ArrayList<>();
    StationAdapter stationAdapter;
    StationRealAdapter routeAdapter;
    TextView emptyStationView, emptyRouteView;
    /**
     * Each call method keeps only the newest thread of its kind here. The timeout codes, the
     * dialog's Cancel button, onPause and onDestroy interrupt whatever these fields reference.
     */
    StationNameThread stationNameThread;
    SearchStationIdThread searchStationIdThread;
    StationThread _stationThread;
    StationRealThread _stationRealThread;
    ProgressDialog _progreDialog;
    /**
     * Both callbacks run the same station query whatever searchType says. Their only difference is
     * the empty case: typing clears the lists, while submitting empty text shows a prompt toast.
     */
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        //검색어 입력마다 유동적으로 검색 리스트 변경
        @Override
        public boolean onQueryTextChange(String newText) {
            AppLog.info(ScheduleDialogList.TAG, "newText " + newText);

            // An emptied query clears both lists and shows the no-data text, so no station or
            // route from an earlier search stays visible.
            if (TextUtils.isEmpty(newText)) {
                stationList.clear();
                stationAdapter.updateArrayList(stationList);
                emptyStationView.setText(R.string.msg_no_data);

                routeList.clear();
                routeAdapter.updateArrayListUp(routeList);
                emptyRouteView.setText(R.string.msg_no_data);
            } else {
                // Any non-empty text clears the route list, because routes belong to a station the
                // new search may not return. The station query then runs again on every keystroke.
                routeList.clear();
                routeAdapter.updateArrayList(routeList);
                emptyRouteView.setText(R.string.msg_no_data);

                callStationThread(newText);
            }

            // Returning false leaves the SearchView's default handling of the change in place.
            return false;
        }

        //검색 버튼 클릭시 역 검색
        @Override
        public boolean onQueryTextSubmit(String query) {
            AppLog.info(ScheduleDialogList.TAG, "query " + query);
            if (TextUtils.isEmpty(query)) {
                // The null check covers a toast that was never built. Otherwise the existing toast
                // gets new text so repeated submits don't stack toasts.
                if (mToast == null) {
                    mToast = Toast.makeText(ScheduleDialogList.this,
                            R.string.msg_search_input, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(R.string.msg_search_input);
                }
                mToast.show();
            } else {
                AppLog.info(ScheduleDialogList.TAG, "I_SEARCH_TYPEI_SEARCH_TYPE " + searchType);

                // The old station's routes are cleared before the new station search starts.
                routeList.clear();
                routeAdapter.updateArrayList(routeList);

                callStationThread(query);
            }
            // Returning false lets the SearchView also perform its default submit action.
            return false;
        }
    };
    /**
     * One error text per worker. Each is cleared when its thread starts and set just before a
     * timeout, cancel or failure interrupts it. The worker's cancel code then shows it in place of
     * the no-data text when it is not empty.
     */
    String stationError = "", stationNameError = "", stationIdError = "",
            stationRealError = "";
    /**
     * Built while the activity is constructed on the main thread, so ResultCallback runs there and
     * may touch views. Codes form families: live routes 10, name lookup 20, number lookup 30,
     * station search 50. Ten times the base means interrupted or cancelled, a hundred times means
     * an unexpected exception, and a thousand times means timeout. StationThread, for example,
     * uses 50, 500, 5000 and 50000.
     */
    Handler handler = new Handler(new ResultCallback());
    /**
     * 0 means name entry with a text keyboard and 1 means number entry with a number keyboard. The
     * search-type menu item flips between them.
     */
    int searchType = 0;

    /**
     * Interrupts any live-route fetch still running, then starts a fresh one for the station
     * fields the click just stored. As a daemon thread it does not keep the process alive.
     */
    private void startStationRealThread() {
        if (_stationRealThread != null) {
            if (_stationRealThread.isAlive()) {
                _stationRealThread.interrupt();
            }
        }
        _stationRealThread = new StationRealThread();
        _stationRealThread.setDaemon(true);
        _stationRealThread.start();
    }

    /**
     * Clears the search focus first, then hides the keyboard using the token of whatever view now
     * has focus. getCurrentFocus can return null, which is why the caller in message 10 wraps this
     * in a try.
     */
    private void hideKeyboard() {
        mSearchView.clearFocus();
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The caller does not wait; the lookup thread reports through handler messages.
     */
    public void callStationNameThread(String query) {
        // Interrupts an earlier lookup that is still alive so the field references only the newest
        // one. Timeouts and lifecycle code act on that reference alone.
        if (stationNameThread != null) {
            if (stationNameThread.isAlive()) {
                stationNameThread.interrupt();
            }
        }
        stationNameThread = new StationNameThread(query);
        stationNameThread.setDaemon(true);
        stationNameThread.start();
    }

    /**
     * Same pattern as the name lookup, but searches by station number through
     * SearchStationIdThread, which reports with the 30 family of codes.
     */
    public void callStationQrThread(String query) {
        if (this.searchStationIdThread != null) {
            if (this.searchStationIdThread.isAlive()) {
                this.searchStationIdThread.interrupt();
            }
        }
        this.searchStationIdThread = new SearchStationIdThread(query);
        this.searchStationIdThread.setDaemon(true);
        this.searchStationIdThread.start();
    }

    /**
     * Used by both search callbacks whatever searchType is. The caller does not wait; the query
     * reports through handler messages.
     */
    public void callStationThread(String query) {
        // Replaces any running station search, so a fast typist does not leave older searches
        // referenced by the field.
        if (this._stationThread != null) {
            if (this._stationThread.isAlive()) {
                this._stationThread.interrupt();
            }
        }
        this._stationThread = new StationThread(query);
        this._stationThread.setDaemon(true);
        this._stationThread.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The slide-out animation matches the one used by the Up button and by a route pick.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only logs the new orientation; the orientation branches do nothing.
        AppLog.info(TAG, "onConfigurationChanged");
        AppLog.info(TAG, "newConfig.orientation " + newConfig.orientation);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_main);

        // Built on the application context so the shared static toast does not hold this activity.
        mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        // The Up arrow arrives as android.R.id.home in onOptionsItemSelected, which finishes with
        // the same animation as back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        stationListView = (StickyListHeadersListView) findViewById(R.id.stStationListView);
        stationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies every station field from the tapped row. The route fetch and the later
                // route click both read these copies, not the row.
                BaseVo item = (BaseVo) parent.getItemAtPosition(position);
                region = item.getRegion();
                stationId = item.getStationId();
                stationIdSub = item.getStationIdSub();
                stationQr = item.getStationQr();
                stationName = item.getStationName();
                stationArea = item.getStationArea();
                stationType = item.getStationType();
                stationTemp = item.getStationTemp();
                startStationRealThread();
            }
        });
        // Hides the keyboard when the station list is touched. Returning false lets the list still
        // scroll and receive clicks.
        stationListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });
        emptyStationView = (TextView) findViewById(R.id.empty);
        // The empty view appears whenever the adapter has no rows, so the loading, no-data and
        // error texts written to it act as the list's status line.
        stationListView.setEmptyView(emptyStationView);
        stationListView.setDrawingListUnderStickyHeader(true);
        stationListView.setAreHeadersSticky(true);
        stationAdapter = new StationAdapter(this, stationList);
        stationListView.setAdapter(stationAdapter);


        routeListView = (StickyListHeadersListView) findViewById(R.id.routeListView);
        routeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The result combines the station stored by the last station click with the route
                // row tapped now.
                BaseVo item = (BaseVo) parent.getItemAtPosition(position);

                Intent i = new Intent();
                //station
                i.putExtra("REGION", region);
                i.putExtra("STATION_ID", stationId);
                i.putExtra("STATION_ID_SUB", stationIdSub);
                i.putExtra("STATION_QR", stationQr);
                i.putExtra("STATION_NAME", stationName);
                i.putExtra("STATION_AREA", stationArea);
                i.putExtra("STATION_TYPE", stationType);
                i.putExtra("STATION_TEMP", stationTemp);

                //route
                i.putExtra("STATION_ORD", TextUtils.isEmpty(item.getStationOrder()) ? "" : item.getStationOrder());
                i.putExtra("ROUTE_TYPE", TextUtils.isEmpty(item.getRouteType()) ? "" : item.getRouteType());
                i.putExtra("ROUTE_ID", TextUtils.isEmpty(item.getRouteId()) ? "" : item.getRouteId());
                i.putExtra("ROUTE_ID_SUB", TextUtils.isEmpty(item.getRouteIdSub()) ? "" : item.getRouteIdSub());
                i.putExtra("ROUTE_NUMBER", TextUtils.isEmpty(item.getRouteNumber()) ? "" : item.getRouteNumber());
                i.putExtra("ROUTE_NUMBER_SUB", TextUtils.isEmpty(item.getRouteNumberSub()) ? "" : item.getRouteNumberSub());
                i.putExtra("ROUTE_CLASS", TextUtils.isEmpty(item.getRouteClass()) ? "" : item.getRouteClass());
                i.putExtra("ROUTE_DIRECTION", TextUtils.isEmpty(item.getRouteDirection()) ? "" : item.getRouteDirection());
                i.putExtra("ROUTE_AREA", TextUtils.isEmpty(item.getRouteArea()) ? "" : item.getRouteArea());
                i.putExtra("DISTANCE", TextUtils.isEmpty(item.getDistance()) ? "" : item.getDistance());
                i.putExtra("DRIVING_COUNT", TextUtils.isEmpty(item.getDrivingCount()) ? "" : item.getDrivingCount());
                i.putExtra("WEEK_INTERVAL", TextUtils.isEmpty(item.getWeekInterval()) ? "" : item.getWeekInterval());
                i.putExtra("SATUR_INTERVAL", TextUtils.isEmpty(item.getSaturInterval()) ? "" : item.getSaturInterval());
                i.putExtra("HOLI_INTERVAL", TextUtils.isEmpty(item.getHoliInterval()) ? "" : item.getHoliInterval());
                i.putExtra("START_STATIONID", TextUtils.isEmpty(item.getStartStationId()) ? "" : item.getStartStationId());
                i.putExtra("START_STATION", TextUtils.isEmpty(item.getStartStation()) ? "" : item.getStartStation());
                i.putExtra("LAST_STATIONID", TextUtils.isEmpty(item.getLastStationId()) ? "" : item.getLastStationId());
                i.putExtra("LAST_STATION", TextUtils.isEmpty(item.getLastStation()) ? "" : item.getLastStation());
                i.putExtra("TURN_STATIONID", TextUtils.isEmpty(item.getTurnStationId()) ? "" : item.getTurnStationId());
                i.putExtra("TURN_STATION", TextUtils.isEmpty(item.getTurnStation()) ? "" : item.getTurnStation());
                i.putExtra("ROUTE_TEMP", TextUtils.isEmpty(item.getRouteTemp()) ? "" : item.getRouteTemp());

                // RESULT_OK with the Intent goes back to the activity that started this one, and
                // finish closes the list.
                setResult(RESULT_OK, i);
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });

        emptyRouteView = (TextView) findViewById(R.id.emptyRoute);
        routeListView.setEmptyView(emptyRouteView);
        routeListView.setDrawingListUnderStickyHeader(true);
        routeListView.setAreHeadersSticky(true);
        // Hides the keyboard whenever the route list starts or stops scrolling. onScroll is left
        // empty.
        routeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        routeAdapter = new StationRealAdapter(this, routeList);
        routeListView.setAdapter(routeAdapter);

        // Sends one analytics screen view, named by TAG, per creation.
        Tracker mTracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerId.APP_TRACKER);
        mTracker.setScreenName(TAG);
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The ad manager's lifecycle is forwarded in onResume, onPause and onDestroy. AdsHandler
        // receives its result messages.
        adsManager = new AdlibManager(CommonUtil.getAdlibManagerKey(this));
        adsManager.onCreate(this);
        setAdsContainer(R.id.ads);
        adsManager.setAdsHandler(new AdsHandler(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.schedule_dialog_list, menu);

        // Expanding the search action and un-iconifying it opens the search field as soon as the
        // menu appears.
        menu.findItem(R.id.ic_action_search).expandActionView();
        mSearchView = (SearchView) menu.findItem(R.id.ic_action_search).getActionView();
        mSearchView.setQueryHint(getString(R.string.msg_station_check));
        mSearchView.setOnQueryTextListener(queryListener);
        mSearchView.setIconified(false);

        // Swaps the background of the SearchView's internal search_plate view.
        mSearchView.findViewById(R.id.search_plate).setBackgroundResource(
                R.drawable.textfield_searchview_holo_light);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppLog.info(TAG, "onDestroy");

        // Stops the ad manager before the worker threads are handled below.
        adsManager.onDestroy(this);

        // Each live worker has its error text cleared before the interrupt. A cancel code that
        // still arrives then shows the no-data text, not a leftover message.
        if (_stationThread != null) {
            if (_stationThread.isAlive()) {
                AppLog.info(TAG, "_stationThread not null");
                stationError = "";
                _stationThread.interrupt();
            }
        }
        if (stationNameThread != null) {
            if (stationNameThread.isAlive()) {
                AppLog.info(TAG, "_stationNameThread not null");
                stationNameError = "";
                stationNameThread.interrupt();
            }
        }
        if (searchStationIdThread != null) {
            if (searchStationIdThread.isAlive()) {
                AppLog.info(TAG, "_searchStationIdThread not null");
                stationIdError = "";
                searchStationIdThread.interrupt();
            }
        }
        if (_stationRealThread != null) {
            if (_stationRealThread.isAlive()) {
                AppLog.info(TAG, " _stationRealThread not null");
                stationRealError = "";
                _stationRealThread.interrupt();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                AppLog.info(TAG, "home");
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
                break;
            case R.id.menu_station_search_type:
                AppLog.info(TAG, "menu_station_search_type");
                // Passing false clears the text without submitting it, so switching modes starts
                // from an empty field.
                mSearchView.setQuery("", false);
                // Toggles between name and number entry by changing icon, hint and keyboard type
                // together. The station query itself stays the same in both modes.
                if (searchType == 0) {
                    item.setIcon(R.drawable.ic_custom_action_number);
                    mSearchView.setQueryHint(getString(R.string.msg_stationNumber_check));
                    mSearchView.setInputType(InputType.TYPE_CLASS_NUMBER);
                    searchType = 1;
                } else {
                    item.setIcon(R.drawable.ic_custom_action_hangul);
                    mSearchView.setQueryHint(getString(R.string.msg_stationName_check));
                    mSearchView.setInputType(InputType.TYPE_CLASS_TEXT);
                    searchType = 0;
                }
                break;

        }
        // The item still goes to the superclass after the switch has handled it.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.info(TAG, "onPause");
        adsManager.onPause(this);

        // Interrupts every worker still alive while the activity is paused, clearing its error
        // text first so any resulting cancel code shows no data.
        if (_stationThread != null) {
            if (_stationThread.isAlive()) {
                AppLog.info(TAG, "_stationThread not null");
                stationError = "";
                _stationThread.interrupt();
            }
        }
        if (stationNameThread != null) {
            if (stationNameThread.isAlive()) {
                AppLog.info(TAG, "_stationNameThread not null");
                stationNameError = "";
                stationNameThread.interrupt();
            }
        }
        if (searchStationIdThread != null) {
            if (searchStationIdThread.isAlive()) {
                AppLog.info(TAG, "_searchStationIdThread not null");
                stationIdError = "";
                searchStationIdThread.interrupt();
            }
        }
        if (_stationRealThread != null) {
            if (_stationRealThread.isAlive()) {
                AppLog.info(TAG, " _stationRealThread not null");
                stationRealError = "";
                _stationRealThread.interrupt();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.info(TAG, "onResume");
        adsManager.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports activity start and stop to Google Analytics as a matched pair in onStart and
        // onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Tells the ad manager which layout id to place ads in.
     */
    public void setAdsContainer(int id) {
        adsManager.setAdsContainer(id);
    }

    /**
     * Static with a weak reference so queued ad messages don't keep the activity strongly
     * reachable. Code 1 marks an ad received and -1 a failure; both are only logged. Any exception
     * while logging, such as a msg.obj that is not a String, is swallowed.
     */
    static class AdsHandler extends Handler {
        private final WeakReference<ScheduleDialogList> activityRef;

        AdsHandler(ScheduleDialogList activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        AppLog.info(ScheduleDialogList.TAG, "ScheduleDialogList.java adadad onReceivedAd:" + (String) msg.obj);
                        break;
                    case -1:
                        AppLog.info(ScheduleDialogList.TAG, "ScheduleDialogList.java adadad onFailedAd:" + (String) msg.obj);
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Searches the local station database by name and reports with codes 20 (done), 200
     * (interrupted), 2000 (error) and 20000 (timeout).
     */
    private class StationNameThread extends Thread {
        String queryText;

        public StationNameThread(String query) {
            queryText = query;
        }

        @Override
        public void run() {
            // Cleared at the start of each run so an earlier run's timeout text cannot show for
            // this one.
            stationNameError = "";
            // Schedules the timeout for 10,000 ms. Message 20 removes it on success, and the catch
            // blocks below remove it on failure.
            handler.sendEmptyMessageDelayed(20000, 10000L);
            // Queued before any result message on the same Handler, so the loading text always
            // appears first and the result's text overwrites it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    emptyStationView.setText(R.string.msg_dataing);
                }
            });
            try {
                // The constant-false throw makes the InterruptedException catch legal, since
                // nothing else in the try declares that exception.
                if (false) { throw new InterruptedException(); }
                // stationList changes only while the info database is open. Otherwise message 20
                // shows whatever list was already there.
                if (MainActivity.isInfoOpen) {
                    stationList = MainActivity.dbInfoHelper.selectStationNameList(queryText);
                }

                handler.sendEmptyMessage(20);
            } catch (InterruptedException e) {
                AppLog.info(TAG, "InterruptedException");
                // Code 200 makes ResultCallback clear the list and show stationNameError or the
                // no-data text.
                handler.sendEmptyMessage(200);
                handler.removeMessages(20000);
                e.printStackTrace();
            } catch (Exception e) {
                AppLog.info(TAG, "Exception");
                // Code 2000 makes ResultCallback clear the list, show an error toast and put the
                // error text in the empty view.
                handler.sendEmptyMessage(2000);
                handler.removeMessages(20000);
                e.printStackTrace();
            }

        }
    }

    /**
     * Searches the local station database by station number through selectStationQrList. Its codes
     * are 30, 300, 3000 and a 30000 timeout after 10,000 ms.
     */
    private class SearchStationIdThread extends Thread {
        String queryText;

        public SearchStationIdThread(String query) {
            queryText = query;
        }

        @Override
        public void run() {
            stationIdError = "";
            // The timeout message is queued before the loading text and the query, so it is
            // pending for the whole lookup.
            handler.sendEmptyMessageDelayed(30000, 10000L);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    emptyStationView.setText(R.string.msg_dataing);
                }
            });
            try {
                if (false) { throw new InterruptedException(); }
                if (MainActivity.isInfoOpen) {
                    // Like the name lookup, the list is replaced only while the info database is
                    // open.
                    stationList = MainActivity.dbInfoHelper.selectStationQrList(queryText);
                }

                handler.sendEmptyMessage(30);
            } catch (InterruptedException e) {
                AppLog.info(TAG, "InterruptedException");
                handler.sendEmptyMessage(300);
                handler.removeMessages(30000);
                e.printStackTrace();
            } catch (Exception e) {
                AppLog.info(TAG, "Exception");
                handler.sendEmptyMessage(3000);
                handler.removeMessages(30000);
                e.printStackTrace();
            }

        }
    }

    /**
     * Fetches live route data for the station stored by the last station click. It shows a modal
     * progress dialog and reports with codes 10, 100, 1000 and the 10000 timeout.
     */
    private class StationRealThread extends Thread {
        @Override
        public void run() {
            stationRealError = "";
            // The delay treats AUTO_RELOAD as seconds and allows 10 seconds less. If it were 30,
            // the timeout would fire after 30 * 1000 - 10000 = 20000 ms.
            handler.sendEmptyMessageDelayed(10000,
                    MainActivity.AUTO_RELOAD * 1000 - 10000);
            // Posted before the fetch, so the dialog exists by the time message 10, 100 or 1000 is
            // handled. Those handlers call isShowing on it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    emptyRouteView.setText(R.string.msg_dataing);
                    _progreDialog = new ProgressDialog(ScheduleDialogList.this, 5);
                    _progreDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    // Not cancelable, so only its Cancel button or a result handler closes it.
                    _progreDialog.setCancelable(false);
                    _progreDialog.setMessage(getString(R.string.msg_searching));
                    _progreDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The cancel text is stored before the interrupt so that
                                    // message 100, if the thread sends it, shows that text instead
                                    // of the no-data text.
                                    stationRealError = getString(R.string.msg_cancel);
                                    if (_stationRealThread != null) {
                                        if (_stationRealThread.isAlive()) {
                                            _stationRealThread.interrupt();
                                        }
                                    }
                                }
                            }
                    );
                    _progreDialog.show();
                }
            });
            try {
                if (false) { throw new InterruptedException(); }
                // The region code picks the parser. "001" needs only stationQr, "002" and "003"
                // take stationId with stationIdSub, and any other code uses stationId alone. A
                // null region makes the String switch throw NullPointerException, which ends in
                // the generic catch and code 1000.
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
                // Code 10 tells ResultCallback to close the dialog, cancel the timeout and show
                // routeList.
                handler.sendEmptyMessage(10);
            } catch (InterruptedException e) {
                AppLog.info(TAG, "InterruptedException");
                handler.sendEmptyMessage(100);
                handler.removeMessages(10000);
                e.printStackTrace();
            } catch (UnknownHostException e) {
                AppLog.info(TAG, "UnknownHostException");
                stationRealError = getString(R.string.msg_network_check);
                handler.sendEmptyMessage(100);
                handler.removeMessages(10000);
                e.printStackTrace();
            } catch (ApiException e) {
                AppLog.info(TAG, "AAA " + ApiErrorMessages.getErrorMessage(e.getMessage()));
                stationRealError = ApiErrorMessages.getErrorMessage(e.getMessage());
                handler.sendEmptyMessage(100);
                handler.removeMessages(10000);
            } catch (Exception e) {
                AppLog.info(TAG, "Exception");
                handler.sendEmptyMessage(1000);
                handler.removeMessages(10000);
                e.printStackTrace();
            }

        }
    }

    /**
     * The station search both query callbacks use. It calls selectStationListNotMetro and reports
     * with codes 50, 500, 5000 and a 50000 timeout after 10,000 ms.
     */
    private class StationThread extends Thread {
        String queryText;

        public StationThread(String query) {
            queryText = query;
        }

        @Override
        public void run() {
            stationError = "";
            handler.sendEmptyMessageDelayed(50000, 10000L);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    emptyStationView.setText(R.string.msg_dataing);
                }
            });
            try {
                if (false) { throw new InterruptedException(); }
                // As with the interrupt case, the constant-false throw lets the
                // UnknownHostException catch compile.
                if (false) { throw new UnknownHostException(); }
                AppLog.info(TAG, "MainActivity.isInfoOpen222 " + MainActivity.isInfoOpen);
                // Logged just before the check because the query runs only when the info database
                // is open.
                if (MainActivity.isInfoOpen) {
                    stationList = MainActivity.dbInfoHelper.selectStationListNotMetro(queryText);
                }

                handler.sendEmptyMessage(50);
            } catch (InterruptedException e) {
                AppLog.info(TAG, "InterruptedException");
                handler.sendEmptyMessage(500);
                handler.removeMessages(50000);
                e.printStackTrace();
            } catch (UnknownHostException e) {
                AppLog.info(TAG, "UnknownHostException");
                stationNameError = getString(R.string.msg_network_check);
                handler.sendEmptyMessage(500);
                handler.removeMessages(50000);
                e.printStackTrace();
            } catch (Exception e) {
                AppLog.info(TAG, "Exception");
                handler.sendEmptyMessage(5000);
                handler.removeMessages(50000);
                e.printStackTrace();
            }

        }
    }

    /**
     * Runs on the main thread for every code the workers and timeouts send. It returns true so the
     * Handler does not also call its own handleMessage.
     */
    class ResultCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Station search finished. Cancels its pending timeout and hands the new list to
                // the adapter. The no-data text is set only for an empty result; otherwise the
                // list hides the empty view.
                case 50:
                    AppLog.info(TAG, "okOkokOkokOkokOkokOkokOk");
                    handler.removeMessages(50000);
                    stationAdapter.updateArrayList(stationList);
                    if (stationList.size() <= 0) {
                        emptyStationView.setText(R.string.msg_no_data);
                    }
                    break;
                // The timeout only interrupts a thread that is still alive and stores the timeout
                // text. The visible result comes from the cancel code the interrupted thread sends
                // back.
                case 50000:
                    AppLog.info(TAG, "timeout timeouttimeouttimeout");
                    if (_stationThread != null) {
                        if (_stationThread.isAlive()) {
                            stationError = getString(R.string.msg_timeout);
                            _stationThread.interrupt();
                        }
                    }
                    break;
                // Interrupted or cancelled search: the list is emptied, and a stored error wins
                // over the generic no-data text.
                case 500:
                    AppLog.info(TAG, "InterruptedException cancel timeout");
                    stationList.clear();
                    stationAdapter.updateArrayList(stationList);
                    if (TextUtils.isEmpty(stationError)) {
                        emptyStationView.setText(R.string.msg_no_data);
                    } else {
                        emptyStationView.setText(stationError);
                    }
                    break;
                // An unexpected failure interrupts the thread if it still runs, empties the list
                // and reports the error both as a toast and in the empty view.
                case 5000:
                    AppLog.info(TAG, "Exception error ");
                    if (_stationThread != null) {
                        if (_stationThread.isAlive()) {
                            _stationThread.interrupt();
                        }
                    }
                    stationList.clear();
                    stationAdapter.updateArrayList(stationList);
                    if (mToast == null) {
                        mToast = Toast.makeText(ScheduleDialogList.this, R.string.msg_error,
                                Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(R.string.msg_error);
                    }
                    mToast.show();
                    emptyStationView.setText(R.string.msg_error);
                    break;
                // Name lookup finished; handled the same way as the station search, with its own
                // timeout code removed.
                case 20:
                    AppLog.info(TAG, "okOkokOkokOkokOkokOkokOk");
                    handler.removeMessages(20000);
                    stationAdapter.updateArrayList(stationList);
                    if (stationList.size() <= 0) {
                        emptyStationView.setText(R.string.msg_no_data);
                    }
                    break;

                // Name lookup timeout: sets stationNameError and interrupts the lookup only if it
                // is still alive.
                case 20000:
                    AppLog.info(TAG, "timeout timeouttimeouttimeout");
                    if (stationNameThread != null) {
                        if (stationNameThread.isAlive()) {
                            stationNameError = getString(R.string.msg_timeout);
                            stationNameThread.interrupt();
                        }
                    }
                    break;

                // Name lookup cancelled: empties the list and shows stationNameError when set,
                // otherwise the no-data text.
                case 200:
                    AppLog.info(TAG, "InterruptedException cancel timeout");
                    stationList.clear();
                    stationAdapter.updateArrayList(stationList);
                    if (TextUtils.isEmpty(stationNameError)) {
                        emptyStationView.setText(R.string.msg_no_data);
                    } else {
                        emptyStationView.setText(stationNameError);
                    }
                    break;

                // Name lookup failure: the same cleanup and error toast as the station search
                // failure.
                case 2000:
                    AppLog.info(TAG, "Exception error ");
                    if (stationNameThread != null) {
                        if (stationNameThread.isAlive()) {
                            stationNameThread.interrupt();
                        }
                    }
                    stationList.clear();
                    stationAdapter.updateArrayList(stationList);
                    if (mToast == null) {
                        mToast = Toast.makeText(ScheduleDialogList.this, R.string.msg_error,
                                Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(R.string.msg_error);
                    }

                    mToast.show();
                    emptyStationView.setText(R.string.msg_error);
                    break;

                // Number lookup finished; the new list is shown the same way as for a name lookup.
                case 30:
                    AppLog.info(TAG, "okOkokOkokOkokOkokOkokOk");
                    handler.removeMessages(20000);
                    stationAdapter.updateArrayList(stationList);
                    if (stationList.size() <= 0) {
                        emptyStationView.setText(R.string.msg_no_data);
                    }
                    break;

                // Number lookup timeout: stores the timeout text and interrupts the live lookup.
                case 30000:
                    AppLog.info(TAG, "timeout timeouttimeouttimeout");
                    if ((searchStationIdThread != null ? true : false)
                            & searchStationIdThread.isAlive()) {
                        stationIdError = getString(R.string.msg_timeout);
                        searchStationIdThread.interrupt();
                    }
                    break;

                // Number lookup cancelled: stationIdError, when set, replaces the no-data text.
                case 300:
                    AppLog.info(TAG, "InterruptedException cancel timeout");
                    AppLog.info(TAG, "kkkkkkkkkkkkkk444444444444 " + stationIdError);
                    stationList.clear();
                    stationAdapter.updateArrayList(stationList);
                    if (TextUtils.isEmpty(stationIdError)) {
                        emptyStationView.setText(R.string.msg_no_data);
                    } else {
                        emptyStationView.setText(stationIdError);
                    }
                    break;

                // Number lookup failure: interrupts, empties the list and shows the error toast
                // and text.
                case 3000:
                    AppLog.info(TAG, "Exception error ");
                    if ((searchStationIdThread != null ? true : false)
                            & searchStationIdThread.isAlive()) {
                        searchStationIdThread.interrupt();
                    }
                    stationList.clear();
                    stationAdapter.updateArrayList(stationList);
                    if (mToast == null) {
                        mToast = Toast.makeText(ScheduleDialogList.this, R.string.msg_error,
                                Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(R.string.msg_error);
                    }

                    mToast.show();
                    emptyStationView.setText(R.string.msg_error);
                    break;

                // Live routes arrived. Closes the dialog, cancels the timeout and shows the
                // routes. The keyboard is hidden only when at least one route came back, and any
                // exception from hideKeyboard is ignored.
                case 10:
                    AppLog.info(TAG, "okOkokOkokOkokOkokOkokOk");
                    if (_progreDialog.isShowing()) {
                        _progreDialog.dismiss();
                    }
                    handler.removeMessages(10000);
                    routeAdapter.updateArrayListUp(routeList);
                    if (routeList.size() > 0) {
                        try {
                            hideKeyboard();
                        } catch (Exception e) {

                        }
                    } else {
                        emptyRouteView.setText(R.string.msg_no_data);
                    }
                    break;
                // Live-route timeout: stores the timeout text and interrupts the fetch. The dialog
                // is then closed by message 100 or 1000 from the thread.
                case 10000:
                    AppLog.info(TAG, "timeout timeouttimeouttimeout");
                    if (_stationRealThread != null) {
                        if (_stationRealThread.isAlive()) {
                            stationRealError = getString(R.string.msg_timeout);
                            _stationRealThread.interrupt();
                        }
                    }
                    break;
                // Interrupted, cancelled, network or API failure. Closes the dialog, empties the
                // route list and shows stationRealError when set, otherwise the no-data text.
                case 100:
                    AppLog.info(TAG, "InterruptedException cancel timeout");
                    if (_progreDialog.isShowing()) {
                        _progreDialog.dismiss();
                    }
                    routeList.clear();
                    routeAdapter.updateArrayListUp(routeList);
                    if (TextUtils.isEmpty(stationRealError)) {
                        emptyRouteView.setText(R.string
                                .msg_no_data);
                    } else {
                        emptyRouteView.setText(stationRealError);
                    }
                    break;

                // Unexpected live-route failure: closes the dialog, interrupts a still-running
                // fetch, empties the route list and shows the error toast and text.
                case 1000:
                    AppLog.info(TAG, "Exception error ");
                    if (_progreDialog.isShowing()) {
                        _progreDialog.dismiss();
                    }
                    if (_stationRealThread != null) {
                        if (_stationRealThread.isAlive()) {
                            _stationRealThread.interrupt();
                        }
                    }
                    routeList.clear();
                    routeAdapter.updateArrayListUp(routeList);
                    if (mToast == null) {
                        mToast = Toast.makeText(ScheduleDialogList.this, R.string.msg_error,
                                Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(R.string.msg_error);
                    }

                    mToast.show();
                    emptyRouteView.setText(R.string.msg_error);
                    break;
            }
            return true;
        }
    }
}
