/*
 * Shows the offer details for game code 53 in a WebView with JavaScript off, reusing the layout of
 * the 6by50 offers screen. The WebViewClient dismisses the progress dialog when a page finishes
 * and keeps followed links in the same WebView. On a load error it replaces the page with the
 * bundled error.html asset. Unlike the 6by50 screen, the URL is built from CommanVar.phpMainPath
 * and sends no brand.
 */
package com.welveza.skill.snd.Fragment;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.resultpanel.R;

public class FgmOnlineOffers extends Fragment {
    private View view;
    private WebView webView;
    private ProgressDialog dialog;

    public FgmOnlineOffers() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same layout as Fgm6by50Offers, which is why the WebView below is looked up as
        // webView_offers.
        view =  inflater.inflate(R.layout.fgmt_6by50_offers, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created before loading so the first onPageFinished, including one for the error page,
        // can dismiss it.
        dialog = CommanFunctions.getProgressDialog(getActivity(), R.layout.custom_dialog);
        webView = (WebView) view.findViewById(R.id.webView_offers);
        webView.getSettings().setJavaScriptEnabled(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            // Used on older API levels; returning true after loading the URL keeps followed links
            // in this WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.getSettings().setJavaScriptEnabled(false);
                view.loadUrl(url);
                view.getSettings().setJavaScriptEnabled(false);
                return true;
            }

            @TargetApi(android.os.Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String urlNewString = request.getUrl().toString();

                view.getSettings().setJavaScriptEnabled(false);
                view.loadUrl(urlNewString);
                view.getSettings().setJavaScriptEnabled(false);
                return true;
            }

            // Pre-API-23 error path, and also the target of the forwarding below: any reported
            // error replaces the page with the local error.html. Loading that page ends in
            // onPageFinished, which also closes the progress dialog.
            @Override
            public void onReceivedError(WebView view, int er ,String description, String failingUrl) {
                view.loadUrl("file:///android_asset/error.html");
            }

            // On API 23 and later this overload also fires for sub-resources such as images; only
            // main-frame failures are forwarded, so a broken image does not replace the whole
            // page.
            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Redirect to the deprecated overload
                if (req.isForMainFrame()) {
                    onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                }
            }
        });

        // phpMainPath is appended directly to connectionIP, so it must carry its own path
        // separators and end with "/" for OfferDetails.php to resolve.
        String url = CommanVar.connectionIP + CommanVar.phpMainPath + "OfferDetails.php?gamecode=53";

        webView.loadUrl(url);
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
