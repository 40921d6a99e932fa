/*
 * On process start, registers push notification handling with MyHandler, initializes the mobile
 * service, loads options and caches the system ConnectivityManager. Its static members are shared
 * across the app: getConnectivityManager returns null until onCreate has run. activityResumed and
 * activityPaused set a single flag that isActivityVisible reports.
 */
package com.cyratec.renrenfriendslocator;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.microsoft.windowsazure.notifications.NotificationsManager;

public class FindFriendsApplication extends Application {

    private static boolean activityVisible;
    private static ConnectivityManager sConnectivityManager = null;

    public static final String SENDER_ID = "202358537555";

    @Override
    public void onCreate() {
        super.onCreate();

        NotificationsManager.handleNotifications(this, SENDER_ID, MyHandler.class);

        MicrosoftMobileService.initMobileService(this);

        LoadStages.loadOptions();

        sConnectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static ConnectivityManager getConnectivityManager() {
        return sConnectivityManager;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
