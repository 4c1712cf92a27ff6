/*
 * Wraps the system Vibrator service in a Fragment so that it can reach its host Activity. The
 * service is fetched once the Activity exists and fetched again on demand in each public call if
 * it is still null. Every public action first runs checkPermision, and skips its work when that
 * returns false. The isVibrating flag is set by vibrate and vibratePattern and cleared only by
 * stopVibrate. Each call needs getActivity() to be non-null, so the fragment must be attached.
 */
package com.lorvimex.androidplugin.vibrator;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;

import com.lorvimex.androidplugin.utils.PermissionController;

public class VibratorController extends Fragment {
    public static final String TAG = "VibratorController";
    /**
     * Request code for the VIBRATE request, so onRequestPermissionsResult can tell its own result
     * from ones it passes to super.
     */
    private static final int REQUEST_VIBRATE = 23;
    private static String[] PERMISSIONS_VIBRATE = {Manifest.permission.VIBRATE};

    private Vibrator vibrator;
    /**
     * Set on each vibrate or vibratePattern call and never cleared when a one-shot vibration ends
     * by itself, so stopVibrate can still call cancel after the motor has stopped.
     */
    public  boolean isVibrating =false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreate because getSystemService goes through getActivity().
        init();
    }

    public void init() {
        if(checkPermision() == true)
        {
            if (vibrator == null) {
                vibrator = (Vibrator) getActivity().getSystemService(getActivity().VIBRATOR_SERVICE);

            }
        }


    }

    /**
     * Returns the device's hasVibrator() answer when the permission check passes, and false
     * otherwise.
     */
    public boolean checkVibrator() {

        if(checkPermision() == true)
        {
            if (vibrator == null) {
                vibrator = (Vibrator) getActivity().getSystemService(getActivity().VIBRATOR_SERVICE);

            }
            if (vibrator != null)
                vibrator = (Vibrator) getActivity().getSystemService(getActivity().VIBRATOR_SERVICE);
            return vibrator.hasVibrator();
        }
        return false;
    }

    public void vibrate(long milleSenconds) {

        if(checkPermision() == true)
        {
            if (vibrator == null) {
                vibrator = (Vibrator) getActivity().getSystemService(getActivity().VIBRATOR_SERVICE);
            }
            if (vibrator != null) {
                // One-shot vibration for the given milliseconds; for example, 500 buzzes for half
                // a second.
                vibrator.vibrate(milleSenconds);
                isVibrating=true;
            }
        }
    }

    public void vibratePattern(long[] pattern) {

        if(checkPermision() == true)
        {
            if (vibrator == null) {
                vibrator = (Vibrator) getActivity().getSystemService(getActivity().VIBRATOR_SERVICE);
            }
            if (vibrator != null) {
                // Repeat index 0 loops the whole pattern until cancel; the array alternates off
                // and on times, so {0, 200, 100} buzzes 200 ms, rests 100 ms and repeats.
                vibrator.vibrate(pattern, 0);
                isVibrating=true;
            }
        }
    }

     public void stopVibrate() {
        if(checkPermision() == true) {
            if (vibrator == null) {
                vibrator = (Vibrator) getActivity().getSystemService(getActivity().VIBRATOR_SERVICE);
            }

            // Cancels only after a vibrate call from this object, so a stop with no prior vibrate
            // does nothing.
            if (vibrator != null && isVibrating) {
                isVibrating=false;
                vibrator.cancel();
            }
        }
    }

    // Only blocks (and requests) when the permission is missing and a rationale should be shown
    private boolean checkPermision()
    {
        // Before this API level VIBRATE is granted at install time, so the method returns true.
        if (PermissionController.isMNC()) {
            if (getActivity().checkSelfPermission(Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED)
            {
                if(getActivity().shouldShowRequestPermissionRationale(Manifest.permission.VIBRATE))
                {
                    getActivity().requestPermissions(PERMISSIONS_VIBRATE, REQUEST_VIBRATE);

                    return false;
                }
            }
        }
        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_VIBRATE) {
            int grantResult = grantResults[0];
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
 }
