package com.lorvimex.androidplugin.mediaScanner;

/**
 * Implemented on the Unity side; MediaScannerController reports a scan's progress through it.
 */
public interface IMediaScannerCallback {
    void ScanStarted();

    void ScanComplete();
}
