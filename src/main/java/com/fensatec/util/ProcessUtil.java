/*
 * Finds the running process's name and compares it with the package name to tell whether this is
 * the main process. On API 28 and above it asks Application.getProcessName first. Below that, or
 * when that name is empty, it scans the activity manager's running processes for this pid.
 */
package com.fensatec.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.List;

public class ProcessUtil {

    /**
     * The main process is the one named after the package.
     */
    public static boolean isMain(Context context) {
        // Calling equals on the package name means a null process name gives false instead of
        // throwing.
        return context.getPackageName().equals(getCurrentProcessName(context));
    }

    public static String getCurrentProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String name = Application.getProcessName();
            if (name != null && !name.isEmpty()) {
                return name;
            }
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing service and a missing list both fall through to the null result.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // Reached when no running process has this pid.
        return null;
    }
}
