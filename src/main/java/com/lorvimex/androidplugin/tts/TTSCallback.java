package com.lorvimex.androidplugin.tts;

/**
 * Implemented on the Unity side; TextToSpeechController reports the engine's events through it.
 */
public interface TTSCallback {
	/**
	 * Init and onSetLocale report an int status; the other methods report an utterance id or a
	 * country.
	 */
	void Init(int status);

	void onStartSpeech(String utteranceId);

	void onErrorSpeech(String utteranceId);

	void onDoneSpeech(String utteranceId);

	void onGetLocaleCountry(String localeCountry);

	void onSetLocale(int status);
}
