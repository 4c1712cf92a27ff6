package com.lorvimex.androidplugin;

import static com.lorvimex.androidplugin.UnityHost.idle;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import com.lorvimex.androidplugin.alarm.AlarmPlugin;
import com.lorvimex.androidplugin.alarm.AlarmRingManager;
import com.lorvimex.androidplugin.alarm.AlarmService;
import com.lorvimex.androidplugin.alarm.IAlarmCallback;
import com.lorvimex.androidplugin.gps.GPSPlugin;
import com.lorvimex.androidplugin.gps.IGPS;
import com.lorvimex.androidplugin.internetchecker.IInternetCallback;
import com.lorvimex.androidplugin.internetchecker.InternetPlugin;
import com.lorvimex.androidplugin.mediaScanner.IMediaScannerCallback;
import com.lorvimex.androidplugin.mediaScanner.MediaScannerPlugin;
import com.lorvimex.androidplugin.mediaScanner.MediaScannerPluginTest;
import com.lorvimex.androidplugin.notification.INotificationCallback;
import com.lorvimex.androidplugin.notification.NotificationPlugin;
import com.lorvimex.androidplugin.sharedpref.SharedPrefPlugin;
import com.lorvimex.androidplugin.speech.ISpeech;
import com.lorvimex.androidplugin.speech.SpeechPlugin;
import com.lorvimex.androidplugin.time.TimePlugin;
import com.lorvimex.androidplugin.tts.TTSCallback;
import com.lorvimex.androidplugin.tts.TextToSpeechPlugin;
import com.lorvimex.androidplugin.utils.UtilsPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Plays Unity's part, not a test (surefire's default patterns skip it):
 * mvn -q test -Dtest=UnityExample
 * Unity calls the plugins from its own thread; here the calls come from the UI thread, where
 * runOnUiThread runs them at once, except the internet check, which shows Unity's thread.
 * Robolectric plays the device.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    private static void print(String line) {
        System.out.println(line);
    }

    @Test
    public void playUnity() throws Exception {
        // Every plugin below reaches the activity through UnityPlayer.currentActivity, so start
        // must come before the first init.
        Activity activity = UnityHost.start();
        print("== UnityPlayer.currentActivity = " + activity);
        // the player allowed the microphone, the camera and the storage when the game asked
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Alarm
        new AlarmPlugin();
        AlarmPlugin.SetDebug(0);
        AlarmPlugin.init();
        idle();
        AlarmPlugin.setAlarmCallbackListener(new IAlarmCallback() {
            public void AlarmLoadComplete(String requestCodes) {
                print("[Alarm] AlarmLoadComplete " + requestCodes);
            }

            public void AlarmLoadFail() {
                print("[Alarm] AlarmLoadFail");
            }
        });
        AlarmPlugin.setAlarm(1, 7, 30, 0, 0, "Wake up", "It is 7:30", "alarm", "alarms", "Alarms");
        AlarmPlugin.loadAlarms();
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            print("[Alarm] scheduled at " + new Date(alarm.getTriggerAtMs()));
        }
        // the device's alarm tone
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        AlarmPlugin.playAlarm();
        // Android runs the service that playAlarm started
        Intent ring = shadowOf(activity.getApplication()).getNextStartedService();
        ServiceController<AlarmService> alarmService = Robolectric.buildService(AlarmService.class, ring).create().startCommand(0, 1);
        // This reads the private field named "ringtone" by reflection, so renaming that field in
        // AlarmRingManager breaks the run.
        print("[Alarm] playAlarm: vibrating " + shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating()
                + ", alarm tone playing " + ((Ringtone) ReflectionHelpers.getField(AlarmRingManager.getInstance(), "ringtone")).isPlaying());
        AlarmPlugin.stopAlarm();
        // The service is destroyed only after stopAlarm, as Android would do once the alarm is
        // stopped.
        alarmService.destroy();

        // Notification
        new NotificationPlugin();
        NotificationPlugin.SetDebug(0);
        NotificationPlugin.init();
        NotificationPlugin.setNotificationCallbackListener(new INotificationCallback() {
            public void NotificationReady() {
                print("[Notification] NotificationReady");
            }

            public void NotificationLoadComplete(String requestCodes) {
                print("[Notification] NotificationLoadComplete " + requestCodes);
            }

            public void NotificationLoadFail() {
                print("[Notification] NotificationLoadFail");
            }
        });
        idle();
        NotificationPlugin.scheduleNotification("Come back", "Your crops are ready", "crops", 10, true, true, 2, "game", "Game");
        NotificationPlugin.loadNotification();
        // 2 is the request code passed to scheduleNotification just above. If no alarm carries it,
        // this is null and the next line throws.
        ShadowAlarmManager.ScheduledAlarm notificationAlarm = UnityHost.alarmFor(alarmManager, 2);
        print("[Notification] scheduled at " + new Date(notificationAlarm.getTriggerAtMs()) + "; the alarm goes off now");
        // This fires the PendingIntent at once instead of moving the clock to the trigger time.
        // The broadcast is only delivered when idle runs the main looper.
        notificationAlarm.operation.send();
        idle();
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(notificationManager).getAllNotifications()) {
            print("[Notification] posted \"" + n.extras.getString(Notification.EXTRA_TITLE) + "\": "
                    + n.extras.getString(Notification.EXTRA_TEXT) + " on channel " + n.getChannelId());
        }

        // Text to speech
        new TextToSpeechPlugin();
        TextToSpeechPlugin.SetDebug(0);
        TextToSpeechPlugin.init();
        idle();
        TextToSpeechPlugin.setTextToSpeechCallbackListener(new TTSCallback() {
            public void Init(int status) {
                print("[TTS] Init " + status);
            }

            public void onStartSpeech(String utteranceId) {
                print("[TTS] onStartSpeech " + utteranceId);
            }

            public void onErrorSpeech(String utteranceId) {
                print("[TTS] onErrorSpeech " + utteranceId);
            }

            public void onDoneSpeech(String utteranceId) {
                print("[TTS] onDoneSpeech " + utteranceId);
            }

            public void onGetLocaleCountry(String localeCountry) {
                // Math.min keeps a string shorter than 40 characters from throwing. "..." is
                // appended even when nothing was cut.
                print("[TTS] onGetLocaleCountry " + localeCountry.substring(0, Math.min(40, localeCountry.length())) + "...");
            }

            public void onSetLocale(int status) {
                print("[TTS] onSetLocale " + status);
            }
        });
        TextToSpeechPlugin.startTTSEngine(null);
        // This takes the newest engine, so it must follow startTTSEngine with no other
        // TextToSpeech built in between.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Robolectric's engine never reports initialisation by itself. Without this SUCCESS the
        // plugin's Init callback never fires, and the locale and speak calls run against an engine
        // that has not reported ready.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        TextToSpeechPlugin.getAvailableLocale();
        TextToSpeechPlugin.speakOut("Hello from Unity", "greeting");
        print("[TTS] the engine speaks \"" + shadowOf(tts).getLastSpokenText() + "\"");

        // Speech recognition
        new SpeechPlugin();
        SpeechPlugin.SetDebug(0);
        SpeechPlugin.init();
        idle();
        SpeechPlugin.setSpeechEventListener(new ISpeech() {
            public void ReadyForSpeech(String msg) {
                print("[Speech] " + msg);
            }

            public void BeginningOfSpeech(String msg) {
                print("[Speech] " + msg);
            }

            public void EndOfSpeech(String msg) {
                print("[Speech] " + msg);
            }

            public void Error(int index) {
                print("[Speech] Error " + index);
            }

            public void Results(String msg) {
                print("[Speech] Results " + msg);
            }

            public void PartialResults(String msg) {
                print("[Speech] PartialResults " + msg);
            }

            public void ShowExtraSupportedLanguage(String msg) {
                print("[Speech] ShowExtraSupportedLanguage " + msg);
            }
        });
        SpeechPlugin.startListening(3);
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("open the door", "open the drawer")));
        print("[Speech] the user speaks");
        // The latest recognizer is the one startListening made. The bundle carries two candidates
        // in recognition order.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        idle();

        // GPS
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        new GPSPlugin();
        GPSPlugin.SetDebug(0);
        GPSPlugin.initGPS(1000, 0);
        GPSPlugin.setLocationChangeListener(new IGPS() {
            public void LocationChange(double latitude, double longitude) {
                print("[GPS] LocationChange " + latitude + "," + longitude);
            }

            public void LocationChangeInformation(String information) {
                print("[GPS] LocationChangeInformation " + information);
            }

            public void GetLocationComplete(double latitude, double longitude) {
                print("[GPS] GetLocationComplete " + latitude + "," + longitude);
            }

            public void GetLocationCompleteInformation(String information) {
                print("[GPS] GetLocationCompleteInformation " + information);
            }

            public void GetLocationFail() {
                print("[GPS] GetLocationFail");
            }

            public void EnableGPS(String state) {
                print("[GPS] EnableGPS " + state);
            }

            public void NmeaReceived(long timestamp, String nmea) {
                print("[GPS] NmeaReceived " + nmea);
            }
        });
        ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        GPSPlugin.startGPS();
        Location berlin = new Location(LocationManager.NETWORK_PROVIDER);
        berlin.setLatitude(52.52);
        berlin.setLongitude(13.405);
        berlin.setTime(System.currentTimeMillis());
        print("[GPS] the device moves to Berlin");
        // The same fix goes to every provider, so it arrives whichever provider the plugin listens
        // to.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            locations.simulateLocation(provider, berlin);
        }
        idle();
        print("[GPS] checkGPS " + GPSPlugin.checkGPS() + ", getLocation " + GPSPlugin.getLocation());
        // This moves the looper clock on two seconds, so Paris comes later than Berlin. Paris
        // copies Berlin's wall time, so only its elapsed-realtime stamp shows it as newer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location paris = new Location(berlin);
        paris.setLatitude(48.857);
        paris.setLongitude(2.352);
        paris.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        print("[GPS] the device moves on to Paris");
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            locations.simulateLocation(provider, paris);
        }
        idle();
        print("[GPS] getLatitude " + GPSPlugin.getLatitude() + ", getLongitude " + GPSPlugin.getLongitude());
        locations.simulateNmeaMessage("$GPGGA,123519,4851.42,N,00221.12,E", System.currentTimeMillis());
        idle();

        // Media scanner, with a media provider standing in for the device's
        Robolectric.setupContentProvider(MediaScannerPluginTest.MediaProvider.class, MediaStore.AUTHORITY);
        new MediaScannerPlugin();
        MediaScannerPlugin.SetDebug(0);
        MediaScannerPlugin.init();
        idle();
        MediaScannerPlugin.setCallbackListener(new IMediaScannerCallback() {
            public void ScanStarted() {
                print("[MediaScanner] ScanStarted");
            }

            public void ScanComplete() {
                print("[MediaScanner] ScanComplete");
            }
        });
        MediaScannerPlugin.scan("/sdcard/DCIM/screenshot.png", "image/png");
        // This is a real-time wait, not idle. It leaves room for the scan callbacks to print
        // before the next section, and nothing checks that they did.
        Thread.sleep(1000);

        // Time
        new TimePlugin();
        TimePlugin.SetDebug(0);
        print("[Time] getTime " + TimePlugin.getTime() + ", getAmOrPm " + TimePlugin.getAmOrPm());

        // Shared preferences
        new SharedPrefPlugin();
        SharedPrefPlugin.SetDebug(0);
        SharedPrefPlugin.init();
        idle();
        SharedPrefPlugin.saveInt("save", "level", 7);
        SharedPrefPlugin.saveString("save", "player", "Ana");
        // Both values are read back from the same "save" file they were just written to.
        print("[SharedPref] saved and reloaded level " + SharedPrefPlugin.loadInt("save", "level")
                + ", player " + SharedPrefPlugin.loadString("save", "player"));

        // Internet
        new InternetPlugin();
        InternetPlugin.SetDebug(0);
        InternetPlugin.init();
        idle();
        InternetPlugin.setInternetCallbackListener(new IInternetCallback() {
            public void InternetStateChange(boolean isConnected) {
                print("[Internet] InternetStateChange " + isConnected);
            }

            public void ScanWifiComplete(String ssids) {
                print("[Internet] ScanWifiComplete " + ssids);
            }
        });
        InternetPlugin.registerEvent();
        print("[Internet] checkInternet " + InternetPlugin.checkInternet() + ", isWifiConnected " + InternetPlugin.isWifiConnected()
                + ", isMobileConnected " + InternetPlugin.isMobileConnected());
        InternetPlugin.scanWifi();
        idle();
        // This pairs with registerEvent, so the receiver does not outlive the section.
        InternetPlugin.unRegisterEvent();

        // Utils
        new UtilsPlugin();
        // with debug on
        print("[Utils] hasActiveInternetConnection " + UnityHost.fromUnityThread(UtilsPlugin::hasActiveInternetConnection)
                + ", toast " + ShadowToast.getTextOfLatestToast());
        UtilsPlugin.SetDebug(0);
        idle();
        // This relies on the storage permissions granted at the start and on the storage that
        // freshStorage gave this run.
        print("[Utils] createRootFolder " + UtilsPlugin.createRootFolder("UnityExample"));
        print("[Utils] getPackageId " + UtilsPlugin.getPackageId() + ", getAndroidVersion " + UtilsPlugin.getAndroidVersion());
    }
}
