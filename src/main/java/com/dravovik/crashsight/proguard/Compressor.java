/*
 * Byte-array compression contract; both directions may throw checked exceptions.
 */
package com.dravovik.crashsight.proguard;

public interface Compressor {

    byte[] compress(byte[] data) throws Exception;

    byte[] decompress(byte[] data) throws Exception;

}
