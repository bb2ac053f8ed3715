/*
 * Lets the user ask for a PIN reset for a 16-character cash card number, typed in or read from a
 * QR code. The scan button goes through a camera permission check before it starts the ZXing
 * scanner. onActivityResult copies a 16-character number from the scanned text into the input
 * field. The send button checks the length and calls sendRequest, which POSTs the common
 * parameters plus card_no to forgetPin.php. It uses a queue this activity creates on first use and
 * stops in onDestroy. A reply containing :SUCCESS: shows a confirmation and closes the screen.
 */
package com.welveza.skill.snd.resultpanel;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.ErrorHandler;

import java.util.HashMap;
import java.util.Map;

public class FogetPinActivity extends AppCompatActivity {
    private ImageButton btn_scan;
    private Button btn_send;
    private Activity activity;
    private EditText et_cashcard;
    private RequestQueue queue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foget_pin);
activity =this;
        btn_scan=(ImageButton)findViewById(R.id.btn_scan);
btn_send=(Button)findViewById(R.id.btn_send);
et_cashcard=(EditText)findViewById(R.id.et_cashcard);
        btn_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissionCameraOnScan();
            }
        });
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String no=et_cashcard.getText().toString();
                // Only the length is checked here: exactly 16 characters passes, and an empty
                // string fails the length test as well.
                if(!no.isEmpty()&&no.length()==16){
                    sendRequest();
                }else {
                    et_cashcard.setError(getResources().getString(R.string.txt_valid_cashcard_no));
                    et_cashcard.requestFocus();
                }
            }
        });
    }

    public void sendRequest(){
        String url= CommanVar.connectionIP+ CommanVar.phpMainPath+"forgetPin.php";
        // The dialog is created before the request is queued and dismissed in both the success and
        // the error callback.
        final ProgressDialog progressDialog= CommanFunctions.getProgressDialog(activity,R.layout.custom_dialog);
        System.out.println("Json forget Pin Url : "+url);
        StringRequest request=new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Forget Response",response);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
// When checkResponseError returns true the reply is not examined further.
if(ErrorHandler.checkResponseError(response, activity,"")){
    return;
}
                // A reply that has no error and no ":SUCCESS:" leaves the screen open with no
                // message.
                if(response.contains(":SUCCESS:")){
                    Toast.makeText(activity,getResources().getString(R.string.txt_pin_changed),Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ErrorHandler.checkVolleyError(error,activity);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Copies the shared common parameters into a new map, so adding card_no does not
                // change CommanVar.commonParameters.
                Map<String, String> params = new HashMap<>(CommanVar.commonParameters);
                // Volley calls getParams when it builds the body, so this reads the field's text
                // at send time rather than at the click.
                params.put("card_no", et_cashcard.getText().toString());
                if (CommanVar.debugFlag)
                    System.out.println("Number parameters " + params);
                return params;
            }

        };
        // The queue is created on the first send and reused for later sends from this screen.
        if(queue==null) queue=Volley.newRequestQueue(activity);
        // Timeout of 20000 ms with 0 retries, so each click sends the request at most once.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }
    /**
     * Starts the scanner only when the camera permission is granted. After an earlier denial it
     * shows a hint and asks again. Otherwise it asks for the permission with request code 1.
     */
    private void requestPermissionCameraOnScan() {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {

            IntentIntegrator integrator = new IntentIntegrator(activity);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
            integrator.setPrompt("Place a QR code inside the viewfinder rectangle to scan it.");
            integrator.initiateScan();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.CAMERA)) {
            Toast.makeText(activity, getResources().getString(R.string.txt_please_allow_to_add_functionality), Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    1);
        } else {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseActivityResult returns null for results that did not come from the scanner, so
        // other activity results are ignored.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() != null) {
                try {
                    String contents = result.getContents();

                    String[] string = contents.split(",");
                    // Takes the text between the first colon and the first comma:
                    // "A:1234567890123456,B:x" gives "1234567890123456". Text without a colon
                    // throws ArrayIndexOutOfBoundsException, which the catch turns into the
                    // failure toast.
                    String cashCardNumber = string[0].split(":")[1].trim();
                    if (cashCardNumber.length() == 16) {
                        if (et_cashcard != null) {
                            et_cashcard.setText(cashCardNumber);
                        }
                    } else {
                        Toast.makeText(activity, "Unable to scan QR Code", Toast.LENGTH_LONG).show();

                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(activity, "Unable to scan QR Code", Toast.LENGTH_LONG).show();
                }

            }
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatch threads when the screen goes away; the queue exists only if a
        // request was sent.
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }
}
