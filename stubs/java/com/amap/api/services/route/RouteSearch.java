// Stand-in for AMap's search SDK class com.amap.api.services.route.RouteSearch (the published
// SDKs no longer hold this API, and route search needs AMap's servers). It holds only the
// members this app calls. A bus route query is answered locally with one path whose distance
// is the great-circle distance between the two points.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteSearch {
	private static final double EARTH_RADIUS = 6371000; // metres

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * Answers later, on the main thread, through onBusRouteSearched with error code 0 and one
	 * BusPath whose distance is the haversine distance in metres.
	 */
	public void calculateBusRouteAsyn(BusRouteQuery query) {
		LatLonPoint from = query.fromAndTo.from;
		LatLonPoint to = query.fromAndTo.to;
		List<BusPath> paths = new ArrayList<BusPath>();
		paths.add(new BusPath((float) haversine(from, to)));
		final BusRouteResult result = new BusRouteResult(paths);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onBusRouteSearched(result, 0);
				}
			}
		});
	}

	private static double haversine(LatLonPoint a, LatLonPoint b) {
		double lat1 = Math.toRadians(a.getLatitude());
		double lat2 = Math.toRadians(b.getLatitude());
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** Start and end of a route. */
	public static class FromAndTo {
		private final LatLonPoint from;
		private final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	/** A bus route query. */
	public static class BusRouteQuery {
		private final FromAndTo fromAndTo;

		/** mode, city and nightFlag are accepted and ignored. */
		public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
			this.fromAndTo = fromAndTo;
		}
	}

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int errorCode);

		void onDriveRouteSearched(DriveRouteResult result, int errorCode);

		void onWalkRouteSearched(WalkRouteResult result, int errorCode);
	}
}
