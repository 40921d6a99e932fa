/*
 * Keeps one shared instance that chooses between the GPS and network location providers and
 * delivers fixes as ACTION_LOCATION broadcasts. startLocationUpdates sends the better of the two
 * last known fixes at once, then asks LocationManager to fire a broadcast PendingIntent on the
 * current provider. A GPS listener, registered once, reacts to providers being turned off or on by
 * changing sCurrentProvider and re-registering through restartLocationUpdates. Whether tracking is
 * active is judged only by whether that PendingIntent exists.
 */
package com.cyratec.renrenfriendslocator;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

public class PositionManager {
	public final static String ACTION_LOCATION = "com.cyratec.renrenfriendslocator.ACTION_LOCATION";
	
	/**
	 * Application context kept statically so the static provider switches can reach the singleton
	 * through get(sAppContext); it is null until get first runs.
	 */
	private static Context sAppContext;
	private static PositionManager sPositionManager;
	/**
	 * Provider used for PendingIntent updates; changed only by startLocationUpdates, the listener
	 * callbacks and the two static switch methods.
	 */
	private static String sCurrentProvider = LocationManager.GPS_PROVIDER;
	private LocationManager mLocationManager;
	private LocationListener mGPSListener;
	/**
	 * Seconds between updates, multiplied by 1000 when requested: 3 for a first request with no
	 * known fix, 10 once a fix was broadcast or after any restart.
	 */
	private static int sUpdateFrequency = PositionManager.FIRST_DELAY_UPDATE_LOCATION;
	
	public static final int FIRST_DELAY_UPDATE_LOCATION = 3;
	public static final int DELAY_UPDATE_LOCATION = 10;
	
	private PositionManager(Context appContext){
		sAppContext = appContext;
		mLocationManager = (LocationManager)sAppContext.getSystemService(Context.LOCATION_SERVICE);
	}
	
	public static PositionManager get(Context context){
		if (sPositionManager == null){
			// Only the application context is kept, so the static field does not hold on to an
			// activity.
			sPositionManager = new PositionManager(context.getApplicationContext());
		}
		
		return sPositionManager;
	}
	
	private PendingIntent getLocationPendingIntent(boolean shouldCreate){
		Intent broadcast = new Intent(ACTION_LOCATION);
		// Action and request code 0 always name the same PendingIntent; with FLAG_NO_CREATE the
		// call returns null if none exists, which stopLocationUpdates and isTrackingPosition rely
		// on.
		int flags = shouldCreate ? 0 : PendingIntent.FLAG_NO_CREATE;
		return PendingIntent.getBroadcast(sAppContext, 0, broadcast, flags);
	}
	
	public void startLocationUpdates(){
		boolean hasGPSProvider = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean mobileConnected = false;
		ConnectivityManager connectivityManager = FindFriendsApplication.getConnectivityManager();
        NetworkInfo mobileInfo = connectivityManager.getActiveNetworkInfo();
        if (mobileInfo != null && mobileInfo.isConnectedOrConnecting()) {
        	mobileConnected = true;
        }
        
        // With no GPS and no active network, only the listener is set up, so a later GPS enable
        // can start updates through onProviderEnabled.
        if (!hasGPSProvider && !mobileConnected){
        	addGPSLocationListener();
        	return;
        }
		
		// If GPS is on, sCurrentProvider keeps whatever value it already has.
		if (!hasGPSProvider){
			sCurrentProvider = LocationManager.NETWORK_PROVIDER;
		}
		
		Location gpsLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location networkLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		Location location = getBetterLocation(gpsLocation, networkLocation);
		if (location != null){
			// Receivers get the current time rather than the fix's own age.
			location.setTime(System.currentTimeMillis());
			broadcastLocation(location);
			sUpdateFrequency = DELAY_UPDATE_LOCATION;
		}
		
		PendingIntent pendingIntent = getLocationPendingIntent(true);
		Log.i("GPS", sCurrentProvider + " provider started");
		// Minimum interval is in milliseconds, so 10 becomes 10000; this request also sets a 30 m
		// minimum distance, while restartLocationUpdates uses 0.
		mLocationManager.requestLocationUpdates(sCurrentProvider, sUpdateFrequency * 1000, 30, pendingIntent);
		
		// The listener is registered once, and later calls leave it as it is.
		addGPSLocationListener();
	}
	
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	/** Picks one of two location fixes by comparing their age and accuracy
	  * @param location  The GPS location fix
	  * @param currentBestLocation  The network location fix
	  */
	protected Location getBetterLocation(Location location, Location currentBestLocation) {
	    // If both fixes are null, null is returned and startLocationUpdates skips the immediate
	    // broadcast.
	    if (currentBestLocation == null) {
	        // A new location is always better than no location
	        return location;
	    } else if (location == null) {
	    	return currentBestLocation;
	    }
	    
	    // Check whether the new location fix is newer or older
	    long timeDelta = currentBestLocation.getTime() - location.getTime();
	    // timeDelta is positive when the network fix is newer; more than two minutes either way
	    // decides at once.
	    boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
	    boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
	    boolean isNewer = timeDelta > 0;

	    if (isSignificantlyNewer) {
	        return currentBestLocation;
	    } else if (isSignificantlyOlder) {
	        return location;
	    }

	    // Check whether the new location fix is more or less accurate
	    int accuracyDelta = (int) (currentBestLocation.getAccuracy() - location.getAccuracy());
	    boolean isLessAccurate = accuracyDelta > 0;
	    boolean isMoreAccurate = accuracyDelta < 0;
	    boolean isSignificantlyLessAccurate = accuracyDelta > 200;

	    // Determine location quality using a combination of timeliness and accuracy
	    if (isMoreAccurate) {
	        return currentBestLocation;
	    } else if (isNewer && !isLessAccurate) {
	        return currentBestLocation;
	    } else if (isNewer && !isSignificantlyLessAccurate) {
	        return currentBestLocation;
	    }
	    
	    // Reached when the GPS fix is at least as new and the network fix is no more precise, or
	    // the network fix is newer but over 200 m worse.
	    return location;
	}
	
	private void addGPSLocationListener(){
		if (mGPSListener != null)
			return;
		// onLocationChanged does nothing; the listener serves only the provider callbacks, while
		// fixes arrive through the PendingIntent.
		mGPSListener = new LocationListener(){
			@Override
			public void onLocationChanged(Location loc) {
				
			}
			
			@Override
			public void onProviderDisabled(String provider) {
				// Losing the provider in use falls back to the network when GPS is off and a
				// connection is up, and otherwise stops updates.
				if ((sCurrentProvider.equals(provider)))
					enableNetworkProvider();
			}
			
			@Override
			public void onProviderEnabled(String provider) {
				// Enabling GPS switches back to it, unless updates already run on it.
				if (!(sCurrentProvider.equals(provider)) || !isTrackingPosition()){
					sCurrentProvider = LocationManager.GPS_PROVIDER;
					restartLocationUpdates();		
				}
			}
			
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				
			}	
		};
		
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0, mGPSListener);
	}
	

	public static void disableNetworkProvider(){
		if (sAppContext != null){			
			boolean hasGPSProvider = get(sAppContext).mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	        // With GPS on, updates move to GPS if another provider is in use; with GPS off,
	        // PendingIntent updates stop, even a running network one.
	        if (hasGPSProvider){
	        	if (!(sCurrentProvider.equals(LocationManager.GPS_PROVIDER))){
	        		sCurrentProvider = LocationManager.GPS_PROVIDER;
	        		restartLocationUpdates();        		
	        	}
	        } else {
	        	get(sAppContext).stopLocationUpdates();
	        }
		}
	}
	
	public static void enableNetworkProvider() {
		if (sAppContext != null){			
			boolean mobileConnected = false;
			boolean hasGPSProvider = get(sAppContext).mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	        // Acts only when GPS is off; with GPS on, the current provider stays as it is.
	        if (!hasGPSProvider){
	        	ConnectivityManager connectivityManager = FindFriendsApplication.getConnectivityManager();
	            NetworkInfo mobileInfo = connectivityManager.getActiveNetworkInfo();
	            if (mobileInfo != null && mobileInfo.isConnectedOrConnecting()) {
		        	mobileConnected = true;
		        }
	
		        if (mobileConnected){
		        	if (!(sCurrentProvider.equals(LocationManager.NETWORK_PROVIDER))){
		        		sCurrentProvider = LocationManager.NETWORK_PROVIDER;
		        		restartLocationUpdates();
		        	}
		        } else {
		        	get(sAppContext).stopLocationUpdates();
		        }
	        }
		}
	}	
	
	/**
	 * Passes sAppContext to get, so get must have created the instance first; it always
	 * re-registers at 10 s and 0 m on sCurrentProvider, even if no updates were running.
	 */
	public static void restartLocationUpdates(){
		get(sAppContext).stopLocationUpdates();	    
		sUpdateFrequency = DELAY_UPDATE_LOCATION;
        PendingIntent pendingIntent = get(sAppContext).getLocationPendingIntent(true);
	    get(sAppContext).mLocationManager.requestLocationUpdates(sCurrentProvider, sUpdateFrequency * 1000, 0, pendingIntent);
	}

	public void stopLocationUpdates(){
		PendingIntent pendingIntent = getLocationPendingIntent(false);
		if (pendingIntent != null){
			mLocationManager.removeUpdates(pendingIntent);
			// Cancelling makes the FLAG_NO_CREATE lookup return null afterwards, so
			// isTrackingPosition reports false.
			pendingIntent.cancel();
		}
	}
	
	public boolean isTrackingPosition(){
		return getLocationPendingIntent(false) != null;
	}	
	
	private void broadcastLocation(Location location){
		Intent broadcast = new Intent(ACTION_LOCATION);
		// Uses the same extra key LocationManager puts on its own PendingIntent broadcasts, so
		// receivers read both kinds alike.
		broadcast.putExtra(LocationManager.KEY_LOCATION_CHANGED, location);
		sAppContext.sendBroadcast(broadcast);
	}
}
