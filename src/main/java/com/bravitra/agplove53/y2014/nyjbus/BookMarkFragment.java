/*
 * Shows the user's saved bookmarks in a swipe-to-refresh list and keeps route-at-station bookmarks
 * updated with live arrival data. Each load runs on SearchBookMarkThread, which reads the
 * bookmarks from MainActivity.dbUserHelper and reports to the UI only through message codes on the
 * shared handler: 10 for success, 100 for an interrupted load, 1000 for a failure and 10000 for a
 * five-second timeout. A successful load with bookmarks may start a Timer whose task launches one
 * RouteRealTimeTask per "routeId_stationId" bookmark, and each result is written back onto the
 * bookmark with the same save key before the adapter is refreshed. Resume, swipe and the reload
 * button all stop the timer before loading again, while pause and destroy stop it and interrupt
 * the load. Tapping an item opens a screen chosen by its save type, and a long press offers
 * renaming or removing it in the database.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bravitra.agplove53.y2014.nyjbus.adapter.BookMarkAdapter;
import com.bravitra.agplove53.y2014.nyjbus.exception.ApiErrorMessages;
import com.bravitra.agplove53.y2014.nyjbus.exception.ApiException;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.fab.FloatingActionButton;
import com.bravitra.agplove53.y2014.nyjbus.parser.BusDataParser;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is its own listener for swipe refresh, both floating buttons and list taps and long
 * presses, so one instance handles every user action on the screen.
 */
public class BookMarkFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Log tag for every AppLog call in this class; being public and static, other classes can read
     * it too.
     */
    public static String TAG = "BookMark";

    /**
     * Built in onCreateView over the current bookMarks list; later loads hand it the new list
     * through updateArrayList, and live results call notifyDataSetChanged.
     */
    BookMarkAdapter adapter;
    SharedPreferences preferences;
    /**
     * Built in the constructor, so its callback runs on the looper of the thread that constructed
     * the fragment; SearchBookMarkThread reaches the UI only through it.
     */
    Handler handler;
    View rootView;
    TextView emptyView;
    SwipeRefreshLayout refreshLayout;
    ListView listView;
    /**
     * Replaced as a whole by SearchBookMarkThread on each load, read by the timer task, and
     * updated entry by entry when live results arrive, matched by save key rather than by index.
     */
    ArrayList<BaseVo> bookMarks = new ArrayList<>();

    /**
     * Static and shared by all instances: onCreateView creates it with empty text, and later error
     * paths reuse it through setText instead of making a new toast each time.
     */
    public static Toast mToast = null;
    SearchBookMarkThread searchThread;
    /**
     * Holds only the most recently started task; earlier tasks from the same timer tick are not
     * referenced, so stopAutoRefresh can cancel only this one.
     */
    RouteRealTimeTask routeTask;
    /**
     * Set together with searchTask by startAutoRefresh and cleared together by stopAutoRefresh; a
     * cancelled Timer cannot be scheduled again, so each start builds a new one.
     */
    Timer refreshTimer;
    TimerTask searchTask;
    /**
     * The 10000 message sets it to the timeout text just before interrupting the load; the load
     * itself, onPause and onDestroy clear it. Message 100 shows it when it is non-empty and shows
     * the no-bookmarks text otherwise.
     */
    String errorMessage = "";

    /**
     * The handler is created here, before any view exists, so it is ready as soon as the first
     * load starts.
     */
    public BookMarkFragment() {
        handler = new Handler(new IncomingHandlerCallback());
    }

    /**
     * A running timer is stopped first, as this method overwrites refreshTimer and searchTask and
     * a timer left running would go on firing with no reference to cancel it.
     */
    private void startAutoRefresh() {
        stopAutoRefresh();

        // Runs on the Timer's own background thread, not the UI thread; it only starts AsyncTasks,
        // whose results are applied on the UI thread.
        searchTask = new TimerTask() {
            @Override
            public void run() {
                AppLog.i(TAG, "BookMark.java | run (line 447) | 실시간 정보 조회 시작");

                // 환경설정
                String option = preferences.getString("BOOKMARKSEARCH_YN", "Y");
                AppLog.i(TAG, "IncomingHandlerCallback.java | handleMessage (line 381) | " + option);

                // 데이터
                for (int i = 0; i < bookMarks.size(); i++) {
                    BaseVo vo = bookMarks.get(i);

                    // 노선정류장
                    if ("routeId_stationId".equals(vo.getSaveType())) {
                        AppLog.i(TAG, "IncomingHandlerCallback.java | handleMessage (line 316) | " + i);
                        callRouteRealTimeTask(vo);
                    }

                }
            }
        };

        refreshTimer = new Timer();
        // schedule(task, delay, period) waits 1000 ms for the first run and then waits the period
        // between the end of one run and the next; with AUTO_RELOAD at 30, runs happen at about 1
        // s, 31 s, 61 s and so on. A period of zero or less makes schedule throw
        // IllegalArgumentException.
        refreshTimer.schedule(searchTask, 1000L, MainActivity.AUTO_RELOAD * 1000);
    }

    /**
     * Each step checks for null, so calling it when nothing runs does nothing; it is called before
     * every reload and in onPause and onDestroy.
     */
    private void stopAutoRefresh() {
        if (refreshTimer != null) {
            // cancel discards all scheduled runs and lets a run in progress finish; purge then
            // drops the cancelled tasks from the timer's queue.
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }

        if (searchTask != null) {
            searchTask.cancel();
            searchTask = null;
        }

        // cancel(true) may interrupt the fetch thread; a cancelled task gets onCancelled instead
        // of onPostExecute, so its result is never written to the list.
        if (routeTask != null) {
            if (!routeTask.isCancelled()) {
                routeTask.cancel(true);
            }
        }
    }

    /**
     * 실시간 노선 데이터를 위한 Task 호출
     */
    public void callRouteRealTimeTask(BaseVo bookMark) {
        routeTask = new RouteRealTimeTask();
        if (routeTask != null) {
            // On API 11 and later a plain execute runs AsyncTasks one after another on a shared
            // serial executor; THREAD_POOL_EXECUTOR lets the fetches for several bookmarks run at
            // the same time. The else branch covers versions below 11.
            if (Build.VERSION.SDK_INT >= 11) {
                routeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bookMark);
            } else {
                routeTask.execute(bookMark);
            }
        }
    }

    /**
     * 노선 실시간 데이터 조회를 위한 worker thread
     */
   private class RouteRealTimeTask extends AsyncTask<BaseVo, String, BaseVo> {

        /**
         * The AsyncTask callbacks only forward to fetch, reportProgress and applyResult; fetch
         * runs on a worker thread and applyResult on the UI thread.
         */
        @Override
        protected BaseVo doInBackground(BaseVo... _vos) {
            return fetch(_vos);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppLog.i(TAG, "routeRealTimeTask.java | onPreExecute (line 516) | routeRealTimeTask 시작");
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            reportProgress(progress);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            AppLog.i(TAG, "routeRealTimeTask.java | onCancelled (line 653) | abcd");
        }

        @Override
        protected void onPostExecute(BaseVo result) {
            applyResult(result);
        }

        /**
         * Only the first argument is used. The returned BaseVo always carries the request's save
         * key, so applyResult can find the bookmark even when the fetch fails.
         */
        protected BaseVo fetch(final BaseVo... _vos) {

            // Starts as an empty list so that a failed fetch still hands applyResult a list of
            // size 0, which clears the bookmark's arrival fields.
            ArrayList<BaseVo> items = new ArrayList<>();
            BaseVo vo = _vos[0];
            BaseVo ret = new BaseVo();

            ret.setSaveKey(vo.getSaveKey());

            try {

                String region = vo.getRegion();
                String stationId = vo.getStationId();
                String routeId = vo.getRouteId();
                String routeIdSub = vo.getRouteIdSub();
                String stationOrd = vo.getStationOrder();
                String routeNumber = vo.getRouteNumber();
                String vehicleId1 = vo.getVehicleId1();

                AppLog.i(TAG, "abcd routeRealTimeThread.java | run (line 861) 호출 시작 | " + " " + vo.getSaveKey() + " : " + vo.getRouteNumber());

                // If this call throws, items keeps the empty list and the -111 codes below are
                // never set.
                items = BusDataParser.nyjStationRealOnly(stationId, routeId, routeIdSub, routeNumber);
                // -111 marks both arrival slots as fetched without error; the catch blocks use
                // -777 for ApiException and -888 for any other exception, with the same generic
                // error text in both slots.
                ret.setErrorType1("-111");
                ret.setErrorMessage1("");
                ret.setErrorType2("-111");
                ret.setErrorMessage2("");

            } catch (final ApiException e) {
                AppLog.i(TAG, "routeRealTimeTask.java | doInBackground (line 602) | " + ApiErrorMessages.getErrorMessage(e.getMessage()));

                ret.setErrorType1("-777");
                ret.setErrorType2("-777");

                // getContext can return null once the fragment has lost its activity, so a
                // hard-coded fallback text is used then.
                if (getContext() != null) {
                    ret.setErrorMessage1(getContext().getString(R.string.msg_error));
                    ret.setErrorMessage2(getContext().getString(R.string.msg_error));
                } else {
                    ret.setErrorMessage1("오류가 발생 하였습니다.");
                    ret.setErrorMessage2("오류가 발생 하였습니다.");
                }

                return ret;
            } catch (Exception e) {

                AppLog.i(TAG, "routeRealTimeTask.java | doInBackground (line 608) | " + e.getMessage());

                ret.setErrorType1("-888");
                ret.setErrorType2("-888");

                if (getContext() != null) {
                    ret.setErrorMessage1(getContext().getString(R.string.msg_error));
                    ret.setErrorMessage2(getContext().getString(R.string.msg_error));
                } else {
                    ret.setErrorMessage1("오류가 발생 하였습니다.");
                    ret.setErrorMessage2("오류가 발생 하였습니다.");
                }

                return ret;

            } finally {

                // finally runs before any of the three returns, so every result carries a list;
                // after a failure it is the empty list.
                ret.setList(items);

            }

            return ret;
        }

        protected void reportProgress(String... progress) {
            super.onProgressUpdate(progress);
        }

        /**
         * Runs on the UI thread once the fetch is done: calls the base onPostExecute, then copies
         * the first parsed item onto the bookmark with the same save key.
         */
        protected void applyResult(BaseVo _vo) {
            super.onPostExecute(_vo);
            AppLog.i(TAG, "routeRealTimeTask.java | onPostExecute (line 627) | ");

            int size;
            BaseVo ds;

            String st1 = "", cp1 = "", at1 = "", li1 = "";
            String st2 = "", cp2 = "", at2 = "", li2 = "";

            ArrayList<BaseVo> items = _vo.getList();
            size = items.size();

            // Only the first parsed item is used, and each null or empty field becomes "" so the
            // bookmark never keeps a value from the previous tick. Example: an empty result list
            // leaves all eight strings as "".
            if (size > 0) {
                ds = items.get(0);

                st1 = TextUtils.isEmpty(ds.getStationName1()) ? "" :  ds.getStationName1();
                cp1 = TextUtils.isEmpty(ds.getCurrentPosition1()) ? "" : ds.getCurrentPosition1();
                at1 = TextUtils.isEmpty(ds.getArrivalTime1()) ? "" : ds.getArrivalTime1();
                li1 = TextUtils.isEmpty(ds.getIsLast1()) ? "" : ds.getIsLast1();

                st2 = TextUtils.isEmpty(ds.getStationName2()) ? "" :  ds.getStationName2();
                cp2 = TextUtils.isEmpty(ds.getCurrentPosition2()) ? "" : ds.getCurrentPosition2();
                at2 = TextUtils.isEmpty(ds.getArrivalTime2()) ? "" : ds.getArrivalTime2();
                li2 = TextUtils.isEmpty(ds.getIsLast2()) ? "" : ds.getIsLast2();
            }

            int idx = 0;
            for (; idx < bookMarks.size(); idx++) {

                BaseVo vo = bookMarks.get(idx);

                // Matching by save key keeps the update on the right row even if the list was
                // reloaded, reordered or shortened while the fetch ran; if no bookmark matches,
                // the result is dropped but the adapter is still notified.
                boolean isEqual = _vo.getSaveKey().equals(vo.getSaveKey());

                if (isEqual) {
                    AppLog.i(TAG, "abcd callRouteRealTimeTask.java | onPostExecute (line 683) | 크기 입력 중 "
                            + _vo.getSaveKey() + " : "
                            + vo.getRouteNumber() + " : "
                            + st1 + " : "
                            + at1
                    );

                    // Error codes and messages are copied too, so a failed fetch leaves that
                    // bookmark with empty arrival fields and the error text.
                    vo.setErrorType1(_vo.getErrorType1());
                    vo.setErrorMessage1(_vo.getErrorMessage1());
                    vo.setErrorType2(_vo.getErrorType2());
                    vo.setErrorMessage2(_vo.getErrorMessage2());
                    vo.setStationName1(st1);
                    vo.setCurrentPosition1(cp1);
                    vo.setArrivalTime1(at1);
                    vo.setIsLast1(li1);
                    vo.setStationName2(st2);
                    vo.setCurrentPosition2(cp2);
                    vo.setArrivalTime2(at2);
                    vo.setIsLast2(li2);

                    // Save keys are treated as unique: only the first match is updated.
                    break;

                }
            }

            // Redraws the list after the matching bookmark's fields were changed in place.
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * 즐겨 찾기 데이터 조회를 위한 worker thread
     */
    private class SearchBookMarkThread extends Thread {
        /**
         * Runs off the UI thread and reports only through the handler; the delayed 10000 message
         * queued below fires after 5000 ms unless a success or failure message removes it first.
         */
        @Override
        public void run() {
            // Cleared first so that a timeout text left by an earlier load is not shown for this
            // one.
            errorMessage = "";

            // 5초 후 타임아웃 메시지
            handler.sendEmptyMessageDelayed(10000, 5000L);

            // Views may only be touched on the handler's thread, so the loading text and spinner
            // are posted instead of set from this worker thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    emptyView.setText(R.string.msg_dataing);
                    refreshLayout.setRefreshing(true);
                }
            });

            try {

                // 즐겨찾기 데이터 조회
                if (MainActivity.isUserOpen) {
                    // Replaces the list reference from this worker thread; the UI sees the new
                    // list only when message 10 passes it to the adapter. When the user database
                    // is not open the old list is kept and still reported as success.
                    bookMarks = MainActivity.dbUserHelper.selectBookMark();
                }

                handler.sendEmptyMessage(10);
            } catch (InterruptedException ie) {
                AppLog.i(TAG, "InterruptedException");
                // Both failure paths also remove the pending timeout, so it cannot fire after the
                // load has already ended.
                handler.sendEmptyMessage(100);
                handler.removeMessages(10000);
                ie.printStackTrace();
                ie.printStackTrace();
            } catch (Exception e) {
                AppLog.i(TAG, "Exception");
                handler.sendEmptyMessage(1000);
                handler.removeMessages(10000);
                e.printStackTrace();
            }
        }
    }

    /**
     * 스레드 데이터 동기화를 위한 핸들러
     */
    class IncomingHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {

            // Every message, the timeout included, turns the spinner off first.
            refreshLayout.setRefreshing(false);

            switch (msg.what) {
                case 10: // 조회 성공

                    AppLog.i(TAG, "okOkokOkokOkokOkokOkokOk");
                    // Removes the pending timeout so it does not fire for a load that has already
                    // finished.
                    handler.removeMessages(10000);
                    adapter.updateArrayList(bookMarks);

                    if (bookMarks.size() > 0) {

                        // 환경설정
                        String option = preferences.getString("BOOKMARKSEARCH_YN", "Y");
                        AppLog.i(TAG, "IncomingHandlerCallback.java | handleMessage (line 360) | " + option);

                        // Auto refresh starts only after a load succeeds with at least one
                        // bookmark and the option is "Y", its default when unset, while the
                        // screen is resumed (onResume loads again).
                        if ("Y".equals(option) && isResumed()) {
                            AppLog.i(TAG, "cccc IncomingHandlerCallback.java | handleMessage (line 383) | YYYYYYY");
                            startAutoRefresh();
                        } else {
                            AppLog.i(TAG, "cccc IncomingHandlerCallback.java | handleMessage (line 385) | NNNNNNN");
                            stopAutoRefresh();
                        }
                    } else {
                        // With no bookmarks the timer is neither started nor stopped here; each
                        // caller of callSelectBookMarkThread has already stopped it.
                        emptyView.setText(R.string.msg_bookmark_no);
                    }
                    break;
                // Sent for any exception other than InterruptedException; the list is emptied and
                // the generic error appears both as a toast and in the empty view.
                case 1000: // 조회 중 오류
                    AppLog.i(TAG, "Exception error ");
                    if (searchThread != null & searchThread.isAlive()) {
                        searchThread.interrupt();
                    }

                    bookMarks.clear();
                    adapter.updateArrayList(bookMarks);

                    // The toast is skipped when no context is available, but the empty view text
                    // is still set.
                    if (getContext() != null) {
                        if (mToast == null) {
                            mToast = Toast.makeText(getContext(),
                                    R.string.msg_error,
                                    Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(R.string.msg_error);
                        }
                        mToast.show();
                    }
                    emptyView.setText(getString(R.string.msg_error));
                    break;
                // Sent when the load ended with InterruptedException. errorMessage decides what
                // the user sees: after a timeout it holds the timeout text, shown as toast and in
                // the empty view; after onPause or onDestroy it was cleared, so only the
                // no-bookmarks text appears.
                case 100: // 조회 중단
                    AppLog.i(TAG, "InterruptedException cancel timeout " + errorMessage);
                    bookMarks.clear();
                    adapter.updateArrayList(bookMarks);

                    if (TextUtils.isEmpty(errorMessage)) {
                        emptyView.setText(R.string.msg_bookmark_no);
                    } else {
                        if (getContext() != null) {
                            if (mToast == null) {
                                mToast = Toast.makeText(getContext(),
                                        errorMessage, Toast.LENGTH_SHORT);
                            } else {
                                mToast.setText(errorMessage);
                            }
                            mToast.show();
                        }

                        emptyView.setText(errorMessage);
                    }
                    break;
                // The timeout only interrupts; the user-facing text comes later, if the interrupt
                // ends the load and it sends 100. When the load has already ended, this message
                // only turns the spinner off.
                case 10000: // 타임아웃
                    AppLog.i(TAG, "timeout timeouttimeouttimeout");
                    if (searchThread != null && searchThread.isAlive()) {
                        errorMessage = getString(R.string.msg_timeout);
                        searchThread.interrupt();
                    }
                    break;
            }

            // Returning true tells the Handler the message is handled, so its own handleMessage is
            // not called.
            return true;
        }
    }

    /**
     * Returns the view's context when the Fragment is detached, otherwise the
     * application context of the host activity; may be null.
     */
    @Override
    public final Context getContext() {

        Context context = null;

        if (isDetached()) {
            // find the rootView reference
            if (getView() != null) {
                context = getView().getContext();
            }
        } else {
            // getActivity() returns null when the fragment has no activity; the resulting
            // NullPointerException is caught here and null is returned.
            try {
                if (getActivity().getApplicationContext() != null)
                    context = getActivity().getApplicationContext();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return context;
    }

    /**
     * Saved state is only logged; nothing is restored from it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Here you have the full Activity
        if (savedInstanceState != null) {
            for (String key : savedInstanceState.keySet()) {
                AppLog.v(TAG, "savedInstanceState key : " + key);
            }
        }
        super.onActivityCreated(savedInstanceState);
        AppLog.i(TAG, "BookMark.java | onActivityCreated (line 196) | ccc");
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        AppLog.i(TAG, "BookMark.java | onAttach (line 101) | ccc");
    }

    @Override
    public void onClick(View view) {
        // The two floating buttons share this listener and are told apart by view id: sort opens
        // BookMarkSort with a slide transition, and reload stops the timer and starts a new load.
        switch (view.getId()) {
            case R.id.ic_action_sort_by_size:
                startActivity(new Intent(getActivity(), BookMarkSort.class));
                getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
                break;
            case R.id.ic_autorenew_white_24dp:
                stopAutoRefresh();
                callSelectBookMarkThread();
                break;
        }
    }

    // Here we create the Fragment with  our root layout
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The shared toast is made here with empty text; the handler and dialog error paths reuse
        // it with setText.
        mToast = Toast.makeText(getContext().getApplicationContext(), "", Toast.LENGTH_SHORT);
        // Mode 0 is MODE_PRIVATE; the "pref" file holds BOOKMARKSEARCH_YN, which decides whether
        // auto refresh starts after a load.
        preferences = getActivity().getSharedPreferences("pref", 0);

        AppLog.i(TAG, "BookMark.java | onCreateView (line 122) | ccc");
        rootView = inflater.inflate(R.layout.activity_book_mark, container, false);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_dark,
            android.R.color.holo_orange_dark, android.R.color.holo_blue_dark,
            android.R.color.holo_red_dark);
        // A swipe calls onRefresh, which reloads the bookmarks.
        refreshLayout.setOnRefreshListener(this);

        listView = (ListView) rootView.findViewById(R.id.list);
        emptyView = (TextView) rootView.findViewById(R.id.empty);

        // The empty view shows while the adapter has no rows, which is where the loading,
        // no-bookmarks, error and timeout texts appear.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setFastScrollEnabled(true);

        adapter = new BookMarkAdapter(getActivity(), bookMarks);
        listView.setAdapter(this.adapter);

        // Both floating buttons get the same styling and send their clicks to onClick.
        FloatingActionButton floatingWhite1 = (FloatingActionButton) rootView.findViewById(R.id.ic_action_sort_by_size);
        floatingWhite1.attachToListView(this.listView);
        floatingWhite1.setColorNormalResId(R.color.fab_normal_color);
        floatingWhite1.setColorPressedResId(R.color.colorControlHighlight);
        floatingWhite1.setImageResource(R.drawable.ic_sort_white_24dp);
        floatingWhite1.setType(1);
        floatingWhite1.setShadow(false);
        floatingWhite1.setOnClickListener(this);

        FloatingActionButton floatingWhite2 = (FloatingActionButton) rootView.findViewById(R.id.ic_autorenew_white_24dp);
        floatingWhite2.attachToListView(this.listView);
        floatingWhite2.setColorNormalResId(R.color.fab_normal_color);
        floatingWhite2.setColorPressedResId(R.color.colorControlHighlight);
        floatingWhite2.setImageResource(R.drawable.ic_autorenew_white_24dp);
        floatingWhite2.setType(1);
        floatingWhite2.setShadow(false);
        floatingWhite2.setOnClickListener(this);

        // The host application must be a GoogleAnalyticsApp or this cast throws
        // ClassCastException; a screen view named "BookMark" is sent each time the view is
        // created.
        GoogleAnalyticsApp application = (GoogleAnalyticsApp) getActivity().getApplication();
        Tracker tracker = application.getTracker(GoogleAnalyticsApp.TrackerId.APP_TRACKER);
        tracker.setScreenName("BookMark");
        tracker.enableAdvertisingIdCollection(true);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.i(TAG, "BookMark.java | onDestroy (line 269) | ccc");
        // A pending timeout would call getString on the detached fragment.
        handler.removeMessages(10000);
        // Stops the timer and the latest live fetch, then interrupts a running load with
        // errorMessage cleared, so that load shows no timeout text.
        stopAutoRefresh();
        if (searchThread != null && searchThread.isAlive()) {
            AppLog.i(TAG, " _searchHistoryThread not null");
            errorMessage = "";
            searchThread.interrupt();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppLog.i(TAG, "BookMark.java | onDetach (line 292) | ccc");
    }

    /**
     * The save type picks the screen: "routeId" opens RouteRealMain, "stationId" opens
     * StationReal, and "routeId_stationId" opens StationRealOnlyMain with both station and route
     * extras. For any other type nothing starts, yet the slide transition is still applied.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        BaseVo vo = (BaseVo) parent.getItemAtPosition(position);
        String sTypes = vo.getSaveType();

        AppLog.i(TAG, "sTypesTypesType " + sTypes);

        Intent i = null;
        if ("routeId".equals(sTypes)) {
            i = new Intent(getActivity(), RouteRealMain.class);

            i.putExtra("REGION", vo.getRegion());
            i.putExtra("ROUTE_TYPE", vo.getRouteType());
            i.putExtra("ROUTE_ID", vo.getRouteId());
            i.putExtra("ROUTE_ID_SUB", vo.getRouteIdSub());
            i.putExtra("ROUTE_NUMBER", vo.getRouteNumber());
            i.putExtra("ROUTE_NUMBER_SUB", vo.getRouteNumberSub());
            i.putExtra("ROUTE_CLASS", vo.getRouteClass());
            i.putExtra("ROUTE_DIRECTION", vo.getRouteDirection());
            i.putExtra("ROUTE_AREA", vo.getRouteArea());
            i.putExtra("ROUTE_TEMP", vo.getRouteTemp());

            startActivity(i);
        } else if ("stationId".equals(sTypes)) {
            i = new Intent(getActivity(), StationReal.class);

            i.putExtra("REGION", vo.getRegion());
            i.putExtra("STATION_ID", vo.getStationId());
            i.putExtra("STATION_ID_SUB", vo.getStationIdSub());
            i.putExtra("STATION_QR", vo.getStationQr());
            i.putExtra("STATION_NAME", vo.getStationName());
            i.putExtra("STATION_AREA", vo.getStationArea());
            i.putExtra("STATION_TYPE", vo.getStationType());
            i.putExtra("STATION_TEMP", vo.getStationTemp());

            startActivity(i);
        } else if ("routeId_stationId".equals(sTypes)) {

            // Besides the station extras, this carries STATION_ORD and the route extras, including
            // the station id, route id, sub id and route number that the live fetch uses.
            i = new Intent(getActivity(), StationRealOnlyMain.class);

            i.putExtra("REGION", vo.getRegion());
            i.putExtra("STATION_ID", vo.getStationId());
            i.putExtra("STATION_ID_SUB", vo.getStationIdSub());
            i.putExtra("STATION_QR", vo.getStationQr());
            i.putExtra("STATION_NAME", vo.getStationName());
            i.putExtra("STATION_AREA", vo.getStationArea());
            i.putExtra("STATION_TYPE", vo.getStationType());
            i.putExtra("STATION_TEMP", vo.getStationTemp());
            i.putExtra("STATION_ORD", vo.getStationOrder());

            i.putExtra("ROUTE_TYPE", vo.getRouteType());
            i.putExtra("ROUTE_ID", vo.getRouteId());
            i.putExtra("ROUTE_ID_SUB", vo.getRouteIdSub());
            i.putExtra("ROUTE_NUMBER", vo.getRouteNumber());
            i.putExtra("ROUTE_NUMBER_SUB", vo.getRouteNumberSub());
            i.putExtra("ROUTE_CLASS", vo.getRouteClass());
            i.putExtra("ROUTE_DIRECTION", vo.getRouteDirection());
            i.putExtra("ROUTE_AREA", vo.getRouteArea());
            i.putExtra("ROUTE_TEMP", vo.getRouteTemp());

            startActivity(i);

        }

        // 애니메이션
        getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Opens a dialog to rename or remove the pressed bookmark. Region and save key identify the
     * database row, and position identifies the in-memory entry for the button callbacks.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   final int position, long id) {

        BaseVo vo = (BaseVo) parent.getItemAtPosition(position);

        final String region = vo.getRegion();
        final String saveKey = vo.getSaveKey();
        final String viewName = vo.getViewName();

        AlertDialog.Builder builder;
        // The styled builder is tried first; if creating it throws, a default builder is used
        // instead.
        try {
            builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        } catch (Exception e) {
            builder = new AlertDialog.Builder(getActivity());
        }
        builder.setTitle(getString(R.string.msg_bookmark_insert));

        // The field starts with the current display name and shows the same name as hint, so
        // clearing it and confirming keeps the old name.
        final EditText editText = new EditText(getActivity());
        editText.setText(viewName);
        editText.setHint(viewName);
        editText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
        editText.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
        builder.setView(editText);
        builder.setPositiveButton(getString(R.string.msg_insert),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String val = editText.getText().toString();
                        // Example: the name is "Home", the field is cleared and confirm is
                        // pressed; val becomes the hint "Home" and the row is rewritten with the
                        // same name.
                        if (TextUtils.isEmpty(val)) {
                            val = editText.getHint().toString();
                        }

                        try {
                            // When the user database is not open nothing changes and no error is
                            // shown.
                            if (MainActivity.isUserOpen) {
                                MainActivity.dbUserHelper.updateBookMarkKey(region, saveKey, val);

                                // The list entry changes only after the database update returns,
                                // so a failed update leaves the list as it was and shows the error
                                // toast.
                                bookMarks.get(position).setViewName(val);
                                adapter.updateArrayList(bookMarks);
                            }
                        } catch (Exception e) {
                            if (mToast == null) {
                                mToast = Toast.makeText(getActivity(),
                                        R.string.msg_error, Toast.LENGTH_SHORT);
                            } else {
                                mToast.setText(R.string.msg_error);
                            }
                            mToast.show();
                            e.printStackTrace();
                        }
                    }
                });
        builder.setNeutralButton(getString(R.string.msg_remove),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (MainActivity.isUserOpen) {
                                // The database row goes first; only if the delete returns is the
                                // same position removed from the list and the adapter refreshed.
                                MainActivity.dbUserHelper.deleteBookMarkKey(region, saveKey);

                                bookMarks.remove(position);
                                adapter.updateArrayList(bookMarks);
                            }
                        } catch (Exception e) {
                            if (mToast == null) {
                                mToast = Toast.makeText(getActivity(),
                                        R.string.msg_error, Toast.LENGTH_SHORT);
                            } else {
                                mToast.setText(R.string.msg_error);
                            }
                            mToast.show();
                            e.printStackTrace();
                        }
                    }
                });
        // Cancel has an empty listener; the dialog closes and nothing changes.
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog alert = builder.create();
        // Clearing these two flags lets the dialog's text field take focus and receive the soft
        // keyboard; SOFT_INPUT_STATE_VISIBLE then opens the keyboard when the dialog appears.
        alert.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        alert.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alert.show();

        // Returning true consumes the long press, so onItemClick does not also run.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog.i(TAG, "BookMark.java | onPause (line 223) | ccc");
        // Leaving the screen stops the timer and the latest live fetch; onResume starts a new
        // load, and only a successful load restarts the timer.
        stopAutoRefresh();

        if (searchThread != null && searchThread.isAlive()) {
            AppLog.i(TAG, " _searchBookMarkThread not null");
            // Cleared so that, if the interrupt ends the load as message 100, the no-bookmarks
            // text appears instead of a timeout toast.
            errorMessage = "";
            searchThread.interrupt();
        }
    }

    @Override
    public void onRefresh() {
        stopAutoRefresh();
        // The spinner the swipe turned on is switched off here, turned back on by the loading
        // thread's posted runnable, and switched off again by the handler's result message.
        refreshLayout.setRefreshing(false);
        callSelectBookMarkThread();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.i(TAG, "BookMark.java | onResume (line 206) | ccc");
        // The timer is stopped before every reload; a load that succeeds starts it again.
        stopAutoRefresh();
        callSelectBookMarkThread();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes one int under "text"; nothing in this class reads it back.
        outState.putInt("text", 0);

        AppLog.i(TAG, "BookMark_onSaveInstanceState");
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLog.i(TAG, "BookMark.java | onStart (line 193) | ccc");
        // Paired with reportActivityStop in onStop, so analytics sees the period in which the host
        // activity is started.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLog.i(TAG, "BookMark.java | onStop (line 247) | ccc");
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }

    /**
     * 즐겨 찾기 데이터 조회를 위한 Task 호출
     */
    public void callSelectBookMarkThread() {
        // A running load is interrupted before the new one starts; searchThread always refers to
        // the newest thread, which the timeout, pause and destroy checks look at.
        if (searchThread != null && searchThread.isAlive()) {
            searchThread.interrupt();
        }
        searchThread = new SearchBookMarkThread();
        // Daemon threads do not keep the JVM from exiting.
        searchThread.setDaemon(true);
        searchThread.start();
    }

}
