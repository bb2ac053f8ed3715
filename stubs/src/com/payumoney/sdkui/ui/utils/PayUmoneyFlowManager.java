// Stand-in for the PayUmoney payment SDK (com.payumoney.*), which no registry serves. Billing
// stand-in: the payment screen it opens (PaymentActivity) never takes a payment; it returns to the
// calling activity's onActivityResult with a response that reads as not paid.
package com.payumoney.sdkui.ui.utils;

import android.app.Activity;
import android.content.Intent;

import com.payumoney.core.PayUmoneySdkInitializer;

public class PayUmoneyFlowManager {

    public static final int REQUEST_CODE_PAYMENT = 10000;
    public static final String INTENT_EXTRA_TRANSACTION_RESPONSE = "INTENT_EXTRA_TRANSACTION_RESPONSE";

    /**
     * Set only by test code, to let the payment screen answer paid. Nothing in the app sets it.
     */
    public static boolean paidByTest = false;

    /**
     * Opens the payment screen for the given payment. Its result comes back to the activity with
     * REQUEST_CODE_PAYMENT: RESULT_OK with a TransactionResponse under
     * INTENT_EXTRA_TRANSACTION_RESPONSE, or with a ResultModel under "result" when the user left
     * the screen.
     */
    public static void startPayUMoneyFlow(PayUmoneySdkInitializer.PaymentParam paymentParam, Activity activity,
                                          int style, boolean overrideResultScreen) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_PARAMS, paymentParam.getParams());
        intent.putExtra(PaymentActivity.EXTRA_STYLE, style);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
}
