/*
 * Passes host events on to every registered plugin. Each IAnalysisProvider callback writes a log
 * line, then calls the method of the same name on each plugin that FNContext returns, in list
 * order, with the arguments unchanged. One lazily created instance is shared. All dispatch goes
 * through forEachPlugin, which reads the plugin list again on every event. Main-activity creation
 * and privacy authorization first do setup work in FNContext, and the no-argument new-intent
 * overload takes its intent from the game activity. The permission getters and several ad and log
 * callbacks do nothing here, and every forwarding call runs synchronously on the caller's thread.
 */
package com.fensatec;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.fensatec.data.FNErrorData;
import com.fensatec.pay.FNOrderResult;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;

import java.util.List;

import org.json.JSONObject;

/**
 * 生命周期调用分发
 */
public class FNLifecycleBroadcast implements IAnalysisProvider {

    /**
     * Log tag used for every message this dispatcher writes.
     */
    private static String Tag= "FNLifecycleBroadcast";

    /**
     * Stays null until the first getInstance call creates the shared dispatcher.
     */
    private static FNLifecycleBroadcast smInstance;

    /**
     * Double-checked creation. The unlocked null test skips the lock once the instance exists. The
     * second test inside the lock stops two threads that both saw null from each building an
     * instance. The lock is the FNContext class object, so it is shared with any other code that
     * synchronizes on that class.
     */
    public static FNLifecycleBroadcast getInstance() {
        if (smInstance == null) {
            synchronized (FNContext.class) {
                if (smInstance == null) {
                    smInstance = new FNLifecycleBroadcast();
                }
            }
        }
        return smInstance;
    }

    /**
     * Runs h once for each plugin in FNContext's list order. The list is fetched again on each
     * event, so plugins added or removed between events are seen at the next call. An empty list
     * means the event is only logged. An exception thrown by a plugin ends the loop, so later
     * plugins miss that event, and the exception reaches the caller.
     */
    public void forEachPlugin(FNContext.IPluginHandler h) {
        List<IFNPlugin> plugins = FNContext.getInstance().getPlugins();
        // size() is read on every pass, so with three plugins handlePlugin runs for indexes 0, 1
        // and 2.
        for (int i = 0; i < plugins.size(); i++) {
            h.handlePlugin(plugins.get(i));
        }
    }

    @Override
    public void onLifecycleApplicationCreate() {
        Log.d(Tag,"onLifecycleApplicationCreate");
        // Every forwarding callback below has this shape: log, then pass the same arguments to
        // each plugin. The dispatcher stores none of them.
        forEachPlugin(plugin -> plugin.onLifecycleApplicationCreate());
    }

    @Override
    public void onLifecycleActivityCreate() {
        Log.d(Tag,"onLifecycleActivityCreate");
        forEachPlugin(plugin -> {
            plugin.onLifecycleActivityCreate();
        });
    }

    @Override
    public void onLifecycleMainActivityCreate(Activity activity) {
        Log.d(Tag,"onLifecycleMainActivityCreate=======");
        // Runs before the plugin loop, so each plugin's onLifecycleMainActivityCreate sees this
        // FNContext setup already in place.
        FNContext.getInstance().setOverseaInit();
        forEachPlugin(plugin -> {
            plugin.onLifecycleMainActivityCreate(activity);
        });
    }

    @Override
    public void onLifecycleActivityNewIntent(Intent intent) {
        // Only logs, and the passed intent reaches no plugin. Plugins get new-intent events
        // through the no-argument overload below.
        Log.d(Tag,"onLifecycleActivityNewIntent with param");
    }

    /**
     * Not part of the interface. It reads the intent from the game activity held by FNContext,
     * which must already be set because getIntent is called on it directly. On Android, getIntent
     * returns a newer intent only after the activity has passed it to setIntent; otherwise plugins
     * receive the intent that started the activity.
     */
    public void onLifecycleActivityNewIntent() {
        Log.d(Tag,"onLifecycleActivityNewIntent with no param");
        Activity activity = FNContext.getInstance().getGameActivity();
        Intent intent = activity.getIntent();
        forEachPlugin(plugin -> {
            plugin.onLifecycleActivityNewIntent(intent);
        });
    }

    @Override
    public void onLifecycleActivityStart() {
        Log.d(Tag,"onLifecycleActivityStart");
        forEachPlugin(plugin -> {
            plugin.onLifecycleActivityStart();
        });
    }

    @Override
    public void onLifecycleActivityRestart() {
        Log.d(Tag,"onLifecycleActivityRestart");
        forEachPlugin(plugin -> {
            plugin.onLifecycleActivityRestart();
        });
    }

    @Override
    public void onLifecycleLaunchActivityDestroy() {
        Log.d(Tag,"onLifecycleLaunchActivityDestroy");
        forEachPlugin(plugin -> {
            plugin.onLifecycleLaunchActivityDestroy();
        });
    }

    @Override
    public void onLifecycleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(Tag,"onLifecycleActivityResult");
        // requestCode, resultCode and data go to every plugin. Each plugin must pick out the
        // request codes it owns, since nothing here filters them.
        forEachPlugin(plugin -> {
            plugin.onLifecycleActivityResult(requestCode, resultCode, data);
        });
    }

    @Override
    public void onLifecycleActivityResume() {
        Log.d(Tag,"onLifecycleActivityResume");
        forEachPlugin(plugin -> {
            plugin.onLifecycleActivityResume();
        });
    }

    @Override
    public void onLifecycleActivityPause() {
        Log.d(Tag,"onLifecycleActivityPause");
        forEachPlugin(plugin -> {
            plugin.onLifecycleActivityPause();
        });
    }

    @Override
    public void onLifecycleActivityStop() {
        Log.d(Tag,"onLifecycleActivityStop");
        forEachPlugin(plugin -> {
            plugin.onLifecycleActivityStop();
        });
    }

    @Override
    public void onLoadingComplete() {
        Log.d(Tag,"onLifecycleActivityStop");
        forEachPlugin(plugin -> {
            plugin.onLoadingComplete();
        });
    }

    @Override
    public void onPlayerRegister(String accountId,String accountType) {
        Log.d(Tag,"onLifecycleActivityStop");
        forEachPlugin(plugin -> {
            plugin.onPlayerRegister(accountId,accountType);
        });
    }

    @Override
    public void onPlayerLogin(String userId,String accountType,int accountLevel,int vipLevel,int regTime,boolean breConnected) {
        Log.d(Tag,"onPlayerLogin");
        forEachPlugin(plugin -> {
            plugin.onPlayerLogin(userId,accountType,accountLevel,vipLevel,regTime,breConnected);
        });
    }

    @Override
    public void onPlayerLevelUp(int currentLevel) {
        Log.d(Tag,"onPlayerLevelUp");
        forEachPlugin(plugin -> {
            plugin.onPlayerLevelUp(currentLevel);
        });
    }

    @Override
    public void onPlayerLogout() {
        Log.d(Tag,"onPlayerLogout()");
        forEachPlugin(plugin -> {
            plugin.onPlayerLogout();
        });
    }

    @Override
    public void onAntiAddictBan() {
        Log.d(Tag,"onAntiAddictBan()");
        forEachPlugin(plugin -> {
            plugin.onAntiAddictBan();
        });
    }

    @Override
    public void onAntiAddict() {
        Log.d(Tag,"onAntiAddict()");
        forEachPlugin(plugin -> {
            plugin.onAntiAddict();
        });
    }

    @Override
    public void onAntiAddictCountDown() {
        Log.d(Tag,"onAntiAddictCountDown()");
        forEachPlugin(plugin -> {
            plugin.onAntiAddictCountDown();
        });
    }

    @Override
    public void onFcmFinished() {
        Log.d(Tag,"onFcmFinished()");
        forEachPlugin(plugin -> {
            plugin.onFcmFinished();
        });
    }

    @Override
    public void onAccountRequestFinished() {
        Log.d(Tag,"onAccountRequestFinished()");
        forEachPlugin(plugin -> {
            plugin.onAccountRequestFinished();
        });
    }

    @Override
    public void onDeviceActive() {
        Log.d(Tag,"onDeviceActive()");
        forEachPlugin(plugin -> {
            plugin.onDeviceActive();
        });
    }

    @Override
    public void onRegistration() {
        Log.d(Tag,"onRegistration()");
        forEachPlugin(plugin -> {
            plugin.onRegistration();
        });
    }

    @Override
    public void onCreateRole(String userId,int serverId,String  fnroleId) {
        Log.d(Tag,"onCreateRole()");
        forEachPlugin(plugin -> {
            plugin.onCreateRole(userId,serverId,fnroleId);
        });
    }

    @Override
    public void onSelServer(FNRoleinfo fnRoleinfo) {
        Log.d(Tag,"onSelServer()");
        forEachPlugin(plugin -> {
            plugin.onSelServer(fnRoleinfo);
        });
    }

    @Override
    public void onReportOnlineTime(int second) {
        Log.d(Tag,"onReportOnlineTime()");
        forEachPlugin(plugin -> {
            plugin.onReportOnlineTime(second);
        });
    }

    @Override
    public void onOrderStatusChanged(FNOrderResult fnOrderResult) {
        Log.d(Tag,"onOrderStatusChanged");
        forEachPlugin(plugin -> {
            plugin.onOrderStatusChanged(fnOrderResult);
        });
    }

    @Override
    public void onBindAccount(String accountType,boolean actived) {
        Log.d(Tag,"onBindAccount()");
        forEachPlugin(plugin -> {
            plugin.onBindAccount(accountType,actived);
        });
    }

    @Override
    public void onGuideFinish() {
        Log.d(Tag,"onGuideFinish()");
        forEachPlugin(plugin -> {
            plugin.onGuideFinish();
        });
    }

    /**
     * Both permission getters return empty arrays. The dispatcher declares no permissions of its
     * own and does not collect the plugins' lists.
     */
    @Override
    public String[] getRequiredPermissions() {
        return new String[0];
    }

    @Override
    public String[] getOptionalPermissions() {
        return new String[0];
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(Tag,"onRequestPermissionsResult()");
        // Every plugin receives the same permissions and grantResults array objects, so a change
        // one plugin makes to them is visible to the plugins after it.
        forEachPlugin(plugin -> {
            plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
        });
    }

    @Override
    public void doLogin(int loginType) {
        Log.d(Tag,"doLogin()");
        // If several plugins handle login, each one runs for the same loginType, one after another
        // in list order.
        forEachPlugin(plugin -> {
            plugin.doLogin(loginType);
        });
    }

    @Override
    public void doPay(int payType) {
        Log.d(Tag,"doPay()");
        // As with login, every plugin is asked to pay for the same payType, in list order.
        forEachPlugin(plugin -> {
            plugin.doPay(payType);
        });
    }

    @Override
    public void exit(FNUserinfo fnuserinfo) {
        Log.d(Tag,"doPay()");
        forEachPlugin(plugin -> {
            plugin.exit(fnuserinfo);
        });
    }

    @Override
    public void onOrder(FNOrderResult fnOrderResult) {
        Log.d(Tag,"doPay()");
        forEachPlugin(plugin -> {
            plugin.onOrder(fnOrderResult);
        });
    }

    @Override
    public void onSettle(FNOrderResult fnOrderResult) {
        Log.d(Tag,"onSettle()");
        forEachPlugin(plugin -> {
            plugin.onSettle(fnOrderResult);
        });
    }

    @Override
    public void onPayFail(FNOrderResult fnOrderResult) {
        Log.d(Tag,"onPayFail()");
        forEachPlugin(plugin -> {
            plugin.onPayFail(fnOrderResult);
        });
    }

    @Override
    public void onPayCanceled(FNOrderResult fnOrderResult) {
        Log.d(Tag,"onPayCanceled()");
        forEachPlugin(plugin -> {
            plugin.onPayCanceled(fnOrderResult);
        });
    }

    @Override
    public void toCs(int cstype) {
        Log.d(Tag,"toCs()");
        forEachPlugin(plugin -> {
            plugin.toCs(cstype);
        });
    }

    @Override
    public void toForum() {
        Log.d(Tag,"toForum()");
        forEachPlugin(plugin -> {
            plugin.toForum();
        });
    }

    /**
     * Privacy consent does extra work only when guest is true. Emulator setup and then the two
     * OAID lookups in FNContext run in that order, before any plugin is notified. When guest is
     * false, plugins are notified without that setup.
     */
    @Override
    public void onPrivacyAuthorization(boolean guest) {
        Log.d(Tag,"onPrivacyAuthorization");
        if (guest) {
            FNContext.getInstance().initEmulator();
            FNContext.getInstance().GetOaidByCN();
            FNContext.getInstance().GetOaidByMSA();
        }
        forEachPlugin(plugin -> {
            plugin.onPrivacyAuthorization(guest);
        });
    }

    @Override
    public void onVersionCheckUpdate() {
        Log.d(Tag,"onVersionCheckUpdate");
        forEachPlugin(plugin -> {
            plugin.onVersionCheckUpdate();
        });
    }

    @Override
    public void setFloatsRoundViewRedPoint(int point1OrId, int point2) {
        Log.d(Tag, "setFloatsRoundViewRedPoint");
        forEachPlugin(plugin -> {
            plugin.setFloatsRoundViewRedPoint(point1OrId, point2);
        });
    }

    @Override
    public void onFetchInsertionGameInfo(int position) {
        // The position is included in the log line so ticks from the floating view can be traced.
        // The value goes to the plugins unchanged.
        Log.d(Tag, "onFetchInsertionGameInfo:" + position);
        forEachPlugin(plugin -> {
            plugin.onFetchInsertionGameInfo(position);
        });
    }

    @Override
    public void onFloatsRoundViewItemClick(int position) {
        Log.d(Tag, "onFloatsRoundViewItemClick:" + position);
        forEachPlugin(plugin -> {
            plugin.onFloatsRoundViewItemClick(position);
        });
    }

    @Override
    public void onFoldFloatsRoundView(int position) {
        Log.d(Tag, "onFoldFloatsRoundView:" + position);
        forEachPlugin(plugin -> {
            plugin.onFoldFloatsRoundView(position);
        });
    }

    @Override
    public void onShowAd(FNAdStatus status, String content) {
        Log.d(Tag, "onShowAd");
        forEachPlugin(plugin -> {
            plugin.onShowAd(status, content);
        });
    }

    /**
     * This callback and the three after it have empty bodies. Those events stop here and no plugin
     * is notified through this dispatcher.
     */
    @Override
    public void onADVideoButtonShow(String label) {
    }

    @Override
    public void onADVideoPlayStart(String label, String openType) {
    }

    @Override
    public void onADVideoPlayComplete(String label, String openType) {
    }

    @Override
    public void onLogEvent(int eventType, JSONObject jsonObject) {
    }

    @Override
    public void onShare(int type, String extra) {
        Log.d(Tag, "onShare");
        forEachPlugin(plugin -> {
            plugin.onShare(type, extra);
        });
    }

    @Override
    public void onReportAdjustEvent(String adjustEventTag) {
        Log.d(Tag, "onReportAdjustEvent");
        forEachPlugin(plugin -> {
            plugin.onReportAdjustEvent(adjustEventTag);
        });
    }

    @Override
    public void onFacebookShare(Bitmap bitmap, String shareType) {
        Log.d(Tag, "onFacebookShare");
        // The same Bitmap object is handed to each plugin in turn, so a plugin that recycles or
        // alters it affects the plugins after it.
        forEachPlugin(plugin -> {
            plugin.onFacebookShare(bitmap, shareType);
        });
    }

    /**
     * Returns nothing; instead the same list object is handed to every plugin. Anything a plugin
     * adds to or changes in it is seen by the plugins after it and by the caller once this
     * returns.
     */
    @Override
    public void getPriceList(List<String> priceList) {
        Log.d(Tag, "getPriceList");
        forEachPlugin(plugin -> {
            plugin.getPriceList(priceList);
        });
    }

    @Override
    public void onReportError(FNErrorData data) {
        Log.d(Tag, "onReportError");
        forEachPlugin(plugin -> {
            plugin.onReportError(data);
        });
    }

    /**
     * 广告收益回收
     * @param adjevent
     * @param value
     * @param currency
     * @param tokenInfo
     * @param data
     */
    @Override
    public void onADRevenue(String adjevent, double value, String currency, String tokenInfo,String data) {
        // value and currency are forwarded as given, with no conversion or rounding here.
        Log.d(Tag, "onADRevenue");
        forEachPlugin(plugin -> {
            plugin.onADRevenue(adjevent ,value ,currency ,tokenInfo,data);
        });
    }

    @Override
    public void onLoadAd() {
        Log.d(Tag, "onLoadAd");
        forEachPlugin(plugin -> {
            plugin.onLoadAd();
        });
    }

    @Override
    public void onPay(int payChannel,int orderAmount) {
        Log.d(Tag, "onPay");
        // The payChannel and orderAmount ints reach every plugin unchanged.
        forEachPlugin(plugin -> {
            plugin.onPay(payChannel,orderAmount);
        });
    }

    /**
     * The same JSONObject instance reaches every plugin, so changes one plugin makes to extJson
     * are visible to the plugins that run after it.
     */
    @Override
    public void ShowAIHelp(String userId,JSONObject extJson) {
        Log.d(Tag, "onPay");
        forEachPlugin(plugin -> {
            plugin.ShowAIHelp(userId,extJson);
        });
    }
}
