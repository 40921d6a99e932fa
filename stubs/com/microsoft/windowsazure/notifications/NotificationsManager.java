// Stand-in for the Azure NotificationsManager (a push service, not served): it creates the app's
// handler and, once the caller's onCreate has run on, registers with the GCM stand-in and hands
// the registration id to the handler.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class NotificationsManager {
    public static void handleNotifications(final Context context, final String senderId,
            Class<? extends NotificationsHandler> handlerClass) {
        final NotificationsHandler handler;
        try {
            handler = handlerClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String registrationId = GoogleCloudMessaging.getInstance(context).register(senderId);
                handler.onRegistered(context, registrationId);
            }
        });
    }
}
