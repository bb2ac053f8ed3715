/*
 * Shows a referral page in a WebView and lets the user share their promo code. onCreate sets up
 * the back, share and promo buttons, then, only when online, builds the page URL from CommanVar
 * values and loads it with JavaScript disabled; a progress dialog stays up until the page
 * finishes. The promo path runs from inflatePromoDialog to sendPromoRequest, which checks for a
 * six-character code, posts it and, on success, stores it in CommanVar.ref_promo_code. Load
 * failures in the main frame are replaced with a bundled error page.
 */
package com.welveza.skill.snd.resultpanel;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.Connection.ConnectivityReceiver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRefferal extends AppCompatActivity {

    private Activity activity;
    private Button btn_promo, btn_share;
    private ImageView img_backbtn;
    private WebView webView;
    private String wvUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refferal);

        activity = this;

        btn_promo = (Button) findViewById(R.id.btn_promo);
        btn_share = (Button) findViewById(R.id.btn_share);
        img_backbtn = (ImageView) findViewById(R.id.img_backbtn);
        img_backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The promo button starts hidden, and sendPromoRequest hides it again after a code is
        // accepted.
        btn_promo.setVisibility(View.GONE);

        btn_promo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inflatePromoDialog();
            }
        });

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text has the user's promo code in upper case and a store link built
                // from this app's package name; the chooser lets the user pick the app to send it
                // with.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out Ltry Result app with my Promo Code:"
                        + CommanVar.promo_code.toUpperCase() + " at: " +
                        "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share via"));
            }
        });

        // When offline, a dialog is shown and onCreate returns before the progress dialog or page
        // load, so the WebView stays empty while the buttons already wired still work.
        if (noConnection()) return;
        final ProgressDialog dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);

        // The page URL carries the promo code, device id, app version name and code, mobile number
        // and a fixed appType as query parameters.
        String otherPath = "/viewPromotionalCode.php?promo_code=" + CommanVar.promo_code + "&deviceId=" + CommanVar.deviceID + "&";
        wvUrl = CommanVar.connectionIP + CommanVar.phpMainPath + otherPath + "appversion=" + CommanVar.appVersionName + "&appversioncode="
                + CommanVar.appVersionCode + "&mobileno=" + CommanVar.mobileNumber + "&appType=ONLINE_WALLET";
        Log.d("Web URL-",wvUrl);

        webView = (WebView) findViewById(R.id.wb_help);
        webView.getSettings().setJavaScriptEnabled(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Also runs after the bundled error page loads, so the progress dialog is
                // dismissed on failure too.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                //Handle the error
                view.loadUrl("file:///android_asset/error.html");
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Newer overload: failures of images, scripts and other subresources are ignored,
                // and main-frame failures go to the older overload so both paths show the same
                // error page.
                if (!req.isForMainFrame()) return;
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }
        });
        webView.loadUrl(wvUrl);
    }

    private void inflatePromoDialog() {
        LayoutInflater inflater = activity.getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.dialog_promo, null);
        final Dialog dialog = new Dialog(activity);
        // The window is given a transparent background and no title; requestWindowFeature has to
        // be called before setContentView for Android to apply it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(alertLayout);
        dialog.show();

        final EditText et_promocode = (EditText) alertLayout.findViewById(R.id.et_promocode);
        final TextView tv_promo_err = (TextView) alertLayout.findViewById(R.id.tv_promo_err);
        final Button btn_promocode = (Button) alertLayout.findViewById(R.id.btn_promocode);
        Button btn_close = (Button) alertLayout.findViewById(R.id.btn_close);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btn_promocode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code must be exactly 6 characters, not trimmed; the isEmpty test is already
                // covered by the length test. Example: "AB12C" is 5 long and gets the error,
                // "AB12CD" is sent.
                if (et_promocode.getText().toString().isEmpty() || et_promocode.getText().toString().length() != 6) {
                    et_promocode.setError(getResources().getString(R.string.txt_valid_promo));
                } else
                    sendPromoRequest(et_promocode.getText().toString(), dialog, tv_promo_err);
            }
        });
    }

    public void sendPromoRequest(final String promo_code, final Dialog promo_dialog, final TextView tv_promo_err ){
        final ProgressDialog dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);

        String url = CommanVar.connectionIP + CommanVar.phpMainPath + "/promo_code.php";
        if (CommanVar.debugFlag) {
            System.out.println("volley url------" + url);
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only the presence of the "-SUCCESS-" key counts as success: the code is
                    // stored, the button hidden, the promo dialog closed and a toast shown. An
                    // "#ERROR:" key shows its text inside the dialog, and anything else shows a
                    // generic message.
                    if (jsonObject.has("-SUCCESS-")) {
                        CommanVar.ref_promo_code = promo_code;
                        btn_promo.setVisibility(View.GONE);
                        promo_dialog.dismiss();
                        Toast.makeText(activity, getResources().getString(R.string.txt_your_referral_code_applied), Toast.LENGTH_LONG).show();
                    } else if (jsonObject.has("#ERROR:"))
                        tv_promo_err.setText(jsonObject.getString("#ERROR:"));
                    else
                        tv_promo_err.setText(getResources().getString(R.string.txt_some_error_occured));
                } catch (JSONException e) {
                    // A response that is not JSON leaves the promo dialog open with a generic message.
                    e.printStackTrace();
                    tv_promo_err.setText(getResources().getString(R.string.txt_some_error_occured));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only dismisses the progress dialog; the promo dialog stays
                // open with no message.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The request sends the entered code, mobile number, a fixed type "2", the app
                // version code and appType.
                Map<String, String> params = new HashMap<>();
                params.put("promo_code", promo_code);
                params.put("mobileno", CommanVar.mobileNumber);
                params.put("type", "2");
                params.put("appversioncode", CommanVar.appVersionCode);
                params.put("appType", "ONLINE_WALLET");
                return params;
            }
        };
        MyApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * Returns true after showing the offline dialog, so callers only need to return.
     */
    private boolean noConnection() {
        if (!ConnectivityReceiver.isConnected()) {
            CommanFunctions.showDialog("You seem to be offline.\nCheck your Internet Settings.", activity, "Network Connectivity", false);
            return true;
        } else
            return false;
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
