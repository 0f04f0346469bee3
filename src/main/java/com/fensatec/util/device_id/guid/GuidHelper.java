package com.fensatec.util.device_id.guid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made on the first start and kept in the app's preferences for later starts.
 */
public class GuidHelper {
    private static final String PREFS = "fn_guid";
    private static final String KEY = "guid";
    private static final String PREFIX = "android_";

    /**
     * Synchronized so two first calls cannot create and store two different ids.
     */
    public static synchronized String getPrefixedGuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String guid = prefs.getString(KEY, null);
        if (guid == null) {
            // Example: "android_" followed by a 36-character random UUID string.
            guid = PREFIX + UUID.randomUUID().toString();
            // commit writes synchronously, so the id is stored before it is returned.
            prefs.edit().putString(KEY, guid).commit();
        }
        return guid;
    }
}
