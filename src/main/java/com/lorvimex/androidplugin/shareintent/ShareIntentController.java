package com.lorvimex.androidplugin.shareintent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Opens the system share chooser. Images go out as content:// URIs from the manifest's
 * FileProvider, since file:// URIs may not leave the app from API 24 on.
 */
public class ShareIntentController {
    /**
     * Must match the provider authority declared in the manifest, or getUriForFile throws
     * IllegalArgumentException.
     */
    public static final String AUTHORITY = "com.lorvimex.androidplugin.fileprovider";
    private Activity activity;

    public ShareIntentController(Activity activity) {
        this.activity = activity;
    }

    public void shareURL(String subject, String text, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The URL is appended to the text after one space, not sent as a separate extra.
        intent.putExtra(Intent.EXTRA_TEXT, text + " " + url);
        activity.startActivity(Intent.createChooser(intent, subject));
    }

    public void shareImage(String subject, String text, String imagePath) {
        // Also throws IllegalArgumentException when imagePath lies outside the paths the provider
        // exposes.
        Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, new File(imagePath));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, subject));
    }
}
