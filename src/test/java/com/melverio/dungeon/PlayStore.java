package com.melverio.dungeon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.vending.billing.PlayStoreBillingService;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Binds the Play Store billing stand-in into Robolectric, so that the billing library finds and
 * connects to it as it would to the store's service, and hands a store's purchase result back.
 * Only this test code pays: it makes the store own purchases, signed with a key pair of its own.
 */
public class PlayStore extends PlayStoreBillingService {

    private final KeyPair mKeyPair;

    private PlayStore(Context context) throws GeneralSecurityException {
        super(context);
        mKeyPair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    }

    /**
     * Makes the store own a purchase; purchaseState 0 is purchased, 4 pending. Returns its json.
     */
    public synchronized String addPurchase(String productId, int purchaseState, String accountId, String profileId)
            throws JSONException, GeneralSecurityException {
        String token = UUID.randomUUID().toString();
        JSONObject purchase = new JSONObject()
                .put("orderId", "GPA." + token)
                .put("packageName", mContext.getPackageName())
                .put("productId", productId)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", purchaseState)
                .put("purchaseToken", token)
                .put("quantity", 1)
                .put("acknowledged", false)
                .put("obfuscatedAccountId", accountId)
                .put("obfuscatedProfileId", profileId);
        String json = purchase.toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(mKeyPair.getPrivate());
        signer.update(json.getBytes());
        mOwned.put(token, new String[] { json, Base64.getEncoder().encodeToString(signer.sign()), productId });
        return json;
    }

    /**
     * Pays the last buy request: the store owns the purchase, and the returned intent is the
     * result data the store's purchase screen hands back to the billing library.
     */
    public synchronized Intent completeLastPurchase() throws JSONException, GeneralSecurityException {
        List<Bundle> requests = getBuyRequests();
        Bundle request = requests.get(requests.size() - 1);
        String json = addPurchase(request.getString("sku"), 0, request.getString("accountId"),
                request.getString("obfuscatedProfileId"));
        String token = new JSONObject(json).getString("purchaseToken");
        return new Intent()
                .putExtra("RESPONSE_CODE", RESULT_OK)
                .putExtra("INAPP_PURCHASE_DATA", json)
                .putExtra("INAPP_DATA_SIGNATURE", mOwned.get(token)[1]);
    }

    public static PlayStore bind() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlayStore service = new PlayStore(app);
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = new ServiceInfo();
        resolveInfo.serviceInfo.packageName = "com.android.vending";
        resolveInfo.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, resolveInfo);
        ComponentName component = new ComponentName("com.android.vending", resolveInfo.serviceInfo.name);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(intent).setComponent(component), component, service);
        return service;
    }

    /**
     * Runs the billing library's purchase screen that the activity started, and gives it the
     * store's result (resultCode and data).
     */
    public static void finishPurchaseFlow(Activity activity, int resultCode, Intent data) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        ProxyBillingActivity proxy = Robolectric.buildActivity(ProxyBillingActivity.class, started).setup().get();
        shadowOf(proxy).callOnActivityResult(100, resultCode, data);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Idles the main looper until the condition holds; billing answers come on the library's own
     * threads.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
