/*
 * Logs a USD purchase to Facebook App Events, using the SKU's price from UnityHelper's price JSON.
 * It does this only after onActivityResult has stored a non-null intent. init must supply the
 * activity whose application context creates the logger.
 */
package com.game.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melverio.dungeon.UnityHelper;
import com.facebook.appevents.AppEventsLogger;
import com.game.billing.Purchase;

import java.math.BigDecimal;
import java.util.Currency;

import org.json.JSONObject;

public class FacebookPurchaseHelper {

	public static Activity _actiActivity;

	public static void init(Activity activity) {
		_actiActivity = activity;
	}

	/**
	 * Only whether this is null is checked; the intent's contents are never read.
	 */
	private static Intent _intent = null;

	public static void onActivityResult(Intent data) {
		_intent = data;
	}

	public static void dealPurchase(Purchase purchase) {
		if (_intent != null) {
			JSONObject priceJson = UnityHelper.getPriceItem();
			if (priceJson != null) {
				String itemId = purchase.getSku();
				String price = priceJson.optString(itemId);
				// The float is widened to double in BigDecimal.valueOf, so "0.99" becomes 0.99f
				// and is logged as 0.9900000095367432.
				float dbNum = Float.parseFloat(price);
				Currency usd = Currency.getInstance("USD");

				Context con = _actiActivity.getApplicationContext();
				AppEventsLogger logger = AppEventsLogger.newLogger(con);
				logger.logPurchase(BigDecimal.valueOf(dbNum), usd);
			}
		}

	}
}
