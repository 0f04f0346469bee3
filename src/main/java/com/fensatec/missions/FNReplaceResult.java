/*
 * Single-method callback that hands its implementer a string-to-string map of pid pairs.
 */
package com.fensatec.missions;

import java.util.Map;

public interface FNReplaceResult
{
    void onResponse(Map<String, String> old2NewPids);
}
