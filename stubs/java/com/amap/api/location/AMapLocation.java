// Stand-in for AMap's location SDK class com.amap.api.location.AMapLocation (the published SDKs
// no longer hold this API). It holds only the members this app calls.
package com.amap.api.location;

import android.location.Location;

/**
 * A location fix. Latitude, longitude and the rest come from android.location.Location.
 */
public class AMapLocation extends Location {
	/** Copies the given Android location. */
	public AMapLocation(Location location) {
		super(location);
	}
}
