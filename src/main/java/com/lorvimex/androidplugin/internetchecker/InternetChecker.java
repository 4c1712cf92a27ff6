package com.lorvimex.androidplugin.internetchecker;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

/**
 * Headless fragment that answers connectivity and wifi questions for InternetPlugin, and while
 * registered passes network changes and wifi scan results to the IInternetCallback.
 */
public class InternetChecker extends Fragment {
	public static final String TAG = "InternetChecker";
	private IInternetCallback iInternetCallback;
	/**
	 * Guards against registering twice, and against unregistering a receiver that was never
	 * registered, which throws IllegalArgumentException.
	 */
	private boolean isRegistered = false;

	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive before a listener is set are dropped.
			if (iInternetCallback == null) {
				return;
			}
			// Scan results share this receiver; every other action in the filter reports
			// connectivity.
			if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
				StringBuilder ssids = new StringBuilder();
				for (ScanResult result : getWifiManager().getScanResults()) {
					// Example: networks A and B give "A,B"; an empty scan gives "".
					if (ssids.length() > 0) ssids.append(",");
					ssids.append(result.SSID);
				}
				iInternetCallback.ScanWifiComplete(ssids.toString());
			} else {
				iInternetCallback.InternetStateChange(checkInternet());
			}
		}
	};

	public void setInternetCallbackListener(IInternetCallback iInternetCallback) {
		this.iInternetCallback = iInternetCallback;
	}

	public void registerEvent() {
		if (!isRegistered) {
			IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			// Registered on the activity, so unRegisterEvent has to run while the fragment is
			// still attached.
			getActivity().registerReceiver(networkReceiver, filter);
			isRegistered = true;
		}
	}

	public void unRegisterEvent() {
		if (isRegistered) {
			getActivity().unregisterReceiver(networkReceiver);
			isRegistered = false;
		}
	}

	public void ScanWifi() {
		// Results come back later through the receiver, and only while registerEvent is in effect.
		getWifiManager().startScan();
	}

	public boolean checkInternet() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public boolean isWifiConnected() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public boolean isMobileConnected() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * 3G and later count as fast; GPRS, EDGE, CDMA, 1xRTT and IDEN do not.
	 */
	public boolean isMobileConnectionFast() {
		// Returns early unless a mobile network is connected, so the subtype below belongs to a
		// mobile network.
		if (!isMobileConnected()) {
			return false;
		}
		switch (getActiveNetworkInfo().getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return false;
			// Any subtype not listed, including unknown ones, counts as fast.
			default:
				return true;
		}
	}

	public String getWifiIP() {
		// The address is an int in little-endian byte order; for example, 0x0100A8C0 formats as
		// 192.168.0.1.
		return Formatter.formatIpAddress(getWifiInfo().getIpAddress());
	}

	public String getWifiSSID() {
		// Returned as the platform gives it, which puts double quotes around a UTF-8 SSID.
		return getWifiInfo().getSSID();
	}

	public String getWifiBSSID() {
		return getWifiInfo().getBSSID();
	}

	public String getWifiSpeed() {
		// For example, 72 gives "72 Mbps".
		return getWifiInfo().getLinkSpeed() + " " + WifiInfo.LINK_SPEED_UNITS;
	}

	public String getWifiRssi() {
		// RSSI in dBm, usually negative, for example "-55".
		return String.valueOf(getWifiInfo().getRssi());
	}

	private NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	private WifiManager getWifiManager() {
		// Taken from the application context; from an activity context the wifi service can hold
		// on to the activity.
		return (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	private WifiInfo getWifiInfo() {
		return getWifiManager().getConnectionInfo();
	}
}
