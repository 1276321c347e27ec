/*
 * Robolectric test for NotificationHelper's alarm-driven local notifications, from scheduling
 * through display to cancelling. createNotification schedules an alarm from a delay and a repeat
 * interval, both in seconds. The alarm's broadcast is handed to the manifest's receiver by hand,
 * and the receiver posts the notification under the id passed to createNotification. The shown
 * notification opens the game activity, and cancelling one id removes only that id's alarm.
 */
package com.melverio.dungeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.utility.notification.NotificationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Test
    public void scheduledNotificationIsShownOpensTheGameAndCanBeCancelled() throws Exception {
        ActivityController<CustomUnityPlayerExActivity> controller =
                Robolectric.buildActivity(CustomUnityPlayerExActivity.class).setup();
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        // A thirty-day delay with interval 0 gives a one-off alarm.
        NotificationHelper.createNotification("Your dungeon awaits", 7, 30 * 24 * 3600, 0);
        ShadowAlarmManager.ScheduledAlarm once = alarms.peekNextScheduledAlarm();
        NotificationHelper.createNotification("Daily chest", 8, 60, 24 * 3600);
        // The daily alarm fires sooner, so it is now the next one scheduled.
        ShadowAlarmManager.ScheduledAlarm daily = alarms.peekNextScheduledAlarm();
        // Seconds become milliseconds; the one-second tolerance covers the time between scheduling
        // and this check.
        assertEquals(30L * 24 * 3600 * 1000, once.getTriggerAtMs() - System.currentTimeMillis(), 1000);
        assertEquals(0, once.getIntervalMs());
        assertEquals(60000, daily.getTriggerAtMs() - System.currentTimeMillis(), 1000);
        assertEquals(24L * 3600 * 1000, daily.getIntervalMs());

        // Robolectric delivers no broadcast to a manifest receiver without intent filters: the
        // alarm's broadcast is handed to the receiver the manifest declares for it.
        Intent fired = shadowOf(once.operation).getSavedIntent();
        // The receiver's class name comes from the manifest entry for the intent's component.
        ActivityInfo receiver = app.getPackageManager().getReceiverInfo(fired.getComponent(), 0);
        ((BroadcastReceiver) Class.forName(receiver.name).getDeclaredConstructor().newInstance()).onReceive(app, fired);
        // The notification is posted under id 7, the id passed to createNotification.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertEquals("Your dungeon awaits", shadowOf(shown).getContentText());
        assertEquals(CustomUnityPlayerExActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        NotificationHelper.cancelNotification(8);
        // Cancelling id 8 leaves only the thirty-day alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertTrue(alarms.getScheduledAlarms().contains(once));
        controller.destroy();
    }
}
