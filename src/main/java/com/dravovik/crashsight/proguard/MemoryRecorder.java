/*
 * Records a one-line memory snapshot to a file when the system asks the app to trim memory, and
 * later reads the newest snapshot back. getInstance creates a singleton whose constructor also
 * sets the static directory. deleteOldRecords and readLatestRecord use that directory, so until an
 * instance exists they do nothing or return null. registerTrimListener hooks onTrimMemory, which
 * writes at most one record per 8 seconds into the instance's own timestamped file.
 */
package com.dravovik.crashsight.proguard;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

import com.dravovik.crashsight.crashreport.common.info.AppInfo;
import com.dravovik.crashsight.crashreport.common.info.DeviceInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class MemoryRecorder {

    private final String recordPath;
    private final Context context;
    private static MemoryRecorder instance = null;
    /**
     * Static but assigned by the constructor, so it reflects the first and only instance.
     */
    private static String directory = null;
    /**
     * Shared across instances; 0 means no record has been attempted yet.
     */
    private static long lastTrimTime;

    private MemoryRecorder(Context context) {
        this.context = context;
        try {
            directory = context.getDir("crashSight", Context.MODE_PRIVATE).getAbsolutePath();
        } catch (Throwable e) {
            // Used only when getDir throws; it builds the path from the package name.
            directory = "/data/data/" + AppInfo.getInstance(context).packageName + "/app_crashSight";
        }
        // The creation time in milliseconds makes each instance's file name distinct, in the form
        // memory_<millis>.txt.
        recordPath = directory + "/memory_" + System.currentTimeMillis() + ".txt";
    }

    /**
     * Only the first caller's context is used; later contexts are ignored.
     */
    public synchronized static MemoryRecorder getInstance(Context context) {
        if (instance == null) {
            instance = new MemoryRecorder(context);
        }
        return instance;
    }

    /**
     * Returns null until getInstance has been called.
     */
    public synchronized static MemoryRecorder peekInstance() {
        return instance;
    }

    public final void registerTrimListener() {
        if(this.context==null)
        {
            return;
        }
        final MemoryRecorder recorder = this;
        this.context.registerComponentCallbacks(new ComponentCallbacks2() {
            public final void onConfigurationChanged(Configuration newConfig) {
            }

            public final void onLowMemory() {
                ReportLog.info("onLowMemory");
            }

            public final void onTrimMemory(int level) {
                // TRIM_MEMORY_UI_HIDDEN is skipped without a log or record.
                if (level == TRIM_MEMORY_UI_HIDDEN) {
                    return;
                }
                ReportLog.info("onTrimMemory %d", level);
                long now = System.currentTimeMillis();
                // With lastTrimTime at 10000 ms, a callback at 17000 ms is skipped because 17000
                // <= 18000, while one at 18001 ms proceeds.
                if ((MemoryRecorder.lastTrimTime != 0L) && (now <= 8000L + MemoryRecorder.lastTrimTime)) {
                    return;
                }
                long totalRam = DeviceInfo.getTotalRam();
                long pss = DeviceInfo.getPss(recorder.context);
                long vss = DeviceInfo.getVss();
                // Each value is shifted right by 10, i.e. divided by 1024, before being printed
                // with the KB label; for example 2147483648 >> 10 = 2097152.
                long availRam = DeviceInfo.getAvailRam() >> 10;
                String record = String.format(Locale.ENGLISH, "level=%d, totalRam=%d KB, pss=%d KB, vss=%d KB availRam=%d KB", level, totalRam >> 10, pss >> 10, vss >> 10, availRam);
                ReportLog.info(record);
                if (!recorder.writeRecord(record)) {
                    ReportLog.error("write memory info error");
                }
                // Updated even when writing failed, so a failed write still starts the 8-second
                // quiet period.
                MemoryRecorder.lastTrimTime = now;
            }
        });
    }

    private boolean writeRecord(String record) {
        BufferedWriter bufferedWriter = null;
        boolean written = false;
        try {
            // FileOutputStream without append overwrites the file, so it holds only the latest
            // record, with no trailing line break.
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.recordPath)));
            bufferedWriter.write(record);
            written = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedWriter != null)
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return written;
    }

    /**
     * 删除历史遗留的内存记录文件
     */
    public static void deleteOldRecords() {
        if (directory == null) {
            return;
        }
        try {
            File file = new File(directory);
            if ((file.canRead()) && (file.isDirectory())) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File file2 : files) {
                        String name = file2.getName();
                        // Deletes only files that are readable, writable and match the name
                        // pattern; this can include the current instance's own record file.
                        if ((file2.canRead()) && (file2.canWrite()) && (name.matches("memory_\\d+.txt")) && (file2.delete())) {
                            InternalLog.info("Delete memory record file %s", file2.getAbsoluteFile());
                        }
                    }
                }
            }
        } catch (Throwable e) {
            InternalLog.warn(e);
        }
    }

    private static String findLatestRecord(String path) {
        if (path == null) {
            return null;
        }
        try {
            List<String> paths = new ArrayList<>();
            File file = new File(path);
            if ((file.canRead()) && (file.isDirectory())) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File file2 : files) {
                        if (file2.getName().matches("memory_\\d+.txt")) {
                            paths.add(file2.getAbsolutePath());
                        }
                    }
                }
            }
            if (paths.size() > 0) {
                // The sort compares strings, so timestamps with the same number of digits sort in
                // time order and the last entry is the newest.
                Collections.sort(paths);
                return paths.get(paths.size() - 1);
            }
        } catch (Throwable e) {
            InternalLog.warn(e);
        }
        return null;
    }

    public static String readLatestRecord() {
        String latestPath = findLatestRecord(directory);
        if (latestPath == null) {
            return null;
        }
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(latestPath)));
            // Only the first line is returned, which is the whole record because writeRecord
            // writes no line break.
            return bufferedReader.readLine();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException  e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null)
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return null;
    }
}
