/*
 * Integer codes naming login methods, matching the int LoginType field that FNLoginUserinfo
 * carries.
 */
package com.fensatec.type;

public class FNLoginType
{
    /*
     * 显示登入对话框
     */
    public static final int LoginTypeDialog = 0;
    /*
     * 游客
     */
    public static final int LoginTypeGuest = 1;
    /*
     * 微信
     */
    public static final int LoginTypeWx = 2;
    /*
     * qq
     */
    public static final int LoginTypeQQ = 3;
    /*
     * 电话
     */
    public static final int LoginTypeTel = 4;
    /*
     * quickSDK
     */
    public static final int LoginTypeQuickSdk = 5;
    /*
     * facebook
     */
    public static final int LoginTypeFacebook = 6;

    /**
     * Values jump from 6 to 8, so no constant in this class uses 7.
     */
    public static final int LoginTypeData = 8;
}
