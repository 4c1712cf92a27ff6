package com.lorvimex.androidplugin.sharedpref;

import static com.lorvimex.androidplugin.UnityHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;

import com.lorvimex.androidplugin.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefPluginTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = UnityHost.start();
        // the user has allowed the storage
        shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        new SharedPrefPlugin();
        SharedPrefPlugin.init();
        idle();
    }

    @Test
    public void valuesRoundTripAndAbsentKeysGiveDefaults() {
        SharedPrefPlugin.saveString("prefs", "name", "lorvimex");
        SharedPrefPlugin.saveInt("prefs", "score", 42);
        // The list holds "b" twice but loads back as "a" and "b" once each, in no set order; that
        // is why the result is sorted.
        SharedPrefPlugin.saveArrayString("prefs", "list", new ArrayList<>(Arrays.asList("b", "a", "b")));

        assertEquals("lorvimex", SharedPrefPlugin.loadString("prefs", "name"));
        assertEquals(42, SharedPrefPlugin.loadInt("prefs", "score"));
        ArrayList<String> list = SharedPrefPlugin.loadArrayString("prefs", "list");
        Collections.sort(list);
        assertEquals(Arrays.asList("a", "b"), list);

        // Absent keys give "" for a string and 0 for an int, including from another file name. An
        // absent list gives null.
        assertEquals("", SharedPrefPlugin.loadString("prefs", "missing"));
        assertEquals(0, SharedPrefPlugin.loadInt("other", "score"));
        assertNull(SharedPrefPlugin.loadArrayString("prefs", "missing"));
    }

    @Test
    public void withoutStorageNothingIsSavedAndTheUserIsAsked() {
        // Without write permission, saveString stores nothing and asks for WRITE_EXTERNAL_STORAGE
        // alone.
        shadowOf(activity.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
        SharedPrefPlugin.saveString("prefs", "name", "lorvimex");
        assertEquals(Arrays.asList(WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // The permission is granted again before loading, so the "" shows the save was dropped
        // rather than the load being blocked.
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        assertEquals("", SharedPrefPlugin.loadString("prefs", "name"));
    }
}
