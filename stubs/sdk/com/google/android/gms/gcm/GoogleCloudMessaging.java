/*
 * Stand-in for Google Cloud Messaging: a push service with no Google Play services behind it.
 * register() hands out the registration id of this app instance for the sender: made on the
 * first registration and kept in the app's private preferences, so later ones get the same id.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        SharedPreferences prefs = context.getSharedPreferences("gcm_standin", Context.MODE_PRIVATE);
        // Only the first sender counts; GCM registers for all of them.
        String key = "registration_" + senderIds[0];
        String id = prefs.getString(key, null);
        if (id == null) {
            id = senderIds[0] + ":" + UUID.randomUUID();
            prefs.edit().putString(key, id).commit();
        }
        return id;
    }
}
