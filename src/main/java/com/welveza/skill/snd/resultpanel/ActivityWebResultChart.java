/*
 * Shows a draw-result chart fetched by a Volley POST and lets the user save the rendered page as a
 * web archive. onCreate reads the draw date, time range, favourite number and game name from the
 * intent extras into fields, sets up the WebView and starts loadResultChartWebpage; getParams
 * later reads those same fields when Volley builds the request body. The save button starts hidden
 * and is shown only after a result response, when CommanVar allows saving and the user is not an
 * operator. Saving asks for a file name, then writes an .mht archive under the app's files
 * directory, going through confirmReplaceDialog when that file already exists.
 */
package com.welveza.skill.snd.resultpanel;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.Connection.ConnectivityReceiver;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Registered as the connectivity listener only between onResume and onPause, so network callbacks
 * reach it only while it is in the foreground.
 */
public class ActivityWebResultChart extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    private WebView webView;
    /**
     * Draw filter values from the intent extras; all four feed the request parameters, and the
     * date and from-time also build the default archive file name.
     */
    private String drawdate_file, drawfromtime_file, drawtotime_file, favnumber;
    private Button btn_language, btn_save_as_pdf;
    private Activity activity;
    private String gameName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_result_chart);

        activity = this;

        // The extras must be present because the bundle is dereferenced directly; the url, game
        // name and draw values are stored exactly as passed.
        Bundle bundle = getIntent().getExtras();
        bundle.getString("title");
        String url = bundle.getString("url");
        gameName = bundle.getString("gameName");

        drawdate_file = bundle.getString("drawdate");
        drawfromtime_file = bundle.getString("drawfromtime");
        drawtotime_file = bundle.getString("drawtotime");
        favnumber = bundle.getString("favnumber");


        ImageView img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_language = findViewById(R.id.btn_language);
        // Header buttons shared with other screens are not used here, so they are hidden but still
        // take their layout space.
        btn_language.setVisibility(View.INVISIBLE);
        Button btn_game_and_appInfo = activity.findViewById(R.id.btn_game_and_appInfo);
        btn_game_and_appInfo.setVisibility(View.INVISIBLE);

        webView = findViewById(R.id.webView);
        // JavaScript stays off; the chart arrives as an HTML string from the POST response rather
        // than from loading the URL in the WebView.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any error reported through this overload replaces the current page with the
                // bundled asset error page.
                view.loadUrl("file:///android_asset/error.html");
            }

            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Redirect to deprecated method, so you can use it in all SDK versions
                if (req.isForMainFrame()) {
                    // Only main-frame failures are forwarded, so a failed image or stylesheet
                    // inside the chart does not replace the whole page with the error page.
                    onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                }
            }
        });

        btn_save_as_pdf = findViewById(R.id.btn_savepdf);
        // Hidden until a result arrives; the response listener in loadResultChartWebpage may make
        // it visible.
        btn_save_as_pdf.setVisibility(View.GONE);

        Button btn_offLineResult = findViewById(R.id.btn_offLineResult);
        btn_offLineResult.setVisibility(View.GONE);

        loadResultChartWebpage(url);

        // loadResultChartWebpage only queues the request, so this runs before any response and
        // turns GONE into INVISIBLE when saving is not allowed; the response listener makes the
        // button visible only under the opposite condition.
        if (!CommanVar.isSaveResult || CommanVar.isoperator) {
            btn_save_as_pdf.setVisibility(View.INVISIBLE);
        }

        btn_save_as_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String date = DateTimeFormat.format_saledate(drawdate_file);

                LayoutInflater layoutInflater = activity.getLayoutInflater();
                View customView = layoutInflater.inflate(R.layout.custom_savepdfdialog, null);

                Button btn_save, btn_cancel;

                final Dialog dialog = new Dialog(activity);

                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(customView);

                final EditText edittxt_filename = customView.findViewById(R.id.et_enterfilename);
                // Default name joins the game name, the draw date from
                // DateTimeFormat.format_saledate and the from-time with underscores, e.g. game G,
                // date D and time T give G_D_T.
                edittxt_filename.setText(gameName + "_" + date + "_" + drawfromtime_file);

                btn_save = customView.findViewById(R.id.btn_save);
                btn_cancel = customView.findViewById(R.id.btn_cancel);

                btn_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String enteredText = edittxt_filename.getText().toString();

                        // Rejects empty and whitespace-only names; a name such as "  chart1 "
                        // passes and is trimmed below, so the file becomes chart1.mht.
                        if (!(enteredText.isEmpty() || enteredText.trim().equals(""))) {

                            ProgressDialog prgDialog = CommanFunctions.getProgressDialog(ActivityWebResultChart.this, R.layout.custom_dialog);

                            try {

                                // Archives live in a subfolder of internal storage named by
                                // CommanVar.localDiractoryPath, created on the first save.
                                String dirPath = getFilesDir().getPath() + "/" + CommanVar.localDiractoryPath;
                                File dir = new File(dirPath);

                                if (!dir.exists()) {
                                    dir.mkdirs();
                                    dir.createNewFile();
                                }

                                String path = getFilesDir().getPath() + "/" + CommanVar.localDiractoryPath + "/" + enteredText.trim() + ".mht";

                                final File file = new File(path);

                                // ask before replacing an existing file
                                if (!file.exists()) {
                                    // With autoname false the WebView writes to exactly this path;
                                    // the callback receives the saved file name or null on
                                    // failure, which picks the toast text.
                                    webView.saveWebArchive(path, false, new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {
                                            Toast.makeText(ActivityWebResultChart.this, value != null ? getResources().getString(R.string.txt_file_Successfully_saved) : "File could not be saved", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    // For an existing file the decision moves to
                                    // confirmReplaceDialog, which overwrites only if the user
                                    // answers YES.
                                    confirmReplaceDialog(path);
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                // The progress dialog is closed whether or not creating the
                                // directory threw.
                                if (prgDialog != null && prgDialog.isShowing()) {
                                    prgDialog.dismiss();
                                }
                            }
                            // The name dialog closes after any save attempt, including the replace
                            // case, whose confirmation is a separate dialog.
                            dialog.dismiss();

                        } else {
                            // A blank name keeps the dialog open and marks the field with an
                            // error.
                            edittxt_filename.setError(getResources().getString(R.string.txt_file_name_blank));
                        }
                    }
                });

                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
    }

    /**
     * Asks whether to overwrite the archive at path; the dialog is not cancelable, so the user
     * must pick YES or NO. YES calls the single-argument saveWebArchive, which writes over the
     * existing file, and shows the success toast at once instead of waiting for a callback.
     */
    private void confirmReplaceDialog(final String path) {

        Button btn_cancel, btn_ok;
        TextView tv_title;
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_dialog);
        dialog.setCancelable(false);

        tv_title = dialog.findViewById(R.id.tv_title);
        String mainTitle = getResources().getString(R.string.txt_warning);
        tv_title.setText(mainTitle);

        TextView tv_content = dialog.findViewById(R.id.tv_content);
        String content = getResources().getString(R.string.txt_file_already_exist);

        tv_content.setText(content);

        btn_ok = dialog.findViewById(R.id.btn_ok);
        btn_ok.setText(getResources().getString(R.string.txt_YES));
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

                webView.saveWebArchive(path);
                Toast.makeText(ActivityWebResultChart.this, getResources().getString(R.string.txt_file_Successfully_saved), Toast.LENGTH_SHORT).show();
            }
        });

        btn_cancel = dialog.findViewById(R.id.btn_cancel);
        btn_cancel.setText(getResources().getString(R.string.txt_NO));
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and clearing in onPause keeps the application singleton from calling
        // back into an activity that is no longer visible.
        MyApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onPause() {
        MyApplication.getInstance().setConnectivityListener(null);
        super.onPause();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a loss of connectivity is reported; regaining it changes nothing on screen.
        if (!isConnected) {
            showSnack();
        }
    }

    private void showSnack() {
        // Anchored to the WebView so the snackbar appears over the chart area.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.webView), "You seem to be offline.\nCheck your Internet Settings.", Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Posts the draw filter to requestURL and renders the returned HTML in the WebView. A
     * non-cancelable progress dialog blocks the screen until one of the two listeners dismisses
     * it.
     */
    private void loadResultChartWebpage(final String requestURL) {

        final ProgressDialog progDailog = new ProgressDialog(this);
        progDailog.setCancelable(false);
        progDailog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST, requestURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (progDailog != null && progDailog.isShowing()) {
                            progDailog.dismiss();
                        }
                        if (CommanVar.debugFlag) {
                            System.out.println(requestURL + "volley responce111:" + response);
                        }

                        // The server signals an empty result with this text inside its HTML; that
                        // page is still shown, but the save button stays hidden, so only real
                        // charts can be archived.
                        if (response.contains("Result Not found for drawdate")) {
                            // With a null base URL, relative links and resources in the response
                            // have no server origin to resolve against.
                            webView.loadDataWithBaseURL(null, response, "text/html", "UTF-8", null);
                        } else {

                            if (!CommanVar.isoperator && CommanVar.isSaveResult) {
                                btn_save_as_pdf.setEnabled(true);
                                btn_save_as_pdf.setVisibility(View.VISIBLE);
                            }

                            webView.loadDataWithBaseURL(null, response, "text/html", "UTF-8", null);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if (progDailog != null && progDailog.isShowing()) {
                    progDailog.dismiss();
                }

                if (activity != null) {
                    // TimeoutError and NoConnectionError are tested first; in Volley
                    // NoConnectionError is a subclass of NetworkError, so testing NetworkError
                    // earlier would swallow it. A plain VolleyError matching none of these
                    // branches shows no toast.
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(activity,
                                activity.getString(R.string.error_networkTimeout), Toast.LENGTH_LONG).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(activity, activity.getString(R.string.error_AuthFailureError), Toast.LENGTH_LONG).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(activity, activity.getString(R.string.error_ServerError), Toast.LENGTH_LONG).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(activity, activity.getString(R.string.error_NetworkError), Toast.LENGTH_LONG).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(activity, activity.getString(R.string.error_ParseError), Toast.LENGTH_LONG).show();
                    }
                }

            }
        }) {

            @Override
            protected Map getParams() throws AuthFailureError {
                Map params = new HashMap<>();
                params.put("deviceid", CommanVar.deviceID);
                params.put("mobileno", CommanVar.mobileNumber);
                // Only the draw date is reformatted, by DateTimeFormat.format_yymmddslash; the
                // other draw values are sent as received in the extras.
                params.put("drawdate", DateTimeFormat.format_yymmddslash(drawdate_file));
                params.put("drawfromtime", drawfromtime_file);
                params.put("drawtotime", drawtotime_file);
                params.put("favnumber", favnumber);

                params.put("appversioncode", CommanVar.appVersionCode);
                params.put("appversionname", CommanVar.appVersionName);
                // Operator sessions add the shared CommanVar parameters; putAll replaces any entry
                // above that has the same key.
                if (CommanVar.isoperator) {
                    params.putAll(CommanVar.commonParameters);
                }
                if (CommanVar.debugFlag)
                    System.out.println("volley param111:" + params);

                return params;
            }

        };
        // The request goes onto the app-wide Volley queue; Volley delivers both listeners on the
        // main thread, which lets them touch the views directly.
        MyApplication.getInstance().getRequestQueue().add(strReq);
    }

}
