package com.lorvimex.androidplugin.flashlight;

import android.app.Fragment;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Log;

/**
 * Headless fragment that turns on the torch of the first camera with a flash.
 */
public class Flashlight extends Fragment {
    public static final String TAG = "Flashlight";

    public void setFlashlightOn() {
        CameraManager cameraManager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            // Takes the first camera in getCameraIdList order that reports a flash; if none does,
            // nothing happens.
            for (String cameraId : cameraManager.getCameraIdList()) {
                Boolean hasFlash = cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                // A missing characteristic gives null, which counts as no flash.
                if (Boolean.TRUE.equals(hasFlash)) {
                    cameraManager.setTorchMode(cameraId, true);
                    return;
                }
            }
        } catch (CameraAccessException e) {
            // On failure the torch is left as it was.
            Log.e(TAG, "setFlashlightOn " + e);
        }
    }
}
