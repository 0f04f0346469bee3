package com.fensatec.notifier;

/**
 * Callback for the app being shown and hidden.
 */
public interface FNSwitchLifeNotifier {
    void onShow();
    void onHide();
}
