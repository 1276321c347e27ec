/*
 * Sends an af_purchase event to AppsFlyer in USD, with revenue taken from the SKU's entry in
 * UnityHelper's price JSON. init must run first, because the event uses the stored activity's
 * application context.
 */
package com.game.framework;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.melverio.dungeon.UnityHelper;
import com.game.billing.Purchase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppsFlyerHelper {

	public static Activity _actiActivity;

	public static void init(Activity activity) {
		_actiActivity = activity;
	}

	public static void dealPurchase(Purchase purchase) {
		JSONObject priceJson = UnityHelper.getPriceItem();
		if (priceJson != null) {
			String itemId = purchase.getSku();
			// optString returns "" for a SKU missing from the JSON, and Float.valueOf("") then
			// throws NumberFormatException, which this method does not catch.
			String price = priceJson.optString(itemId);
			Float dbNum = Float.valueOf(price);

			Map<String, Object> eventValue = new HashMap<String, Object>();

			eventValue.put("af_revenue", dbNum);
			eventValue.put("af_content_id", itemId);
			eventValue.put("af_currency", "USD");
			AppsFlyerLib.getInstance().trackEvent(_actiActivity.getApplicationContext(),
					"af_purchase", eventValue);

		}
	}
}
