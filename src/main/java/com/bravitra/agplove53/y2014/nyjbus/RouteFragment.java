/*
 * Shows a list of bus routes with sticky headers. The list is filled by three kinds of worker
 * thread: the route history from the user database, every route from the info database, or a
 * search of the info database by route number. Each worker replaces the shared routes field and
 * then sends a numeric code to the handler. Code 10, 20 or 30 means success, 100, 200 or 300 means
 * interrupted, 1000, 2000 or 3000 means an exception, and 10000, 20000 or 30000 is a timeout that
 * fires after 5 seconds. The handler updates the adapter, the empty view, the refresh spinner and
 * a toast. Tapping a row opens RouteRealMain and records the route in history. Long-pressing a
 * history row offers to delete it.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bravitra.agplove53.y2014.nyjbus.adapter.RouteAdapter;
import com.bravitra.agplove53.y2014.nyjbus.fab.FloatingActionButton;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The fragment is its own refresh, click, scroll and item listener, so each callback below
 * dispatches on the view or the event instead of on separate listener objects.
 */
public class RouteFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Log tag used by every AppLog call here. It is public static and not final, so other code
     * could reassign it.
     */
    public static String TAG = "Route";

    View rootView;
    TextView emptyView;
    SwipeRefreshLayout refreshLayout;
    ListView listView;

    /**
     * Rows shown by the adapter. Worker threads replace this reference with a new list from the
     * database. The handler then passes the current reference to routeAdapter.updateArrayList, so
     * the adapter sees a new list only through that call.
     */
    ArrayList<BaseVo> routes = new ArrayList<>();

    StickyListHeadersListView stickyListView;

    /**
     * Scroll offset seen by the previous onScroll call, starting at 0. The FAB shows or hides only
     * when the newly computed offset differs from this value.
     */
    private int lastScrollY;

    FloatingActionButton routeFab;

    RouteAdapter routeAdapter;

    /**
     * Static, so every instance of this fragment shares one toast. The handler reuses it with
     * setText when it exists and creates a new one only when it is null.
     */
    public static Toast mToast = null;

    /**
     * Timeout texts for the history, all-routes and search threads. Each thread clears its text
     * when it starts. A timeout fills the text before interrupting the thread. The interrupt case
     * in the handler shows a timeout toast only when the text is non-empty and otherwise shows the
     * no-data message. onPause and onDestroy clear these texts before interrupting.
     */
    String historyMessage = "";
    String allRouteMessage = "";
    String routeMessage = "";

    /**
     * The most recently started thread of each kind. The handler compares incoming messages and
     * aliveness against these references.
     */
    RouteHistoryThread historyThread;
    RouteListAllThread allRouteThread;
    RouteSearchThread routeThread;

    /**
     * Estimates how far the list has scrolled, assuming every row is as tall as the first visible
     * child. For example, first visible position 3, child height 100 and child top -40 give 3*100
     * - (-40) + 0 = 340. The method returns 0 while the list has no children.
     */
    protected int getScrollY() {
        View c = stickyListView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = stickyListView.getFirstVisiblePosition();
        int top = c.getTop();

        int headerHeight = 0;
        // headerHeight is fixed at 0, so sticky headers add nothing to the estimate.
        int i = firstVisiblePosition * c.getHeight() - top + headerHeight;
        return i;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores a fixed 0 under "text". onActivityCreated only logs the keys of the restored
        // bundle and reads no values from it.
        outState.putInt("text", 0);
        AppLog.info(TAG, "Route_onSaveInstanceState");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Logs each restored key before super.onActivityCreated runs. Nothing is read back from
        // the bundle.
        if(savedInstanceState != null) {
            for(String key: savedInstanceState.keySet()) {
                AppLog.info(TAG, "savedInstanceState key : " + key);
            }
        }
        super.onActivityCreated(savedInstanceState);
        AppLog.info(TAG, "Route_onActivityCreated");
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppLog.info(TAG, "Route_onAttach");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        AppLog.info(TAG, "Route_onCreateView");

        rootView = inflater.inflate(R.layout.activity_route, container, false);

        // Creates the shared toast with an empty text on the application context, so later handler
        // cases usually take the setText branch.
        mToast = Toast.makeText(getContext().getApplicationContext(), "", Toast.LENGTH_SHORT);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_dark, android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark, android.R.color.holo_red_dark);
        refreshLayout.setOnRefreshListener(this);

        stickyListView = (StickyListHeadersListView) rootView.findViewById(R.id.list);
        stickyListView.setOnItemClickListener(this);
        stickyListView.setOnItemLongClickListener(this);

        emptyView = (TextView) rootView.findViewById(R.id.empty);
        stickyListView.setEmptyView(emptyView);
        stickyListView.setDrawingListUnderStickyHeader(true);
        stickyListView.setAreHeadersSticky(true);
        // Any touch on the list hides the soft keyboard. Returning false leaves the event
        // unconsumed, so scrolling and item clicks still work.
        stickyListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });
        routeAdapter = new RouteAdapter(getActivity(), routes);
        stickyListView.setAdapter(routeAdapter);
        stickyListView.setOnScrollListener(this);

        routeFab = (FloatingActionButton) rootView.findViewById(R.id.ic_history_white_24dp);
        routeFab.setColorNormalResId(R.color.fab_normal_color);
        routeFab.setColorPressedResId(R.color.colorControlHighlight );
        routeFab.setImageResource(R.drawable.ic_history_white_24dp);
        routeFab.setType(1);
        routeFab.setShadow(false);
        routeFab.setOnClickListener(this);

        // Assumes the application object is a GoogleAnalyticsApp; any other Application class
        // fails the cast here. A screen-view hit named "Route" is sent on each onCreateView, with
        // advertising ID collection switched on.
        Tracker mTracker = ((GoogleAnalyticsApp)getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerId.APP_TRACKER);
        mTracker.setScreenName("Route");
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The history query starts as soon as the view is built, without showing the refresh
        // spinner. The handler still calls setRefreshing(false) on every message.
        callSelectRouteHistoryThread();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLog.info(TAG, "Route_onStart");
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());

    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.info(TAG, "Route_onResume");
    }

    /**
     * Made final so subclasses cannot replace this context lookup. When detached, it returns the
     * root view's context, or null with no view. Otherwise it returns the activity's application
     * context.
     */
    @Override
    public final Context getContext() {
        if (isDetached()) {
            return getView() != null ? getView().getContext() : null;
        } else {
            try {
                // getActivity() returns null when the fragment is not attached. The resulting
                // NullPointerException is caught, and the method returns null, which the handler
                // checks before building a toast.
                return getActivity().getApplicationContext() != null ?
                        getActivity().getApplicationContext() : null;
            }catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog.info(TAG, "Route_onPause");

        // The same interrupt sequence as onDestroy. Each running thread is interrupted after its
        // timeout text is cleared, so a late interrupt result reports no data rather than a
        // timeout.
        if (allRouteThread != null && allRouteThread.isAlive()) {
            AppLog.info(TAG, "_searchAllRouteThread not null");
            allRouteMessage = "";
            allRouteThread.interrupt();
        }

        if(routeThread != null && routeThread.isAlive()) {
            AppLog.info(TAG, "_searchBusThread not null");
            routeMessage = "";
            routeThread.interrupt();
        }

        if(historyThread != null && historyThread.isAlive()) {
            AppLog.info(TAG, " _searchHistoryThread not null");
            historyMessage = "";
            historyThread.interrupt();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLog.info(TAG, "Route_onStop");
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.info(TAG, "Route_onDestroy");
        // A pending timeout would call getString on the detached fragment.
        handler.removeMessages(10000);
        handler.removeMessages(20000);
        handler.removeMessages(30000);

        // Interrupting does not wait for the threads. A thread can still send a result code after
        // this point unless its query ends first.
        if (allRouteThread != null && allRouteThread.isAlive()) {
            AppLog.info(TAG, "_searchAllRouteThread not null");
            allRouteMessage = "";
            allRouteThread.interrupt();
        }

        if(routeThread != null && routeThread.isAlive()) {
            AppLog.info(TAG, "_searchBusThread not null");
            routeMessage = "";
            routeThread.interrupt();
        }

        if(historyThread != null && historyThread.isAlive()) {
            AppLog.info(TAG, " _searchHistoryThread not null");
            historyMessage = "";
            historyThread.interrupt();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_history_white_24dp:
                // The FAB reload turns the spinner on itself. A swipe refresh in onRefresh already
                // shows its own spinner, so it only starts the query.
                refreshLayout.setRefreshing(true);
                callSelectRouteHistoryThread();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Called by SwipeRefreshLayout after a pull. The handler turns the spinner off when the
        // history thread reports any code.
        callSelectRouteHistoryThread();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // A growing offset hides the FAB and a shrinking one shows it. For example, going from 120
        // to 340 hides it, and going from 340 to 120 shows it again.
        int scrollY = getScrollY();
        if (scrollY != lastScrollY) {
            if (scrollY > lastScrollY)
                routeFab.hide(true);
            else if (scrollY < lastScrollY)
                routeFab.show(true);
            lastScrollY = scrollY;
        }
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view,
                                   final int position, long id) {
        // Only rows with a non-empty registration date get the delete dialog; other rows only log.
        // TextUtils.isEmpty treats null and "" alike.
        if (TextUtils.isEmpty(((BaseVo) parent.getItemAtPosition(position))
                .getRegSelectDate())) {
            AppLog.info(TAG, "null");
        } else {
            AppLog.info(TAG, "not null");
            final int iId = ((BaseVo) parent.getItemAtPosition(position)).getId();
            String sRouteNumber = ((BaseVo) parent.getItemAtPosition(position)).getRouteNumber();
            String sRouteNumberSub = ((BaseVo) parent.getItemAtPosition(position)).getRouteNumberSub();

            final int positionTemp = position;
            AppLog.info(TAG, ">>>>>>>>>>>>>>>>> iId " + iId);
            AppLog.info(TAG, ">>>>>>>>>>>>>>>>> positionTemp " + positionTemp);
            AlertDialog.Builder alertDialog;
            // If building with AppCompatAlertDialogStyle throws, the default dialog theme is used
            // instead.
            try {
                alertDialog = new AlertDialog.Builder(
                        getActivity(), R.style.AppCompatAlertDialogStyle);
            } catch (Exception e) {
                alertDialog = new AlertDialog.Builder(getActivity());
            }

            alertDialog.setMessage("\n[" + sRouteNumber + sRouteNumberSub
                    + getString(R.string.msg_del_route_history));
            // The dialog cannot be dismissed with back or by touching outside, so the user must
            // answer yes or no.
            alertDialog.setCancelable(false);

            alertDialog.setPositiveButton(getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            //delete db
                            try {
                                // The database row is deleted only when the user database is open.
                                // The row is still removed from the shown list either way, and any
                                // exception is only printed.
                                if(MainActivity.isUserOpen) {
                                    MainActivity.dbUserHelper.deleteRouteHistory(iId);
                                }

                                // The position captured when the dialog opened is used to remove
                                // the row from the current routes list, then the adapter is
                                // refreshed with that list.
                                routes.remove(positionTemp);
                                routeAdapter.updateArrayList(routes);

                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

            // Setting Negative "NO" Btn
            alertDialog.setNegativeButton(getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = alertDialog.create();
            alert.show();
        }
        // The long press is always consumed, including when no dialog opens, so no item click
        // follows it.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        BaseVo vo = (BaseVo) parent.getItemAtPosition(position);

        String sREGION;
        String sROUTE_TYPE;
        String sROUTE_ID;
        String sROUTE_ID_SUB;
        String sROUTE_NUMBER;
        String sROUTE_NUMBER_SUB;
        String sROUTE_CLASS;
        String sROUTE_DIRECTION;
        String sROUTE_AREA;
        String sROUTE_TEMP;

        String sDISTANCE;
        String sDRIVING_COUNT;
        String sWEEK_INTERVAL;
        String sSATUR_INTERVAL;
        String sHOLI_INTERVAL;
        String sSTART_STATION_ID;
        String sSTART_STATION;
        String sLAST_STATION_ID;
        String sLAST_STATION;
        String sTURN_STATION_ID;
        String sTURN_STATION;
        String sWEEK_START_TIME;
        String sWEEK_LAST_TIME;
        String sSATUR_START_TIME;
        String sSATUR_LAST_TIME;
        String sHOLI_START_TIME;
        String sHOLI_LAST_TIME;
        String sCOMPANY;
        String sTEL;
        String sFAX;

        // Each field is normalised to "" when null or empty, so the intent and the history insert
        // never receive null. Only the ten route fields go into the intent; all thirty go into the
        // history row.
        sREGION = (TextUtils.isEmpty(vo.getRegion())) ? "" : vo.getRegion();
        sROUTE_TYPE = (TextUtils.isEmpty(vo.getRouteType())) ? "" : vo.getRouteType();
        sROUTE_ID = (TextUtils.isEmpty(vo.getRouteId())) ? "" : vo.getRouteId();
        sROUTE_ID_SUB = (TextUtils.isEmpty(vo.getRouteIdSub())) ? "" : vo.getRouteIdSub();
        sROUTE_NUMBER = (TextUtils.isEmpty(vo.getRouteNumber())) ? "" : vo.getRouteNumber();
        sROUTE_NUMBER_SUB = (TextUtils.isEmpty(vo.getRouteNumberSub())) ? "" : vo.getRouteNumberSub();
        sROUTE_CLASS = (TextUtils.isEmpty(vo.getRouteClass())) ? "" : vo.getRouteClass();
        sROUTE_DIRECTION = (TextUtils.isEmpty(vo.getRouteDirection())) ? "" : vo.getRouteDirection();
        sROUTE_AREA = (TextUtils.isEmpty(vo.getRouteArea())) ? "" : vo.getRouteArea();

        sDISTANCE = (TextUtils.isEmpty(vo.getDistance())) ? "" : vo.getDistance();
        sDRIVING_COUNT = (TextUtils.isEmpty(vo.getDrivingCount())) ? "" : vo.getDrivingCount();
        sWEEK_INTERVAL = (TextUtils.isEmpty(vo.getWeekInterval())) ? "" : vo.getWeekInterval();
        sSATUR_INTERVAL = (TextUtils.isEmpty(vo.getSaturInterval())) ? "" : vo.getSaturInterval();
        sHOLI_INTERVAL = (TextUtils.isEmpty(vo.getHoliInterval())) ? "" : vo.getHoliInterval();
        sSTART_STATION_ID = (TextUtils.isEmpty(vo.getStartStationId())) ? "" : vo.getStartStationId();
        sSTART_STATION = (TextUtils.isEmpty(vo.getStartStation())) ? "" : vo.getStartStation();
        sLAST_STATION_ID = (TextUtils.isEmpty(vo.getLastStationId())) ? "" : vo.getLastStationId();
        sLAST_STATION = (TextUtils.isEmpty(vo.getLastStation())) ? "" : vo.getLastStation();
        sTURN_STATION_ID = (TextUtils.isEmpty(vo.getTurnStationId())) ? "" : vo.getTurnStationId();
        sTURN_STATION = (TextUtils.isEmpty(vo.getTurnStation())) ? "" : vo.getTurnStation();
        sWEEK_START_TIME = (TextUtils.isEmpty(vo.getWeekStartTime())) ? "" : vo.getWeekStartTime();
        sWEEK_LAST_TIME = (TextUtils.isEmpty(vo.getWeekLastTime())) ? "" : vo.getWeekLastTime();
        sSATUR_START_TIME = (TextUtils.isEmpty(vo.getSaturStartTime())) ? "" : vo.getSaturStartTime();
        sSATUR_LAST_TIME = (TextUtils.isEmpty(vo.getSaturLastTime())) ? "" : vo.getSaturLastTime();
        sHOLI_START_TIME = (TextUtils.isEmpty(vo.getHoliStartTime())) ? "" : vo.getHoliStartTime();
        sHOLI_LAST_TIME = (TextUtils.isEmpty(vo.getHoliLastTime())) ? "" : vo.getHoliLastTime();
        sCOMPANY = (TextUtils.isEmpty(vo.getCompany())) ? "" : vo.getCompany();
        sTEL = (TextUtils.isEmpty(vo.getTel())) ? "" : vo.getTel();
        sFAX = (TextUtils.isEmpty(vo.getFax())) ? "" : vo.getFax();
        sROUTE_TEMP = (TextUtils.isEmpty(vo.getRouteTemp())) ? "" : vo.getRouteTemp();

        // RouteRealMain receives the route identity as string extras under the upper-case keys
        // below.
        Intent i = new Intent(getActivity(), RouteRealMain.class);

        i.putExtra("REGION", sREGION);
        i.putExtra("ROUTE_TYPE", sROUTE_TYPE);
        i.putExtra("ROUTE_ID", sROUTE_ID);
        i.putExtra("ROUTE_ID_SUB", sROUTE_ID_SUB);
        i.putExtra("ROUTE_NUMBER", sROUTE_NUMBER);
        i.putExtra("ROUTE_NUMBER_SUB", sROUTE_NUMBER_SUB);
        i.putExtra("ROUTE_CLASS", sROUTE_CLASS);
        i.putExtra("ROUTE_DIRECTION", sROUTE_DIRECTION);
        i.putExtra("ROUTE_AREA", sROUTE_AREA);
        i.putExtra("ROUTE_TEMP", sROUTE_TEMP);

        startActivity(i);

        // Must follow startActivity to apply the slide-in and slide-out animations to that
        // transition.
        getActivity().overridePendingTransition( R.anim.left_in, R.anim.left_out );

        // History is written after navigation starts and only when the user database is open. A
        // failure is printed and does not affect the opened screen.
        try {
            if(MainActivity.isUserOpen) {
                MainActivity.dbUserHelper.insertRouteHistory(
                        sREGION, sROUTE_TYPE, sROUTE_ID, sROUTE_ID_SUB,
                        sROUTE_NUMBER, sROUTE_NUMBER_SUB, sROUTE_CLASS,
                        sROUTE_DIRECTION, sROUTE_AREA, sDISTANCE, sDRIVING_COUNT,
                        sWEEK_INTERVAL, sSATUR_INTERVAL,
                        sHOLI_INTERVAL, sSTART_STATION_ID,
                        sSTART_STATION, sLAST_STATION_ID,
                        sLAST_STATION,sTURN_STATION_ID, sTURN_STATION,
                        sWEEK_START_TIME, sWEEK_LAST_TIME,
                        sSATUR_START_TIME, sSATUR_LAST_TIME,
                        sHOLI_START_TIME, sHOLI_LAST_TIME,
                        sCOMPANY, sTEL, sFAX, sROUTE_TEMP);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Interrupts any running history query and starts a new one. It does not wait for the
     * thread. The interrupted thread may still post code 100, which the handler ignores once a
     * newer thread has replaced it.
     */
    public void callSelectRouteHistoryThread() {

        if (historyThread != null && historyThread.isAlive()) {
            historyThread.interrupt();
        }

        historyThread = new RouteHistoryThread();
        // Daemon threads do not keep the JVM alive, so an unfinished query does not block process
        // exit.
        historyThread.setDaemon(true);
        historyThread.start();
    }

    public void callSelectRouteListAllThread() {

        // Unlike the history reload, this query shows the spinner itself.
        refreshLayout.setRefreshing(true);

        if (allRouteThread != null && allRouteThread.isAlive()) {
            allRouteThread.interrupt();
        }

        allRouteThread = new RouteListAllThread();
        allRouteThread.setDaemon(true);
        allRouteThread.start();

        // Returns at once; the query thread reports its result through the handler.
    }

    public void callSelectRouteListThread(String number) {

        // Same flow as callSelectRouteListAllThread, but the search thread queries with the given
        // number. Its result arrives as code 20, 200 or 2000.
        refreshLayout.setRefreshing(true);

        if (routeThread != null && routeThread.isAlive()) {
            routeThread.interrupt();
        }

        // Each call creates a new thread. A replaced thread that is still running can still send
        // codes 20, 200 or 2000, which carry no thread reference.
        routeThread = new RouteSearchThread(number);
        routeThread.setDaemon(true);
        routeThread.start();
    }

    private class RouteListAllThread extends Thread {


        public RouteListAllThread() {

        }

        public void run() {
            // Clears any earlier timeout text, so the handler's interrupt case shows no data
            // unless a new timeout sets the text again.
            allRouteMessage = "";
            // The timeout fires after 5000 ms unless a result code reaches the handler first. Case
            // 30 removes every pending 30000 message, from any thread.
            handler.sendEmptyMessageDelayed(30000, 5000);
            // The run method is on a worker thread, so the loading text is posted to the handler's
            // thread rather than set directly.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    emptyView.setText(R.string.msg_dataing);
                }
            });
            try {
                // This statement never throws. It only lets the compiler accept the
                // InterruptedException catch below, because nothing else in the block declares
                // that exception.
                if (false) { throw new InterruptedException(); }
                // When the info database is closed, routes keeps its previous list and code 30
                // still reports success.
                if (MainActivity.isInfoOpen) {
                    routes = MainActivity.dbInfoHelper.selectRouteListAll();
                }
                handler.sendEmptyMessage(30);
            } catch (InterruptedException e) {
                AppLog.info(TAG, "InterruptedException");
                // The interrupt code is sent before the pending timeout is removed. Both calls
                // come from the worker thread.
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

    private class RouteHistoryThread extends Thread {
        public RouteHistoryThread() {

        }

        public void run() {
            historyMessage = "";
            // The timeout message carries this thread as its obj. That lets the success case and
            // the timeout case work only on messages from the thread now stored in historyThread.
            handler.sendMessageDelayed(handler.obtainMessage(10000, this), 5000);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    emptyView.setText(R.string.msg_dataing);
                }
            });
            try {
                if (MainActivity.isUserOpen) {
                    routes = MainActivity.dbUserHelper.selectRouteHistory();
                }
                // This thread is attached as obj, so case 10 removes only this thread's timeout.
                handler.sendMessage(handler.obtainMessage(10, this));
            } catch (InterruptedException e) {
                AppLog.info(TAG, "InterruptedException");
                // Tagged with this thread so case 100 can ignore it when a newer history thread
                // has been started.
                handler.sendMessage(handler.obtainMessage(100, this));
                handler.removeMessages(10000, this);
                e.printStackTrace();
            } catch (Exception e) {
                AppLog.info(TAG, "Exception");
                // Unlike the other history codes, the error code carries no thread reference. Case
                // 1000 therefore handles it even when it comes from a replaced thread.
                handler.sendEmptyMessage(1000);
                handler.removeMessages(10000, this);
                e.printStackTrace();
            }
        }
    }

    private class RouteSearchThread extends Thread {

        /**
         * Route number passed to dbInfoHelper.selectRouteList. It defaults to "" until the
         * constructor sets it.
         */
        String query = "";

        public RouteSearchThread(String query) {
            this.query = query;
        }

        public void run() {
            routeMessage = "";
            // Search timeout, 5000 ms. It is not tied to this thread, so removing it from any
            // search thread cancels every pending search timeout.
            handler.sendEmptyMessageDelayed(20000, 5000);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    emptyView.setText(R.string.msg_dataing);
                }
            });
            try {
                if (false) { throw new InterruptedException(); }
                if (MainActivity.isInfoOpen) {
                    // When the info database is closed, the previous routes list stays in place
                    // and code 20 still reports success.
                    routes = MainActivity.dbInfoHelper.selectRouteList(query);
                }
                handler.sendEmptyMessage(20);
            } catch (InterruptedException e) {
                AppLog.info(TAG, "InterruptedException");
                handler.sendEmptyMessage(200);
                handler.removeMessages(20000);
                e.printStackTrace();
            } catch (Exception e) {
                AppLog.info(TAG, "Exception");
                handler.sendEmptyMessage(2000);
                handler.removeMessages(20000);
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the looper of the thread that constructed the fragment. Every UI update from the
     * worker threads goes through this switch, keyed by the codes described in the file header.
     */
    class MessageHandler implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Every message turns the spinner off, including timeouts that only interrupt a
            // thread.
            refreshLayout.setRefreshing(false);
            switch (msg.what) {
                case 10:
                    AppLog.info(TAG, "okOkokOkokOkokOkokOkokOk");
                    // Removes only the timeout tagged with the thread that sent this success,
                    // leaving a newer thread's timeout pending.
                    handler.removeMessages(10000, msg.obj);
                    routeAdapter.updateArrayList(routes);
                    if (routes.size() <= 0)
                        emptyView.setText(R.string.msg_no_data);
                    break;

                case 20:
                    AppLog.info(TAG, "2020okOkokOkokOkokOkokOkokOk");
                    // The untagged removal cancels every pending search timeout, including one
                    // from a newer search.
                    handler.removeMessages(20000);
                    routeAdapter.updateArrayList(routes);
                    if (routes.size() <= 0)
                        emptyView.setText(R.string.msg_no_data);
                    break;

                case 30:
                    AppLog.info(TAG, "2020okOkokOkokOkokOkokOkokOk");
                    handler.removeMessages(30000);
                    routeAdapter.updateArrayList(routes);
                    if (routes.size() <= 0)
                        emptyView.setText(R.string.msg_no_data);
                    break;

                // The timeout applies only when it came from the thread now stored in
                // historyThread and that thread is still alive. It sets the timeout text, then
                // interrupts, so a resulting code 100 shows that text.
                case 10000:
                    AppLog.info(TAG, "timeout timeouttimeouttimeout");
                    // A timeout left over from a replaced history thread fails the first test and
                    // does nothing.
                    if (msg.obj == historyThread && historyThread != null && historyThread.isAlive()) {
                        historyMessage = getString(R.string.msg_timeout);
                        historyThread.interrupt();
                    }
                    break;

                case 20000:
                    AppLog.info(TAG, "timeout timeouttimeouttimeout");
                    if (routeThread != null && routeThread.isAlive()) {
                        routeMessage = getString(R.string.msg_timeout);
                        routeThread.interrupt();
                    }
                    break;

                case 30000:
                    AppLog.info(TAG, "timeout timeouttimeouttimeout");
                    if (allRouteThread != null && allRouteThread.isAlive()) {
                        allRouteMessage = getString(R.string.msg_timeout);
                        allRouteThread.interrupt();
                    }
                    break;

                // Interrupt result for the history thread. It clears the list, then shows the
                // timeout text as a toast and in the empty view, or shows the no-data message when
                // no timeout text was set.
                case 100:
                    AppLog.info(TAG, "InterruptedException cancel timeout " + historyMessage);
                    // Results from a replaced history thread are dropped, so a late interrupt from
                    // an old query cannot clear rows loaded by a newer one.
                    if (msg.obj != historyThread) {
                        break;
                    }
                    routes.clear();
                    routeAdapter.updateArrayList(routes);
                    if (TextUtils.isEmpty(historyMessage)) {
                        emptyView.setText(R.string.msg_no_data);
                    } else {
                        // getContext() can be null after detaching, in which case only the empty
                        // view text is updated.
                        if(getContext() != null) {
                            // The toast is created only when the shared static is still null.
                            // Otherwise its text is replaced and the same toast is shown again.
                            if (mToast == null) {
                                mToast = Toast.makeText(getContext(), historyMessage, Toast.LENGTH_SHORT);
                            } else {
                                mToast.setText(historyMessage);
                            }
                            mToast.show();
                        }
                        emptyView.setText(historyMessage);
                    }
                    break;

                case 200:
                    AppLog.info(TAG, "InterruptedException cancel timeout");
                    routes.clear();
                    routeAdapter.updateArrayList(routes);
                    if (TextUtils.isEmpty(routeMessage)) {
                        emptyView.setText(R.string.msg_no_data);
                    } else {
                        if(getContext() != null) {
                            if (mToast == null) {
                                mToast = Toast.makeText(getContext(), routeMessage, Toast.LENGTH_SHORT);
                            } else {
                                mToast.setText(routeMessage);
                            }
                            mToast.show();
                        }
                        emptyView.setText(routeMessage);
                    }
                    break;

                case 300:
                    AppLog.info(TAG, "InterruptedException cancel timeout");
                    routes.clear();
                    routeAdapter.updateArrayList(routes);
                    if (TextUtils.isEmpty(allRouteMessage)) {
                        emptyView.setText(R.string.msg_no_data);
                    } else {
                        if(getContext() != null) {
                            if (mToast == null) {
                                mToast = Toast.makeText(getContext(), allRouteMessage, Toast.LENGTH_SHORT);
                            } else {
                                mToast.setText(allRouteMessage);
                            }
                            mToast.show();
                        }
                        emptyView.setText(allRouteMessage);
                    }
                    break;

                // Error result from a history thread. It interrupts the current history thread if
                // it is alive, empties the list, and shows the error text as a toast and in the
                // empty view.
                case 1000:
                    AppLog.info(TAG, "Exception error ");
                    // The error code carries no thread reference, so this can interrupt a newer
                    // history thread than the one that failed.
                    if (historyThread != null && historyThread.isAlive()) {
                        historyThread.interrupt();
                    }
                    routes.clear();
                    routeAdapter.updateArrayList(routes);
                    if(getContext() != null) {
                        if (mToast == null) {
                            mToast = Toast.makeText(getContext(), R.string.msg_error, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(R.string.msg_error);
                        }
                        mToast.show();
                    }
                    emptyView.setText(R.string.msg_error);
                    break;

                case 2000:
                    AppLog.info(TAG, "Exception error ");
                    if (routeThread != null && routeThread.isAlive()) {
                        routeThread.interrupt();
                    }
                    routes.clear();
                    routeAdapter.updateArrayList(routes);
                    if(getContext() != null) {
                        if (mToast == null) {
                            mToast = Toast.makeText(getContext(), R.string.msg_error, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(R.string.msg_error);
                        }
                        mToast.show();
                    }
                    emptyView.setText(R.string.msg_error);
                    break;

                case 3000:
                    AppLog.info(TAG, "Exception error ");
                    if (allRouteThread != null && allRouteThread.isAlive()) {
                        allRouteThread.interrupt();
                    }
                    routes.clear();
                    routeAdapter.updateArrayList(routes);
                    if(getContext() != null) {
                        if (mToast == null) {
                            mToast = Toast.makeText(getContext(), R.string.msg_error, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(R.string.msg_error);
                        }
                        mToast.show();
                    }
                    emptyView.setText(R.string.msg_error);
                    break;
            }
            return true;
        }
    }

    /**
     * Created when the fragment is constructed, so it binds to that thread's looper. onDestroy
     * removes only the timeout codes from it; result codes already queued are still delivered.
     */
    Handler handler = new Handler(new MessageHandler());



}
