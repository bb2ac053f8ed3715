// Stand-in for the GCM client library (com.google.android.gms:play-services-gcm), which no
// registry serves. Only the scope constant the app passes to InstanceID.getToken.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    /** Scope of a token used for GCM messages. */
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
