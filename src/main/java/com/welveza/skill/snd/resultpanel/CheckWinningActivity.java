/*
 * Looks up whether a ticket has won, either by scanning its barcode or by switching to a fragment
 * for entering a transaction number. The scan path runs onClick, a connectivity check, a camera
 * permission check, a ZXing scan of one-dimensional formats and then onActivityResult, which
 * accepts only 13-character results. If the fragment's et_barcode1 field is on screen, the scanned
 * code is placed there. Otherwise checkWinningByScannedBarcode posts it to claimticket.php through
 * the application-wide Volley queue and shows either a claim-detail dialog or the server's
 * message.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JNIClass;
import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.Connection.ConnectivityReceiver;
import com.welveza.skill.snd.Fragment.Fgmt_CheckWinning;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckWinningActivity extends AppCompatActivity implements View.OnClickListener {
    private Activity activity;
    private Button btnScan,btnTransNo,btnBack;
    /**
     * Exact length a scan must have to be accepted in onActivityResult.
     */
    private final int barcodeLength = 13;
    private RelativeLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_winning);
        activity=this;
        mainLayout=(RelativeLayout)findViewById(R.id.mainLayout);
        btnScan=(Button)findViewById(R.id.btnScan);
        btnTransNo=(Button)findViewById(R.id.btnTransNo);
        btnBack=(Button)findViewById(R.id.btnBack);

        btnScan.setOnClickListener(this);
        btnTransNo.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnBack:
                CheckWinningActivity.this.finish();
                break;

            case R.id.btnTransNo:
                // Clears the buttons from mainLayout before the fragment is put into that same
                // container, so only the fragment stays visible.
                mainLayout.removeAllViews();
                FragmentManager fragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
                Fgmt_CheckWinning fgmtChecWinning = new Fgmt_CheckWinning();
                fragmentManager.beginTransaction().replace(R.id.mainLayout, fgmtChecWinning).commit();
                break;

            case R.id.btnScan:

                // noConnection shows its own dialog when offline, so nothing else is done here in
                // that case.
                if (!noConnection()) {
                    requestPermissionCameraOnScan();
                }
                break;

        }
    }

    /**
     * Starts the scanner at once when camera permission is granted. Otherwise it asks for the
     * permission with request code 1 (the literal 01), showing a toast first when Android says a
     * rationale should be given; in that branch this method does not start a scan itself.
     */
    public void requestPermissionCameraOnScan() {
        int hasCameraPermission = ContextCompat.checkSelfPermission(activity,
                android.Manifest.permission.CAMERA);
        if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
            //if you already allowed then below code will work
            IntentIntegrator scanIntegrator = new IntentIntegrator(activity);
            scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
            scanIntegrator.initiateScan();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    android.Manifest.permission.CAMERA)) {
                Toast.makeText(activity, getResources().getString(R.string.txt_please_allow_to_add_functionality), Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CAMERA}, 01);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CAMERA}, 01);
            }
        }
    }

    /**
     * Posts the barcode as a barcode-type claim and shows the result. The progress dialog is
     * closed on both success and error, with the dismissal skipped once the activity is finishing.
     */
    private void checkWinningByScannedBarcode(final String barcode) {

        final ProgressDialog dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        String urlFinalOrderInfo = CommanVar.connectionIP + CommanVar.phpMainPath + "/" + "claimticket.php";
        // The full URL is printed only when the debug flag is set.
        if (CommanVar.debugFlag) {
            System.out.println("------" + urlFinalOrderInfo);
        }

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, urlFinalOrderInfo,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (CommanVar.debugFlag) {
                            System.out.println("volley responce------" + response);
                        }
                        if ((activity != null) && (!activity.isFinishing())) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                        // A true result from the shared error check ends handling here; the JSON
                        // is parsed only after it returns false.
                        if (ErrorHandler.checkResponseError(response, activity, "")) {
                            return;
                        }
                        try {
                            JSONObject jObject = new JSONObject(response);
                            // getString throws JSONException when Header or any later key is
                            // missing, which lands in the parse-error toast below; only a Header
                            // of exactly Success builds the detail dialog.
                            if (jObject.getString("Header").equals("Success")) {
                                LayoutInflater inflater = activity.getLayoutInflater();
                                View layout = inflater.inflate(R.layout.claim_detail, null);
                                Dialog alertD = new Dialog(activity);
                                alertD.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                alertD.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                alertD.setContentView(layout);

                                ((TextView) layout.findViewById(R.id.tv_transno)).setText(jObject.getString("Trans_number"));
                                ((TextView) layout.findViewById(R.id.tv_barcode)).setText(jObject.getString("Barcode"));
                                ((TextView) layout.findViewById(R.id.tv_drawdate)).setText(jObject.getString("Draw"));
                                ((TextView) layout.findViewById(R.id.tv_dateOfSale)).setText(jObject.getString("Dateofsale"));
                                TextView prizeDetail = (TextView) layout.findViewById(R.id.tv_prize);
                                prizeDetail.setText(jObject.getString("Message"));

                                TextView claimMessage = (TextView) layout.findViewById(R.id.tv_winning_tv_label);
                                try {
                                    // A Prize of 10000 or more hides the claim label, so "15000"
                                    // hides it and "500" shows it; a Prize that is not a number
                                    // throws, is caught here, and leaves the label as the layout
                                    // set it.
                                    if (Double.parseDouble(jObject.getString("Prize")) >= 10000) {
                                        claimMessage.setVisibility(View.GONE);
                                    } else {
                                        claimMessage.setVisibility(View.VISIBLE);
                                    }
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }

                                Animation animZoom = AnimationUtils.loadAnimation(activity, R.anim.scale);
                                // REVERSE makes each repeat play the zoom backward.
                                animZoom.setRepeatMode(Animation.REVERSE);
                                prizeDetail.startAnimation(animZoom);

                                alertD.show();
                            }else{
                                // Any other Header becomes the dialog title, with the server's
                                // Message as the text.
                                CommanFunctions.showDialog(jObject.getString("Message"), activity, jObject.getString("Header"), false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(activity, activity.getString(R.string.error_ParseError), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if ((activity != null) && (!activity.isFinishing())) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                        if (activity != null) {
                            // In Volley, NoConnectionError is a subclass of NetworkError, so it
                            // has to be tested before NetworkError to get the timeout message;
                            // errors of any type not listed here show no toast.
                            if (error instanceof TimeoutError || error instanceof com.android.volley.NoConnectionError) {
                                Toast.makeText(activity, activity.getString(R.string.error_networkTimeout), Toast.LENGTH_LONG).show();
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
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Copies the common parameters into a new map so the puts below leave the shared
                // map unchanged; a key set here replaces a common one of the same name.
                Map<String, String> params = new HashMap<String, String>(CommanVar.commonParameters);

                params.put("trans_number", "");
                params.put("drawdate", "");
                params.put("bcode", barcode);
                params.put("printer", "1");
                params.put("mobileno", CommanVar.mobileNumber);
                params.put("appversioncode", CommanVar.appVersionCode);
                params.put("appversionname", CommanVar.appVersionName);
                params.put("deviceid", CommanVar.deviceID);
                params.put("claimType", "barcode");
                // The check value is computed from the barcode followed by the mobile number.
                params.put("param51", JNIClass.runJni(barcode + CommanVar.mobileNumber));

                return params;
            }
        };
        // Uses a 30-second timeout with zero retries, so each claim is sent once and a timeout
        // goes straight to the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    private boolean noConnection() {
        if (!ConnectivityReceiver.isConnected()) {
            CommanFunctions.showDialog("You seem to be offline.\nCheck your Internet Settings.", activity, "Network Connectivity", false);
            return true;
        } else {
            return false;
        }
    }


  @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // parseActivityResult gives null for results that are not from the scanner, and
        // getContents is null when the scan was cancelled; both cases do nothing.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        if (scanningResult != null) {
            if (scanningResult.getContents() != null) {
                String scanContent = scanningResult.getContents();
                // Looked up in the activity's view tree, so it is found only while
                // Fgmt_CheckWinning has replaced the buttons.
                EditText etBarcode=(EditText)activity.findViewById(R.id.et_barcode1);


                if (scanContent.length() == barcodeLength) {

                    // With the fragment shown, the code goes into its field rather than being sent
                    // from here.
                    if(etBarcode!=null){
                        etBarcode.setText(scanContent);
                    }else{
                        checkWinningByScannedBarcode(scanContent);}
                    Toast.makeText(activity, getResources().getString(R.string.txt_barcode_scanned), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, getResources().getString(R.string.txt_unable_to_scan), Toast.LENGTH_LONG).show();
                    // Without the fragment, a wrong-length scan restarts the scanner, so a
                    // 12-character read leads straight to another scan until a 13-character code
                    // is read or the scan is cancelled.
                    if(etBarcode==null) {
                        IntentIntegrator scanIntegrator = new IntentIntegrator(activity);
                        scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
                        scanIntegrator.initiateScan();
                    }
                }
            }
        }
    }
}
