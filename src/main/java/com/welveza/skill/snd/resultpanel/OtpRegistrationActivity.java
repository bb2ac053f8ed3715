/*
 * Runs the first-launch mobile-number registration and OTP check before handing off to
 * LoginCombineActivity. onCreate sets shared connection values in CommanVar, then either forwards
 * at once when a number is already saved in preferences, or shows a form whose single EditText
 * first takes a 10-digit mobile number and then, after the server answers OTP_SENT, a 5-digit
 * code. Both steps POST to the same PHP script through one lazily created Volley queue, with one
 * manual retry on timeout or server error. An SMS receiver registered between onResume and onPause
 * can fill in the code, and a countdown shows how long to wait for it.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsMessage;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.Connection.ConnectionDetector;
import com.welveza.skill.snd.Connection.ConnectivityReceiver;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Also receives connectivity changes once onResume registers it with MyApplication, so it can warn
 * when the device goes offline.
 */
public class OtpRegistrationActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener{

    /**
     * Filled in onCreate from the default display; its pixel width and height go into both request
     * bodies.
     */
    private DisplayMetrics metrics;
    private Activity activity;
    private ImageView img;
    private EditText etv_mobileno;
    private TextView tvLoginmsg,tv_countDownTimer,tv_otpMsg;
    private Button verify_button,validate_button;

    /**
     * Sent as the "isFirst" parameter; set to "1" only when the user answers YES in confirm, and
     * put back to "0" by NO or by an OTP_SENT reply.
     */
    private String isFirst = "0";
    /**
     * Allows one manual resend of the validate request; cleared before that resend and set again
     * by any response or by the second failure.
     */
    private boolean retryRequestFlag = true;
    /**
     * Same one-resend guard as retryRequestFlag, but for the OTP verify request.
     */
    private boolean retryRequestFlagVerify = true;

    private SmsReceiver smsReceiver;
    /**
     * Holds the number the server accepted, because the EditText is cleared and reused for the
     * OTP; verify sends it as "mobno1" and success saves it as the user's number.
     */
    private  String mobileNumberTemp;
    /**
     * Created on first use by getRequestQueue and stopped and released in onDestroy.
     */
    private RequestQueue requestQueue;

    // accepts digits only; rejects the whole input otherwise
    InputFilter filter = new InputFilter() {
        // Returning "" drops the whole inserted text and returning null keeps it as typed, so
        // pasting "12a4" inserts nothing while "1234" goes in unchanged.
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            for (int i = start; i < end; i++) {
                Pattern ps = Pattern.compile("[1234567890]*");
                if (!ps.matcher(String.valueOf(source.charAt(i))).matches()) {
                    return "";
                }
            }
            return null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Puts the app type into the shared parameter map held by CommanVar.
        CommanVar.commonParameters.put("appType", "ONLINE_WALLET");

        //stop download service
        if (isMyServiceRunning(DownloadService.class)) {
            stopService(new Intent(activity, DownloadService.class));
        }

        CommanVar.isEmulator = CommanFunctions.isEmulator();

        Configuration config = new Configuration();
        getApplicationContext().getResources().updateConfiguration(config, null);

        if ("LIVE".equalsIgnoreCase("LOC")) {


            CommanVar.connectionIP = "http://172.20.5.18";
            CommanVar.connectionIP_84 = "http://172.20.5.18";
            CommanVar.mainFolder = "myportal";
            CommanVar.phpMainPath = "/androidpos/" + CommanVar.mainFolder;

        } else if ("LIVE".equalsIgnoreCase("LIVE")) {

            // The server address can be overridden through the "server.url" system property;
            // without it the built-in default is used.
            CommanVar.connectionIP = System.getProperty("server.url", "http://203.0.113.10:4000");
            CommanVar.mainFolder = "Piyango";
            CommanVar.phpMainPath = "/androidpos/" + CommanVar.mainFolder;
            CommanVar.connection_type="LIVE";

        }

        // Must run before the check below: it loads the saved number into CommanVar.mobileNumber,
        // or sets it to "" so isEmpty() has a non-null value.
        getUSerPref();

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        CommanVar.appVersionName = "3.4.2";
        CommanVar.appVersionCode =String.valueOf(340);


        // ANDROID_ID is sent as "deviceId" in both the validate and the verify request.
        CommanVar.deviceID = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // A saved number skips the form; openLoginPage finishes this activity, so the layout is
        // never set in that case.
        if(!CommanVar.mobileNumber.isEmpty()){
            openLoginPage();
        }else {
            setContentView(R.layout.activity_otp_registration2);


            CommanFunctions.requestPermission(this);
            img= (ImageView) findViewById(R.id.img);
            final RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_layout);
            final EditText et_dummy = (EditText) findViewById(R.id.et_dummy);
            TextView txt = (TextView) findViewById(R.id.tv_version);
            tv_countDownTimer= (TextView) findViewById(R.id.tv_countDownTimer);
            tv_otpMsg= (TextView) findViewById(R.id.tv_otpMsg);
            // Tapping the background moves focus to a hidden dummy field and hides the keyboard;
            // returning false lets the touch carry on to other handlers.
            layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    et_dummy.requestFocus();
                    InputMethodManager imm = (InputMethodManager)
                            v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return false;
                }
            });
            getControlRef();
            // The form starts in mobile-number mode: validate shown, digits only, at most 10
            // characters.
            validate_button.setVisibility(View.VISIBLE);
            etv_mobileno.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(10)});

            validate_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The " 1" suffix makes this offline message differ from the one the verify
                    // button shows.
                    if (noConnection()) {
                        tvLoginmsg.setText(getResources()
                                .getString(R.string.txt_no_network_available)+" 1");
                    } else {
                        if (loginValidate()) {
                            tvLoginmsg.setText("");
                            validateMobileRequest();
                        }
                    }

                }
            });

            verify_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (noConnection()) {
                        tvLoginmsg.setText(getResources()
                                .getString(R.string.txt_no_network_available));
                    } else {
                        tvLoginmsg.setText("");
                        // In OTP mode the field must hold exactly 5 characters; the input filter
                        // has already limited them to digits.
                        if(!(etv_mobileno.getText().toString().length()==5)){
                            etv_mobileno.setError(getResources()
                                    .getString(R.string.txt_require_otp));
                            etv_mobileno.requestFocus();
                            return;
                        }else{
                            // The request goes out only when a number was stored from a validate
                            // response.
                            if(!mobileNumberTemp.equals(""))
                                verifyMobileRequest();
                        }
                        // The countdown and hint are hidden whether or not a request was sent.
                        tv_countDownTimer.setVisibility(View.GONE);
                        tv_otpMsg.setVisibility(View.GONE);
                    }

                }
            });
        }

    }


    /**
     * Scans every running service reported by ActivityManager and compares class names, so
     * onCreate can stop DownloadService only when it is running.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * method use for to validate mobile number
     */
    private void validateMobileRequest() {
        // ConnectionDetector gives a second check that shows a dialog here, besides the
        // ConnectivityReceiver check the click handler makes.
        ConnectionDetector conn=new ConnectionDetector(activity);
        if(!conn.isConnectingToInternet()){
            CommanFunctions.showDialog("Please check internet connectivity",activity, "Message",false);
            return;
        }

        // The verify request posts to this same script; the parameter names tell the two calls
        // apart.
        final String url = CommanVar.connectionIP + CommanVar.phpMainPath + "/sendOTP_AndroidWallet.php";
        if (CommanVar.debugFlag)System.out.println("VALIDATE  Url :" + url);
        final ProgressDialog dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        final StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (CommanVar.debugFlag)System.out.println("VALIDATE  response :" + response);
                // Any response, good or bad, re-arms the single retry for the next attempt.
                retryRequestFlag = true;

                CommanFunctions.closeProgressDialog(dialog, activity);
                if (!ErrorHandler.checkResponseError(response,OtpRegistrationActivity.this,"")) {
                    // Read before any branch changes the field, so it still holds the number that
                    // was sent.
                    mobileNumberTemp = etv_mobileno.getText().toString();
                    // Neither "already_registered:" nor "OTP_SENT" contains "already:", so the
                    // branch order does not change the result; the text after the marker becomes
                    // the confirm dialog's message.
                    if(response.contains("already:")){
                        String msg[] = response.split("already:");
                        confirm(msg[1]);
                        verify_button.setVisibility(View.GONE);
                        validate_button.setVisibility(View.VISIBLE);
                        etv_mobileno.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(10)});
                        CommanVar.mobileNumber ="";
                    }else if(response.contains("already_registered:")){
                        CommanVar.mobileNumber = mobileNumberTemp;
                        saveLoginPref();
                        String msg[] = response.split("already_registered:");
                        verify_button.setVisibility(View.GONE);
                        validate_button.setVisibility(View.VISIBLE);
                        etv_mobileno.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(10)});
                        etv_mobileno.setText("");

                        openLoginPage();
                    }else if(response.contains("OTP_SENT")){
                        etv_mobileno.setText("");
                        etv_mobileno.setHint(R.string.et_mobilenumber_verify);
                        verify_button.setVisibility(View.VISIBLE);
                        validate_button.setVisibility(View.GONE);
                        etv_mobileno.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(5)});

                        // Counts down 20 s in 1 s ticks; GetTimer writes the seconds left into
                        // tv_countDownTimer.
                        GetTimer counter = new GetTimer(20000, 1000);
                        tv_countDownTimer.setVisibility(View.VISIBLE);
                        counter.start();
                        tv_otpMsg.setText(getResources().getString(R.string.txt_verify_mobile_no));
                        tv_otpMsg.setVisibility(View.VISIBLE);
                        // Once the forced resend from confirm is accepted, later validate requests
                        // go out with "isFirst" as "0" again.
                        if (isFirst.equals("1")) {
                            isFirst = "0";
                        }
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (activity != null) {
                    // The first timeout or server error resends silently; a second one in a row
                    // shows a toast and re-arms the flag. For example, timeout then timeout gives
                    // one resend and then error_connectionError.
                    if (error instanceof TimeoutError || error instanceof ServerError) {
                        if (retryRequestFlag) {
                            retryRequestFlag = false;
                            validateMobileRequest();
                        } else {
                            retryRequestFlag = true;
                            Toast.makeText(activity, activity.getString(error instanceof ServerError ? R.string.error_ServerError : R.string.error_connectionError), Toast.LENGTH_LONG).show();
                        }
                    } else if (error instanceof NoConnectionError) {

                        Toast.makeText(activity, activity.getString(R.string.error_connectionError), Toast.LENGTH_LONG).show();

                    } else if (error instanceof AuthFailureError) {

                        Toast.makeText(activity, activity.getString(R.string.error_AuthFailureError), Toast.LENGTH_LONG).show();

                    } else if (error instanceof ServerError) {

                        Toast.makeText(activity, activity.getString(R.string.error_ServerError), Toast.LENGTH_LONG).show();

                    } else if (error instanceof NetworkError) {

                        Toast.makeText(activity, activity.getString(R.string.error_NetworkError), Toast.LENGTH_LONG).show();

                    } else if (error instanceof ParseError) {

                        Toast.makeText(activity, activity.getString(R.string.error_ParseError), Toast.LENGTH_LONG).show();

                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the POST body, so "mobno" is the field's text
                // at send time, including on the resend from confirm.
                Map<String, String> params = new HashMap<String, String>();

                params.put("mobno", etv_mobileno.getText().toString().trim());
                params.put("deviceId", CommanVar.deviceID);
                params.put("appversioncode", CommanVar.appVersionCode);
                params.put("appversionname", CommanVar.appVersionName);
                // "1" here only after the user confirmed in the already-used dialog.
                params.put("isFirst", isFirst);
                params.put("devicewidth", String.valueOf(metrics.widthPixels));
                params.put("deviceheight", String.valueOf(metrics.heightPixels));
                params.put("serial_number",""+Build.SERIAL);
                params.put("device_hardware",""+Build.HARDWARE);
                params.put("device_brand",""+Build.BRAND);
                params.put("product",""+Build.PRODUCT);
                params.put("manufacture",""+Build.MANUFACTURER);
                params.put("version_sdk",""+Build.VERSION.SDK_INT);
                params.put("version_release",Build.VERSION.RELEASE);

                if (CommanVar.debugFlag)System.out.println("VALIDATE params:" + params.toString());
                return params;
            }
        };
        final RequestQueue queue = getRequestQueue();
        // 20 s timeout and zero Volley retries, so the only resend is the manual one in the error
        // listener.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * method use for to verify the OTP sent to the mobile number
     */
    private void verifyMobileRequest() {
        ConnectionDetector conn=new ConnectionDetector(activity);
        if(!conn.isConnectingToInternet()){
            CommanFunctions.showDialog("Please check internet connectivity",activity, "Message",false);
            return;
        }
        // Same endpoint as validateMobileRequest; this call sends "mobno1" and "otp" instead of
        // "mobno".
        final String url = CommanVar.connectionIP + CommanVar.phpMainPath + "/sendOTP_AndroidWallet.php";
        if (CommanVar.debugFlag)System.out.println("VERIFY  Url :" + url);
        final ProgressDialog dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        final StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (CommanVar.debugFlag)System.out.println("VERIFY  response :" + response);
                // Re-arms the single verify retry whenever any response arrives.
                retryRequestFlagVerify = true;

                CommanFunctions.closeProgressDialog(dialog, activity);
                if (!ErrorHandler.checkResponseError(response,OtpRegistrationActivity.this,"")) {
                    // Only a body containing ":SUCCESS:" completes registration; any other reply
                    // that passes checkResponseError leaves the form as it is.
                    if(response.contains(":SUCCESS:")){

                        CommanVar.mobileNumber = mobileNumberTemp;
                        saveLoginPref();

                        etv_mobileno.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(10)});
                        etv_mobileno.setText("");
                        etv_mobileno.setHint(R.string.et_mobilenumber);
                        verify_button.setVisibility(View.GONE);
                        validate_button.setVisibility(View.VISIBLE);
                        // Marks a fresh registration in CommanVar before the hand-off to the login
                        // screen.
                        CommanVar.isFirstTime = true;
                        openLoginPage();

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (activity != null) {
                    if (error instanceof TimeoutError || error instanceof ServerError) {
                        // Same one-silent-resend rule as validateMobileRequest, using
                        // retryRequestFlagVerify.
                        if (retryRequestFlagVerify) {
                            retryRequestFlagVerify = false;
                            verifyMobileRequest();
                        } else {
                            retryRequestFlagVerify = true;
                            Toast.makeText(activity, activity.getString(error instanceof ServerError ? R.string.error_ServerError : R.string.error_connectionError), Toast.LENGTH_LONG).show();
                        }
                    } else if (error instanceof NoConnectionError) {

                        Toast.makeText(activity, activity.getString(R.string.error_connectionError), Toast.LENGTH_LONG).show();

                    } else if (error instanceof AuthFailureError) {

                        Toast.makeText(activity, activity.getString(R.string.error_AuthFailureError), Toast.LENGTH_LONG).show();

                    } else if (error instanceof ServerError) {

                        Toast.makeText(activity, activity.getString(R.string.error_ServerError), Toast.LENGTH_LONG).show();

                    } else if (error instanceof NetworkError) {

                        Toast.makeText(activity, activity.getString(R.string.error_NetworkError), Toast.LENGTH_LONG).show();

                    } else if (error instanceof ParseError) {

                        Toast.makeText(activity, activity.getString(R.string.error_ParseError), Toast.LENGTH_LONG).show();

                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                // The number comes from mobileNumberTemp, because the field now holds the OTP.
                params.put("mobno1", mobileNumberTemp);
                params.put("deviceId", CommanVar.deviceID);
                params.put("appversioncode", CommanVar.appVersionCode);
                params.put("appversionname", CommanVar.appVersionName);
                params.put("otp", etv_mobileno.getText().toString().trim());
                params.put("devicewidth", String.valueOf(metrics.widthPixels));
                params.put("deviceheight", String.valueOf(metrics.heightPixels));
                params.put("device_hardware",""+Build.HARDWARE);
                params.put("manufacture",""+Build.MANUFACTURER);
                params.put("version_sdk",""+Build.VERSION.SDK_INT);
                params.put("version_release",Build.VERSION.RELEASE);

                if (CommanVar.debugFlag)System.out.println("VERIFY params:" + params.toString());
                return params;
            }
        };
        final RequestQueue queue = getRequestQueue();
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Asks the user whether to continue with the already used mobile number.
     *
     * @param msg message shown in the dialog
     */
    public void confirm(String msg) {
        final Dialog dialog = new Dialog(OtpRegistrationActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_dialog);
        // Not cancelable, so it closes only through YES or NO.
        dialog.setCancelable(false);

        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.txt_warning));
        TextView tv_contecnt = (TextView) dialog.findViewById(R.id.tv_content);
        tv_contecnt.setText(msg);
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        btn_ok.setText(getResources().getString(R.string.txt_YES));
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // YES resends the validate request with "isFirst" as "1", using the number still
                // in the field.
                isFirst = "1";
                validateMobileRequest();
            }
        });
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btn_cancel.setText(getResources().getString(R.string.txt_NO));
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // NO sends nothing; the form stays in mobile-number mode.
                isFirst ="0";

            }
        });
        dialog.show();
    }


    /**
     * Stores CommanVar.mobileNumber under "user_mobile"; getUSerPref reads it back on the next
     * launch so the form is skipped.
     */
    private void saveLoginPref() {
        SharedPreferences settings = getBaseContext().getSharedPreferences(CommanVar.PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("user_mobile", CommanVar.mobileNumber);
        editor.apply();
    }

    /**
     * Falls back to "" when the key is absent, so CommanVar.mobileNumber is never left unset here.
     */
    private void getUSerPref() {
        SharedPreferences settings = getBaseContext().getSharedPreferences(CommanVar.PREFS_NAME, MODE_PRIVATE);
        if (settings.contains("user_mobile")) {
            CommanVar.mobileNumber = settings.getString("user_mobile", "");
        } else {
            CommanVar.mobileNumber = "";
        }
    }



    /**
     * Undoes what onResume registered: the connectivity listener and the SMS receiver.
     */
    @Override
    public void onPause() {
        super.onPause();
        MyApplication.getInstance().setConnectivityListener(null);
        unregisterReceiver(smsReceiver);
    }

    /**
     * Created once per activity and shared by both requests; onDestroy sets it back to null.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(activity);
        }
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Only the seconds field reaches the screen; onFinish switches the hint to the "failed to
     * detect SMS" text.
     */
    private class GetTimer extends CountDownTimer {
        int hour = 0, min = 0, sec = 0;
        String minStr = null, secStr = null, houStr = null;

        public GetTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onTick(long l) {
            // l is milliseconds left; for l = 19000 this gives sec 19 and shows "19", and for l =
            // 5000 it shows "05".
            sec = (int) (l) / 1000;
            min = sec / 60;
            hour = min / 60;
            min = min % 60;
            sec = sec % 60;
            if (hour < 10)
                houStr = 0 + "" + hour;
            else
                houStr = hour + "";
            if (min < 10)
                minStr = 0 + "" + min;
            else
                minStr = min + "";
            if (sec < 10)
                secStr = 0 + "" + sec;
            else
                secStr = sec + "";
            // The hour and minute strings are worked out but not shown; a 20 s countdown never
            // reaches a minute.
            tv_countDownTimer.setText(secStr);

        }

        /**
         * If the SMS arrived earlier the hint is already hidden; this still changes its text.
         */
        @Override
        public void onFinish() {
            tv_countDownTimer.setVisibility(View.GONE);
            tv_otpMsg.setText(getResources().getString(R.string.txt_fail_to_detect_sms));

        }
    }


    private boolean noConnection() {
        return !ConnectivityReceiver.isConnected();
    }

    private void getControlRef() {
        this.verify_button = (Button) findViewById(R.id.verify_button);
        this.validate_button = (Button) findViewById(R.id.validate_button);
        this.etv_mobileno = (EditText) findViewById(R.id.etv_mobileno);
        this.tvLoginmsg = (TextView) findViewById(R.id.tv_loginmsg);
    }

    /**
     * The empty check applies only in mobile-number mode; after it, anything other than exactly 10
     * characters fails. For example, "98765" fails the second check.
     */
    public boolean loginValidate() {
        if (validate_button.getVisibility()==View.VISIBLE &&etv_mobileno.getText().toString().equals("")) {
            etv_mobileno.setError(getResources()
                    .getString(R.string.txt_mob_no_blank));
            etv_mobileno.requestFocus();
            return false;
        }
        if (!(etv_mobileno.getText().toString().length() == 10)) {
            etv_mobileno.setError(getResources()
                    .getString(R.string.txt_require_mob_no));
            etv_mobileno.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            smsReceiver = new SmsReceiver();

            IntentFilter smsFilter = new IntentFilter();
            smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
            // Requiring BROADCAST_SMS means only a sender holding that permission can deliver
            // SMS_RECEIVED to this receiver.
            registerReceiver(smsReceiver, smsFilter, android.Manifest.permission.BROADCAST_SMS, null);
            MyApplication.getInstance().setConnectivityListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the offline change shows anything; coming back online is ignored.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            showSnack();
        }
    }

    private void showSnack() {
        // Needs the rl_layout view, which exists only when the form layout was set.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.rl_layout), "You seem to be offline.\nCheck your Internet Settings.", Snackbar.LENGTH_LONG);
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }


    /**
     * REORDER_TO_FRONT reuses a LoginCombineActivity that is already in the task; the "fragment"
     * extra is "MAIN".
     */
    private void openLoginPage(){

        Intent intent = new Intent(activity, LoginCombineActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("fragment", "MAIN");
        startActivity(intent);
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        // Finishing here keeps Back from returning to registration; when called from onCreate,
        // onResume and onPause never run, so no receiver is registered.
        finish();
    }


    /**
     * Fills in the OTP from an incoming SMS whose sender matches one of the three names below,
     * compared without case.
     */
    public class SmsReceiver extends  BroadcastReceiver{

        private final String TAG = "otp reg";
        String SMS_ORIGIN="STPLON";
        String SMS_ORIGIN_1="HP-STPLON";
        String SMS_ORIGIN_2="BT-STPLON";



        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras();
            if (data == null) {
                return;
            }
            try {
                // The "pdus" extra holds one raw byte array per message part; each is decoded and
                // checked on its own.
                Object[] pdus = (Object[]) data.get("pdus");
                if (null != pdus) {
                    final SmsMessage[] messages = new SmsMessage[pdus.length];
                    for (int i = 0; i < pdus.length; i++) {
                        // From API 23 the decoder is given the "format" extra; older versions use
                        // the one-argument createFromPdu.
                        if(Build.VERSION.SDK_INT>=23) {
                            String format = data.getString("format");

                            messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i],format);

                        }else {

                            messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        }
                        String origin = messages[i].getDisplayOriginatingAddress();
                        String message = messages[i].getDisplayMessageBody();

                        if (origin.toLowerCase().contains(SMS_ORIGIN.toLowerCase())||origin.toLowerCase().contains(SMS_ORIGIN_1.toLowerCase())||origin.toLowerCase().contains(SMS_ORIGIN_2.toLowerCase())) {
                            String verificationCode=getVerificationCode(message);
                            // Fills the field only in OTP mode and only while it is empty, so a
                            // code the user is typing is not overwritten.
                            if(verify_button.getVisibility() == View.VISIBLE && etv_mobileno.getText().toString().isEmpty()) {
                                etv_mobileno.setText(verificationCode);
                                tv_otpMsg.setVisibility(View.GONE);
                                tv_countDownTimer.setVisibility(View.GONE);
                            }

                        }
                    }
                }
            } catch (Exception e) {
                // Failures while decoding or extracting are only logged; the field stays
                // unchanged.
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }

        // the code is the 5 characters following ": " in the message body
        private String getVerificationCode(String message) {
            String code = null;
            int index = message.indexOf(":");

            if (index != -1) {
                // Skips the colon and the character after it, so "Your code: 48213 ..." gives
                // "48213"; with no colon the result is null.
                int start = index + 2;
                int length = 5;
                // A body with fewer than 5 characters after that point throws
                // StringIndexOutOfBoundsException, which onReceive's catch logs.
                code = message.substring(start, start + length);
                return code;
            }
            return code;
        }

    }



}
