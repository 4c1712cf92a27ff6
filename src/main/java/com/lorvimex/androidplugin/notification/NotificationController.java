/*
 * Schedules, cancels and tracks local notifications from a headless fragment by setting
 * AlarmManager alarms that fire broadcasts at NotificationPublisher, each broadcast carrying a
 * fully built Notification. Every schedule method builds the notification through
 * createSimpleNotification, which uses a channel-based builder on Android O and later and
 * NotificationCompat below that. It then wraps the notification with its request code in a
 * broadcast PendingIntent, registers the alarm, and records the code in requestCodeCollection,
 * which SaveController saves under notificationSharedPref. init runs from onActivityCreated and
 * must come before scheduling, because it creates the SaveController used to save codes.
 * loadAlarms reloads the stored codes, cancelScheduledNotification and removeAllSaveAlarm cancel
 * by them, and INotificationCallback hears about readiness and load results.
 */
package com.lorvimex.androidplugin.notification;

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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.lorvimex.androidplugin.utils.CalendarUtil;
import com.lorvimex.androidplugin.utils.SaveController;

import java.util.ArrayList;
import java.util.Calendar;

public class NotificationController extends Fragment {

    private final String TAG = "NotificationController";

    /**
     * These are the key and preference name under which requestCodeCollection is saved and loaded.
     * Changing either leaves codes stored under the old names out of reach of loadAlarms.
     */
    private final static String notificationRequestCode = "notificationRequestCode";
    private final static String notificationSharedPref = "notificationSharedPref";
    private AlarmManager alarmManager;
    /**
     * Counter set as each built notification's number. It starts at 0 for each fragment instance,
     * so the first notification shows 1, and it only ever grows.
     */
    private int numMessages = 0;

    /**
     * Set this before the fragment is attached to hear NotificationReady, because init sends that
     * only if a callback is already present.
     */
    private INotificationCallback notificationCallback;


    private SaveController saveController;
    /**
     * Holds request codes as decimal strings, without duplicates. It starts empty, and only
     * loadAlarms fills it from storage.
     */
    private ArrayList<String> requestCodeCollection = new ArrayList<String>();


    //setup
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    public void init() {

        if (alarmManager == null) {
            // Fetched once here. The schedule and cancel methods repeat this null check, but
            // removeAllSaveAlarm uses the field directly and needs init to have run.
            alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        }

        // Replaced on every init call. SearchAndSaveRequestCode and removeAllSaveAlarm use it
        // without a null check.
        saveController = new SaveController(getActivity());

        if (notificationCallback != null) {
            notificationCallback.NotificationReady();
        }
    }

    public void setNotificationCallback(INotificationCallback cb) {
        notificationCallback = cb;
    }

    /**
     * create new notification
     */
    public void scheduleNotification(String _title, int _requestCode, String _message, String _ticker, boolean vibrate, boolean sound, int _delay, int _isDebug, String _channelId, String _channelName) {
        // The notification is built at scheduling time and travels whole inside the broadcast
        // intent, so its title, text and flags are fixed now.
        Notification notification = createSimpleNotification(
                _requestCode,
                _title,
                _message,
                _ticker,
                vibrate,
                sound,
                _channelId,
                _channelName
        );

        Intent intent = new Intent(getActivity(), NotificationPublisher.class);
        // _requestCode serves as notification id, broadcast request code and stored key at once;
        // scheduling again with the same _requestCode replaces the earlier alarm because of
        // FLAG_UPDATE_CURRENT.
        intent.putExtra(NotificationPublisher.NOTIFICATION_ID, _requestCode);
        intent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        intent.putExtra(NotificationPublisher.IS_DEBUG, _isDebug);
        intent.putExtra(NotificationPublisher.NOTIFICATION_REQUEST_CODE, _requestCode);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), _requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The trigger time starts from the current wall-clock time, which RTC_WAKEUP below
        // expects.
        Calendar futureCalendar = Calendar.getInstance();
        futureCalendar.setTimeInMillis(System.currentTimeMillis());

        // _delay is added as minutes here; for example 5 moves the calendar five minutes
        // ahead.
        futureCalendar.add(Calendar.MINUTE, _delay);
        long futureInMillis = futureCalendar.getTimeInMillis();


        long delayInMilis = futureInMillis + (_delay);

        // Fallback for calls made before init; the same check guards each scheduling and cancel
        // path.
        if (alarmManager == null) {
            alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        }
        //register
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, delayInMilis, pendingIntent);
        // Adds the code to the saved list only if it is not there yet, so rescheduling code 7
        // keeps a single entry.
        SearchAndSaveRequestCode(_requestCode);
    }

    /**
     * create new notification
     */
    public void scheduleNotification(String _title, int _requestCode, int _hour, int _minute, int _second, int _amOrPm, String _message, String _ticker, boolean vibrate, boolean sound,int _isDebug, String _channelId, String _channelName) {
        Notification notification = createSimpleNotification(
                _requestCode,
                _title,
                _message,
                _ticker,
                vibrate,
                sound,
                _channelId,
                _channelName
        );

        Intent intent = new Intent(getActivity(), NotificationPublisher.class);
        intent.putExtra(NotificationPublisher.NOTIFICATION_ID, _requestCode);
        intent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        intent.putExtra(NotificationPublisher.IS_DEBUG, _isDebug);
        intent.putExtra(NotificationPublisher.NOTIFICATION_REQUEST_CODE, _requestCode);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), _requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // CalendarUtil turns the hour, minute, second and _amOrPm into a calendar whose
        // milliseconds serve as an absolute wall-clock trigger.
        Calendar calendar = CalendarUtil.getCalendarAlarm(_hour, _minute, _second, _amOrPm);
        long delayInMilis = calendar.getTimeInMillis();

        if (alarmManager == null) {
            alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        }
        //register
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, delayInMilis, pendingIntent);
        SearchAndSaveRequestCode(_requestCode);
    }

    /**
     * create new notification
     */
    public void scheduleNotificationEveryDay(String _title, int _requestCode, int _hour, int _minute, int _second, int _amOrPm, String _message, String _ticker, boolean vibrate, boolean sound,int _isDebug, String _channelId, String _channelName) {
        Notification notification = createSimpleNotification(
                _requestCode,
                _title,
                _message,
                _ticker,
                vibrate,
                sound,
                _channelId,
                _channelName
        );

        Intent intent = new Intent(getActivity(), NotificationPublisher.class);
        intent.putExtra(NotificationPublisher.NOTIFICATION_ID, _requestCode);
        intent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        intent.putExtra(NotificationPublisher.IS_DEBUG, _isDebug);
        intent.putExtra(NotificationPublisher.NOTIFICATION_REQUEST_CODE, _requestCode);


        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), _requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The first trigger comes from CalendarUtil as wall-clock milliseconds, and the alarm then
        // repeats every INTERVAL_DAY until cancelled. setInexactRepeating lets the system batch
        // deliveries, so each firing may drift from that time.
        long everyday = CalendarUtil.getMilliSeconds(_hour, _minute, _second, _amOrPm);

        if (alarmManager == null) {
            alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        }
        //register
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, everyday, AlarmManager.INTERVAL_DAY, pendingIntent);
        SearchAndSaveRequestCode(_requestCode);
    }

    /**
     * create new notification
     */
    public void scheduleNotificationAfterDay(String _title, int _requestCode, int _day, int _hour, int _minute, int _second, int _amOrPm, String _message, String _ticker, boolean vibrate, boolean sound, int _isDebug, String _channelId, String _channelName) {
        Notification notification = createSimpleNotification(
                _requestCode,
                _title,
                _message,
                _ticker,
                vibrate,
                sound,
                _channelId,
                _channelName
        );

        Intent intent = new Intent(getActivity(), NotificationPublisher.class);
        intent.putExtra(NotificationPublisher.NOTIFICATION_ID, _requestCode);
        intent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        intent.putExtra(NotificationPublisher.IS_DEBUG, _isDebug);
        intent.putExtra(NotificationPublisher.NOTIFICATION_REQUEST_CODE, _requestCode);


        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), _requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // CalendarUtil returns one absolute time in milliseconds built from _day and the clock
        // time, and setExact reads it as wall-clock time under RTC_WAKEUP.
        long afterDay = CalendarUtil.getMilliSecondsAfterDay(_day, _hour, _minute, _second, _amOrPm);

        if (alarmManager == null) {
            alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        }
        //register
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, afterDay, pendingIntent);

        SearchAndSaveRequestCode(_requestCode);
    }

    /**
     * create new notification
     */
    public void scheduleNotificationShortTime(String _title, int _requestCode, int _day, int _hour, int _minute, int _second, String _message, String _ticker, boolean vibrate, boolean sound, int _isDebug, String _channelId, String _channelName) {
        Notification notification = createSimpleNotification(
                _requestCode,
                _title,
                _message,
                _ticker,
                vibrate,
                sound,
                _channelId,
                _channelName
        );

        Intent intent = new Intent(getActivity(), NotificationPublisher.class);
        intent.putExtra(NotificationPublisher.NOTIFICATION_ID, _requestCode);
        intent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        intent.putExtra(NotificationPublisher.IS_DEBUG, _isDebug);
        intent.putExtra(NotificationPublisher.NOTIFICATION_REQUEST_CODE, _requestCode);


        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), _requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Unlike the clock-time variants above, this one takes no _amOrPm; CalendarUtil yields the
        // absolute trigger in milliseconds.
        long time = CalendarUtil.getMilliSecondsShortTime(_day, _hour, _minute, _second);

        if (alarmManager == null) {
            alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        }
        //register
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);

        SearchAndSaveRequestCode(_requestCode);
    }

    /**
     * create new notification
     */
    public void scheduleNotificationLongTime(String _title, int _requestCode, int _year, int _month, int _week, int _day, int _hour, int _minute, int _second, String _message, String _ticker, boolean vibrate, boolean sound,int _isDebug, String _channelId, String _channelName) {
        Notification notification = createSimpleNotification(
                _requestCode,
                _title,
                _message,
                _ticker,
                vibrate,
                sound,
                _channelId,
                _channelName
        );

        Intent intent = new Intent(getActivity(), NotificationPublisher.class);
        intent.putExtra(NotificationPublisher.NOTIFICATION_ID, _requestCode);
        intent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        intent.putExtra(NotificationPublisher.IS_DEBUG, _isDebug);
        intent.putExtra(NotificationPublisher.NOTIFICATION_REQUEST_CODE, _requestCode);


        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), _requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // All seven units go to CalendarUtil, and the single millisecond value it returns is the
        // exact trigger time.
        long longTime = CalendarUtil.getMilliSecondsLongTime(_year, _month, _week, _day, _hour, _minute, _second);

        if (alarmManager == null) {
            alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        }
        //register
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, longTime, pendingIntent);

        SearchAndSaveRequestCode(_requestCode);
    }


    /**
     * cancel scheduled notification
     */
    public void cancelScheduledNotification(int _requestCode, int _isDebug) {
        // This intent has no extras but still matches the scheduled one, because PendingIntent
        // matching ignores extras and the request code is the same. If no match exists,
        // FLAG_UPDATE_CURRENT creates one, and the cancels below then find no alarm to remove.
        Intent intent = new Intent(getActivity(), NotificationPublisher.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), _requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (alarmManager == null) {
            alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        }
        // Removes the pending alarm, then invalidates the PendingIntent itself, then removes any
        // notification already shown under the same id.
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
        NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(_requestCode);


        // Drops the code from the saved list and rewrites storage, even if the code was not
        // listed.
        searchAndRemoveRequestCode(_requestCode);

    }

    /**
     * Returns 1 when the activity was started from a notification's content intent, which sets
     * isOpenByNotification to 1. Returns 0 when the launching intent has no extras or lacks that
     * key, since Bundle.getInt defaults to 0.
     */
    public int GetExtra() {
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            return bundle.getInt("isOpenByNotification");
        } else {
            return 0;
        }

    }

    private void SearchAndSaveRequestCode(int _key) {
        if (requestCodeCollection != null) {
            // Saves only when the code is new, so scheduling the same code again does not rewrite
            // storage.
            if (!searchRequestCode(_key)) {
                requestCodeCollection.add(String.valueOf(_key));
                saveController.saveArrayString(notificationSharedPref, notificationRequestCode, requestCodeCollection);
            }
        }
    }

    /**
     * For each stored code, rebuilds its broadcast PendingIntent and cancels both its alarm and
     * any shown notification, then saves the emptied list. Codes parse back with Integer.parseInt
     * because they were written with String.valueOf.
     */
    public void removeAllSaveAlarm() {
        NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        if (requestCodeCollection != null) {
            for (String requestCode : requestCodeCollection) {
                Intent intent = new Intent(getActivity(), NotificationPublisher.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), Integer.parseInt(requestCode), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.cancel(pendingIntent);
                mNotificationManager.cancel(Integer.parseInt(requestCode));
            }
            requestCodeCollection.clear();
            saveController.saveArrayString(notificationSharedPref, notificationRequestCode, requestCodeCollection);
        }
    }

    public void loadAlarms() {
        // Cleared first, so the list stays empty when the load fails.
        requestCodeCollection.clear();
        // Without init, saveController is null and the load reports failure.
        if (saveController != null) {
            ArrayList<String> loadCollection = saveController.loadArrayString(notificationSharedPref, notificationRequestCode);

            if (loadCollection != null) {
                // The loaded list replaces the field. The callback gets its toString form, so
                // codes 3 and 7 give "[3, 7]", or an empty string when nothing is stored.
                requestCodeCollection = loadCollection;
                if (notificationCallback != null) {

                    if (requestCodeCollection.size() > 0) {
                        notificationCallback.NotificationLoadComplete(requestCodeCollection.toString());
                    } else {
                        notificationCallback.NotificationLoadComplete("");
                    }
                }
            } else {
                if (notificationCallback != null) {
                    notificationCallback.NotificationLoadFail();
                }
            }
        } else {
            if (notificationCallback != null) {
                notificationCallback.NotificationLoadFail();
            }
        }
    }

    /**
     * Linear search comparing decimal strings, so 7 matches only the entry "7".
     */
    public boolean searchRequestCode(int _requestCode) {
        String toFindString = String.valueOf(_requestCode);
        if (requestCodeCollection != null) {
            for (String item : requestCodeCollection) {
                if (toFindString.equals(item)) {
                    return true;
                }
            }
        }

        return false;
    }

    public void searchAndRemoveRequestCode(int _requestCode) {
        String toFindString = String.valueOf(_requestCode);
        if (requestCodeCollection != null) {
            int size = requestCodeCollection.size();
            // Stops at the first match, which also keeps the loop from reading past the shortened
            // list. There are no duplicates to miss, since SearchAndSaveRequestCode skips them.
            for (int i = 0; i < size; i++) {
                String item = requestCodeCollection.get(i);
                if (toFindString.equals(item)) {
                    requestCodeCollection.remove(i);
                    break;
                }
            }

        }

        // Unlike the save path, this creates the SaveController on demand, so removal works even
        // before init.
        if (saveController == null) {
            saveController = new SaveController(getActivity());
        }
        saveController.saveArrayString(notificationSharedPref, notificationRequestCode, requestCodeCollection);
    }

    /**
     * Does nothing below Android O. A value of 1 enables lights or vibration, and any other value
     * disables them; the light is red and the badge dot is hidden.
     */
    public void createChanel(String _channelID, String _channelName, int _enableLights, int _enableVibration) {
        int importance = NotificationManager.IMPORTANCE_DEFAULT;//notification will be visible both in the status bar and the notification shade
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(_channelID, _channelName, importance);
            if (_enableLights == 1) {
                mChannel.enableLights(true); //to enable notification light
            } else {
                mChannel.enableLights(false);
            }

            if (_enableVibration == 1) {
                mChannel.enableVibration(true); //to set vibration
            } else {
                mChannel.enableVibration(false);
            }
            mChannel.setLightColor(Color.RED);
            mChannel.setShowBadge(false); //to remove number from the notification dot
            NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel with an id that already exists does not reset the lights and
            // vibration the system holds for it, so later changes to these flags may not apply.
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Picks the builder by SDK level; the channel id and name go only to the O-and-later path.
     */
    public Notification createSimpleNotification(int _requestCode, String _title, String _content, String _ticker, boolean  vibrate, boolean sound, String _channelId, String _channelName) {
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = createNewSimpleNotification(
                    _requestCode,
                    _title,
                    _content,
                    _ticker,
                    vibrate,
                    sound,
                    _channelId,
                    _channelName
            );
        } else {
            notification = createSimpleOldNotification(
                    _requestCode,
                    _title,
                    _content,
                    _ticker,
                    vibrate,
                    sound
            );
        }
        return notification;
    }

    public Notification createSimpleOldNotification(int _requestCode, String title, String content, String ticker, boolean vibrate, boolean sound) {
        // Builder without a channel id, used only below Android O, where channels do not exist.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getActivity());
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(content);
        mBuilder.setTicker(ticker);

        Resources res = getActivity().getResources();
        // Both resources are looked up by name in the host package, and getIdentifier returns 0
        // when a name is missing.
        int id_ic_launcher = res.getIdentifier("ic_launcher", "drawable", getActivity().getPackageName());
        int id_alert = res.getIdentifier("alert", "raw", getActivity().getPackageName());
        mBuilder.setSmallIcon(id_ic_launcher);
        // Pre-increments the shared counter, so successive notifications show 1, 2, 3 and so on.
        mBuilder.setNumber(++numMessages);
        mBuilder.setAutoCancel(true);
        if (vibrate) {
            // The pattern alternates off and on durations and starts with a wait: 1 s wait, 1 s
            // buzz, 1 s wait, 1 s buzz, 1 s wait.
            mBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
        }
        // Red light, on for 3000 ms and off for 3000 ms.
        mBuilder.setLights(Color.RED, 3000, 3000);

        if (sound) {
            mBuilder.setSound(Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + id_alert));
        }


        // Reopens the host activity's own class with isOpenByNotification set to 1, the flag
        // GetExtra reads.
        Intent notificationIntent = new Intent(getActivity(), getActivity().getClass());
        notificationIntent.putExtra("isOpenByNotification", 1);
        notificationIntent.setAction("com.lorvimex.androidplugin.MainActivity");

        // The request code is used for the content intent too, so each scheduled notification
        // keeps its own.
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), _requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);


        return mBuilder.build();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notification createNewSimpleNotification(int _requestCode, String title, String content, String ticker, boolean vibrate, boolean sound, String _channelId, String _channelName) {
        // The channel is created before the builder refers to it, and always with lights and
        // vibration on.
        createChanel(_channelId, _channelName, 1, 1);

        // On Android O and later, the channel's settings decide sound, vibration and lights, so
        // the builder setters below do not change them.
        Notification.Builder mBuilder = new Notification.Builder(getContext(), _channelId);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(content);
        mBuilder.setTicker(ticker);
        Resources res = getActivity().getResources();
        int id_ic_launcher = res.getIdentifier("ic_launcher", "drawable", getActivity().getPackageName());
        int id_alert = res.getIdentifier("alert", "raw", getActivity().getPackageName());
        mBuilder.setSmallIcon(id_ic_launcher);
        mBuilder.setNumber(++numMessages);
        mBuilder.setAutoCancel(true);
        if (vibrate) {
            mBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
        }
        mBuilder.setLights(Color.RED, 3000, 3000);

        if (sound) {
            mBuilder.setSound(Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + id_alert));
        }


        Intent notificationIntent = new Intent(getActivity(), getActivity().getClass());
        notificationIntent.putExtra("isOpenByNotification", 1);
        notificationIntent.setAction("com.lorvimex.androidplugin.MainActivity");

        // Same content intent as the pre-O path, keyed by the request code so each notification
        // keeps its own.
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), _requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);

        return mBuilder.build();
    }


}
