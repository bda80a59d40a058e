// Stand-in for Kakao AdFit's UserAgentProvider: user agent, network type/operator and an emulator check (never null).
package com.kakao.adfit.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class UserAgentProvider {

    public static String getUserAgent(Context context) {
        return "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
        String name = (info == null) ? null : info.getTypeName();
        return (name == null) ? "none" : name.toLowerCase(Locale.US);
    }

    public static String getNetworkOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = (tm == null) ? null : tm.getNetworkOperator();
        return (operator == null) ? "" : operator;
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT != null && Build.FINGERPRINT.startsWith("generic");
    }
}
