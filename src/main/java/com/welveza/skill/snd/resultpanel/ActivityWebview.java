/*
 * Displays a URL passed in the intent under the intent's title, in a WebView that keeps all
 * navigation inside itself. The title decides behaviour: the app-info and claim-process titles run
 * with JavaScript enabled, and the claim-process title also hands downloads to DownloadManager,
 * which saves them in the public Downloads folder; other titles keep JavaScript off. A progress
 * dialog from CommanFunctions is dismissed when a page finishes loading or when no URL was given.
 */
package com.welveza.skill.snd.resultpanel;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;

public class ActivityWebview extends Activity {
    private WebView webView;
    private TextView tv_title;
    private ImageView img_back;
    private String wvUrl;
    private final String LOG_TAG = "WEB_VIEW";
    private String windowtitle;
    private ProgressDialog dialog;
    /**
     * Reloaded by onBackPressed, against the server base URL, when the activity was started
     * without a URL.
     */
    private String htmlData = "";

    @SuppressLint("NewApi")

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_webview_notifyresult);

        tv_title = (TextView) findViewById(R.id.tv_title);
        img_back = (ImageView) findViewById(R.id.img_backbtn);
        img_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dialog = CommanFunctions.getProgressDialog(this, R.layout.custom_dialog);

        Bundle bundle = getIntent().getExtras();
        // Both extras are required: the title and url are later dereferenced by equalsIgnoreCase
        // and isEmpty without null checks.
        windowtitle = bundle.getString("title");
        wvUrl = bundle.getString("url");

        if (CommanVar.debugFlag)
            System.out.println("WEB_VIEW URL :" + wvUrl);

        tv_title.setText(windowtitle);

        webView = (WebView) findViewById(R.id.webView);

        // Matching is case-insensitive against the current locale's string resources; JavaScript
        // is enabled only for the app-info and claim-process pages.
        if (windowtitle.equalsIgnoreCase(getResources().getString(R.string.option_game_appinfo_btn_txt)) ||
                windowtitle.equalsIgnoreCase(getResources().getString(R.string.txt_claim_process))) {
            webView.getSettings().setJavaScriptEnabled(true);
        } else {
            webView.getSettings().setJavaScriptEnabled(false);
        }
        webView.getSettings().setBuiltInZoomControls(true);

        if (windowtitle.equalsIgnoreCase(getResources().getString(R.string.txt_claim_process))) {
            // Claim-process pages may link to files, so downloads from the first page are routed
            // to WebViewDownloadListener.
            webView.setDownloadListener(WebViewDownloadListener);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Page loading finished
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            // Loads every link in this same WebView and returns true so no external browser opens;
            // for other titles JavaScript is switched off before and after the load, and
            // claim-process pages re-attach the download listener.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.d(LOG_TAG, "Internal Link URL1 :" + url);

                if (!windowtitle.equalsIgnoreCase(getResources().getString(R.string.option_game_appinfo_btn_txt)) &&
                        !windowtitle.equalsIgnoreCase(getResources().getString(R.string.txt_claim_process))) {
                    view.getSettings().setJavaScriptEnabled(false);
                }

                if (windowtitle.equalsIgnoreCase(getResources().getString(R.string.txt_claim_process))) {
                    view.loadUrl(url);
                    view.setDownloadListener(WebViewDownloadListener);

                } else {
                    view.loadUrl(url);
                }

                if (!windowtitle.equalsIgnoreCase(getResources().getString(R.string.option_game_appinfo_btn_txt)) &&
                        !windowtitle.equalsIgnoreCase(getResources().getString(R.string.txt_claim_process))) {
                    view.getSettings().setJavaScriptEnabled(false);
                }

                return true;
            }

            // Same handling for the request-based callback that newer API levels call instead of
            // the string overload.
            @TargetApi(android.os.Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();

                Log.d(LOG_TAG, "Internal Link URL2 :" + url);

                if (!windowtitle.equalsIgnoreCase(getResources().getString(R.string.option_game_appinfo_btn_txt)) &&
                        !windowtitle.equalsIgnoreCase(getResources().getString(R.string.txt_claim_process))) {
                    view.getSettings().setJavaScriptEnabled(false);
                }

                if (windowtitle.equalsIgnoreCase(getResources().getString(R.string.txt_claim_process))) {
                    view.loadUrl(url);
                    view.setDownloadListener(WebViewDownloadListener);
                } else {
                    view.loadUrl(url);
                }

                if (!windowtitle.equalsIgnoreCase(getResources().getString(R.string.option_game_appinfo_btn_txt)) &&
                        !windowtitle.equalsIgnoreCase(getResources().getString(R.string.txt_claim_process))) {
                    view.getSettings().setJavaScriptEnabled(false);
                }

                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any error reported here replaces the page with the bundled asset error page,
                // whose own load finishing then dismisses the progress dialog.
                view.loadUrl("file:///android_asset/error.html");
            }

            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Redirect to deprecated method, so you can use it in all SDK versions
                if (req.isForMainFrame()) {
                    // Only main-frame failures are forwarded, so a broken sub-resource does not
                    // replace the whole page.
                    onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                }
            }
        });
        // With an empty URL no page will finish loading, so the progress dialog has to be
        // dismissed here after the contact-branch toast.
        if (!wvUrl.isEmpty()) {
            webView.loadUrl(wvUrl);
        } else {
            Toast.makeText(this, getResources().getString(R.string.txt_contact_to_branch_office), Toast.LENGTH_SHORT).show();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        if (CommanVar.debugFlag)
            Log.i("debugging-AwebView", wvUrl);
    }

    /**
     * Starts a system download of the clicked file into the public Downloads directory, with a
     * notification that stays until the download completes.
     */
    private DownloadListener WebViewDownloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Log.d(LOG_TAG, "Downloading started");

            String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
            String fName = "downloadfile.pdf";
            // The guessed name is kept only if it contains ".pdf": "report.pdf" stays as is, while
            // "page.html" becomes "downloadfile.pdf".
            if (!fileName.contains(".pdf")) {
                fileName = fName;
            }

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // Lets the media scanner index the file once the download is finished.
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); // Visibility of the download Notification
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName); // Uri of the destination file

            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

            downloadManager.enqueue(request); // enqueue puts the download request in the queue

            Toast.makeText(getApplicationContext(), "Downloading File", Toast.LENGTH_SHORT).show(); // To notify the Client that the file is being downloaded
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_webview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The close menu item ends the activity directly, bypassing WebView history.
            case R.id.itm_awClose:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back steps through WebView history only when the WebView has focus and history exists;
        // otherwise the activity closes. Without a starting URL, back reloads htmlData against the
        // server base URL instead of moving back in history.
        if (webView.isFocused() && webView.canGoBack()) {
            if (wvUrl.isEmpty()) {
                webView.loadDataWithBaseURL(CommanVar.connectionIP + CommanVar.phpMainPath, htmlData, "text/html", "UTF-8", null);
            } else {
                webView.goBack();
            }

        } else {
            super.onBackPressed();
            finish();
        }
    }
}
