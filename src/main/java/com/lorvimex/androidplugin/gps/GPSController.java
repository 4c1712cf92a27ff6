/*
 * Wraps Android's LocationManager for one host activity. It checks or requests the coarse and fine
 * location permissions, registers itself for location updates and NMEA sentences, and caches the
 * latest fix and the values taken from it in fields. Each change is forwarded to an optional IGPS
 * listener. The usual order is init, setLocationChangeListener, then startGPS; stopUsingGPS
 * unregisters and lets startGPS run again. getLocation and the value getters read the cached fix
 * and, when none is cached, fall back to a last known location; all Android calls go through the
 * activity given to the constructor.
 */
package com.lorvimex.androidplugin.gps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Bundle;
import android.provider.Settings;

import com.lorvimex.androidplugin.utils.PermissionController;

public class GPSController extends Activity implements LocationListener, OnNmeaMessageListener {
	public static final String TAG = "GPSController";
	
	// for permission in GPS
	private static final int REQUEST_ACCESS_COARSE_LOCATION = 0x49;
	/**
	 * Both request codes are passed to requestPermissions; onRequestPermissionsResult matches them
	 * and hands any other code to the host activity.
	 */
	private static final int REQUEST_ACCESS_FINE_LOCATION = 0x4A;

	/**
	 * Defaults until init replaces them: a minimum distance in meters and a minimum time in
	 * milliseconds, both passed to requestLocationUpdates.
	 */
	private long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
	private long MIN_TIME_BW_UPDATES = 60000; // 1 minute

	protected LocationManager locationManager = null;
	private String provider;
	/**
	 * Set only by startGPS when both an old and a new fix exist, and otherwise left at 0. It is
	 * appended as the last field of every information string.
	 */
	private float distanceInMeters;
	/**
	 * location is the cached fix, written by startGPS, getLocation and onLocationChanged; only
	 * startGPS moves the old fix into prevLocation.
	 */
	private Location location, prevLocation;
	private Criteria criteria = null;
	private int gpsStatus = 0;
	private float speed = 0;
	private double altitude = 0;
	private float bearing = 0;
	private float accuracy = 0;

	/**
	 * Refreshed by checkEnable; getLocation reads them to pick providers, and canGetLocation is
	 * true when either provider was enabled at the last check.
	 */
	boolean isGPSEnabled = false;
	boolean isNetworkEnabled = false;
	boolean canGetLocation = false;
	private double latitude;
	private double longitude;
	
	private Activity activity;
	/**
	 * Optional; every callback site checks it for null first.
	 */
	private IGPS igps = null;

	private boolean isDebug;

	/**
	 * stopUsingGPS and isOkToContinue need every entry granted.
	 */
	private static String[] PERMISSIONS_GPS = {android.Manifest.permission.ACCESS_COARSE_LOCATION,
			android.Manifest.permission.ACCESS_FINE_LOCATION,};

	/**
	 * hasNmea keeps the NMEA listener from being added twice; hasStart makes startGPS a no-op
	 * until stopUsingGPS clears it.
	 */
	private boolean hasNmea = false;
	private boolean hasStart = false;

	public GPSController(Activity ctx) {
		activity = ctx;
		
	}

	/**
	 * minTime is in milliseconds and minDistance in meters. They only affect registrations made
	 * after this call.
	 */
	public void init(boolean isDebug, long minTime, long minDistance) {
		this.isDebug = isDebug;
		MIN_TIME_BW_UPDATES = minTime;
		MIN_DISTANCE_CHANGE_FOR_UPDATES = minDistance;
	}

	public void startGPS() {
		// A second call is ignored until stopUsingGPS clears hasStart; hasStart is set only once
		// updates are registered, so a call after the permissions are granted starts them.
		if (!hasStart) {

			boolean setCoarse = false;
			boolean setFine = false;


			// Coarse is checked first and fine only after coarse is granted. So a first call with
			// neither permission granted requests coarse alone, and startGPS has to be called
			// again for each missing permission.
			if (PermissionController.isMNC()) {
				int hasCoarsePermission = activity
						.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION);
				if (hasCoarsePermission != PackageManager.PERMISSION_GRANTED) {
					// The permission is requested and nothing is registered until it is granted.
					activity.requestPermissions(new String[] { android.Manifest.permission.ACCESS_COARSE_LOCATION },
							REQUEST_ACCESS_COARSE_LOCATION);
				}
				else {
					setCoarse = true;

					int hasFinePermission = activity.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
					if (hasFinePermission != PackageManager.PERMISSION_GRANTED) {
						activity.requestPermissions(new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION },
								REQUEST_ACCESS_FINE_LOCATION);
					}
					else
						setFine = true;
				}
			}
			else {
				// Without run-time checks both permissions count as granted.
				setCoarse = true;
				setFine = true;
			}
			if (isDebug)
				showToastMessage("GPSController init: MIN_TIME_BW_UPDATES " + MIN_TIME_BW_UPDATES
						+ " MIN_DISTANCE_CHANGE_FOR_UPDATES " + MIN_DISTANCE_CHANGE_FOR_UPDATES);

			if (setCoarse && setFine) {
				hasStart = true;
				// checkEnable may already have created the manager.
				if (locationManager == null)
					locationManager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);

				if (!hasNmea) {
					locationManager.addNmeaListener(this);
					hasNmea = true;
				}

				// Provider selection asks for coarse accuracy, unless setFineLocation asked for fine,
				// with no cost; the second argument to getBestProvider also lets it return a
				// disabled provider.
				if (criteria == null) {
					setCoarseLocation();
				}

				criteria.setCostAllowed(false);
				provider = locationManager.getBestProvider(criteria, false);
				// On the first start the provider's last known fix is only cached. On a later
				// start the old fix moves to prevLocation and distanceInMeters becomes the gap
				// between the two fixes; for example, fixes 25 m apart give 25.0.
				if (prevLocation == null && location == null)
					location = locationManager.getLastKnownLocation(provider);
				else {
					prevLocation = location;
					location = locationManager.getLastKnownLocation(provider);
					if (location != null && prevLocation != null)
						distanceInMeters = location.distanceTo(prevLocation);
				}
				locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES,
						this);
				// The listener gets the cached fix at once instead of waiting for the first
				// update.
				if (location != null)
					onLocationChanged(location);
			}
		}
	}

	/**
	 * Replaces any earlier listener; passing null stops all callbacks.
	 */
	public void setLocationChangeListener(IGPS ugps) {
		igps = ugps;
	}

	/**
	 * Creates locationManager if startGPS has not yet. It also refreshes isGPSEnabled and
	 * isNetworkEnabled, which getLocation reads.
	 */
	public boolean checkEnable() {
		if (locationManager == null)
			locationManager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
		// getting GPS status
		isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		// getting network status
		isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// getLocation skips checkEnable while canGetLocation is true, so these flags can be stale
		// if a provider is switched off later.
		if (!isGPSEnabled && !isNetworkEnabled) {
			// no network provider is enabled
			this.canGetLocation = false;
			if (isDebug)
				showToastMessage("GPSController enable: false");
			return false;
		} else {
			this.canGetLocation = true;
			if (isDebug)
				showToastMessage("GPSController enable: true");
			return true;
		}

	}


	/**
	 * Runs the same permission steps as startGPS and then tries the network provider first. The
	 * GPS provider is used only when no fix is held by then. It returns the location field, which
	 * may be null or a fix cached earlier. GetLocationComplete is sent only when notifyListener is
	 * true and a fix was found.
	 */
	public Location getLocation(boolean notifyListener) {

		boolean setCoarse = false;
		boolean setFine = false;

		if (PermissionController.isMNC()) {
			int hasCoarsePermission = activity
					.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION);
			if (hasCoarsePermission != PackageManager.PERMISSION_GRANTED) {
				activity.requestPermissions(new String[] { android.Manifest.permission.ACCESS_COARSE_LOCATION },
						REQUEST_ACCESS_COARSE_LOCATION);
			}
			else {
				setCoarse = true;
				int hasFinePermission = activity.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
				if (hasFinePermission != PackageManager.PERMISSION_GRANTED) {
					activity.requestPermissions(new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION },
							REQUEST_ACCESS_FINE_LOCATION);
				}
				else
					setFine = true;
			}
		}
		else {
			setCoarse = true;
			setFine = true;
		}

		// Refreshes the provider flags only when the last check found neither provider enabled.
		if (!canGetLocation)
			checkEnable();

		// Any exception from the manager calls GetLocationFail when notifying, and the current
		// location is still returned.
		try {
			if (isNetworkEnabled) {
				if (setCoarse && setFine) {
					if (!hasNmea) {
						locationManager.addNmeaListener(this);
						hasNmea = true;
					}
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES,
							MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

					if (locationManager != null) {
						location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if (location != null) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();
							speed = location.getSpeed();
							altitude = location.getAltitude();
							bearing = location.getBearing();
							accuracy = location.getAccuracy();
							if (igps != null && notifyListener) {
								igps.GetLocationComplete(latitude, longitude);
								// Format is
								// latitude,longitude,speed,altitude,bearing,accuracy,distance,
								// e.g. "52.1,4.3,0.0,12.0,0.0,20.0,0.0".
								igps.GetLocationCompleteInformation(latitude + "," + longitude + ","
										+ speed + "," + altitude + ","
										+ bearing + "," + accuracy + "," + distanceInMeters);
							}
						}
					}
				}
			}

			if (isGPSEnabled) {
				// Reached only when the network step left location null, including when the
				// network provider is disabled and nothing was cached earlier.
				if (location == null && setFine) {
					if (!hasNmea) {
						locationManager.addNmeaListener(this);
						hasNmea = true;
					}
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES,
							MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
					if (locationManager != null) {
						location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						if (location != null) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();
							speed = location.getSpeed();
							altitude = location.getAltitude();
							bearing = location.getBearing();
							accuracy = location.getAccuracy();
							if (igps != null && notifyListener) {
								igps.GetLocationComplete(latitude, longitude);
								igps.GetLocationCompleteInformation(latitude + "," + longitude + ","
										+ speed + "," + altitude + ","
										+ bearing + "," + accuracy + "," + distanceInMeters);

							}
						}
					}
				}
			}

			if (isDebug)
				showToastMessage("GPSController getLocation");

		} catch (Exception e) {
			if (igps != null && notifyListener)
				igps.GetLocationFail();
			if (isDebug)
				showToastMessage("GPSController getLocation failed");
			e.printStackTrace();
		}

		return location;
	}

	/**
	 * criteria is created lazily and startGPS keeps an existing one, so call this before startGPS;
	 * a later call only affects the next start.
	 */
	public void setFineLocation() {
		if (criteria == null)
			criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
	}

	public void setCoarseLocation() {
		if (criteria == null)
			criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
	}

	/**
	 * With run-time permissions nothing is removed unless both permissions are granted. Clearing
	 * hasNmea and hasStart lets startGPS and getLocation register again, while the cached fix and
	 * criteria stay.
	 */
	public void stopUsingGPS() {
		if (PermissionController.isMNC()) {
			boolean isGranted = true;
			for (String permission : PERMISSIONS_GPS) {
				if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					isGranted = false;
					break;
				}
			}
			if (isGranted) {
				if (locationManager != null) {
					locationManager.removeUpdates(GPSController.this);
					if (hasNmea) {
						locationManager.removeNmeaListener(GPSController.this);
						hasNmea = false;
					}
					if  (hasStart){
						hasStart = false;
					}
				}
				if (isDebug)
					showToastMessage("GPSController stoping GPS...");
			}
		} else {
			if (locationManager != null) {
				locationManager.removeUpdates(GPSController.this);
				if (hasNmea) {
					locationManager.removeNmeaListener(GPSController.this);
					hasNmea = false;
				}
				if  (hasStart){
					hasStart = false;
				}
			}
			if (isDebug)
				showToastMessage("GPSController stoping GPS...");
		}
	}

	/**
	 * When a permission is missing, the stored latitude is returned unchanged. Otherwise a missing
	 * fix is filled through getLocation(false), which notifies no listener. With no fix at all,
	 * the last stored value is returned, initially 0.0.
	 */
	public double getLatitude() {

		if (isOkToContinue()) {
			if (location == null) {
				if (!canGetLocation)
					checkEnable();
				getLocation(false);
			}
			if (location != null)
				latitude = location.getLatitude();
			if (isDebug)
				showToastMessage("GPSController getLatitude: " + latitude);
		}
		return latitude;
	}

	public double getLongitude() {

		if (isOkToContinue()) {
			if (location == null) {
				if (!canGetLocation)
					checkEnable();
				getLocation(false);
			}
			if (location != null)
				longitude = location.getLongitude();
			if (isDebug)
				showToastMessage("GPSController getLongitude: " + longitude);
		}

		return longitude;
	}

	/**
	 * True below the isMNC level, or when every permission in PERMISSIONS_GPS is granted.
	 */
	private boolean isOkToContinue(){
		boolean isGranted = true;
		if (PermissionController.isMNC()) {
			for (String permission : PERMISSIONS_GPS) {
				if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					isGranted = false;
					break;
				}
			}
		}
		return isGranted;
	}

	public boolean canGetLocation() {
		return this.canGetLocation;
	}

	/**
	 * The positive button opens the system location source settings, and the negative one cancels
	 * the dialog. The dialog needs the UI thread, which GPSPlugin provides.
	 */
	public void buildAlertMessageNoGps(String title, String message, String yesButton, String noButton) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setTitle(title);
		builder.setMessage(message).setPositiveButton(yesButton, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				final Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				activity.startActivity(settingsIntent);            
			}
		}).setNegativeButton(noButton, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	public String getProvider() {
		return provider;
	}

	public int getStatus() {
		return gpsStatus;
	}

	/**
	 * Unlike getLatitude, this has no permission check, so getLocation may request permissions.
	 * When the fix has no speed, the previous value is kept; the altitude and bearing getters work
	 * the same way.
	 */
	public float getSpeed() {

		if (location == null) {
			if (!canGetLocation)
				checkEnable();
			getLocation(false);
		}
		if (location != null) {
			if (location.hasSpeed())
				speed = location.getSpeed();
			else
				showToastMessage("GPSController no speed availble: " + speed);
		}
		if (isDebug)
			showToastMessage("GPSController getSpeed: " + speed);
		return speed;
	}

	public double getAltitude() {

		if (location == null) {
			if (!canGetLocation)
				checkEnable();
			getLocation(false);
		}
		if (location != null) {
			if (location.hasAltitude())
				altitude = location.getAltitude();
			else
				showToastMessage("GPSController no altitude available: " + speed);
		}
		if (isDebug)
			showToastMessage("GPSController getAltitude: " + altitude);
		return altitude;
	}

	public float getBearing() {

		if (location == null) {
			if (!canGetLocation)
				checkEnable();
			getLocation(false);
		}
		if (location != null) {
			if (location.hasBearing())
				bearing = location.getBearing();
			else
				showToastMessage("GPSController no bearing availble: " + speed);
		}
		if (isDebug)
			showToastMessage("GPSController getBearing: " + bearing);
		return bearing;
	}

	/**
	 * Called by the manager and directly by startGPS. prevLocation and distanceInMeters are not
	 * updated here, so the distance sent is the one computed at the last start.
	 */
	@Override
	public void onLocationChanged(Location newLocation) {
		location = newLocation;
		latitude = newLocation.getLatitude();
		longitude = newLocation.getLongitude();
		speed = newLocation.getSpeed();
		altitude = newLocation.getAltitude();
		bearing = newLocation.getBearing();
		accuracy = newLocation.getAccuracy();
		if (igps != null) {
			igps.LocationChange(latitude, longitude);
			igps.LocationChangeInformation(latitude + "," + longitude + "," 
					+ speed + "," + altitude + ","
					+ bearing + "," + accuracy + "," + distanceInMeters);
		}
	}

	@Override
	public void onProviderDisabled(String providerName) {
		if (igps != null)
			igps.EnableGPS("Disable");
	}

	@Override
	public void onProviderEnabled(String providerName) {
		if (igps != null)
			igps.EnableGPS("Enable");
	}

	@Override
	public void onStatusChanged(String providerName, int status, Bundle extras) {
		gpsStatus = status;
	}


	void showToastMessage(final String msg) {
		// debug messages are not displayed
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_ACCESS_COARSE_LOCATION) {

			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			}
			else {

			}
		}
		else if (requestCode == REQUEST_ACCESS_FINE_LOCATION) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			}
			else {

			}
		}
		else {
			activity.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onNmeaMessage(String nmea, long timestamp) {
		if (igps != null)
			igps.NmeaReceived(timestamp, nmea);
	}
}
