package com.welveza.skill.snd.Common;

/**
 * Payment gateway settings of the test (SANDBOX) and live (PRODUCTION) environments. The merchant
 * id and key are issued by the gateway to the operator and are not part of the sources.
 */
public enum AppEnvironment {

    SANDBOX(true),
    PRODUCTION(false);

    private final boolean debug;

    AppEnvironment(boolean debug) {
        this.debug = debug;
    }

    public String merchant_Key() {
        return "";
    }

    public String merchant_ID() {
        return "";
    }

    public String furl() {
        return "https://www.payumoney.com/mobileapp/payumoney/failure.php";
    }

    public String surl() {
        return "https://www.payumoney.com/mobileapp/payumoney/success.php";
    }

    public boolean debug() {
        return debug;
    }

    public boolean disableWallet() {
        return false;
    }

    public boolean disableThirdPartyWallet() {
        return false;
    }

    public boolean disableSavedCards() {
        return false;
    }
}
