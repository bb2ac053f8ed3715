// Stand-in for the AppsFlyer install-tracking SDK (com.appsflyer:af-android-sdk), which no registry
// serves. It keeps what the app sets and reports nothing anywhere: with no tracking service, a
// registered conversion listener is told that no conversion data is available.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String customerUserId;
    private String uninstallSenderId;
    private String devKey;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void enableUninstallTracking(String senderId) {
        uninstallSenderId = senderId;
    }

    public void startTracking(Application application, String key) {
        devKey = key;
        Log.d(TAG, "Tracking started for " + application.getPackageName() + ", customer " + customerUserId);
    }

    public void sendDeepLinkData(Activity activity) {
        Log.d(TAG, "Deep link data: " + activity.getIntent().getData());
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        listener.onInstallConversionFailure("No tracking service available");
    }
}
