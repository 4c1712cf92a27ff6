/*
 * Wraps the platform SpeechRecognizer in a headless fragment. Once the fragment is attached,
 * onActivityCreated builds the recognizer with this fragment as its listener. The start methods
 * then build a recognition Intent from the flags stored beforehand. Recognizer callbacks are
 * reposted to the UI thread and passed to the ISpeech listener as strings or error codes. Most
 * public entry points first run checkPermision, which may fire a permission request and turns the
 * call into a no-op when it returns false. A BroadcastReceiver gathers language details from an
 * ordered broadcast and hands the supported list to the listener.
 */
package com.lorvimex.androidplugin.speech;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import com.lorvimex.androidplugin.utils.PermissionController;

import java.util.ArrayList;
import java.util.List;

public class SpeechController extends Fragment implements RecognitionListener{

    protected static final String TAG = "SpeechController";
    /**
     * Request code sent with every permission request from this class and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_SPEECH_RECOGNIZER = 7719;
    /**
     * Requested as one batch whenever RECORD_AUDIO is missing, or another permission in it is
     * missing and a rationale is due.
     */
    private static String[] PERMISSIONS_SPEECH_RECOGNIZER = {
            Manifest.permission.INTERNET,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Overwritten by each start call from its argument; it gates the debug toasts in the
     * recognition callbacks.
     */
    private boolean isDebug = false;
    /**
     * These flags are read only when a start method builds its Intent, so a change applies to the
     * next start, not to a session already running.
     */
    private boolean hasModal = false;
    private boolean isOffline = false;
    private boolean hasPartialResult = false;

    /**
     * Static, so every instance shares one recognizer; each init replaces it, and onDestroy or
     * destroySpeechController destroys it.
     */
    private static SpeechRecognizer speechRecognizer;
    /**
     * Stays null until setSpeechEventListener passes its permission check; every callback tests
     * for null before forwarding.
     */
    private ISpeech ispeech = null;

    /**
     * Null makes the start methods send the activity's own package name instead.
     */
    private String callingPackage = null;
    /**
     * Filled only by speechRecognizerReceiver, from the result extras of a language-details reply.
     */
    private String languagePreference;
    private List<String> supportedLanguages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Builds the recognizer once the host activity has finished creating itself, so
        // getActivity() is available to init.
        init();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with registerBroadcastEvent in onResume; both go through checkPermision, so
        // registration and removal happen only while that check passes.
        unregisterBroadcastEvent();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerBroadcastEvent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The recognizer goes with its fragment, so no callback reaches a detached fragment.
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    private void init() {
        // The recognizer is built from the application context rather than the activity, and it
        // replaces whatever recognizer the static field held before.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this.getActivity().getApplicationContext());
        if(speechRecognizer != null) {
            // Routes every recognition event to this fragment's RecognitionListener methods below.
            speechRecognizer.setRecognitionListener(this);
        }
    }

    /**
     * The listener is kept only when checkPermision passes; if RECORD_AUDIO is still missing, for
     * example, it stays unset and the caller has to set it again after the grant.
     */
    public void setSpeechEventListener(ISpeech iSpeech) {
        if(this.checkPermision()) {
            ispeech = iSpeech;
        }
    }

    public void setCallingPackage(String packageName) {
        callingPackage = packageName;
    }

    public void setModal(boolean modal) {
        hasModal = modal;
    }

    public void setOffline(boolean offline) {
        isOffline = offline;
    }

    public void setPartialResult(boolean val) {
        hasPartialResult = val;
    }

    /**
     * Returns false without asking the platform while permissions are missing, so false means
     * either no recognizer or not yet permitted.
     */
    public boolean checkSupport(boolean isDebug) {
        if(this.checkPermision()) {
            return SpeechRecognizer.isRecognitionAvailable(this.getActivity().getApplicationContext());
        }else {
            return false;
        }
    }

    /**
     * Builds a free-form recognition Intent from the stored flags: calling package, offline
     * preference, an optional prompt and partial results. It then asks for at most maxResults
     * candidates; with 3, onResults may join up to three entries into one string.
     */
    public void startListening(int maxResults, boolean isDebug) {
        if(this.checkPermision()) {
            this.isDebug = isDebug;
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            // Falls back to the application's package.
            if (callingPackage != null) {
                intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, callingPackage);
            } else {
                intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                        this.getActivity().getPackageName());
            }
            if (isOffline) {
                intent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true);
            } else {
                intent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, false);
            }

            if (hasModal) {
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say something!");
            }

            if (hasPartialResult) {
                // The recognizer calls onPartialResults during speech only when this extra is
                // true.
                intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
            } else {
                intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false);
            }

            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, maxResults);
            speechRecognizer.startListening(intent);
        }
    }

    /**
     * Same Intent as startListening plus two timing extras in milliseconds. speechWaitingTime is
     * the silence that ends input and minimumSpeechLength the least recording time. With 1500 and
     * 3000, input ends after 1.5 s of silence but never before 3 s of recording.
     */
    public void startListeningWithExtraSetting(int maxResults, int minimumSpeechLength, int speechWaitingTime, boolean isDebug) {
        if(this.checkPermision()) {
            this.isDebug = isDebug;
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            if (callingPackage != null) {
                intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, callingPackage);
            } else {
                intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                        this.getActivity().getPackageName());
            }
            if (isOffline) {
                intent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true);
            } else {
                intent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, false);
            }

            if (hasModal) {
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say something!");
            }

            if (hasPartialResult) {
                intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
            } else {
                intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false);
            }

            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, maxResults);
            intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, speechWaitingTime);
            intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, minimumSpeechLength);
            speechRecognizer.startListening(intent);
        }
    }

    /**
     * Same Intent as startListening, but it pins recognition to one language: the single tag in
     * extraLanguage, such as "fr-FR", goes into both EXTRA_LANGUAGE and EXTRA_LANGUAGE_PREFERENCE.
     */
    public void startListeningWithExtraLanguage(int maxResults, String extraLanguage, boolean isDebug) {
        if(this.checkPermision()) {
            this.isDebug = isDebug;
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            if (callingPackage != null) {
                intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, callingPackage);
            } else {
                intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                        this.getActivity().getPackageName());
            }
            if (isOffline) {
                intent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true);
            } else {
                intent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, false);
            }

            if (hasModal) {
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say something!");
            }

            if (hasPartialResult) {
                intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
            } else {
                intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false);
            }

            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, extraLanguage);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, extraLanguage);
            // EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE is read as a boolean.
            intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, true);
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, maxResults);
            speechRecognizer.startListening(intent);
        }
    }

    /**
     * Same extras as startListeningWithExtraLanguage, and also passes the tag as a one-element
     * String array under the literal key below, for recognizers that read that key.
     */
    public void startListeningWithHackExtraLanguage(int maxResults, String extraLanguage, boolean isDebug) {
        if(this.checkPermision()) {
            this.isDebug = isDebug;
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            if (callingPackage != null) {
                intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, callingPackage);
            } else {
                intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                        this.getActivity().getPackageName());
            }
            if (isOffline) {
                intent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true);
            } else {
                intent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, false);
            }

            if (hasModal) {
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say something!");
            }

            if (hasPartialResult) {
                intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
            } else {
                intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false);
            }

            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, extraLanguage);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, extraLanguage);
            intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, true);
            intent.putExtra("android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES", new String[]{extraLanguage});
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, maxResults);
            speechRecognizer.startListening(intent);
        }
    }

    /**
     * Posted to the UI thread because SpeechRecognizer calls belong on the main thread; cancel
     * ends the session without passing on its result.
     */
    public void cancel() {
        if(this.checkPermision()) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    speechRecognizer.cancel();
                    if (isDebug) {
                        showToastMessage("[speech recognition]: cancel");
                    }
                }
            });
        }
    }

    /**
     * Ends audio capture; the recognizer can still deliver onResults for what it heard before the
     * stop.
     */
    public void stopListening() {
        if(this.checkPermision()) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    speechRecognizer.stopListening();
                }
            });
        }
    }

    /**
     * Stops capture and cancels immediately afterwards, so no result from the stopped session is
     * expected.
     */
    public void stopCancel() {
        if(this.checkPermision()) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    speechRecognizer.stopListening();
                    speechRecognizer.cancel();
                }
            });
        }
    }

    /**
     * Unlike cancel and stop, this runs on the calling thread; SpeechPlugin calls it on the UI
     * thread. The destroyed recognizer stays in the static field until init builds a new one.
     */
    public void destroySpeechController(){
        if(this.checkPermision()) {
            speechRecognizer.stopListening();
            speechRecognizer.destroy();
        }
    }

    /**
     * Sends an ordered broadcast with speechRecognizerReceiver as its final result receiver and
     * RESULT_OK as the initial code. Whatever the receivers put into the result extras arrives in
     * onReceive, whether or not registerBroadcastEvent ran.
     */
    public void checkLanguageDetails(){
        Intent detailsIntent = new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
        this.getActivity().sendOrderedBroadcast(detailsIntent, null,
                speechRecognizerReceiver,null, Activity.RESULT_OK, null, null);

    }

    BroadcastReceiver speechRecognizerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA)) {
            }

            // getResultExtras(true) returns an empty Bundle instead of null when no receiver set
            // extras, so both key checks below are then simply false.
            Bundle results = getResultExtras(true);
            if (results.containsKey(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE)) {
                languagePreference = results.getString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE);
            }
            if (results.containsKey(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES)) {
                supportedLanguages = results.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);
                if(ispeech != null){
                    // List.toString gives "[en-US, fr-FR]"; stripping the brackets leaves "en-US,
                    // fr-FR", separated by comma and space, unlike the bare commas used by
                    // Results.
                    String s = supportedLanguages.toString().replace("[","");
                    s = s.replace("]", "");
                    ispeech.ShowExtraSupportedLanguage(s);
                }
            }
        }
    };

    public void registerBroadcastEvent(){
        if(this.checkPermision()) {
            this.getActivity().registerReceiver(speechRecognizerReceiver,
                    new IntentFilter(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA));
        }
    }

    public void unregisterBroadcastEvent(){
        if(this.checkPermision()){
            this.getActivity().unregisterReceiver(speechRecognizerReceiver);
        }
    }

    /*
    Below are speech recognition callback
     */
    @Override
    public void onReadyForSpeech(Bundle params) {
        // Every recognizer callback is reposted with runOnUiThread, so the listener sees each
        // event on the UI thread; the argument is just the fixed event name.
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(ispeech != null){
                    ispeech.ReadyForSpeech("ReadyForSpeech");
                }

                if (isDebug) {
                    showToastMessage("[speech recognition]: onReadyForSpeech");
                }
            }
        });
    }

    @Override
    public void onBeginningOfSpeech() {
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(ispeech != null){
                    ispeech.BeginningOfSpeech("BeginningOfSpeech");
                }
            }
        });
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(ispeech != null){
                    ispeech.EndOfSpeech("EndOfSpeech");
                }
            }
        });
    }

    @Override
    public void onError(final int error) {

        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(ispeech != null){
                    // The SpeechRecognizer ERROR_ code passes through unchanged, and the listener
                    // maps it.
                    ispeech.Error(error);
                }
            }
        });
    }

    @Override
    public void onEvent(int eventType, Bundle params) {

    }

    @Override
    public void onResults(Bundle results) {
        // Candidates keep the recognizer's order; the list is read here on the callback thread and
        // joined inside the UI runnable, which captures it.
        final ArrayList<String> data = results
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // An empty candidate list sends nothing to the listener.
        if (!data.isEmpty()) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final int numberOfResults = data.size();
                    String tempString = "";
                    // Joins with bare commas: ["turn left", "turn lift"] becomes "turn left,turn
                    // lift"; commas inside a candidate are not escaped.
                    for (int i = 0; i < numberOfResults; i++) {
                        if (i == 0) {
                            tempString += data.get(i);
                        } else {
                            tempString += "," + data.get(i);
                        }
                    }
                    if(ispeech != null){
                        ispeech.Results(tempString);
                    }
                    if (isDebug) {
                        // Only the top candidate goes into the debug text.
                        showToastMessage("[speech recognition got text]: " + data.get(0));
                    }
                }
            });
        }
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        // Uses the same key and the same comma join as onResults; these calls come only when
        // EXTRA_PARTIAL_RESULTS was true at start.
        final ArrayList<String> data = partialResults
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (!data.isEmpty()) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final int numberOfResults = data.size();
                    String tempString = "";
                    for (int i = 0; i < numberOfResults; i++) {
                        if (i == 0) {
                            tempString += data.get(i);
                        } else {
                            tempString += "," + data.get(i);
                        }
                    }

                    if(ispeech != null){
                        ispeech.PartialResults(tempString);
                    }

                    if (isDebug) {
                        showToastMessage("[speech recognition got text]: " + data.get(0));
                    }
                }
            });
        }

        // Runs on the callback thread outside the runnable, and runs even when the candidate list
        // was empty.
        if(isDebug){
            showToastMessage("[speech recognition]: onPartialResults");
        }
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    /**
     * Has no body, so the debug branches that call it produce no output.
     */
    void showToastMessage(String message) {
    }

    //check permision
    private boolean checkPermision() {
        // Checks the permissions in batch order. For the first four, a missing grant blocks only
        // when a rationale is due; the whole batch is then requested and false returned. A missing
        // RECORD_AUDIO always triggers the request and returns false. With only
        // WRITE_EXTERNAL_STORAGE denied and no rationale due, the result is true. When isMNC() is
        // false, nothing is checked.
        if (PermissionController.isMNC()) {
            if (this.getActivity().checkSelfPermission(Manifest.permission.INTERNET)
                    != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                if (this.getActivity().shouldShowRequestPermissionRationale(
                        Manifest.permission.INTERNET)) {
                    // The request is asynchronous: the method still returns false, and the
                    // caller's action is dropped rather than repeated after the grant.
                    this.getActivity().requestPermissions(
                            PERMISSIONS_SPEECH_RECOGNIZER,
                            REQUEST_SPEECH_RECOGNIZER
                    );
                    return false;
                }
            }

            if (this.getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                if (this.getActivity().shouldShowRequestPermissionRationale(
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    this.getActivity().requestPermissions(
                            PERMISSIONS_SPEECH_RECOGNIZER,
                            REQUEST_SPEECH_RECOGNIZER
                    );
                    return false;
                }
            }

            if (this.getActivity().checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                if (this.getActivity().shouldShowRequestPermissionRationale(
                        Manifest.permission.ACCESS_NETWORK_STATE)) {
                    this.getActivity().requestPermissions(
                            PERMISSIONS_SPEECH_RECOGNIZER,
                            REQUEST_SPEECH_RECOGNIZER
                    );
                    return false;
                }
            }

            if (this.getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                if (this.getActivity().shouldShowRequestPermissionRationale(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    this.getActivity().requestPermissions(
                            PERMISSIONS_SPEECH_RECOGNIZER,
                            REQUEST_SPEECH_RECOGNIZER
                    );
                    return false;
                }
            }

            if (this.getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user, rationale or not: the
                // microphone is what recognition needs
                this.getActivity().requestPermissions(
                        PERMISSIONS_SPEECH_RECOGNIZER,
                        REQUEST_SPEECH_RECOGNIZER
                );
                return false;
            }
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SPEECH_RECOGNIZER: {
                // Only the first entry of grantResults is read. Both branches are empty, so the
                // result changes no state.
                // grantResults is empty when the request was interrupted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                }
                break;
            }
            // Request codes other than this class's own go to the Fragment handler.
            default: {
                super.onRequestPermissionsResult(
                        requestCode,
                        permissions,
                        grantResults);
            }
        }
    }
}
