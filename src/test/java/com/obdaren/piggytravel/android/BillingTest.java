/*
 * Drives MainActivity's billing calls against PlayStore, whose products, purchases, response codes
 * and detail API support each test sets before acting. A test calls the Unity-facing methods
 * (init, setup, loadProductList, makePurchase, the queries, consume) and waits for the billing
 * thread to run what they posted. It then parses the JSON argument of the Native.* message sent to
 * UnityPlayer, stripping the "Native.Name(" prefix and the closing parenthesis.
 */
package com.obdaren.piggytravel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import testsupport.AppTest;

public class BillingTest extends AppTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void store() {
        // Products are added before setup so the activity's first queries find them. Prices are in
        // micros, so 22000000000 becomes 22000 in the "VND 22000.00" string checked below.
        PlayStore.addProduct("gems_10", BillingClient.ProductType.INAPP, "10 gems", 22000000000L, "VND");
        PlayStore.addProduct("vip_month", BillingClient.ProductType.SUBS, "VIP", 99000000000L, "VND");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Lets the billing thread finish what Unity's calls posted to it. */
    private void drainBackground() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The handler runs its queue in order, so once this countdown runs, every task posted
        // before it has run too; waiting five seconds without it fails the test.
        activity.getBackgroundThreadHandler().post(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /**
     * Keeps the order the tests rely on: init, setup, then the list request. For
     * "Native.OnProductInfoBack([...])" the substring keeps "[...]".
     */
    private JSONArray loadProducts() throws Exception {
        activity.init(false);
        activity.setup();
        activity.loadProductList("gems_10,vip_month");
        drainBackground();
        String msg = awaitMessage("Native.OnProductInfoBack(");
        return new JSONArray(msg.substring("Native.OnProductInfoBack(".length(), msg.length() - 1));
    }

    /**
     * Same stripping for an object payload: drops the given prefix and the final ")".
     */
    private static JSONObject json(String message, String prefix) throws Exception {
        return new JSONObject(message.substring(prefix.length(), message.length() - 1));
    }

    @Test
    public void productListOnTheProductDetailsPath() throws Exception {
        JSONArray products = loadProducts();
        // Setup reports 0, and the array keeps the order of the request, with the in-app product
        // first.
        assertTrue(UnityPlayer.messages.contains("Native.OnSetupComplete(0)"));
        assertEquals(2, products.length());
        JSONObject gems = products.getJSONObject(0);
        assertEquals("gems_10", gems.getString("sku"));
        assertEquals("inapp", gems.getString("type"));
        assertEquals(22000000000L, gems.getLong("priceAmountMicros"));
        assertEquals("VND 22000.00", gems.getString("price"));
        assertEquals("subs", products.getJSONObject(1).getString("type"));
    }

    @Test
    public void productListOnTheSkuDetailsPath() throws Exception {
        // With the product-details API switched off, the activity takes the SKU path, which also
        // yields a subscription period, "P1M" for vip_month.
        PlayStore.productDetailsSupported = false;
        JSONArray products = loadProducts();
        assertEquals("gems_10", products.getJSONObject(0).getString("sku"));
        assertEquals("P1M", products.getJSONObject(1).getString("subscriptionPeriod"));
    }

    @Test
    public void failedDetailQueryIsRetriedAfterFiveSeconds() throws Exception {
        PlayStore.detailsResponseCode = BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE;
        activity.init(false);
        activity.setup();
        activity.loadProductList("gems_10");
        drainBackground();
        awaitMessage("Native.OnSetupComplete(");
        // The clock starts only once the setup message is seen, possibly after the failed query,
        // so the bound is 4000 ms rather than the five seconds in the name.
        long failedAt = System.currentTimeMillis();
        // From here on only a retried query can succeed.
        PlayStore.detailsResponseCode = BillingClient.BillingResponseCode.OK;
        awaitMessage("Native.OnProductInfoBack(");
        assertTrue(System.currentTimeMillis() - failedAt >= 4000);
    }

    @Test
    public void requestsBeforeSetupAreReplayedAndListsLoadAfterSetup() throws Exception {
        // no setup: the request waits for the purchase query that follows the connection
        activity.init(false);
        activity.loadProductList("gems_10");
        drainBackground();
        awaitMessage("Native.OnProductInfoBack(");

        // The second round uses the normal order and expects both products once setup has reported
        // 0.
        UnityPlayer.messages.clear();
        activity.init(false);
        activity.setup();
        awaitMessage("Native.OnSetupComplete(0)");
        activity.loadProductList("gems_10,vip_month");
        drainBackground();
        String msg = awaitMessage("Native.OnProductInfoBack(");
        assertEquals(2, new JSONArray(msg.substring("Native.OnProductInfoBack(".length(), msg.length() - 1)).length());
    }

    @Test
    public void unpaidPurchaseAnswersWithTheResponseCode() throws Exception {
        loadProducts();
        // With no purchase queued in the store, the flow answers with only a ret code; an unknown
        // SKU answers with a different code.
        activity.makePurchase("order-1", "gems_10", "uid", "", "");
        drainBackground();
        assertEquals("{\"ret\":\"1\"}", json(awaitMessage("Native.OnTransactionComplete("), "Native.OnTransactionComplete(").toString());

        UnityPlayer.messages.clear();
        activity.makePurchase("order-2", "unknown_sku", "uid", "", "");
        drainBackground();
        assertEquals("5", json(awaitMessage("Native.OnTransactionComplete("), "Native.OnTransactionComplete(").getString("ret"));
    }

    @Test
    public void paidPurchaseGivesThePurchaseJson() throws Exception {
        loadProducts();
        // Queuing a purchase before the call makes the flow complete as paid, carrying the store's
        // order id, the SKU and the token.
        PlayStore.addPurchase("gems_10", "GPA.1", "tok-1", "sig");
        activity.makePurchase("order-1", "gems_10", "uid", "", "");
        drainBackground();
        JSONObject purchase = json(awaitMessage("Native.OnTransactionComplete("), "Native.OnTransactionComplete(");
        assertEquals("GPA.1", purchase.getString("orderId"));
        assertEquals("gems_10", purchase.getString("sku"));
        assertEquals("tok-1", purchase.getString("token"));
    }

    @Test
    public void purchaseBeforeSetupIsReplayed() throws Exception {
        PlayStore.productDetailsSupported = false;
        activity.makePurchase("order-1", "gems_10", "uid", "", "");
        drainBackground();
        // replayed after the purchase query that follows the connection, without details loaded: the flow has no product to sell
        assertEquals("5", json(awaitMessage("Native.OnTransactionComplete("), "Native.OnTransactionComplete(").getString("ret"));
    }

    @Test
    public void purchasesAreQueriedBySkuAndRefreshedOnResume() throws Exception {
        // Before products load and with nothing bought, the query answers ret 100.
        activity.queryPurchaseBySkuId("gems_10");
        assertEquals("Native.OnQueryPurchaseBySkuIdComplete({\"ret\":\"100\"})", awaitMessage("Native.OnQueryPurchaseBySkuIdComplete("));

        loadProducts();
        PlayStore.addPurchase("gems_10", "GPA.7", "tok-7", "sig");
        // Pausing and resuming makes the activity query purchases again, and the newly added
        // purchase is reported through OnTransactionComplete.
        controller.pause().resume();
        assertEquals("GPA.7", json(awaitMessage("Native.OnTransactionComplete("), "Native.OnTransactionComplete(").getString("orderId"));

        UnityPlayer.messages.clear();
        activity.queryPurchaseBySkuId("gems_10");
        assertEquals("tok-7", json(awaitMessage("Native.OnQueryPurchaseBySkuIdComplete("), "Native.OnQueryPurchaseBySkuIdComplete(").getString("token"));
        UnityPlayer.messages.clear();
        activity.queryPurchaseBySkuId("vip_month");
        awaitMessage("Native.OnQueryPurchaseBySkuIdComplete({\"ret\":\"100\"})");
    }

    @Test
    public void consumeHidesTheTokenAndRetriesUntilTheLimit() throws Exception {
        loadProducts();
        PlayStore.addPurchase("gems_10", "GPA.3", "tok-3", "sig");
        activity.queryPurchases();
        awaitMessage("Native.OnTransactionComplete(");

        activity.consume("tok-3", "payload");
        UnityPlayer.messages.clear();
        // Right after consume, a query by SKU already answers ret 100, so the token is hidden
        // before the store confirms; the await then repeats queryPurchases until no message
        // mentions tok-3.
        activity.queryPurchaseBySkuId("gems_10");
        awaitMessage("Native.OnQueryPurchaseBySkuIdComplete({\"ret\":\"100\"})");
        await("consumed in the store", () -> {
            activity.queryPurchases();
            return UnityPlayer.messages.stream().noneMatch(m -> m.contains("tok-3"));
        });

        // a token the store does not hold fails each time: retried until four calls are spent
        ShadowLog.clear();
        activity.consume("tok-unknown", "payload");
        await("four failed consumes", () -> ShadowLog.getLogs().stream().filter(l -> l.msg.equals("Consumption finished. result: 8")).count() == 4);
        // The pause gives a fifth attempt time to show up before counting: four failures and three
        // retry logs, one retry between each pair of failures.
        Thread.sleep(200);
        await("settled", () -> true);
        assertEquals(4, ShadowLog.getLogs().stream().filter(l -> l.msg.equals("Consumption finished. result: 8")).count());
        assertEquals(3, ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("Retry consume")).count());
    }
}
