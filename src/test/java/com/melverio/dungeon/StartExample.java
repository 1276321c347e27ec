/*
 * Runs the app once the way its scripts would, printing results rather than asserting them. It
 * binds the fake store with two products, launches whatever activity the manifest names as
 * launcher, and waits for billing setup. It then makes a product query, an inventory query, a
 * sign-in and a sign-out, and prints every message logged under the "Unity" tag.
 */
package com.melverio.dungeon;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.PlayStoreBillingService;
import com.game.billing.GooglePlayBillingHelper;
import com.game.framework.GPlusHelper;
import com.game.framework.MobilerLuaHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (README): Android launches the manifest's launcher activity, then this plays Unity's
 * part with a few of the calls its scripts make, and prints every message sent back to Unity.
 * Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        PlayStoreBillingService store = PlayStore.bind();
        // Prices are in micros, millionths of the currency unit: 990000 is 0.99 USD.
        store.addProduct("gem_100", "$0.99", 990000, "USD");
        store.addProduct("gem_500", "$4.99", 4990000, "USD");
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launching " + launch.getComponent().getClassName());
        // The launcher class is loaded by name and must extend CustomUnityPlayerExActivity, or
        // asSubclass throws ClassCastException.
        CustomUnityPlayerExActivity game = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(CustomUnityPlayerExActivity.class), launch).setup().get();
        PlayStore.await(() -> GooglePlayBillingHelper.getInstance().isSetupDone());

        // Unity's part.
        System.out.println("language " + MobilerLuaHelper.getLocalLanguage() + ", version " + MobilerLuaHelper.getAppVersion());
        game.queryProductDetails(new String[] { "gem_100", "gem_500" });
        // Waits until at least one message has reached Unity before the inventory query; await
        // times out with an AssertionError after about ten seconds.
        PlayStore.await(() -> !ShadowLog.getLogsForTag("Unity").isEmpty());
        game.queryInventory();
        GPlusHelper.login();
        ShadowLooper.idleMainLooper();
        // Sign-in may show a dialog once the looper runs; getLatestDialog gives null when none was
        // shown, hence the check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
        GPlusHelper.logout();
        // At least three Unity messages must arrive in total, or this wait fails.
        PlayStore.await(() -> ShadowLog.getLogsForTag("Unity").size() >= 3);

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("UnitySendMessage " + item.msg);
        }
    }
}
