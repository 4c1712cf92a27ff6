package com.lorvimex.androidplugin.tts;

import static com.lorvimex.androidplugin.UnityHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import com.lorvimex.androidplugin.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TextToSpeechPluginTest {
    private final List<String> events = new ArrayList<>();
    private TextToSpeech tts;

    /**
     * Each event is recorded as text in arrival order, so the tests check their order by list
     * index.
     */
    private final TTSCallback callback = new TTSCallback() {
        @Override
        public void Init(int status) {
            events.add("init " + status);
        }

        @Override
        public void onStartSpeech(String utteranceId) {
            events.add("start " + utteranceId);
        }

        @Override
        public void onErrorSpeech(String utteranceId) {
            events.add("error " + utteranceId);
        }

        @Override
        public void onDoneSpeech(String utteranceId) {
            events.add("done " + utteranceId);
        }

        @Override
        public void onGetLocaleCountry(String localeCountry) {
            events.add("countries " + localeCountry);
        }

        @Override
        public void onSetLocale(int status) {
            events.add("locale " + status);
        }
    };

    @Before
    public void setUp() {
        UnityHost.start();
        new TextToSpeechPlugin();
        TextToSpeechPlugin.init();
        // Runs whatever init() queued before the listener is set and the engine is started.
        idle();
        TextToSpeechPlugin.setTextToSpeechCallbackListener(callback);
        TextToSpeechPlugin.startTTSEngine(null);
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Robolectric does not call onInit itself, so the test fires it. Android's SUCCESS reaches
        // the callback as 1 (see "init 1").
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    @Test
    public void theEngineStartsAndSpeaksWithItsUtteranceId() {
        assertEquals("init 1", events.get(0));
        TextToSpeechPlugin.speakOut("hello there", "u1");
        assertEquals("hello there", shadowOf(tts).getLastSpokenText());
        // With QUEUE_FLUSH, a new speakOut cuts off anything still being spoken.
        assertEquals(TextToSpeech.QUEUE_FLUSH, shadowOf(tts).getQueueMode());

        shadowOf(tts).getUtteranceProgressListener().onStart("u1");
        shadowOf(tts).getUtteranceProgressListener().onDone("u1");
        // Errors are passed on for any utterance id, not only the one spoken last.
        shadowOf(tts).getUtteranceProgressListener().onError("u2");
        assertEquals("start u1", events.get(1));
        assertEquals("done u1", events.get(2));
        assertEquals("error u2", events.get(3));
    }

    @Test
    public void aFailedEngineStartReportsZero() {
        // Android's ERROR reaches the callback as 0.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.ERROR);
        assertEquals("init 0", events.get(1));
    }

    @Test
    public void pitchAndRateAreClampedToTheirRange() {
        // The pitch and rate are read from the engine's private parameter bundle by reflection.
        // They are kept there as integer percentages.
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        TextToSpeechPlugin.setPitch(5f);
        TextToSpeechPlugin.setSpeechRate(-1f);
        // Pitch 5 is clamped to 200 and rate -1 to 10. An in-range pitch of 0.5 is stored
        // unchanged as 50.
        assertEquals(200, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        assertEquals(10, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        TextToSpeechPlugin.setPitch(0.5f);
        assertEquals(50, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
    }

    @Test
    public void localesByIndexAndByCountry() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        // setLocale takes an index into the plugin's locale list, and index 1 is Locale.UK.
        // Success reports 1.
        TextToSpeechPlugin.setLocale(1);
        assertEquals(Locale.UK, shadowOf(tts).getCurrentLanguage());
        assertEquals("locale 1", events.get(1));
        // Index 12 yields no language and reports 0 without throwing.
        TextToSpeechPlugin.setLocale(12);
        assertEquals("locale 0", events.get(2));

        TextToSpeechPlugin.getAvailableLocale();
        String countries = events.get(3);
        // All countries come back as one string through onGetLocaleCountry. Only GB and US are
        // checked, not the separator.
        assertTrue(countries, countries.startsWith("countries ") && countries.contains("GB") && countries.contains("US"));
        for (Locale locale : Locale.getAvailableLocales()) {
            // The shadow accepts only languages registered here, so every US locale is added
            // before setLocaleByCountry picks one.
            if ("US".equals(locale.getCountry())) ShadowTextToSpeech.addLanguageAvailability(locale);
        }
        TextToSpeechPlugin.setLocaleByCountry("US");
        assertEquals("US", shadowOf(tts).getCurrentLanguage().getCountry());
        assertEquals("locale 1", events.get(4));
    }

    @Test
    public void localesBeforeTheEngineIsReadyAreEmpty() {
        TextToSpeechPlugin.shutDownTextToSpeechService();
        assertTrue(shadowOf(tts).isShutdown());
        assertFalse(TextToSpeechPlugin.isSpeaking());
        // no engine after the shutdown: nothing is said, and nothing fails
        TextToSpeechPlugin.speakOut("after the shutdown", "u2");
        assertNull(shadowOf(tts).getLastSpokenText());
        // With no engine, setLocale reports 0 instead of failing.
        TextToSpeechPlugin.setLocale(0);
        assertEquals("locale 0", events.get(1));

        UnityHost.start();
        new TextToSpeechPlugin();
        TextToSpeechPlugin.init();
        idle();
        TextToSpeechPlugin.setTextToSpeechCallbackListener(callback);
        TextToSpeechPlugin.getAvailableLocale();
        // A plugin whose engine was never started reports an empty country list.
        assertEquals("countries ", events.get(2));
    }
}
