package com.lorvimex.androidplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorvimex.androidplugin.main.MainActivity;
import com.lorvimex.androidplugin.sql.AlarmData;
import com.lorvimex.androidplugin.sql.LocalNotificationDBHelper;
import com.lorvimex.androidplugin.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The program's start, not a test: surefire's default patterns skip this class.
 * Robolectric plays Android: it builds MainActivity as Android would, clicks the buttons named in
 * -Dclick (ids, comma separated; a dialog's button1/button2; say:words for the recognizer), and
 * prints what each click changed.
 * mvn -q test -Dtest=StartMainActivity -Dclick=vibrate,set_alarm -Dscreenshot=screen.png
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMainActivity {

    @Test
    public void start() throws Exception {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Turns CloseGuard off, so warnings about unclosed resources don't flood the printed
        // output.
        dalvik.system.CloseGuard.setEnabled(false);
        // the device: one back camera with a flash
        CameraCharacteristics flashCamera = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Flashlight looks for FLASH_INFO_AVAILABLE; without it setFlashlightOn finds no camera.
        shadowOf(flashCamera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        // Id "0" is also the camera whose torch state() reads.
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", flashCamera);
        // and a text to speech engine with its data installer
        ComponentName ttsInstaller = new ComponentName("com.example.tts", "com.example.tts.Install");
        // An implicit activity start adds CATEGORY_DEFAULT, so the filter needs it for the
        // installer to match.
        IntentFilter ttsFilter = new IntentFilter(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        ttsFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(ttsInstaller);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(ttsInstaller, ttsFilter);
        // and its user allowed the microphone at an earlier start
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);

        // setup() runs create, start, resume and visible; idle then runs what was posted that is
        // due now.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        System.out.println("== MainActivity started: " + activity.getTitle()
                + ", action bar " + (activity.getActionBar() != null ? "shown" : "missing"));
        // onCreateOptionsMenu is called by hand on a RoboMenu, to list its items.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) items.append(" ").append(menu.getItem(i).getTitle());
        System.out.println("== options menu:" + items);
        StringBuilder buttons = new StringBuilder();
        // Only buttons under uiHolder are listed; uiHolder itself is not included.
        for (View v : Utils.getAllChildrenOfView(activity.findViewById(R.id.uiHolder))) {
            if (v instanceof Button) {
                buttons.append("\n   ").append(activity.getResources().getResourceEntryName(v.getId()))
                        .append(": ").append(((Button) v).getText());
            }
        }
        System.out.println("== buttons (-Dclick=<id>,...):" + buttons);

        Map<String, String> before = state(activity);
        String click = System.getProperty("click", "");
        for (String name : click.split(",")) {
            // Empty entries, from "a,,b" or from no -Dclick at all, are skipped.
            if (name.trim().isEmpty()) continue;
            // getIdentifier answers 0 for an unknown name; findViewById is then skipped.
            int id = activity.getResources().getIdentifier(name.trim(), "id", activity.getPackageName());
            View button = id == 0 ? null : activity.findViewById(id);
            // The dialog is tried only when no activity view has that id, and its ids are looked
            // up in the android package.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (button == null && dialog != null && dialog.isShowing()) {
                // a button of the dialog on screen: button1 (positive), button2 (negative)
                id = activity.getResources().getIdentifier(name.trim(), "id", "android");
                button = id == 0 ? null : dialog.findViewById(id);
            }
            SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
            // A say: entry works only once a recognizer exists; before that it is reported as no
            // button.
            boolean say = name.trim().startsWith("say:") && recognizer != null;
            if (button == null && !say) {
                System.out.println("== no button " + name);
                continue;
            }
            // The log count before the click, so that only new entries are printed.
            int logs = ShadowLog.getLogs().size();
            if (say) {
                // the user speaks: the listening recognizer hears this phrase
                Bundle heard = new Bundle();
                heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                        new ArrayList<>(java.util.Collections.singletonList(name.trim().substring(4))));
                // The recognizer's listener gets the phrase as its single recognition result.
                shadowOf(recognizer).triggerOnResults(heard);
            } else {
                button.performClick();
            }
            // Idle, then a real 200 ms sleep for work on other threads, then idle again for what
            // that work posted back.
            idle();
            Thread.sleep(200);
            idle();
            System.out.println("== clicked " + name);
            Map<String, String> now = state(activity);
            // now is taken right after the click, after one simulated second later, so delayed
            // effects such as immerseMode's flags show up separately.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Map<String, String> after = state(activity);
            List<String> changes = new ArrayList<>();
            for (Map.Entry<String, String> e : now.entrySet()) {
                // Compared with the state left by the previous click, so each change is reported
                // once.
                if (!e.getValue().equals(before.get(e.getKey()))) changes.add(e.getKey() + ": " + e.getValue());
                String later = after.get(e.getKey());
                // Reported only when the value moved during the simulated second.
                if (later != null && !later.equals(e.getValue())) changes.add(e.getKey() + " a second later: " + later);
            }
            // Each getNext call consumes one intent, so a click reports at most one started
            // activity, one started service and one stopped service.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) changes.add("started activity: " + describe(started));
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) changes.add("started service: " + describe(service));
            Intent stopped = shadowOf(app).getNextStoppedService();
            if (stopped != null) changes.add("stopped service: " + describe(stopped));
            for (ShadowLog.LogItem item : ShadowLog.getLogs().subList(logs, ShadowLog.getLogs().size())) {
                // Keeps only tags that are bracketed, start with Main or contain Controller.
                if (item.tag.startsWith("[") || item.tag.startsWith("Main") || item.tag.contains("Controller")) {
                    changes.add("log " + item.tag + ": " + item.msg);
                }
            }
            if (changes.isEmpty()) changes.add("(no visible change: the action keeps its result to itself)");
            for (String change : changes) System.out.println("   " + change);
            // The next click compares with the state after this click's second.
            before = after;
        }

        String screenshot = System.getProperty("screenshot");
        if (screenshot != null && !screenshot.isEmpty()) {
            View decor = activity.getWindow().getDecorView();
            // createBitmap throws for a zero width or height, so this relies on the window having
            // been laid out.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(screenshot)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot written to " + screenshot);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String describe(Intent intent) {
        // A chooser carries the real intent in EXTRA_INTENT; describe recurses so that intent is
        // shown too.
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = intent.getAction() + " " + (intent.getData() == null ? "" : intent.getData() + " ")
                + (intent.getComponent() == null ? "" : intent.getComponent().getShortClassName())
                + " " + intent.getExtras();
        return inner == null ? text : text + " -> " + describe(inner);
    }

    private static Map<String, String> state(MainActivity activity) throws Exception {
        Map<String, String> state = new LinkedHashMap<>();
        // With no toast, String.valueOf gives "null", a fixed value that compares equal between
        // snapshots.
        state.put("toast", String.valueOf(ShadowToast.getTextOfLatestToast()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog stays reachable after it is dismissed, hence the showing flag.
        if (dialog != null) {
            TextView message = dialog.findViewById(android.R.id.message);
            state.put("dialog", (dialog instanceof AlertDialog ? "alert" : dialog.getClass().getSimpleName())
                    + " \"" + (message == null ? "" : message.getText()) + "\" showing " + dialog.isShowing());
        }
        StringBuilder alarms = new StringBuilder();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // The date prints in the JVM's local zone; the interval appears only for repeating
            // alarms.
            alarms.append("\n      at ").append(new java.util.Date(alarm.getTriggerAtMs()))
                    .append(alarm.getIntervalMs() > 0 ? " every " + alarm.getIntervalMs() + " ms" : "");
        }
        state.put("scheduled alarms", alarms.length() == 0 ? "none" : alarms.toString());
        StringBuilder notifications = new StringBuilder();
        for (android.app.Notification n : shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            notifications.append("\n      ").append(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE));
        }
        state.put("posted notifications", notifications.length() == 0 ? "none" : notifications.toString());
        state.put("vibrating", String.valueOf(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating()));
        state.put("system ui visibility", Integer.toHexString(activity.getWindow().getDecorView().getSystemUiVisibility()));
        // getTorchMode throws NullPointerException while the torch of "0" was never set, which
        // means it is off.
        try {
            state.put("torch on", String.valueOf(shadowOf((CameraManager) activity.getSystemService(Context.CAMERA_SERVICE)).getTorchMode("0")));
        } catch (NullPointerException neverSet) {
            state.put("torch on", "false");
        }
        state.put("music volume", String.valueOf(((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC)));
        StringBuilder rows = new StringBuilder();
        // Opens the same database the activity uses, so rows written by one click are seen by
        // later snapshots.
        for (AlarmData row : new LocalNotificationDBHelper(activity).getAllAlarms()) {
            rows.append("\n      id ").append(row.getId()).append(" ").append(row.getAlarmName())
                    .append(" request code ").append(row.getRequestCode());
        }
        state.put("SQL rows", rows.length() == 0 ? "none" : rows.toString());
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // Listening is reported only once startListening has passed an intent.
        if (recognizer != null && shadowOf(recognizer).getLastRecognizerIntent() != null) {
            state.put("speech recognizer listening", String.valueOf(shadowOf(recognizer).getLastRecognizerIntent().getExtras()));
        }
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The last spoken text stays, so this entry changes only when something new is spoken.
        if (tts != null && shadowOf(tts).getLastSpokenText() != null) {
            state.put("text to speech said", shadowOf(tts).getLastSpokenText());
        }
        return state;
    }
}
