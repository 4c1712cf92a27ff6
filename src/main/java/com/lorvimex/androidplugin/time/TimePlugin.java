/*
 * Exposes the time getters of a TimeController as static methods for the Unity side, each running
 * the read on the activity's UI thread and blocking the caller until the value is ready. The
 * constructor stores the current activity and a controller in static fields that every static
 * method reads, so an instance must be constructed before any static call, or activity is null.
 * isDebug is static state shared by all calls and toggled through SetDebug. A failed or
 * interrupted wait falls back to "" for the string getters and 1 for the int getters.
 */
package com.lorvimex.androidplugin.time;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class TimePlugin {
  private static Activity activity;
  private static TimeController timeController;

  /**
   * Starts true; only SetDebug changes it, and it does so on the UI thread.
   */
  private static boolean isDebug = true;
  /**
   * Overwrites the static activity and controller on each construction, so the latest instance
   * serves all later static calls.
   */
  public TimePlugin() {
    activity = UnityPlayer.currentActivity;
    timeController = new TimeController(activity);
  }

  /**
   * Runs on the UI thread, where the Toast can be shown; 0 turns debug off silently, and any other
   * value, e.g. 5, turns it on and shows "[TimePlugin] enable debug 5".
   */
  public static void SetDebug(final int val){
    activity.runOnUiThread(new Runnable(){
      @Override
      public void run(){
        if(val == 0){
          isDebug = false;
        }
        else{
          isDebug = true;
          Toast.makeText(activity, "[TimePlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
        }
      }
    });
 }

  public static String getTime(){
    activity.runOnUiThread(new Runnable(){
      @Override
      public void run(){
        if (isDebug) {
        }
      }
    });

    // A FutureTask carries the value computed on the UI thread back to this caller: runOnUiThread
    // runs it at once when already on the UI thread, otherwise posts it.
    FutureTask<String> future =
            new FutureTask<String>(new Callable<String>() {
              @Override
              public String call() throws InterruptedException {
                return timeController.getTime();
              }});
    // Passed as a Runnable, so the UI thread itself executes the controller call.
    activity.runOnUiThread(future);

    try {
      // Blocks the calling thread until the UI thread has run the task; a busy UI thread makes the
      // caller wait.
      return future.get();
    } catch (InterruptedException e) {
      // InterruptedException comes from the wait itself, while ExecutionException wraps anything
      // the controller call threw; both fall through to the fallback below.
      e.printStackTrace();
    } catch (ExecutionException e) {
      e.printStackTrace();
    }

    return "";
  }

  /**
   * Hour as 0 to 11 text, exactly as TimeController.getHour gives it.
   */
  public static String getHour(){
    activity.runOnUiThread(new Runnable(){
      @Override
      public void run(){
        if (isDebug) {
        }
      }
    });

    FutureTask<String> future =
            new FutureTask<String>(new Callable<String>() {
              @Override
              public String call() throws InterruptedException {
                return timeController.getHour();
              }});
    activity.runOnUiThread(future);

    try {
      return future.get();
    } catch (InterruptedException e) {
      e.printStackTrace();
    } catch (ExecutionException e) {
      e.printStackTrace();
    }

    return "";
  }

  public static int getIntHour(){
    activity.runOnUiThread(new Runnable(){
      @Override
      public void run(){
        if (isDebug) {
        }
      }
    });

    FutureTask<Integer> future =
            new FutureTask<Integer>(new Callable<Integer>() {
              @Override
              public Integer call() throws InterruptedException {
                return timeController.getIntHour();
              }});
    activity.runOnUiThread(future);

    try {
      return future.get();
    } catch (InterruptedException e) {
      e.printStackTrace();
    } catch (ExecutionException e) {
      e.printStackTrace();
    }

    // Returned when the wait is interrupted or the controller call throws.
    return 1;
  }

  public static String getMinute(){
    activity.runOnUiThread(new Runnable(){
      @Override
      public void run(){
        if (isDebug) {
        }
      }
    });

    FutureTask<String> future =
            new FutureTask<String>(new Callable<String>() {
              @Override
              public String call() throws InterruptedException {
                return timeController.getMinute();
              }});
    activity.runOnUiThread(future);

    try {
      return future.get();
    } catch (InterruptedException e) {
      e.printStackTrace();
    } catch (ExecutionException e) {
      e.printStackTrace();
    }

    return "";
  }

  public static int getIntMinute(){
    activity.runOnUiThread(new Runnable(){
      @Override
      public void run(){
        if (isDebug) {
        }
      }
    });

    FutureTask<Integer> future =
            new FutureTask<Integer>(new Callable<Integer>() {
              @Override
              public Integer call() throws InterruptedException {
                return timeController.getIntMinute();
              }});
    activity.runOnUiThread(future);

    try {
      return future.get();
    } catch (InterruptedException e) {
      e.printStackTrace();
    } catch (ExecutionException e) {
      e.printStackTrace();
    }

    return 1;
  }

  public static String getSecond(){
    activity.runOnUiThread(new Runnable(){
      @Override
      public void run(){
        if (isDebug) {
        }
      }
    });

    FutureTask<String> future =
            new FutureTask<String>(new Callable<String>() {
              @Override
              public String call() throws InterruptedException {
                return timeController.getSecond();
              }});
    activity.runOnUiThread(future);

    try {
      return future.get();
    } catch (InterruptedException e) {
      e.printStackTrace();
    } catch (ExecutionException e) {
      e.printStackTrace();
    }

    return "";
  }

  /**
   * Exposed as getIntSec, though it calls the controller's getIntSecond.
   */
  public static int getIntSec(){
    activity.runOnUiThread(new Runnable(){
      @Override
      public void run(){
        if (isDebug) {
        }
      }
    });

    FutureTask<Integer> future =
            new FutureTask<Integer>(new Callable<Integer>() {
              @Override
              public Integer call() throws InterruptedException {
                return timeController.getIntSecond();
              }});
    activity.runOnUiThread(future);

    try {
      return future.get();
    } catch (InterruptedException e) {
      e.printStackTrace();
    } catch (ExecutionException e) {
      e.printStackTrace();
    }

    return 1;
  }

  /**
   * Returns "AM" or "PM", or "" if the wait fails.
   */
  public static String getAmOrPm(){
    activity.runOnUiThread(new Runnable(){
      @Override
      public void run(){
        if (isDebug) {
        }
      }
    });

    FutureTask<String> future =
            new FutureTask<String>(new Callable<String>() {
              @Override
              public String call() throws InterruptedException {
                return timeController.getAmOrPm();
              }});
    activity.runOnUiThread(future);

    try {
      return future.get();
    } catch (InterruptedException e) {
      e.printStackTrace();
    } catch (ExecutionException e) {
      e.printStackTrace();
    }

    return "";
  }

  /**
   * Gives 0 for AM and 1 for PM; the failure fallback of 1 is the same value as PM.
   */
  public static int getIntAmOrPm(){
    activity.runOnUiThread(new Runnable(){
      @Override
      public void run(){
        if (isDebug) {
        }
      }
    });

    FutureTask<Integer> future =
            new FutureTask<Integer>(new Callable<Integer>() {
              @Override
              public Integer call() throws InterruptedException {
                return timeController.getIntAmOrPm();
              }});
    activity.runOnUiThread(future);

    try {
      return future.get();
    } catch (InterruptedException e) {
      e.printStackTrace();
    } catch (ExecutionException e) {
      e.printStackTrace();
    }

    return 1;
  }
}
