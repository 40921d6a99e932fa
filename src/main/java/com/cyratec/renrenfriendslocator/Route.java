package com.cyratec.renrenfriendslocator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A friend's route: a line on the map from the current user's position to the friend's.
 */
public class Route {

	private static ArrayList<Route> sRoutes = new ArrayList<Route>();
	private Friend mFriend;
	private Polyline mLine;

	private Route(Friend friend) {
		mFriend = friend;
		mLine = Friend.sMapFragment.getMap().addPolyline(new PolylineOptions().visible(false));
		sRoutes.add(this);
	}

	/**
	 * Makes the friend's route on first use. It is shown only while the friend may be observed.
	 */
	public static void showRoute(Friend friend, boolean show) {
		if (!friend.hasRoute()) {
			friend.setCustomRoute(new Route(friend));
		}
		Route route = friend.getCustomRoute();
		route.update();
		route.mLine.setVisible(show && friend.mayObserve());
	}

	/**
	 * Redraws every route, after the current user has moved.
	 */
	public static void updateAll() {
		for (Route route : sRoutes) {
			route.update();
		}
	}

	public void update() {
		Friend user = Friend.getCurrentUser();
		mLine.setPoints(Arrays.asList(new LatLng(user.getLatitude(), user.getLongitude()),
				new LatLng(mFriend.getLatitude(), mFriend.getLongitude())));
	}

	/**
	 * Shows the route only while it is asked for and the friend may be observed.
	 */
	public void forceShow(boolean show) {
		mLine.setVisible(show && mFriend.isRouteVisible());
	}
}
