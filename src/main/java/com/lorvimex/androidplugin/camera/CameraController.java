package com.lorvimex.androidplugin.camera;

import android.app.Fragment;

/**
 * Headless fragment that MainActivity creates and adds; nothing calls into it yet.
 */
public class CameraController extends Fragment {
    /**
     * Set from outside; nothing in this class reads it.
     */
    public String folderName;
}
