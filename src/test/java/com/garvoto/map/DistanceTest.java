/*
 * Tests Distance under Robolectric: locating from a simulated network fix, the 12 s give-up timer
 * and its toast, and the bus-route distance search. The search runs on a worker thread while the
 * test pumps the main looper. Each test starts with the static Myposition cleared, so one test's
 * fix cannot carry into the next.
 */
package com.garvoto.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.amap.api.services.core.LatLonPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DistanceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void noPosition() {
		// Myposition is static, so it outlives a test run in the same JVM.
		Distance.Myposition = null;
	}

	private void locate(double latitude, double longitude) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// A current elapsed-realtime stamp makes the fix count as fresh.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Running the main looper delivers the simulated fix before the test reads Myposition.
		ShadowLooper.idleMainLooper();
	}

	/** Asks on another thread: search_distance waits for the answer, which comes on the main thread. */
	private static Double measure(LatLonPoint from, LatLonPoint to) throws Exception {
		FutureTask<Double> search = new FutureTask<Double>(() -> Distance.search_distance(from, to));
		new Thread(search).start();
		long end = System.currentTimeMillis() + 15000;
		while (!search.isDone() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// A zero timeout makes get throw TimeoutException when the search has not finished within
		// 15 s, which fails the test.
		return search.get(0, TimeUnit.SECONDS);
	}

	@Test
	public void locatesThenMeasuresTheBusRoute() throws Exception {
		new Distance(app);
		locate(31.0, 121.4);
		assertEquals(31.0, Distance.Myposition.getLatitude(), 1e-9);
		LatLonPoint north = new LatLonPoint(32.0, 121.4);
		// One degree of latitude along a great circle.
		assertEquals(111195, measure(Distance.Myposition, north), 1);
		// With a fix, the 12 s timer leaves locating on.
		ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
		// With a fix already in, no toast appears at 12 s. The second locate then shows that
		// Myposition still follows new fixes.
		assertNull(ShadowToast.getTextOfLatestToast());
		locate(30.0, 120.0);
		assertEquals(30.0, Distance.Myposition.getLatitude(), 1e-9);
	}

	@Test
	public void stopsLocatingWithoutAFixIn12Seconds() {
		new Distance(app);
		// Idling 11 s and then 1 s more checks that the toast comes at 12 s and not before.
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		assertNull(ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("12秒内还没有定位成功，停止定位", ShadowToast.getTextOfLatestToast());
		// After giving up, a later fix no longer sets Myposition.
		locate(31.0, 121.4);
		assertNull(Distance.Myposition);
	}

	@Test
	public void eachSearchGivesItsOwnDistanceAndAFailedOneNone() throws Exception {
		Distance distance = new Distance(app);
		LatLonPoint here = new LatLonPoint(31.0, 121.4);
		assertEquals(111195, measure(here, new LatLonPoint(32.0, 121.4)), 1);
		// Back-to-back searches each return their own result: two degrees of latitude give twice
		// the distance of one.
		assertEquals(222390, measure(here, new LatLonPoint(33.0, 121.4)), 1);
		// The test expects a callback with a null result and code 1 to leave Distance.distance
		// null.
		distance.onBusRouteSearched(null, 1);
		assertNull(Distance.distance);
	}
}
