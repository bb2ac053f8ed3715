// Stand-in for the PayUmoney payment SDK (com.payumoney.*), which no registry serves. Which payment
// options the payment screen offers besides cards and net banking.
package com.payumoney.sdkui.ui.utils;

public class PPConfig {

    private static final PPConfig instance = new PPConfig();

    private boolean walletDisabled;
    private boolean thirdPartyWalletsDisabled;
    private boolean savedCardsDisabled;

    public static PPConfig getInstance() {
        return instance;
    }

    public void disableWallet(boolean disable) {
        walletDisabled = disable;
    }

    public void disableThirdPartyWallets(boolean disable) {
        thirdPartyWalletsDisabled = disable;
    }

    public void disableSavedCards(boolean disable) {
        savedCardsDisabled = disable;
    }
}
