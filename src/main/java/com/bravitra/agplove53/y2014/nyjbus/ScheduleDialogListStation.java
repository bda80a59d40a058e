/*
 * Fragment that inflates the station list layout and sends a Google Analytics screen view named
 * "ScheduleDialogListStation" whenever its view is created. onStart and onStop report the host
 * activity's start and stop to GoogleAnalytics. The host's Application must be GoogleAnalyticsApp,
 * because onCreateView casts to it.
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

public class ScheduleDialogListStation extends Fragment{

    public static String TAG = "ScheduleDialogListStation";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The result from super is ignored; the view returned is always the one inflated below.
        super.onCreateView(inflater, container, savedInstanceState);
        AppLog.info(TAG , "ScheduleDialogListStation_onCreateView");

        View v = inflater.inflate(R.layout.activity_list_station, container, false);

        GoogleAnalyticsApp application = (GoogleAnalyticsApp) getActivity().getApplication();
        Tracker mTracker = application.getTracker(GoogleAnalyticsApp.TrackerId.APP_TRACKER);
        mTracker.setScreenName("ScheduleDialogListStation");
        // Advertising ID collection is switched on before the hit is sent, so this screen view
        // carries it.
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());




        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLog.info(TAG, "ScheduleDialogListStation_onStart");
        // Reports the start against the host activity, not the fragment.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLog.info(TAG, "ScheduleDialogListStation_onStop");
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }
}
