/*
 * Checks the map's markers against the backend. The only watched friend gets a marker with its
 * photo icon at its User row's position. The marker follows a change to that row and goes away
 * when the friend stops being observable.
 */
package com.cyratec.renrenfriendslocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

public class MapTest extends AppTest {

	/**
	 * Finds a marker by its title, which showMarker sets to the friend's full name, or returns
	 * null.
	 */
	private static Marker marker(GoogleMap map, String title) {
		for (Marker marker : map.getMarkers()) {
			if (marker.getTitle().equals(title)) {
				return marker;
			}
		}
		return null;
	}

	@Test
	public void watchedFriendsHaveMarkersThatMoveAndGo() throws Exception {
		startApp();
		// Before the first tick of the periodic fetch, three seconds after the loading chain.
		Friend.UPDATE_PERIOD = 100;
		GoogleMap map = Friend.sMapFragment.getMap();
		// The latitude is checked too, since a marker can exist before a fetch moves it.
		waitFor(() -> marker(map, "Boris Ivanov") != null
				&& marker(map, "Boris Ivanov").getPosition().latitude == 55.7602);
		assertEquals(1, map.getMarkers().size());
		assertNotNull(marker(map, "Boris Ivanov").getIcon());

		// The server row is edited in place, and the next periodic fetch reads it.
		sServer.getRows("User").get(1).getAsJsonObject().addProperty("latitude", 55.8);
		waitFor(() -> marker(map, "Boris Ivanov").getPosition().latitude == 55.8);

		// No wait is needed here: the map removes the marker in update, reached through the
		// friend's observers during this call.
		Friend.getFriend("1002").setObservable(false);
		assertTrue(map.getMarkers().isEmpty());
	}
}
