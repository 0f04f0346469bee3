/*
 * Compresses byte arrays into a single GZIP stream and expands them back, entirely in memory.
 */
package com.dravovik.crashsight.proguard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class GzipCompressor implements Compressor {

    @Override
    public final byte[] compress(byte[] data) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(baos);
        out.write(data);
        // finish writes the GZIP trailer; toByteArray is called only after close, so the returned
        // bytes are complete.
        out.finish();
        out.close();

        byte[] output = baos.toByteArray();

        baos.close();

        return output;
    }

    @Override
    public final byte[] decompress(byte[] data) throws Exception {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        GZIPInputStream in = new GZIPInputStream(bais);
        byte[] buffer = new byte[1024];
        int offset = -1;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Reads at most 1024 bytes per call until read returns -1; for example, 2500 bytes of
        // output need at least three reads.
        while ((offset = in.read(buffer, 0, buffer.length)) != -1) {
            baos.write(buffer, 0, offset);
        }

        byte[] output = baos.toByteArray();

        baos.flush();
        baos.close();

        in.close();
        bais.close();

        return output;

    }

}
