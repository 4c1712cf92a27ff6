package com.lorvimex.androidplugin.gps;

import static com.lorvimex.androidplugin.UnityHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.lorvimex.androidplugin.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * location permissions are granted and the GPS and network providers are on in every test unless
 * it switches them off.
 */
@RunWith(RobolectricTestRunner.class)
public class GPSPluginTest {
    private Activity activity;
    private ShadowLocationManager locations;
    private final List<String> events = new ArrayList<>();

    /**
     * every callback becomes one string in events, so type and order are checked in one list.
     */
    private final IGPS listener = new IGPS() {
        @Override
        public void LocationChange(double latitude, double longitude) {
            events.add("change " + latitude + "," + longitude);
        }

        @Override
        public void LocationChangeInformation(String information) {
            events.add("info " + information);
        }

        @Override
        public void GetLocationComplete(double latitude, double longitude) {
            events.add("got " + latitude + "," + longitude);
        }

        @Override
        public void GetLocationCompleteInformation(String information) {
            events.add("got info " + information);
        }

        @Override
        public void GetLocationFail() {
            events.add("fail");
        }

        @Override
        public void EnableGPS(String state) {
            events.add(state);
        }

        @Override
        public void NmeaReceived(long timestamp, String nmea) {
            events.add("nmea " + nmea);
        }
    };

    /**
     * speed, altitude, bearing and accuracy are fixed so the information strings asserted below
     * are known in advance.
     */
    private static Location location(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(3f);
        location.setAltitude(120);
        location.setBearing(90f);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Before
    public void setUp() {
        activity = UnityHost.start();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        new GPSPlugin();
        // the first argument is the 1000 ms minimum time between updates;
        // theGettersFollowTheLatestFix waits 2 s between fixes to clear it.
        GPSPlugin.initGPS(1000, 0);
        GPSPlugin.setLocationChangeListener(listener);
    }

    @Test
    public void startDeliversLocationChangesUntilStopped() {
        GPSPlugin.startGPS();
        assertFalse(locations.getLocationUpdateListeners().isEmpty());
        // the fix is sent on all three providers so it arrives whichever ones the plugin listens
        // on; only the first change and info are checked.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            locations.simulateLocation(location(provider, 52.5, 13.4));
        }
        idle();
        assertEquals("change 52.5,13.4", events.get(0));
        // the info string is latitude, longitude, speed, altitude, bearing, accuracy, then one
        // more field, here 0.0.
        assertEquals("info 52.5,13.4,3.0,120.0,90.0,5.0,0.0", events.get(1));

        GPSPlugin.stopGPS();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void getLocationAndTheSingleGetters() {
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LocationManager.NETWORK_PROVIDER, 48.1, 11.6));
        GPSPlugin.startGPS();
        assertTrue(GPSPlugin.checkGPS());
        // getLocation answers from the last known network fix with five fields and no accuracy,
        // and also reports it through GetLocationComplete.
        assertEquals("48.1,11.6,3.0,120.0,90.0", GPSPlugin.getLocation());
        assertEquals("got 48.1,11.6", events.get(0));
        assertEquals(48.1, GPSPlugin.getLatitude(), 1e-9);
        assertEquals(11.6, GPSPlugin.getLongitude(), 1e-9);
        assertEquals(3f, GPSPlugin.getSpeed(), 1e-6);
        assertEquals(120, GPSPlugin.getAltitude(), 1e-9);
        assertEquals(90f, GPSPlugin.getBearing(), 1e-6);
    }

    @Test
    public void theGettersFollowTheLatestFix() {
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LocationManager.NETWORK_PROVIDER, 48.1, 11.6));
        GPSPlugin.startGPS();
        assertEquals(48.1, GPSPlugin.getLatitude(), 1e-9);
        for (double[] fix : new double[][]{{52.5, 13.4}, {48.9, 2.3}}) {
            // past the minimum time between updates that initGPS set
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
                locations.simulateLocation(location(provider, fix[0], fix[1]));
            }
        }
        idle();
        // the second fix, 48.9,2.3, must replace the first.
        assertEquals(48.9, GPSPlugin.getLatitude(), 1e-9);
        assertEquals(2.3, GPSPlugin.getLongitude(), 1e-9);
    }

    @Test
    public void aStartWithoutPermissionAsksAndAStartAfterTheGrantRegisters() {
        // without permission startGPS asks for coarse location first and registers nothing; only a
        // later start after the grant registers.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        GPSPlugin.startGPS();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        GPSPlugin.startGPS();
        assertFalse(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void theGettersWorkBeforeStart() {
        // before startGPS the getters fall back to the last known fix.
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LocationManager.NETWORK_PROVIDER, 48.1, 11.6));
        assertEquals(48.1, GPSPlugin.getLatitude(), 1e-9);
        assertEquals(3f, GPSPlugin.getSpeed(), 1e-6);
    }

    @Test
    public void nmeaSentencesReachTheListener() {
        GPSPlugin.startGPS();
        locations.simulateNmeaMessage("$GPGGA,123519,4807.038,N", 1000L);
        idle();
        assertTrue(events.contains("nmea $GPGGA,123519,4807.038,N"));
    }

    @Test
    public void checkGPSIsFalseWithEveryProviderOff() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        GPSPlugin.startGPS();
        assertFalse(GPSPlugin.checkGPS());
        // GPS alone being on is enough for checkGPS.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(GPSPlugin.checkGPS());
    }

    @Test
    public void theNoGpsAlertOpensTheLocationSettings() {
        GPSPlugin.showGPSAlert("GPS is off", "Turn it on?", "Yes", "No");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // the message is the second argument; the positive button opens the location source
        // settings.
        assertEquals("Turn it on?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
