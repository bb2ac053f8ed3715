/*
 * Shows draw results as HTML in a WebView, taking them either from a server POST or from a local
 * SQLite cache. onCreate reads the request map and endpoint from the intent and picks the source:
 * cached days through showResultFromLocalDatabase when results are not live, otherwise
 * requestLotteryResult. Both paths end by storing a JSON array string in responseVolley and
 * passing it to showResult, which builds the tables. Search, the Result/Back toggle and refresh
 * either re-render from that shared field or request it again. Responses from the normal non-live
 * request path are written back to the cache by InsertDataInDB, and the rendered page can be saved
 * as a web archive.
 */
package com.welveza.skill.snd.resultpanel;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceError;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JNIClass;
import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.Common.OnlineResultSqlite;
import com.welveza.skill.snd.Connection.ConnectivityReceiver;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives connectivity changes only while resumed, because onResume registers it with
 * MyApplication and onPause clears the listener again.
 */
public class viewResultActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener{

    //region Class Variables
    private Activity activity;
    private WebView webView;
    /**
     * Relative endpoint path from the "urls" extra; requestLotteryResult appends it to
     * connectionIPTemp to form the POST address.
     */
    private String urls = "";
    /**
     * Text from the "selectedcheckbox" extra; in the favourites layout a grid row j is drawn only
     * when this text contains the digit j, so "37" keeps rows 3 and 7.
     */
    private String var = "";
    /**
     * Value of the "faveriotes_flag_switch" extra; 1 selects the favourites grid in showResult,
     * and the Result toggle is shown only when it is 0.
     */
    private int flag = 0;
    /**
     * JSON array text last loaded from the server or assembled from the cache; search, clear and
     * toggle re-render from it without a new request. It starts empty, and parsing an empty string
     * fails, so the page is left unchanged until data arrives.
     */
    private String responseVolley = "";
    /**
     * Request parameters from the caller; its "drawtime", "drawfromdate" and "drawtodate" entries
     * drive filtering and caching, and getParams writes "IpFlag" into it before each request.
     */
    private HashMap<String, String> params_Hashmap = new HashMap<>();
    /**
     * Copy of params_Hashmap narrowed to today's date, built only when cached days cover a range
     * that includes today; getParams sends it instead when requestLotteryResult(true) runs.
     */
    private HashMap<String, String> params_HashmapCurrentDate;
    private boolean retryRequestFlag = true;
    /**
     * Server base address from CommanFunctions.getServerConnectionIP, refreshed before each
     * request or local render; it also prefixes the banner image URLs inside the generated HTML.
     */
    private String connectionIPTemp = "";
    /**
     * Draw date and time of the first result object rendered by the last showResult call, used to
     * prefill the web archive file name.
     */
    private String drawdate_file, drawtime_file;
    private TextView btn_result, tv_resultcount;
    private EditText ev_searchbar;
    private ImageView img_backbtn;
    private ImageButton img_refresh;
    /**
     * Four-digit number being searched; when non-empty, showResult highlights cells equal to it
     * and counts them.
     */
    private String searchtext = "";
    /**
     * Distinct draw times in which searchtext matched during the current render; a time that
     * matches twice is stored once.
     */
    private HashSet<String> searchDrawTimesSet = new HashSet<>();
    /**
     * Match count for searchtext, summed over every matching cell in one render and reset to zero
     * after the summary line is written.
     */
    private int result_no_of_times = 0;
    private InputMethodManager inputMethodManager;
    /**
     * Cache helper whose open and close calls bracket the reads in showResultFromLocalDatabase.
     */
    private OnlineResultSqlite onlineResultSqlite;
    /**
     * Results collected from the cache by showResultFromLocalDatabase; when today's results are
     * fetched separately, the server rows are appended to this array before rendering.
     */
    private JSONArray resultJsonArray;
    StringBuilder html;


    //InputFilter to allow only integer values when user is entering data in edit text field
    private InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                // Each character is tested on its own, so the star in the pattern has no effect;
                // the matched string is always one character long.
                if (!Pattern.compile("[1234567890]*").matcher(String.valueOf(source.charAt(i))).matches()) {
                    return "";
                }
            }
            return null;
        }
    };
    //endregion

    //region Button Initialisation
    private Button btn_saveas_pdf;
    //endregion

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wev);

        activity = viewResultActivity.this;
        retryRequestFlag = true;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        btn_result = (TextView) findViewById(R.id.tv_result_Chart);
        img_backbtn = (ImageView) findViewById(R.id.img_backbtn);
        // The back image stays hidden until showResult renders or a server error reply is handled;
        // tapping it only finishes the activity.
        img_backbtn.setVisibility(View.INVISIBLE);
        img_backbtn.setOnClickListener((v) -> finish());
        btn_result.setClickable(true);
        // The Result/Back toggle stays hidden until a non-empty response has rendered and the flag
        // and chart settings allow it.
        btn_result.setVisibility(View.INVISIBLE);

        ImageView btn_search = (ImageView) findViewById(R.id.btn_search);
        btn_search.setClickable(true);
        btn_saveas_pdf = (Button) findViewById(R.id.btn_savepdf);
        btn_saveas_pdf.setVisibility(View.GONE);

        onlineResultSqlite = new OnlineResultSqlite(viewResultActivity.this);
        Button btn_offlineResult = (Button) findViewById(R.id.btn_offLineResult);
        btn_offlineResult.setVisibility(View.GONE);
        Button btn_language = (Button) findViewById(R.id.btn_language);
        btn_language.setVisibility(View.INVISIBLE);
        Button btn_gameAndAppInfo = (Button) findViewById(R.id.btn_game_and_appInfo);
        btn_gameAndAppInfo.setVisibility(View.INVISIBLE);

        linear_searchbar = (LinearLayout) findViewById(R.id.linear_searchbar);
        img_refresh = (ImageButton) findViewById(R.id.btn_refresh);

        ev_searchbar = (EditText) findViewById(R.id.edit_tv_searchbar);
        // Digits only and at most four of them; btn_search additionally demands exactly four
        // before searching.
        ev_searchbar.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(4)});
        tv_resultcount = (TextView) findViewById(R.id.tv_resultno_count);

        webView = (WebView) findViewById(R.id.webView);
        Bundle extras = getIntent().getExtras();

        // API 19 and later draw the WebView on a hardware layer, older versions on a software
        // layer.
        if (Build.VERSION.SDK_INT >= 19) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        linear_searchbar.setVisibility(View.INVISIBLE);

        if (!CommanVar.isSaveResult) {
            btn_saveas_pdf.setVisibility(View.INVISIBLE);
        }

        // JavaScript stays off; the page built by showResult consists only of tables, fonts and
        // images.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setBuiltInZoomControls(true);
        // The extras bundle must be present, since urls, selectedcheckbox and
        // faveriotes_flag_switch are read from it without a null check.
        urls = extras.getString("urls");
        var = extras.getString("selectedcheckbox");


        flag = extras.getInt("faveriotes_flag_switch");
        activity = this;
        // The "map" extra must be present because isEmpty is called on it directly; an empty map
        // leaves the search bar hidden and loads nothing.
        params_Hashmap = (HashMap<String, String>) getIntent().getSerializableExtra("map");
        if (!params_Hashmap.isEmpty()) {
            linear_searchbar.setVisibility(View.VISIBLE);
            /*Consider local data only when
           1. is_display_result_live=0 and
           2. the local database is not already open*/
            if (CommanVar.is_display_result_live == 0 && !onlineResultSqlite.isOpen()) {
                // Not live: cached days are tried first, and that method falls back to the server
                // on its own when a day is missing.
                showResultFromLocalDatabase(params_Hashmap.get("drawfromdate"), params_Hashmap.get("drawtodate"));
            } else if (CommanVar.is_display_result_live == 1) { //Request for server data only when is_display_result_live= 1 i.e Live Result
                // Live: the server is always asked. When neither branch applies, for example the
                // cache is open while not live, nothing is requested here.
                connectionIPTemp = CommanFunctions.getServerConnectionIP();
                requestLotteryResult(false);
            }

        }
        // One non-cancelable progress dialog is shared by every page load of the client below, so
        // onPageFinished is what closes it.
        ProgressDialog progDailog = new ProgressDialog(this);
        progDailog.setCancelable(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Showing a dialog on a finishing activity can throw, so the show is skipped in
                // that state.
                if (!activity.isFinishing()) {
                    progDailog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (progDailog != null && progDailog.isShowing()) {
                    progDailog.dismiss();
                }
            }


            // Any load error replaces the page with the bundled error.html asset.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                System.out.print(" Web View Error1");
                view.loadUrl("file:///android_asset/error.html");
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Redirect main-frame errors to deprecated method, so you can use it in all SDK versions
                if (req.isForMainFrame()) {
                    // The newer error callback forwards only main-frame failures to the older
                    // handler, so a failed sub-resource such as a banner image does not replace
                    // the page.
                    onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                    System.out.print(" Web View Error2");
                }
            }
        });

        img_refresh.setVisibility(View.INVISIBLE);
        img_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh repeats the normal, non-current-date request with a fresh server address
                // and resets the search counters so the new render counts from zero; the button
                // hides until the response or an error shows it again.
                connectionIPTemp = CommanFunctions.getServerConnectionIP();
                img_refresh.setVisibility(View.INVISIBLE);
                searchtext = ev_searchbar.getText().toString();
                result_no_of_times = 0;
                searchDrawTimesSet.clear();
                requestLotteryResult(false);
            }
        });

        //Listner for edittext searchbar
        ev_searchbar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the search box hides the keyboard and re-renders the current view
                // without highlighting: the label "Result" means the default view (showResult
                // true), "Back" the alternate view (false).
                if (ev_searchbar.getText().toString().length() < 1) {
                    searchtext = "";
                    tv_resultcount.setText("");
                    inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(ev_searchbar.getWindowToken(), 0);
                    if (btn_result.getText().toString().equalsIgnoreCase("Result")) {
                        showResult(true,responseVolley);
                    } else if (btn_result.getText().toString().equalsIgnoreCase("Back")) {
                        showResult(false, responseVolley);
                    }

                }
            }
        });

        btn_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchtext = ev_searchbar.getText().toString();
                if (searchtext.isEmpty()) {
                    tv_resultcount.setText("");
                }
                // Pressing "Result" switches to the alternate rendering and relabels the button
                // "Back"; pressing "Back" restores the default rendering. Refresh is hidden in the
                // alternate view.
                if (btn_result.getText().toString().equals("Result")) {
                    result_no_of_times = 0;
                    btn_result.setText("Back");
                    Log.d("Click Result 1", btn_result.getText().toString() + CommanVar.is_result_gap_enable);
                    showResult(false, responseVolley);
                    img_refresh.setVisibility(View.INVISIBLE);
                } else if (btn_result.getText().toString().equals("Back")) {
                        Log.d("Click Result 2", btn_result.getText().toString() + CommanVar.is_result_chart_enable);
                        showResult(true, responseVolley);
                        btn_result.setText("Result");
                        result_no_of_times = 0;
                        // The button was just relabelled "Result", so the second test holds and
                        // refresh reappears exactly when drawtime is "All".
                        if (params_Hashmap.get("drawtime").equalsIgnoreCase("All") && btn_result.getText().toString().equalsIgnoreCase("Result")) {
                            img_refresh.setVisibility(View.VISIBLE);
                        }
                }
            }
        });

        // Search resets the counters before rendering; showResult resets the count again after
        // writing the summary.
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchDrawTimesSet.clear();
                result_no_of_times = 0;
                // A search needs exactly four digits; shorter input gets an inline error and focus
                // instead of a render.
                if (ev_searchbar.getText().length() != 4) {
                    ev_searchbar.setError(getResources().getString(R.string.txt_require_no));
                    ev_searchbar.requestFocus();
                } else {
                    searchtext = ev_searchbar.getText().toString();
                    // Re-renders in whichever view is active so the counts and highlights reflect
                    // this search text.
                    if (btn_result.getText().toString().equalsIgnoreCase("Result")) {
                        showResult(true, responseVolley);
                    } else if (btn_result.getText().toString().equalsIgnoreCase("Back")) {
                        showResult(false, responseVolley);
                    }
                    result_no_of_times = 0;
                    searchDrawTimesSet.clear();
                    inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(ev_searchbar.getWindowToken(), 0);
                }
            }
        });

        // Offers a dialog prefilled with a name derived from the first rendered draw, then writes
        // the WebView's current page as an .mht web archive.
        btn_saveas_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name joins "online_", the formatted first draw date and its raw draw time,
                // all taken from the last showResult call.
                String save_drawdate = DateTimeFormat.format_saledate(drawdate_file);
                LayoutInflater inflater = activity.getLayoutInflater();
                View layout = inflater.inflate(R.layout.custom_savepdfdialog, null);
                final Dialog dialog = new Dialog(activity);
                try {
                    //noinspection ConstantConditions
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(layout);
                final EditText edittxt_filename = (EditText) layout.findViewById(R.id.et_enterfilename);
                String   newfilename = "online_" + save_drawdate + "_" + drawtime_file;
                edittxt_filename.setText(newfilename);
                Button btn_save = (Button) layout.findViewById(R.id.btn_save);
                Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
                btn_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String file_name = edittxt_filename.getText().toString();
                        // Blank or whitespace-only names keep the dialog open with an error;
                        // otherwise the trimmed name becomes name.mht in the
                        // CommanVar.localDiractoryPath folder under the app files directory.
                        if (!file_name.isEmpty() && !file_name.trim().equals("")) {
                            ProgressDialog progressDialog = CommanFunctions.getProgressDialog(viewResultActivity.this, R.layout.custom_dialog);
                            File f_obj;
                            try {
                                String folder = viewResultActivity.this.getFilesDir().getPath() + "/" + CommanVar.localDiractoryPath;
                                f_obj = new File(folder);
                                if (!f_obj.exists()) {
                                    f_obj.mkdirs();
                                    f_obj.createNewFile();
                                }
                                String filename = viewResultActivity.this.getFilesDir().getPath() + "/" + CommanVar.localDiractoryPath + "/" + file_name.trim() + ".mht";
                                f_obj = new File(filename);
                                // A new name is written with the callback form of saveWebArchive;
                                // an existing name goes to confirmReplaceDialog instead of being
                                // overwritten here.
                                if (!f_obj.exists()) {
                                    webView.saveWebArchive(filename, false, new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {
                                            // The callback receives the saved file name, or null
                                            // when saving failed, which selects the toast text.
                                            Toast.makeText(viewResultActivity.this, value != null ? "File successfully saved" : "File could not be saved", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    viewResultActivity.this.confirmReplaceDialog(filename);
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                // The progress dialog is dismissed right after the save is
                                // started, not when the asynchronous archive callback fires.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                            // The name dialog closes after any save attempt, including one whose
                            // IOException was only printed.
                            dialog.dismiss();
                        } else {
                            edittxt_filename.setError(viewResultActivity.this.getResources().getString(R.string.txt_file_name_blank));
                        }
                    }
                });
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    //region showResult method
    private void showResult(boolean is_Html_false, String responseVolley) {
        // Renders responseVolley as one HTML page and loads it into the WebView. is_Html_false
        // true gives the default view: numbers sorted, or with gaps enabled a 10 by 10 grid keyed
        // by the first two digits; false gives the alternate unsorted layout. Search highlighting
        // and counting happen in the same pass, so callers reset the counters first. A JSON, time
        // parse or index error abandons the render, and the WebView keeps its previous page.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.show();
        try {
            // Cleared so the first object rendered in this pass sets the save file's date and
            // time.
            drawdate_file = "";
            JSONArray jsonArray = new JSONArray(responseVolley);
            String header_govtInfo = "style='background :" + "linear-gradient(to bottom, #ff6f00 0%, #fc9e55 100%)" + "; color:" + "white" + "; font-size:12px;padding-bottom: 8px;padding-top:8px; font-weight:bold; '";
            String header_divider_color = "style='background-color :" + "#d4ebf9" + ";padding-top: 1px;'";
            String header_lotinfo = "style='background :" + "linear-gradient(to bottom, #ff6f00 0%, #fc9e55 100%)" + "; font-size:10px; padding-bottom:5px; padding-top:5px; font-weight:bold; color:"
                    + "white" + ";'";
            String header_result_table = "style='background :" + "linear-gradient(to bottom, #303F9F 0%, #6b7bdf 100%)" + ";'";
            String grid_fontcolor = "style=' border: 1px solid " + "#d4ebf9" + "; padding-top: 5px; color:"
                    + "white" + "; font-weight:bold; padding-bottom: 5px; background :" + "linear-gradient(to bottom, #303F9F 0%, #6b7bdf 100%)" + ";'";
            StringBuilder data = new StringBuilder("<html><head></head><body style='background-color:" + "#d4ebf9" + "'>");
            for (int index = 0; index < jsonArray.length(); ++index) {
                JSONObject obj = jsonArray.getJSONObject(index);
                // For cached results, objects whose draw time differs from the requested one are
                // skipped unless "all" times were requested; live responses are rendered in full.
                if(CommanVar.is_display_result_live==0 && !(obj.getString("drawtime").equalsIgnoreCase(params_Hashmap.get("drawtime")))
                        && !params_Hashmap.get("drawtime").equalsIgnoreCase("all")) {
                    continue;
                    }

                // Each result object opens its own outer table, starting with a draw date caption
                // row.
                data.append("<table width='100%'  cellpadding='0'  " + "style='font-size: 9px;border-collapse: collapse;'");
                data.append("<tr><td colspan='10' style='font-size: 15px;text-align: center;  background-color : "+"#d4ebf9"+"; ' " + ">" +"Result for Drawdate :"+ obj.getString("drawdate") +
                        "</td></tr>");
                String Govtname_Header = null;
                // The government name, compared without case, selects a banner image under the
                // server's Online/images path; an unknown name gets no banner row.
                if (obj.getString("govtname").equalsIgnoreCase("Govt. of Sikkim")) {
                    Govtname_Header = "images/sikkimbanner.png";

                } else if (obj.getString("govtname").equalsIgnoreCase("Govt. of Nagaland")) {
                    Govtname_Header = "images/nagalandbanner.png";

                } else if (obj.getString("govtname").equalsIgnoreCase("Govt. of Goa")) {
                    Govtname_Header = "images/goabanner.png";

                } else if (obj.getString("govtname").equalsIgnoreCase("Govt. of Mizoram")) {
                    Govtname_Header = "images/mizorambanner.png";

                } else if (obj.getString("govtname").equalsIgnoreCase("Govt. of Arunachal")) {
                    Govtname_Header = "images/arunachalbanner.png";
                } else if (obj.getString("govtname").equalsIgnoreCase("Govt. of Maharashtra")) {
                    Govtname_Header = "images/maharashtrabanner.png";
                } else if (obj.getString("govtname").equalsIgnoreCase("Govt. of Assam Bodoland")) {
                    Govtname_Header = "images/bodoland.jpg";
                }

                if (Govtname_Header != null) {
                    data.append("<tr><td colspan='10' style='background : " + "#d4ebf9" + ";'><center>" + "<img width='90%' height='90%' src=" + connectionIPTemp + CommanVar.phpMainPath + "/Online/" + Govtname_Header + " /></td></tr>");
                }

                if (CommanVar.debugFlag) {
                    System.out.println("data html is:" + data.toString());
                }
                data.append("<tr ><td  align='center' colspan='10' " + header_govtInfo + ">" + obj.getString("govtname")
                        + "</td></tr>");
                data.append("<tr ><td colspan='10' " + header_divider_color + "></td></tr>");
                // Non-live draw times are shown in 12-hour form with a marker: "08:30:00" parsed
                // with hh:mm:ss and formatted with hh:mm a gives "08:30 AM". A value that fails to
                // parse throws ParseException and aborts the whole render.
                SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss",Locale.US);
                SimpleDateFormat fivetwelvehourTime = new SimpleDateFormat("hh:mm a",Locale.US);
                String drawtime = obj.getString("drawtime");
                if(CommanVar.is_display_result_live==0){
                    drawtime = fivetwelvehourTime.format(timeFormat.parse(obj.getString("drawtime") ));
                }


                // Lot name and draw time share one row, five columns each.
                data.append("<tr ><td  align='center' colspan='5' " + header_govtInfo + ">" + obj.getString("lotname")
                        + "</td><td align='center' colspan='5' style='background:" + "linear-gradient(to bottom, #303F9F 0%, #6b7bdf 100%)" + ";font-size:12px; color:" + "white" + "; font-weight:bold;'>"
                        + "Drawtime : " + drawtime + "</td></tr>");
                data.append("<tr ><td colspan='10' " + header_divider_color + "></td></tr>");

                if(drawdate_file.isEmpty()) {
                    drawdate_file = obj.getString("drawdate");
                    drawtime_file = obj.getString("drawtime");
                }
                // Both a nested array and JSON array text work here, because getString returns an
                // array's text; each element holds prize_no, prize_amt and space-separated
                // prize_numbers.
                JSONArray jsonArraysubmenu = new JSONArray(obj.getString("prize_details"));
                for (int indexSubmenu = 0; indexSubmenu < jsonArraysubmenu.length(); ++indexSubmenu) {
                    JSONObject subObjPrize = jsonArraysubmenu.getJSONObject(indexSubmenu);
                    // Numbers are split on single spaces; doubled spaces yield empty entries,
                    // which the gap and favourites branches skip.
                    String[] array = subObjPrize.getString("prize_numbers").split(" ");
                    // String sort, which matches numeric order for equal-length numbers, e.g.
                    // "0912" before "1203".
                    if (is_Html_false && CommanVar.is_result_gap_enable == 0) {
                        Arrays.sort(array);
                    }

                    // A single number gets one row beside its prize label; longer lists get a
                    // label row followed by a nested table of cells.
                    if (array.length == 1) {
                        data.append("<tr ><td align='center' colspan='5' " + header_lotinfo + ">Prize no "
                                + subObjPrize.getString("prize_no") + "<br>( Rs. " + subObjPrize.getString("prize_amt")
                                + " )</td><td align='center' colspan='5' style='background: " + "linear-gradient(to bottom, #303F9F 0%, #6b7bdf 100%)" + ";font-size:12px; color:" + "white" + "; font-weight:bold;'>"
                                + subObjPrize.getString("prize_numbers") +
                                "</td></tr>");
                        data.append("<tr ><td colspan='10' " + header_divider_color + "></td></tr>");
                    } else {
                        data.append("<tr ><td align='center'colspan='10' " + header_lotinfo + ">Prize no " + subObjPrize.getString("prize_no")
                                + "<br>( Rs. " + subObjPrize.getString("prize_amt") + " )</td></tr>");
                        data.append("<tr><td colspan='10'><table width='100%'  cellpadding='0' align='center'  " + "style='font-size: 9px;border-collapse: collapse;'"
                                + "><tr>");
                        int size = 0;

                        // Plain grid rows are the ceiling of count over 10: 23 numbers give 3 rows
                        // with 3 cells in the last, 20 numbers give exactly 2.
                        if (array.length % 10 == 0) {
                            size = (array.length / 10);
                        } else {
                            size = (array.length / 10) + 1;
                        }
                        // In the default view with gaps, the plain layout becomes 10 rows by 10
                        // columns, where cell (j, k) collects numbers whose first two characters
                        // are j then k, so "4712" lands in row 4, column 7.
                        if (is_Html_false && CommanVar.is_result_gap_enable == 1) {
                            size = 10;
                        }


                        // rowNumber indexes the array in the sequential layouts; cnt counts cells
                        // in the open HTML row of the favourites layout without gaps, where rows
                        // break after every tenth cell instead of per j.
                        int rowNumber = 0;
                        int cnt=0;


                        // j is the grid row and, in the gap and favourites layouts, also the first
                        // digit of the prefix matched in each cell.
                        for (int j = 0; j < size; ++j) {

                            // rowNumber advances once per visited cell in every mode, and outside
                            // gap mode this loop stops as soon as it reaches array.length, so the
                            // last row in the plain grid can hold fewer than 10 cells.
                            for (int k = 0; (k < 10) && (rowNumber< array.length || (is_Html_false && CommanVar.is_result_gap_enable == 1)); ++k) {

                                // Favourites layout, selected by flag 1.
                                if (flag == 1) {
                                    if (is_Html_false == true) {
                                        // Only rows whose digit occurs in var are drawn. With gaps
                                        // each kept row still gets ten prefix cells; without gaps
                                        // each matching number becomes its own cell.
                                        if (var.contains("" + j)) {
                                            if (CommanVar.is_result_gap_enable == 1) {
                                                data.append("<td  align='center' " + grid_fontcolor + ">");
                                            }
                                            /*-----Grid Manage------*/
                                            String data_result = "";
                                            // The full array is scanned for the jk prefix on every
                                            // cell, so one prefix can collect several numbers,
                                            // e.g. "4712" and "4790" both under row 4, column 7.
                                            for (int s = 0; s < array.length; s++) {


                                                // Closing the row after ten cells keeps the no-gap
                                                // favourites table ten wide however many numbers
                                                // share a prefix.
                                                if (cnt == 10) {
                                                    data.append("</tr>");
                                                    data.append("<tr>");
                                                    cnt=0;
                                                }

                                                // Empty entries from repeated spaces are skipped
                                                // before their first two characters are compared
                                                // with the jk prefix.
                                                if (!array[s].isEmpty() && ("" + j + k).equals(array[s].substring(0, 2))) {
                                                    if (!searchtext.isEmpty()) {
                                                        if (array[s].equals(searchtext)) {
                                                            // Every occurrence counts once and records its draw
                                                            // time for the summary line.
                                                            result_no_of_times = result_no_of_times + 1;
                                                            searchDrawTimesSet.add(obj.getString("drawtime"));
                                                            data_result += "<font color=" + "#ff6f00" + " size=3>" + array[s] + "</font><br>";
                                                            if (CommanVar.is_result_gap_enable == 0) {
                                                                data.append("<td  align='center' " + grid_fontcolor + ">");
                                                                 data_result = "<font color=" + "#ff6f00" + " size=3>" + array[s] + "</font><br>";
                                                                data.append(data_result+"</td>");
                                                                cnt++;
                                                                Log.d("ResultFav", "Cnt value :"+cnt);

                                                            }
                                                        } else {
                                                            data_result += "<font color=" + "white" + ">" + array[s] + "</font><br>";
                                                            if (CommanVar.is_result_gap_enable == 0) {
                                                                data.append("<td  align='center' " + grid_fontcolor + ">");
                                                                data_result = "<font color=" + "white" + ">" + array[s] + "</font><br>";
                                                                data.append(data_result + "</td>");
                                                                cnt++;
                                                                Log.d("ResultFav", "Cnt value :"+cnt);

                                                            }

                                                        }
                                                    } else {
                                                        data_result += array[s] + "<br>";
                                                        if (CommanVar.is_result_gap_enable == 0) {
                                                            data.append("<td  align='center' " + grid_fontcolor + ">");
                                                            data_result = array[s] + "<br>";
                                                            data.append(data_result + "</td>");
                                                            cnt++;
                                                            Log.d("ResultFav", "Cnt value :"+cnt);
                                                        }
                                                    }

                                                }
                                            }
                                            // With gaps, the numbers collected for this prefix
                                            // close one cell, which stays empty when none matched
                                            // and so keeps the 10 by 10 shape.
                                            if (CommanVar.is_result_gap_enable == 1) {
                                                data.append(data_result + "</td>");
                                            }
                                        }
                                    } else {
                                        // The alternate view in favourites mode lists the numbers
                                        // in array order, one per cell.
                                        data.append("<td  align='center' " + grid_fontcolor + ">");
                                        data.append(array[rowNumber] + "<br>");
                                        data.append("</td>");
                                    }
                                } else {
                                    data.append( "<td  align='center' " + grid_fontcolor + ">");

                                    // With gaps, the plain layout builds the same prefix cells as
                                    // the favourites layout but across all ten rows.
                                    if (is_Html_false && CommanVar.is_result_gap_enable == 1) {
                                        String data_result = "";
                                        for (int s = 0; s < array.length; s++) {
                                            String rawString = "" + j + k;
                                            if (!array[s].isEmpty()) {
                                                if (rawString.equals(array[s].substring(0, 2))) {
                                                    if (!searchtext.isEmpty()) {
                                                        if (array[s].equals(searchtext)) {
                                                            result_no_of_times = result_no_of_times + 1;
                                                            searchDrawTimesSet.add(obj.getString("drawtime"));
                                                            data_result += "<font color=" + "#ff6f00" + " size=3>" + array[s] + "</font><br>";
                                                        } else {
                                                            data_result += "<font color=" + "white" + ">" + array[s] + "</font><br>";
                                                        }
                                                    } else {
                                                        data_result += array[s] + "<br>";
                                                    }
                                                }
                                            }
                                        }
                                        data.append(data_result + "</td>");
                                    } else {
                                        // Sequential cell: the rowNumber-th number, in a larger
                                        // orange font when it equals searchtext and in white
                                        // otherwise while a search is active.
                                        if (!searchtext.isEmpty()) {
                                            if (array[rowNumber].equals(searchtext)) {
                                                result_no_of_times = result_no_of_times + 1;
                                                searchDrawTimesSet.add(obj.getString("drawtime"));
                                                data.append("<font color=" + "#ff6f00" + " size=3>" + array[rowNumber] + "</font><br>");
                                            } else {
                                                data.append("<font color=" + "white" + ">" + array[rowNumber] + "</font><br>");
                                            }
                                        } else {
                                            data.append(array[rowNumber] + "<br>");
                                        }
                                        data.append("</td>");
                                    }

                                }

                                rowNumber++;
                            }
                            Log.d("ResultFav", "Cnt value :"+cnt);

                            // The plain layout closes each j row and opens the next except after
                            // the last, so the nested table has exactly size rows.
                            if (flag==0) {
                                data.append("</tr>");

                                if (j < size - 1) {
                                    data.append("<tr>");
                                }
                            }
                            else{
                                // A no-gap favourites pass can end with exactly ten cells open;
                                // that row is closed here so the next pass starts a fresh one.
                                if (CommanVar.is_result_gap_enable == 0 && cnt==10) {
                                    data.append("</tr>");
                                    data.append("<tr>");
                                    cnt=0;
                                   }
                                }
                        }
                        data.append("</table></td></tr>");
                    }


                }
            }
            // Closes the outer table of the last object; with an empty array this text follows the
            // body tag directly.
            StringBuilder file_lots = data.append("</tr></table>");

            if (dialog.isShowing()) {
                dialog.dismiss();
                img_backbtn.setVisibility(View.VISIBLE);
            }
            try {
                // Cache and history are cleared so the new HTML string replaces the previous page
                // rather than a stored copy.
                webView.clearCache(true);
                webView.clearHistory();
                webView.loadData(file_lots.toString(), "text/html", "UTF-8");
                webView.reload();
                // Save, toggle and refresh controls appear only after non-empty response text has
                // rendered.
                if (!responseVolley.isEmpty()) {
                    btn_saveas_pdf.setEnabled(true);
                    btn_saveas_pdf.setVisibility(View.VISIBLE);
                    // The Result toggle appears only in the plain layout and only when the chart
                    // setting is 1.
                    if (flag == 0 && CommanVar.is_result_chart_enable == 1){btn_result.setVisibility(View.VISIBLE);}
                    if (params_Hashmap.get("drawtime").equalsIgnoreCase("All")&& btn_result.getText().toString().equalsIgnoreCase("Result")) {
                        img_refresh.setVisibility(View.VISIBLE);
                    }
                    // The summary shows the search number and its count, plus the set of draw
                    // times when any matched; two hits at one time give a count of 2 and a
                    // one-element set.
                    if (!searchtext.isEmpty()) {
                        if (searchDrawTimesSet.size() > 0) {
                            tv_resultcount.setText(getResources().getString(R.string.txt_found) + searchtext + ":" + result_no_of_times + getResources().getString(R.string.txt_times) + "\n" + searchDrawTimesSet.toString());

                        } else {
                            tv_resultcount.setText(getResources().getString(R.string.txt_found) + searchtext + ":" + result_no_of_times + " " + getResources().getString(R.string.txt_times));
                        }
                        result_no_of_times = 0;
                    } else {
                        tv_resultcount.setText("");
                    }
                }
            } catch (InflateException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } finally {
            // The progress dialog is dismissed on every exit path, including after a caught
            // exception.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    //endregion

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow finishes the activity; the super call still runs afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Search row container, made visible when parameters were supplied and hidden again when the
     * server returns an error reply.
     */
    private LinearLayout linear_searchbar;

    /***
     * Volley Request:
     * It will request the online result from the server
     * if it is successful then it will pass the responseVolley to showResult fucntion
     * in case of fail it will report the error and show the refresh button
     */
    private void requestLotteryResult(Boolean is_currentDate) {
        // The address is the current server base plus the endpoint from the intent, so the caller
        // refreshes connectionIPTemp first.
        String connectionlinks = connectionIPTemp + urls;
        final ProgressDialog dialog = CommanFunctions.getProgressDialog(viewResultActivity.this, R.layout.custom_dialog);
        if (CommanVar.debugFlag) {
            System.out.println("Volley url test:" + connectionlinks);
        }
        // POST whose form body comes from getParams, which Volley calls when it builds the request
        // body rather than here.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, connectionlinks,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        retryRequestFlag = true;
                        if (CommanVar.debugFlag) {
                            System.out.println("Volley Response:  test: " + response);
                        }
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        try {
                            // Current-date mode: today's server rows are appended to the cached
                            // rows already in resultJsonArray, and the combined array is rendered.
                            // A response containing "ERROR" in any case adds nothing, so the
                            // cached days still show. This mode returns here unless parsing
                            // throws.
                            if (is_currentDate) {
                                if (resultJsonArray != null) {
                                    if(!response.toUpperCase().contains("ERROR")) {

                                        JSONArray array = new JSONArray(response);
                                        for (int i = 0; i < array.length(); i++) {
                                            resultJsonArray.put(array.get(i));
                                        }
                                    }
                                    responseVolley = resultJsonArray.toString();
                                    showResult(true, responseVolley);
                                }
                                return;
                            }
                        } catch (JSONException e) {
                            // A parse failure in current-date mode falls through to the normal
                            // response handling below.
                            e.printStackTrace();
                        }

                        // ErrorHandler decides whether the text is an error reply; if so the
                        // search bar is hidden and only back navigation is offered.
                        if (ErrorHandler.checkResponseError(response, activity, "JSON")) {
                            img_backbtn.setVisibility(View.VISIBLE);
                            linear_searchbar.setVisibility(View.GONE);
                        } else {
                            linear_searchbar.setVisibility(View.VISIBLE);
                            responseVolley = response;
                            showResult(true, responseVolley);
                            // Only the normal non-live path caches the response; for "All" draw
                            // times the from-date is passed as both dates.
                            if (CommanVar.is_display_result_live == 0 && !is_currentDate) {
                                if (params_Hashmap.get("drawtime").equalsIgnoreCase("All")) {
                                    new InsertDataInDB().execute(responseVolley, params_Hashmap.get("drawfromdate"), params_Hashmap.get("drawfromdate"));
                                } else {
                                    new InsertDataInDB().execute(responseVolley, params_Hashmap.get("drawfromdate"), params_Hashmap.get("drawtodate"));
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Failures are reported through ErrorHandler and the refresh button
                        // appears, since the retry policy makes no automatic retries.
                        ErrorHandler.checkVolleyError(error, activity);
                        img_refresh.setVisibility(View.VISIBLE);

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                if (CommanVar.debugFlag) {
                    System.out.println("Result Volley params" + String.valueOf(params_Hashmap));
                }
                // IpFlag is written into params_Hashmap itself, so the entry stays in the map for
                // later requests.
                params_Hashmap.put("IpFlag", CommanVar.isIpFlag);

                if (is_currentDate) {
                    Log.d("Result", "Current date Params :" + String.valueOf(params_HashmapCurrentDate));
                    return params_HashmapCurrentDate;
                }
                return params_Hashmap;
            }
        };
        // A 30-second timeout with zero retries: a slow server yields one error callback, not
        // repeated POSTs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Access the RequestQueue through your singleton class.
        MyApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * Asks before saving over an existing file with the same name
     *
     * @param path full path of the file to save
     */
    private void confirmReplaceDialog(final String path) {
        // Overwrite prompt: Yes saves over path with the one-argument saveWebArchive, No closes
        // without saving.
        final Dialog fragmentDialog = new Dialog(activity);
        fragmentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fragmentDialog.setContentView(R.layout.fragment_dialog);
        TextView tv_title = (TextView) fragmentDialog.findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.txt_warning_notification));
        TextView tv_content = (TextView) fragmentDialog.findViewById(R.id.tv_content);
        tv_content.setText(getResources().getString(R.string.txt_file_already_exist));
        //add event listener
        Button btn_ok = (Button) fragmentDialog.findViewById(R.id.btn_ok);
        btn_ok.setText(getResources().getString(R.string.txt_YES));
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentDialog.dismiss();
                // This overload has no result callback, so the success toast is shown as soon as
                // the save is started.
                webView.saveWebArchive(path);
                Toast.makeText(viewResultActivity.this, "File successfully saved", Toast.LENGTH_SHORT).show();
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

    /**
     * Together with onPause, keeps the connectivity listener registered only while the activity is
     * in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onPause() {
        MyApplication.getInstance().setConnectivityListener(null);
        super.onPause();
    }

    /**
     * Callback will be called when there is change
     * in network connectivity
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection is reported; regaining it shows nothing.
        if (!isConnected) {
            showSnack();
        }
    }

    // Showing the status in Snackbar
    private void showSnack() {

        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.webView), getResources().getString(R.string.error_msg_Please_check_internet_connectivity), Snackbar.LENGTH_LONG);

        // Changing message text color
        View sbView = snackbar.getView();
        // The Snackbar text is recoloured white through the support library's snackbar_text view.
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /***
     * Getting online result from local database
     * @param startDate first date of the range
     * @param endDate last date of the range
     * Today's date is skipped locally and requested from the server instead
     */

    private void showResultFromLocalDatabase(String startDate, String endDate) {
        // Builds resultJsonArray from cached days, one result object per lot. is_local_Data stays
        // true only if every visited day had rows; a missing day or a database or JSON error sends
        // the whole range to the server. is_Currentdate records that today falls in the range,
        // because today's rows are never read from the cache.
        Boolean is_local_Data = false, is_Currentdate = false;
        resultJsonArray = new JSONArray();
        try {
            onlineResultSqlite.open();

            String new_start_date = startDate;
            // The loop runs no_of_days + 1 times, so when getDaysBetweenDates returns 2 the
            // counter takes 0, 1 and 2, covering both ends.
            long no_of_days = DateTimeFormat.getDaysBetweenDates(startDate, endDate);
            Date currentDate = new Date();

            for (int days_counter = 0; days_counter <= no_of_days; ++days_counter) {
                Log.d("Result", "Date in local loop: " + new_start_date);
                Date dateofLoop = DateTimeFormat.changetoDate(new_start_date);
                // Today is formatted to a string and parsed back so it can be compared with
                // dateofLoop, which is built from a string the same way.
                currentDate = DateTimeFormat.changetoDate(DateTimeFormat.dateFormatDD_MM_YYYY(currentDate));
                Log.d("Result", "CurrentDate : " + currentDate + " dateloop: " + dateofLoop);
                if (dateofLoop.equals(currentDate)) {
                    is_Currentdate = true;
                    continue;
                }
                // Each row of the day's cursor maps columns 0 to 7 to govtname, drawdate,
                // drawtime, lotname, lotcode, prize_no, prize_amt and prize_numbers.
                Cursor cursor = onlineResultSqlite.getOnlineResultSqlite(new_start_date);

                JSONObject eachDayobject = new JSONObject();
                JSONArray prizeJsonArray = new JSONArray();
                if (cursor != null && cursor.moveToFirst()) {
                    is_local_Data = true;
                    String lotcode="";
                    do {
                        JSONObject prizeObject = new JSONObject();

                        String tempLotcode= cursor.getString(4);
                        Log.d("ResultLotcode", "Current :"+tempLotcode+" Previous :"+lotcode);

                        // Cursor rows are grouped into one result object per run of equal lotcode.
                        // A finished group is added to resultJsonArray when a row with a
                        // different lotcode arrives or the cursor ends, so rows of one lot must be adjacent.
                        if(!lotcode.equalsIgnoreCase(tempLotcode)) {
                            if(!lotcode.isEmpty()) {
                                eachDayobject.put("prize_details", prizeJsonArray);
                                resultJsonArray.put(eachDayobject);
                                eachDayobject=new JSONObject();
                                prizeJsonArray = new JSONArray();
                            }
                            // Header fields come from the first row of each lot, and later rows of
                            // that lot add only prizes. Lotcodes A, A, B give two objects: A with
                            // two prizes and B with one.
                            eachDayobject.put("govtname", cursor.getString(0));
                            String showDate = DateTimeFormat.format_showdate(cursor.getString(1));
                            eachDayobject.put("drawdate", showDate);
                            eachDayobject.put("drawtime", cursor.getString(2));
                            eachDayobject.put("lotname", cursor.getString(3));
                            eachDayobject.put("lotcode", cursor.getString(4));

                        }
                        prizeObject.put("prize_no",cursor.getString(5));
                        prizeObject.put("prize_amt",cursor.getString(6));
                        prizeObject.put("prize_numbers",cursor.getString(7));
                        lotcode = cursor.getString(4);


                        prizeJsonArray.put(prizeObject);
                    } while (cursor.moveToNext());
                    // Flushes the last open lot, which the in-loop check never reaches because no
                    // later row differs.
                    if(!lotcode.isEmpty()) {
                        eachDayobject.put("prize_details", prizeJsonArray);
                        resultJsonArray.put(eachDayobject);
                    }
                    cursor.close();

                    // Only a day that had rows moves the date on to the next day.
                    Date nextDate = DateTimeFormat.addDays(dateofLoop, 1);
                    new_start_date = DateTimeFormat.dateFormatDD_MM_YYYY(nextDate);
                } else {
                    if (cursor != null) {
                        cursor.close();
                    }
                    // A day without cached rows abandons local display for the whole range.
                    is_local_Data = false;
                    connectionIPTemp = CommanFunctions.getServerConnectionIP();
                    break;
                }
                //For all draw times only the first stored day is read locally
                if(params_Hashmap.get("drawtime").equalsIgnoreCase("all"))
                    break;
            }
            Log.d("Result", "Response From Local" + resultJsonArray.toString());
        } catch (SQLException e) {
            // Database and JSON errors likewise send the whole range to the server request below.
            is_local_Data = false;
            e.printStackTrace();
        } catch (JSONException e) {
            is_local_Data = false;
            e.printStackTrace();
        } finally {
            // The database is closed on every path, including after errors.
            onlineResultSqlite.close();
        }
        Log.d("Result", "CurrentDate : " + is_Currentdate + "isLocal Data : " + is_local_Data);
        if(is_local_Data){
            // Cached days plus today for a single draw time: only today is fetched, with both
            // dates set to today and param51 recomputed through JNIClass.runJni from the new date
            // and draw time. The response handler then appends today's rows to the cached ones.
            if(is_Currentdate && !params_Hashmap.get("drawtime").equalsIgnoreCase("all")){
                params_HashmapCurrentDate=new HashMap<>(params_Hashmap);
                params_HashmapCurrentDate.remove("drawfromdate");
                params_HashmapCurrentDate.remove("drawtodate");
                params_HashmapCurrentDate.remove("param51");
                //creating new date as Current date
                Date dt = new Date();
                // Today's date in dd/MM/yyyy with the US locale, used for both ends of the range.
                DateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                params_HashmapCurrentDate.put("drawfromdate",df.format(dt));
                params_HashmapCurrentDate.put("drawtodate",df.format(dt));
                params_HashmapCurrentDate.put("param51",JNIClass.runJni("ABC" +df.format(dt) + params_Hashmap.get("drawtime") + "XYZ"));
                connectionIPTemp = CommanFunctions.getServerConnectionIP();
                requestLotteryResult(true);
            }else {
                connectionIPTemp = CommanFunctions.getServerConnectionIP();
                // Everything came from the cache, so the assembled array is rendered directly
                // without a request.
                responseVolley = resultJsonArray.toString();
                showResult(true, responseVolley);

            }
        }else {
            // No usable cache: the normal request path, whose response InsertDataInDB then caches
            // while results are not live.
            connectionIPTemp = CommanFunctions.getServerConnectionIP();
            requestLotteryResult(false);
        }

    }

    /**
     * Writes a server response into the local cache off the main thread; execute must receive the
     * response text, from-date and to-date in that order.
     */
    private class InsertDataInDB extends AsyncTask<String, Void, Void> {

        private OnlineResultSqlite onlineResultSqlite;


        @Override
        protected void onPreExecute() {
            // The helper is created in onPreExecute, on the main thread, and used only in
            // doInBackground.
            onlineResultSqlite = new OnlineResultSqlite(activity);
        }

        @Override
        protected Void doInBackground(String... strings) {
            String jsonResponse = strings[0];
            String fromDate = strings[1];
            String toDate = strings[2];
            // Parsing and storing the response are left to OnlineResultSqlite; the task returns
            // nothing and reports no completion.
            onlineResultSqlite.insertResultDatabase(jsonResponse, fromDate, toDate);
            return null;
        }
    }


}
