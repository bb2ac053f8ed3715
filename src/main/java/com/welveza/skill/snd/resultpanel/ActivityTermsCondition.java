/*
 * Shows the terms and conditions page, fetched from the server, in a WebView under a fixed title,
 * with a close button that ends the screen. The page address comes from the shared connection
 * settings in CommanVar, so it follows the configured server, folder and app version code.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.welveza.skill.snd.Common.CommanVar;

public class ActivityTermsCondition extends AppCompatActivity {

    private WebView termsAndCondWebView;
    private Activity activity;

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_condition);

        // Portrait is locked only below Android O; on O and later the requested orientation is
        // left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        activity = this;

        // The address is built once per creation, and the query string carries an app type and the
        // current version code.
        url = CommanVar.connectionIP+"/androidpos/"+CommanVar.mainFolder+"/common/terms_conditionsNew.php"+
                "?appType=ONLINE_WALLET&appversioncode="+CommanVar.appVersionCode;

        ((TextView)findViewById(R.id.tv_termsAndCondiditon)).setText(getString(R.string.title_terms_and_condtions));
        ((Button)findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        termsAndCondWebView = (WebView)findViewById(R.id.termNdCondWebView);
        termsAndCondWebView.getSettings().setLoadsImagesAutomatically(true);
        termsAndCondWebView.getSettings().setJavaScriptEnabled(false);
        termsAndCondWebView.getSettings().setLoadsImagesAutomatically(true);
        // Loading the URL in the same view and returning true keeps followed links inside this
        // WebView rather than handing them to another app.
        termsAndCondWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            public void onPageFinished(WebView view, String url) {
            }
        });
        termsAndCondWebView.loadUrl(url);
    }

}
