package com.welveza.skill.snd.resultpanel;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;

import java.io.File;

/**
 * Shows one draw's result, either from "url" or, when that is empty, from the page in "htmlData".
 * The bottom strip saves the page as a web archive in the offline result folder, which
 * Fgmt_OfflineResult lists and OfflineWebActivity opens again. The default file name is made of
 * "gameName", "drawdate" and "drawtime".
 */
public class WebActivity extends AppCompatActivity {
    private String windowtitle, wvUrl, htmlData = "";
    private String gameName, drawdate, drawtime;
    private RelativeLayout bottm_strip;
    private ProgressDialog dialog;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offlinewebview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        dialog = CommanFunctions.getProgressDialog(this, R.layout.custom_dialog);

        Bundle bundle = getIntent().getExtras();
        windowtitle = bundle.getString("title", "");
        wvUrl = bundle.getString("url", "");
        gameName = bundle.getString("gameName", "");
        drawdate = bundle.getString("drawdate", "");
        drawtime = bundle.getString("drawtime", "");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(windowtitle);
        if (CommanVar.debugFlag) System.out.println("debugging:  webview url=" + wvUrl);

        bottm_strip = (RelativeLayout) findViewById(R.id.bottm_strip);
        bottm_strip.setVisibility(View.VISIBLE);
        Button btn_save = (Button) findViewById(R.id.btn_savepdf);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSaveDialog();
            }
        });

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setWebViewClient(new InAppWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        if (!wvUrl.isEmpty()) {
            webView.loadUrl(wvUrl);
        } else if (!TextUtils.isEmpty(bundle.getString("htmlData"))) {
            htmlData = bundle.getString("htmlData");
            webView.loadDataWithBaseURL(CommanVar.connectionIP + CommanVar.phpMainPath, htmlData, "text/html", "UTF-8", null);
        } else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            Toast.makeText(this, getResources().getString(R.string.txt_contact_to_branch_office), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for a file name, "<game>_<drawdate>_<drawtime>" by default, and saves the page as
     * "<name>.mht" in the offline result folder. An existing file is replaced only after
     * confirmation.
     */
    private void showSaveDialog() {
        View layout = LayoutInflater.from(this).inflate(R.layout.custom_savepdfdialog, null);
        final Dialog saveDialog = new Dialog(this);
        saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            saveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        saveDialog.setContentView(layout);
        final EditText edittxt_filename = (EditText) layout.findViewById(R.id.et_enterfilename);
        String newfilename = (gameName + "_" + drawdate + "_" + drawtime).replaceAll("[^A-Za-z0-9_-]", "_");
        edittxt_filename.setText(newfilename);
        Button btn_save = (Button) layout.findViewById(R.id.btn_save);
        Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String file_name = edittxt_filename.getText().toString().trim();
                if (file_name.isEmpty()) {
                    edittxt_filename.setError(getResources().getString(R.string.txt_file_name_blank));
                    return;
                }
                File folder = new File(getFilesDir().getPath() + "/" + CommanVar.localDiractoryPath);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                String filename = folder.getPath() + "/" + file_name + ".mht";
                if (new File(filename).exists()) {
                    confirmReplaceDialog(filename);
                } else {
                    webView.saveWebArchive(filename, false, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            Toast.makeText(WebActivity.this, value != null ? "File successfully saved" : "File could not be saved", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                saveDialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDialog.dismiss();
            }
        });
        saveDialog.show();
    }

    private void confirmReplaceDialog(final String path) {
        final Dialog fragmentDialog = new Dialog(this);
        fragmentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fragmentDialog.setContentView(R.layout.fragment_dialog);
        ((TextView) fragmentDialog.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.txt_warning_notification));
        ((TextView) fragmentDialog.findViewById(R.id.tv_content)).setText(getResources().getString(R.string.txt_file_already_exist));
        Button btn_ok = (Button) fragmentDialog.findViewById(R.id.btn_ok);
        btn_ok.setText(getResources().getString(R.string.txt_YES));
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentDialog.dismiss();
                webView.saveWebArchive(path);
                Toast.makeText(WebActivity.this, "File successfully saved", Toast.LENGTH_SHORT).show();
            }
        });
        Button btn_cancel = (Button) fragmentDialog.findViewById(R.id.btn_cancel);
        btn_cancel.setText(getResources().getString(R.string.txt_NO));
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentDialog.dismiss();
            }
        });
        fragmentDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (webView.isFocused() && webView.canGoBack()) {
            if (wvUrl.isEmpty())
                webView.goBackOrForward(-webView.copyBackForwardList().getCurrentIndex());
            else
                webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
