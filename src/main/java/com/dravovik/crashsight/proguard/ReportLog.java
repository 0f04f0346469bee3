package com.dravovik.crashsight.proguard;

import android.util.Log;

/**
 * Report messages (memory events and the like), written to logcat under the report tag.
 */
public final class ReportLog {
    static final String TAG = "CrashSightReport";

    /**
     * Follows InternalLog.log's rules: a null format returns false and no args means no
     * formatting.
     */
    public static boolean info(String format, Object... args) {
        return InternalLog.log(TAG, Log.INFO, format, args);
    }

    public static boolean error(String format, Object... args) {
        return InternalLog.log(TAG, Log.ERROR, format, args);
    }
}
