/*
 * Handles push messages saying that a friend changed a watch setting, either "observable" or
 * "allowedToObserve", as named by the "valueName" extra. onReceive acts only on regular
 * message-type intents that carry a "friend" extra. When the app's activity is not visible,
 * sendNotification posts a status-bar notification. When the friend is known locally, onReceive
 * also updates that Friend's flag and shows a toast. Both paths pick their text the same way, but
 * from separate notification and in-app string sets.
 */
package com.cyratec.renrenfriendslocator;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmBroadcastReceiver extends BroadcastReceiver {

    /**
     * A fixed id makes each new notification replace the previous one instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1;
    
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		String messageType = gcm.getMessageType(intent); 

		// Any other message type, or an intent with no extras, is dropped without action.
		if (extras != null && !extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
			if (intent.hasExtra("friend")) {
				String friendId = intent.getStringExtra("friend");
				Friend friend = Friend.getFriend(friendId);
				String changedParameter = intent.getStringExtra("valueName");
				// The notification is decided before the friend lookup, so it is posted even when
				// Friend.getFriend returned null.
				if (!FindFriendsApplication.isActivityVisible()) {
					sendNotification(context, changedParameter, intent);
				}
				if (friend != null) {
					// The default text stays when valueName is "observable" with a true value, or
					// when valueName is neither known key.
					int toastText = R.string.SomebodyWatchYouInApp_text;
					if (changedParameter.equals("observable")) {
						// Boolean.parseBoolean is true only for "true", ignoring case, so a
						// missing or malformed extra counts as false and selects the other text.
						boolean observable = Boolean.parseBoolean(intent.getStringExtra("observable"));
						friend.setObserver(observable);
						if (!observable) {
							toastText = R.string.SomebodyDWatchYouInApp_text;							
						}
					} else if (changedParameter.equals("allowedToObserve")) {
						boolean allowedToObserve =
								Boolean.parseBoolean(intent.getStringExtra("allowedToObserve"));
						friend.setPermitToObserve(allowedToObserve);
						if (allowedToObserve) {
							toastText = R.string.SomebodyAllowedToWatchInApp_text;
						} else {
							toastText = R.string.SomebodyDAllowedToWatchInApp_text;
						}
					}
					// The chosen text is shown after the friend's full name and a space.
					Toast.makeText(context, 
							friend.getFullName() + " " + context.getResources().getString(toastText), 
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private void sendNotification(Context context, String changedParameter, Intent intent) {
		
		NotificationCompat.Builder builder;
        // The same choice as in onReceive, but with the notification strings.
        int message = R.string.SomebodyWatchYou_text;        
		if (changedParameter.equals("observable")) {
			boolean observable = Boolean.parseBoolean(intent.getStringExtra("observable"));
			if (!observable) {
				message = R.string.SomebodyDWatchYou_text;							
			}
		} else if (changedParameter.equals("allowedToObserve")) {
			boolean allowedToObserve =
					Boolean.parseBoolean(intent.getStringExtra("allowedToObserve"));
			if (allowedToObserve) {
				message = R.string.SomebodyAllowedToWatch_text;
			} else {
				message = R.string.SomebodyDAllowedToWatch_text;
			}
		}
		
		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Tapping the notification opens MainPagerActivity with observable=true. Request code 0
		// and no flags make the PendingIntent identical on every call.
		Intent notificationIntent = new Intent(context, MainPagerActivity.class);
		notificationIntent.putExtra("observable", true);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, 
				notificationIntent, 0);

        String stringMessage = context.getResources().getString(message);
		// BigTextStyle shows the whole message when expanded, and setContentText gives the
		// collapsed line. Auto-cancel removes the notification once it is tapped.
		builder =
		        new NotificationCompat.Builder(context)
		        .setSmallIcon(R.drawable.ic_launcher_icon)
		        .setContentTitle(context.getResources().getString(R.string.notificationTitle_text))
		        .setStyle(new NotificationCompat.BigTextStyle()
		        .bigText(stringMessage))
		        .setContentText(stringMessage)
		        .setAutoCancel(true);
   
		builder.setContentIntent(pendingIntent);
		
		notificationManager.notify(NOTIFICATION_ID, builder.build());		

	}
		
}
