/*
 * Adds a DeviceInfoController fragment to the activity and forwards getTelephonySimSerialNumber to
 * it.
 */
package com.lorvimex.androidplugin.test;

import android.app.Activity;
import android.app.FragmentManager;

import com.lorvimex.androidplugin.deviceinfo.DeviceInfoController;

public class DeviceInfoTest {

    private Activity activity;
    private DeviceInfoController deviceInfoController;
    public static final String TAG = "DeviceInfoTest";

    public DeviceInfoTest(Activity activity) {
        this.activity = activity;
        FragmentManager fm = activity.getFragmentManager();
        deviceInfoController = new DeviceInfoController();

        // The tag lets the fragment be found again through the activity's FragmentManager.
        fm.beginTransaction().add(deviceInfoController, "deviceInfoController").commit();
    }

    public void getTelephonyDeviceId(){
    }

    public void getTelephonySimSerialNumber(){
        deviceInfoController.getTelephonySimSerialNumber();

    }
}
