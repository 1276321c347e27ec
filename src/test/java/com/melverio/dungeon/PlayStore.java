package com.melverio.dungeon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.vending.billing.PlayStoreBillingService;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Binds the Play Store billing stand-in into Robolectric, so that the billing library finds and
 * connects to it as it would to the store's service, and hands a store's purchase result back.
 */
public final class PlayStore {

    public static PlayStoreBillingService bind() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlayStoreBillingService service = new PlayStoreBillingService(app);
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
