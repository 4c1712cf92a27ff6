package com.lorvimex.androidplugin.audiorecorder;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Prepares a MediaRecorder that records the microphone into a file.
 */
public class MicRecorder {
    private static final String TAG = "MicRecorder";
    private Activity activity;
    private MediaRecorder mediaRecorder;

    public MicRecorder(Activity activity) {
        this.activity = activity;
    }

    /**
     * path is a folder under external storage when needExternal is true, else under the app's own
     * files folder; it is created when missing.
     */
    public void initAudioRecorder(String path, String fileName, boolean needExternal) {
        File folder = new File(needExternal ? Environment.getExternalStorageDirectory() : activity.getFilesDir(), path);
        // The mkdirs result is not checked; a folder that can't be made makes prepare below fail,
        // and that is handled there.
        folder.mkdirs();
        // Releases the recorder from any earlier call, so at most one recorder holds the
        // microphone.
        releaseAudio();
        mediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, format, encoder, output file, then prepare.
            // Out of order it throws IllegalStateException, which is caught below.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(new File(folder, fileName).getAbsolutePath());
            mediaRecorder.prepare();
        } catch (IOException | RuntimeException e) {
            // no microphone, or RECORD_AUDIO not granted
            Log.e(TAG, "initAudioRecorder " + e);
            // After a failure mediaRecorder is null again, so no half-configured recorder is kept.
            releaseAudio();
        }
    }

    public void releaseAudio() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }
}
