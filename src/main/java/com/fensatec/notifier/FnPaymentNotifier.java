/*
 * Payment outcome callbacks: success, failure with reason, or cancel.
 */
package com.fensatec.notifier;

import com.fensatec.pay.FNOrderResult;

public interface FnPaymentNotifier {
    void onSuccess(FNOrderResult result);

    void onFailed(FNOrderResult result, String reason);

    void onCancel();
}
