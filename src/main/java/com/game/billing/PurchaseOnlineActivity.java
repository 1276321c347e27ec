/*
 * Forwards product queries, purchases, consumption and restores to the GooglePlayBillingHelper
 * singleton, and turns that singleton's two listener callbacks into the abstract hooks. onCreate
 * registers the activity as the singleton's purchase listener, so new and restored purchases both
 * come back through onGPPurchaseFinished. Product queries pass the activity itself as the listener
 * and count only an OK response code as success. queryProductDetails lets an IllegalStateException
 * from an unfinished setup propagate, while queryInventory catches it and reports failure instead.
 */
package com.game.billing;

import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.melverio.dungeon.CustomUnityPlayerActivity;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

/**
 * Activity side of Google Play billing: Unity calls the public methods here, and the results come
 * back through the hooks a subclass implements.
 */
public abstract class PurchaseOnlineActivity extends CustomUnityPlayerActivity
        implements GooglePlayBillingHelper.QueryProductDetailsFinishedListener,
        GooglePlayBillingHelper.OnGPPurchaseFinishedListener {

    private static final String TAG = "PurchaseOnlineActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration is what routes purchase results, from buyItem and from queryInventory
        // alike, into onGPPurchaseFinished below.
        GooglePlayBillingHelper.getInstance().setPurchaseListener(this);
    }

    protected abstract void queryInventoryStarted();

    protected abstract void queryProductDetailsFinished(List<ProductDetails> productDetailsList, boolean success);

    protected abstract void queryInventoryFinished(boolean success);

    protected abstract void buyItemFinishedOnline(String itemJson, String signature);

    protected abstract void logPurchase(String itemJson, String signature);

    public void queryProductDetails(String[] skus) {
        GooglePlayBillingHelper.getInstance().queryProductDetailsAsync(this, Arrays.asList(skus));
    }

    public void buyItem(String sku, String transactionId) {
        GooglePlayBillingHelper.getInstance().launchPurchaseFlow(this, sku, transactionId);
    }

    public void consumePurchase(String json, String signature) {
        try {
            // The Purchase is rebuilt from the JSON and signature that buyItemFinishedOnline
            // received, and the purchase token to consume is read from that JSON.
            GooglePlayBillingHelper.getInstance().consumeAsync(new Purchase(json, signature));
        } catch (JSONException e) {
            // Malformed JSON is only logged: nothing is consumed and no hook is called.
            Log.e(TAG, "Invalid purchase json: " + json);
        }
    }

    /**
     * Owned purchases reach buyItemFinishedOnline like new ones. queryInventoryFinished reports
     * false when the query could not be issued, e.g. before billing setup is done.
     */
    public void queryInventory() {
        // The started hook runs first; the finished hook runs synchronously afterwards, so
        // restored purchases may arrive after it has already reported true.
        queryInventoryStarted();
        boolean success = true;
        try {
            GooglePlayBillingHelper.getInstance().queryPurchases();
        } catch (IllegalStateException e) {
            Log.e(TAG, "Query inventory failed: " + e.getMessage());
            success = false;
        }
        queryInventoryFinished(success);
    }

    @Override
    public void onQueryProductDetailsFinished(BillingResult billingResult, List<ProductDetails> productDetails) {
        // Any code other than OK is passed on as failure, together with whatever list the helper
        // supplied.
        queryProductDetailsFinished(productDetails, billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
    }

    /**
     * A null purchase (cancelled or failed) is not forwarded.
     */
    @Override
    public void onGPPurchaseFinished(BillingResult billingResult, Purchase purchase) {
        if (purchase == null) {
            return;
        }
        // Both hooks get the same original JSON and signature, in this order; billingResult is not
        // consulted once a purchase is present.
        buyItemFinishedOnline(purchase.getOriginalJson(), purchase.getSignature());
        logPurchase(purchase.getOriginalJson(), purchase.getSignature());
    }
}
