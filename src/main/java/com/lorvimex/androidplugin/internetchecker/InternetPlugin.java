/*
 * Gives Unity a static front end to an InternetChecker fragment, with every call posted to the
 * Unity activity's UI thread through runOnUiThread. The constructor stores
 * UnityPlayer.currentActivity in the shared static field, so an instance must be constructed
 * before any static method runs. init must then run before the other methods, since they
 * dereference the checker that init's runnable creates. Action methods return at once, while query
 * methods post a FutureTask and block on its result, falling back to false or an empty string on
 * failure. Debug toasts appear while isDebug is set.
 */
package com.lorvimex.androidplugin.internetchecker;

import android.app.Activity;
import android.app.Fragment;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class InternetPlugin extends Fragment {
	public static final String TAG = "InternetPlugin";
	/**
	 * Shared by every static method as both the UI-thread poster and the Toast context; it is null
	 * until a constructor has run.
	 */
	private static Activity activity;
	/**
	 * Written only by init's runnable on the UI thread. Later calls post their runnables to the
	 * same UI queue, so calling init first from one thread is enough for those runnables to find
	 * it set.
	 */
	private static InternetChecker internetChecker;
	/**
	 * Starts true, so init and later calls show toasts until SetDebug(0) runs.
	 */
	private static boolean isDebug = true;
	public InternetPlugin() {
		// Each new instance overwrites the static field, so the last constructed instance decides
		// which activity all static calls use.
		activity = UnityPlayer.currentActivity;
	}
	//IMPORTANT set debug for this class
	public static void SetDebug(final int val){
		// The flag is changed on the UI thread, the same thread that reads it in every other
		// runnable here, so a SetDebug call takes effect for the calls posted after it, in order.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Only 0 turns debugging off; any other value, for example 3, turns it on and
				// toasts "[InternetPlugin] enable debug 3".
				if(val == 0){
					isDebug = false;
				}
				else{
					isDebug = true;
					Toast.makeText(activity, "["+ TAG+"] enable debug "+val, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	//init InternetPlugin
	public static void init(){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// A second init builds another checker, and the field then points only to the
				// newest one.
				internetChecker = new InternetChecker();
				// commit() is asynchronous, so it is run at once: later posted runnables find the
				// fragment attached.
				activity.getFragmentManager().beginTransaction().add(internetChecker, "internetChecker").commit();
				activity.getFragmentManager().executePendingTransactions();
				if(isDebug) Toast.makeText(activity, "["+TAG+"] init", Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	/**
	 * Sets the listener for internet state callbacks.
	 *
	 * @param iInternetCallback the internet callback
	 */
	public static void setInternetCallbackListener(final IInternetCallback iInternetCallback){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The listener is handed to the checker unchanged; when and how it is called is
				// decided by InternetChecker.
				internetChecker.setInternetCallbackListener(iInternetCallback);
				if(isDebug) Toast.makeText(activity, "["+TAG+"] setWifiStateChangeListener", Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	//register internet plugin's events
	public static void registerEvent(){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				internetChecker.registerEvent();
				if(isDebug) Toast.makeText(activity, "["+TAG+"] registerEvent", Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	//unregister internet plugin's events
	public static void unRegisterEvent(){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				internetChecker.unRegisterEvent();
				if(isDebug) Toast.makeText(activity, "["+TAG+"] unRegisterEvent", Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	//call to start a scan of wifi
	public static void scanWifi(){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				internetChecker.ScanWifi();
				if(isDebug) Toast.makeText(activity, "["+TAG+"] ScanWifi", Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	//check whether internet is available or not
	public static boolean checkInternet(){
		// This toast runnable is queued before the FutureTask below, so on the UI thread the toast
		// is made before the check runs.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(isDebug) Toast.makeText(activity, "["+TAG+"] checking internet...", Toast.LENGTH_SHORT).show();
			}
		});
		// Wrapping the call in a FutureTask lets the checker run on the UI thread while its result
		// travels back to the calling thread.
		FutureTask<Boolean> getFuture = 
				new FutureTask<Boolean>(new Callable<Boolean>() {
					@Override
					public Boolean call() throws Exception {
						return internetChecker.checkInternet();
					}
				});
		
		activity.runOnUiThread(getFuture);
		try {
			// get() blocks the caller until the UI thread has run the task. When the caller
			// already is the UI thread, runOnUiThread runs the task at once, so get() returns
			// without waiting. An exception thrown by the checker arrives here wrapped in
			// ExecutionException.
			return getFuture.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		// Reached only after an interruption or a failed check, so a false result can mean either
		// no connection or an error.
		return false;
	}
	//check wifi connected or not 
	public static boolean isWifiConnected(){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(isDebug) Toast.makeText(activity, "["+TAG+"] is Wifi Connected...", Toast.LENGTH_SHORT).show();

			}
		});
		// Follows the same post-and-block pattern as checkInternet, with the same false fallback.
		FutureTask<Boolean> getFuture = 
				new FutureTask<Boolean>(new Callable<Boolean>() {
					@Override
					public Boolean call() throws Exception {
						return internetChecker.isWifiConnected();
					}
				});
		
		activity.runOnUiThread(getFuture);
		try {
			return getFuture.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return false;
	}
	//check mobile connected or not
	public static boolean isMobileConnected(){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(isDebug) Toast.makeText(activity, "["+TAG+"] is mobile Connected...", Toast.LENGTH_SHORT).show();
			}
		});
		FutureTask<Boolean> getFuture = 
				new FutureTask<Boolean>(new Callable<Boolean>() {
					@Override
					public Boolean call() throws Exception {
						return internetChecker.isMobileConnected();
					}
				});
		
		activity.runOnUiThread(getFuture);
		try {
			return getFuture.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return false;
	}
	//check mobile connection is fast or not 
	public static boolean isMobileConnectionFast(){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(isDebug) Toast.makeText(activity, "["+TAG+"] is mobile Connection fast...", Toast.LENGTH_SHORT).show();
			}
		});
		FutureTask<Boolean> getFuture = 
				new FutureTask<Boolean>(new Callable<Boolean>() {
					@Override
					public Boolean call() throws Exception {
						return internetChecker.isMobileConnectionFast();
					}
				});
		
		activity.runOnUiThread(getFuture);
		try {
			return getFuture.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return false;
	}
	//get wifi ip address
	public static String getWifiIP(){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(isDebug) Toast.makeText(activity, "getting wifi ip...", Toast.LENGTH_SHORT).show();
			}
		});
		// The string queries from here on use the same pattern and return an empty string when the
		// wait is interrupted or the checker throws, so an empty result may also mean a failure.
		FutureTask<String> getFuture = 
				new FutureTask<String>(new Callable<String>() {
					@Override
					public String call() throws Exception {
						return internetChecker.getWifiIP();
					}
				});
		
		activity.runOnUiThread(getFuture);
		try {
			return getFuture.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return "";
	}
	//get wifi ssid( wifi name )
	public static String getWifiSSID(){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(isDebug) Toast.makeText(activity, "getting wifi ssid...", Toast.LENGTH_SHORT).show();
			}
		});
		FutureTask<String> getFuture = 
				new FutureTask<String>(new Callable<String>() {
					@Override
					public String call() throws Exception {
						return internetChecker.getWifiSSID();
					}
				});
		
		activity.runOnUiThread(getFuture);
		try {
			return getFuture.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return "";
	}
	//get wifi bssid ( mac address )
	public static String getWifiBSSID(){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(isDebug) Toast.makeText(activity, "getting wifi BSSID...", Toast.LENGTH_SHORT).show();
			}
		});
		FutureTask<String> getFuture = 
				new FutureTask<String>(new Callable<String>() {
					@Override
					public String call() throws Exception {
						return internetChecker.getWifiBSSID();
					}
				});
		
		activity.runOnUiThread(getFuture);
		try {
			return getFuture.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return "";
	}
	//get wifi speed
	public static String getWifiSpeed(){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(isDebug) Toast.makeText(activity, "getting wifi speed...", Toast.LENGTH_SHORT).show();
			}
		});
		FutureTask<String> getFuture = 
				new FutureTask<String>(new Callable<String>() {
					@Override
					public String call() throws Exception {
						return internetChecker.getWifiSpeed();
					}
				});
		
		activity.runOnUiThread(getFuture);
		try {
			return getFuture.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return "";
	}
	//get signal strength 
	public static String getWifiRssi(){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(isDebug) Toast.makeText(activity, "getting wifi Rssi...", Toast.LENGTH_SHORT).show();
			}
		});
		FutureTask<String> getFuture = 
				new FutureTask<String>(new Callable<String>() {
					@Override
					public String call() throws Exception {
						return internetChecker.getWifiRssi();
					}
				});
		
		activity.runOnUiThread(getFuture);
		try {
			return getFuture.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return "";
	}
}
