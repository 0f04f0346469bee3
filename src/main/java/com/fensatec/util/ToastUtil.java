package com.fensatec.util;

import android.widget.Toast;

import com.fensatec.FNContext;

public class ToastUtil {
    /**
     * Shown on the UI thread, whichever thread calls.
     */
    public static void toast(final String msg) {
        // The context is fetched inside the posted task, when the toast is actually shown.
        FNContext.getInstance().getUiThreadHandler().post(() ->
                Toast.makeText(FNContext.getInstance().getApplicationContext(), msg, Toast.LENGTH_SHORT).show());
    }
}
