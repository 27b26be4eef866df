/*
 * The app's log lines, all under one tag.
 */
package com.ixdaria.android.diapers.util;

public class Log {
    private static final String TAG = "SmartDiapers";

    public static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }
}
