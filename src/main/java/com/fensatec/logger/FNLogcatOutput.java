package com.fensatec.logger;

import android.util.Log;

/**
 * Writes FNLogger lines to logcat: levels 1 to 6 become VERBOSE to ASSERT.
 */
public class FNLogcatOutput implements IFNLoggerOutput {
    @Override
    public void log(int level, String tag, String msg, Throwable exp) {
        // level + 1 maps 1 to VERBOSE (2) through 6 to ASSERT (7). Out-of-range levels are
        // clamped, so 0 gives VERBOSE and 9 gives ASSERT.
        int priority = Math.max(Log.VERBOSE, Math.min(Log.ASSERT, level + 1));
        // A null message prints as empty text. The stack trace, if any, follows on a new line.
        String text = msg == null ? "" : msg;
        if (exp != null) {
            text = text + '\n' + Log.getStackTraceString(exp);
        }
        Log.println(priority, tag, text);
    }
}
