/*
 * Stand-in for SafeDK's Logger (an ad SDK's monitor): it only writes the line to logcat.
 */
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String msg) {
        Log.d("SafeDK", msg);
    }
}
