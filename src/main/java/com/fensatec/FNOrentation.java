package com.fensatec;

/**
 * Orientation the game asks for (an ActivityInfo.SCREEN_ORIENTATION_* value); the main activity
 * takes it on resume. -1 means none is requested.
 */
public class FNOrentation {
    /**
     * Keeps its last value until changed. Setting it back to -1 stops the request.
     */
    public static int orientation = -1;
}
