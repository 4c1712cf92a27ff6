/*
 * Handles an alarm broadcast by holding a partial wake lock while it works, reading the
 * notification and its sound and vibrate flags from the intent, and passing them on to
 * AlarmService. Before Oreo it posts the notification itself. It then brings the app's launch
 * activity to the front, or the store page when the package has none, and only after that releases
 * the lock.
 */
package com.lorvimex.androidplugin.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // keep the CPU running while the alarm is handled
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "YOUR TAG");

        wl.acquire();

        Bundle extras = intent.getExtras();

        if (extras != null) {
            boolean isOneTime = extras.getBoolean("onetime", Boolean.FALSE );
        }

        Notification alarmNotification = intent.getParcelableExtra("alarmNotification");
        int alarmNotificationId = intent.getIntExtra("alarmNotificationId",0);

        int sound = intent.getIntExtra("alarmHasSound",0);
        int vibrate = intent.getIntExtra("alarmHasVibrate",0);

        // before Oreo the notification is posted here; from Oreo on the service shows it in the foreground
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // send notification
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // An id of 0 is the default when the extra is absent, so it counts as no notification
            // and nothing is posted.
            if(notificationManager != null && alarmNotification != null && alarmNotificationId != 0) {

                notificationManager.notify(alarmNotificationId, alarmNotification);

            }
        }


        // Start the service that loops sound / vibrate
        Intent alarmServiceIntent = new Intent(context, AlarmService.class);

        // AlarmService reads these four extras under the same keys, and it treats a flag as on
        // only when it equals 1.
        alarmServiceIntent.putExtra("alarmNotification", alarmNotification);
        alarmServiceIntent.putExtra("alarmNotificationId", alarmNotificationId);

        alarmServiceIntent.putExtra("alarmHasSound", sound);
        alarmServiceIntent.putExtra("alarmHasVibrate", vibrate);

        // From Oreo on, a service started from the background must go through
        // startForegroundService, and AlarmService then calls startForeground with the forwarded
        // notification.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(alarmServiceIntent);
        } else {
            context.startService(alarmServiceIntent);
        }

        String packagename = context.getApplicationContext().getPackageName();
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packagename);
        if(launchIntent == null){
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("market://details?id=" +packagename));
        }

        // NEW_TASK is needed because the activity is started from a receiver context rather than
        // from an activity.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchIntent);

        wl.release();
    }

}
