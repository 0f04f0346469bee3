/*
 * Static entry points that game code calls for login, payment, analytics reports, ads, sharing,
 * permissions and support screens. Many calls first store the caller's notifier in FNNotifierMgr
 * and then forward the request to the FNLifecycleBroadcast singleton, so the notifier is in place
 * before any answer can arrive. Routing depends on two checks: isOversea() sends reports to
 * FNDataMissions and skips the privacy gate, while domestic builds use FNMissions, and a non-empty
 * FN_QUICK_KEY meta-data value switches to the QuickSDK path. A default or guest login asked for
 * before privacy consent is held in isHoldLogin and holdLoginType, and fireLogin() replays it once
 * FNContext.isReadPrivacy is true.
 */
package com.fensatec;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.fensatec.analysis.FNActInfo;
import com.fensatec.analysis.FNGrowthInfo;
import com.fensatec.analysis.FNResourceChange;
import com.fensatec.callback.PermissionCheckCallBack;
import com.fensatec.data.FNDeviceData;
import com.fensatec.data.FNErrorData;
import com.fensatec.data.FNPayData;
import com.fensatec.missions.FNDataMissions;
import com.fensatec.missions.FNLoginHandler;
import com.fensatec.missions.FNMissions;
import com.fensatec.notifier.FNAdjustIDNotifier;
import com.fensatec.notifier.FNBindNotifier;
import com.fensatec.notifier.FNItemPriceNotifier;
import com.fensatec.notifier.FNLoginNotifier;
import com.fensatec.notifier.FNLoginStatusChangeNotifier;
import com.fensatec.notifier.FNNotifierMgr;
import com.fensatec.notifier.FNShareNotifier;
import com.fensatec.notifier.FNSwitchLifeNotifier;
import com.fensatec.notifier.FnAdNoifier;
import com.fensatec.notifier.FnPaymentNotifier;
import com.fensatec.pay.FNOrderInfo;
import com.fensatec.pay.FNOrderResult;
import com.fensatec.type.FNLoginType;
import com.fensatec.type.FNReportType;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;
import com.fensatec.util.MKUtil;
import com.fensatec.util.PermissionsUtil;
import com.fensatec.util.ToastUtil;

import java.util.List;

import org.json.JSONObject;

public class FNSdk {

    public static String Tag = "FNSdk";
    /**
     * Set only by the domestic branches of Login and GuestLogin while consent is missing; doLogin
     * and the overseas branch of Login clear it.
     */
    private static boolean isHoldLogin = false;//是否持有了登录事件
    /**
     * Login type that doLogin will use. GuestLogin sets it, and doLogin and the overseas branch of
     * Login reset it to LoginTypeDialog, so a held guest request does not carry over into a later
     * plain login.
     */
    private static int holdLoginType = FNLoginType.LoginTypeDialog;
    /**
     * Stored by onPrivacyResult; it is cleared there only when the "agree" answer can be given at
     * once, otherwise it stays set.
     */
    public static IFNCallBackHandler privacyCallBackHandler;


    //是否启用quick
    public static boolean isQuick() {
        // Any non-empty value turns QuickSDK on; a missing or empty value turns it off.
        String mQuickKey = FNUtils.getApplicationMetaData("FN_QUICK_KEY");

        return !TextUtils.isEmpty(mQuickKey);
    }

    //是否是海外
    public static boolean isOversea() {
        return FNUtils.IsOverseas(null);
    }

    /**
     * Default login. loginType comes from FNUtils.getLoginType() but only the overseas branch
     * passes it on; the domestic path logs in with holdLoginType through doLogin.
     */
    public static void Login(FNLoginNotifier loginNotifier) {

        Log.d(Tag, "Login:" + FNContext.isReadPrivacy);

        int loginType = FNUtils.getLoginType();
        // The notifier is registered before branching, so it is already set when a deferred login
        // is later fired.
        FNNotifierMgr.setLoginNoti(loginNotifier);
        //海外登录
        if (isOversea()) {
            FNLifecycleBroadcast.getInstance().doLogin(loginType);
            isHoldLogin = false;
            holdLoginType = FNLoginType.LoginTypeDialog;
            return;
        }
        if (FNContext.isReadPrivacy) {
            doLogin();
        } else {
            // Nothing is sent yet; fireLogin performs the login after consent, and a repeated call
            // before then only replaces the notifier.
            isHoldLogin = true;
        }

    }

    /**
     * @param loginType --->登录方式
     * @param notifier      ---> 登录结果回调
     */
    public static void Login(int loginType, FNLoginNotifier notifier) {
        // QuickSDK builds reject an explicit login type with "not_support" and register no
        // notifier; other builds forward the type without any privacy check.
        if (isQuick()) {
            if (notifier != null) {
                notifier.onFailed("not_support","");
            }
            return;
        }
        FNNotifierMgr.setLoginNoti(notifier);
        FNLifecycleBroadcast.getInstance().doLogin(loginType);
    }

    /**
     * Does nothing unless a login is held and consent is given, so calling it early or twice is
     * harmless.
     */
    public static void fireLogin() {
        if (isHoldLogin && FNContext.isReadPrivacy) {
            doLogin();
        }
    }

    /**
     * QuickSDK overrides holdLoginType. Example: GuestLogin before consent sets Guest and holds;
     * fireLogin after consent logs in as Guest, then the type resets to Dialog.
     */
    private static void doLogin() {
        Log.d(Tag, "doLogin");
        if (isQuick()) {
            Log.d(Tag, "isQuick");
            FNLifecycleBroadcast.getInstance().doLogin(FNLoginType.LoginTypeQuickSdk);
        } else {
            FNLifecycleBroadcast.getInstance().doLogin(holdLoginType);
        }

        isHoldLogin = false;
        holdLoginType = FNLoginType.LoginTypeDialog;
    }

    /**
     * Guest login; QuickSDK builds answer "not_support" at once, so doLogin's QuickSDK branch is
     * never reached from here.
     */
    public static void GuestLogin(FNLoginNotifier notifier) {
        if (isQuick()) {
            if (notifier != null) {
                notifier.onFailed("not_support" ,"");
            }
            return;
        }
        FNNotifierMgr.setLoginNoti(notifier);
        // Overseas guest login goes straight through and ignores the held state.
        if (isOversea()) {
            FNLifecycleBroadcast.getInstance().doLogin(FNLoginType.LoginTypeGuest);
            return;
        }
        // With consent already given, doLogin() runs at once with the guest type.
        holdLoginType = FNLoginType.LoginTypeGuest;
        if (FNContext.isReadPrivacy) {
            doLogin();
        } else {
            isHoldLogin = true;
        }


    }

    /**
     * Forwards a Wx login at once, with no region or privacy check.
     */
    public static void WxLogin(FNLoginNotifier notifier) {
        if (isQuick()) {
            if (notifier != null) {
                notifier.onFailed("not_support" ,"");
            }
            return;
        }
        FNNotifierMgr.setLoginNoti(notifier);
        FNLifecycleBroadcast.getInstance().doLogin(FNLoginType.LoginTypeWx);
    }

    /**
     * Same flow as Login(int, notifier): QuickSDK is refused, any other build forwards the given
     * type.
     */
    public static void overseaLogin(int loginType, FNLoginNotifier notifier) {
        if (isQuick()) {
            if (notifier != null) {
                notifier.onFailed("not_support","");
            }
            return;
        }
        FNNotifierMgr.setLoginNoti(notifier);
        FNLifecycleBroadcast.getInstance().doLogin(loginType);
    }


    //支付：海外 / QuickSDK / 默认渠道
    public static void Pay(com.fensatec.pay.FNOrderInfo fnOrderInfo, FnPaymentNotifier fnPaymentNotifier) {
        // When canPay() is false the call returns silently: no notifier is registered and none is
        // called, so an earlier pay notifier stays in place.
        if (!FNOrderResult.getInstance().canPay()) {
            Log.d("FNSdk", "can not Pay");
            return;
        }
        FNNotifierMgr.setPayNoti(fnPaymentNotifier);
        FNOrderResult.getInstance().startNewPay(fnOrderInfo);
        // Same metadata check as isQuick(). Overseas is tested first, so it wins even when a quick
        // key is set; the codes passed are 6 overseas, 5 QuickSDK, 0 otherwise.
        String mQuickKey = FNUtils.getApplicationMetaData("FN_QUICK_KEY");
        if (isOversea()) {
            FNLifecycleBroadcast.getInstance().doPay(6);
            return;
        }
        if(!TextUtils.isEmpty(mQuickKey)){
            FNLifecycleBroadcast.getInstance().doPay(5);
        }else{
            FNLifecycleBroadcast.getInstance().doPay(0);
        }
    }

    //指定支付方式，仅海外生效
    public static void Pay(int PayMode, com.fensatec.pay.FNOrderInfo fnOrderInfo, FnPaymentNotifier fnPaymentNotifier) {
        if (!FNOrderResult.getInstance().canPay()) {
            Log.d("FNSdk", "can not Pay");
            return;
        }
        FNNotifierMgr.setPayNoti(fnPaymentNotifier);
        FNOrderResult.getInstance().startNewPay(fnOrderInfo);
        // Forwards the current user's LoginType together with the chosen PayMode; on domestic
        // builds the order is still started and the notifier stored.
        if(isOversea()){
            FNLifecycleBroadcast.getInstance().onPay(FNUserinfo.getInstance().LoginType,PayMode);
        }
    }

    //获取商品价格
    public static void getPriceList(List<String> itemIdList, FNItemPriceNotifier notifier){
        // The notifier is stored before the request so the price result has a receiver.
        FNNotifierMgr.setItemPriceNotifier(notifier);
        FNLifecycleBroadcast.getInstance().getPriceList(itemIdList);
    }
    //获取设备信息
    public static FNDeviceData getDeviceData() {
        // Platform and OS default to Android values and are overwritten when FNUtils reports
        // HarmonyOS.
        FNDeviceData mFnDeviceData = new FNDeviceData();
        mFnDeviceData.setModel(Build.MODEL.trim());
        mFnDeviceData.setBrand(Build.BRAND);
        mFnDeviceData.setPlatform("android");
        mFnDeviceData.setOs("Android " + Build.VERSION.RELEASE);
        if (FNUtils.isHarmonyOS()) {
            mFnDeviceData.setPlatform("harmony");
            mFnDeviceData.setOs("Harmony " + FNUtils.getHarmonyVersion());
        }
        // Needs FNContext to be initialised with an application context.
        ActivityManager am = (ActivityManager) FNContext.getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // totalMem is in bytes; dividing by 1048576 gives MiB, for example 4294967296 bytes gives
        // "4096M".
        mFnDeviceData.setMemory((mi.totalMem / 1048576L) + "M");
        return mFnDeviceData;
    }

    public static void getAdjustId(FNAdjustIDNotifier fnAdjustIDNotifier){
        // A cached adjustId is delivered at once; the notifier is registered afterwards in every
        // case, so it can also receive a later result.
        if(MKUtil.containsKey("adjustId")){
            fnAdjustIDNotifier.onResult(MKUtil.decodeString("adjustId"));
        }
        FNNotifierMgr.setAdjustIDNotifier(fnAdjustIDNotifier);

    }


    //打点
    public static void onLogEvent(int eventId) {
        // Overseas sends the number as a login step; domestic sends its string form, for example
        // 12 becomes "12".
        if(FNUtils.IsOverseas(null)){
            FNDataMissions.addLoginStepMission(eventId);
            return;
        }
        FNMissions.addEventReportMission(eventId + "");
    }

    // 达到某个等级时
    public static void onLevelUp(int level) {
        // User info and plugins are told about the new level before the region-specific report.
        FNUserinfo.getInstance().LevelUp(level);
        FNLifecycleBroadcast.getInstance().onPlayerLevelUp(level);
        if(FNUtils.IsOverseas(null)){
            FNDataMissions.addLevelReportMission(level);
            return;
        }
        FNMissions.addPlayerLevelReportMission(level);
    }

    //完成新手引导
    public static void onFinishGuide() {
        FNUserinfo userinfo = FNUserinfo.getInstance();
        // Module "100", with ext "1" for a new device and "0" otherwise; reportActivityBehavior
        // sends it through FNMissions in either region.
        FNActInfo actInfo = new FNActInfo("100","guide_finish","guide_finish",userinfo.IsNewDevice ? "1":"0");
        FNSdk.reportActivityBehavior(actInfo);
        FNLifecycleBroadcast.getInstance().onGuideFinish();
    }

    public static void onLogin(FNRoleinfo roleinfo , String adJustId) {
        // Overwrites the shared adjust id before the normal login flow.
        FNAdjustInfo.adjustId = adJustId;
        onLogin(roleinfo);
    }

    public static void onLogin(com.fensatec.user.FNRoleinfo roleinfo) {

        Log.d(Tag, "`onLogin`");
        // Role data must be loaded into FNUserinfo first, because the broadcast below reads
        // LoginType and FnUid from it.
        FNUserinfo.getInstance().IsReportedOpenid = true;
        FNUserinfo.getInstance().initRoleInfo(roleinfo);

        FNLifecycleBroadcast.getInstance().onPlayerLogin(FNUserinfo.getInstance().LoginType + "", FNUserinfo.getInstance().FnUid, roleinfo.Level, roleinfo.ZoneId, roleinfo.RoleId, roleinfo.IsGs);
        if(FNUtils.IsOverseas(null)){
            // Overseas reports the role's Uid with two empty fields and the login type as a
            // string.
            FNDataMissions.addOpenIdReportMission(roleinfo.Uid,"","",FNUserinfo.getInstance().LoginType+"");
        }else{
            FNMissions.addPlayerUIDReportMission(roleinfo.Uid,roleinfo.ZoneId,roleinfo.RoleId,roleinfo.IsGs);
        }
        // Outside production a toast warns that the test environment is active.
        if (!FNUtils.IsProduction()) {
            ToastUtil.toast("Current is Test Env");
        }
    }




    //创建角色成功
    public static void onCreateRole(FNRoleinfo roleinfo) {
        Log.d(Tag, "onCreateRole");
        // RoleId is turned into a string for the broadcast; the report marks new devices with "1".
        FNLifecycleBroadcast.getInstance().onCreateRole(roleinfo.RoleId + "", roleinfo.ZoneId, roleinfo.Name);
        FNActInfo actInfo = new FNActInfo("100","create_role","create_role",FNUserinfo.getInstance().IsNewDevice ? "1":"0");
        FNSdk.reportActivityBehavior(actInfo);
    }

    //选择服务器
    public static void onSelServer(FNRoleinfo roleinfo) {
        // Reported with id "selServer" under the name "login".
        FNLifecycleBroadcast.getInstance().onSelServer(roleinfo);
        FNActInfo actInfo = new FNActInfo("100","selServer","login", FNUserinfo.getInstance().IsNewDevice ? "1":"0");
        FNSdk.reportActivityBehavior(actInfo);
    }
    //选择服务器
    public static void onSelectServer(FNRoleinfo roleinfo) {
        // Same body as onSelServer, so both names broadcast and report identically.
        FNLifecycleBroadcast.getInstance().onSelServer(roleinfo);
        FNActInfo actInfo = new FNActInfo("100","selServer","login", FNUserinfo.getInstance().IsNewDevice ? "1":"0");
        FNSdk.reportActivityBehavior(actInfo);
    }


    private static void reportLogin(FNRoleinfo roleinfo, boolean isReport){
        // initRoleInfo's boolean result is only logged here.
        boolean adjustNewMobileDevice =  FNUserinfo.getInstance().initRoleInfo(roleinfo);
        if(adjustNewMobileDevice){
            Log.d(Tag,"reportLogin initRoleInfo ture");
        }
    }


    public static String getAdjustId() {
        // Returns whichever adjust id was stored last by onLogin, reportLoginData,
        // reportRegisterData, InitUserinfo, ReportRegister or ReportRoleInfo.
        return FNAdjustInfo.adjustId;
    }


    /**
     * 物资流动相关的数据上报
     * @param resourceChange
     */
    public static void reportGoodsFlow(FNResourceChange resourceChange) {
        // The change is serialised to JSON and posted to the goods-flow path.
        FNMissions.reportActivityBehavior(resourceChange.toJson(), "/stats/report/goods_flow");
    }

    @Deprecated
    public static void onResourceChange(FNResourceChange resourceChange){
        FNMissions.reportActivityBehavior(resourceChange.toJson(), "/stats/report/goods_flow");
    }

    /**
     * 成长类的数据上报
     * @param growth
     */
    @Deprecated
    public static void onGrowth(FNGrowthInfo  growth){
        // Growth data is posted to the same goods-flow path as resource changes.
        FNMissions.reportActivityBehavior(growth.toJson(), "/stats/report/goods_flow");
    }

    /**
     * 活动相关的数据上报
     * @param activityInfo
     */
    public static void reportActivityBehavior(FNActInfo activityInfo) {
        // Always goes through FNMissions, whatever the region.
        FNMissions.reportActivityBehavior(activityInfo.toJson(), "/stats/report/game_activity");
    }



    @Deprecated
    public static void onActivityProgress(FNActInfo activityInfo){
        // Overseas hands the object itself to FNDataMissions; domestic posts its JSON like
        // reportActivityBehavior.
        if(FNUtils.IsOverseas(null)){
            FNDataMissions.addBehaviorReportMission(activityInfo);
            return;
        }
        FNMissions.reportActivityBehavior(activityInfo.toJson(), "/stats/report/game_activity");
    }

    /**
     * 海外数据上报 UID
     * @param openid
     */
    public static void reportLoginData(String openid,int loginType,String adjustId, final long adjustTime, final boolean isNewMobileDevice){
        // User fields are set before the mission is queued; IsNewUser takes the isNewMobileDevice
        // flag.
        FNAdjustInfo.adjustId = adjustId;
        FNUserinfo.getInstance().IsNewUser = isNewMobileDevice;
        FNUserinfo.getInstance().LoginType = loginType;
        FNUserinfo.getInstance().FnUid = openid;
        FNDataMissions.addReportLoginMission(openid, adjustTime, isNewMobileDevice);
    }

    public static void reportRegisterData(String uid,int loginType,String adjustId){
        // Only the adjust id is stored; the loginType argument is not recorded here, unlike
        // ReportRegister.
        FNAdjustInfo.adjustId = adjustId;
        FNDataMissions.addRegisterReportMission(uid);
    }


    /**
     * 支付相关信息上报
     * @param fnPayData
     */
    public static void ReportPay(FNPayData fnPayData){
        // Passed unchanged to FNDataMissions.
        FNDataMissions.addPayReportMission(fnPayData);
    }

    /**
     * 广告相关上报(全球)
     * @param network
     * @param adType
     * @param width
     * @param height
     * @param currency
     * @param revenue
     */
    public static void ReportAdData(String network, String adType, int width, int height, String currency, float revenue) {
        // All ad fields, revenue included, pass unchanged to FNDataMissions.
        FNDataMissions.addADReportMission(network,adType,width,height,currency,revenue);
    }



    /**
     * 全球-数据上报
     * @param openId
     * @param loginType
     * @param adJustId
     * @param isNewMobileDevice
     */
    public static void InitUserinfo(String openId,int loginType,String adJustId,final long adjustTime, final boolean isNewMobileDevice){
        // Same stored values and queued mission as reportLoginData, written in a different order.
        FNUserinfo.getInstance().IsNewUser = isNewMobileDevice;
        FNUserinfo.getInstance().LoginType = loginType;
        FNUserinfo.getInstance().FnUid = openId;
        FNAdjustInfo.adjustId = adJustId;
        FNDataMissions.addReportLoginMission(openId, adjustTime, isNewMobileDevice);
    }

    public static void ReportRegister(String openId,int loginType,String adjustId){

        // Unlike reportRegisterData this also records loginType on the user.
        FNAdjustInfo.adjustId = adjustId;
        FNUserinfo.getInstance().LoginType = loginType;

        FNDataMissions.addRegisterReportMission(openId);
    }

    public static void ReportRoleInfo(FNRoleinfo roleinfo,String adJustId){
        FNAdjustInfo.adjustId = adJustId;
        // The role is loaded into FNUserinfo before a bare create_role behavior is queued.
        FNUserinfo.getInstance().initRoleInfo(roleinfo);
        FNDataMissions.addBehaviorReportMission(new FNActInfo("","create_role","",""));
    }




    public static void reportActionData(FNReportType type,String roleIdStr, String name,int zoneId){

        // An empty roleIdStr leaves the stored role as it is; null does not equal "", so null
        // takes the update branch.
        if(!"".equals(roleIdStr)){
            FNRoleinfo roleinfo = FNUserinfo.getRoleinfo();
            roleinfo.RoleIdStr = roleIdStr;
            roleinfo.Name = name;
            roleinfo.ZoneId = zoneId;
        }
        String actId = "";
        // Login also queues an open-id report with FnUid and type "8"; any type not listed leaves
        // actId empty, so no behavior is queued.
        switch (type){
            case Login:
                actId = "login";
                FNDataMissions.addOpenIdReportMission(FNUserinfo.getInstance().FnUid,"","","8");
                break;
            case CreateRole:
                actId = "create_role";
                break;
            case GuideFinish:
                actId = "guide_finish";
                break;
            default:
                break;
        }
        if(!TextUtils.isEmpty(actId)){
            FNDataMissions.addBehaviorReportMission(new FNActInfo("",actId,"",""));
        }
    }


    //数据打点
    public static void reportCustomizeAction(String module,String actionId, String actionName, String extData){
        // All four fields pass into FNActInfo as given.
        FNDataMissions.addBehaviorReportMission(new FNActInfo(module,actionId,actionName,extData));
    }


    /**
     * 上报游戏报错信息
     * @param errorData
     */
    public static void reportError(FNErrorData errorData){
        FNLifecycleBroadcast.getInstance().onReportError(errorData);
    }

    /**
     * 数据埋点，上报玩家流失步骤
     * @param step
     */
    public static void reportDrain(int step){
        // Same mission as overseas onLogEvent, but with no region check.
        FNDataMissions.addLoginStepMission(step);
    }

    //上一次玩的好友
    public static void onFriendsList(FNLoginHandler loginHandler){
        // The handler is passed to the queued friends-list mission.
        FNMissions.addFriendsListMission(loginHandler);
    }
    //客服
    public static void toCs(int type) {
        FNLifecycleBroadcast.getInstance().toCs(type);
    }
    //论坛
    public static void toForum() {
        FNLifecycleBroadcast.getInstance().toForum();
    }

    public static void onPrivacyResult(IFNCallBackHandler callBackHandler){
        // Stored first. With sdkCheckPrivacy false it returns at once and no answer is sent; with
        // consent given it answers "agree" and clears the field; otherwise it waits.
        privacyCallBackHandler = callBackHandler;
        if(!FNContext.sdkCheckPrivacy)return;
        if(FNContext.isReadPrivacy){
            privacyCallBackHandler.onSuccess("agree");
            privacyCallBackHandler = null;
        }
    }
    //登出拦截
    public static void onLoginStatusChange(FNLoginStatusChangeNotifier statusChangeNotifier){
        FNNotifierMgr.setStatusChangeNotifier(statusChangeNotifier);
    }

    //廣告
    public static void onShowAd(FNAdStatus type, String adType, FnAdNoifier fnAdNoifier) {
        // The overload without a notifier reuses the one set earlier, for example through
        // setAdCallback.
        FNNotifierMgr.setAdNoti(fnAdNoifier);
        FNLifecycleBroadcast.getInstance().onShowAd(type,adType);
    }
    //廣告回調
    public static void setAdCallback(FnAdNoifier fnAdNoifier) {
        FNNotifierMgr.setAdNoti(fnAdNoifier);
    }

    //廣告
    public static void onShowAd(FNAdStatus type, String adType) {
        FNLifecycleBroadcast.getInstance().onShowAd(type,adType);
    }

    //廣告
    public static void onLoadAd() {
        FNLifecycleBroadcast.getInstance().onLoadAd();
    }

    //分享
    public static void onShare(int shareType, String shareUrl) {
        FNLifecycleBroadcast.getInstance().onShare(shareType, shareUrl);
    }
    //Facebook分享
    public static void onFacebookShare(Bitmap image, String shareUrl, FNShareNotifier fnShareNotifier) {
        FNNotifierMgr.setShareNotifier(fnShareNotifier);
        FNLifecycleBroadcast.getInstance().onFacebookShare(image, shareUrl);
    }
    //绑定帐号
    public static void onBindAccount(FNBindNotifier bindNotifier) {
        FNNotifierMgr.setBindNoti(bindNotifier);
        // Always forwards type "0" and success true.
        FNLifecycleBroadcast.getInstance().onBindAccount("0", true);
    }
    //震动
    public static void onVibrator(int millSeconds, int amplitude) {
        FNUtils.vibratorFeedback(millSeconds, amplitude);
    }

    public static void onReportAdjust(String type){
        FNLifecycleBroadcast.getInstance().onReportAdjustEvent(type);
    }

    public static void onPermission(String[] permissions, final PermissionCheckCallBack checkCallBack) {
        // Checks against the game activity held by FNContext.
        PermissionsUtil.getInstance().checkPermissions(FNContext.getInstance().getGameActivity(), permissions, new PermissionsUtil.IPermissionsResult() {
            @Override
            public void passPermissions() {
                checkCallBack.onPassPermission();
            }

            @Override
            public void forbidPermissions() {
                // The denied branch is reported through onAgreePermission, and the granted branch
                // through onPassPermission.
                checkCallBack.onAgreePermission();
            }
        });
    }

    public static void onLifeSwitch(FNSwitchLifeNotifier fnSwitchLifeNotifier) {
        FNNotifierMgr.setSwitchLifeNotifier(fnSwitchLifeNotifier);
    }

    public static void ShowAIHelp(String language, JSONObject json) {
        FNLifecycleBroadcast.getInstance().ShowAIHelp(language,json);
    }


}
