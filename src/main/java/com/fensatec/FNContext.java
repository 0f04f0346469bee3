/*
 * Process-wide singleton holding device and privacy state in static fields, together with the
 * plugin list, the FNAnalysis instance, a background HandlerThread and a main-thread Handler.
 * FNApplication calls onLifecycleApplicationCreate, which stores the application and initialises
 * MMKV. In the main process only, it also registers activity lifecycle callbacks whose Lifecycle
 * drives the annotated methods at the end, fills device ids and creates analysis providers. Game
 * events such as onLogin and onPlayerLevelUp go first to FNLifecycleBroadcast and then to
 * FNAnalysis. The OAID methods run on the background thread and end by queuing an account-info
 * query mission. Methods that use application need that initialisation to have run first.
 */
package com.fensatec;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.fensatec.conf.GameConf;
import com.fensatec.missions.FNMissions;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;
import com.fensatec.util.MKUtil;
import com.fensatec.util.ProcessUtil;
import com.fensatec.util.device_id.drm.DrmDevideId;
import com.fensatec.util.device_id.guid.GuidHelper;
import com.fensatec.util.device_id.oaid.OaidV2Helper;
import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.IGetter;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

public class FNContext implements LifecycleObserver {
    public interface IPluginHandler{
        void handlePlugin(IFNPlugin plugin);
    }

    private static String Tag = "FNContext";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile FNContext smInstance = null;
    // BaseInfo
    public static String guid;
    public static String UserAgent = "";
    public static String ANDROIDID = "";

    public static String adjustId;
    public static String cnAdid;
    public static String drmid;
    public static String MAC1 = "";
    public static String MAC2 = "";
    public static String IMEI = "";
    public static String DeviceName = "";
    public static String subChannelId = ""; /* 渠道号 */

    public static boolean is_emulator = false;
    public static boolean isLoginCbHolded = false;
    public static boolean sdkCheckPrivacy = false;
    public static boolean isReadPrivacy = false;
    public static boolean isCheckPrivacy = false;
    public static boolean isDebug = false;

    private Application application;
    private FNActivityLifecycleCallbacks activityLifecycleCallbacks;
    private List<IFNPlugin> plugins = new ArrayList<>();
    private FNAnalysis analysis;
    /**
     * Started in the constructor; its looper backs bgThreadHandler, so posted work runs in order
     * on this one thread until destroy quits it.
     */
    private HandlerThread bgWorkerThread = new HandlerThread("FNAnalysisWorkerThread");
    private Handler bgThreadHandler;
    private Handler uiThreadHandler;
    private boolean isInitialized;

    /**
     * Private, so getInstance is the only creator; the thread is started before getLooper, which
     * waits until the looper exists.
     */
    private FNContext() {
        bgWorkerThread.start();
        bgThreadHandler = new Handler(bgWorkerThread.getLooper());
        uiThreadHandler = new Handler(Looper.getMainLooper());
        bgThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(Tag, "FNContext background thread started");
            }
        });

        analysis = new FNAnalysis(this);
        Log.d(Tag, "FNContext Singleton instance created");
    }

    /**
     * True only when real-name verification is required and has not been completed.
     */
    public static boolean isNeedShowRealName() {
        return GameConf.needRealName && !GameConf.isRealNamed;
    }
    public static FNContext getInstance(){
        // Unlocked check first; the lock is taken only while no instance exists, and the second
        // check stops two racing callers from each building one.
        if(smInstance==null){
            synchronized (FNContext.class){
                if(smInstance==null){
                    smInstance = new FNContext();
                }
            }
        }
        return smInstance;
    }
    /**
     * Unregisters lifecycle callbacks and quits the worker thread.
     */
    public static void destroyInstance() {
        // Clearing the field means the next getInstance builds a new context with a new worker
        // thread and uninitialised state.
        if(smInstance != null) {
            smInstance.destroy();
            smInstance = null;
        }
    }

    public List<IFNPlugin> getPlugins() { return plugins; }
    public void forEachPlugin(IPluginHandler handler) {
        // Size is re-read on each pass, so plugins added by a handler during iteration are also
        // visited.
        for (int i = 0; i < plugins.size(); i++) {
            handler.handlePlugin(plugins.get(i));
        }
    }
    public void addPlugin(IFNPlugin plugin) {
        // The equality check keeps one entry per plugin even when FNAnalysis adds the same
        // provider again.
        if(!plugins.contains(plugin)) {
            plugins.add(plugin);
        }
    }

    public Context getApplicationContext() { return application; }
    public Handler getBgThreadHandler() { return bgThreadHandler; }
    public Handler getUiThreadHandler() { return uiThreadHandler; }

    /**
     * Null before initialisation, in non-main processes where no callbacks are registered, or when
     * no main activity is tracked.
     */
    public Activity getGameActivity() {
        if (activityLifecycleCallbacks != null
                && activityLifecycleCallbacks.curMainActivity != null)
            return activityLifecycleCallbacks.curMainActivity.get();
        return null;
    }

    /**
     * Needs the application and callbacks set by onLifecycleApplicationCreate; quitSafely lets
     * messages already due finish before the looper stops.
     */
    public void destroy() {
        application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        bgWorkerThread.quitSafely();
    }

    public FNAnalysis getAnalysis() { return analysis; }

    public void onLoadingComplete() {
        Log.d(Tag, "onLoadingComplete");
        FNLifecycleBroadcast.getInstance().onLoadingComplete();
        analysis.onLoadingComplete();
    }

    public void onCreateRole(String openid, int zoneid, String rolename) {
        Log.d(Tag, "onCreateRole(" + openid + ", " + zoneid + ", " + rolename + ")");
        FNLifecycleBroadcast.getInstance().onCreateRole(openid, zoneid, rolename);
    }

    public void onLogin(FNRoleinfo roleinfo) {
        // initRole must run first, because LoginType and FnUid are read from FNUserinfo right
        // after it; concatenating an empty string turns LoginType into a String.
        Log.d(Tag, "onLogin( + "+roleinfo.RoleId+", "+roleinfo.ZoneId+")");
        FNUserinfo.getInstance().initRole(roleinfo);
        // Argument order differs between the two calls: the broadcast takes level before zone and
        // role, while FNAnalysis takes zone, role, then level.
        FNLifecycleBroadcast.getInstance().onPlayerLogin(FNUserinfo.getInstance().LoginType+"", FNUserinfo.getInstance().FnUid, roleinfo.Level, roleinfo.ZoneId, roleinfo.RoleId, roleinfo.IsGs);
        analysis.onPlayerLogin(FNUserinfo.getInstance().LoginType+"", FNUserinfo.getInstance().FnUid, roleinfo.ZoneId, roleinfo.RoleId, roleinfo.Level ,roleinfo.IsGs);
    }

    public void onPlayerRegister(String lcy, String openid) {
        Log.d(Tag, "onPlayerRegister(" + lcy + ", " + openid + ")");
        FNLifecycleBroadcast.getInstance().onPlayerRegister(lcy, openid);
        analysis.onPlayerRegister(lcy, openid);
    }

    public void onPlayerLevelUp(int level) {
        Log.d(Tag, "onPlayerLevelUp("+level+")");
        FNLifecycleBroadcast.getInstance().onPlayerLevelUp(level);
        analysis.onPlayerLevelUp(level);

        // The stored level is updated only after broadcast and analysis have run.
        FNUserinfo.getInstance().LevelUp(level);
    }

    public void onPlayerLogout() {
        Log.d(Tag, "onPlayerLogout()");
        FNLifecycleBroadcast.getInstance().onPlayerLogout();
        analysis.onPlayerLogout();
    }

    /**
     * Always returns an empty string.
     */
    public String generateStandAloneGameUID() {
        return "";
    }

    /**
     * Sets the flag to false unconditionally, so isEmulator reports false after this call.
     */
    public void initEmulator() {
        is_emulator = false;
        Log.d(Tag, "initEmulator:" + is_emulator);
    }

    void onLifecycleApplicationCreate(Application application) {
        // Unsynchronised fast path; the check is repeated under the lock so that concurrent
        // callers initialise only once.
        if (isInitialized) {
            return;
        }

        Log.d(Tag, "FNContext onLifecycleApplicationCreate");
        synchronized (this) {
            if(isInitialized) return;
            // Set before the work below, so neither a non-main process that returns early nor a
            // failure partway through is retried on a later call.
            isInitialized = true;
            Log.e("FNContext", "FNContext initialize");
            this.application = application;
            // 初始化 MMKV
            String rootDir = MMKV.initialize(application);
            Log.e(Tag, "mmkv root: " + rootDir);

            MKUtil.getInstance().init();
            Log.d(Tag, "mmkv init");

            Log.d(Tag, "mmkv transfer ");

            // Secondary processes stop here with only MMKV ready; lifecycle callbacks, device ids
            // and providers exist only in the main process.
            if (!ProcessUtil.isMain(application)) { //游戏入口初始化不放到非主进程中进行
                Log.d(Tag, "not_main_thread");
                return;
            }
            isReadPrivacy = MKUtil.decodeBoolean(FNUtils.LOCAL_CACHE_PRIVACY);

            activityLifecycleCallbacks = new FNActivityLifecycleCallbacks();
            // Registers this object as an observer, so the annotated methods below fire from the
            // callbacks' Lifecycle.
            activityLifecycleCallbacks.getLifecycle().addObserver(this);
            this.application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
            drmid = DrmDevideId.getMd5DeviceId(FNUtils.getApplicationMetaData("FN_APP_ID"));
            isDebug = "true".equals(FNUtils.getApplicationMetaData("FN_DEBUG"));
            guid = GuidHelper.getPrefixedGuid(this.application);
            // Factories must be added before this point to take part; providers created here also
            // enter the plugin list through addPlugin.
            analysis.addProviderFromFactory();

            // Broadcast last, once ids and providers are in place.
            FNLifecycleBroadcast.getInstance().onLifecycleApplicationCreate();
        }
    }

    public void GetOaidByMSA() {
        // Runs on the background thread; the account-info query is queued from the onIdsValid
        // callback.
        getBgThreadHandler().post(() -> {
            OaidV2Helper oaidV2Helper = new OaidV2Helper(new OaidV2Helper.AppIdsUpdater() {
                @Override
                public void onIdsValid() {
                    Log.d(Tag, "onIdsValid");
                    FNMissions.addQueryAccountInfoMission(null);
                }
            });
            oaidV2Helper.getDeviceIds(application);
        });
    }

    public void GetOaidByCN() {
        Log.d(Tag, "GetOaidByCN");
        // Captured before posting so the lambda and the callbacks use a local reference.
        Context ctx = application;
        getBgThreadHandler().post(() -> {
            String oaid = OaidV2Helper.getOaid();
            // Cases: if an id is cached, or if the build is overseas, the query is queued at once.
            // Otherwise the OAID library is asked. A non-empty result is stored under "oaid" and
            // then the query is queued. An empty result or an error queues the query only when the
            // certificate asset is missing, and otherwise returns without queuing.
            if (TextUtils.isEmpty(oaid) && !FNUtils.IsOverseas(null)) {
                DeviceID.getOAID(ctx, new IGetter() {
                    @Override
                    public void onOAIDGetComplete(String result) {
                        Log.d(Tag, "onOAIDGetComplete Android_cn_oaid 获取oaid:" + result);
                        if (TextUtils.isEmpty(result) && !FNUtils.IsOverseas(null)) {
                            if (!FNUtils.isFileExists(ctx, OaidV2Helper.ASSET_FILE_NAME_CERT)) {
                                FNMissions.addQueryAccountInfoMission(null);
                            }
                            return;
                        }
                        MKUtil.encode("oaid", result);
                        FNMissions.addQueryAccountInfoMission(null);
                    }

                    @Override
                    public void onOAIDGetError(Exception error) {
                        Log.d(Tag, "onOAIDGetError:" + error.toString());
                        if (FNUtils.isFileExists(ctx, OaidV2Helper.ASSET_FILE_NAME_CERT)) return;
                        FNMissions.addQueryAccountInfoMission(null);
                    }
                });
            } else {
                Log.d(Tag, "Android_cn_oaid 使用缓存 oaid:" + oaid);
                FNMissions.addQueryAccountInfoMission(null);
            }
        });
    }

    /**
     * Overseas builds only: GetOaidByCN there skips the device query and starts the account query.
     */
    public void setOverseaInit() {
        // Outside overseas builds it only logs and returns.
        if (!FNUtils.IsOverseas(null)) {
            Log.d(Tag, "setOverseaInit");
            return;
        }
        Log.d(Tag, "setOverseaInit 111");
        GetOaidByCN();
    }

    /**
     * Lazy fallback: when drmid is null or empty, for example in a process where initialisation
     * skipped it, the value is computed the same way and stored.
     */
    public static String getDeviceId() {
        if (drmid == null || "".equals(drmid)) {
            drmid = DrmDevideId.getMd5DeviceId(FNUtils.getApplicationMetaData("FN_APP_ID"));
        }
        return drmid;
    }

    public static boolean isEmulator() {
        return is_emulator;
    }

    /**
     * Sends the same broadcast as ON_CREATE, so listeners see a new intent as another activity
     * create.
     */
    public void onLifecycleLaunchActivityNewIntent() {
        Log.d(Tag, "onLifecycleLaunchActivityNewIntent");
        FNLifecycleBroadcast.getInstance().onLifecycleActivityCreate();
    }

    /**
     * Called through the observer registered during initialisation; each annotated method only
     * logs and forwards to the matching FNLifecycleBroadcast call.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onLifecycleLaunchActivityCreate() {
        Log.d(Tag, "onLifecycleLaunchActivityCreate");
        FNLifecycleBroadcast.getInstance().onLifecycleActivityCreate();

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onLifecycleLaunchActivityStart() {
        Log.d(Tag, "onLifecycleLaunchActivityStart");
        FNLifecycleBroadcast.getInstance().onLifecycleActivityStart();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onLifecycleLaunchActivityResume() {
        Log.d(Tag, "onLifecycleLaunchActivityResume");
        FNLifecycleBroadcast.getInstance().onLifecycleActivityResume();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onLifecycleLaunchActivityPause() {
        Log.d(Tag, "onLifecycleLaunchActivityPause");
        FNLifecycleBroadcast.getInstance().onLifecycleActivityPause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onLifecycleLaunchActivityStop() {
        Log.d(Tag, "onLifecycleLaunchActivityStop");
        FNLifecycleBroadcast.getInstance().onLifecycleActivityStop();
    }
}
