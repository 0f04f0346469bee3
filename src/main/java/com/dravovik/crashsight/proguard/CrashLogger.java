/*
 * Collects formatted log lines from any thread and returns them later as zipped text. Callers run
 * init once; after that, writeLog and writeException queue work on a single-thread executor.
 * dispatch then appends each line either to a size-capped in-memory buffer or, in file mode, to a
 * buffer that is flushed to a LogFile once it grows past maxBufferSize. All state is static: the
 * class monitor serializes formatting and appending, while lock guards buffer between the worker
 * thread and getLogBytes readers. Before init runs, or while enabled is false, writes are dropped.
 */
package com.dravovik.crashsight.proguard;

import android.content.Context;
import android.os.Process;

import com.dravovik.crashsight.crashreport.common.info.AppInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 日志缓存与写文件
 */
public final class CrashLogger {

    /**
     * Guards buffer and maxBufferSize across the worker thread and callers of setMaxBufferSize and
     * getLogBytes.
     */
    private static final Object lock = new Object();
    private static boolean initialized;
    // 日志记录开关
    public static boolean enabled = true;
    private static ExecutorService executor;
    private static SimpleDateFormat dateFormat;
    /**
     * Read once in init and written into every line; it stays 0 if a setup step threw before it
     * was assigned.
     */
    private static int processId;
    /**
     * Selects appendToBuffer (true) or appendToFile (false) in dispatch, and the matching read
     * path in getLogBytes.
     */
    private static boolean memoryMode = true;
    /**
     * Limit in characters, clamped to 0..30720 by setMaxBufferSize; in memory mode it triggers
     * trimming, in file mode it triggers a flush.
     */
    private static int maxBufferSize = 30 * 1024;
    private static StringBuilder buffer;
    /**
     * Reused for every line and touched only inside class-synchronized methods, so two lines never
     * share it at once.
     */
    private static StringBuilder lineBuilder;
    /**
     * Set while a file flush is in progress and cleared only after a successful write.
     */
    private static boolean flushing;
    private static LogFile logFile;
    private static String logPath;
    private static String appId;
    private static String suffix;
    private static boolean active;
    private static Context context;

    static {
        try {
            // If building the formatter throws, dateFormat stays null and formatLine falls back to
            // Date.toString().
            dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
        } catch (Throwable thr) {
            InternalLog.error(thr.getCause());
        }
    }

    /**
     * 初始化CrashLogger
     */
    public static synchronized void init(final Context context) {
        // Returns early without setting initialized on a null context or while disabled, so a
        // later call can still succeed.
        if (initialized || context == null || !enabled) {
            return;
        }
        try {
            // One worker thread keeps lines in the order writeLog was called.
            executor = Executors.newSingleThreadExecutor();
            buffer = new StringBuilder(0);
            lineBuilder = new StringBuilder(0);
            CrashLogger.context = context;
            AppInfo appInfo = AppInfo.getInstance(context);
            appId = appInfo.appId;
            suffix = "";
            logPath = CrashLogger.context.getFilesDir().getPath() + "/crashSightlog_" + appId + "_" + suffix + ".txt";
            processId = Process.myPid();
        } catch (Throwable thr) {
        }
        // Set even when a step above threw, so init never runs its setup a second time.
        initialized = true;
    }

    /**
     * Values are clamped into 0..30720: for example -5 becomes 0 and 50000 becomes 30720.
     */
    public static void setMaxBufferSize(int newSize) {
        synchronized (lock) {
            maxBufferSize = newSize;
            if (newSize < 0) {
                maxBufferSize = 0;
            } else if (newSize > 30 * 1024) {
                maxBufferSize = 30 * 1024;
            }
        }
    }

    public static void writeException(final String level, final String tag, final Throwable throwable) {
        if (throwable == null) {
            return;
        }
        // A null message becomes empty, giving content of the form "\n" followed by the stack
        // trace.
        String msg = throwable.getMessage();
        if (msg == null) {
            msg = "";
        }
        StringBuilder content = new StringBuilder();
        content.append(msg).append("\n").append(CommonUtils.getStackTrace(throwable));
        writeLog(level, tag, content.toString());
    }

    /**
     * 调用 writeLog 记录log
     *
     * @param level  log等级(v/e/w/...)
     * @param tag    标志
     * @param format log内容
     */
    public static synchronized void writeLog(final String level, final String tag, final String format) {
        if (!initialized || !enabled) {
            return;
        }
        try {
            // Formatting runs on the worker, so the timestamp is taken when the task runs and the
            // thread id recorded is the worker's.
            executor.execute(new Runnable() {
                public final void run() {
                    dispatch(level, tag, format);
                }
            });
        } catch (Exception e) {
            InternalLog.error(e);
        }
    }

    private static synchronized void dispatch(final String level, final String tag, final String format) {
        if (memoryMode) {
            appendToBuffer(level, tag, format);
        } else {
            appendToFile(level, tag, format);
        }
    }

    private static synchronized void appendToBuffer(final String level, final String tag, final String format) {
        String newLine = formatLine(level, tag, format, Process.myTid());
        synchronized (lock) {
            try {
                buffer.append(newLine);
                // Once the limit is reached, text through the first "\001" delimiter (the oldest
                // line) is removed; with no delimiter, indexOf gives -1 and delete(0, 0) removes
                // nothing.
                if (buffer.length() >= maxBufferSize) {
                    buffer.delete(0, buffer.indexOf("\001\r\n") + 1);
                }
            } catch (Throwable e) {
                if (!InternalLog.error(e)) {
                    e.printStackTrace();
                }
            }
        }

    }

    private static synchronized void appendToFile(final String level, final String tag, final String format) {
        String newLine = formatLine(level, tag, format, Process.myTid());
        synchronized (lock) {
            try {
                // append new line to buffer
                buffer.append(newLine);
                // Lines accumulate in memory until the buffer exceeds maxBufferSize; only then is
                // the whole buffer written out.
                if (buffer.length() <= maxBufferSize) { // wait till buffer size reach maxBufferSize
                    return;
                }
                // do not permit reentrance
                if (flushing) {
                    return;
                }
                flushing = true;
                // The file is created on the first flush and recreated, which erases its contents,
                // when file size plus buffer length exceeds maxFileSize; for example 25000 + 6000
                // = 31000 > 30720.
                if (CrashLogger.logFile == null) {
                    CrashLogger.logFile = new LogFile(logPath);
                } else if (CrashLogger.logFile.file == null || (CrashLogger.logFile.file.length() + buffer.length() > CrashLogger.logFile.maxFileSize)) {
                    // 超过单个文件大小上限时重新创建文件
                    CrashLogger.logFile.createFile();
                }
                // Only a successful write empties the buffer and clears flushing.
                if (CrashLogger.logFile.write(buffer.toString())) {
                    buffer.setLength(0);
                    flushing = false;
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Builds "<MM-dd HH:mm:ss> <pid> <tid> <level> <tag>: <message>\001\r\n"; the "\001" lets
     * appendToBuffer find line boundaries when trimming.
     */
    private static String formatLine(String level, String tag, String format, long t) {
        lineBuilder.setLength(0);
        // in case out of memory for one single max message line
        if (format.length() > 30 * 1024) {
            // Keeps the last 30720 chars, e.g. a 40000-char message keeps chars 9280..39999.
            format = format.substring(format.length() - 30 * 1024);
        }
        //		 "\001" is the delimiter between each log line

        Date date = new Date();
        String dataStr = "";
        if (dateFormat != null) {
            dataStr = dateFormat.format(date);
        } else {
            dataStr = date.toString();
        }

        lineBuilder.append(dataStr).append(" ").append(processId).append(" ").append(t).append(" ").append(level) // verbose/error/warn/...
                .append(" ").append(tag).append(": ").append(format).append("\001\r\n");
        return lineBuilder.toString();
    }

    /** 获取日志内容 */
    public static byte[] getLogBytes() {
        // Reads buffer under the lock; before init there is no buffer and no log.
        if (memoryMode) {
            // Returns null while disabled; otherwise the buffer text is zipped as the entry
            // CrashSightLog.txt.
            if (!enabled) {
                return null;
            }
            synchronized (lock) {
                return CommonUtils.zipText(null, buffer == null ? null : buffer.toString(), "CrashSightLog.txt");
            }
        } else {
            return collectLogBytes();
        }
    }

    private static byte[] collectLogBytes() {
        if (!enabled) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // File contents come first and unflushed buffer text second, so older lines precede newer
        // ones.
        synchronized (lock) {
            // read log from file
            if (logFile != null && logFile.available && logFile.file != null && logFile.file.length() > 0) {
                sb.append(CommonUtils.readFile(logFile.file, 30 * 1024, true));
            }
            // read log from memory
            if (buffer != null && buffer.length() > 0) {
                sb.append(buffer.toString());
            }
        }
        return CommonUtils.zipText(null, sb.toString(), "CrashSightLog.txt");
    }

    /**
     * 日志文件
     */
    public final static class LogFile {

        private File file;
        private String path;
        private long maxFileSize = 30 * 1024; // max size of a single log file
        /**
         * Set from createFile in the constructor and updated by write; while it is false, write
         * refuses without touching the file.
         */
        private boolean available;
        /**
         * Running total of UTF-8 bytes appended; createFile does not reset it.
         */
        private long bytesWritten;

        public LogFile(String path) {
            // A null or empty path leaves file null and available false.
            if (null == path || path.equals("")) {
                return;
            }
            this.path = path;
            this.available = createFile();
        }

        /**
         * Deletes any existing file at path and creates an empty one; on failure it clears
         * available and returns false.
         */
        private boolean createFile() {
            try {
                this.file = new File(this.path);
                if (this.file.exists()) {
                    if (!this.file.delete()) {
                        this.available = false;
                        return false;
                    }
                }
                if (!this.file.createNewFile()) {
                    this.available = false;
                    return false;
                }
                return true;
            } catch (Throwable e) {
                InternalLog.warn(e);
            }
            this.available = false;
            return false;
        }

        public final boolean write(String str) {
            if (!available) {
                return false;
            }
            FileOutputStream fOut = null;
            try {
                // Opens in append mode for each call and closes afterwards, so no handle is held
                // between flushes.
                fOut = new FileOutputStream(this.file, true);
                // Multibyte characters produce more bytes than the char count that appendToFile
                // measures with buffer.length().
                byte[] logBytes = str.getBytes("UTF-8");
                fOut.write(logBytes);
                fOut.flush();
                fOut.close();
                this.bytesWritten += logBytes.length;
                this.available = true;
            } catch (Throwable thr) {
                InternalLog.warn(thr);
                this.available = false;
                return false;
            } finally {
                if (fOut != null) {
                    try {
                        // Covers the path where write or flush threw; after a successful close,
                        // closing again has no effect on a FileOutputStream.
                        fOut.close();
                    } catch (IOException e) {
                    }
                }
            }
            return true;
        }
    }

}
