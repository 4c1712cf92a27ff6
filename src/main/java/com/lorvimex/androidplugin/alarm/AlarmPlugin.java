/*
 * Static bridge that UnityPlayer code calls to drive alarms. Each entry point posts a Runnable to
 * the current activity's UI thread, so calls run in the order they were made. The shared static
 * flags are read when each Runnable runs. The constructor must run first to capture the activity,
 * and init must be called before any method that touches the controller. init adds the
 * AlarmController fragment that every later call goes through. When debug is on, each call also
 * shows a Toast.
 */
package com.lorvimex.androidplugin.alarm;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class AlarmPlugin {

    /**
     * Set only by the constructor. Every static method dereferences it, so calling any of them
     * before an instance is created fails.
     */
    private static Activity activity;

    public AlarmPlugin() {
        activity = UnityPlayer.currentActivity;
    }

    /**
     * Sound and vibrate default to on. They are read inside the posted Runnables, so an
     * enableSound or enableVibrate call made before a setAlarm call takes effect for that alarm.
     */
    private static boolean hasSound = true;
    private static boolean hasVibrate = true;

    /**
     * Starts as true, so the first calls show Toasts until SetDebug(0) has run.
     */
    private static boolean isDebug = true;

    /**
     * Created in init and null until then. Any controller call posted before init's Runnable would
     * dereference null.
     */
    private static AlarmController alarmController;

    public static void SetDebug(int val) {
        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                // Only 0 turns debug off. Any other value turns it on and shows it, for example
                // SetDebug(2) shows "[AlarmPlugin] enable debug 2".
                if(val == 0) {
                    isDebug = false ;
                } else {
                    isDebug = true ;
                    Toast.makeText(activity, "[AlarmPlugin] enable debug " + val  , Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    public static void enableSound(boolean val) {
        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                    hasSound = val ;

                    if(isDebug) {
                        Toast.makeText(activity, "[AlarmPlugin] set sound " + hasSound  , Toast.LENGTH_SHORT).show();
                    }
            }
        });
    }

    public static void enableVibrate(boolean val) {
        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                    hasVibrate = val ;

                    if(isDebug) {
                        Toast.makeText(activity, "[AlarmPlugin] set vibrate " + hasVibrate  , Toast.LENGTH_SHORT).show();
                    }
            }
        });
    }

    public static void init() {

        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {

                // A new controller fragment replaces any earlier one in the static field on each
                // init. The fragment added by an earlier call stays in the FragmentManager.
                alarmController = new AlarmController();

                // The fragment is registered under the tag "notificationController". commit only
                // schedules it, which is why executePendingTransactions follows.
                activity.getFragmentManager().beginTransaction().add(alarmController, "notificationController").commit();
                // run at once, so the calls posted after init find the fragment attached
                activity.getFragmentManager().executePendingTransactions();

                if(isDebug) {
                    Toast.makeText(activity, "[AlarmPlugin] init"  , Toast.LENGTH_SHORT).show();
                }

            }

        });
    }

// =================================
// Unity Call Interface
// =================================

    public static void setAlarmCallbackListener(final IAlarmCallback iAlarmCallback) {
        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                    // The listener is stored on the controller, so it only applies to the
                    // controller created by the latest init.
                    alarmController.setAlarmCallBackListener(iAlarmCallback);

                    if(isDebug) {
                        Toast.makeText(activity, "[AlarmPlugin] setAlarmCallbackListener"  , Toast.LENGTH_SHORT).show();
                    }

            }
        });

    }


    /**
     * Loads the alarms through the controller.
     */
    public static void loadAlarms() {
        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                    // Defers entirely to the controller. The plugin keeps no alarm state of its
                    // own.
                    alarmController.loadAlarms();

                    if(isDebug) {
                        Toast.makeText(activity, "[AlarmPlugin] loadAlarms"  , Toast.LENGTH_SHORT).show();
                    }

            }
        });
    }

    /**
     * Set Alarm Notification
     */
    public static void setAlarm(final int requestCode, final int hour, final int minute, final int sec, final int AmOrPm, final String alarmTitle, final String alarmMessage, final String alarmTickerMessage, final String channelID, final String channelName) {

        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {

                // The shared flags are appended as vibrate then sound. This order is kept in every
                // scheduling call below and in playAlarm.
                alarmController.setAlarm(requestCode, hour, minute, sec, AmOrPm, alarmTitle, alarmMessage, alarmTickerMessage, hasVibrate, hasSound, channelID, channelName);

                if(isDebug) {
                    Toast.makeText(activity, "[AlarmPlugin] setAlarm ", Toast.LENGTH_SHORT).show();
                }

            }

        });
    }

    public static void setExactAlarm(final int requestCode, final int hour, final int minute, final int sec, final int AmOrPm, final String alarmTitle, final String alarmMessage, final String alarmTickerMessage, final String channelID, final String channelName) {
        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                alarmController.setExactAlarm(requestCode, hour, minute, sec, AmOrPm, alarmTitle, alarmMessage, alarmTickerMessage, hasVibrate, hasSound, channelID, channelName);

                if(isDebug) {
                    // The debug Toast echoes every scheduling argument except the channel id and
                    // name.
                    Toast.makeText(activity, "[AlarmPlugin] setExactAlarm requestCode " + requestCode + " hour " + hour + " minute " + minute + " sec " +  sec + "  amOrPm " + AmOrPm + " alarmTitle  " + alarmTitle + " alarmMessage " + alarmMessage + " alarmTickerMessage " + alarmTickerMessage , Toast.LENGTH_SHORT).show();
                }

            }

        });
    }

    /**
     * Schedule Alarm after the given number of days
     */
    public static void setAlarmAfterDay(final int requestCode, final int day, final int hour, final int minute, final int sec, final int AmOrPm, final String alarmTitle, final String alarmMessage, final String alarmTickerMessage, final String channelID, final String channelName) {
        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {

                // The arguments are reordered to the controller's signature. The day value moves
                // from right after the request code to right after AmOrPm.
                alarmController.setlarmAfterDay(requestCode, hour, minute, sec, AmOrPm, day, alarmTitle, alarmMessage, alarmTickerMessage, hasVibrate, hasSound, channelID, channelName);

                if(isDebug) {
                    Toast.makeText(activity, "[AlarmPlugin] setAlarmAfterDay requestCode " + requestCode + " day " + day + " hour " + hour + " minute " + minute + " sec " +  sec + "  amOrPm " + AmOrPm + " alarmTitle  " + alarmTitle + " alarmMessage " + alarmMessage + " alarmTickerMessage " + alarmTickerMessage , Toast.LENGTH_SHORT).show();
                }

            }

        });
    }

    public static void setRepeatingAlarm(final int requestCode, final int hour, final int minute, final int sec, final int AmOrPm, final long interval, final String alarmTitle, final String alarmMessage, final String alarmTickerMessage, final String channelID, final String channelName) {

        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {

                    // The interval is passed through unchanged as a long. Its unit is whatever the
                    // controller expects.
                    alarmController.setRepeatingAlarm(requestCode, hour, minute, sec, AmOrPm, interval, alarmTitle, alarmMessage, alarmTickerMessage, hasVibrate, hasSound, channelID, channelName);

                    if(isDebug) {
                        Toast.makeText(activity, "[AlarmPlugin] setRepeatingAlarm " , Toast.LENGTH_SHORT).show();
                    }


            }

        });

    }

    public static void setInExactRepeatingAlarm(final int requestCode, final int hour, final int minute, final int sec, final int AmOrPm, final long interval, final String alarmTitle, final String alarmMessage, final String alarmTickerMessage, final String channelID, final String channelName) {
        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {

                    alarmController.setInExactRepeatingAlarm(requestCode, hour, minute, sec, AmOrPm, interval, alarmTitle, alarmMessage, alarmTickerMessage, hasVibrate, hasSound, channelID, channelName);

                    if(isDebug) {
                        Toast.makeText(activity, "[AlarmPlugin] setInExactRepeatingAlarm " , Toast.LENGTH_SHORT).show();
                    }

            }

        });
    }

    public static void setInExactPerDayRepeatingAlarm(final int requestCode, final int hour, final int minute, final int sec, final int AmOrPm, final String alarmTitle, final String alarmMessage, final String alarmTickerMessage, final String channelID, final String channelName) {
        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {

                    // Unlike the other repeating variants, this one takes no interval argument.
                    alarmController.setInExactPerDayRepeatingAlarm(requestCode, hour, minute, sec, AmOrPm, alarmTitle, alarmMessage, alarmTickerMessage, hasVibrate, hasSound, channelID, channelName);

                    if(isDebug) {
                        Toast.makeText(activity, "[AlarmPlugin] setInExactPerDayRepeatingAlarm " , Toast.LENGTH_SHORT).show();
                    }

            }

        });
    }

    public static void setInExactRepeatingAlarmElapseRealTimeWakeUp(final int requestCode, final int hour, final int minute, final int sec, final int AmOrPm, final long interval, final String alarmTitle, final String alarmMessage, final String alarmTickerMessage, final String channelID, final String channelName) {
        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {

                // Same arguments as setInExactRepeatingAlarm. Only the controller method differs.
                alarmController.setInExactRepeatingAlarmElapseRealTimeWakeUp(requestCode, hour, minute, sec, AmOrPm, interval, alarmTitle, alarmMessage, alarmTickerMessage, hasVibrate, hasSound, channelID, channelName);

                if(isDebug) {
                    Toast.makeText(activity, "[AlarmPlugin] setInExactRepeatingAlarmElapseRealTimeWakeUp " , Toast.LENGTH_SHORT).show();
                }

            }

        });
    }

    /**
     * Cancel the alarm with the given request code
     */
    public static void cancelAlarm(final int requestCode) {
        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                    // Only the request code identifies the alarm, so it must match the code given
                    // when the alarm was set.
                    alarmController.cancelAlarm(requestCode);

                    if(isDebug) {
                        Toast.makeText(activity, "[AlarmPlugin] cancelAlarm " , Toast.LENGTH_SHORT).show();
                    }

            }

        });
    }

    /**
     * Stop the ringing alarm
     */
    public static void stopAlarm() {

        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {

                    // Runs on the UI thread like the rest, so a stop requested right after a play
                    // call takes effect after it.
                    alarmController.stopAlarm();

                    if(isDebug) {
                        Toast.makeText(activity, "[AlarmPlugin] stopAlarm " , Toast.LENGTH_SHORT).show();
                    }

            }

        });
    }

    /**
     * Remove all saved alarms
     */
    public static void removeAllSaveAlarm() {

        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {

                    // Delegates to the controller and changes no static state here.
                    alarmController.removeAllSaveAlarm();

                    if(isDebug) {
                        Toast.makeText(activity, "[AlarmPlugin] removeAllSaveAlarm " , Toast.LENGTH_SHORT).show();
                    }

            }

        });
    }

    /**
     * Play the alarm
     */
    public static void playAlarm() {

        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {

                    // Uses the current shared flags rather than the ones stored with any scheduled
                    // alarm.
                    alarmController.playAlarm(hasVibrate, hasSound);

                    if(isDebug) {
                        Toast.makeText(activity, "[AlarmPlugin] playAlarm " , Toast.LENGTH_SHORT).show();
                    }

            }

        });
    }
}
