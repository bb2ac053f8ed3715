// Stand-in for the GCM client library (com.google.android.gms:play-services-gcm), which no
// registry serves. Topic subscriptions are kept on the device, since there is no GCM server.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Subscribes a registration token to topics ("/topics/<name>"). The subscriptions of each token
 * are stored in the app's shared preferences.
 */
public class GcmPubSub {

    private static final String PREFS = "gcm_pubsub";

    private final SharedPreferences prefs;

    private GcmPubSub(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context);
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        Set<String> topics = new HashSet<>(prefs.getStringSet(registrationToken, new HashSet<String>()));
        topics.add(topic);
        prefs.edit().putStringSet(registrationToken, topics).apply();
    }

    public void unsubscribe(String registrationToken, String topic) throws IOException {
        Set<String> topics = new HashSet<>(prefs.getStringSet(registrationToken, new HashSet<String>()));
        topics.remove(topic);
        prefs.edit().putStringSet(registrationToken, topics).apply();
    }
}
