/*
 * Builds the ticket purchase screen for one lottery draw. The draw's series list, number ranges,
 * price and draw time are read from the shared game table in CommanVar. The user then fills up to
 * ten rows (a number, an optional series from/to and a quantity), or ticks lucky pick and uses its
 * dialog instead. The fab runs validate, packs the input into hmSaleUrl in generateSaleUrl and
 * posts it with Volley in buyRequest. Three TextWatcher classes keep each row's quantity, row
 * price and the screen totals in step as fields change, and a CountDownTimer shows the time left
 * to the draw and sends the user back to FgmtMHMain when it runs out.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.resultpanel.ActivityWebviewNew;
import com.welveza.skill.snd.resultpanel.MainActivity;
import com.welveza.skill.snd.resultpanel.R;
import com.welveza.skill.snd.util.InputFilterMinMax;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is held in fields so the row listeners, validate, calcTotalMrp and generateSaleUrl
 * can all read the same views and lists. setLotteryData must fill the series lists before
 * onActivityCreated wraps them in adapters, because the adapters hold those exact list objects.
 */
public class Fgmt_MHLotteryType2 extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private View mainView;
    private String mParam1;
    private String mParam2;
    /**
     * Filled from the argument bundle in onCreate. lottery_drawtime is shown as received and then
     * replaced by its 24-hour form, which the countdown needs.
     */
    private String image_view_id, lottery_drawdate, lottery_drawtime, lottery_name;
    private ImageButton imageView;
    private TextView tv_lottery_name, tv_lottery_drawdate, tv_lottery_drawtime, tv_lp_mrp, tv_totalqty, tv_totalRs;
    private FloatingActionButton fab;
    private LinearLayout layout_addlottery;
    private Button btn_add_lottery, btn_reset;
    private CheckBox checkbox_luckypick, checkbox_diffTransNo, chk_differentBlock, chk_serialWise;
    private TextView tv_countdown;
    /**
     * Rows in the order they were added, kept in step with the children of layout_addlottery. A
     * row's index here becomes the numeric suffix of its keys in hmSaleUrl (text0, series0, and so
     * on).
     */
    private ArrayList<View> lotterViewList;
    private EditText et_lp_qty, et_manualSeries;
    private Activity activity;
    /**
     * listSeries holds the strings shown in each row spinner. originalSeries keeps the raw entries
     * at the same indexes and is filled only when lotType is "3". listAlphaSeries holds the
     * distinct third fields of those raw entries.
     */
    private ArrayList<String> listSeries, listAlphaSeries, originalSeries;
    /**
     * Maps a displayed series string to its number-range text. validate reads that text as
     * comma-separated "from-to" pairs.
     */
    private HashMap<String, String> hmSeriesRange;
    private ArrayAdapter<String> spinnerAdapter, spinnerAdapterAlphaSeries, spinnerAdapterMultiSeries;
    private Double lotteryMrp;
    private Spinner spinner_loteryseries, spinnerAlphaSeries;
    /**
     * Digit count of the upper series bound from the most recent row spinner selection. It is
     * shared by every row and by the lucky-pick manual series field, so a selection in one row
     * changes the length check used for the others.
     */
    private int maxFromToLength;
    /**
     * POST body for the sale. generateSaleUrl clears and rebuilds it each time, and buyRequest's
     * getParams returns it.
     */
    private HashMap<String, String> hmSaleUrl;
    /**
     * The constructor sets "2", but onActivityCreated overwrites it with the table's LotteryType
     * before anything branches on it.
     */
    private String lotType;
    private CheckBox checkbox_allSeries;
    /**
     * Built once in setLotteryData as the raw series fields joined with a trailing comma, e.g.
     * "100-199,200-299,", and sent as the allseries parameter.
     */
    private String allseries = "";
    private Double transAmt = 0.0;
    /**
     * The field has the same name as the inner CountDownTimer class. It is started in
     * onActivityCreated and cancelled in onDestroy.
     */
    private getTimer getTimer;
    /**
     * Created on the first buyRequest and reused by later sales; onDestroy stops it.
     */
    private RequestQueue requestQueue;

    public Fgmt_MHLotteryType2() {
        // Required empty public constructor
        lotType = "2";
    }

    /**
     * Stores the four display values in the fragment's argument bundle under param1 to param4, in
     * the order image id, name, draw date, draw time. They are read back in onCreate rather than
     * passed through the constructor.
     */
    public static Fgmt_MHLotteryType2 newInstance(String image_view_id, String lottery_name, String lottery_drawdate, String lottery_drawtime) {
        Fgmt_MHLotteryType2 fragment = new Fgmt_MHLotteryType2();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, image_view_id);
        args.putString(ARG_PARAM2, lottery_name);
        args.putString(ARG_PARAM3, lottery_drawdate);
        args.putString(ARG_PARAM4, lottery_drawtime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, all four strings stay null, and the name, date and time TextViews
        // show nothing.
        if (getArguments() != null) {
            image_view_id = getArguments().getString(ARG_PARAM1);
            lottery_name = getArguments().getString(ARG_PARAM2);
            lottery_drawdate = getArguments().getString(ARG_PARAM3);
            lottery_drawtime = getArguments().getString(ARG_PARAM4);
        }
        // The host activity is cached here. Every later listener, dialog and request uses this
        // reference instead of calling getActivity again.
        activity = getActivity();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.fragment_fgmt__mhlottery_specific, container, false);
        return mainView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // View references must be bound first, because every later step in this method touches
        // them.
        getControlRef();
        // lotType must be read before setLotteryData, which splits series entries differently when
        // it is "3".
        lotType = CommanVar.masterGameHashMap
                .get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("LotteryType");

        setLotteryData();
        hmSaleUrl = new HashMap<>();

        tv_lottery_name.setText(lottery_name);
        tv_lottery_drawdate.setText(lottery_drawdate);
        tv_lottery_drawtime.setText(lottery_drawtime);
        // The field is converted only after the original text is shown. The converted value is
        // joined with the draw date at the countdown step below to compute the time left.
        lottery_drawtime=DateTimeFormat.time24hour(lottery_drawtime);

        new FgmtMHMain().putLotteryLogo(imageView,image_view_id,activity);
        checkbox_allSeries.setVisibility(View.GONE);
        checkbox_diffTransNo.setText(getResources().getString(R.string.JAVA_txt_diff_tr_no));
        checkbox_luckypick.setText(getResources().getString(R.string.JAVA_txt_luckypick));

        lotterViewList = new ArrayList<>();
        // One adapter is shared by every row spinner. Its positions line up with listSeries and
        // originalSeries, which the selection handler and validate rely on.
        spinnerAdapter = new ArrayAdapter<>(activity,
                R.layout.spinnerlayout, listSeries);
        spinnerAdapter.setDropDownViewResource(R.layout.simple_list_item_single_ch_small);

        /*for multi and manual*/
        List<String> multiSeries = new ArrayList<>();
        // The OK handler, the dialog spinner listener and generateSaleUrl compare the selected
        // item with the literal "Manual". Changing these strings changes which path those checks
        // take.
        multiSeries.add("Multiseries");
        multiSeries.add("Manual");
        spinnerAdapterMultiSeries = new ArrayAdapter<>(activity,
                R.layout.spinnerlayout, multiSeries);
        spinnerAdapterMultiSeries.setDropDownViewResource(R.layout.simple_list_item_single_ch_small);

        spinnerAdapterAlphaSeries = new ArrayAdapter<>(activity,
                R.layout.spinnerlayout, listAlphaSeries);
        spinnerAdapterAlphaSeries.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

        // A missing or non-numeric mrp in the table throws here, before any listener is set.
        lotteryMrp = Double.parseDouble(CommanVar.masterGameHashMap
                .get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("mrp"));
        ((TextView) mainView.findViewById(R.id.tv_lottery_Mrp)).setText("\u20b9 " + String.format(Locale.ENGLISH, "%.2f", lotteryMrp));

        btn_add_lottery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Caps the screen at ten rows. Deleting a row frees a slot again.
                if (lotterViewList.size() >= 10) {
                    Toast.makeText(activity,
                            getString(R.string.error_msg_Cannot_add_more_than_10_lotteries),
                            Toast.LENGTH_SHORT).show();
                } else {
                    addlottery();
                }
            }
        });


        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reset(true);
            }
        });

        checkbox_luckypick.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                luckyPickOperation(isChecked);
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validate returns true when it found a problem and already showed a message. So a
                // true result stops the sale and false lets generateSaleUrl run.
                if (validate()) return;
                generateSaleUrl();
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The argument passed as gameCode is the game's phpGamepath. invokLotteryScheme
                // joins it with the script name to build the page address.
                invokLotteryScheme(CommanVar.masterGameHashMap
                        .get(String.valueOf(CommanVar.activegame)).phpGamepath, "/prizescheme_newscheme.php3");
            }
        });

        Animation timer_animation = AnimationUtils.loadAnimation(activity, R.anim.timer_scale);
        timer_animation.setRepeatMode(Animation.REVERSE);
        // The remaining time in milliseconds, from the device clock to the draw date plus the
        // 24-hour draw time. The timer ticks once a second and formats this value in onTick.
        long diff = DateTimeFormat.getTimeDiff(DateTimeFormat.getDeviceDateTime(), tv_lottery_drawdate.getText().toString() + " " + lottery_drawtime);
        tv_countdown.startAnimation(timer_animation);
        getTimer = new getTimer(diff, 1000, tv_countdown);
        getTimer.start();

        // The initial reset(true) creates the first empty row and zeroes the totals.
        reset(true);
    }

    /**
     * Must run after onCreateView has set mainView, since every lookup goes through it.
     */
    public void getControlRef() {
        imageView = (ImageButton) mainView.findViewById(R.id.imageView_lottery_image);
        tv_lottery_name = (TextView) mainView.findViewById(R.id.tv_lottery_name);
        tv_lottery_drawdate = (TextView) mainView.findViewById(R.id.tv_lottery_drawdate);
        tv_lottery_drawtime = (TextView) mainView.findViewById(R.id.tv_lottery_drawtime);
        layout_addlottery = (LinearLayout) mainView.findViewById(R.id.layout_addlottery);
        btn_add_lottery = (Button) mainView.findViewById(R.id.btn_add_lottery);
        btn_reset = (Button) mainView.findViewById(R.id.btn_reset);
        checkbox_luckypick = (CheckBox) mainView.findViewById(R.id.checkbox_luckypick);
        tv_countdown = (TextView) mainView.findViewById(R.id.tv_countdown);
        fab = (FloatingActionButton) mainView.findViewById(R.id.fab);
        checkbox_diffTransNo = (CheckBox) mainView.findViewById(R.id.checkbox_diffTransNo);
        tv_totalqty = (TextView) mainView.findViewById(R.id.tv_totalqty);
        tv_totalRs = (TextView) mainView.findViewById(R.id.tv_totalRs);
        checkbox_allSeries = (CheckBox) mainView.findViewById(R.id.checkbox_allSeries);
    }

    public void invokLotteryScheme(String gameCode, String url2hit) {
        // Builds the address as connectionIP + gameCode + url2hit + query. For example, lotcode
        // "L1", brand "B" and state "S" give the query "?lotcode=L1&brand=B&brandstate=S". The
        // title and address are handed to ActivityWebviewNew in a bundle.
        String url = "";
        Intent schemeWeb = new Intent(activity, ActivityWebviewNew.class);
        Bundle schemeBundle = new Bundle();
        schemeBundle.putString("title", activity.getString(R.string.JAVA_txt_title_Lottery_Schemes));

        url = "?" + "lotcode=" + CommanVar.currentLtryCode + "&brand=" + CommanVar.brandcode
                + "&brandstate=" + CommanVar.brandState;
        schemeBundle.putString("url", CommanVar.connectionIP + gameCode + url2hit + url);
        schemeWeb.putExtras(schemeBundle);
        startActivity(schemeWeb);
    }

    /**
     * Inflates one purchase row, adds it to the layout and to lotterViewList, and gives it its own
     * listener instances. Those listeners are bound to this row's fields, so typing in one row
     * never updates another row's quantity or price.
     */
    public void addlottery() {
        final View addView = activity.getLayoutInflater().inflate(R.layout.layout_add_maharashtra_lottery_type2, null);
        layout_addlottery.addView(addView);
        lotterViewList.add(addView);
        Button btn_delete = (Button) addView.findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting removes the row from both the layout and the list, so later row indexes
                // shift down. calcTotalMrp then recomputes the totals without it.
                layout_addlottery.removeView(addView);
                lotterViewList.remove(addView);
                calcTotalMrp();
            }
        });
        final Spinner spinner_range = (Spinner) addView.findViewById(R.id.spinner_range);
        spinner_range.setAdapter(spinnerAdapter);

        // The size is read after the add, so the first row (size 1) gets the orange background,
        // the second blue, and so on. Deleting a row does not recolour the rows that remain.
        if (lotterViewList.size() % 2 == 0) {
            addView.setBackgroundResource(R.drawable.dark_blue_gradient);
            spinner_range.setBackgroundResource(R.drawable.dark_blue_gradient);
        } else {
            addView.setBackgroundResource(R.drawable.dark_orange_gradient);
            spinner_range.setBackgroundResource(R.drawable.dark_orange_gradient);

        }

        final TextView tv_range = (TextView) addView.findViewById(R.id.tv_range);
        final EditText et_seriesFrom = (EditText) addView.findViewById(R.id.et_seriesFrom);
        final EditText et_seriesTo = (EditText) addView.findViewById(R.id.et_seriesTo);
        final EditText et_lotteryNumber = (EditText) addView.findViewById(R.id.et_lotteryNumber);
        final EditText tv_qty = (EditText) addView.findViewById(R.id.tv_qty);
        final TextView tv_mrp = (TextView) addView.findViewById(R.id.tv_mrp);

        // The same watcher class is attached to both series fields with the same target views. Its
        // focus check decides whether an edit is from the user.
        et_seriesFrom.addTextChangedListener(new SeriesToAndFromTextListener(et_seriesTo, et_seriesFrom, tv_qty, tv_mrp, et_lotteryNumber));
        et_seriesTo.addTextChangedListener(new SeriesToAndFromTextListener(et_seriesTo, et_seriesFrom, tv_qty, tv_mrp, et_lotteryNumber));

        tv_qty.addTextChangedListener(new QtyChangeListener(et_seriesTo, et_seriesFrom, tv_qty, tv_mrp, spinner_range));

        et_lotteryNumber.addTextChangedListener(new NumberQtyTextListener(et_seriesTo, et_seriesFrom, tv_qty, tv_mrp, tv_range));

        // Re-derives this row's input limits from the chosen series: the length and value caps for
        // the series fields, the length cap for the number field and the cap for the quantity
        // field.
        spinner_range.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                try {
                    String str_seriesRange = listSeries.get(i);
                    String range = hmSeriesRange.get(str_seriesRange);
                    tv_range.setText(range);
                    String[] seriesFromTo;

                    // With lotType "3", the displayed string carries the letter prefix (e.g.
                    // "A100-A199"), so the numeric bounds are taken from the raw entry at the same
                    // index instead.
                    if (lotType.equals("3") ){
                        seriesFromTo = originalSeries.get(i).split("-");
                    }else {
                        seriesFromTo = str_seriesRange.split("-");
                    }

                    // E.g. the series "100-199" gives a length of 3, and the series fields then
                    // accept up to three digits with values from 0 to 199.
                    maxFromToLength = seriesFromTo[1].trim().length();

                    int maxSeriesVal = Integer.parseInt(seriesFromTo[1].trim());
                    InputFilter[] maxSeriesfilters = new InputFilter[2];
                    maxSeriesfilters[0] = new InputFilter.LengthFilter(maxFromToLength);
                    maxSeriesfilters[1] = new InputFilterMinMax(0,maxSeriesVal);

                    et_seriesFrom.setFilters(maxSeriesfilters);
                    et_seriesTo.setFilters(maxSeriesfilters);

                    // The number field length comes from the first part of the range text, e.g.
                    // "0000-4999,5000-9999" splits to "0000", which allows 4 digits.
                    int maxNumVal = hmSeriesRange.get(str_seriesRange).split("-")[0].trim().length();
                    InputFilter[] maxNumfilters = new InputFilter[1];
                    maxNumfilters[0] = new InputFilter.LengthFilter(maxNumVal);
                    et_lotteryNumber.setFilters(maxNumfilters);

                    // The quantity is capped at the series size, e.g. "100-199" allows at most 199
                    // - 100 + 1 = 100.
                    InputFilterMinMax qtyMaxFilter = new InputFilterMinMax(0,(Integer.parseInt(seriesFromTo[1]) - Integer.parseInt(seriesFromTo[0])+1));
                    InputFilter[] maxQtyfilters = new InputFilter[1];
                    maxQtyfilters[0] = qtyMaxFilter;
                    tv_qty.setFilters(maxQtyfilters);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Clears every row. With resetAll true it also unticks both checkboxes, leaves one empty row,
     * re-enables the add button and zeroes the totals. luckyPickOperation calls it with false to
     * clear rows only.
     */
    public void reset(boolean resetAll) {
        layout_addlottery.removeAllViews();
        lotterViewList.clear();
        if (resetAll) {

            if (checkbox_diffTransNo.isChecked()) {
                checkbox_diffTransNo.setChecked(false);
            }

            // Unticking lucky pick fires its listener, which runs luckyPickOperation(false), and
            // that calls reset(true) again with the box now clear; the nested call adds the fresh
            // row. The else branch keeps this outer call from adding a second row.
            if (checkbox_luckypick.isChecked()) {
                checkbox_luckypick.setChecked(false);
            } else {
                addlottery();
            }
            btn_add_lottery.setEnabled(true);
            calcTotalMrp();
        }
        // transAmt is zeroed in both modes. generateSaleUrl also zeroes it before summing, so this
        // only clears a stale value between sales.
        transAmt = 0.0;
        // Hides the soft keyboard if a view still has focus after the rows are removed.
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * Ticking clears the rows and opens the lucky-pick dialog; unticking restores a normal single
     * row through reset(true). The dialog views are kept in fields (et_lp_qty, tv_lp_mrp, the two
     * checkboxes, both spinners, et_manualSeries), and validate, calcTotalMrp and generateSaleUrl
     * read them after the dialog closes.
     */
    public void luckyPickOperation(boolean isChecked) {
        reset(false);

        if (isChecked) {
            // Rows cannot be added while lucky pick is on. reset(true) enables the button again.
            btn_add_lottery.setEnabled(false);


            final View lpView = activity.getLayoutInflater().inflate(R.layout.mh_dialog_lucky_pick, null);
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(lpView);
            dialog.show();
            // Back presses and outside touches do not close the dialog, so it ends only through
            // Cancel or through OK after its checks pass.
            dialog.setCancelable(false);

            et_lp_qty = (EditText) lpView.findViewById(R.id.et_lp_qty);
            tv_lp_mrp = (TextView) lpView.findViewById(R.id.tv_lp_mrp);
            chk_serialWise = (CheckBox) lpView.findViewById(R.id.chk_serialWise);
            chk_differentBlock = (CheckBox) lpView.findViewById(R.id.chk_differentBlock);

            spinner_loteryseries = (Spinner) lpView.findViewById(R.id.spinner_loteryseries);
            spinner_loteryseries.setAdapter(spinnerAdapterMultiSeries);
            spinnerAlphaSeries = (Spinner) lpView.findViewById(R.id.spinnerAlphaSeries);
            if (lotType.equals("3"))
                spinnerAlphaSeries.setAdapter(spinnerAdapterAlphaSeries);

            spinnerAlphaSeries.setVisibility(View.GONE);

            et_manualSeries = (EditText) lpView.findViewById(R.id.et_manualSeries);
            // The manual series length uses maxFromToLength from the last row spinner selection
            // made before the rows were cleared.
            et_manualSeries.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxFromToLength)});

            // Starts at quantity 1, with the cursor placed after that single digit.
            et_lp_qty.setText("1");
            et_lp_qty.setSelection(1);
            tv_lp_mrp.setText(String.valueOf(lotteryMrp));
            InputFilter[] filters = new InputFilter[2];
            // The lucky-pick quantity is limited to two digits, from 0 to 99.
            filters[0] = new InputFilterMinMax(0, 99);
            filters[1] = new InputFilter.LengthFilter(2);
            et_lp_qty.setFilters(filters);


            Button btn_lp_cancel = (Button) lpView.findViewById(R.id.btn_lp_cancel);
            Button btn_lp_ok = (Button) lpView.findViewById(R.id.btn_lp_ok);

            btn_lp_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // reset(true) unticks lucky pick, which runs the listener and rebuilds a
                    // normal row. By the time the later setChecked(false) runs, the box is already
                    // clear, so it fires nothing.
                    reset(true);
                    dialog.dismiss();
                    checkbox_luckypick.setChecked(false);
                }
            });

            btn_lp_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The checks run in order: a manual series must be entered, then the quantity
                    // must be present and non-zero. Passing them only closes the dialog; the sale
                    // itself starts from the fab.
                    if (spinner_loteryseries.getSelectedItem().equals("Manual") && et_manualSeries.getText().toString().isEmpty()) {
                        CommanFunctions.showDialog(getString(R.string.error_msg_manual_series), activity, getString(R.string.txt_notification), false);
                        et_manualSeries.requestFocus();
                        return;
                    } else if (et_lp_qty.getText().toString().isEmpty()) {
                        CommanFunctions.showDialog(getString(R.string.error_msg_pleaseEntervalidQty), activity, getString(R.string.txt_notification), false);
                        return;
                    } else if (!et_lp_qty.getText().toString().isEmpty()) {
                        // A quantity that fails to parse stays 0 and so gets the same
                        // invalid-quantity message.
                        Integer qty = 0;
                        try {
                            qty = Integer.parseInt(et_lp_qty.getText().toString());
                        } catch (NumberFormatException nfe) {
                            nfe.printStackTrace();
                        }
                        if (qty == 0) {
                            CommanFunctions.showDialog(getString(R.string.error_msg_pleaseEntervalidQty), activity, getString(R.string.txt_notification), false);
                            et_lp_qty.requestFocus();
                            return;
                        }
                    }
                    dialog.dismiss();
                }
            });

            et_lp_qty.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    try {
                        Double dlp_mrp;
                        if (s.length() > 0) {
                            Integer lpqty = Integer.parseInt(s.toString());
                            dlp_mrp = lpqty * lotteryMrp;
                            tv_lp_mrp.setText(String.valueOf(dlp_mrp));
                        } else {
                            tv_lp_mrp.setText("0.0");
                        }

                        calcTotalMrp();
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                }
            });

            spinner_loteryseries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    // Choosing Manual shows the series field, and for lotType "3" also the prefix
                    // spinner. Any other choice hides both.
                    if (spinner_loteryseries.getSelectedItem().equals("Manual")) {
                        et_manualSeries.setVisibility(View.VISIBLE);
                        if (lotType.equals("3")){
                            spinnerAlphaSeries.setVisibility(View.VISIBLE);
                        }
                    } else {
                        et_manualSeries.setVisibility(View.GONE);
                        spinnerAlphaSeries.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Shows the dialog's starting quantity and price in the screen totals straight away.
            calcTotalMrp();
        } else {
            reset(true);
        }

    }

    /**
     * Parses the table's seriesdata text: entries are separated by "##", and each entry is
     * "series~~range". For lotType "3", a series "100-199-A" is shown as "A100-A199", its raw form
     * goes to originalSeries and "A" to listAlphaSeries. Otherwise the series is shown as given.
     * In both cases the shown string maps to the range in hmSeriesRange.
     */
    public void setLotteryData() {

        try {
            String[] seriesdata = CommanVar.masterGameHashMap
                    .get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("seriesdata").split("##");
            listSeries = new ArrayList<>();
            originalSeries = new ArrayList<>();
            listAlphaSeries = new ArrayList<>();
            hmSeriesRange = new HashMap<>();

            for (int i = 0; i < seriesdata.length; i++) {
                String[] alphaSeriesArray = seriesdata[i].split("~~");

                if (lotType.equals("3")) {

                    String alphaSeries = alphaSeriesArray[0];
                    String[] alSeries = alphaSeries.split("-");

                    originalSeries.add(alphaSeries.trim());

                    // The third field is put in front of both bounds: parts [100, 199, A] become
                    // "A100-A199".
                    alphaSeries = alSeries[2] + alSeries[0] + "-" + alSeries[2] + alSeries[1];
                    listSeries.add(alphaSeries);

                    // Keeps each prefix once, in the order it is first seen, for the manual-series
                    // prefix spinner.
                    if (!listAlphaSeries.contains(alSeries[2])){
                        listAlphaSeries.add(alSeries[2]);
                    }
                    hmSeriesRange.put(alphaSeries, alphaSeriesArray[1]);
                } else {
                    listSeries.add(alphaSeriesArray[0]);
                    hmSeriesRange.put(alphaSeriesArray[0], alphaSeriesArray[1]);
                }

                // The raw first field is added whatever the lotType, so for lotType "3" it keeps
                // its "-A" part.
                allseries += alphaSeriesArray[0] + ",";

            }
        } catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
            arrayIndexOutOfBoundsException.printStackTrace();
        }

    }

    /**
     * Returns true on the first problem, after showing a message and usually focusing the field at
     * fault; false lets the sale continue. In lucky-pick mode only the dialog quantity is checked.
     * In row mode, every row is checked and may be changed: a lone From value is copied to To, and
     * series values are zero-padded.
     */
    public boolean validate() {
        if (checkbox_luckypick.isChecked()) {

            try {
                // A quantity that fails to parse is caught silently, and the method then returns
                // false.
                if ((et_lp_qty.getText().toString().isEmpty())
                        || Integer.parseInt(et_lp_qty.getText().toString()) == 0) {
                    CommanFunctions.showDialog(getString(R.string.error_msg_pleaseEnterAtLeast), activity, getString(R.string.txt_notification), false);
                    return true;
                }
            } catch (NumberFormatException numberFormatException) {
            }


            return false;
        }

        if (lotterViewList.isEmpty()) {
            CommanFunctions.showDialog(getString(R.string.error_msg_pleaseBuyAtLeast), activity, getString(R.string.txt_notification), false);
            return true;
        }

        for (int i = 0; i < lotterViewList.size(); i++) {
            View rowView = lotterViewList.get(i);
            Spinner spinner_range = (Spinner) rowView.findViewById(R.id.spinner_range);
            EditText et_seriesFrom = (EditText) rowView.findViewById(R.id.et_seriesFrom);
            EditText et_seriesTo = (EditText) rowView.findViewById(R.id.et_seriesTo);
            EditText et_lotteryNumber = (EditText) rowView.findViewById(R.id.et_lotteryNumber);
            EditText tv_qty = (EditText) rowView.findViewById(R.id.tv_qty);
            String range = spinner_range.getSelectedItem().toString();
            // The selected range text is split into "from-to" pairs. The length of the first
            // pair's lower bound is the exact length a number must have, e.g.
            // "0000-4999,5000-9999" gives 4.
            String[] serLength = hmSeriesRange.get(range).split(",");
            int minSeriesLength = serLength[0].split("-")[0].length();
            String[] seriesLimit;

            if (lotType.equals("3") ){
                int position = spinner_range.getSelectedItemPosition();
                seriesLimit = originalSeries.get(position).split("-");
            }
            else {
                String str_all_series = spinner_range.getSelectedItem().toString();
                seriesLimit = str_all_series.split("-");
            }

            int seriesFromLimit = Integer.parseInt(seriesLimit[0]);
            int seriesToLimit = Integer.parseInt(seriesLimit[1]);
            // rowFromToLength comes from this row's own selection, unlike the shared
            // maxFromToLength, so the padding below matches the row's series.
            int rowFromToLength = seriesLimit[1].trim().length();

            // A row with both series fields empty and a number of at least the required length is
            // number-only, and only its quantity is checked.
            if (et_seriesFrom.getText().toString().isEmpty() && et_seriesTo.getText().toString().isEmpty() && et_lotteryNumber.getText().toString().length() >= minSeriesLength) {

                if (tv_qty.getText().toString().isEmpty() || Integer.parseInt(tv_qty.getText().toString()) == 0) {
                    CommanFunctions.showDialog(getString(R.string.error_msg_pleaseEnterQty), activity, getString(R.string.txt_notification), false);
                    tv_qty.requestFocus();
                    return true;
                } else if (!tv_qty.getText().toString().isEmpty() && Integer.parseInt(tv_qty.getText().toString()) == 0) {
                    CommanFunctions.showDialog(getString(R.string.error_msg_pleaseEntervalidQty), activity, getString(R.string.txt_notification), false);
                    tv_qty.requestFocus();
                    return true;
                }
            } else {
                // Every other row needs a number of exactly the required length. A From value with
                // an empty To is copied into To, so it counts as a one-series range.
                if (et_lotteryNumber.getText().toString().isEmpty() || minSeriesLength != et_lotteryNumber.getText().toString().length()) {
                    CommanFunctions.showDialog(getString(R.string.error_msg_please_entervalidlotterynumber), activity, getString(R.string.txt_notification), false);
                    et_lotteryNumber.requestFocus();
                    return true;
                } else if (!et_seriesFrom.getText().toString().isEmpty() && et_seriesTo.getText().toString().isEmpty()) {
                    et_seriesTo.setText(et_seriesFrom.getText().toString());
                }

                // Series values are left-padded with zeros to the row's series length before they
                // are sent, e.g. "7" with length 3 becomes "007".
                if (et_seriesFrom.getText().toString().length() < rowFromToLength) {
                    String botton = "";
                    for (int j = 0; j < (rowFromToLength - et_seriesFrom.getText().toString().length()); j++) {
                        botton = botton + "0";
                    }
                    et_seriesFrom.setText(botton + et_seriesFrom.getText().toString());
                }

                if (et_seriesTo.getText().toString().length() < rowFromToLength) {
                    String botton = "";
                    for (int j = 0; j < (rowFromToLength - et_seriesTo.getText().toString().length()); j++) {
                        botton = botton + "0";
                    }
                    et_seriesTo.setText(botton + et_seriesTo.getText().toString());
                }

                String enterednum = et_lotteryNumber.getText().toString();

                boolean checkNumber = false;

                // The number must fall inside at least one pair. parseInt drops leading zeros, so
                // "0042" is compared as 42.
                for (int k = 0; k < serLength.length; k++) {
                    int checkfrom = Integer.parseInt(serLength[k].split("-")[0]);
                    int checkto = Integer.parseInt(serLength[k].split("-")[1]);

                    if (Integer.parseInt(enterednum) >= checkfrom && Integer.parseInt(enterednum) <= checkto) {
                        checkNumber = true;
                    }
                }

                if (!checkNumber) {
                    CommanFunctions.showDialog(getString(R.string.error_msg_pleaseEnterNumberBtwnRange), activity, getString(R.string.txt_notification), false);
                    et_lotteryNumber.requestFocus();
                    return true;
                } else if (et_seriesFrom.getText().toString().isEmpty() || Integer.parseInt(et_seriesFrom.getText().toString()) < seriesFromLimit || Integer.parseInt(et_seriesFrom.getText().toString()) > seriesToLimit) {
                    CommanFunctions.showDialog(getString(R.string.error_msg_pleaseEntervaildSeries), activity, getString(R.string.txt_notification), false);
                    et_seriesFrom.requestFocus();
                    return true;
                } else if (et_seriesTo.getText().toString().isEmpty() || Integer.parseInt(et_seriesTo.getText().toString()) < seriesFromLimit || Integer.parseInt(et_seriesTo.getText().toString()) > seriesToLimit) {
                    CommanFunctions.showDialog(getString(R.string.error_msg_pleaseEntervalidToSeries), activity, getString(R.string.txt_notification), false);
                    et_seriesFrom.requestFocus();
                    return true;
                } else if (Integer.parseInt(et_seriesTo.getText().toString()) < Integer.parseInt(et_seriesFrom.getText().toString())) {
                    CommanFunctions.showDialog(getString(R.string.error_msg_seriesToLessThanFrom), activity, getString(R.string.txt_notification), false);
                    et_seriesTo.requestFocus();
                    return true;
                } else if (tv_qty.getText().toString().isEmpty() || Integer.parseInt(tv_qty.getText().toString()) == 0) {
                    CommanFunctions.showDialog(getString(R.string.error_msg_pleaseEnterQty), activity, getString(R.string.txt_notification), false);
                    tv_qty.requestFocus();
                    return true;
                } else if ((Integer.parseInt(et_seriesTo.getText().toString()) - Integer.parseInt(et_seriesFrom.getText().toString()) + 1) > Integer.parseInt(tv_qty.getText().toString())) {
                    CommanFunctions.showDialog(getString(R.string.error_msg_pleaseEntervalidQty), activity, getString(R.string.txt_notification), false);
                    tv_qty.requestFocus();
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Writes the screen's total quantity and amount. In lucky-pick mode it copies the dialog's
     * texts as they are. Otherwise it sums the rows' quantities and multiplies by mrp, e.g. rows
     * with 2 and 3 at 11.0 give "5" and "55.0".
     */
    public void calcTotalMrp() {
        Log.d("Running: ", "YES");
        String strqty = "";
        String strtotalRs = "";

        // et_lp_qty stays null until the lucky-pick dialog has been opened once, so the row sum is
        // used until then.
        if (et_lp_qty != null && checkbox_luckypick.isChecked()) {
            strqty = et_lp_qty.getText().toString();
            strtotalRs = tv_lp_mrp.getText().toString();
        } else {

            int qty = 0;
            for (int i = 0; i < lotterViewList.size(); i++) {
                View rowView = lotterViewList.get(i);
                TextView tv_qty = (TextView) rowView.findViewById(R.id.tv_qty);
                if (!tv_qty.getText().toString().isEmpty()) {
                    qty += Integer.parseInt(tv_qty.getText().toString());
                }
            }

            strqty = String.valueOf(qty);
            strtotalRs = String.valueOf(qty * lotteryMrp);
        }

        // Empty texts are shown as "0".
        strqty = (strqty.isEmpty() || strqty.equals("")) ? "0" : strqty;
        strtotalRs = (strtotalRs.isEmpty() || strtotalRs.equals("")) ? "0" : strtotalRs;

        tv_totalqty.setText(strqty);
        tv_totalRs.setText(strtotalRs);
    }


    /**
     * Rebuilds hmSaleUrl from scratch: draw and user fields first, then one key group per row
     * suffixed with the row index, then the lucky-pick or plain-mode keys, and the totals last. It
     * then decides between a balance message, a purchase confirmation or an immediate buyRequest.
     */
    public void generateSaleUrl() {

        hmSaleUrl.clear();
        transAmt = 0.0;
        // The draw date from the table is reformatted to year-month-day order before it is sent.
        String drawdate = CommanVar
                .masterGameHashMap.get(String.valueOf(CommanVar.activegame))
                .ltryData.get(CommanVar.currentLtryCode).get("drawdate");
        drawdate = DateTimeFormat.format_yyyymmdd(drawdate);

        hmSaleUrl.put("userType", CommanVar.loginType);
        hmSaleUrl.put("agentcode", CommanVar.retailercode);
        hmSaleUrl.put("custcode", CommanVar.customercode);
        hmSaleUrl.put("drawdate", drawdate);
        hmSaleUrl.put("drawtime", CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("drawtime"));
        hmSaleUrl.put("mrp", String.valueOf(lotteryMrp));
        hmSaleUrl.put("lottxt", CommanVar.currentLtryCode);
        hmSaleUrl.put("lottype", CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("LotteryType"));

        int numcount = 0;
        for (int i = 0; i < lotterViewList.size(); i++) {
            View rowView = lotterViewList.get(i);
            EditText et_seriesFrom = (EditText) rowView.findViewById(R.id.et_seriesFrom);
            EditText et_seriesTo = (EditText) rowView.findViewById(R.id.et_seriesTo);
            EditText et_lotteryNumber = (EditText) rowView.findViewById(R.id.et_lotteryNumber);
            TextView tv_mrp = (TextView) rowView.findViewById(R.id.tv_mrp);
            TextView tv_qty = (TextView) rowView.findViewById(R.id.tv_qty);

            Spinner spinner_range = (Spinner) rowView.findViewById(R.id.spinner_range);
            // alSeries is set only for lotType "3", from the third field of the raw series at the
            // row's spinner position.
            String alSeries = "";
            if (lotType.equals("3") ){
                int position = spinner_range.getSelectedItemPosition();
                String[] seriesLimit = originalSeries.get(position).split("-");
                alSeries = seriesLimit[2];
            }

            // A row with no From value is sent as number-only with an explicit quantity. A series
            // row sends From, To and the number but no quantity key.
            if (et_seriesFrom.getText().toString().isEmpty()) {
                hmSaleUrl.put("onlyNumber" + i, "1");
                hmSaleUrl.put("quantity" + i, tv_qty.getText().toString());
                hmSaleUrl.put("text" + i, et_lotteryNumber.getText().toString());
            } else {
                hmSaleUrl.put("text" + i, et_lotteryNumber.getText().toString());
                hmSaleUrl.put("series" + i, et_seriesFrom.getText().toString());
                hmSaleUrl.put("seriesupto" + i, et_seriesTo.getText().toString());
                hmSaleUrl.put("onlyNumber" + i, "0");
                if (lotType.equals("3")){
                    hmSaleUrl.put("alphachar" + i, alSeries);
                }
            }
            // transAmt sums each row's displayed price, which the watchers write with two decimals
            // or as "0". numcount counts rows.
            transAmt += Double.parseDouble(tv_mrp.getText().toString());
            numcount++;
        }
        hmSaleUrl.put("allseries", allseries);
        hmSaleUrl.put("printer", "1");
        hmSaleUrl.put("pport","1");
        hmSaleUrl.put("regTransno", "0");

        // In lucky-pick mode reset(false) left no rows, so the loop added nothing. text0 is sent
        // empty, and the amount and count are taken from the dialog instead.
        if (checkbox_luckypick.isChecked()) {
            hmSaleUrl.put("text0", "");

            transAmt = Double.parseDouble(tv_lp_mrp.getText().toString());
            if (chk_differentBlock.isChecked()) {
                hmSaleUrl.put("block", "1");
            }
            if (chk_serialWise.isChecked()) {
                hmSaleUrl.put("serialTktNo", "1");
            }

            // Manual mode sends the typed series and, for lotType "3", the chosen prefix.
            // Otherwise series is sent as "0".
            if (spinner_loteryseries.getSelectedItem().equals("Manual")) {
                hmSaleUrl.put("lp", "6");
                hmSaleUrl.put("series", et_manualSeries.getText().toString());
                if (lotType.equals("3")){
                    hmSaleUrl.put("alphachar", spinnerAlphaSeries.getSelectedItem().toString());
                }
            } else {
                hmSaleUrl.put("lp", "5");
                hmSaleUrl.put("series", "0");
            }

            // validate has already rejected an empty dialog quantity, so this parse gets digits
            // only.
            numcount = Integer.parseInt(et_lp_qty.getText().toString());
        } else {
            hmSaleUrl.put("lp", "0");
        }

        if (checkbox_diffTransNo.isChecked()) {
            hmSaleUrl.put("multitransno", "1");
        }




        // The ENGLISH locale keeps a '.' decimal separator whatever the device language, e.g. 55.0
        // becomes "55.00".
        hmSaleUrl.put("transAmt", String.format(Locale.ENGLISH, "%.2f", transAmt));
        hmSaleUrl.put("Numcount", String.valueOf(numcount));
        hmSaleUrl.put("mobileno", CommanVar.mobileno);

        // The common parameters are added last, so any key they share with the fields above
        // replaces that field's value.
        hmSaleUrl.putAll(CommanVar.commonParameters);

        // The balance check applies only when isoperator is set.
        if (transAmt > CommanFunctions.getAvalBal() && CommanVar.isoperator) {

            CommanFunctions.showDialog(getResources().getString(R.string.txt_insufficient_bal),
                    activity, getResources().getString(R.string.txt_msg), false);
            fab.setEnabled(true);
            return;
        } else {
            // The confirmation threshold is compared against the integer part of the amount, e.g.
            // 499.99 counts as 499.
            if (transAmt.intValue() >= CommanVar.ticketPurchaseConfirmationAmt && CommanVar.isoperator) {
                showConfirmMsg(getResources().getString(R.string.txt_ticketpurchase_confirmation, String.valueOf(CommanVar.ticketPurchaseConfirmationAmt),String.valueOf(CommanVar.ticketPurchaseConfirmationAmt)), activity);
            } else {
                buyRequest();
            }


        }
    }

    /**
     * Yes closes the dialog and starts buyRequest; No closes it and re-enables the fab. A touch
     * outside the dialog does not close it.
     */
    private void showConfirmMsg(String message, Activity activity) {
        final Dialog d = new Dialog(activity);
        d.setCanceledOnTouchOutside(false);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.fragment_dialog);
        ((TextView) d.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.txt_Purchase_Confirmation));
        ((TextView) d.findViewById(R.id.tv_content)).setText(message);
        Button btn_ok = (Button) d.findViewById(R.id.btn_ok);
        btn_ok.setText(getResources().getString(R.string.txt_YES));
        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                d.dismiss();
                buyRequest();
            }
        });

        Button btn_cancel = (Button) d.findViewById(R.id.btn_cancel);
        btn_cancel.setText(getResources().getString(R.string.txt_NO));
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                d.dismiss();
                fab.setEnabled(true);

            }
        });

        d.show();
    }

    public void buyRequest() {


        // A failed location check ends the sale before any request is built.
        if (!CommanFunctions.checkUserLocation(activity)) {
            fab.setEnabled(true);
            return;
        }


        String buyUrl;
        // activegame 16 posts to the mhlotterypos script; any other game posts to goalotterypos.
        if (CommanVar.activegame == 16) {
            buyUrl = CommanVar.connectionIP + CommanVar.phpMainPath + "mhlotterypos/TicketSale_API.php";
        } else {
            buyUrl = CommanVar.connectionIP + CommanVar.phpMainPath + "goalotterypos/TicketSale_API.php";
        }

        Log.d("Sale Url", buyUrl);


        // The progress dialog is closed in both the success and the error listener.
        final ProgressDialog dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, buyUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Buy Response ", response);
                CommanFunctions.closeProgressDialog(dialog, activity);
                // checkResponseError returns true when it has already handled an error response,
                // and then nothing else runs.
                if (ErrorHandler.checkResponseError(response, activity, "")) {
                    return;
                }

                try {
                    JSONObject jresp = new JSONObject(response);
                    // Only a SUCCESS status updates the balance, saves the transaction, shows the
                    // ticket and resets the screen. Any other status ends here without a message
                    // from this method.
                    if (jresp.getString("status").equalsIgnoreCase("SUCCESS")) {
                        CommanVar.crlimit = Float.parseFloat(jresp.getString("creditlimit"));
                        CommanVar.currentbal = Float.parseFloat(jresp.getString("currentbal"));

                        MainActivity.showUpdatedBal(activity);
                        // From a value such as "T1-T2", only "T1" is saved.
                        CommanFunctions.saveGamePrefAll(activity, CommanVar.gamePreferenceName, "user_trno", jresp.getString("tableTransno").split("-")[0]);   //Only send First transaction number
                        CommanFunctions.saveGamePrefAll(activity, CommanVar.gamePreferenceName, "user_tramt", jresp.getString("TotalMrp"));
                        CommanFunctions.showTicketViewDialog(activity
                                , jresp.getString("tableTransno")
                                , jresp.getString("TotalMrp")
                                , jresp.getString("printData"),CommanVar.isoperator );

                        reset(true);
                        ((MainActivity) activity).getGamePref();
                    }


                } catch (JSONException exception) {
                    exception.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                ErrorHandler.checkVolleyError(error, activity);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // The body returned is the hmSaleUrl map. It already holds the common parameters
                // through putAll in generateSaleUrl.
                Map<String, String> params = new HashMap<>(CommanVar.commonParameters);
                params = hmSaleUrl;
                if (CommanVar.debugFlag) {
                    System.out.println("1111. Volley params " + params);
                }
                return params;
            }
        };


        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(activity);
        }
        // A 20-second timeout with zero retries, so Volley does not send the same sale again after
        // a timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        requestQueue.add(stringRequest);

    }

    /**
     * Cancelling the timer keeps onFinish from opening its dialog after the fragment is gone, and
     * stopping the queue halts pending requests.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getTimer.cancel();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * Counts down to the draw, writing HH:MM:SS into tv_timer every second. When it runs out, it
     * shows a dialog whose only button returns to FgmtMHMain.
     */
    private class getTimer extends CountDownTimer {
        TextView tv_timer;
        long sec = 0, min = 0, hour = 0;
        String minStr = null, secStr = null, houStr = null;

        public getTimer(long millisInFuture, long countDownInterval, TextView tv1) {
            super(millisInFuture, countDownInterval);
            tv_timer = tv1;
        }

        @Override
        public void onTick(long l) {
            // E.g. 3,725,000 ms becomes 3725 s, which is 62 min, which is 1 hour. The remainders
            // give 2 min and 5 s, so the display reads "01:02:05". Hours are not wrapped, so 100
            // hours shows as "100".
            l = l / 1000;
            sec = l;
            min = sec / 60;
            hour = min / 60;
            min = min % 60;   
            sec = sec % 60;

            if (hour < 10)
                houStr = "0" + hour;
            else
                houStr = String.valueOf(hour);

            if (min < 10)
                minStr = "0" + min;
            else
                minStr = String.valueOf(min);

            if (sec < 10)
                secStr = "0" + sec;
            else
                secStr = String.valueOf(sec);
            tv_timer.setText(houStr + ":" + minStr + ":" + secStr);
        }

        @Override
        public void onFinish() {

            // The dialog cannot be cancelled and its cancel button is hidden, so OK, which loads
            // FgmtMHMain, is the only way out.
            final Dialog d = new Dialog(activity);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setContentView(R.layout.fragment_dialog);
            d.setCancelable(false);
            ((TextView) d.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.JAVA_txt_Draw_time_Over));
            ((TextView) d.findViewById(R.id.tv_content)).setText("Draw time of "+lottery_name+" is over. Redirecting to home page..");


            Button btn_ok = (Button) d.findViewById(R.id.btn_ok);

            btn_ok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    d.dismiss();
                    ((MainActivity) activity).loadMhMain(new FgmtMHMain());
                }
            });

            Button btn_cancel = (Button) d.findViewById(R.id.btn_cancel);
            btn_cancel.setVisibility(View.GONE);
            d.show();
        }
    }

    /**
     * Recomputes a row's quantity and price from its series fields. It acts only while one of
     * those fields has focus, so text set by validate's padding, or by QtyChangeListener while the
     * quantity field has focus, does not start a recalculation here.
     */
    class SeriesToAndFromTextListener implements TextWatcher {

        private EditText et_seriesTo, et_seriesFrom, tv_qty, et_lotteryNumber;
        private TextView tv_mrp;


        SeriesToAndFromTextListener(EditText et_seriesTo, EditText et_seriesFrom, EditText tv_qty, TextView tv_mrp, EditText et_lotteryNumber) {
            this.et_seriesTo = et_seriesTo;
            this.et_seriesFrom = et_seriesFrom;
            this.tv_qty = tv_qty;
            this.tv_mrp = tv_mrp;
            this.et_lotteryNumber = et_lotteryNumber;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if (et_seriesFrom.hasFocus() || et_seriesTo.hasFocus()) {
                String seriesFrom_str = et_seriesFrom.getText().toString();
                String seriesTo_str = et_seriesTo.getText().toString();
                int seriesFrom_int = 0;
                int seriesTo_int = 0;
                try {
                    if (!seriesFrom_str.isEmpty()) {
                        seriesFrom_int = Integer.parseInt(seriesFrom_str);
                    }
                    if (!seriesTo_str.isEmpty())
                        seriesTo_int = Integer.parseInt(seriesTo_str);
                } catch (NumberFormatException nfe) {
                    seriesFrom_int = 0;
                    seriesTo_int = 0;
                }

                // Typing into To while From is empty moves the typed text into From and clears To.
                // These setText calls run this watcher again, with From now focused.
                if (seriesFrom_str.isEmpty() && et_seriesTo.hasFocus()) {
                    et_seriesFrom.requestFocus();
                    et_seriesTo.setText("");
                    et_seriesTo.clearFocus();
                    et_seriesFrom.setText(s.toString());
                    et_seriesFrom.setSelection(s.length());
                } else if (!seriesFrom_str.isEmpty() && !seriesTo_str.isEmpty() && maxFromToLength == seriesTo_str.length() && seriesTo_int < seriesFrom_int) {
                    CommanFunctions.showDialog(getString(R.string.error_msg_seriesToLessThanFrom), activity, "Warning", false);
                    et_seriesTo.requestFocus();
                } else if (seriesFrom_str.isEmpty() && !seriesTo_str.isEmpty()) {
                    et_seriesTo.setText("");
                    et_seriesFrom.requestFocus();
                }

                // Quantity is To - From + 1, e.g. 100 to 104 gives 5. A negative result is clamped
                // to 0, and so is the case where both values are 0 or unparsable.
                int qty_int = (seriesTo_int - seriesFrom_int) + 1;
                qty_int = (qty_int <= 0) ? 0 : qty_int;

                if (seriesFrom_int == 0 && seriesTo_int == 0) {
                    qty_int = 0;
                }

                // A From value with an empty To counts as one ticket. With both series fields
                // empty, the quantity is 1 if a number is entered and 0 if not.
                if (!seriesFrom_str.isEmpty() && seriesTo_str.isEmpty()) {
                    qty_int = 1;
                } else if (!et_lotteryNumber.getText().toString().isEmpty() && et_seriesFrom.getText().toString().isEmpty() && et_seriesTo.getText().toString().isEmpty()) {
                    qty_int = 1;
                } else if (et_lotteryNumber.getText().toString().isEmpty() && et_seriesFrom.getText().toString().isEmpty() && et_seriesTo.getText().toString().isEmpty()) {
                    qty_int = 0;
                }

                Log.d("qty", qty_int + ":" + seriesFrom_str + seriesTo_str);
                tv_qty.setText(String.valueOf(qty_int));
                Double dMrpValue = qty_int * lotteryMrp;
                tv_mrp.setText(String.format(Locale.ENGLISH, "%.2f", dMrpValue));

                calcTotalMrp();
            }


        }
    }

    /**
     * Reacts to each edit of the number field, whether or not it has focus. Once the number
     * reaches the length given by the row's range text, it sets the quantity from the series
     * fields, or to 1 if the quantity was "0". A shortened number with no series sets the quantity
     * back to 0.
     */
    class NumberQtyTextListener implements TextWatcher {

        private EditText et_seriesTo, et_seriesFrom, tv_qty;
        private TextView tv_mrp, tv_range;

        NumberQtyTextListener(EditText et_seriesTo, EditText et_seriesFrom, EditText tv_qty, TextView tv_mrp, TextView tv_range) {
            this.et_seriesTo = et_seriesTo;
            this.et_seriesFrom = et_seriesFrom;
            this.tv_qty = tv_qty;
            this.tv_mrp = tv_mrp;
            this.tv_range = tv_range;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // series_length is the length of the first lower bound in the range text, e.g.
            // "0000-4999,5000-9999" gives 4. It stays 1 if the text has no "-".
            int series_length = 1;

            if (tv_range.getText().toString().contains("-")) {
                series_length = tv_range.getText().toString().split("-")[0].length();
            }


            if (s.length() >= series_length && tv_qty.getText().toString().equalsIgnoreCase("0")) {
                tv_qty.setText("1");
                tv_mrp.setText(String.format(Locale.ENGLISH, "%.2f", lotteryMrp));
            } else if (s.length() >= series_length && (!et_seriesTo.getText().toString().isEmpty() && !et_seriesFrom.getText().toString().isEmpty())) {
                try {
                    int seriesFrom = Integer.parseInt(et_seriesFrom.getText().toString());
                    int seriesTo = Integer.parseInt(et_seriesTo.getText().toString());
                    int qtyValue = (seriesTo - seriesFrom) + 1;

                    qtyValue = (qtyValue > 0) ? qtyValue : 0;
                    if (seriesFrom == 0 && seriesTo == 0) {
                        qtyValue = 0;
                    }
                    tv_qty.setText(String.valueOf(qtyValue));
                    Double dMrpValue = qtyValue * lotteryMrp;
                    tv_mrp.setText(String.format(Locale.ENGLISH, "%.2f", dMrpValue));
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
            } else if (s.length() < series_length && et_seriesTo.getText().toString().isEmpty() && et_seriesFrom.getText().toString().isEmpty()) {
                tv_qty.setText("0");
                tv_mrp.setText("0");
            }

            calcTotalMrp();
        }
    }

    /**
     * When the user edits the quantity, fills in To and the row price from From and the quantity.
     * A quantity larger than the series allows from From is rejected.
     */
    class QtyChangeListener implements TextWatcher {

        private EditText et_seriesTo, et_seriesFrom, tv_qty;
        private TextView tv_mrp, tv_range;
        private Spinner spinner_range;

        QtyChangeListener(EditText et_seriesTo, EditText et_seriesFrom, EditText tv_qty, TextView tv_mrp, Spinner spinner_range) {
            this.et_seriesTo = et_seriesTo;
            this.et_seriesFrom = et_seriesFrom;
            this.tv_qty = tv_qty;
            this.tv_mrp = tv_mrp;
            this.spinner_range = spinner_range;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (tv_qty.hasFocus()) {
                try {

                    String[] str_seriesLimit;

                    // The upper series limit comes from the raw entry for lotType "3" and from the
                    // displayed string otherwise, matching the spinner handler and validate.
                    if (lotType.equals("3")) {
                        int position = spinner_range.getSelectedItemPosition();
                        str_seriesLimit = originalSeries.get(position).split("-");
                    } else {
                        str_seriesLimit = spinner_range.getSelectedItem().toString().split("-");
                    }


                    int seriesLimit = Integer.parseInt(str_seriesLimit[1]);
                    if (!et_seriesFrom.getText().toString().isEmpty() && s.length() > 0) {
                        int seriesFrom = Integer.parseInt(et_seriesFrom.getText().toString());
                        int qtyValue = Integer.parseInt(tv_qty.getText().toString());
                        // To = From + qty - 1 and check = limit - From + 1, e.g. From 150 with
                        // limit 199 allows 50. A quantity of 5 sets To to 154, while 60 sets To to
                        // From, sets the quantity back to 1 and shows the message. The new To is
                        // written without leading zeros, and validate pads it later.
                        int numOfQty = (seriesFrom + qtyValue) - 1;
                        numOfQty = (numOfQty < 0) ? 0 : numOfQty;
                        int check = ((seriesLimit - seriesFrom) + 1);

                        Log.d("num_of_qty", (numOfQty - seriesFrom) + " :high " + seriesLimit + " :num " + numOfQty + " :from " + seriesFrom + " :check " + check);
                        if (check < Integer.parseInt(tv_qty.getText().toString())) {
                            et_seriesTo.setText(et_seriesFrom.getText().toString());

                            tv_qty.setText("1");
                            CommanFunctions.showDialog("Please enter valid quantity. Max quantity allowed is " + check, activity, getString(R.string.txt_notification), false);
                            tv_qty.requestFocus();
                            qtyValue = Integer.parseInt(tv_qty.getText().toString());
                        } else if (qtyValue == 0) {
                            et_seriesTo.setText(et_seriesFrom.getText().toString());
                        } else {
                            et_seriesTo.setText(String.valueOf(numOfQty));
                        }

                        Double dMrpValue = qtyValue * lotteryMrp;
                        tv_mrp.setText(String.format(Locale.ENGLISH, "%.2f", dMrpValue));
                    } else if (s.length() > 0) {

                        Double dMrpValue = Integer.parseInt(tv_qty.getText().toString()) * lotteryMrp;
                        tv_mrp.setText(String.format(Locale.ENGLISH, "%.2f", dMrpValue));
                    } else {
                        tv_mrp.setText("0");
                    }

                    calcTotalMrp();
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
            }


        }
    }
}
