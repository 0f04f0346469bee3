/*
 * Static registry holding one listener of each callback type for the whole process. Each setter
 * replaces any earlier listener, and passing null unregisters it. Getters return null when nothing
 * is registered, so callers such as FNNotiBroadcast must null-check before calling.
 */
package com.fensatec.notifier;

public class FNNotifierMgr
{
    /**
     * Payment listener, read by FNNotiBroadcast's three payment methods.
     */
    private static FnPaymentNotifier payNoti = null;

    public static void setPayNoti(FnPaymentNotifier paynoti)
    {
        payNoti = paynoti;
    }

    public static FnPaymentNotifier getPayNoti()
    {
        return payNoti;
    }

    /**
     * Receives logout, exit and account-switch events from FNNotiBroadcast.
     */
    private static FNLoginStatusChangeNotifier statChangeNoti = null;

    public static void setStatChangeNoti(FNLoginStatusChangeNotifier statChangeNoti)
    {
        FNNotifierMgr.statChangeNoti = statChangeNoti;
    }
    /**
     * Has the same effect as setStatChangeNoti, since both write the one shared field, so
     * whichever call comes later wins.
     */
    public static void setStatusChangeNotifier(FNLoginStatusChangeNotifier statChangeNoti)
    {
        FNNotifierMgr.statChangeNoti = statChangeNoti;
    }


    public static FNLoginStatusChangeNotifier getStatChangeNoti()
    {
        return statChangeNoti;
    }

    /**
     * Receives login success, failure and cancel events from FNNotiBroadcast.
     */
    private static FNLoginNotifier loginNoti = null;

    public static void setLoginNoti(FNLoginNotifier loginNoti)
    {
        FNNotifierMgr.loginNoti = loginNoti;
    }

    public static FNLoginNotifier getLoginNoti()
    {
        return loginNoti;
    }
    
    /**
     * This slot and all the slots below are not dispatched by FNNotiBroadcast, so they are reached
     * only through their own getters.
     */
    private static FnAdNoifier adNoti = null;
    public static FnAdNoifier getAdNoti()
    {
        return adNoti;
    }
    public static void setAdNoti(FnAdNoifier adnoti)
    {
        adNoti = adnoti;
    }

    /**
     * Like the others, this is a single slot: a new listener replaces the old one, and null clears
     * it.
     */
    private static FNBindNotifier bindNoti = null;

    public static void setBindNoti(FNBindNotifier bindnoti)
    {
        bindNoti = bindnoti;
    }

    public static FNBindNotifier getBindNoti()
    {
        return bindNoti;
    }

    private static FNShareNotifier fnShareNotifier = null;
    public static void setShareNotifier(FNShareNotifier notify){
        fnShareNotifier = notify;
    }

    public static FNShareNotifier getShareNotifier() {
        return fnShareNotifier;
    }
    private static FNItemPriceNotifier fnItemPriceNotifier = null;
    public static FNItemPriceNotifier getItemPriceNotifier(){return fnItemPriceNotifier;}
    public static void setItemPriceNotifier(FNItemPriceNotifier notify){fnItemPriceNotifier = notify;}

    private static FNAdjustIDNotifier adjustIDNotifier = null;
    public static FNAdjustIDNotifier getAdjustIDNotifier(){return adjustIDNotifier;}
    public static void setAdjustIDNotifier(FNAdjustIDNotifier notify){adjustIDNotifier = notify;}

    private static FNSwitchLifeNotifier switchLifeNotifier = null;
    public static void setSwitchLifeNotifier(FNSwitchLifeNotifier notify){switchLifeNotifier=notify;}
    public static FNSwitchLifeNotifier getSwitchLifeNotifier(){return switchLifeNotifier;}
}
