package com.fensatec.notifier;

/**
 * Ad lifecycle callback; onReward carries a double time value and an extra string.
 */
public interface FnAdNoifier
{
    public void onLoaded();

    public void onLoadFail();
    public void onPlayStart();

    public void onInstalled(String installPackage, String extra);
    public void onAdClosed(boolean playFinished);
    public void onPlayFailed();
    public void onAdPlayClicked();
    public void onPlayEnd();

    public void onReward(double adAynTime, String extra);
}
