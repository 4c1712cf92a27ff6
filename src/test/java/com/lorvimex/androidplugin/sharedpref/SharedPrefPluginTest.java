package com.lorvimex.androidplugin.sharedpref;

import static com.lorvimex.androidplugin.UnityHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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

    @Before
    public void setUp() {
        UnityHost.start();
        new SharedPrefPlugin();
        SharedPrefPlugin.init();
        idle();
    }

    @Test
    public void valuesRoundTripAndAbsentKeysGiveDefaults() {
        SharedPrefPlugin.saveString("prefs", "name", "lorvimex");
        SharedPrefPlugin.saveInt("prefs", "score", 42);
        SharedPrefPlugin.saveArrayString("prefs", "list", new ArrayList<>(Arrays.asList("b", "a", "b")));

        assertEquals("lorvimex", SharedPrefPlugin.loadString("prefs", "name"));
        assertEquals(42, SharedPrefPlugin.loadInt("prefs", "score"));
        ArrayList<String> list = SharedPrefPlugin.loadArrayString("prefs", "list");
        Collections.sort(list);
        assertEquals(Arrays.asList("a", "b"), list);

        assertEquals("", SharedPrefPlugin.loadString("prefs", "missing"));
        assertEquals(0, SharedPrefPlugin.loadInt("other", "score"));
        assertNull(SharedPrefPlugin.loadArrayString("prefs", "missing"));
    }
}
