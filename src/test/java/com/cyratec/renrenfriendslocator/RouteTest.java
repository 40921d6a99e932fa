/*
 * Checks a friend's route on the map. Checking Show route on Boris's page must add a visible line
 * from the user's position to his and finish the page, and once its result returns the main pager
 * must move to page 1. Later moves of either end must move the matching point. The line must hide
 * while Boris is not observable and return when he is, and unchecking the box must hide it.
 */
package com.cyratec.renrenfriendslocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.ListView;

import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@Config(shadows = ShadowNavigateUp.class)
public class RouteTest extends AppTest {

	@Test
	public void showRouteDrawsALineAndReturnsToTheMap() throws Exception {
		MainPagerActivity activity = startApp();
		Friend boris = Friend.getFriend("1002");
		waitFor(() -> boris.getLatitude() == 55.7602);
		Friend.getCurrentUser().setPosition(55.75, 37.61, State.StateType.CURRENT_USER_POSITION_CHANGED);
		ListView list = activity.findViewById(android.R.id.list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Robolectric records started activities without launching them, so the friend page is
		// built from the recorded intent and its result is handed back by hand.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		FriendPagerActivity friendActivity = Robolectric.buildActivity(FriendPagerActivity.class, started.intent).setup().get();
		CheckBox showRoute = currentPage(friendActivity).findViewById(R.id.showRoute_checkBox);

		showRoute.performClick();
		// This one line object is checked to the end, so later position and visibility changes
		// must update it in place.
		Polyline line = Friend.sMapFragment.getMap().getPolylines().get(0);
		assertTrue(line.isVisible());
		assertEquals(55.75, line.getPoints().get(0).latitude, 0);
		assertEquals(55.7602, line.getPoints().get(1).latitude, 0);
		assertTrue(friendActivity.isFinishing());
		shadowOf(activity).receiveResult(started.intent, shadowOf(friendActivity).getResultCode(),
				shadowOf(friendActivity).getResultIntent());
		assertEquals(1, activity.getViewPager().getCurrentItem());

		Friend.getCurrentUser().setPosition(55.70, 37.61, State.StateType.CURRENT_USER_POSITION_CHANGED);
		assertEquals(55.70, line.getPoints().get(0).latitude, 0);
		boris.setPosition(55.71, 37.62, State.StateType.POSITION_CHANGED);
		assertEquals(55.71, line.getPoints().get(1).latitude, 0);

		boris.setObservable(false);
		assertFalse(line.isVisible());
		boris.setObservable(true);
		assertTrue(line.isVisible());
		showRoute.performClick();
		assertFalse(line.isVisible());
	}
}
