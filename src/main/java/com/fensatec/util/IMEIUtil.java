package com.fensatec.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class IMEIUtil {
    /**
     * The device's IMEI, or "" when it cannot be read (no phone, or no permission).
     */
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can return null. Like the failures, it becomes "", so callers never see
            // null.
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Throwable t) {
            // Also covers a SecurityException thrown when the phone-state permission is missing.
            return "";
        }
    }
}
