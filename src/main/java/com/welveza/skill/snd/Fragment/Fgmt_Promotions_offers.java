/*
 * Shows the promotions-and-offers web page in a WebView and offers a button that opens the
 * referral screen. onActivityCreated finds the header and content views through the host activity,
 * shows the title and hides the logo, and wires the referral button. It then checks connectivity
 * and builds and loads the page URL. A progress dialog covers the load until the page, or the
 * bundled error page, finishes.
 */
package com.welveza.skill.snd.Fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Connection.ConnectivityReceiver;
import com.welveza.skill.snd.resultpanel.ActivityRefferal;
import com.welveza.skill.snd.resultpanel.R;

public class Fgmt_Promotions_offers extends Fragment {
    private View view = null;
    private Button btn_refferal;
    private WebView webView;
    private ProgressDialog dialog;
    private String wvUrl;
    private Activity activity;
    private TextView tv_OptionTitle;
    private ImageView img_logo_name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fgmt_promotions_offers, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        tv_OptionTitle = (TextView) getActivity().findViewById(R.id.tv_OptionTitle);
        tv_OptionTitle.setVisibility(View.VISIBLE);
        img_logo_name = (ImageView) activity.findViewById(R.id.img_logo_name);
        img_logo_name.setVisibility(View.GONE);

        webView = (WebView) activity.findViewById(R.id.webView_promo);
        btn_refferal = (Button) activity.findViewById(R.id.btn_refferal);

        // Wired before the connectivity check, so the referral screen still opens when offline.
        btn_refferal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager();
                Intent mypIntebt = new Intent(getActivity(), ActivityRefferal.class);
                startActivity(mypIntebt);
            }
        });

        // When offline, a dialog is shown and the page is never loaded.
        if (noConnection()) {
            return;
        }
        // This local dialog is the one the WebView client closes.
        final ProgressDialog dialog = CommanFunctions.getProgressDialog(getActivity(), R.layout.custom_dialog);
        // Built from /androidpos/ and mainFolder rather than phpMainPath, with the app version and
        // mobile number as query values.
        wvUrl = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/promo_offers.php?appversion="+CommanVar.appVersionName+"&appversioncode=" + CommanVar.appVersionCode + "&mobileno=" + CommanVar.mobileNumber;

        // Scripts are enabled for this page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // Closes the spinner for both the real page and the error page, since each ends with a
            // page-finished callback.
            public void onPageFinished(WebView view, String url) {
                if (dialog != null) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A failed main load is replaced by the bundled error page.
                view.loadUrl("file:///android_asset/error.html");
            }

            @TargetApi(23)
            @Override
            public void onReceivedError(final WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Redirect to deprecated method, so you can use it in all SDK versions
                if (req.isForMainFrame()) {
                    onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                }
            }
        });
        webView.loadUrl(wvUrl);
    }

    private boolean noConnection() {
        // Returns true after showing the offline dialog when ConnectivityReceiver reports no
        // connection.
        if (!ConnectivityReceiver.isConnected()) {
            CommanFunctions.showDialog("You seem to be offline.\nCheck your Internet Settings.", getActivity(), "Network Connectivity", false);
            return true;
        }
        return false;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


}
