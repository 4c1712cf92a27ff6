package com.lorvimex.androidplugin.speech;

import static com.lorvimex.androidplugin.UnityHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.lorvimex.androidplugin.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeechPluginTest {
    private Activity activity;
    private final List<String> events = new ArrayList<>();

    /**
     * Each callback is recorded in order. The tests compare whole lists, so any extra or missing
     * callback fails them.
     */
    private final ISpeech listener = new ISpeech() {
        @Override
        public void ReadyForSpeech(String msg) {
            events.add(msg);
        }

        @Override
        public void BeginningOfSpeech(String msg) {
            events.add(msg);
        }

        @Override
        public void EndOfSpeech(String msg) {
            events.add(msg);
        }

        @Override
        public void Error(int index) {
            events.add("error " + index);
        }

        @Override
        public void Results(String msg) {
            events.add("results " + msg);
        }

        @Override
        public void PartialResults(String msg) {
            events.add("partial " + msg);
        }

        @Override
        public void ShowExtraSupportedLanguage(String msg) {
            events.add("languages " + msg);
        }
    };

    @Before
    public void setUp() {
        activity = UnityHost.start();
        // the user has allowed the microphone
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        new SpeechPlugin();
        SpeechPlugin.init();
        idle();
        // The listener is set only after init and idle have run.
        SpeechPlugin.setSpeechEventListener(listener);
    }

    /**
     * Returns the last intent given to the newest recognizer; it is null when no listening
     * started.
     */
    private Intent lastIntent() {
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent();
    }

    private static Bundle results(String... texts) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(texts)));
        return bundle;
    }

    @Test
    public void checkSpeechRecognizerNeedsARecognitionService() {
        // This stays false until some service answers RecognitionService.SERVICE_INTERFACE.
        assertFalse(SpeechPlugin.checkSpeechRecognizer());
        shadowOf(activity.getPackageManager()).addServiceIfNotPresent(new ComponentName("com.example.voice", "com.example.voice.Recognizer"));
        shadowOf(activity.getPackageManager()).addIntentFilterForService(new ComponentName("com.example.voice", "com.example.voice.Recognizer"),
                new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        assertTrue(SpeechPlugin.checkSpeechRecognizer());
    }

    @Test
    public void eachStartListeningVariantSetsItsExtras() {
        SpeechPlugin.setCallingPackage("com.example.game");
        // Modal mode adds the "Say something!" prompt, and turning it off drops the prompt.
        SpeechPlugin.enableModal(true);
        SpeechPlugin.enableOffline(true);
        SpeechPlugin.enablePartialResult(true);
        SpeechPlugin.startListening(3);
        Intent intent = lastIntent();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, intent.getAction());
        assertEquals("com.example.game", intent.getStringExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE));
        assertEquals("Say something!", intent.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
        assertTrue(intent.getBooleanExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, false));
        assertTrue(intent.getBooleanExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false));
        assertEquals(3, intent.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));

        SpeechPlugin.enableModal(false);
        // 3000 ms is the minimum input length and 1500 ms is the silence that completes input.
        SpeechPlugin.startListeningWithExtraSetting(2, 3000, 1500);
        intent = lastIntent();
        assertFalse(intent.hasExtra(RecognizerIntent.EXTRA_PROMPT));
        assertEquals(3000, intent.getIntExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 0));
        assertEquals(1500, intent.getIntExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 0));

        SpeechPlugin.startListeningWithExtraLanguage(1, "fr-FR");
        assertEquals("fr-FR", lastIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        assertEquals("fr-FR", lastIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE));

        // This variant puts the language into the EXTRA_ADDITIONAL_LANGUAGES array rather than
        // EXTRA_LANGUAGE.
        SpeechPlugin.startListeningWithHackExtraLanguage(1, "de-DE");
        assertEquals("de-DE", lastIntent().getStringArrayExtra("android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES")[0]);
    }

    @Test
    public void recognizerEventsReachTheListenerWithResultsJoinedByCommas() {
        SpeechPlugin.startListening(5);
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        recognizer.triggerOnReadyForSpeech(new Bundle());
        recognizer.triggerOnEndOfSpeech();
        recognizer.triggerOnPartialResults(results("hel"));
        recognizer.triggerOnResults(results("hello", "yellow", "fellow"));
        // An empty result list raises no "results" event. BeginningOfSpeech is never triggered, so
        // it is absent from the list.
        recognizer.triggerOnResults(results());
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        idle();
        // Results are joined by commas with no spaces, in the order the recognizer gave them.
        assertEquals(Arrays.asList("ReadyForSpeech", "EndOfSpeech", "partial hel", "results hello,yellow,fellow",
                "error " + SpeechRecognizer.ERROR_NO_MATCH), events);
    }

    @Test
    public void languageDetailsAreReported() {
        // A registered receiver answers the language details broadcast through setResultExtras.
        // The supported languages are reported joined by ", ".
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = new Bundle();
                extras.putString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "en-US");
                extras.putStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, new ArrayList<>(Arrays.asList("en-US", "fr-FR")));
                setResultExtras(extras);
            }
        }, new IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS));
        SpeechPlugin.checkLanguageDetails();
        idle();
        assertEquals(Arrays.asList("languages en-US, fr-FR"), events);
    }

    @Test
    public void cancelStopAndDestroy() {
        SpeechPlugin.startListening(1);
        // cancel, stopListening and stopCancel all leave the recognizer alive; only
        // destroySpeechController destroys it.
        SpeechPlugin.cancel();
        SpeechPlugin.stopListening();
        SpeechPlugin.stopCancel();
        idle();
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertFalse(shadowOf(recognizer).isDestroyed());
        SpeechPlugin.destroySpeechController();
        idle();
        assertTrue(shadowOf(recognizer).isDestroyed());
    }

    @Test
    public void withoutTheMicrophoneTheUserIsAskedAndNothingListens() {
        // The microphone is denied after setUp, so startListening must ask again and no recognizer
        // intent may be sent.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        SpeechPlugin.startListening(1);
        idle();
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.RECORD_AUDIO));
        assertEquals(null, lastIntent());
    }

    @Test
    public void theRecognizerIsDestroyedWithItsFragment() {
        // The recognizer created by init belongs to the fragment tagged "speechController";
        // removing that fragment must destroy it.
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        activity.getFragmentManager().beginTransaction()
                .remove(activity.getFragmentManager().findFragmentByTag("speechController")).commit();
        idle();
        // a destroyed recognizer delivers no more errors or results to the detached fragment
        assertTrue(shadowOf(recognizer).isDestroyed());
    }
}
