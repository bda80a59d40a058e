/*
 * Lazily creates one Google Analytics tracker per TrackerId and caches it on the Application, so
 * every getTracker call with the same id returns the same Tracker instance.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class GoogleAnalyticsApp extends Application{

	HashMap<TrackerId, Tracker> trackers = new HashMap<TrackerId, Tracker>();
	public enum TrackerId{ APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER}
	
//구글분석에 접속하는데 필요한 키값
	private static final String appTrackerId = "UA-00000000-0";
	/**
	 * Synchronized, so two threads that miss the cache at the same moment cannot each create and
	 * store a separate tracker; APP_TRACKER is built from the string id, GLOBAL_TRACKER from its
	 * XML config, and any other id falls to the ecommerce XML config.
	 */
	synchronized Tracker getTracker(TrackerId trackerId){
		if(!trackers.containsKey(trackerId)){
			GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
			Tracker tracker = null;
			if(trackerId == TrackerId.APP_TRACKER) 
				tracker = ga.newTracker(appTrackerId); //구글매니저에서 생성한 application키
			else if(trackerId == TrackerId.GLOBAL_TRACKER)
				tracker = ga.newTracker(R.xml.global_tracker);
			else
				tracker = ga.newTracker(R.xml.ecommerce_tracker);
			
			trackers.put(trackerId, tracker);
		}
		return trackers.get(trackerId);
	}
}
