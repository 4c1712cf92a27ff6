package com.lorvimex.androidplugin.deviceinfo;

import android.app.Fragment;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Headless fragment that reads device identifiers; each answers "" when it can't be read.
 */
public class DeviceInfoController extends Fragment {
    public static final String TAG = "DeviceInfoController";

    /**
     * Blocks on Google Play services, so call it off the UI thread.
     */
    public String getAdvertisingId() {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(getActivity().getApplicationContext());
            // A null id is mapped to "" so callers only ever get a string.
            return info.getId() == null ? "" : info.getId();
        } catch (Exception e) {
            // Play services missing, out of date, or called on the UI thread
            Log.e(TAG, "getAdvertisingId " + e);
            return "";
        }
    }

    public String getTelephonySimSerialNumber() {
        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // getSimSerialNumber throws SecurityException without the phone-state permission; that
        // case also answers "".
        try {
            String serial = telephonyManager.getSimSerialNumber();
            return serial == null ? "" : serial;
        } catch (SecurityException e) {
            Log.e(TAG, "getTelephonySimSerialNumber " + e);
            return "";
        }
    }
}
