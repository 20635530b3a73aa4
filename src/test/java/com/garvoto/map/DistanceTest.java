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

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DistanceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void noPosition() {
		Distance.Myposition = null;
	}

	private void locate(double latitude, double longitude) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void locatesThenMeasuresTheBusRoute() {
		new Distance(app);
		locate(31.0, 121.4);
		assertEquals(31.0, Distance.Myposition.getLatitude(), 1e-9);
		LatLonPoint north = new LatLonPoint(32.0, 121.4);
		Distance.search_distance(Distance.Myposition, north);
		ShadowLooper.idleMainLooper();
		// One degree of latitude along a great circle.
		assertEquals(111195, Distance.search_distance(Distance.Myposition, north), 1);
		// With a fix, the 12 s timer leaves locating on.
		ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
		assertNull(ShadowToast.getTextOfLatestToast());
		locate(30.0, 120.0);
		assertEquals(30.0, Distance.Myposition.getLatitude(), 1e-9);
	}

	@Test
	public void stopsLocatingWithoutAFixIn12Seconds() {
		new Distance(app);
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		assertNull(ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("12秒内还没有定位成功，停止定位", ShadowToast.getTextOfLatestToast());
		locate(31.0, 121.4);
		assertNull(Distance.Myposition);
	}
}
