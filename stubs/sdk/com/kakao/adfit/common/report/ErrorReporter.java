// Stand-in for Kakao AdFit's ErrorReporter: writes to logcat only, sends nothing.
package com.kakao.adfit.common.report;

import android.util.Log;

public class ErrorReporter {

    private static final String TAG = "ErrorReporter";
    private static final ErrorReporter instance = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return instance;
    }

    public void report(Throwable t) {
        Log.w(TAG, String.valueOf(t), t);
    }

    public void log(String msg) {
        Log.v(TAG, msg);
    }
}
