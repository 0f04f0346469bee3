package com.dravovik.crashsight.crashreport.common.info;

import android.content.Context;

/**
 * The app as the crash helpers name it: its package, which also serves as the report app id.
 */
public final class AppInfo {
    private static AppInfo instance;
    public final String appId;
    public final String packageName;

    private AppInfo(Context context) {
        packageName = context.getPackageName();
        // The report app id is the package name itself.
        appId = packageName;
    }

    /**
     * The first context wins. Later calls get the same instance whatever context they pass.
     */
    public static synchronized AppInfo getInstance(Context context) {
        if (instance == null) {
            instance = new AppInfo(context);
        }
        return instance;
    }
}
