/*
 * Runs the Android media scanner on a single file from a headless fragment and reports through
 * IMediaScannerCallback when the scan starts and when it ends. A caller sets the callback and then
 * calls scan with a path and a MIME type. scan checks the camera, read-storage and write-storage
 * permissions, and opens a MediaScannerConnection only when all three pass. The connection then
 * calls onMediaScannerConnected, which submits the stored path and type, and later
 * onScanCompleted, which notifies the callback and disconnects. The activity used to build the
 * connection is captured in onActivityCreated, so the fragment must be attached before scan is
 * called.
 */
package com.lorvimex.androidplugin.mediaScanner;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;

import com.lorvimex.androidplugin.utils.PermissionController;

public class MediaScannerController extends Fragment implements MediaScannerConnection.MediaScannerConnectionClient {

    public static final String TAG = "MediaScannerController";

    /*****************************************************************/
    //Scan
    private MediaScannerConnection mConn;
    /**
     * Path and type are stored between scan and onMediaScannerConnected, where the connection
     * reads them. A second scan before the first connects replaces both.
     */
    private String absolutePath;
    private String mimetype;
    /*****************************************************************/
    private Activity activity;
    private IMediaScannerCallback iMediaScannerCallback;


    /*****************************************************************/
    // Storage Permissions variables
    private static final int REQUEST_CAMERA = 28;
    /**
     * Together with REQUEST_CAMERA, these codes tag each single-permission prompt from
     * checkPermision, so onRequestPermissionsResult can tell which prompt is being answered.
     */
    private static final int REQUEST_READ_STORAGE = 29;
    private static final int REQUEST_WRITE_STORAGE = 30;
    private static String[] PERMISSIONS_MEDIA = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /*****************************************************************/


    //setup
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
        getActivityInstance();
    }

    /**
     * Keeps the first activity seen; later calls leave it unchanged.
     */
    private void getActivityInstance() {
        if (activity == null) {
            activity = getActivity();
        }
    }

    public void setCallbackListener(IMediaScannerCallback mCallbackListener) {
        iMediaScannerCallback = mCallbackListener;
    }

    /**
     * When a permission is missing, this only prompts and returns without storing anything.
     * Nothing reruns it after a grant, so the caller must call scan again.
     */
    public void scan(String _absolutePath, String _mimetype) {
        if (checkPermision()) {
            absolutePath = _absolutePath;
            mimetype = _mimetype;
            // A new connection is made for each scan. connect returns before binding, and the scan
            // itself starts in onMediaScannerConnected.
            mConn = new MediaScannerConnection(activity.getApplicationContext(), this);
            mConn.connect();
        }
    }

    // Requests the first missing permission and holds the scan back; with all three granted the scan goes ahead
    private boolean checkPermision() {
        // When PermissionController.isMNC() is false, no runtime check is made and the method
        // returns true.
        if (PermissionController.isMNC()) {
            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                getActivity().requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                return false;
            }
            if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                getActivity().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE);
                return false;
            }
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                getActivity().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each branch matches one code from checkPermision and reads only the first result,
        // because each prompt asked for one permission. Any other code goes to the superclass.
        if (requestCode == REQUEST_CAMERA) {
            int CAMERA = grantResults[0];

        } else if (requestCode == REQUEST_READ_STORAGE) {
            int READ_EXTERNAL_STORAGE = grantResults[0];

        } else if (requestCode == REQUEST_WRITE_STORAGE) {
            int WRITE_EXTERNAL_STORAGE = grantResults[0];

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onMediaScannerConnected() {
        // Submits the stored path and type now that the service is bound, then reports the start.
        mConn.scanFile(absolutePath, mimetype);
        if (iMediaScannerCallback != null) {
            iMediaScannerCallback.ScanStarted();
        }
    }

    @Override
    public void onScanCompleted(String s, Uri uri) {
        // The callback is told first, then the connection held in mConn is disconnected.
        if (iMediaScannerCallback != null) {
            iMediaScannerCallback.ScanComplete();
        }
        mConn.disconnect();
    }
}
