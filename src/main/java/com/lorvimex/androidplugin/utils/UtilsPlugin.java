/*
 * Gives Unity code static entry points, through UnityPlayer.currentActivity, that pass each
 * request to a shared Utils instance on the Android UI thread. An instance must be constructed
 * before any static call, because every method dereferences the static activity, and most of them
 * also use utils. Methods that return nothing post a Runnable and return at once. Methods that
 * return a value wrap the Utils call in a FutureTask, post it, and block on get(). They return ""
 * or 0 if the wait is interrupted or the task throws. The isDebug flag decides whether each call
 * also shows a diagnostic toast.
 */
package com.lorvimex.androidplugin.utils;

import android.app.Activity;
import android.os.Build;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class UtilsPlugin {
	/**
	 * Prefix put in front of some debug toasts, so that, for example, SetDebug(3) shows
	 * "[UtilsPlugin] enable debug 3".
	 */
	protected static final String TAG = "[UtilsPlugin] ";
	/**
	 * Static, so all instances share it; the most recent constructor call decides which activity
	 * every static method uses.
	 */
	private static Activity activity;
	private static Utils utils;
	/**
	 * Starts as true, so every call shows its debug toasts until SetDebug(0) runs.
	 */
	private static boolean isDebug = true;
	/**
	 * Each construction replaces both static fields, so utils is always rebuilt around the
	 * activity that is current at that moment.
	 */
	public UtilsPlugin() {
		activity = UnityPlayer.currentActivity;
		utils = new Utils(activity);
	}

	/**
	 * Only 0 turns debug toasts off; any other value, negative ones included, turns them on and
	 * shows a toast with that value.
	 */
	public static void SetDebug(final int val) {
		// The flag changes only when this Runnable runs on the UI thread, so a call made from
		// another thread right after SetDebug may still see the old value.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (val == 0) {
					isDebug = false;
				} else {
					isDebug = true;
					Toast.makeText(activity, TAG + "enable debug " + val,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public static boolean hasActiveInternetConnection() {
		// Runs the check on the UI thread and blocks the caller until it finishes
		FutureTask<Boolean> val = new FutureTask<Boolean>(new Callable<Boolean>() {

			@Override
			public Boolean call() throws Exception {
				return utils.hasActiveInternetConnection();
			}
		});
		// Activity.runOnUiThread runs the task at once when the caller is already on the UI
		// thread, so get() below does not wait on a queue that can never drain.
		activity.runOnUiThread(val);
		// Stays false if get() is interrupted or the check throws, so any failure is reported to
		// the caller as no connection.
		boolean result = false;
		try {
			result = val.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		// The caller may be Unity's thread, which has no Looper, so the toast is posted.
		final boolean shown = result;
		if (isDebug)
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, "hasInternetConnection" + shown,
							Toast.LENGTH_SHORT).show();
				}
			});
		return result;
	}

	/**
	 * Shows the message as-is, with no TAG prefix and no isDebug check, so it appears even when
	 * debug is off.
	 */
	public static void showToastMessage(final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showRatePopup(final String title, final String message, final String url) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(
							activity,
							"showRatePopup, title: " + title + " message "
									+ message + " url " + url,
							Toast.LENGTH_SHORT).show();
				}
				// Checks the URL before Utils sees it; a malformed value such as "market:/x" ends
				// the call here, and only a debug toast reports it.
				boolean validUrl = URLUtil.isValidUrl(url);
				if(!validUrl) {
					if (isDebug) {
						Toast.makeText(
								activity,
								"showRatePopup has invalid url please fix it! "
										+ url, Toast.LENGTH_SHORT).show();
					}
					// Leaves without showing a popup, so an invalid URL gives no sign to the user
					// when debug is off.
					return;
				}
				
				utils.showRatePopup(title, message, url);
			}
		});

	}

	public static void showNativePopup(final String title, final String message) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(
							activity,
							"showNativePopup, title: " + title + " message "
									+ message, Toast.LENGTH_SHORT).show();
				}
				utils.showNativePopup(title, message);
			}
		});

	}

	public static void showNativeLoading(final String message, final boolean isCancelable) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity,
							"showNativeLoading, message: " + message,
							Toast.LENGTH_SHORT).show();
				}
				// Unlike the popup calls, this one passes the activity explicitly, so Utils builds
				// the loading view on whatever activity this class currently holds.
				utils.showNativeLoading(activity, message, isCancelable);
			}
		});

	}

	public static void hideNativeLoading() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity, "hideNativeLoading",
							Toast.LENGTH_SHORT).show();
				}

				// Runs on the UI thread after any earlier showNativeLoading post, because both go
				// through the same main-thread queue in call order.
				utils.hideNativeLoading();
			}
		});
	}

	public static void openUrl(final String url) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity, "openUrl", Toast.LENGTH_SHORT)
							.show();
				}
				// Receives the URL as given; unlike showRatePopup, nothing here checks it with
				// URLUtil first.
				utils.openUrl(activity, url);
			}
		});
	}

	public static void immersiveOn(final int delay) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity, "immerssiveOn, delay " + delay,
							Toast.LENGTH_SHORT).show();
				}
				// The delay is passed to Utils unchanged; its unit and meaning are decided there.
				utils.immerseMode(delay);
			}
		});
	}

	public static void immersiveOff() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity, "immerssiveOff",
							Toast.LENGTH_SHORT).show();
				}
				// Undoes immersiveOn by asking Utils to show the system UI again.
				utils.showSystemUI();
			}
		});
	}

	public static String getPackageId() {
		// The debug toast is posted before the FutureTask, so on the main-thread queue it runs
		// first and the toast comes up before the value is returned.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity, "getting getPackageId...",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		FutureTask<String> val = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				// Reading the package name is done through the FutureTask only to follow the same
				// blocking pattern as the other getters.
				return activity
						.getApplicationContext().getPackageName();
			}
		});
		activity.runOnUiThread(val);
		try {
			return val.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		// Returned only when get() is interrupted or the Callable throws, so an empty string means
		// the lookup did not finish.
		return "";
	}

	public static String getAndroidVersion() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity, "getting android version...",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		FutureTask<String> val = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				// Build.VERSION.RELEASE is a constant string, so the UI-thread round trip changes
				// nothing but the timing.
				return Build.VERSION.RELEASE;
			}
		});
		activity.runOnUiThread(val);
		try {
			return val.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The dir code is passed to Utils unchanged; this method neither checks it nor gives it any
	 * meaning.
	 */
	public static String createFolder(final String folderName, final int dir) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity, TAG + "creating Folder...",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		FutureTask<String> val = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				// The caller blocks until this finishes, so a path built by Utils is returned
				// straight back through get().
				return utils.createFolder(folderName, dir);
			}
		});
		activity.runOnUiThread(val);
		try {
			return val.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String writeNoMediaFile(final String path) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity, TAG + "writing nomedia File...",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		FutureTask<String> val = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				// Runs the file write on the UI thread while the calling thread waits in get().
				return utils.writeNoMediaFile(path);
			}
		});
		activity.runOnUiThread(val);
		try {
			return val.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The base64 string is handed to Utils as-is; decoding and any failure handling happen there,
	 * and a thrown error comes back here as "".
	 */
	public static String saveImageBase64(final String base64, final String path) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity, TAG + "saveImageBase64 File...",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		FutureTask<String> val = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return utils.saveImageBase64(base64, path);
			}
		});
		activity.runOnUiThread(val);
		try {
			return val.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		return "";
	}

	public static String saveImageByte(final byte[] byteArray, final String path) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity, TAG + "saveImageByte File...",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		FutureTask<String> val = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				// The array is captured by reference, not copied; since the caller waits in get(),
				// Utils reads it before this method returns, except when the wait is interrupted.
				return utils.saveImageByte(byteArray, path);
			}
		});
		activity.runOnUiThread(val);
		try {
			return val.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getImageBase64(final String path) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity, TAG + "getImageBase64 File...",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		FutureTask<String> val = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				// Returns whatever string Utils builds from the file at path; this wrapper adds
				// only the fallback "" on failure.
				return utils.getImageBase64(path);
			}
		});
		activity.runOnUiThread(val);
		try {
			return val.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getExternalStorageDirectory() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity,
							TAG + "getExternalStorageDirectory File...",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		FutureTask<String> val = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				// Only the path string comes back; the fallback "" cannot be told apart from a
				// lookup that failed.
				return utils.getExternalStorageDirectory();
			}
		});
		activity.runOnUiThread(val);
		try {
			return val.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String createRootFolder(final String folderName) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity, TAG + "createRootFolder File...",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		FutureTask<String> val = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				// Passes only the folder name, unlike createAnyFolder, which also takes a parent
				// path.
				return utils.createRootFolder(folderName);
			}
		});
		activity.runOnUiThread(val);
		try {
			return val.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String createAnyFolder(final String path, final String folderName) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity, TAG + "createAnyFolder...",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		FutureTask<String> val = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return utils.createAnyFolder(path, folderName);
			}
		});
		activity.runOnUiThread(val);
		try {
			return val.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static int deleteFile(final String path) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity, "deleteFile " + path,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Integer is auto-unboxed on return; Utils must not return null, or unboxing at get()
		// throws NullPointerException in the caller.
		FutureTask<Integer> val = new FutureTask<Integer>(new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				return utils.deleteFile(path);
			}
		});
		activity.runOnUiThread(val);
		try {
			return val.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		// The same 0 is returned for an interrupted wait or an exception thrown inside Utils.
		return 0;
	}

	public static int findAndDeleteFile(final String directoryPath, final String key) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity,
							"findAndDeleteFile " + directoryPath + " key " + key,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		FutureTask<Integer> val = new FutureTask<Integer>(new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				// Searching with key and deleting are both left to Utils; the int it returns is
				// passed through unchanged.
				return utils.findAndDeleteFile(directoryPath, key);
			}
		});
		activity.runOnUiThread(val);
		try {
			return val.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static String getDCIMPath() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity, "getting DCIM Path...",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		FutureTask<String> val = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				// Runs on the UI thread like every other getter here, even though only a path is
				// resolved.
				return utils.getDCIMPath();
			}
		});
		activity.runOnUiThread(val);
		try {
			return val.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getPicturePath() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity, "getting Picture Path...",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		FutureTask<String> val = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				// Returns "" if the task fails, so a caller should treat an empty path as an error
				// and not as a real location.
				return utils.getPicturePath();
			}
		});
		activity.runOnUiThread(val);
		try {
			return val.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static int getAlwaysFinishActivity() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity, "getting Always Finish Activity",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		FutureTask<Integer> val = new FutureTask<Integer>(new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				// Boxed to Integer by the FutureTask and unboxed again by get(); 0 is also the
				// value returned after a failure.
				return utils.getAlwaysFinishActivity();
			}
		});
		activity.runOnUiThread(val);
		try {
			return val.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Returns at once, so a getAlwaysFinishActivity call made right after it is queued behind this
	 * Runnable and reads the new value.
	 */
	public static void setAlwaysFinishActivity(final int val) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Utils is called before the toast, so if it throws on the UI thread, the
				// confirmation toast is never shown.
				utils.setAlwaysFinishAcitivity(val);
				if (isDebug) {
					Toast.makeText(activity,
							"setting Always Finish Activity to " + val,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	public static void muteBeep() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// As in the other audio methods, the Utils call comes first and the debug toast
				// only confirms that it returned.
				utils.muteBeep();
				if (isDebug) {
					Toast.makeText(activity, TAG + "muteBeep ",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public static void unMuteBeep() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				utils.unMuteBeep();
				if (isDebug) {
					Toast.makeText(activity, TAG + " unMuteBeep ",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public static void increaseMusicVolume() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Each call steps the music volume once; the step and the upper limit are decided
				// by Utils.
				utils.increaseMusicVolume();
				if (isDebug) {
					Toast.makeText(activity, TAG + "increaseMusicVolume",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public static void increaseMusicVolumeByValue(final int val) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The value is passed to Utils unchanged, with no range check here.
				utils.increaseMusicVolumeByValue(val);
				if (isDebug) {
					Toast.makeText(activity, TAG + "increaseMusicVolumeByValue",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public static void decreaseMusicVolume() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The counterpart of increaseMusicVolume, with the same order of Utils call first
				// and toast second.
				utils.decreaseMusicVolume();
				if (isDebug) {
					Toast.makeText(activity, TAG + "decreaseMusicVolume",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public static void decreaseMusicVolumeByValue(final int val) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Takes a raw int as given; negative or very large values reach Utils with no
				// change.
				utils.decreaseMusicVolumeByValue(val);
				if (isDebug) {
					Toast.makeText(activity, TAG + "decreaseMusicVolumeByValue",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public static void unLockScreen() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The unlock is done inside Utils on the UI thread; this wrapper only confirms it
				// with a toast.
				utils.unLockScreen();
				if (isDebug) {
					Toast.makeText(activity, TAG + "unLockScreen",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Does the same as showToastMessage: it posts a short toast of the text and ignores isDebug.
	 */
	public static void showToast(final String val) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, val, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
}
