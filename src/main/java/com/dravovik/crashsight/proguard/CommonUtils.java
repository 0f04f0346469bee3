/*
 * Text helpers for crash reports: a throwable's stack trace as a string, a text zipped into a
 * single-entry archive that can also be saved to a file, and a file's UTF-8 text cut to at most
 * maxChars characters from its start or end. The zip and read helpers log failures through
 * InternalLog and return null.
 */
package com.dravovik.crashsight.proguard;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class CommonUtils {

    public static String getStackTrace(Throwable throwable) {
        if (throwable == null) {
            // A null throwable gives an empty string rather than null, so callers can use the
            // result directly.
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        // The flush makes sure everything printed reaches the StringWriter before its text is
        // taken.
        pw.flush();
        return sw.toString();
    }

    /**
     * A zip holding text as the one UTF-8 entry entryName; it is also written to zipFile when that
     * is not null. Null when text is null or zipping fails.
     */
    public static byte[] zipText(File zipFile, String text, String entryName) {
        if (text == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ZipOutputStream zos = new ZipOutputStream(bos);
            zos.putNextEntry(new ZipEntry(entryName));
            zos.write(text.getBytes("UTF-8"));
            zos.closeEntry();
            // Closing the zip stream writes the archive's trailing directory; bytes taken before
            // the close would not form a complete archive.
            zos.close();
            byte[] bytes = bos.toByteArray();
            if (zipFile != null) {
                // The file receives exactly the bytes that are returned. If writing the file
                // throws, the whole call returns null even though the zip was built.
                FileOutputStream fos = new FileOutputStream(zipFile);
                fos.write(bytes);
                fos.close();
            }
            return bytes;
        } catch (Throwable thr) {
            InternalLog.error(thr);
            return null;
        }
    }

    /**
     * The file's UTF-8 text, cut to its last (fromEnd) or first maxChars characters; null when it
     * cannot be read.
     */
    public static String readFile(File file, int maxChars, boolean fromEnd) {
        // A missing or unreadable file gives null before any stream is opened.
        if (file == null || !file.canRead()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            char[] buf = new char[4096];
            int n;
            while ((n = reader.read(buf)) > 0) {
                sb.append(buf, 0, n);
                // When reading from the start, reading stops once enough text is in hand. When
                // keeping the end, the whole file must be read, because the tail is only known at
                // the end.
                if (!fromEnd && sb.length() >= maxChars) {
                    break;
                }
            }
        } catch (Throwable thr) {
            InternalLog.warn(thr);
            return null;
        }
        // Reads come in 4096-char chunks, so sb can exceed maxChars. Example with maxChars 5 and
        // text "abcdefgh": fromEnd gives "defgh", otherwise "abcde".
        if (sb.length() > maxChars) {
            return fromEnd ? sb.substring(sb.length() - maxChars) : sb.substring(0, maxChars);
        }
        return sb.toString();
    }
}
