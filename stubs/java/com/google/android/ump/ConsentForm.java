/*
 * Stand-in for Google's User Messaging Platform ConsentForm (see ConsentInformation).
 */
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
