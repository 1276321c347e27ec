/*
 * Checks the launch path under Robolectric: the manifest's launcher intent resolves to
 * CustomUnityPlayerExActivity, whose content view's first child is a CustomUnityPlayer, and
 * billing setup completes against the bound fake store. It then calls a few helpers (package name,
 * language, sound setting, a scheduled notification, sign-out reaching Unity). Finally it destroys
 * the activity, expecting billing setup to be undone, and expects a fresh activity to set billing
 * up again.
 */
package com.melverio.dungeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.game.billing.GooglePlayBillingHelper;
import com.game.framework.GPlusHelper;
import com.game.framework.MobilerLuaHelper;
import com.utility.notification.NotificationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsTheGameAndARecreatedActivityStartsAgain() throws Exception {
        // The store is bound before the activity is built, so billing setup has a service to
        // connect to.
        PlayStore.bind();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(CustomUnityPlayerExActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<CustomUnityPlayerExActivity> controller =
                Robolectric.buildActivity(CustomUnityPlayerExActivity.class, launch).setup();
        CustomUnityPlayerExActivity activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof CustomUnityPlayer);
        PlayStore.await(() -> GooglePlayBillingHelper.getInstance().isSetupDone());

        assertEquals("com.melverio.dungeon", UnityHelper.getPackageName());
        // Relies on Robolectric's default English locale.
        assertEquals("en", MobilerLuaHelper.getLocalLanguage());
        assertTrue(DataPreferences.isSoundEnable());
        // Only the existence of a scheduled alarm is checked, not its time or contents.
        NotificationHelper.createNotification("hello", 1, 60, 0);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarmManager).getNextScheduledAlarm());
        GPlusHelper.logout();
        // sentTo matches logged messages by the "PlatformUtils.OnGPlusSignOut(" prefix, so any
        // sign-out message satisfies the wait.
        PlayStore.await(() -> !UnityMessages.sentTo("PlatformUtils.OnGPlusSignOut").isEmpty());

        controller.destroy();
        // Destroying the activity must end billing setup; the second build below proves setup can
        // run again afterwards.
        assertFalse(GooglePlayBillingHelper.getInstance().isSetupDone());
        controller = Robolectric.buildActivity(CustomUnityPlayerExActivity.class, launch).setup();
        PlayStore.await(() -> GooglePlayBillingHelper.getInstance().isSetupDone());
        controller.destroy();
    }
}
