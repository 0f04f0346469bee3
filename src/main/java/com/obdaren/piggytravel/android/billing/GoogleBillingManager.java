/*
 * Wraps the Play Billing client for one activity. It connects to the billing service, queries
 * product details and owned purchases, launches purchase flows, and consumes or acknowledges
 * purchases, reporting outcomes to a single BillingUpdatesListener. Each public operation passes
 * through executeServiceRequest, which runs the work at once when the connection flag is set and
 * otherwise starts a connection and runs it from the setup callback. Purchases from a flow or from
 * a purchase query go through onPurchasesUpdated and handlePurchase into the shared mPurchases
 * list, and successful consumes remove entries from it. The constructor starts the first
 * connection and, on success, queries existing in-app and subscription purchases.
 */
package com.obdaren.piggytravel.android.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Registered as the client's PurchasesUpdatedListener in the constructor, so the billing library
 * calls onPurchasesUpdated on this object after each purchase flow.
 */
public class GoogleBillingManager implements PurchasesUpdatedListener {

    /**
     * Held in mBillingClientResponseCode until the first connection attempt reports a real
     * response code.
     */
    public static final int BILLING_MANAGER_NOT_INITIALIZED  = -1;

    public interface ServiceConnectedListener {
        void onServiceConnected(int resultCode);
    }

    /**
     * Callback given to startServiceConnection and executeServiceRequest; onConnectSuccess runs
     * for an OK setup or an already connected client, onConnectFailed for any other setup code.
     */
    public interface BillingConnectionSetupListener {
        void onConnectSuccess(int resultCode);
        void onConnectFailed(int resultCode);
    }

    /**
     * Listener to the updates that happen when purchases list was updated or consumption of the
     * item was finished
     */
    public interface BillingUpdatesListener {
        /**
         * Called when the constructor's first connection attempt finishes, with OK or the failing
         * response code.
         */
        void onBillingClientSetupFinished(int resultCode);
        /**
         * Receives the whole shared mPurchases list, not only the purchases from the latest
         * update, together with that update's response code.
         */
        void onPurchasesUpdated(List<Purchase> purchases, int resultCode);
        /**
         * Called from the consume response listener with the token, whether or not the consume
         * succeeded.
         */
        void onConsumeFinished(String token, int resultCode);
        /**
         * Called with the response code of each acknowledgePurchase request whose connection
         * succeeded.
         */
        void onAcknowlegeFinished(int resultCode);
    }

    // Public key used to verify purchase signatures; replaced in the constructor.
    private static String BASE_64_ENCODED_PUBLIC_KEY = "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE";

    // Log tag, replaced in the constructor.
    private static String TAG = "[PiggyTravel-All] GoogleBillingManager";

    // Client used to interact with purchases (inapp, subs)
    private BillingClient mBillingClient;
    /**
     * Set true on a successful setup and false on disconnect or after a failed connect in some
     * requests; executeServiceRequest reads it to decide whether to connect first.
     */
    private boolean mIsServiceConnected;
    private final Activity mActivity;
    /**
     * Purchases accepted by handlePurchase, kept unique by order id plus token; cleared before
     * each successful purchase query result is applied and shrunk by successful consumes.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();
    /**
     * Tokens with a consume request in flight, created on the first consumeAsync call; a token
     * stays here from the request until its consume response arrives, which blocks repeat requests
     * for it.
     */
    private Set<String> mTokensToBeConsumed;
    /**
     * Last response code reported by connection setup.
     */
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;
    private final BillingUpdatesListener mBillingUpdatesListener;
    /**
     * When false, handlePurchase accepts purchases without checking their signature against the
     * public key.
     */
    private final boolean verifyValidSignature;

    /**
     * The log tag and public key are written to static fields, so the most recently constructed
     * manager sets them for every instance. The client is built with pending purchases enabled and
     * this object as its purchase listener before the connection starts, so updates can arrive as
     * soon as it connects.
     */
    public GoogleBillingManager(Activity activity, String logTag, String publicKey, final BillingUpdatesListener updatesListener, boolean verifySignature) {

        Log.d(TAG, "GoogleBillingManager Create.");
        verifyValidSignature = verifySignature;
        TAG = logTag;
        BASE_64_ENCODED_PUBLIC_KEY = publicKey;

        Log.d(TAG, "Creating Billing client.");
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;

        mBillingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(this).build();

        Log.d(TAG, "Starting setup.");

        // On success the setup callback gets OK and a purchase query begins; on failure only the
        // setup callback runs, with the failing code.
        startServiceConnection(new BillingConnectionSetupListener() {
            @Override
            public void onConnectSuccess(int resultCode) {
                updatesListener.onBillingClientSetupFinished(BillingClient.BillingResponseCode.OK);
                queryPurchases();
            }

            @Override
            public void onConnectFailed(int resultCode) {
                updatesListener.onBillingClientSetupFinished(resultCode);
                Log.d(TAG, "Setup failed. resultCode=" + resultCode);
            }
        });
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
        Log.i(TAG, "GoogleBillingManager.onPurchasesUpdated(), getDebugMessage: " + result.getDebugMessage());
        // This method is also reached from onQueryPurchasesFinished, so flow results and query
        // results share this path. Only an OK result adds purchases; for every other code, cancel
        // included, the listener still receives the current mPurchases list. An OK result carrying
        // a null list returns without notifying the listener.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if ( purchases == null ) {
                Log.i(TAG, "GoogleBillingManager.onPurchasesUpdated(), purchase is null ");
                return;
            }
            Log.i(TAG, "GoogleBillingManager.onPurchasesUpdated(), purchase length=" + (purchases == null ? 0 : purchases.size()));
            // Each purchase goes through the signature check and duplicate check in handlePurchase
            // before joining mPurchases.
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else {
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + result.getResponseCode() + " messege:" + result.getDebugMessage());
        }
        mBillingUpdatesListener.onPurchasesUpdated(mPurchases, result.getResponseCode());
    }

    /**
     * Start a purchase or subscription replace flow
     */
    public void initiatePurchaseFlow(final ProductDetails productDetails, final String uid, final String developerPayload, final String oldToken) {
        // Delegates with a null oldSkus, so the flow takes the branch that sets no offer token.
        Log.d(TAG, "initiatePurchaseFlow");
        initiatePurchaseFlow(productDetails, null, uid, developerPayload, oldToken);
    }

    /**
     * Start a purchase or subscription replace flow
     */
    public void initiatePurchaseFlow(final ProductDetails productDetails, @Nullable final String oldSkus, final String uid, final String developerPayload, final String oldToken) {
        // Runs immediately if connected, otherwise after a new connection succeeds; if the
        // connection fails the flow is not launched and no listener method is called.
        executeServiceRequest(new BillingConnectionSetupListener() {
            @Override
            public void onConnectSuccess(int resultCode) {
                Log.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));
                Log.d(TAG, "Launching in-app purchase flow. resultCode " + resultCode);
                Log.d(TAG, "Launching in-app purchase flow. uid " + uid);
                Log.d(TAG, "Launching in-app purchase flow. oldToken " + oldToken);
                Log.d(TAG, "Launching in-app purchase flow. developerPayload " + developerPayload);
                if (productDetails != null ) {
                    Log.d(TAG, "Launching in-app purchase flow. skuDetails " + productDetails.toString());
                }

                BillingFlowParams purchaseParams = null;
                // A non-empty oldSkus selects the branch that attaches the first subscription
                // offer token of productDetails; a null or empty oldSkus sends the product details
                // without an offer token.
                if ( oldSkus != null && !oldSkus.isEmpty() ) {
                    BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
                    productDetailsParamsBuilder.setProductDetails(productDetails);
                    productDetailsParamsBuilder.setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken());
                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                    productDetailsParamsList.add(productDetailsParamsBuilder.build());
                    purchaseParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
                    // The result of the flow arrives later through onPurchasesUpdated on this
                    // object, not from this call.
                    mBillingClient.launchBillingFlow(mActivity, purchaseParams);
                }
                else {
                    BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
                    productDetailsParamsBuilder.setProductDetails(productDetails);
                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                    productDetailsParamsList.add(productDetailsParamsBuilder.build());
                    purchaseParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
                    mBillingClient.launchBillingFlow(mActivity, purchaseParams);
                }
            }

            @Override
            public void onConnectFailed(int resultCode) {
                Log.d(TAG, "Launching in-app purchase flow. Error, resultCode=" + resultCode);
            }
        });
    }

    /**
     * Start a purchase or subscription replace flow
     */
    public void initiatePurchaseFlowWithSkuDetail(final SkuDetails skuDetails, @Nullable final String oldSkus, final String uid, final String developerPayload, final String oldToken) {
        // Builds the flow parameters from skuDetails alone using the older SkuDetails form; as
        // with the ProductDetails version, the purchase result arrives through onPurchasesUpdated.
        executeServiceRequest(new BillingConnectionSetupListener() {
            @Override
            public void onConnectSuccess(int resultCode) {
                Log.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));
                Log.d(TAG, "Launching in-app purchase flow. resultCode " + resultCode);
                Log.d(TAG, "Launching in-app purchase flow. uid " + uid);
                Log.d(TAG, "Launching in-app purchase flow. oldToken " + oldToken);
                Log.d(TAG, "Launching in-app purchase flow. developerPayload " + developerPayload);
                if (skuDetails != null ) {
                    Log.d(TAG, "Launching in-app purchase flow. skuDetails " + skuDetails.toString());
                }

                BillingFlowParams purchaseParams = null;
                if ( oldSkus != null && !oldSkus.isEmpty() ) {
                    purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                    mBillingClient.launchBillingFlow(mActivity, purchaseParams);
                }
                else {
                     purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                    mBillingClient.launchBillingFlow(mActivity, purchaseParams);
                }
            }

            @Override
            public void onConnectFailed(int resultCode) {
                Log.d(TAG, "Launching in-app purchase flow. Error, resultCode=" + resultCode);
            }
        });
    }

    /**
     * Returns the activity passed to the constructor, which also hosts every launched billing
     * flow.
     */
    public Context getContext() {
        return mActivity;
    }

    /**
     * Clean up the manager data
     */
    public void destroy() {
        Log.d(TAG, "Destroying the manager.");
        // The connection is ended and the field nulled only when the client reports ready; a null
        // field makes onQueryPurchasesFinished drop results that arrive afterwards.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * Asks the client directly rather than through executeServiceRequest, so no connection is
     * started first.
     */
    public boolean isFeatureSupportedProductDetails() {
        return mBillingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Builds one product entry per id in skuList, all with the same productType, and passes the
     * library's response unchanged to the caller's listener. For example, ids a and b with type
     * subs produce two entries, both typed subs.
     */
    public void queryProductDetailsAsync(final String productType, final List<String> skuList, final ProductDetailsResponseListener listener) {

        // Query the product details async
        executeServiceRequest(new BillingConnectionSetupListener() {
            @Override
            public void onConnectSuccess(int resultCode) {
                Log.d(TAG, "querySkuDetailsAsync. OK, resultCode=" + resultCode);
                Log.d(TAG, "querySkuDetailsAsync. OK, productType=" + productType);
                QueryProductDetailsParams.Builder paramsBuilder = QueryProductDetailsParams.newBuilder();
                List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                for (int i = 0; i < skuList.size(); i++) {
                    QueryProductDetailsParams.Product.Builder builder = QueryProductDetailsParams.Product.newBuilder();
                    builder.setProductId(skuList.get(i));
                    builder.setProductType(productType);
                    QueryProductDetailsParams.Product prod = builder.build();
                    productList.add(prod);
                }
                paramsBuilder.setProductList(productList);

                ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(final BillingResult billingResult, final List<ProductDetails> skuDetailsList) {
                        listener.onProductDetailsResponse(billingResult, skuDetailsList);
                    }
                };
                mBillingClient.queryProductDetailsAsync(paramsBuilder.build(), productDetailsResponseListener);
            }

            @Override
            public void onConnectFailed(int resultCode) {
                Log.d(TAG, "querySkuDetailsAsync. Error, resultCode=" + resultCode);
                // Clearing the flag makes the next request try to connect again; the caller's
                // listener gets no response in this case.
                mIsServiceConnected = false;
            }
        });
    }

    /***** Query Sku Details ****/
    public void querySkuDetailsAsync(final @BillingClient.SkuType String itemType, final List<String> skuList, final SkuDetailsResponseListener listener) {
        executeServiceRequest(new BillingConnectionSetupListener() {
            @Override
            public void onConnectSuccess(int resultCode) {
                Log.d(TAG, "querySkuDetailsAsync. OK, resultCode=" + resultCode);
                Log.d(TAG, "querySkuDetailsAsync. OK, itemType=" + itemType);
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(itemType);
                SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(final BillingResult billingResult, final List<SkuDetails> skuDetailsList) {
                        listener.onSkuDetailsResponse(billingResult, skuDetailsList);
                    }
                };
                mBillingClient.querySkuDetailsAsync(params.build(), skuDetailsResponseListener);
            }

            @Override
            public void onConnectFailed(int resultCode) {
                Log.d(TAG, "querySkuDetailsAsync. Error, resultCode=" + resultCode);
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Removes every entry whose purchase token equals token, not only the first, so entries
     * sharing a token are all dropped.
     */
    private void RemovePurchase(String token) {
        Log.d(TAG, "RemovePurchase: purchaseToken=" + token);

        if ( mPurchases != null ) {
            int i = 0;
            while (i < mPurchases.size()) {
                if (mPurchases.get(i).getPurchaseToken().equals(token)) {
                    Log.i(TAG, "RemovePurchase: purchase found at " + i);
                    mPurchases.remove(i);
                    // the next element moved into slot i
                    continue;
                }
                i++;
            }
        }
        Log.d(TAG, "RemovePurchase: after remove, mPurchases.size=" + mPurchases.size());

    }

    // Handle consume products.
    public void consumeAsync(final ConsumeParams consumeParams) {
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(consumeParams.getPurchaseToken())) {
            Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        // Recorded before connecting, so a repeat call made while the connection is still being
        // set up is also skipped.
        mTokensToBeConsumed.add(consumeParams.getPurchaseToken());

        // Generating Consume Response listener
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            // On OK the purchase leaves mPurchases; for any code the token leaves the pending set
            // so the consume can be requested again, and the listener gets the token and code.
            @Override
            public void onConsumeResponse(BillingResult result, String token) {
                Log.d(TAG, "consumeAsync, resultCode=" + result.getResponseCode());
                Log.i(TAG, "consumeAsync, resultCode=" + result.getResponseCode());
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK ) {
                    RemovePurchase(token);
                }
                mTokensToBeConsumed.remove(token);
                mBillingUpdatesListener.onConsumeFinished(token, result.getResponseCode());
            }
        };

        executeServiceRequest(new BillingConnectionSetupListener() {
            @Override
            public void onConnectSuccess(int serviceConnectResultCode) {
                Log.d(TAG, "consumeAsync connect success OK, resultCode=" + serviceConnectResultCode);
                Log.i(TAG, "consumeAsync connect success OK, resultCode=" + serviceConnectResultCode);

                // Consume the purchase async
                mBillingClient.consumeAsync(consumeParams, onConsumeListener);
            }

            @Override
            public void onConnectFailed(int resultCode) {
                // When the connection fails the token stays in mTokensToBeConsumed and the
                // listener is not called, so later calls for that token are skipped.
                Log.d(TAG, "consumeAsync. Error, resultCode=" + resultCode);
                Log.i(TAG, "consumeAsync. Error, resultCode=" + resultCode);
            }
        });
    }

    /**
     * No duplicate guard here and mPurchases is not changed; the listener only receives the
     * response code, and a failed connection reports nothing.
     */
    public void acknowledgePurchase(final AcknowledgePurchaseParams acknowledgePurchaseParams) {
        // Generating Acknowledge Response listener
        final AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@androidx.annotation.NonNull BillingResult billingResult) {
                Log.d(TAG, "acknowledgePurchase, resultCode=" + billingResult.getResponseCode());
                Log.i(TAG, "acknowledgePurchase, resultCode=" + billingResult.getResponseCode());
                mBillingUpdatesListener.onAcknowlegeFinished(billingResult.getResponseCode());
            }
        };

        executeServiceRequest(new BillingConnectionSetupListener() {
            @Override
            public void onConnectSuccess(int resultCode) {
                Log.d(TAG, "consumeAsync connect success OK, resultCode=" + resultCode);
                Log.i(TAG, "consumeAsync connect success OK, resultCode=" + resultCode);

                // Acknowledge the purchase async
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }

            @Override
            public void onConnectFailed(int resultCode) {
                Log.d(TAG, "consumeAsync. Error, resultCode=" + resultCode);
                Log.i(TAG, "consumeAsync. Error, resultCode=" + resultCode);
            }
        });
    }

    /**
     * Returns BILLING_MANAGER_NOT_INITIALIZED (-1) until the first setup callback, then the code
     * from the latest setup.
     */
    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    /**
     * Drops null purchases and, when verification is on, purchases whose original JSON fails the
     * signature check. A purchase counts as already held only if both its order id and token match
     * an entry; for example, the same token with a different order id is added as a second entry.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase == null) {
            return;
        }

        if (verifyValidSignature) {
            // With verification on, this throws a RuntimeException out through onPurchasesUpdated
            // if the key still contains the placeholder marker.
            if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                Log.i(TAG, "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
                Log.i(TAG, "purchase'a signature=" + purchase.getSignature());
                return;
            }
        }
        else {
            Log.d(TAG, "Got a purchase and do not validate signature:" + purchase.getProducts());

        }

        Log.d(TAG, "Got a verified purchase: " + purchase);
        boolean isExist = false;
        for (int i = 0; i < mPurchases.size(); i++) {
            if (mPurchases.get(i).getOrderId().equals(purchase.getOrderId()) && mPurchases.get(i).getPurchaseToken().equals(purchase.getPurchaseToken())) {
                isExist = true;
                break;
            }
        }

        if (false == isExist) {
            mPurchases.add(purchase);
        }
    }

    /**
     * Handle a result from querying of purchases and report an updated list to the listener
     */
    private void onQueryPurchasesFinished(BillingResult result, List<Purchase> purchasesList) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (mBillingClient == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // A non-OK result, or a destroyed manager, leaves mPurchases as it was and notifies no
            // listener.
            Log.w(TAG, "Billing client was null or result code (" + result.getResponseCode() + ") was bad - quitting");
            return;
        }

        Log.d(TAG, "Query inventory was successful.");
        Log.d(TAG, "Query inventory was purchasesList=" + purchasesList);
        // Clearing first makes the query result replace the held list instead of merging into it,
        // so purchases no longer owned disappear.
        mPurchases.clear();

        onPurchasesUpdated(result, purchasesList);

    }

    /**
     * Checks if subscriptions are supported for current client
     * <p>Note: This method does not automatically retry for RESULT_SERVICE_DISCONNECTED.
     */
    public boolean areSubscriptionsSupported() {
        // Queries the client directly, so any non-OK answer, whatever its cause, makes this return
        // false.
        BillingResult responseCode = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode.getResponseCode());
        }
        return responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Queries in-app purchases first, then subscriptions if they are supported, and passes the
     * combined list to onQueryPurchasesFinished under the in-app result code. For example, two
     * in-app purchases and one subscription give a three-entry list reported with the in-app code.
     */
    public void queryPurchases() {

        executeServiceRequest(new BillingConnectionSetupListener() {
            @Override
            public void onConnectSuccess(int resultCode) {

                mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult inAppBillingResult, List<Purchase> inAppPurchasesList) {

                        final BillingResult finalInAppBillingResult = inAppBillingResult;

                        if (areSubscriptionsSupported()) {
                            long time = System.currentTimeMillis();
                            Log.i(TAG, "Querying purchases and subscriptions elapsed time: " + (System.currentTimeMillis() - time) + "ms");
                            mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult result, List<Purchase> subsPurchasesList) {
                                    // If the subscription query fails, only the in-app purchases
                                    // are reported.
                                    if (result == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                        Log.e(TAG, "Got an error response trying to query subscription purchases");
                                        onQueryPurchasesFinished(finalInAppBillingResult, inAppPurchasesList);
                                    } else if (subsPurchasesList != null) {
                                        // Subscription purchases are appended in place to the list
                                        // the in-app query returned; if either list is null
                                        // nothing is reported.
                                        List list = inAppPurchasesList;
                                        if( list != null ) {
                                            list.addAll(subsPurchasesList);
                                            onQueryPurchasesFinished(finalInAppBillingResult, inAppPurchasesList);
                                        }
                                    }
                                }
                            });
                        } else if (inAppBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Without subscription support only the in-app result is passed on.
                            Log.i(TAG, "Skipped subscription purchases query since they are not supported");
                            onQueryPurchasesFinished(inAppBillingResult, inAppPurchasesList);
                        } else {
                            Log.w(TAG, "queryPurchases() got an error response code: " + inAppBillingResult.getResponseCode());
                            // Passed on although not OK, so onQueryPurchasesFinished logs it and
                            // discards it without touching mPurchases.
                            onQueryPurchasesFinished(inAppBillingResult, inAppPurchasesList);
                        }
                    }
                });
             }

            @Override
            public void onConnectFailed(int resultCode) {
                Log.d(TAG, "queryPurchases. Error, resultCode=" + resultCode);
                mIsServiceConnected = false;
            }
        });

    }

    /**
     * The setup response code is stored after the listener runs, so code inside onConnectSuccess
     * or onConnectFailed still sees the earlier value from getBillingClientResponseCode. A null
     * listener is allowed; then only the flag and code change.
     */
    public void startServiceConnection(final BillingConnectionSetupListener serviceConnectedListener) {
      mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "Setup finished. Response code: " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Set before the callback so requests issued from inside it run directly
                    // instead of starting another connection.
                    mIsServiceConnected = true;

                    if ( serviceConnectedListener != null ) {
                        serviceConnectedListener.onConnectSuccess(billingResult.getResponseCode());
                    }

                } else {

                    if ( serviceConnectedListener != null ) {
                        serviceConnectedListener.onConnectFailed(billingResult.getResponseCode());
                    }

                }
                mBillingClientResponseCode = billingResult.getResponseCode();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only clears the flag; the next request through executeServiceRequest starts the
                // new connection.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Relies on the flag alone: when set, the listener runs synchronously on the caller's thread
     * with OK; otherwise it runs later from the setup callback. Each call made while disconnected
     * starts its own connection attempt.
     */
    private void executeServiceRequest(BillingConnectionSetupListener serviceConnectedListener) {

        if (mIsServiceConnected) {
            serviceConnectedListener.onConnectSuccess(BillingClient.BillingResponseCode.OK);
        } else {
            startServiceConnection(serviceConnectedListener);
        }
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     * <p>Note: It's strongly recommended to perform such check on your backend since hackers can
     * replace this method with "constant true" if they decompile/rebuild your app.
     * </p>
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        // Fails fast if the placeholder public key was never replaced
        if (BASE_64_ENCODED_PUBLIC_KEY.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please update your app's public key at: "
                    + "BASE_64_ENCODED_PUBLIC_KEY");
        }

        // An IOException from verification counts as a bad signature, so handlePurchase drops the
        // purchase.
        try {
            return GoogleBillingSecurity.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
        } catch (IOException e) {
            Log.e(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

}
