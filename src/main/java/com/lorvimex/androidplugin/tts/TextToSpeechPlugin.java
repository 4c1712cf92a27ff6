/*
 * Exposes text-to-speech control as static entry points that each run their work on the activity's
 * UI thread and forward it to one shared TextToSpeechController fragment. The constructor must run
 * first to capture the Unity activity, and init must run before any other call, since it creates
 * and attaches the controller those calls use. runOnUiThread runs the work at once when called on
 * the UI thread and otherwise queues it behind earlier posts, so calls made from one non-UI thread
 * reach the controller in the order they were made. While isDebug is set, each call also shows a
 * short toast naming the action. The two boolean queries compute their answer on the UI thread
 * through a FutureTask and hand it back to the caller.
 */
package com.lorvimex.androidplugin.tts;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class TextToSpeechPlugin {
	// get unity activity
	private static Activity activity;
	
	/**
	 * Starts true, so toasts appear until a SetDebug(0) runnable has run; it is read only inside
	 * runnables on the UI thread.
	 */
	private static boolean isDebug = true;

	/**
	 * Null until init's runnable has run on the UI thread; every other entry point dereferences it
	 * there.
	 */
	private static TextToSpeechController textToSpeechController;

	/**
	 * Writes the static activity field, so constructing any instance sets the activity for all
	 * static methods; the statics dereference it and need one instance built first.
	 */
	public TextToSpeechPlugin() {
		// get unity activity
		activity = UnityPlayer.currentActivity; 
	}
	
	/**
	 * Zero turns debug toasts off; any other value turns them on and shows a toast with that
	 * value, e.g. SetDebug(3) shows the 3.
	 */
	public static void SetDebug(final int val){
		activity.runOnUiThread(new Runnable() {  
		    public void run() {  
		    	if(val == 0){
		    		isDebug = false;
		    	}else {
		    		isDebug = true;
		    		Toast.makeText(activity , "[TextToSpeechPlugin] enable debug "+ val, Toast.LENGTH_SHORT).show();
		    	}
		    }  
		});
	}

	public static void init() {
		activity.runOnUiThread(new Runnable() {  
			public void run() {  
				textToSpeechController = new TextToSpeechController();
				// Adding the controller as a fragment attaches it to the activity; commit on its
				// own only schedules the add.
				activity.getFragmentManager().beginTransaction().add(textToSpeechController, "textToSpeechController").commit();
				// run at once, so the calls posted after init find the fragment attached
				activity.getFragmentManager().executePendingTransactions();

				if(isDebug)
					Toast.makeText(activity , "[TextToSpeechPlugin] initTextToSpeech", Toast.LENGTH_SHORT).show();
			}  
		});
	}

	public static void startTTSEngine(final String ttsEngine) {
		activity.runOnUiThread(new Runnable() {  
		    public void run() {  
				textToSpeechController.startTTSEngine(ttsEngine);
				if(isDebug)
					Toast.makeText(activity , "[TextToSpeechPlugin] startTTSEngine", Toast.LENGTH_SHORT).show();
			}  
		});
	}

	public static void installLanguageData() {
		activity.runOnUiThread(new Runnable() {  
			public void run() {  
				textToSpeechController.installLanguageData();
				if(isDebug)
					Toast.makeText(activity , "[TextToSpeechPlugin] installLanguageData", Toast.LENGTH_SHORT).show();
			}  
		});
	}

	public static void registerBroadcastEvent() {
		activity.runOnUiThread(new Runnable() {  
			public void run() {  
				textToSpeechController.registerBroadcastEvent();
				if(isDebug)
					Toast.makeText(activity , "[TextToSpeechPlugin] registerBroadcastEvent", Toast.LENGTH_SHORT).show();
			}  
		});
	}

	public static void unregisterBroadcastEvent() {
		activity.runOnUiThread(new Runnable() {  
			public void run() {  
				textToSpeechController.unregisterBroadcastEvent();
				if(isDebug)
					Toast.makeText(activity , "[TextToSpeechPlugin] unregisterBroadcastEvent", Toast.LENGTH_SHORT).show();
			}  
		});
	}

	/**
	 * The listener is handed to the controller on the UI thread, so it only takes effect after
	 * init's runnable has run.
	 */
	public static void setTextToSpeechCallbackListener(final TTSCallback ttsCallback) {
		activity.runOnUiThread(new Runnable() {  
			public void run() {  
				textToSpeechController.setTextToSpeechCallbackListener(ttsCallback);
				if(isDebug)
					Toast.makeText(activity , "[TextToSpeechPlugin] setTextToSpeechCallbackListener: ", Toast.LENGTH_SHORT).show();
			}  
		});
	}

	public static void checkTTSData() {
		activity.runOnUiThread(new Runnable() {  
			public void run() {  
				textToSpeechController.checkTTSData();
				if(isDebug)
					Toast.makeText(activity , "[TextToSpeechPlugin] checkTTSData", Toast.LENGTH_SHORT).show();
			}  
		});
	}
	
	public static void getAvailableLocale() {
		activity.runOnUiThread(new Runnable() {  
			public void run() {  
				textToSpeechController.getAvailableLocale();
				if(isDebug)
					Toast.makeText( activity , "[TextToSpeechPlugin] get Available Locale: ", Toast.LENGTH_SHORT ).show();
			}  
		});
	}
	
	public static void setLocaleByCountry(final String localeCountry) {
		activity.runOnUiThread(new Runnable() {  
			public void run() {  
				textToSpeechController.setLocaleByCountry( localeCountry );
				if(isDebug)
					Toast.makeText(activity, "[TextToSpeechPlugin] set Locale By Country: ", Toast.LENGTH_SHORT ).show();
			}  
		});
	}

	public static void setLocale(final int val) {
		activity.runOnUiThread(new Runnable() {  
		    public void run() {  
				textToSpeechController.setLocale( val );
				if(isDebug)
					Toast.makeText(activity, "[TextToSpeechPlugin] setLocale: " + val, Toast.LENGTH_SHORT ).show();
			}  
		});
	}

	public static void setPitch(final float pitch) {
		activity.runOnUiThread(new Runnable() {  
		    public void run() {  
		    	textToSpeechController.setPitch( pitch );
		    	if(isDebug)
		    		Toast.makeText(activity, "[TextToSpeechPlugin] setPitch: " + pitch, Toast.LENGTH_SHORT ).show();
		    }  
		});
	}

	public static void setSpeechRate(final float speechRate) {
		activity.runOnUiThread(new Runnable() {  
			public void run() {  
				textToSpeechController.setSpeechRate( speechRate );
				if(isDebug)
					Toast.makeText(activity, "[TextToSpeechPlugin] setSpeechRate: " + speechRate, Toast.LENGTH_SHORT ).show();
			}  
		});
	}

	public static void speakOut(final String whatToSay, final String utteranceId) {
		activity.runOnUiThread(new Runnable() {  
		    public void run() {  
		    	textToSpeechController.speak(whatToSay, utteranceId);
		    	if(isDebug)
		    		Toast.makeText(activity, "[TextToSpeechPlugin] SpeakOut: " + whatToSay + " utteranceId: " + utteranceId , Toast.LENGTH_SHORT ).show();
		    }  
		});
	}

	public static void stop() {
		activity.runOnUiThread(new Runnable() {  
		    public void run() {  
		    	textToSpeechController.stop();
		    	if(isDebug)
		    		Toast.makeText(activity, "[TextToSpeechPlugin] stop: ", Toast.LENGTH_SHORT ).show();
		    }  
		});
	}
	
	public static void shutDownTextToSpeechService() {
		activity.runOnUiThread(new Runnable() {  
		    public void run() {  
		    	textToSpeechController.Shutdown();
		    	if(isDebug)
		    		Toast.makeText(activity, "[TextToSpeechPlugin] shutDownTextToSpeechService" , Toast.LENGTH_SHORT ).show();
		    }  
		});	
	}
	
	/**
	 * Returns the controller's checkTTSActivity result, computed on the UI thread.
	 */
	public static boolean checkTTSDataActivity() {
		// Posted before the FutureTask, so when called off the UI thread the toast is queued ahead
		// of the check.
		activity.runOnUiThread(new Runnable() {  
			public void run() {
				if(isDebug)
					Toast.makeText(activity, "check tts data activity if available ..." , Toast.LENGTH_SHORT ).show();
			}  
		});
		FutureTask<Boolean> futureTask = new FutureTask<Boolean>( new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return textToSpeechController.checkTTSActivity();
			}
		});
		
		activity.runOnUiThread(futureTask); // it will execute the code in the UI Thread
		try {
			// Called on the UI thread, runOnUiThread has already run the task, so get returns at
			// once; from any other thread, get blocks until the queued task has finished.
			return futureTask.get();
		}  catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		// Reached only when the wait was interrupted or the check threw; the caller then sees
		// false, the same as a negative answer.
		return false;
	}
	
	/**
	 * Uses the same blocking FutureTask pattern as checkTTSDataActivity, returning the
	 * controller's speaking state.
	 */
	public static boolean isSpeaking() {
		activity.runOnUiThread(new Runnable() {  
			public void run() {  
				if(isDebug)
					Toast.makeText(activity, "check isSpeaking ..." , Toast.LENGTH_SHORT ).show();
			}  
		});
		FutureTask<Boolean> futureTask = new FutureTask<Boolean>( new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return textToSpeechController.isSpeaking();
			}
		});
		
		activity.runOnUiThread(futureTask); // it will execute the code in the UI Thread
		try {
			return futureTask.get();
		}  catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		// Interruption or an exception from isSpeaking ends here, so the caller reads it as not
		// speaking.
		return false;
	}
}
