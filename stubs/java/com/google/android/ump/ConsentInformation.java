/*
 * Stand-in for Google's User Messaging Platform ConsentInformation (an ad consent service that no
 * registry here serves). What the consent server would say for this device is set with answer()
 * or failUpdate(); an update then takes it over, as the real one takes the server's answer.
 */
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {
    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private static int serverStatus = ConsentStatus.NOT_REQUIRED;
    private static boolean serverFormAvailable;
    private static FormError serverError;

    /**
     * Unknown each start; the real one keeps it across launches.
     */
    private int consentStatus = ConsentStatus.UNKNOWN;
    private boolean consentFormAvailable;

    /** The consent server's next answer. */
    public static void answer(int status, boolean formAvailable) {
        serverStatus = status;
        serverFormAvailable = formAvailable;
        serverError = null;
    }

    /** The next update fails with this error. */
    public static void failUpdate(FormError error) {
        serverError = error;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        // Answers at once; the real one calls back later.
        if (serverError != null) {
            onFailure.onConsentInfoUpdateFailure(serverError);
            return;
        }
        consentStatus = serverStatus;
        consentFormAvailable = serverFormAvailable;
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    public boolean isConsentFormAvailable() {
        return consentFormAvailable;
    }
}
