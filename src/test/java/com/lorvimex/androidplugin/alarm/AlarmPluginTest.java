package com.lorvimex.androidplugin.alarm;

import static com.lorvimex.androidplugin.UnityHost.assertAround;
import static com.lorvimex.androidplugin.UnityHost.at;
import static com.lorvimex.androidplugin.UnityHost.idle;
import static com.lorvimex.androidplugin.UnityHost.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.SystemClock;
import android.os.Vibrator;

import com.lorvimex.androidplugin.UnityHost;
import com.lorvimex.androidplugin.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * each test drives the static AlarmPlugin calls on a fresh host activity and checks what reaches
 * the shadow AlarmManager, the started services and the dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmPluginTest {
    private Activity activity;
    private AlarmManager alarmManager;
    private final List<String> loaded = new ArrayList<>();

    /**
     * a completed load is kept as its request-code string and a failed one as "fail", so one list
     * tells the two apart.
     */
    private final IAlarmCallback callback = new IAlarmCallback() {
        @Override
        public void AlarmLoadComplete(String requestCodes) {
            loaded.add(requestCodes);
        }

        @Override
        public void AlarmLoadFail() {
            loaded.add("fail");
        }
    };

    @Before
    public void setUp() {
        // the ring manager is one per process, and each test is a new device
        ReflectionHelpers.setStaticField(AlarmRingManager.class, "instance", null);
        activity = UnityHost.start();
        alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        new AlarmPlugin();
        // sound and vibrate are on before init, so every test starts with both flags set; a test
        // that turns one off sets it back.
        AlarmPlugin.enableSound(true);
        AlarmPlugin.enableVibrate(true);
        AlarmPlugin.init();
        idle();
        AlarmPlugin.setAlarmCallbackListener(callback);
    }

    private ScheduledAlarm alarmFor(int requestCode) {
        return UnityHost.alarmFor(alarmManager, requestCode);
    }

    private static Intent intentOf(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    private static String titleOf(Intent intent) {
        Notification notification = intent.getParcelableExtra("alarmNotification");
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void eachKindOfAlarmIsScheduledAtTheTimeAskedWithItsNotificationAndFlags() {
        // the flags are read when an alarm is set and stored on it, so each toggle is undone
        // before the next kind is set: alarm 1 carries no sound, alarm 2 no vibration.
        AlarmPlugin.enableSound(false);
        AlarmPlugin.setAlarm(1, 3, 15, 0, 1, "one", "msg", "tick", "ch", "channel");
        AlarmPlugin.enableSound(true);
        AlarmPlugin.enableVibrate(false);
        AlarmPlugin.setExactAlarm(2, 10, 30, 5, 0, "two", "msg", "tick", "ch", "channel");
        AlarmPlugin.enableVibrate(true);
        AlarmPlugin.setRepeatingAlarm(3, 4, 0, 0, 0, 60000L, "three", "msg", "tick", "ch", "channel");
        AlarmPlugin.setInExactRepeatingAlarm(4, 5, 0, 0, 1, 120000L, "four", "msg", "tick", "ch", "channel");
        AlarmPlugin.setInExactPerDayRepeatingAlarm(5, 6, 45, 0, 0, "five", "msg", "tick", "ch", "channel");

        // the fifth time argument 1 adds twelve hours, so 3:15:00 is expected at the next 15:15:00
        // and alarm 4's 5:00:00 at 17:00:00; 0 leaves the hour as given.
        ScheduledAlarm one = alarmFor(1);
        assertEquals(AlarmManager.RTC_WAKEUP, one.type);
        assertAround(next(15, 15, 0).getTimeInMillis(), one.triggerAtTime);
        assertEquals("one", titleOf(intentOf(one)));
        // -1 as default makes a missing extra fail instead of reading as 0.
        assertEquals(0, intentOf(one).getIntExtra("alarmHasSound", -1));
        assertEquals(1, intentOf(one).getIntExtra("alarmHasVibrate", -1));
        assertEquals(1, intentOf(one).getIntExtra("alarmNotificationId", -1));

        ScheduledAlarm two = alarmFor(2);
        assertAround(next(10, 30, 5).getTimeInMillis(), two.triggerAtTime);
        assertEquals(1, intentOf(two).getIntExtra("alarmHasSound", -1));
        assertEquals(0, intentOf(two).getIntExtra("alarmHasVibrate", -1));

        assertAround(next(4, 0, 0).getTimeInMillis(), alarmFor(3).triggerAtTime);
        assertEquals(60000L, alarmFor(3).interval);
        assertAround(next(17, 0, 0).getTimeInMillis(), alarmFor(4).triggerAtTime);
        assertEquals(120000L, alarmFor(4).interval);
        // the default true makes a missing extra fail here.
        assertFalse(intentOf(alarmFor(4)).getBooleanExtra("onetime", true));
        assertAround(next(6, 45, 0).getTimeInMillis(), alarmFor(5).triggerAtTime);
        // no interval is passed for the per-day kind; it gets a day's interval.
        assertEquals(AlarmManager.INTERVAL_DAY, alarmFor(5).interval);
    }

    @Test
    public void setAlarmAfterDayFiresThatManyDaysAheadAtTheHourAsked() {
        // 2 days ahead at 9:20:00 with the flag 1 lands at 21:20:00 on that day.
        AlarmPlugin.setAlarmAfterDay(7, 2, 9, 20, 0, 1, "later", "msg", "tick", "ch", "channel");
        assertAround(at(2, 21, 20, 0).getTimeInMillis(), alarmFor(7).triggerAtTime);
    }

    @Test
    public void setlarmAfterDayPassesTheDayAndTimeToTheCalendarInOrder() {
        AlarmController controller = (AlarmController) activity.getFragmentManager().findFragmentByTag("notificationController");
        // the controller takes the day count after the time and the 0/1 flag, where the plugin
        // call takes it second; 7:05:00 with 0 and 3 days lands at 07:05:00 three days on.
        controller.setlarmAfterDay(8, 7, 5, 0, 0, 3, "later", "msg", "tick", false, false, "ch", "channel");
        assertAround(at(3, 7, 5, 0).getTimeInMillis(), alarmFor(8).triggerAtTime);
    }

    @Test
    public void settingAnAlarmAgainUnderTheSameIdDeliversTheNewNotification() {
        AlarmPlugin.setAlarm(9, 3, 15, 0, 1, "old title", "msg", "tick", "ch", "channel");
        // request code 9 is reused, so the scheduled intent must carry the second title, not keep
        // the first one's extras.
        AlarmPlugin.setAlarm(9, 3, 15, 0, 1, "new title", "msg", "tick", "ch", "channel");
        assertEquals("new title", titleOf(intentOf(alarmFor(9))));
    }

    @Test
    public void elapsedRealtimeAlarmIsGivenTheSameMomentOnTheBootClock() {
        AlarmPlugin.setInExactRepeatingAlarmElapseRealTimeWakeUp(10, 8, 0, 0, 0, 60000L, "boot", "msg", "tick", "ch", "channel");
        ScheduledAlarm alarm = alarmFor(10);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        // the wall-clock wait is moved onto the boot clock: if the next 08:00 is 3 h away, the
        // trigger is elapsedRealtime plus 10,800,000 ms.
        long expected = SystemClock.elapsedRealtime() + next(8, 0, 0).getTimeInMillis() - System.currentTimeMillis();
        assertAround(expected, alarm.triggerAtTime);
    }

    @Test
    public void cancelRemoveAllPlayAndStop() {
        AlarmPlugin.setAlarm(11, 3, 15, 0, 1, "a", "msg", "tick", "ch", "channel");
        AlarmPlugin.setAlarm(12, 3, 15, 0, 1, "b", "msg", "tick", "ch", "channel");
        AlarmPlugin.setAlarm(13, 3, 15, 0, 1, "c", "msg", "tick", "ch", "channel");
        AlarmPlugin.cancelAlarm(11);
        assertNull(alarmFor(11));
        assertNotNull(alarmFor(12));
        // removing everything leaves an empty saved list, so a load completes with "" rather than
        // failing as when nothing was ever saved.
        AlarmPlugin.removeAllSaveAlarm();
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
        AlarmPlugin.loadAlarms();
        assertEquals("", loaded.get(0));

        AlarmPlugin.playAlarm();
        assertEquals(AlarmService.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        AlarmPlugin.stopAlarm();
        assertEquals(AlarmService.class.getName(), shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void playAlarmRingsAndVibratesAsThePluginFlagsSay() {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // the ring volume starts at 1 so the later check shows the service raised it to the
        // maximum.
        audioManager.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
        // without media info for the default alarm tone the shadow player cannot take it as a data
        // source; 1000 is its length in ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        AlarmPlugin.playAlarm();
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();

        Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
        assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_RING), audioManager.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void aFreshControllerLoadsTheSavedRequestCodes() {
        AlarmPlugin.setAlarm(3, 3, 15, 0, 1, "a", "msg", "tick", "ch", "channel");
        AlarmPlugin.setAlarm(7, 3, 15, 0, 1, "b", "msg", "tick", "ch", "channel");
        // request code 3 is set twice but saved once, in the order first set.
        AlarmPlugin.setAlarm(3, 3, 15, 0, 1, "a again", "msg", "tick", "ch", "channel");

        // a second host start stands for a new launch; the codes must come from what was saved,
        // not from the old controller.
        UnityHost.start();
        new AlarmPlugin();
        AlarmPlugin.init();
        idle();
        AlarmPlugin.setAlarmCallbackListener(callback);
        AlarmPlugin.loadAlarms();
        assertEquals("[3, 7]", loaded.get(0));
    }

    @Test
    public void loadFailsWhenNothingWasEverSaved() {
        AlarmPlugin.loadAlarms();
        assertEquals("fail", loaded.get(0));
    }

    @Test
    public void theAlarmBroadcastStartsTheServiceWithItsExtrasAndBringsTheAppToTheFront() {
        AlarmPlugin.setAlarm(14, 3, 15, 0, 1, "ring", "msg", "tick", "ch", "channel");
        new AlarmManagerBroadcastReceiver().onReceive(activity.getApplication(), intentOf(alarmFor(14)));

        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
        assertEquals(14, service.getIntExtra("alarmNotificationId", 0));
        assertEquals(1, service.getIntExtra("alarmHasSound", 0));
        assertEquals(1, service.getIntExtra("alarmHasVibrate", 0));
        assertEquals("ring", titleOf(service));

        Intent front = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
        // an activity started from the application context has no calling task, so it needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // the wakeful receiver hands the same extras on
        new AlarmReceiver().onReceive(activity.getApplication(), intentOf(alarmFor(14)));
        service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(1, service.getIntExtra("alarmHasSound", 0));
        assertEquals(1, service.getIntExtra("alarmHasVibrate", 0));
        assertEquals("ring", titleOf(service));
    }

    @Test
    public void theServiceLoopsVibrationAndSoundInTheForegroundUntilDestroyed() {
        AlarmPlugin.setAlarm(15, 3, 15, 0, 1, "ring", "msg", "tick", "ch", "channel");
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
        // the device's alarm tone
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // the service gets alarm 15's extras, as the receiver passes them on.
        Intent intent = new Intent(activity, AlarmService.class).putExtras(intentOf(alarmFor(15)));

        ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // repeat index 0 loops the pattern from its start until cancelled.
        assertEquals(0, shadowOf(vibrator).getRepeat());
        assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_RING), audioManager.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(15, shadowOf(service.get()).getLastForegroundNotificationId());

        service.destroy();
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void theAlarmDialogStopsTheServiceAndClosesItsActivity() {
        AlarmDialogActivity dialogActivity = Robolectric.buildActivity(AlarmDialogActivity.class).setup().get();
        idle();
        assertNotNull(dialogActivity.getSupportFragmentManager().findFragmentByTag("Alarm Alert"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // the positive button both stops AlarmService and finishes the dialog activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(AlarmService.class.getName(), shadowOf(dialogActivity).getNextStoppedService().getComponent().getClassName());
        assertTrue(dialogActivity.isFinishing());
    }
}
