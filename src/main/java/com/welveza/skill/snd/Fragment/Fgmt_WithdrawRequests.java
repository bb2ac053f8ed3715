/*
 * Lists the user's wallet withdrawal requests and lets pending ones be cancelled. Once the view
 * exists, withdrawRequest posts a JWT request to the wallet handler. The decoded reply is turned
 * back into text and handed to createRawData, which inflates one row per entry into linearLayout.
 * A pending row's cancel button calls cancelRequest with that row's views, reference and amount. A
 * successful reply switches the row to cancelled in place and sets WITHDRAW_CANCEL_SUCCESS_CODE as
 * the host activity's result.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JWT;
import com.welveza.skill.snd.Common.VolleyJwtRequestHandler;
import com.welveza.skill.snd.resultpanel.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fgmt_WithdrawRequests extends Fragment {

    /**
     * Result code placed on the host activity by each successful cancellation, so a caller that
     * started that activity for a result can tell that at least one request was cancelled.
     */
    public static final int WITHDRAW_CANCEL_SUCCESS_CODE = 4001;
    private LinearLayout linearLayout;
    /**
     * Captured once in onCreate; the dialogs, string lookups and result calls in the network
     * callbacks go through it.
     */
    private Activity activity;
    private View mainView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fgmt_withdraw_requests, container, false);
        return mainView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The row container must be found before withdrawRequest runs, because createRawData adds
        // rows to it when the reply arrives.
        linearLayout = mainView.findViewById(R.id.linearLayout);
        // Load the withdrawal request list
        withdrawRequest();
    }

    /**
     * A status of "error" shows the server's message in an error dialog and adds no rows; any
     * other status reads the withdrawlList array. An entry missing refno or status throws
     * JSONException, which is only printed, so rows added before it stay on screen and the
     * remaining entries are skipped. An empty array leaves the container empty.
     */
    private void createRawData(String response) {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view;
        try {
            JSONObject rawObject = new JSONObject(response);
            if (rawObject.getString("status").equals("error")) {
                CommanFunctions.showDialog(rawObject.getString("message"), activity, activity.getResources().getString(R.string.txt_error_msg), false);
            } else {
                JSONArray jsonArray = rawObject.getJSONArray("withdrawlList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject withdrawlObject = jsonArray.getJSONObject(i);
                    final String refNo = withdrawlObject.getString("refno");
                    final String amount = withdrawlObject.optString("amount", "");
                    // Inflated against linearLayout with attachToRoot false so the row gets that
                    // parent's layout params, then added explicitly on the next line.
                    view = layoutInflater.inflate(R.layout.layout_withdrawal_requests, linearLayout, false);
                    linearLayout.addView(view);
                    ((TextView) view.findViewById(R.id.tvDate)).setText(withdrawlObject.optString("date", ""));
                    ((TextView) view.findViewById(R.id.tvTime)).setText(withdrawlObject.optString("time", ""));
                    ((TextView) view.findViewById(R.id.tvAmount)).setText(getString(R.string.wallet_cash, amount));
                    final TextView tvStatus = view.findViewById(R.id.tvStatus);
                    final Button btnCancel = view.findViewById(R.id.btnCancel);
                    // Only the exact string "0" counts as pending; any other value, including
                    // unexpected ones, is shown as cancelled with the button hidden.
                    if (withdrawlObject.getString("status").equals("0")) { //Pending - 0
                        tvStatus.setText(getString(R.string.txt_status_pending));
                        btnCancel.setVisibility(View.VISIBLE);
                    } else { //Cancelled
                        tvStatus.setText(getString(R.string.txt_status_cancelled_only));
                        btnCancel.setVisibility(View.GONE);
                    }
                    // The listener is attached to every row, but only pending rows show the
                    // button. The captured row views let the cancel callback update exactly this
                    // row.
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelRequest(tvStatus,btnCancel,refNo,amount);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Common parameters are copied first, so the action and userType entries written after them
     * win on any shared key. The handler is constructed with the progress dialog and not stored;
     * its two callbacks below handle the outcome.
     */
    private void withdrawRequest() {
        String url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/wallet/WalletHandler.php";
        HashMap<String, String> map = new HashMap<>();
        map.putAll(CommanVar.commonParameters);
        map.put("action", "VIEW_WITHDRAWL_REQUEST");
        map.put("userType", "ONLINE_WALLET");
        final ProgressDialog dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        new VolleyJwtRequestHandler(activity, map, url, dialog) {
            @Override
            public void onResponse(String responseString) {
                if (CommanVar.debugFlag) {
                    System.out.println("JWT_REQUEST RESPONSE : " + responseString);
                }
                // The dialog is dismissed before the error check so that it also closes on replies
                // rejected just below.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (ErrorHandler.checkResponseError(responseString, activity, "JSON_ERROR"))
                    return;
                try {
                    // The decoded JSON is turned back into a string because createRawData takes
                    // text and parses it again. A NullPointerException from decoding is reported
                    // to the user the same way as malformed JSON.
                    JSONObject JWTObject = JWT.toJSON(JWT.JWTDecode(responseString));
                    String jData = JWTObject.toString();
                    System.out.println(jData);
                    createRawData(jData);
                } catch (JSONException jex) {
                    Log.d("JWT_REQUEST", "JSONException : " + jex.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", activity, "Message", false);
                } catch (NullPointerException npe) {
                    Log.d("JWT_REQUEST", "NullPointerException : " + npe.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", activity, "Message", false);
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (CommanVar.debugFlag) {
                    System.out.println("JWT_REQUEST VOLLEY ERROR : " + error.getMessage());
                }
                ErrorHandler.checkVolleyError(error, activity);
            }
        };
    }

    /**
     * Asks the server to cancel one request by its reference and amount. Only a reply whose status
     * is exactly "SUCCESS" changes anything: the row text becomes cancelled, its button is hidden
     * and the activity result is set. A reply without status, or with any other status, leaves the
     * row pending and shows no message.
     */
    private void cancelRequest(final TextView tvStatus, final Button btnCancel, final String refNo, final String amount) {
        String url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/wallet/WalletHandler.php";
        HashMap<String, String> map = new HashMap<>();
        map.putAll(CommanVar.commonParameters);
        map.put("action", "WITHDRAWL_REQUEST_CANCEL");
        map.put("refno", refNo);
        map.put("amount", amount);
        map.put("userType", "ONLINE_WALLET");
        final ProgressDialog dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        new VolleyJwtRequestHandler(activity, map, url, dialog) {
            @Override
            public void onResponse(String responseString) {
                if (CommanVar.debugFlag) {
                    System.out.println("JWT_REQUEST RESPONSE : " + responseString);
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (ErrorHandler.checkResponseError(responseString, activity, "JSON_ERROR"))
                    return;
                try {
                    JSONObject JWTObject = JWT.toJSON(JWT.JWTDecode(responseString));
                    String jData = JWTObject.toString();
                    System.out.println(jData);
                    JSONObject jsonObject = new JSONObject(jData);
                    if (jsonObject.has("status")) {
                        if (jsonObject.getString("status").equals("SUCCESS")){
                            tvStatus.setText(activity.getString(R.string.txt_status_cancelled_only));
                            btnCancel.setVisibility(View.GONE);
                            activity.setResult(WITHDRAW_CANCEL_SUCCESS_CODE);
                        }
                    }
                } catch (JSONException jex) {
                    Log.d("JWT_REQUEST", "JSONException : " + jex.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", activity, "Message", false);
                } catch (NullPointerException npe) {
                    Log.d("JWT_REQUEST", "NullPointerException : " + npe.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", activity, "Message", false);
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure leaves the row unchanged, so the cancel button stays
                // available for another try.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (CommanVar.debugFlag) {
                    System.out.println("JWT_REQUEST VOLLEY ERROR : " + error.getMessage());
                }
                ErrorHandler.checkVolleyError(error, activity);
            }
        };
    }
}
