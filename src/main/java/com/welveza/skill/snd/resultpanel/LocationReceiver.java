/*
 * Turns a location broadcast into the NotifyMessage screen, passing its address and message extras
 * along.
 */
package com.welveza.skill.snd.resultpanel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class LocationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Receiver", "In the LocationReceiver class ---");
        Bundle bundle = intent.getExtras();
        String address = bundle.getString("address");
        String message = bundle.getString("message");
        // A missing message becomes an empty string.
        if (message == null) {
            message = "";
        }
        Intent i = new Intent(context, NotifyMessage.class);
        i.putExtra("address", address);
        i.putExtra("message", message);
        // NEW_TASK is required to start an activity from a receiver context; CLEAR_TASK first
        // finishes whatever that task held.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(i);
    }

}
