/*
 * A headless Fragment that schedules notification alarms through AlarmManager and keeps the list
 * of their request codes in storage handled by SaveController. init, run from onActivityCreated,
 * captures the activity, the application context and the system services, and every other method
 * depends on it having run. Each scheduling method builds a Notification suited to the API level.
 * It packs that notification and the vibrate/sound flags into a broadcast Intent for
 * AlarmManagerBroadcastReceiver, using notificationId as the PendingIntent request code, schedules
 * it, and records the id. cancelAlarm and removeAllSaveAlarm cancel by that same code; loadAlarms
 * reloads the saved codes and reports them to IAlarmCallback. playAlarm and stopAlarm start and
 * stop AlarmService.
 */
package com.lorvimex.androidplugin.alarm;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.lorvimex.androidplugin.utils.CalendarUtil;
import com.lorvimex.androidplugin.utils.SaveController;

import java.util.ArrayList;
import java.util.Calendar;

public class AlarmController extends Fragment {
    private Activity activity;
    private Context context;

    private AlarmManager alarmManager;
    private AudioManager audioManager;

    private IAlarmCallback iAlarmCallback;
    /**
     * Storage name and key shared by every save and load of the request-code list, so all of them
     * read and write the same entry.
     */
    private static final String alarmSharedPref = "alarmSharedPref";
    private static final String alarmRequestCode = "alarmRequestCode";

    private boolean isDebug = false;
    /**
     * Incremented before each build and shown through setNumber, so the first notification made by
     * this instance carries 1, the next 2.
     */
    private int numMessages = 0;

    private SaveController saveController;
    /**
     * Holds ids as decimal strings (42 becomes "42") and is compared by string. It starts empty,
     * so a save made before loadAlarms writes only the codes added since.
     */
    private ArrayList<String> requestCodeCollection = new ArrayList<>();

    public AlarmController() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init needs getActivity() to be non-null, which holds once the activity is created.
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void SetDebug(boolean mIsDebug) {
        this.isDebug = mIsDebug;
    }

    public void init() {
        activity = getActivity();
        context = activity.getApplicationContext();
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        saveController = new SaveController(context);
        // The audio service is fetched only if not already held, while the other fields are
        // replaced on each init call.
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

    }

    public void setAlarmCallBackListener(IAlarmCallback iAlarmCallback) {
        this.iAlarmCallback = iAlarmCallback;
    }


    public Notification createSimpleNotification(
            int notificationId,
            String title,
            String content,
            String ticker,
            boolean hasVibrate,
            boolean hasSound,
            String channelId, String channelName) {
        // From Android O a notification must name a channel, so that path also creates one; older
        // versions use the compat builder without channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return createNewSimpleNotification(notificationId, title, content, ticker, hasVibrate, hasSound, channelId, channelName);
        } else {
            return createSimpleOldNotification(notificationId, title, content, ticker, hasVibrate, hasSound);
        }
    }

    public Notification createSimpleOldNotification(
            int notificationId,
            String title,
            String content,
            String ticker,
            boolean hasVibrate,
            boolean hasSound) {
        NotificationCompat.Builder notification_builder = new NotificationCompat.Builder(activity);
        notification_builder.setContentTitle(title);
        notification_builder.setContentText(content);
        notification_builder.setTicker(ticker);
        Resources resources = context.getResources();
        // Icons and sounds are looked up by name in the host package; getIdentifier returns 0 when
        // no such resource exists.
        int iconResource = resources.getIdentifier("ic_launcher", "drawable", activity.getPackageName());
        int alertResource = resources.getIdentifier("alert", "raw", activity.getPackageName());
        notification_builder.setSmallIcon(iconResource);
        // Pre-increment, so the count starts at 1 rather than 0.
        notification_builder.setNumber(++numMessages);
        notification_builder.setAutoCancel(false);
        notification_builder.setOngoing(true);
        if (hasVibrate) {
            // Values in milliseconds, starting with an off delay: wait 1 s, vibrate 1 s, pause 1
            // s, vibrate 1 s, pause 1 s.
            notification_builder.setVibrate(new long[]{1000, 1000, 1000,
                    1000, 1000});
        }
        // Red LED, 3000 ms on and 3000 ms off.
        notification_builder.setLights(Color.RED, 3000, 3000);
        if (hasSound) {
            notification_builder.setSound(Uri.parse("android.resource://" +
                    activity.getPackageName()
                    + "/" + alertResource));
        }

        notification_builder.setPriority(Notification.PRIORITY_HIGH);
        // Tapping the notification relaunches the same activity class with isOpenByNotification
        // set to 1, so the activity can tell how it was opened.
        Intent resultIntent = new Intent(activity, activity.getClass());
        resultIntent.putExtra("isOpenByNotification", 1);
        resultIntent.setAction("com.lorvimex.androidplugin.MainActivity");
        resultIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // Using notificationId as the request code gives each id its own PendingIntent; building
        // again with the same id replaces the extras of the earlier one.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                activity,
                notificationId,
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        notification_builder.setContentIntent(resultPendingIntent);

        Notification notification = notification_builder.build();
        return notification;
    }

    @TargetApi(26)
    public Notification createNewSimpleNotification(
            int notificationId,
            String title,
            String content,
            String ticker,
            boolean hasVibrate,
            boolean hasSound,
            String channelId, String channelName) {
        // Light and vibration are always enabled here. hasVibrate is passed for both the pattern
        // and the sound arguments, so the channel gets the alarm sound only when hasVibrate is
        // true.
        createChanel(channelId, channelName, 1, 1, hasVibrate, hasVibrate);
        // The builder's channel id must match the id createChanel just registered.
        Notification.Builder notification_builder = new Notification.Builder(getContext(), channelId);
        notification_builder.setContentTitle(title);
        notification_builder.setContentText(content);
        notification_builder.setTicker(ticker);
        Resources resources = context.getResources();
        int iconResource = resources.getIdentifier("ic_launcher", "drawable", activity.getPackageName());
        int alertResource = resources.getIdentifier("alert", "raw", activity.getPackageName());
        notification_builder.setSmallIcon(iconResource);
        notification_builder.setNumber(++numMessages);
        notification_builder.setAutoCancel(false);
        notification_builder.setOngoing(true);
        if (hasVibrate) {
            notification_builder.setVibrate(new long[]{1000, 1000, 1000,
                    1000, 1000});
        }
        notification_builder.setLights(Color.RED, 3000, 3000);
        if (hasSound) {
            notification_builder.setSound(Uri.parse("android.resource://" +
                    activity.getPackageName()
                    + "/" + alertResource));
        }
        Intent resultIntent = new Intent(activity, activity.getClass());
        resultIntent.putExtra("isOpenByNotification", 1);
        resultIntent.setAction("com.lorvimex.androidplugin.MainActivity");
        resultIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                activity,
                notificationId,
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        notification_builder.setContentIntent(resultPendingIntent);
        Notification notification = notification_builder.build();

        return notification;
    }

    /**
     * Does nothing below Android O. Only the value 1 turns lights or vibration on; any other value
     * turns them off. If a channel with this id already exists, Android keeps its earlier light,
     * vibration and sound settings.
     */
    public void createChanel(String notificationChanelId, String friendlyName, int lightEnable, int vibrateEnable, boolean isVibrate, boolean isSound) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(notificationChanelId, friendlyName, importance);
            if (lightEnable == 1) {
                notificationChannel.enableLights(true);
            } else {
                notificationChannel.enableLights(false);
            }

            if (vibrateEnable == 1) {
                notificationChannel.enableVibration(true);
            } else {
                notificationChannel.enableVibration(false);
            }

            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(false);
            if (isVibrate) {
                notificationChannel.setVibrationPattern(new long[]{1000, 1000, 1000,
                        1000, 1000});
            }
            Resources resources = getActivity().getResources();
            int alertResource = resources.getIdentifier("alert", "raw", getActivity().getPackageName());
            if (isSound) {
                // The channel uses the system's default alarm ringtone with alarm usage, not the
                // package's raw "alert" sound.
                notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());
            }
            // VISIBILITY_PRIVATE hides the notification's content on a secure lock screen.
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager notificationMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationMgr.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Schedules one alarm on the wall clock; CalendarUtil.getCalendarAlarm turns hour, minutes,
     * second and amOrPm into the trigger time.
     */
    public void setAlarm(int notificationId, int hour, int minutes, int second, int amOrPm, String title, String content, String ticker, boolean hasVibrate,boolean hasSound, String channelId, String channelName) {
        // Vibrate and sound are passed as false, so the notification itself is silent; the
        // caller's choices travel only as the 1/0 extras below.
        Notification notification = createSimpleNotification(notificationId, title, content, ticker, false, false, channelId, channelName);

        Intent alarmIntent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        alarmIntent.putExtra("onetime", Boolean.TRUE);
        alarmIntent.putExtra("alarmNotificationId", notificationId);
        alarmIntent.putExtra("alarmNotification", notification);

        alarmIntent.putExtra("alarmNotificationDebug", isDebug);
        alarmIntent.putExtra("alarmHasVibrate", hasVibrate ? 1 : 0);
        alarmIntent.putExtra("alarmHasSound", hasSound  ? 1 : 0);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same code,
        // so the new notification is the one delivered.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar alarmTime = CalendarUtil.getCalendarAlarm(hour, minutes, second, amOrPm);

        // RTC_WAKEUP wakes the device at a wall-clock time; from API 19 set() lets the system
        // defer and batch the delivery.
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pendingIntent);


        // Recorded only after scheduling, and an id that is already listed is not added again.
        SearchAndSaveRequestCode(notificationId);
    }

    /**
     * Same as setAlarm, but setExact asks for delivery at the exact trigger time instead of a
     * deferrable one.
     */
    public void setExactAlarm(int notificationId, int hour, int minutes, int second, int amOrPm, String title, String content, String ticker, boolean hasVibrate, boolean hasSound,String channelId, String channelName) {
        Notification notification = createSimpleNotification(notificationId, title, content, ticker, false, false, channelId, channelName);
        Intent alarmIntent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        alarmIntent.putExtra("onetime", Boolean.TRUE);

        alarmIntent.putExtra("alarmNotificationId", notificationId);
        alarmIntent.putExtra("alarmNotification", notification);

        alarmIntent.putExtra("alarmNotificationDebug", isDebug);
        alarmIntent.putExtra("alarmHasVibrate", hasVibrate ? 1 : 0);
        alarmIntent.putExtra("alarmHasSound", hasSound  ? 1 : 0);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar alarmTime = CalendarUtil.getCalendarAlarm(hour, minutes, second, amOrPm);

        alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pendingIntent);

        SearchAndSaveRequestCode(notificationId);
    }

    /**
     * getMilliSecondsAfterDay already returns an absolute time in milliseconds, so it goes
     * straight to setExact.
     */
    public void setlarmAfterDay(int notificationId, int hour, int minutes, int second, int amOrPm, int afterDay, String title, String content, String ticker, boolean hasVibrate, boolean hasSound,String channelId, String channelName) {
        Notification notification = createSimpleNotification(notificationId, title, content, ticker, false, false, channelId, channelName);
        Intent alarmIntent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        alarmIntent.putExtra("onetime", Boolean.TRUE);
        alarmIntent.putExtra("alarmNotificationId", notificationId);
        alarmIntent.putExtra("alarmNotification", notification);

        alarmIntent.putExtra("alarmNotificationDebug", isDebug);
        alarmIntent.putExtra("alarmHasVibrate",hasVibrate ? 1 : 0);
        alarmIntent.putExtra("alarmHasSound", hasSound  ? 1 : 0);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        long alarmTime = CalendarUtil.getMilliSecondsAfterDay(afterDay, hour, minutes, second, amOrPm);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);

        SearchAndSaveRequestCode(notificationId);
    }

    /**
     * onetime is FALSE and the alarm repeats every interval milliseconds from the first trigger;
     * inexact repeating lets the system shift each delivery.
     */
    public void setInExactRepeatingAlarm(int notificationId, int hour, int minutes, int second, int amOrPm, long interval, String title, String content, String ticker, boolean hasVibrate, boolean hasSound,String channelId, String channelName) {
        Notification notification = createSimpleNotification(notificationId, title, content, ticker, false, false, channelId, channelName);

        Intent alarmIntent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        alarmIntent.putExtra("onetime", Boolean.FALSE);
        alarmIntent.putExtra("alarmNotificationId", notificationId);
        alarmIntent.putExtra("alarmNotification", notification);
        alarmIntent.putExtra("alarmNotificationDebug", isDebug);
        alarmIntent.putExtra("alarmHasVibrate", hasVibrate ? 1 : 0);
        alarmIntent.putExtra("alarmHasSound", hasSound  ? 1 : 0);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar alarmTime = CalendarUtil.getCalendarAlarm(hour, minutes, second, amOrPm);

        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(),
                interval, pendingIntent);

        SearchAndSaveRequestCode(notificationId);
    }

    /**
     * Like setInExactRepeatingAlarm with the interval fixed at AlarmManager.INTERVAL_DAY,
     * 86,400,000 ms.
     */
    public void setInExactPerDayRepeatingAlarm(int notificationId, int hour, int minutes, int second, int amOrPm, String title, String content, String ticker, boolean hasVibrate, boolean hasSound,String channelId, String channelName) {
        Notification notification = createSimpleNotification(notificationId, title, content, ticker, false, false, channelId, channelName);

        Intent alarmIntent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        alarmIntent.putExtra("onetime", Boolean.FALSE);
        alarmIntent.putExtra("alarmNotificationId", notificationId);
        alarmIntent.putExtra("alarmNotification", notification);

        alarmIntent.putExtra("alarmNotificationDebug", isDebug);
        alarmIntent.putExtra("alarmHasVibrate", hasVibrate ? 1 : 0);
        alarmIntent.putExtra("alarmHasSound", hasSound  ? 1 : 0);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar alarmTime = CalendarUtil.getCalendarAlarm(hour, minutes, second, amOrPm);

        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);

        SearchAndSaveRequestCode(notificationId);
    }

    /**
     * Uses setRepeating with the caller's interval; from API 19 the system delivers repeating
     * alarms inexactly as well.
     */
    public void setRepeatingAlarm(int notificationId, int hour, int minutes, int second, int amOrPm, long interval, String title, String content, String ticker, boolean hasVibrate,boolean hasSound, String channelId, String channelName) {
        Notification notification = createSimpleNotification(notificationId, title, content, ticker, false, false, channelId, channelName);

        Intent alarmIntent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        alarmIntent.putExtra("onetime", Boolean.FALSE);

        alarmIntent.putExtra("alarmNotificationId", notificationId);
        alarmIntent.putExtra("alarmNotification", notification);

        alarmIntent.putExtra("alarmNotificationDebug", isDebug);
        alarmIntent.putExtra("alarmHasVibrate",hasVibrate ? 1 : 0);
        alarmIntent.putExtra("alarmHasSound", hasSound  ? 1 : 0);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar alarmTime = CalendarUtil.getCalendarAlarm(hour, minutes, second, amOrPm);

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(),
                interval, pendingIntent);

        SearchAndSaveRequestCode(notificationId);
    }

    /**
     * Example of the conversion: with the target 30 minutes from now and elapsedRealtime at
     * 5,000,000 ms, the trigger is 5,000,000 + 1,800,000 = 6,800,000 ms on the boot clock.
     */
    public void setInExactRepeatingAlarmElapseRealTimeWakeUp(int notificationId, int hour, int minutes, int second, int amOrPm, long interval, String title, String content, String ticker, boolean hasVibrate, boolean hasSound,String channelId, String channelName) {
        Notification notification = createSimpleNotification(notificationId, title, content, ticker, false, false, channelId, channelName);

        Intent alarmIntent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        alarmIntent.putExtra("onetime", Boolean.FALSE);

        alarmIntent.putExtra("alarmNotificationId", notificationId);
        alarmIntent.putExtra("alarmNotification", notification);

        alarmIntent.putExtra("alarmNotificationDebug", isDebug);
        alarmIntent.putExtra("alarmHasVibrate",hasVibrate ? 1 : 0);
        alarmIntent.putExtra("alarmHasSound", hasSound  ? 1 : 0);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar alarmTime = CalendarUtil.getCalendarAlarm(hour, minutes, second, amOrPm);

        // ELAPSED_REALTIME_WAKEUP counts from boot, so the wall-clock time is moved onto that
        // clock: the same moment, as time since boot.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + alarmTime.getTimeInMillis() - System.currentTimeMillis(),
                interval, pendingIntent);

        SearchAndSaveRequestCode(notificationId);
    }

    /**
     * Stops AlarmService, which playAlarm started.
     */
    public void stopAlarm() {
        Intent stopServiceIntent = new Intent(context, AlarmService.class);
        context.stopService(stopServiceIntent);
    }

    /**
     * Starts AlarmService and passes the flags as 1/0 ints under the same keys that the alarm
     * intents use.
     */
    public void playAlarm(boolean hasVibrate, boolean hasSound) {
        Intent startServiceIntent = new Intent(context, AlarmService.class);
        startServiceIntent.putExtra("alarmHasVibrate", hasVibrate ? 1 : 0);
        startServiceIntent.putExtra("alarmHasSound", hasSound  ? 1 : 0);
        context.startService(startServiceIntent);
    }

    /**
     * An id already in the list is skipped; otherwise the whole list is written back.
     */
    private void SearchAndSaveRequestCode(int _requestCode) {
        boolean hasRequestCodeFlag = searchRequestCode(_requestCode);

        if (!hasRequestCodeFlag) {
            requestCodeCollection.add(String.valueOf(_requestCode));
            saveController.saveArrayString(alarmSharedPref, alarmRequestCode, requestCodeCollection);
        }
    }

    /**
     * Intent matching ignores extras, so a bare intent for the same receiver with the same request
     * code finds the scheduled PendingIntent. The notification cancelled is the one posted under
     * the same id, and the id is then dropped from the list.
     */
    public void cancelAlarm(int requestCode) {
        Intent alarmIntent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, 0);
        alarmManager.cancel(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(requestCode);
        searchAndRemoveRequestCode(requestCode);
    }

    /**
     * Cancels only the codes held in memory, so codes saved earlier are covered only after
     * loadAlarms. Integer.parseInt throws on any entry that is not a number. The list is then
     * cleared and saved empty.
     */
    public void removeAllSaveAlarm() {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (requestCodeCollection != null) {
            for (String requestCodeStr : requestCodeCollection) {
                Intent alarmIntent = new Intent(context, AlarmManagerBroadcastReceiver.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(requestCodeStr), alarmIntent, 0);
                alarmManager.cancel(pendingIntent);
                notificationManager.cancel(Integer.parseInt(requestCodeStr));
            }
        }

        requestCodeCollection.clear();

        saveController.saveArrayString(alarmSharedPref, alarmRequestCode, requestCodeCollection);

    }

    /**
     * The list is cleared first, so on either failure path it stays empty. saveController is null
     * until init has run. On success the string comes from ArrayList.toString: codes "3" and "7"
     * are reported as "[3, 7]", and an empty list as "".
     */
    public void loadAlarms() {

        requestCodeCollection.clear();
        if (saveController != null) {

            ArrayList<String> loadCollection = saveController.loadArrayString(alarmSharedPref, alarmRequestCode);
            if (loadCollection != null) {
                // Replaces the list object with the one just loaded instead of copying into it.
                requestCodeCollection = loadCollection;
            } else {
                if (iAlarmCallback != null) {
                    iAlarmCallback.AlarmLoadFail();
                }
                return;
            }
        } else {
            if (iAlarmCallback != null) {
                iAlarmCallback.AlarmLoadFail();
            }
            return;
        }
        if (iAlarmCallback != null) {
            if (requestCodeCollection.size() > 0) {
                iAlarmCallback.AlarmLoadComplete(requestCodeCollection.toString());
            } else {
                iAlarmCallback.AlarmLoadComplete("");
            }

        }

    }

    /**
     * Linear scan comparing the decimal string form of the id; returns false for an empty list.
     */
    public boolean searchRequestCode(int _requestCode) {
        String requestCode = String.valueOf(_requestCode);
        boolean setTrue = false;
        if (requestCodeCollection != null) {
            for (String requestCodeStr : requestCodeCollection) {
                if (requestCode.equals(requestCodeStr)) {
                    setTrue = true;
                    break;
                }
            }
        }
        return setTrue;
    }

    /**
     * Removes only the first match; the break matters because removal shifts later items and
     * leaves requestCodeSize out of date. The list is saved even when nothing was removed, which
     * needs init to have set saveController.
     */
    public void searchAndRemoveRequestCode(int _requestCode) {
        String requestCode = String.valueOf(_requestCode);
        if (requestCodeCollection != null) {
            int requestCodeSize = requestCodeCollection.size();
            for (int i = 0; i < requestCodeSize; ++i) {
                if (requestCode.equals(requestCodeCollection.get(i))) {
                    requestCodeCollection.remove(i);
                    break;
                }
            }
        }
        saveController.saveArrayString(alarmSharedPref, alarmRequestCode, requestCodeCollection);
    }
}
