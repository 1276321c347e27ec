/*
 * Robolectric tests that drive billing end to end. The game activity calls into
 * GooglePlayBillingHelper, and PlayStore binds as the store's billing service, answers queries and
 * records buy requests. The JSON that reaches Unity is read back through UnityMessages. Each test
 * binds a new PlayStore with two products, launches the activity and waits for billing setup
 * before calling in; the one exception is the test that checks behaviour before setup.
 * PlayStore.await waits on a condition because billing answers arrive asynchronously. tearDown
 * destroys whichever controller the test built.
 */
package com.melverio.dungeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

import com.game.billing.GooglePlayBillingHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private static final String DETAILS = "Singleton-IAPManagerAndroid.OnGetPurchaseItemDetailsCallback";
    private static final String PURCHASE = "Singleton-IAPManagerAndroid.OnPurchaseCallback";

    /** Records the inventory hooks, which the game's activity leaves empty. */
    public static class GameActivity extends CustomUnityPlayerExActivity {
        /**
         * Boxed so a test can tell a hook that was never called (null) from one that reported
         * false.
         */
        Boolean inventoryFinished;

        @Override
        protected void queryInventoryFinished(boolean success) {
            inventoryFinished = success;
        }
    }

    private PlayStore store;
    private ActivityController<GameActivity> controller;
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        // Each product has a formatted price, a price in micros and a currency code; gem_500's
        // comma decimal shows the formatted text is passed through untouched.
        store = PlayStore.bind();
        store.addProduct("gem_100", "$0.99", 990000, "USD");
        store.addProduct("gem_500", "€4,99", 4990000, "EUR");
    }

    private void launch() throws Exception {
        // setup runs create, start and resume; the before-setup test uses create alone instead.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        // Billing connects asynchronously, so calls made before this wait would throw, as the
        // before-setup test shows.
        PlayStore.await(() -> GooglePlayBillingHelper.getInstance().isSetupDone());
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private JSONObject queryDetails(String... skus) throws Exception {
        game.queryProductDetails(skus);
        // Waits until a details message exists, then parses the first one.
        PlayStore.await(() -> !UnityMessages.sentTo(DETAILS).isEmpty());
        return new JSONObject(UnityMessages.sentTo(DETAILS).get(0));
    }

    @Test
    public void productDetailsOfKnownSkusReachUnity() throws Exception {
        launch();
        JSONObject answer = queryDetails("gem_100", "gem_500", "unknown_sku");

        assertTrue(answer.getBoolean("success"));
        JSONArray items = answer.getJSONArray("items");
        // Two items, not three: unknown_sku is dropped, and gem_500 comes second, after gem_100.
        assertEquals(2, items.length());
        JSONObject gem500 = items.getJSONObject(1);
        assertEquals("gem_500", gem500.getString("productId"));
        assertEquals("€4,99", gem500.getString("price"));
        // 4990000 micros is 4.99 in EUR.
        assertEquals(4990000, gem500.getLong("priceAmountMicros"));
        assertEquals("EUR", gem500.getString("priceCurrencyCode"));
    }

    @Test
    public void buyingAQueriedSkuDeliversThePurchaseAndUnityConsumesIt() throws Exception {
        launch();
        queryDetails("gem_100");
        GooglePlayBillingHelper.getInstance().setPurchaseUserAccount("account-7");

        // gem_500 was never queried in this test, so buying it starts no flow: no request reaches
        // the store and no activity is started.
        game.buyItem("gem_500", "tx-0");
        assertTrue(store.getBuyRequests().isEmpty());
        assertNull(shadowOf(game).getNextStartedActivity());

        game.buyItem("gem_100", "tx-1");
        // The request carries the sku, the account set above and the transaction id given to
        // buyItem.
        Bundle request = store.getBuyRequests().get(0);
        assertEquals("gem_100", request.getString("sku"));
        assertEquals("account-7", request.getString("accountId"));
        assertEquals("tx-1", request.getString("obfuscatedProfileId"));
        Intent paid = store.completeLastPurchase();
        // The payment result comes back through the activity result, as it would from the store's
        // purchase screen.
        PlayStore.finishPurchaseFlow(game, Activity.RESULT_OK, paid);

        PlayStore.await(() -> !UnityMessages.sentTo(PURCHASE).isEmpty());
        JSONObject delivered = new JSONObject(UnityMessages.sentTo(PURCHASE).get(0));
        // Unity receives the purchase data and signature exactly as the store returned them.
        assertEquals(paid.getStringExtra("INAPP_PURCHASE_DATA"), delivered.getString("json"));
        assertEquals(paid.getStringExtra("INAPP_DATA_SIGNATURE"), delivered.getString("signature"));

        String token = new JSONObject(delivered.getString("json")).getString("purchaseToken");
        game.consumePurchase(delivered.getString("json"), delivered.getString("signature"));
        // Consuming with the json and signature Unity received removes the purchase from the
        // store.
        PlayStore.await(() -> !store.owns(token));
    }

    @Test
    public void aCancelledPurchaseReachesNoUnityCallback() throws Exception {
        launch();
        queryDetails("gem_100");
        game.buyItem("gem_100", "tx-2");
        PlayStore.finishPurchaseFlow(game, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));

        // Waiting for the log line makes sure the cancel was handled before checking that nothing
        // was sent.
        PlayStore.await(() -> ShadowLog.getLogsForTag("BillingManager").stream().anyMatch(l -> l.msg.startsWith("Purchase canceled")));
        assertTrue(UnityMessages.sentTo(PURCHASE).isEmpty());
    }

    @Test
    public void restoreDeliversOwnedPurchasedItemsOnly() throws Exception {
        // The pending one comes first, so it has been passed over when the owned one arrives.
        store.addPurchase("gem_500", 4, "account-7", "tx-4");
        String owned = store.addPurchase("gem_100", 0, "account-7", "tx-3");
        launch();

        game.queryInventory();
        // Checked before the await: the finished hook has already reported true while purchases
        // may still be on their way.
        assertEquals(Boolean.TRUE, game.inventoryFinished);
        PlayStore.await(() -> !UnityMessages.sentTo(PURCHASE).isEmpty());
        List<String> delivered = UnityMessages.sentTo(PURCHASE);
        // Exactly one message: the pending gem_500 purchase is never forwarded.
        assertEquals(1, delivered.size());
        assertEquals(owned, new JSONObject(delivered.get(0)).getString("json"));
    }

    @Test
    public void callsBeforeSetupThrowAndTheInventoryReportsFailure() {
        // create without the rest of setup: onCreate has run, but billing setup has not finished.
        controller = Robolectric.buildActivity(GameActivity.class).create();
        game = controller.get();

        // The product query throws, while queryInventory catches the same failure and reports
        // FALSE.
        assertThrows(IllegalStateException.class, () -> game.queryProductDetails(new String[] { "gem_100" }));
        game.queryInventory();
        assertEquals(Boolean.FALSE, game.inventoryFinished);
    }

    @Test
    public void aFailedProductQueryReachesUnityWithoutItems() throws Exception {
        launch();
        // The store goes away: the connection drops and cannot be bound again.
        ComponentName playStore = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        // Making the component unbindable stops the helper from reconnecting after the disconnect
        // below.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(playStore);
        // Every bound connection is told the service went away, the billing client's included.
        for (ServiceConnection connection : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
            connection.onServiceDisconnected(playStore);
        }

        JSONObject answer = queryDetails("gem_100");
        // The failure still produces a details message, with success false and an empty items
        // array.
        assertFalse(answer.getBoolean("success"));
        assertEquals(0, answer.getJSONArray("items").length());
    }
}
