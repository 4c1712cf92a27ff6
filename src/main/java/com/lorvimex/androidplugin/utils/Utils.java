package com.lorvimex.androidplugin.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers behind UtilsPlugin and the test harness: system UI, dialogs, files, settings and
 * sound. File methods return the path they wrote, or "" when the write failed.
 */
public class Utils {
	protected static final String TAG = "Utils";
	private Activity activity;
	private AudioManagerController audioManagerController;
	private ProgressDialog progressDialog;
	public boolean isImmersiveMode = false;

	public Utils(Activity activity) {
		this.activity = activity;
		audioManagerController = new AudioManagerController(activity);
	}

	/**
	 * Every view below the given one, depth first; the view itself is not included.
	 */
	public static List<View> getAllChildrenOfView(View view) {
		// Example: for A holding B (which has child C) and D, the result is B, C, D.
		List<View> children = new ArrayList<View>();
		// A plain View gives an empty list.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				children.add(child);
				children.addAll(getAllChildrenOfView(child));
			}
		}
		return children;
	}

	// system UI
	public void immerseMode(int delay) {
		isImmersiveMode = true;
		// new Handler() binds to the calling thread's looper, so the caller needs one. The flag is
		// set at once, but the UI flags apply only after delay ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// IMMERSIVE_STICKY lets the bars reappear on a swipe and hide again. The LAYOUT_
				// flags keep the content laid out as if the bars were hidden, so it doesn't jump.
				activity.getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_FULLSCREEN
								| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		}, delay);
	}

	public void showSystemUI() {
		isImmersiveMode = false;
		// Keeping LAYOUT_STABLE stops the layout from jumping as the bars come back.
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
	}

	public void unLockScreen() {
		// These take effect when the window is shown. FLAG_DISMISS_KEYGUARD only dismisses a
		// keyguard that has no security.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}

	// dialogs
	public void showRatePopup(String title, String message, final String url) {
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openUrl(activity, url);
					}
				})
				.setNegativeButton("Not now", null)
				.show();
	}

	public void showNativePopup(String title, String message) {
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("OK", null)
				.show();
	}

	/**
	 * Builds on the activity passed here, not the one given to the constructor.
	 */
	public void showNativeLoading(Activity activity, String message, boolean isCancelable) {
		// Dismisses any earlier dialog first, so no dialog is left on screen without a reference.
		hideNativeLoading();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(isCancelable);
		progressDialog.show();
	}

	public void hideNativeLoading() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void openUrl(Activity activity, String url) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "no viewer for " + url);
		}
	}

	/**
	 * Only asks the connectivity service, so it is safe on the UI thread.
	 */
	public boolean hasActiveInternetConnection() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// files
	/**
	 * dir: 0 external storage root, 1 DCIM, 2 Pictures, any other value the app's own files folder.
	 */
	public String createFolder(String folderName, int dir) {
		File base;
		switch (dir) {
			case 0:
				base = Environment.getExternalStorageDirectory();
				break;
			case 1:
				base = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				break;
			case 2:
				base = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				break;
			default:
				base = activity.getFilesDir();
				break;
		}
		// Returns the path whether or not the folder could be made.
		return createAnyFolder(base.getAbsolutePath(), folderName);
	}

	public String createRootFolder(String folderName) {
		return createAnyFolder(getExternalStorageDirectory(), folderName);
	}

	public String createAnyFolder(String path, String folderName) {
		File folder = new File(path, folderName);
		// The mkdirs result is not checked: an existing folder and a failed create both return the
		// path.
		folder.mkdirs();
		return folder.getAbsolutePath();
	}

	public String writeNoMediaFile(String path) {
		// A .nomedia file makes the media scanner skip the folder.
		File noMedia = new File(path, ".nomedia");
		try {
			noMedia.getParentFile().mkdirs();
			// createNewFile returns false when the file exists; the path is still returned.
			noMedia.createNewFile();
			return noMedia.getAbsolutePath();
		} catch (IOException e) {
			Log.e(TAG, "writeNoMediaFile " + e);
			return "";
		}
	}

	public String saveImageBase64(String base64, String path) {
		// Base64.decode throws IllegalArgumentException on bad input, and it is not caught here.
		return saveImageByte(Base64.decode(base64, Base64.DEFAULT), path);
	}

	public String saveImageByte(byte[] byteArray, String path) {
		File file = new File(path);
		// A bare file name has no parent, so no folder is made.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		// Any existing file is overwritten.
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(byteArray);
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.e(TAG, "saveImageByte " + e);
			return "";
		}
	}

	public String getImageBase64(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return "";
		}
		byte[] bytes = new byte[(int) file.length()];
		try (FileInputStream in = new FileInputStream(file)) {
			int read = 0;
			// read may return fewer bytes than asked, so the loop runs until the buffer is full.
			// If the file is shorter than measured, read returns -1 and only the bytes read are
			// encoded.
			while (read < bytes.length) {
				int n = in.read(bytes, read, bytes.length - read);
				if (n < 0) break;
				read += n;
			}
			// NO_WRAP gives one line without the newlines that DEFAULT inserts.
			return Base64.encodeToString(bytes, 0, read, Base64.NO_WRAP);
		} catch (IOException e) {
			Log.e(TAG, "getImageBase64 " + e);
			return "";
		}
	}

	public String getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public String getDCIMPath() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
	}

	public String getPicturePath() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
	}

	public int deleteFile(String path) {
		File file = new File(path);
		// 1 when deleted; 0 for a folder, a missing file or a failed delete.
		return file.isFile() && file.delete() ? 1 : 0;
	}

	public int findAndDeleteFile(String directoryPath, String key) {
		int count = 0;
		// listFiles gives null for a missing path or one that is not a folder; that counts as 0.
		File[] files = new File(directoryPath).listFiles();
		if (files != null) {
			for (File file : files) {
				// The key matches anywhere in the name; for example, "tmp" deletes a.tmp and
				// tmp1.png. Subfolders are neither entered nor deleted.
				if (file.isFile() && file.getName().contains(key) && file.delete()) {
					count++;
				}
			}
		}
		return count;
	}

	// settings
	public int getAlwaysFinishActivity() {
		// 0 when the setting was never written.
		return Settings.Global.getInt(activity.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
	}

	/**
	 * Needs WRITE_SECURE_SETTINGS, which only system apps get; without it nothing changes.
	 */
	public void setAlwaysFinishAcitivity(int val) {
		try {
			Settings.Global.putInt(activity.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, val);
		} catch (SecurityException e) {
			Log.e(TAG, "setAlwaysFinishAcitivity not allowed " + e);
		}
	}

	// sound; the recognizer's beep plays on the music stream
	public void muteBeep() {
		audioManagerController.muteMusicStreamVolume();
	}

	public void unMuteBeep() {
		audioManagerController.unMuteMusicStreamVolume();
	}

	public void increaseMusicVolume() {
		audioManagerController.increaseMusicVolume();
	}

	public void increaseMusicVolumeByValue(int val) {
		audioManagerController.increaseMusicVolumeByValue(val);
	}

	public void decreaseMusicVolume() {
		audioManagerController.decreaseMusicVolume();
	}

	public void decreaseMusicVolumeByValue(int val) {
		audioManagerController.decreaseMusicVolumeByValue(val);
	}
}
