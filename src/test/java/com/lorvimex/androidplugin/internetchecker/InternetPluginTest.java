package com.lorvimex.androidplugin.internetchecker;

import static com.lorvimex.androidplugin.UnityHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.lorvimex.androidplugin.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * each test sets the network or Wi-Fi state on the shadows and reads it back through the static
 * plugin calls.
 */
@RunWith(RobolectricTestRunner.class)
public class InternetPluginTest {
    private Activity activity;
    private ShadowConnectivityManager connectivity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = UnityHost.start();
        connectivity = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        new InternetPlugin();
        InternetPlugin.init();
        idle();
        InternetPlugin.setInternetCallbackListener(new IInternetCallback() {
            @Override
            public void InternetStateChange(boolean isConnected) {
                events.add("connected " + isConnected);
            }

            @Override
            public void ScanWifiComplete(String ssids) {
                events.add("scan " + ssids);
            }
        });
    }

    /**
     * connected sets both the detailed state and the state, so the plugin sees one consistent
     * network.
     */
    private void network(int type, int subtype, boolean connected) {
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, subtype, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void connectedWifiAgainstMobileAndTheMobileSpeed() {
        network(ConnectivityManager.TYPE_WIFI, 0, true);
        assertTrue(InternetPlugin.checkInternet());
        assertTrue(InternetPlugin.isWifiConnected());
        assertFalse(InternetPlugin.isMobileConnected());
        // on Wi-Fi isMobileConnectionFast is false; on mobile, LTE counts as fast and EDGE does
        // not.
        assertFalse(InternetPlugin.isMobileConnectionFast());

        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true);
        assertFalse(InternetPlugin.isWifiConnected());
        assertTrue(InternetPlugin.isMobileConnected());
        assertTrue(InternetPlugin.isMobileConnectionFast());
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true);
        assertFalse(InternetPlugin.isMobileConnectionFast());

        network(ConnectivityManager.TYPE_WIFI, 0, false);
        assertFalse(InternetPlugin.checkInternet());
        assertFalse(InternetPlugin.isWifiConnected());
        // no active network at all must read as offline, not throw.
        connectivity.setActiveNetworkInfo(null);
        assertFalse(InternetPlugin.checkInternet());
    }

    @Test
    public void wifiInfoStrings() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setInetAddress(InetAddress.getByName("192.0.2.15"));
        shadowOf(info).setLinkSpeed(72);
        shadowOf(info).setRssi(-55);
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

        // the SSID comes back inside quotes as WifiInfo reports it; the speed gets " Mbps" added
        // and the RSSI is its number as text.
        assertEquals("\"home\"", InternetPlugin.getWifiSSID());
        assertEquals("02:00:00:00:00:01", InternetPlugin.getWifiBSSID());
        assertEquals("192.0.2.15", InternetPlugin.getWifiIP());
        assertEquals("72 Mbps", InternetPlugin.getWifiSpeed());
        assertEquals("-55", InternetPlugin.getWifiRssi());
    }

    @Test
    public void networkChangesAndScanResultsReachTheCallbackOnlyWhileRegistered() {
        ScanResult result = new ScanResult();
        result.SSID = "cafe";
        ScanResult other = new ScanResult();
        other.SSID = "library";
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .setScanResults(Arrays.asList(result, other));

        // events arrive only between registerEvent and unRegisterEvent: the scan results come
        // joined by commas in list order, and after unregistering neither the broadcast nor a scan
        // adds to the two events.
        InternetPlugin.registerEvent();
        network(ConnectivityManager.TYPE_WIFI, 0, true);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        InternetPlugin.scanWifi();
        idle();
        assertEquals(Arrays.asList("connected true", "scan cafe,library"), events);

        InternetPlugin.unRegisterEvent();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        InternetPlugin.scanWifi();
        idle();
        assertEquals(2, events.size());
    }
}
