package com.fensatec.missions;

/**
 * Result of a login-like mission: the server's ret (0 is success) or a negative local code.
 */
public interface FNLoginHandler {
    /**
     * Decide on code, not message. 0 means success and a negative value is a local failure.
     */
    void onLoginResult(int code, String message);
}
