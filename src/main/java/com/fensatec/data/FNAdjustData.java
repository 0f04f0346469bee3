/*
 * Holds ad-attribution strings in static fields that start empty and are copied into every
 * report's base parameters. getInstance lazily creates one shared instance under a class lock.
 */
package com.fensatec.data;

public class FNAdjustData {
    public static String adAccountId = "";
    public static String adChannel = "";
    public static String adId = "";
    public static String adMaterialId = "";
    public static String creativeId = "";
    private static FNAdjustData smInstance;

    public static FNAdjustData getInstance() {
        if (smInstance == null) {
            synchronized (FNAdjustData.class) {
                if (smInstance == null) {
                    smInstance = new FNAdjustData();
                }
            }
        }

        return smInstance;
    }
}
