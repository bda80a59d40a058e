// Stand-in for Kakao AdFit's AppInfo: the app's label and versionName, "" when unknown (never null).
package com.kakao.adfit.common.util;

import android.content.Context;

public class AppInfo {

    public static String getAppName(Context context) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return (label == null) ? "" : label.toString();
    }

    public static String getAppVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return (name == null) ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
