/*
 * Runs as a manual test bench for the plugin's controllers. onCreate builds the helpers, adds the
 * fragment-based controllers and routes clicks from every Button under uiHolder to onClick, which
 * dispatches by view id to a private helper or a test object. The activity also listens to the
 * speech recognizer, so startSpeechRecognition starts a request and the answers come back through
 * the RecognitionListener callbacks, which toast and log them. onStop releases the audio recorder,
 * onDestroy destroys the recognizer, and the saved-state callbacks hand the bundle to the video
 * player. Every helper field is set in onCreate, before any click or callback uses it.
 */
package com.lorvimex.androidplugin.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lorvimex.androidplugin.R;
import com.lorvimex.androidplugin.audiorecorder.MicRecorder;
import com.lorvimex.androidplugin.camera.CameraController;
import com.lorvimex.androidplugin.camera.CameraFragment;
import com.lorvimex.androidplugin.camera.CustomCameraController;
import com.lorvimex.androidplugin.contactinfo.ContactController;
import com.lorvimex.androidplugin.deviceinfo.DeviceInfoController;
import com.lorvimex.androidplugin.flashlight.Flashlight;
import com.lorvimex.androidplugin.gps.GPSController;
import com.lorvimex.androidplugin.image.ImageController;
import com.lorvimex.androidplugin.internetchecker.InternetChecker;
import com.lorvimex.androidplugin.shareintent.ShareIntentController;
import com.lorvimex.androidplugin.test.AlarmTest;
import com.lorvimex.androidplugin.test.DeviceInfoTest;
import com.lorvimex.androidplugin.test.LocalNotificationTest;
import com.lorvimex.androidplugin.test.SQLTest;
import com.lorvimex.androidplugin.test.SpeechRecognitionTest;
import com.lorvimex.androidplugin.time.TimeController;
import com.lorvimex.androidplugin.tts.TextToSpeechController;
import com.lorvimex.androidplugin.utils.IFinishCheckInternet;
import com.lorvimex.androidplugin.utils.Utils;
import com.lorvimex.androidplugin.vibrator.VibratorController;
import com.lorvimex.androidplugin.videoplayer.VideoPlayerController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener,
		IFinishCheckInternet, RecognitionListener {
	private static final String TAG = "MainActivity";
	private Utils utils;
	private AlarmTest alarmTest;
	private SQLTest sQLTest;
	private MicRecorder audioRecorder;
	private ShareIntentController shareIntentController;
	private VideoPlayerController videoPlayerController;
	private CameraController cameraController;
	private TimeController timeController;
	private ImageController imageController;
	private TextToSpeechController textToSpeechController;
	private ContactController contactController;
	private GPSController gpsController;
	private CustomCameraController customCameraController;
	private CameraFragment cameraFragment;
	private VibratorController vibratorController;
	private InternetChecker internetChecker;
	private Flashlight flashlight;
	private SpeechRecognitionTest speechRecognitionTest;
	private DeviceInfoTest deviceInfoTest;
	private DeviceInfoController deviceInfoController;
	private LocalNotificationTest localNotificationTest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The controllers below are made anew on every create, so the fragments saved with an
		// earlier instance are not restored beside them.
		super.onCreate(null);
		sQLTest = new SQLTest(this);
		timeController = new TimeController(this);
		utils = new Utils(this);
		setContentView(R.layout.activity_main);
		String audioPath = "androidplugin/audiomo/";
		boolean needExternal = false;
		audioRecorder = new MicRecorder(this);
		// The path and file name are passed to MicRecorder as they stand, with needExternal false.
		// This recorder is released in onStop.
		audioRecorder.initAudioRecorder(audioPath, "testko", needExternal);
		shareIntentController = new ShareIntentController(this);
		videoPlayerController = new VideoPlayerController(this);
		// The recognizer is created from the application context; its listener is this activity,
		// so it is destroyed with it.
		speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getApplicationContext());
		speechRecognizer.setRecognitionListener(this);
		cameraController = new CameraController();
		// The folder name is set before the fragment is added, so it is already in place when the
		// fragment's lifecycle starts.
		cameraController.folderName = "TestingAUP";
		// These commits are not executed at once, so each controller fragment attaches after
		// onCreate returns rather than on this line.
		getFragmentManager().beginTransaction().add(cameraController, "cameraController").commit();
		imageController = new ImageController();
		getFragmentManager().beginTransaction().add(imageController, "imageController").commit();
		textToSpeechController = new TextToSpeechController();
		getFragmentManager().beginTransaction().add(textToSpeechController, "textToSpeechController").commit();
		contactController = new ContactController();
		getFragmentManager().beginTransaction().add(contactController, "contactController").commit();
		customCameraController = new CustomCameraController();
		getFragmentManager().beginTransaction().add(customCameraController, "customCameraController").commit();
		cameraFragment = new CameraFragment();
		deviceInfoController = new DeviceInfoController();
		getFragmentManager().beginTransaction().add(deviceInfoController, "deviceInfoController").commit();
		internetChecker = new InternetChecker();
		getFragmentManager().beginTransaction().add(internetChecker, "internetChecker").commit();
		flashlight = new Flashlight();
		getFragmentManager().beginTransaction().add(flashlight, "flashlight").commit();
		vibratorController = new VibratorController();
		getFragmentManager().beginTransaction().add(vibratorController, "vibratorController").commit();
		// route every button's clicks to this activity
		List<View> lstView = Utils.getAllChildrenOfView(findViewById(R.id.uiHolder));
		// Only views that are Buttons get the listener; any other view in the list is left as it
		// is, so onClick only sees button ids.
		for(View v : lstView){
			if(v instanceof Button){
				((Button) v).setOnClickListener(this);
			}
		}
		speechRecognitionTest = new SpeechRecognitionTest(this);
		deviceInfoTest = new DeviceInfoTest(this);
		alarmTest = new AlarmTest(this);
		localNotificationTest = new LocalNotificationTest(this);
	}
	private void ShareIntent() {
		// For an external storage root of /storage/emulated/0, the path becomes
		// /storage/emulated/0/DCIM/test/coin.png.
		File imgFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM");
		String path = imgFile.toString() + "/test/coin.png";
		
		Log.d("Main", "ShareIntent imagePath " + path);
		
		shareImage("MyImage", "very smile", path);
	}

	private void showRatePopup() {
		String title = "rate me";
		String message = "rate us please!";
		String appPackage = "com.prettypet.google.prettycalc";
		
		// The store URI is built by appending the package name to the market details prefix.
		utils.showRatePopup(title, message, "market://details?id=" + appPackage);
	}
	private void flashLightOnOff(){
		flashlight.setFlashlightOn();
	}
	private void vibrate (){
		// Acts as a toggle: a press while the controller reports vibrating stops it, and any other
		// press starts a vibration of 400.
		if(vibratorController.isVibrating)
			vibratorController.stopVibrate();
		else
			vibratorController.vibrate(400);
	}
	private void vibratePattern(){
		// Toggles the same way as vibrate, but starts the pattern array instead of a single
		// length.
		if(vibratorController.isVibrating)
			vibratorController.stopVibrate();
		else{
			long pattern[] = {0, 100, 1000};
			vibratorController.vibratePattern(pattern);
		}
		
	}

	private void immersiveMode(){
		// The utils flag decides the direction: when not immersive it enters immersive mode with
		// 500, otherwise it shows the system UI again.
		if(!utils.isImmersiveMode)
			utils.immerseMode(500);
		else
			utils.showSystemUI();
	}
	
	private void playVideo(){
		videoPlayerController.startVideoPlayerIntent("kitkat");
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed with no action; every other item goes to the default
		// handling.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs after super.onStop, so the recorder is released on every stop, not only on destroy.
		audioRecorder.releaseAudio();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void shareURL(String subject, String text, String urlOfImage) {
		shareIntentController.shareURL(subject, text, urlOfImage);
	}

	public void shareImage(String subject, String text, String urlToShare) {
		shareIntentController.shareImage(subject, text, urlToShare);
	}

	

	@Override
	public void checkInternetComplete(boolean isConnected) {

	}

	// save video state
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The player writes its state into the same bundle after the framework has stored the
		// activity's own state.
		videoPlayerController.pause(outState);
	}

	// continue play video after rotate
	@Override
	public void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		// Android calls this only when a saved bundle exists, so the player resumes only after a
		// recreate such as a rotation.
		videoPlayerController.resume(inState);
	}

	@Override
	public void onClick(View view) {
		// Ids without a case match nothing and do nothing. The three SQL lookups by code all pass
		// the same request code "100005".
		switch (view.getId()) {
			case R.id.share_image: ShareIntent(); break;
			case R.id.rate_popup: showRatePopup(); break;
			case R.id.flashlight: flashLightOnOff(); break;
			case R.id.vibrate: vibrate(); break;
			case R.id.vibrate_pattern: vibratePattern(); break;
			case R.id.immersive_mode: immersiveMode(); break;
			case R.id.play_video: playVideo(); break;
			// Asks for at most five recognition results.
			case R.id.speech_recognition: startSpeechRecognition(5); break;
			case R.id.set_alarm: alarmTest.setAlarm(); break;
			case R.id.stop_alarm: alarmTest.stopAlarm(); break;
			case R.id.cancel_alarm: alarmTest.cancelAlarm(); break;
			case R.id.save_sql: sQLTest.SaveSQL(); break;
			case R.id.check_sql: sQLTest.CheckSQL(); break;
			case R.id.get_sql: sQLTest.GetSQLByRequestCode("100005"); break;
			case R.id.update_sql: sQLTest.GetUpdateSQLByRequestCode("100005"); break;
			case R.id.delete_sql: sQLTest.DeleteSQLByRequestCode("100005"); break;
			case R.id.tts_locales: speechRecognitionTest.getAvailableLocale(); break;
			case R.id.speech_listening: speechRecognitionTest.startListening(); break;
			case R.id.speech_volume: speechRecognitionTest.setVolume(); break;
			case R.id.sim_serial: deviceInfoTest.getTelephonySimSerialNumber(); break;
			case R.id.test_notifications: localNotificationTest.setNotification(); break;
			// Each press starts a new thread, so the advertising id lookup runs off the UI thread.
			case R.id.advertising_id: new LooperThread().start(); break;
		}
	}
	
	void showToastMessage(String msg){
    	Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
	
	//speechregconition
	private SpeechRecognizer speechRecognizer;
	/**
	 * Builds a free-form recognition intent with maxResult as the result limit and hands it to the
	 * recognizer created in onCreate. Answers arrive through this activity's listener callbacks,
	 * with the recognized text in onResults.
	 */
	public void startSpeechRecognition(int maxResult){
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
	    intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
	            getPackageName());
	    // Configure start Intent
	    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say something!");
	    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
	            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	    intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, maxResult);
	    speechRecognizer.startListening(intent);
	    showToastMessage("[speech recognition]: startListening");
	    Log.d("[speech recognition]", "startListening");
    }

	@Override
	protected void onDestroy() {
		// The recognizer is destroyed before super.onDestroy, while the activity that listens to
		// it is still intact.
		speechRecognizer.destroy();
		super.onDestroy();
	}

	@Override
	public void onBeginningOfSpeech() {
		showToastMessage("[speech recognition]: onBeginningOfSpeech");
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
		
	}

	@Override
	public void onEndOfSpeech() {
		
	}

	@Override
	public void onError(int error) {
		showToastMessage("[speech recognition]: onError");
		Log.d("[speech recognition]", "onError");
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
		showToastMessage("[speech recognition]: onEvent");
		Log.d("[speech recognition]", "onEvent");
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
		showToastMessage("[speech recognition]: onPartialResults");
		Log.d("[speech recognition]", "onPartialResults");
	}

	@Override
	public void onReadyForSpeech(Bundle params) {
		showToastMessage("[speech recognition]: onReadyForSpeech");
		Log.d("[speech recognition]", "onReadyForSpeech");
	}

	@Override
	public void onResults(Bundle results) {
		// The list holds the recognized phrases; only the first one is toasted.
		ArrayList<String> recognitionList = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		
		if(!recognitionList.isEmpty()){
			showToastMessage("[speech recognition got text]: "+recognitionList.get(0));
			// log up to the first five results
			StringBuilder log = new StringBuilder("onResults: ");
			// Both bounds stop the loop, so at most five entries are logged. With results a, b and
			// c the log reads "onResults: [1]a[2]: b[3]: c", since only the later entries get a
			// colon.
			for(int i = 0; i < recognitionList.size() && i < 5; i++){
				log.append(i == 0 ? "[1]" : "[" + (i + 1) + "]: ").append(recognitionList.get(i));
			}
			Log.d("[speech recognition]", log.toString());
			
		}
	}

	@Override
	public void onRmsChanged(float rmsdB) {
		
	}
	
	//notification
	public void ShowNotification(){
		
	}
	public void ScheduleNotification(int timeOffset){
		for(int i = 0; i < timeOffset; i++){
		}
	}
	public void ScheduleNotification(int timeOffset, int repeatTimeInterval){
		for(int i = 0; i < timeOffset; i++){
		}
	}
	/**
	 * Calls getAdvertisingId on whichever thread runs it; it does not prepare a Looper itself.
	 */
	class Task implements Runnable{

		@Override
		public void run() {
			deviceInfoController.getAdvertisingId();
		}
		
	}
	
	/**
	 * A one-shot worker thread that calls getAdvertisingId; mHandler is public but is only set
	 * inside run.
	 */
	class LooperThread extends Thread{
		public Handler mHandler;
		public void run(){
			// Gives this thread a Looper before anything else runs, so the Handler constructor
			// below, which needs one on the current thread, does not throw.
			Looper.prepare();
			
			deviceInfoController.getAdvertisingId();
			
			// Looper.loop is not entered, so this handler receives no messages before the looper
			// is quit.
			mHandler = new Handler(){
				@Override
				public void handleMessage(Message msg){
					
				}
			};
			
			// Releases the looper prepared above before the thread ends.
			Looper.myLooper().quit();
		}
	}
}
