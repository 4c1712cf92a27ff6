/*
 * Adds a text-to-speech controller and a speech-recognition controller to the activity, then
 * registers itself as the recognizer's ISpeech listener. Results is the only callback with a body:
 * when the speech engine reports ready, it speaks back the first comma-separated part of each
 * recognized result.
 */
package com.lorvimex.androidplugin.test;

import android.app.Activity;
import android.app.FragmentManager;

import com.lorvimex.androidplugin.speech.ISpeech;
import com.lorvimex.androidplugin.speech.SpeechController;
import com.lorvimex.androidplugin.tts.TextToSpeechController;
import com.lorvimex.androidplugin.utils.Utils;

public class SpeechRecognitionTest implements ISpeech {

    private Activity activity;
    private SpeechController speechController;
    private TextToSpeechController textToSpeechController;
    private Utils utils;

    public SpeechRecognitionTest (Activity activity){
        this.activity = activity;
        this.utils = new Utils(this.activity);
        FragmentManager fm = this.activity.getFragmentManager();

        textToSpeechController = new TextToSpeechController();
        // Both controllers are attached in separate transactions; the pending commits are run at
        // once, because the engine and setSpeechEventListener below need them attached.
        fm.beginTransaction().add(textToSpeechController, "textToSpeechController").commit();
        speechController = new SpeechController();
        fm.beginTransaction().add(speechController, "speechController").commit();
        fm.executePendingTransactions();
        // Runs after executePendingTransactions, so the controller is attached when the engine
        // starts.
        textToSpeechController.startTTSEngine(null);

        speechController.setSpeechEventListener(this);
    }

    public void getAvailableLocale(){
        // Locales are asked for only when checkTTSActivity reports the engine is usable.
        if(textToSpeechController.checkTTSActivity()){
            textToSpeechController.getAvailableLocale();
        }
    }

    public void startListeningNoBeep(){
    }


    public void startListening(){
        // Set again here: the controller drops the listener set at create while the microphone
        // is not yet held.
        speechController.setSpeechEventListener(this);
        // Listening starts only after the listener is set again, so results reach Results.
        speechController.startListening(5,true);
    }


    public void setVolume(){
        // The volume is raised through Utils with the value 50.
        utils.increaseMusicVolumeByValue(50);
    }



    @Override
    public void Results(String msg) {
        if(textToSpeechController != null && textToSpeechController.checkTTSActivity()){
            // A result with no comma yields a one-element array holding the whole string, so index
            // 0 always exists, even for an empty message.
            String[] checkInput = msg.split(",");

            // The same utterance id, "textToSpeechTest", is used for every spoken result.
            textToSpeechController.speak(checkInput[0], "textToSpeechTest");
        }
    }

    @Override
    public void Error(int index) {

    }


    @Override
    public void BeginningOfSpeech(String msg) {

    }

    @Override
    public void PartialResults(String msg) {

    }

    @Override
    public void ShowExtraSupportedLanguage(String msg) {

    }

    @Override
    public void ReadyForSpeech(String msg) {

    }

    @Override
    public void EndOfSpeech(String msg) {

    }

}
