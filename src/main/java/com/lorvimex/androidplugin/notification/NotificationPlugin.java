/*
 * Static bridge that Unity code calls to drive local notifications. Each public method moves onto
 * the activity's UI thread and passes its arguments to a single NotificationController fragment,
 * showing a Toast when debug is on. The constructor must run first to capture the Unity activity.
 * After that, init must be posted to create and attach the controller before any load, callback,
 * schedule or cancel call, since those all dereference notificationController. The debug state is
 * shared static state, read inside each posted Runnable and passed to the controller as a 1 or 0
 * flag.
 */
package com.lorvimex.androidplugin.notification;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class NotificationPlugin {

	/**
	 * Starts true, so until SetDebug(0) has run on the UI thread, every call shows a Toast and
	 * schedules with debug flag 1.
	 */
	private static boolean isDebug=true;
	/**
	 * Set only by the constructor; every static method dereferences it, so an instance must be
	 * created before any of them is called.
	 */
	private static Activity activity;
	/**
	 * Created in init on the UI thread; later methods read it inside UI-thread Runnables, so their
	 * posts must come after init's post to find it non-null.
	 */
	private static NotificationController notificationController;
	public NotificationPlugin() {
		// Captures whatever activity Unity holds right now; constructing again overwrites it for
		// all static methods.
		activity = UnityPlayer.currentActivity;
	}

	// Enable debug
	public static void SetDebug(final int val) {

		// The flag changes on the UI thread, so only Runnables that run after this one see the new
		// value.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only 0 disables; any other value, for example 2, enables debug and shows that
				// value in the Toast.
				if (val == 0) {
					isDebug = false;
				} else {
					isDebug = true;
					Toast.makeText(activity, "[NotificationPlugin] enable debug "+val, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	// Initialization
	public static void init() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				notificationController = new NotificationController();
				// Attached as a headless fragment under the tag notificationController; commit is
				// asynchronous, so the fragment transaction completes after this Runnable returns.
				activity.getFragmentManager().beginTransaction().add(notificationController, "notificationController").commit();
				if (isDebug) {
					Toast.makeText(activity, "[NotificationPlugin] init", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// Initialization read all alarms
	public static void loadNotification() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Depends on init's Runnable having already run on the UI thread.
				notificationController.loadAlarms();
				if (isDebug) {
					Toast.makeText(activity, "[NotificationPlugin] load notifications", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	// Set callback handler
	public static void setNotificationCallbackListener(final INotificationCallback notificationCallback) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The listener is handed to the controller as given, on the UI thread.
				notificationController.setNotificationCallback(notificationCallback);
				if (isDebug) {
					Toast.makeText(activity, "[NotificationPlugin] setNotificationCallback", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * The parameter order differs from the controller's: requestCode moves right after the title,
	 * and delay goes after the sound flag, followed by the debug flag.
	 */
	public static void scheduleNotification(final String notificationTitle, final String notificationMessage,
											final String notificationTickerMessage,final int delay, final boolean enableVibrate, 
											final boolean enableSound, final int requestCode,
											final String channelID,
											final String ChannelName 
			) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The two branches differ only in the debug flag, 1 or 0, which is read when the
				// Runnable runs rather than when the call was made.
				if(isDebug) {
					notificationController.scheduleNotification(notificationTitle,requestCode, notificationMessage, notificationTickerMessage, enableVibrate, enableSound,
							delay, 1,channelID, ChannelName);
				}else {
					notificationController.scheduleNotification(notificationTitle,requestCode, notificationMessage, notificationTickerMessage, enableVibrate, enableSound,
							delay, 0, channelID, ChannelName);
				}
				if (isDebug) {
					// No separator follows the notificationTitle label, so the title is appended
					// directly after it.
					Toast.makeText(activity, "start scheduleNotification intent " + 
								"notificationTitle" + notificationTitle + 
								" notificationMessage  "+notificationMessage+
								" notificationTickerMessage "+notificationTickerMessage+
								" delay "+delay, Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	
	/**
	 * Passes hour, minute, sec and amOrPm through unchanged to the controller's time-of-day
	 * overload, and the Toast echoes each of them.
	 */
	public static void scheduleSpecificNotification(final String notificationTitle, final int requestCode, 
			final int hour, final int minute, final int sec, final int amOrPm,
			final String notificationMessage, final String notificationTickerMessage,
			final boolean enableVibrate, final boolean enableSound,
			final String channelID,
			final String ChannelName 
			
			) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isDebug) {
					notificationController.scheduleNotification(notificationTitle,requestCode, hour, minute, sec, amOrPm, notificationMessage, notificationTickerMessage, enableVibrate, enableSound,1,channelID, ChannelName);
				}else {
					notificationController.scheduleNotification(notificationTitle,requestCode, hour, minute, sec, amOrPm, notificationMessage, notificationTickerMessage, enableVibrate, enableSound,0,channelID, ChannelName);
				}
				if (isDebug) {
					Toast.makeText(activity, "start scheduleNotification intent " + 
								"notificationTitle" + notificationTitle + 
								" notificationMessage  "+notificationMessage+
								" notificationTickerMessage "+notificationTickerMessage+
								" hour "+hour+ " minute "+minute+" sec "+sec+" am or pm "+amOrPm, Toast.LENGTH_SHORT).show();
				}
			}
		});

	}
	/**
	 * Same argument flow as scheduleSpecificNotification, but sent to the controller's every-day
	 * method.
	 */
	public static void scheduleEveryDay(final String notificationTitle, final int requestCode,final int hour, final int minute, final int sec, final int amOrPm,
			final String notificationMessage, final String notificationTickerMessage,
			final boolean enableVibrate, final boolean enableSound,
			final String channelID,
			final String ChannelName 
			) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isDebug) {
					notificationController.scheduleNotificationEveryDay(notificationTitle,requestCode, hour, minute, sec, amOrPm, notificationMessage, notificationTickerMessage, enableVibrate, enableSound,1,channelID, ChannelName);
				}else {
					notificationController.scheduleNotificationEveryDay(notificationTitle,requestCode, hour, minute, sec, amOrPm, notificationMessage, notificationTickerMessage, enableVibrate, enableSound,0,channelID, ChannelName);
				}
				if (isDebug) {
					Toast.makeText(activity, "start scheduleEveryDay intent " + 
								"notificationTitle" + notificationTitle + 
								" notificationMessage  "+notificationMessage+
								" notificationTickerMessage "+notificationTickerMessage+
								" hour "+hour+ " minute "+minute+" sec "+sec+" am or pm "+amOrPm, Toast.LENGTH_SHORT).show();
				}
			}
		});

	}
	
	/**
	 * Adds a day count ahead of the time fields, passed straight to scheduleNotificationAfterDay.
	 */
	public static void scheduleAfterDay(final String notificationTitle, final int requestCode,final int day,final int hour, final int minute, final int sec, final int amOrPm,
			final String notificationMessage, final String notificationTickerMessage,
			final boolean enableVibrate, final boolean enableSound,
			final String channelID,
			final String ChannelName 
	) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isDebug) {
					notificationController.scheduleNotificationAfterDay(notificationTitle,requestCode,day, hour, minute, sec, amOrPm, notificationMessage, notificationTickerMessage, enableVibrate, enableSound,1,channelID, ChannelName);
				}else {
					notificationController.scheduleNotificationAfterDay(notificationTitle,requestCode,day, hour, minute, sec, amOrPm, notificationMessage,notificationTickerMessage, enableVibrate, enableSound,0, channelID, ChannelName);
				}
				if (isDebug) {
					Toast.makeText(activity, "start scheduleNotificationAfterDay intent " + 
								"notificationTitle" + notificationTitle + 
								" notificationMessage  "+notificationMessage+
								" notificationTickerMessage "+notificationTickerMessage+
								" day "+day+" hour "+hour+ " minute "+minute+" sec "+sec+" am or pm "+amOrPm, Toast.LENGTH_SHORT).show();
				}
			}
		});

	}
	/**
	 * Unlike the other time-based calls it takes no amOrPm; day, hour, minute and sec reach the
	 * controller as given.
	 */
	public static void scheduleShortTime(final String notificationTitle, final int requestCode,final int day,final int hour, final int minute, final int sec, 
			final String notificationMessage, final String notificationTickerMessage,
			final boolean enableVibrate, final boolean enableSound,
			final String channelID,
			final String ChannelName 
	) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if(isDebug) {
					notificationController.scheduleNotificationShortTime(notificationTitle,requestCode,day, hour, minute, sec, notificationMessage, notificationTickerMessage, enableVibrate, enableSound,1,channelID, ChannelName);
				}else {
					notificationController.scheduleNotificationShortTime(notificationTitle,requestCode,day, hour, minute, sec, notificationMessage,notificationTickerMessage, enableVibrate, enableSound,0, channelID, ChannelName);
				}
				if (isDebug) {
					Toast.makeText(activity, "start scheduleNotificationShortTime intent " + 
							"notificationTitle" + notificationTitle + 
							" notificationMessage  "+notificationMessage+
							" notificationTickerMessage "+notificationTickerMessage+
							" day "+day+" hour "+hour+ " minute "+minute+" sec "+sec, Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	
	/**
	 * Passes the year, month, week and day counts, then the time fields, in that order to
	 * scheduleNotificationLongTime.
	 */
	public static void scheduleLongTime(final String notificationTitle, final int requestCode,
			final int year, final int month, final int week,
			final int day,final int hour, final int minute, final int sec, 
			final String notificationMessage, final String notificationTickerMessage,
			final boolean enableVibrate, final boolean enableSound,
			final String channelID,
			final String ChannelName 
	) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isDebug) {
					notificationController.scheduleNotificationLongTime(notificationTitle,requestCode,year,month,week,day,hour,
							minute, sec, notificationMessage, notificationTickerMessage, enableVibrate, enableSound,1,channelID, ChannelName);
				}else {
					notificationController.scheduleNotificationLongTime(notificationTitle,requestCode,year,month,week,day,hour,
							minute, sec, notificationMessage,notificationTickerMessage, enableVibrate, enableSound,0, channelID, ChannelName);
				}
				
				if (isDebug) {
					Toast.makeText(activity, "start scheduleNotificationLongTime intent " + 
								"notificationTitle" + notificationTitle + 
								" notificationMessage  "+notificationMessage+
								" notificationTickerMessage "+notificationTickerMessage+
								"year"+ year+" month "+ month + " weeks "+week+
								" day "+day+" hour "+hour+ 
								" minute "+minute+" sec "+sec+" am or pm ", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}
	
	
	// cancel notification with requestCode
	public static void cancelScheduledNotification(final int requestCode) {
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Here the Toast comes before the controller call, and the flag is derived once so
				// the Toast and the controller agree.
				int debugFlag = 0;
				if (isDebug) {
					debugFlag = 1;
					Toast.makeText(activity, "LocalNotification: canceling Notification requestCode " + requestCode, Toast.LENGTH_SHORT).show();
				}
				notificationController.cancelScheduledNotification(requestCode, debugFlag);
			}
		});

	}
	// cancel all scheduled notification
	public static void clearAllScheduledNotification() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				notificationController.removeAllSaveAlarm();
				if (isDebug) {
					Toast.makeText(activity, "LocalNotificationPlugin: clearAllScheduledNotification", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}
	
	
	
	// queries the controller on the UI thread and waits for the result; 0 on failure
	public static int isOpenUsingNotification() {
		// The Callable runs on the UI thread, so the controller is read there; its result or
		// exception comes back through the FutureTask.
		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				return notificationController.GetExtra();
			}
		});
		activity.runOnUiThread(task);
		try {
			// Blocks the calling thread until the UI thread has run the task; when called from the
			// UI thread itself, runOnUiThread runs the task at once, so get returns without
			// waiting.
			return task.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		// Reached only after one of the two exceptions has been caught and printed.
		return 0;
	}
	
	

}
