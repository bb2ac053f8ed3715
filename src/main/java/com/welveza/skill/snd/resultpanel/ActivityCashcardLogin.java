/*
 * Runs the cash-card login screen. The login id is typed in or filled from a QR or barcode scan,
 * the PIN is typed in, and both are posted to the server through one Volley queue that the
 * activity owns. onCreate reads the logo list from preferences and draws one logo per entry, then
 * computes the two tamper-check values that every login request carries. A login click goes to
 * attemptLogin, which checks the inputs and the location permission and then calls
 * checkAuthCashCard. The mAuthTask flag keeps at most one request in flight. The failed-attempt
 * history and taskflag carry over between requests, so repeated failures change the task sent on
 * the next one.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.welveza.skill.snd.Common.JNIClass;
import com.welveza.skill.snd.util.TamperCheck;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityCashcardLogin extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes passed to ActivityCompat.requestPermissions, one for the camera used by
     * scanning and one for fine location, which login needs.
     */
    private final int MY_PERMISSIONS_CAMERA_CODE = 1;
    private final int MY_PERMISSIONS_GPS_CODE = 2;
    public EditText mEtLogin, mEtPassword;
    public String govtListStr = "";
    public boolean isGPSEnabled = false;
    protected LocationManager locationManager;
    private Activity activity;
    private ImageView img_back;
    private ImageButton btn_scan;
    private Button btn_forget_pin, btn_login_dialog;
    /**
     * True from the moment checkAuthCashCard queues a request until its success or error listener
     * runs; attemptLogin returns early while it is set, so repeated taps send nothing.
     */
    private boolean mAuthTask = false;
    /**
     * Tamper-check results filled in onCreate; they stay empty if TamperCheck throws, and they are
     * still sent as param53 and param55 and fed into the JNI input.
     */
    private String loginAppID1 = "", loginAppID2 = "";
    /**
     * Task value posted with each login; it starts as "verify" and is switched to "block" by the
     * failure tracking in the response listener, and nothing in this class sets it back.
     */
    private String taskflag;
    /**
     * Count of failed logins stored in loginArray, which is also the index of the next free slot;
     * it never goes above loginArray.length.
     */
    private int loginattempt = 0;
    private String[] loginArray;
    private RequestQueue loginRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashcard_login);

        getControlRef();

        activity = this;
        // getControlRef is run a second time here, after activity is set; it only looks the views
        // up again.
        getControlRef();
        getUSerPref();
        getGovtLogo();

        CommanVar.isoperator = true;

        // The on-screen back image returns to the buy-ticket menu, reusing an existing instance
        // through CLEAR_TOP and REORDER_TO_FRONT, and it leaves CommanVar.isoperator set, unlike
        // onBackPressed.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentlotto = new Intent(ActivityCashcardLogin.this, ActivityBuyTicketMenu.class);
                intentlotto.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentlotto.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intentlotto);
                finish();
            }
        });

        // Exceptions from either tamper check are swallowed, so the screen still opens and login
        // continues with empty ids.
        try {
            TamperCheck tamperCheck = new TamperCheck();
            loginAppID1 = tamperCheck.returnFileCheckSum("LIVE", activity);
            loginAppID2 = tamperCheck.validateAppSignature(activity);
            Log.i("aaaa53 -", loginAppID1);
            Log.i("aaaa55 -", loginAppID2);
        } catch (Exception e) {
        }

        taskflag = "verify";
        loginattempt = 0;
        // Holds up to 50 failed login ids in order; when full, the response listener shifts it
        // left by one so the newest id always goes in the last slot.
        loginArray = new String[50];
        btn_scan.setOnClickListener(this);
        btn_login_dialog.setOnClickListener(this);
        btn_forget_pin.setOnClickListener(this);

    }

    public void getControlRef() {

        img_back = (ImageView) findViewById(R.id.img_backbtn);
        btn_scan = (ImageButton) findViewById(R.id.btn_scan);
        mEtLogin = (EditText) findViewById(R.id.et_login_usernameCashCard);
        mEtPassword = (EditText) findViewById(R.id.et_login_pass);
        btn_forget_pin = (Button) findViewById(R.id.btn_forget_pin);
        btn_login_dialog = (Button) findViewById(R.id.btn_login_dialog);

    }

    private void getUSerPref() {
        // Read the government logo list from preference
        SharedPreferences settings = getBaseContext().getSharedPreferences("_CUSER", MODE_PRIVATE);
        // The default lists seven region names, so a device with no saved value shows seven logos.
        govtListStr = settings.getString("govtLogo", "goa,maharashtra,sikkim,mizoram,nagaland,arunachal,bodoland");

        Log.d("getUSerPref", govtListStr);

    }

    /**
     * Builds one square ImageView per comma-separated name in govtListStr, sized by
     * govt_image_height with 2px left and right margins, and appends each to linearGovtLogo in
     * list order.
     */
    public void getGovtLogo() {

        LinearLayout ll = (LinearLayout) findViewById(R.id.linearGovtLogo);
        int logosizenew = (int) getResources().getDimension(R.dimen.govt_image_height);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(logosizenew, logosizenew);
        params.setMargins(2, 0, 2, 0);

        ArrayList<String> govtArrayList = new ArrayList<>();
        // An empty or unknown name still gets an ImageView with no background, so it takes up a
        // blank slot in the row.
        String[] govtStrList = govtListStr.split(",");
        Log.d("Govt Logo", govtListStr + "    " + logosizenew);
        // Copies the split names into a list; order and duplicates are kept, so a name listed
        // twice shows twice.
        for (int i = 0; i < govtStrList.length; i++) {
            govtArrayList.add(govtStrList[i]);
        }

        for (int i = 0; i < govtArrayList.size(); i++) {
            try {
                Log.d("Govt Logo", govtListStr + "    " + logosizenew + "   " + i);
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(params);
                if (govtArrayList.get(i).equals("arunachal")) {
                    imageView.setBackgroundResource(R.drawable.ic_arunachal_logo);
                } else if (govtArrayList.get(i).equals("goa")) {
                    imageView.setBackgroundResource(R.drawable.ic_goa_logo);
                } else if (govtArrayList.get(i).equals("maharashtra")) {
                    imageView.setBackgroundResource(R.drawable.ic_mh_logo);
                } else if (govtArrayList.get(i).equals("mizoram")) {
                    imageView.setBackgroundResource(R.drawable.ic_mizoram_logo);
                } else if (govtArrayList.get(i).equals("nagaland")) {
                    imageView.setBackgroundResource(R.drawable.ic_nagaland_logo);
                } else if (govtArrayList.get(i).equals("sikkim")) {
                    imageView.setBackgroundResource(R.drawable.ic_sikkim_logo);
                } else if (govtArrayList.get(i).equals("bodoland")) {
                    imageView.setBackgroundResource(R.drawable.ic_bodoland_logo);
                }
                // Each view is added inside its own try, so an exception on one entry skips only
                // that logo.
                ll.addView(imageView);
            } catch (Exception e) {

            }
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_scan:
                requestPermissionCameraOnScan();
                break;
            case R.id.btn_login_dialog:

                // Only the PIN is checked here; attemptLogin checks the login id and the PIN again
                // before sending anything.
                if (TextUtils.isEmpty(mEtPassword.getText().toString())) {
                    mEtPassword.setError(getString(R.string.error_invalid_password));
                    mEtPassword.requestFocus();
                } else {
                    // Marks the session as a real user before the request; CommanVar is shared
                    // state, so later screens see this value.
                    CommanVar.isGuest = false;
                    attemptLogin();
                }
                break;
            case R.id.btn_forget_pin:
                Intent intent = new Intent(activity, FogetPinActivity.class);
                startActivity(intent);
                break;

        }
    }

    /**
     * Starts the ZXing scanner straight away when camera permission is held, accepting every
     * barcode format; the scan result comes back in onActivityResult. Without permission, both
     * branches request it, and the rationale branch also shows a toast first.
     */
    private void requestPermissionCameraOnScan() {
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            IntentIntegrator scanIntegrator = new IntentIntegrator(activity);
            scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
            scanIntegrator.setPrompt("Place a QR/Barcode code inside the viewfinder rectangle to scan it.");
            scanIntegrator.initiateScan();
        } else {
            //Ask for permission
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.CAMERA)) {
                Toast.makeText(activity, getResources().getString(R.string.txt_please_allow_to_add_functionality), Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(ActivityCashcardLogin.this, new String[]{android.Manifest.permission.CAMERA}, MY_PERMISSIONS_CAMERA_CODE);
            } else {
                ActivityCompat.requestPermissions(ActivityCashcardLogin.this, new String[]{android.Manifest.permission.CAMERA}, MY_PERMISSIONS_CAMERA_CODE);
            }
        }
    }

    /**
     * When Android says a rationale should be shown, only the toast appears and no permission
     * request is made in this call; otherwise the system dialog opens with
     * MY_PERMISSIONS_GPS_CODE.
     */
    private void requestPermissionLocation() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(ActivityCashcardLogin.this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            Toast.makeText(ActivityCashcardLogin.this, getResources().getString(R.string.txt_location_permission) + " " + getResources().getString(R.string.txt_please_allow_to_add_functionality), Toast.LENGTH_LONG).show();

        } else {
            ActivityCompat.requestPermissions(ActivityCashcardLogin.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_GPS_CODE);
        }
    }

    /**
     * Checks the inputs in order, login id first and then PIN, so only the first empty field gets
     * the error and focus. When both are filled, it sends a request only if fine location is
     * granted and CommanVar.loginType equals "CASH_CARD_LOGIN"; any other type does nothing.
     */
    public void attemptLogin() {

        if (mAuthTask) {
            return;
        }

        // Clears errors left by an earlier attempt so only the current problem is shown.
        mEtLogin.setError(null);
        mEtPassword.setError(null);

        String email = mEtLogin.getText().toString();
        String password = mEtPassword.getText().toString();

        boolean cancel = false;
        View focusView = null;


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
            focusView.requestFocus();
        } else {

            if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                switch (CommanVar.loginType) {
                    case "CASH_CARD_LOGIN":
                        checkAuthCashCard(email);
                        break;
                }
            } else {
                // Without location permission no request is queued and mAuthTask stays false, so
                // the user can tap login again after granting it.
                requestPermissionLocation();
            }

        }
    }

    //check whether the GPS provider is enabled
    public void ProviderAvailable() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Log.v("isGPSEnabled", "=" + isGPSEnabled);
    }

    /**
     * Function to show settings alert dialog On pressing Settings button will lauch Settings Options
     */
    public void showSettingsAlert(String Type) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_dialog);

        TextView txt_title = (TextView) dialog.findViewById(R.id.tv_title);
        // Type is placed before each string, so passing for example "GPS " gives titles such as
        // "GPS " plus the settings text.
        txt_title.setText(Type + getResources().getString(R.string.action_settings));

        TextView txt_content = (TextView) dialog.findViewById(R.id.tv_content);
        txt_content.setText(Type + getResources().getString(R.string.txt_not_enable));

        Button dialog_ok = (Button) dialog.findViewById(R.id.btn_ok);
        dialog_ok.setText(getResources().getString(R.string.action_settings));
        dialog_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // Opens the system location-source settings so the user can turn on the provider.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivity(intent);
            }
        });

        Button dialog_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        dialog_cancel.setText(getResources().getString(R.string.txt_cancel));
        dialog_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void checkAuthCashCard(final String loginId) {

        // Set before the request is built so a second tap cannot queue another one; both listeners
        // clear it.
        mAuthTask = true;
        // The JNI input is the trimmed login id, then "1", then the two tamper-check ids; the
        // result is sent as param51.
        final String finalRunJni = JNIClass.runJni(mEtLogin.getText().toString().trim() + "1" + loginAppID1 + loginAppID2);
        // These globals are written before the request because getParams sends them and
        // saveLoginPref uses them to build its preference file name.
        CommanVar.brandcode = "T3";
        CommanVar.brandState = "Mumbai";

        String url = CommanVar.connectionIP + CommanVar.phpMainPath + "index.php";
        if (CommanVar.debugFlag) {
            System.out.println("CashCard request: " + url);
        }
        // The progress dialog is captured by both listeners, and each one dismisses it only if it
        // is still showing.
        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        StringRequest postRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        mAuthTask = false;
                        if (CommanVar.debugFlag) {
                            System.out.println("1111  Cash card Response " + response);
                        }

                        // When ErrorHandler reports that it handled the response, nothing else
                        // runs and the attempt is not counted as a failure.
                        if (ErrorHandler.checkResponseError(response, activity, "")) {
                            return;
                        } else {
                            // Any body containing "Error" counts as a failed login: the message is
                            // shown without its "#Error:" prefix and the current login id is
                            // recorded.
                            if (response.contains("Error")) {
                                CommanFunctions.showDialog(response.replace("#Error:", ""), activity, "Message", false);

                                // With 50 slots, a 51st failure finds loginattempt at 50, shifts
                                // entries 1..49 down to 0..48, sets loginattempt to 49, writes the
                                // new id at index 49, and raises the count back to 50.
                                if (loginattempt >= loginArray.length) {
                                    System.arraycopy(loginArray, 1, loginArray, 0, loginArray.length - 1);
                                    loginattempt = loginArray.length - 1;
                                }
                                loginArray[loginattempt] = mEtLogin.getText().toString().trim();
                                loginattempt++;

                                // block after three consecutive failures with the same login id
                                if (loginattempt >= 3) {
                                    String result = loginArray[loginattempt - 1];

                                    if (result.equalsIgnoreCase(loginArray[loginattempt - 2]) && result.equalsIgnoreCase(loginArray[loginattempt - 3])) {
                                        taskflag = "block";
                                    }
                                }
                            } else {
                                // Any other body is treated as an encrypted success payload; it is
                                // decrypted with AESEncrypt.decryptCFB8 and passed to
                                // DownLoadGamesData.skipLogin, tagged "Cashcard".
                                String decryptedString = AESEncrypt.decryptCFB8(response);
                                DownLoadGamesData downLoadGamesData = new DownLoadGamesData(activity, false);
                                downLoadGamesData.skipLogin(decryptedString, "Cashcard");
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
                        // Network failures also free the guard so the user can retry, but they are
                        // not added to the failed-attempt history.
                        mAuthTask = false;
                        System.out.println("Volley error: 1 " + error);
                        ErrorHandler.checkVolleyError(error, activity);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Copies the shared common parameters into a new map so the per-request keys below
                // do not change CommanVar.commonParameters.
                Map<String, String> map = new HashMap<String, String>(CommanVar.commonParameters);

                map.put("param5", "1");
                map.put("userType", CommanVar.loginType);
                map.put("param6", mEtLogin.getText().toString().trim());
                // The PIN is sent only in encrypted form, and it is not trimmed, unlike the login
                // id.
                map.put("param9", AESEncrypt.encrypt(mEtPassword.getText().toString()));
                map.put("task", taskflag);
                map.put("param53", loginAppID1);
                map.put("param55", loginAppID2);
                map.put("param51", finalRunJni);
                map.put("brand", CommanVar.brandcode);
                map.put("brandstate", CommanVar.brandState);
                map.put("phpnetwork", CommanVar.connection_type);
                map.put("appversioncode", CommanVar.appVersionCode);
                map.put("appversionname", CommanVar.appVersionName);
                map.put("devicedate", DateTimeFormat.getDeviceDate());
                map.put("devicetime", DateTimeFormat.getDeviceTime());
                map.put("device_id", CommanVar.deviceID);
                if (CommanVar.debugFlag) {
                    System.out.println("Volley post Variables:" + map);
                }
                return map;
            }

        };
        // One queue is created lazily and reused for every login from this activity; onDestroy
        // stops it and sets it to null.
        if (loginRequestQueue == null) {
            loginRequestQueue = Volley.newRequestQueue(activity);
        }
        RequestQueue queue = loginRequestQueue;
        // 20-second timeout and zero retries, so Volley never resends a login POST on its own; a
        // retry would add a second attempt on the server side.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(postRequest);

    }

    /**
     * Writes the user id to a file named from brandcode and brandState, for example
     * "T3_Mumbai_CARD" after checkAuthCashCard has set them, and writes the logo list to the
     * "_CARD" file.
     */
    public void saveLoginPref() {
        // Save the user id and the govt logo list in preference
        SharedPreferences.Editor editor = getBaseContext().getSharedPreferences(CommanVar.brandcode + "_" + CommanVar.brandState + "_CARD", MODE_PRIVATE).edit();
        editor.putString("user_id", mEtLogin.getText().toString());
        Log.d("saveLoginPref", govtListStr);

        editor.apply();

        SharedPreferences.Editor logoEditor = getBaseContext().getSharedPreferences("_CARD", MODE_PRIVATE).edit();
        logoEditor.putString("govtLogo", govtListStr);
        logoEditor.apply();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers along with the activity and sets the field to null, so any
        // later checkAuthCashCard call would create a new queue.
        if (loginRequestQueue != null) {
            loginRequestQueue.stop();
            loginRequestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Clears the operator flag that onCreate set, then closes the screen without calling the
        // superclass method.
        CommanVar.isoperator = false;
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // parseActivityResult returns null for results that are not from the scanner, and such
        // results are ignored here.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        //check if we have a result
        if (scanningResult != null) {
            if (scanningResult.getContents() != null) {
                try {
                    String scanResult = scanningResult.getContents();
                    // For a QR code, the text up to the first comma is split on ":" and the
                    // trimmed second piece is the login id. For example "ID: 1234567890123456,x"
                    // gives "1234567890123456", which is accepted because it has 16 characters.
                    if (scanningResult.getFormatName().equalsIgnoreCase("QR_CODE")) {

                        String[] scanData = scanResult.split(",");
                        String[] loginData = scanData[0].split(":");
                        // get the login id from qr code scan response
                        String setloginid = loginData[1].trim();

                        // Only a 16-character id fills the login field; any other length shows the
                        // scan-failure toast.
                        if (setloginid.length() == 16) {
                            if (mEtLogin != null) {

                                //set the view to given login id
                                mEtLogin.setText(setloginid);
                            }
                        } else {
                            Toast.makeText(activity, "Unable to scan QR/Barcode Code", Toast.LENGTH_LONG).show();
                        }
                    } else if (scanResult.length() == 16) {

                        if (mEtLogin != null) {

                            //set the view to given login id
                            mEtLogin.setText(scanResult);
                        }
                    } else {
                        Toast.makeText(activity, "Unable to scan QR/Barcode Code", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    Toast.makeText(activity, "Unable to scan QR/Barcode Code", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
