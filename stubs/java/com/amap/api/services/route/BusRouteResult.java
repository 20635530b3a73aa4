// Stand-in for AMap's search SDK class com.amap.api.services.route.BusRouteResult (the published
// SDKs no longer hold this API). It holds only the members this app calls.
package com.amap.api.services.route;

import java.util.List;

public class BusRouteResult {
	private final List<BusPath> paths;

	BusRouteResult(List<BusPath> paths) {
		this.paths = paths;
	}

	public List<BusPath> getPaths() {
		return paths;
	}
}
