/*
 * Holds game-wide settings as static fields filled from server JSON. initConf reads service links,
 * update and push text, the forum switch and, through initFcmCnf, the fcm fields from the same
 * object. initLoginInfo reads real-name status, postback TTL and the delay-pay list, then caches a
 * phone-login refresh token. Reading stops at the first missing or mistyped key, whose
 * JSONException is printed, so fields before it are updated and those after it keep their old
 * values.
 */
package com.fensatec.conf;

import android.util.Log;

import com.fensatec.FNContext;
import com.fensatec.type.FNLoginType;
import com.fensatec.util.FNUtils;
import com.fensatec.util.MKUtil;
import com.fensatec.util.Minor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameConf {

    //fcm
    public static int fcmStich;
    public static boolean isRealNamed;
    public static boolean needRealName;
    public static boolean canLogin = true;
    public static Minor minorLevel = Minor.ADULT;
    /**
     * -1 until initFcmCnf reads "cutdown".
     */
    public static int cutdown = -1;

    public static JSONArray delayPayList;
    /**
     * -1 until initLoginInfo reads "register_ttl".
     */
    public static int postbackTtl = -1;

    /**
     * setClientPostback turns it on and nothing here turns it off.
     */
    public static boolean isClientPostback = false;

    public static void setClientPostback() {
        isClientPostback = true;
    }

    public static boolean IsClientPostback() {
        return isClientPostback;
    }


    public static String CsGhId;

    public static String ForumGhId;

    public static String qqGroupNum;

    public static String qqGroupUrl;
    //强制更新版本
    public static String MandatoryUpdateVersion;
    //更新包下载地址
    public static String UpdateUrl;
    //更新提示
    public static String ReleaseNote;
    //推送标题
    public static String PushTitle;
    //推送内容
    public static String PushContent;
    //是否开启论坛
    public static boolean openForum = false;


    /**
     * Example: with "release_note" missing, ReleaseNote, the fcm fields, push text and openForum
     * all keep their previous values.
     */
    public static void initConf(JSONObject json) {
        try {
            CsGhId = json.getString("cs_gh_id");
            ForumGhId = json.getString("forum_gh_id");
            qqGroupNum = json.getString("qq_group_num");
            qqGroupUrl = json.getString("qq_group_url");
            MandatoryUpdateVersion = json.getString("mandatory_update_version");
            UpdateUrl = json.getString("update_url");
            ReleaseNote = json.getString("release_note");
            // initFcmCnf catches its own JSONException, so a missing fcm key does not stop the
            // push and forum fields that follow.
            initFcmCnf(json);
            PushTitle = json.getString("push_title");
            PushContent = json.getString("push_text");
            openForum = json.getBoolean("app_forum_switch");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * isRealNamed is also written by initFcmCnf; whichever call runs last wins.
     */
    public static void initLoginInfo(JSONObject json) {
        try {
            isRealNamed = json.getBoolean("is_real_named");
            postbackTtl = json.getInt("register_ttl");
            // A null or absent delay_pay_list clears the previous list.
            if (!json.isNull("delay_pay_list")) {
                delayPayList = json.getJSONArray("delay_pay_list");
            } else {
                delayPayList = null;
            }
            Log.d("GameConf",postbackTtl+",ttl");
            // Reached only when every earlier key parsed; a JSONException it throws lands in the
            // catch below.
            saveTelLoginTokenInfo(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static void initFcmCnf(JSONObject fcmConfig) {
        try {
            isRealNamed = fcmConfig.getBoolean("is_real_named");
            needRealName = fcmConfig.getBoolean("need_real_name");
            canLogin = fcmConfig.getBoolean("can_login");
            cutdown = fcmConfig.getInt("cutdown");
            fcmStich = fcmConfig.getInt("fcm");
            int minor_level = fcmConfig.getInt("minor_level");
            // 1, 2 and 3 map to OVER16, OVER8 and UNDER8; any other value, 0 and negatives
            // included, gives ADULT.
            switch (minor_level) {
                case 1:
                    minorLevel = Minor.OVER16;
                    break;
                case 2:
                    minorLevel = Minor.OVER8;
                    break;
                case 3:
                    minorLevel = Minor.UNDER8;
                    break;
                default:
                    minorLevel = Minor.ADULT;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Non-phone logins return without touching the cache. Token and expiry are written in that
     * order, so a missing "refresh_token_expired_at" leaves the new token stored beside the
     * previous expiry.
     */
    public static void saveTelLoginTokenInfo(JSONObject telResponeJson) throws JSONException {
        int loginType = telResponeJson.getInt("login_type");
        if (loginType != FNLoginType.LoginTypeTel) {
            return;
        }
        FNContext.getInstance().getApplicationContext();
        MKUtil.encode(FNUtils.LOCAL_CACHE_LOGIN_TEL_TOKEN, telResponeJson.getString("refresh_token"));
        MKUtil.encode(FNUtils.LOCAL_CACHE_LOGIN_TEL_TOKEN_EXPIRED, telResponeJson.getString("refresh_token_expired_at"));
    }
}
