/*
 * Stand-in for the Android_CN_OAID library's DeviceIdentifier (the library is not served here).
 * register keeps the application for later look-ups.
 */
package com.github.gzuliyujiang.oaid;

import android.app.Application;

public final class DeviceIdentifier {
    static Application application;

    public static void register(Application app) {
        application = app;
    }
}
