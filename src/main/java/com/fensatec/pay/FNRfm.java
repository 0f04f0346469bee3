package com.fensatec.pay;

import org.json.JSONArray;

/**
 * Holds the game's handler for the RFM list that FNMissions.addRfmListMission fetches.
 */
public class FNRfm {
    public interface IRfmHandler {
        void onResponse(int ret, JSONArray list);
    }

    /**
     * Static, so there is one handler for the app. Assigning a new one replaces the previous
     * handler.
     */
    public static IRfmHandler rfmHandler;
}
