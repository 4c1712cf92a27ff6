/*
 * Answers whether an Activity holds one permission or a whole set of them. The hasSelfPermission
 * overloads treat every permission as held below API 23. checkPermission asks the Activity
 * directly, with no version guard.
 */
package com.lorvimex.androidplugin.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lorvimex.androidplugin.interfaces.IPermission;

public class PermissionImplementor implements IPermission {
    @Override
    public boolean checkPermission(Activity activity, String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns false at the first permission not granted. An empty array, or a device below API 23,
     * gives true.
     */
    public boolean hasSelfPermission(Activity activity, String[] permissions) {
        if(isMNC()){

            for (String permission :permissions) {
                if(activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED){
                    return false;
                }

            }
        }

        return true;

    }

    /**
     * Below API 23 this returns true without asking the Activity.
     */
    public boolean hasSelfPermission(Activity activity, String permission){
        if(isMNC()) {
           return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return true;

    }

    /**
     * True from API 23 (M) on, where permissions are granted at run time.
     */
    public boolean isMNC() {
        // For example, SDK_INT 22 gives false and SDK_INT 23 gives true.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            return true;

        }
        return false;


    }//is mnc
}
