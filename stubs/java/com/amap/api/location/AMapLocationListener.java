// Stand-in for AMap's location SDK interface com.amap.api.location.AMapLocationListener (the
// published SDKs no longer hold this API). It holds only the members this app calls.
package com.amap.api.location;

import android.location.LocationListener;

/**
 * Receives fixes from LocationManagerProxy through onLocationChanged(AMapLocation).
 */
public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
