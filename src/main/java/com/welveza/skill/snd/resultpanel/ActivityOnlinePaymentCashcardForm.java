/*
 * Collects a payment form (name, mobile, optional email, bank, account, IFSC, payment reference,
 * amount, remarks and an optional gallery or camera image) for the account passed in the launching
 * intent, and posts it to a server script in an OTP flow. The send button validates the form and
 * posts action GET_OTP; a successful reply opens the OTP dialog, whose buttons post RESEND_OTP or
 * SUBMIT. Every post goes through otpRequest, and the reply's own "action" value picks the next UI
 * step. The form fields, the attachment state in imageUploader and isFile, the OTP dialog views
 * and one lazily built request queue are shared across these steps.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.ImageUploader;
import com.welveza.skill.snd.Common.VolleyMultipartRequest;
import com.welveza.skill.snd.Connection.ConnectionDetector;
import com.welveza.skill.snd.util.RetailerAccountDetails;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOnlinePaymentCashcardForm extends AppCompatActivity {
    
    private Button btnSendOTP;
    private Button btnConfirm;
    private Activity activity;
    /**
     * Null until showOTPDialog first runs; the response handler checks for null before dismissing
     * it.
     */
    private Dialog otpDialog;
    /**
     * Lives inside otpDialog, so it is only assigned once showOTPDialog has run; the resend and
     * confirm handlers can read it because their buttons exist only in that dialog.
     */
    private EditText et_otp;
    private ImageView img_back;
    private EditText et_remarks;
    private EditText et_fullname;
    private Button button_resend_otp;
    private EditText et_mobileno;
    private EditText et_email;
    private EditText et_bankName;
    private EditText et_accountno;
    private EditText et_ifsc;
    private EditText et_pay_refno;
    private EditText et_amount;
    private TextView tvAttachText;
    private ImageView imageTicket;
    private Button imgRemove;
    private RelativeLayout relativeImageLayout;
    private Button img_attach;
    /**
     * Shared by onActivityResult, which sets it when an image was picked, and the SUBMIT branch of
     * getParams, which recomputes it from the encoded image before sending.
     */
    private boolean isFile=false;
    private ImageUploader imageUploader;
    private RetailerAccountDetails retailerAccountDetails;
    private TextView tv_agentDetails;
    /**
     * Created on the first otpRequest and reused for later requests, then stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    public ActivityOnlinePaymentCashcardForm() {

    }

    /**
     * Does nothing when activity is null. The title feature is removed, so the layout's own
     * tv_title carries the title; the cancel button is shown only when flag is true, and every
     * call in this class passes false.
     */
    private static void showDialog(String msg, final Activity activity, String title, boolean flag)
    {
        if (activity == null) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_dialog);
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.tv_title);
        dialogTitle.setText(title);
        TextView dialogContent = (TextView) dialog.findViewById(R.id.tv_content);
        dialogContent.setText(msg);
        Button dialogOk = (Button) dialog.findViewById(R.id.btn_ok);
        // OK closes the dialog and the activity
        dialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // Finishing here means that after a REQUEST_EXIST or SUBMIT reply the user leaves
                // the form as soon as the message is acknowledged.
                activity.finish();

            }
        });
        Button dialogCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        dialogCancel.setVisibility(View.GONE);
        if(flag)
            dialogCancel.setVisibility(View.VISIBLE);
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel does not dismiss the dialog; it only shows a toast, so OK remains the
                // only way out.
                Toast.makeText(activity,"Click Ok",Toast.LENGTH_SHORT).show();
            }
        });
        // Show Dialog
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_cashcard_form);
        activity = this;
        getViewsById();
        imageUploader = new ImageUploader(this);
        Bundle args = getIntent().getExtras();
        // The account details must arrive as a parcelable under "bankdetails"; the agent code,
        // brand and branch code sent with every request come from this object.
        this.retailerAccountDetails = args.getParcelable("bankdetails");

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnSendOTP.setOnClickListener(getOnClickDoSomething(btnSendOTP));
        img_attach.setOnClickListener(getOnClickDoSomething(img_attach));
        imgRemove.setOnClickListener(getOnClickDoSomething(imgRemove));
        tvAttachText.setOnClickListener(getOnClickDoSomething(tvAttachText));
        // Only the first whitespace-separated word of the agent name is shown, next to the account
        // number, in the header.
        String tagName[] = retailerAccountDetails.getAgentname().split("\\s+");
        tv_agentDetails.setText("( "+tagName[0]+" / "+retailerAccountDetails.getAccount_no()+" ) ");
    }

    private void getViewsById() {
        img_back = (ImageView)findViewById(R.id.img_back);
        btnSendOTP = (Button)findViewById(R.id.button_send_otp);
        et_mobileno = ( EditText)findViewById(R.id.et_mobileNo);
        et_email = (EditText)findViewById(R.id.et_email);
        et_fullname = (EditText)findViewById(R.id.et_fullname);
        et_bankName = (EditText)findViewById(R.id.et_bankName);
        et_accountno = (EditText)findViewById(R.id.et_accountno);
        et_ifsc = (EditText)findViewById(R.id.et_ifsc);
        et_pay_refno = (EditText)findViewById(R.id.et_pay_refno);
        et_amount = (EditText)findViewById(R.id.et_amount);
        et_remarks = (EditText)findViewById(R.id.et_remarks);
        tvAttachText = (TextView) findViewById(R.id.tvAttachText);
        img_attach = (Button)findViewById(R.id.img_attach);
        imageTicket= (ImageView) findViewById(R.id.imageTicket);
        imgRemove= (Button) findViewById(R.id.imgRemove);
        relativeImageLayout = (RelativeLayout) findViewById(R.id.relativeImageLayout);
        tv_agentDetails = (TextView) findViewById(R.id.tv_agentDetails);
    }

    /**
     * One listener factory for all buttons: the switch runs on the clicked view's id, and the
     * captured button is used only by the resend case to hide itself.
     */
    private View.OnClickListener getOnClickDoSomething(final View button) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                switch (view.getId()) {

                    case R.id.button_send_otp :
                        if(validateInputData()) {
                            otpRequest(activity, "GET_OTP");
                        }
                        break;
                    case R.id.button_resend_otp :
                        if(validateInputData()) {
                            // Hiding the resend button limits resending to once per OTP dialog; a
                            // later showOTPDialog inflates a fresh dialog with its own button.
                            button.setVisibility(View.GONE);
                            et_otp.requestFocus();
                            et_otp.setError(null);
                            otpRequest(activity, "RESEND_OTP");
                        }
                        break;
                    case R.id.button_confirm_otp :
                        if(validateOTP()) {
                            otpRequest(activity, "SUBMIT");
                        }
                        break;
                    case R.id.img_attach:
                    case R.id.tvAttachText:
                        // The gallery opens only if the storage permission is already held; the
                        // picked image comes back through onActivityResult.
                        if (imageUploader.requestStoragePermission()) {
                            imageUploader.getImageFromGallery();
                        }
                        break;
                    case R.id.imgRemove:
                        // Removing the attachment clears the uploader as well as the preview, so a
                        // later SUBMIT computes isFile as false and sends an empty snapshot.
                        relativeImageLayout.setVisibility(View.GONE);
                        imageUploader.clear();
                        tvAttachText.setText("");
                        imageTicket.setImageBitmap(null);
                        break;
                }
            }
        };
    }

    /**
     * Checks the fields in screen order and stops at the first failure, setting an error on that
     * field and focusing it. Remarks are never checked, and email is checked only when it is not
     * empty.
     */
    private Boolean validateInputData() {

        String fullname = et_fullname.getText().toString();
        // The pattern needs at least one non-whitespace character, so a name made only of spaces
        // is rejected.
        if (fullname.isEmpty() || !fullname.matches(".*\\S.*")) {
            et_fullname.setError("Enter valid fullname");
            et_fullname.requestFocus();
            return false;
        }

        String mobileNo = et_mobileno.getText().toString();
        // Accepts exactly ten digits starting with 7, 8 or 9: "9876543210" passes, while
        // "6876543210" and "987654321" fail.
        if (mobileNo.isEmpty() || mobileNo.length() < 10 || !mobileNo.matches("^[789]\\d{9}$")) {
            et_mobileno.setError("Enter valid mobile number.");
            et_mobileno.requestFocus();
            return false;
        }

        String email = et_email.getText().toString();
        if (!email.isEmpty()) {

            if (!email.matches("^([a-zA-Z0-9_\\-\\.]+)@([a-zA-Z0-9_\\-\\.]+)\\.([a-zA-Z]{2,5})$")) {

                et_email.setError("Enter valid email address");
                et_email.requestFocus();
                return false;
            }
        }

        String bankname = et_bankName.getText().toString();
        if (bankname.isEmpty() || !bankname.matches(".*\\S.*") || bankname.length()<2) {
            et_bankName.setError("Enter Valid Bank Name");
            et_bankName.requestFocus();
            return false;
        }

        String accountno = et_accountno.getText().toString();
        // Digits only and at least eight of them: "12345678" passes, while "1234567" or
        // "1234-5678" fail.
        if (accountno.isEmpty() || !accountno.matches("^([0-9]*)$") || accountno.length()<8) {
            et_accountno.setError("Enter valid Account number");
            et_accountno.requestFocus();
            return false;
        }

        String ifsc = et_ifsc.getText().toString();
        // Only blankness and a length of at least six characters are checked here; the letters
        // themselves are not.
        if (ifsc.isEmpty() || !ifsc.matches(".*\\S.*") || ifsc.length()<6) {
            et_ifsc.setError("Enter valid IFSC code");
            et_ifsc.requestFocus();
            return false;
        }

        String payRefno = et_pay_refno.getText().toString();
        if (payRefno.isEmpty() || !payRefno.matches(".*\\S.*") || payRefno.length()<5) {
            et_pay_refno.setError("Enter valid Payment Reference number");
            et_pay_refno.requestFocus();
            return false;
        }

        String amount = et_amount.getText().toString();
        float amountValue;
        // Text that cannot be parsed is treated as 0 so that it falls into the "Enter valid
        // amount" branch below.
        try {
            amountValue = Float.parseFloat(amount);
        } catch (NumberFormatException e) {
            amountValue = 0;
        }
        if (amount.isEmpty() || amountValue <= 0 ) {
            et_amount.setError("Enter valid amount");
            et_amount.requestFocus();
            return false;
        }

        // Runs only for positive amounts and limits the format: "12.50" and "12." pass, "12.345"
        // fails, and ".5" fails because a digit is needed before the point even though it parses
        // as 0.5.
        if (!amount.matches("^[0-9]+(?:\\.[0-9]{0,2})?$")) {
            et_amount.setError("Enter valid amount with 2 digits after decimal");
            et_amount.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Builds a new dialog on each call and rebinds et_otp and both buttons to it. It is made
     * non-cancelable, so back and outside taps do not close it; only the close button or a server
     * reply does.
     */
    private void showOTPDialog() {

        otpDialog = new Dialog(activity);
        otpDialog.setContentView(R.layout.dialogotpverification_layout);
        otpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        otpDialog.show();
        otpDialog.setCancelable(false);
        et_otp = (EditText)otpDialog.findViewById(R.id.et_otp);
        btnConfirm = (Button)otpDialog.findViewById(R.id.button_confirm_otp);
        button_resend_otp = (Button)otpDialog.findViewById(R.id.button_resend_otp);
        Button btnClose = (Button) otpDialog.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                otpDialog.dismiss();
                // Closing the OTP dialog also clears the whole form and the attachment, so a new
                // OTP needs the data entered again.
                reset();
            }
        });
        btnConfirm.setOnClickListener(getOnClickDoSomething(btnConfirm));
        button_resend_otp.setOnClickListener(getOnClickDoSomething(button_resend_otp));
    }

    private Boolean validateOTP() {

        String otp = et_otp.getText().toString();
        // Only a minimum length of four is required; the characters are not checked.
        if (otp.isEmpty() || otp.length() < 4) {
            et_otp.setError("Enter a valid otp");
            et_otp.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * The action string is sent to the server and also read by the response handler: only GET_OTP
     * opens the OTP dialog, so a successful RESEND_OTP reply shows a toast and leaves the open
     * dialog in place.
     */
    private void otpRequest(final Activity  activity, final String action) {

        ConnectionDetector connectionDetector = new ConnectionDetector(activity);
        if (!connectionDetector.isConnectingToInternet()) {
            // The shared CommanFunctions dialog is used here, not this class's showDialog, so this
            // message does not finish the activity.
            CommanFunctions.showDialog("Please check internet connectivity", activity, "Message", false);
            return;
        }

        String mRequestURL = CommanVar.connectionIP + CommanVar.phpMainPath + "/CashCardOnlineCode.php";

        if (CommanVar.debugFlag) {
            System.out.println("NewCashCard Url :" + mRequestURL);
        }
        final ProgressDialog dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);

        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, mRequestURL,  new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String resultResponse = new String(response.data);
                // The progress dialog is dismissed before parsing, so it is gone even when the
                // reply turns out to be an error or bad JSON.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (CommanVar.debugFlag) {
                    System.out.println("Send Otp Response :" +resultResponse);
                }
                try {

                    // When the shared handler reports an error in the reply, it deals with it and
                    // no further parsing is done.
                    if(ErrorHandler.checkResponseError(resultResponse, activity,   "JSON") ) {
                        return;
                    }
                    else {
                        JSONObject jsonObj = new JSONObject(resultResponse);
                        if (jsonObj.getString("status").equalsIgnoreCase("SUCCESS")) {
                            // The server answers GET_OTP with OTP_SENT, while RESEND_OTP is
                            // matched as well so both requests follow the same toast path.
                            if (jsonObj.getString("action").equalsIgnoreCase("OTP_SENT") || jsonObj.getString("action").equalsIgnoreCase("RESEND_OTP")) {
                                Toast.makeText(activity, jsonObj.getString("message"), Toast.LENGTH_LONG).show();
                                if ( action.equalsIgnoreCase("GET_OTP")) {
                                    showOTPDialog();
                                }
                            }
                            else if (jsonObj.getString("action").equalsIgnoreCase("REQUEST_EXIST")) {
                                // REQUEST_EXIST shows the message first and then closes the OTP
                                // dialog; either way the info dialog's OK finishes the activity.
                                showDialog(jsonObj.getString("message"), activity, "User Information", false);
                                if (otpDialog != null && otpDialog.isShowing()) {
                                    otpDialog.dismiss();
                                }
                            }
                            else if (jsonObj.getString("action").equalsIgnoreCase("SUBMIT")) {
                                // After a successful SUBMIT the OTP dialog is closed before the
                                // result message, whose OK button then finishes the activity.
                                if (otpDialog != null && otpDialog.isShowing()) {
                                    otpDialog.dismiss();
                                }
                                showDialog(jsonObj.getString("message"), activity, "User Information", false);
                            }
                        } else {
                           // Any status other than SUCCESS only shows the server message; the OTP
                           // dialog stays open so the user can retry.
                           Toast.makeText(activity, jsonObj.getString("message"), Toast.LENGTH_LONG).show();
                            
                        }
                    }
                }
                catch (JSONException e) {
                    // A malformed reply is only logged, so the user sees nothing beyond the
                    // dismissed progress dialog.
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Network and HTTP failures, including the timeout set below, are reported
                        // by the shared error handler.
                        ErrorHandler.checkVolleyError(error, activity);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Starts from a copy of the common parameters, so the values added here are not
                // written back into the shared map.
                Map<String, String> params = new HashMap<>(CommanVar.commonParameters);
                params.put("agentcode", retailerAccountDetails.getAgentcode() );
                params.put("agentbrand", retailerAccountDetails.getBrandName() );
                params.put("mobile", et_mobileno.getText().toString() );
                params.put("email", et_email.getText().toString() );
                params.put("name", et_fullname.getText().toString() );
                params.put("bank", et_bankName.getText().toString() );
                params.put("account", et_accountno.getText().toString() );
                params.put("ifsc", et_ifsc.getText().toString() );
                params.put("payrefno", et_pay_refno.getText().toString() );
                try {
                    // Normalises the amount through Double, so "12.50" is sent as "12.5". Text that
                    // fails to parse is sent as "0".
                    params.put("amt", String.valueOf( Double.parseDouble( et_amount.getText().toString() ) ));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    params.put("amt", "0");
                }
                params.put("remark", et_remarks.getText().toString() );
                params.put("action", action);
                params.put("branchcode", retailerAccountDetails.getBranchCode());
                // Only SUBMIT carries the OTP and the image; isFile is recomputed from the encoded
                // image rather than trusted from onActivityResult, so "false" is sent whenever the
                // encoded string is empty.
                if (action.equalsIgnoreCase("SUBMIT") ) {
                    params.put("otp", et_otp.getText().toString() );
                    isFile = !imageUploader.getImageBase64().isEmpty();
                    params.put("isFile", String.valueOf(isFile));
                    params.put("snapshot_data", imageUploader.getImageBase64());
                }
                if (CommanVar.debugFlag) {
                    System.out.println("OTP params :" + params.toString());
                }
                return params;
            }

        };

        //adding the request to volley
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(activity);
        }
        // A 20 second timeout with zero retries means each action, SUBMIT included, is sent once,
        // and a timeout goes to the error listener instead of being posted again.
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(volleyMultipartRequest);
    }
    /**
     * Clears every form field and the attachment preview; et_otp is not touched because the OTP
     * dialog is dismissed before this runs.
     */
    private void reset() {
        et_mobileno.setText("");
        et_email.setText("");
        et_fullname.setText("");
        et_bankName.setText("");
        et_accountno.setText("");
        et_ifsc.setText("");
        et_pay_refno.setText("");
        et_amount.setText("");
        et_remarks.setText("");
        relativeImageLayout.setVisibility(View.GONE);
        imageUploader.clear();
        tvAttachText.setText("");
        imageTicket.setImageBitmap(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed pick returns early, leaving any earlier attachment and its preview
        // as they were.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {

            case ImageUploader.INTENT_IMAGE_GALLERY:
                imageUploader.galleryImage(data);
                isFile = imageUploader.isImageExist();
                break;

            case ImageUploader.INTENT_IMAGE_CAMERA:
                imageUploader.parseCameraImage();
                isFile = imageUploader.isImageExist();
                break;

            default:
            // Any other request code lands here and clears isFile, so no preview is shown for it.
            case -1:
                isFile = false;
                break;

        }
        // The preview is only updated when an image exists; if the uploader found none, the
        // earlier preview views are left unchanged.
        if (isFile) {
            imageTicket.setImageBitmap(imageUploader.bitmap);
            tvAttachText.setText(imageUploader.getImageName());
            relativeImageLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue when the activity is destroyed keeps queued requests from being
        // dispatched after the screen is gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }


}
