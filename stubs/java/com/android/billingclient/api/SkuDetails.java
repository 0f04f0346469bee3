/*
 * Stand-in for Google Play Billing (a billing service, not rebuilt here): see PlayStore.
 */
package com.android.billingclient.api;

/** The older view of a PlayStore product. */
public final class SkuDetails {
    private final ProductDetails product;

    SkuDetails(ProductDetails product) {
        this.product = product;
    }

    public String getSku() { return product.getProductId(); }
    public String getType() { return product.getProductType(); }
    public String getTitle() { return product.getTitle(); }
    public String getDescription() { return product.getDescription(); }
    public String getPrice() { return product.formattedPrice(); }
    public long getPriceAmountMicros() { return product.priceAmountMicros(); }
    public String getPriceCurrencyCode() { return product.priceCurrencyCode(); }

    /** A subscription renews monthly; an in-app item has no period. */
    public String getSubscriptionPeriod() {
        return BillingClient.SkuType.SUBS.equals(getType()) ? "P1M" : "";
    }

    /**
     * Always empty here; Play Billing reads it from the product.
     */
    public String getFreeTrialPeriod() { return ""; }

    @Override
    public String toString() {
        return "SkuDetails: " + product;
    }
}
