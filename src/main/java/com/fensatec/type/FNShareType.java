/*
 * Integer codes for share targets, numbered from one: line share, native share and Messager share.
 */
package com.fensatec.type;

public class FNShareType {
    /*
     * 分享到 line
     */
    public static final int LineShare = 1;
    /*
     * 原生分享
     */
    public static final int NativeShare = 2;
    /*
     * 分享到messager
     */
    public static final int MessagerShare = 3;
}
