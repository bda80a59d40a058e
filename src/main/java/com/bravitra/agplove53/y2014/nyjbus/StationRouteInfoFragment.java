/*
 * Shows the details of one bus route: its start, turnaround and end stops, area, distance and
 * vehicle count, first and last times and headways for weekdays, Saturdays and holidays, and its
 * operator, phone and fax. On each resume it copies the host activity's selection into its fields
 * and, unless the route number is on a fixed skip list, starts a daemon worker thread that reads
 * the route record into routeInfo through MainActivity.dbInfoHelper. The worker reaches the UI
 * only through messageHandler. Message 10 fills in or hides the rows, 10000 is a five-second
 * timeout the worker schedules, 1000 reports an exception and 100 reports an interruption. Pausing
 * or destroying the fragment interrupts the worker after clearing errorMessage. Tapping the time
 * button shows a loaded interstitial ad first, and opens the line-time web screen either directly
 * or once the ad closes.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bravitra.agplove53.y2014.nyjbus.adapter.RouteInfoHolder;
import com.bravitra.agplove53.y2014.nyjbus.ads.SubAdlibAdViewAdmob;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click listener, but only for the time button; onClick dispatches on the view id
 * and ignores any other id.
 */
public class StationRouteInfoFragment extends Fragment implements View.OnClickListener {

    /**
     * Log tag passed to every AppLog call in this class.
     */
    public static String TAG = "StationRouteInfo";

    /**
     * This is written by the worker thread and read on the UI thread when message 10 arrives. It
     * starts empty, so a message 10 sent without a lookup (MainActivity.isInfoOpen false) hides
     * every row.
     */
    BaseVo routeInfo = new BaseVo();

    /**
     * Static, so every instance of this fragment shares one toast. onCreateView replaces it each
     * time a view is built, and the failure branches reuse it through setText instead of making a
     * new toast for every error.
     */
    public static Toast mToast = null;

    /**
     * The worker started most recently. callRouteInfoThread replaces it, and the lifecycle
     * callbacks and the timeout and error branches check isAlive before they interrupt it.
     */
    RouteInfoThread routeInfoThread;
    ListView listView;

    RouteInfoHolder listAdapter;

    /**
     * Loaded in onAttach. The timeout branch copies it into errorMessage, and that text becomes
     * the toast if message 100 follows.
     */
    private String timeoutMessage = "";

    /**
     * Suffixes appended in message 10; for example, a weekday interval of "15" is shown as "15"
     * followed by minuteUnit, and a vehicle count of "8" as "8" followed by countUnit.
     */
    private String minuteUnit = "";
    private String countUnit = "";

    /**
     * Label and value views, in pairs, one pair per row below. A label gets its fixed text only
     * when message 10 finds a non-empty value for that row.
     */
    TextView startStationLabel, startStationValue,
            turnStationLabel, turnStationValue,
            lastStationLabel, lastStationValue,
            routeAreaLabel, routeAreaValue,
            distanceLabel, distanceValue,
            drivingCountLabel, drivingCountValue,
            weekStartLabel, weekStartValue,
            weekLastLabel, weekLastValue,
            saturStartLabel, saturStartValue,
            saturLastLabel, saturLastValue,
            holiStartLabel, holiStartValue,
            holiLastLabel, holiLastValue,
            weekIntervalLabel, weekIntervalValue,
            saturIntervalLabel, saturIntervalValue,
            holiIntervalLabel, holiIntervalValue,
            companyLabel, companyValue,
            telLabel, telValue,
            faxLabel, faxValue;

    /**
     * Row containers, one per field. Message 10 sets the visibility of each row together with its
     * label and value, while branches 1000 and 100 hide only the rows and leave the child views as
     * they were.
     */
    RelativeLayout
            startStationRow,
            turnStationRow,
            lastStationRow,
            routeAreaRow,
            distanceRow,
            drivingCountRow,
            weekStartRow,
            weekLastRow,
            saturStartRow,
            saturLastRow,
            holiStartRow,
            holiLastRow,
            weekIntervalRow,
            saturIntervalRow,
            holiIntervalRow,
            companyRow,
            telRow,
            faxRow;

    /**
     * The clickable time button. Its id, R.id.RLTime, is the only case onClick handles.
     */
    RelativeLayout timeButtonLayout;

    /**
     * Selection state copied from the host on every resume. Only region, routeId and routeIdSub
     * reach the database query. routeId, routeNumber and routeNumberSub go into the line-time
     * intent, and routeNumber is also tested against the skip list.
     */
    String region = "";
    String stationId = "";
    String stationIdSub = "";
    String stationQr = "";
    String stationName = "";
    String stationArea = "";
    String stationType = "";
    String stationOrder = "";
    String stationTemp = "";
    String routeType = "";
    String routeId = "";
    String routeIdSub = "";
    String routeNumber = "";
    String routeNumberSub = "";
    String routeClass = "";
    String routeDirection = "";
    String routeArea = "";
    String routeTemp = "";

    /**
     * Shared between the worker and the UI thread. The worker clears it when it starts, the
     * timeout branch sets it, onPause and onDestroy clear it, and message 100 shows it as a toast
     * only when it is non-empty.
     */
    String errorMessage = "";

    Timer timer;
    TimerTask timerTask;

    /**
     * Uses the no-Looper Handler constructor, so it binds to the Looper of the thread that
     * constructs the fragment, and RouteInfoMessageCallback runs there; the worker thread only
     * sends messages to it.
     */
    Handler messageHandler = new Handler(new RouteInfoMessageCallback());

    /**
     * Created in onCreateView; onClick calls isLoaded on it, so it must exist before the button
     * can be tapped.
     */
    InterstitialAd interstitialAd;

    /**
     * Builds a request that registers the listed test devices, and loads the ad only while
     * MainActivity.LOADFULL_INTERSTITIAL_AD is true. While that flag is false nothing is loaded
     * here, so onClick takes the branch that opens the line-time screen directly.
     */
    private void requestInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("FB0A01FC3926260CE11835AA49444D9C")
                .addTestDevice("CE42C805CF7DE1B2FAB02B7454F76A4C")
                .addTestDevice("CECE058EEABC7D1A0DA3B96FA0AEC26A")
                .addTestDevice("3B273D2405CE014D634574197BA098C8")
                .build();
        if(MainActivity.LOADFULL_INTERSTITIAL_AD) interstitialAd.loadAd(adRequest);
    }

    /**
     * Starts WebBrowser with TYPE "LineTime" and the route identifiers copied in the last
     * onResume. overridePendingTransition comes after startActivity so the slide animation applies
     * to that transition. Called from onClick when no ad is loaded, and from the ad listener's
     * onAdClosed.
     */
    void openLineTimeScreen() {
        Intent intent = new Intent(getActivity(), WebBrowser.class);
        intent.putExtra("TYPE", "LineTime");
        intent.putExtra("ROUTE_ID", routeId);
        intent.putExtra("ROUTE_NUMBER", routeNumber);
        intent.putExtra("ROUTE_NUMBER_SUB", routeNumberSub);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Interrupts a still-running worker before replacing the reference, then starts a new one.
     * setDaemon must come before start, because Thread throws IllegalThreadStateException if it is
     * called on a started thread; as a daemon, the worker does not keep the process's JVM alive on
     * its own.
     */
    public void callRouteInfoThread() {
        if(routeInfoThread != null && routeInfoThread.isAlive()) {
            routeInfoThread.interrupt();
        }
        routeInfoThread = new RouteInfoThread();
        routeInfoThread.setDaemon(true);
        routeInfoThread.start();
    }

    @Override
    public final Context getContext() {
        if (isDetached())
            return getView() != null ? getView().getContext() : null;
        try {
            return getActivity().getApplicationContext() != null ? getActivity().getApplicationContext() : null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public StationRouteInfoFragment newInstance(int sectionNumber) {
        StationRouteInfoFragment fragment = new StationRouteInfoFragment();
        AppLog.info(TAG, "StationRouteInfo newInstance >>>>> text : " + sectionNumber);
        Bundle args = new Bundle();
        args.putInt("text", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The public no-argument constructor the fragment framework needs when it recreates the
     * fragment from saved state.
     */
    public StationRouteInfoFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Logs every saved-state key at verbose level before handing the bundle on to super.
        if(savedInstanceState != null) for (String key : savedInstanceState.keySet()) {
            AppLog.verbose(TAG, "savedInstanceState key : " + key);
        }
        super.onActivityCreated(savedInstanceState);
        AppLog.info(TAG, "StationRouteInfo_onActivityCreated");
    }

    @Override
    public void onAttach(Context activity) {
        // getString only works while the fragment is attached, so the three strings are read right
        // after super.onAttach. The handler then uses them later without looking up resources
        // again.
        super.onAttach(activity);
        AppLog.info(TAG, "StationRouteInfo_onAttach");
        timeoutMessage = getString(R.string.msg_timeout);
        minuteUnit = getString(R.string.msg_minute);
        countUnit = getString(R.string.msg_count);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.RLTime:
                // If an ad is ready, it is shown and the line-time screen is opened from the
                // listener's onAdClosed instead of here. Otherwise the screen opens straight away.
                if(interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    openLineTimeScreen();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built before inflation and bound to the application context; the message branches later
        // change its text with setText.
        super.onCreateView(inflater, container, savedInstanceState);

        // The toast is created before inflation, so that the failure branches have an instance to
        // reuse.
        mToast = Toast.makeText(getContext().getApplicationContext(), "", Toast.LENGTH_SHORT);
        AppLog.info(TAG, "RouteInfoInfo_onCreateView");
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View rootView = inflater.inflate(R.layout.activity_route_info, container, false);

        // The view ids follow a pattern: each label uses tvInfoX and its value doubles the suffix.
        // For example, the Saturday last-time pair is tvInfo1a and tvInfo1a1a, and its row is
        // RLInfo1a.
        startStationLabel = (TextView) rootView.findViewById(R.id.tvInfo1);
        startStationValue = (TextView) rootView.findViewById(R.id.tvInfo11);
        turnStationLabel = (TextView) rootView.findViewById(R.id.tvInfo2);
        turnStationValue = (TextView) rootView.findViewById(R.id.tvInfo22);
        lastStationLabel = (TextView) rootView.findViewById(R.id.tvInfo3);
        lastStationValue = (TextView) rootView.findViewById(R.id.tvInfo33);
        routeAreaLabel = (TextView) rootView.findViewById(R.id.tvInfo4);
        routeAreaValue = (TextView) rootView.findViewById(R.id.tvInfo44);
        distanceLabel = (TextView) rootView.findViewById(R.id.tvInfo5);
        distanceValue = (TextView) rootView.findViewById(R.id.tvInfo55);
        drivingCountLabel = (TextView) rootView.findViewById(R.id.tvInfo6);
        drivingCountValue = (TextView) rootView.findViewById(R.id.tvInfo66);
        weekStartLabel = (TextView) rootView.findViewById(R.id.tvInfo7);
        weekStartValue = (TextView) rootView.findViewById(R.id.tvInfo77);
        weekLastLabel = (TextView) rootView.findViewById(R.id.tvInfo8);
        weekLastValue = (TextView) rootView.findViewById(R.id.tvInfo88);
        saturStartLabel = (TextView) rootView.findViewById(R.id.tvInfo9);
        saturStartValue = (TextView) rootView.findViewById(R.id.tvInfo99);
        saturLastLabel = (TextView) rootView.findViewById(R.id.tvInfo1a);
        saturLastValue = (TextView) rootView.findViewById(R.id.tvInfo1a1a);
        holiStartLabel = (TextView) rootView.findViewById(R.id.tvInfo1b);
        holiStartValue = (TextView) rootView.findViewById(R.id.tvInfo1b1b);
        holiLastLabel = (TextView) rootView.findViewById(R.id.tvInfo1c);
        holiLastValue = (TextView) rootView.findViewById(R.id.tvInfo1c1c);
        weekIntervalLabel = (TextView) rootView.findViewById(R.id.tvInfo1d);
        weekIntervalValue = (TextView) rootView.findViewById(R.id.tvInfo1d1d);
        saturIntervalLabel = (TextView) rootView.findViewById(R.id.tvInfo1e);
        saturIntervalValue = (TextView) rootView.findViewById(R.id.tvInfo1e1e);
        holiIntervalLabel = (TextView) rootView.findViewById(R.id.tvInfo1f);
        holiIntervalValue = (TextView) rootView.findViewById(R.id.tvInfo1f1f);
        companyLabel = (TextView) rootView.findViewById(R.id.tvInfo1g);
        companyValue = (TextView) rootView.findViewById(R.id.tvInfo1g1g);
        telLabel = (TextView) rootView.findViewById(R.id.tvInfo1h);
        telValue = (TextView) rootView.findViewById(R.id.tvInfo1h1h);
        faxLabel = (TextView) rootView.findViewById(R.id.tvInfo1i);
        faxValue = (TextView) rootView.findViewById(R.id.tvInfo1i1i);

        timeButtonLayout = (RelativeLayout) rootView.findViewById(R.id.RLTime);
        // Registers this fragment, so taps reach onClick with R.id.RLTime.
        timeButtonLayout.setOnClickListener(this);

        startStationRow = (RelativeLayout) rootView.findViewById(R.id.RLInfo1);
        turnStationRow = (RelativeLayout) rootView.findViewById(R.id.RLInfo2);
        lastStationRow = (RelativeLayout) rootView.findViewById(R.id.RLInfo3);
        routeAreaRow = (RelativeLayout) rootView.findViewById(R.id.RLInfo4);
        distanceRow = (RelativeLayout) rootView.findViewById(R.id.RLInfo5);
        drivingCountRow = (RelativeLayout) rootView.findViewById(R.id.RLInfo6);
        weekStartRow = (RelativeLayout) rootView.findViewById(R.id.RLInfo7);
        weekLastRow = (RelativeLayout) rootView.findViewById(R.id.RLInfo8);
        saturStartRow = (RelativeLayout) rootView.findViewById(R.id.RLInfo9);
        saturLastRow = (RelativeLayout) rootView.findViewById(R.id.RLInfo1a);
        holiStartRow = (RelativeLayout) rootView.findViewById(R.id.RLInfo1b);
        holiLastRow = (RelativeLayout) rootView.findViewById(R.id.RLInfo1c);
        weekIntervalRow = (RelativeLayout) rootView.findViewById(R.id.RLInfo1d);
        saturIntervalRow = (RelativeLayout) rootView.findViewById(R.id.RLInfo1e);
        holiIntervalRow = (RelativeLayout) rootView.findViewById(R.id.RLInfo1f);
        companyRow = (RelativeLayout) rootView.findViewById(R.id.RLInfo1g);
        telRow = (RelativeLayout) rootView.findViewById(R.id.RLInfo1h);
        faxRow = (RelativeLayout) rootView.findViewById(R.id.RLInfo1i);

        // Create an interstitial ad
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(SubAdlibAdViewAdmob.admobInterstitialID);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            requestInterstitialAd();

            openLineTimeScreen();
            }
        });

        // Initiate a request to load the ad.
        requestInterstitialAd();

        // Get tracker.
        Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerId.APP_TRACKER);
        // Set screen name.
        t.setScreenName("StationRouteInfo");
        t.enableAdvertisingIdCollection(true);

        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.info(TAG, "StationRouteInfo onDestroy");
        if(routeInfoThread != null && routeInfoThread.isAlive()) {
            errorMessage = "";
            routeInfoThread.interrupt();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog.info(TAG, "StationRouteInfoInfo onPause");
        if(routeInfoThread != null && routeInfoThread.isAlive()) {
            errorMessage = "";
            routeInfoThread.interrupt();
        }
    }

    /**
     * Casts the hosting activity to StationRealOnlyMain, which throws ClassCastException under any
     * other host. It is package-private and non-final, so it can be overridden.
     */
    BaseVo getHostInfo() {
        return ((StationRealOnlyMain) getActivity()).getInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.info(TAG, "StationRouteInfoInfo onResume");

        // getHostInfo reads the host's selection (StationRealOnlyMain; RouteInfoFragment overrides it). All
        // route and station fields are recopied on every resume, so a fetch always uses the host's
        // current selection.
        BaseVo vo = getHostInfo();
        region = vo.getRegion();
        stationId = vo.getStationId();
        stationIdSub = vo.getStationIdSub();
        stationQr = vo.getStationQr();
        stationName = vo.getStationName();
        stationArea = vo.getStationArea();
        stationType = vo.getStationType();
        stationOrder = vo.getStationOrder();
        stationTemp = vo.getStationTemp();
        routeType = vo.getRouteType();
        routeId = vo.getRouteId();
        routeIdSub = vo.getRouteIdSub();
        routeNumber = vo.getRouteNumber();
        routeNumberSub = vo.getRouteNumberSub();
        routeClass = vo.getRouteClass();
        routeDirection = vo.getRouteDirection();
        routeArea = vo.getRouteArea();
        routeTemp = vo.getRouteTemp();

        // Starts a fetch only when routeId is non-empty and routeNumber is none of the eight
        // listed numbers. Because isEmpty short-circuits, an empty routeId skips the comparisons
        // entirely. For routeNumber "65", no worker starts and the rows keep whatever state they
        // last had.
        if(!TextUtils.isEmpty(routeId) &&
                !routeNumber.equals("1") &&
                !routeNumber.equals("2000-1") &&
                !routeNumber.equals("2000-2") &&
                !routeNumber.equals("202") &&
                !routeNumber.equals("5") &&
                !routeNumber.equals("65") &&
                !routeNumber.equals("7") &&
                !routeNumber.equals("88"))
            callRouteInfoThread();

    }

    /**
     * Runs on messageHandler's thread and is the only code that touches the views. It reads
     * routeInfo and errorMessage, which the worker and the lifecycle methods write.
     */
    class RouteInfoMessageCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 10:    // 정상적으로 노선 정보를 받았을 경우
                    // Drops the pending timeout so it cannot fire after the data is shown and
                    // interrupt a worker. removeMessages clears every queued 10000, whichever
                    // worker scheduled it.
                    messageHandler.removeMessages(10000);

                    // Every display string starts empty and takes the record's text only when that
                    // text is non-empty, so a null from the record becomes "" and then hides its
                    // row.
                    String routeAreaStr = "";
                    if(!TextUtils.isEmpty(routeInfo.getRouteArea()))
                        routeAreaStr = routeInfo.getRouteArea();

                    String weekIntervalStr = "";
                    // An interval of "0" counts as missing: "0" hides the weekday interval row,
                    // while "12" shows "12" plus minuteUnit. The Saturday and holiday intervals
                    // follow the same rule.
                    if (!TextUtils.isEmpty(routeInfo.getWeekInterval()) && !"0".equals(routeInfo.getWeekInterval()))
                        weekIntervalStr = routeInfo.getWeekInterval() + minuteUnit;

                    String saturIntervalStr = "";
                    if (!TextUtils.isEmpty(routeInfo.getSaturInterval()) && !"0".equals(routeInfo.getSaturInterval()))
                        saturIntervalStr = routeInfo.getSaturInterval() + minuteUnit;

                    String holiIntervalStr = "";
                    if (!TextUtils.isEmpty(routeInfo.getHoliInterval()) && !"0".equals(routeInfo.getHoliInterval()))
                        holiIntervalStr = routeInfo.getHoliInterval() + minuteUnit;

                    String distanceStr = "";
                    // The distance gets a literal "km" suffix, so "23.5" shows as "23.5km". There
                    // is no zero check here, so "0" shows as "0km", and a driving count of "0" is
                    // shown the same way.
                    if(!TextUtils.isEmpty(routeInfo.getDistance())) distanceStr = routeInfo.getDistance() + "km";

                    String drivingCount = "";
                    if(!TextUtils.isEmpty(routeInfo.getDrivingCount())) drivingCount = routeInfo.getDrivingCount() + countUnit;

                    String startStation = "";
                    if(!TextUtils.isEmpty(routeInfo.getStartStation())) startStation = routeInfo.getStartStation();

                    String lastStation = "";
                    if(!TextUtils.isEmpty(routeInfo.getLastStation())) lastStation = routeInfo.getLastStation();

                    String turnStation = "";
                    if(!TextUtils.isEmpty(routeInfo.getTurnStation())) turnStation = routeInfo.getTurnStation();

                    String weekStartTime = "";
                    if(!TextUtils.isEmpty(routeInfo.getWeekStartTime())) weekStartTime = routeInfo.getWeekStartTime();

                    String weekLastTime = "";
                    if(!TextUtils.isEmpty(routeInfo.getWeekLastTime())) weekLastTime = routeInfo.getWeekLastTime();

                    String saturStartTime = "";
                    if(!TextUtils.isEmpty(routeInfo.getSaturStartTime())) saturStartTime = routeInfo.getSaturStartTime();

                    String saturLastTime = "";
                    if(!TextUtils.isEmpty(routeInfo.getSaturLastTime())) saturLastTime = routeInfo.getSaturLastTime();

                    String holiStartTime = "";
                    if(!TextUtils.isEmpty(routeInfo.getHoliStartTime())) holiStartTime = routeInfo.getHoliStartTime();

                    String holiLastTime = "";
                    if(!TextUtils.isEmpty(routeInfo.getHoliLastTime())) holiLastTime = routeInfo.getHoliLastTime();

                    String company = "";
                    if(!TextUtils.isEmpty(routeInfo.getCompany())) company = routeInfo.getCompany();

                    String tel = "";
                    if(!TextUtils.isEmpty(routeInfo.getTel())) tel = routeInfo.getTel();

                    String fax = "";
                    if(!TextUtils.isEmpty(routeInfo.getFax())) fax = routeInfo.getFax();

                    // Each row follows the same rule. An empty value hides the row together with
                    // its label and value views. A non-empty value makes the row visible and sets
                    // fixed label text, and shows the label and value views again.
                    if(TextUtils.isEmpty(startStation)) {
                        startStationRow.setVisibility(View.GONE);
                        startStationLabel.setVisibility(View.GONE);
                        startStationValue.setVisibility(View.GONE);
                    } else {
                        startStationRow.setVisibility(View.VISIBLE);
                        startStationLabel.setVisibility(View.VISIBLE);
                        startStationValue.setVisibility(View.VISIBLE);
                        // Label texts are fixed Korean literals set in code, not string resources.
                        startStationLabel.setText("기점");
                        startStationValue.setText(startStation);
                    }
                    if(TextUtils.isEmpty(turnStation)) {
                        turnStationRow.setVisibility(View.GONE);
                        turnStationLabel.setVisibility(View.GONE);
                        turnStationValue.setVisibility(View.GONE);
                    } else {
                        turnStationRow.setVisibility(View.VISIBLE);
                        turnStationLabel.setVisibility(View.VISIBLE);
                        turnStationValue.setVisibility(View.VISIBLE);
                        turnStationLabel.setText("회차점");
                        turnStationValue.setText(turnStation);
                    }
                    if(TextUtils.isEmpty(lastStation)) {
                        lastStationRow.setVisibility(View.GONE);
                        lastStationLabel.setVisibility(View.GONE);
                        lastStationValue.setVisibility(View.GONE);
                    } else {
                        lastStationRow.setVisibility(View.VISIBLE);
                        lastStationLabel.setVisibility(View.VISIBLE);
                        lastStationValue.setVisibility(View.VISIBLE);
                        lastStationLabel.setText("종점");
                        lastStationValue.setText(lastStation);
                    }
                    if(TextUtils.isEmpty(routeAreaStr)) {
                        routeAreaRow.setVisibility(View.GONE);
                        routeAreaLabel.setVisibility(View.GONE);
                        routeAreaValue.setVisibility(View.GONE);
                    } else {
                        routeAreaRow.setVisibility(View.VISIBLE);
                        routeAreaLabel.setVisibility(View.VISIBLE);
                        routeAreaValue.setVisibility(View.VISIBLE);
                        routeAreaLabel.setText("운행지역");
                        routeAreaValue.setText(routeAreaStr);
                    }
                    if(TextUtils.isEmpty(distanceStr)) {
                        distanceRow.setVisibility(View.GONE);
                        distanceLabel.setVisibility(View.GONE);
                        distanceValue.setVisibility(View.GONE);
                    } else {
                        distanceRow.setVisibility(View.VISIBLE);
                        distanceLabel.setVisibility(View.VISIBLE);
                        distanceValue.setVisibility(View.VISIBLE);
                        distanceLabel.setText("운행거리");
                        distanceValue.setText(distanceStr);
                    }
                    if(TextUtils.isEmpty(drivingCount)) {
                        drivingCountRow.setVisibility(View.GONE);
                        drivingCountLabel.setVisibility(View.GONE);
                        drivingCountValue.setVisibility(View.GONE);
                    } else {
                        drivingCountRow.setVisibility(View.VISIBLE);
                        drivingCountLabel.setVisibility(View.VISIBLE);
                        drivingCountValue.setVisibility(View.VISIBLE);
                        drivingCountLabel.setText("운행 차량수");
                        drivingCountValue.setText(drivingCount);
                    }
                    if(TextUtils.isEmpty(weekStartTime)) {
                        weekStartRow.setVisibility(View.GONE);
                        weekStartLabel.setVisibility(View.GONE);
                        weekStartValue.setVisibility(View.GONE);
                    } else {
                        weekStartRow.setVisibility(View.VISIBLE);
                        weekStartLabel.setVisibility(View.VISIBLE);
                        weekStartValue.setVisibility(View.VISIBLE);
                        weekStartLabel.setText("평일 운행시간 [기점]");
                        weekStartValue.setText(weekStartTime);
                    }
                    if(TextUtils.isEmpty(weekLastTime)) {
                        weekLastRow.setVisibility(View.GONE);
                        weekLastLabel.setVisibility(View.GONE);
                        weekLastValue.setVisibility(View.GONE);
                    } else {
                        weekLastRow.setVisibility(View.VISIBLE);
                        weekLastLabel.setVisibility(View.VISIBLE);
                        weekLastValue.setVisibility(View.VISIBLE);
                        weekLastLabel.setText("평일 운행시간 [종점]");
                        weekLastValue.setText(weekLastTime);
                    }
                    if(TextUtils.isEmpty(saturStartTime)) {
                        saturStartRow.setVisibility(View.GONE);
                        saturStartLabel.setVisibility(View.GONE);
                        saturStartValue.setVisibility(View.GONE);
                    } else {
                        saturStartRow.setVisibility(View.VISIBLE);
                        saturStartLabel.setVisibility(View.VISIBLE);
                        saturStartValue.setVisibility(View.VISIBLE);
                        saturStartLabel.setText("토요일 운행시간 [기점]");
                        saturStartValue.setText(saturStartTime);
                    }
                    if(TextUtils.isEmpty(saturLastTime)) {
                        saturLastRow.setVisibility(View.GONE);
                        saturLastLabel.setVisibility(View.GONE);
                        saturLastValue.setVisibility(View.GONE);
                    } else {
                        saturLastRow.setVisibility(View.VISIBLE);
                        saturLastLabel.setVisibility(View.VISIBLE);
                        saturLastValue.setVisibility(View.VISIBLE);
                        saturLastLabel.setText("토요일 운행시간 [종점]");
                        saturLastValue.setText(saturLastTime);
                    }
                    if(TextUtils.isEmpty(holiStartTime)) {
                        holiStartRow.setVisibility(View.GONE);
                        holiStartLabel.setVisibility(View.GONE);
                        holiStartValue.setVisibility(View.GONE);
                    } else {
                        holiStartRow.setVisibility(View.VISIBLE);
                        holiStartLabel.setVisibility(View.VISIBLE);
                        holiStartValue.setVisibility(View.VISIBLE);
                        holiStartLabel.setText("공휴일 운행시간 [기점]");
                        holiStartValue.setText(holiStartTime);
                    }
                    if(TextUtils.isEmpty(holiLastTime)) {
                        holiLastRow.setVisibility(View.GONE);
                        holiLastLabel.setVisibility(View.GONE);
                        holiLastValue.setVisibility(View.GONE);
                    } else {
                        holiLastRow.setVisibility(View.VISIBLE);
                        holiLastLabel.setVisibility(View.VISIBLE);
                        holiLastValue.setVisibility(View.VISIBLE);
                        holiLastLabel.setText("공휴일 운행시간 [종점]");
                        holiLastValue.setText(holiLastTime);
                    }
                    if(TextUtils.isEmpty(weekIntervalStr)) {
                        weekIntervalRow.setVisibility(View.GONE);
                        weekIntervalLabel.setVisibility(View.GONE);
                        weekIntervalValue.setVisibility(View.GONE);
                    } else {
                        weekIntervalRow.setVisibility(View.VISIBLE);
                        weekIntervalLabel.setVisibility(View.VISIBLE);
                        weekIntervalValue.setVisibility(View.VISIBLE);
                        weekIntervalLabel.setText("평일 배차간격");
                        weekIntervalValue.setText(weekIntervalStr);
                    }
                    if(TextUtils.isEmpty(saturIntervalStr)) {
                        saturIntervalRow.setVisibility(View.GONE);
                        saturIntervalLabel.setVisibility(View.GONE);
                        saturIntervalValue.setVisibility(View.GONE);
                    } else {
                        saturIntervalRow.setVisibility(View.VISIBLE);
                        saturIntervalLabel.setVisibility(View.VISIBLE);
                        saturIntervalValue.setVisibility(View.VISIBLE);
                        saturIntervalLabel.setText("토요일 배차간격");
                        saturIntervalValue.setText(saturIntervalStr);
                    }
                    if(TextUtils.isEmpty(holiIntervalStr)) {
                        holiIntervalRow.setVisibility(View.GONE);
                        holiIntervalLabel.setVisibility(View.GONE);
                        holiIntervalValue.setVisibility(View.GONE);
                    } else {
                        holiIntervalRow.setVisibility(View.VISIBLE);
                        holiIntervalLabel.setVisibility(View.VISIBLE);
                        holiIntervalValue.setVisibility(View.VISIBLE);
                        holiIntervalLabel.setText("공휴일 배차간격");
                        holiIntervalValue.setText(holiIntervalStr);
                    }
                    if(TextUtils.isEmpty(company)) {
                        companyRow.setVisibility(View.GONE);
                        companyLabel.setVisibility(View.GONE);
                        companyValue.setVisibility(View.GONE);
                    } else {
                        companyRow.setVisibility(View.VISIBLE);
                        companyLabel.setVisibility(View.VISIBLE);
                        companyValue.setVisibility(View.VISIBLE);
                        companyLabel.setText("운수회사");
                        companyValue.setText(company);
                    }
                    if(TextUtils.isEmpty(tel)) {
                        telRow.setVisibility(View.GONE);
                        telLabel.setVisibility(View.GONE);
                        telValue.setVisibility(View.GONE);
                    } else {
                        telRow.setVisibility(View.VISIBLE);
                        telLabel.setVisibility(View.VISIBLE);
                        telValue.setVisibility(View.VISIBLE);
                        telLabel.setText("연락처");
                        telValue.setText(tel);
                    }
                    if(TextUtils.isEmpty(fax)) {
                        faxRow.setVisibility(View.GONE);
                        faxLabel.setVisibility(View.GONE);
                        faxValue.setVisibility(View.GONE);
                    } else {
                        faxRow.setVisibility(View.VISIBLE);
                        faxLabel.setVisibility(View.VISIBLE);
                        faxValue.setVisibility(View.VISIBLE);
                        faxLabel.setText("팩스");
                        faxValue.setText(fax);
                    }
                    break;
                case 10000:   // 노선 정보 수신시 5초 동안 응답이 없을 경우
                    // Acts only if the worker is still alive. Setting errorMessage before the
                    // interrupt means that if the worker answers with message 100, that branch
                    // toasts the timeout text. This branch changes no views itself.
                    AppLog.info(TAG, "timeout timeouttimeouttimeout");
                    if(routeInfoThread != null && routeInfoThread.isAlive()) {
                        errorMessage = timeoutMessage;
                        routeInfoThread.interrupt();
                    }
                    break;
                case 1000:
                    // Hides the rows only; the label and value views keep their previous
                    // visibility, and message 10 restores all three if a later fetch succeeds.
                    AppLog.info(TAG, "Exception error ");
                    startStationRow.setVisibility(View.GONE);
                    turnStationRow.setVisibility(View.GONE);
                    lastStationRow.setVisibility(View.GONE);
                    routeAreaRow.setVisibility(View.GONE);
                    distanceRow.setVisibility(View.GONE);
                    drivingCountRow.setVisibility(View.GONE);
                    weekStartRow.setVisibility(View.GONE);
                    weekLastRow.setVisibility(View.GONE);
                    saturStartRow.setVisibility(View.GONE);
                    saturLastRow.setVisibility(View.GONE);
                    holiStartRow.setVisibility(View.GONE);
                    holiLastRow.setVisibility(View.GONE);
                    weekIntervalRow.setVisibility(View.GONE);
                    saturIntervalRow.setVisibility(View.GONE);
                    holiIntervalRow.setVisibility(View.GONE);
                    companyRow.setVisibility(View.GONE);
                    telRow.setVisibility(View.GONE);
                    faxRow.setVisibility(View.GONE);
                    // The worker sends 1000 from its catch block, so it is usually finishing
                    // already; the interrupt is skipped once it has ended.
                    if(routeInfoThread != null && routeInfoThread.isAlive()) routeInfoThread.interrupt();
                    // Shows R.string.msg_error, either by creating the toast when none exists or
                    // by replacing the shared toast's text.
                    if(getContext() != null) {
                        if (mToast == null)
                            mToast = Toast.makeText(getContext(), R.string.msg_error, Toast.LENGTH_SHORT);
                        else
                            mToast.setText(R.string.msg_error);
                        mToast.show();
                    }
                    break;
                case 100:   // 노선 정보 수신 취소
                    // Hides every row, as branch 1000 does. A toast appears only when errorMessage
                    // is non-empty, which in the shown code means the timeout branch set it. After
                    // onPause or onDestroy it is empty, so the interruption is silent.
                    AppLog.info(TAG, "InterruptedException cancel timeout " + errorMessage);
                    startStationRow.setVisibility(View.GONE);
                    turnStationRow.setVisibility(View.GONE);
                    lastStationRow.setVisibility(View.GONE);
                    routeAreaRow.setVisibility(View.GONE);
                    distanceRow.setVisibility(View.GONE);
                    drivingCountRow.setVisibility(View.GONE);
                    weekStartRow.setVisibility(View.GONE);
                    weekLastRow.setVisibility(View.GONE);
                    saturStartRow.setVisibility(View.GONE);
                    saturLastRow.setVisibility(View.GONE);
                    holiStartRow.setVisibility(View.GONE);
                    holiLastRow.setVisibility(View.GONE);
                    weekIntervalRow.setVisibility(View.GONE);
                    saturIntervalRow.setVisibility(View.GONE);
                    holiIntervalRow.setVisibility(View.GONE);
                    companyRow.setVisibility(View.GONE);
                    telRow.setVisibility(View.GONE);
                    faxRow.setVisibility(View.GONE);
                    if(!TextUtils.isEmpty(errorMessage) && getContext() != null) {
                        if (mToast == null)
                            mToast = Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT);
                        else
                            mToast.setText(errorMessage);
                        mToast.show();
                    }
                    break;
            }
            // Returning true for every code, unknown ones included, marks the message as handled,
            // so Handler does not also call its own handleMessage.
            return true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes 0 under "text", the same key newInstance uses for the section number.
        super.onSaveInstanceState(outState);
        outState.putInt("text", 0);

        AppLog.info(TAG, "StationRouteInfo_onSaveInstanceState");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so Google Analytics sees the activity's start
        // and stop as this fragment starts and stops.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLog.info(TAG, "StationRouteInfo_onStop");
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }

    /**
     * An inner class that reads region, routeId and routeIdSub and writes routeInfo and
     * errorMessage on the enclosing fragment.
     */
    private class RouteInfoThread extends Thread {

        @Override
        public void run() {
            // Clears any text left by an earlier timeout, so a message 100 from this run does not
            // toast an earlier run's message.
            errorMessage = "";

            // 타임아웃 설정 - 5초 동안 메시지를 받지 않으면 타임아웃 처리
            messageHandler.sendEmptyMessageDelayed(10000, 5000);
            messageHandler.post(new Runnable() {

                @Override
                public void run() {
                }
            });

            try {
                if (false) { throw new InterruptedException(); }
                // The lookup runs only while MainActivity.isInfoOpen is true; otherwise routeInfo
                // keeps its earlier value. The record is assigned before message 10 is sent, so
                // the handler reads the new record.
                if(MainActivity.isInfoOpen) routeInfo = MainActivity.dbInfoHelper.getRouteInfo(region, routeId, routeIdSub);

                messageHandler.sendEmptyMessage(10);
            } catch (InterruptedException e) {
                AppLog.info(TAG, "InterruptedException");
                // Reports the interruption first, then removes the pending timeout so it cannot
                // fire after this worker has finished.
                messageHandler.sendEmptyMessage(100);
                messageHandler.removeMessages(10000);
                e.printStackTrace();
            } catch (Exception e) {
                AppLog.info(TAG, "Exception");
                // Any other exception from the lookup is reported as message 1000, and the timeout
                // is then removed in the same way.
                messageHandler.sendEmptyMessage(1000);
                messageHandler.removeMessages(10000);
                e.printStackTrace();
            }
        }
    }
}
