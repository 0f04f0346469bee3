/*
 * Wraps a byte array as the single ZIP entry named "zip" and unpacks it again, entirely in memory.
 */
package com.dravovik.crashsight.proguard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ZipCompressor implements Compressor {

    @Override
    public final byte[] compress(byte[] data) throws Exception {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(baos);
        ZipEntry entry = new ZipEntry("zip");
        // The entry size is set from the input length before the data is written.
        entry.setSize(data.length);
        out.putNextEntry(entry);
        out.write(data);
        out.closeEntry();
        // close writes the ZIP central directory, so toByteArray must come after it for the output
        // to be a complete archive.
        out.close();

        byte[] output = baos.toByteArray();

        baos.close();

        return output;

    }

    @Override
    public final byte[] decompress(byte[] data) throws Exception {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ZipInputStream in = new ZipInputStream(bais);
        byte[] output = null;
        int offset = -1;
        ByteArrayOutputStream baos = null;
        // A fresh stream is built for each entry and output is overwritten, so the last entry's
        // bytes are returned; an archive with no entries returns null.
        while (in.getNextEntry() != null) {
            byte[] buffer = new byte[1024];
            baos = new ByteArrayOutputStream();
            while ((offset = in.read(buffer, 0, 1024)) != -1) {
                baos.write(buffer, 0, offset);
            }
            output = baos.toByteArray();
            baos.flush();
            baos.close();
        }
        in.close();
        bais.close();

        return output;

    }

}
