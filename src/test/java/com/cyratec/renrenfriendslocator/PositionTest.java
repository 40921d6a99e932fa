/*
 * Checks how location fixes reach the user through simulated providers. The newer of the last
 * known fixes seeds the user. A fix is applied and written to the user's User row, and a later fix
 * within the save period is dropped. After the period is shortened, a fix applies and saves again.
 * The second test checks that updates start once GPS is enabled while no provider was available at
 * first.
 */
package com.cyratec.renrenfriendslocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PositionTest extends AppTest {

	private static void fix(LocationManager locationManager, double latitude) {
		// The looper clock moves eleven seconds before each fix, so fixes are spaced apart in
		// looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		shadowOf(locationManager).simulateLocation(location(latitude, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Location location(double latitude, long age) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(37.6);
		// The age is subtracted from the wall clock time, so 600000 ms makes a fix ten minutes
		// old.
		location.setTime(System.currentTimeMillis() - age);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}

	@Test
	public void fixesMoveTheUserAndAreSavedOncePerPeriod() throws Exception {
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// This GPS fix is ten minutes old, while the network fix below is current.
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(54.0, 600000));
		shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(54.5, 0));
		startApp();
		// The newer of the last known fixes seeds the user.
		assertEquals(54.5, Friend.getCurrentUser().getLatitude(), 0);
		// The waits read this same object, so they see the server's writes to it in place.
		JsonObject row = sServer.getRows("User").get(0).getAsJsonObject();

		fix(locationManager, 55.1);
		assertEquals(55.1, Friend.getCurrentUser().getLatitude(), 0);
		waitFor(() -> row.get("latitude").getAsDouble() == 55.1);

		fix(locationManager, 55.2);
		// Eleven looper seconds after the last fix, this fix is still inside the default period
		// and leaves the user at 55.1.
		assertEquals(55.1, Friend.getCurrentUser().getLatitude(), 0);

		LocationReceiver.setSavePeriod(1);
		// The sleep lets real time pass beyond the new period of 1 before the next fix.
		Thread.sleep(5);
		fix(locationManager, 55.3);
		assertEquals(55.3, Friend.getCurrentUser().getLatitude(), 0);
		waitFor(() -> row.get("latitude").getAsDouble() == 55.3);
		assertEquals(4, sServer.getRows("User").size());
	}

	@Test
	public void enablingGpsStartsTheUpdatesThatNoProviderCouldStart() throws Exception {
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// With GPS disabled and no active network, no provider can start the updates.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Setting up the activity runs onCreate, which calls startLocationUpdates.
		Robolectric.buildActivity(MainPagerActivity.class).setup();
		PositionManager positionManager = PositionManager.get(RuntimeEnvironment.getApplication());
		assertFalse(positionManager.isTrackingPosition());

		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Idling delivers the provider change, which starts the updates.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(positionManager.isTrackingPosition());
	}
}
