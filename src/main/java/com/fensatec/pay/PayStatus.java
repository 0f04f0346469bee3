package com.fensatec.pay;

/**
 * Stage of the payment in FNOrderResult; all but PAY_INTERFACE count as finished.
 */
public enum PayStatus {
    PAY_INTERFACE,
    CANCELED,
    CONFIRM_FAILED,
    PAY_FAILED,
    /**
     * SUCCESS is the only successful end. CANCELED and the two failures also end the payment.
     */
    SUCCESS,
}
