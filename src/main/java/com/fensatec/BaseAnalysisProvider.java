/*
 * Gives empty default bodies for the analysis-provider callbacks, so a concrete subclass overrides
 * only the events its backend reports and the rest are ignored. The constructor stores the shared
 * FNContext and its application context for subclasses to use. The two permission getters return
 * empty arrays, so a provider that needs no permissions asks for none. No method here keeps state
 * or calls another.
 */
package com.fensatec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.fensatec.data.FNErrorData;
import com.fensatec.pay.FNOrderResult;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;

import java.util.List;

import org.json.JSONObject;

public abstract class BaseAnalysisProvider implements IAnalysisProvider {
    /**
     * Application-wide context, taken from fnCtx at construction rather than passed in separately.
     */
    protected Context appCtx;
    /**
     * Shared context given to the constructor; both fields are set there and nowhere else in this
     * class.
     */
    protected FNContext fnCtx;

    /**
     * fnContext must be non-null, because getApplicationContext is called on it right away.
     */
    public BaseAnalysisProvider(FNContext fnContext) {
        fnCtx = fnContext;
        appCtx = fnContext.getApplicationContext();
    }

    @Override
    public void onLoadingComplete()
    {
    }

    /**
     * Login details arrive as plain arguments and this default drops them, so a subclass that
     * tracks logins must override this method.
     */
    @Override
    public void onPlayerLogin(String openid, String token, int accountType, int gameServerId, int level, boolean isRecentlyLogin)
    {

    }
    @Override
    public void onPlayerRegister(String openid, String token)
    {

    }
    @Override
    public void onPlayerLevelUp(int uol) {

    }

    @Override
    public void onPlayerLogout()
    {

    }

    @Override
    public void onCreateRole(String role, int Serverid,String rolename) {

    }

    @Override
    public void onReportError(FNErrorData errData)
    {

    }

    /**
     * Settle, order, status change, fail and cancel all receive an FNOrderResult; a subclass that
     * reports purchases overrides whichever of these its backend tells apart.
     */
    @Override
    public void onSettle(FNOrderResult order) {

    }

    @Override
    public void onShare(int shareid,String imagename) {

    }

    @Override
    public void onPay(int nGoodsid, int nPrice) {

    }

    @Override
    public void onOrder(FNOrderResult order)
    {

    }

    @Override
    public void onLogEvent(int id,JSONObject params) {

    }

    @Override
    public void onRegistration() {

    }

    @Override
    public void onLoadAd() {

    }

    @Override
    public void onDeviceActive() {

    }

    @Override
    public void onFcmFinished() {

    }

    @Override
    public void onAccountRequestFinished() {

    }

    @Override
    public void onBindAccount(String  type,boolean isSuccess) {
    }

    @Override
    public void onSelServer(FNRoleinfo roleinfo) {

    }

    @Override
    public void onGuideFinish() {

    }

    @Override
    public void onReportAdjustEvent(String name) {

    }

    @Override
    public void onADVideoPlayStart(String tag, String type) {

    }

    @Override
    public void onADVideoPlayComplete(String tag, String type) {

    }

    @Override
    public void onADVideoButtonShow(String tag) {

    }

    /**
     * Revenue values pass through untouched here; a subclass that needs rate or precision in
     * another form must convert them itself.
     */
    @Override
    public void onADRevenue(String network, double rate, String placement, String type, String precison) {

    }

    @Override
    public void onOrderStatusChanged(FNOrderResult result) {

    }

    @Override
    public void onPayFail(FNOrderResult result) {

    }

    @Override
    public void onPayCanceled(FNOrderResult result) {

    }

    @Override
    public void onPrivacyAuthorization(boolean userAuthorized){}

    @Override
    public void exit(FNUserinfo userinfo) {

    }

    @Override
    public void onShowAd(FNAdStatus status, String errorMsg) {

    }
    @Override
    public void ShowAIHelp(String uid, JSONObject param)
    {

    }
    @Override
    public void onAntiAddict()
    {

    }

    @Override
    public void onAntiAddictCountDown() {

    }

    @Override
    public void onAntiAddictBan() {

    }

    @Override
    public void onReportOnlineTime(int seconds) {

    }

    @Override
    public void doLogin(int nType)
    {

    }

    @Override
    public void doPay(int nType)
    {

    }

    /**
     * The semicolons after these bodies are empty declarations in the class body and change
     * nothing.
     */
    @Override
    public void getPriceList(List<String> splist){};  //获取商品信息
    @Override
    public void toForum(){};	 //帖子论坛
    @Override
    public void toCs(int position){};	//客服中心
    @Override
    public void onFoldFloatsRoundView(int position){};
    @Override
    public void onFloatsRoundViewItemClick(int position){};
    @Override
    public void setFloatsRoundViewRedPoint(int position,int redPoint){ };
    @Override
    public void onFacebookShare(Bitmap screenShotBitmap, String shareCode) {};
    /**
     * The lifecycle hooks below mirror application and activity events; a subclass sees them only
     * if a caller forwards those events to this provider.
     */
    @Override
    public void onLifecycleApplicationCreate(){};
    @Override
    public void onLifecycleMainActivityCreate(Activity mainActivity){};
    @Override
    public void onLifecycleActivityResume(){};
    @Override
    public void onFetchInsertionGameInfo(int position){};
    @Override
    public void onLifecycleActivityPause(){};
    @Override
    public void onLifecycleActivityCreate(){};
    @Override
    public void onLifecycleActivityStart(){};
    @Override
    public void onLifecycleActivityStop(){};
    @Override
    public void onLifecycleActivityNewIntent(Intent intent){};
    @Override
    public void onLifecycleActivityRestart(){};
    @Override
    public void onLifecycleActivityResult(int requestCode, int resultCode, Intent data){};
    @Override
    public void onLifecycleLaunchActivityDestroy(){};

    /**
     * A fresh empty array is returned on each call, so a caller can iterate it or read its length
     * without a null check.
     */
    @Override
    public String[] getOptionalPermissions(){
        return new String[]{};
    }
    @Override
    public  void onRequestPermissionsResult(int requestCode, String[] permissions,  int[] grantResults){};
    /**
     * Same empty default as getOptionalPermissions: a provider with no required permissions adds
     * none.
     */
    @Override
    public String[] getRequiredPermissions(){
        return new String[]{};
    }
    @Override
    public void onVersionCheckUpdate() {};

}
