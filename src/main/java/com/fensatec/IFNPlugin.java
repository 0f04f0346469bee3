/*
 * Contract that a plugin implements to receive the SDK's lifecycle, login, payment, order, ad,
 * share, report and anti-addiction events. Many method names match the calls FNSdk makes on
 * FNLifecycleBroadcast, such as doLogin, doPay, onPay, getPriceList and onShowAd. An implementer
 * must provide every method, including the two permission lists it declares.
 */
package com.fensatec;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.fensatec.data.FNErrorData;
import com.fensatec.pay.FNOrderResult;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;

import java.util.List;

import org.json.JSONObject;

public interface IFNPlugin {

    void onCreateRole(String roleId, int zoneId, String roleName);
    void exit(FNUserinfo userinfo);
    void getPriceList(List<String> skuDetailsList);
    void toForum();
    void toCs(int type);
    /**
     * Ad revenue arrives as a double, while FNSdk.ReportAdData takes a float.
     */
    void onADRevenue(String adNetwork, double revenue,  String code, String adType, String currency);
    void onSelServer(FNRoleinfo roleinfo);
    void onReportError(FNErrorData fnErrorData);
    void onPlayerLevelUp(int level);
    void onGuideFinish();
    /**
     * The four order callbacks below all receive an FNOrderResult, the same type FNSdk uses to
     * gate and start payments.
     */
    void onPayCanceled(FNOrderResult result);
    void onPayFail(FNOrderResult result);
    void onSettle(FNOrderResult result);
    void onOrder(FNOrderResult result);
    void onOrderStatusChanged(FNOrderResult result);

    //广告
    void onShowAd(FNAdStatus type, String adType);
    void onLoadAd();
    //分享
    void onShare(int shareType, String shareUrl);

    void onFacebookShare(Bitmap image, String shareUrl);

    //绑定帐号
    void onBindAccount(String Type, boolean isSuc);
    void onPrivacyAuthorization(boolean isAgree);
    void setFloatsRoundViewRedPoint(int id, int number);

    //支付
    void onPay(int Type, int PayId);

    /**
     * FNSdk.Pay passes 6, 5 or 0 to the broadcast method with this name, depending on region and
     * QuickSDK.
     */
    void doPay(int payType);
    /**
     * FNSdk passes FNLoginType constants, or a type from FNUtils.getLoginType(), to the broadcast
     * method with this name.
     */
    void doLogin(int type);

    //打点
    void onReportAdjustEvent(String eventName);
    void onLifecycleLaunchActivityDestroy();

    void ShowAIHelp(String language, JSONObject uid);

    //application
    void onLifecycleApplicationCreate();
    void onLifecycleMainActivityCreate(Activity activity);

    //activity活动
    void onLifecycleActivityCreate();


    void onLifecycleActivityStart();
    void onLifecycleActivityResume();
    void onLifecycleActivityPause();
    void onLifecycleActivityStop();
    void onLifecycleActivityRestart();
    void onLifecycleActivityNewIntent(Intent intent);
    void onLifecycleActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onFetchInsertionGameInfo(int gameID);

    void onVersionCheckUpdate();

    void onAccountRequestFinished();

    void onLoadingComplete();

    void onRegistration();

    void onPlayerRegister(String nick, String uid);

    void onPlayerLogout();

    void onFoldFloatsRoundView(int time);

    /**
     * The login type arrives as a string; FNSdk.onLogin builds it from FNUserinfo's LoginType.
     */
    void onPlayerLogin(String loginType, String uid, int level, int zoneId, int roleId, boolean isGs);

    void onFcmFinished();

    void onAntiAddict();

    void onAntiAddictCountDown();

    void onAntiAddictBan();

    void onDeviceActive();

    void onReportOnlineTime(int totalOnlineTime);

    void onFloatsRoundViewItemClick(int id);

    /**
     * Permissions the plugin needs; the optional list follows.
     */
    String[] getRequiredPermissions();

    String[] getOptionalPermissions();
}
