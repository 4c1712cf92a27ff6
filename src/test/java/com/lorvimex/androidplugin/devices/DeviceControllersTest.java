package com.lorvimex.androidplugin.devices;

import static com.lorvimex.androidplugin.UnityHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.lorvimex.androidplugin.UnityHost;
import com.lorvimex.androidplugin.audiorecorder.MicRecorder;
import com.lorvimex.androidplugin.deviceinfo.DeviceInfoController;
import com.lorvimex.androidplugin.flashlight.Flashlight;
import com.lorvimex.androidplugin.shareintent.ShareIntentController;
import com.lorvimex.androidplugin.vibrator.VibratorController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/**
 * the controllers are built on a fresh host activity and checked through Robolectric shadows of
 * the system services they use.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceControllersTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = UnityHost.start();
    }

    /**
     * the fragment is committed under its simple class name and idle runs the commit, so it is
     * attached before the caller uses it.
     */
    private <T extends Fragment> T add(T fragment) {
        activity.getFragmentManager().beginTransaction().add(fragment, fragment.getClass().getSimpleName()).commit();
        idle();
        return fragment;
    }

    /**
     * registers a camera under id whose characteristics say whether it has a flash.
     */
    private void camera(String id, boolean hasFlash) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, hasFlash);
        shadowOf((CameraManager) activity.getSystemService(Context.CAMERA_SERVICE)).addCamera(id, characteristics);
    }

    @Test
    public void theRecorderIsSetUpOnItsFileAndReleased() {
        MicRecorder recorder = new MicRecorder(activity);
        // "audio/" and "audio" give the same layout: take1 lands at filesDir/audio/take1, take2 at
        // external storage/audio/take2, where the folder is created.
        recorder.initAudioRecorder("audio/", "take1", false);
        // reads the private field mediaRecorder; renaming it breaks this test.
        ShadowMediaRecorder shadow = shadowOf((MediaRecorder) ReflectionHelpers.getField(recorder, "mediaRecorder"));
        assertEquals(new File(activity.getFilesDir(), "audio/take1").getAbsolutePath(), shadow.getOutputPath());
        assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
        assertEquals(ShadowMediaRecorder.STATE_PREPARED, shadow.getState());
        recorder.releaseAudio();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());

        recorder.initAudioRecorder("audio", "take2", true);
        MediaRecorder external = ReflectionHelpers.getField(recorder, "mediaRecorder");
        assertEquals(new File(Environment.getExternalStorageDirectory(), "audio/take2").getAbsolutePath(), shadowOf(external).getOutputPath());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "audio").isDirectory());
    }

    @Test
    public void shareIntentsCarrySubjectTextAndLinkOrStream() {
        ShareIntentController share = new ShareIntentController(activity);
        share.shareURL("Look", "my score", "https://example.com/s/1");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Look", text.getStringExtra(Intent.EXTRA_SUBJECT));
        // the text is the message, a space and the link.
        assertEquals("my score https://example.com/s/1", text.getStringExtra(Intent.EXTRA_TEXT));

        String image = new File(Environment.getExternalStorageDirectory(), "DCIM/test/coin.png").getAbsolutePath();
        share.shareImage("Mine", "very smile", image);
        Intent stream = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", stream.getType());
        assertEquals("very smile", stream.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = stream.getParcelableExtra(Intent.EXTRA_STREAM);
        // a file under external storage is shared through the app's file provider, its path kept
        // after the "external" root.
        assertEquals("content://com.lorvimex.androidplugin.fileprovider/external/DCIM/test/coin.png", uri.toString());
        // without the read grant the receiving app cannot open the content URI.
        assertTrue((stream.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void theTorchOfTheFirstFlashCameraGoesOn() {
        // this first call runs with no cameras at all and must not throw; the torch then goes to
        // camera 1, the only one with a flash.
        add(new Flashlight()).setFlashlightOn();
        camera("0", false);
        camera("1", true);
        Flashlight flashlight = add(new Flashlight());
        flashlight.setFlashlightOn();
        CameraManager cameras = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        assertTrue(shadowOf(cameras).getTorchMode("1"));
    }

    @Test
    public void simSerialNeedsThePhoneStatePermission() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimSerialNumber("8901260");
        DeviceInfoController deviceInfo = add(new DeviceInfoController());
        // without the phone-state permission the serial is "" rather than an exception.
        shadowOf(telephony).setReadPhoneStatePermission(false);
        assertEquals("", deviceInfo.getTelephonySimSerialNumber());
        shadowOf(telephony).setReadPhoneStatePermission(true);
        assertEquals("8901260", deviceInfo.getTelephonySimSerialNumber());
    }

    @Test
    public void theAdvertisingIdIsEmptyWithoutPlayServices() throws Exception {
        DeviceInfoController deviceInfo = add(new DeviceInfoController());
        AtomicReference<String> id = new AtomicReference<>();
        // the id is fetched off the main thread, and the join is capped at 10 s so a hang fails
        // the test instead of blocking it.
        Thread thread = new Thread(() -> id.set(deviceInfo.getAdvertisingId()));
        thread.start();
        thread.join(10000);
        assertEquals("", id.get());
    }

    @Test
    public void vibratePatternLoopsUntilStoppedAndTheVibratorIsChecked() {
        VibratorController vibratorController = add(new VibratorController());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // wait 0 ms, vibrate 100 ms, pause 1000 ms; repeat index 0 loops it until stopVibrate.
        vibratorController.vibratePattern(new long[]{0, 100, 1000});
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(0, shadowOf(vibrator).getRepeat());
        assertEquals(1000, shadowOf(vibrator).getPattern()[2]);
        vibratorController.stopVibrate();
        assertFalse(shadowOf(vibrator).isVibrating());
        assertFalse(vibratorController.isVibrating);

        // checkVibrator follows whether the device has a vibrator.
        assertTrue(vibratorController.checkVibrator());
        shadowOf(vibrator).setHasVibrator(false);
        assertFalse(vibratorController.checkVibrator());
    }
}
