/*
 * Shows every account tied to CommanVar.mobileno and lets the user pick one before reaching Home.
 * onCreate posts the number to the customer-info script, and createAccountLayout turns the
 * returned JSON array into one tappable row per account. Tapping a row copies that account's
 * brand, codes, name and balances into the static CommanVar fields and its commonParameters map,
 * then calls updateSession. updateSession posts those values, stores the returned session id and
 * game data, and opens Home. Both requests share one lazily created Volley queue that is stopped
 * when the activity is destroyed.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.DownLoadGamesData;
import com.welveza.skill.snd.Common.ErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetDataActivity extends AppCompatActivity{

    // Selects the tapped account as the active one and opens a session for it
    private class AccountClickListner implements View.OnClickListener{

        /**
         * Raw strings copied from one account's JSON object; balance and limit stay unparsed text
         * until the row is tapped.
         */
        private String brand, brandstate, retailerCode, customerCode, currBalance, crLimit, userName;

        AccountClickListner(String brand, String brandstate,  String retailerCode, String customerCode, String userName, String currBalance, String crLimit){
            this.brand = brand;
            this.brandstate = brandstate;
            this.retailerCode = retailerCode;
            this.customerCode = customerCode;
            this.crLimit = crLimit;
            this.currBalance = currBalance;
            this.userName = userName;
        }

        @Override
        public void onClick(View view) {
            CommanVar.brandcode = brand;
            CommanVar.brandState  = brandstate;
            CommanVar.retailercode = retailerCode;
            CommanVar.customercode = customerCode;
            // Unlike the row, which shows creditlimit minus curbal, the shared state keeps the two
            // raw values separately.
            CommanVar.crlimit = Float.parseFloat(crLimit);
            CommanVar.currentbal = Float.parseFloat(currBalance);
            CommanVar.loginName = userName;

            // Written into commonParameters so that later requests built from that map carry the
            // chosen account; param1 gets the retailer code and param2 the customer code.
            CommanVar.commonParameters.put("brand", CommanVar.brandcode);
            CommanVar.commonParameters.put("brandstate", CommanVar.brandState);
            CommanVar.commonParameters.put("param8", CommanVar.loginName);
            CommanVar.commonParameters.put("param2", CommanVar.customercode);
            CommanVar.commonParameters.put("param1", CommanVar.retailercode);

            // Must come after the assignments above, since updateSession's getParams reads
            // CommanVar when Volley sends the request.
            updateSession();
        }
    }

    private RequestQueue requestQueue;

    /**
     * Created on first use and reused by both requests; the application context is passed so the
     * queue does not hold this activity.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatch threads; requestQueue is still null if no request
        // was ever made, hence the check.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Left empty so the system back key does nothing; leaving this screen goes through the back
     * image, which calls Logout.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ret_data);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        ImageView tv = (ImageView) findViewById(R.id.img_backbtn);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logout();
            }
        });
        // The account list is requested on every creation, and rows appear only once the response
        // arrives.
        getCustomerInfoRequest();
    }

    public void getCustomerInfoRequest() {
        new ArrayList<>();
        String url = CommanVar.connectionIP + CommanVar.phpMainPath + "getCustomerInfoCombine.php";

        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(this, R.layout.custom_dialog);
        if (CommanVar.debugFlag) {
            System.out.println("CustomerInfo URL : " + url +
                    " Login Type: " + CommanVar.loginType);
        }


        StringRequest loginAPIRequest = new StringRequest(Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(CommanVar.debugFlag) {
                            System.out.println("CustomerInfo Response " + response);
                        }
                        CommanFunctions.closeProgressDialog(progressDialog, RetDataActivity.this);
                        // A true result means checkResponseError has already handled the reply, so
                        // no rows are built.
                        if (ErrorHandler.checkResponseError(response, RetDataActivity.this,"")) {
                            return;
                        }

                        createAccountLayout(response);

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the dialog is dismissed directly, but only if it is still
                // showing.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ErrorHandler.checkVolleyError(error, RetDataActivity.this);
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The lookup is keyed by mobile number plus the current brand and brand state,
                // read from CommanVar when Volley calls getParams rather than when the request is
                // built.
                params.put("mobileno", CommanVar.mobileno);
                params.put("brand", CommanVar.brandcode);
                params.put("brandstate", CommanVar.brandState);
                Log.d("CUSTOMER_INFO", params.toString());
                return params;
            }
        };

        final RequestQueue queue = getRequestQueue();
        // A 20000 ms timeout with zero retries: the POST is sent once, and a timeout goes to
        // onErrorResponse.
        loginAPIRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(loginAPIRequest);
    }

    public void updateSession() {
        String url = CommanVar.connectionIP + CommanVar.phpMainPath + "updateSession.php";

        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(this, R.layout.custom_dialog);
        if (CommanVar.debugFlag) {
            System.out.println("CustomerInfo URL : " + url + " Login Type: " + CommanVar.loginType);
        }
        StringRequest loginAPIRequest = new StringRequest(Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(CommanVar.debugFlag) {
                            System.out.println("CustomerInfo Response " + response);
                        }
                        CommanFunctions.closeProgressDialog(progressDialog, RetDataActivity.this);
                        if (ErrorHandler.checkResponseError(response, RetDataActivity.this,"")) {
                            return;
                        }

                        try {

                            JSONObject jsonResponse = new JSONObject(response);
                            // getString throws JSONException if Status is absent, which the catch
                            // only prints; any status other than SUCCESS (case-insensitive) leaves
                            // the user on this screen with no message.
                            String status = jsonResponse.getString("Status");
                            if (!status.equalsIgnoreCase("SUCCESS")) {
                                return;
                            }

                            String gameDetails = jsonResponse.optString("gamedetails","");

                            // Stored into shared state before the emptiness check, so it is
                            // overwritten even when the reply is then rejected.
                            CommanVar.orderedGameList = jsonResponse.optString("orderedGameList","");
                            if(gameDetails.isEmpty() || CommanVar.orderedGameList.isEmpty()){
                                CommanFunctions.showDialog("No game"+" "+"assigned to play.",RetDataActivity.this,"Invalid Response",false);
                                return;
                            }


                            // The game details go to DownLoadGamesData before the session id is
                            // stored and Home is opened.
                            DownLoadGamesData downLoadGamesData = new DownLoadGamesData(RetDataActivity.this, true);
                            downLoadGamesData.setGamePaths(gameDetails);


                            // The session id becomes param7 in commonParameters, so requests built
                            // later from that map carry it.
                            CommanVar.sessionid = jsonResponse.getString("Session");
                            CommanVar.commonParameters.put("param7", CommanVar.sessionid);
                            Intent intent = new Intent(RetDataActivity.this, Home.class);
                            startActivity(intent);
                            // finish removes this screen, so going back from Home does not return
                            // to the account list.
                            finish();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ErrorHandler.checkVolleyError(error, RetDataActivity.this);
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Starts from a copy so the shared map is not changed; the puts below add or
                // override keys, and param8, brand, brandstate and param2 repeat values the click
                // listener already stored.
                Map<String, String> params = new HashMap<String, String>(CommanVar.commonParameters);

                params.put("param8", CommanVar.loginName);
                params.put("brand", CommanVar.brandcode);
                params.put("brandstate", CommanVar.brandState);
                params.put("param2", CommanVar.customercode);
                params.put("userType", CommanVar.loginType);
                params.put("phpnetwork", CommanVar.connection_type);
                params.put("appversioncode",CommanVar. appVersionCode);
                params.put("appversionname", CommanVar.appVersionName);
                // Device date and time are taken when the request is sent, not when the row was
                // tapped.
                params.put("devicedate", DateTimeFormat.getDeviceDate());
                params.put("devicetime",DateTimeFormat.getDeviceTime());
                params.put("device_id", CommanVar.deviceID);

                return params;
            }
        };

        final RequestQueue queue = getRequestQueue();
        loginAPIRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(loginAPIRequest);
    }

    public void Logout(){
        Intent i = new Intent(this, ActivityBuyTicketMenu.class);
        // If ActivityBuyTicketMenu is already in the task, the activities above it, this one
        // included, are removed.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
        finish();
        // Applied after finish so the exit uses the same slide animation as the entry in onCreate.
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }


    // Maps a brand code to its display name and back
    public String getBrandName(String brand)  {
        // Unknown codes yield an empty string. Example: "cl" matches "CL" case-insensitively and
        // gives "S1", while "S1" maps back to "CL".
        String brandName = "";
        if(brand.equalsIgnoreCase("CL")) {
            brandName = "S1";
        } else if(brand.equalsIgnoreCase("PS")) {
            brandName = "S2";
        } else if(brand.equalsIgnoreCase("SL")) {
            brandName = "S3";
        } else if(brand.equalsIgnoreCase("T3")) {
            brandName = "S4";
        } else if(brand.equalsIgnoreCase("S1")){
            brandName = "CL";
        }
        else if(brand.equalsIgnoreCase("S2")) {
            brandName = "PS";
        } else if(brand.equalsIgnoreCase("S3")) {
            brandName = "SL";
        } else if(brand.equalsIgnoreCase("S4")) {
            brandName = "T3";
        }


        return brandName;
    }

    private void createAccountLayout(String response) {
        TextView tvMsg = (TextView)findViewById(R.id.tvMsg);

        LinearLayout linear = (LinearLayout) findViewById(R.id.linearAccountLayout);
        LayoutInflater inflater = getLayoutInflater();
        try {

            // The response must be a JSON array of account objects; a JSONException on any row
            // ends the loop, leaving rows already added on screen.
            JSONArray jsonAry = new JSONArray(response );
            for (int x = 0; x < jsonAry.length(); x++) {
                JSONObject jsonObject = new JSONObject(jsonAry.get(x).toString());
                // Remaining credit shown on the row. Example: creditlimit "500" and curbal "120.5"
                // give 379.5, formatted below as "379.50"; Locale.ENGLISH keeps the dot as the
                // decimal separator.
                float diff = Float.parseFloat(jsonObject.getString("creditlimit")) - Float.parseFloat(jsonObject.getString("curbal") );
                String crLimit = String.format(Locale.ENGLISH,"%.2f", diff);
                // Inflated against linear for its layout params but not attached, because the row
                // is added explicitly after its text is set.
                View item = inflater.inflate(R.layout.customer_account_info, linear, false);
                // Backgrounds alternate by index: rows 0, 2, 4 get the blue drawable and rows 1,
                // 3, 5 the red one.
                if(x%2 == 0) {
                    item.setBackgroundResource(R.drawable.login_rounded_filled_bluegrd);
                } else {
                    item.setBackgroundResource(R.drawable.login_rounded_filled_redgrd);
                }
                TextView tvBrand = (TextView) item.findViewById(R.id.tvBrand);
                TextView tvAgentName = (TextView)item.findViewById(R.id.tvAgentName);
                TextView tvCustomerName = (TextView)item.findViewById(R.id.tvCustomerName);
                TextView tvRetailerCode = (TextView)item.findViewById(R.id.tvRetailerCode);
                TextView tvCreditLimit = (TextView)item.findViewById(R.id.tvCreditLimit);
                TextView tvTextAgentNumber = (TextView)item.findViewById(R.id.tvTextAgentNumber);
                tvTextAgentNumber.setVisibility(View.VISIBLE);
                TextView tvAgentNumber = (TextView)item.findViewById(R.id.tvAgentNumber);
                tvAgentNumber.setVisibility(View.VISIBLE);


                tvBrand.setText(getBrandName(jsonObject.getString("brand")));
                tvAgentName.setText(jsonObject.getString("retname"));
                tvCustomerName.setText(jsonObject.getString("username"));
                tvRetailerCode.setText(jsonObject.getString("retcode"));
                tvAgentNumber.setText(jsonObject.getString("retmobileno"));
                tvCreditLimit.setText(crLimit );
                linear.addView(item);

                // The listener receives the raw brand code and raw balances, not the displayed
                // brand name or the computed difference.
                item.setOnClickListener(new AccountClickListner(jsonObject.getString("brand"), jsonObject.getString("brandstate"), jsonObject.getString("retcode"), jsonObject.getString("custcode"), jsonObject.getString("username"), jsonObject.getString("curbal"), jsonObject.getString("creditlimit")));

            }
            // With an empty array the loop adds nothing, so only this message explains the blank
            // list.
            if(jsonAry.length() <= 0){
                tvMsg.setText("There is no account associated with this number. Please contact nearest retailer for new account.");
                tvMsg.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
