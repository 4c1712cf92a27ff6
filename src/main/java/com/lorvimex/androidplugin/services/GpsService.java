/*
 * A bound-service stub: onBind returns null, so clients can't bind to it.
 */
package com.lorvimex.androidplugin.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class GpsService extends Service {
    public GpsService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
