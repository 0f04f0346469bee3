/*
 * The store behind the Google Play Billing stand-in. It holds the products put in it and no
 * purchase: every purchase flow ends without payment. Only a test's own addPurchase call puts a
 * purchase in it. The fields let a test make the service unavailable or refuse ProductDetails.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PlayStore {
    public static volatile int connectionResponseCode = BillingClient.BillingResponseCode.OK;
    public static volatile int detailsResponseCode = BillingClient.BillingResponseCode.OK;
    public static volatile boolean productDetailsSupported = true;

    static final Map<String, ProductDetails> products = new ConcurrentHashMap<>();
    /** Unconsumed purchases by token: their JSON and signature. */
    private static final Map<String, String[]> purchases = new ConcurrentHashMap<>();

    public static void addProduct(String productId, String productType, String title, long priceAmountMicros, String currencyCode) {
        products.put(productId, new ProductDetails(productId, productType, title, priceAmountMicros, currencyCode));
    }

    /** For tests: the product is owned, as after a paid purchase. */
    public static void addPurchase(String productId, String orderId, String token, String signature) throws JSONException {
        // The package name is fixed here, whatever app runs; a real purchase carries the buying
        // app's package.
        JSONObject json = new JSONObject()
                .put("orderId", orderId)
                .put("packageName", "com.obdaren.piggytravel.android.vietnam")
                .put("productId", productId)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 1)
                .put("purchaseToken", token)
                .put("acknowledged", false);
        purchases.put(token, new String[]{json.toString(), signature});
    }

    public static void reset() {
        connectionResponseCode = BillingClient.BillingResponseCode.OK;
        detailsResponseCode = BillingClient.BillingResponseCode.OK;
        productDetailsSupported = true;
        products.clear();
        purchases.clear();
    }

    /** Owned purchases, filtered by product type and product id where they are not null. */
    static List<Purchase> ownedPurchases(String productType, String productId) {
        List<Purchase> list = new ArrayList<>();
        for (String[] entry : purchases.values()) {
            try {
                Purchase purchase = new Purchase(entry[0], entry[1]);
                ProductDetails product = products.get(purchase.getProducts().get(0));
                boolean typeMatches = productType == null || (product != null && product.getProductType().equals(productType));
                if (typeMatches && (productId == null || productId.equals(purchase.getProducts().get(0)))) {
                    list.add(purchase);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return list;
    }

    static boolean consume(String token) {
        return token != null && purchases.remove(token) != null;
    }

    static boolean acknowledge(String token) {
        String[] entry = token == null ? null : purchases.get(token);
        if (entry == null) {
            return false;
        }
        try {
            entry[0] = new JSONObject(entry[0]).put("acknowledged", true).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }
}
