// Stand-in for AMap's location SDK class com.amap.api.location.LocationManagerProxy (the
// published SDKs no longer hold this API). It holds only the members this app calls, and hands
// location requests on to the system android.location.LocationManager.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.IdentityHashMap;
import java.util.Map;

public class LocationManagerProxy {
	private final LocationManager locationManager;
	private final Map<AMapLocationListener, LocationListener> wrappers =
			new IdentityHashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Returns a new proxy over the context's system LocationManager. */
	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/**
	 * Requests updates from provider ("lbs" means the network provider, other names are passed
	 * through). Callbacks arrive on the main thread.
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		LocationListener wrapper = wrappers.get(listener);
		if (wrapper == null) {
			wrapper = new Wrapper(listener);
			wrappers.put(listener, wrapper);
		}
		String name = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		locationManager.requestLocationUpdates(name, minTime, minDistance, wrapper,
				Looper.getMainLooper());
	}

	/** Stops the updates requested for listener. */
	public void removeUpdates(AMapLocationListener listener) {
		LocationListener wrapper = wrappers.remove(listener);
		if (wrapper != null) {
			locationManager.removeUpdates(wrapper);
		}
	}

	/** Stops all updates this proxy requested. */
	public void destory() {
		for (LocationListener wrapper : wrappers.values()) {
			locationManager.removeUpdates(wrapper);
		}
		wrappers.clear();
	}

	private static class Wrapper implements LocationListener {
		private final AMapLocationListener listener;

		Wrapper(AMapLocationListener listener) {
			this.listener = listener;
		}

		@Override
		public void onLocationChanged(Location location) {
			AMapLocation aMapLocation = location == null ? null : new AMapLocation(location);
			listener.onLocationChanged(aMapLocation);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			listener.onStatusChanged(provider, status, extras);
		}

		@Override
		public void onProviderEnabled(String provider) {
			listener.onProviderEnabled(provider);
		}

		@Override
		public void onProviderDisabled(String provider) {
			listener.onProviderDisabled(provider);
		}
	}
}
