/*
 * Callback for a permission check: passed permission names arrive as varargs, agreement as a bare
 * call.
 */
package com.fensatec.callback;

public interface PermissionCheckCallBack {
    void onPassPermission(String ... permission);

    void onAgreePermission();
}
