package com.cyratec.renrenfriendslocator;

import android.content.Context;

import com.microsoft.windowsazure.notifications.NotificationsHandler;

/**
 * Push registration handler: the registration id becomes the device handle that
 * MicrosoftMobileService.saveHandle stores for the current user.
 */
public class MyHandler extends NotificationsHandler {

	@Override
	public void onRegistered(Context context, String gcmRegistrationId) {
		MicrosoftMobileService.getMobileService().setHandle(gcmRegistrationId);
	}
}
