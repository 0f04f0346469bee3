/*
 * Exercises the smaller jobs Unity asks of MainActivity: key-value storage, clipboard,
 * notification and exact-alarm permission screens, network reports, shares to the chooser,
 * messenger and LINE, deep links, device and locale info, vibration, the store page, alert dialogs
 * and exiting. Each test starts an activity with Robolectric and acts through a public method. It
 * then checks either the intent started on the activity's shadow or the Native.* message reaching
 * UnityPlayer. Deep-link values are static state, so clearLinks resets them after each test.
 */
package com.obdaren.piggytravel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import testsupport.AppTest;

public class MainActivityJobsTest extends AppTest {

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Share flows wrap their intent in a system chooser; this checks that and returns the wrapped
     * intent from EXTRA_INTENT.
     */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @After
    public void clearLinks() {
        // UnityPlayer.currentActivity and the ShareWakeUpHandler values are static, so without
        // this reset one test's activity and links would be seen by the next.
        UnityPlayer.currentActivity = null;
        com.obdaren.baseapp.ShareWakeUpHandler.clearDeeplinkURL();
        com.obdaren.baseapp.ShareWakeUpHandler.clearShareUrlQuery();
        com.obdaren.baseapp.ShareWakeUpHandler.clearFanPageCode();
    }

    @Test
    public void keyValueStoreSavesReadsAndRemoves() {
        MainActivity activity = start();
        activity.saveKeySharedPreference("coins", "12");
        assertEquals("12", activity.getKeySharedPreference("coins"));
        activity.removeKeySharedPreference("coins");
        // A removed key reads back as the empty string, not null.
        assertEquals("", activity.getKeySharedPreference("coins"));
    }

    @Test
    public void clipboardGivesTheCopiedTextBack() {
        MainActivity activity = start();
        activity.copyTextToClipboard("invite-42");
        assertEquals("invite-42", activity.getTextFromClipboard());
    }

    @Test
    public void notificationSettingsComeFirstThenTheExactAlarmScreen() throws Exception {
        MainActivity activity = start();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowActivity shadow = shadowOf(activity);

        // Both gates start closed. The notification settings screen comes first, and the
        // exact-alarm request only after notifications are enabled, both opened for this package's
        // URI.
        shadowOf(nm).setNotificationsEnabled(false);
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        assertFalse(activity.isNotificationEnabled());
        assertFalse(activity.CheckNotifyPermission());
        activity.AskNotifyAndScheduleExactPermission();
        Intent settings = shadow.getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.obdaren.piggytravel.android.vietnam", settings.getData().toString());

        shadowOf(nm).setNotificationsEnabled(true);
        activity.AskNotifyAndScheduleExactPermission();
        Intent alarms = shadow.getNextStartedActivity();
        assertEquals("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", alarms.getAction());
        assertEquals("package:com.obdaren.piggytravel.android.vietnam", alarms.getData().toString());

        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // With both granted, CheckNotifyPermission is true and the request starts nothing.
        assertTrue(activity.HasAlarmsPermission());
        assertTrue(activity.CheckNotifyPermission());
        activity.AskNotifyAndScheduleExactPermission();
        assertNull(shadow.getNextStartedActivity());

        // Unity reaches the protected method as it reaches the public ones
        java.lang.reflect.Method request = com.obdaren.baseapp.PiggyTravelBaseActivity.class.getDeclaredMethod("requestPermission");
        // setAccessible lets reflection call the protected method, which opens the app details
        // screen on its own.
        request.setAccessible(true);
        request.invoke(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void networkStateIsReportedAndFollowed() {
        MainActivity activity = start();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertTrue(activity.NetworkConnected());
        activity.CheckNetConnection();
        // CheckNetConnection reports at once, so the last message is read without waiting.
        assertEquals("Native.OnNetConnectionChanged(true)", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));

        // A null active network makes the next connectivity broadcast report false.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitMessage("Native.OnNetConnectionChanged(false)");
        assertFalse(activity.NetworkConnected());
    }

    @Test
    public void nativeShareStartsTheChooserAndReportsItsResult() throws Exception {
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);

        // shareText uses a plain start while LaunchNativeShare starts for a result, so the two are
        // read from different shadow queues. RESULT_OK is -1, the value passed to
        // OnLaunchNativeShareComplete.
        activity.shareText("t", "hello");
        assertEquals("hello", chosen(shadow.getNextStartedActivity()).getStringExtra(Intent.EXTRA_TEXT));

        activity.LaunchNativeShare("msg");
        ShadowActivity.IntentForResult text = shadow.getNextStartedActivityForResult();
        assertEquals("msg", chosen(text.intent).getStringExtra(Intent.EXTRA_TEXT));
        shadow.receiveResult(text.intent, Activity.RESULT_OK, null);
        awaitMessage("Native.OnLaunchNativeShareComplete(-1)");

        // The bytes are written to files/tempShare/pic.png and shared as a content URI under the
        // package's fileprovider authority.
        activity.ShareImg(new byte[]{1, 2, 3});
        File pic = new File(activity.getFilesDir(), "tempShare/pic.png");
        assertEquals(3, Files.readAllBytes(pic.toPath()).length);
        Uri uri = chosen(shadow.getNextStartedActivityForResult().intent).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.obdaren.piggytravel.android.vietnam.fileprovider/tempShare/pic.png", uri.toString());
    }

    /**
     * Installing into the application's package manager makes the package visible to the
     * activity's checks, such as isAppInstalled.
     */
    private static void install(String packageName, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void messengerShareNeedsAnInstalledRecentMessenger() {
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);

        assertFalse(activity.isAppInstalled("com.facebook.orca"));
        activity.ShareToMessengerNative("https://x", "app", "hi", "200");
        awaitMessage("_FacebookMessengerMessageReceiver.OnShareResult(uninstalled)");

        install("com.facebook.orca", "150.0.1");
        assertTrue(activity.isAppInstalled("com.facebook.orca"));
        // With "200" as the last argument, the installed version 150.0.1 is sent back and no share
        // starts. With a last argument that is not a number, the share goes ahead.
        activity.ShareToMessengerNative("https://x", "app", "hi", "200");
        awaitMessage("_FacebookMessengerMessageReceiver.OnShareResult(150.0.1)");
        assertNull(shadow.getNextStartedActivityForResult());

        activity.ShareToMessengerNative("https://x", "app", "hi", "not a number");
        ShadowActivity.IntentForResult share = shadow.getNextStartedActivityForResult();
        assertEquals("com.facebook.orca", share.intent.getPackage());
        // The shared text is the link, a newline and the message. Even a cancelled result reports
        // true here.
        assertEquals("https://x\nhi", share.intent.getStringExtra(Intent.EXTRA_TEXT));
        UnityPlayer.messages.clear();
        shadow.receiveResult(share.intent, Activity.RESULT_CANCELED, null);
        awaitMessage("_FacebookMessengerMessageReceiver.OnShareResult(true)");
    }

    @Test
    public void lineSharesByLinkAndByIntent() {
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);

        // The whole text, '?' and '#' included, lands in the last path segment of the URI, so it
        // is encoded rather than read as a query or fragment.
        activity.ShareTextToLineWithScheme("Join me? https://piggy.example/j?c=7#top");
        Uri byLink = shadow.getNextStartedActivityForResult().intent.getData();
        assertEquals("Join me? https://piggy.example/j?c=7#top", byLink.getLastPathSegment());
        assertNull(byLink.getQuery());
        assertNull(byLink.getFragment());

        install("jp.naver.line.android", "13.1.0");
        activity.ShareTextToLineWithNative("hello");
        ShadowActivity.IntentForResult byIntent = shadow.getNextStartedActivityForResult();
        // The native path targets the LINE package through a chooser, and a cancelled result
        // reports true.
        assertEquals("jp.naver.line.android", chosen(byIntent.intent).getPackage());
        shadow.receiveResult(byIntent.intent, Activity.RESULT_CANCELED, null);
        awaitMessage("_LineMessageReceiver.OnShareResult(true)");
    }

    @Test
    public void deepLinkIsSeenOnResumeAndClearedOnRequest() {
        // The launch data gives the full URL, its query string and the fanPageCode parameter, fp7
        // here.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("piggytravel://share?fanPageCode=fp7&room=3"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, link).setup();
        MainActivity activity = controller.get();
        assertEquals("piggytravel://share?fanPageCode=fp7&room=3", activity.getDeeplinkURL());
        assertEquals("fanPageCode=fp7&room=3", activity.getWakeUpUrlQuery());
        assertEquals("fp7", activity.getFanPageCode());

        // a link that reaches the running game (singleTask) replaces the launch link
        controller.pause();
        // newIntent between pause and resume delivers a second link to the same activity; the new
        // values are checked after resume.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("piggytravel://event?fanPageCode=fp99&gift=3")));
        controller.resume();
        assertEquals("piggytravel://event?fanPageCode=fp99&gift=3", activity.getDeeplinkURL());
        assertEquals("fanPageCode=fp99&gift=3", activity.getWakeUpUrlQuery());
        assertEquals("fp99", activity.getFanPageCode());

        activity.clearWakeUpUrlQuery();
        activity.clearFanPageCode();
        activity.clearDeeplinkURL();
        assertNull(activity.getWakeUpUrlQuery());
        assertNull(activity.getFanPageCode());
        assertNull(activity.getDeeplinkURL());

        // a VIEW intent without data, and a plain launch, leave the values alone
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW)).setup();
        Robolectric.buildActivity(MainActivity.class).setup();
        // These launches are separate activities, yet the check reads the first one: the values
        // are shared state, and neither launch set them again.
        assertNull(activity.getDeeplinkURL());
    }

    @Test
    @Config(qualifiers = "vi-rVN-w360dp-h640dp-mdpi")
    public void deviceAndLocaleAreReported() {
        MainActivity activity = start();
        // The qualifiers give a 360 by 640 dp mdpi screen, where one dp is one pixel, so the
        // resolution reads "360x640". "vi-rVN" yields language vi and country VN.
        assertEquals("360x640", activity.getScreenResolution());
        assertEquals(35, activity.GetAndroidVersion());
        assertEquals("VN", activity.getCountryResourcesConfig());
        assertEquals("vi", activity.getLanguageByResourcesConfig());
    }

    @Test
    public void vibrationFallsBackTo30Milliseconds() {
        MainActivity activity = start();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // A zero duration falls back to 30 ms. A nonzero first argument sets the vibration length,
        // and the second argument does not change it.
        activity.vibratorFeedback(0, 0);
        assertEquals(30, shadowOf(vibrator).getMilliseconds());
        activity.vibratorFeedback(120, 200);
        assertEquals(120, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void storePageFallsBackToTheWebWithoutAMarketApp() {
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        // Without activity checking, Robolectric records the market URI as started.
        activity.toPlayStore("com.x", "");
        assertEquals("market://details?id=com.x", shadow.getNextStartedActivity().getData().toString());

        // With checkActivities on, starting an intent that nothing resolves throws, so only the
        // web URL registered for a browser can start. The test expects that web page.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.x"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        activity.toPlayStore("com.x", "com.android.vending");
        assertEquals(web.getData(), shadow.getNextStartedActivity().getData());
    }

    @Test
    public void alertButtonsAnswerUnity() {
        MainActivity activity = start();
        // A null title shows no dialog at all.
        activity.OnShowOriginAlertView(null, "m", "OK", null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.OnShowOriginAlertView("t", "m", "OK", null);
        AlertDialog single = ShadowAlertDialog.getLatestAlertDialog();
        // With no cancel text the neutral button is hidden. OK sends the confirm message, and a
        // neutral button given text sends the cancel message.
        assertEquals(android.view.View.GONE, single.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        single.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitMessage("Native.OnAlertViewClickedConfirmButton()");

        activity.OnShowOriginAlertView("t", "m", "OK", "Later");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        awaitMessage("Native.OnAlertViewClickedCancelButton()");
    }

    @Test
    @SuppressWarnings("removal")
    public void exitGameKillsTheProcess() {
        MainActivity activity = start();
        SecurityManager before = System.getSecurityManager();
        // The replacement manager turns System.exit into a SecurityException carrying the status,
        // so the test JVM keeps running. checkPermission does nothing so other checks pass, and
        // the finally block restores the previous manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.ExitGame();
            throw new AssertionError("ExitGame returned");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // ExitGame both kills its own process and calls exit with 0.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
