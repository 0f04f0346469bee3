package com.fensatec.util;

/**
 * Age band of the player; the ordinal is sent as fcm_minor.
 */
public enum Minor {
    /**
     * The declaration order gives the sent value: ADULT 0, OVER16 1, OVER8 2, UNDER8 3. Reordering
     * changes what is sent.
     */
    ADULT,
    OVER16,
    OVER8,
    UNDER8,
}
