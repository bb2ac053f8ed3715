// Stand-in for the AppsFlyer install-tracking SDK (com.appsflyer:af-android-sdk), which no registry
// serves. The callbacks the app implements for install attribution.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {

    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
