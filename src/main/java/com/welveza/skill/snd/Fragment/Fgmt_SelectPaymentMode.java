/*
 * Shows the wallet top-up options the server allows and sends the user on to the chosen one. When
 * the view is created, the payment-service rows are looked up and hidden. The JSON array stored
 * under PAYMENT_SERVICES in CommanVar.onlineWalletInfoMap is then read, and each recognised entry
 * makes its row visible and clickable. onClick either asks the host ActivityWalletAddCash to load
 * the cash-selection fragment for a mode, opens WireTransferActivity, or sends a JWT-encoded
 * request to YesBankHandler.php. The reply to that request is shown in a dialog.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JWT;
import com.welveza.skill.snd.Common.VolleyJwtRequestHandler;
import com.welveza.skill.snd.resultpanel.ActivityWalletAddCash;
import com.welveza.skill.snd.resultpanel.R;
import com.welveza.skill.snd.resultpanel.WireTransferActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fgmt_SelectPaymentMode extends Fragment implements View.OnClickListener {
    private static final String TAG = "PAYMENT_MODE";
    /**
     * These mode names are matched against the upper-cased PAYMENT_SERVICES entries, and some are
     * also passed to loadCashSelectionFragment so the host knows which mode was picked.
     */
    public static final String PAYMENT_MODE_ONLINE_BANKING = "ONLINE_BANKING";
    public static final String PAYMENT_MODE_WIRE_TRANSFER = "WIRE_TRANSFER";
    public static final String PAYMENT_MODE_YES_BANK = "YES_BANK";
    public static final String PAYMENT_MODE_CASHCARD_TRANSFER = "CASHCARD_TRANSFER";
    public static final String PAYMENT_MODE_CASHFREE_PG = "CASHFREE_PG";
    private Activity activity;
    private View mainView;
    private LinearLayout layoutMain;
    private TextView tvError;
    private LinearLayout linearDebit;
    private LinearLayout linearWireTransfer;
    private LinearLayout linearYesBank;
    private LinearLayout linearCashcardTransfer;
    private LinearLayout linearCashFreePG;
    /**
     * Both fields default to empty and change only when arguments are present; they are forwarded
     * to WireTransferActivity.
     */
    private String title = "";
    private String action = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_fgmt__select_payment_mode, container, false);
        return mainView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getInstances must run first, because hideAllPaymentServices and the loop below use the
        // row views it looks up.
        getInstances();
        hideAllPaymentServices();
        // Counts the rows that are made visible, so that a missing, empty or unreadable service
        // list shows tvError instead of a blank screen.
        int count = 0;
        if (CommanVar.onlineWalletInfoMap != null && CommanVar.onlineWalletInfoMap.containsKey("PAYMENT_SERVICES")) {
            //Get enabled Payment Services
            String paymentServices = CommanVar.onlineWalletInfoMap.get("PAYMENT_SERVICES");

            try {
                // A malformed string throws here, before anything is counted, so count stays 0 and
                // the error text appears.
                JSONArray jsonServices = new JSONArray(paymentServices);
                int serviceCount = jsonServices.length();

                for (int i = 0; i < serviceCount; i++) {
                    String serviceName = jsonServices.get(i).toString();
                    // Names are upper-cased before matching. For example, ["yes_bank","foo"] shows
                    // only the YES_BANK row: unknown names are skipped and not counted, giving
                    // count 1 and a hidden tvError. A repeated name only re-shows the same row.
                    switch (serviceName.toUpperCase()) {

                        case PAYMENT_MODE_YES_BANK:
                            count++;
                            linearYesBank.setVisibility(View.VISIBLE);
                            linearYesBank.setOnClickListener(this);
                            break;
                        case PAYMENT_MODE_ONLINE_BANKING:
                            count++;
                            linearDebit.setVisibility(View.VISIBLE);
                            linearDebit.setOnClickListener(this);
                            break;

                        case PAYMENT_MODE_CASHCARD_TRANSFER:
                            count++;
                            linearCashcardTransfer.setVisibility(View.VISIBLE);
                            linearCashcardTransfer.setOnClickListener(this);
                            break;
                        case PAYMENT_MODE_WIRE_TRANSFER:
                            count++;
                            linearWireTransfer.setVisibility(View.VISIBLE);
                            linearWireTransfer.setOnClickListener(this);
                            break;
                        case PAYMENT_MODE_CASHFREE_PG:
                            count++;
                            linearCashFreePG.setVisibility(View.VISIBLE);
                            linearCashFreePG.setOnClickListener(this);
                            break;

                    }
                }

            } catch (JSONException e) {
                Log.d(TAG, "JSONException : " + e.getMessage());
            } catch (NullPointerException e) {
                Log.d(TAG, "NullPointerException : " + e.getMessage());
            }
        }

        // Only "none vs. some" matters here, so counting a repeated service twice makes no
        // difference.
        if (count < 1) {
            tvError.setVisibility(View.VISIBLE);
        } else {
            tvError.setVisibility(View.GONE);
        }
    }

    /**
     * Resets every row to GONE so that only services listed by the server end up visible, whatever
     * the layout's defaults are.
     */
    private void hideAllPaymentServices() {
        linearYesBank.setVisibility(View.GONE);
        linearDebit.setVisibility(View.GONE);
        linearWireTransfer.setVisibility(View.GONE);
        linearCashcardTransfer.setVisibility(View.GONE);
        linearCashFreePG.setVisibility(View.GONE);
    }

    private void getInstances() {
        Bundle bundle = getArguments();

        if (bundle != null) {
            action = bundle.getString("action");
            // The "Add Cash" default applies only when arguments exist but have no title. action
            // becomes null if its key is missing.
            title = bundle.getString("title", "Add Cash");
        }

        layoutMain = (LinearLayout) mainView.findViewById(R.id.layoutMain);
        tvError = (TextView) mainView.findViewById(R.id.tvError);

        linearDebit = (LinearLayout) mainView.findViewById(R.id.linearDebit);
        linearWireTransfer = (LinearLayout) mainView.findViewById(R.id.linearWireTransfer);
        linearYesBank = (LinearLayout) mainView.findViewById(R.id.linearYesBank);
        linearCashcardTransfer = (LinearLayout) mainView.findViewById(R.id.linearCashcardTransfer);
        linearCashFreePG = (LinearLayout) mainView.findViewById(R.id.linearCashFreePG);
    }

    /**
     * Listeners are attached only to rows enabled in onViewCreated, so clicks arrive only for
     * services the server listed.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linearYesBank:
                getVanYesBank("GET_VAN");
                break;

            case R.id.linearDebit:
                ((ActivityWalletAddCash) activity).loadCashSelectionFragment(PAYMENT_MODE_ONLINE_BANKING);
                break;

            case R.id.linearCashcardTransfer:
                ((ActivityWalletAddCash) activity).loadCashSelectionFragment(PAYMENT_MODE_CASHCARD_TRANSFER);
                break;

            case R.id.linearWireTransfer:
                Intent intent = new Intent(activity, WireTransferActivity.class);
                intent.putExtra("action", action);
                intent.putExtra("title", title);
                // The activity is started from the host activity rather than the fragment, so the
                // result goes to the activity's onActivityResult under REQUEST_WIRE_TRANFER.
                activity.startActivityForResult(intent, ActivityWalletAddCash.REQUEST_WIRE_TRANFER);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;

            case R.id.linearCashFreePG:
                ((ActivityWalletAddCash) activity).loadCashSelectionFragment(PAYMENT_MODE_CASHFREE_PG);
                break;
        }
    }


    private void getVanYesBank(String action) {
        // The URL is connectionIP + "/androidpos/" + mainFolder + "/YesBankHandler.php".
        String documentName = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/YesBankHandler.php";
        HashMap<String, String> commandObject = new HashMap<>();
        commandObject.put("action", action);
        // putAll runs after the action is put, so an "action" key in commonParameters would
        // replace the value passed in.
        commandObject.putAll(CommanVar.commonParameters);
        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);

        // The handler instance is not kept; the overridden callbacks below are the only place the
        // outcome is handled.
        new VolleyJwtRequestHandler(activity, commandObject, documentName, progressDialog) {

            @Override
            public void onResponse(String response) {
                if (CommanVar.debugFlag) {
                    System.out.println("JWT_REQUEST RESPONSE : " + response);
                }

                // The dialog is closed before any early return, so every response path dismisses
                // it.
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                // When ErrorHandler reports an error in the raw response, it is left to handle it
                // and nothing more happens here.
                if (ErrorHandler.checkResponseError(response, activity, "JSON_ERROR")) {
                    return;
                }
                try {
                    // The JWT is decoded to a JSONObject, turned back into text and parsed again;
                    // the second parse reads the same fields.
                    String decodedResponse = JWT.JWTDecode(response);
                    JSONObject jsonObject = JWT.toJSON(decodedResponse);
                    String message = jsonObject.toString();
                    if (null == message || message.isEmpty()) {
                        CommanFunctions.showDialog("Invalid response data from server.", activity, "Message", false);
                    } else {
                        JSONObject jsonObj = new JSONObject(message);
                        // A message is shown only for status SUCCESS, compared case-insensitively.
                        // {"status":"success","message":"X"} shows "X", while {"status":"FAILED"}
                        // or a missing message shows nothing.
                        if (!jsonObj.isNull("status") && jsonObj.getString("status").equalsIgnoreCase("SUCCESS")) {
                            if (!jsonObj.isNull("message")) {
                                CommanFunctions.showDialog(jsonObj.getString("message"), activity, "Message", false);
                            }
                        }
                    }
                } //JSON Exception
                catch (JSONException e) {
                    Log.d("JWT_REQUEST", "JSONException : " + e.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", activity, "Message", false);
                }
                //Null Pointer Exception
                catch (NullPointerException e1) {
                    Log.d("JWT_REQUEST", "NullPointerException : " + e1.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", activity, "Message", false);
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (CommanVar.debugFlag) {
                    System.out.println("JWT_REQUEST VOLLEY ERROR : " + error.getMessage());
                }

                // The dialog is dismissed here as well, so it closes on failure too; reporting the
                // error is left to ErrorHandler.
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                ErrorHandler.checkVolleyError(error, activity);

            }
        };
    }
}
