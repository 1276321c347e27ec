/*
 * A process-wide singleton wraps the Play BillingClient for one-time in-app products. Callers must
 * call init, then startSetup, then wait for the connection to report OK, which sets mSetupDone;
 * until then every method gated by checkSetupDone throws IllegalStateException.
 * queryProductDetailsAsync fills mProductDetailsMap with purchasable products, and
 * launchPurchaseFlow can only buy ids already in that map. Purchase results from
 * onPurchasesUpdated and owned purchases from queryPurchases both reach the single
 * OnGPPurchaseFinishedListener. dispose ends the connection and clears all state, so init and
 * startSetup must run again before further use.
 */
package com.game.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play Billing Library Helper
 */
public class GooglePlayBillingHelper implements PurchasesUpdatedListener, ConsumeResponseListener {

    private static final String TAG = "BillingManager";

    /**
     * Created eagerly at class load and never replaced, so dispose and a later setup reuse this
     * same object.
     */
    private static GooglePlayBillingHelper INSTANCE = new GooglePlayBillingHelper();
    /**
     * Set only inside the asynchronous setup callback, so it is still false when startSetup
     * returns.
     */
    boolean mSetupDone = false;
    private BillingClient billingClient;
    private OnGPPurchaseFinishedListener mPurchaseListener;

    /**
     * Keyed by product id. Entries for queried ids are removed when a query starts and re-added
     * only if details with a non-empty one-time offer token come back.
     */
    private final Map<String, ProductPurchaseData> mProductDetailsMap = new HashMap<>();
    /**
     * Sent as the account id with every billing flow; stays empty until setPurchaseUserAccount is
     * called.
     */
    private String mAccount = "";

    Context mContext;

    private GooglePlayBillingHelper() {
    }

    public static GooglePlayBillingHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Keeps the application context so the singleton holds no activity reference; startSetup
        // reads it, so this must run first.
        mContext = context.getApplicationContext();
    }

    public void startSetup() {
        // Rejects a repeat call only after a connection has succeeded; dispose clears the flag so
        // setup can run again.
        if (mSetupDone) throw new IllegalStateException(
                "GooglePlayBillingHelper is already set up.");

        // With pending purchases enabled for one-time products, purchases that are not yet paid
        // can reach onPurchasesUpdated.
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        // Passing this as the listener routes every purchase-flow result to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(mContext)
                .setListener(this)
                .enablePendingPurchases(pendingPurchasesParams)
                .enableAutoServiceReconnection()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int response = billingResult.getResponseCode();
                // On any non-OK code the flag stays false and nothing retries here, so all gated
                // calls keep throwing.
                if (response != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                mSetupDone = true;
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged; mSetupDone stays true after a disconnect.
                Log.w(TAG, "Billing service disconnected");
            }
        });
    }

    public void dispose() {
        // Cleared first so gated calls throw after dispose; mContext is nulled too, so init must
        // be called again before the next startSetup.
        mSetupDone = false;
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
        mProductDetailsMap.clear();
        mContext = null;
        mPurchaseListener = null;
    }

    /**
     * Receives purchase updates from Google Play and forwards them to the purchase listener.
     *
     * @param billingResult billingResult
     * @param purchases     list of purchases
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // An update that arrives while mSetupDone is false throws here instead of reaching the
        // listener.
        checkSetupDone("onPurchasesUpdated");
        // Each purchase is forwarded in its own call with the same result. OK with a null list
        // does not match this branch and ends in the final else, reported with a null purchase.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (mPurchaseListener != null) {
                    mPurchaseListener.onGPPurchaseFinished(billingResult, purchase);
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, "Purchase canceled: subResponseCode=" + billingResult.getOnPurchasesUpdatedSubResponseCode()
                    + ", message=" + billingResult.getDebugMessage());
            if (mPurchaseListener != null) {
                mPurchaseListener.onGPPurchaseFinished(billingResult, null);
            }
        } else {
            Log.e(TAG, "Purchase update failed: responseCode=" + billingResult.getResponseCode()
                    + ", subResponseCode=" + billingResult.getOnPurchasesUpdatedSubResponseCode()
                    + ", message=" + billingResult.getDebugMessage());
            if (mPurchaseListener != null) {
                mPurchaseListener.onGPPurchaseFinished(billingResult, null);
            }
        }
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
    }

    /**
     * Requires a non-null purchase; the consume outcome is delivered to onConsumeResponse.
     */
    public void consumeAsync(Purchase itemInfo) {
        checkSetupDone("consume");
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(itemInfo.getPurchaseToken())
                .build();
        billingClient.consumeAsync(consumeParams, this);
    }

    /**
     * Guard for every operation that needs a connected client; the message names the calling
     * operation.
     */
    void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("GooglePlayBillingHelper is not set up. Can't perform operation: " +
                    operation);
        }
    }

    public boolean isSetupDone() {
        return mSetupDone;
    }

    public void queryProductDetailsAsync(final QueryProductDetailsFinishedListener listener, List<String> skuList) {
        checkSetupDone("queryProductDetailsAsync");

        // Every id is queried as INAPP, so subscription ids return no details.
        List<QueryProductDetailsParams.Product> queryProducts = new ArrayList<>();
        for (String item : skuList) {
            queryProducts.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(item)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
            // Dropping the old entry means launchPurchaseFlow for this id logs and returns until
            // the new response arrives.
            mProductDetailsMap.remove(item);
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(queryProducts)
                        .build();

        ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                // The caller's listener always runs, with an empty list on error or a null result.
                // Querying ["a","b"] where only "a" has an offer token delivers ["a"], and "b" is
                // left out of the map.
                List<ProductDetails> validProductDetails = new ArrayList<>();
                if (queryProductDetailsResult != null) {
                    // Unfetched products are logged whatever the response code.
                    for (UnfetchedProduct unfetchedProduct : queryProductDetailsResult.getUnfetchedProductList()) {
                        Log.w(TAG, "Unable to fetch product: " + unfetchedProduct.getProductId() + ", status=" + unfetchedProduct.getStatusCode());
                    }
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (ProductDetails productDetails : queryProductDetailsResult.getProductDetailsList()) {
                            ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
                            // Only products with a one-time offer token can be purchased
                            if (offerDetails != null && offerDetails.getOfferToken() != null && !offerDetails.getOfferToken().isEmpty()) {
                                mProductDetailsMap.put(productDetails.getProductId(), new ProductPurchaseData(productDetails, offerDetails));
                                validProductDetails.add(productDetails);
                            } else {
                                Log.w(TAG, "No backward-compatible offer for product: " + productDetails.getProductId());
                            }
                        }
                    }
                }

                listener.onQueryProductDetailsFinished(billingResult, validProductDetails);
            }
        };

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener);
    }

    public void setPurchaseListener(OnGPPurchaseFinishedListener purchaseListener) {
        mPurchaseListener = purchaseListener;
    }

    /**
     * purchase item
     *
     * @param activity      activity
     * @param sku           skuId
     * @param transactionId obfuscated profile id
     */
    public void launchPurchaseFlow(Activity activity, String sku, String transactionId) {
        checkSetupDone("launchPurchaseFlow");

        // Only ids cached by an earlier successful query can be bought; any other id is logged and
        // the listener is never called.
        ProductPurchaseData productPurchaseData = mProductDetailsMap.get(sku);
        if (productPurchaseData == null) {
            Log.e(TAG, "No product details available for product: " + sku);
            return;
        }

        String offerToken = productPurchaseData.offerDetails.getOfferToken();
        if (offerToken == null || offerToken.isEmpty()) {
            Log.e(TAG, "No offer token available for product: " + sku);
            return;
        }

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productPurchaseData.productDetails)
                        .setOfferToken(offerToken)
                        .build()
        );

        // mAccount and transactionId are attached to the purchase as account and profile
        // identifiers.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setObfuscatedAccountId(mAccount)
                .setObfuscatedProfileId(transactionId)
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        // This result covers only the launch; the purchase outcome comes later through
        // onPurchasesUpdated. A failed launch is logged and the listener is not told.
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.e(TAG, "Unable to launch billing flow: responseCode=" + billingResult.getResponseCode()
                    + ", message=" + billingResult.getDebugMessage());
        }
    }

    public void queryPurchases() {
        checkSetupDone("queryPurchases");

        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        // Only purchases in the PURCHASED state are forwarded; pending ones are skipped, as are
        // error and empty responses apart from logging.
        PurchasesResponseListener listener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (purchases != null && !purchases.isEmpty()) {
                        for (Purchase purchase : purchases) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                if (mPurchaseListener != null) {
                                    mPurchaseListener.onGPPurchaseFinished(billingResult, purchase);
                                }
                            }
                        }
                    } else {
                        Log.d(TAG, "No purchases found");
                    }
                } else {
                    Log.e(TAG, "Error querying purchases: " + billingResult.getDebugMessage());
                }
            }
        };

        billingClient.queryPurchasesAsync(params, listener);
    }

    /**
     * Takes effect for flows launched after the call; a flow already launched keeps the old value.
     */
    public void setPurchaseUserAccount(String account) {
        mAccount = account;
    }

    public interface QueryProductDetailsFinishedListener {
        void onQueryProductDetailsFinished(BillingResult billingResult, List<ProductDetails> productDetails);
    }

    public interface OnGPPurchaseFinishedListener {
        void onGPPurchaseFinished(BillingResult billingResult, Purchase purchase);
    }

    /**
     * Holds the offer checked at query time next to its details, so launchPurchaseFlow needs no
     * second lookup.
     */
    private static class ProductPurchaseData {
        final ProductDetails productDetails;
        final ProductDetails.OneTimePurchaseOfferDetails offerDetails;

        ProductPurchaseData(ProductDetails productDetails, ProductDetails.OneTimePurchaseOfferDetails offerDetails) {
            this.productDetails = productDetails;
            this.offerDetails = offerDetails;
        }
    }
}
