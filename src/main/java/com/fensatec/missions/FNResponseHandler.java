package com.fensatec.missions;

import org.json.JSONException;

/**
 * Raw answer of a mission: whether a request succeeded and the response text (null if not).
 */
public interface FNResponseHandler {
    /**
     * Declared so implementations can parse responseText without catching JSONException
     * themselves.
     */
    void onResponse(boolean isSuccess, String responseText) throws JSONException;
}
