/*
 * Captures the link from a VIEW intent that opened the app and keeps its parts in static fields
 * until the caller reads and clears them. handleWakeUpFromShare fills the query string, the full
 * link and an optional fanPageCode; the getters return them, and each clear method resets its
 * field to null. The values live for the whole process and are overwritten by the next matching
 * intent.
 */
package com.obdaren.baseapp;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * 处理从分享连接唤醒
 */
public class ShareWakeUpHandler {
    private static final String TAG = ShareWakeUpHandler.class.getSimpleName();

    private static String _fanPageCode;
    private static String _urlQuery;
    private static String _deeplinkURL;

    public static String getFanPageCode() {
        return _fanPageCode;
    }

    public static void clearFanPageCode() {
        _fanPageCode = null;
    }

    public static String getShareUrlQuery() {
        return _urlQuery;
    }

    public static void clearShareUrlQuery() {
        _urlQuery = null;
    }

    public static String getDeeplinkURL() {
        return _deeplinkURL;
    }

    public static void clearDeeplinkURL() {
        _deeplinkURL = null;
    }

    //android访问通过分享链接启动app场景处理
    public static void handleWakeUpFromShare(Intent intent) {

        Log.d(TAG, "--------> intent toString: " + intent.toString());
        String action = intent.getAction();

        // Non-VIEW intents, such as a normal launcher start, leave earlier values untouched.
        if (!Intent.ACTION_VIEW.equals(action)) {
            return;
        }

        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        Log.d(TAG, "handleWakeUpFromShare uri: " + uri.toString());

        Set<String> queryKeys = new HashSet<>();
        // The whole query and, when the link carries one, its fanPageCode are kept too.
        queryKeys = uri.getQueryParameterNames();
        _urlQuery = uri.getQuery();
        if (queryKeys.contains("fanPageCode")) {
            _fanPageCode = uri.getQueryParameter("fanPageCode");
        }
        _deeplinkURL = uri.toString();
        return;
    }
}
