package com.lorvimex.androidplugin.notification;

import static com.lorvimex.androidplugin.UnityHost.assertAround;
import static com.lorvimex.androidplugin.UnityHost.at;
import static com.lorvimex.androidplugin.UnityHost.idle;
import static com.lorvimex.androidplugin.UnityHost.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorvimex.androidplugin.UnityHost;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationPluginTest {
    private Activity activity;
    private AlarmManager alarmManager;
    /**
     * Callbacks are recorded in order. Index 0 is "ready" from init, so the first load result
     * lands at index 1.
     */
    private final List<String> events = new ArrayList<>();

    private final INotificationCallback callback = new INotificationCallback() {
        @Override
        public void NotificationReady() {
            events.add("ready");
        }

        @Override
        public void NotificationLoadComplete(String requestCodes) {
            events.add(requestCodes);
        }

        @Override
        public void NotificationLoadFail() {
            events.add("fail");
        }
    };

    @Before
    public void setUp() {
        start(UnityHost.start());
    }

    /**
     * UnityPlayer.currentActivity is pointed at the host before init. Each call to start adds
     * another "ready" to events.
     */
    private void start(Activity host) {
        activity = host;
        UnityPlayer.currentActivity = host;
        alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        new NotificationPlugin();
        NotificationPlugin.init();
        NotificationPlugin.setNotificationCallbackListener(callback);
        idle();
    }

    private ScheduledAlarm alarmFor(int requestCode) {
        return UnityHost.alarmFor(alarmManager, requestCode);
    }

    @Test
    public void initReportsReady() {
        assertEquals("ready", events.get(0));
    }

    @Test
    public void eachScheduleKindRegistersItsAlarmAtTheRightTime() {
        long now = System.currentTimeMillis();
        // A delay of 5 schedules the alarm 5 minutes ahead (now + 300000 ms).
        NotificationPlugin.scheduleNotification("t", "m", "k", 5, true, true, 1, "ch", "channel");
        // Hour 9 with the following 1 gives 21:50, twelve hours later.
        NotificationPlugin.scheduleSpecificNotification("t", 2, 9, 50, 0, 1, "m", "k", true, true, "ch", "channel");
        // The alarm is set for 07:30 on day offset 0 and repeats every INTERVAL_DAY.
        NotificationPlugin.scheduleEveryDay("t", 3, 7, 30, 0, 0, "m", "k", true, true, "ch", "channel");
        // This alarm is two days on at 03:00.
        NotificationPlugin.scheduleAfterDay("t", 4, 2, 3, 0, 0, 0, "m", "k", true, true, "ch", "channel");
        // An offset of 1 h 30 min gives now + 90 minutes.
        NotificationPlugin.scheduleShortTime("t", 5, 0, 1, 30, 0, "m", "k", true, true, "ch", "channel");
        // An offset of 1 month and 2 hours is checked with Calendar arithmetic, because month
        // lengths vary.
        NotificationPlugin.scheduleLongTime("t", 6, 0, 1, 0, 0, 2, 0, 0, "m", "k", true, true, "ch", "channel");

        assertAround(now + 5 * 60000L, alarmFor(1).triggerAtTime);
        assertAround(next(21, 50, 0).getTimeInMillis(), alarmFor(2).triggerAtTime);
        assertAround(at(0, 7, 30, 0).getTimeInMillis(), alarmFor(3).triggerAtTime);
        assertEquals(AlarmManager.INTERVAL_DAY, alarmFor(3).interval);
        assertAround(at(2, 3, 0, 0).getTimeInMillis(), alarmFor(4).triggerAtTime);
        assertAround(now + 90 * 60000L, alarmFor(5).triggerAtTime);
        Calendar longTime = Calendar.getInstance();
        longTime.setTimeInMillis(now);
        longTime.add(Calendar.MONTH, 1);
        longTime.add(Calendar.HOUR, 2);
        assertAround(longTime.getTimeInMillis(), alarmFor(6).triggerAtTime);
    }

    @Test
    public void cancelOneClearAllAndLoad() {
        NotificationPlugin.scheduleNotification("t", "m", "k", 5, true, true, 21, "ch", "channel");
        NotificationPlugin.scheduleNotification("t", "m", "k", 5, true, true, 22, "ch", "channel");
        NotificationPlugin.scheduleNotification("t", "m", "k", 5, true, true, 23, "ch", "channel");
        NotificationPlugin.cancelScheduledNotification(21);
        assertNull(alarmFor(21));
        NotificationPlugin.loadNotification();
        // The cancelled code 21 is absent, and the codes come back as the list string "[22, 23]".
        assertEquals("[22, 23]", events.get(1));

        // The second start adds "ready" at index 2, so the next load lands at 3. The saved codes
        // survive the new host.
        start(UnityHost.start());
        NotificationPlugin.loadNotification();
        assertEquals("[22, 23]", events.get(3));
        NotificationPlugin.clearAllScheduledNotification();
        NotificationPlugin.loadNotification();
        // After a clear the load reports an empty string, not "fail".
        assertEquals("", events.get(4));
    }

    /** A host that cancels a notification while it is still being created. */
    public static class CancelsWhileCreated extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            NotificationController controller = new NotificationController();
            getFragmentManager().beginTransaction().add(controller, "notificationController").commit();
            getFragmentManager().executePendingTransactions();
            controller.cancelScheduledNotification(24, 0);
        }
    }

    @Test
    public void aCancelBeforeTheHostIsFullyCreatedStillCancels() {
        NotificationPlugin.scheduleNotification("t", "m", "k", 5, true, true, 24, "ch", "channel");
        // Only create() runs, so the host never gets past onCreate.
        Robolectric.buildActivity(CancelsWhileCreated.class).create();
        assertNull(alarmFor(24));
    }

    @Test
    public void loadFailsWhenNothingWasEverSaved() {
        // When nothing was ever saved, the load reports "fail"; after a clear it reports "".
        NotificationPlugin.loadNotification();
        assertEquals("fail", events.get(1));
    }

    @Test
    public void thePublishedBroadcastPostsTheNotification() {
        NotificationPlugin.scheduleNotification("Title", "Text", "Ticker", 1, false, false, 31, "chan", "Channel");
        // The broadcast saved in the alarm's PendingIntent is handed to NotificationPublisher
        // directly, standing in for the alarm firing.
        Intent broadcast = shadowOf(alarmFor(31).operation).getSavedIntent();
        new NotificationPublisher().onReceive(activity, broadcast);

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted with the request code 31 as its id.
        Notification posted = shadowOf(manager).getNotification(31);
        assertNotNull(posted);
        assertEquals("Title", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("chan", posted.getChannelId());
        // Posting the notification also creates the channel "chan".
        assertNotNull(manager.getNotificationChannel("chan"));
    }

    @Test
    public void isOpenUsingNotificationTellsHowTheActivityWasOpened() {
        // A plain start gives 0. A start intent with isOpenByNotification=1 gives 1.
        assertEquals(0, NotificationPlugin.isOpenUsingNotification());

        Intent fromNotification = new Intent().putExtra("isOpenByNotification", 1);
        start(Robolectric.buildActivity(Activity.class, fromNotification).setup().get());
        assertEquals(1, NotificationPlugin.isOpenUsingNotification());
        assertTrue(events.contains("ready"));
    }
}
