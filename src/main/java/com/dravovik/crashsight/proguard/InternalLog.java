/*
 * Writes the crash helpers' diagnostics to logcat. error and warn print a throwable's full stack
 * trace under TAG. info formats a message under TAG. The package-level log(tag, ...) is shared
 * with ReportLog, which passes its own tag. Each call returns false when given null and nothing is
 * written.
 */
package com.dravovik.crashsight.proguard;

import android.util.Log;

import java.util.Locale;

/**
 * The crash helpers' own diagnostics, written to logcat under one tag. Each call answers whether
 * it logged anything.
 */
public final class InternalLog {
    static final String TAG = "CrashSightInternal";

    public static boolean error(Throwable thr) {
        return log(Log.ERROR, thr);
    }

    public static boolean warn(Throwable thr) {
        return log(Log.WARN, thr);
    }

    public static boolean info(String format, Object... args) {
        return log(TAG, Log.INFO, format, args);
    }

    static boolean log(String tag, int priority, String format, Object... args) {
        if (format == null) {
            return false;
        }
        // Without args the format is printed as it is, so a stray "%" cannot make String.format
        // throw. Locale.US keeps number formatting the same on every device.
        String msg = args == null || args.length == 0 ? format : String.format(Locale.US, format, args);
        Log.println(priority, tag, msg);
        return true;
    }

    private static boolean log(int priority, Throwable thr) {
        if (thr == null) {
            return false;
        }
        Log.println(priority, TAG, Log.getStackTraceString(thr));
        return true;
    }
}
