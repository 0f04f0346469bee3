/*
 * Checks the SDK's on-device behaviour under Robolectric: application start and the activity
 * lifecycle mirrored to plugins and analysis providers, the stored privacy flag, device data and
 * utility readings, the permission-screen round trip, logger filtering and the login popup window.
 * Each test drives the SDK through its static entry points and records callbacks into plain lists.
 * Those lists are then compared with the exact order the SDK must produce. The SDK keeps its
 * notifiers and orientation in static fields, so the @After method clears them before the next
 * test runs.
 */
package com.fensatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.fensatec.callback.PermissionCheckCallBack;
import com.fensatec.data.FNDeviceData;
import com.fensatec.logger.FNLogger;
import com.fensatec.logger.IFNLogger;
import com.fensatec.logger.IFNLoggerOutput;
import com.fensatec.notifier.FNLoginStatusChangeNotifier;
import com.fensatec.notifier.FNLoginUserinfo;
import com.fensatec.notifier.FNNotiBroadcast;
import com.fensatec.notifier.FNNotifierMgr;
import com.fensatec.notifier.FNSwitchLifeNotifier;
import com.fensatec.util.FNUtils;
import com.fensatec.util.MKUtil;
import com.obdaren.piggytravel.android.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import testsupport.AppTest;
import testsupport.Recorder;

public class SdkLocalJobsTest extends AppTest {

    /**
     * Notifiers and the requested orientation are static, so a value left by one test would change
     * what later tests observe; -1 is the reset value.
     */
    @After
    public void clearNotifiers() {
        FNNotifierMgr.setSwitchLifeNotifier(null);
        FNNotifierMgr.setStatusChangeNotifier(null);
        FNOrentation.orientation = -1;
    }

    /**
     * Registers a switch-life notifier and returns the live list it fills, so a test can read
     * "show" and "hide" in the order the SDK reports the app entering and leaving the foreground.
     */
    private static List<String> lifeSwitches() {
        List<String> seen = new ArrayList<>();
        FNSdk.onLifeSwitch(new FNSwitchLifeNotifier() {
            @Override
            public void onShow() {
                seen.add("show");
            }

            @Override
            public void onHide() {
                seen.add("hide");
            }
        });
        return seen;
    }

    @Test
    public void startReachesPluginsAndMirrorsTheMainActivity() throws Exception {
        // The guid is read before stopSdk so the restart below can be shown to keep it rather than
        // make a new one.
        String firstGuid = FNContext.guid;
        stopSdk();
        Recorder plugin = new Recorder();
        Recorder provider = new Recorder();
        FNContext.getInstance().addPlugin(plugin.plugin);
        FNContext.getInstance().getAnalysis().addAnalysisFactory(ctx -> provider.plugin);
        List<String> life = lifeSwitches();
        // Set before start so the assertion on the main activity shows the SDK applies this
        // orientation to it.
        FNOrentation.orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

        FNApplication.onApplicationCreate(RuntimeEnvironment.getApplication());
        assertEquals(firstGuid, FNContext.guid);
        // The device id must be 32 lowercase hex characters.
        assertTrue(FNContext.drmid.matches("[0-9a-f]{32}"));
        assertEquals(Arrays.asList("onLifecycleApplicationCreate"), plugin.calls);
        assertEquals(Arrays.asList("onLifecycleApplicationCreate"), provider.calls);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.get().getRequestedOrientation());
        main.pause().stop();
        // Plugins record more than lifecycle calls, so only "onLifecycle" entries are kept before
        // comparing the order.
        List<String> lifecycle = new ArrayList<>(plugin.calls);
        lifecycle.removeIf(call -> !call.startsWith("onLifecycle"));
        assertEquals(Arrays.asList("onLifecycleApplicationCreate", "onLifecycleActivityCreate",
                "onLifecycleMainActivityCreate:" + main.get(), "onLifecycleActivityStart", "onLifecycleActivityResume",
                "onLifecycleActivityPause", "onLifecycleActivityStop"), lifecycle);
        // Analysis providers built by the factory must receive the same lifecycle calls as
        // plugins.
        assertTrue(provider.calls.containsAll(lifecycle));
        // One foreground entry and one exit: "show" on start, "hide" once the only activity stops.
        assertEquals(Arrays.asList("show", "hide"), life);

        // a newer instance made before the old one is destroyed stays the main activity
        ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class).create().start();
        // The new instance is created and started before the old one is destroyed; destroying the
        // old one must not clear the game activity, and resuming the new one makes it the game
        // activity with the same orientation.
        main.destroy();
        next.resume();
        assertSame(next.get(), FNContext.getInstance().getGameActivity());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, next.get().getRequestedOrientation());
    }

    @Test
    public void onlyTheMarkedActivityIsMainAndForegroundCountsEveryActivity() {
        // A plain Activity is counted for foreground state but is neither the game activity nor
        // reported to plugins; only MainActivity is.
        List<String> life = lifeSwitches();
        Recorder plugin = new Recorder();
        FNContext.getInstance().addPlugin(plugin.plugin);
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        assertNull(FNContext.getInstance().getGameActivity());
        assertTrue(plugin.calls.isEmpty());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(main.get(), FNContext.getInstance().getGameActivity());
        // Stopping the plain activity while MainActivity is still visible gives no "hide", and no
        // stop reaches plugins.
        other.pause().stop();
        assertEquals(Arrays.asList("show"), life);
        assertFalse(plugin.calls.contains("onLifecycleActivityStop"));
        // "hide" comes only when the last visible activity, here the main one, stops.
        main.pause().stop();
        assertEquals(Arrays.asList("show", "hide"), life);
        assertTrue(plugin.calls.contains("onLifecycleActivityStop"));
    }

    @Test
    public void privacyFlagIsReadFromTheStore() throws Exception {
        assertFalse(FNContext.isReadPrivacy);
        // The flag is written to the MKUtil store, then the SDK is restarted so
        // onApplicationCreate reads it back.
        MKUtil.encode(FNUtils.LOCAL_CACHE_PRIVACY, true);
        stopSdk();
        FNApplication.onApplicationCreate(RuntimeEnvironment.getApplication());
        assertTrue(FNContext.isReadPrivacy);
        // Static flag reset so later tests start with privacy unread.
        FNContext.isReadPrivacy = false;
    }

    @Test
    public void deviceDataAndStoredValues() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FNDeviceData data = FNSdk.getDeviceData();
        // Robolectric values: model "robolectric", OS "Android 15", memory as digits followed by
        // "M".
        assertEquals("robolectric", data.getModel());
        assertEquals("android", data.getPlatform());
        assertEquals("Android 15", data.getOs());
        assertTrue(data.getMemory().matches("\\d+M"));

        List<String> ids = new ArrayList<>();
        // No "adjustId" in the store yet, so the callback is not called at all; after storing
        // "adj-9" it gets that value.
        FNSdk.getAdjustId(ids::add);
        assertTrue(ids.isEmpty());
        MKUtil.encode("adjustId", "adj-9");
        FNSdk.getAdjustId(ids::add);
        assertEquals(Arrays.asList("adj-9"), ids);

        List<String> privacy = new ArrayList<>();
        // Nothing is answered until both sdkCheckPrivacy and isReadPrivacy are true; then "agree"
        // is delivered once and the stored handler is cleared.
        FNSdk.onPrivacyResult(privacy::add);
        assertTrue(privacy.isEmpty());
        FNContext.sdkCheckPrivacy = true;
        FNContext.isReadPrivacy = true;
        FNSdk.onPrivacyResult(privacy::add);
        assertEquals(Arrays.asList("agree"), privacy);
        assertNull(FNSdk.privacyCallBackHandler);
        FNContext.sdkCheckPrivacy = false;
        FNContext.isReadPrivacy = false;

        // Zero arguments still give a 30 ms vibration.
        FNSdk.onVibrator(0, 0);
        assertEquals(30, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        List<String> status = new ArrayList<>();
        FNSdk.onLoginStatusChange(new FNLoginStatusChangeNotifier() {
            @Override
            public void onLogout(FNLoginUserinfo userinfo) {
                status.add("logout");
            }

            @Override
            public void onExit() {
                status.add("exit");
            }

            @Override
            public void onSwitchAccount(FNLoginUserinfo userinfo) {
                status.add("switch");
            }
        });
        // Each broadcast reaches the registered login-status notifier, in the order broadcast.
        FNNotiBroadcast.onLogout(null);
        FNNotiBroadcast.onSwitchAccount();
        FNNotiBroadcast.onExit();
        assertEquals(Arrays.asList("logout", "switch", "exit"), status);
    }

    @Test
    public void utilsReadTheDevice() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's default active network reads as "4G"; with no active network the result is
        // "NONE".
        assertEquals("4G", FNUtils.getNetworkType());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("NONE", FNUtils.getNetworkType());

        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // Kolkata is five and a half hours ahead, yet "GMT+5" is expected, so the half hour is
        // dropped.
        assertEquals("GMT+5", FNUtils.getTimeZone());
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        assertEquals("GMT-5", FNUtils.getTimeZone());
        // The JVM default zone is shared, so it is put back before continuing.
        TimeZone.setDefault(zone);
        assertEquals("en-US", FNUtils.getLang());

        android.provider.Settings.System.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "aid-1");
        assertEquals("aid-1", FNUtils.getAndroidId(app));
        // The second write is not seen: the first Android ID read is kept and returned afterwards.
        android.provider.Settings.System.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "aid-2");
        assertEquals("aid-1", FNUtils.getAndroidId(app));

        FNUtils.write2SharedPreferences(app, "tag", "v1");
        // Writing an empty string leaves the earlier "v1" in place; deleting the key makes the
        // default come back.
        FNUtils.write2SharedPreferences(app, "tag", "");
        assertEquals("v1", FNUtils.getPreferences(app, "tag", "none"));
        FNUtils.deleteSharedPreferences(app, "tag");
        assertEquals("none", FNUtils.getPreferences(app, "tag", "none"));
        assertFalse(FNUtils.isFileExists(app, "oaid_cert.pem"));
    }

    /** Answers the permission screen as Android does: its result comes back to the activity. */
    private static void answerPermissionScreen(Activity activity, int resultCode, String[] permissions, int... grants) {
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        Intent data = grants.length == 0 ? null : new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", grants);
        shadowOf(activity).receiveResult(screen.intent, resultCode, data);
    }

    /**
     * Callback that tags each answer with a name; onPassPermission records "pass" and
     * onAgreePermission records "refused".
     */
    private static PermissionCheckCallBack answersTo(List<String> answers, String name) {
        return new PermissionCheckCallBack() {
            @Override
            public void onPassPermission(String... permission) {
                answers.add(name + " pass");
            }

            @Override
            public void onAgreePermission() {
                answers.add(name + " refused");
            }
        };
    }

    @Test
    public void permissionAnswerReachesTheCallback() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> answers = new ArrayList<>();
        String[] contacts = {Manifest.permission.READ_CONTACTS};
        String[] camera = {Manifest.permission.CAMERA};

        // a second request while the first is on screen is refused; the first keeps its answer
        FNSdk.onPermission(contacts, answersTo(answers, "a"));
        FNSdk.onPermission(new String[]{Manifest.permission.READ_CALENDAR}, answersTo(answers, "b"));
        assertEquals(Arrays.asList("b refused"), answers);
        answerPermissionScreen(activity, Activity.RESULT_OK, contacts, PackageManager.PERMISSION_DENIED);
        // After "a" is denied no further screen is opened, and "a" is answered as refused.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Arrays.asList("b refused", "a refused"), answers);

        answers.clear();
        FNSdk.onPermission(camera, answersTo(answers, "granted"));
        answerPermissionScreen(activity, Activity.RESULT_OK, camera, PackageManager.PERMISSION_GRANTED);
        FNSdk.onPermission(camera, answersTo(answers, "cancelled"));
        // A cancelled screen (no result data) counts as refused.
        answerPermissionScreen(activity, Activity.RESULT_CANCELED, camera);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Once the permission is already held, the callback passes without any screen being
        // answered.
        FNSdk.onPermission(camera, answersTo(answers, "held"));
        assertEquals(Arrays.asList("granted pass", "cancelled refused", "held pass"), answers);
    }

    @Test
    public void loggerSendsLinesAtOrAboveItsLevelToEveryOutput() {
        List<String> lines = new ArrayList<>();
        // Each output receives the numeric level, the full tag and the message.
        FNLogger.addOutput((level, tag, msg, exp) -> lines.add(level + " " + tag + " " + msg));
        IFNLogger logger = FNLogger.getLogger("Pay").subTag("init");
        // debug falls below the default level and is dropped; info is sent as 3 and fetal as 6,
        // with the exception's message as text. Logcat gets the same lines as INFO and ASSERT.
        logger.debug("hidden");
        logger.info("shown");
        logger.fetal(new IllegalStateException("boom"));
        assertEquals(Arrays.asList("3 [FN][Pay][init] shown", "6 [FN][Pay][init] boom"), lines);
        List<ShadowLog.LogItem> logcat = ShadowLog.getLogsForTag("[FN][Pay][init]");
        assertEquals(Log.INFO, logcat.get(0).type);
        assertEquals(Log.ASSERT, logcat.get(1).type);

        lines.clear();
        // level(1) lets verbose through; a disabled logger sends nothing, even at fetal level.
        FNLogger.getLogger(SdkLocalJobsTest.class).level(1).verbose("v");
        FNLogger.getLogger(null).enabled(false).fetal("off");
        assertEquals(Arrays.asList("1 [FN][SdkLocalJobsTest] v"), lines);

        // an output added while a line is logged takes the next line
        IFNLoggerOutput late = (level, tag, msg, exp) -> lines.add("late " + msg);
        // This output adds "late" while the first line is being delivered; "late" must see only
        // the second line.
        FNLogger.addOutput((level, tag, msg, exp) -> FNLogger.addOutput(late));
        FNLogger.getLogger("Late").info("first");
        FNLogger.getLogger("Late").info("second");
        assertTrue(lines.contains("late second"));
        assertFalse(lines.contains("late first"));
    }

    @Test
    public void popupShowsClosesAndWiresItsControls() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl windows = Shadow.extract(wm);
        // Counting windows before the popup lets the test ignore any windows the activity already
        // has.
        int before = windows.getViews().size();
        List<String> closed = new ArrayList<>();

        SDKBaseView popup = new SDKBaseView(activity, "fragment_login");
        popup.setCloseListener(() -> closed.add("closed"));
        popup.show();
        assertEquals(before + 1, windows.getViews().size());
        View root = windows.getViews().get(before);
        // Controls are looked up by resource id name; an unknown name gives null instead of
        // throwing.
        Button close = popup.getControl("btnClose");
        assertNotNull(close);
        assertNull(popup.getControl("noSuchId"));

        // the login popup keeps the back key for itself
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(before + 1, windows.getViews().size());
        close.performClick();
        assertEquals(before, windows.getViews().size());
        assertEquals(Arrays.asList("closed"), closed);

        popup.show();
        List<String> clicks = new ArrayList<>();
        // setOnClick replaces the handler on the button, so the click is recorded; hide then
        // removes the window.
        popup.setOnClick("btnClose", v -> clicks.add("click"));
        ((Button) popup.getControl("btnClose")).performClick();
        assertEquals(Arrays.asList("click"), clicks);
        popup.hide();
        assertEquals(before, windows.getViews().size());

        // showing it again replaces its window
        popup.show();
        // A second show without a hide still leaves one window, and closeAll from another instance
        // removes it.
        popup.show();
        assertEquals(before + 1, windows.getViews().size());
        new SDKBaseView(activity, "fragment_login").closeAll();
        assertEquals(before, windows.getViews().size());
    }
}
