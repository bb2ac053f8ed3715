/*
 * Shows either the about-us page or the help and FAQ page from the server in a WebView, chosen by
 * the "option" argument. onCreate reads the option. onActivityCreated shows the option title in
 * the host activity, hides its logo, checks connectivity, opens a progress dialog and loads the
 * page, and onPageFinished closes that dialog. Main-frame load errors replace the page with a
 * bundled error page. onResume sets the title again from the same option.
 */
package com.welveza.skill.snd.Fragment;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Connection.ConnectivityReceiver;
import com.welveza.skill.snd.resultpanel.R;

public class Fgmt_aboutus extends Fragment {

    private WebView webView;
    private TextView tv_OptionTitle;
    private View view = null;
    private ProgressDialog dialog;
    private String wvUrl;
    private String option;
    private boolean aboutUsOption = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle. A missing "option" key falls back to an empty string, which selects
        // the FAQ page.
        option = getArguments().getString("option", "");
        // Compared ignoring case, so "about_us" also selects the about page.
        if (option.equalsIgnoreCase("ABOUT_US")) {
            aboutUsOption = true;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_aboutus, container, false);


        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // The title, logo and WebView are looked up in the activity rather than in this fragment's
        // view, so they must already be in the activity's view hierarchy when this runs.
        tv_OptionTitle = getActivity().findViewById(R.id.tv_OptionTitle);
        tv_OptionTitle.setVisibility(View.VISIBLE);
        ((ImageView) getActivity().findViewById(R.id.img_logo_name)).setVisibility(View.GONE);


        // When offline, the method stops here after the offline dialog: no progress dialog is
        // created and no page is loaded.
        if (noConnection()) return;
        dialog = CommanFunctions.getProgressDialog(getActivity(), R.layout.custom_dialog);

        String aboutORhelp = "";
        if (aboutUsOption) {
            aboutORhelp = "/aboutus.php";
        } else {
            aboutORhelp = "/faq.php";
        }

        // For the about option the address is connectionIP plus phpMainPath followed by
        // /aboutus.php?appversion=<name>&appversioncode=<code>&mobileno=<number>; the help option
        // uses /faq.php with the same query.
        wvUrl = CommanVar.connectionIP + CommanVar.phpMainPath + aboutORhelp + "?appversion=" + CommanVar.appVersionName + "&appversioncode=" + CommanVar.appVersionCode + "&mobileno=" + CommanVar.mobileNumber;


        webView = getActivity().findViewById(R.id.wb_help);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Loading the bundled page also ends in onPageFinished, which closes the progress
                // dialog.
                view.loadUrl("file:///android_asset/error.html");
            }

            // Only main-frame failures are forwarded, so a failing image or script inside a page
            // does not swap the whole page for the error page.
            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Redirect to deprecated method, so you can use it in all SDK versions
                if (req.isForMainFrame()) {
                    onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                }
            }
        });
        webView.loadUrl(wvUrl);
    }

    private boolean noConnection() {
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


    @Override
    public void onResume() {
        super.onResume();
        // The title and logo belong to the host activity, so they are set again on every resume,
        // not only at creation.
        if (option.equalsIgnoreCase("ABOUT_US")) {
            tv_OptionTitle.setText(getResources().getString(R.string.menu_optionAboutus));
        } else {
            tv_OptionTitle.setText(getResources().getString(R.string.menu_optionHelpNdFaq));
        }
        tv_OptionTitle.setVisibility(View.VISIBLE);
        ((ImageView) getActivity().findViewById(R.id.img_logo_name)).setVisibility(View.GONE);
    }
}
