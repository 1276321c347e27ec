/*
 * Turns the product details a Play Billing query returned into one JSON string and hands it to the
 * Unity object Singleton-IAPManagerAndroid through UnitySendMessage. Each returned product becomes
 * one item built from its one-time purchase offer. SKUs the store did not return are therefore
 * simply absent from the items.
 */
package com.game.billing;

import com.android.billingclient.api.ProductDetails;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseHelper {

    /**
     * Sends Unity {"success": bool, "items": [{"productId", "price", "priceAmountMicros",
     * "priceCurrencyCode"}]}, the price being the one-time offer's formatted price.
     */
    public static void onGetPurchaseItemDetailsFinished(List<ProductDetails> productDetailsList, boolean success) {
        JSONObject result = new JSONObject();
        try {
            result.put("success", success);
            JSONArray items = new JSONArray();
            // An empty list yields an empty items array, which is what Unity sees after a failed
            // query, alongside success false.
            for (ProductDetails productDetails : productDetailsList) {
                ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
                JSONObject item = new JSONObject();
                item.put("productId", productDetails.getProductId());
                item.put("price", offerDetails.getFormattedPrice());
                // Micros are the price times one million, e.g. 4990000 for a price of 4.99.
                item.put("priceAmountMicros", offerDetails.getPriceAmountMicros());
                item.put("priceCurrencyCode", offerDetails.getPriceCurrencyCode());
                items.put(item);
            }
            result.put("items", items);
        } catch (JSONException e) {
            // The error is only printed, and the result built so far is still sent below, so Unity
            // gets a callback either way.
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage("Singleton-IAPManagerAndroid", "OnGetPurchaseItemDetailsCallback", result.toString());
    }
}
