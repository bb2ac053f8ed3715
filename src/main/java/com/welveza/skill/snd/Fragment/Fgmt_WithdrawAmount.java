/*
 * Runs a wallet withdrawal screen. Once the views are bound it requests the user's profile and
 * leaves exactly one withdrawal option visible and checked, based on three verification flags.
 * Confirming checks the amount first. A manual withdrawal is submitted at once. An instant one
 * first fetches its charges, and only the Yes button of the breakdown dialog submits it. Every
 * call posts to the same WalletHandler endpoint through VolleyJwtRequestHandler while a progress
 * dialog shows, then decodes the JWT reply into JSON. The calls must run in order: onCreate stores
 * the activity, onCreateView inflates mainView, and onActivityCreated reads both.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JWT;
import com.welveza.skill.snd.Common.VolleyJwtRequestHandler;
import com.welveza.skill.snd.resultpanel.ActivityWithdrawAmount;
import com.welveza.skill.snd.resultpanel.R;
import com.welveza.skill.snd.util.LogCatHandler;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Withdrawal screen: loads the profile to pick the allowed option, prices instant withdrawals
 * before confirming, and finishes the host activity with WITHDRAW_SUCCESS_RESULT_CODE once a
 * request is accepted.
 */
public class Fgmt_WithdrawAmount extends Fragment implements View.OnClickListener {
    /**
     * Prefix for the debug and trace lines that the three request callbacks print.
     */
    public static final String TAG = "JWT_REQUEST";
    /**
     * Result code set on the host activity when the user acknowledges an accepted withdrawal.
     */
    public static final int WITHDRAW_SUCCESS_RESULT_CODE = 4001;
    /**
     * Sent as the withdrawOption parameter, and it also selects payment mode "A" in
     * withdrawRequest.
     */
    private final String OPTION_INSTANT = "INSTANT";
    /**
     * Sent as the withdrawOption parameter for the confirm path when the instant radio is not
     * checked.
     */
    private final String OPTION_MANUAL = "MANUAL";

    private Activity activity;
    private View mainView;
    private Button btnWithdrawRequest;
    private RadioGroup rgbWithdrawOption;
    private RadioButton rbInstant, rbManual;
    private Button btnConfirm;
    private EditText etAmount;

    /**
     * Filled from the "action" argument, and keeps the empty string when the key or the arguments
     * bundle is absent.
     */
    private String action = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored once here, because every dialog, request and result call below needs this
        // activity.
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fgmt_withdraw_amount, container, false);
        return mainView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        // The two-argument getString returns the current value when the key is missing, so action
        // is never replaced by null here.
        if (bundle != null)
            action = bundle.getString("action", action);

        initiallizeViews();
        // ORing the flag keeps the button's existing paint flags and only adds the underline.
        btnWithdrawRequest.setPaintFlags(btnWithdrawRequest.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        btnWithdrawRequest.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    private void initiallizeViews() {
        btnWithdrawRequest = mainView.findViewById(R.id.btnWithdrawRequest);
        rgbWithdrawOption = mainView.findViewById(R.id.rgbWithdrawOption);
        rbInstant = mainView.findViewById(R.id.rbInstant);
        rbManual = mainView.findViewById(R.id.rbManual);
        btnConfirm = mainView.findViewById(R.id.btnConfirm);
        etAmount = mainView.findViewById(R.id.etAmount);

        // Runs after every findViewById above, because the profile response calls
        // setWithdrawOptions, which touches rbInstant and rbManual.
        kYCRequest();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The cast assumes the host is ActivityWithdrawAmount, and any other host throws
            // ClassCastException on this click.
            case R.id.btnWithdrawRequest:
                ((ActivityWithdrawAmount) activity).loadRequestsFragment();
                break;

            case R.id.btnConfirm:
                if (etAmount.getText().toString().isEmpty()) {
                    etAmount.setError("Please enter amount.");
                    etAmount.requestFocus();
                } else {
                    // Starts at 0 so that unparsable text such as "abc" or "." falls through to
                    // the invalid-amount branch below instead of crashing.
                    Double amount = 0d;
                    try {
                        amount = Double.parseDouble(etAmount.getText().toString());
                    } catch (NumberFormatException e) {
                        Log.d("FGMT_WITHDRAW", "NumberFormatException : " + e.getMessage());
                        if (CommanVar.debugFlag)
                            e.printStackTrace();
                    }

                    // Zero, negative input such as "-5", and anything that failed to parse all end
                    // up here with the same error on the field.
                    if (amount <= 0) {
                        etAmount.setError("Please enter a valid amount.");
                        etAmount.requestFocus();
                    } else {
                        if (rbInstant.isChecked())
                            getServiceChargesForInstantWithdrawl(amount);
                        else
                            withdrawRequest(amount, OPTION_MANUAL);
                    }
                }
                break;
        }
    }

    private void getServiceChargesForInstantWithdrawl(final Double amount) {
        String url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/wallet/WalletHandler.php";
        HashMap<String, String> param = new HashMap<>();
        param.putAll(CommanVar.commonParameters);
        // "%.0f" rounds to a whole number before sending, so 150.6 goes out as "151".
        // Locale.ENGLISH keeps the digits in ASCII whatever the device locale is.
        param.put("amount", String.format(Locale.ENGLISH, "%.0f", amount));
        param.put("action", "GET_WITHDRAW_CHARGES");
        param.put("userType", "ONLINE_WALLET");
        final ProgressDialog dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);

        new VolleyJwtRequestHandler(activity, param, url, dialog) {
            @Override
            public void onResponse(String response) {
                if (CommanVar.debugFlag)
                    System.out.println(TAG + " RESPONSE : " + response);

                CommanFunctions.closeProgressDialog(dialog, activity);
                // When the handler reports an error, this callback stops and shows nothing
                // further.
                if(ErrorHandler.checkResponseError(response, activity, "JSON_ERROR")) {
                    return;
                }

                try {
                    // If toJSON yields null, the toString call throws NullPointerException, which
                    // the catch below turns into the "Unexpected response data." dialog.
                    String mResponse = JWT.toJSON(JWT.JWTDecode(response)).toString();
                    if (mResponse == null || mResponse.isEmpty()) {
                        CommanFunctions.showDialog("Invalid response data.", activity, "Message", false);
                        return;
                    }

                    JSONObject jsonObject = new JSONObject(mResponse);
                    // A reply whose status is missing or not exactly "SUCCESS" does nothing more
                    // here, so no charges dialog appears.
                    if (jsonObject.has("status") && jsonObject.getString("status").equals("SUCCESS")) {
                        checkWithdrawlCharges(amount, jsonObject);
                    }
                } catch (JSONException e) {
                    if (CommanVar.debugFlag)
                        e.printStackTrace();
                    Log.d(TAG, "JSONException : " + e.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", activity, "Message", false);
                } catch (NullPointerException e) {
                    if (CommanVar.debugFlag)
                        e.printStackTrace();
                    Log.d(TAG, "NullPointerException : " + e.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", activity, "Message", false);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CommanFunctions.closeProgressDialog(dialog, activity);

                if (CommanVar.debugFlag)
                    System.out.println(TAG + " VOLLEY ERROR : " + error.getMessage());

                ErrorHandler.checkVolleyError(error, activity);
            }
        };
    }

    /**
     * Builds the confirmation dialog for an instant withdrawal from the "data" object of the
     * charges reply. The dialog is shown only if that object and all six fields exist. If any is
     * missing, the user gets a message instead, and no request is sent.
     */
    private void checkWithdrawlCharges(final Double amount, JSONObject jsonObject) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_withdrawl_charges);
        // Cannot be dismissed by back or outside touch, so only Yes or No closes it.
        dialog.setCancelable(false);

        JSONObject data = null;
        try {
            data = jsonObject.getJSONObject("data");
        } catch (JSONException e) {
            if (CommanVar.debugFlag)
                e.printStackTrace();
            Log.d("FGMT_WITHDRAW", "JSONException : " + e.getMessage());
        }

        // getJSONObject throws rather than returning null, so a null here means the catch above
        // ran because "data" was missing or not an object.
        if (data == null) {
            CommanFunctions.showDialog("Not able to get withdraw information.", activity, "Message", false);
            return;
        }

        TextView tvServiceChargeLabel = dialog.findViewById(R.id.tvServiceChargeLabel);
        TextView tvGstLabel = dialog.findViewById(R.id.tvGstLabel);
        TextView tvRequestAmt = dialog.findViewById(R.id.tvRequestAmt);
        TextView tvServiceCharge = dialog.findViewById(R.id.tvServiceCharge);
        TextView tvGstAmt = dialog.findViewById(R.id.tvGstAmt);
        TextView tvWithdrawlAmt = dialog.findViewById(R.id.tvWithdrawlAmt);
        try {
            String servicechargerate = data.getString("servicechargerate");
            String gstrate = data.getString("gstrate");
            String servicecharge = data.getString("servicecharge");
            String gstamount = data.getString("gstamount");
            // Required field: a missing total aborts like the others
            data.getString("totalservicecharge");
            String creditamt = data.getString("creditamt");

            // The rates are shown as sent by the server, so a servicechargerate of "2" yields
            // "Service Charge (@ 2%)".
            String serviceChargeLabel = "Service Charge (@ " + servicechargerate + "%)";
            String gstLabel = "GST (@ " + gstrate + "%)";

            tvServiceChargeLabel.setText(serviceChargeLabel);
            tvGstLabel.setText(gstLabel);
            // Shows the typed amount with two decimals, so an input of 150.6 displays "150.60"
            // while the charges request carried "151".
            tvRequestAmt.setText(": " + String.format(Locale.ENGLISH,"%.2f", amount));
            // The charge, GST and credited values are shown as the server formatted them, and
            // nothing is computed locally.
            tvServiceCharge.setText(": " + servicecharge);
            tvGstAmt.setText(": " + gstamount);
            tvServiceCharge.setText(": " + servicecharge);
            tvWithdrawlAmt.setText(": " + creditamt);
        } catch (JSONException e) {
            if (CommanVar.debugFlag)
                e.printStackTrace();
            Log.d("FGMT_WITHDRAW", "JSONException : " + e.getMessage());
            CommanFunctions.showDialog("Not able to get withdraw information.", activity, "Message", false);
            return;
        }

        Button btnYes = dialog.findViewById(R.id.btnYes);
        Button btnNo = dialog.findViewById(R.id.btnNo);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Submits only after the user has seen the breakdown, and always with the instant
                // option.
                withdrawRequest(amount, OPTION_INSTANT);
            }
        });

        dialog.show();
    }

    /**
     * Submits the withdrawal. The action is INSTANT_WITHDRAW_REQUEST for both options, and the two
     * differ only in paymentmode ("A" for instant, "M" otherwise) and in withdrawOption. On
     * success it shows the acceptance dialog and clears the amount field.
     */
    private void withdrawRequest(final Double amount, final String withdrawOption) {
        String url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/wallet/WalletHandler.php";
        HashMap<String, String> param = new HashMap<>();
        param.putAll(CommanVar.commonParameters);
        // Uses the same whole-number rounding as the charges request, so the submitted amount
        // matches the one that was priced.
        param.put("amount", String.format(Locale.ENGLISH,"%.0f", amount));
        param.put("action", "INSTANT_WITHDRAW_REQUEST");
        if(withdrawOption == OPTION_INSTANT)
            param.put("paymentmode", "A");
        else
            param.put("paymentmode", "M");
        param.put("userType", "ONLINE_WALLET");
        param.put("withdrawOption", withdrawOption);

        final ProgressDialog dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);

        new VolleyJwtRequestHandler(activity, param, url, dialog) {
            @Override
            public void onResponse(String response) {
                if (CommanVar.debugFlag)
                    System.out.println(TAG + " RESPONSE : " + response);

                // Closes the progress dialog directly, and the null check covers the case where
                // getProgressDialog returned none.
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                if(ErrorHandler.checkResponseError(response, activity, "JSON_ERROR")) {
                    return;
                }
                try {
                    String mResponse = JWT.toJSON(JWT.JWTDecode(response)).toString();
                    if (mResponse == null || mResponse.isEmpty()) {
                        CommanFunctions.showDialog("Invalid response data.", activity, "Message", false);
                        return;
                    }

                    JSONObject jsonObject = new JSONObject(mResponse);
                    if (jsonObject.has("status") && jsonObject.getString("status").equals("SUCCESS")) {
                        // optString returns "" when "message" is absent, which makes
                        // showSuccessMessage use its built-in text.
                        showSuccessMessage(amount, jsonObject.optString("message"));
                        etAmount.setText("");
                        rbInstant.performClick();
                    }
                } catch (JSONException e) {
                    if (CommanVar.debugFlag)
                        e.printStackTrace();
                    Log.d(TAG, "JSONException : " + e.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", activity, "Message", false);
                } catch (NullPointerException e) {
                    if (CommanVar.debugFlag)
                        e.printStackTrace();
                    Log.d(TAG, "NullPointerException : " + e.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", activity, "Message", false);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                if (CommanVar.debugFlag)
                    System.out.println(TAG + " VOLLEY ERROR : " + error.getMessage());

                ErrorHandler.checkVolleyError(error, activity);
            }
        };
    }

    /**
     * Shows a success dialog with the server's message, or with a default text when that message
     * is empty. For an amount of 500 the default reads "...request for Rs.500 has been
     * accepted...". Pressing OK is the only way out, and it finishes the host activity.
     */
    private void showSuccessMessage(Double amount, String msg) {
        String message = msg;
        if (message.isEmpty()) {
            message = "Dear User, your withdrawal request for Rs." + String.format(Locale.ENGLISH,"%.0f", amount) + " has been accepted and will be processed within 2 working days.";
        }

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_dialog);
        dialog.setCancelable(false);

        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        tv_title.setText("Success");
        TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
        tv_content.setText(message);
        Button btn_ok = dialog.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The result is set before finish so that the activity that launched this screen
                // receives 4001 with its result.
                activity.setResult(WITHDRAW_SUCCESS_RESULT_CODE);
                activity.finish();
            }
        });
        Button btn_cancel = dialog.findViewById(R.id.btn_cancel);
        // Hiding cancel and making the dialog non-cancelable leaves OK as the only exit.
        btn_cancel.setVisibility(View.GONE);

        dialog.show();
    }

    /**
     * Loads the profile (VIEW_PROFILE for CommanVar.mobileno) only to decide which withdrawal
     * option to offer. Failures stay silent here: errors are printed or logged, no dialog is
     * shown, and the radio buttons keep their layout state.
     */
    private void kYCRequest() {
        String url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/wallet/WalletHandler.php";

        if (CommanVar.logTrace)
            System.out.println(TAG + " VIEW_URL : " + url);

        HashMap<String, String> param = new HashMap<>();
        param.putAll(CommanVar.commonParameters);
        param.put("action", "VIEW_PROFILE");
        param.put("mobileno", CommanVar.mobileno);
        param.put("userType", "ONLINE_WALLET");

        if (CommanVar.logTrace)
            System.out.println(TAG + " VIEW_PARAMS : " + param);


        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);

        new VolleyJwtRequestHandler(activity, param, url, progressDialog) {

            public void onResponse(String response) {
                if (CommanVar.logTrace) {
                    System.out.println(TAG + " VIEW_RESPONSE" + ": " + response);
                }

                if (CommanVar.debugFlag)
                    System.out.println(TAG + " RESPONSE : " + response);
                if (CommanVar.logTrace) {
                    // With tracing on, each profile response also saves the logcat to a file named
                    // "profile-view".
                    new LogCatHandler(activity).saveLogcatToFile("profile-view");
                }

                CommanFunctions.closeProgressDialog(progressDialog, activity);

                // Any reply whose text contains "error" in any letter case is dropped before
                // decoding, and nothing is shown to the user.
                if (response.toUpperCase().contains("ERROR"))
                    return;
                try {
                    String mResponse = JWT.toJSON(JWT.JWTDecode(response)).toString();
                    if (mResponse == null || mResponse.isEmpty())
                        return;

                    JSONObject jsonObject = new JSONObject(mResponse);
                    // isNull treats a missing "status" and a JSON null "status" alike, and unlike
                    // the other handlers this check ignores case.
                    if (!jsonObject.isNull("status") && jsonObject.getString("status").equalsIgnoreCase("SUCCESS")) {
                        // Without profileData the options are left as the layout defines them.
                        if (!jsonObject.isNull("profileData")) {
                            JSONObject userprofilejson = jsonObject.getJSONObject("profileData");
                            if (CommanVar.debugFlag)
                                System.out.println("**userprofilejson-->" + userprofilejson);
                            setWithdrawOptions(userprofilejson);
                        }
                    }
                } catch (JSONException e) {
                    Log.d(TAG, "JSONException : " + e.getMessage());
                } catch (NullPointerException e) {
                    Log.d(TAG, "NullPointerException : " + e.getMessage());
                }
            }

            public void onErrorResponse(VolleyError error) {
                CommanFunctions.closeProgressDialog(progressDialog, activity);

                if (CommanVar.debugFlag)
                    System.out.println(TAG + " VOLLEY ERROR : " + error.getMessage());
            }
        };

    }

    /**
     * Offers instant withdrawal only when the account number, Aadhaar and address are all verified
     * (value 1), and manual otherwise. Exactly one option is visible and checked afterwards.
     * optInt defaults to 0, so a missing flag counts as unverified. For example, flags of 1, 1 and
     * 0 leave only the manual option.
     */
    private void setWithdrawOptions(JSONObject userprofilejson) {
        int accno_verify = userprofilejson.optInt("accno_verify", 0);
        int aadhaar_verify = userprofilejson.optInt("aadhaar_verify", 0);
        int address_verify = userprofilejson.optInt("address_verify", 0);

        // Every flag must equal 1 exactly, so a value such as 2 also falls to the manual branch.
        if (accno_verify == 1 && aadhaar_verify == 1 && address_verify == 1) {
            rbInstant.setChecked(true);
            rbInstant.setVisibility(View.VISIBLE);

            rbManual.setChecked(false);
            rbManual.setVisibility(View.GONE);
        } else {
            rbManual.setChecked(true);
            rbManual.setVisibility(View.VISIBLE);

            rbInstant.setChecked(false);
            rbInstant.setVisibility(View.GONE);
        }
    }
}
