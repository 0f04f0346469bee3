/*
 * Checks two reports sent to Unity: the consent status MainActivity sends for each answer set on
 * ConsentInformation, and the share result FacebookMessengerHelper sends for each way the
 * messenger activity can return. Results are read from UnityPlayer.messages through awaitMessage.
 */
package com.obdaren.piggytravel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.facebook.CallbackManager;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.obdaren.facebookmessengerhelper.FacebookMessengerHelper;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import testsupport.AppTest;

public class ConsentAndMessengerTest extends AppTest {

    /**
     * Clearing first makes awaitMessage return the status from this check rather than one left by
     * an earlier call.
     */
    private static String consent(MainActivity activity) {
        UnityPlayer.messages.clear();
        activity.checkConsentStatus();
        return awaitMessage("Native.CMPConsentStatus(");
    }

    @Test
    public void consentStatusIsReportedForEachAnswer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The reported consentStatus follows the asserted mapping: UNKNOWN 0, NOT_REQUIRED 1,
        // REQUIRED 2, OBTAINED 3. isConsentFormAvailable is 1 only when the answer offers a form.
        ConsentInformation.answer(ConsentInformation.ConsentStatus.UNKNOWN, false);
        assertEquals("Native.CMPConsentStatus({\"consentStatus\":0,\"isConsentFormAvailable\":0})", consent(activity));
        ConsentInformation.answer(ConsentInformation.ConsentStatus.NOT_REQUIRED, false);
        assertEquals("Native.CMPConsentStatus({\"consentStatus\":1,\"isConsentFormAvailable\":0})", consent(activity));
        ConsentInformation.answer(ConsentInformation.ConsentStatus.OBTAINED, false);
        assertEquals("Native.CMPConsentStatus({\"consentStatus\":3,\"isConsentFormAvailable\":0})", consent(activity));
        ConsentInformation.answer(ConsentInformation.ConsentStatus.REQUIRED, false);
        assertEquals("Native.CMPConsentStatus({\"consentStatus\":2,\"isConsentFormAvailable\":0})", consent(activity));
        ConsentInformation.answer(ConsentInformation.ConsentStatus.REQUIRED, true);
        assertEquals("Native.CMPConsentStatus({\"consentStatus\":2,\"isConsentFormAvailable\":1})", consent(activity));
        // the form was shown in the activity: no form error was logged
        assertTrue(ShadowLog.getLogsForTag("[PiggyTravel-All]").stream().noneMatch(l -> l.type == Log.WARN));

        // A failed update still reports the status from the last answer, REQUIRED as 2, but with
        // no form available.
        ConsentInformation.failUpdate(new FormError(2, "offline"));
        assertEquals("Native.CMPConsentStatus({\"consentStatus\":2,\"isConsentFormAvailable\":0})", consent(activity));
    }

    @Test
    public void messengerDialogReportsEachOutcome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        // Without the messenger package, the helper returns "false" and sends uninstalled.
        assertEquals("false", FacebookMessengerHelper.ShareToMessengerNormal("p", "img", "https://v", "n", "d"));
        awaitMessage("_FacebookMessengerMessageReceiver.OnShareResult(uninstalled)");

        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.facebook.orca";
        shadowOf(activity.getPackageManager()).installPackage(messenger);

        // The three arrays line up by index. A post id with RESULT_OK counts as success, while a
        // cancel with no data and an OK result carrying an error both report false.
        String[] outcomes = {"true", "false", "false"};
        Intent[] results = {new Intent().putExtra(CallbackManager.EXTRA_POST_ID, "post-1"), null,
                new Intent().putExtra(CallbackManager.EXTRA_ERROR, "denied")};
        int[] codes = {Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_OK};
        for (int i = 0; i < outcomes.length; i++) {
            UnityPlayer.messages.clear();
            // Each round checks that the share intent targets the messenger package and carries
            // the link followed by " #TestPiggyGo", then feeds back that round's result.
            assertEquals("true", FacebookMessengerHelper.ShareToMessengerNormal("p", "img", "https://v", "n", "d"));
            ShadowActivity.IntentForResult share = shadow.getNextStartedActivityForResult();
            assertEquals("com.facebook.orca", share.intent.getPackage());
            assertEquals("https://v #TestPiggyGo", share.intent.getStringExtra(Intent.EXTRA_TEXT));
            shadow.receiveResult(share.intent, codes[i], results[i]);
            assertEquals("_FacebookMessengerMessageReceiver.OnShareResult(" + outcomes[i] + ")",
                    awaitMessage("_FacebookMessengerMessageReceiver.OnShareResult("));
        }
    }
}
