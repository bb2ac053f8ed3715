// Stand-in for the GCM client library (com.google.android.gms:play-services-gcm), which no
// registry serves. It lets the app's push-message service run: the service is handed a message
// as the extras of the Intent it is started with.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Base class of a service that receives push messages. Starting the service with an Intent whose
 * extras hold the message delivers those extras to onMessageReceived; the extra "from" names the
 * sender and is removed from the data.
 */
public abstract class GcmListenerService extends Service {

    public static final String EXTRA_FROM = "from";

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            Bundle data = new Bundle(intent.getExtras());
            String from = data.getString(EXTRA_FROM);
            data.remove(EXTRA_FROM);
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
