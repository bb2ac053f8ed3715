/*
 * Broadcast receiver that, on each connectivity broadcast, works out whether a network is up and
 * passes the answer to the single static listener, if one is set.
 */
package com.welveza.skill.snd.Connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welveza.skill.snd.Common.MyApplication;

/**
 * Tells the registered screen when the network connection changes, and answers whether the
 * device is connected now.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Static, so shared by every receiver instance; setting it replaces the earlier listener, and
     * null silences change reports.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    public ConnectivityReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected = isConnected(context);
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected);
        }
    }

    public static boolean isConnected() {
        // Relies on MyApplication.getInstance(), so it works only after the application's onCreate
        // has run.
        return isConnected(MyApplication.getInstance().getApplicationContext());
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network counts as disconnected; a network still connecting counts as
        // connected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
