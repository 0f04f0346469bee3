/*
 * Callback that delivers a string-keyed price map along with an error message string.
 */
package com.fensatec.notifier;

import java.util.Map;

public interface FNItemPriceNotifier {
    void onResult(Map<String,String> prices, String errorMsg);
}
