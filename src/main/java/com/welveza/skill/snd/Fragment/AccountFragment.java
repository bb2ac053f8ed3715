/*
 * Shows the online wallet balance and routes the user to statements, pending transactions or cash
 * withdrawal. Once the host activity exists, it binds the views and requests the balance through a
 * JWT request. The decoded balance is stored in CommanVar.onlineWalletInfoMap and then rendered by
 * setOnlineWalletBalance, which also updates CommanVar.crlimit and CommanVar.currentbal.
 * Withdrawal first calls checkKYC, which opens either the profile screen or the withdraw screen.
 * onActivityResult chains these: a successful KYC result opens the withdraw screen, and a withdraw
 * or cancel result fetches the balance again.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JWT;
import com.welveza.skill.snd.Common.VolleyJwtRequestHandler;
import com.welveza.skill.snd.Connection.ConnectivityReceiver;
import com.welveza.skill.snd.resultpanel.ActivityProfile;
import com.welveza.skill.snd.resultpanel.ActivityWithdrawAmount;
import com.welveza.skill.snd.resultpanel.R;
import com.welveza.skill.snd.resultpanel.TransactionStatementActivity;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountFragment extends Fragment implements View.OnClickListener{

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int WITHDRAW_CASH_REQUEST_CODE = 1105;
    public static final int CHECK_KYC_CODE = 1106;

    private View mainView;
    private Activity activity;
    private TextView tvAvailableCash;
    private LinearLayout layoutWithdrawCash;
    private Button btnTransStatement,btnPendingTransaction;

    /**
     * Static, so the last parsed balance is shared by all instances; only setOnlineWalletBalance
     * writes it.
     */
    private static Double availableCash = 0.0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept so onActivityCreated can look up child views after inflation.
        mainView = inflater.inflate(R.layout.layout_fragment_account, container, false);
        return mainView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The click handlers, request callbacks and onResume all use this reference, so it must be
        // set before any of them run.
        activity = getActivity();

        tvAvailableCash = (TextView) mainView.findViewById(R.id.tvAvailableCash);
        layoutWithdrawCash = (LinearLayout) mainView.findViewById(R.id.layoutWithdrawCash);
        btnTransStatement = (Button) mainView.findViewById(R.id.btnTransStatement);
        btnPendingTransaction = (Button) mainView.findViewById(R.id.btnPendingTransaction);
        btnTransStatement.setOnClickListener(this);
        btnPendingTransaction.setOnClickListener(this);
        layoutWithdrawCash.setOnClickListener(this);

        // Fetched once each time the host activity is created, and again after a withdraw-related
        // result.
        getOnlineWalletInfoRequest();
    }

    @Override
    public void onClick(View v) {

        // The offline check gates all three buttons, so none of them opens a screen while offline.
        if (noConnection()) {
            return;
        }

        switch (v.getId()) {

            case R.id.btnTransStatement:
                Intent trans_statement_intent = new Intent(activity, TransactionStatementActivity.class);
                // Both buttons open the same activity, which is told apart only by the "title"
                // extra.
                trans_statement_intent.putExtra("title", activity.getResources().getString(R.string.menu_transaction_statement));
                startActivity(trans_statement_intent);
                break;
            case R.id.btnPendingTransaction:
                Intent pending_trns_intent = new Intent(activity, TransactionStatementActivity.class);
                pending_trns_intent.putExtra("title", activity.getResources().getString(R.string.menu_pending_transactions));
                startActivity(pending_trns_intent);
                break;
            case R.id.layoutWithdrawCash:
                checkKYC();
                break;
        }

    }
    @Override
    public void onResume() {
        super.onResume();
        // These views belong to the host activity's layout, so the fragment resets the shared
        // header each time it becomes visible.
        TextView tv_OptionTitle = (TextView) getActivity().findViewById(R.id.tv_OptionTitle);
        tv_OptionTitle.setText(getResources().getString(R.string.txt_menu_account));
        tv_OptionTitle.setVisibility(View.VISIBLE);
        ImageView img_logo_name = (ImageView) activity.findViewById(R.id.img_logo_name);
        img_logo_name.setVisibility(View.GONE);
    }


    private void getOnlineWalletInfoRequest() {
        String location_URL = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/wallet/WalletHandler.php";
        HashMap<String, String> request_params = new HashMap<>();
        // Common parameters are copied first, so the "action" and "userType" values set below
        // replace any entries with the same keys.
        request_params.putAll(CommanVar.commonParameters);

        request_params.put("action",   "CHECK_WALLET_ENTRY");
        request_params.put("userType", "ONLINE_WALLET");

        tvAvailableCash.setText("Loading...");
        // No progress dialog is passed; the "Loading..." text is the only feedback while waiting.
        new VolleyJwtRequestHandler(activity, request_params, location_URL, null) {
            @Override
            public void onResponse(String response) {

                if (CommanVar.debugFlag) {
                    System.out.println("JWT_REQUEST RESPONSE : " + response);
                }
                tvAvailableCash.setText("");

                // When an error is reported, the balance already in the map is shown unchanged.
                if (ErrorHandler.checkResponseError(response, AccountFragment.this.activity, "JSON_ERROR")) {
                    setOnlineWalletBalance();
                    return;
                }

                try {
                    // Any NullPointerException raised while decoding or converting the reply is
                    // caught below.
                    response = JWT.JWTDecode(response);
                    response = JWT.toJSON(response).toString();

                    if (response == null || response.isEmpty()) {
                        CommanFunctions.showDialog("Invalid response data from server.", AccountFragment.this.activity, "Message", false);
                        setOnlineWalletBalance();
                        return;
                    }

                    JSONObject jsonObject = new JSONObject(response);

                    // Only a SUCCESS status (any case) updates the map; any other status keeps the
                    // earlier balance, and a null walletBalance is stored as "0".
                    if (!jsonObject.isNull("status") && jsonObject.getString("status").equalsIgnoreCase("SUCCESS")) {
                        if (!jsonObject.isNull("walletBalance")) {
                            final String WalletBalance = jsonObject.optString("walletBalance", "0");
                            CommanVar.onlineWalletInfoMap.put("BALANCE", WalletBalance);
                        } else {
                            CommanVar.onlineWalletInfoMap.put("BALANCE", "0");
                        }
                    }
                    // Every path through this callback ends in setOnlineWalletBalance, so the
                    // blank or "Loading..." text is always replaced.
                    setOnlineWalletBalance();

                } catch (JSONException e) {
                    Log.d("JWT_REQUEST", "JSONException : " + e.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", AccountFragment.this.activity, "Message", false);
                    setOnlineWalletBalance();
                    return;
                } catch (NullPointerException e) {
                    Log.d("JWT_REQUEST", "NullPointerException : " + e.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", AccountFragment.this.activity, "Message", false);
                    setOnlineWalletBalance();
                    return;
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (CommanVar.debugFlag) {
                    System.out.println("JWT_REQUEST VOLLEY ERROR : " + error.getMessage());
                }
                // The cached balance is redrawn before the error is reported.
                setOnlineWalletBalance();
                ErrorHandler.checkVolleyError(error, AccountFragment.this.activity);
            }
        };
    }

    private void setOnlineWalletBalance() {
        try {
            // Example: "250.5" sets availableCash to 250.5, crlimit to 250.5f and currentbal to 0,
            // and displays "<rupee symbol> 250.50". If the key is missing, parseDouble(null)
            // throws a NullPointerException, the display shows 0.00, and crlimit and currentbal
            // keep their earlier values.
            availableCash = Double.parseDouble(CommanVar.onlineWalletInfoMap.get("BALANCE"));
            CommanVar.crlimit   = Float.parseFloat(CommanVar.onlineWalletInfoMap.get("BALANCE"));
            CommanVar.currentbal= 0;
        } catch (NumberFormatException | NullPointerException nf) {
            availableCash = 0.0;
        }

        // Locale.ENGLISH keeps the decimal point as "." whatever the device locale, and %.2f
        // rounds to two places.
        String availableCashStr = activity.getResources().getString(R.string.rs_symbol) + " " + String.format(Locale.ENGLISH, "%.2f", availableCash);

        tvAvailableCash.setText(availableCashStr);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful profile or KYC result continues straight to the withdraw screen.
        if (requestCode == CHECK_KYC_CODE && resultCode ==  ActivityProfile.CHECK_KYC_SUCCESS_CODE) {
            Intent intent = new Intent(activity, ActivityWithdrawAmount.class);
            startActivityForResult(intent, WITHDRAW_CASH_REQUEST_CODE);
        }
        // The balance is fetched again only after a completed withdrawal or a cancelled withdraw
        // request; other results leave it as it is.
        if (requestCode == WITHDRAW_CASH_REQUEST_CODE && (resultCode == Fgmt_WithdrawAmount.WITHDRAW_SUCCESS_RESULT_CODE || resultCode == Fgmt_WithdrawRequests.WITHDRAW_CANCEL_SUCCESS_CODE)) {
            getOnlineWalletInfoRequest();
        }
    }


    private boolean noConnection() {
        // Uses ConnectivityReceiver's static state, not ConnectionDetector.
        if(!ConnectivityReceiver.isConnected()) {
            CommanFunctions.showDialog("You seem to be offline.\nCheck your Internet Settings.", activity, "Network Connectivity", false);
            return true;
        }
        return false;
    }

    private void checkKYC() {
        String location_URL = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/wallet/WalletHandler.php";
        HashMap<String, String> request_params = new HashMap<>();
        request_params.putAll(CommanVar.commonParameters);

        request_params.put("action",   "CHECK_KYC");
        request_params.put("userType", "ONLINE_WALLET");
        // Both callbacks close this dialog before acting on the result.
        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);

        new VolleyJwtRequestHandler(activity, request_params, location_URL, progressDialog) {
            @Override
            public void onResponse(String response) {

                if (CommanVar.debugFlag) {
                    System.out.println("JWT_REQUEST RESPONSE : " + response);
                }

                CommanFunctions.closeProgressDialog(progressDialog, AccountFragment.this.activity);

                // A plain (non-JWT) error response means KYC is not done yet
                try {
                    // The reply is first tried as plain JSON. A JSON object whose status is
                    // "ERROR" opens the profile screen. Text that is not valid JSON opens the
                    // profile screen if it contains "error" in any case. Everything else falls
                    // through to JWT decoding.
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject != null && !jsonObject.isNull("status") && jsonObject.getString("status").equalsIgnoreCase("ERROR")) {
                        Intent intent = new Intent(AccountFragment.this.activity, ActivityProfile.class);
                        startActivityForResult(intent, CHECK_KYC_CODE);
                        return;
                    }
                } catch (JSONException e) {
                    if (response.toUpperCase().contains("ERROR")) {
                        Intent intent = new Intent(AccountFragment.this.activity, ActivityProfile.class);
                        startActivityForResult(intent, CHECK_KYC_CODE);
                        return;
                    }
                }

                try {
                    response = JWT.JWTDecode(response);
                    response = JWT.toJSON(response).toString();

                    if (response == null || response.isEmpty()) {
                        CommanFunctions.showDialog("Invalid response data from server.", AccountFragment.this.activity, getResources().getString(R.string.app_name), false);
                        return;
                    }

                    JSONObject jsonObject = new JSONObject(response);

                    // A decoded object without a status does nothing. Exactly "SUCCESS"
                    // (case-sensitive, unlike the balance request) opens the withdraw screen, and
                    // any other status opens the profile screen.
                    if (!jsonObject.has("status")) {
                        return;
                    } else if (jsonObject.getString("status").equals("SUCCESS")) {
                        Intent intent = new Intent(AccountFragment.this.activity, ActivityWithdrawAmount.class);
                        startActivityForResult(intent, WITHDRAW_CASH_REQUEST_CODE);
                    } else {
                        Intent intent = new Intent(AccountFragment.this.activity, ActivityProfile.class);
                        startActivityForResult(intent, CHECK_KYC_CODE);
                    }

                } catch (JSONException e) {
                    Log.d("JWT_REQUEST", "JSONException : " + e.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", AccountFragment.this.activity, "Message", false);
                    return;
                } catch (NullPointerException e) {
                    Log.d("JWT_REQUEST", "NullPointerException : " + e.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", AccountFragment.this.activity, "Message", false);
                    return;
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (CommanVar.debugFlag) {
                    System.out.println("JWT_REQUEST VOLLEY ERROR : " + error.getMessage());
                }

                // Closing the dialog before reporting the error keeps the spinner from outliving
                // the failed request.
                CommanFunctions.closeProgressDialog(progressDialog, AccountFragment.this.activity);
                ErrorHandler.checkVolleyError(error, AccountFragment.this.activity);
            }
        };
    }
}
