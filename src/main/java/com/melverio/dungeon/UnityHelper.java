/*
 * Caches the app's package name and the device language from the first Activity passed to `init`.
 * It also holds a price table parsed from a JSON string.
 */
package com.melverio.dungeon;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityHelper {
    private static boolean sInited = false;
    private static String sPackageName;
    private static String localLanguage;
    public static JSONObject priceItem = null;

    public static final JSONObject getPriceItem(){
        return priceItem;
    }
    public static void init(Activity activity) {
        // Calls after the first are ignored, so a later language change is not picked up.
        if (!sInited) {
            sPackageName = activity.getApplicationInfo().packageName;

            // This is the two-letter language code of the locale at init time, such as "en".
            localLanguage = activity.getResources().getConfiguration().locale.getLanguage();
            sInited = true;
        }
    }

    public static String getPackageName() {
        return sPackageName;
    }

    public static void initPriceItem(String mapStr) {
        try {
            // On invalid JSON the exception is printed and the previously parsed table is kept.
            priceItem = new JSONObject(mapStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static String getLocalLanguage() {
        return localLanguage;
    }

}
