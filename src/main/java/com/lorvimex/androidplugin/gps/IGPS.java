package com.lorvimex.androidplugin.gps;

/**
 * Implemented on the Unity side; GPSController forwards locations, provider changes and NMEA
 * sentences through it.
 */
public interface IGPS {
	void LocationChange(double latitude, double longitude);

	void LocationChangeInformation(String information);

	void GetLocationComplete(double latitude, double longitude);

	void GetLocationCompleteInformation(String information);

	/**
	 * Takes no argument, so the Unity side learns no cause of the failure.
	 */
	void GetLocationFail();

	void EnableGPS(String state);

	void NmeaReceived(long timestamp, String nmea);
}
