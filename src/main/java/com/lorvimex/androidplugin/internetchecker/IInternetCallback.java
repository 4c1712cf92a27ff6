package com.lorvimex.androidplugin.internetchecker;

/**
 * Implemented on the Unity side; InternetChecker reports network changes and wifi scans through
 * it.
 */
public interface IInternetCallback {
	/**
	 * Sent on every connectivity or wifi-state broadcast, so the same value can arrive several
	 * times in a row.
	 */
	void InternetStateChange(boolean isConnected);

	/**
	 * The SSIDs found, joined with commas.
	 */
	void ScanWifiComplete(String ssids);
}
