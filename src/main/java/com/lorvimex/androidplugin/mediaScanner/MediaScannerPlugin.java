/*
 * Static entry points that drive one MediaScannerController fragment on the Unity player's current
 * activity. The constructor must run before any other method, because it captures the activity
 * that every method hands its work to through runOnUiThread. init adds the fragment;
 * setCallbackListener and scan then forward to it. isDebug decides whether each step shows a
 * toast.
 */
package com.lorvimex.androidplugin.mediaScanner;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class MediaScannerPlugin {

    private static Activity activity;//class activity
    private static MediaScannerController mediaScannerController;

    /**
     * Starts as true, so every step shows a toast unless SetDebug(0) runs first.
     */
    private static boolean isDebug = true;

    public MediaScannerPlugin() {
        activity = UnityPlayer.currentActivity;
    }

    /**
     * An argument of 0 turns toasts off. Any other value turns them on and shows that value; for
     * example, 2 shows "enable debug 2".
     */
    public static void SetDebug(final int val){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(val == 0){
                    isDebug = false;
                }else{
                    isDebug = true;
                    Toast.makeText(activity,"[MediaScannerPlugin] enable debug "+val, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void init(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mediaScannerController = new MediaScannerController();
                // The commit is run at once, so the fragment's onActivityCreated, and with it its
                // activity reference, comes before the next posted call.
                activity.getFragmentManager().beginTransaction().add(mediaScannerController, "mediaScannerController").commit();
                activity.getFragmentManager().executePendingTransactions();
                if(isDebug){
                    Toast.makeText(activity, "[MediaScannerPlugin] Init", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void setCallbackListener(final IMediaScannerCallback iMediaScannerCallback){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // init must have run first, or mediaScannerController is still null here.
                mediaScannerController.setCallbackListener(iMediaScannerCallback);
                if(isDebug){
                    Toast.makeText(activity, "[MediaScannerPlugin] setCallbackListener", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void scan(final String absolutePath, final String mimeType){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug){
                    Toast.makeText(activity, "[MediaScannerPlugin] scan media absolutePath "+absolutePath+" mimetype "+mimeType, Toast.LENGTH_SHORT).show();
                }
                // The controller may only prompt for permissions here and skip the scan, even
                // though the toast above has already been shown.
                mediaScannerController.scan(absolutePath,mimeType);
            }
        });
    }

}
