/*
 * Stand-in for Google Play Billing's BillingClient (a billing service, not rebuilt here). It
 * answers from PlayStore, on the main thread as the real client does.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
        public static final String PRODUCT_DETAILS = "fff";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This builds without a listener or a call to enablePendingPurchases, unlike the Play
         * Billing library, whose build throws IllegalArgumentException when either is missing.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * The context is ignored in this stub, unlike the library, which uses it to reach the Play
     * Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "PlayStore stand-in answered " + code);
    }

    /**
     * This stub never calls onBillingServiceDisconnected, which the library calls when its service
     * connection drops.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(() -> {
            int code = PlayStore.connectionResponseCode;
            ready = code == BillingResponseCode.OK;
            listener.onBillingSetupFinished(result(code));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * This answers without checking the connection and gives OK for every feature except a
     * disabled PRODUCT_DETAILS. The library instead answers SERVICE_DISCONNECTED when the client
     * is not ready and asks the store about each feature.
     */
    public BillingResult isFeatureSupported(String feature) {
        if (FeatureType.PRODUCT_DETAILS.equals(feature) && !PlayStore.productDetailsSupported) {
            return result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
        }
        return result(BillingResponseCode.OK);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product wanted : params.productList) {
            ProductDetails product = PlayStore.products.get(wanted.productId);
            if (product != null && product.getProductType().equals(wanted.productType)) {
                found.add(product);
            }
        }
        final int code = PlayStore.detailsResponseCode;
        mainHandler.post(() -> listener.onProductDetailsResponse(result(code), code == BillingResponseCode.OK ? found : new ArrayList<>()));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skusList) {
            ProductDetails product = PlayStore.products.get(sku);
            if (product != null && product.getProductType().equals(params.type)) {
                found.add(new SkuDetails(product));
            }
        }
        final int code = PlayStore.detailsResponseCode;
        mainHandler.post(() -> listener.onSkuDetailsResponse(result(code), code == BillingResponseCode.OK ? found : null));
    }

    /**
     * The flow ends at once: with the purchase PlayStore holds for the product, or cancelled
     * without payment when it holds none.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (params.productId == null || !PlayStore.products.containsKey(params.productId)) {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.DEVELOPER_ERROR), null));
            return result(BillingResponseCode.DEVELOPER_ERROR);
        }
        final List<Purchase> paid = PlayStore.ownedPurchases(null, params.productId);
        mainHandler.post(() -> {
            if (paid.isEmpty()) {
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            } else {
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK), paid);
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> owned = PlayStore.ownedPurchases(params.productType, null);
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final int code = PlayStore.consume(params.getPurchaseToken()) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        mainHandler.post(() -> listener.onConsumeResponse(result(code), params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final int code = PlayStore.acknowledge(params.getPurchaseToken()) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result(code)));
    }
}
