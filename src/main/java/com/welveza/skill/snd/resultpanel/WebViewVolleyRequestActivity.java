/*
 * Shows a server page that has to be fetched with a POST. onCreate reads the extras, styles the
 * action bar and sets up the WebView, then calls sendRequest. sendRequest posts jwtParams through
 * the app's shared Volley queue. The HTML reply is kept in htmlData and loaded against the
 * server's base URL. onBackPressed loads that saved HTML again instead of posting again, and uses
 * reportIndex to decide when back should leave the activity.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.MyApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * A page that has to be asked for with a POST: "url" is posted with the already encoded
 * "jwtParams" as the single paramList field, and the HTML reply is shown under "title".
 */
public class WebViewVolleyRequestActivity extends AppCompatActivity {
    private WebView webView;
    private ProgressDialog dialog;
    private String windowtitle, wvUrl, jwtParams;
    private String htmlData = "";
    /**
     * The WebView history index at or below which back leaves the activity. It starts at 0, the
     * position of the first report.
     */
    private int reportIndex = 0;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        activity = this;
        Bundle mainBundle = getIntent().getExtras();
        // Each extra falls back to an empty string when its key is absent from the bundle.
        windowtitle = mainBundle.getString("title", "");
        wvUrl = mainBundle.getString("url", "");
        jwtParams = mainBundle.getString("jwtParams", "");
        getSupportActionBar().setTitle(windowtitle);
        // The getDrawable overload that takes a theme exists from API 21, so older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.dark_blue_gradient, null));
        } else {
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.dark_blue_gradient));
        }

        webView = (WebView) findViewById(R.id.webView);
        // Scripts in the returned HTML do not run; only markup is rendered, with zoom controls and
        // a wide viewport.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebViewClient(new InAppWebViewClient());

        sendRequest();
    }

    private void sendRequest() {
        if (CommanVar.debugFlag) {
            System.out.println("WEB_VIEW_VOLLEY URL :" + wvUrl);
        }
        // The dialog opens before the request is queued, and both the success listener and the
        // error listener close it.
        dialog = CommanFunctions.getProgressDialog(this, R.layout.custom_dialog);
        StringRequest request = new StringRequest(Request.Method.POST, wvUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CommanFunctions.closeProgressDialog(dialog, activity);
                if (CommanVar.debugFlag) {
                    System.out.println("WEB_VIEW_VOLLEY RESPONSE :" + response);
                }
                // If the error handler flags the reply, nothing is loaded and htmlData keeps its
                // previous value.
                if (ErrorHandler.checkResponseError(response, activity, "")) {
                    return;
                }
                htmlData = response;
                // Using connectionIP plus phpMainPath as the base URL lets relative links and
                // images in the HTML resolve against the server. The final null is the history
                // URL.
                webView.loadDataWithBaseURL(CommanVar.connectionIP + CommanVar.phpMainPath, htmlData, "text/html", "UTF-8", null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommanFunctions.closeProgressDialog(dialog, activity);
                ErrorHandler.checkVolleyError(error, activity);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // paramList is the only form field, and jwtParams goes out exactly as it was
                // received.
                params.put("paramList", jwtParams);
                return params;
            }
        };
        // The timeout is 20000 ms with zero retries, so a POST that times out is not sent a second
        // time. The backoff multiplier only acts on retries, so it has no effect here.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().getRequestQueue().add(request);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_webview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.itm_awClose) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Links followed from the report step back; the report itself is shown again from the
        // reply rather than posted a second time.
        if (webView.isFocused() && webView.canGoBack()
                && webView.copyBackForwardList().getCurrentIndex() > reportIndex) {
            // Example: the report is at index 0 and a followed link is at index 1. Since 1 > 0,
            // reportIndex becomes 2 and the report is loaded again as the next history entry. On
            // the following back press, the index is not above 2, so the activity closes.
            reportIndex = webView.copyBackForwardList().getCurrentIndex() + 1;
            webView.loadDataWithBaseURL(CommanVar.connectionIP + CommanVar.phpMainPath, htmlData, "text/html", "UTF-8", null);
        } else {
            super.onBackPressed();
        }
    }
}
