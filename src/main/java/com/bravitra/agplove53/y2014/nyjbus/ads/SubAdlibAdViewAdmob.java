package com.bravitra.agplove53.y2014.nyjbus.ads;

/**
 * Holds the AdMob interstitial unit id (StationRouteInfoFragment). The class name is otherwise
 * only given as a string to AdlibConfig.bindPlatform, which never loads it.
 */
public class SubAdlibAdViewAdmob {

	public static String admobInterstitialID = "ca-app-pub-0000000000000000/0000000000";
}
