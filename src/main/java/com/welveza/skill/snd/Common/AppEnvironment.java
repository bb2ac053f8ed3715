package com.welveza.skill.snd.Common;

/**
 * Payment gateway settings of the test (SANDBOX) and live (PRODUCTION) environments. The merchant
 * id and key are issued by the gateway to the operator and are not part of the sources.
 */
public enum AppEnvironment {

    SANDBOX {
        @Override
        public String merchant_Key() {
            return "";
        }

        @Override
        public String merchant_ID() {
            return "";
        }

        @Override
        public String furl() {
            return "https://www.payumoney.com/mobileapp/payumoney/failure.php";
        }

        @Override
        public String surl() {
            return "https://www.payumoney.com/mobileapp/payumoney/success.php";
        }

        @Override
        public boolean debug() {
            return true;
        }
    },
    PRODUCTION {
        @Override
        public String merchant_Key() {
            return "";
        }

        @Override
        public String merchant_ID() {
            return "";
        }

        @Override
        public String furl() {
            return "https://www.payumoney.com/mobileapp/payumoney/failure.php";
        }

        @Override
        public String surl() {
            return "https://www.payumoney.com/mobileapp/payumoney/success.php";
        }

        @Override
        public boolean debug() {
            return false;
        }
    };

    public abstract String merchant_Key();

    public abstract String merchant_ID();

    public abstract String furl();

    public abstract String surl();

    public abstract boolean debug();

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
