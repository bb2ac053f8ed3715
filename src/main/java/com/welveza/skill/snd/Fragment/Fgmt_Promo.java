/*
 * Shows a server web page in a WebView: either the promotional-code page or, when the "option"
 * argument is ABOUT_US, the about-us page. It also offers a share button that sends the user's
 * promo code as text, and a promo button that opens a dialog for entering a referral code.
 * onCreate reads the argument, and onActivityCreated sets up the shared header views and checks
 * connectivity. It then builds and loads the URL and wires the buttons. An entered code is checked
 * for length and POSTed through Volley; the JSON reply either stores it in
 * CommanVar.ref_promo_code or shows the server's message inside the dialog.
 */
package com.welveza.skill.snd.Fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.welveza.skill.snd.resultpanel.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Fgmt_Promo extends Fragment {
    private Activity activity;
    private View mainView;
    private ImageView img_logo_name;
    private WebView webView;
    private String wvUrl;
    private TextView tv_OptionTitle;
    private Button btn_promo,btn_share;
    /**
     * Set once in onCreate and used only to pick which page path goes into the URL.
     */
    private boolean aboutUsOption = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an arguments bundle, because getArguments() returns null when none was set. A
        // missing "option" key defaults to "", which selects the promo page; the ABOUT_US match
        // ignores case.
        String option = getArguments().getString("option", "");
        if (option.equalsIgnoreCase("ABOUT_US")) {
            aboutUsOption = true;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so the two buttons can be found inside this fragment's layout, while the header and
        // WebView are found through the activity.
        mainView = inflater.inflate(R.layout.fragment_promo, container, false);
        return mainView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();

        tv_OptionTitle = (TextView) getActivity().findViewById(R.id.tv_OptionTitle);
        tv_OptionTitle.setVisibility(View.VISIBLE);
        img_logo_name = (ImageView) activity.findViewById(R.id.img_logo_name);
        img_logo_name.setVisibility(View.GONE);
        // When offline, a dialog is shown and the method returns before the page loads and before
        // either button gets a listener, so share and promo do nothing.
        if (noConnection()) {
            return;
        }
        // Dismissed only from onPageFinished below, which also runs after the error page loads.
        final ProgressDialog dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);

        // Each page string ends in "&" or "?", so the shared query can be appended directly; for
        // about-us this gives "/aboutus.php?appversion=...".
        String page = "/viewPromotionalCode.php?promo_code="+ CommanVar.promo_code +"&deviceId="+ CommanVar.deviceID+"&";
        if(aboutUsOption)
            page= "/aboutus.php?";

        wvUrl = CommanVar.connectionIP + CommanVar.phpMainPath + page +"appversion="+CommanVar.appVersionName+"&appversioncode=" + CommanVar.appVersionCode + "&mobileno=" + CommanVar.mobileNumber+"&appType=ONLINE_WALLET";

        Log.d("Web URL-", wvUrl);

        webView = (WebView) getActivity().findViewById(R.id.wb_help);
        // Scripts are off for these pages.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (dialog != null) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A failed main load replaces the content with the bundled error page.
                view.loadUrl("file:///android_asset/error.html");
            }

            @TargetApi(23)
            @Override
            public void onReceivedError(final WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Redirect to deprecated method, so you can use it in all SDK versions
                if (req.isForMainFrame()) {
                    // Only main-frame failures are forwarded, so a failing image or script inside
                    // the page keeps the page as it is.
                    onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                }
            }
        });
        webView.loadUrl(wvUrl);





        btn_promo = (Button)mainView.findViewById(R.id.btn_promo);
        btn_share = (Button)mainView.findViewById(R.id.btn_share);
        // Starts hidden, and a successful code submission hides it again.
        btn_promo.setVisibility(View.GONE);
        btn_promo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inflatePromoDialog();
            }
        });
        btn_share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                // The shared text holds the upper-cased promo code and a store link built from
                // this app's package name.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out Ltry Result app with my Promo Code:"+CommanVar.promo_code.toUpperCase()+" at: https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                sharingIntent.setType("text/plain");
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });
    }

    /**
     * Builds a borderless dialog with no title and a transparent window background.
     * requestWindowFeature has to come before setContentView, because Android rejects window
     * feature requests once content has been set.
     */
    private void inflatePromoDialog() {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
           View dialogLayout = layoutInflater.inflate(R.layout.dialog_promo, null);
        final Dialog promo_dialog = new Dialog(activity);
        promo_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        promo_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        promo_dialog.setContentView(dialogLayout);
        promo_dialog.show();

        final EditText et_promocode = (EditText) dialogLayout.findViewById(R.id.et_promocode);
        final TextView tv_promo_err = (TextView) dialogLayout.findViewById(R.id.tv_promo_err);
        Button btn_promocode = (Button) dialogLayout.findViewById(R.id.btn_promocode);
        Button btn_close = (Button) dialogLayout.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promo_dialog.dismiss();
            }
        });

        btn_promocode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any code whose length is not exactly 6, empty included, gets an inline error on
                // the field and no request is sent.
                if (et_promocode.getText().toString().isEmpty() || et_promocode.getText().toString().length() != 6) {
                    et_promocode.setError(getResources().getString(R.string.txt_valid_promo));
                } else {
                    sendPromoRequest(et_promocode.getText().toString(),promo_dialog,tv_promo_err);
                }
            }
        });
    }

    /**
     * Sends the code as a form POST. It takes the entry dialog and its error label so the reply
     * can close the dialog or write a message into it.
     */
    public void sendPromoRequest(final String promo_code, final Dialog promo_dialog, final TextView tv_promo_err){
        final ProgressDialog dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        // A separate endpoint under phpMainPath from the page shown in the WebView.
        String url = CommanVar.connectionIP + CommanVar.phpMainPath + "/promo_code.php";

        if (CommanVar.debugFlag) {
            System.out.println("volley url------" + url);
        }

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The spinner is closed first for every reply, whatever its content.
                        if(dialog!=null)
                            if(dialog.isShowing())
                                dialog.dismiss();
                        try {
                            JSONObject jobject = new JSONObject(response);
                            // The outcome is signalled by keys: "-SUCCESS-", or "#ERROR:" carrying
                            // the message. A body that is not JSON shows a generic error in the
                            // entry dialog.
                            if (jobject.has("-SUCCESS-")) {

                                // On success the code is stored globally, the promo button is
                                // hidden, the entry dialog closes and a toast confirms it.
                                CommanVar.ref_promo_code = promo_code;
                                btn_promo.setVisibility(View.GONE);
                                promo_dialog.dismiss();
                                Toast.makeText(activity, activity.getResources().getString(R.string.txt_your_referral_code_applied), Toast.LENGTH_LONG).show();
                            }
                            else if(jobject.has("#ERROR:")) {
                                    // The entry dialog stays open with the server's message, so
                                    // the user can correct the code and resend.
                                    tv_promo_err.setText(jobject.getString("#ERROR:"));
                            } else {
                                tv_promo_err.setText(activity.getResources().getString(R.string.txt_some_error_occured));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            tv_promo_err.setText(activity.getResources().getString(R.string.txt_some_error_occured));
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse( VolleyError error) {

                        // A network or HTTP failure only closes the spinner; no message is written
                        // and the entry dialog stays open.
                        if(dialog!=null){
                            if(dialog.isShowing()){
                                dialog.dismiss();
                            }
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as the form body; "type" is always "2" and appType always ONLINE_WALLET.
                Map<String, String> params = new HashMap();
                params.put("promo_code", promo_code);
                params.put("mobileno", CommanVar.mobileNumber);
                params.put("type", "2");
                params.put("appversioncode", CommanVar.appVersionCode);
                params.put("appType", "ONLINE_WALLET");
                return params;
            }


        };
        // Volley runs the request off the main thread and delivers both callbacks on the main
        // thread, so they can touch views directly.
        MyApplication.getInstance().getRequestQueue().add(postRequest);
    }
    // check internet
    private boolean noConnection() {
            // Returns true and shows the offline dialog when ConnectivityReceiver reports no
            // connection.
            if(!ConnectivityReceiver.isConnected()){
                CommanFunctions.showDialog("You seem to be offline.\nCheck your Internet Settings.",activity,"Network Connectivity",false);
                return true;
            }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header title and logo belong to the host activity, and other fragments change them
        // too, so they are reset each time this fragment resumes.
        tv_OptionTitle.setText(getResources().getString(R.string.menu_optionPromotionNdOffers));
        tv_OptionTitle.setVisibility(View.VISIBLE);
        ImageView img_logo_name = (ImageView) activity.findViewById(R.id.img_logo_name);
        img_logo_name.setVisibility(View.GONE);
    }
}
