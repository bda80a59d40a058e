package com.bravitra.agplove53.y2014.nyjbus.common;

import android.util.Log;

/**
 * App-wide logging. i = info, v = verbose. A null message (e.g. e.getMessage()) is logged as
 * "null" instead of being passed on to android.util.Log.
 */
public class AppLog {

	public static void i(String tag, String msg) {
		info(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(String.valueOf(tag), String.valueOf(msg));
	}

	public static void info(String tag, String msg, Throwable t) {
		Log.i(String.valueOf(tag), String.valueOf(msg), t);
	}

	public static void v(String tag, String msg) {
		verbose(tag, msg);
	}

	public static void verbose(String tag, String msg) {
		Log.v(String.valueOf(tag), String.valueOf(msg));
	}
}
