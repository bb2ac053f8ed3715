package com.welveza.skill.snd.util;

/**
 * Keys the install-tracking SDK is started with.
 */
public class AppsFlyerConfig {
    public static final String APPSFLYER_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    public static final String APPSFLYER_CUSTOMER_KEY = "YOUR_APPSFLYER_CUSTOMER_ID";
}
