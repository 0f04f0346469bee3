/*
 * Callbacks for later login changes: logout, exit, account switch.
 */
package com.fensatec.notifier;

public interface FNLoginStatusChangeNotifier {
    void onLogout(FNLoginUserinfo userinfo);

    void onExit();

    void onSwitchAccount(FNLoginUserinfo userinfo);
}
