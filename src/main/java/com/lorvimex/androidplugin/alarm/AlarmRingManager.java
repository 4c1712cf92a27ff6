/*
 * Plays the default alarm tone on the ring stream from one process-wide instance, first raising
 * the ring volume to its maximum when it is below half. play and stop work on the same cached
 * Ringtone, which is what lets a later stop silence a tone started earlier.
 */
package com.lorvimex.androidplugin.alarm;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class AlarmRingManager {

    private AudioManager audioManager;

    private Ringtone ringtone;

    /**
     * Lazily created singleton with no synchronization. getInstance is expected to be called from
     * one thread at a time.
     */
    private static AlarmRingManager instance;

    public static AlarmRingManager getInstance() {
        if(instance == null) {
            instance = new AlarmRingManager ();

        }

        return instance;
    }

    public void play (Context context) {

        if(audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        int current = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        // Float division gives the fraction of the ring volume in use. For example, current 3 of
        // max 7 gives about 0.43, which is below 0.5, so the volume is set to 7.
        float percent = (float)current/(float)max;

        //If less then 50%, set to max
        if(percent < 0.5){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    // On Marshmallow and later, changing volume while Do Not Disturb blocks it can
                    // throw. In that case the notification policy access settings are opened so
                    // the user can grant access, and the tone still plays at the current volume.
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, max, AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND);
                } catch (Exception e) {
                    // case if permission is not granted (DND)
                    NotificationManager notificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (!notificationManager.isNotificationPolicyAccessGranted()) {
                        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        context.startActivity(intent);
                    }
                }
            } else {
                audioManager.setStreamVolume(
                        AudioManager.STREAM_RING,
                        max,
                        AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND);
            }
        }

        // The default alarm tone is tried first and the default notification tone is used as the
        // fallback.
        Uri alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

        // If alarmUri is null then user does not have any alarms
        if (alarmUri == null) {
            // Set alarmUri to user notification ringtone
            alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        // The Ringtone is built once from the URI found on the first call and reused afterwards,
        // so stop acts on the same object.
        if (ringtone == null) {
            ringtone = RingtoneManager.getRingtone(context, alarmUri);
        }

        ringtone.play();
    }

    public void stop () {

        if(ringtone != null) {
            ringtone.stop();
        }
    }
}
