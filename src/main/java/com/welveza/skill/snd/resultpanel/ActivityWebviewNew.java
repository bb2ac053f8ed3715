/*
 * Shows a page in a WebView, loaded either from the "url" extra or, when that is empty, rendered
 * from the "htmlData" extra against the server base path from CommanVar. Link clicks load inside
 * the same view. A failed main-frame load is replaced by a bundled error page, and onPageFinished
 * dismisses the progress dialog. Back first steps through the view's history; for HTML content it
 * re-renders the original markup and uses clearHistoryOnFinish to wipe history once that load
 * finishes. Closing from the menu or by back returns result code 5.
 */
package com.welveza.skill.snd.resultpanel;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;

public class ActivityWebviewNew extends AppCompatActivity {
    private WebView webView;
    private ProgressDialog dialog;
    private String windowtitle, wvUrl;
    private String htmlData = "";
    /**
     * Set by onBackPressed just before htmlData is re-rendered and reset by the next
     * onPageFinished, which clears history then. The re-rendered page becomes the only entry, so
     * the following back press leaves the screen.
     */
    private boolean clearHistoryOnFinish = false;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_webview);
    dialog = CommanFunctions.getProgressDialog(this,R.layout.custom_dialog);
    final Bundle mainBundle = getIntent().getExtras();
    windowtitle = mainBundle.getString("title");
    // The "url" extra must be present, since isEmpty is called on it below; an empty string
    // selects the htmlData branch instead.
    wvUrl = mainBundle.getString("url");
    getSupportActionBar().setTitle(windowtitle);

    // Lollipop and later use the getDrawable overload that takes a theme; older versions fall back
    // to the one-argument form.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.dark_blue_gradient,null));
    } else {
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.dark_blue_gradient));
    }
    webView=(WebView)findViewById(R.id.webView);
    webView.getSettings().setJavaScriptEnabled(false);
    webView.getSettings().setBuiltInZoomControls(true);
    webView.getSettings().setLoadWithOverviewMode(true);
    webView.getSettings().setUseWideViewPort(true);
    webView.setWebViewClient(new WebViewClient() {
        public void onPageFinished(WebView view, String url) {
            if (clearHistoryOnFinish) {
                clearHistoryOnFinish = false;
                view.clearHistory();
            }
            if ( dialog!=null && dialog.isShowing() ){
                dialog.dismiss();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            view.getSettings().setJavaScriptEnabled(false);
            // Returning true after loading the URL here keeps every link navigation inside this
            // WebView rather than letting the system open it elsewhere.
            view.loadUrl(url);
            view.getSettings().setJavaScriptEnabled(false);
            return true;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            view.getSettings().setJavaScriptEnabled(false);
            view.loadUrl(url);
            view.getSettings().setJavaScriptEnabled(false);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            String errorPage = "file:///android_asset/error.html";
            view.loadUrl(errorPage);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError rerr) {
            // Redirect to deprecated method, so you can use it in all SDK versions
            if (request.isForMainFrame()) {
                // Only main-frame failures are forwarded to the older callback, so a failing image
                // or script leaves the page in place instead of swapping in the error page.
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), request.getUrl().toString());
            }
        }
    });

        if( !wvUrl.isEmpty() ){
            webView.loadUrl(wvUrl);
        }else if(!TextUtils.isEmpty(mainBundle.getString("htmlData"))){
            htmlData=mainBundle.getString("htmlData");
            // Relative links inside the markup resolve against the server base built from
            // CommanVar.
            webView.loadDataWithBaseURL(CommanVar.connectionIP + CommanVar.phpMainPath, htmlData, "text/html", "UTF-8",null);
           if ( dialog!=null && dialog.isShowing() ){
                dialog.dismiss();
            }
        }else{
            Toast.makeText(this, getResources().getString(R.string.txt_contact_to_branch_office), Toast.LENGTH_SHORT).show();
        }
       if(CommanVar.debugFlag){ Log.i("debugging-AwebView",wvUrl);}

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_webview, menu);

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.itm_awClose) {
            setResult(5);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // The WebView must hold focus as well as have history; otherwise back leaves the screen
        // even if pages could be revisited.
        if (webView.isFocused() && webView.canGoBack()) {
            if(wvUrl.isEmpty()) {
                clearHistoryOnFinish = true;
                // For HTML content goBack is not used: the original markup is loaded again, and
                // clearHistoryOnFinish makes the finished load drop all earlier entries.
                webView.loadDataWithBaseURL(CommanVar.connectionIP + CommanVar.phpMainPath, htmlData, "text/html", "UTF-8", null);
            } else
                webView.goBack();  // Navigate back within webView
        } else {
            setResult(5);
            super.onBackPressed();  // If no webView history
            finish();
        }
    }
}
