/*
 * Displays one page in a WebView, with the toolbar title and address taken from the "title" and
 * "url" extras. A progress dialog from the shared helper is dismissed once a page finishes
 * loading. Links are kept inside the same WebView, and a main-frame load error replaces the page
 * with the bundled error.html asset. The toolbar's up arrow acts like the back key.
 */
package com.welveza.skill.snd.resultpanel;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;

public class OfflineWebActivity extends AppCompatActivity {
    private String windowtitle, wvUrl;

    private RelativeLayout bottm_strip;

    private ProgressDialog dialog;

    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offlinewebview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        bottm_strip = (RelativeLayout)findViewById(R.id.bottm_strip) ;
        // The bottom strip from the shared layout is not used on this screen.
        bottm_strip.setVisibility(View.GONE);
        dialog = CommanFunctions.getProgressDialog(this, R.layout.custom_dialog);

        Bundle bundle = getIntent().getExtras();
        windowtitle = bundle.getString("title");
        wvUrl = bundle.getString("url");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(windowtitle);
        if (CommanVar.debugFlag) System.out.println("debugging:  webview url=" + wvUrl);

        webView = (WebView) findViewById(R.id.webView);
        // Pages render with JavaScript off and DOM storage on, with built-in zoom controls and
        // images loading automatically.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The dialog is dismissed only if it exists and is showing, so later page loads,
                // such as the error page, do nothing here.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link into the same view and returning true keeps navigation in this
                // activity instead of handing the URL to another app. This overload serves API
                // levels below 24, and the next one serves 24 and above.
                view.loadUrl(url);
                return true;
            }
            @TargetApi(24)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                System.out.print(" Web View Error1");
                // Any error reported through this overload swaps the page for the bundled error
                // page, whatever the failing address was.
                view.loadUrl("file:///android_asset/error.html");
            }
            // From API 23 this overload is called. For main-frame failures it delegates to the older
            // one, which loads the bundled error page.
            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                if (!req.isForMainFrame()) return;
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                System.out.print(" Web View Error2");
            }
        });

        // An empty url loads nothing, so the WebView stays blank.
        if (!wvUrl.isEmpty()){
            webView.loadUrl(wvUrl);
        }
        System.out.println(wvUrl);
    }
        @Override
        public boolean onOptionsItemSelected (MenuItem item){
            int id = item.getItemId();

            //noinspection SimplifiableIfStatement
            if (id == android.R.id.home) {
                super.onBackPressed();
                return true;
            }

            return super.onOptionsItemSelected(item);
        }
}
