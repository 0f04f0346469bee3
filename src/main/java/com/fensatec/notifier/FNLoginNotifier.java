/*
 * Login outcome callbacks: success with user info, failure, or cancel.
 */
package com.fensatec.notifier;

public interface FNLoginNotifier {
    void onSuccess(FNLoginUserinfo userinfo);

    void onFailed(String errCode, String errMsg);

    void onCancel();
}
