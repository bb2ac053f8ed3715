/*
 * Presents a two-step login dialog: the user first picks a login type, then enters a username and
 * password, and the dialog returns a result code to its caller on success. onCreate records two
 * values from TamperCheck, wires the views through getDialogView, and sends the login button to
 * checkAuth, but only for the customer login type. checkAuth posts the first request; when the
 * decrypted reply is OK and carries a salt, it chains into UserLoginTask. UserLoginTask posts the
 * second request and, on success, fills shared CommanVar fields and finishes with a code chosen
 * from the "fragment" extra. Both requests share one lazily built Volley queue, the failed-attempt
 * history in loginArray and loginattempt, and taskflag, which each request sends as its "task"
 * parameter.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welveza.skill.snd.R;
import com.welveza.skill.snd.Common.AESEncrypt;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JNIClass;
import com.welveza.skill.snd.util.TamperCheck;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finishes only after a successful second login step started from one of three known calling
 * screens; otherwise it stays open.
 */
public class DialogActivtyCashCard extends AppCompatActivity {
    private EditText mEtLogin,mEtPassword;
    private Activity activity;
    private Button login_username, login_paycard, btn_login_dialog;
    private LinearLayout select_login;
    private RelativeLayout login_screen;
    private TextView tv_loginType;
    private TextInputLayout textInputLayout_username;
    /**
     * logintype is empty until a select button is tapped. The login button only reaches checkAuth
     * for "CUSTOMER_LOGIN", so both the empty value and "CASH_CARD_LOGIN" end in the coming-soon
     * dialog. str_fragment holds the "fragment" intent extra that picks the result code in
     * UserLoginTask.
     */
    private String logintype="",str_fragment="";
    private ProgressDialog progressDialog;
    /**
     * Holds the usernames of failed attempts in order. loginattempt is both the failure count and
     * the next free index, and the array doubles when full, e.g. 50 slots grow to 100 on the 51st
     * failure.
     */
    private String[] loginArray;
    private int loginattempt = 0;
    /**
     * Starts as "verify" in onCreate and switches to "block" once three consecutive failures share
     * a username. It is read each time a request's parameters are built and is never set back for
     * the life of this activity.
     */
    private String taskflag;
    /**
     * Filled from TamperCheck in onCreate. If a call throws, the empty-string default stays, and
     * it is still sent with both requests and folded into the param51 input.
     */
    private String loginAppID1 = "", loginAppID2 = "";
    /**
     * Created on first use by getRequestQueue and stopped in onDestroy.
     */
    private RequestQueue mRequestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialog_activty_cash_card);
        activity=this;
        // The empty catch lets the dialog open even when the checks throw, leaving loginAppID1 and
        // loginAppID2 as they were at that point.
        try { //Checking the Tampering
            TamperCheck mTamperCheck = new TamperCheck();
            loginAppID1 = mTamperCheck.returnFileCheckSum("LIVE", activity);
            loginAppID2 = mTamperCheck.validateAppSignature(activity);
            Log.i("aaaa53 -", loginAppID1);
            Log.i("aaaa55 -", loginAppID2);
        } catch (Exception e) {
        }
        // Can be null if the caller did not supply the extra.
        str_fragment=getIntent().getStringExtra("fragment");

        mEtLogin = (EditText) findViewById(R.id.et_login_username);
        mEtPassword = (EditText) findViewById(R.id.et_login_pass);
        // Must run before the select or back buttons can be used, since it looks up the views
        // their listeners animate.
        getDialogView();

        btn_login_dialog = (Button) findViewById(R.id.btn_login_dialog);
        btn_login_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The username is checked before the password, so with both fields empty only the
                // username field gets the error and focus.
                if (mEtLogin.getText().toString().isEmpty()) {
                    mEtLogin.setError(getResources().getString(R.string.txt_fill_field));
                    mEtLogin.requestFocus();
                } else if (mEtPassword.getText().toString().isEmpty()) {
                    mEtPassword.setError(getResources().getString(R.string.txt_fill_field));
                    mEtPassword.requestFocus();
                } else {
                    if (logintype.equalsIgnoreCase("CUSTOMER_LOGIN")) {
                        Toast.makeText(activity, getResources().getString(R.string.txt_customer_login_php), Toast.LENGTH_SHORT).show();
                        // Passes the username as read at click time; if the first step fails,
                        // checkAuth records this value rather than any later edit.
                        checkAuth(mEtLogin.getText().toString());


                    } else {
                        CommanFunctions.showDialog("This option is coming soon.", DialogActivtyCashCard.this, getString(R.string.txt_User_Message),false);
                    }

                }
            }
        });
        // Set up after the listener is registered, which works because the listener can only fire
        // after onCreate returns; 50 is only the starting capacity.
        loginArray = new String[50];
        taskflag="verify";
    }

    /**
     * Looks up the selection and login panels and attaches the listeners that switch between them.
     * The panels slide over each other: the incoming panel becomes visible when its animation
     * starts and the outgoing one is hidden when its animation ends.
     */
    public void getDialogView() {
        login_username = (Button) findViewById(R.id.login_username);
        login_paycard = (Button) findViewById(R.id.login_paycard);
        select_login = (LinearLayout) findViewById(R.id.select_login);
        login_screen = (RelativeLayout) findViewById(R.id.login_screen);
        tv_loginType = (TextView) findViewById(R.id.tv_loginType);
        textInputLayout_username = (TextInputLayout) findViewById(R.id.textInputLayout_username);
        Button btn_dialog_back = (Button) findViewById(R.id.btn_back_dialog);
        btn_dialog_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the heading before returning to the selection panel; logintype keeps the
                // last choice until another select button is tapped.
                tv_loginType.setText(getResources().getString(R.string.txt_payment_method));

                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.right_out);
                login_screen.startAnimation(anim);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Starting the slide-in from here makes both panels animate at the same
                        // time rather than one after the other.
                        getSelectScreen();
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        login_screen.setVisibility(View.GONE);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });


            }
        });

        login_username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two select buttons differ only in the login type, hint and heading they set;
                // the panel transition is the same for both.
                logintype = "CUSTOMER_LOGIN";
                textInputLayout_username.setHint("Enter Username");
                tv_loginType.setText(getResources().getString(R.string.txt_customer_login));
                tv_loginType.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.left_out);
                select_login.startAnimation(anim);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        getLoginScreen();
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        select_login.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });


            }
        });

        login_paycard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logintype = "CASH_CARD_LOGIN";
                textInputLayout_username.setHint("Enter Cash Card Number");
                tv_loginType.setText(getResources().getString(R.string.txt_cash_card));
                tv_loginType.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.left_out);
                select_login.startAnimation(anim);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        getLoginScreen();
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        select_login.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });


    }

    /**
     * Slides the selection panel in from the left and makes it visible as the animation starts,
     * because it was set to GONE when it last slid out.
     */
    public void getSelectScreen() {

        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.left_in);
        select_login.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                select_login.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


    }


    /**
     * Mirrors getSelectScreen for the login panel, sliding it in from the right.
     */
    public void getLoginScreen() {

        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.right_in);
        login_screen.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                login_screen.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


    }

    /**
     * First login step. The AuthKey input joins the trimmed username, the step marker "1" and both
     * tamper-check values in that order, computed once when the request is built. A reply
     * containing "Error" counts as a failed attempt. Any other reply is decrypted with
     * AESEncrypt.decryptCFB8 and parsed as a JSON array, and its first object must carry status
     * "OK" and a salt before UserLoginTask starts.
     */
    public void checkAuth(final String mUsername){
        final String AuthKey = JNIClass.runJni(mEtLogin.getText().toString().trim() + "1" + loginAppID1 + loginAppID2);
        String url = CommanVar.connectionIP + CommanVar.phpMainPath + "index.php";
        System.out.println("Volley request: " + url);
        // UserLoginTask reuses the same progressDialog field, so this reference is overwritten
        // when the second step starts.
        progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                CommanFunctions.closeProgressDialog(progressDialog, activity);
                // A response flagged by ErrorHandler ends the step here without being counted as a
                // failed attempt.
                if (ErrorHandler.checkResponseError(response, activity, "")) {
                    return;
                }
                // A plain substring match on the raw reply, made before any decryption.
                if (response.contains("Error")) {
                    String[] splitData = response.split("#Error:");
                    // Grows the array before writing, so index loginattempt always lies inside it.
                    if (loginattempt == loginArray.length)
                        loginArray = Arrays.copyOf(loginArray, loginArray.length * 2);
                    loginArray[loginattempt] = mUsername;
                    loginattempt++;
                    // Block after three failed attempts in a row with the same username
                    if (loginattempt >= 3) {
                        String one = loginArray[loginattempt - 1];
                        String two = loginArray[loginattempt - 2];
                        String three = loginArray[loginattempt - 3];
                        if (one.equalsIgnoreCase(two) && one.equalsIgnoreCase(three))
                            taskflag = "block";
                    }
                }
                else {
                    JSONObject jsobj;
                    try {
                        String newResp = AESEncrypt.decryptCFB8(response);
                        System.out.println("Voleey responce  decrypt-> " + newResp);
                        // Only the first element of the decrypted array is read; a missing key or
                        // a non-array reply throws JSONException and ends in the "Not a Valid
                        // responce." dialog.
                        jsobj = new JSONArray(newResp).getJSONObject(0);
                        System.out.println(jsobj.getString("username") + " 00  " + jsobj.getString("status"));
                        if (jsobj.getString("username") != null && jsobj.getString("status").equalsIgnoreCase("OK")) {
                            String salt = jsobj.getString("salt");
                            if (salt != null) {
                                // UserLoginTask is only started from here, so the two steps always
                                // run one after the other, with the salt passed from the first to
                                // the second.
                                UserLoginTask(salt);
                            }
                        } else {
                            CommanFunctions.showDialog("Not a Valid responce.UI01", activity, getString(R.string.txt_User_Message), false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommanFunctions.showDialog("Not a Valid responce.", activity, getString(R.string.txt_User_Message), false);
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures go to ErrorHandler and are not recorded in loginArray.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                System.out.println("Volley error: 1 " + error);
                ErrorHandler.checkVolleyError(error, activity);

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley builds these parameters when it sends the request, so the username,
                // password and taskflag are read at send time. param9 carries the password hash
                // from CommanFunctions.getSHA256.
                Map<String, String> params = new HashMap<String, String>();
                params.put("param5", "1"); // Device type;
                params.put("param6",  mEtLogin.getText().toString().trim());
                params.put("param9", CommanFunctions.getSHA256(mEtPassword.getText().toString()));
                params.put("task", taskflag);
                params.put("param53", loginAppID1);
                params.put("param55", loginAppID2);
                params.put("param51", AuthKey);
                params.put("brand", CommanVar.brandcode);
                params.put("brandstate", CommanVar.brandState);
                params.put("phpnetwork", CommanVar.connection_type);
                params.put("appversioncode", CommanVar.appVersionCode);
                params.put("appversionname", CommanVar.appVersionName);
                params.put("devicedate", DateTimeFormat.getDeviceDate());
                params.put("devicetime", DateTimeFormat.getDeviceTime());
                if (CommanVar.debugFlag)
                    System.out.println("Volley post Variables:" + params.keySet());
                return params;
            }
        };

        RequestQueue requestQueue = getRequestQueue();
        // A 20-second timeout with zero retries, so each call sends its POST at most once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /*
     * Volley request for login part 2
     */
    public void UserLoginTask(final String mSalt) {

        // Second login step, which sends the salt from the first step together with device
        // details. On a reply whose response is "OK", it copies the user's name, codes, balance,
        // credit limit, number range and session id into CommanVar, then finishes with a result
        // code picked from str_fragment.
        String url = CommanVar.connectionIP + CommanVar.phpMainPath + "index.php";
        progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                System.out.println("1111. Response : " + response);
                if (ErrorHandler.checkResponseError(response, activity, "")) {
                    return;
                }
                JSONObject jsobj;
                // Failure handling matches checkAuth, except that it records the field's current
                // trimmed text and returns before the result switch.
                if (response.contains("Error")) {
                    String[] splitData = response.split("#Error:");
                    if (loginattempt == loginArray.length)
                        loginArray = Arrays.copyOf(loginArray, loginArray.length * 2);
                    loginArray[loginattempt] = mEtLogin.getText().toString().trim();
                    loginattempt++;
                    // Block after three failed attempts in a row with the same username
                    if (loginattempt >= 3) {
                        String one = loginArray[loginattempt - 1];
                        String two = loginArray[loginattempt - 2];
                        String three = loginArray[loginattempt - 3];
                        if (one.equalsIgnoreCase(two) && one.equalsIgnoreCase(three))
                            taskflag = "block";
                    }
                    return;
                } else {
                    try {
                        String newResp = AESEncrypt.decryptCFB8(response);
                        if (CommanVar.debugFlag)
                            System.out.println("Response: Step 2 " + newResp);
                        jsobj = new JSONArray(newResp).getJSONObject(0);
                        if (jsobj.getString("username") != null && jsobj.getString("response").equalsIgnoreCase("OK")) {
                            // Fields are written one at a time, so if a later value such as curbal
                            // fails to parse, the fields set before it stay changed while the
                            // activity stays open.
                            CommanVar.loginName = jsobj.getString("username");
                            CommanVar.customercode = jsobj.getString("custcode");
                            CommanVar.retailercode = jsobj.getString("retailercode");
                            CommanVar.currentbal = Float.parseFloat(jsobj.getString("curbal"));
                            CommanVar.crlimit = Float.parseFloat(jsobj.getString("creditlimit"));
                            // optString gives an empty string for a missing gamename, so a missing
                            // or empty value ends the step with a dialog and no result.
                            if (jsobj.optString("gamename").isEmpty()) {
                                CommanFunctions.showDialog("No game assigned to play.", activity, "Invalid Response", false);
                                return;
                            } else {
                                CommanVar.numrange = jsobj.getString("numrange");
                                CommanVar.sessionid = jsobj.optString("param7");
                                // Also stores the session id in the shared commonParameters map
                                // under "param7".
                                CommanVar.commonParameters.put("param7", CommanVar.sessionid);
                            }
                        } else {
                            // A reply whose response is not "OK" ends the step silently, with no
                            // dialog and no failed attempt recorded.
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        return;
                    }

                }
                // Maps the calling screen to a result code: "6by50Screen1" gives 321,
                // "6by50Screen3" gives 322 and "fgmt_MHLotterySpecific" gives 323. Any other value
                // leaves the activity open.
                switch (str_fragment){
                    case "6by50Screen1":
                        setResult(321);
                        finish();
                        break;
                    case "6by50Screen3":
                        setResult(322);
                        finish();
                        break;
                    case "fgmt_MHLotterySpecific":
                        setResult(323);
                        finish();
                        break;
                }





            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ErrorHandler.checkVolleyError(error, activity);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Any exception while filling the map is caught, and the map is returned with
                // whatever entries were added before it.
                try {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    params.put("brand", CommanVar.brandcode);
                    params.put("brandstate", CommanVar.brandState);
                    params.put("phpnetwork", CommanVar.connection_type);
                    params.put("appversioncode", CommanVar.appVersionCode);
                    params.put("appversionname", CommanVar.appVersionName);
                    params.put("devicedate", DateTimeFormat.getDeviceDate());
                    params.put("devicetime", DateTimeFormat.getDeviceTime());
                    params.put("param5", "2"); // Device type;
                    params.put("param6", mEtLogin.getText().toString().trim());
                    params.put("param53", loginAppID1);
                    params.put("param55", loginAppID2);
                    params.put("task", taskflag);
                    params.put("salt", mSalt);
                    params.put("devicewidth", String.valueOf(displayMetrics.widthPixels));
                    params.put("deviceheight", String.valueOf(displayMetrics.heightPixels));
                    params.put("device_id", Build.DEVICE);
                    params.put("serial_number", Build.SERIAL);
                    params.put("device_hardware", Build.HARDWARE);
                    params.put("device_brand", Build.BRAND);
                    params.put("product", Build.PRODUCT);
                    params.put("manufacture", Build.MANUFACTURER);
                    params.put("version_sdk", "" + Build.VERSION.SDK_INT);
                    params.put("version_release", Build.VERSION.RELEASE);
                    String passwordHash = CommanFunctions.getSHA256(mEtPassword.getText().toString());
                    // sid is the password hash with the salt string appended directly after it. If
                    // the hash is null, a retry dialog is shown and the null map means Volley
                    // posts no form body.
                    if (passwordHash != null)
                        params.put("sid", passwordHash + mSalt);
                    else {
                        CommanFunctions.showDialog("Please try again", activity, getString(R.string.txt_User_Message), false);
                        return null;
                    }

                    // device_id2 is the Settings.Secure ANDROID_ID for this device and user.
                    params.put("device_id2", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
                    // Built like AuthKey in checkAuth but with step marker "2", and computed here
                    // at send time rather than when the request is created.
                    params.put("param51", JNIClass.runJni(mEtLogin.getText().toString().trim() + "2" + loginAppID1 + loginAppID2));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (CommanVar.debugFlag)
                    System.out.println("Parameters step 2 " + params.keySet());
                return params;
            }
        };
        RequestQueue requestQueue = getRequestQueue();
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Builds the queue on first use so that both login steps share one queue for this activity.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(activity);
        return mRequestQueue;
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so no further queued request is sent once the
        // activity is destroyed.
        if (mRequestQueue != null)
            mRequestQueue.stop();
        super.onDestroy();
    }



}
