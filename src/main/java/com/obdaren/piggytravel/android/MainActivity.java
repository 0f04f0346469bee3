/*
 * Connects a Unity game to Google Play Billing and to the User Messaging Platform consent flow,
 * returning every result to the game as a JSON string through UnitySendMessage. Billing requests
 * from the game are mostly posted to a private HandlerThread. They reach Play through a
 * GoogleBillingManager, whose callbacks land in the inner GoogleBillingDataAdapter. The adapter
 * keeps the latest unconsumed purchase list, the fetched product details and per-token consume
 * retry counts. It replays a product load, purchase or consume that arrived before the manager
 * existed, once a purchase list comes back OK. setup has to create the manager and adapter before
 * requests can go through. Requests made before that run setup themselves and park their arguments
 * in adapter flags.
 */
package com.obdaren.piggytravel.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.obdaren.baseapp.PiggyTravelBaseActivity;
import com.obdaren.piggytravel.android.billing.GoogleBillingManager;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity-level billing state is shared by the game-facing methods, the background thread and the
 * adapter callbacks: ready flags, in-progress flags and two caches of product details keyed by
 * product id. Which cache and which adapter branches are used depends on
 * isFeatureSupportedProductDetails on the manager.
 */
public class MainActivity extends PiggyTravelBaseActivity {

    private static final int REQUEST_CODE = 541121520;
    /**
     * Name of the Unity game object that receives every message sent from here (OnSetupComplete,
     * OnProductInfoBack, OnTransactionComplete, OnQueryPurchaseBySkuIdComplete, CMPConsentStatus);
     * if the scene has no object with this name, the messages arrive nowhere.
     */
    private static final String UNITY_OBJECT_NAME = "Native";

    /**
     * Bound to handlerThread's looper in onCreate; runOnBGThread posts here, so loadProductList,
     * makePurchase and queryPurchaseBySkuId work runs one task at a time, in posting order, off
     * the UI thread.
     */
    protected Handler bgThreadHandler;
    protected HandlerThread handlerThread;

    /**
     * Set from getLogTag at the start of onCreate; the adapter and the background thread's error
     * handler read it too.
     */
    String TAG = "";
    /**
     * Both become true only when onPurchasesUpdated gets an OK result, and both are reset by
     * disposeRunnable and by the adapter's destroy.
     */
    private boolean isSetupComplete = false;
    private boolean isSupported = false;
    /**
     * Set after a purchase flow is started and cleared when consume runs or billing is disposed.
     */
    private boolean isPurchasing = false;
    /**
     * Set by queryPurchases so that the next OK onPurchasesUpdated forwards the whole purchase
     * list to the game even when it matches the previous list; cleared once that happens.
     */
    private boolean isQueryPurchasesing = false;

    /**
     * The manager and adapter are created together in setup and destroyed together by
     * disposeRunnable; a null manager is treated as billing not set up yet.
     */
    GoogleBillingManager mGoogleBillingManager = null;
    GoogleBillingDataAdapter mGoogleBillingDataAdapter = null;
    /**
     * Details cached when a product list is reported to the game (first entry per id kept);
     * makePurchase looks the sku up here, so a sku that was never listed yields null details.
     */
    Hashtable<String, ProductDetails> productDetailsHashtable = new Hashtable<String, ProductDetails>();
    Hashtable<String, SkuDetails> skuDetailsHashtable = new Hashtable<String, SkuDetails>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TAG = getLogTag();

        // Worker thread for billing work. Its run installs a default uncaught-exception handler
        // before entering the looper. Because that default applies to all threads without their
        // own handler, errors on any such thread are logged with the thread id and name.
        handlerThread = new HandlerThread(this.getClass().getName() + ".handlerThread") {
            @Override
            public void run() {
                // The previous default is captured before it is replaced, so it still runs after
                // the log line and the platform's normal crash handling is kept.
                final Thread.UncaughtExceptionHandler defaultUncaughtHandler = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread thread, Throwable throwable) {
                        Log.e(TAG, "thread(" + thread.getId() + ")[" + thread.getName() + "] uncaught error:" + throwable.getMessage(), throwable);
                        if (defaultUncaughtHandler != null) {
                            defaultUncaughtHandler.uncaughtException(thread, throwable);
                        }
                    }
                });
                // HandlerThread.run prepares the looper and then loops until quit, so the handler
                // has to be installed before this call.
                super.run();
            }
        };

        // The thread must be started before getLooper, which blocks until the thread has prepared
        // its looper.
        handlerThread.start();

        bgThreadHandler = new Handler(handlerThread.getLooper());
        // Logs the worker's thread id once the looper handles its first message, confirming the
        // handler is live.
        bgThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "bgThreadHandler " + Thread.currentThread().getId());
            }
        });

    }

    @Override
    public void onDestroy() {
        // quitSafely lets messages already due finish and then stops the looper; runnables posted
        // after this are not run.
        handlerThread.quitSafely();
        super.onDestroy();
    }

    private ConsentInformation consentInformation;
    /**
     * Asks UMP for fresh consent information, shows the consent form when UMP says one is
     * required, then reports the resulting status to the game through handConsentStatus. If the
     * update request fails, the stored status is still reported, with the form flag false. The
     * listeners read the consentInformation field, so it has to be assigned before the request
     * starts.
     */
    public void checkConsentStatus()
    {
        // Built with no options set.
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // The form is shown only if UMP reports that consent is required; the
                        // dismissed listener runs both after the form closes and when no form was
                        // needed, so the game always gets a status from this path.
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                currentActivity,
                                new ConsentForm.OnConsentFormDismissedListener() {
                                    @Override
                                    public void onConsentFormDismissed(FormError loadAndShowError) {
                                        if (loadAndShowError != null) {
                                            // Consent gathering failed.
                                            Log.w(TAG, String.format("%s: %s",
                                                    loadAndShowError.getErrorCode(),
                                                    loadAndShowError.getMessage()));
                                        }
                                        // Every branch below reports the current status. Only
                                        // REQUIRED with an available form reports the form flag as
                                        // 1.
                                            //未知
                                            if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN) {

                                                handConsentStatus(consentInformation.getConsentStatus(), false);
                                            //不需要
                                            }else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                                                handConsentStatus(consentInformation.getConsentStatus(), false);
                                            }else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                                                handConsentStatus(consentInformation.getConsentStatus(), false);
                                            //需要
                                            }else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED)
                                            {
                                                if (consentInformation.isConsentFormAvailable()) {
                                                    handConsentStatus(consentInformation.getConsentStatus(), true);
                                                }else {
                                                    handConsentStatus(consentInformation.getConsentStatus(), false);
                                                }
                                            }
                                    }
                                }
                        );

                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError requestConsentError) {
                        // Failure reports the status UMP already has stored, so the game still
                        // gets a CMPConsentStatus reply and can go on without a form.
                        handConsentStatus(consentInformation.getConsentStatus(),false);
                    }
                });
    }

    /**
     * Sends {"consentStatus": status, "isConsentFormAvailable": 0 or 1} to the game's
     * CMPConsentStatus handler; the boolean is turned into 1 or 0, so passing true gives
     * "isConsentFormAvailable":1. If building the JSON throws, the error is logged and nothing is
     * sent.
     */
    public void handConsentStatus(int consentStatus, boolean isConsentFormAvailable)
    {
        try {
            JSONObject object = new JSONObject();
            object.put("consentStatus", consentStatus);
            object.put("isConsentFormAvailable", isConsentFormAvailable ? 1 : 0);
            String resultStr = object.toString();
            UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "CMPConsentStatus", resultStr);
        }catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public void init(boolean isDebug) {
        super.init(isDebug);
        // The dispose runs right here on the calling thread, not on the background thread. It
        // drops any existing manager and adapter, so the next billing call goes through setup and
        // builds new ones.
        this.disposeRunnable.run();
    }


    /**
     * Null until onCreate has run, so the background-posting methods depend on onCreate having
     * completed.
     */
    public Handler getBackgroundThreadHandler(){
        return bgThreadHandler;
    }


    private void runOnBGThread(Runnable runnable){
        getBackgroundThreadHandler().post(runnable);
    }

    /**
     * Becomes true only after an OK purchase list arrives, not when the billing client merely
     * connects.
     */
    public boolean isSetupComplete(){
        return isSetupComplete;
    }


    public boolean isSupported(){
        return isSupported;
    }

    /**
     * Creates a new adapter and manager only when the adapter is null, so repeated calls keep the
     * same pair. The adapter is handed to the manager as its listener and receives
     * onBillingClientSetupFinished and onPurchasesUpdated. Callers that find no manager call this
     * and then store their request in the adapter, which must exist by then.
     */
    public void setup()
    {
        Log.i(TAG, "[Android setup]");
        Log.i(TAG, "[Android setup] mainActivity：" + true);
        if (mGoogleBillingDataAdapter == null) {
            mGoogleBillingDataAdapter = new GoogleBillingDataAdapter(this);
            mGoogleBillingManager = new GoogleBillingManager(this, getLogTag(), getGooglePlayPublicKey(), mGoogleBillingDataAdapter, false);
        }
        // Logs true when the manager is still null after setup.
        Log.i(TAG, "setup mGoogleBillingManager ------" + (mGoogleBillingManager == null));
    }

    /**
     * Retry path for a failed detail query. After 5000 ms the Timer's own thread posts to the UI
     * thread, which calls loadProductList, which posts the work back to the background thread.
     * Each failure schedules one new Timer, so retries continue every 5 seconds until both type
     * queries succeed.
     */
    private void delayReloadProductList(final String skusList)
    {
        // delay 5 seconds
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.i(TAG, "reloading ProductList");
                runOnUiThread(new Runnable() {
                    public void run() {
                        loadProductList(skusList);
                    }
                });
            }
        }, 5000);

    }

    /**
     * The manager is destroyed before the adapter, then both fields are nulled, so later billing
     * calls see no manager and run setup again. Flags are reset first, so nothing reads billing as
     * ready during teardown.
     */
    private Runnable disposeRunnable = new Runnable() {
        @Override
        public void run() {
            isSetupComplete = false;
            isPurchasing = false;
            isSupported = false;
            if (mGoogleBillingManager != null) {
                mGoogleBillingManager.destroy();
                mGoogleBillingManager = null;
            }

            if (mGoogleBillingDataAdapter != null) {
                mGoogleBillingDataAdapter.destroy();
                mGoogleBillingDataAdapter = null;
            }
        }
    };

    /**
     * Takes a comma-separated id string and runs one of three paths on the background thread. If
     * the manager reports OK, it queries details and purchases. If the manager exists but is not
     * OK, it defers the detail request and queries purchases. If there is no manager, it sets up
     * and defers the request. Deferred requests run again from onPurchasesUpdated when that
     * callback gets an OK result.
     */
    public void loadProductList(final String skusList){
        Log.i(TAG, "[Android loadProductList]");
        Log.i(TAG, skusList);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Split on commas with no trimming, so "coin1,coin2" gives ["coin1","coin2"] and
                // "coin1, coin2" keeps a leading space in the second id.
                String[] skus = skusList.split(",");

                Log.i(TAG, "sku length:" + skus.length);

                if (mGoogleBillingManager != null) {
                    // An OK response code from the manager is taken to mean the client can be
                    // queried right away.
                    if (mGoogleBillingManager.getBillingClientResponseCode() == BillingClient.BillingResponseCode.OK) {
                        List<String> skuList = Arrays.asList(skus);
                        // Stored in the adapter because the second, SUBS, query reads the id list
                        // from there rather than from this local.
                        mGoogleBillingDataAdapter.SetSkuList(skuList);

                        if (mGoogleBillingManager.isFeatureSupportedProductDetails())
                        {
                            loadProductListWithProductDetail(skusList, skuList);
                        }else {
                            loadProductListWithSkuDetail(skusList, skuList);
                        }
                        // Purchases are queried too because the product list is only sent to the
                        // game once both type lists and a non-null purchase list are present.
                        mGoogleBillingManager.queryPurchases();
                    }
                    else {
                        Log.i(TAG, "mGoogleBillingManager.getBillingClientResponseCode() != BillingClient.BillingResponse.OK .....");
                        // onPurchasesUpdated with an OK result will call loadProductList again
                        // with this same string and then clear the flag.
                        mGoogleBillingDataAdapter.setNeedRequestDetailAfterPurchaseGot(true, skusList);
                        mGoogleBillingManager.queryPurchases();
                    }
                }
                else{
                    // setup creates the adapter before the next line uses it; the same string is
                    // stored and replayed after purchases arrive.
                    setup();
                    mGoogleBillingDataAdapter.setNeedRequestDetailAfterPurchaseGot(true,  skusList);
                    Log.i(TAG, "loadProductList failed, setup .....");
                }
            }
        };
        runOnBGThread(runnable);
    }

    /**
     * Chains two queries over the same ids: INAPP first, then SUBS inside the INAPP callback. The
     * lists are stored only when each query succeeds, and CheckProductListCallback is tried only
     * after both have. A failure at either step schedules a full reload of the original string
     * after 5 seconds, starting again from INAPP.
     */
    public void loadProductListWithProductDetail(String skusList, List<String> skuList)
    {
        mGoogleBillingManager.queryProductDetailsAsync(BillingClient.ProductType.INAPP, skuList, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                Log.i(TAG, "inapp onSkuDetailsResponse,responseCode=" + billingResult.getResponseCode() +"  " + billingResult.getDebugMessage());
                Log.i(TAG, "inapp mGoogleBillingDataAdapter.getSkuList()=" + mGoogleBillingDataAdapter.getSkuList());

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mGoogleBillingDataAdapter.SetProductDetailListInApp(list);
                    mGoogleBillingManager.queryProductDetailsAsync(BillingClient.ProductType.SUBS, mGoogleBillingDataAdapter.getSkuList(), new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> skuDetailsList) {
                            Log.i(TAG, "subs onSkuDetailsResponse,responseCode=" + billingResult.getResponseCode());
                            Log.i(TAG, "subs mGoogleBillingDataAdapter.getSkuList()=" + mGoogleBillingDataAdapter.getSkuList());
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                mGoogleBillingDataAdapter.SetProductDetailListSubs(skuDetailsList);
                                mGoogleBillingDataAdapter.CheckProductListCallback();
                            }
                            else {
                                delayReloadProductList(skusList);
                            }
                        }
                    });
                }
                else {
                    delayReloadProductList(skusList);
                }
            }
        });
    }

    /**
     * SkuDetails form of the same INAPP-then-SUBS chain, used when the manager reports that
     * product details are not supported; on success it fills the adapter's sku detail lists
     * instead.
     */
    public void loadProductListWithSkuDetail(String skusList, List<String> skuList)
    {
        mGoogleBillingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                Log.i(TAG, "inapp onSkuDetailsResponse,responseCode=" + billingResult.getResponseCode() +"  " + billingResult.getDebugMessage());
                Log.i(TAG, "inapp mGoogleBillingDataAdapter.getSkuList()=" + mGoogleBillingDataAdapter.getSkuList());

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mGoogleBillingDataAdapter.SetSkuDetailListInApp(list);
                    mGoogleBillingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, mGoogleBillingDataAdapter.getSkuList(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            Log.i(TAG, "subs onSkuDetailsResponse,responseCode=" + billingResult.getResponseCode());
                            Log.i(TAG, "subs mGoogleBillingDataAdapter.getSkuList()=" + mGoogleBillingDataAdapter.getSkuList());
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                mGoogleBillingDataAdapter.SetSkuDetailListSubs(skuDetailsList);
                                mGoogleBillingDataAdapter.CheckProductListCallback();
                            }
                            else {
                                delayReloadProductList(skusList);
                            }
                        }
                    });
                }
                else {
                    delayReloadProductList(skusList);
                }
            }
        });
    }
    /**
     * Receives the JSON array built by the adapter's CheckProductListCallback methods and hands it
     * to the game's OnProductInfoBack.
     */
    public void loadProductListComplete(String resultJson){
        Log.d(TAG, "[Android loadProductListComplete]" + resultJson);
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "OnProductInfoBack", resultJson);
    }


    /**
     * On the background thread, looks up the cached details for sku and starts the purchase flow
     * through the manager. oldSku, uid, orderId and oldToken are passed on unchanged. Without a
     * manager it runs setup and stores all five arguments, so onPurchasesUpdated with an OK result
     * can call makePurchase again with them. Exceptions from starting the flow are logged, not
     * reported to the game.
     */
    public void makePurchase(final String orderId, final String sku, final String uid, final String oldSku, final String oldToken){
        Log.i(TAG, "[Android makePurchase] orderid:" + orderId + ",sku:" + sku + ",uid:" + uid + ",oldSku:"+oldSku + ",oldToken:" + oldToken);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "[Android makePurchase]mGoogleBillingManager:" + (mGoogleBillingManager != null));

                if (mGoogleBillingManager != null) {
                    try {
                        if (mGoogleBillingManager.isFeatureSupportedProductDetails()) {
                            // Details come from the cache filled when the product list was
                            // reported, so loadProductList has to have completed for this sku
                            // first.
                            ProductDetails productDetail = getProductDetail(sku);
                            mGoogleBillingManager.initiatePurchaseFlow(productDetail, oldSku, uid, orderId, oldToken);
                        }
                        else {
                            SkuDetails skuDetail = getSkuDetail(sku);
                            mGoogleBillingManager.initiatePurchaseFlowWithSkuDetail(skuDetail, oldSku, uid, orderId, oldToken);
                        }
                    }catch (Exception e)
                    {
                        Log.e(TAG, e.getMessage());
                    }
                    isPurchasing = true;
                }
                else{
                    Log.i(TAG, "makePurchase failed, setup .....");
                    setup();
                    mGoogleBillingDataAdapter.setNeedMakePurchaseAfterPurchaseGot(true,  orderId, sku, uid, oldSku, oldToken);
                }
            }
        };
        runOnBGThread(runnable);
    }


    /**
     * Forwards either one purchase as JSON or {"ret": "<code>"} after a failed update to the
     * game's OnTransactionComplete.
     */
    public void transactionComplete(String resultJson){
        Log.i(TAG, "[Android transactionComplete]" + resultJson);
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "OnTransactionComplete", resultJson);
    }

    /**
     * Runs on the background thread. With no adapter it answers at once with {"ret":"100"}, where
     * the value is the string "100", not a number; otherwise the adapter searches its stored
     * purchase list.
     */
    public void queryPurchaseBySkuId(final String skuId){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "[Android queryPurchaseBySkuId]skuId:" + skuId);
                if (mGoogleBillingDataAdapter != null) {
                    mGoogleBillingDataAdapter.queryPurchaseBySkuId(skuId);
                }
                else {
                    try {
                        JSONObject retJsonObj = new JSONObject();
                        retJsonObj.put("ret", String.valueOf(100));
                        String resultStr = retJsonObj.toString();
                        queryPurchaseBySkuIdCompelte(resultStr);
                    }
                    catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }
        };
        runOnBGThread(runnable);
    }

    /**
     * Final step of every queryPurchaseBySkuId path, found or not; the game receives exactly one
     * reply per request.
     */
    public void queryPurchaseBySkuIdCompelte(String resultJson){
        Log.i(TAG, "[Android GoogleBillingDataAdapter queryPurchaseBySkuIdCompelte ]resultStr:" + resultJson);
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "OnQueryPurchaseBySkuIdComplete", resultJson);
    }

    /**
     * Runs on the caller's thread. It sends a consume and an acknowledge for the token, records
     * the token as consumed and lowers its retry count. Trace for a token with no entry: the count
     * reads the default 4 and is stored as 3. Each failed onConsumeFinished with a count above 0
     * calls consume again, storing 2, then 1, then 0. The next failure removes the entry, so a
     * token is tried at most four times. Without a manager it runs setup and defers the consume
     * until purchases arrive.
     */
    public void consume(String token, String developerPayload){
        Log.i(TAG, "[Android consume]token:" + token);
        Log.i(TAG, "[Android consume]");
        if (mGoogleBillingManager != null) {
            try {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(token)
                                .build();
                Log.i(TAG, "[Android consume]consumeAsync token:" + token);
                mGoogleBillingManager.consumeAsync(consumeParams);
                // The acknowledge is sent right after the consume request, without waiting for the
                // consume result; its outcome only reaches onAcknowlegeFinished as a log line.
                this.acknowledgePurchase(token);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            isPurchasing = false;
            // Recorded once the request has been sent, before any result. From then on
            // onPurchasesUpdated and queryPurchaseBySkuId hide purchases carrying this token, even
            // if the consume later fails.
            mGoogleBillingDataAdapter.AddConsumeToken(token);
        }
        else{
            Log.i(TAG, "makePurchase failed, setup .....");
            setup();
            mGoogleBillingDataAdapter.setNeedConsumeAfterPurchaseGot(true,  token, developerPayload);
        }
        // Runs on both branches. In the setup branch the adapter was just created, so the count
        // starts from the default.
        int consumeRetryLimit = mGoogleBillingDataAdapter.getConsumeRetryLimit(token);
        mGoogleBillingDataAdapter.setConsumeRetryLimit(token, consumeRetryLimit - 1);
    }

    /**
     * Builds acknowledge parameters for the token and passes them to the manager. If there is no
     * manager it only logs, with no setup and no deferral.
     */
    public void acknowledgePurchase(String token){
        Log.i(TAG, "[Android acknowledgePurchase]token:" + token);
        Log.i(TAG, "[Android acknowledgePurchase]");
        if (mGoogleBillingManager != null) {
            try {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(token)
                                .build();
                Log.i(TAG, "[Android consume]consumeAsync token:" + token);
                mGoogleBillingManager.acknowledgePurchase(acknowledgePurchaseParams);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        else{
            Log.i(TAG, "makePurchase failed, setup .....");
        }
    }

    /**
     * On every resume with a connected client, purchases are queried again so that purchases
     * completed or changed outside the app reach onPurchasesUpdated; unless queryPurchases asked
     * for a full list, only a changed list is forwarded to the game.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume...");
        if (mGoogleBillingManager != null && mGoogleBillingManager.getBillingClientResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "onResume queryPurchases...");
            mGoogleBillingManager.queryPurchases();
        }
    }


    /**
     * Runs setup first so a manager exists, then marks the query as explicit so the next OK
     * onPurchasesUpdated sends every stored purchase to the game.
     */
    public void queryPurchases() {
        setup();
        if (mGoogleBillingManager != null) {
            Log.d(TAG, " queryPurchases........");
            isQueryPurchasesing = true;
            mGoogleBillingManager.queryPurchases();
        }
    }

    /**
     * Listener for the manager's callbacks, and store for one manager's billing results: product
     * details by type, the unconsumed purchase list, consumed tokens, consume retry counts and
     * requests deferred until an OK purchase list arrives. Reaches back into the activity for its
     * flags and its messages to the game.
     */
    private class GoogleBillingDataAdapter implements GoogleBillingManager.BillingUpdatesListener {
        private MainActivity mainActivity = null;

        private List<SkuDetails> skuDetailsList;
        private List<ProductDetails> productDetailsList;

        /**
         * Details are stored per product type. The product list is reported to the game only when
         * both type lists and purchaseList are non-null, so an empty result list still counts as
         * ready.
         */
        private List<ProductDetails> productDetailsListInApp = null;
        private List<ProductDetails> productDetailsListSubs = null;

        private List<SkuDetails> skuDetailsListInApp = null;
        private List<SkuDetails> skuDetailsListSubs = null;

        /**
         * Latest purchases with consumed tokens removed. It is null until the first
         * onPurchasesUpdated, and queryPurchaseBySkuId treats null as nothing found.
         */
        private List<Purchase> purchaseList;
        private List<String> skuList;
        /**
         * Comma-separated id string of a loadProductList deferred until purchases arrive; cleared
         * once it is replayed.
         */
        String skusListParam;

        /**
         * Arguments of a deferred makePurchase, replayed in the same order and nulled after the
         * replay.
         */
        String makePurchase_orderId;
        String makePurchase_sku;
        String makePurchase_uid;
        String makePurchase_oldSku;
        String makePurchase_oldSkuToken;

        /**
         * consume passes its token in the sku slot, so consume_sku holds a token.
         * consume_developerPayload is also reused when onConsumeFinished retries any token.
         */
        String consume_sku;
        String consume_developerPayload;

        /**
         * Order ids of the previous purchase list; comparePurchaseList checks a new list against
         * them to decide whether the game needs to be told.
         */
        private List<String> purchaseOrderIdList = new ArrayList<>();

        /**
         * Remaining consume attempts per token. A token with no entry counts as
         * CONSUME_RETRY_LIMIT. The entry is removed on success or once it runs out.
         */
        private Hashtable<String, Integer> consumeRetryLimit = new Hashtable<String, Integer>();
        final int CONSUME_RETRY_LIMIT = 4;

        /**
         * Tokens that consume has been sent for; a retried token is appended again on each
         * attempt, so it can appear more than once, which indexOf lookups tolerate.
         */
        private List<String> consumedTokenList = new ArrayList<>();

        public void setConsumeRetryLimit(String token, int retryLimit)
        {
            consumeRetryLimit.put(token, retryLimit);
        }
        /**
         * Reads the stored count, or 4 for a token not seen yet.
         */
        public int getConsumeRetryLimit(String token)
        {
            if (consumeRetryLimit.containsKey(token))
                return consumeRetryLimit.get(token);
            return CONSUME_RETRY_LIMIT;
        }

        boolean needRequestDetailAfterPurchaseGot = false;
        /**
         * Deferral flags are set by the activity when the manager is missing or not ready, and are
         * read and cleared in onPurchasesUpdated only when the result is OK.
         */
        public void setNeedRequestDetailAfterPurchaseGot(boolean needRequestDetailAfterPurchaseGot, String skusListParam)
        {
            this.needRequestDetailAfterPurchaseGot = needRequestDetailAfterPurchaseGot;
            this.skusListParam = skusListParam;
        }
        boolean needMakePurchaseAfterPurchaseGot = false;
        public void setNeedMakePurchaseAfterPurchaseGot(boolean needMakePurchase, String orderId, String sku, String uid, String oldSku, String oldSkuToken)
        {
            this.needMakePurchaseAfterPurchaseGot = needMakePurchase;
            this.makePurchase_orderId = orderId;
            this.makePurchase_uid = uid;
            this.makePurchase_sku = sku;
            this.makePurchase_oldSku = oldSku;
            this.makePurchase_oldSkuToken = oldSkuToken;
        }
        boolean needConsumeAfterPurchaseGot = false;
        public void setNeedConsumeAfterPurchaseGot(boolean needConsume, String sku, String developerPayload)
        {
            this.needConsumeAfterPurchaseGot = needConsume;
            this.consume_sku = sku;
            this.consume_developerPayload = developerPayload;
        }
        public List<String> getSkuList() {
            return skuList;
        }

        public GoogleBillingDataAdapter(MainActivity mainActivity){
            this.mainActivity = mainActivity;
        }

        /**
         * Only an OK setup result is reported to the game; other codes are only logged.
         * OnSetupComplete is also sent on each OK purchase update, so the game can get it more
         * than once.
         */
        @Override
        public void onBillingClientSetupFinished(int resultCode) {
            Log.d(TAG, "onBillingClientSetupFinished. resultCode:" + resultCode);
            if (resultCode == BillingClient.BillingResponseCode.OK) {
                UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "OnSetupComplete", String.valueOf(resultCode));
            }
        }

        public void AddConsumeToken(String token)
        {
            consumedTokenList.add(token);
        }
        @Override
        public void onConsumeFinished(String token, int result) {
            Log.d(TAG, "Consumption finished. result: " +  result);
            if (result ==  BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "Consumption successful. Provisioning.");
                if (this.consumeRetryLimit.containsKey(token))
                {
                    this.consumeRetryLimit.remove(token);
                }
            }
            else {
                Log.d(TAG, "onConsumeFinished Error:" + result);
                if (this.consumeRetryLimit.containsKey(token)) {
                    if (this.consumeRetryLimit.get(token) > 0) {
                        Log.d(TAG, "Retry consume, timeLimit=" + String.valueOf(this.consumeRetryLimit.get(token)));
                        this.mainActivity.consume(token, consume_developerPayload);
                    } else {
                        this.consumeRetryLimit.remove(token);
                        consumeNext();
                    }
                }
                else{
                    consumeNext();
                }
            }
            Log.d(TAG, "End consumption flow.");
        }

        /**
         * Looks for another pending token. It first consumes whichever key the table's iterator
         * yields first; Hashtable order is not insertion order. It then walks the entries, drops
         * each token whose count is 0 or less, and consumes the first one with attempts left.
         */
        public void consumeNext()
        {
            if (!this.consumeRetryLimit.isEmpty()) {
                Iterator<String> iter = this.consumeRetryLimit.keySet().iterator();
                if (iter.hasNext()) {
                    String key = iter.next();
                    if (mainActivity != null)
                        this.mainActivity.consume(key, "");
                }
                // drop exhausted tokens through the iterator so the table can be changed while walking it
                Iterator<Map.Entry<String, Integer>> entryIter = this.consumeRetryLimit.entrySet().iterator();
                while (entryIter.hasNext()) {
                    Map.Entry<String, Integer> entry = entryIter.next();
                    if (entry.getValue() > 0) {
                        if (mainActivity != null)
                            this.mainActivity.consume(entry.getKey(), "");
                        // consume writes to this table, so the walk stops right after the one
                        // consume it starts.
                        break;
                    }
                    else {
                        entryIter.remove();
                    }
                }
            }
        }

        @Override
        public void onAcknowlegeFinished(int result) {
            Log.d(TAG, "End onAcknowlegeFinished flow." + "result = "+ result);
        }

        /**
         * Answers with the first stored purchase whose product ids include skuId and whose token
         * is not in consumedTokenList, as the same JSON the transaction messages use. When there
         * is no stored list or no match, it answers with {"ret":"100"}.
         */
        public void queryPurchaseBySkuId(String skuId) {
            Log.i(TAG, "[Android GoogleBillingDataAdapter queryPurchaseBySkuId ]skuId:" + skuId);
            if (this.purchaseList == null) {
                try {
                    JSONObject retJsonObj = new JSONObject();
                    retJsonObj.put("ret", String.valueOf(100));
                    String resultStr = retJsonObj.toString();
                    mainActivity.queryPurchaseBySkuIdCompelte(resultStr);
                }
                catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
                return;
            }

            Purchase match = null;
            // first purchase of this sku whose token has not been consumed yet
            for (Purchase purchase : purchaseList) {
                Log.d(TAG, "found purchased item -> " + purchase.getOrderId());
                if (purchase.getProducts().contains(skuId)) {
                    if (consumedTokenList.indexOf(purchase.getPurchaseToken()) < 0) {
                        match = purchase;
                        break;
                    }
                }
            }

            if (match != null) {
                Purchase purchase = match;

                JSONObject purchaseJsonObj = new JSONObject();
                try {
                    purchaseJsonObj.put("purchaseTime", purchase.getPurchaseTime());
                    purchaseJsonObj.put("developerPayload", purchase.getDeveloperPayload());
                    purchaseJsonObj.put("isAutoRenewing", purchase.isAutoRenewing());
                    purchaseJsonObj.put("isAcknowledged", purchase.isAcknowledged());
                    purchaseJsonObj.put("purchaseState", purchase.getPurchaseState());
                    purchaseJsonObj.put("orderId", purchase.getOrderId());
                    purchaseJsonObj.put("originalJson", purchase.getOriginalJson());
                    purchaseJsonObj.put("packageName", purchase.getPackageName());
                    purchaseJsonObj.put("signature", purchase.getSignature());
                    // Only the first product id of the purchase is reported, which is the matched
                    // id when the purchase holds a single product.
                    purchaseJsonObj.put("sku", purchase.getProducts().get(0));
                    purchaseJsonObj.put("token", purchase.getPurchaseToken());
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                }

                Log.d(TAG, "queryPurchaseBySkuIdCompelte:" + purchase.getOrderId());
                Log.d(TAG, "queryPurchaseBySkuIdCompelte purchase:" + purchase.toString());
                String resultStr = purchaseJsonObj.toString();
                mainActivity.queryPurchaseBySkuIdCompelte(resultStr);
            }
            else {
                try {
                    JSONObject retJsonObj = new JSONObject();
                    retJsonObj.put("ret", String.valueOf(100));
                    String resultStr = retJsonObj.toString();
                    mainActivity.queryPurchaseBySkuIdCompelte(resultStr);
                }
                catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }

        /**
         * Returns true only when both lists are non-null, have the same size, and every stored
         * order id appears among the new purchases' order ids. Stored [A,B] against new [B,A] is
         * true; stored [A] against new [A,B] is false on size. The first update after startup
         * compares an empty list, so it is false unless the new list is also empty.
         */
        private boolean comparePurchaseList(List<String> list, List<Purchase> purchaseList)
        {
            if (list == null || purchaseList == null)
                return false;
            Log.d(TAG, "comparePurchaseList, size=" + list.size() + "," + purchaseList.size());
            if (list.size() == purchaseList.size()) {
                for (int i = 0; i < list.size(); i++) {
                    String orderId = list.get(i);
                    boolean found = false;
                    for (int j = 0; j < purchaseList.size(); j++) {
                        if (orderId.equals(purchaseList.get(j).getOrderId()))
                            found = true;
                    }
                    if (!found)
                        return false;
                }
                return true;
            }
            return false;
        }
        @Override
        public void onPurchasesUpdated(List<Purchase> purchases, int result) {
            Log.d(TAG, "onPurchasesUpdated resultCode =" + result);
            if (purchases != null) {
                for (int i = 0; i < purchases.size(); i++) {
                    Log.d(TAG, "onPurchasesUpdated purchaseList purchaseList." + i + "=" + purchases.get(i).getOrderId());
                }
                Log.d(TAG, "onPurchasesUpdated purchaseList.length=" + purchases.size());
            }

            if (purchases != null) {
                int i = 0;
                while (i < purchases.size()){
                    if (consumedTokenList.indexOf(purchases.get(i).getPurchaseToken()) >= 0) {
                        Log.d(TAG, "onPurchasesUpdated remove consumed:" + i);
                        // Removes from the caller's list in place, and i is not advanced, so the
                        // element that shifts into slot i is checked next. With tokens [t1
                        // consumed, t2], t1 is removed and t2, now at index 0, is then checked.
                        purchases.remove(i);
                    } else {
                        i ++;
                    }
                }
            }
            // Has to run before the stored order ids are cleared and refilled below; afterwards
            // the comparison would always see the new list.
            boolean isSame = this.comparePurchaseList(purchaseOrderIdList, purchases);
            if (isSame) {
                Log.d(TAG, "onPurchasesUpdated comparePurchaseList is same, skip.");
            }

            // Replaced even when the result is not OK, so purchaseList is non-null (possibly
            // empty) after the first update, which is what the product-list check waits for.
            this.purchaseList = new ArrayList<Purchase>();
            this.purchaseOrderIdList.clear();
            if (purchases != null) {
                this.purchaseList.addAll(purchases);
                for (Purchase purchase : purchases) {
                    this.purchaseOrderIdList.add(purchase.getOrderId());
                }
            }

            if (result == BillingClient.BillingResponseCode.OK) {
                Log.i(TAG, "purchaseList got, Setup successful.");
                isSetupComplete = true;
                isSupported = true;

                if (isSetupComplete){
                    UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "OnSetupComplete", String.valueOf(result));
                }

                // The replays run in a fixed order: load, then purchase, then consume.
                // loadProductList and makePurchase post to the background thread; consume runs
                // directly on this callback's thread.
                if (this.needRequestDetailAfterPurchaseGot)
                {
                    needRequestDetailAfterPurchaseGot = false;
                    mainActivity.loadProductList(skusListParam);
                    skusListParam = null;
                }
                 if (this.needMakePurchaseAfterPurchaseGot)
                {
                    needMakePurchaseAfterPurchaseGot = false;
                    mainActivity.makePurchase(makePurchase_orderId, makePurchase_sku, makePurchase_uid, makePurchase_oldSku, makePurchase_oldSkuToken);
                    makePurchase_orderId = null;
                    makePurchase_sku = null;
                    makePurchase_uid = null;
                    makePurchase_oldSku = null;
                    makePurchase_oldSkuToken = null;
                }
                 if (this.needConsumeAfterPurchaseGot)
                {
                    needConsumeAfterPurchaseGot = false;
                    mainActivity.consume(consume_sku, consume_developerPayload);
                }

                // An explicit queryPurchases request forwards every purchase even when the list is
                // unchanged; otherwise only a list that differs from the previous one is
                // forwarded, which keeps onResume refreshes from repeating unchanged purchases.
                if (isQueryPurchasesing && this.purchaseList != null) {
                    this.EnsureCallPurchaseListInGame();
                    isQueryPurchasesing = false;
                } else if (!isSame && this.purchaseList != null){
                    this.EnsureCallPurchaseListInGame();
                }
            }
            else {
                Log.i(TAG, "onPurchasesUpdated resultCode=" + result + ",resultCodeToGame=" + result);
                try {
                    JSONObject object = new JSONObject();
                    // The result code is sent as a string, so a code of 1 arrives as {"ret":"1"}.
                    object.put("ret", String.valueOf(result));
                    String resultStr = object.toString();
                    mainActivity.transactionComplete(resultStr);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }

        /**
         * Picks the product-id or sku accessor to match what the manager supports. Each stored
         * purchase then goes to the game as its own OnTransactionComplete message, so the game
         * handles one purchase per message.
         */
        public void EnsureCallPurchaseListInGame()
        {
            Log.d(TAG, "EnsureCallPurchaseListInGame");
            if (mGoogleBillingManager.isFeatureSupportedProductDetails()) {
                CallPurchaseListInGameWithProductDetail();
            }
            else
            {
                CallPurchaseListInGameWithSkuDetail();
            }
        }

        /**
         * Sends each stored purchase as JSON with its time, payload, renewal, acknowledgement and
         * state flags, order id, raw JSON, signature, first product id and token. A JSONException
         * is logged and the partly filled object is still sent.
         */
        public void CallPurchaseListInGameWithProductDetail()
        {
            if(this.purchaseList != null) {
                for (Purchase purchase : this.purchaseList) {
                    Log.d(TAG, "found purchased item -> " + purchase.getOrderId());
                    JSONObject purchaseJsonObj = new JSONObject();
                    try {
                        purchaseJsonObj.put("purchaseTime", purchase.getPurchaseTime());
                        purchaseJsonObj.put("developerPayload", purchase.getDeveloperPayload());
                        purchaseJsonObj.put("isAutoRenewing", purchase.isAutoRenewing());
                        purchaseJsonObj.put("isAcknowledged", purchase.isAcknowledged());
                        purchaseJsonObj.put("purchaseState", purchase.getPurchaseState());
                        purchaseJsonObj.put("orderId", purchase.getOrderId());
                        purchaseJsonObj.put("originalJson", purchase.getOriginalJson());
                        purchaseJsonObj.put("packageName", purchase.getPackageName());
                        purchaseJsonObj.put("signature", purchase.getSignature());
                        purchaseJsonObj.put("sku", purchase.getProducts().get(0));
                        purchaseJsonObj.put("token", purchase.getPurchaseToken());
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                    Log.d(TAG, "OnTransactionComplete:" + purchase.getOrderId());
                    Log.d(TAG, "OnTransactionComplete purchase:" + purchase.toString());
                    String resultStr = purchaseJsonObj.toString();
                    mainActivity.transactionComplete(resultStr);
                }
            }
        }

        /**
         * Same message as the product-details version, but the "sku" field comes from getSkus
         * instead of getProducts.
         */
        public void CallPurchaseListInGameWithSkuDetail()
        {
            if(this.purchaseList != null) {
                for (Purchase purchase : this.purchaseList) {
                    Log.d(TAG, "found purchased item -> " + purchase.getOrderId());
                    JSONObject purchaseJsonObj = new JSONObject();
                    try {
                        purchaseJsonObj.put("purchaseTime", purchase.getPurchaseTime());
                        purchaseJsonObj.put("developerPayload", purchase.getDeveloperPayload());
                        purchaseJsonObj.put("isAutoRenewing", purchase.isAutoRenewing());
                        purchaseJsonObj.put("isAcknowledged", purchase.isAcknowledged());
                        purchaseJsonObj.put("purchaseState", purchase.getPurchaseState());
                        purchaseJsonObj.put("orderId", purchase.getOrderId());
                        purchaseJsonObj.put("originalJson", purchase.getOriginalJson());
                        purchaseJsonObj.put("packageName", purchase.getPackageName());
                        purchaseJsonObj.put("signature", purchase.getSignature());
                        purchaseJsonObj.put("sku", purchase.getSkus().get(0));
                        purchaseJsonObj.put("token", purchase.getPurchaseToken());
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                    Log.d(TAG, "OnTransactionComplete:" + purchase.getOrderId());
                    Log.d(TAG, "OnTransactionComplete purchase:" + purchase.toString());
                    String resultStr = purchaseJsonObj.toString();
                    mainActivity.transactionComplete(resultStr);
                }
            }
        }

        /**
         * Kept so the SUBS query can reuse the same id list as the INAPP query.
         */
        public void SetSkuList(List<String> skuList)
        {
            this.skuList = skuList;
        }

        public void SetSkuDetailListInApp(List<SkuDetails> skuDetailsListInApp)
        {
            this.skuDetailsListInApp = skuDetailsListInApp;
        }
        public void SetSkuDetailListSubs(List<SkuDetails> skuDetailsListSubs)
        {
            this.skuDetailsListSubs = skuDetailsListSubs;
        }
        public void SetProductDetailListInApp(List<ProductDetails> productDetailsListInApp)
        {
            this.productDetailsListInApp = productDetailsListInApp;
        }
        public void SetProductDetailListSubs(List<ProductDetails> productDetailsListSubs)
        {
            this.productDetailsListSubs = productDetailsListSubs;
        }

        /**
         * Called after both type queries succeed. It returns without sending anything while any of
         * the three required lists is still null.
         */
        public void CheckProductListCallback()
        {
            Log.d(TAG, "CheckProductListCallback");
            if (mGoogleBillingManager.isFeatureSupportedProductDetails()) {
                CheckProductListCallbackWithProductDetail();
            } else {
                CheckProductListCallbackWithSkuDetail();
            }
        }

        /**
         * Combines INAPP details, then SUBS, and caches each in the activity by id. INAPP items
         * use the one-time offer price; subscriptions use the first pricing phase of their first
         * offer. priceAmountMicros is the price times one million, so 0.99 becomes 990000. A
         * subscription whose first phase is null is still added, as an empty object. The array
         * goes to the game through loadProductListComplete.
         */
        public void CheckProductListCallbackWithProductDetail()
        {
            if (this.productDetailsListInApp != null && this.productDetailsListSubs != null && this.purchaseList != null)
            {
                Log.d(TAG, "this.skuDetailsListInApp != null && this.skuDetailsListSubs != null && this.purchaseList != null");
                List<ProductDetails> combindedList = new ArrayList<>();
                combindedList.addAll(productDetailsListInApp);
                combindedList.addAll(productDetailsListSubs);

                Log.d(TAG, "CheckProductListCallback combindedList.size=" + combindedList.size());

                JSONArray jsonArray = new JSONArray();

                for (int i = 0; i < combindedList.size(); i++) {
                    ProductDetails details = combindedList.get(i);
                    Log.d(TAG, "skuDetailsListInApp Detail:" + details.toString());
                    mainActivity.addProductDetailsHashtable(details.getProductId(), details);

                    JSONObject itemJsonObject = new JSONObject();
                    try {
                        if (details.getProductType().equals(BillingClient.ProductType.INAPP)) {
                            itemJsonObject.put("description", details.getDescription());
                            itemJsonObject.put("price", details.getOneTimePurchaseOfferDetails().getFormattedPrice());
                            itemJsonObject.put("sku", details.getProductId());
                            itemJsonObject.put("title", details.getTitle());
                            itemJsonObject.put("type", details.getProductType());
                            itemJsonObject.put("priceAmountMicros", details.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                            itemJsonObject.put("priceCurrencyCode", details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                        } else {
                            ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails = details.getSubscriptionOfferDetails().get(0);
                            ProductDetails.PricingPhase pricingPhase = subscriptionOfferDetails.getPricingPhases().getPricingPhaseList().get(0);
                            if (pricingPhase != null) {
                                itemJsonObject.put("description", details.getDescription());
                                itemJsonObject.put("price", pricingPhase.getFormattedPrice());
                                itemJsonObject.put("sku", details.getProductId());
                                itemJsonObject.put("title", details.getTitle());
                                itemJsonObject.put("type", details.getProductType());
                                itemJsonObject.put("priceAmountMicros", pricingPhase.getPriceAmountMicros());
                                itemJsonObject.put("priceCurrencyCode", pricingPhase.getPriceCurrencyCode());
                            }
                        }
                        Log.d(TAG, "skuDetailsListInApp json:" + itemJsonObject);
                        jsonArray.put(itemJsonObject);
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }

                Log.d(TAG, "query products return -> " + jsonArray.toString());
                String resultStr = jsonArray.toString();
                Log.d(TAG, "query products return -> " + resultStr);
                mainActivity.loadProductListComplete(jsonArray.toString());
            }

        }

        /**
         * SkuDetails form of the same report. It also adds subscriptionPeriod and freeTrialPeriod,
         * and every item is added whatever its type. The array is sent before it is logged.
         */
        public void CheckProductListCallbackWithSkuDetail()
        {
            if (this.skuDetailsListInApp != null && this.skuDetailsListSubs != null && this.purchaseList != null)
            {
                Log.d(TAG, "this.skuDetailsListInApp != null && this.skuDetailsListSubs != null && this.purchaseList != null");
                List<SkuDetails> combindedList = new ArrayList<>();
                combindedList.addAll(skuDetailsListInApp);
                combindedList.addAll(skuDetailsListSubs);

                Log.d(TAG, "CheckProductListCallback combindedList.size=" + combindedList.size());

                JSONArray jsonArray = new JSONArray();

                for (int i = 0; i < combindedList.size(); i++) {
                    SkuDetails details = combindedList.get(i);
                    Log.d(TAG, "skuDetailsListInApp Detail:" + details.toString());
                    mainActivity.addSkuDetailsHashtable(details.getSku(), details);

                    JSONObject itemJsonObject = new JSONObject();
                    try {
                        itemJsonObject.put("description", details.getDescription());
                        itemJsonObject.put("price", details.getPrice());
                        itemJsonObject.put("sku", details.getSku());
                        itemJsonObject.put("title", details.getTitle());
                        itemJsonObject.put("type", details.getType());
                        itemJsonObject.put("priceAmountMicros", details.getPriceAmountMicros());
                        itemJsonObject.put("priceCurrencyCode", details.getPriceCurrencyCode());
                        itemJsonObject.put("subscriptionPeriod", details.getSubscriptionPeriod());
                        itemJsonObject.put("freeTrialPeriod", details.getFreeTrialPeriod());

                        // here getSubscriptionPeriod() getFreeTrialPeriod() getIntroductoryPrice() and others from SkuDetails class
                        jsonArray.put(itemJsonObject);
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }

                mainActivity.loadProductListComplete(jsonArray.toString());
                String resultStr = jsonArray.toString();
                Log.d(TAG, "query products return -> " + resultStr);
            }
        }


        /**
         * Clears the back reference, the id lists and the product-detail lists, and resets the
         * activity's ready flags. It runs from disposeRunnable after the manager is destroyed, so
         * callbacks that arrive later find no activity.
         */
        public void destroy() {
            this.mainActivity = null;
            this.skuList = null;
            this.productDetailsListInApp = null;
            this.productDetailsListSubs = null;
            this.skusListParam = null;
            isSetupComplete = false;
            isSupported = false;
        }

    }


    /**
     * Keeps the first details stored for an id; later product list loads do not replace them.
     */
    public void addProductDetailsHashtable(String productId, ProductDetails productDetails)
    {
        if (!productDetailsHashtable.containsKey(productId)) {
            productDetailsHashtable.put(productId, productDetails);
        }
    }

    /**
     * Returns null for an id that has not been reported in a product list yet.
     */
    public ProductDetails getProductDetail(String productId)
    {
        if (productDetailsHashtable.containsKey(productId)) {
            return productDetailsHashtable.get(productId);
        }
        return null;
    }

    /**
     * Same first-one-wins rule for the SkuDetails cache, used when product details are not
     * supported.
     */
    public void addSkuDetailsHashtable(String sku, SkuDetails skuDetails)
    {
        if (!skuDetailsHashtable.containsKey(sku)) {
            skuDetailsHashtable.put(sku, skuDetails);
        }
    }

    public SkuDetails getSkuDetail(String sku)
    {
        if (skuDetailsHashtable.containsKey(sku)) {
            return skuDetailsHashtable.get(sku);
        }
        return null;
    }

    @Override
    public String getGooglePlayPublicKey() {
        return "";
    }

    /**
     * Also passed to the billing manager in setup, so its log lines share this tag.
     */
    @Override
    public String getLogTag() {
        return "[PiggyTravel-All]";
    }

    @Override
    public String getMessengerPageId() {
        return "YOUR_MESSENGER_PAGE_ID";
    }

    @Override
    public String getBuglyAppId() {
        return "YOUR_BUGLY_APP_ID";
    }
}
