/*
 * Static dispatch layer that forwards login, logout, account-switch, exit and payment events to
 * the listeners registered in FNNotifierMgr. Each method first checks that the relevant listener
 * is non-null and drops the event without a trace when it is not. The login-related events copy
 * the fields of the FNUserinfo singleton into a new FNLoginUserinfo, so listeners receive a
 * separate object rather than the singleton itself. Payment events pass their order result through
 * unchanged.
 */
package com.fensatec.notifier;

import android.util.Log;

import com.fensatec.pay.FNOrderResult;
import com.fensatec.user.FNUserinfo;

public class FNNotiBroadcast
{
    private static String Tag = "FNNotiBroadcast";
    public static void onLoginSucc()
    {
        if (FNNotifierMgr.getLoginNoti() != null)
        {
            // The snapshot is read from the FNUserinfo singleton at call time, so the singleton
            // must already hold the new login's data before this runs.
            FNLoginUserinfo user = new FNLoginUserinfo(FNUserinfo.getInstance().FnUid, FNUserinfo.getInstance().Nick,
                FNUserinfo.getInstance().Avatar, FNUserinfo.getInstance().Token,
                FNUserinfo.getInstance().FnDeviceId, FNUserinfo.getInstance().LoginType);
            Log.d(Tag, "onLoginSucc:"+user.Uid+", loginType:"+user.LoginType);
            FNNotifierMgr.getLoginNoti().onSuccess(user);
        }
    }

    public static void onLoginFail(String errCode, String errMsg)
    {
        if (FNNotifierMgr.getLoginNoti() != null)
        {
            Log.d(Tag, "onLoginFail:"+errCode+","+errMsg);
            FNNotifierMgr.getLoginNoti().onFailed(errCode, errMsg);
        }
    }

    public static void onLoginCancel()
    {
        if (FNNotifierMgr.getLoginNoti() != null)
        {
            Log.d(Tag, "onLoginCancel");
            FNNotifierMgr.getLoginNoti().onCancel();
        }
    }

    /**
     * User fields come from the FNUserinfo singleton, so this must run before that singleton is
     * cleared if listeners are to receive the departing user's data.
     */
    public static void onLogout(FNUserinfo userinfo)
    {
        if (FNNotifierMgr.getStatChangeNoti() != null)
        {
            FNLoginUserinfo user = new FNLoginUserinfo(FNUserinfo.getInstance().FnUid, FNUserinfo.getInstance().Nick,
                FNUserinfo.getInstance().Avatar, FNUserinfo.getInstance().Token,
                FNUserinfo.getInstance().FnDeviceId, FNUserinfo.getInstance().LoginType);
            FNNotifierMgr.getStatChangeNoti().onLogout(user);
        }
    }

    public static void onExit()
    {
        if (FNNotifierMgr.getStatChangeNoti() != null)
        {
            FNNotifierMgr.getStatChangeNoti().onExit();
        }
    }

    /**
     * Goes to the status-change listener, not the login listener, and the snapshot reflects
     * whichever account the singleton holds at the moment of the call.
     */
    public static void onSwitchAccount()
    {
        if (FNNotifierMgr.getStatChangeNoti() != null)
        {
            FNLoginUserinfo user = new FNLoginUserinfo(FNUserinfo.getInstance().FnUid, FNUserinfo.getInstance().Nick,
                FNUserinfo.getInstance().Avatar, FNUserinfo.getInstance().Token,
                FNUserinfo.getInstance().FnDeviceId, FNUserinfo.getInstance().LoginType);
            FNNotifierMgr.getStatChangeNoti().onSwitchAccount(user);
        }
    }

    public static void onPaymentSuc(FNOrderResult result)
    {
        if (FNNotifierMgr.getPayNoti() != null)
        {
            FNNotifierMgr.getPayNoti().onSuccess(result);
        }
    }

    public static void onPayFail(FNOrderResult result, String reason)
    {
        if (FNNotifierMgr.getPayNoti() != null)
        {
            FNNotifierMgr.getPayNoti().onFailed(result, reason);
        }
    }

    /**
     * Cancel carries no order result, unlike the success and failure paths.
     */
    public static void onPayCancel()
    {
        if (FNNotifierMgr.getPayNoti() != null)
        {
            FNNotifierMgr.getPayNoti().onCancel();
        }
    }
}
