package com.fensatec.logger;

/**
 * Where FNLogger lines go; exp may be null.
 */
public interface IFNLoggerOutput {
    /**
     * level uses IFNLogger's 1 to 6 scale.
     */
    void log(int level, String tag, String msg, Throwable exp);
}
