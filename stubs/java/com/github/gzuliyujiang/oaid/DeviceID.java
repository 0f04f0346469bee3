/*
 * Stand-in for the Android_CN_OAID library's DeviceID (the library is not served here). The
 * library asks a phone vendor's OAID service; this machine's device has none, so every look-up
 * answers with an error, as the library does on such a device.
 */
package com.github.gzuliyujiang.oaid;

import android.content.Context;

public final class DeviceID {
    public static void getOAID(Context context, IGetter getter) {
        getter.onOAIDGetError(new UnsupportedOperationException("OAID is not supported on this device"));
    }
}
