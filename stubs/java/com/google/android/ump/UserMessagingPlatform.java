/*
 * Stand-in for Google's User Messaging Platform entry point (see ConsentInformation). The form has
 * no screen here: when it is required and available it is dismissed at once without a choice, so
 * the status stays as it was; without an activity it fails, like the real form.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    private static ConsentInformation consentInformation;

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new ConsentInformation();
        }
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        if (activity == null) {
            listener.onConsentFormDismissed(new FormError(1, "No activity to show the consent form in"));
            return;
        }
        listener.onConsentFormDismissed(null);
    }
}
