/*
 * Lets the user top up a wallet from a cash card. The card number is typed or filled in by
 * scanning a barcode or QR code, the PIN is typed, and a confirmed submit posts both to the
 * payment handler as a JWT request. A tap on submit runs the location check, then validateInputs,
 * then showConfirmationDialog, whose Yes button calls topUpFromCashcardRequest. The submit button
 * stays disabled across that chain, and each exit path turns it back on. On a SUCCESS status the
 * host activity receives PAYMENT_SUCCESS_RESULT_CODE with the action and message and is finished,
 * while onActivityResult copies a 16-character scan into the card number field.
 */
package com.welveza.skill.snd.Fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JWT;
import com.welveza.skill.snd.Common.VolleyJwtRequestHandler;
import com.welveza.skill.snd.resultpanel.ActivityWalletAddCash;
import com.welveza.skill.snd.resultpanel.R;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCashFromCashcardFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "FGMT_CASH";

    /**
     * Root view inflated in onCreateView; getInstance looks up every widget in it, so it must
     * exist before onActivityCreated runs.
     */
    private View mainView;
    private Activity activity;

    /**
     * Input fields found in getInstance; card number and PIN are read both by validateInputs and
     * by the request builder.
     */
    private EditText etCardNo, etCardPin, etAmount;
    private Button btnSubmit, btnScanCard;

    /**
     * Request code passed with the camera permission request; the request goes through the host
     * activity, so its result is delivered to the activity with this code.
     */
    private final int MY_PERMISSIONS_CAMERA_CODE = 1;
    /**
     * Value of the "action" argument, or empty when the fragment has no arguments; on success it
     * is echoed back unchanged in the result bundle.
     */
    private String action = "";
    /**
     * Amount sent in the request; validateInputs resets it to 0 before each submit, and the
     * request formats it with two decimals, e.g. 0 becomes "0.00".
     */
    private double totalAmount = 0;

    /**
     * Progress dialog for the running request; both response callbacks close it before handling
     * the outcome.
     */
    private ProgressDialog progressDialog;

    public AddCashFromCashcardFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached because the click handlers, dialogs, scanner and request all use the activity as
        // their context.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.layout_fragment_add_cash_from_cashcard, container, false);
        return mainView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Widgets must be found before the listeners below are set, or setOnClickListener would be
        // called on null fields.
        getInstance();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getString returns null if the arguments lack the "action" key, replacing the
            // empty default.
            action = bundle.getString("action");
        }

        btnSubmit.setOnClickListener(this);
        btnScanCard.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                // Disabled at once so repeated taps cannot open more dialogs or requests while one
                // is pending; every branch that ends without sending a request turns it back on.
                btnSubmit.setEnabled(false);

                if (!CommanFunctions.checkUserLocation(activity)) {
                    btnSubmit.setEnabled(true);
                    return;
                }

                if (validateInputs()) {
                    // Only valid input reaches the dialog; the request itself is sent from the
                    // dialog's Yes button.
                    showConfirmationDialog(activity.getResources().getString(R.string.txt_confirm_cashcard_transfer));
                } else {
                    btnSubmit.setEnabled(true);
                }
                break;
            case R.id.btnScanCard:
                requestPermissionCameraOnScan();
                break;
        }
    }

    private void getInstance() {
        btnSubmit = (Button) mainView.findViewById(R.id.btnSubmit);
        btnScanCard = (Button) mainView.findViewById(R.id.btnScanCard);
        etCardNo = (EditText) mainView.findViewById(R.id.etCardNo);
        etCardPin = (EditText) mainView.findViewById(R.id.etCardPin);

        etCardNo.requestFocus();
    }

    /**
     * Checks the card number, then the PIN, and stops at the first failure so only one field shows
     * an error and takes focus. For example, a 15-digit card number fails with the card error even
     * if the PIN is empty, and a 16-digit number with PIN "12" fails on the PIN. Only a lower
     * bound is checked, so longer values pass.
     */
    private boolean validateInputs() {
        totalAmount = 0;

        if (etCardNo.getText().toString().isEmpty() || etCardNo.getText().toString().length() < 16) {
            etCardNo.setError("Enter valid card number.");
            etCardNo.requestFocus();
            return false;
        } else
        if (etCardPin.getText().toString().isEmpty() || etCardPin.getText().toString().length() < 4) {
            etCardPin.setError("Enter valid pin number.");
            etCardPin.requestFocus();
            return false;
        }
        return true;
    }

    private void topUpFromCashcardRequest() {
        String phpPath = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/PaymentHandler.php";

        // Copies the shared common parameters so the transfer fields added below do not change the
        // shared map; action and payMode select the cash card transfer.
        HashMap<String, String> paramList = new HashMap(CommanVar.commonParameters);
        paramList.put("action", "CASHCARD_TRANSFER");
        paramList.put("payMode", "CASHCARD_TRANSFER");
        paramList.put("mobileno", CommanVar.mobileno);
        paramList.put("cashcard", etCardNo.getText().toString().trim());
        paramList.put("cashcardPin", etCardPin.getText().toString().trim());
        // Locale.ENGLISH keeps a dot as the decimal separator on every device locale, so 10.5 is
        // sent as "10.50" and never as "10,50".
        paramList.put("amount", String.format(Locale.ENGLISH, "%.2f", totalAmount));

        progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        btnSubmit.setEnabled(true);

        // Response handling lives in the overrides below; both the success and the error path
        // re-enable submit and close the progress dialog before anything else.
        VolleyJwtRequestHandler jwtRequestHandler = new VolleyJwtRequestHandler(activity, paramList, phpPath, progressDialog) {
            @Override
            public void onResponse(String response) {
                if (CommanVar.debugFlag) System.out.println("JWT_REQUEST RESPONSE : " + response);

                btnSubmit.setEnabled(true);
                CommanFunctions.closeProgressDialog(progressDialog, activity);

                // A true result means ErrorHandler has already dealt with an error response, so
                // parsing stops.
                if (ErrorHandler.checkResponseError(response, activity, "JSON_ERROR")) {
                    return;
                }

                try {
                    JSONObject jsonObject;
                    // The response is a JWT: it is decoded, converted to JSON text and parsed
                    // again below. A null from either JWT call throws NullPointerException, which
                    // is caught below as unexpected data.
                    String jsonString = JWT.toJSON(JWT.JWTDecode(response)).toString();

                    if (jsonString == null || jsonString.isEmpty())
                        CommanFunctions.showDialog("Invalid response data from server.", activity, "Message", false);
                    else {
                        jsonObject = new JSONObject(jsonString);

                        // Only a status of "SUCCESS", in any letter case, closes the screen; other
                        // statuses fall through with nothing further done here.
                        if (!jsonObject.isNull("status") && jsonObject.getString("status").equalsIgnoreCase("SUCCESS")) {
                            // Uses the server message when it is present and non-empty, and a
                            // default text otherwise.
                            String message = (!jsonObject.isNull("message") && !jsonObject.getString("message").isEmpty()) ? jsonObject.getString("message") : "Your wallet balance has been successfully updated.";

                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("action", action);
                            bundle.putString("message", message);
                            intent.putExtras(bundle);
                            // The result goes to whatever started the host activity; finishing the
                            // activity also ends this fragment.
                            activity.setResult(ActivityWalletAddCash.PAYMENT_SUCCESS_RESULT_CODE, intent);
                            activity.finish();
                        }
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
                if (CommanVar.debugFlag) {
                    System.out.println("JWT_REQUEST VOLLEY ERROR : " + error.getMessage());
                }

                btnSubmit.setEnabled(true);
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                ErrorHandler.checkVolleyError(error, activity);
            }
        };
    }

    /**
     * Builds a title-less dialog from fragment_dialog, with the app name as heading and the given
     * message as content. Yes dismisses it and sends the request; No dismisses it and re-enables
     * submit without sending.
     */
    private void showConfirmationDialog(String message) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_dialog);

        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(com.wang.avi.R.string.app_name));

        TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
        tv_content.setText(message);

        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        btn_ok.setText(getResources().getString(R.string.txt_YES));
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                topUpFromCashcardRequest();
            }
        });

        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btn_cancel.setText(getResources().getString(R.string.txt_NO));
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnSubmit.setEnabled(true);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Clears the card fields and the amount and re-enables submit, returning the form to its
     * starting state.
     */
    private void resetScreen() {
        totalAmount = 0;
        etCardNo.setText("");
        etCardPin.setText("");

        btnSubmit.setEnabled(true);

    }

    /**
     * With the camera permission granted, the ZXing scanner starts for every barcode format.
     * Otherwise the permission is requested, with a toast first when Android reports that a
     * rationale is due.
     */
    private void requestPermissionCameraOnScan() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            // The scanner is started from the activity, so its result comes back through the
            // activity's onActivityResult.
            IntentIntegrator integrator = new IntentIntegrator(activity);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
            integrator.setPrompt("Place a QR/Barcode code inside the viewfinder rectangle to scan it.");
            integrator.initiateScan();
        } else {
            // When a rationale is due, a toast is shown and the permission is asked again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                Toast.makeText(activity, getResources().getString(R.string.txt_please_allow_to_add_functionality), Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                        MY_PERMISSIONS_CAMERA_CODE);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                        MY_PERMISSIONS_CAMERA_CODE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "Request Code = " + requestCode + "  Result Code =" + resultCode);
        // parseActivityResult returns null for request codes that are not the scanner's, so
        // unrelated results skip everything below; a null getContents means the scan was
        // cancelled.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            Log.d(TAG, "result not null");
            if (result.getContents() != null) {
                Log.d(TAG, "result.getContents() is not null");
                try {
                    String cardNumberString = result.getContents();
                    Log.d(TAG, "cardNumberString : " + cardNumberString);

                    // QR content is parsed as labelled pairs, while any other format is taken as
                    // the card number itself.
                    if (result.getFormatName().equalsIgnoreCase("QR_CODE")) {
                        // QR content is "key:number,..." - take the value of the first pair
                        String qrCardNumber = cardNumberString.split(",")[0].split(":")[1].trim();

                        Log.d(TAG, "By QR CODE Card Number : " + qrCardNumber + " Length : " + qrCardNumber.trim().length());

                        // Only exactly 16 characters after trimming are accepted, matching the
                        // minimum in validateInputs: "1234567890123456" fills the field, while a
                        // 15- or 17-character value shows the toast.
                        if (qrCardNumber.trim().length() == 16) {
                            if (etCardNo != null) etCardNo.setText(qrCardNumber.trim());
                        } else {
                            Toast.makeText(activity, "Unable to scan QR/Barcode Code", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Log.d(TAG, "By BARCODE Card Number : " + cardNumberString + " Length : " + cardNumberString.trim().length());

                        if (cardNumberString.trim().length() == 16) {
                            if (etCardNo != null) etCardNo.setText(cardNumberString.trim());
                        } else {
                            Toast.makeText(activity, "Unable to scan QR/Barcode Code", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.d(TAG, "Exception : " + ex.getMessage());
                    Toast.makeText(activity, "Unable to scan QR/Barcode Code", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
