// Stand-in for the GCM instance-ID library (com.google.android.gms:play-services-gcm / -iid), which
// no registry serves. Tokens are generated on the device, since there is no GCM server.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/**
 * Hands out a registration token for a sender and scope. The first request generates a random
 * token and stores it, so later requests for the same sender and scope get the same token.
 */
public class InstanceID {

    private static final String PREFS = "gcm_instance_id";

    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = authorizedEntity + "|" + scope;
        String token = prefs.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, token).commit();
        }
        return token;
    }
}
