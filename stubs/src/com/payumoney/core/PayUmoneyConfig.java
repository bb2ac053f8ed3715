// Stand-in for the PayUmoney payment SDK (com.payumoney.*), which no registry serves. How the
// payment screen (PayUmoneyFlowManager) looks: its title and the text of its done button.
package com.payumoney.core;

public class PayUmoneyConfig {

    private static final PayUmoneyConfig instance = new PayUmoneyConfig();

    private String doneButtonText = "Done";
    private String activityTitle = "Payment";
    private boolean exitConfirmationDisabled = false;

    public static PayUmoneyConfig getInstance() {
        return instance;
    }

    public void setDoneButtonText(String text) {
        doneButtonText = text;
    }

    public String getDoneButtonText() {
        return doneButtonText;
    }

    public void setPayUmoneyActivityTitle(String title) {
        activityTitle = title;
    }

    public String getPayUmoneyActivityTitle() {
        return activityTitle;
    }

    public void disableExitConfirmation(boolean disable) {
        exitConfirmationDisabled = disable;
    }
}
