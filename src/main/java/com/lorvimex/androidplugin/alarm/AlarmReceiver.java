package com.lorvimex.androidplugin.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Posts the notification and starts AlarmService with the alarm's extras, holding a wake lock
 * until the service has started.
 */
public class AlarmReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Notification alarmNotification = intent.getParcelableExtra("alarmNotification");
        int alarmNotificationId = intent.getIntExtra("alarmNotificationId",0);

        // send the notification
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // As in AlarmManagerBroadcastReceiver, a missing id defaults to 0 and nothing is posted.
        if(notificationManager != null && alarmNotification != null && alarmNotificationId != 0) {

            notificationManager.notify(alarmNotificationId, alarmNotification);

        }

        // Start the service for loop sound / vibrate
        Intent alarmServiceIntent = new Intent(context, AlarmService.class);

        // The extras are copied on, so the service honours the sound and vibrate flags and shows
        // the same notification.
        alarmServiceIntent.putExtras(intent);
        startWakefulService(context, alarmServiceIntent);

    }
}
