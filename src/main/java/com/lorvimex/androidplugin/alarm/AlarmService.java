/*
 * Foreground service that loops vibration and the alarm tone according to the int flags in its
 * start intent, where 1 means on. From Oreo on it promotes itself with the passed notification.
 * The vibration and tone run until the service is destroyed, and onDestroy cancels whichever of
 * them the last start enabled.
 */
package com.lorvimex.androidplugin.alarm;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

public class AlarmService extends Service {


    /**
     * Overwritten on every start, so onDestroy stops only what the most recent start turned on.
     */
    private int hasSound;
    private int hasVibrate;

    private Vibrator vibrator;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Notification alarmNotification = intent.getParcelableExtra("alarmNotification");
        int alarmNotificationId = intent.getIntExtra("alarmNotificationId",0);

        hasSound =  intent.getIntExtra("alarmHasSound", 0);
        hasVibrate =  intent.getIntExtra("alarmHasVibrate", 0);


        Log.i("AUP_AlarmService", "notification" + alarmNotification);
        Log.i("AUP_AlarmService", "id" + alarmNotificationId);
        Log.i("AUP_AlarmService", "hasSound" + hasSound);
        Log.i("AUP_AlarmService", "hasVibrate" + hasVibrate);

        if(hasVibrate == 1) {

            if (vibrator == null) {
                vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            }

            // Alternating off and on durations in milliseconds, starting with a 0 ms wait. Repeat
            // index 0 restarts the whole pattern after it ends.
            long[] pattern = {0L, 500L, 500L, 600L, 400L, 200L, 400L, 200L};

            // The pattern repeats from the start until the vibrator is cancelled.
            vibrator.vibrate(pattern,0);
        }

        if ( hasSound == 1 ) {

            AlarmRingManager.getInstance().play(this);

        }

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if(alarmNotification != null) {

                Log.i("AUP_AlarmService", "notification is not null");
                // Required after startForegroundService on Oreo and later. When the notification
                // is null this step is skipped.
                startForeground(alarmNotificationId, alarmNotification);

            } else {
                Log.i("AUP_AlarmService", "notification is null");
            }


        }


        // After the process is killed the service is not recreated, so the alarm does not resume
        // on its own.
        return START_NOT_STICKY;
    }


    @Override
    public void onDestroy() {
        if(hasVibrate == 1) {
            vibrator.cancel();
        }

        if ( hasSound == 1 ) {
            AlarmRingManager.getInstance().stop();
        }
    }

}
