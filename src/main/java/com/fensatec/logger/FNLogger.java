/*
 * Routes tagged log messages from per-object loggers to one process-wide list of outputs, which
 * starts with a logcat output. Each getLogger call makes a new logger with its own tag, sub-tag,
 * on/off switch and minimum level, set by chaining subTag, enabled and level. Every level method
 * funnels into log. log drops messages below the minimum, builds a tag such as "[FN][Foo][net]"
 * and hands the message to each output in turn.
 */
package com.fensatec.logger;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FNLogger implements IFNLogger {
    private static final String STATIC_PREFIX = "[FN]";
    /**
     * Shared by every logger instance. It is synchronized so addOutput and the copy taken in log
     * can run from different threads.
     */
    private static List<IFNLoggerOutput> smOutputList;

    static {
        smOutputList = Collections.synchronizedList(new ArrayList<IFNLoggerOutput>());
        smOutputList.add(new FNLogcatOutput());
    }

    private String mTag = "";
    private String mSubTag = "";
    private boolean mIsEnabled = true;
    /**
     * Levels run from 1 (verbose) to 6 (fetal). The default of 3 passes info, warn, error and
     * fetal, and drops debug and verbose.
     */
    private int mLevel = 3;

    private FNLogger(String tag) {
        if (tag != null)
            this.mTag = tag;
    }

    /**
     * The tag depends on the argument: a String is used as is, a Class gives its simple name, any
     * other object gives its runtime class's simple name, and null gives an empty tag.
     */
    public static IFNLogger getLogger(Object obj) {
        String tag = "";
        if (obj == null) {
            tag = "";
        } else if (obj instanceof String) {
            tag = (String) obj;
        } else if (obj instanceof Class) {
            tag = ((Class) obj).getSimpleName();
        } else {
            tag = obj.getClass().getSimpleName();
        }

        return new FNLogger(tag);
    }

    public static void addOutput(IFNLoggerOutput output) {
        // Skips null and any output already present by equals, so registering the same output
        // twice does not double its lines.
        if (output != null && !smOutputList.contains(output)) {
            smOutputList.add(output);
        }
    }

    @Override
    public IFNLogger subTag(String tag) {
        if (tag != null) {
            mSubTag = tag;
        } else {
            mSubTag = "";
        }

        return this;
    }

    @Override
    public IFNLogger enabled(boolean isEnabled) {
        mIsEnabled = isEnabled;
        return this;
    }

    @Override
    public IFNLogger level(int level) {
        mLevel = level;
        return this;
    }

    @Override
    public void fetal(String msg, Throwable exp) {
        log(6, mTag, msg, exp);
    }

    @Override
    public void fetal(String msg) {
        fetal(msg, null);
    }

    @Override
    public void fetal(Throwable exp) {
        // A null throwable makes the message empty. Otherwise getMessage may itself return null,
        // and that null is passed on.
        String msg = exp != null ? exp.getMessage() : "";
        fetal(msg, exp);
    }

    @Override
    public void error(String msg, Throwable exp) {
        log(5, mTag, msg, exp);
    }

    @Override
    public void error(String msg) {
        error(msg, null);
    }

    @Override
    public void error(Throwable exp) {
        String msg = exp != null ? exp.getMessage() : "";
        error(msg, exp);
    }

    @Override
    public void warn(String msg, Throwable exp) {
        log(4, mTag, msg, exp);
    }

    @Override
    public void warn(String msg) {
        warn(msg, null);
    }

    @Override
    public void warn(Throwable exp) {
        String msg = exp != null ? exp.getMessage() : "";
        warn(msg, exp);
    }

    @Override
    public void info(String msg, Throwable exp) {
        log(3, mTag, msg, exp);
    }

    @Override
    public void info(String msg) {
        info(msg, null);
    }

    @Override
    public void info(Throwable exp) {
        String msg = exp != null ? exp.getMessage() : "";
        info(msg, exp);
    }

    @Override
    public void debug(String msg, Throwable exp) {
        log(2, mTag, msg, exp);
    }

    @Override
    public void debug(String msg) {
        debug(msg, null);
    }

    @Override
    public void debug(Throwable exp) {
        String msg = exp != null ? exp.getMessage() : "";
        debug(msg, exp);
    }

    @Override
    public void verbose(String msg, Throwable exp) {
        log(1, mTag, msg, exp);
    }

    @Override
    public void verbose(String msg) {
        verbose(msg, null);
    }

    @Override
    public void verbose(Throwable exp) {
        String msg = exp != null ? exp.getMessage() : "";
        verbose(msg, exp);
    }

    private void log(int level, String tag, String msg, Throwable exp) {
        // Example: after level(4), a debug call (2) returns here while a warn call (4) is
        // delivered.
        if (!mIsEnabled || (level < mLevel)) {
            return;
        }

        // Iterates over a copy, so an addOutput during this loop takes effect from the next line.
        Iterator<IFNLoggerOutput> iterator = new ArrayList<>(smOutputList).iterator();

        StringBuilder builder = new StringBuilder();
        builder.append(STATIC_PREFIX).append("[").append(tag).append("]");
        // The sub-tag bracket is added only when a sub-tag is set, so subTag(null) or subTag("")
        // yields just "[FN][tag]".
        if (!TextUtils.isEmpty(mSubTag)) {
            builder.append("[").append(mSubTag).append("]");
        }
        String fullTag = builder.toString();

        while (iterator.hasNext()) {
            IFNLoggerOutput output = iterator.next();
            if (output != null) {
                // Each output is guarded on its own, so one that throws cannot stop the others
                // from receiving the line.
                try {
                    output.log(level, fullTag, msg, exp);
                } catch (Throwable thr) {
                    thr.printStackTrace();
                }
            }
        }
    }
}
