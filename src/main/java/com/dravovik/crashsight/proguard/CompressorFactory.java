/*
 * Maps an integer type code to a Compressor implementation, building a new instance on every call;
 * unknown codes give null.
 */
package com.dravovik.crashsight.proguard;

public final class CompressorFactory {

    /**
     * 创建一个类型的压缩算法
     * @param type 压缩类型：1-zip 2-gzip
     * @return 指定类型的压缩算法类
     */
    public static Compressor create(int type) {
        if (type == 1) {
            return new ZipCompressor();
        } else if (type == 2) {
            return new GzipCompressor();
        } else {
            // Any other code, such as 0 or a negative value, returns null, so callers must check
            // the result before use.
            return null;
        }
    }

}
