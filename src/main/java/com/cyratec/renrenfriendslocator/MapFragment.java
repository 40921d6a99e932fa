package com.cyratec.renrenfriendslocator;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Observable;
import java.util.Observer;

/**
 * Map page. Every friend that is observed and permits it has a marker, moved with its position;
 * Friend registers this fragment as the observer of those friends, and it observes those that are
 * already observed when its view is made.
 */
public class MapFragment extends Fragment implements Observer {

	private GoogleMap mMap;
	private boolean mStarted;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MapView mapView = new MapView(getActivity());
		mMap = mapView.getMap();
		// Friends observed before this map came up: their markers and routes belong to an earlier
		// map.
		for (Friend friend : Friend.getFriends()) {
			friend.setMarker(null);
			if (friend.hasRoute()) {
				friend.setCustomRoute(null);
				Route.showRoute(friend, friend.isRouteVisible());
			}
		}
		for (Friend friend : Friend.getObservableFriends()) {
			friend.addObserver(this);
			showMarker(friend);
		}
		return mapView;
	}

	public GoogleMap getMap() {
		return mMap;
	}

	/**
	 * Friend's periodic task fetches the positions only while the map is started.
	 */
	public boolean isStarted() {
		return mStarted;
	}

	@Override
	public void onStart() {
		super.onStart();
		mStarted = true;
		if (Friend.isNeedToUpdatePositionsImmedeately()) {
			MicrosoftMobileService.getMobileService().loadObservableFriendsPosition(Friend.sObservableQueryString);
			Friend.setNeedToUpdatePositionsImmedeately(false);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		mStarted = false;
	}

	/**
	 * A destroyed map, e.g. on rotation, stops following the friends; the new one observes them.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		for (Friend friend : Friend.getFriends()) {
			friend.deleteObserver(this);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		Friend friend = ((State) data).getFriend();
		switch (((State) data).getState()) {
			case FIRST_CONFIGURATION:
			case POSITION_CHANGED:
			case PHOTO_LOADED:
			case OBSERVABLE_CHANGED:
			case PERMITION_CHANGED:
				if (friend.mayObserve()) {
					showMarker(friend);
				} else if (friend.getMarker() != null) {
					friend.getMarker().remove();
					friend.setMarker(null);
				}
				break;

			default:
				break;
		}
	}

	private void showMarker(Friend friend) {
		LatLng position = new LatLng(friend.getLatitude(), friend.getLongitude());
		Marker marker = friend.getMarker();
		if (marker == null) {
			marker = mMap.addMarker(new MarkerOptions().position(position).title(friend.getFullName()));
			friend.setMarker(marker);
		} else {
			marker.setPosition(position);
		}
		if (friend.getPhoto() != null) {
			marker.setIcon(BitmapDescriptorFactory.fromBitmap(friend.getPhoto()));
		}
	}
}
