/*
 * Posts a notification whenever this receiver gets a broadcast, using the text and request code
 * carried in the intent's extras. On Android O and later it registers the channel before building,
 * because a notification posted to a channel that does not exist is not shown. Tapping the
 * notification opens the app's launch activity and dismisses it.
 */
package com.utility.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

public class AlarmBroadCastReceiver extends BroadcastReceiver {
    /**
     * Used as both the channel id and its user-visible name, so renaming it creates a separate
     * channel on O and later.
     */
    public static String ChannelName = "IDLEWAR_NOTIFICATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Extras must be present: a broadcast without them makes the bundle null and the following
        // reads throw.
        Bundle bundle = intent.getExtras();
        String title = bundle.getString("title");
        String contentText = bundle.getString("contenttext");
        // Broadcasts without this extra all fall back to notification id 0.
        int requestCode = bundle.getInt("requestCode", 0);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(ChannelName, ChannelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setBypassDnd(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel.setLightColor(Color.GREEN);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, ChannelName);
        } else {
            // Before O there are no channels, so the builder takes only the context.
            builder = new NotificationCompat.Builder(context);
        }

        String packageName = context.getPackageName();
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);

        PendingIntent pendingIntent;
        // Android S requires an explicit mutability flag. Request code 0 with the same launch
        // intent means all notifications share one PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE );
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        builder.setContentTitle(title)
                .setContentText(contentText)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // The request code doubles as the notification id, so a later broadcast with the same code
        // replaces the shown notification.
        notificationManager.notify(requestCode, builder.build());
    }
}
