/*
 * Entry activity that starts the billing singleton before the parent onCreate, disposes it on
 * destroy, and sends billing results onward. Product-detail results go to PurchaseHelper, and
 * purchase results go to Unity as a JSON string. Most lifecycle overrides only call super.
 */
package com.melverio.dungeon;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import com.android.billingclient.api.ProductDetails;
import com.game.billing.GooglePlayBillingHelper;
import com.game.billing.PurchaseHelper;
import com.game.billing.PurchaseOnlineActivity;
import com.unity3d.player.UnityPlayer;
import com.utility.PlatformHelper;
import com.utility.notification.NotificationHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomUnityPlayerExActivity extends PurchaseOnlineActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, since a window feature must be requested before any
        // content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // init must come before startSetup, which builds the client from the stored context. The
        // connection completes asynchronously, so setup may still be unfinished when
        // super.onCreate runs.
        GooglePlayBillingHelper.getInstance().init(this);
        GooglePlayBillingHelper.getInstance().startSetup();
        super.onCreate(savedInstanceState);
        PlatformHelper.init(this);
        NotificationHelper.init(this);
    }

    /**
     * Replaces the activity's intent with the new one.
     *
     * @param intent 新intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // super.onNewIntent is not called; replacing the intent makes later getIntent calls return
        // the newest one.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Disposing resets mSetupDone and the context, so the next onCreate's init and startSetup
        // succeed instead of throwing.
        GooglePlayBillingHelper.getInstance().dispose();
        super.onDestroy();
    }

    @Override
    protected void queryInventoryStarted() {
    }

    @Override
    protected void queryProductDetailsFinished(List<ProductDetails> productDetailsList, boolean success) {
        PurchaseHelper.onGetPurchaseItemDetailsFinished(productDetailsList, success);
    }

    @Override
    protected void queryInventoryFinished(boolean success) {
    }

    @Override
    protected void buyItemFinishedOnline(String itemJson, String signature) {
        // Both values are stored as strings, so itemJson is nested as escaped text:
        // {"json":"<itemJson>","signature":"<signature>"}.
        JSONObject purchaseResult = new JSONObject();
        try {
            purchaseResult.put("json", itemJson);
            purchaseResult.put("signature", signature);

            String result = purchaseResult.toString();
            System.out.println(result);
            // Delivered to method OnPurchaseCallback on the Unity object named
            // Singleton-IAPManagerAndroid.
            UnityPlayer.UnitySendMessage("Singleton-IAPManagerAndroid", "OnPurchaseCallback", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void logPurchase(String itemJson, String signature) {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
