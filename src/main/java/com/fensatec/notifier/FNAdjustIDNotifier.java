/*
 * Single-method callback that delivers one string of ids to its implementer.
 */
package com.fensatec.notifier;

public interface FNAdjustIDNotifier
{
    void onResult(String ids);
}
