/*
 * Runs one add-cash payment as two JWT requests to PaymentHandler.php. getCashfreeOrderId posts
 * GENERATE_ORDER with the amount, promo code, phone and card number. A SUCCESS reply carrying an
 * orderId leads to payOrder, which picks the gateway status and builds a PAYMENT_VERIFY_TOPUP
 * request. verifyPayment then posts that request and acts on the reply. The activity, the three
 * mode strings, the submit button and the current progress dialog are fields shared by all three
 * steps. getCashfreeOrderId must run first, because it sets the button that enableSubmit turns
 * back on.
 */
package com.welveza.skill.snd.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import com.android.volley.VolleyError;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JWT;
import com.welveza.skill.snd.Common.VolleyJwtRequestHandler;
import com.welveza.skill.snd.Fragment.FgmtSelectCash;
import com.welveza.skill.snd.resultpanel.ActivityWalletAddCash;
import com.welveza.skill.snd.resultpanel.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays the amount chosen on the add-cash screen through the Cashfree gateway. The server first
 * creates an order for the amount, the gateway is asked to pay it, and the gateway's answer is
 * sent back to the server for verification. A verified payment closes the add-cash screen with
 * result code ActivityWalletAddCash.PAYMENT_SUCCESS_RESULT_CODE, the same way a PayUmoney payment
 * does; anything else shows the failure and leaves the screen open.
 *
 * The Cashfree SDK is not part of this build, so the gateway answers every payment as not paid
 * (txStatus FAILED).
 */
public class CashfreeGatewayPaymentHandler {
    /**
     * Log tag for every Log.d call in this class.
     */
    private static final String TAG = "CASHFREE_PG";

    /**
     * txStatus values sent to the server. Only TX_STATUS_SUCCESS makes verifyPayment act on the
     * server's reply.
     */
    public static final String TX_STATUS_SUCCESS = "SUCCESS";
    public static final String TX_STATUS_FAILED = "FAILED";

    /**
     * Set only by test code, to let the gateway answer a payment as paid. Nothing in the app sets
     * it.
     */
    public static boolean paidByTest = false;

    private Activity activity;
    private String action;
    private String processMode;
    private String paymentMode;
    private Button btnSubmit;
    private ProgressDialog progressDialog;

    /**
     * action selects whether a card number is sent and is returned in the success result.
     * processMode and paymentMode are sent with both the order request and the verify request.
     */
    public CashfreeGatewayPaymentHandler(Activity activity, String action, String processMode, String paymentMode) {
        this.activity = activity;
        this.action = action;
        this.processMode = processMode;
        this.paymentMode = paymentMode;
    }

    /**
     * Asks the server for a Cashfree order for the current add-cash amount, then pays it. The
     * submit button is turned back on when the request ends, either way.
     */
    public void getCashfreeOrderId(Button btnSubmit) {
        // Kept so that either callback can enable the button again; enableSubmit ignores null.
        this.btnSubmit = btnSubmit;

        HashMap<String, String> hsParams = new HashMap<>();
        // The common parameters are copied first, so any of them sharing a key with the puts below
        // is overwritten.
        hsParams.putAll(CommanVar.commonParameters);
        hsParams.put("action", "GENERATE_ORDER");
        hsParams.put("paymentAction", action);
        hsParams.put("processMode", processMode);
        hsParams.put("payMode", paymentMode);
        // Two decimals in Locale.ENGLISH always use a '.' separator whatever the device locale, so
        // 250.5 is sent as "250.50".
        hsParams.put("amount", String.format(Locale.ENGLISH, "%.2f", ActivityWalletAddCash.cash));
        hsParams.put("promocode", FgmtSelectCash.appliedPromoCode);
        hsParams.put("phone", CommanVar.mobileno);
        // Only a cash-card recharge carries the screen's card number. Every other action still
        // sends cardno, as an empty string.
        if (action.equalsIgnoreCase(ActivityWalletAddCash.CASHCARD_RECHARGE_PAYMENT)) {
            hsParams.put("cardno", ActivityWalletAddCash.cardNo);
        } else {
            hsParams.put("cardno", "");
        }

        String url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/PaymentHandler.php";
        // The same dialog is handed to the request handler and closed in both callbacks below.
        // Nothing keeps a reference to the handler object itself.
        progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        new VolleyJwtRequestHandler(activity, hsParams, url, progressDialog) {
            @Override
            public void onResponse(String response) {
                if (CommanVar.debugFlag) {
                    System.out.println("JWT_REQUEST RESPONSE : " + response);
                }
                // The button is enabled before the reply is checked, so it is usable again
                // whatever the outcome of the order step.
                enableSubmit();
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                if (ErrorHandler.checkResponseError(response, activity, "JSON_ERROR")) {
                    return;
                }
                try {
                    // The reply is a JWT: it is decoded first, and then the decoded text is parsed
                    // as JSON.
                    String decoded_data = JWT.JWTDecode(response);
                    JSONObject json = JWT.toJSON(decoded_data);

                    String orderId = "";
                    String orderAmount = "";
                    // orderId is read only under a SUCCESS status. Any other status leaves it
                    // empty, which leads to the message dialog below.
                    if (!json.isNull("status") && json.getString("status").equalsIgnoreCase("SUCCESS")) {
                        orderId = json.optString("orderId", "");
                        orderAmount = json.optString("orderAmount", "");
                    }
                    if (orderId.isEmpty()) {
                        String message = "Could not generate order for payment. Please try later.";
                        // A non-empty message from the server replaces the default text.
                        if (!json.isNull("message") && !json.getString("message").isEmpty()) {
                            message = json.getString("message");
                        }
                        CommanFunctions.showDialog(message, activity, "Message", false);
                        return;
                    }

                    // The request for the next step is built only after a usable order ID has been
                    // received.
                    payOrder(orderId, orderAmount);

                } catch (JSONException e) {
                    Log.d(TAG, "JSONException : " + e.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", activity, "Message", false);
                } catch (NullPointerException e) {
                    Log.d(TAG, "NullPointerException : " + e.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", activity, "Message", false);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (CommanVar.debugFlag) {
                    System.out.println("JWT_REQUEST VOLLEY ERROR : " + volleyError.getMessage());
                }
                enableSubmit();
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                ErrorHandler.checkVolleyError(volleyError, activity);
            }
        };
    }

    /**
     * Hands the order to the gateway and sends its answer to the server for verification. Without
     * the gateway SDK the answer is FAILED.
     */
    private void payOrder(String orderId, String orderAmount) {
        // Both values depend only on paidByTest, so status and message always agree with each
        // other.
        String txStatus = paidByTest ? TX_STATUS_SUCCESS : TX_STATUS_FAILED;
        String txMsg = paidByTest ? "Transaction successful" : "Payment gateway is not available.";
        Log.d(TAG, "Order " + orderId + " amount " + orderAmount + " : " + txStatus);

        HashMap<String, String> hsParams = new HashMap<>();
        hsParams.putAll(CommanVar.commonParameters);
        // processMode and payMode are sent again. The paymentAction and cardno fields of the order
        // request are not sent here.
        hsParams.put("action", "PAYMENT_VERIFY_TOPUP");
        hsParams.put("processMode", processMode);
        hsParams.put("payMode", paymentMode);
        hsParams.put("orderId", orderId);
        hsParams.put("orderAmount", orderAmount);
        hsParams.put("txStatus", txStatus);
        hsParams.put("txMsg", txMsg);

        // Fixed before verification, so verifyPayment knows the outcome without reading the
        // server's reply.
        boolean isSuccess = txStatus.equals(TX_STATUS_SUCCESS);
        // For an unpaid order, the failed message reads "Your transaction has failed. Payment
        // gateway is not available."
        verifyPayment(hsParams, isSuccess, "Your transaction has failed. " + txMsg);
    }

    /**
     * Reports the gateway's answer to the server. A paid order the server accepts ends the add-cash
     * screen with PAYMENT_SUCCESS_RESULT_CODE and the server's message; a failed payment shows
     * failedMessage.
     */
    private void verifyPayment(HashMap<String, String> hsParams, final boolean isSuccess, final String failedMessage) {
        String url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/PaymentHandler.php";
        // Replaces the progressDialog field. The order-step dialog was already closed when its
        // reply arrived.
        progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog, "Wait\nVerification in Process...");
        new VolleyJwtRequestHandler(activity, hsParams, url, progressDialog) {
            @Override
            public void onResponse(String response) {
                if (CommanVar.debugFlag) {
                    System.out.println("JWT_REQUEST RESPONSE : " + response);
                }
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                // An unpaid order is still reported to the server, but its reply is not read; the
                // user sees failedMessage.
                if (!isSuccess) {
                    CommanFunctions.showDialog(failedMessage, activity, "Message", false);
                    return;
                }
                if (ErrorHandler.checkResponseError(response, activity, "JSON_ERROR")) {
                    return;
                }
                try {
                    String decoded_data = JWT.JWTDecode(response);
                    JSONObject json = JWT.toJSON(decoded_data);
                    // Only a SUCCESS status ends the add-cash screen. Any other status shows the
                    // generic failure and leaves the screen open.
                    if (!json.isNull("status") && json.getString("status").equalsIgnoreCase("SUCCESS")) {
                        String message = "Your payment has been successfully updated.";
                        if (!json.isNull("message") && !json.getString("message").isEmpty()) {
                            message = json.getString("message");
                        }
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("action", action);
                        bundle.putString("message", message);
                        intent.putExtras(bundle);
                        // The result is set before finish so that the caller receives the code,
                        // the action and the message in its result intent.
                        activity.setResult(ActivityWalletAddCash.PAYMENT_SUCCESS_RESULT_CODE, intent);
                        activity.finish();
                    } else {
                        CommanFunctions.showDialog("Could not update your payment. Please try later.", activity, "Message", false);
                    }
                } catch (JSONException e) {
                    Log.d(TAG, "JSONException : " + e.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", activity, "Message", false);
                } catch (NullPointerException e) {
                    Log.d(TAG, "NullPointerException : " + e.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", activity, "Message", false);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (CommanVar.debugFlag) {
                    System.out.println("JWT_REQUEST VOLLEY ERROR : " + volleyError.getMessage());
                }
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                // For an unpaid order, a network error still shows the payment failure rather than
                // a connection error.
                if (!isSuccess) {
                    CommanFunctions.showDialog(failedMessage, activity, "Message", false);
                    return;
                }
                // Only a paid order's network error goes through ErrorHandler. The submit button
                // is not touched here, because it was already enabled after the order reply.
                ErrorHandler.checkVolleyError(volleyError, activity);
            }
        };
    }

    private void enableSubmit() {
        if (btnSubmit != null) {
            btnSubmit.setEnabled(true);
        }
    }
}
