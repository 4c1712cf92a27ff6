package com.lorvimex.androidplugin.main;

import static com.lorvimex.androidplugin.UnityHost.assertAround;
import static com.lorvimex.androidplugin.UnityHost.idle;
import static com.lorvimex.androidplugin.UnityHost.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.VideoView;

import com.lorvimex.androidplugin.R;
import com.lorvimex.androidplugin.alarm.AlarmService;
import com.lorvimex.androidplugin.sql.AlarmData;
import com.lorvimex.androidplugin.sql.LocalNotificationDBHelper;
import com.lorvimex.androidplugin.utils.Utils;
import com.lorvimex.androidplugin.videoplayer.VideoPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each test gets a fresh simulated device and a fresh MainActivity, built in setUp.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        // A camera "0" with a flash is registered before the activity is built, so the flashlight
        // test can read getTorchMode("0") afterwards.
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf((CameraManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE)).addCamera("0", flash);
        com.lorvimex.androidplugin.UnityHost.freshStorage();
        // the user allowed the microphone at an earlier start
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // The activity is built only after the microphone grant, so its first start finds
        // RECORD_AUDIO allowed. The denied start is covered by
        // theSpeechTestSpeaksBackAfterAFirstStartsMicrophoneGrant.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /**
     * Clicks the view with this id, then idles, so work a handler posts has run before the caller
     * asserts.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Returns the alarms the AlarmManager holds now; cancelled alarms are no longer in this list.
     */
    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void everyButtonUnderUiHolderHasItsAction() {
        int buttons = 0;
        for (View v : Utils.getAllChildrenOfView(activity.findViewById(R.id.uiHolder))) {
            if (v instanceof android.widget.Button) {
                assertTrue(v.hasOnClickListeners());
                buttons++;
            }
        }
        // 22 is the number of Buttons under uiHolder. Adding or removing a button changes it, and
        // each one must have a click listener.
        assertEquals(22, buttons);
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
    }

    @Test
    public void aRecreatedHarnessHoldsEachControllerOnce() {
        org.robolectric.android.controller.ActivityController<MainActivity> harness = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Equal fragment counts before and after recreate mean recreating adds no second copy of
        // any controller fragment.
        int fragments = harness.get().getFragmentManager().getFragments().size();
        harness.recreate();
        idle();
        assertEquals(fragments, harness.get().getFragmentManager().getFragments().size());
    }

    @Test
    public void vibrateImmersiveAndFlashlight() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        click(R.id.vibrate);
        assertTrue(shadowOf(vibrator).isVibrating());
        // A first click vibrates for 400 ms and a second click stops it, so the button toggles.
        assertEquals(400, shadowOf(vibrator).getMilliseconds());
        click(R.id.vibrate);
        assertFalse(shadowOf(vibrator).isVibrating());
        click(R.id.vibrate_pattern);
        // A repeat index of 0 loops the pattern from its start until the next click stops it.
        assertEquals(0, shadowOf(vibrator).getRepeat());
        click(R.id.vibrate_pattern);
        assertFalse(shadowOf(vibrator).isVibrating());

        View decor = activity.getWindow().getDecorView();
        click(R.id.immersive_mode);
        // The main looper is run 500 ms ahead before the sticky flag is checked. Checking straight
        // after the click would assume the flag is set at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        click(R.id.immersive_mode);
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        click(R.id.flashlight);
        assertTrue(shadowOf((CameraManager) activity.getSystemService(Context.CAMERA_SERVICE)).getTorchMode("0"));
    }

    @Test
    public void playVideoOpensThePlayerOnTheRawClip() {
        click(R.id.play_video);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The extra names the raw clip; the player turns it into an android.resource URI for
        // R.raw.kitkat.
        assertEquals("kitkat", intent.getStringExtra("videoName"));

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        VideoView video = null;
        for (View v : Utils.getAllChildrenOfView(player.getWindow().getDecorView())) {
            if (v instanceof VideoView) video = (VideoView) v;
        }
        assertEquals(Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.kitkat).toString(),
                shadowOf(video).getVideoURIString());
        // The loading dialog stays up until the video reports prepared, and the test fires
        // onPrepared by hand.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertFalse(loading.isShowing());
    }

    @Test
    public void alarmButtonsScheduleStopAndCancel() {
        click(R.id.set_alarm);
        assertEquals(1, alarms().size());
        // The alarm is expected at the next 15:15:00 and repeats every 120000 ms (2 minutes).
        // assertAround allows for the time spent between the click and the check.
        assertAround(next(15, 15, 0).getTimeInMillis(), alarms().get(0).getTriggerAtMs());
        assertEquals(120000L, alarms().get(0).getIntervalMs());
        click(R.id.stop_alarm);
        // stop_alarm only stops AlarmService and leaves the alarm in place; cancel_alarm is what
        // empties the list.
        assertEquals(AlarmService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        click(R.id.cancel_alarm);
        assertTrue(alarms().isEmpty());

        click(R.id.test_notifications);
        // test_notifications schedules 12 alarms at once.
        assertEquals(12, alarms().size());
    }

    @Test
    public void sqlButtonsSaveUpdateAndDeleteTheRow() {
        LocalNotificationDBHelper db = new LocalNotificationDBHelper(activity);
        click(R.id.save_sql);
        AlarmData row = db.getAlarmByRequestCode("100005");
        assertEquals("alarm_5", row.getAlarmName());
        long start = Long.parseLong(row.getStartTime());
        long ahead = Long.parseLong(row.getTargetTime()) - start;
        // The target is stored 30 s after the start. The upper bound of 30100 ms allows for the
        // clock moving between the two readings.
        assertTrue(String.valueOf(ahead), ahead >= 30000L && ahead < 30100L);
        // check_sql and get_sql need only to run without throwing.
        click(R.id.check_sql);
        click(R.id.get_sql);
        click(R.id.update_sql);
        assertEquals("JustUpdated", db.getAlarmByRequestCode("100005").getAlarmName());
        click(R.id.delete_sql);
        assertNull(db.getAlarmByRequestCode("100005"));
    }

    @Test
    public void shareSpeechVolumeAndDeviceButtons() throws Exception {
        click(R.id.share_image);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertNotNull(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        click(R.id.speech_recognition);
        // The private field is read by name, so renaming it breaks this test.
        SpeechRecognizer own = ReflectionHelpers.getField(activity, "speechRecognizer");
        assertEquals(5, shadowOf(own).getLastRecognizerIntent().getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));
        assertEquals("[speech recognition]: startListening", ShadowToast.getTextOfLatestToast());
        click(R.id.speech_listening);
        assertEquals(5, shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent()
                .getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        click(R.id.speech_volume);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(R.id.tts_locales);
        click(R.id.sim_serial);

        // The advertising id is reported through the DeviceInfoController log and idling does not
        // wait for it. The loop polls up to 100 times, 100 ms apart, about 10 s in all.
        click(R.id.advertising_id);
        boolean answered = false;
        for (int i = 0; i < 100 && !answered; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DeviceInfoController")) {
                answered |= item.msg.startsWith("getAdvertisingId");
            }
            Thread.sleep(100);
        }
        assertTrue(answered);
    }

    @Test
    public void theRateButtonOpensTheStorePage() {
        click(R.id.rate_popup);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("rate us please!", shadowOf(rate).getMessage().toString());
        // The positive button opens the store page with ACTION_VIEW.
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.prettypet.google.prettycalc", store.getDataString());
    }

    @Test
    public void theSpeechTestSpeaksTheFirstResultRecognised() {
        assertTheSpeechTestSpeaksBackWhatItHears();
    }

    @Test
    public void theSpeechTestSpeaksBackAfterAFirstStartsMicrophoneGrant() {
        // The denied start builds a second activity, which asks for the microphone on its first
        // start.
        shadowOf(activity.getApplication()).denyPermissions(android.Manifest.permission.RECORD_AUDIO);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // the user allows what the first start asked for
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(android.Manifest.permission.RECORD_AUDIO));
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        // A zero-filled array means every entry is PERMISSION_GRANTED, whose value is 0.
        int[] granted = new int[asked.requestedPermissions.length];
        // The result is delivered by hand with the recorded request code, so the activity can
        // match it to its request.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        assertTheSpeechTestSpeaksBackWhatItHears();
    }

    /**
     * This check is shared by both speech tests: after a result arrives, text-to-speech must speak
     * the first hypothesis.
     */
    private void assertTheSpeechTestSpeaksBackWhatItHears() {
        // a TTS engine's data installer on the device
        ComponentName installer = new ComponentName("com.example.tts", "com.example.tts.Install");
        // An activity answering ACTION_INSTALL_TTS_DATA is registered, so that intent resolves on
        // the simulated device.
        IntentFilter filter = new IntentFilter(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(installer, filter);

        click(R.id.speech_listening);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("open the door", "open the drawer")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        idle();
        // Only the first hypothesis is spoken; "open the drawer" is not.
        assertEquals("open the door", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void theSpeechListenerShowsAndLogsResultsAndIgnoresAnEmptyList() {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("a", "b", "c")));
        activity.onResults(results);
        assertEquals("[speech recognition got text]: a", ShadowToast.getTextOfLatestToast());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("[speech recognition]");
        // The log line gives "[1]" with no colon and every later entry as "[n]: text"; this
        // assertion pins the exact format.
        assertEquals("onResults: [1]a[2]: b[3]: c", logs.get(logs.size() - 1).msg);

        int toasts = ShadowToast.shownToastCount();
        // An empty result list must show no toast, so the toast count stays the same.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>());
        activity.onResults(results);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
