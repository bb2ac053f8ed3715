/*
 * Reports whether any network known to the system is currently connected. On Lollipop and later it
 * checks each Network, and on older versions it checks the older list of all NetworkInfo entries.
 * It returns false when the connectivity service is unavailable, when no entry qualifies, or when
 * a NullPointerException interrupts the scan. HttpConnection calls it before sending each request.
 */
package com.welveza.skill.snd.Connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

public class ConnectionDetector {

    private Context appContext;

    public ConnectionDetector(Context appContext) {
        this.appContext = appContext;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) this.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            // API 21 and later use the per-network lookup, which allows the extra IMS filter
            // below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Network[] networks = connectivity.getAllNetworks();

                try {
                    for (Network network : networks) {
                        NetworkInfo networkInfo = connectivity.getNetworkInfo(network);
                        // A network with no info is skipped rather than ending the scan.
                        if (networkInfo == null) {
                            continue;
                        }
                        // A mobile network carrying only IMS (voice over LTE) does not count as internet
                        if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED) && (!networkInfo.getTypeName().equals("MOBILE") || !"ims".equalsIgnoreCase(networkInfo.getExtraInfo()))) {
                            return true;
                        }
                    }
                } catch (NullPointerException e) {
                    // Any other null met while inspecting networks ends the scan as "not connected",
                    // even if a later network would have qualified.
                    e.printStackTrace();
                    return false;
                }
            } else {
                try {
                    for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
                        // Before Lollipop any connected entry counts, with no IMS filter.
                        if (info.getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            // Reached when the scan finds no qualifying network, including when the list is empty.
            return false;
        }
    }
}
