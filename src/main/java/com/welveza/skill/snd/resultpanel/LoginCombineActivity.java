/*
 * Runs the login screen: it sets the shared CommanVar state for brand, login type and server
 * paths, fills the brand spinner and the row of government logos, and restores remembered
 * credentials from the CPOS_STORAGE preferences. A login tap checks the form, saves or clears the
 * remembered values and checks the fine-location permission. It then sends two chained Volley
 * POSTs to index.php: checkAuth sends the hashed password and reads a salt from the decrypted
 * reply, and UserLoginTask sends that hash joined with the salt, plus device details, before
 * passing the decrypted reply to DownLoadGamesData. mAuthTask stops a second login from starting
 * while one is in flight, and failed replies feed a rolling history of usernames that can switch
 * the task sent to the server to "block". All requests share one queue, created on first use and
 * stopped in onDestroy.
 */
package com.welveza.skill.snd.resultpanel;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.welveza.skill.snd.Common.AESEncrypt;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.DownLoadGamesData;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.InputFilterAlphaNumeric;
import com.welveza.skill.snd.Common.JNIClass;
import com.welveza.skill.snd.Common.OnlineWalletLogin;
import com.welveza.skill.snd.util.TamperCheck;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for most of its own controls, so the buttons wired in
 * onCreate all go through the single onClick switch on view id; btn_change_num and the dialogs use
 * their own anonymous listeners instead.
 */
public class LoginCombineActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes passed to ActivityCompat.requestPermissions; onRequestPermissionsResult
     * switches on these same values, so the two must stay distinct.
     */
    private final int MY_PERMISSIONS_CAMERA_CODE = 1;
    private final int MY_PERMISSIONS_GPS_CODE = 2;
    /**
     * Public so that code holding this activity can read or fill the password field; the field is
     * also read again inside each request's getParams when the request is built.
     */
    public EditText mEtPassword;
    /**
     * Only ProviderAvailable writes this flag, from the GPS provider state at the moment of that
     * call.
     */
    public boolean isGPSEnabled = false;
    /**
     * Comma-separated logo keys; getUSerPref fills it before getGovtLogo splits it into one image
     * per entry.
     */
    public String govtListStr = "";
    private Activity activity;
    private Button btn_login_dialog;
    private TextView tv_change_pass, tvTermsAndCondition, tvAppVersion;
    private Button login_username, login_paycard, btn_forget_pin, btn_LoginasGuest, btn_change_num;
    private TextView mEtLogin, forget_pass;
    private CheckBox checkbox_remember, checkbox_terms;
    private LinearLayout linear_layout_remember;
    private ImageButton btn_scan;
    private Button btn_check_num;
    private ArrayAdapter adapter;
    private String selectedCustomerInfo;
    private Spinner spinner_account_type;
    private TextInputLayout textInputLayout_password, textInputLayout_username;
    private View login_username_line, login_paycard_line;
    private Spinner spinner_brand;
    private SharedPreferences sharedpreferences;
    private ArrayAdapter brandAdapter;
    /**
     * Task value sent in the "task" parameter of each login request. It starts as "verify", and
     * the failure handlers set it to "block" after three equal usernames in a row; nothing in this
     * class sets it back.
     */
    private String taskflag;
    /**
     * Count of failed logins recorded in loginArray, and also the next free index;
     * makeRoomForAttempt keeps it below the array length before each write.
     */
    private int loginattempt;
    /**
     * Rolling history of usernames from failed replies, sized to 50 in onCreate; only the last
     * three entries are compared.
     */
    private String[] loginArray;
    private ArrayList<String> accountList;
    /**
     * App integrity values from TamperCheck; they go into the JNI input and are sent as param53
     * and param55. They stay empty if the check throws in onCreate.
     */
    private String loginAppID1 = "", loginAppID2 = "";
    /**
     * Set while a login request is in flight and cleared in each success or error callback;
     * attemptLogin returns at once while it is true.
     */
    private boolean mAuthTask = false;
    /**
     * Holds the "fragment" extra of the starting intent; it is null when the extra is absent.
     */
    private String callingLoc = "";
    /**
     * Name of the preferences file that holds the remember-me values and the terms flag.
     */
    private String MyPREFERENCES = "CPOS_STORAGE";
    /**
     * Built on first use by getRequestQueue and stopped and nulled in onDestroy, so every request
     * in between shares one queue.
     */
    private RequestQueue requestQueue;

    /**
     * Setup order matters here: getControlRef must run before enableSelf, which uses the
     * sharedpreferences field it sets, and getUSerPref must run before getGovtLogo, which splits
     * govtListStr.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws when
        // the title bar is removed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_combine);
        activity = this;
        getControlRef();
        getUSerPref();

        // Shows the password information alert only while the shared isFirstTime flag is set.
        if (CommanVar.isFirstTime)
            CommanFunctions.showAlertMsgCtx(activity.getResources().getString(R.string.txt_message), activity, "Password Information");
        // These globals are set before setCommonParameters runs, so any common parameter built
        // from CommanVar sees the operator flag and the T3 / MUMBAI brand.
        CommanVar.isoperator = true;
        CommanVar.brandcode = "T3";
        CommanVar.brandState = "MUMBAI";

        // Builds CommanVar.commonParameters, which the forgot-password request copies as the base
        // of its own parameter map.
        NavigationActivity.setCommonParameters();

        String tempAppVersionStr = "V " + CommanVar.appVersionName;
        if ("LIVE".equalsIgnoreCase("LOC")) {
            tempAppVersionStr = "(Local) " + tempAppVersionStr;
        }
        tvAppVersion.setText(tempAppVersionStr);

        // Both integrity values are computed before any login can start, because checkAuth and
        // UserLoginTask read them. Any exception is swallowed and both values stay as empty
        // strings.
        try {
            TamperCheck tamperCheck1 = new TamperCheck();
            loginAppID1 = tamperCheck1.returnFileCheckSum("LIVE", activity);
            loginAppID2 = tamperCheck1.validateAppSignature(activity);
            Log.i("aaaa53 -", loginAppID1);
            Log.i("aaaa55 -", loginAppID2);
        } catch (Exception ex) {
        }

        callingLoc = getIntent().getStringExtra("fragment");

        btn_login_dialog.setOnClickListener(this);
        login_username.setOnClickListener(this);
        login_paycard.setOnClickListener(this);
        btn_scan.setOnClickListener(this);
        btn_forget_pin.setOnClickListener(this);
        forget_pass.setOnClickListener(this);
        btn_check_num.setOnClickListener(this);
        btn_LoginasGuest.setOnClickListener(this);
        tv_change_pass.setOnClickListener(this);
        tvTermsAndCondition.setOnClickListener(this);

        // Resets the failure tracking for this activity instance: the task starts as "verify", no
        // attempts are recorded and the history holds 50 entries.
        taskflag = "verify";
        loginattempt = 0;
        loginArray = new String[50];
        accountList = new ArrayList<>();
        // The account spinner is bound to accountList, so items added to that list show up after
        // adapter.notifyDataSetChanged.
        adapter = new ArrayAdapter<String>(activity, R.layout.spinner_item_view, accountList);
        adapter.setDropDownViewResource(R.layout.simple_list_item_single_ch_big);
        spinner_account_type.setAdapter(adapter);

        ArrayList<String> list = new ArrayList<String>();
        // Each comma-separated entry of CommanVar.brandStr is trimmed and swapped through
        // getBrandName; for example "T3, CL" gives the spinner items "S4" and "S1".
        String brandList[] = CommanVar.brandStr.split(",");

        for (int i = 0; i < brandList.length; i++) {

            list.add(getBrandName(brandList[i].trim()));
        }
        brandAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item_view, list);

        brandAdapter.setDropDownViewResource(R.layout.simple_list_item_single_ch_small);
        spinner_brand.setAdapter(brandAdapter);

        spinner_account_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Items must look like "name - code": the part after the first '-' is trimmed and
                // stored as the retailer code, and an item with no '-' throws
                // ArrayIndexOutOfBoundsException.
                selectedCustomerInfo = spinner_account_type.getSelectedItem().toString();
                CommanVar.retailercode = selectedCustomerInfo.split("-")[1].trim();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Any brand choice, including the first selection the spinner reports after layout, hides
        // the number check and account spinner and shows the login button.
        spinner_brand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                btn_check_num.setVisibility(View.GONE);
                spinner_account_type.setVisibility(View.GONE);
                btn_login_dialog.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Starts the screen in mobile-number login mode, which also sets loginType and the self
        // server paths.
        enableSelf();

        getGovtLogo();
        // Switching back to the number field only reapplies the self-login mode; it clears nothing
        // else.
        btn_change_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enableSelf();
            }
        });

        // These run after enableSelf, so the change-number button stays hidden and the password
        // field stays visible whatever enableSelf changed.
        btn_change_num.setVisibility(View.GONE);
        mEtPassword.setVisibility(View.VISIBLE);
        textInputLayout_password.setVisibility(View.VISIBLE);
    }

    /**
     * Binds every view field and opens the CPOS_STORAGE preferences; it must run before any method
     * that touches these fields.
     */
    public void getControlRef() {

        login_username = (Button) findViewById(R.id.login_username);
        login_paycard = (Button) findViewById(R.id.login_paycard);
        btn_scan = (ImageButton) findViewById(R.id.btn_scan);
        mEtLogin = (TextView) findViewById(R.id.et_login_username);
        mEtPassword = (EditText) findViewById(R.id.et_login_pass);
        textInputLayout_password = (TextInputLayout) findViewById(R.id.textInputLayout_password);
        btn_check_num = (Button) findViewById(R.id.btn_check_num);
        spinner_account_type = (Spinner) findViewById(R.id.spinner_account_type);
        btn_forget_pin = (Button) findViewById(R.id.btn_forget_pin);
        forget_pass = (TextView) findViewById(R.id.forget_pass);
        btn_LoginasGuest = (Button) findViewById(R.id.btn_login_asguest);
        btn_login_dialog = (Button) findViewById(R.id.btn_login_dialog);
        textInputLayout_username = (TextInputLayout) findViewById(R.id.textInputLayout_username);
        login_paycard_line = findViewById(R.id.login_paycard_line);
        login_username_line = findViewById(R.id.login_username_line);
        btn_change_num = (Button) findViewById(R.id.btn_change_num);
        checkbox_remember = (CheckBox) findViewById(R.id.checkbox_remember);
        checkbox_terms = (CheckBox) findViewById(R.id.checkbox_terms);
        linear_layout_remember = (LinearLayout) findViewById(R.id.linear_layout_remember);
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        spinner_brand = (Spinner) findViewById(R.id.spinner_brand);
        tv_change_pass = (TextView) findViewById(R.id.tv_change_pass);
        tvAppVersion = (TextView) findViewById(R.id.tvAppVersion);
        tvTermsAndCondition = (TextView) findViewById(R.id.tv_termsAndCondition);

        // The bu code is a fixed literal here, so the cash-card tab and its underline are always
        // hidden.
        String defaultBuCode = "LIVE";

        if (defaultBuCode.equalsIgnoreCase("live")) {
            login_paycard.setVisibility(View.GONE);
            login_paycard_line.setVisibility(View.GONE);
        }
    }

    /**
     * Login-related branches stop with return when a check fails, so no request and no preference
     * write happens for an invalid form.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forget_pass:
                forgetPass();
                break;
            case R.id.btn_check_num:
                // The mobile number must be exactly 10 characters; any other length sets an error
                // on the field and stops.
                if (mEtLogin.getText().toString().length() != 10) {
                    mEtLogin.setError(getResources().getString(R.string.txt_valid_mob_no));
                    mEtLogin.requestFocus();
                    return;
                }
                setApplicationPath();
                break;
            case R.id.btn_login_dialog:


                // The password must be filled and the terms box ticked before anything is stored
                // or sent.
                if (TextUtils.isEmpty(mEtPassword.getText().toString())) {
                    mEtPassword.setError(getString(R.string.error_invalid_password));
                    mEtPassword.requestFocus();
                    return;
                } else if (!checkbox_terms.isChecked()) {
                    CommanFunctions.showDialog(getResources().getString(R.string.txt_terms_and_condition_agree), activity, getResources().getString(R.string.app_name), false);
                    return;

                } else {
                    // Remember-me stores the mobile number and raw password in CPOS_STORAGE;
                    // unticking it clears the whole file, terms flag included.
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    if (checkbox_remember.isChecked()) {
                        editor.putString("mobileno", mEtLogin.getText().toString());
                        editor.putString("cpos_password", mEtPassword.getText().toString());
                        editor.putBoolean("check", true);
                        editor.apply();
                    } else {
                        editor.clear();
                        editor.apply();
                    }
                    // This runs after the clear above, and the branch is only reached with the
                    // terms box ticked, so the terms flag is always written back.
                    if (checkbox_terms.isChecked()) {
                        editor.putBoolean("checkbox_terms", true);
                        editor.apply();
                    }
                    // The button always forces customer login, whichever tab was chosen before, so
                    // attemptLogin goes on to checkAuth.
                    CommanVar.loginType = "CUSTOMER_LOGIN";
                    CommanVar.isGuest = false;
                    attemptLogin();
                    break;
                }

            case R.id.btn_scan:
                //start scanning

                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    IntentIntegrator integrator = new IntentIntegrator(activity);
                    integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
                    integrator.initiateScan();
                } else {
                    requestPermissionCamera();
                }


                break;
            // Guest play first switches the globals and server paths to the guest set, then
            // fetches guest data through DownLoadGamesData.
            case R.id.btn_login_asguest:
                setApplicationPathGuestPlayer();
                new DownLoadGamesData(activity, false).getGuestPlayerData();

                break;


            case R.id.btn_forget_pin:
                Intent intent = new Intent(activity, FogetPinActivity.class);
                startActivity(intent);
                break;

            case R.id.login_paycard:
                enableCashcard();
                break;


            case R.id.login_username:
                enableSelf();
                break;

            // Request code 202 pairs with onActivityResult, which clears the password field when
            // that screen returns 201.
            case R.id.tv_change_pass:
                Intent mIntent = new Intent(activity, ChangePasswordActivity.class);
                startActivityForResult(mIntent, 202);
                break;

            case R.id.tv_termsAndCondition:
                Intent mIntentTnC = new Intent(activity, ActivityTermsCondition.class);
                startActivity(mIntentTnC);

                break;

        }
    }

    /**
     * brandState is set twice, and the later value "SmartLot" is the one that stays.
     */
    private void setApplicationPathGuestPlayer() {
        CommanVar.brandcode = "T3";
        CommanVar.brandState = "Mumbai";
        CommanVar.loginType = "GUEST";
        CommanVar.isGuest = true;
        CommanVar.brandState = "SmartLot";

        // Guest requests go under the guestplayer folder; for example, mainFolder "abc" gives
        // "/androidpos/abc/guestplayer/" and ".../guestplayer/online/".
        CommanVar.phpMainPath = "/androidpos/" + CommanVar.mainFolder + "/guestplayer/";
        CommanVar.phpNumGamePath = "/androidpos/" + CommanVar.mainFolder + "/guestplayer/" + "online/";
    }

    /**
     * Asks for confirmation in a dialog; only the OK button sends the reset request for the number
     * shown in the login field, and the dialog closes as soon as the request is queued.
     */
    public void forgetPass() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_dialog);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        tvTitle.setText(activity.getResources().getString(R.string.txt_forget_pass));
        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_content);
        tvContent.setText(activity.getResources().getString(R.string.txt_get_new_password));

        Button success = (Button) dialog.findViewById(R.id.btn_ok);
        dialog.show();
        success.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Brand globals are reset before the URL and the parameters are built, because
                // getParams reads them when the queue sends the request.
                CommanVar.brandcode = "T3";
                CommanVar.brandState = "MUMBAI";

                // The URL uses the current phpMainPath, so the reset goes to the self, cash-card
                // or guest folder, whichever mode was set last.
                String url = CommanVar.connectionIP + CommanVar.phpMainPath + "forget_password_new.php";

                Log.d("Forget URL : ", url);

                final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);

                StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.d("Forget Response", response);

                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                                // checkResponseError handles server error replies; a success
                                // message is shown only when the reply also contains "Success".
                                if (ErrorHandler.checkResponseError(response, activity, "")) {
                                    return;
                                }

                                if (response.contains("Success")) {
                                    CommanFunctions.showDialog("Password reset successfully. Kindly check your message box.", activity, "Password Changed", false);
                                }

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                                ErrorHandler.checkVolleyError(error, activity);
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {

                        // Starts from a copy of the common parameters, so the entries added next
                        // never change CommanVar.commonParameters itself.
                        Map<String, String> params = new HashMap<String, String>(CommanVar.commonParameters);

                        params.put("mobileno", mEtLogin.getText().toString());
                        params.put("brand", CommanVar.brandcode);
                        params.put("brandstate", CommanVar.brandState);

                        Log.d("Forget parameters : ", params.toString());

                        return params;
                    }
                };
                RequestQueue queue = getRequestQueue();
                // A 20000 ms timeout with zero retries means Volley sends the request once and
                // waits up to 20 s before calling the error listener.
                postRequest.setRetryPolicy(new DefaultRetryPolicy(
                        20000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                queue.add(postRequest);

                dialog.dismiss();
            }
        });

        Button cl = (Button) dialog.findViewById(R.id.btn_cancel);

        cl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Switches to mobile-number login. loginType is set before setApplicationPath, which reads it
     * to choose the self folder. The number field is filled from CommanVar.mobileNumber and
     * locked, and the remembered password, terms flag and remember flag are loaded back.
     */
    public void enableSelf() {
        CommanVar.loginType = "CUSTOMER_LOGIN";
        setApplicationPath();
        login_username.setEnabled(false);
        login_paycard.setEnabled(true);
        btn_scan.setVisibility(View.GONE);
        mEtLogin.setText(CommanVar.mobileNumber);
        mEtLogin.setEnabled(false);
        btn_check_num.setVisibility(View.GONE);
        spinner_account_type.setVisibility(View.GONE);
        btn_forget_pin.setVisibility(View.GONE);
        btn_login_dialog.setVisibility(View.VISIBLE);
        // Text input with password masking; the filters cap the password at 50 characters and pass
        // it through InputFilterAlphaNumeric.
        mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mEtPassword.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(50),
                new InputFilterAlphaNumeric()
        });

        // Mobile numbers are capped at 10 characters, the same length the number check requires.
        mEtLogin.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

        login_username_line.setVisibility(View.VISIBLE);
        login_paycard_line.setVisibility(View.INVISIBLE);
        btn_change_num.setVisibility(View.GONE);
        linear_layout_remember.setVisibility(View.VISIBLE);

        String num = sharedpreferences.getString("mobileno", "");
        Boolean remember = sharedpreferences.getBoolean("check", false);

        // Fills the password from the stored cpos_password, or with an empty string when
        // remember-me was never ticked.
        mEtPassword.setText(sharedpreferences.getString("cpos_password", ""));
        checkbox_terms.setChecked(sharedpreferences.getBoolean("checkbox_terms", false));
        checkbox_remember.setChecked(remember);
        mEtPassword.setVisibility(View.VISIBLE);
        textInputLayout_password.setVisibility(View.VISIBLE);
    }

    /**
     * Switches to cash-card login: loginType is set first so setApplicationPath picks the cashcard
     * folder, the scan button and forget-PIN button appear, and the password becomes a masked
     * numeric field.
     */
    public void enableCashcard() {
        CommanVar.loginType = "CASH_CARD_LOGIN";
        setApplicationPath();


        login_paycard.setEnabled(false);
        login_username.setEnabled(true);
        btn_scan.setVisibility(View.VISIBLE);
        // The field is cleared here but refilled at the end of this method with the stored
        // "mobileno" value, which may be an empty string.
        mEtLogin.setText("");
        mEtPassword.setText("");
        btn_check_num.setVisibility(View.GONE);
        spinner_account_type.setVisibility(View.GONE);

        btn_forget_pin.setVisibility(View.VISIBLE);
        btn_login_dialog.setVisibility(View.VISIBLE);
        mEtPassword.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(50)
        });
        mEtPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Cash card numbers may be up to 16 characters, so the 10-character limit of self mode is
        // replaced.
        mEtLogin.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});

        textInputLayout_username.setHint("Enter cash card number");
        login_username_line.setVisibility(View.INVISIBLE);
        login_paycard_line.setVisibility(View.VISIBLE);

        btn_change_num.setVisibility(View.GONE);

        String num = sharedpreferences.getString("mobileno", "");
        Boolean remember = sharedpreferences.getBoolean("check", false);
        checkbox_remember.setChecked(remember);
        mEtLogin.setText(num);

    }

    /**
     * Any loginType other than CUSTOMER_LOGIN, including "GUEST", selects the cashcard folder; for
     * example, mainFolder "abc" with CASH_CARD_LOGIN gives "/androidpos/abc/cashcard/".
     */
    private void setApplicationPath() {
        if (CommanVar.loginType.equalsIgnoreCase("CUSTOMER_LOGIN")) {
            CommanVar.phpMainPath = "/androidpos/" + CommanVar.mainFolder + "/self/";
            CommanVar.phpNumGamePath = "/androidpos/" + CommanVar.mainFolder + "/self/" + "online/";
        } else {

            CommanVar.phpMainPath = "/androidpos/" + CommanVar.mainFolder + "/cashcard/";
            CommanVar.phpNumGamePath = "/androidpos/" + CommanVar.mainFolder + "/cashcard/" + "online/";
        }

    }

    /**
     * Reads whether the GPS provider is enabled right now and stores it in isGPSEnabled; it also
     * stores the manager in locationManager.
     */
    public void ProviderAvailable() {
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        isGPSEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        Log.v("isGPSEnabled", "=" + isGPSEnabled);
    }

    protected LocationManager locationManager;

    /**
     * The title text is joined directly with the settings and not-enabled strings. The settings
     * button closes the dialog and opens the system location settings screen.
     */
    public void showSettingsAlert(String title) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_dialog);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        tvTitle.setText(title + getResources().getString(R.string.action_settings));
        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_content);
        tvContent.setText(title + getResources().getString(R.string.txt_not_enable));
        Button success = (Button) dialog.findViewById(R.id.btn_ok);
        success.setText(getResources().getString(R.string.action_settings));
        success.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivity(intent);
            }
        });
        Button cl = (Button) dialog.findViewById(R.id.btn_cancel);
        cl.setText(getResources().getString(R.string.txt_cancel));
        cl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Validates the login form and then gates the request on the fine-location permission. Without
     * the permission it asks for it, and onRequestPermissionsResult calls this method again once
     * it is granted.
     */
    public void attemptLogin() {
        // A login already in flight makes this call do nothing, so repeated taps do not queue
        // duplicate requests.
        if (mAuthTask) {
            return;
        }

        // Reset errors.
        mEtLogin.setError(null);
        mEtPassword.setError(null);

        // Store values at the time of the login attempt.
        String email = mEtLogin.getText().toString();
        String password = mEtPassword.getText().toString();
        boolean cancel = false;
        View focusView = null;

        // Check for a valid login id.
        if (TextUtils.isEmpty(email)) {
            mEtLogin.setError(getString(R.string.error_field_required));
            focusView = mEtLogin;
            cancel = true;
        } else if (TextUtils.isEmpty(password)) {
            mEtPassword.setError(getString(R.string.error_invalid_password));
            focusView = mEtPassword;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                // Only customer login goes on to the server from here; any other login type passes
                // validation and the permission check but sends nothing.
                if (CommanVar.loginType.equals("CUSTOMER_LOGIN")) {
                    // The paths are set again just before the request so that phpMainPath matches
                    // the self folder even if another mode changed it.
                    setApplicationPath();
                    checkAuth(email);
                }
            } else {
                requestPermissionLocation();
            }

        }

    }

    /**
     * Writes the typed login id into a brand-specific preferences file, for example
     * "T3_Mumbai_CUSER", and the logo list into the "_CUSER" file that getUSerPref reads.
     */
    public void saveLoginPref() {
        SharedPreferences sp = getBaseContext().getSharedPreferences(CommanVar.brandcode + "_" + CommanVar.brandState + "" + "_CUSER", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("user_id", mEtLogin.getText().toString());
        Log.d("saveLoginPref", govtListStr);

        editor.apply();



        SharedPreferences spMain = getBaseContext().getSharedPreferences(""+ "_CUSER", MODE_PRIVATE);
        SharedPreferences.Editor editorMain = spMain.edit();

        editorMain.putString("govtLogo", govtListStr);

        editorMain.apply();
    }

    /**
     * Reads the logo list saved by saveLoginPref; when nothing is stored, the default of seven
     * state names is used.
     */
    private void getUSerPref() {
        SharedPreferences spMain = getBaseContext().getSharedPreferences(""+ "_CUSER", MODE_PRIVATE);
        govtListStr = spMain.getString("govtLogo","goa,maharashtra,sikkim,mizoram,nagaland,arunachal,bodoland");
        Log.d("getUSerPref", govtListStr);
    }

    // First login step: verifies the credentials and fetches the salt for the second step
    public void checkAuth(final String mUsername) {

        // Step one of the login. Brand globals are set before the request is built because
        // getParams reads them when the queue sends it.
        CommanVar.brandcode = "T3";
        CommanVar.brandState = "Mumbai";
        mAuthTask = true;
        // The JNI input joins the trimmed login id, step digit "1" and both app integrity values;
        // for example "0123456789" with IDs "A" and "B" gives "01234567891AB". Its result is sent
        // as param51.
        String task1 = mEtLogin.getText().toString().trim();
        String task2 = "1";
        String task3 = loginAppID1;
        String task4 = loginAppID2;
        String task = task1 + task2 + task3 + task4;

        String udid = JNIClass.runJni(task);

        // Both login steps post to the same index.php; param5 ("1" or "2") tells the server which
        // step is being sent.
        String url = CommanVar.connectionIP + CommanVar.phpMainPath + "index.php";
        if (CommanVar.debugFlag)
            System.out.println("Volley request: " + url);

        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // The flag is cleared before the reply is checked, so a later tap can
                        // start a new attempt even when this reply is an error.
                        mAuthTask = false;
                        CommanFunctions.closeProgressDialog(progressDialog, activity);
                        if (ErrorHandler.checkResponseError(response, activity, "")) {
                            return;
                        }

                        // A reply containing "Error" is recorded as a failed attempt. When the
                        // last three recorded usernames are equal, ignoring case, taskflag becomes
                        // "block" and is sent with every later request.
                        if (response.contains("Error")) {
                            makeRoomForAttempt();
                            loginArray[loginattempt] = mUsername;
                            loginattempt++;
                            if (loginattempt >= 3) {
                                String lastLogin = loginArray[loginattempt - 1];
                                if (!lastLogin.equalsIgnoreCase(loginArray[loginattempt - 2]) || !lastLogin.equalsIgnoreCase(loginArray[loginattempt - 3])) {
                                } else {
                                    taskflag = "block";
                                }
                            }
                        } else {

                            try {
                                // Successful replies are AES-CFB8 encrypted; the decrypted text
                                // must be a JSON array whose first object holds "salt".
                                String sResponse = AESEncrypt.decryptCFB8(response);
                                JSONArray jsonArray = new JSONArray(sResponse);
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                final String salt = jsonObject.getString("salt");
                                // MinCurrentBal falls back to 50 when the reply has no such field.
                                CommanVar.MinCurrentBal = jsonObject.optDouble("MinCurrentBal", 50);

                                if (salt != null) {
                                    // Step two starts only from this callback, because it needs
                                    // the salt that this reply carries.
                                    UserLoginTask(salt);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                CommanFunctions.showDialog("Please try again", activity, getString(R.string.txt_User_Message), false);
                            }

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        mAuthTask = false;
                        ErrorHandler.checkVolleyError(error, activity);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                // param5 "1" marks step one; the password is sent only as the getSHA256 hash of
                // the field text.
                params.put("param5", "1");
                params.put("mobileno", mEtLogin.getText().toString().trim());
                params.put("param9", CommanFunctions.getSHA256(mEtPassword.getText().toString()));//Password hashed
                // Sends "verify" normally, or "block" once three equal usernames in a row have
                // failed.
                params.put("task", taskflag);
                params.put("param53", loginAppID1);
                params.put("param55", loginAppID2);
                params.put("param51", udid);
                params.put("brand", CommanVar.brandcode);
                params.put("brandstate", CommanVar.brandState);
                params.put("phpnetwork", CommanVar.connection_type);
                params.put("appversioncode", CommanVar.appVersionCode);
                params.put("appversionname", CommanVar.appVersionName);
                params.put("devicedate", DateTimeFormat.getDeviceDate());
                params.put("devicetime", DateTimeFormat.getDeviceTime());

                params.put("device_id", CommanVar.deviceID);
                params.put("userType", CommanVar.loginType);

                if (CommanVar.debugFlag)
                    System.out.println("Volley post Variables:" + params);

                return params;
            }
        };
        RequestQueue queue = getRequestQueue();
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(postRequest);
    }

    //CASH CARD LOGIN
    public void checkAuthCashCard(final String mUsername) {
        // Cash-card variant of step one: one request that sends the card number as param6 and the
        // AES-encrypted password, and on success hands the decrypted reply straight to
        // DownLoadGamesData.
        mAuthTask = true;

        // Same JNI input shape as in checkAuth, with step digit "1"; its result is sent as
        // param51.
        String task1 = mEtLogin.getText().toString().trim();
        String task2 = "1";
        String task3 = loginAppID1;
        String task4 = loginAppID2;
        String task = task1 + task2 + task3 + task4;

        String udid = JNIClass.runJni(task);

        CommanVar.brandcode = "T3";
        CommanVar.brandState = "Mumbai";

        String url = CommanVar.connectionIP + CommanVar.phpMainPath + "index.php";
        Log.e("url", url);
        if (CommanVar.debugFlag)
            System.out.println("CashCard request: " + url);

        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        mAuthTask = false;
                        if (CommanVar.debugFlag)
                            System.out.println("1111  Cash card Response " + response);
                        if (ErrorHandler.checkResponseError(response, activity, "")) {
                            return;
                        }
                        // Failure tracking here uses the trimmed text of the login field rather
                        // than the mUsername argument.
                        if (response.contains("Error")) {
                            String[] split = response.split("#Error:");
                            makeRoomForAttempt();
                            loginArray[loginattempt] = mEtLogin.getText().toString().trim();
                            loginattempt++;
                            if (loginattempt >= 3) {
                                String lastLogin = loginArray[loginattempt - 1];
                                if (!lastLogin.equalsIgnoreCase(loginArray[loginattempt - 2]) || !lastLogin.equalsIgnoreCase(loginArray[loginattempt - 3])) {
                                } else {
                                    taskflag = "block";
                                }
                            }
                        } else {
                            // No salt exchange happens in this flow; the decrypted reply goes to
                            // skipLogin tagged "CashCard", with false passed to the
                            // DownLoadGamesData constructor.
                            String sResponse = AESEncrypt.decryptCFB8(response);
                            new DownLoadGamesData(activity, false).skipLogin(sResponse, "CashCard");
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mAuthTask = false;
                        System.out.println("Volley error: 1 " + error);


                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        ErrorHandler.checkVolleyError(error, activity);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("param5", "1");
                params.put("userType", CommanVar.loginType);
                params.put("param6", mEtLogin.getText().toString().trim());
                // Unlike self login, the password is sent reversibly encrypted with
                // AESEncrypt.encrypt instead of hashed.
                params.put("param9", AESEncrypt.encrypt(mEtPassword.getText().toString()));
                params.put("task", taskflag);
                params.put("param53", loginAppID1);
                params.put("param55", loginAppID2);
                params.put("param51", udid);
                params.put("brand", CommanVar.brandcode);
                params.put("brandstate", CommanVar.brandState);
                params.put("phpnetwork", CommanVar.connection_type);
                params.put("appversioncode", CommanVar.appVersionCode);
                params.put("appversionname", CommanVar.appVersionName);
                params.put("devicedate", DateTimeFormat.getDeviceDate());
                params.put("devicetime", DateTimeFormat.getDeviceTime());
                params.put("device_id", CommanVar.deviceID);
                if (CommanVar.debugFlag)
                    System.out.println("Volley post Variables:" + params);

                return params;
            }
        };
        RequestQueue queue = getRequestQueue();
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(postRequest);

    }

    /**
     * Step two of self login, called only from the checkAuth success callback with the server's
     * salt. It sends the hash joined with the salt plus device and screen details; on success it
     * starts the wallet entry request and passes the decrypted reply to DownLoadGamesData with
     * "Self".
     */
    public void UserLoginTask(final String mSalt) {
        mAuthTask = true;

        String url = CommanVar.connectionIP + CommanVar.phpMainPath + "index.php";

        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        mAuthTask = false;

                        if (ErrorHandler.checkResponseError(response, activity, "")) {
                            return;
                        }
                        // Same three-in-a-row failure rule as step one, applied to the trimmed
                        // login field text.
                        if (response.contains("Error")) {
                            String[] split = response.split("#Error:");
                            makeRoomForAttempt();
                            loginArray[loginattempt] = mEtLogin.getText().toString().trim();
                            loginattempt++;
                            if (loginattempt >= 3) {
                                String lastLogin = loginArray[loginattempt - 1];
                                if (!lastLogin.equalsIgnoreCase(loginArray[loginattempt - 2]) || !lastLogin.equalsIgnoreCase(loginArray[loginattempt - 3])) {
                                } else {
                                    taskflag = "block";
                                }
                            }
                        } else {
                            String sResponse = AESEncrypt.decryptCFB8(response);

                            // The wallet entry request is started before the game data is handled;
                            // both receive this activity.
                            OnlineWalletLogin obj = new OnlineWalletLogin(activity);
                            obj.checkWalletEntryRequest();

                            new DownLoadGamesData(activity, true).skipLogin(sResponse, "Self");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        mAuthTask = false;
                        ErrorHandler.checkVolleyError(error, activity);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Any exception while collecting parameters is printed and the map built so far is
                // still returned, so the request can go out with fewer parameters.
                try {
                    DisplayMetrics metrics = new DisplayMetrics();
                    // Screen size in pixels is read when the request is built and sent as
                    // devicewidth and deviceheight.
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    params.put("brand", CommanVar.brandcode);
                    params.put("brandstate", CommanVar.brandState);
                    params.put("phpnetwork", CommanVar.connection_type);
                    params.put("appversioncode", CommanVar.appVersionCode);
                    params.put("appversionname", CommanVar.appVersionName);
                    params.put("devicedate", DateTimeFormat.getDeviceDate());
                    params.put("devicetime", DateTimeFormat.getDeviceTime());
                    // param5 "2" marks step two; the salt from step one is sent as is.
                    params.put("param5", "2");
                    params.put("mobileno", mEtLogin.getText().toString().trim());
                    params.put("param53", loginAppID1);
                    params.put("param55", loginAppID2);
                    params.put("task", taskflag);
                    params.put("salt", mSalt);
                    params.put("devicewidth", String.valueOf(metrics.widthPixels));
                    params.put("deviceheight", String.valueOf(metrics.heightPixels));
                    params.put("device_id", CommanVar.deviceID);

                    params.put("serial_number", Build.SERIAL);
                    params.put("device_hardware", Build.HARDWARE);
                    params.put("device_brand", Build.BRAND);
                    params.put("product", Build.PRODUCT);
                    params.put("manufacture", Build.MANUFACTURER);
                    params.put("version_sdk", "" + Build.VERSION.SDK_INT);
                    params.put("version_release", Build.VERSION.RELEASE);

                    // A null hash shows a retry message and returns null in place of the parameter
                    // map, so nothing else is added.
                    String epassword = CommanFunctions.getSHA256(mEtPassword.getText().toString());
                    if (epassword == null) {
                        String message = "Please try again";
                        String title = getString(R.string.txt_User_Message);
                        CommanFunctions.showDialog(message, activity, title, false);
                        return null;
                    }
                    // sid is the getSHA256 result followed directly by the salt; for example hash
                    // "h1" and salt "s9" give "h1s9".
                    String sid = epassword + mSalt;
                    params.put("sid", sid);

                    // ANDROID_ID is sent as device_id2 next to CommanVar.deviceID.
                    String device_id2 = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

                    params.put("device_id2", device_id2);
                    // Rebuilds the JNI input with step digit "2", so param51 differs from the one
                    // sent in step one for the same user.
                    String task1 = mEtLogin.getText().toString().trim();
                    String task2 = "2";
                    String task3 = loginAppID1;
                    String task4 = loginAppID2;
                    String task = task1 + task2 + task3 + task4;

                    String udid = JNIClass.runJni(task);
                    params.put("param51", udid);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (CommanVar.debugFlag)
                    System.out.println("Parameters step 2 " + params);

                return params;
            }
        };

        RequestQueue queue = getRequestQueue();
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(postRequest);

    }

    /**
     * Called before every write to loginArray. When the array is full (loginattempt 50), it shifts
     * entries 1..49 down to 0..48 and sets loginattempt to 49, so the write goes to the last slot
     * and the oldest username is dropped.
     */
    private void makeRoomForAttempt() {
        if (loginattempt >= loginArray.length) {
            System.arraycopy(loginArray, 1, loginArray, 0, loginArray.length - 1);
            loginattempt = loginArray.length - 1;
        }
    }

    /**
     * Creates the Volley queue only on first use; onDestroy nulls it, so a later call would build
     * a new one.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(activity);
        }
        return requestQueue;
    }

    /**
     * Both branches request the camera permission; when Android says a rationale should be shown,
     * a toast explains it first.
     */
    private void requestPermissionCamera() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            Toast.makeText(this, getResources().getString(R.string.txt_camera_permission) + " " + getResources().getString(R.string.txt_please_allow_to_add_functionality), Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_CAMERA_CODE);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_CAMERA_CODE);
        }
    }

    /**
     * When a rationale should be shown, only the toast appears and no permission request is made
     * from this call.
     */
    private void requestPermissionLocation() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Toast.makeText(this, getResources().getString(R.string.txt_location_permission) + " " + getResources().getString(R.string.txt_please_allow_to_add_functionality), Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_GPS_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 202/201 is the change-password round trip; a successful change clears the stale password
        // from the field.
        if (requestCode == 202 && resultCode == 201) {
            mEtPassword.setText("");
        }

        // Request 101 with result 5 opens Home with a slide animation and finishes this activity,
        // so back does not return to login.
        if (requestCode == 101 && resultCode == 5) {
            Intent homeIntent = new Intent(activity, Home.class);
            startActivity(homeIntent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
            finish();
        }
        // This runs for every result; parseActivityResult returns a result only for the scanner's
        // own request code, and a scanned value replaces the login field text.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null && scanResult.getContents() != null) {
            mEtLogin.setText(scanResult.getContents());
            Toast.makeText(activity, getResources().getString(R.string.txt_barcode_scanned) , Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A cancelled permission request gives empty result arrays, which the length checks treat the
     * same as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_CAMERA_CODE: {
                // If request is cancelled,the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    IntentIntegrator integrator = new IntentIntegrator(activity);
                    integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
                    integrator.initiateScan();

                } else {
                    String message = "Required Permission to scan barcode.";
                    String title = getString(R.string.txt_User_Message);
                    CommanFunctions.showDialog(message, activity, title, false);


                }
            }
            break;
            // Granting location calls attemptLogin again, which reads the current field values and
            // sends step one if the form is still valid.
            case MY_PERMISSIONS_GPS_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    attemptLogin();
                } else {
                    String message = "Required Permission to get current location.";
                    String title = getString(R.string.txt_User_Message);
                    CommanFunctions.showDialog(message, activity, title, false);
                }
            }
            break;
        }
    }

    /**
     * A two-way swap of brand codes: CL, PS, SL and T3 map to S1..S4 and back, case-insensitively;
     * any other input returns an empty string.
     */
    public String getBrandName(String name) {
        String brandCode = "";
        if (name.equalsIgnoreCase("CL"))
            brandCode = "S1";
        else if (name.equalsIgnoreCase("PS"))
            brandCode = "S2";
        else if (name.equalsIgnoreCase("SL"))
            brandCode = "S3";
        else if (name.equalsIgnoreCase("T3")) {
            brandCode = "S4";
        } else if (name.equalsIgnoreCase("S1"))
            brandCode = "CL";
        else if (name.equalsIgnoreCase("S2"))
            brandCode = "PS";
        else if (name.equalsIgnoreCase("S3"))
            brandCode = "SL";
        else if (name.equalsIgnoreCase("S4")) {
            brandCode = "T3";
        }

        return brandCode;
    }

    @Override
    public void onBackPressed() {
        // Clears the operator flag set in onCreate before closing the screen.
        CommanVar.isoperator = false;
        finish();

    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue when the activity is destroyed means queued requests are no longer
        // dispatched to it.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }


    /**
     * Adds one square ImageView per comma-separated entry of govtListStr to the linearGovtLogo
     * row. Known keys get their logo as the background; an unknown key still adds an image with no
     * background.
     */
    public void getGovtLogo() {

        LinearLayout linearGovtLogo = findViewById(R.id.linearGovtLogo);

        // The same dimension sets both width and height, and getDimension converts it to pixels;
        // the float is truncated to int.
        final int width = (int) getResources().getDimension(R.dimen.govt_image_height);

        // One LayoutParams instance with 2-pixel side margins is shared by every logo image.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
        layoutParams.setMargins(2, 0, 2, 0);

        ArrayList<String> govtList = new ArrayList<>();

        // Entries are not trimmed, so " goa" with a leading space matches no key and gives an
        // empty image.
        String[] strings = govtListStr.split(",");
        Log.d("Govt Logo",govtListStr +"    "+width);
        for (String aString : strings) {
            govtList.add(aString);
        }

        for (int i = 0; i < govtList.size(); i++) {

            try {
                Log.d("Govt Logo",govtListStr +"    "+width+"   "+i);



                ImageView imageView = new ImageView(this);

                imageView.setLayoutParams(layoutParams);

                if (govtList.get(i).equals("arunachal")) {
                    imageView.setBackgroundResource(R.drawable.ic_arunachal_logo);
                } else if (govtList.get(i).equals("goa")) {
                    imageView.setBackgroundResource(R.drawable.ic_goa_logo);
                } else if (govtList.get(i).equals("maharashtra")) {
                    imageView.setBackgroundResource(R.drawable.ic_mh_logo);
                } else if (govtList.get(i).equals("mizoram")) {
                    imageView.setBackgroundResource(R.drawable.ic_mizoram_logo);
                } else if (govtList.get(i).equals("nagaland")) {
                    imageView.setBackgroundResource(R.drawable.ic_nagaland_logo);
                } else if (govtList.get(i).equals("sikkim")) {
                    imageView.setBackgroundResource(R.drawable.ic_sikkim_logo);
                } else if (govtList.get(i).equals("bodoland")) {
                    imageView.setBackgroundResource(R.drawable.ic_bodoland_logo);
                }

                // Each image is added inside its own try, so an exception for one entry skips only
                // that image.
                linearGovtLogo.addView(imageView);

            } catch (Exception ex) {

            }
        }

    }


    /**
     * Shows a non-cancelable dialog for a new password and its confirmation, both filtered by
     * InputFilterAlphaNumeric. OK only checks the input and closes the dialog.
     */
    private void generatePassDialog() {

        View layout_pass = getLayoutInflater().inflate(R.layout.layout_pass_generation, null);

        final Dialog passDialog = new Dialog(this);
        passDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        passDialog.setContentView(layout_pass);
        passDialog.show();
        passDialog.setCancelable(false);

        final EditText etPassOne = layout_pass.findViewById(R.id.etPassOne);
        final EditText etPassTwo = layout_pass.findViewById(R.id.etPassTwo);

        etPassOne.setFilters(new InputFilter[]{new InputFilterAlphaNumeric()});
        etPassTwo.setFilters(new InputFilter[]{new InputFilterAlphaNumeric()});

        Button btnCancel = layout_pass.findViewById(R.id.btnCancel);
        Button btnOk = layout_pass.findViewById(R.id.btnOk);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passDialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Each field needs at least 5 characters; the first field is checked first, so
                // only one error is shown at a time.
                if (etPassOne.getText().toString().isEmpty() || etPassOne.getText().toString().length() < 5) {
                    etPassOne.setError("Password length should be atleast 5");
                    return;
                }

                if (etPassTwo.getText().toString().isEmpty() || etPassTwo.getText().toString().length() < 5) {
                    etPassTwo.setError("Password length should be atleast 5");
                    return;
                }

                // The two entries must match exactly; case counts.
                if (!etPassOne.getText().toString().equals(etPassTwo.getText().toString())) {
                    etPassTwo.setError("Password doesn't match Confirm password");
                    return;
                }

                passDialog.dismiss();

            }
        });

    }

    /**
     * Posts to VerifyNumber.php with task "VERIFY" or "GENERATE_PASS". It also puts the given
     * password into the password field, so a later checkAuth hashes that value.
     */
    private void sendPassGenerationRequest(final String password, final String task) {

        mAuthTask = true;
        mEtPassword.setText(password);
        String url = CommanVar.connectionIP + CommanVar.phpMainPath + "VerifyNumber.php";

        if (CommanVar.debugFlag)
            System.out.println("Volley request: " + url);

        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        mAuthTask = false;
                        if (CommanVar.debugFlag)
                            System.out.println("Volley request result: " + response);

                        if (ErrorHandler.checkResponseError(response, activity, "")) {
                            return;
                        }

                        // For VERIFY, ":NOT_EXIST:" opens the password dialog and ":EXIST:" does
                        // nothing. For GENERATE_PASS, ":SUCCESS:" goes straight into step one of
                        // login, and anything else shows an error alert.
                        switch (task) {
                            case "VERIFY":

                                if (response.contains(":EXIST:")) {
                                } else if (response.contains(":NOT_EXIST:")) {//no user found in table
                                    generatePassDialog();
                                }

                                break;
                            case "GENERATE_PASS":

                                if (response.contains(":SUCCESS:")) {
                                    checkAuth(mEtLogin.getText().toString());
                                } else {
                                    CommanFunctions.showAlertMsgCtx("Some problem occured. Please try again", activity, "ERROR");

                                }

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (CommanVar.debugFlag)
                            System.out.println("Volley request error: " + error);

                        mAuthTask = false;
                        ErrorHandler.checkVolleyError(error, activity);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("mobileno", mEtLogin.getText().toString().trim());
                params.put("task", task);
                params.put("brand", CommanVar.brandcode);
                params.put("brandstate", CommanVar.brandState);
                // Only password generation sends param9, as the getSHA256 hash of the given
                // password.
                if (task.equalsIgnoreCase("GENERATE_PASS"))//send password hashed
                    params.put("param9", CommanFunctions.getSHA256(password));
                if (CommanVar.debugFlag)
                    System.out.println("Volley post Variables:" + params);

                return params;
            }
        };
        RequestQueue queue = getRequestQueue();
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(postRequest);


    }

    public void setValuesAndPath() {
    }

}
