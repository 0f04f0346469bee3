package com.dravovik.crashsight.proguard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class CrashHelpersTest {

    private static String unzipLog(byte[] zip) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry entry = in.getNextEntry();
            assertEquals("CrashSightLog.txt", entry.getName());
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Waits for the logger's worker to write what was queued before. */
    private static String logText() throws Exception {
        Field executor = CrashLogger.class.getDeclaredField("executor");
        executor.setAccessible(true);
        ((java.util.concurrent.ExecutorService) executor.get(null)).submit(() -> { }).get();
        return unzipLog(CrashLogger.getLogBytes());
    }

    @Test
    public void crashLogKeepsTheNewestLinesAndZipsThem() throws Exception {
        CrashLogger.writeLog("e", "Early", "before init is dropped");
        CrashLogger.init(RuntimeEnvironment.getApplication());
        CrashLogger.writeLog("i", "Game", "hello");
        CrashLogger.writeException("e", "Game", new IllegalStateException("bad state"));
        String text = logText();
        assertFalse(text.contains("before init"));
        assertTrue(text.contains(" i Game: hello\u0001\r\n"));
        assertTrue(text.contains(" e Game: bad state\njava.lang.IllegalStateException: bad state"));

        CrashLogger.setMaxBufferSize(200);
        for (int i = 0; i < 10; i++) {
            CrashLogger.writeLog("i", "Game", "line " + i + " ..........");
        }
        text = logText();
        assertFalse(text.contains("hello"));
        assertTrue(text.contains("line 9"));
        assertTrue(text.length() < 300);

        // file mode: lines past the buffer size go to the log file, which comes back first
        Field memoryMode = CrashLogger.class.getDeclaredField("memoryMode");
        memoryMode.setAccessible(true);
        memoryMode.setBoolean(null, false);
        try {
            CrashLogger.writeLog("w", "File", "to the file");
            text = logText();
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crashSightlog_com.obdaren.piggytravel.android.vietnam_.txt");
            assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("File: to the file"));
            assertTrue(text.contains("File: to the file"));
        } finally {
            memoryMode.setBoolean(null, true);
            CrashLogger.setMaxBufferSize(30 * 1024);
        }
    }

    @Test
    public void trimEventWritesAMemoryRecordAtMostEveryEightSeconds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MemoryRecorder.getInstance(app).registerTrimListener();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertNull(MemoryRecorder.readLatestRecord());

        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        String record = MemoryRecorder.readLatestRecord();
        assertTrue(record, record.matches("level=80, totalRam=\\d+ KB, pss=-?\\d+ KB, vss=\\d+ KB availRam=\\d+ KB"));
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertEquals(record, MemoryRecorder.readLatestRecord());

        File dir = app.getDir("crashSight", Context.MODE_PRIVATE);
        File other = new File(dir, "keep.txt");
        assertTrue(other.createNewFile());
        MemoryRecorder.deleteOldRecords();
        assertNull(MemoryRecorder.readLatestRecord());
        assertTrue(other.exists());
    }

    @Test
    public void compressorsRoundTrip() throws Exception {
        byte[] data = "piggy travel piggy travel piggy travel".getBytes(StandardCharsets.UTF_8);
        for (int type = 1; type <= 2; type++) {
            Compressor compressor = CompressorFactory.create(type);
            byte[] packed = compressor.compress(data);
            assertFalse(java.util.Arrays.equals(data, packed));
            assertArrayEquals(data, compressor.decompress(packed));
        }
        assertNull(CompressorFactory.create(3));
    }

    @Test
    public void throttledTaskTracksItsPost() {
        ThrottledTask task = new ThrottledTask(new Handler(Looper.getMainLooper()), "flush", 100);
        assertEquals(0, task.getState());
        task.schedule();
        assertEquals(1, task.getState());
        assertFalse(task.isExpired());
        ShadowSystemClock.advanceBy(Duration.ofMillis(150));
        assertEquals(3, task.getState());
        assertTrue(task.isExpired());
        task.extend(10);
        assertFalse(task.isExpired());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, task.getState());
        task.schedule();
        ShadowSystemClock.advanceBy(Duration.ofMillis(150));
        assertTrue(task.isExpired());
        assertEquals("flush", task.getTag());
        assertEquals(Looper.getMainLooper(), task.getLooper());
    }
}
