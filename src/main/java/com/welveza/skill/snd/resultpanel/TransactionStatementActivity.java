/*
 * Shows either the wallet transaction statement or the pending wallet transactions, chosen by the
 * "title" intent extra, and only for "ONLINE_WALLET" logins. getViewsInstance must run first
 * because it sets title, which onCreate compares against the two menu strings. Both loaders post
 * the common parameters plus an action to WalletHandler.php through a VolleyJwtRequestHandler
 * subclass, decode the JWT reply to JSON and, on status SUCCESS with a non-empty transactionData
 * array, set a list adapter on the recycler view. Error, empty and failed cases write a message
 * into tvMessage or show a dialog.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welveza.skill.snd.R;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JWT;
import com.welveza.skill.snd.Common.VolleyJwtRequestHandler;
import com.welveza.skill.snd.util.PendingTransactionsRecyclerAdapter;
import com.welveza.skill.snd.util.TransactionStatementRecyclerAdapter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionStatementActivity extends AppCompatActivity implements View.OnClickListener {
    private Activity activity;
    private TextView tvTitle, tvMessage;
    private Button btnBack;
    private RecyclerView recyclerViewTransactions;
    /**
     * Decides which list is loaded; it defaults to the transaction statement title.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_statement);
        getViewsInstance();

        btnBack.setOnClickListener(this);
        // Login types other than "ONLINE_WALLET" (compared case-insensitively) send no request and
        // only see the message.
        if (CommanVar.loginType.equalsIgnoreCase("ONLINE_WALLET")) {
            // A title that matches neither menu string loads nothing and shows no message.
            if (title.equalsIgnoreCase(getResources().getString(R.string.menu_transaction_statement)))
                getTransactionStatement();

            else if (title.equalsIgnoreCase(getResources().getString(R.string.menu_pending_transactions)))
                getPendingTransactions();
        } else {
            showMessage("Option Only Available for " + activity.getResources().getString(R.string.txt_online_wallet));
        }

    }

    /**
     * Only shows the message; whatever the list already holds is left as it is.
     */
    private void showMessage(String message) {
        tvMessage.setText(message);
        tvMessage.setVisibility(View.VISIBLE);
    }

    private void getViewsInstance() {
        activity = this;
        tvTitle = findViewById(R.id.tvTitle);
        tvMessage = findViewById(R.id.tvMessage);
        btnBack = findViewById(R.id.btnBack);
        recyclerViewTransactions = findViewById(R.id.recyclerViewTransactions);
        // The default stays when there are no extras or no "title" key in them.
        title = activity.getResources().getString(R.string.menu_transaction_statement);

        Intent intent = activity.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null)
                title = bundle.getString("title", activity.getResources().getString(R.string.menu_transaction_statement));
        }
        tvTitle.setText(title);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
        }
    }

    /**
     * Asks the wallet handler for the transaction statement with action TRANSACTION_STATEMENT and
     * the login type as userType.
     */
    private void getTransactionStatement() {
        String url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/wallet/WalletHandler.php";

        HashMap<String, String> params = new HashMap<>();
        // The common parameters go in first, so action and userType replace any entries with the
        // same keys.
        params.putAll(CommanVar.commonParameters);
        params.put("action", "TRANSACTION_STATEMENT");
        params.put("userType", CommanVar.loginType);

        ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        // The reply is handled in the two overridden callbacks below, which both receive the same
        // progress dialog to close.
        VolleyJwtRequestHandler jwtRequestHandler = new VolleyJwtRequestHandler(activity, params, url, progressDialog) {
            @Override
            public void onResponse(String response) {
                if (CommanVar.debugFlag) System.out.println("JWT_REQUEST RESPONSE : " + response);

                // Closing the dialog before any check leaves it closed on every path below.
                CommanFunctions.closeProgressDialog(progressDialog, activity);

                // With the "JSON_ERROR" tag, a reply the error handler flags ends here with the
                // not-available message.
                if (ErrorHandler.checkResponseError(response, activity, "JSON_ERROR")) {
                    showMessage("Transaction summary is not available.");
                    return;
                }

                try {
                    // A null from either JWT call turns into a NullPointerException here, which
                    // the catch below reports as unexpected data.
                    String jsonString = JWT.toJSON(JWT.JWTDecode(response)).toString();

                    if (jsonString == null || jsonString.isEmpty()) {
                        CommanFunctions.showDialog("Invalid response data from server.", activity, activity.getResources().getString(R.string.app_name), false);
                        return;
                    }

                    JSONObject dataObject = new JSONObject(jsonString);
                    // A missing status, or a status other than SUCCESS, leaves the screen
                    // unchanged.
                    if (!dataObject.isNull("status")) {
                        if (dataObject.getString("status").equalsIgnoreCase("SUCCESS")) {
                            if (!dataObject.isNull("transactionData")) {
                                JSONArray transactionsArray = dataObject.getJSONArray("transactionData");

                                // An empty array shows a message instead of an empty list.
                                if (transactionsArray.length() < 1) {
                                    showMessage("Transaction statement not available for wallet.");
                                    return;
                                }

                                LinearLayoutManager llm = new LinearLayoutManager(activity);
                                recyclerViewTransactions.setLayoutManager(llm);
                                // The adapter takes the raw JSON array and the recycler view
                                // itself.
                                TransactionStatementRecyclerAdapter transactionRecyclerAdapter = new TransactionStatementRecyclerAdapter(activity, recyclerViewTransactions, transactionsArray);
                                recyclerViewTransactions.setAdapter(transactionRecyclerAdapter);
                            } else showMessage("Transaction summary is not available.");
                        }
                    }
                } catch (JSONException e) {
                    Log.d("JWT_REQUEST", "JSONException : " + e.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", activity, getResources().getString(R.string.app_name), false);
                } catch (NullPointerException e) {
                    Log.d("JWT_REQUEST", "NullPointerException : " + e.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", activity, getResources().getString(R.string.app_name), false);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server failures close the dialog, show a retry message and pass the
                // error to the shared handler.
                if (CommanVar.debugFlag) System.out.println("JWT_REQUEST VOLLEY ERROR : " + error.getMessage());
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                showMessage("Some problem in requesting data. Please try later.");
                ErrorHandler.checkVolleyError(error, activity);
            }
        };
    }

    /**
     * Same flow as getTransactionStatement, with action PENDING_TRANSACTION, the pending adapter
     * and pending-specific messages.
     */
    private void getPendingTransactions() {
        String url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/wallet/WalletHandler.php";

        HashMap<String, String> params = new HashMap<>();
        params.putAll(CommanVar.commonParameters);
        params.put("action", "PENDING_TRANSACTION");
        params.put("userType", CommanVar.loginType);


        ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        VolleyJwtRequestHandler jwtRequestHandler = new VolleyJwtRequestHandler(activity, params, url, progressDialog) {
            @Override
            public void onResponse(String response) {
                if (CommanVar.debugFlag) System.out.println("JWT_REQUEST RESPONSE : " + response);

                CommanFunctions.closeProgressDialog(progressDialog, activity);

                if (ErrorHandler.checkResponseError(response, activity, "JSON_ERROR")) {
                    // Flagged replies show the same message as an empty pending list.
                    showMessage("Pending transaction are not available for wallet.");
                    return;
                }

                try {
                    String jsonString = JWT.toJSON(JWT.JWTDecode(response)).toString();

                    if (jsonString == null || jsonString.isEmpty()) {
                        CommanFunctions.showDialog("Invalid response data from server.", activity, getResources().getString(R.string.app_name), false);
                        return;
                    }

                    JSONObject dataObject = new JSONObject(jsonString);
                    if (!dataObject.isNull("status")) {
                        if (dataObject.getString("status").equalsIgnoreCase("SUCCESS")) {
                            if (!dataObject.isNull("transactionData")) {

                                JSONArray pendingTransactionsArray = dataObject.getJSONArray("transactionData");

                                // An empty pending array gets the same message as a missing one.
                                if (pendingTransactionsArray.length() < 1) {
                                    showMessage("Pending transaction are not available for wallet.");
                                    return;
                                }

                                LinearLayoutManager llm = new LinearLayoutManager(activity);
                                recyclerViewTransactions.setLayoutManager(llm);
                                PendingTransactionsRecyclerAdapter pendingTransactionAdapter = new PendingTransactionsRecyclerAdapter(activity, recyclerViewTransactions, pendingTransactionsArray);
                                recyclerViewTransactions.setAdapter(pendingTransactionAdapter);
                            } else showMessage("Pending transaction are not available for wallet.");
                        }
                    }
                } catch (JSONException e) {
                    Log.d("JWT_REQUEST", "JSONException : " + e.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", activity, getResources().getString(R.string.app_name), false);
                } catch (NullPointerException e) {
                    Log.d("JWT_REQUEST", "NullPointerException : " + e.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", activity, getResources().getString(R.string.app_name), false);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (CommanVar.debugFlag) System.out.println("JWT_REQUEST VOLLEY ERROR : " + error.getMessage());
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                showMessage("Some problem in requesting data. Please try later.");
                ErrorHandler.checkVolleyError(error, activity);
            }
        };
    }
}
