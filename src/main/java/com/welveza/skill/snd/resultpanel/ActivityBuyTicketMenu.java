/*
 * Shows a menu for picking how to pay: operator app wallet, cash card or online wallet, hiding
 * each section whose service code is not in CommanVar.serviceList. Picking a login type stores it
 * in CommanVar.loginType, then setApplicationPath builds the server paths from it and copies it
 * into CommanVar.commonParameters before the next screen opens. On every resume with the online
 * wallet enabled, getOnlineWalletInfoRequest fetches the balance, caches it in
 * CommanVar.onlineWalletInfoMap under "BALANCE", and setOnlineWalletBalance formats it into
 * tvAvailableCash. Add-cash and cash-card actions open ActivityWalletAddCash for a result, and
 * withdrawal first goes through checkKYC, which opens either the withdrawal screen or the profile
 * screen.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JWT;
import com.welveza.skill.snd.Common.OnlineWalletLogin;
import com.welveza.skill.snd.Common.VolleyJwtRequestHandler;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBuyTicketMenu extends AppCompatActivity {
    /**
     * tv_buyCashCard and tv_rechargeCashCard are set to GONE in onCreate and never made visible in
     * this class, so their listeners only run if something else shows them.
     */
    private TextView tvAvailableCash,tv_buyCashCard, tv_rechargeCashCard;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult;
     * WITHDRAW_CASH_REQUEST_CODE has no branch there, so nothing happens when the withdrawal
     * screen returns.
     */
    private static final int WITHDRAW_CASH_REQUEST_CODE = 1007,NEW_CASHCARD_REQUEST_CODE = 1008, RECHARGE_CASHCARD_REQUEST_CODE = 1009;
    /**
     * Static, so the last parsed balance is shared by every instance of this screen; only
     * setOnlineWalletBalance writes it, using 0.0 when parsing fails.
     */
    private static Double availableCash=0.0;
    private Button btn_operator,btn_cashcard,btn_onlineWallet, btnWithdrawCash, btnAddCashOnlineWallet;
    private ImageView img_back;
    /**
     * Holds this activity so the anonymous click listeners and request callbacks can use it as
     * their context.
     */
    private Activity activity;
    private boolean mAuthTask=false;
    /**
     * Values written to CommanVar.loginType and sent as "userType"; setApplicationPath compares
     * against them case-insensitively.
     */
    public static final String MENU_RETAILER_WALLET="CUSTOMER_LOGIN", MENU_CASHCARD="CASH_CARD_LOGIN", MENU_ONLINE_WALLET="ONLINE_WALLET";

    /**
     * CHECK_KYC_CODE tags the ActivityProfile launch so its result can continue to withdrawal;
     * ADD_CASH_REQUEST_CODE tags the online-wallet add-cash payment.
     */
    private static final int CHECK_KYC_CODE=1005, ADD_CASH_REQUEST_CODE=1006;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, or those calls return
        // null.
        setContentView(R.layout.activity_buy_ticket_menu);
        activity=this;
        btn_operator=(Button)findViewById(R.id.btn_operator);
        btn_cashcard=(Button)findViewById(R.id.btn_cashcard);
        img_back=(ImageView)findViewById(R.id.img_backbtn);
        tv_buyCashCard = (TextView)findViewById(R.id.tv_buyCashCard);
        tv_rechargeCashCard = (TextView)findViewById(R.id.tv_rechargeCashCard);
        btnWithdrawCash=(Button)findViewById(R.id.btnWithdrawCash);
        btnAddCashOnlineWallet = (Button)findViewById(R.id.btnAddCashOnlineWallet);
        btn_onlineWallet=(Button)findViewById(R.id.btn_onlineWallet);
        //hide the sections of services that are not enabled
        RelativeLayout relativeOnlineWallet=(RelativeLayout)findViewById(R.id.relativeOnlineWallet);
        RelativeLayout relativeCashCard=(RelativeLayout)findViewById(R.id.relativeCashCard);
        RelativeLayout relativeAppWallet=(RelativeLayout)findViewById(R.id.relativeAppWallet);
        TextView tvRechargingAppWallet=(TextView)findViewById(R.id.tv_rechargingAppWallet);

        // Matching is exact and case-sensitive, and the cash card service code here is "CASHCARD",
        // not the MENU_CASHCARD login value.
        if(!CommanVar.serviceList.contains("ONLINE_WALLET"))
            relativeOnlineWallet.setVisibility(View.GONE);
        if(!CommanVar.serviceList.contains("CASHCARD"))
            relativeCashCard.setVisibility(View.GONE);
        if(!CommanVar.serviceList.contains("OPERATOR")){
            relativeAppWallet.setVisibility(View.GONE);
            tvRechargingAppWallet.setVisibility(View.GONE);
        }

        tv_buyCashCard.setVisibility(View.GONE);
        tv_rechargeCashCard.setVisibility(View.GONE);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button clears the operator flag and refreshes the server address, then
                // FLAG_ACTIVITY_CLEAR_TOP with REORDER_TO_FRONT asks Android to bring an existing
                // LoginCombineActivity forward instead of stacking a new one.
                CommanVar.isoperator=false;
                CommanFunctions.getServerConnectionIP();
                Intent intent=new Intent(ActivityBuyTicketMenu.this,LoginCombineActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
        });
        tvAvailableCash = (TextView)findViewById(R.id.tvAvailableCash);
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loginType must be set before setApplicationPath, because that method picks the
                // paths from it; finish() then removes this menu from the back stack.
                CommanVar.loginType=MENU_RETAILER_WALLET;
                setApplicationPath();
                Intent intent=new Intent(activity,RetDataActivity.class);
                activity.startActivity(intent);
                activity.finish();
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        btn_cashcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommanVar.loginType=MENU_CASHCARD;
                setApplicationPath();
                Intent intent=new Intent(activity,CashCardDataActivity.class);
                activity.startActivity(intent);
                activity.finish();
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });


        tv_buyCashCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cash card purchase overwrites phpMainPath with the base folder (no /cashcard/ or
                // /self/ suffix), replacing whatever setApplicationPath last stored.
                CommanVar.phpMainPath = "/androidpos/" + CommanVar.mainFolder;
                String title = getResources().getString(R.string.txt_buy_cashcard);
                Intent intent = new Intent(activity, ActivityWalletAddCash.class);
                intent.putExtra("title", title);
                intent.putExtra("action", "NEW_CASHCARD_PAYMENT");
                activity.startActivityForResult(intent, NEW_CASHCARD_REQUEST_CODE);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });


        tv_rechargeCashCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same base path as the purchase flow; only the "action" extra and the request
                // code tell ActivityWalletAddCash it is a recharge.
                CommanVar.phpMainPath = "/androidpos/" + CommanVar.mainFolder;
                String title = getResources().getString(R.string.txt_recharge_cashcard);
                Intent intent = new Intent(activity, ActivityWalletAddCash.class);
                intent.putExtra("title", title);
                intent.putExtra("action", "CASHCARD_RECHARGE_PAYMENT");
                activity.startActivityForResult(intent, RECHARGE_CASHCARD_REQUEST_CODE);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        //When customer clicks add cash button start ActivityWalletAddCash for an online wallet payment
        btnAddCashOnlineWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the cash card actions, phpMainPath is left unchanged here, so the payment
                // uses whichever path is currently stored.
                String title = getResources().getString(R.string.txt_add_cash);
                Intent intent = new Intent(activity, ActivityWalletAddCash.class);
                intent.putExtra("title", title);
                intent.putExtra("action", "ONLINE_WALLET_PAYMENT");
                startActivityForResult(intent, ADD_CASH_REQUEST_CODE);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        btnWithdrawCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Withdrawal never opens directly; checkKYC asks the server first and picks the
                // screen from its answer.
                checkKYC();
            }
        });

        btn_onlineWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the other two login buttons, this menu is not finished here;
                // OnlineWalletLogin handles the login request and whatever follows it.
                CommanVar.loginType=MENU_ONLINE_WALLET;
                setApplicationPath();

                OnlineWalletLogin onlineWalletLogin=new OnlineWalletLogin(activity);
                onlineWalletLogin.onlineWalletLoginRequest(false);
            }
        });
    }

    /**
     * Sets the server paths for the selected login type and stores it in the common parameters.
     */
    private void setApplicationPath(){
        // For example, with mainFolder "demo" and loginType CASH_CARD_LOGIN, phpMainPath becomes
        // "/androidpos/demo/cashcard/" and phpNumGamePath "/androidpos/demo/cashcard/online/". An
        // unknown loginType leaves both paths unchanged.
        if(CommanVar.loginType.equalsIgnoreCase(MENU_RETAILER_WALLET)){
            CommanVar.phpMainPath="/androidpos/"+CommanVar.mainFolder+"/self/";
            CommanVar.phpNumGamePath="/androidpos/"+CommanVar.mainFolder+"/self/online/";
        } else if(CommanVar.loginType.equalsIgnoreCase(MENU_CASHCARD)){
            CommanVar.phpMainPath="/androidpos/"+CommanVar.mainFolder+"/cashcard/";
            CommanVar.phpNumGamePath="/androidpos/"+CommanVar.mainFolder+"/cashcard/online/";
        } else if(CommanVar.loginType.equalsIgnoreCase(MENU_ONLINE_WALLET)){
            CommanVar.phpMainPath="/androidpos/"+CommanVar.mainFolder+"/wallet/";
            CommanVar.phpNumGamePath="/androidpos/"+CommanVar.mainFolder+"/wallet/online/";
        }

        // commonParameters is shared state: both request builders in this class copy it with
        // putAll, so this userType travels with later requests unless a caller overrides it.
        CommanVar.commonParameters.put("userType", CommanVar.loginType);
    }

    private void getOnlineWalletInfoRequest(){

        // userType is put after putAll on purpose, so the wallet handler always receives
        // ONLINE_WALLET whatever login type commonParameters currently holds.
        String url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/wallet/WalletHandler.php";
        HashMap<String, String> params = new HashMap<>();
        params.putAll(CommanVar.commonParameters);
        params.put("action", "CHECK_WALLET_ENTRY");
        params.put("userType", MENU_ONLINE_WALLET);
        // The placeholder stays until a callback replaces it; no progress dialog is passed, so the
        // screen stays usable while loading.
        tvAvailableCash.setText("Loading...");
        VolleyJwtRequestHandler requestHandler = new VolleyJwtRequestHandler(activity, params, url, null) {
            @Override
            public void onResponse(String response) {
                if(CommanVar.debugFlag)System.out.println("JWT_REQUEST RESPONSE : "+response);
                tvAvailableCash.setText("");
                // If the response is reported as an error, the display falls back to the cached
                // BALANCE instead of staying blank.
                if (ErrorHandler.checkResponseError(response, activity, "JSON_ERROR")){
                    setOnlineWalletBalance();
                    return;
                }
                try {
                    // The body is a JWT: JWTDecode extracts its payload and toJSON turns it into
                    // JSON before status and balance are read.
                    String decodedResponse = JWT.toJSON(JWT.JWTDecode(response)).toString();
                    if (decodedResponse == null || decodedResponse.isEmpty()) {
                        CommanFunctions.showDialog("Invalid response data from server.", activity, "Message", false);
                        setOnlineWalletBalance();
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(decodedResponse);
                    // When status is missing or not SUCCESS the cache is left alone, so the
                    // previously stored balance is shown; SUCCESS without walletBalance stores
                    // "0".
                    if(!jsonObject.isNull("status") && jsonObject.getString("status").equalsIgnoreCase("SUCCESS")){
                        if(!jsonObject.isNull("walletBalance")){
                            String availableBal=jsonObject.optString("walletBalance", "0");
                            CommanVar.onlineWalletInfoMap.put("BALANCE", availableBal);
                        }else{
                            CommanVar.onlineWalletInfoMap.put("BALANCE", "0");
                        }
                    }
                    setOnlineWalletBalance();
                } catch (JSONException e) {
                    Log.d("JWT_REQUEST", "JSONException : " + e.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", activity, "Message", false);
                    setOnlineWalletBalance();
                } catch (NullPointerException e) {
                    Log.d("JWT_REQUEST", "NullPointerException : " + e.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", activity, "Message", false);
                    setOnlineWalletBalance();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if(CommanVar.debugFlag)System.out.println("JWT_REQUEST VOLLEY ERROR : "+error.getMessage());

                // The error path still redraws from the cache so the "Loading..." text is replaced
                // before the error is reported.
                setOnlineWalletBalance();
                ErrorHandler.checkVolleyError(error, activity);
            }
        };

    }

    private void setOnlineWalletBalance(){
        try {
            // Double.parseDouble throws NullPointerException for a missing key and
            // NumberFormatException for non-numeric text; both give 0.0. For example, "125.5" is
            // shown as the rs_symbol string followed by " 125.50".
            availableCash = Double.parseDouble(CommanVar.onlineWalletInfoMap.get("BALANCE"));
        } catch (NumberFormatException | NullPointerException e){
            availableCash = 0.0;
        }
        // Locale.ENGLISH keeps the decimal separator a dot whatever the device locale.
        String showCashText = activity.getResources().getString(R.string.rs_symbol)+" "+String.format(Locale.ENGLISH, "%.2f", availableCash);
        tvAvailableCash.setText(showCashText);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running on every resume also refreshes the balance after returning from
        // ActivityWalletAddCash or the withdrawal screen.
        if(CommanVar.serviceList.contains("ONLINE_WALLET"))
            getOnlineWalletInfoRequest();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A success dialog appears only when the payment screen returns
        // PAYMENT_SUCCESS_RESULT_CODE with extras; it uses the default text if "message" is
        // absent.
        if((requestCode == ADD_CASH_REQUEST_CODE || requestCode == NEW_CASHCARD_REQUEST_CODE || requestCode == RECHARGE_CASHCARD_REQUEST_CODE) && resultCode == ActivityWalletAddCash.PAYMENT_SUCCESS_RESULT_CODE){
            if(data != null && data.getExtras() != null){
                String successMessage = data.getExtras().getString("message", "Your Payment was successful.");
                CommanFunctions.showDialog(successMessage, activity, "Message", false);
            }
        } else if(requestCode == CHECK_KYC_CODE){
            // Once ActivityProfile reports KYC success, the withdrawal screen opens as if the
            // server check had passed.
            if(resultCode == ActivityProfile.CHECK_KYC_SUCCESS_CODE){
                Intent intent = new Intent(activity, ActivityWithdrawAmount.class);
                startActivityForResult(intent, WITHDRAW_CASH_REQUEST_CODE);
            }
        }
    }

    private void checkKYC(){
        String url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/wallet/WalletHandler.php";
        HashMap<String, String> params = new HashMap<>();
        params.putAll(CommanVar.commonParameters);
        params.put("action", "CHECK_KYC");
        params.put("userType", MENU_ONLINE_WALLET);
        // The progress dialog is handed to the request handler and closed first thing in each
        // callback.
        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        VolleyJwtRequestHandler requestHandler = new VolleyJwtRequestHandler(activity, params, url, progressDialog) {
            @Override
            public void onResponse(String response) {
                if(CommanVar.debugFlag)System.out.println("JWT_REQUEST RESPONSE : "+response);
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                // First pass reads the response as plain JSON: a status of "ERROR" (any case)
                // sends the user to ActivityProfile to complete KYC.
                try {
                    JSONObject object = new JSONObject(response);
                    if (object != null) {
                        if (!object.isNull("status")) {
                            if(object.getString("status").equalsIgnoreCase("ERROR")){
                                Intent intent = new Intent(activity, ActivityProfile.class);
                                startActivityForResult(intent, CHECK_KYC_CODE);
                                return;
                            }
                        }
                    }
                } catch (JSONException e) {
                    // If the body is not JSON, any text containing "ERROR" in any letter case is
                    // also treated as a failed KYC check.
                    if(response.toUpperCase().contains(("ERROR"))){
                        Intent intent = new Intent(activity, ActivityProfile.class);
                        startActivityForResult(intent, CHECK_KYC_CODE);
                        return;
                    }
                }

                /* Otherwise decode the response using JWT */
                try {
                    // Reached only when the plain-text checks did not return: the JWT payload is
                    // decoded, and status SUCCESS opens withdrawal while any other status opens
                    // the profile.
                    String decodedResponse = JWT.toJSON(JWT.JWTDecode(response)).toString();
                    if (decodedResponse == null || decodedResponse.isEmpty()) {
                        CommanFunctions.showDialog("Invalid response data from server.", activity, getResources().getString(R.string.app_name), false);
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(decodedResponse);
                    // A decoded payload without a status does nothing, leaving the user on this
                    // menu.
                    if (!jsonObject.has("status"))
                        return;
                    if (jsonObject.getString("status").equals("SUCCESS")) {
                        Intent intent = new Intent(activity, ActivityWithdrawAmount.class);
                        startActivityForResult(intent, WITHDRAW_CASH_REQUEST_CODE);
                    } else {
                        Intent intent = new Intent(activity, ActivityProfile.class);
                        startActivityForResult(intent, CHECK_KYC_CODE);
                    }
                } catch (JSONException e) {
                    Log.d("JWT_REQUEST", "JSONException : " + e.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", activity, "Message", false);
                } catch (NullPointerException e) {
                    Log.d("JWT_REQUEST", "NullPointerException : " + e.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", activity, "Message", false);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is closed before the error is logged and reported, so it never
                // outlives a failed request.
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                if(CommanVar.debugFlag)System.out.println("JWT_REQUEST VOLLEY ERROR : "+error.getMessage());
                ErrorHandler.checkVolleyError(error, activity);
            }
        };
    }

}
