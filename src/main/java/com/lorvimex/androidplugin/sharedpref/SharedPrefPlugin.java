/*
 * A static bridge that lets Unity code store and read SharedPreferences through a
 * SharedPrefController fragment on Unity's current Activity. Constructing it captures
 * UnityPlayer.currentActivity. init then posts creation of the fragment to the UI thread. Every
 * later call also posts to the UI thread, so posting order keeps those calls behind init. Saves
 * return at once, while loads block the caller until a FutureTask run on the UI thread has read
 * the value. While isDebug is set, each call shows a Toast describing it.
 */
package com.lorvimex.androidplugin.sharedpref;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class SharedPrefPlugin {

    /**
     * Static, so shared by all instances. The constructor sets it, and it is null until one is
     * built.
     */
    private static Activity activity;
    private static SharedPrefController sharedPrefController;

    /**
     * Starts true, so toasts show until SetDebug(0) runs.
     */
    private static boolean isDebug = true;

    public SharedPrefPlugin(){

        activity = UnityPlayer.currentActivity;

    }

    /**
     * Zero turns debug off quietly. Any other value turns it on and shows a toast with that value.
     * The flag is written on the UI thread, so runnables posted earlier still see the old value.
     */
    public static void SetDebug(final int val){



        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (val == 0) {
                    isDebug = false;
                }
                else {
                    isDebug = true;
                    Toast.makeText(activity,"[SharedPrefPlugin] enable debug " + val,Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    public static void init(){

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replaces the static controller that the posted save and load runnables read when
                // they run.
                sharedPrefController = new SharedPrefController();
                activity.getFragmentManager().beginTransaction().add(sharedPrefController, "sharedPrefController").commit();
                // run at once, so the calls posted after init find the fragment attached
                activity.getFragmentManager().executePendingTransactions();

                if(isDebug)
                    Toast.makeText(activity,"[SharedPrefPlugin] Init",Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Returns before the write happens. The write runs later on the UI thread, in posting order.
     */
    public static void saveString(final String sharedPrefname,final String dataKey,final  String value){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug){
                    Toast.makeText(activity,"[SharedPrefPlugin] save string sharedPrefname "+ sharedPrefname+ " dataKey "+dataKey + " value "+ value,Toast.LENGTH_SHORT).show();
                }

                sharedPrefController.saveStringData(sharedPrefname,dataKey,value);

            }
        });
    }

    public static void saveInt(final String sharedPrefname,final String dataKey,final  int value){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug){
                    Toast.makeText(activity,"[SharedPrefPlugin] save int sharedPrefname "+ sharedPrefname+ " dataKey "+dataKey + " value "+ value,Toast.LENGTH_SHORT).show();
                }

                sharedPrefController.saveIntData(sharedPrefname,dataKey,value);

            }
        });
    }

    /**
     * The list goes to the controller, which stores it as a set, dropping duplicates and order.
     */
    public static void saveArrayString(final String sharedPrefname, final String dataKey,final ArrayList<String> stringSet){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug){
                    Toast.makeText(activity,"[SharedPrefPlugin] save array string sharedPrefname "+ sharedPrefname+ " dataKey "+dataKey + " stringSet "+ String.valueOf(stringSet),Toast.LENGTH_SHORT).show();
                }

                sharedPrefController.saveArrayString(sharedPrefname,dataKey,stringSet);

            }
        });

    }

    /**
     * Blocks the calling thread until the UI thread runs the task. Called from the UI thread
     * itself, runOnUiThread runs the task inline, so get returns without waiting.
     */
    public static String loadString(final String sharedPrefname,final  String dataKey){

        String ret = "";

        // Posted before the task, so the toast is queued ahead of the read.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug){
                    Toast.makeText(activity,"[SharedPrefPlugin] load string value sharedPrefname "+ sharedPrefname+" dataKey " + dataKey,Toast.LENGTH_SHORT).show();
                }
            }
        });

        FutureTask<String> dataFutureTask
                = new FutureTask<String>(new Callable<String>(){
            @Override
            public String call() throws Exception {
                String result;

                result = sharedPrefController.loadStringData(sharedPrefname,dataKey);

                return result;
            }
        });

        activity.runOnUiThread(dataFutureTask);
        try {
            // On interruption or a controller exception, the stack trace is printed and the
            // initial "" is returned.
            ret = dataFutureTask.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Same blocking pattern as loadString. Failures return 0, as does a missing key or a missing
     * permission.
     */
    public static int loadInt(final String sharedPrefname,final  String dataKey){

        int ret = 0;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug){
                    Toast.makeText(activity,"[SharedPrefPlugin] load int value sharedPrefname "+ sharedPrefname+" dataKey " + dataKey,Toast.LENGTH_SHORT).show();
                }

            }
        });

        FutureTask<Integer> dataFutureTask
                = new FutureTask<Integer>(new Callable<Integer>(){
            @Override
            public Integer call() throws Exception {
                Integer result;

                result = sharedPrefController.loadIntData(sharedPrefname,dataKey);

                return result;
            }
        });

        activity.runOnUiThread(dataFutureTask);
        try {
            // Unboxing can't hit null here, since the controller returns a primitive int that is
            // boxed.
            ret = dataFutureTask.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Returns null for a missing key, a missing permission, an interruption or a controller
     * exception.
     */
    public static ArrayList<String> loadArrayString(final String sharedPrefname,final String dataKey){
        ArrayList<String> ret;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug){
                    Toast.makeText(activity,"[SharedPrefPlugin] load array string value sharedPrefname "+ sharedPrefname+" dataKey " + dataKey,Toast.LENGTH_SHORT).show();
                }

            }
        });

        FutureTask<ArrayList<String>> dataFutureTask
                = new FutureTask<ArrayList<String>>(new Callable<ArrayList<String>>(){
            @Override
            public ArrayList<String> call() throws Exception {
                ArrayList<String> result;

                result = sharedPrefController.loadArrayString(sharedPrefname,dataKey);

                return result;
            }
        });

        activity.runOnUiThread(dataFutureTask);
        try {
            ret = dataFutureTask.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // The assignment is needed so ret is definitely assigned on every path before the
            // return.
            ret = null;
        } catch (ExecutionException e) {
            e.printStackTrace();
            ret = null;
        }

        return ret;

    }
}
