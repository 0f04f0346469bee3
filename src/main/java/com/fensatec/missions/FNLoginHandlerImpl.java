/*
 * Turns a login result code into a broadcast: 0 means success, -1204 means cancellation, and any
 * other code means failure, with the code sent as a string.
 */
package com.fensatec.missions;

import com.fensatec.notifier.FNNotiBroadcast;

public class FNLoginHandlerImpl implements FNLoginHandler {

    public FNLoginHandlerImpl() {

    }

    @Override
    public void onLoginResult(int code, String message) {
        if (code == 0) {
            FNNotiBroadcast.onLoginSucc();
        } else if (code == -1204) {
            FNNotiBroadcast.onLoginCancel();
        } else {
            FNNotiBroadcast.onLoginFail("" + code, message);
        }
    }
}
