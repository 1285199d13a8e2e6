/*
 * Registers for updates from whichever of the network and GPS providers are enabled at
 * construction, and keeps the latest location it hears of, seeded from each provider's last known
 * fix. Readers get its coordinates, or 0 until any fix exists; stopUsingGPS ends the updates.
 */
package com.dalbelio.store;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Follows the GPS and network providers. Latitude and longitude are 0 until a fix is known.
 */
public class GPSTracker implements LocationListener {
	private static final long MIN_TIME_BW_UPDATES = 1000 * 60;
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

	private LocationManager locationManager;
	private boolean canGetLocation;
	/**
	 * volatile so a reader on another thread sees the latest fix written by onLocationChanged.
	 */
	private volatile Location location;

	public GPSTracker(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Network is checked before GPS, so when both have a last known fix the GPS one wins. A
		// disabled provider is skipped and leaves canGetLocation untouched.
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			if (locationManager.isProviderEnabled(provider)) {
				canGetLocation = true;
				locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null)
					location = last;
			}
		}
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		return location == null ? 0 : location.getLatitude();
	}

	public double getLongitude() {
		return location == null ? 0 : location.getLongitude();
	}

	public void stopUsingGPS() {
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
