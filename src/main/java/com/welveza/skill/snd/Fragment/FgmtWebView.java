/*
 * Shows server content inside a WebView: onCreate reads an HTML string and a URL from the fragment
 * arguments, and onActivityCreated loads whichever is available. The HTML string takes precedence
 * over the URL, and a toast appears when both are empty. The installed WebViewClient keeps
 * followed links inside this view and replaces the page with a bundled error asset when a load
 * fails. A progress dialog is obtained from CommanFunctions and dismissed once loading has been
 * started or finished.
 */
package com.welveza.skill.snd.Fragment;

import android.annotation.TargetApi;
import android.app.Activity;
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
import android.widget.Toast;

import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.resultpanel.R;

public class FgmtWebView extends Fragment {
    private WebView webView;
    /**
     * Both default to empty so onActivityCreated can test them without null checks, and getString
     * with a "" default keeps that true when a key is missing.
     */
    private String htmlData = "",url="";
    private ProgressDialog dialog;
    private Activity activity;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        Bundle bundle = getArguments();
        // Without arguments both strings stay empty, which leads to the toast branch in
        // onActivityCreated.
        if (bundle == null)
            htmlData = "";
        else {
            htmlData = bundle.getString("htmlData", "");
            url = bundle.getString("url","");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fgmt_webview, container, false);
        return rootview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        // The WebView is looked up through the activity, so its id must be reachable in the
        // activity's hierarchy once this fragment's view is attached.
        webView = (WebView) activity.findViewById(R.id.fgmtwebView);

        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            // Loading the URL here and returning true keeps link navigation inside this WebView;
            // this overload serves older API levels.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            // API 24 and later call this request-based overload instead, with the same behaviour.
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                System.out.print(" Web View Error1");
                // Any error reported here replaces the page with the bundled error asset.
                view.loadUrl("file:///android_asset/error.html");
            }


            @TargetApi(Build.VERSION_CODES.M)
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Only main-frame failures are forwarded, so a failing image or script does not
                // replace the whole page.
                if (req.isForMainFrame()) {
                    // Redirect to the deprecated method
                    onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                    System.out.print(" Web View Error2");
                }
            }

        });
        // When both values are set, the HTML wins and the url is ignored.
        if (!"".equals(htmlData)) {
            // The server base URL lets relative links and resources in the HTML resolve against
            // the server.
            webView.loadDataWithBaseURL(CommanVar.connectionIP + CommanVar.phpMainPath, htmlData, "text/html", "UTF-8", null);
            // The dialog is dismissed as soon as the load starts, and onPageFinished also
            // dismisses it if it is still showing.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }else if(!url.isEmpty())
        {
            webView.loadUrl(url);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else {
            Toast.makeText(activity, "Contact to branch office.", Toast.LENGTH_SHORT).show();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
