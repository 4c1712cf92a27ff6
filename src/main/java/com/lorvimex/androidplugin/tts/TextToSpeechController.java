/*
 * A Fragment that owns one TextToSpeech engine and relays its events to an optional TTSCallback.
 * startTTSEngine creates the engine, whose asynchronous onInit sets hasInit and reports Init(1) or
 * Init(0); speak, pitch, rate and language calls act only while the engine exists, and onDestroy
 * or Shutdown releases it. getAvailableLocale scans the platform locales once into localeList and
 * a comma-joined country string, which setLocaleByCountry then searches. Most public calls first
 * pass checkPermision, which may request permissions and return false, and each callback report is
 * skipped while no callback is set.
 */
package com.lorvimex.androidplugin.tts;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.widget.Toast;

import com.lorvimex.androidplugin.utils.PermissionController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

public class TextToSpeechController extends Fragment implements TextToSpeech.OnInitListener {

	protected static final String TAG = "TextToSpeechController";

	/**
	 * Tags the permission request so onRequestPermissionsResult can tell its own answer from
	 * others.
	 */
	private static final int REQUEST_TEXT_TO_SPEECH = 7723;
	/**
	 * checkPermision tests these in array order and, at the first one that blocks, requests all
	 * five at once.
	 */
	private static String[] PERMISSIONS_TEXT_TO_SPEECH = {
		"android.permission.INTERNET",
		"android.permission.READ_EXTERNAL_STORAGE",
		"android.permission.ACCESS_NETWORK_STATE",
		"android.permission.WRITE_EXTERNAL_STORAGE",
		"android.permission.RECORD_AUDIO",
	};




	private TextToSpeech tts;
	private Activity activity;
	private TTSCallback ttsCallback;
	private String whatToSay;
	/**
	 * Request code for the ACTION_CHECK_TTS_DATA activity; onActivityResult matches results
	 * against it.
	 */
	private int MY_DATA_CHECK_CODE = 0;
	/**
	 * Becomes true only on a successful onInit; while false, getAvailableLocale reports an empty
	 * country string.
	 */
	private boolean hasInit = false;
	/**
	 * Filled by getAvailableLocale; setLocaleByCountry finds no match until that has run.
	 */
	private List<Locale> localeList = new ArrayList<Locale>();
	/**
	 * Null until the first getAvailableLocale after init; afterwards that method reuses it instead
	 * of rescanning.
	 */
	private String localeCountry = null;
	/**
	 * Engine package passed to the TextToSpeech constructor; a null value is replaced by a default
	 * package in both startTTSEngine and getTTSInstance.
	 */
	private String ttsEngine =null;
	public TextToSpeechController() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Caches the host activity for showToastMessage and checkTTSActivity.
		getActivityInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reset here, so locale queries answer empty until onInit reports success again.
		hasInit = false;
		getActivityInstance();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// the engine's service connection goes with the fragment
		if (null != tts) {
			tts.shutdown();
			tts = null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Only a call that finds no engine takes effect, because getTTSInstance keeps an existing one;
	 * switching engines needs Shutdown first.
	 */
	public void startTTSEngine(String engine) {
		ttsEngine = engine;
		if (null == ttsEngine) {
			ttsEngine = "com.google.android.tts";
		}
		getTTSInstance();
	}

	public void checkTTSData(){
		// Both checks run checkPermision; the launched activity's answer returns to
		// onActivityResult under MY_DATA_CHECK_CODE.
		if (checkPermision() && checkTTSActivity()){
			Intent checkIntent = new Intent();
			checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);
		}
	}

	public boolean checkTTSActivity() {
		if (checkPermision()) {
			getActivityInstance();
			PackageManager pm = activity.getPackageManager();

			Intent checkIntent = new Intent();
			checkIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);

			// True only if some installed activity handles ACTION_INSTALL_TTS_DATA, which gives
			// installLanguageData a target.
			if (pm.resolveActivity(checkIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
				return true;
			}
		}

		return false;
	}
	
	public void registerBroadcastEvent() {
		if (checkPermision()) {
			try {
				// Only ACTION_TTS_DATA_INSTALLED broadcasts reach the receiver; a failure to
				// register is logged, not thrown.
				getActivity().registerReceiver(ttsBroadcastReceiver, new IntentFilter(TextToSpeech.Engine.ACTION_TTS_DATA_INSTALLED));
			} catch (Exception ex) {
				Log.e(TAG, "registerBroadcastEvent Exception " + ex);
			}
		}
	}
	
	public void unregisterBroadcastEvent()  {
		if (checkPermision()) {
				try {
					// unregisterReceiver throws IllegalArgumentException for a receiver that is
					// not registered; that is caught and logged.
					getActivity().unregisterReceiver(ttsBroadcastReceiver);
				} catch (Exception ex) {
					Log.e(TAG, "unregisterBroadcastEvent Exception " + ex);
				}
			}
	}
	
	BroadcastReceiver ttsBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA)) {
			} else if (action.equals(TextToSpeech.Engine.ACTION_TTS_DATA_INSTALLED)) {
			}
		}
	};

	/**
	 * Forwards each progress event with its utterance id to the callback, if one is set at that
	 * moment.
	 */
	UtteranceProgressListener utteranceProgressListener = new UtteranceProgressListener() {

		@Override
		public void onStart(String utteranceId) {
			if (ttsCallback != null)
				ttsCallback.onStartSpeech(utteranceId);
		}

		@Override
		public void onError(String utteranceId) {
			if (ttsCallback != null)
				ttsCallback.onErrorSpeech(utteranceId);
		}

		@Override
		public void onDone(String utteranceId) {
			if (ttsCallback != null)
				ttsCallback.onDoneSpeech(utteranceId);
		}
	};

	private void getTTSInstance() {
		if (null == tts) {
			if (null == ttsEngine) {
				ttsEngine = "com.google.android.tts";
			}
			// The constructor returns before the engine is ready; readiness arrives later through
			// onInit on this fragment.
			tts = new TextToSpeech(getActivity(), this, ttsEngine);
			if (null != tts) {
				// Attached at creation, so utterances spoken through this engine report to
				// utteranceProgressListener.
				tts.setOnUtteranceProgressListener(utteranceProgressListener);
			}
		}
	}

	private void getActivityInstance() {
		// Keeps the first non-null activity; later calls do not refresh it.
		if(null == activity) {
			activity = getActivity();
		}
	}

	public void setTextToSpeechCallbackListener(TTSCallback callback) {
		// If checkPermision fails, the previous callback, possibly null, stays in place.
		if (checkPermision()) {
			this.ttsCallback = callback;
		}
	}

	public void installLanguageData() {
		Intent installIntent = new Intent();
		installIntent.setAction(
			TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
		startActivity(installIntent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == MY_DATA_CHECK_CODE) {
		}
	}

	// TextToSpeech.OnInitListener
	@Override
	public void onInit(final int status) {
		// hasInit is set before Init(1), so the callback can already call getAvailableLocale from
		// there.
		if (status == TextToSpeech.SUCCESS) {
			hasInit = true;

			if (ttsCallback != null)
				ttsCallback.Init(1);

			return;
		}

		if (ttsCallback != null)
			ttsCallback.Init(0);
	}

	public void speak(final String whatToSay, final String utteranceId) {
		// Before startTTSEngine or after Shutdown there is no engine, and nothing is said.
		if (checkPermision() && null != tts) {
			this.whatToSay = whatToSay;
			// From API 21 the Bundle overload takes the utterance id as its own argument, while
			// older versions carry it in the params map. QUEUE_FLUSH drops whatever was queued or
			// playing.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Bundle params = new Bundle();
				params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "");
				tts.speak(whatToSay, TextToSpeech.QUEUE_FLUSH, params, utteranceId);
			} else {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
				tts.speak(whatToSay, TextToSpeech.QUEUE_FLUSH, map);
			}
		}
	}

	public void stop() {
		if (null != tts) {
			tts.stop();
		}
	}

	/**
	 * Unlike stop, this releases the engine; startTTSEngine must run again, creating a new engine,
	 * before speak says anything.
	 */
	public void Shutdown() {
		if (checkPermision()) {
			if (null != tts) {
				tts.stop();
				tts.shutdown();
				tts = null;
			}
		}
	}

	public boolean isSpeaking() {
		// Stays false when the permission check fails or there is no engine.
		boolean isSpeaking = false;
		if (checkPermision()) {
			if (null != tts) {
				isSpeaking = tts.isSpeaking();
			}
		}
		return isSpeaking;
	}

	void showToastMessage(final String message) {
		// Uses the cached activity, so it relies on getActivityInstance having run, as onCreate
		// does.
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}

	public void setPitch(float p) {
		if (checkPermision()) {
			if (null != tts) {
				// Values above 2.0 become 2.0 and negatives become 0.1, e.g. 3.5 gives 2.0 and -1
				// gives 0.1, while 0.0 to 2.0 pass unchanged.
				if (p > 2.0f) p = 2.0f;
				if (p < 0.0f) p = 0.1f;

				tts.setPitch(p);
			}
		}
	}

	public void setSpeechRate(float r) {
		if (checkPermision()) {
			if (null != tts) {
				// Same clamp as setPitch: 5.0 becomes 2.0 and -0.5 becomes 0.1.
				if (r > 2.0f) r = 2.0f;
				if (r < 0.0f) r = 0.1f;
				tts.setSpeechRate(r);
			}
		}
	}

	public void getAvailableLocale() {
		if (checkPermision()) {
			if (hasInit) {
				if(null == localeCountry) {
					// Countries are joined in getAvailableLocales order, e.g. en_US then fr_FR
					// give "US,FR", and two locales sharing a country add it twice.
					Locale[] languages = Locale.getAvailableLocales();
					localeList.clear();
					for (Locale locale : languages) {
						try {
							// getISO3Country throws MissingResourceException for some locales; the
							// catch below skips those.
							String iso3Country = locale.getISO3Country();
							String country = locale.getCountry();
							String displayCountry = locale.getDisplayCountry();
							// Keeps only locales that have a country code, its three-letter form
							// and a display name, so language-only locales such as plain "en" are
							// dropped.
							if ((!"".equals(iso3Country)) && (!"".equals(country)) && (!"".equals(displayCountry))) {
								localeList.add(locale);
								if (null == localeCountry) {
									localeCountry = locale.getCountry();
								} else {
									localeCountry = localeCountry + "," + locale.getCountry();
								}
							}
						} catch (MissingResourceException e) {
							continue;
						}
					}
					if (ttsCallback != null) {
						ttsCallback.onGetLocaleCountry(localeCountry);
					}
				} else {
					// Already built, so the cached string is reported without rescanning.
					if (ttsCallback != null) {
						ttsCallback.onGetLocaleCountry(localeCountry);
					}
				}
			} else {
				// Before a successful onInit, the callback receives an empty string.
				if (ttsCallback != null) {
					ttsCallback.onGetLocaleCountry("");
				}
			}
		}
	}

	/**
	 * Uses the first cached locale whose country matches; with no match, or before
	 * getAvailableLocale fills the list, the language is not changed and 0 is reported.
	 */
	public void setLocaleByCountry(final String cuntry) {
		if (checkPermision()) {
			if (null != tts) {
				int result =  TextToSpeech.LANG_NOT_SUPPORTED;
				int len = localeList.size();
				for (int i =0; i < len; i++) {
					Locale locale = localeList.get(i);
					// Exact, case-sensitive match on the country code, e.g. "US"; the first
					// matching locale wins.
					if (locale.getCountry().equals(cuntry)) {
						result = tts.setLanguage(locale);
						break;
					}
				}
				// Any other setLanguage result, such as LANG_AVAILABLE or LANG_COUNTRY_AVAILABLE,
				// counts as success and reports 1.
				if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
					if (ttsCallback != null)
						ttsCallback.onSetLocale(0);
				} else {
					if (ttsCallback != null)
						ttsCallback.onSetLocale(1);
				}
		    } else {
	            // With no engine yet, the change is reported as failed.
	            if (ttsCallback != null)
	            	ttsCallback.onSetLocale(0);
			}
		}
	}

	public void setLocale(int locale) {
		if (checkPermision()) {
    		if (null != tts) {
				int result =  TextToSpeech.SUCCESS;
    			// Indexes 0 to 20 pick fixed Locale constants, e.g. 3 selects CANADA_FRENCH and 17
    			// selects ROOT; any other index falls back to US.
    			switch (locale) {
	    			case 0:
						result = tts.setLanguage(Locale.US);
						break;
					case 1:
						result = tts.setLanguage(Locale.UK);
						break;
					case 2:
						result = tts.setLanguage(Locale.CANADA);
						break;
					case 3:
						result = tts.setLanguage(Locale.CANADA_FRENCH);
						break;
					case 4:
						result = tts.setLanguage(Locale.CHINA);
						break;
					case 5:
						result = tts.setLanguage(Locale.CHINESE);
						break;
					case 6:
						result = tts.setLanguage(Locale.ENGLISH);
						break;
					case 7:
						result = tts.setLanguage(Locale.FRANCE);
						break;
					case 8:
						result = tts.setLanguage(Locale.GERMAN);
						break;
					case 9:
						result = tts.setLanguage(Locale.GERMANY);
						break;
					case 10:
						result = tts.setLanguage(Locale.ITALIAN);
						break;
					case 11:
						result = tts.setLanguage(Locale.ITALY);
						break;
					case 12:
						result = tts.setLanguage(Locale.JAPAN);
						break;
					case 13:
						result = tts.setLanguage(Locale.JAPANESE);
						break;
					case 14:
						result = tts.setLanguage(Locale.KOREA);
						break;
					case 15:
						result = tts.setLanguage(Locale.KOREAN);
						break;
					case 16:
						result = tts.setLanguage(Locale.PRC);
						break;
					case 17:
						result = tts.setLanguage(Locale.ROOT);
						break;
					case 18:
						result = tts.setLanguage(Locale.SIMPLIFIED_CHINESE);
						break;
					case 19:
						result = tts.setLanguage(Locale.TAIWAN);
						break;
					case 20:
						result = tts.setLanguage(Locale.TRADITIONAL_CHINESE);
						break;
					default:
						result = tts.setLanguage(Locale.US);
						break;
    			}
    			// Reports 0 when the engine lacks data or support for the chosen locale, and 1
    			// otherwise.
    			if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
		            if (ttsCallback != null)
		            	ttsCallback.onSetLocale(0);
    			} else {
		            if (ttsCallback != null)
		            	ttsCallback.onSetLocale(1);
    			}
    		} else {
	            if (ttsCallback != null)
	            	ttsCallback.onSetLocale(0);
    		}
		}
	}

	/**
	 * Calls getActivity(), so the fragment must be attached when this runs.
	 */
	private boolean checkPermision() {
		// Runtime permissions are consulted only when PermissionController.isMNC() is true;
		// otherwise the check always passes.
		if (PermissionController.isMNC()) {
			// A permission blocks only if it is missing and shouldShowRequestPermissionRationale
			// is true, in which case all five are requested and false is returned; a missing
			// permission with no rationale due does not block.
			if (getActivity().checkSelfPermission(PERMISSIONS_TEXT_TO_SPEECH[0]) != PackageManager.PERMISSION_GRANTED &&
			getActivity().shouldShowRequestPermissionRationale(PERMISSIONS_TEXT_TO_SPEECH[0])) {
				getActivity().requestPermissions(PERMISSIONS_TEXT_TO_SPEECH, REQUEST_TEXT_TO_SPEECH);
				return false;
			} else if (getActivity().checkSelfPermission(PERMISSIONS_TEXT_TO_SPEECH[1]) != PackageManager.PERMISSION_GRANTED &&
			getActivity().shouldShowRequestPermissionRationale(PERMISSIONS_TEXT_TO_SPEECH[1])) {
				getActivity().requestPermissions(PERMISSIONS_TEXT_TO_SPEECH, REQUEST_TEXT_TO_SPEECH);
				return false;
			} else if (getActivity().checkSelfPermission(PERMISSIONS_TEXT_TO_SPEECH[2]) != PackageManager.PERMISSION_GRANTED &&
			getActivity().shouldShowRequestPermissionRationale(PERMISSIONS_TEXT_TO_SPEECH[2])) {
				getActivity().requestPermissions(PERMISSIONS_TEXT_TO_SPEECH, REQUEST_TEXT_TO_SPEECH);
				return false;
			} else if (getActivity().checkSelfPermission(PERMISSIONS_TEXT_TO_SPEECH[3]) != PackageManager.PERMISSION_GRANTED &&
			getActivity().shouldShowRequestPermissionRationale(PERMISSIONS_TEXT_TO_SPEECH[3])) {
				getActivity().requestPermissions(PERMISSIONS_TEXT_TO_SPEECH, REQUEST_TEXT_TO_SPEECH);
				return false;
			} else if (getActivity().checkSelfPermission(PERMISSIONS_TEXT_TO_SPEECH[4]) != PackageManager.PERMISSION_GRANTED &&
			getActivity().shouldShowRequestPermissionRationale(PERMISSIONS_TEXT_TO_SPEECH[4])) {
				getActivity().requestPermissions(PERMISSIONS_TEXT_TO_SPEECH, REQUEST_TEXT_TO_SPEECH);
				return false;
			}
		}

		return true;
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
			final int[] grantResults) {
		// Only answers to REQUEST_TEXT_TO_SPEECH are handled here; other codes go to the
		// superclass.
		switch (requestCode) {
			case REQUEST_TEXT_TO_SPEECH:
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				}
				break;
			default:
	            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}
}
