/*
 * Stand-in for the Play Store's in-app billing service (the store is not rebuilt here): a local
 * Binder that answers the billing library's calls. It sells only the products its user adds, owns
 * nothing and pays nothing: a buy request is only recorded. A test's own code may make it own a
 * purchase.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStoreBillingService extends Binder {

    public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    private static final int IS_BILLING_SUPPORTED = 1;
    private static final int GET_BUY_INTENT = 8;
    private static final int IS_BILLING_SUPPORTED_EXTRA_PARAMS = 10;
    private static final int GET_PURCHASES = 11;
    private static final int CONSUME_PURCHASE = 12;
    private static final int GET_PRODUCT_DETAILS = 901;

    protected static final int RESULT_OK = 0;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    protected final Context mContext;
    /** Product id to its details json. */
    private final Map<String, String> mProducts = new LinkedHashMap<>();
    /** Purchase token to {purchase json, signature, product id}. */
    protected final Map<String, String[]> mOwned = new LinkedHashMap<>();
    private final List<Bundle> mBuyRequests = new ArrayList<>();

    public PlayStoreBillingService(Context context) {
        mContext = context;
    }

    public synchronized void addProduct(String productId, String formattedPrice, long priceAmountMicros,
            String currencyCode) throws JSONException {
        JSONObject offer = new JSONObject()
                .put("formattedPrice", formattedPrice)
                .put("priceAmountMicros", priceAmountMicros)
                .put("priceCurrencyCode", currencyCode)
                .put("offerIdToken", "offer-" + productId);
        JSONObject product = new JSONObject()
                .put("productId", productId)
                .put("type", "inapp")
                .put("title", productId)
                .put("name", productId)
                .put("description", productId)
                .put("oneTimePurchaseOfferDetails", offer);
        mProducts.put(productId, product.toString());
    }

    /**
     * Each recorded buy request holds "sku", "accountId" and "obfuscatedProfileId".
     */
    public synchronized List<Bundle> getBuyRequests() {
        return new ArrayList<>(mBuyRequests);
    }

    public synchronized boolean owns(String purchaseToken) {
        return mOwned.containsKey(purchaseToken);
    }

    @Override
    protected synchronized boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        if (code != IS_BILLING_SUPPORTED && code != IS_BILLING_SUPPORTED_EXTRA_PARAMS && code != GET_BUY_INTENT
                && code != GET_PURCHASES && code != CONSUME_PURCHASE && code != GET_PRODUCT_DETAILS) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        data.readInt(); // API version
        data.readString(); // package name
        reply.writeNoException();
        // Billing is reported as supported for every product type and API version, whereas the
        // real store can answer that billing is unavailable.
        if (code == IS_BILLING_SUPPORTED || code == IS_BILLING_SUPPORTED_EXTRA_PARAMS) {
            reply.writeInt(RESULT_OK);
            return true;
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        if (code == GET_PRODUCT_DETAILS) {
            data.readString(); // product type
            ArrayList<String> details = new ArrayList<>();
            for (String productId : readBundle(data).getStringArrayList("ITEM_ID_LIST")) {
                if (mProducts.containsKey(productId)) {
                    details.add(mProducts.get(productId));
                }
            }
            result.putStringArrayList("DETAILS_LIST", details);
        } else if (code == GET_PURCHASES) {
            ArrayList<String> productIds = new ArrayList<>();
            ArrayList<String> jsons = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            for (String[] purchase : mOwned.values()) {
                jsons.add(purchase[0]);
                signatures.add(purchase[1]);
                productIds.add(purchase[2]);
            }
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", productIds);
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", jsons);
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        } else if (code == CONSUME_PURCHASE) {
            if (mOwned.remove(data.readString()) == null) {
                result.putInt("RESPONSE_CODE", RESULT_ITEM_NOT_OWNED);
            }
        } else {
            // A buy request is only recorded and answered with a pending intent whose request code
            // is the request count, starting at 1. Unlike the store, nothing is shown or charged
            // and nothing becomes owned, so a test must add the purchase itself.
            String sku = data.readString();
            data.readString(); // product type
            data.readString(); // developer payload
            Bundle extras = readBundle(data);
            Bundle request = new Bundle();
            request.putString("sku", sku);
            request.putString("accountId", extras.getString("accountId"));
            request.putString("obfuscatedProfileId", extras.getString("obfuscatedProfileId"));
            mBuyRequests.add(request);
            Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
            result.putParcelable("BUY_INTENT",
                    PendingIntent.getActivity(mContext, mBuyRequests.size(), purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
        }
        reply.writeInt(1);
        result.writeToParcel(reply, 0);
        return true;
    }

    private static Bundle readBundle(Parcel data) {
        return data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : new Bundle();
    }
}
