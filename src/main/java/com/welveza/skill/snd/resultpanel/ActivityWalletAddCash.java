/*
 * Hosts the add-cash flow: it swaps fragments in one frame, from payment-mode selection to cash
 * entry or cash-card transfer, and then checks gateway payments with the server. A PayUmoney
 * result arrives in onActivityResult, which parses it in handlePayuMoneyResponse and sends it to
 * verifyPaymentResponse. That method posts a JWT request to PaymentHandler.php and either finishes
 * with a success result or shows a dialog. Static fields hold the amount, the card number and a
 * retry counter, so their values outlive a single instance. The views and the fragment manager
 * must be set up before any fragment is loaded.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JWT;
import com.welveza.skill.snd.Common.VolleyJwtRequestHandler;
import com.welveza.skill.snd.Fragment.AddCashFromCashcardFragment;
import com.welveza.skill.snd.Fragment.FgmtSelectCash;
import com.welveza.skill.snd.Fragment.Fgmt_SelectPaymentMode;
import com.payumoney.core.entity.TransactionResponse;
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager;
import com.payumoney.sdkui.ui.utils.ResultModel;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityWalletAddCash extends AppCompatActivity {

    public static final String ONLINE_WALLET_PAYMENT = "ONLINE_WALLET_PAYMENT";
    public static final String CASHCARD_RECHARGE_PAYMENT = "CASHCARD_RECHARGE_PAYMENT";
    public static final String NEW_CASHCARD_PAYMENT = "NEW_CASHCARD_PAYMENT";

    /**
     * Request code checked in onActivityResult; the screen started with it must return result code
     * 200 for the request-number dialog to appear.
     */
    public static final int REQUEST_WIRE_TRANFER = 11;
    /**
     * Result code set on a verified payment, together with "action" and "message" extras, just
     * before the activity finishes.
     */
    public static final int PAYMENT_SUCCESS_RESULT_CODE = 2000;
    private static final String TAG = "WALLETCASH";
    /**
     * Static amount shared across the flow; onStop resets it to 0.
     */
    public static double cash = 0;
    /**
     * Static, so when the intent has no extras it keeps the card number from an earlier instance
     * instead of going back to empty.
     */
    public static  String cardNo = "";
    /**
     * Static retry counter for RETRY replies; it is reset before each PayUmoney result is handled
     * and after any non-RETRY success reply, and allows at most four retries.
     */
    private static int paymentRetryCounter = 0;
    private String title = "";
    /**
     * Passed to every fragment and returned to the caller in the success result.
     */
    private String action = "";
    private TextView tvHeading;
    private Button btnBack;
    private Activity activity;
    private FragmentManager fragmentManager;
    /**
     * Reassigned on every verification request, retries included, so each callback closes the
     * dialog of its own request.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wallet_add_cash);

        // Must be set before getInstances and loadPaymentSelectionFragment, because both read
        // resources through this reference.
        activity = this;

        // Runs before the heading or fragments are touched; otherwise tvHeading and
        // fragmentManager would still be null.
        getInstances();

        Bundle getBundle = this.getIntent().getExtras();
        // Without extras, title and action stay empty and cardNo keeps its previous static value.
        if (getBundle != null) {
            title = getBundle.getString("title", "Add Cash");
            action = getBundle.getString("action", "");
            cardNo = getBundle.getString("cardno","");

            tvHeading.setText(title);
        }

        // The flow always starts at mode selection, which also replaces the heading just set from
        // the title with the add-cash string.
        loadPaymentSelectionFragment();

        // Fragments are swapped with replace and never added to the back stack, so this listener
        // does the navigation. On mode selection it closes the screen, on cash entry or cash-card
        // transfer it returns to selection, and on any other fragment it does nothing.
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frameLayout);

                if (currentFragment instanceof Fgmt_SelectPaymentMode) {
                    activity.finish();
                } else if (currentFragment instanceof FgmtSelectCash) {
                    loadPaymentSelectionFragment();
                } else if(currentFragment instanceof AddCashFromCashcardFragment) {
                    loadPaymentSelectionFragment();
                }

            }
        });

    }

    /**
     * This initializes the view references and the fragment manager
     */
    private void getInstances() {

        tvHeading = (TextView) findViewById(R.id.tvHeading);
        btnBack = (Button) findViewById(R.id.btnBack);

        fragmentManager = getSupportFragmentManager();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The amount is cleared whenever the activity stops, so a later visit starts from 0.
        cash = 0;
    }

    /**
     * This loads the cash entry screen for the selected payment mode
     */
    public void loadCashSelectionFragment(String paymentMode) {

        String headingText;

        // Modes are compared case-insensitively. A mode other than these three leaves both the
        // heading and the fragment unchanged.
        if (paymentMode.equalsIgnoreCase("ONLINE_BANKING") || paymentMode.equalsIgnoreCase("CASHFREE_PG")) {

            headingText = activity.getResources().getString(R.string.txt_via_debit_card_netbanking);

            // Both online modes share FgmtSelectCash; only the heading text differs.
            if(paymentMode.equalsIgnoreCase("CASHFREE_PG")){
                headingText = activity.getResources().getString(R.string.txt_via_cashfree_gateway);
            }

            tvHeading.setText(headingText);

            FgmtSelectCash fragment = new FgmtSelectCash();
            Bundle extras = new Bundle();
            // The fragment receives the activity's action plus the chosen mode, e.g.
            // "CASHFREE_PG".
            extras.putString("action", action);
            extras.putString("paymentMode", paymentMode);
            fragment.setArguments(extras);
            fragmentManager.beginTransaction().replace(R.id.frameLayout, fragment)
                    .commit();

        } else if (paymentMode.equalsIgnoreCase("CASHCARD_TRANSFER")) {

            headingText = activity.getResources().getString(R.string.txt_via_cash_card);

            tvHeading.setText(headingText);

            AddCashFromCashcardFragment fragment = new AddCashFromCashcardFragment();
            Bundle extras = new Bundle();
            extras.putString("action", action);
            extras.putString("paymentMode", paymentMode);
            fragment.setArguments(extras);
            fragmentManager.beginTransaction().replace(R.id.frameLayout, fragment)
                    .commit();

        }

    }

    /**
     * This loads the payment options to select
     */
    public void loadPaymentSelectionFragment() {

        String headingText = activity.getResources().getString(R.string.txt_add_cash);

        tvHeading.setText(headingText);

        // A new fragment is built on every call, and replace discards whichever fragment is in the
        // frame.
        Fgmt_SelectPaymentMode fragment = new Fgmt_SelectPaymentMode();
        Bundle extras = new Bundle();
        extras.putString("action", action);
                extras.putString("title", title);
                fragment.setArguments(extras);
                fragmentManager.beginTransaction().replace(R.id.frameLayout, fragment)
                        .commit();

    }

    /**
     * This Function call web service to update the transaction status
     */
    private void verifyPaymentResponse(HashMap<String, String> inputData, final boolean isSuccess, final String failedMessage) {

        // The endpoint is built from the shared connection host and folder settings.
        String urlVerify = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/PaymentHandler.php";

        // This dialog is given to the request handler and closed first in both the response and
        // the error callback.
        progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog, "Wait\nVerification in Process...");

        // The handler receives the input map, URL and dialog; the overridden callbacks below
        // decide what the user sees.
        new VolleyJwtRequestHandler(activity, inputData, urlVerify, progressDialog) {
            @Override
            public void onResponse(String response) {

                if (CommanVar.debugFlag) {
                    System.out.println("JWT_REQUEST RESPONSE : " + response);
                }

                CommanFunctions.closeProgressDialog(progressDialog, activity);

                // The response error check runs only for successful payments; for failed ones the
                // gateway's failure message is shown further down instead.
                if (isSuccess) {
                    if (ErrorHandler.checkResponseError(response, activity, "JSON_ERROR")) {
                        return;
                    }
                }

                try {

                    // The reply is decoded from JWT into a JSON string before parsing; an empty
                    // result goes to the else branch below.
                    String decodedResponse = JWT.toJSON(JWT.JWTDecode(response)).toString();

                    if (decodedResponse != null && !decodedResponse.isEmpty()) {

                        JSONObject jsonObject = new JSONObject(decodedResponse);

                        // Only a "status" of SUCCESS counts. Any other status shows the generic
                        // update-failed text, whether or not the payment itself succeeded.
                        if (!jsonObject.isNull("status") &&
                                jsonObject.getString("status").equalsIgnoreCase("SUCCESS")) {

                            if (!jsonObject.isNull("action") && jsonObject.getString("action").equalsIgnoreCase("RETRY")) {

                                // Example: the counter starts at 0 after onActivityResult. RETRY
                                // replies at 0, 1, 2 and 3 resend the same map at once, and a
                                // fifth RETRY at 4 ends the loop with a dialog, so at most five
                                // requests are sent. The counter stays at 4 until the next reset.
                                if (paymentRetryCounter < 4) {

                                    paymentRetryCounter++;
                                    verifyPaymentResponse(inputData, isSuccess, failedMessage);

                                } else {

                                    // For a failed payment the user sees the gateway's failure
                                    // text, not the server's message.
                                    if (!isSuccess) {
                                        CommanFunctions.showDialog(failedMessage, activity, "Message", false);
                                        return;
                                    }
                                    CommanFunctions.showDialog(jsonObject.getString("message"), activity, "Message", false);
                                }

                            } else {
                                // Reset so that a later verification starts its retries from zero.
                                paymentRetryCounter = 0;

                                if (!isSuccess) {
                                    CommanFunctions.showDialog(failedMessage, activity, "Message", false);
                                    return;
                                }

                                // Default text, used when the server sends no message or an empty
                                // one.
                                String message = "Your payment has been successfully updated.";
                                if (!jsonObject.isNull("message") && !jsonObject.getString("message").isEmpty()) {
                                    message = jsonObject.getString("message");
                                }

                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("action", action);
                                bundle.putString("message", message);
                                intent.putExtras(bundle);
                                // The caller receives the action and the message under this result
                                // code; finish then closes the add-cash screen.
                                setResult(PAYMENT_SUCCESS_RESULT_CODE, intent);
                                activity.finish();

                            }

                        } else {

                            CommanFunctions.showDialog("Could not update your payment. Please try later.", activity, "Message", false);

                        }

                    } else {

                        // An empty decoded reply is handled the same way: the failure text for a
                        // failed payment, the generic text otherwise.
                        if (!isSuccess) {
                            CommanFunctions.showDialog(failedMessage, activity, "Message", false);
                            return;
                        }

                        CommanFunctions.showDialog("Could not update your payment. Please try later.", activity, "Message", false);
                    }

                } catch (JSONException e) {
                    // Both exception branches work alike: a failed payment shows the gateway's
                    // text, and a successful one logs the exception and shows "Unexpected response
                    // data."
                    if (!isSuccess) {
                        CommanFunctions.showDialog(failedMessage, activity, "Message", false);
                        return;
                    }

                    Log.d("JWT_REQUEST", "JSONException : " + e.getMessage());

                    CommanFunctions.showDialog("Unexpected response data.", activity, "Message", false);

                } catch (NullPointerException e) {

                    if (!isSuccess) {
                        CommanFunctions.showDialog(failedMessage, activity, "Message", false);
                        return;
                    }

                    Log.d("JWT_REQUEST", "NullPointerException : " + e.getMessage());

                    CommanFunctions.showDialog("Unexpected response data.", activity, "Message", false);
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {

                if (CommanVar.debugFlag) {
                    System.out.println("JWT_REQUEST VOLLEY ERROR : " + error.getMessage());
                }

                CommanFunctions.closeProgressDialog(progressDialog, activity);

                // Network errors on a failed payment still show the gateway's failure text, not
                // Volley's.
                if (!isSuccess) {
                    CommanFunctions.showDialog(failedMessage, activity, "Message", false);
                    return;
                }

                // Network failures on a successful payment show Volley's own error text, or a
                // generic text when Volley gives none.
                String errorMessage = error.getMessage();
                if (errorMessage == null || errorMessage.isEmpty()) {
                    errorMessage = "Could not update your payment. Please try later.";
                }
                CommanFunctions.showDialog(errorMessage, activity, "Message", false);

            }
        };

    }

    /**
     * Parses the gateway response string, takes its "result" object as the request fields, and
     * sends them to verifyPaymentResponse for both outcomes. Only for failures does it also pass a
     * user-facing failure text.
     */
    private void handlePayuMoneyResponse(String payuResponse, boolean isSuccess) {

        try {

            JSONObject payuObject = new JSONObject(payuResponse);

            // Without a "result" object nothing is sent to the server; only the generic dialog
            // appears.
            if (!payuObject.isNull("result")) {

                JSONObject payuResultObject = payuObject.getJSONObject("result");

                if (isSuccess) {

                    // Both branches build the same map: every field of "result", plus action
                    // PAYMENT_VERIFY_TOPUP, processMode read from the static field of
                    // FgmtSelectCash, and payMode fixed to ONLINE_BANKING.
                    HashMap<String, String> launchMap = (HashMap<String, String>) CommanFunctions.jsonToMap(payuResultObject);

                    launchMap.put("action", "PAYMENT_VERIFY_TOPUP");
                    launchMap.put("processMode", FgmtSelectCash.processMode);
                    launchMap.put("payMode", "ONLINE_BANKING");

                    verifyPaymentResponse(launchMap, isSuccess, "");

                } else {

                    HashMap<String, String> launchMap = (HashMap<String, String>) CommanFunctions.jsonToMap(payuResultObject);

                    launchMap.put("action", "PAYMENT_VERIFY_TOPUP");
                    launchMap.put("processMode", FgmtSelectCash.processMode);
                    launchMap.put("payMode", "ONLINE_BANKING");

                    // This default is replaced only when "error" and "error_Message" are both
                    // present and non-null.
                    String payuErrorMessage = "Your transaction has failed due to some error. Please try later.";

                    if (!payuResultObject.isNull("error") && !payuResultObject.isNull("error_Message")) {
                        payuErrorMessage = payuResultObject.getString("error_Message");
                    }

                    // Failed payments are still reported to the server; failedMessage is what the
                    // user finally sees.
                    verifyPaymentResponse(launchMap, isSuccess, payuErrorMessage);


                }

            } else {
                CommanFunctions.showDialog("Some problem with payment response. Please try later",
                        activity, "Message", false);
            }

        } catch (JSONException | NullPointerException e) {

            CommanFunctions.showDialog("Some problem with payment response. Please try later",
                    activity, "Message", false);

        }

    }

    /**
     * Handles two launched flows, wire transfer and PayUmoney payment. It then always forwards the
     * result to the fragment in the frame, so the fragment can react too.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "Request Code = " + requestCode + "  " + "Result Code =" + resultCode + "  " +
                "Request Code Payment = " + PayUmoneyFlowManager.REQUEST_CODE_PAYMENT);

        // A wire-transfer result needs result code 200 and extras; a missing "request_no" leaves
        // the number empty in the dialog.
        if (requestCode == REQUEST_WIRE_TRANFER && resultCode == 200) {

            Log.d(TAG, " IntentData = " + (data != null));

            if (data != null) {

                Bundle bundle = data.getExtras();
                Log.d(TAG, " bundle = " + (bundle != null));
                if (bundle != null) {
                    String action = bundle.getString("action", "");
                    String requestNo = bundle.getString("request_no", "");
                    Log.d(TAG, " action = " + action);

                    CommanFunctions.showDialog("Thank you for your request. Once your transaction details is verified, we will credit the balance to your account. " +
                            "Your request number#" + requestNo, activity, "Message", false);
                }
            }

        } else if (requestCode == PayUmoneyFlowManager.REQUEST_CODE_PAYMENT && resultCode == RESULT_OK && data != null) {
            TransactionResponse transactionResponse = data.getParcelableExtra(PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE);
            ResultModel resultModel = data.getParcelableExtra("result");

            // A payment is verified only when the gateway response string is present. Otherwise
            // the ResultModel error message is shown if there is one, and the generic text if not.
            if (transactionResponse != null && transactionResponse.getPayuResponse() != null) {

                boolean isPaymentSuccess = false;

                // Any status other than SUCCESSFUL counts as a failure, but it is still sent to
                // the server for verification.
                if (transactionResponse.getTransactionStatus().equals(TransactionResponse.TransactionStatus.SUCCESSFUL)) {
                    //Success Transaction
                    isPaymentSuccess = true;
                    Log.d(TAG, "Transaction Successfull : " + transactionResponse.getTransactionStatus());
                } else {
                    //Failure Transaction
                    isPaymentSuccess = false;
                }

                String payuResponse = transactionResponse.getPayuResponse();

                Log.d(TAG, "payuResponse : " + payuResponse);

                Log.d(TAG, "merchantResponse : " + transactionResponse.getTransactionDetails());

                // Reset before verification so that each new payment gets the full four retries.
                paymentRetryCounter = 0;
                handlePayuMoneyResponse(payuResponse, isPaymentSuccess);

            } else if (resultModel != null && resultModel.getError() != null) {
                CommanFunctions.showDialog(resultModel.getError().getMessage(), activity, "Message", false);
                Log.d(TAG, "Error response : " + resultModel.getError().getTransactionResponse());
            } else {
                CommanFunctions.showDialog("Some problem with payment response. Please try later",
                        activity, "Message", false);
                Log.d(TAG, "Both objects are null!");
            }

        }

        // Forwarded for every request and result code, including the ones handled above, and also
        // when data is null.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frameLayout);

        if (currentFragment != null) {
            Log.d(TAG, " Calling Fragments onActivityResult() ");
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }

    }
}
