/*
 * Runs the ticket-buying screen for one lottery draw of the active game. On activity creation it
 * reads that lottery's series and price from CommanVar.masterGameHashMap, builds entry rows (a
 * series spinner plus a number field), keeps the quantity and rupee totals current through
 * calcTotalMrp, and starts a countdown to the draw time. The floating button runs validate, then
 * either sends guests through DialogActivtyCashCard (whose result code 323 resumes the flow) or
 * calls generateSaleUrl directly. generateSaleUrl rebuilds hmSaleUrl from the rows or the
 * lucky-pick dialog, runs the operator balance and confirmation checks, and hands off to
 * buyRequest, which POSTs the map with Volley. Lucky-pick mode swaps the rows for a dialog-entered
 * quantity, and the lucky-pick, all-series and different-transaction checkboxes change both the
 * totals and the request fields.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.android.volley.Request;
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
import com.welveza.skill.snd.resultpanel.DialogActivtyCashCard;
import com.welveza.skill.snd.resultpanel.MainActivity;
import com.welveza.skill.snd.resultpanel.R;
import com.welveza.skill.snd.util.InputFilterMinMax;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly all state lives in fields shared by the listeners below, so each handler reads whatever
 * the others last wrote. Create instances through newInstance so the four draw arguments exist
 * when onCreate runs.
 */
public class fgmt_MHLotterySpecific extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";

    /**
     * Passed to putLotteryLogo to choose the logo shown on imageView.
     */
    private String image_view_id;
    private String lottery_name;
    private String lottery_drawdate;
    /**
     * Holds the draw time as received until onActivityCreated puts it on screen, then is replaced
     * by its 24-hour form for the countdown.
     */
    private String lottery_drawtime;


    private OnFragmentInteractionListener mListener;
    private TextView tv_lottery_name, tv_lottery_drawdate, tv_lottery_drawtime;
    private FloatingActionButton fab;
    private LinearLayout layout_addlottery;
    private Button btn_add_lottery, btn_back_to_game, btn_reset;
    private ImageButton imageView;
    private View mainView;
    /**
     * Series names in seriesdata order. Each row spinner puts a placeholder at position 0, so
     * listSeries item i sits at spinner position i + 1.
     */
    private ArrayList<String> listSeries;
    /**
     * Rows in the order they were added, mirroring the children of layout_addlottery. Every add
     * and delete must update both together, and the add button caps the list at 10.
     */
    private ArrayList<View> lotterViewList;
    private ProgressDialog dialog;
    /**
     * hmSaleUrl is cleared and refilled on each sale attempt. hmSeriesRange maps a series name to
     * its range text, comma-separated "min-max" pairs such as "1000-4999,6000-7999".
     */
    private HashMap<String, String> hmSaleUrl, hmSeriesRange;
    private ArrayAdapter<String> spinnerAdapter, spinnerAdapterMultiSeries;
    /**
     * allseries is every series name followed by a comma, e.g. "A,B,", and is sent unchanged as
     * the allseries field.
     */
    private String allseries = "", transAmt = "0";
    private Activity activity;
    /**
     * Price of one ticket; it stays 0.0 when the configured mrp cannot be parsed, which makes
     * every total zero.
     */
    private Double lotteryMrp = 0.0;
    /**
     * chk_serialWise and chk_differentBlock are null until luckyPickOperation opens its dialog,
     * and are replaced each time it does.
     */
    private CheckBox checkbox_luckypick, checkbox_diffTransNo, checkbox_allSeries, chk_serialWise, chk_differentBlock;
    private TextView tv_totalqty, tv_totalRs, tv_lp_mrp, tv_countdown;
    /**
     * et_lp_qty is null until the first lucky-pick dialog, which is why calcTotalMrp tests it
     * before reading it.
     */
    private EditText et_lp_qty, et_manualSeries;
    private Spinner spinner_loteryseries;
    /**
     * Last real series chosen in the lucky-pick spinner. Picking "Multiseries" leaves it
     * unchanged.
     */
    private String lp_currentSeries = "";
    private getTimer getTimer;
    /**
     * Created on the first purchase and stopped and dropped in onDestroy.
     */
    private RequestQueue saleRequestQueue;

    /**
     * Packs the logo id, lottery name, draw date and draw time into the argument bundle, which the
     * framework keeps when it recreates the fragment.
     */
    public static fgmt_MHLotterySpecific newInstance(String imageViewId, String lotteryName, String lotteryDrawdate, String lotteryDrawtime) {
        fgmt_MHLotterySpecific fragment = new fgmt_MHLotterySpecific();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, imageViewId);
        args.putString(ARG_PARAM2, lotteryName);
        args.putString(ARG_PARAM3, lotteryDrawdate);
        args.putString(ARG_PARAM4, lotteryDrawtime);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs this no-argument constructor to recreate the fragment; the values arrive
     * through the arguments instead.
     */
    public fgmt_MHLotterySpecific() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the four draw fields stay null and later setText calls show nothing.
        if (getArguments() != null) {
            image_view_id = getArguments().getString(ARG_PARAM1);
            lottery_name = getArguments().getString(ARG_PARAM2);
            lottery_drawdate = getArguments().getString(ARG_PARAM3);
            lottery_drawtime = getArguments().getString(ARG_PARAM4);
        }
        // The host activity is cached here and used as the Context throughout; the back button and
        // game navigation cast it to MainActivity.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only inflates here. The views are wired in onActivityCreated, because getControlRef also
        // looks up a button in the activity's own layout.
        mainView = inflater.inflate(R.layout.fragment_fgmt__mhlottery_specific, container, false);
        return mainView;
    }


    /**
     * Forwards the uri to mListener when one is set; otherwise the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must run first: every later step in this method uses the view fields it fills.
        getControlRef();

        tv_lottery_name.setText(lottery_name);
        tv_lottery_drawdate.setText(lottery_drawdate);
        tv_lottery_drawtime.setText(lottery_drawtime);

        // The date and time labels keep the received text; the countdown below joins the label
        // date with this 24-hour time to get the draw moment.
        lottery_drawtime = DateTimeFormat.time24hour(lottery_drawtime);

        new FgmtMHMain().putLotteryLogo(imageView,image_view_id,activity);

        // Fills listSeries before it is copied into the multiseries adapter and the row spinners,
        // so it has to come before both.
        setLotteryData();
        // Both collections must exist before addlottery and the checkbox listeners run, since
        // those touch them right away.
        hmSaleUrl = new HashMap<>();
        lotterViewList = new ArrayList<>();

        //  Adding Multiseries to series spinner

        ArrayList arrayMultiSeries = new ArrayList<>();
        // "Multiseries" takes position 0 of the lucky-pick spinner; its selection listener ignores
        // it, and generateSaleUrl checks for it by text.
        arrayMultiSeries.add("Multiseries");
        arrayMultiSeries.addAll(listSeries);

        spinnerAdapterMultiSeries = new ArrayAdapter<String>(activity, R.layout.spinnerlayout, arrayMultiSeries);
        spinnerAdapterMultiSeries.setDropDownViewResource(R.layout.simple_list_item_single_ch_small);

        btn_add_lottery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 10 rows a toast is shown instead of a new row.
                if (lotterViewList.size() >= 10) {
                    Toast.makeText(activity, getString(R.string.error_msg_Cannot_add_more_than_10_lotteries), Toast.LENGTH_SHORT).show();
                } else {
                    addlottery();
                }
            }
        });

        //  Back button functionality
        if (CommanVar.loginType.equals("GUEST")) {
            // The back button belongs to the activity layout. It is shown and wired only for GUEST
            // logins and returns to the main game fragment.
            btn_back_to_game.setVisibility(View.VISIBLE);
            btn_back_to_game.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) activity).loadMhMain(new FgmtMHMain());
                }
            });
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // validate returns true when it has shown an error, so a true result stops the
                    // purchase here.
                    if (validate()){
                        return;
                    }
                    if (CommanVar.loginType.equals("GUEST")) {
                        // Guests pass through the cash-card activity with request code 123;
                        // onActivityResult continues the sale only when that activity returns
                        // result code 323.
                        Intent intent = new Intent(activity, DialogActivtyCashCard.class);
                        intent.putExtra("fragment", "fgmt_MHLotterySpecific");
                        startActivityForResult(intent, 123);
                    } else
                        generateSaleUrl();
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the logo opens the prize-scheme page under the active game's php path.
                invokLotteryScheme(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).phpGamepath, "/prizescheme.php3");
            }
        });

        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset(true);
            }
        });

        // Turning lucky pick on clears the rows and opens the quantity dialog; turning it off puts
        // back a single empty row.
        checkbox_luckypick.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                luckyPickOperation(isChecked);
            }
        });

        // All-series changes only the totals here; generateSaleUrl reads the same checkbox to
        // expand each row over every series.
        checkbox_allSeries.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                calcTotalMrp();
            }
        });

        try {
            // Reads the per-ticket price of the current lottery. A non-numeric value is caught and
            // leaves lotteryMrp at 0.0.
            lotteryMrp = Double.parseDouble(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("mrp"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        ((TextView) mainView.findViewById(R.id.tv_lottery_Mrp)).setText("\u20b9 " + lotteryMrp);
        // Starts the screen with one empty row.
        addlottery();

        //  SetTimer
        Animation startAnimation = AnimationUtils.loadAnimation(activity, R.anim.timer_scale);
        // Reverse mode makes the scale animation play back and forth on each repeat, so the
        // countdown pulses instead of jumping.
        startAnimation.setRepeatMode(Animation.REVERSE);

        // Milliseconds from the device clock to the draw, built from the displayed draw date and
        // the 24-hour time made above.
        long millis = DateTimeFormat.getTimeDiff(DateTimeFormat.getDeviceDateTime(),
                tv_lottery_drawdate.getText().toString() + " " + lottery_drawtime);
        tv_countdown.startAnimation(startAnimation);
        // Ticks once a second; onFinish shows the draw-over dialog when the time runs out.
        getTimer = new getTimer(millis, 1000, tv_countdown);
        getTimer.start();
    }

    /**
     * Opens the web view with a URL made from connectionIP, the game path and filePath, plus a
     * query carrying the current lottery code, brand code and brand state.
     */
    public void invokLotteryScheme(String gameFileName, String filePath) {
        Intent i = new Intent(activity, ActivityWebviewNew.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", activity.getString(R.string.JAVA_txt_title_Lottery_Schemes));
        String fileParam = "?lotcode=" + CommanVar.currentLtryCode + "&brand=" + CommanVar.brandcode + "&brandstate=" + CommanVar.brandState;
        bundle.putString("url", CommanVar.connectionIP + gameFileName + filePath + fileParam);
        i.putExtras(bundle);
        startActivity(i);
    }

    /**
     * Clears every row and the all-series box. With flagAutoAdd true it also leaves lucky-pick
     * mode and makes sure exactly one row is back, then refreshes the totals and hides the
     * keyboard.
     */
    public void reset(boolean flagAutoAdd) {
        layout_addlottery.removeAllViews();
        lotterViewList.clear();
        // Unchecking fires that box's listener, which recalculates the totals.
        checkbox_allSeries.setChecked(false);
        if (flagAutoAdd) {
            if (checkbox_diffTransNo.isChecked()) {
                checkbox_diffTransNo.setChecked(false);
            }
            // Unchecking lucky pick fires luckyPickOperation(false), which calls reset(true)
            // again; lucky pick is already off in that nested call, so it adds the row. The else
            // branch stops this call from adding a second one.
            if (checkbox_luckypick.isChecked()) {
                checkbox_luckypick.setChecked(false);
            } else {
                addlottery();
            }
            // Undoes the disabling that happens when lucky pick opens its dialog.
            btn_add_lottery.setEnabled(true);
        }
        calcTotalMrp();
        // Hides the soft keyboard only when some view has focus, since the window token comes from
        // that view.
        InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = activity.getCurrentFocus();
        if (focusView != null) {
            input.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    /**
     * Parses seriesdata of the form "name~~range##name~~range". Each name goes to listSeries, its
     * range to hmSeriesRange, and the name plus a comma to allseries. An entry without "~~"
     * throws, which ends the loop, so entries after it are dropped.
     */
    public void setLotteryData() {
        try {
            String[] seriesData = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("seriesdata").split("##");
            listSeries = new ArrayList<>();
            hmSeriesRange = new HashMap<>();
            String series[];
            for (int i = 0; i < seriesData.length; i++) {
                series = seriesData[i].split("~~");
                listSeries.add(series[0]);
                hmSeriesRange.put(series[0], series[1]);
                allseries = allseries + series[0] + ",";
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates one entry row, adds it to both the layout and lotterViewList, and wires its
     * spinner, delete button and number field. The list grows before the colour is picked, so the
     * first row is orange, the second blue, and so on.
     */
    public void addlottery() {
        final View rowView = activity.getLayoutInflater().inflate(R.layout.layout_add_maharashtra_lottery, null);
        layout_addlottery.addView(rowView);
        lotterViewList.add(rowView);

        final View relativeLayout = rowView.findViewById(R.id.relativeLayout);
        final Spinner spinner_series = (Spinner) rowView.findViewById(R.id.spinner_series);

        if (lotterViewList.size() % 2 == 0) {
            relativeLayout.setBackgroundResource(R.drawable.dark_blue_gradient);
            spinner_series.setBackgroundResource(R.drawable.dark_blue_gradient);
        } else {
            relativeLayout.setBackgroundResource(R.drawable.dark_orange_gradient);
            spinner_series.setBackgroundResource(R.drawable.dark_orange_gradient);
        }

        // Each row gets its own adapter with "Any Series" in front of the series names. The
        // spinnerAdapter field ends up holding the adapter of the last row built.
        ArrayList arrayData = new ArrayList<>();
        arrayData.add("Any Series");
        arrayData.addAll(listSeries);
        spinnerAdapter = new ArrayAdapter<>(activity, R.layout.spinnerlayout, arrayData);
        spinnerAdapter.setDropDownViewResource(R.layout.simple_list_item_single_ch_small);
        spinner_series.setAdapter(spinnerAdapter);

        final TextView tv_stock = (TextView) rowView.findViewById(R.id.tv_stock);
        Button btn_delete = (Button) rowView.findViewById(R.id.btn_delete);
        final EditText et_text = (EditText) rowView.findViewById(R.id.et_text);

        // Removes the row from both the layout and the list so they stay in step, then recounts
        // the totals.
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_addlottery.removeView(rowView);
                lotterViewList.remove(rowView);
                calcTotalMrp();
            }
        });

        // On every selection, including the first one the spinner reports, the number field's
        // maximum length becomes the length of the last part after splitting the range on "-". For
        // "1000-4999,6000-7999" the parts are "1000", "4999,6000" and "7999", giving 4 digits.
        spinner_series.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // "Any Series" takes its length from the first real series, the one at position 1,
                // and clears the stock label.
                if (spinner_series.getSelectedItem().toString().equalsIgnoreCase("Any Series")) {
                    tv_stock.setText("");
                    String[] series = hmSeriesRange.get(spinner_series.getItemAtPosition(1)).split("-");
                    int digit = series[series.length - 1].length();
                    et_text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(digit)});
                } else {
                    String range = hmSeriesRange.get(spinner_series.getSelectedItem().toString());
                    // Multiple ranges are shown one per line, so "1000-4999,6000-7999" appears as
                    // two lines in the stock label.
                    if (range.contains(",")) {
                        String[] sr = range.split(",");
                        range = "";
                        for (int r = 0; r < sr.length; r++) {
                            range += sr[r] + System.getProperty("line.separator");
                        }
                    }
                    tv_stock.setText(range);
                    String[] series = hmSeriesRange.get(spinner_series.getSelectedItem().toString()).split("-");
                    int digit = series[series.length - 1].length();
                    et_text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(digit)});
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Every edit recounts the totals, because a row counts only while its number is non-empty.
        et_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                calcTotalMrp();
            }
        });

    }

    /**
     * Always clears the rows first without adding one. When lucky pick is being turned on, it
     * opens a non-cancelable dialog for the quantity and series options, so only OK or Cancel can
     * close it.
     */
    public void luckyPickOperation(final boolean isChecked) {
        reset(false);
        if (isChecked) {
            btn_add_lottery.setEnabled(false);
            final View view = activity.getLayoutInflater().inflate(R.layout.mh_dialog_lucky_pick, null);
            final Dialog lpDialog = new Dialog(activity);
            lpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            lpDialog.setContentView(view);
            lpDialog.show();
            lpDialog.setCancelable(false);

            Button btn_ok, btn_cancel;

            // These dialog views are kept in fields because calcTotalMrp, validate and
            // generateSaleUrl read them after the dialog closes.
            et_lp_qty = (EditText) view.findViewById(R.id.et_lp_qty);
            tv_lp_mrp = (TextView) view.findViewById(R.id.tv_lp_mrp);
            btn_ok = (Button) view.findViewById(R.id.btn_lp_ok);
            btn_cancel = (Button) view.findViewById(R.id.btn_lp_cancel);
            chk_serialWise = (CheckBox) view.findViewById(R.id.chk_serialWise);
            chk_differentBlock = (CheckBox) view.findViewById(R.id.chk_differentBlock);
            spinner_loteryseries = (Spinner) view.findViewById(R.id.spinner_loteryseries);
            spinner_loteryseries.setAdapter(spinnerAdapterMultiSeries);
            et_manualSeries = (EditText) view.findViewById(R.id.et_manualSeries);

            // Starts at quantity 1 with the cursor after it. The filters then allow only 0 to 99
            // in at most two characters.
            et_lp_qty.setText("1");
            et_lp_qty.setSelection(1);
            tv_lp_mrp.setText(String.valueOf(lotteryMrp));
            et_lp_qty.setFilters(new InputFilter[]{new InputFilterMinMax(0, 99), new InputFilter.LengthFilter(2)});

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // reset(true) sees lucky pick still checked and unchecks it, which brings back
                    // one row. The setChecked(false) after it then finds the box already off.
                    reset(true);
                    lpDialog.dismiss();
                    checkbox_luckypick.setChecked(false);
                }
            });

            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty quantity shows a message and keeps the dialog open.
                    if (et_lp_qty.getText().toString().isEmpty()) {
                        CommanFunctions.showDialog(getString(R.string.error_msg_pleaseEnterAtLeast),
                                activity, getString(R.string.txt_notification), false);
                        return;
                    }
                    if (!et_lp_qty.getText().toString().isEmpty()) {
                        try {
                            // A quantity of 0 is refused the same way. A value that fails to parse
                            // falls through and closes the dialog.
                            if (Integer.parseInt(et_lp_qty.getText().toString()) == 0) {
                                CommanFunctions.showDialog(getString(R.string.error_msg_pleaseEntervalidQty),
                                        activity, getString(R.string.txt_notification), false);
                                et_lp_qty.requestFocus();
                                return;
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    // Closing on OK leaves lucky pick checked, so the dialog's quantity and price
                    // now drive the totals and the sale.
                    lpDialog.dismiss();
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
                        if (s.length() > 0) {
                            // Shows the lucky-pick price as quantity times lotteryMrp with two
                            // decimals, e.g. 3 at 11.0 gives "33.00"; an empty field shows "0.0".
                            // calcTotalMrp then copies this label into the screen total.
                            tv_lp_mrp.setText(String.format(Locale.ENGLISH, "%.2f", Integer.parseInt(s.toString()) * lotteryMrp));
                        } else {
                            tv_lp_mrp.setText("0.0");
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    calcTotalMrp();
                }
            });
            spinner_loteryseries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Only a real series is stored; generateSaleUrl tests for "Multiseries" before
                    // it uses lp_currentSeries.
                    if (!spinner_loteryseries.getSelectedItem().equals("Multiseries")) {
                        lp_currentSeries = spinner_loteryseries.getSelectedItem().toString();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        } else {
            reset(true);
        }
        // Refreshes the totals for whichever mode is now active.
        calcTotalMrp();
    }

    /**
     * Returns true after showing the first problem it finds and false when the sale may go ahead.
     * In lucky-pick mode only a non-empty quantity is needed. Otherwise there must be at least one
     * row: "Any Series" rows need 4 or more digits, and rows with a series must match the digit
     * count of the range bounds and fall inside one of its ranges.
     */
    public boolean validate() {
        if (checkbox_luckypick.isChecked()) {
            if (et_lp_qty.getText().toString().isEmpty()) {
                CommanFunctions.showDialog(getString(R.string.error_msg_pleaseEnterAtLeast),
                        activity, getString(R.string.txt_notification), false);
                return true;
            }
            return false;
        }

        if (lotterViewList.isEmpty()) {
            CommanFunctions.showDialog(getString(R.string.error_msg_pleaseBuyAtLeast),
                    activity, getString(R.string.txt_notification), false);
            return true;
        } else {
            for (int i = 0; i < lotterViewList.size(); i++) {
                try {
                    View rowView = lotterViewList.get(i);
                    Spinner spinner_series = (Spinner) rowView.findViewById(R.id.spinner_series);
                    EditText et_text = (EditText) rowView.findViewById(R.id.et_text);

                    String currentSeries = spinner_series.getSelectedItem().toString();
                    String firstSeries = hmSeriesRange.get(spinner_series.getItemAtPosition(1)).split(",")[0].split("-")[0];

                    // "Any Series" rows are checked for length only, not against any range.
                    if (currentSeries.equalsIgnoreCase("Any Series") && et_text.getText().toString().length() < 4) {
                        CommanFunctions.showDialog(getString(R.string.error_msg_Please_enter_at_least_4_digit_number),
                                activity, getString(R.string.txt_User_Message), false);
                        return true;
                    } else if (!currentSeries.equalsIgnoreCase("Any Series")) {
                        String arr[] = hmSeriesRange.get(currentSeries).split(",");
                        firstSeries = arr[0].split("-")[0];

                        // A number one digit shorter than a long series is checked later as a combination
                        if ((firstSeries.length() <= 4) || (et_text.getText().toString().length() != (firstSeries.length() - 1))) {
                            boolean flagSeriesInRange = false;
                            for (int a = 0; a < arr.length; a++) {
                                String s[] = arr[a].split("-");
                                int min = Integer.parseInt(s[0]);
                                int max = Integer.parseInt(s[1]);

                                // The length test is repeated for each range, so an empty number
                                // or one whose length differs from that range's lower bound stops
                                // validation with a message.
                                if (et_text.getText().toString().isEmpty() ||
                                        s[0].length() != et_text.getText().toString().length()) {
                                    CommanFunctions.showDialog(getString(R.string.error_msg_Please_enter_valid_lottery_number_given_in_range),
                                            activity, getString(R.string.txt_notification), false);
                                    et_text.requestFocus();
                                    return true;
                                }

                                String textSendString = et_text.getText().toString();

                                Log.d("MIN & MAX", String.valueOf(min) + "   " + max);
                                // The first range that contains the number ends the search. For
                                // "1000-4999,6000-7999" the number "6500" misses the first range
                                // and matches the second.
                                if (Integer.parseInt(textSendString) >= min
                                        && Integer.parseInt(textSendString) <= max) {
                                    flagSeriesInRange = true;
                                    break;
                                }
                            }
                            if (!flagSeriesInRange) {
                                CommanFunctions.showDialog(getString(R.string.error_msg_Please_enter_number_between)
                                        + hmSeriesRange.get(currentSeries), activity, getString(R.string.txt_notification), false);
                                et_text.requestFocus();
                                return true;
                            }
                        }
                    }
                } catch (NumberFormatException e) {
                    // A row whose range or number cannot be parsed is skipped, and the loop goes
                    // on to the next row.
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Writes the quantity and rupee totals. In lucky-pick mode they are copied from the dialog;
     * otherwise every row with a non-empty number counts one ticket at lotteryMrp. With all-series
     * checked both values are multiplied by the series count, e.g. 2 filled rows at 11.0 over 3
     * series give 6 and "66.00". A parse failure leaves the labels unchanged.
     */
    public void calcTotalMrp() {
        try {
            int qty = 0;
            String totalQty = "0", totalMrp = "0";

            // The null test covers the time before any lucky-pick dialog has been opened.
            if (et_lp_qty != null && checkbox_luckypick.isChecked()) {
                totalQty = et_lp_qty.getText().toString();
                totalMrp = tv_lp_mrp.getText().toString();
            } else {
                for (int i = 0; i < lotterViewList.size(); i++) {
                    EditText et_text = (EditText) lotterViewList.get(i).findViewById(R.id.et_text);
                    if (!et_text.getText().toString().isEmpty()) {
                        qty++;
                    }
                }
                totalQty = String.valueOf(qty);
                totalMrp = String.valueOf(lotteryMrp * qty);
            }

            // An empty lucky-pick quantity skips the multiplication and is shown as "0" below.
            if (checkbox_allSeries.isChecked() && !totalQty.isEmpty()) {
                totalQty = String.valueOf(Integer.parseInt(totalQty) * listSeries.size());
                totalMrp = String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(totalMrp) * listSeries.size());
            }
            if (totalQty.isEmpty() || totalQty.equals("")) {
                totalQty = "0";
            }
            if (totalMrp.isEmpty() || totalMrp.equals("")) {
                totalMrp = "0.0";
            }

            tv_totalqty.setText(totalQty);
            tv_totalRs.setText(totalMrp);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds hmSaleUrl for one purchase. Fixed fields come from CommanVar and the lottery data;
     * each entry adds keys indexed by numberCount ("text0", "series0", "any0", and "combinations0"
     * when it applies). Operator balance and confirmation checks decide whether buyRequest runs
     * now, after a confirmation, or not at all.
     */
    public void generateSaleUrl() {
        hmSaleUrl.clear();
        transAmt = "0";
        String drawdate = DateTimeFormat.format_yyyymmdd(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("drawdate"));

        hmSaleUrl.put("userType", CommanVar.loginType);
        hmSaleUrl.put("agentcode", CommanVar.retailercode);
        hmSaleUrl.put("custcode", CommanVar.customercode);
        hmSaleUrl.put("drawdate", drawdate);
        hmSaleUrl.put("drawtime", CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("drawtime"));
        hmSaleUrl.put("mrp", String.valueOf(lotteryMrp));
        hmSaleUrl.put("lottxt", CommanVar.currentLtryCode);
        hmSaleUrl.put("lottype", CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("LotteryType"));

        String series, number;
        int numberCount = 0;


        // In lucky-pick mode the rows were cleared when the dialog opened, so this loop normally
        // adds nothing.
        for (int i = 0; i < lotterViewList.size(); i++) {
            View view = lotterViewList.get(i);
            Spinner spinner_series = (Spinner) view.findViewById(R.id.spinner_series);
            EditText et_text = (EditText) view.findViewById(R.id.et_text);
            series = spinner_series.getSelectedItem().toString();
            number = et_text.getText().toString();
            String combinationString;

            // Builds the leading-digit choices that complete a short number, over all series for
            // "Any Series" or over the chosen series otherwise. The result is empty when the
            // number already has full length.
            if (series.equalsIgnoreCase("Any Series")) {
                combinationString = getCombination(number);
            } else {
                combinationString = getCombination(series, number);
            }

            // Length of the first lower bound of the first real series. A number of any other
            // length that got no combinations is reported as out of stock, and the sale stops
            // without a request.
            String previouslength = hmSeriesRange.get(spinner_series.getItemAtPosition(1).toString()).split("-")[0];

            if (previouslength.length() != number.length() && combinationString.isEmpty()) {
                CommanFunctions.showDialog(getString(R.string.error_msg_Stock) + number +
                        getString(R.string.error_msg_is_not_available), activity, getString(R.string.txt_notification), false);
                return;
            }

            // All-series sends one entry per series for each row, always with any set to 0; 2 rows
            // over 3 series fill indexes 0 to 5.
            if (checkbox_allSeries.isChecked()) {
                for (int j = 0; j < listSeries.size(); j++) {
                    hmSaleUrl.put("any" + numberCount, "0");
                    hmSaleUrl.put("text" + numberCount, number);
                    hmSaleUrl.put("series" + numberCount, listSeries.get(j));

                    // Combinations are sent only when at least one was found, since every one
                    // found ends with a comma.
                    if (combinationString.contains(",")) {
                        hmSaleUrl.put("combinations" + numberCount, combinationString);
                    }
                    numberCount++;
                }
            } else {
                hmSaleUrl.put("text" + numberCount, number);
                hmSaleUrl.put("series" + numberCount, series);
                if (series.equalsIgnoreCase("Any Series")) {
                    hmSaleUrl.put("any" + numberCount, "1");
                } else {
                    hmSaleUrl.put("any" + numberCount, "0");
                }
                if (combinationString.contains(",")) {
                    hmSaleUrl.put("combinations" + numberCount, combinationString);
                }
                numberCount++;
            }
        }

        transAmt = String.valueOf(lotteryMrp * lotterViewList.size());
        int ticketCount = lotterViewList.size();

        hmSaleUrl.put("allseries", allseries);
        hmSaleUrl.put("printer", "1");
        hmSaleUrl.put("pport", "1");
        hmSaleUrl.put("regTransno", "0");

        if (checkbox_luckypick.isChecked()) {
            // Lucky pick sends an empty text0 together with its own flags. The lp code depends on
            // whether "Multiseries" or a single series was chosen.
            hmSaleUrl.put("text0", "");
            hmSaleUrl.put("lp", "1");
            transAmt = tv_lp_mrp.getText().toString();

            if (chk_differentBlock.isChecked()) {
                hmSaleUrl.put("block", "1");
            }
            if (chk_serialWise.isChecked()) {
                hmSaleUrl.put("serialTktNo", "1");
            }
            if (spinner_loteryseries.getSelectedItem().equals("Multiseries")) {
                hmSaleUrl.put("series", "0");
                hmSaleUrl.put("lp", "5");
            } else {
                hmSaleUrl.put("series", lp_currentSeries);
                hmSaleUrl.put("lp", "6");
            }

            try {
                // The ticket count becomes the dialog quantity. If it cannot be parsed, the row
                // count stays, which is normally 0 here.
                ticketCount = Integer.parseInt(et_lp_qty.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            hmSaleUrl.put("lp", "0");
        }

        // With all series checked, the ticket count is the number of entries sent, e.g. 2 rows
        // over 3 series count 6. A lucky-pick quantity is multiplied by the series count.
        if (checkbox_allSeries.isChecked()) {
            ticketCount = checkbox_luckypick.isChecked() ? ticketCount * listSeries.size() : numberCount;
        }

        if (checkbox_diffTransNo.isChecked()) {
            hmSaleUrl.put("multitransno", "1");
        }

        // The amount sent is the on-screen total, so calcTotalMrp must have run after the last
        // change.
        hmSaleUrl.put("transAmt", tv_totalRs.getText().toString());
        hmSaleUrl.put("Numcount", String.valueOf(ticketCount));
        hmSaleUrl.put("mobileno", CommanVar.mobileno);

        // The same common parameters are merged again in getParams; whatever hmSaleUrl holds under
        // a shared key wins there.
        hmSaleUrl.putAll(CommanVar.commonParameters);
        Double totalmrp = 0.0;
        try {
            totalmrp = Double.parseDouble(tv_totalRs.getText().toString());
        } catch (NumberFormatException n) {
            n.printStackTrace();
        }

        // The balance and confirmation checks apply only to operators; the confirmation check
        // compares the integer part of the total: 24.75 is compared as 24.
        if (totalmrp > CommanFunctions.getAvalBal() && CommanVar.isoperator) {
            CommanFunctions.showDialog(getResources().getString(R.string.txt_insufficient_bal), activity,
                    getResources().getString(R.string.txt_msg), false);
            // The sale stops here, and the button is enabled again so the user can retry.
            fab.setEnabled(true);
        } else {
            if (totalmrp.intValue() >= CommanVar.ticketPurchaseConfirmationAmt && CommanVar.isoperator) {
                String msg = getResources().getString(R.string.txt_ticketpurchase_confirmation,
                        String.valueOf(CommanVar.ticketPurchaseConfirmationAmt));
                showConfirmMsg(msg, activity);
            } else {
                buyRequest();
            }
        }
    }

    /**
     * Shows a Yes/No dialog. Yes dismisses it and sends the sale; No dismisses it and re-enables
     * the floating button without sending.
     */
    private void showConfirmMsg(String msg, Activity context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_dialog);

        TextView title = (TextView) dialog.findViewById(R.id.tv_title);
        title.setText(getResources().getString(R.string.txt_Purchase_Confirmation));

        TextView content = (TextView) dialog.findViewById(R.id.tv_content);
        content.setText(msg);

        Button okbtn = (Button) dialog.findViewById(R.id.btn_ok);
        okbtn.setText(getResources().getString(R.string.txt_YES));
        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                buyRequest();
            }
        });

        Button cancelbtn = (Button) dialog.findViewById(R.id.btn_cancel);
        cancelbtn.setText(getResources().getString(R.string.txt_NO));
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                fab.setEnabled(true);
            }
        });

        dialog.show();
    }


    /**
     * Needs mainView from onCreateView. btn_back_to_game is looked up in the activity's layout,
     * not the fragment's.
     */
    public void getControlRef() {
        imageView = (ImageButton) mainView.findViewById(R.id.imageView_lottery_image);
        tv_lottery_name = (TextView) mainView.findViewById(R.id.tv_lottery_name);
        tv_lottery_drawdate = (TextView) mainView.findViewById(R.id.tv_lottery_drawdate);
        tv_lottery_drawtime = (TextView) mainView.findViewById(R.id.tv_lottery_drawtime);
        fab = (FloatingActionButton) mainView.findViewById(R.id.fab);
        layout_addlottery = (LinearLayout) mainView.findViewById(R.id.layout_addlottery);
        btn_add_lottery = (Button) mainView.findViewById(R.id.btn_add_lottery);
        btn_back_to_game = (Button) activity.findViewById(R.id.btn_back);
        tv_countdown = (TextView) mainView.findViewById(R.id.tv_countdown);
        btn_reset = (Button) mainView.findViewById(R.id.btn_reset);
        checkbox_luckypick = (CheckBox) mainView.findViewById(R.id.checkbox_luckypick);
        checkbox_diffTransNo = (CheckBox) mainView.findViewById(R.id.checkbox_diffTransNo);
        tv_totalqty = (TextView) mainView.findViewById(R.id.tv_totalqty);
        tv_totalRs = (TextView) mainView.findViewById(R.id.tv_totalRs);
        checkbox_allSeries = (CheckBox) mainView.findViewById(R.id.checkbox_allSeries);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("1111. onActivityResult");
        // Only the result code is checked; the request code is not, so any launch returning 323
        // continues the sale.
        if (resultCode == 323) {
            generateSaleUrl();
        }
    }

    /**
     * Stops and re-enables the floating button when the location check fails. Otherwise it POSTs
     * hmSaleUrl to the sale API, choosing the mhlotterypos path for game id 16 and the
     * goalotterypos path for any other game.
     */
    public void buyRequest() {

        if (!CommanFunctions.checkUserLocation(activity)) {
            fab.setEnabled(true);
            return;
        }

        String saleUrl;
        if (CommanVar.activegame == 16) {
            saleUrl = CommanVar.connectionIP + CommanVar.phpMainPath + "mhlotterypos/TicketSale_API.php";
        } else {
            saleUrl = CommanVar.connectionIP + CommanVar.phpMainPath + "goalotterypos/TicketSale_API.php";
        }

        Log.d("Sale Url", saleUrl);
        // The progress dialog is closed in both the success and the error listener.
        dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        StringRequest saleRequest = new StringRequest(Request.Method.POST,
                saleUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("BuyResponsetype1 ", response);
                CommanFunctions.closeProgressDialog(dialog, activity);
                // When the error handler reports a problem, it has already dealt with the
                // response, so nothing else runs.
                if (ErrorHandler.checkResponseError(response, activity, "")) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // On SUCCESS the credit limit and balance are updated and shown, the part of
                    // tableTransno before the first "-" and the total are saved in game
                    // preferences, the ticket is displayed, and the form is reset. Any other
                    // status changes nothing, and a JSON error is only printed.
                    if (jsonObject.getString("status").equalsIgnoreCase("SUCCESS")) {
                        CommanVar.crlimit = Float.parseFloat(jsonObject.getString("creditlimit"));
                        CommanVar.currentbal = Float.parseFloat(jsonObject.getString("currentbal"));

                        MainActivity.showUpdatedBal(activity);

                        CommanFunctions.saveGamePrefAll(activity, CommanVar.gamePreferenceName, "user_trno",
                                (jsonObject.getString("tableTransno").split("-"))[0]);
                        CommanFunctions.saveGamePrefAll(activity, CommanVar.gamePreferenceName, "user_tramt",
                                jsonObject.getString("TotalMrp"));


                        CommanFunctions.showTicketViewDialog(activity, jsonObject.getString("tableTransno"),
                                jsonObject.getString("TotalMrp"),
                                jsonObject.getString("printData"),
                                CommanVar.isoperator);
                        reset(true);
                        ((MainActivity) activity).getGamePref();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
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

                Map<String, String> params = new HashMap<String, String>();
                params.putAll(CommanVar.commonParameters);
                params.putAll(hmSaleUrl);
                if(CommanVar.debugFlag){
                    System.out.println("1111. Volley params " + params);
                }
                return params;
            }
        };

        // One queue is created lazily and reused for every later purchase until onDestroy stops
        // it.
        if (saleRequestQueue == null) {
            saleRequestQueue = Volley.newRequestQueue(activity);
        }
        // 20-second timeout with zero retries, so a sale POST that times out is not sent a second
        // time.
        saleRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        saleRequestQueue.add(saleRequest);
    }

    // Returns the comma-separated leading digits that complete the number within the series ranges
    public String getCombination(String series, String number) {
        // Example: range "10000-19999,30000-34999" with number "2345" divides each bound by 10^4.
        // The first range gives k = 1 (12345 fits) and the second k = 3 (32345 fits), so the
        // result is "1,3,". A k is added only when its digits do not already appear in the result.
        String combinationString = "";
        int numberlength = number.length();
        String arr[] = hmSeriesRange.get(series).split(",");

        String lengthseries[] = arr[0].split("-");
        // A number as long as the first lower bound needs no prefix, so an empty string is
        // returned.
        if (number.length() == lengthseries[0].length()) {
            return "";
        }
        Log.d("Range ", hmSeriesRange.get(series));
        for (int a = 0; a < arr.length; a++) {
            try {
                String[] s = arr[a].split("-");
                int min = Integer.parseInt(s[0]);
                int max = Integer.parseInt(s[1]);

                Log.d("MIn Max  ", String.valueOf(min) + "   " + max);
                int start = (min / (int) Math.pow(10, numberlength));
                int last = max / (int) Math.pow(10, numberlength);

                for (int k = start; k <= last; k++) {
                    String combinedNumber = String.valueOf(k) + number;
                    int testnum = Integer.parseInt(combinedNumber);
                    if (!combinationString.contains(String.valueOf(k)) &&
                            testnum >= min && testnum <= max) {
                        combinationString = combinationString + k + ",";
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return combinationString;
    }

    // Same as above, over the ranges of every series
    public String getCombination(String stock) {
        // Applies the same prefix search to every series' ranges in HashMap iteration order. As
        // soon as an entry's first lower bound has the same length as stock, it returns an empty
        // string and drops anything already found.
        String stockString = "";
        int stocklength = stock.length();

        for (HashMap.Entry<String, String> map : hmSeriesRange.entrySet()) {
            try {
                System.out.println(map.getKey() + " = " + map.getValue());
                String arr[] = map.getValue().toString().split(",");
                String lengthseries[] = arr[0].split("-");
                if (stock.length() == lengthseries[0].length()) {
                    return "";
                }
                Log.d("Range ", map.getValue().toString());
                for (int a = 0; a < arr.length; a++) {
                    String[] s = arr[a].split("-");
                    int min = Integer.parseInt(s[0]);
                    int max = Integer.parseInt(s[1]);
                    Log.d("MIn Max  ", String.valueOf(min) + "   " + max);
                    int start = (min / (int) Math.pow(10, stocklength));
                    int last = max / (int) Math.pow(10, stocklength);
                    for (int k = start; k <= last; k++) {
                        String combinedNumber = String.valueOf(k) + stock;
                        int testnum = Integer.parseInt(combinedNumber);
                        if (!stockString.contains(String.valueOf(k)) &&
                                testnum >= min && testnum <= max) {
                            stockString += k + ",";
                        }
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return stockString;
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer keeps onFinish from opening a dialog after the fragment is gone,
        // and stopping the queue drops any pending sale requests.
        super.onDestroy();
        getTimer.cancel();
        if (saleRequestQueue != null) {
            saleRequestQueue.stop();
            saleRequestQueue = null;
        }
    }

    /**
     * Counts down to the draw, writing the time left into tv_timer each second and blocking the
     * screen with a dialog at zero.
     */
    private class getTimer extends CountDownTimer {

        long hour = 0, min = 0, sec = 0;
        TextView tv_timer;
        String minStr = null, secStr = null, houStr = null;

        public getTimer(long millisInFuture, long countDownInterval, TextView displayTextView) {
            super(millisInFuture, countDownInterval);
            this.tv_timer = displayTextView;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Example: 3,725,000 ms is 3725 s, which is 62 min and 1 h; after the remainders that
            // leaves 2 min and 5 s, shown as "01:02:05". Hours do not wrap, so 100 or more show
            // three digits.
            sec = millisUntilFinished / 1000;
            min = sec / 60;
            hour = min / 60;
            min %= 60;
            sec %= 60;
            if (hour < 10) {
                houStr = "0" + hour;
            } else {
                houStr = String.valueOf(hour);
            }
            if (min < 10) {
                minStr = "0" + min;
            } else {
                minStr = String.valueOf(min);
            }
            if (sec < 10) {
                secStr = "0" + sec;
            } else {
                secStr = String.valueOf(sec);
            }
            tv_timer.setText(houStr + ":" + minStr + ":" + secStr);
        }

        @Override
        public void onFinish() {
            // The dialog cannot be cancelled and its cancel button is hidden, so OK, which loads
            // the main game screen, is the only way out.
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.fragment_dialog);
            dialog.setCancelable(false);

            TextView title = (TextView) dialog.findViewById(R.id.tv_title);
            title.setText(getResources().getString(R.string.JAVA_txt_Draw_time_Over));
            TextView content = (TextView) dialog.findViewById(R.id.tv_content);
            content.setText(getResources().getString(R.string.JAVA_txt_draw_time_of) + lottery_name + getString(R.string.JAVA_txt_isover_Redirecting_to_home));

            Button ok = (Button) dialog.findViewById(R.id.btn_ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    ((MainActivity) activity).loadMhMain(new FgmtMHMain());
                }
            });

            Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
            cancel.setVisibility(View.GONE);
            dialog.show();
        }
    }


    /**
     * Callback for the host; onButtonPressed calls it when mListener is set.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
