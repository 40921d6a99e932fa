/*
 * Receives location broadcasts, keeps the newest fix in a static field and limits how often the
 * current user's position is stored. The first fix that arrives while a user exists restarts
 * location updates and is applied at once. Later fixes are applied only when more than SAVE_PERIOD
 * milliseconds have passed since the last stored one. Provider on/off broadcasts reach an empty
 * hook.
 */
package com.cyratec.renrenfriendslocator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

public class LocationReceiver extends BroadcastReceiver {

	/**
	 * Stays true until a fix arrives while a current user exists.
	 */
	private static boolean sFirstLocationReceived = true;
	private static long sStartTime;
	private static Location sLastKnownLocation; 
	/**
	 * In milliseconds, so 180000 is three minutes, and optionsLoaded may replace it.
	 */
	private static int SAVE_PERIOD = 180000;

	@Override
	public void onReceive(Context context, Intent intent) {
		final Location loc = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
		if (loc != null) {
			onLocationReceived(context, loc);
		} else if (intent.hasExtra(LocationManager.KEY_PROVIDER_ENABLED)) {
			final boolean enabled = intent.getBooleanExtra(LocationManager.KEY_PROVIDER_ENABLED, false);
			onProviderEnabledChanged(enabled);
		}
	}

	public static void setSavePeriod(int savePeriod) {
		if (savePeriod > 0) {
			SAVE_PERIOD = savePeriod;
		}
	}
			

	protected void onLocationReceived(final Context context, final Location loc) {
		// Stored even when there is no user yet, so UrlGetUser can apply the fix later.
		sLastKnownLocation = loc;
		Friend user = Friend.getCurrentUser();
		if (user != null) {
			final double lat = loc.getLatitude();
			final double lon = loc.getLongitude();			
			if (sFirstLocationReceived) {
				PositionManager.restartLocationUpdates();
				sFirstLocationReceived = false;
				Friend.getCurrentUser().setPosition(lat, lon,
 State.StateType.CURRENT_USER_POSITION_CHANGED);
				sStartTime = System.currentTimeMillis();
			} else {
				// Detect that we need to mark new location
				long currentTime = System.currentTimeMillis();
				long milliseconds = currentTime - sStartTime;
				// The comparison is strict. With the timer started at 0, a fix at 100000 is
				// skipped, while a fix at 190000 is stored and resets the timer to 190000.
				if (milliseconds > SAVE_PERIOD) {
					user.setPosition(lat, lon, State.StateType.CURRENT_USER_POSITION_CHANGED);
					sStartTime = currentTime;
				}
			}
		}
	}

	protected void onProviderEnabledChanged(final boolean enabled) {
	}

	public static Location getLastKnownLocation() {
		return sLastKnownLocation;
	}
}
