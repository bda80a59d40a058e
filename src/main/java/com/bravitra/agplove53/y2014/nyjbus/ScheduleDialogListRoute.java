/*
 * Fragment that inflates the route list layout and reports a Google Analytics screen view named
 * "ScheduleDialogListRoute" each time its view is created. onStart and onStop forward the host
 * activity's start and stop to GoogleAnalytics. The host activity's Application must be a
 * GoogleAnalyticsApp, or the cast in onCreateView throws.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;

public class ScheduleDialogListRoute extends Fragment {

    public static String TAG = "ScheduleDialogListRoute";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppLog.info(TAG, "ScheduleDialogListRoute_onCreateView");

        View v = inflater.inflate(R.layout.activity_list_route, container, false);

        // The screen view is sent on every view creation, so a view recreated after returning from
        // the back stack sends another hit.
        GoogleAnalyticsApp application = (GoogleAnalyticsApp) getActivity().getApplication();
        Tracker mTracker = application.getTracker(GoogleAnalyticsApp.TrackerId.APP_TRACKER);
        mTracker.setScreenName("ScheduleDialogListRoute");
        // Turns on advertising ID collection for hits from this tracker before the screen view is
        // sent.
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());



        return v;
    }



    @Override
    public void onStart() {
        super.onStart();
        AppLog.info(TAG, "ScheduleDialogListRoute_onStart");
        // Passes the host activity, so the start is reported for the activity rather than the
        // fragment.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLog.info(TAG, "ScheduleDialogListRoute_onStop");
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }
}
