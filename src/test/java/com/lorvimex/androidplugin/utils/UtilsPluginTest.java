package com.lorvimex.androidplugin.utils;

import static com.lorvimex.androidplugin.UnityHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;

import com.lorvimex.androidplugin.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UtilsPluginTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = UnityHost.start();
        new UtilsPlugin();
    }

    @Test
    public void foldersAreCreatedWhereTheirCodeSays() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals(root, UtilsPlugin.getExternalStorageDirectory());
        String dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        String pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        assertEquals(dcim, UtilsPlugin.getDCIMPath());
        assertEquals(pictures, UtilsPlugin.getPicturePath());

        // The second argument picks the base folder: 0 is the storage root, 1 is DCIM, 2 is
        // Pictures, and an unlisted value such as 9 is the app's internal files directory.
        assertEquals(root + "/game", UtilsPlugin.createFolder("game", 0));
        assertEquals(dcim + "/game", UtilsPlugin.createFolder("game", 1));
        assertEquals(pictures + "/game", UtilsPlugin.createFolder("game", 2));
        assertEquals(new File(activity.getFilesDir(), "game").getAbsolutePath(), UtilsPlugin.createFolder("game", 9));
        // createRootFolder gives the same path as createFolder with base 0.
        assertEquals(root + "/saves", UtilsPlugin.createRootFolder("saves"));
        String any = UtilsPlugin.createAnyFolder(root + "/saves", "slot1");
        assertTrue(new File(any).isDirectory());
        // writeNoMediaFile creates the file and returns its path. Media scanners skip any folder
        // that holds it.
        assertEquals(any + "/.nomedia", UtilsPlugin.writeNoMediaFile(any));
        assertTrue(new File(any, ".nomedia").isFile());
    }

    @Test
    public void imagesRoundTripThroughBase64AndAreDeletedByPathOrKey() {
        String folder = UtilsPlugin.createRootFolder("shots");
        // Any bytes will do here. The save and read calls are checked only for a byte-exact round
        // trip.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, 3};
        String base64 = Base64.encodeToString(png, Base64.NO_WRAP);
        String first = UtilsPlugin.saveImageBase64(base64, folder + "/shot_1.png");
        UtilsPlugin.saveImageByte(png, folder + "/shot_2.png");
        UtilsPlugin.saveImageByte(png, folder + "/other.png");
        assertEquals(base64, UtilsPlugin.getImageBase64(first));
        assertEquals(base64, UtilsPlugin.getImageBase64(folder + "/shot_2.png"));
        // getImageBase64 encodes without line breaks, matching NO_WRAP. A missing file gives an
        // empty string.
        assertEquals("", UtilsPlugin.getImageBase64(folder + "/missing.png"));

        // deleteFile returns 1 when it removed a file and 0 when there was nothing to remove.
        assertEquals(1, UtilsPlugin.deleteFile(folder + "/other.png"));
        assertEquals(0, UtilsPlugin.deleteFile(folder + "/other.png"));
        assertEquals(0, UtilsPlugin.findAndDeleteFile(folder, "nothing"));
        // Every file whose name matches the key is deleted, and the count is returned. Here that
        // is shot_1 and shot_2, not other.png.
        assertEquals(2, UtilsPlugin.findAndDeleteFile(folder, "shot_"));
        assertEquals(0, new File(folder).listFiles().length);
    }

    @Test
    public void musicVolumeThroughAudioManagerController() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Raising the volume past the stream maximum stops at the maximum.
        UtilsPlugin.increaseMusicVolumeByValue(max + 10);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        UtilsPlugin.decreaseMusicVolumeByValue(4);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        UtilsPlugin.muteBeep();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Unmuting restores the level held before the mute, here 4.
        UtilsPlugin.unMuteBeep();
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // asking for the volume while muted keeps the level to restore
        AudioManagerController volumes = new AudioManagerController(activity);
        volumes.muteMusicStreamVolume();
        assertEquals(0, volumes.getCurrentMusicVolume());
        volumes.unMuteMusicStreamVolume();
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Without a value, the volume moves by one step.
        UtilsPlugin.increaseMusicVolume();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        UtilsPlugin.decreaseMusicVolume();
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void immersiveModeAfterItsDelayAndBackAndTheLockScreen() {
        View decor = activity.getWindow().getDecorView();
        // The flags are applied only after the given delay, so nothing has changed until the
        // looper runs 500 ms.
        UtilsPlugin.immersiveOn(500);
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        assertEquals(flags, decor.getSystemUiVisibility() & flags);
        // immersiveOff clears all three flags.
        UtilsPlugin.immersiveOff();
        assertEquals(0, decor.getSystemUiVisibility() & flags);

        UtilsPlugin.unLockScreen();
        int lockFlags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        // unLockScreen sets the show-when-locked, turn-screen-on and dismiss-keyguard window
        // flags.
        assertEquals(lockFlags, activity.getWindow().getAttributes().flags & lockFlags);
    }

    @Test
    public void dialogsAndUrls() {
        // A string that is not a URL shows no dialog at all.
        UtilsPlugin.showRatePopup("Rate", "Like it?", "not a url");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        UtilsPlugin.showRatePopup("Rate", "Like it?", "https://example.com/app");
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Like it?", shadowOf(rate).getMessage().toString());
        // The positive button opens the URL with ACTION_VIEW. idle() runs the start it posts.
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("https://example.com/app", viewer.getDataString());

        UtilsPlugin.showNativePopup("Hello", "World");
        assertEquals("World", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        UtilsPlugin.showNativeLoading("Loading", false);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // hideNativeLoading dismisses the loading dialog shown before it.
        UtilsPlugin.hideNativeLoading();
        assertFalse(loading.isShowing());

        UtilsPlugin.openUrl("https://example.com/help");
        assertEquals("https://example.com/help", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void internetCheckAndAlwaysFinishSetting() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The check is made once from the thread fromUnityThread provides, and once directly on
        // the test thread.
        assertTrue(UnityHost.fromUnityThread(UtilsPlugin::hasActiveInternetConnection));
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network, the result is false.
        assertFalse(UtilsPlugin.hasActiveInternetConnection());

        // The setting reads 0 until it is set, and the value set is read back unchanged.
        assertEquals(0, UtilsPlugin.getAlwaysFinishActivity());
        UtilsPlugin.setAlwaysFinishActivity(1);
        assertEquals(1, UtilsPlugin.getAlwaysFinishActivity());
    }
}
