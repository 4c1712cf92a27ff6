package com.lorvimex.androidplugin.utils;

import android.os.Build;

/**
 * Runtime permissions exist from API 23 (M) on; below that they are granted at install time.
 */
public class PermissionController {
	public static boolean isMNC() {
		// Returns false below M, where no runtime request is needed.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
}
