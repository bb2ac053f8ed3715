/*
 * Collects a cash-card applicant's contact and address details, verifies the mobile number by OTP
 * and submits everything to the server. Typing a six-digit pincode either reuses a cached lookup
 * or calls getArea, which fills the area spinner, city and state. Send OTP validates the form and
 * posts a genOTP request, and an OTP_SENT reply opens a dialog whose Confirm and Resend buttons
 * post verifyOTP or genOTP. Every request reads the form fields when it is sent, so the fields,
 * the shared areaList and the adapter must stay in step between lookup and submit. A DATA_INSERTED
 * reply closes the screen.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.Connection.ConnectionDetector;
import com.welveza.skill.snd.util.PincodeModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGetCashCardForm extends Activity{

    private ImageView img_back;
    private Button btnSendOTP,btnConfirm,button_resend_otp;
    private EditText et_mobileno,et_pincode,et_fullname,et_address,et_landmark,et_otp,et_city,et_state;
    private Dialog otpDialog;
    private Activity activity;
    /**
     * Most recent model built by getArea; its city and state are copied into the form.
     */
    private PincodeModel pincodeModel;
    private ArrayAdapter dataAdapter;
    /**
     * Backs the spinner adapter and holds a single empty string as a placeholder whenever no
     * pincode is resolved, which validateInputData treats as no area chosen.
     */
    private ArrayList<String> areaList = new ArrayList<>();
    private Spinner spn_area;
    /**
     * Resolved pincodes keyed by pincode string, filled by getArea so that retyping a known
     * pincode skips the network call.
     */
    private HashMap<String,PincodeModel> pinCodeModelMap = new HashMap<>();


    /**
     * Shows a titled message dialog whose OK button both dismisses it and finishes the given
     * activity, so it suits messages that end the screen, such as the REQUEST_EXIST reply. Nothing
     * is shown when activity is null.
     */
    public static void showDialog(final String msg, final Activity activity, String title, boolean conditionCancel) {
        if(activity == null){
            return;
        }
        final Dialog dialog = new Dialog( activity );
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        dialog.setContentView( R.layout.fragment_dialog );
        ((TextView) dialog.findViewById( R.id.tv_title )).setText( title );
        ((TextView) dialog.findViewById( R.id.tv_content )).setText( msg );
        ((Button) dialog.findViewById( R.id.btn_ok )).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                dialog.dismiss();
                activity.finish();
            }
        } );

        Button btnCancel=(Button)dialog.findViewById(R.id.btn_cancel);
        // Cancel is hidden by default and shown only when conditionCancel is true; its click shows
        // a toast and leaves the dialog open.
        btnCancel.setVisibility(View.GONE);
        if(conditionCancel){
            btnCancel.setVisibility(View.VISIBLE);
        }


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(activity, "Click Ok", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_cash_cardform);
        // Must run before the listeners below are attached, since they dereference these fields;
        // activity is assigned right after, before any callback can fire.
        getViewsById();
        activity = this;

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only Send OTP is wired here; Confirm and Resend exist only inside the OTP dialog and are
        // wired in showOTPDialog.
        btnSendOTP.setOnClickListener(getOnClickDoSomething(btnSendOTP));


        et_pincode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an exact length of six starts a lookup: typing "56000" and then "1"
                // triggers it on the sixth digit, while any other length clears area, city and
                // state.
                if(s.length() == 6) {
                    et_pincode.setEnabled(false);// locked until the area lookup completes
                    // A cache hit restores areas, city and state without a request and unlocks the
                    // field at once; a miss leaves it locked until getArea's callbacks re-enable
                    // it.
                    if (!pinCodeModelMap.containsKey(s.toString())) {
                        getArea();
                    } else {
                        areaList.clear();
                        areaList.addAll(pinCodeModelMap.get(s.toString()).area);
                        et_city.setText(pinCodeModelMap.get(s.toString()).city);
                        et_state.setText(pinCodeModelMap.get(s.toString()).state);
                        dataAdapter.notifyDataSetChanged();
                        spn_area.setClickable(true);
                        et_pincode.setEnabled(true);
                    }
                }else{
                    // Any length other than six, including after deleting a digit, resets the
                    // spinner to its placeholder and makes it unclickable, so a stale area is not
                    // kept for a changed pincode.
                    areaList.clear();
                    areaList.add("");
                    dataAdapter.notifyDataSetChanged();
                    spn_area.setClickable(false);
                    et_city.setText("");
                    et_state.setText("");
                }
            }
        });


        // The placeholder is added before the adapter is built, so the spinner starts with one
        // blank row.
        areaList.add("");
        // Rows render as white 16sp text; getArea later replaces this adapter with one that also
        // draws a down-arrow.
        dataAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_area_view, areaList){
            @Override
            public @NonNull View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                TextView tv = (TextView) view;
                tv.setTextColor(ContextCompat.getColor(activity,R.color.colorWhite));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                return view;
            }
        };
        spn_area.setAdapter(dataAdapter);


    }

    /**
     * Finds the form's own views; the OTP field and the dialog buttons are absent because they
     * exist only once showOTPDialog inflates the dialog.
     */
    private void getViewsById(){
        img_back=findViewById(R.id.img_back);
        btnSendOTP=findViewById(R.id.button_send_otp);
        et_mobileno=findViewById(R.id.et_mobileNo);
        et_pincode=findViewById(R.id.et_pincode);
        et_fullname=findViewById(R.id.et_fullname);
        et_address=findViewById(R.id.et_address);
        et_landmark=findViewById(R.id.et_landmark);
        spn_area=findViewById(R.id.spn_area_spinner);
        et_city=findViewById(R.id.et_city);
        et_state=findViewById(R.id.et_state);
    }

    /**
     * One listener factory serves all three OTP buttons and dispatches on the clicked view's id;
     * the button argument is used only by the resend case, to hide itself.
     */
    View.OnClickListener getOnClickDoSomething(final Button button) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.button_send_otp:
                        if(validateInputData()) {
                            // The action string decides the request parameters in otpRequest:
                            // SEND_OTP and RESEND_OTP become genOTP, anything else becomes
                            // verifyOTP.
                            otpRequest(activity, "SEND_OTP");
                        }
                        break;
                    case R.id.button_confirm_otp:
                        if(validateOTP()) {
                            otpRequest(activity, "verify_OTP");
                        }
                        break;
                    case R.id.button_resend_otp:
                        if(validateInputData()) {
                            // Resend hides itself after one valid use, so each dialog allows a
                            // single resend; clearing the OTP error and focusing the field readies
                            // it for the new code.
                            button.setVisibility(View.GONE);
                            et_otp.requestFocus();
                            et_otp.setError(null);
                            otpRequest(activity,"RESEND_OTP");
                        }
                        break;
                }
            }
        };
    }

    /**
     * Checks the fields in order and stops at the first failure, setting an error or dialog and
     * moving focus; returns true only when every check passes.
     */
    private Boolean validateInputData(){
        String mobileNo = et_mobileno.getText().toString();
        // Needs exactly ten digits starting with 7, 8 or 9: "9876543210" passes, while
        // "6123456789" and "98765" fail.
        if ((mobileNo.isEmpty() || mobileNo.length() < 10 || !mobileNo.matches("^[789]\\d{9}$"))) {
            et_mobileno.setError("Enter a valid mobile number.");
            et_mobileno.requestFocus();
            return false;
        }
        String pincode = et_pincode.getText().toString();
        // Needs at least six characters and no leading zero: "560001" passes and "012345" fails;
        // this check does not test for digits.
        if ((pincode.isEmpty() || pincode.length() < 6 || pincode.charAt(0) == '0')) {
            et_pincode.setError("Enter a valid pincode");
            et_pincode.requestFocus();
            return false;
        }

        String fullName = et_fullname.getText().toString();
        // The regex requires at least one non-whitespace character, so "   " is rejected.
        if ((fullName.isEmpty() || !fullName.matches(".*\\S.*"))) {
            et_fullname.setError("Enter a valid fullname");
            et_fullname.requestFocus();
            return false;
        }

        // Area, city and state come from the pincode lookup, so these failures focus the pincode
        // field for re-entry; the blank placeholder row fails this check.
        String area = spn_area.getSelectedItem().toString();
        if (area.isEmpty() || !area.matches(".*\\S.*")) {
            CommanFunctions.showDialog("Select a Valid Area", activity, "Network Error", false);
            et_pincode.requestFocus();
            return false;
        }

        String city = et_city.getText().toString();
        if (city.isEmpty() || !city.matches(".*\\S.*")) {
            CommanFunctions.showDialog("Enter a Valid City", activity, "Network Error", false);
            et_pincode.requestFocus();
            return false;
        }

        String state = et_state.getText().toString();
        if (state.isEmpty() || !state.matches(".*\\S.*")) {
            CommanFunctions.showDialog("Enter a Valid State", activity, "Network Error", false);
            et_pincode.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Builds a non-cancelable OTP dialog on a transparent background and assigns et_otp,
     * btnConfirm and button_resend_otp, which validateOTP and the verify request rely on. Each
     * call replaces the previous dialog and its views.
     */
    private void showOTPDialog(){

        otpDialog = new Dialog(ActivityGetCashCardForm.this);
        otpDialog.setContentView(R.layout.dialogotpverification_layout);
        otpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        otpDialog.show();
        otpDialog.setCancelable(false);

        et_otp=otpDialog.findViewById(R.id.et_otp);
        btnConfirm=otpDialog.findViewById(R.id.button_confirm_otp);
        button_resend_otp=otpDialog.findViewById(R.id.button_resend_otp);

        Button button =otpDialog.findViewById(R.id.btn_close);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otpDialog.dismiss();
                // Closing the dialog clears the whole form, so the user starts over instead of
                // returning to filled fields.
                reset();
            }
        });

        btnConfirm.setOnClickListener(getOnClickDoSomething(btnConfirm));
        button_resend_otp.setOnClickListener(getOnClickDoSomething(button_resend_otp));
    }

    private Boolean validateOTP(){
        String otp = et_otp.getText().toString();
        // Any OTP of four or more characters is accepted here; content is left to the server.
        if(otp.isEmpty() || otp.length() < 4 ){
            et_otp.setError("Enter a valid otp");
            et_otp.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Posts the form to newCashCardRequest.php; action picks genOTP or verifyOTP parameters and
     * decides whether an OTP_SENT reply opens the dialog. Offline, it shows a message and returns
     * before any progress dialog is created.
     */
    private void otpRequest(final Activity activity, final String action) {

        ConnectionDetector cd = new ConnectionDetector(activity);
        if (!cd.isConnectingToInternet()) {
            CommanFunctions.showDialog("Please check internet connectivity", activity, "Message", false);
            return;
        }

        String url = CommanVar.connectionIP + CommanVar.phpMainPath + "/newCashCardRequest.php";
        if (CommanVar.debugFlag) {
            System.out.println("NewCashCard Url :" + url);
        }
        // This progress dialog is dismissed in both the success and error callbacks.
        ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        StringRequest loginRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        if (CommanVar.debugFlag) {
                            System.out.println("Send Otp Response :" + response);
                        }

                        // A true result from checkResponseError ends handling, so JSON parsing
                        // runs only on replies that pass it.
                        if (ErrorHandler.checkResponseError(response, activity, "")) {
                            return;
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if(jsonObject.getString("status").equalsIgnoreCase("success")){
                                if(jsonObject.getString("action").equalsIgnoreCase("OTP_SENT")) {
                                    Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                    // Only the first send opens the dialog; a resend keeps the one
                                    // already showing.
                                    if(action.equalsIgnoreCase("SEND_OTP")) {
                                        showOTPDialog();
                                    }
                                }

                                if(jsonObject.getString("action").equalsIgnoreCase("REQUEST_EXIST")) {
                                   // The OK button of this dialog finishes the activity, so an
                                   // existing request ends the screen.
                                   showDialog(jsonObject.getString("message"),activity,"User Information",false);
                                    if (otpDialog != null && otpDialog.isShowing()) {
                                        otpDialog.dismiss();
                                    }
                                }

                                // DATA_INSERTED is the successful end of verification: the OTP
                                // dialog and the screen both close.
                                if(jsonObject.getString("action").equalsIgnoreCase("DATA_INSERTED")){
                                    Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                    if (otpDialog != null && otpDialog.isShowing()) {
                                        otpDialog.dismiss();
                                    }
                                    activity.finish();

                                }
                            }else if(jsonObject.getString("status").equalsIgnoreCase("info")){
                                Toast.makeText(activity,jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // Malformed JSON or a missing status, action or message key ends up
                            // here and is only logged.
                            e.printStackTrace();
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
                // Built when Volley sends the request, starting from a copy of the shared common
                // parameters so the shared map is not changed, and reading the form fields at that
                // moment.
                Map<String, String> params = new HashMap<>(CommanVar.commonParameters);
                params.put("mobileno", et_mobileno.getText().toString());
                params.put("pincode", et_pincode.getText().toString());
                params.put("fullname", et_fullname.getText().toString());
                params.put("address", et_address.getText().toString());
                params.put("landmark", et_landmark.getText().toString());
                params.put("area", spn_area.getSelectedItem().toString());
                params.put("city", et_city.getText().toString());
                params.put("state", et_state.getText().toString());

                if(action.equalsIgnoreCase("SEND_OTP") || action.equalsIgnoreCase("RESEND_OTP")){
                    params.put("action", "genOTP");
                }else{
                    // Only the verify path sends otp, read from the dialog's field.
                    params.put("action", "verifyOTP");
                    params.put("otp", et_otp.getText().toString());
                }

                if (CommanVar.debugFlag) {
                    System.out.println("OTP params :" + params.toString());
                }
                return params;
            }
        };

        // 20-second timeout with zero retries, so each tap sends exactly one attempt.
        loginRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().getRequestQueue().add(loginRequest);
    }

    /**
     * Posts the typed pincode to GetAddressByPincode.php, fills the area spinner, city and state
     * from the reply and caches the result. Each exit from the success and error callbacks
     * re-enables the pincode field that the text watcher locked.
     */
    public void getArea() {
        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        String url = CommanVar.connectionIP + CommanVar.phpMainPath + "/GetAddressByPincode.php";

        if(CommanVar.debugFlag) {
            System.out.println("Volley url " + url);
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(CommanVar.debugFlag) {
                            System.out.println("Volley Response: " + response);
                        }

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        if(ErrorHandler.checkResponseError(response,activity,"")){
                            // Unlock on a reported error so the user can edit the pincode again.
                            et_pincode.setEnabled(true);
                            return;
                        }

                        try {

                            JSONObject str = new JSONObject(response);
                            areaList.clear();
                            System.out.println("Str="+ str);
                            String inPincode = "";
                            String city = "";
                            String state = "";
                            // entries are keyed "1".."n"; each label is a comma-separated address
                            for(int i = 1;i<=str.length();i++){
                                // Every key from "1" to str.length() must exist; a gap makes get
                                // throw JSONException, and the catch unlocks the field.
                                JSONObject areaEntry = (JSONObject) str.get(String.valueOf(i));
                                System.out.println("Str="+ areaEntry);
                               // Labels split on commas: for "Area,State,City" s[1] is the state
                               // and s[2] the city. split does not trim, so any space after a
                               // comma stays in the values. Only the last entry's value, city and
                               // state outlive the loop.
                               String [] s = areaEntry.optString("label").split(",");
                               inPincode = areaEntry.optString("value");
                               city = s[2];
                               state = s[1];
                                areaList.add(areaEntry.optString("label"));
                            }
                            pincodeModel = new PincodeModel(inPincode,areaList,state,city);
                            // Cached under the reply's value field, not necessarily the typed
                            // text.
                            pinCodeModelMap.put(pincodeModel.pincode,pincodeModel);

                            // The adapter, city and state are updated only when at least one
                            // area came back; the pincode field is unlocked either way.
                            if(areaList.size()>0) {
                                // The new adapter adds a down-arrow and a drop-down layout;
                                // reassigning dataAdapter makes later notifyDataSetChanged calls
                                // reach the adapter the spinner actually uses.
                                dataAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_area_view, areaList){
                                    @Override
                                    public @NonNull View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                                        View view = super.getView(position, convertView, parent);

                                        TextView tv = (TextView) view;
                                        tv.setTextColor(ContextCompat.getColor(activity,R.color.colorWhite));
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                                        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_downarrow, 0);

                                        return view;
                                    }
                                };
                                dataAdapter.setDropDownViewResource(R.layout.simple_list_item_single_ch_small);
                                spn_area.setAdapter(dataAdapter);
                                spn_area.setClickable(true);
                                et_city.setText(pincodeModel.city);
                                et_state.setText(pincodeModel.state);
                            }
                            et_pincode.setEnabled(true);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Unlock after a parse failure so the field is not left disabled.
                            et_pincode.setEnabled(true);
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Unlock before the error is reported so a failed request never leaves the field
                // disabled.
                et_pincode.setEnabled(true);
                ErrorHandler.checkVolleyError(error, activity);
            }
        }
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sends the common parameters plus the pincode as it reads when the request goes
                // out.
                Map<String,String> params = new HashMap<>(CommanVar.commonParameters);
                params.put("pincode",et_pincode.getText().toString());

                if(CommanVar.debugFlag){
                    System.out.println("Volley params"+params);
                }
                return params;
            }
        };

        // Same single-attempt, 20-second policy as otpRequest.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20*1000 ,0 ,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * Clears every form field and resets the spinner to its placeholder row; clearing et_pincode
     * also runs the text watcher's non-six branch.
     */
    private void reset(){
        et_mobileno.setText("");
        et_pincode.setText("");
        et_fullname.setText("");
        et_address.setText("");
        et_landmark.setText("");
        et_city.setText("");
        et_state.setText("");
        areaList.clear();
        areaList.add("");
        dataAdapter.notifyDataSetChanged();
    }
}
