/*
 * Callback that reports whether a bind succeeded, together with a nick string.
 */
package com.fensatec.notifier;

public interface FNBindNotifier
{
    void onResponse(boolean success, String nick);
}
