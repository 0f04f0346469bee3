/*
 * Holds Adjust event tokens and campaign attribution values as shared static strings, all starting
 * empty. initToken fills each of the six event tokens from application meta-data under its own
 * FN_ADJUST key.
 */
package com.fensatec;

import android.text.TextUtils;

import com.fensatec.util.FNUtils;

import org.json.JSONObject;

public class FNAdjustInfo {
    public static String activeToken = "";
    public static String registerToken = "";
    public static String createRoleToken = "";
    public static String loginToken = "";
    public static String gameTimeToken = "";
    public static String payToken = "";


    /**
     * These attribution fields start empty and are not set anywhere in this class.
     */
    public static String adjustId = "";
    public static String creative = "";
    public static String campaign = "";
    public static String adgroup = "";
    public static String clickLabel = "";
    public static String costAmount = "";
    public static String network = "";
    public static String costType = "";
    public static String costCurrency = "";
    public static String trackerToken = "";
    public static String trackerName = "";

    /**
     * Each token is looked up only while it is empty, so a value set before the call is kept and
     * repeated calls do no extra lookups. A lookup that yields an empty value is retried on the
     * next call.
     */
    public static void initToken(JSONObject loginInfo) {
        if (TextUtils.isEmpty(activeToken)) {
            activeToken = FNUtils.getApplicationMetaData("FN_ADJUST_ACTIVE");
        }
        if (TextUtils.isEmpty(registerToken)) {
            registerToken = FNUtils.getApplicationMetaData("FN_ADJUST_REGISTER");
        }
        if (TextUtils.isEmpty(createRoleToken)) {
            createRoleToken = FNUtils.getApplicationMetaData("FN_ADJUST_CREATE_ROLE");
        }
        if (TextUtils.isEmpty(loginToken)) {
            loginToken = FNUtils.getApplicationMetaData("FN_ADJUST_LOGIN");
        }
        if (TextUtils.isEmpty(gameTimeToken)) {
            gameTimeToken = FNUtils.getApplicationMetaData("FN_ADJUST_GAME_TIME");
        }
        if (TextUtils.isEmpty(payToken)) {
            payToken = FNUtils.getApplicationMetaData("FN_ADJUST_PAY");
        }
    }
}
