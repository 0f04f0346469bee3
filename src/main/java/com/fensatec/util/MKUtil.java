package com.fensatec.util;

import com.tencent.mmkv.MMKV;

/**
 * The SDK's stored values, kept in MMKV's default store. init() must run after MMKV.initialize.
 */
public class MKUtil {
    /**
     * Created eagerly, but unusable until init() has set mmkv.
     */
    private static final MKUtil smInstance = new MKUtil();
    private MMKV mmkv;

    public static MKUtil getInstance() {
        return smInstance;
    }

    public void init() {
        mmkv = MMKV.defaultMMKV();
    }

    public static boolean containsKey(String key) {
        // All static accessors go through the singleton. Called before init(), they throw
        // NullPointerException.
        return smInstance.mmkv.containsKey(key);
    }

    /**
     * A missing key gives the "" literal itself, which FNUtils compares by identity.
     */
    public static String decodeString(String key) {
        return smInstance.mmkv.decodeString(key, "");
    }

    public static boolean decodeBoolean(String key) {
        // A missing key reads as false, the same as a stored false. Use containsKey to tell them
        // apart.
        return smInstance.mmkv.decodeBool(key, false);
    }

    public static void encode(String key, String value) {
        smInstance.mmkv.encode(key, value);
    }

    public static void encode(String key, boolean value) {
        smInstance.mmkv.encode(key, value);
    }
}
