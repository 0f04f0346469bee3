/*
 * Reports memory sizes in bytes. Total RAM, available RAM and VSS come from key lines in proc text
 * files, which readKb parses from kB. PSS comes from ActivityManager for this process's own pid.
 * Any failure gives -1.
 */
package com.dravovik.crashsight.crashreport.common.info;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Process;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Memory figures in bytes, read from /proc and the activity manager; -1 when unknown.
 */
public final class DeviceInfo {

    public static long getTotalRam() {
        return readKb("/proc/meminfo", "MemTotal:");
    }

    public static long getAvailRam() {
        return readKb("/proc/meminfo", "MemAvailable:");
    }

    public static long getVss() {
        return readKb("/proc/self/status", "VmSize:");
    }

    public static long getPss(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[]{Process.myPid()});
            // getTotalPss reports kB; multiplying by 1024 gives bytes, e.g. 2048 becomes 2097152.
            return infos[0].getTotalPss() * 1024L;
        } catch (Throwable t) {
            return -1;
        }
    }

    private static long readKb(String path, String key) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(key)) {
                    // Example: "MemTotal:    3800000 kB" loses the key and "kB", is trimmed to
                    // "3800000", and becomes 3891200000 bytes. A value that does not parse throws,
                    // which the catch turns into -1.
                    return Long.parseLong(line.substring(key.length()).replace("kB", "").trim()) * 1024L;
                }
            }
        } catch (Throwable t) {
            // unreadable: unknown
        }
        // Also reached when no line starts with the key.
        return -1;
    }
}
