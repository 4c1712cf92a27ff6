package com.lorvimex.androidplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertTrue;

/**
 * Plays Unity's part for the plugin tests: an activity as UnityPlayer.currentActivity.
 */
public final class UnityHost {
    private UnityHost() {
    }

    public static Activity start() {
        freshStorage();
        // setup drives the activity through create, start and resume, as a running game would be.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        return activity;
    }

    /**
     * Each test gets its own external storage folder, but FileProvider keeps the roots it saw
     * first; a device's storage never moves, so the cache is emptied for the next test.
     */
    public static void freshStorage() {
        // This is tied to the field name "sCache" inside androidx FileProvider. Renaming it there
        // fails here by reflection.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /** Runs what is queued on the UI thread, such as fragment commits. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls from a thread of Unity's own, which has no Looper, while the UI thread runs what it posts. */
    public static <T> T fromUnityThread(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Thread unity = new Thread(task);
        unity.start();
        // join(10) bounds each wait so the UI thread keeps being idled. A plain join would hang
        // whenever the Unity thread waits on something it posted to the UI thread.
        while (unity.isAlive()) {
            idle();
            unity.join(10);
        }
        // Runs what the Unity thread posted in its last slice. get rethrows the call's exception
        // wrapped in an ExecutionException.
        idle();
        return task.get();
    }

    /** The scheduled alarm whose PendingIntent has this request code, or null. */
    public static ShadowAlarmManager.ScheduledAlarm alarmFor(AlarmManager alarmManager, int requestCode) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // The first match wins when two alarms share a request code.
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) return alarm;
        }
        return null;
    }

    /** Today plus days, at the given time of day. */
    public static Calendar at(int days, int hourOfDay, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        // The days are added before the time is set, so at(1, 7, 30, 0) is tomorrow at
        // 07:30:00.000, across month ends too.
        calendar.add(Calendar.DATE, days);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** The next time the clock shows this time of day. */
    public static Calendar next(int hourOfDay, int minute, int second) {
        Calendar calendar = at(0, hourOfDay, minute, second);
        // A time equal to now counts as passed. At 08:00, next(7, 30, 0) gives tomorrow at 07:30.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) calendar.add(Calendar.DATE, 1);
        return calendar;
    }

    /** The code keeps the current milliseconds, so a time is right within a second. */
    public static void assertAround(long expected, long actual) {
        // The bound is strict: 1499 ms apart passes and 1500 ms fails. That covers up to 999 kept
        // milliseconds plus slack.
        assertTrue("expected about " + new java.util.Date(expected) + " but was " + new java.util.Date(actual),
                Math.abs(actual - expected) < 1500);
    }
}
