package com.lorvimex.androidplugin.speech;

/**
 * Implemented on the Unity side; SpeechController forwards the recognizer's events through it.
 */
public interface ISpeech {
    void ReadyForSpeech(String msg);

    void BeginningOfSpeech(String msg);

    void EndOfSpeech(String msg);

    /**
     * The only event that carries a number rather than a message.
     */
    void Error(int index);

    void Results(String msg);

    void PartialResults(String msg);

    void ShowExtraSupportedLanguage(String msg);
}
