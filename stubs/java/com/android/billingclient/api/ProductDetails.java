/*
 * Stand-in for Google Play Billing (a billing service, not rebuilt here): see PlayStore.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** A product that PlayStore holds: an in-app item has a one-time offer, a subscription one offer. */
public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final String title;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    ProductDetails(String productId, String productType, String title, long priceAmountMicros, String priceCurrencyCode) {
        this.productId = productId;
        this.productType = productType;
        this.title = title;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getProductId() { return productId; }
    public String getProductType() { return productType; }
    public String getTitle() { return title; }
    /**
     * Repeats the title; Play Billing returns the product's own description here.
     */
    public String getDescription() { return title; }

    String formattedPrice() {
        // Gives "USD 1.99" for 1990000 micros in USD; Play hands over a price already formatted
        // for the locale, such as "$1.99".
        return String.format(Locale.US, "%s %.2f", priceCurrencyCode, priceAmountMicros / 1e6);
    }

    long priceAmountMicros() { return priceAmountMicros; }
    String priceCurrencyCode() { return priceCurrencyCode; }

    /** Null for a subscription. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(productType) ? new OneTimePurchaseOfferDetails() : null;
    }

    /** Null for an in-app item. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return BillingClient.ProductType.SUBS.equals(productType) ? Collections.singletonList(new SubscriptionOfferDetails()) : null;
    }

    @Override
    public String toString() {
        return "ProductDetails{" + productId + ", " + productType + ", " + formattedPrice() + "}";
    }

    public final class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() { return formattedPrice(); }
        public long getPriceAmountMicros() { return priceAmountMicros; }
        public String getPriceCurrencyCode() { return priceCurrencyCode; }
    }

    public final class SubscriptionOfferDetails {
        /**
         * Built from the product id; Play issues opaque offer tokens.
         */
        public String getOfferToken() { return productId + ".offer"; }
        public PricingPhases getPricingPhases() { return new PricingPhases(); }
    }

    public final class PricingPhases {
        public List<PricingPhase> getPricingPhaseList() { return Collections.singletonList(new PricingPhase()); }
    }

    public final class PricingPhase {
        public String getFormattedPrice() { return formattedPrice(); }
        public long getPriceAmountMicros() { return priceAmountMicros; }
        public String getPriceCurrencyCode() { return priceCurrencyCode; }
    }
}
