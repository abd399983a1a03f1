/*
 * Holds the app-wide latest device location. onCreate publishes the instance in FFAPP.
 * registerLocationUpdates seeds currentLocation from a provider's last fix and subscribes the one
 * shared listener to each enabled provider. The listener then overwrites currentLocation with
 * every new fix until deregisterLocationUpdates removes it.
 */
package com.alterio.FFAndroidPhoneDev;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * The running app. Keeps the latest location from the location providers while the main screen
 * has them registered.
 */
public class FFApplicationContext extends Application {

	public static FFApplicationContext FFAPP = null;

	public Location currentLocation = null;

	@Override
	public void onCreate() {
		super.onCreate();
		FFAPP = this;
	}

	public static FFApplicationContext getGlobal(Context c) {
		return (FFApplicationContext) c.getApplicationContext();
	}

	LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			currentLocation = location;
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
	};

	/**
	 * Starts listening on every enabled provider, beginning from the last location one of them
	 * knows.
	 */
	public void registerLocationUpdates() {
		LocationManager lManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		for (String provider : lManager.getProviders(true)) {
			try {
				Location last = lManager.getLastKnownLocation(provider);
				// Only a non-null cached fix is taken, and only while nothing is known yet, so the
				// first provider with one wins and an existing location is never replaced by a
				// cached one.
				if (last != null && currentLocation == null)
					currentLocation = last;
				// Asks for updates at most once a minute and after 50 metres of movement. A
				// provider that throws SecurityException is logged and the loop moves on.
				lManager.requestLocationUpdates(provider, 60000, 50, locationListener);
			} catch (SecurityException e) {
				Log.e("MyTag", "Location " + provider + " : " + e.getMessage());
			}
		}
	}

	public void deregisterLocationUpdates() {
		LocationManager lManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		lManager.removeUpdates(locationListener);
	}
}
