package com.lorvimex.androidplugin.permissions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.lorvimex.androidplugin.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionImplementorTest {

    @Test
    public void checksThePermissionsGiven() {
        Activity activity = UnityHost.start();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Both permissions are denied explicitly, so their state does not depend on the simulated
        // device's defaults.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION);
        PermissionImplementor permissions = new PermissionImplementor();

        assertTrue(permissions.checkPermission(activity, Manifest.permission.CAMERA));
        assertFalse(permissions.checkPermission(activity, Manifest.permission.RECORD_AUDIO));
        assertTrue(permissions.hasSelfPermission(activity, Manifest.permission.CAMERA));
        assertFalse(permissions.hasSelfPermission(activity, Manifest.permission.RECORD_AUDIO));
        // The array form is true only when every entry is granted: one denied entry makes it
        // false. An empty array gives true.
        assertFalse(permissions.hasSelfPermission(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}));
        assertTrue(permissions.hasSelfPermission(activity, new String[]{}));
    }
}
