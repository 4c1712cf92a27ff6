package com.lorvimex.androidplugin.mediaScanner;

import static com.lorvimex.androidplugin.UnityHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.lorvimex.androidplugin.DeviceProvider;
import com.lorvimex.androidplugin.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A host activity is started with UnityHost.start, and the static plugin API is then called the
 * way Unity calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaScannerPluginTest {

    /** The device's media provider: it records the scanned paths. */
    public static class MediaProvider extends DeviceProvider {
        /**
         * The list is static and nothing here clears it, so entries from one test remain in the
         * other. It is copy-on-write because the scan's call may come from another thread.
         */
        static final List<String> scanned = new CopyOnWriteArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned.add(arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + scanned.size()));
            return out;
        }
    }

    @Test
    public void aScanReportsStartedAndComplete() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Activity activity = UnityHost.start();
        // the user has allowed the camera and the storage
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The instance is built before init(); keep this order.
        new MediaScannerPlugin();
        // called straight after init, as Unity may
        MediaScannerPlugin.init();
        List<String> events = new CopyOnWriteArrayList<>();
        // The scan completes off the test thread, so the latch waits up to 10 s for ScanComplete
        // instead of idling.
        CountDownLatch done = new CountDownLatch(1);
        MediaScannerPlugin.setCallbackListener(new IMediaScannerCallback() {
            @Override
            public void ScanStarted() {
                events.add("started");
            }

            @Override
            public void ScanComplete() {
                events.add("complete");
                done.countDown();
            }
        });
        MediaScannerPlugin.scan("/sdcard/DCIM/photo.png", "image/png");
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Exactly one "started" must arrive, followed by exactly one "complete".
        assertEquals(List.of("started", "complete"), events);
        assertTrue(MediaProvider.scanned.get(0), MediaProvider.scanned.get(0).endsWith("photo.png"));
    }

    @Test
    public void aMissingStoragePermissionIsAskedForBeforeAnyScan() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Activity activity = UnityHost.start();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        new MediaScannerPlugin();
        MediaScannerPlugin.init();
        idle();
        MediaScannerPlugin.scan("/sdcard/DCIM/other.png", "image/png");
        idle();
        // Only READ_EXTERNAL_STORAGE is asked for, because the camera is granted. The path must
        // not reach the provider until that permission is granted.
        assertEquals(List.of(Manifest.permission.READ_EXTERNAL_STORAGE),
                List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertFalse(MediaProvider.scanned.toString(), MediaProvider.scanned.toString().contains("other.png"));
    }
}
