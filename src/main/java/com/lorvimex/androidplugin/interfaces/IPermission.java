package com.lorvimex.androidplugin.interfaces;

import android.app.Activity;

public interface IPermission {
    /**
     * The activity comes with each call, not at construction.
     */
    boolean checkPermission(Activity activity, String permission);
}
