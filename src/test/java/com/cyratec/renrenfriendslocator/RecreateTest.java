/*
 * Checks that the main screen's map keeps a friend's marker and route across recreation, and
 * across a full destroy followed by a fresh start. After Boris's position arrives, the recreated
 * activity must show exactly one marker, his. Turning on his route from his page must show a line
 * on its map, and a push that he stopped watching must turn his list indicator red. A new activity
 * built after destroy must again show his marker and the visible line.
 */
package com.cyratec.renrenfriendslocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@Config(shadows = ShadowNavigateUp.class)
public class RecreateTest extends AppTest {

	/**
	 * The map of the map page the pager shows.
	 */
	private static GoogleMap shownMap(MainPagerActivity activity) {
		ViewPager pager = activity.getViewPager();
		return ((MapFragment) pager.getAdapter().instantiateItem(pager, 1)).getMap();
	}

	private static void assertMarkerOfBoris(GoogleMap map) {
		assertEquals(1, map.getMarkers().size());
		Marker marker = map.getMarkers().get(0);
		assertEquals("Boris Ivanov", marker.getTitle());
		assertEquals(55.7602, marker.getPosition().latitude, 0);
	}

	@Test
	public void aRecreatedOrReopenedMainScreenShowsTheWatchedFriendsAndFollowsThem() throws Exception {
		ActivityController<MainPagerActivity> controller = Robolectric.buildActivity(MainPagerActivity.class).setup();
		// Recreating only after Boris's latitude has arrived means the marker check afterwards
		// tests what outlives recreation.
		waitFor(() -> Friend.getFriend("1002") != null && Friend.getFriend("1002").getLatitude() == 55.7602);

		controller.recreate();
		MainPagerActivity activity = controller.get();
		assertMarkerOfBoris(shownMap(activity));

		FriendPagerActivity friendActivity = openFriend(activity, 0);
		((CheckBox) currentPage(friendActivity).findViewById(R.id.showRoute_checkBox)).performClick();
		assertTrue(shownMap(activity).getPolylines().get(0).isVisible());

		// This push changes whether Boris watches the user, not whether the user watches him, so
		// the route line is still expected to show at the end.
		push("1002", "observable", "false");
		ListView list = activity.findViewById(android.R.id.list);
		assertEquals(R.drawable.red_eye, shadowOf(((ImageView) list.getChildAt(0).findViewById(
				R.id.friends_list_item_observerImageView)).getDrawable()).getCreatedFromResId());

		controller.pause().stop().destroy();
		GoogleMap reopened = shownMap(Robolectric.buildActivity(MainPagerActivity.class).setup().get());
		assertMarkerOfBoris(reopened);
		assertTrue(reopened.getPolylines().get(0).isVisible());
	}
}
