// Stand-in for the Azure notifications handler base class (a push service, not served).
package com.microsoft.windowsazure.notifications;

import android.content.Context;

public abstract class NotificationsHandler {
    public abstract void onRegistered(Context context, String gcmRegistrationId);
}
