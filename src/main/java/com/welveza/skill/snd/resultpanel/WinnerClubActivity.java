/*
 * Shows a yearly winners page inside a WebView, filtered by a year and a game chosen on screen.
 * onCreate reads the page title and base URL from the launching intent, fills the game spinner
 * from the shared game map and sets up the WebView client. The year picker builds a grid of the
 * last thirty years and writes the pick into selectedYear and the year label. On submit, the
 * common parameters plus year, game code and game list are JWT-encoded into one paramList query
 * value and loaded, with a progress dialog that the page-finished callback closes.
 */
package com.welveza.skill.snd.resultpanel;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.JWT;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles its own clicks: the back button, the year label area and the submit button all route to
 * onClick.
 */
public class WinnerClubActivity extends AppCompatActivity implements View.OnClickListener {

    private final String LOG_TAG = "WINNER_CLUB";

    private Activity activity;

    private Toolbar toolbar;
    private Button btn_back, btn_submit;
    private TextView tv_title, tv_year;
    private RelativeLayout layout_selectyear;
    private Spinner spn_game_spinner;

    /**
     * Progress dialog shown during a submit load; it stays null until the first submit, which is
     * why onPageFinished checks it.
     */
    private ProgressDialog dialog;
    private WebView webView;

    /**
     * Both come from the intent extras "title" and "url"; wvUrl is the base address the encoded
     * query is appended to.
     */
    private String title, wvUrl;
    /**
     * Number of years the picker offers, counting down from and including the current year.
     */
    private int previousYearCount = 30;
    private int selectedYear, currentYear, day, month;
    /**
     * Set while the year picker is open so that a second tap on the year area cannot stack another
     * dialog.
     */
    private Boolean isYearDialogActive = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_winner_club);

        activity = this;

        //assigning actionbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Bundle data = getIntent().getExtras();
        title = data.getString("title");
        wvUrl = data.getString("url");

        // Must run before the label updates below, since it fills the view fields and sets
        // selectedYear to the current year.
        getControlRefs();

        // A missing or empty title is shown as a blank toolbar title.
        if (title == null || title.isEmpty()) {
            title = "";
        }
        tv_title.setText(title);

        // Shows the current year at first, because getControlRefs copied it into selectedYear.
        tv_year.setText(String.valueOf(selectedYear));

        btn_back.setOnClickListener(this);
        layout_selectyear.setOnClickListener(this);
        btn_submit.setOnClickListener(this);


        ArrayList<String> gameList = new ArrayList<>();

        // If the shared game map is empty the spinner stays empty, and submit then stops at its
        // null selection check.
        if (CommanVar.gameNameCodeMap != null && CommanVar.gameNameCodeMap.size() > 0) {
            // The first entry selects all games; submit sends game code "0" for it.
            gameList.add("All Winners");
            gameList.addAll(CommanVar.gameNameCodeMap.keySet());
        }

        // Only the closed spinner view gets white 16sp text and a down arrow; the open list uses
        // the separate dropdown layout set below.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.spinner_item_view, gameList) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view;
                textView.setTextColor(ContextCompat.getColor(activity, R.color.colorWhite));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                //Set spinner arrow drawable
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_arrow_white_filled, 0);
                return view;
            }
        };
        adapter.setDropDownViewResource(R.layout.simple_list_item_single_ch_small);
        spn_game_spinner.setAdapter(adapter);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {


                // Closes the progress dialog that submit opened once the page finishes loading.
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every followed link inside this WebView and returns true so the navigation
                // does not leave the activity.
                view.loadUrl(url);
                return true;
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                view.loadUrl(request.getUrl().toString());
                return true;
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // Replaces the failed page with the bundled error page.
                view.loadUrl("file:///android_asset/error.html");

            }


            // This is the API 23+ variant. For main-frame errors it forwards to the older
            // callback, which loads the local error page.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                if (!request.isForMainFrame()) {
                    return;
                }
                // Redirect to deprecated method, so you can use it in all SDK versions
                onReceivedError(view,
                        error.getErrorCode(), error.getDescription().toString(),
                        request.getUrl().toString());

            }
        });

    }

    private void getControlRefs() {

        btn_back = (Button) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_year = (TextView) findViewById(R.id.tv_year);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        webView = (WebView) findViewById(R.id.webView);
        layout_selectyear = (RelativeLayout) findViewById(R.id.layout_selectyear);
        spn_game_spinner = (Spinner) findViewById(R.id.spn_game_spinner);

        // Also fixes the year range: the picker counts down from this currentYear.
        Calendar c = Calendar.getInstance();
        currentYear = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DATE);
        selectedYear = currentYear;


    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        switch (id) {

            case R.id.btn_back:
                // Hands result code 5 back to the calling activity before closing.
                setResult(5);
                this.finish();
                break;

            case R.id.layout_selectyear:
                getYearSelectionDialog();
                break;
            case R.id.btn_submit:

                // Copies the shared parameters so the per-request keys below do not change the
                // shared map.
                Map<String, String> parameterMap = new HashMap<>(CommanVar.commonParameters);

                Object selectedItem = spn_game_spinner.getSelectedItem();
                if (selectedItem == null) {
                    break;
                }
                String selectedGame = selectedItem.toString().trim();
                String selectedGameCode = "0";

                // The match ignores case; any other name is looked up in the name-to-code map for
                // its game code.
                if (!selectedGame.equalsIgnoreCase("All Winners")) {
                    selectedGameCode = CommanVar.gameNameCodeMap.get(selectedGame).gameCode;
                }

                // The whole code-to-name map is sent as a JSON object string under "gamelistjson".
                JSONObject gameListJson = new JSONObject(CommanVar.gameCodeNameMap);

                parameterMap.put("year", String.valueOf(selectedYear));
                parameterMap.put("gamecode", selectedGameCode);
                parameterMap.put("gamelistjson", gameListJson.toString());

                // Copies the string map into the Map<String, Object> form that JWT.JWTEncode
                // receives.
                Map<String, Object> params = new HashMap<>();

                for (Map.Entry<String, String> entry : parameterMap.entrySet()) {
                    String key = entry.getKey().toString();
                    String value = entry.getValue();
                    params.put(key, value);
                }

                // With an empty base URL nothing is loaded and no progress dialog is shown.
                if (!wvUrl.isEmpty()) {
                    String encodedData = JWT.JWTEncode(params);
                    // All parameters travel as the single encoded paramList value.
                    String url = wvUrl + "?paramList=" + encodedData;

                    Log.d(LOG_TAG, "URL on submit : " + url);
                    dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
                    webView.loadUrl(url);
                }

                break;
        }

    }

    private void getYearSelectionDialog() {

        if (isYearDialogActive) {
            return;
        }

        isYearDialogActive = true;

        LayoutInflater inflater = activity.getLayoutInflater();
        View convertView = inflater.inflate(R.layout.layout_drawlist_dialog, null);

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(convertView);
        // Not cancelable, so the back key cannot close it; the close button and year taps both
        // clear isYearDialogActive when they dismiss.
        dialog.setCancelable(false);

        // Gives the scrolling year list a fixed height taken from a dimension resource.
        int dialogHeight = (int) activity.getResources().getDimension(R.dimen.dimen350);

        ScrollView scrollViewList = (ScrollView) convertView.findViewById(R.id.scrollViewList);
        ViewGroup.LayoutParams scrollParams = scrollViewList.getLayoutParams();
        scrollParams.height = dialogHeight;
        scrollViewList.setLayoutParams(scrollParams);

        RelativeLayout main_layout = (RelativeLayout) convertView.findViewById(R.id.main_layout);
        main_layout.setBackgroundResource(R.drawable.dark_electric_blue_gradient);

        LinearLayout layout_list = (LinearLayout) convertView.findViewById(R.id.layout_list);

        TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        tv_title.setText(activity.getResources().getString(R.string.txt_select_year));

        Button btn_close = (Button) convertView.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isYearDialogActive = false;
            }
        });

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int fullDialogwidth = displayMetrics.widthPixels;

        int yearViewWidth = (int) activity.getResources().getDimension(R.dimen.yearViewWidth);
        int margin = (int) activity.getResources().getDimension(R.dimen.text_ball_margin);
        int list_margin = (int) activity.getResources().getDimension(R.dimen.text_ball_margin_view_list);
        // One cell is left out of the row count, e.g. a width of 1080 px with 200 px cells gives 5
        // - 1 = 4 years per row.
        int noOfYearinRow = (fullDialogwidth / yearViewWidth) - 1;

        LinearLayout.LayoutParams linparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linparams.setMargins(list_margin, list_margin, list_margin, 0);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(yearViewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Holds the year for the next cell and counts down by one after each cell is added.
        int t = currentYear;
        Log.d(LOG_TAG, "fullDialogwidth : " + fullDialogwidth + " noOfYearinRow : " + noOfYearinRow);
        int count = 0;
        // Fill rows with years counting down from the current year
        while (count < previousYearCount) {
            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            linearLayout.setLayoutParams(linparams);
            layout_list.addView(linearLayout);
            for (int j = 0; j < noOfYearinRow && count < previousYearCount; j++, count++) {
                TextView tv = new TextView(activity);
                tv.setPadding(0, margin, 0, margin);
                tv.setLayoutParams(params);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                tv.setTextColor(ContextCompat.getColor(activity, R.color.colorgrey));
                tv.setTypeface(Typeface.DEFAULT_BOLD);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                tv.setText(String.valueOf(t));
                // The year already selected is drawn larger and in the accent color.
                if (t == selectedYear) {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
                    tv.setTextColor(ContextCompat.getColor(activity, R.color.color_rich_electric_blue));
                }
                linearLayout.addView(tv);

                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Reads the year back from the tapped cell's own text, so one listener
                        // body serves every cell.
                        String value = ((TextView) v).getText().toString().trim();
                        tv_year.setText(value);
                        int year = 0;
                        try {
                            //noinspection UnusedAssignment
                            year = Integer.parseInt(value);
                            // selectedYear changes only when the text parses; on failure the
                            // previous year is kept, though the label already shows the text.
                            selectedYear = year;
                        } catch (NumberFormatException e) {
                            Log.d(LOG_TAG, "NumberFormatException  : " + e.getMessage());
                        }

                        // Closes the picker and clears the flag so the year area can open it
                        // again.
                        dialog.dismiss();
                        isYearDialogActive = false;

                    }
                });

                t--;
            }

        }

        dialog.show();
    }

}
