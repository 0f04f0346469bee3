package com.fensatec.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions that are missing and answers once the user has decided. The activity
 * hands its permission results to onRequestPermissionsResult.
 */
public class PermissionsUtil {
    public interface IPermissionsResult {
        void passPermissions();

        void forbidPermissions();
    }

    /**
     * Results carrying any other request code are ignored.
     */
    public static final int REQUEST_CODE = 10086;
    private static final PermissionsUtil smInstance = new PermissionsUtil();
    /**
     * At most one request is in flight. This field holds its callback until the result arrives.
     */
    private IPermissionsResult pending;

    public static PermissionsUtil getInstance() {
        return smInstance;
    }

    /**
     * Answers at once when every permission is granted; otherwise requests the missing ones, or
     * refuses at once while an earlier request is still waiting for its answer.
     */
    public void checkPermissions(Activity activity, String[] permissions, IPermissionsResult result) {
        List<String> missing = new ArrayList<>();
        // An empty array passes at once. A null array throws.
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            result.passPermissions();
            return;
        }
        // A second caller is refused rather than overwriting pending, which would lose the first
        // caller's answer.
        if (pending != null) {
            result.forbidPermissions();
            return;
        }
        pending = result;
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        IPermissionsResult result = pending;
        // Cleared before the callback runs, so the callback itself may start a new check.
        pending = null;
        // an interrupted request comes back with no results: it was cancelled, not granted
        if (grantResults.length == 0) {
            result.forbidPermissions();
            return;
        }
        // A single denied permission refuses the whole request.
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                result.forbidPermissions();
                return;
            }
        }
        result.passPermissions();
    }
}
