/*
 * Static bridge, fetching the activity from UnityPlayer.currentActivity, that owns one
 * GPSController and runs each call to it on that activity's UI thread. Void methods post a
 * Runnable and return at once. Value methods wrap the controller call in a FutureTask, post it,
 * and block on get until the UI thread has run it, returning a default on failure. The constructor
 * must run before any static method, since they all use activity. initGPS must run before the
 * rest, because they use gpsController. isDebug only controls the toasts shown here and is copied
 * into the controller by initGPS.
 */
package com.lorvimex.androidplugin.gps;

import android.app.Activity;
import android.location.Location;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class GPSPlugin {
    public static final String TAG = "GPSPlugin";
    /**
     * Static, so constructing again replaces the activity shared by every method.
     */
    private static Activity activity;
    private static GPSController gpsController;
    private static boolean isDebug = true;

    public GPSPlugin() {
        activity = UnityPlayer.currentActivity;
    }

    /**
     * 0 disables debug toasts and any other value enables them. The change happens later on the UI
     * thread, and a controller created earlier keeps its own flag.
     */
    public static void SetDebug(final int val) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (val == 0) {
                    isDebug = false;
                } else {
                    isDebug = true;
                    Toast.makeText(activity, "[GPSPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Each call builds a new controller, dropping the earlier one and its listener, so set the
     * listener after this. Tasks posted to the UI thread run in posting order, so calling initGPS
     * and then setLocationChangeListener keeps that order.
     */
    public static void initGPS(final long updateInterval, final long minimumMeterChangeForUpdate) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                gpsController = new GPSController(activity);
                gpsController.init(isDebug, updateInterval, minimumMeterChangeForUpdate);
                if (isDebug)
                    Toast.makeText(activity, "initGPS", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void startGPS() {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                gpsController.startGPS();
                if (isDebug)
                    Toast.makeText(activity, "startGPS", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void setLocationChangeListener(final IGPS igps) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                gpsController.setLocationChangeListener(igps);
                if (isDebug)
                    Toast.makeText(activity, "GPSPlugin setLocationChangeListener", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * From a background thread, this blocks until the UI thread has run checkEnable. On the UI
     * thread itself, runOnUiThread runs the task at once, so get does not wait. Returns false when
     * interrupted or when the task throws.
     */
    public static boolean checkGPS() {

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (isDebug)
                    Toast.makeText(activity, "checking GPS...", Toast.LENGTH_SHORT).show();
            }
        });

        FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {

            public Boolean call() throws Exception {
                return gpsController.checkEnable();
            }

        });

        // Posted after the toast runnable, so the two run in that order.
        activity.runOnUiThread(futureResult);
        try {
            return futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void stopGPS() {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                gpsController.stopUsingGPS();
                if (isDebug)
                    Toast.makeText(activity, "stopGPS", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns "latitude,longitude,speed,altitude,bearing", e.g. "52.0,4.0,0.0,10.0,90.0", with no
     * accuracy or distance. The listener is notified because true is passed. If the controller
     * returns null, the call fails and get throws ExecutionException, so "" is returned.
     */
    public static String getLocation() {

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (isDebug)
                    Toast.makeText(activity, "getting Location", Toast.LENGTH_SHORT).show();
            }
        });

        FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {

            public String call() throws Exception {
                Location location = gpsController.getLocation(true);
                return Double.toString(location.getLatitude())
                        + "," + Double.toString(location.getLongitude()) + "," + Double.toString(location.getSpeed())
                        + "," + Double.toString(location.getAltitude()) + "," + Double.toString(location.getBearing());
            }

        });

        activity.runOnUiThread(futureResult);
        try {
            return futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Returns the controller's stored latitude, or 0 when the task is interrupted or throws.
     */
    public static double getLatitude() {

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (isDebug)
                    Toast.makeText(activity, "getLatitude", Toast.LENGTH_SHORT).show();
            }
        });

        FutureTask<Double> futureResult = new FutureTask<Double>(new Callable<Double>() {

            public Double call() throws Exception {
                return gpsController.getLatitude();
            }

        });

        activity.runOnUiThread(futureResult);
        try {
            return futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Same pattern as getLatitude, returning 0 on failure.
     */
    public static double getLongitude() {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (isDebug)
                    Toast.makeText(activity, "getLongitude", Toast.LENGTH_SHORT).show();
            }
        });

        FutureTask<Double> futureResult = new FutureTask<Double>(new Callable<Double>() {

            public Double call() throws Exception {
                return gpsController.getLongitude();
            }

        });

        activity.runOnUiThread(futureResult);
        try {
            return futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns the controller's speed, or 0 when the task fails.
     */
    public static float getSpeed() {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (isDebug)
                    Toast.makeText(activity, "getSpeed", Toast.LENGTH_SHORT).show();
            }
        });

        FutureTask<Float> futureResult = new FutureTask<Float>(new Callable<Float>() {

            public Float call() throws Exception {
                return gpsController.getSpeed();
            }

        });

        activity.runOnUiThread(futureResult);
        try {
            return futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return 0;
    }


    /**
     * Returns 0 when the task fails.
     */
    public static double getAltitude() {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (isDebug)
                    Toast.makeText(activity, "getAltitude", Toast.LENGTH_SHORT).show();
            }
        });

        FutureTask<Double> futureResult = new FutureTask<Double>(new Callable<Double>() {

            public Double call() throws Exception {
                return gpsController.getAltitude();
            }

        });

        activity.runOnUiThread(futureResult);
        try {
            return futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns 0 when the task fails.
     */
    public static float getBearing() {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (isDebug)
                    Toast.makeText(activity, "getBearing", Toast.LENGTH_SHORT).show();
            }
        });

        FutureTask<Float> futureResult = new FutureTask<Float>(new Callable<Float>() {

            public Float call() throws Exception {
                return gpsController.getBearing();
            }

        });

        activity.runOnUiThread(futureResult);
        try {
            return futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Posted to the UI thread because the controller builds and shows an AlertDialog there.
     */
    public static void showGPSAlert(final String title, final String message, final String buttonLabelYes, final String buttonLabelNo) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                gpsController.buildAlertMessageNoGps(title, message, buttonLabelYes, buttonLabelNo);
                if (isDebug)
                    Toast.makeText(activity, "openGPSOption", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
