/*
 * Logger contract. subTag, enabled and level each return an IFNLogger, so settings can be chained.
 * Each of the six levels has overloads for a message, a throwable, or both.
 */
package com.fensatec.logger;

/**
 * Levels run verbose 1, debug 2, info 3, warn 4, error 5, fetal 6.
 */
public interface IFNLogger {
    IFNLogger subTag(String tag);

    IFNLogger enabled(boolean isEnabled);

    IFNLogger level(int level);

    void fetal(String msg, Throwable exp);

    void fetal(String msg);

    void fetal(Throwable exp);

    void error(String msg, Throwable exp);

    void error(String msg);

    void error(Throwable exp);

    void warn(String msg, Throwable exp);

    void warn(String msg);

    void warn(Throwable exp);

    void info(String msg, Throwable exp);

    void info(String msg);

    void info(Throwable exp);

    void debug(String msg, Throwable exp);

    void debug(String msg);

    void debug(Throwable exp);

    void verbose(String msg, Throwable exp);

    void verbose(String msg);

    void verbose(Throwable exp);
}
