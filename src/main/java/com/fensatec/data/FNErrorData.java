package com.fensatec.data;

/**
 * A game error that FNSdk.reportError hands to every plugin.
 */
public class FNErrorData {
    public String ErrorCode;
    public String ErrorMsg;

    /**
     * Stored as given. Null values are kept.
     */
    public FNErrorData(String errorCode, String errorMsg) {
        this.ErrorCode = errorCode;
        this.ErrorMsg = errorMsg;
    }
}
