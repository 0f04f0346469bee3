package com.fensatec;

/**
 * Answer of an SDK request handed back to the game, such as "agree" for the privacy result.
 */
public interface IFNCallBackHandler {
    /**
     * Only a success path. Failures are not reported through this interface.
     */
    void onSuccess(String result);
}
