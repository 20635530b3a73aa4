// Stand-in for AMap's search SDK class com.amap.api.services.route.BusPath (the published SDKs
// no longer hold this API). It holds only the members this app calls.
package com.amap.api.services.route;

public class BusPath {
	private final float distance;

	BusPath(float distance) {
		this.distance = distance;
	}

	/** Length of the path in metres. */
	public float getDistance() {
		return distance;
	}
}
