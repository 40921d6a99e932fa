// Stand-in for the GCM client (a push service, not served): a registration id made once per
// install, and the message type of a received intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    private static final String MESSAGE_TYPE_EXTRA = "message_type";
    private static final String REGISTRATION_ID = "registration_id";

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String getMessageType(Intent intent) {
        String messageType = intent.getStringExtra(MESSAGE_TYPE_EXTRA);
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }

    /**
     * Unlike GCM, which registers over the network, this joins the sender id and a random UUID and
     * stores the result in preferences.
     */
    public String register(String senderId) {
        SharedPreferences preferences = mContext.getSharedPreferences("gcm", Context.MODE_PRIVATE);
        String registrationId = preferences.getString(REGISTRATION_ID, null);
        if (registrationId == null) {
            registrationId = senderId + ":" + UUID.randomUUID();
            preferences.edit().putString(REGISTRATION_ID, registrationId).apply();
        }
        return registrationId;
    }
}
