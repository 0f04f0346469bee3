/*
 * Stand-in for Google Play Billing (a billing service, not rebuilt here): see PlayStore.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
