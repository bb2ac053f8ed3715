/*
 * Lets the user pick a game and a draw date or date range, fetch that game's draw times from the
 * server, and then open a result screen for one chosen draw. onActivityCreated binds the views,
 * sets the first layout and installs every listener. The date pickers write SelectDrawDate and
 * SelectToDrawDate, which every request reads. getDrawTimeRequest fills CommanVar.ltryData and the
 * draw-time spinner, and only then reveals the result button. The result button's handler looks up
 * the spinner label in ltryData and branches on the game code to open viewResultActivity, a page
 * built from cached or fetched JSON, or a URL loaded by WebActivity.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JNIClass;
import com.welveza.skill.snd.Common.Ltry;
import com.welveza.skill.snd.Common.MHDBHelper;
import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.Common.ParseMHResult;
import com.welveza.skill.snd.Connection.ConnectivityReceiver;
import com.welveza.skill.snd.resultpanel.ActivityMostRepeatedNo;
import com.welveza.skill.snd.resultpanel.HigherPrizesActivity;
import com.welveza.skill.snd.resultpanel.R;
import com.welveza.skill.snd.resultpanel.WebActivity;
import com.welveza.skill.snd.resultpanel.viewResultActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment hosting the result-search form; it reads shared lookup state from CommanVar (game map,
 * lottery map, device and version values) rather than holding its own copies.
 */
public class Fgmt_PreviousResultView extends Fragment {

    /**
     * Sent as the "ssid" value with every result request built below and by setParams; the
     * draw-time request does not include it.
     */
    private static final String SSID = "YOUR_SSID";

    private View view = null;
    /**
     * Counts game-spinner selection callbacks. A spinner reports its first selection by itself
     * once an adapter is attached, so the listener skips work while this is 0 and keeps the layout
     * chosen in onActivityCreated.
     */
    private int drawTimeSpnCounter = 0;
    private ArrayAdapter<String> drawTimeAdapter;

    /**
     * yr, month and day hold today's date as read once in onActivityCreated, with month zero-based
     * as Calendar gives it; every picker opens on these values, because the date listeners never
     * write them back.
     */
    private int yr;
    private int month;
    private int day;
    /**
     * Selected dates are stored as d/M/yyyy strings without zero padding. SelectDrawDate is the
     * single or from date, SelectToDrawDate is the end of a range, and SelectFromDrawDate keeps
     * today's string so the form can be reset to it.
     */
    private String SelectDrawDate;
    private String SelectFromDrawDate;
    private String SelectToDrawDate;

    private Activity activity;
    private Spinner spn_game_spinner, spn_gameDrawTime_spinner;
    private LinearLayout favliner_numbers, layout_header, layout_chboxAll, layout_selectFromDate, layout_selectToDate,
            lnl_favorite, linearLayout_drawTime, layout_alldrawtime, online_gamelayout, other_gamelayout;
    private TextView tv_OptionTitle, textSelectDate, textSelectDrawTime, textSelectFromDate, textSelectToDate,textFromdate;
    private Button fabGetDrawTime, fabGetResult, most_repetedno_btn, btn_higherPrizes;
    private CheckBox cb_1000, cb_3000, cb_5000, resultAllTimes_chkbox;
    private Switch faveriotesSwitch;
    /**
     * Filled with the three range checkboxes in a fixed order in onActivityCreated; the result
     * handler walks this list to build selectedCheckbox.
     */
    private ArrayList<CheckBox> arrayCheckedBox = new ArrayList<>();
    /**
     * Colon-terminated codes for the ticked favourite ranges; ticking the first and third boxes
     * gives "1:5:". It is cleared before each build and after the result screen opens.
     */
    private String selectedCheckbox = "";
    private boolean retryRequestFlag = true;
    /**
     * Snapshot of CommanVar.connectionIP taken on resume and on each draw-time click;
     * getDrawTimeRequest builds its URL from this copy, not from the live value.
     */
    private String connectionIPTemp = "";
    /**
     * Reused by setParams, so keys written on one call stay in the map for the next call.
     */
    private HashMap<String, String> game_params_Hashmap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        CommanFunctions.getServerConnectionIP();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in a field because onActivityCreated looks up all child views
        // through it.
        view = inflater.inflate(R.layout.fragment_previous_resultview, container, false);
        return view;
    }

    /**
     * Binds the views and sets their starting visibility, then returns early if there is no
     * network or the game map is empty; in either case none of the listeners below are installed
     * and the game spinner gets no adapter, so onResume also returns at once.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        online_gamelayout = (LinearLayout) view.findViewById(R.id.game_online_layout);
        online_gamelayout.setVisibility(LinearLayout.GONE);

        other_gamelayout = (LinearLayout) view.findViewById(R.id.game_other_layout);
        lnl_favorite = (LinearLayout) view.findViewById(R.id.lnl_favorite);

        spn_game_spinner = (Spinner) view.findViewById(R.id.spn_game_spinner);
        spn_gameDrawTime_spinner = (Spinner) view.findViewById(R.id.spn_gameDrawTime_spinner);
        linearLayout_drawTime = (LinearLayout) view.findViewById(R.id.linearLayout_drawTime);
        layout_header = (LinearLayout) view.findViewById(R.id.layout_header);
        layout_chboxAll = (LinearLayout) view.findViewById(R.id.layout_chboxAll);
        layout_alldrawtime = (LinearLayout) view.findViewById(R.id.layout_alldrawtime);
        layout_chboxAll.setVisibility(LinearLayout.GONE);
        layout_selectFromDate = (LinearLayout) view.findViewById(R.id.layout_selectFromDate);
        layout_selectToDate = (LinearLayout) view.findViewById(R.id.layout_selectToDate);
        textSelectFromDate = (TextView) view.findViewById(R.id.tv_selectFromDate);
        textFromdate = (TextView)view.findViewById(R.id.tv_FromDate);
        textSelectToDate = (TextView) view.findViewById(R.id.tv_selectToDate);
        resultAllTimes_chkbox = (CheckBox) view.findViewById(R.id.chboxAll);
        linearLayout_drawTime.setVisibility(LinearLayout.INVISIBLE);
        textSelectDate = (TextView) view.findViewById(R.id.tv_selectLotteryDate);
        textSelectDrawTime = (TextView) view.findViewById(R.id.tv_selectLotteryTime);
        fabGetResult = (Button) view.findViewById(R.id.btnShowResult);
        fabGetResult.setVisibility(Button.INVISIBLE);
        faveriotesSwitch = (Switch) view.findViewById(R.id.fav_switch);
        favliner_numbers = (LinearLayout) view.findViewById(R.id.favliner_numbers);
        favliner_numbers.setVisibility(LinearLayout.GONE);

        cb_1000 = (CheckBox) view.findViewById(R.id.ch1000);
        cb_3000 = (CheckBox) view.findViewById(R.id.ch3000);
        cb_5000 = (CheckBox) view.findViewById(R.id.ch5000);

        btn_higherPrizes = (Button) view.findViewById(R.id.btn_higher_prize);
        layout_header.setVisibility(LinearLayout.GONE);
        most_repetedno_btn = (Button) view.findViewById(R.id.btn_most_repted_nos);
        // The option title and the logo live in the host activity's layout, so they are looked up
        // on the activity rather than on this fragment's view.
        tv_OptionTitle = (TextView) getActivity().findViewById(R.id.tv_OptionTitle);
        tv_OptionTitle.setVisibility(TextView.VISIBLE);
        ImageView logoImg = (ImageView) activity.findViewById(R.id.img_logo_name);
        logoImg.setVisibility(ImageView.GONE);

        // The list order matters only for the build loop; each box is matched by its visible
        // label, not by its index.
        arrayCheckedBox.add(cb_1000);
        arrayCheckedBox.add(cb_3000);
        arrayCheckedBox.add(cb_5000);

        // The favourites switch is hidden entirely when the shared flag is "0"; the result handler
        // still reads its checked state, which then stays false unless something else sets it.
        if (CommanVar.isFavoriteNumbers.equalsIgnoreCase("0"))
            faveriotesSwitch.setVisibility(Switch.GONE);

        if(noConnection())
            return;

        // Cheking game code
        if (CommanVar.gameNameCodeMap.size() <= 0) {
            CommanFunctions.showDialog("Please restart this app.", activity, "User Notification", false);
            return;
        }

        faveriotesSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked())
                    favliner_numbers.setVisibility(LinearLayout.VISIBLE);
                else
                    favliner_numbers.setVisibility(LinearLayout.GONE);

            }
        });

        // Builds today's date string. Calendar months run from 0, so the month is shifted by one;
        // day 5 of month index 2 becomes "5/3/" followed by the year.
        final Calendar c = Calendar.getInstance();
        yr = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        int monthTemp = month+1;
        day = c.get(Calendar.DAY_OF_MONTH);
        SelectFromDrawDate = day + "/" + monthTemp + "/" + yr;
        textSelectFromDate.setText(SelectFromDrawDate);
        textSelectToDate.setText(SelectFromDrawDate);
        textSelectDate.setText(SelectFromDrawDate);

        // Every date field starts out as today, so a result can be requested without opening any
        // picker.
        SelectToDrawDate =SelectFromDrawDate;
        SelectDrawDate =SelectFromDrawDate;

        // The lower bound for every picker is one month before the moment the form was built. It
        // is captured once here, so it does not move while the fragment stays open.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);
        long minDate = calendar.getTime().getTime();

        layout_selectFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A default picker is built first and replaced by the themed one on Lollipop and
                // later. The upper bound is the current time and the lower bound is minDate, and
                // both are set on the dialog's picker after show().
                DatePickerDialog mDatePicker = new DatePickerDialog(activity,
                        mFromDateSetListener, yr, month, day);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mDatePicker = new DatePickerDialog(activity,
                            R.style.DateDialogThemeRichBlue,
                            mFromDateSetListener, yr, month, day
                    );
                }
                mDatePicker.show();
                mDatePicker.getDatePicker().setMaxDate(new Date().getTime());
                mDatePicker.getDatePicker().setMinDate(minDate);
            }
        });

        // Same picker setup as the from-date row, but the result goes to mToDateSetListener and
        // sets only the end of the range.
        layout_selectToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog mDatePicker = new DatePickerDialog(activity,
                        mToDateSetListener, yr, month, day);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mDatePicker = new DatePickerDialog(activity,
                            R.style.DateDialogThemeRichBlue,
                            mToDateSetListener, yr, month, day
                    );
                }
                mDatePicker.show();
                mDatePicker.getDatePicker().setMaxDate(new Date().getTime());
                mDatePicker.getDatePicker().setMinDate(minDate);
            }
        });
        // The single-date row used by games other than code "58"; its picker writes SelectDrawDate
        // through mDateSetListener.
        other_gamelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog mDatePicker = new DatePickerDialog(activity,
                        mDateSetListener, yr, month, day);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mDatePicker = new DatePickerDialog(activity,
                            R.style.DateDialogThemeRichBlue,
                            mDateSetListener, yr, month, day
                    );
                }
                mDatePicker.show();
                mDatePicker.getDatePicker().setMaxDate(new Date().getTime());
                mDatePicker.getDatePicker().setMinDate(minDate);
            }
        });

        // Tapping anywhere on the row flips the checkbox, and that fires its change listener
        // exactly as a direct tap would.
        layout_chboxAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultAllTimes_chkbox.isChecked()) {
                    resultAllTimes_chkbox.setChecked(false);
                } else {
                    resultAllTimes_chkbox.setChecked(true);
                }
            }
        });

        // Same row-tap toggle for the favourites switch; its change listener then shows or hides
        // the range checkboxes.
        lnl_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (faveriotesSwitch.isChecked()) {
                    faveriotesSwitch.setChecked(false);
                } else{
                    faveriotesSwitch.setChecked(true);
                }

            }
        });


        // Spinner entries are the map's keys in the map's own iteration order; the selected text
        // is used as the key again on every lookup.
        ArrayList<String> gameNameArrayList = new ArrayList<String>();
        gameNameArrayList.addAll(CommanVar.gameNameCodeMap.keySet());

        // Closed spinner items are drawn in white at 16sp with a down-arrow icon on the right; the
        // dropdown rows use their own layout set below.
        ArrayAdapter<String> spnGameAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item_view, gameNameArrayList) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                ((TextView) v).setTextColor(ContextCompat.getColor(activity, R.color.colorWhite));
                ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_arrow_white_filled, 0);
                return v;
            }
        };
        spnGameAdapter.setDropDownViewResource(R.layout.simple_list_item_single_ch_small);
        spn_game_spinner.setAdapter(spnGameAdapter);


        // Sets the header for the game selected by default. Code "58" shows it, and code "12"
        // shows it but hides the favourites row; any other code leaves the defaults set above.
        if (CommanVar.gameNameCodeMap.get(spn_game_spinner.getSelectedItem().toString()).gameCode.equals("58")) {
            layout_header.setVisibility(TextView.VISIBLE);
        } else if (CommanVar.gameNameCodeMap.get(spn_game_spinner.getSelectedItem().toString()).gameCode.equals("12")) {
            layout_header.setVisibility(TextView.VISIBLE);
            lnl_favorite.setVisibility(LinearLayout.GONE);
        }

        // When checked, the request covers all draw times of one date, so the draw-time spinner
        // and to-date row are hidden and the from-date label becomes a plain draw-date label.
        // Unchecking restores the range layout and also shows the online game layout.
        resultAllTimes_chkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    textSelectDrawTime.setVisibility(TextView.GONE);
                    spn_gameDrawTime_spinner.setVisibility(Spinner.GONE);
                    layout_selectToDate.setVisibility(LinearLayout.GONE);
                    textFromdate.setText(getResources().getString(R.string.txt_selectDrawDate));
                } else {

                    online_gamelayout.setVisibility(LinearLayout.VISIBLE);
                    layout_selectToDate.setVisibility(LinearLayout.VISIBLE);
                    textFromdate.setText(getResources().getString(R.string.txt_selectFromDate));
                    textSelectDrawTime.setVisibility(TextView.VISIBLE);
                    spn_gameDrawTime_spinner.setVisibility(Spinner.VISIBLE);
                }
            }
        });

        // After the first callback, each game change switches between the range layout (code "58")
        // and the single-date layout (every other code). It then clears the draw-time spinner,
        // brings back the draw-time button and resets all dates to today, so no draw time fetched
        // for the old game can be used with the new one.
        spn_game_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (drawTimeSpnCounter > 0) {

                    if (CommanVar.gameNameCodeMap.get(spn_game_spinner.getSelectedItem().toString()).gameCode.equals("58")) {
                        lnl_favorite.setVisibility(LinearLayout.VISIBLE);
                        layout_header.setVisibility(TextView.VISIBLE);
                        online_gamelayout.setVisibility(LinearLayout.VISIBLE);
                        other_gamelayout.setVisibility(LinearLayout.GONE);

                        resultAllTimes_chkbox.setVisibility(CheckBox.VISIBLE);
                        resultAllTimes_chkbox.setChecked(false);
                        SelectDrawDate = textSelectFromDate.getText().toString();
                        most_repetedno_btn.setVisibility(Button.VISIBLE);
                        layout_alldrawtime.setVisibility(LinearLayout.VISIBLE);


                    } else {

                        faveriotesSwitch.setChecked(false);
                        SelectDrawDate = textSelectDate.getText().toString();

                        resultAllTimes_chkbox.setVisibility(CheckBox.GONE);
                        resultAllTimes_chkbox.setChecked(false);
                        layout_alldrawtime.setVisibility(LinearLayout.INVISIBLE);

                        // Among non-"58" games, only code "12" keeps the header visible.
                        if (CommanVar.gameNameCodeMap.get(spn_game_spinner.getSelectedItem().toString()).gameCode.equals("12")) {
                            layout_header.setVisibility(TextView.VISIBLE);
                        } else
                            layout_header.setVisibility(TextView.GONE);
                        lnl_favorite.setVisibility(LinearLayout.GONE);
                        other_gamelayout.setVisibility(LinearLayout.VISIBLE);
                        online_gamelayout.setVisibility(LinearLayout.GONE);
                        most_repetedno_btn.setVisibility(Button.GONE);

                    }

                    spn_gameDrawTime_spinner.setAdapter(null);
                    linearLayout_drawTime.setVisibility(LinearLayout.INVISIBLE);
                    fabGetDrawTime.setVisibility(Button.VISIBLE);
                    fabGetResult.setVisibility(Button.INVISIBLE);
                    textSelectFromDate.setText(SelectFromDrawDate);
                    textSelectToDate.setText(SelectFromDrawDate);
                    textSelectDate.setText(SelectFromDrawDate);
                    SelectToDrawDate = SelectFromDrawDate;
                    SelectDrawDate = SelectFromDrawDate;
                }

                drawTimeSpnCounter++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Builds the result request for the selected draw. The whole body sits in one try, so any
        // exception, such as a null draw-time selection before times are fetched, is only printed
        // and nothing opens.
        fabGetResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (noConnection()) return;

                String selectedgame = (String) spn_game_spinner.getSelectedItem();
                try {
                    String selectedgameTime = (String) spn_gameDrawTime_spinner.getSelectedItem();
                    // Draw-time labels are built as "<time>-<lotname>" in getDrawTimeRequest, so
                    // index 0 is the time part and index 1 is the lot name, as long as the time
                    // contains no dash.
                    String drawTime[] = selectedgameTime.split("-");

                    if (CommanVar.gameNameCodeMap.get(selectedgame).gameCode.equals("58")) {

                        // Favourites apply only while the switch is on. Each ticked box adds its
                        // code and bumps j; with the first and third boxes ticked, j is 2 and the
                        // string is "1:5:". If none is ticked the request stops with a dialog.
                        if (faveriotesSwitch.isChecked()) {
                            selectedCheckbox = "";
                            int j = 0;
                            for (int i = 0; i < arrayCheckedBox.size(); i++) {
                                if (arrayCheckedBox.get(i).isChecked()) {
                                    j++;
                                    if (arrayCheckedBox.get(i).getText().toString().equals("1000-1999"))
                                        selectedCheckbox = selectedCheckbox + "1:";

                                    if (arrayCheckedBox.get(i).getText().toString().equals("3000-3999"))
                                        selectedCheckbox = selectedCheckbox + "3:";

                                    if (arrayCheckedBox.get(i).getText().toString().equals("5000-5999"))
                                        selectedCheckbox = selectedCheckbox + "5:";
                                }
                            }

                            if (j == 0) {
                                CommanFunctions.showDialog("Please select your favourite numbers.", activity, "User Information", false);
                                return;
                            }
                        }
                        String time24hour = "";
                        // "All" asks for every draw time and skips the date check. Otherwise the
                        // end date must not be before the start date; equal dates pass because
                        // compareTo returns 0.
                        if (resultAllTimes_chkbox.isChecked()) {
                            time24hour = "All";
                        } else {
                            Date date1 = dateConverter(SelectDrawDate);
                            Date date2 = dateConverter(SelectToDrawDate);

                            if (date2.compareTo(date1) == 0 || date2.compareTo(date1)> 0) {
                                time24hour = DateTimeFormat.time24hour(drawTime[0]);
                            } else {
                                CommanFunctions.showDialog("To date must be greater than From date.", activity, "Invalid Date", false);
                                return;
                            }

                        }

                        // Passed to the result screen as 1 when favourites are on and 0 otherwise.
                        int freVerite = 0;
                        if (faveriotesSwitch.isChecked()) {
                            freVerite = 1;
                        }

                        String urlSufix = "";
                        // The lottery code comes from ltryData, keyed by the full spinner label,
                        // so this only works after getDrawTimeRequest has filled the map for the
                        // current date.
                        String lotteryCode = CommanVar.ltryData.get(selectedgameTime).code;
                        String php_file_name = "resultdatewiseAllDrawtime_json.php";
                        // The live-result flag picks which server script serves the range request.
                        if (CommanVar.is_display_result_live == 1) {
                            php_file_name = "resultdatewise_json_21.php";
                        }

                        // Only the path is built here; unlike the other branches, no host is
                        // prepended before it goes to viewResultActivity.
                        urlSufix = CommanVar.phpMainPath + "/" + CommanVar.gameNameCodeMap.get(selectedgame).gamepath + "/" + php_file_name;
                        HashMap<String, String> reqParam = new HashMap<>();
                        reqParam.put("ssid", SSID);
                        reqParam.put("lotcode",lotteryCode);
                        reqParam.put("mobileno",CommanVar.mobileNumber);
                        reqParam.put("param_favoritenum",selectedCheckbox);
                        reqParam.put("drawfromdate",SelectDrawDate);
                        reqParam.put("drawtodate",SelectToDrawDate);
                        // param51 is the native routine's output over the concatenation of fixed
                        // text, the from date and the 24-hour time, so it changes whenever either
                        // value changes.
                        reqParam.put("param51",JNIClass.runJni("ABC"+SelectDrawDate+time24hour+"XYZ") );
                        reqParam.put("drawtime",time24hour);
                        reqParam.put("deviceid",CommanVar.deviceID);
                        reqParam.put("appversioncode", CommanVar.appVersionCode);
                        reqParam.put("appversionname", CommanVar.appVersionName);

                        Intent wi = new Intent(activity, viewResultActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("urls", urlSufix);
                        bundle.putString("selectedcheckbox", selectedCheckbox);
                        bundle.putInt("faveriotes_flag_switch", freVerite);
                        // The parameter map travels as a Serializable extra under "map", alongside
                        // the bundle values.
                        wi.putExtra("map", reqParam);
                        wi.putExtras(bundle);

                        startActivity(wi);
                        selectedCheckbox = "";

                    } else if (CommanVar.gameNameCodeMap.get(selectedgame).gameCode.equals("16")) {
                        String drawDate;

                        Activity context = getActivity();
                        MHDBHelper mhdbHelper = new MHDBHelper(context);

                        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        DateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

                        Date date = null;
                        try {
                            date = inputFormat.parse(SelectDrawDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        drawDate = outputFormat.format(date);
                        String lotteryCode = CommanVar.ltryData.get(selectedgameTime).code;
                        // The helper is opened here and closed in both branches. The network
                        // branch creates its own helper in the response handler.
                        mhdbHelper.open();

                        // A cached result is used only when live display is off and the cache
                        // already holds this lottery code and date; otherwise the helper is closed
                        // and the result is fetched.
                        if(CommanVar.is_display_result_live == 0 && mhdbHelper.checkMhResultExist(lotteryCode, drawDate)){

                            JSONArray responseJsonArray = mhdbHelper.getResultJsonArray(lotteryCode,drawDate);

                            System.out.println("step 1");

                            // The progress dialog is shown and dismissed on the same thread around
                            // the HTML build, so it is up only while createHtmlForResult runs.
                            final ProgressDialog noticePanel = new ProgressDialog(activity);
                            noticePanel.setCancelable(false);
                            noticePanel.show();
                            ParseMHResult parseMHResult = new ParseMHResult(activity);
                            String html = parseMHResult.createHtmlForResult(responseJsonArray);
                            if (noticePanel != null && noticePanel.isShowing())
                                noticePanel.dismiss();
                            Intent i = new Intent(activity, WebActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("title", selectedgame + " Result");
                            bundle.putString("url", "");
                            bundle.putString("gameName", selectedgame);
                            bundle.putString("drawdate", SelectDrawDate);
                            bundle.putString("drawtime", drawTime[0]);
                            bundle.putString("htmlData", html);
                            i.putExtras(bundle);
                            activity.startActivity(i);
                            mhdbHelper.close();
                        }else {
                            mhdbHelper.close();

                            System.out.println("step 2");

                            String URL = "";
                            // The network path posts to a separate script. Here lotcode is the
                            // lot-name part of the label, not the code from ltryData used for the
                            // cache lookup above.
                            String urlSufix = CommanVar.phpMainPath + "/" + CommanVar.gameNameCodeMap.get(selectedgame).gamepath + "/resultdatewise_Json.php";
                            URL = CommanVar.connectionIP + urlSufix;

                            HashMap<String, String> reqParam = new HashMap<>();
                            reqParam.put("lotcode", drawTime[1]);
                            reqParam.put("drawdate", SelectDrawDate);
                            reqParam.put("drawtime", DateTimeFormat.time24hour(drawTime[0]));
                            reqParam.put("ssid", SSID);
                            reqParam.put("mobileno", CommanVar.mobileNumber);
                            reqParam.put("deviceid", CommanVar.deviceID);
                            reqParam.put("param51", JNIClass.runJni("ABC" + SelectDrawDate + DateTimeFormat.time24hour(drawTime[0]) + "XYZ"));

                            sendRequestForResultJson(URL, reqParam, selectedgame, drawTime[0]);
                        }

                    } else {
                        // For all other games the parameters go into a query string and
                        // WebActivity loads the full URL. Only code "30" swaps the lot name for
                        // the ltryData code; all other games send the label's lot-name part.
                        String URL = "";

                        if (CommanVar.gameNameCodeMap.get(selectedgame).gameCode.equals("30")) {
                            drawTime[1] = CommanVar.ltryData.get(selectedgameTime).code;
                        }

                        String drawtime = "/resultdatewise.php?drawdate=" + SelectDrawDate + "&drawtime=" + DateTimeFormat.time24hour(drawTime[0]);

                        String urlSufix = CommanVar.phpMainPath + "/" + CommanVar.gameNameCodeMap.get(selectedgame).gamepath + drawtime
                                + "&lotcode=" + drawTime[1] + "&appversioncode=" + CommanVar.appVersionCode + "&ssid=" + SSID + "&mobileno=" + CommanVar.mobileNumber + "&deviceid=" + CommanVar.deviceID + "&param51=" + JNIClass.runJni("ABC" + SelectDrawDate + DateTimeFormat.time24hour(drawTime[0]) + "XYZ")+ "&brand=" + CommanVar.brandcode+ "&brandstate=" + CommanVar.brandState;
                        URL = CommanVar.connectionIP + urlSufix;

                        Intent i = new Intent(activity, WebActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", selectedgame + " Result");
                        bundle.putString("url", URL);
                        bundle.putString("gameName", selectedgame);
                        bundle.putString("drawdate", SelectDrawDate);
                        bundle.putString("drawtime", drawTime[0]);

                        i.putExtras(bundle);
                        startActivity(i);

                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });


        // Assigned only here, after the game-spinner listener that refers to it is installed. That
        // listener does nothing on its first call, so it reads this field only after this line has
        // run.
        fabGetDrawTime = (Button) view.findViewById(R.id.fabGetDrawTime);
        fabGetDrawTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if(noConnection()) return;

                    // The IP is copied before the request is built, so getDrawTimeRequest uses the
                    // value current at click time.
                    connectionIPTemp = CommanVar.connectionIP;
                    String selectedgame = (String) spn_game_spinner.getSelectedItem();
                    Date date1;
                    Date date2;
                    // Game "58" needs an end date on or after the start date unless all draw times
                    // are wanted; other games use the single date and are sent straight on.
                    if (CommanVar.gameNameCodeMap.get(selectedgame).gameCode.equals("58")) {
                        date1 = dateConverter(SelectDrawDate);
                        date2 = dateConverter(SelectToDrawDate);

                        if (resultAllTimes_chkbox.isChecked()) {
                            getDrawTimeRequest(spn_game_spinner.getSelectedItem());
                        } else {
                            if (date2.compareTo(date1)==0 || date2.compareTo(date1) > 0) {
                                getDrawTimeRequest(spn_game_spinner.getSelectedItem());
                            } else {
                                CommanFunctions.showDialog("To date must be greater than From date.", activity, "Invalid Date", false);
                            }
                        }
                    } else {
                        getDrawTimeRequest(spn_game_spinner.getSelectedItem());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // This id is the same button bound as most_repetedno_btn, so this handler belongs to the
        // button the game listener shows and hides. Only the from date is passed on.
        Button btn_mostRepatedNo = (Button) view.findViewById(R.id.btn_most_repted_nos);
        btn_mostRepatedNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(noConnection())
                    return;

                String selectedgame = (String) spn_game_spinner.getSelectedItem();

                Intent i = new Intent(activity, ActivityMostRepeatedNo.class);
                Bundle bundle = new Bundle();
                bundle.putString("gameName", selectedgame);
                bundle.putString("drawfromdate", SelectDrawDate);
                i.putExtras(bundle);
                startActivity(i);

            }
        });

        // Applies the same end-not-before-start check as the draw-time button, then passes both
        // dates and the game name to the higher-prizes screen.
        btn_higherPrizes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(noConnection())
                    return;

                Date date1 = dateConverter(SelectDrawDate);
                Date date2 = dateConverter(SelectToDrawDate);

                if (date2.compareTo(date1)==0 || date2.compareTo(date1) > 0) {
                     String selectedgame = (String) spn_game_spinner.getSelectedItem();
                    Intent i = new Intent(activity, HigherPrizesActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("gameName", selectedgame);
                    bundle.putString("fromdate", SelectDrawDate);
                    bundle.putString("todate",SelectToDrawDate);
                    i.putExtras(bundle);
                    startActivity(i);
                }else
                    CommanFunctions.showDialog("To date must be greater than From date.", activity, "Invalid Date", false);

            }
        });

        tv_OptionTitle.setText(getResources().getString(R.string.option_viewresult));

    }
   /**
    * Posts mParams to URL and builds the result page from the returned JSON array. No retry policy
    * is set, so the queue default applies. On a network error the progress dialog is dismissed
    * and the error is reported through ErrorHandler.
    */
   private void sendRequestForResultJson(String URL, final HashMap<String, String> mParams,String gameName, String drawtime) {

          final ProgressDialog dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
          Log.d("ResultURL", URL);
          StringRequest sr = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
              @Override
              public void onResponse(String response) {

                  if (dialog != null && dialog.isShowing())
                      dialog.dismiss();

                  Log.d("ResultResPonse", response);
                  boolean isError = ErrorHandler.checkResponseError(response, activity,"");
                  if (isError) {
                      return;
                  }

                  // A new helper is made per response. When live display is off, the response is
                  // stored through it, which is what later lets the code-16 branch find a cached
                  // result.
                  MHDBHelper  mhdbHelper = new MHDBHelper(getActivity());
                  JSONArray responseJsonArray = null;
                  ParseMHResult parseMHResult = new ParseMHResult(activity);
                  if(CommanVar.is_display_result_live == 0)
                      parseMHResult.insertResult(response, mhdbHelper);

                  try {
                      // If the body is not a JSON array, the array stays null and is still passed
                      // to createHtmlForResult.
                      responseJsonArray = new JSONArray(response);
                  } catch (JSONException e) {
                      e.printStackTrace();
                  }

                  ProgressDialog noticePanel = new ProgressDialog(activity);
                  noticePanel.setCancelable(false);
                  noticePanel.show();
                  String html = parseMHResult.createHtmlForResult(responseJsonArray);

                  Intent i = new Intent(activity, WebActivity.class);
                  if (noticePanel != null && noticePanel.isShowing())
                      noticePanel.dismiss();
                  Bundle bundle = new Bundle();
                  bundle.putString("title", gameName + " Result");
                  bundle.putString("url", "");
                  bundle.putString("gameName", gameName);
                  // SelectDrawDate is read when the response arrives, so a date changed while the
                  // request was in flight ends up in the bundle.
                  bundle.putString("drawdate", SelectDrawDate);
                  bundle.putString("drawtime", drawtime);
                  bundle.putString("htmlData", html);
                  i.putExtras(bundle);
                  activity.startActivity(i);
                  mhdbHelper.close();

              }

          }, new com.android.volley.Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                  // hide the progress dialog
                  if (dialog != null && dialog.isShowing())
                      dialog.dismiss();

                  ErrorHandler.checkVolleyError(error, activity);
              }
          }
          ) {
              @Override
              protected Map<String, String> getParams() throws AuthFailureError {
                  // Volley calls this when it sends the request; a fresh copy is returned each
                  // time.
                  return new HashMap<>(mParams);
              }
          };
          MyApplication.getInstance().getRequestQueue().add(sr);


    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * A new from date hides the draw-time row and the result button and brings back the draw-time
     * button, because the fetched times belong to the old date. Picker months are zero-based,
     * hence the +1.
     */
    private DatePickerDialog.OnDateSetListener mFromDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {

            linearLayout_drawTime.setVisibility(ListView.INVISIBLE);
            SelectDrawDate = day + "/" + (month + 1) + "/" + year;
            textSelectFromDate.setText(SelectDrawDate);
            fabGetDrawTime.setVisibility(Button.VISIBLE);
            fabGetResult.setVisibility(Button.INVISIBLE);
        }
    };
    /**
     * Same reset as the from-date listener, but only the end of the range changes.
     */
    private DatePickerDialog.OnDateSetListener mToDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {

           linearLayout_drawTime.setVisibility(ListView.INVISIBLE);
            SelectToDrawDate = day + "/" + (month + 1) + "/" + year;
            textSelectToDate.setText(SelectToDrawDate);
            fabGetDrawTime.setVisibility(Button.VISIBLE);
            fabGetResult.setVisibility(Button.INVISIBLE);
        }
    };

    /**
     * Single-date listener for games other than code "58"; it writes the same SelectDrawDate field
     * as the from-date listener.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {

            linearLayout_drawTime.setVisibility(ListView.INVISIBLE);
            SelectDrawDate = day + "/" + (month + 1) + "/" + year;
            textSelectDate.setText(SelectDrawDate);
            fabGetDrawTime.setVisibility(Button.VISIBLE);
            fabGetResult.setVisibility(Button.INVISIBLE);
        }
    };


    /**
     * Posts the selected date and game name, then turns each returned object into an Ltry stored
     * in CommanVar.ltryData under "<am/pm time>-<lotname>", and uses those same labels as the
     * spinner entries. The map is cleared first, so only the latest date's times remain. An empty
     * array leaves the spinner as it was and keeps the result button hidden.
     */
    public void getDrawTimeRequest(final Object spngetselectedgame) {

        final ProgressDialog dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);

        // The host is the connectionIPTemp snapshot, so this must run after that field is set on
        // resume or by the draw-time click.
        String URL = connectionIPTemp + CommanVar.phpMainPath + "/" + CommanVar.gameNameCodeMap.get((String) spngetselectedgame).gamepath + "/getLotteryTime.php";
        if(CommanVar.debugFlag)System.out.println("Volley url " + URL);


        StringRequest sr = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                retryRequestFlag = true;
                if(CommanVar.debugFlag)System.out.println("Volley Response: " + response);
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();

                boolean isError = ErrorHandler.checkResponseError(response, activity,"JSON");
                if (isError) {
                    return;
                }

                try {
                    JSONArray ville_arrayJson = new JSONArray(response);
                    ArrayList<String> racesWithSideTxt = new ArrayList<String>();
                    CommanVar.ltryData.clear();

                    for (int i = 0; i < ville_arrayJson.length(); i++) {
                        JSONObject jsonObject = ville_arrayJson.getJSONObject(i);
                        Ltry vName = new Ltry(jsonObject.getString("code"), jsonObject.getString("lotname")
                                , jsonObject.getString("drawtime"), jsonObject.getString("lotto"));

                        String currentTime=DateTimeFormat.timeAmPm(jsonObject.getString("drawtime"));
                        CommanVar.ltryData.put(currentTime+"-"+jsonObject.getString("lotname"), vName);
                        racesWithSideTxt.add(currentTime+"-"+jsonObject.getString("lotname"));
                    }
                    // The adapter needs a context, so the spinner is only filled while the
                    // fragment is still attached to an activity.
                    if(racesWithSideTxt.size()>0 && getActivity() != null){
                        drawTimeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_view,
                                racesWithSideTxt) {
                            @NonNull
                            @Override
                            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                                View v = super.getView(position, convertView, parent);

                                ((TextView) v).setTextColor(ContextCompat.getColor(activity, R.color.colorWhite));
                                ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                                ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_arrow_white_filled, 0);
                                return v;
                            }
                        };
                        drawTimeAdapter.setDropDownViewResource(R.layout.simple_list_item_single_ch_small);
                        spn_gameDrawTime_spinner.setAdapter(drawTimeAdapter);

                        // Only after a non-empty response does the result button appear and the
                        // draw-time button disappear, which keeps the result handler from running
                        // with an empty ltryData.
                        linearLayout_drawTime.setVisibility(ListView.VISIBLE);
                        fabGetDrawTime.setVisibility(Button.GONE);
                        fabGetResult.setVisibility(Button.VISIBLE);
                        layout_chboxAll.setVisibility(LinearLayout.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // hide the progress dialog
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();

                ErrorHandler.checkVolleyError(error, activity);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Posting parameters to post url
                Map<String, String> params = new HashMap<String, String>();

                // Volley builds these parameters when the request is sent, so SelectDrawDate is
                // read then, not when the request was queued.
                params.put("drawdate", SelectDrawDate);
                params.put("gameName", CommanVar.gameNameCodeMap.get((String) spngetselectedgame).gamename);
                params.put("deviceid", CommanVar.deviceID);
                params.put("appversioncode", CommanVar.appVersionCode);
                params.put("appversionname", CommanVar.appVersionName);
                params.put("IpFlag", CommanVar.isIpFlag);
                if(CommanVar.debugFlag)System.out.println("Volley params" + params);

                return params;
            }
        };
        // A 20-second timeout with zero retries, so one failed attempt goes straight to the error
        // listener.
        sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().getRequestQueue().add(sr);


    }


    /**
     * Re-applies the layout for the current game after returning from another screen. It stops at
     * once if the spinner has no selection, as when onActivityCreated returned before setting the
     * adapter.
     */
    @Override
    public void onResume() {
        super.onResume(); // Always call the superclass method first

        connectionIPTemp = CommanVar.connectionIP;
        retryRequestFlag = true;

        if (spn_game_spinner.getSelectedItem() == null)  return;

        String selectedgame = (String) spn_game_spinner.getSelectedItem();
        // For game "58" the range layout, favourites and all-times row are shown; every other game
        // gets the single-date layout, with favourites turned off and the header kept only for
        // code "12".
        if (!selectedgame.isEmpty() && CommanVar.gameNameCodeMap.get(selectedgame).gameCode.equals("58")) {
            layout_header.setVisibility(LinearLayout.VISIBLE);
            lnl_favorite.setVisibility(LinearLayout.VISIBLE);
            online_gamelayout.setVisibility(LinearLayout.VISIBLE);
            other_gamelayout.setVisibility(LinearLayout.GONE);
            layout_chboxAll.setVisibility(LinearLayout.VISIBLE);
            resultAllTimes_chkbox.setVisibility(CheckBox.VISIBLE);
        } else {
            faveriotesSwitch.setChecked(false);
            layout_alldrawtime.setVisibility(LinearLayout.INVISIBLE);
            if (CommanVar.gameNameCodeMap.get(selectedgame).gameCode.equals("12")) {
                layout_header.setVisibility(LinearLayout.VISIBLE);
            } else
                layout_header.setVisibility(LinearLayout.GONE);
            lnl_favorite.setVisibility(LinearLayout.GONE);
            other_gamelayout.setVisibility(LinearLayout.VISIBLE);
            online_gamelayout.setVisibility(LinearLayout.GONE);
        }
    }
    /**
     * Parses a d/M/yyyy string; unpadded parts parse because slashes separate the numbers. If
     * parsing fails, the current moment is returned instead, so date comparisons then run against
     * now.
     */
    public Date dateConverter(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date d = new Date();
        try {
            d = sdf.parse(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    //check network connection
    private boolean noConnection() {
        if (!ConnectivityReceiver.isConnected()) {
            CommanFunctions.showDialog(getResources().getString(R.string.error_msg_Please_check_internet_connectivity), activity, getResources().getString(R.string.txt_network_connectivity), false);
            return true;
        }
        return false;
    }

    //set data
    private HashMap<String, String> setParams() {
        String lotcode = CommanVar.ltryData.get(spn_gameDrawTime_spinner.getSelectedItem().toString()).code;
        String selectedgameTime = spn_gameDrawTime_spinner.getSelectedItem().toString();
        String drawTime[] = selectedgameTime.split("-");
        String time24hour=DateTimeFormat.time24hour(drawTime[0]);

        game_params_Hashmap.put("ssid",SSID);
        game_params_Hashmap.put("lotcode", lotcode);
        game_params_Hashmap.put("mobileno", CommanVar.mobileNumber);
        game_params_Hashmap.put("drawdate", SelectDrawDate);
        game_params_Hashmap.put("param51",JNIClass.runJni("ABC"+SelectDrawDate+time24hour+"XYZ") );
        game_params_Hashmap.put("drawtime", time24hour);
        game_params_Hashmap.put("deviceid",CommanVar.deviceID);
        game_params_Hashmap.put("appversioncode", CommanVar.appVersionCode);
        game_params_Hashmap.put("appversionname", CommanVar.appVersionName);

        return game_params_Hashmap;
    }

}
