/*
 * Shows a web page whose title and address arrive as the intent extras pageTitle and pageUrl, with
 * JavaScript switched off. onCreate sets the toolbar title and makes the back image close the
 * screen. It creates a progress dialog and installs a WebViewClient that keeps links inside this
 * view, closes the dialog when a page finishes and swaps a failed main-frame load for a bundled
 * error page. The back key steps back through the view's history before it closes the activity.
 */
package com.welveza.skill.snd.resultpanel;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.welveza.skill.snd.Common.CommanFunctions;

public class FaqActivity extends AppCompatActivity {


    private TextView tv_title;
    private ImageView imgBack;
    private ProgressDialog dialog;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getIntent().getStringExtra("pageTitle"));

        imgBack = (ImageView) findViewById(R.id.img_back);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // onPageFinished closes this dialog only if it is showing.
        dialog = CommanFunctions.getProgressDialog(this,R.layout.custom_dialog);
        webView = (WebView) findViewById(R.id.webView_faq);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.setWebViewClient(new WebViewClient() {


            // This matches WebViewClient's signature, so it overrides the callback even without
            // the annotation.
            public void onPageFinished(WebView view, String url) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }



            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means this client loads the link itself, so navigation stays in
                // this view with JavaScript still off.
                view.getSettings().setJavaScriptEnabled(false);
                view.loadUrl(url);
                view.getSettings().setJavaScriptEnabled(false);
                return true;
            }

            // API 24 and later call this request-based variant instead of the string one; it
            // applies the same in-view load.
            @Override
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                view.getSettings().setJavaScriptEnabled(false);
                view.loadUrl(url);
                view.getSettings().setJavaScriptEnabled(false);
                return true;
            }

            // Any error that reaches here, from the legacy callback or passed on by the newer one,
            // replaces the page with the bundled error.html asset.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Handle the error
                view.loadUrl("file:///android_asset/error.html");
            }

            // On API 23 and later this calls the older callback for main-frame errors, which loads
            // the error page.
            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Failures of images, scripts and other subresources are ignored, so one broken
                // asset does not replace the whole page.
                if (!req.isForMainFrame()) return;
                // Redirect to deprecated method, so you can use it in all SDK versions
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }

        });
        webView.loadUrl(getIntent().getStringExtra("pageUrl"));
    }

    @Override
    public void onBackPressed() {
        // Back walks the view's own history first; only with no history left does it close the
        // activity.
        if(webView.canGoBack()){
            webView.goBack();
        }else{
            super.onBackPressed();
        }

    }

}
