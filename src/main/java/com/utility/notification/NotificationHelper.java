/*
 * Schedules and cancels alarms that fire AlarmBroadCastReceiver, which then posts the
 * notification. init must run first, since both static methods use the stored context. Otherwise
 * the failure is only printed. Each alarm's PendingIntent is keyed by the caller's id as request
 * code. Scheduling the same id again replaces the earlier alarm, and cancelNotification with that
 * id matches it because intent extras are not compared.
 */
package com.utility.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Calendar;

public class NotificationHelper {
    private static Context _context;
    private static Calendar _calendar;
    public static void init(Context context)
    {
        _context = context;
    }

    /**
     * mSecond is the delay from now, and mRepeat is the repeat interval, both in seconds.
     */
    public static void createNotification(String mContent, int mId, int mSecond, int mRepeat) {
        try
        {
            Log.d("createNotification",mContent + " " +mId+" "+mSecond+" "+mRepeat);
            AlarmManager alarmManager = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(_context, AlarmBroadCastReceiver.class);
            _calendar = Calendar.getInstance();
            _calendar.setTimeInMillis(System.currentTimeMillis());
            Bundle bundle = new Bundle();
            bundle.putString("contenttext",mContent);
            bundle.putInt("requestCode",mId);
            intent.putExtras(bundle);

            // FLAG_UPDATE_CURRENT writes the new extras into an existing PendingIntent for this
            // id, so a rescheduled alarm carries the new text.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(_context, mId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Multiplied as long, so delays past 24.8 days don't overflow; 60 gives 60000 ms.
            long triggerTime = System.currentTimeMillis() + mSecond * 1000L;
            // For example, mRepeat 0 gives a single alarm after mSecond seconds. mRepeat 3600
            // fires first after mSecond seconds, then about hourly. RTC_WAKEUP wakes the device,
            // and repeating alarms may be batched inexactly by the system.
            if (mRepeat <= 0)
            {
                Log.d("createNotification","deltaTime <= 0");
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
            }
            else
            {
                Log.d("createNotification","deltaTime > 0");
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, mRepeat * 1000L, pendingIntent);
            }
        }
        catch (Exception e)
        {
            // Callers get no error signal; failures appear only in the printed stack trace.
            e.printStackTrace();
        }
    }

    public static void cancelNotification(int mId) {
        try
        {
            Log.d("cancelNotification",mId+"");
            AlarmManager alarmManager = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(_context, AlarmBroadCastReceiver.class);
            // Builds an intent equal to the one scheduled for this id, so the cancel finds that
            // alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(_context, mId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
