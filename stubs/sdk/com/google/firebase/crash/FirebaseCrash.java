// Stand-in for Firebase Crash Reporting: records and sends nothing.
package com.google.firebase.crash;

public class FirebaseCrash {

    public static void log(String message) {
    }

    public static void report(Throwable throwable) {
    }
}
