/*
 * Shows the offer details page for game code 50 and brand SL in a WebView with JavaScript off. A
 * progress dialog is created before loading and dismissed by the WebViewClient when a page
 * finishes. Both URL-loading overrides keep followed links inside the same WebView.
 */
package com.welveza.skill.snd.Fragment;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.resultpanel.R;

public class Fgm6by50Offers extends Fragment {
    private View view;
    private WebView webView;
    private ProgressDialog dialog;

    public Fgm6by50Offers() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fgmt_6by50_offers, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created before the page load so onPageFinished has a dialog to dismiss; the null and
        // isShowing checks make later page finishes harmless.
        dialog = CommanFunctions.getProgressDialog(getActivity(), R.layout.custom_dialog);
        webView = (WebView) view.findViewById(R.id.webView_offers);
        // JavaScript is off from the start, and the overrides set it off again around every
        // followed link.
        webView.getSettings().setJavaScriptEnabled(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            // Used on older API levels; loading the URL here and returning true keeps navigation
            // in this WebView instead of handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.getSettings().setJavaScriptEnabled(false);
                view.loadUrl(url);
                view.getSettings().setJavaScriptEnabled(false);
                return true;
            }

            // API 24 and later call this overload instead; it behaves the same, taking the URL
            // from the request.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String urlNewString = request.getUrl().toString();

                view.getSettings().setJavaScriptEnabled(false);
                view.loadUrl(urlNewString);
                view.getSettings().setJavaScriptEnabled(false);
                return true;
            }
        });

        // Built from CommanVar's server address and main folder, with the game code and brand
        // fixed in the query.
        String url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder +
                "/self/OfferDetails.php?gamecode=50&brand=SL";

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
