/*
 * Lets a user build and submit a ticket purchase for one draw of a lottery game. Game settings
 * such as quantity choices, number bounds, digit length and price are read from
 * CommanVar.masterGameHashMap under the active game and current lottery code. Numbers come from
 * one of four modes: editable cards, each with a number field and a quantity picker; a manual
 * number-and-series dialog; a number range dialog; or a lucky pick dialog that draws distinct
 * random numbers. Every mode ends in generateSaleUrl, which fills the shared hmSaleUrl map and a
 * number-to-quantity JSON; buyRequest then posts them as one JWT-encoded parameter through Volley
 * and resets the screen on success. A countdown to the draw time runs alongside and sends the user
 * back to the game list when it reaches zero.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JNIClass;
import com.welveza.skill.snd.Common.JWT;
import com.welveza.skill.snd.resultpanel.ActivityWebview;
import com.welveza.skill.snd.resultpanel.MainActivity;
import com.welveza.skill.snd.resultpanel.MainPlayOnlineActivity;
import com.welveza.skill.snd.resultpanel.R;
import com.welveza.skill.snd.util.InputFilterMinMax;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fgmt_BananzaSpecific extends Fragment {

    // Constants for Arrguments
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    /**
     * Keys are the countCardView value each card got when it was added, so deleting cards leaves
     * gaps in the keys. size() is the number of cards on screen, and the add button uses it for
     * the 10-card cap.
     */
    private final HashMap<Integer, View> hmCardView = new HashMap<>(); //HashMap to store all the cards
    /**
     * Quantity labels parsed from the game's lotQuantity JSON array. Entry 0 is the default
     * quantity every new card starts with.
     */
    private final ArrayList<String> btnListText = new ArrayList<>();
    /**
     * Per-card list of quantity buttons, under the same key as the card in hmCardView, so delete
     * and reset must clear both maps together.
     */
    private final HashMap<Integer, ArrayList<Button>> hs_card_button = new HashMap<>();
    /**
     * Starts at 1 and only ever grows, including across reset, so a card key is never reused.
     */
    private int countCardView = 1;
    /**
     * One-based position of the button being animated in selectedButtonList. The value 1 means no
     * show or hide chain is in progress, and click handlers check it to avoid starting a second
     * chain.
     */
    private int animCount = 1;
    /**
     * Bounds from matrixMinNumber and matrixMaxNumber. Both become 0 if either fails to parse. The
     * digit count of maxNumber is also the required length of a card number.
     */
    private int maxNumber, minNumber;
    private String image_view_id;
    //  Variables for Activity and views
    private Activity activity;
    private View mainView;
    private ImageButton imageView;
    private TextView tv_lottery_name, tv_lottery_drawdate, tv_lottery_drawtime, tv_countdown, tv_totalqty, tv_totalRs;
    private FloatingActionButton fab;
    private LinearLayout layout_addlottery;
    private Button btn_add_lottery, btn_reset;
    private CheckBox checkbox_manualPick, checkbox_number_range, checkbox_lp;
    private Animation hideAnim, showAnim;
    private String lottery_name, lottery_drawdate, lottery_drawtime;
    /**
     * Price of one unit, parsed as a double and sent as the mrp request parameter.
     */
    private Double lotteryMrp;
    private getTimer getTimer;
    private Dialog dialogManualSeries, dialogNumberRangeSelection, dialogLuckyPick;
    private Dialog dialogSelectSeries;
    /**
     * Series codes offered by the series picker. While it is empty, the picker never opens and the
     * series character field keeps its layout text.
     */
    private ArrayList<String> seriesList = new ArrayList<>();
    /**
     * Request parameters built by generateSaleUrl and read later by getParams inside buyRequest.
     * Cleared at the start of every sale attempt.
     */
    private HashMap<String, String> hmSaleUrl;
    private ProgressDialog dialog;
    private RequestQueue requestQueue;
    /**
     * Buttons that the shared showAnim and hideAnim listeners step through, one button per
     * animation end.
     */
    private ArrayList<Button> selectedButtonList = new ArrayList<>();
    /**
     * Option code sent for lucky pick and number range sales. Lucky pick always sets "1"; the
     * number range dialog sets "3" for the same-series radio button and "1" otherwise.
     */
    private String seriesOption;
    /**
     * Set while the series picker dialog is open, so a second tap on the series field cannot stack
     * another picker.
     */
    private boolean isdialogActive = false;
    /**
     * Written only by the number range text watcher, and only when both fields hold valid input.
     * generateSaleUrl loops from one to the other inclusive.
     */
    private Integer number_range_from, number_range_to;
    // Fragment Initialization
    public Fgmt_BananzaSpecific() {
        // Required empty public constructor
    }

    /**
     * Argument 1 is the logo id, 2 the lottery name, 3 the draw date and 4 the draw time as shown;
     * onCreate reads them back under the same keys.
     */
    public static Fgmt_BananzaSpecific newInstance(String param1, String param2, String param3, String param4) {
        Fgmt_BananzaSpecific fragment = new Fgmt_BananzaSpecific();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        args.putString(ARG_PARAM4, param4);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set by the lucky pick quantity watcher; an empty field gives 0. It is used both for
     * validation and as totalqty in the lucky pick sale.
     */
    private Integer lp_quantity;
    /**
     * Random numbers for a lucky pick, mapped to quantity "1" each, built when Buy is pressed in
     * the lucky pick dialog.
     */
    private JSONObject jsonLuckyPick;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            image_view_id = getArguments().getString(ARG_PARAM1);
            lottery_name = getArguments().getString(ARG_PARAM2);
            lottery_drawdate = getArguments().getString(ARG_PARAM3);
            lottery_drawtime = getArguments().getString(ARG_PARAM4);
        }
        activity = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.fragment_bonanzalottery_specific, container, false);
        return mainView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getControlRef();
        // The number range and lucky pick modes are made visible only for game 14; for other games
        // only cards and manual pick are shown here.
        if (CommanVar.activegame == 14) {
            checkbox_number_range.setVisibility(View.VISIBLE);
            checkbox_lp.setVisibility(View.VISIBLE);
        }

        tv_lottery_name.setText(lottery_name);

        tv_lottery_drawdate.setText(lottery_drawdate);

        tv_lottery_drawtime.setText(lottery_drawtime);
        // The label keeps the time as received, while the field is converted to 24-hour form for
        // the countdown date built below.
        lottery_drawtime = DateTimeFormat.time24hour(lottery_drawtime);
        FgmtBonanzaMain fgmtBonanzaMain = new FgmtBonanzaMain();
        // Reuses FgmtBonanzaMain's logo helper to fill the header image for this lottery.
        fgmtBonanzaMain.putLotteryLogo(imageView, image_view_id);

        hmSaleUrl = new HashMap<>();
        // Initialize Animation
        showAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_number_picker_show);
        hideAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_number_picker_hide);

        // Both listeners share the animCount and selectedButtonList fields, which drive the
        // one-button-at-a-time reveal and hide of quantity buttons.
        showAnim.setAnimationListener(new ShowAnimListner());
        hideAnim.setAnimationListener(new HideAnimListner());

        // Get Different Colums from the Bonaza Master Table and create list of columns name
        try {
            Log.d("", "Column " + CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("lotQuantity"));
            // On a JSON error btnListText stays empty, so cards get no quantity buttons and their
            // quantity button keeps its layout text.
            JSONArray jsonArrayBtnName = new JSONArray(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("lotQuantity"));
            for (int i = 0; i < jsonArrayBtnName.length(); i++) {
                Log.d("", "Column " + jsonArrayBtnName.getString(i));
                btnListText.add(jsonArrayBtnName.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        //Setting up the Min and Max number of a number that is allowed by the server in the text field
        try {
            // For example, matrixMinNumber "0" and matrixMaxNumber "99" allow 0 to 99, and a card
            // number then needs exactly two digits.
            minNumber = Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("matrixMinNumber"));
            maxNumber = Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("matrixMaxNumber"));

        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            minNumber = 0;
            maxNumber = 0;
        }

        // Onclick Add Lotteries(cards)
        btn_add_lottery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cap counts cards on screen, so deleting a card frees a slot.
                if (hmCardView.size() >= 10) {
                    Toast.makeText(activity, "Can not add more than 10 lotteries", Toast.LENGTH_SHORT).show();
                } else {
                    addlottery();
                }

            }
        });


        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled at once so a second tap cannot send a second sale. Each early return in
                // generateSaleUrl and both Volley callbacks enable it again.
                fab.setEnabled(false);
                // The lucky pick check comes first, then number range, then cards. Manual pick
                // submits from its own dialog, and since reset(false) empties the cards, tapping
                // here in that mode only shows the notice.
                if (checkbox_lp.isChecked()) {
                    generateSaleUrl(jsonLuckyPick, seriesOption);
                } else if (checkbox_number_range.isChecked()) {
                    generateSaleUrl(new JSONObject(), seriesOption);

                } else {
                    if (hmCardView.size() <= 0) {
                        CommanFunctions.showDialog("Please add atleast one number", activity, "Notification", false);
                        fab.setEnabled(true);
                    } else {
                        generateSaleUrl(new JSONObject(), "Any Series");
                    }
                }
            }
        });


        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the prize scheme page for the current game path in a web view.
                invokLotteryScheme(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).phpGamepath);
            }
        });

        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reset(true);
            }
        });


        // For example, mrp "2" shows as "₹ 2.00", with the decimal separator of the device locale.
        lotteryMrp = Double.parseDouble(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("mrp"));
        TextView tv_lottery_Mrp = (TextView) mainView.findViewById(R.id.tv_lottery_Mrp);
        tv_lottery_Mrp.setText("₹ " + String.format(Locale.getDefault(), "%.2f", lotteryMrp));


        // Two empty cards are ready when the screen opens, the same count reset(true) restores.
        addlottery();
        addlottery();

        Animation timeBlink = AnimationUtils.loadAnimation(activity, R.anim.timer_scale);
        // Reverse mode makes alternate repeats play backwards; the number of repeats comes from
        // the anim resource.
        timeBlink.setRepeatMode(Animation.REVERSE);

        String today_date = DateTimeFormat.getDeviceDateTime();
        String game_date = tv_lottery_drawdate.getText().toString() + " " + lottery_drawtime;
        // Milliseconds from the device clock to the draw date and 24-hour time, used as the
        // countdown length.
        long diff = DateTimeFormat.getTimeDiff(today_date, game_date);

        tv_countdown.startAnimation(timeBlink);
        //Countdown for the respective Game
        getTimer = new getTimer(diff, 1000, tv_countdown);
        getTimer.start();

        //Onclick Create Lucky Pick dialog
        checkbox_lp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking opens the dialog. Unchecking happens from the dialog's cancel or
                // after a successful sale, and needs no work here.
                if (isChecked) {
                    reset(false);
                    luckyPickOperation();
                }
            }
        });

        //Onclick Create Manual Pick dialog
        checkbox_manualPick.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both states are handled: checking opens the manual dialog and unchecking
                // restores the default cards.
                manualPickOperation(isChecked);

            }
        });

        //Onclick Create Number Range dialog
        checkbox_number_range.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (compoundButton.isChecked()) {
                    reset(false);
                    numberRangeSelection();
                }
            }
        });


    }

    /**
     * Shows the lucky pick dialog. Its quantity watcher keeps lp_quantity and the totals current,
     * and Buy draws that many distinct random numbers, then drives the floating button so the sale
     * goes through its lucky pick branch.
     */
    public void luckyPickOperation() {
        //LayoutInflater Object to inflate the lucky pick dialog layout
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.keno_dialog_lucky_pick, null);
        //instance of Dialog to show the dailog on screen
        dialogLuckyPick = new Dialog(activity);
        dialogLuckyPick.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogLuckyPick.setContentView(view);
        dialogLuckyPick.setCancelable(false);

        Button btnCancel = view.findViewById(R.id.btn_lp_cancel);
        Button btnOk = view.findViewById(R.id.btn_lp_ok);
        btnOk.setText(activity.getResources().getString(R.string.txt_buy));
        final EditText et_lp_qty = view.findViewById(R.id.et_lp_qty);
        final TextView tv_lp_mrp = view.findViewById(R.id.tv_lp_mrp);

        final RadioButton rbSameSeries = view.findViewById(R.id.rb_clp);
        final RadioButton rbDiffSeries = view.findViewById(R.id.rb_dlp);

        rbSameSeries.setText(activity.getResources().getString(R.string.txt_same_series));
        rbDiffSeries.setText(activity.getResources().getString(R.string.txt_diffrent_series));

        // The series radio buttons are hidden, so a lucky pick always sends seriesOption "1".
        rbSameSeries.setVisibility(View.GONE);
        rbDiffSeries.setVisibility(View.GONE);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel restores the two default cards before unchecking, so the screen returns
                // to card mode.
                reset(true);
                dialogLuckyPick.dismiss();
                checkbox_lp.setChecked(false);
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The quantity must be at least 1 and no more than the count of numbers in the
                // range. createRandomNumbersJson loops until it has that many distinct numbers, so
                // with min 0 and max 99 at most 100 can be drawn.
                if (!et_lp_qty.getText().toString().isEmpty() && Integer.parseInt(et_lp_qty.getText().toString()) >= 1 && lp_quantity <= maxNumber - minNumber + 1) {
                    // Digit length used to zero-pad the drawn numbers so they match the form of
                    // typed numbers.
                    int lotDigit = Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("lotdigit"));
                    jsonLuckyPick = createRandomNumbersJson(minNumber, maxNumber, lotDigit, lp_quantity);
                    Log.d("jsonLuckyPick", jsonLuckyPick.toString());
                    seriesOption = "1";
                    // The click only goes through while the button is enabled, so an in-flight
                    // sale is not sent twice.
                    if (fab.isEnabled())
                        fab.performClick();
                } else {
                    CommanFunctions.showDialog("Invalid quantity entered", activity, "Message", false);
                }
            }
        });
        // Falls back to 0.0 if the price cannot be parsed, and the dialog then shows 0.00 for any
        // quantity.
        Double mrpValue = 0.0;
        try {
            mrpValue = Double.parseDouble(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("mrp"));
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        final Double finalAmountMrp = mrpValue;
        et_lp_qty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field counts as 0. For example, quantity 3 at mrp 2.0 shows "6.00" in
                // the dialog and in the footer. Text too large for an int is caught and
                // lp_quantity keeps its last value.
                try {
                    int qty = 0;
                    if (!editable.toString().isEmpty())
                        qty = Integer.parseInt(editable.toString());
                    lp_quantity = qty;
                    tv_lp_mrp.setText(String.format(Locale.US, "%.2f", (finalAmountMrp * qty)));
                    tv_totalqty.setText(String.valueOf(lp_quantity));
                    tv_totalRs.setText(String.format(Locale.US, "%.2f", (finalAmountMrp * qty)));
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Setting "1" fires the watcher above, so lp_quantity and the totals are filled before the
        // dialog appears.
        et_lp_qty.setText("1");
        dialogLuckyPick.show();

    }

    /**
     * Draws values uniformly from min to max inclusive, zero-pads each to digitLength and keeps
     * only values not seen before, each mapped to quantity "1". For example, with min 0, max 99
     * and digitLength 2, a draw of 0.057 gives 5.7, truncated to 5, stored as "05". The loop ends
     * only once noOfJsonObject distinct keys exist, so that count must not exceed max - min + 1.
     */
    private JSONObject createRandomNumbersJson(int min, long max, int digitLength, int noOfJsonObject) {
        JSONObject jsonObject = new JSONObject();
        // The +1 makes max reachable, because nextDouble() is below 1 and the cast truncates.
        long range = (max - min) + 1;
        Random rn = new Random();
        while (noOfJsonObject > 0) {
            String strRandomLong = String.valueOf((long) (rn.nextDouble() * range) + min);
            while (strRandomLong.length() < digitLength) {
                strRandomLong = "0" + strRandomLong;
            }
            try {
                // A repeated value is skipped without lowering the counter, so the loop draws
                // again.
                if (!jsonObject.has(strRandomLong)) {
                    jsonObject.put(strRandomLong, "1");
                    noOfJsonObject--;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }
    /**
     * Shows the number range dialog. Length filters cap both fields at the lottery's digit count,
     * shared watchers recompute the quantity and price on each edit, and Ok validates the inputs,
     * picks the series option and submits through the floating button.
     */
    private void numberRangeSelection() {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.layout_number_range_selection, null);
        dialogNumberRangeSelection = new Dialog(getActivity());
        dialogNumberRangeSelection.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogNumberRangeSelection.setContentView(view);
        dialogNumberRangeSelection.show();
        dialogNumberRangeSelection.setCancelable(false);

        Button btnCancel = view.findViewById(R.id.btn_cancel);
        Button btnOk = view.findViewById(R.id.btn_ok);
        TextView tvQty = view.findViewById(R.id.tv_qty);
        EditText et_from = view.findViewById(R.id.et_from);
        EditText et_to = view.findViewById(R.id.et_to);
        TextView tvMrp = view.findViewById(R.id.tv_mrp);

        RadioButton rb_Clp = view.findViewById(R.id.rb_clp);
        RadioButton rbDiffSeries = view.findViewById(R.id.rb_dlp);

        rb_Clp.setText(activity.getResources().getString(R.string.txt_same_series));
        rbDiffSeries.setText(activity.getResources().getString(R.string.txt_diffrent_series));

        final int lotdigitValue = Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("lotdigit"));
        // The filter only caps the length; the exact length is enforced when Ok is pressed.
        et_from.setFilters(new InputFilter[]{new InputFilter.LengthFilter(lotdigitValue)});
        et_to.setFilters(new InputFilter[]{new InputFilter.LengthFilter(lotdigitValue)});


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel restores the default cards before unchecking, which leaves number range
                // mode.
                reset(true);
                dialogNumberRangeSelection.dismiss();
                checkbox_number_range.setChecked(false);

            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: both fields filled, both exactly lotdigitValue digits, then
                // from not above to. With 3 digits, "007" to "012" passes, "12" fails the length
                // check and "050" to "020" fails the order check.
                if(et_from.getText().toString().trim().isEmpty()||et_to.getText().toString().trim().isEmpty()) {

                    if (et_from.getText().toString().trim().isEmpty()) {
                        et_from.setError("Number can't be empty");
                        et_from.requestFocus();
                        return;
                    }
                    else if (et_to.getText().toString().trim().isEmpty())
                    {
                        et_to.setError("Number can't be empty");
                        et_to.requestFocus();
                        return;
                    }
                }

                else {
                    String number_from=et_from.getText().toString().trim();
                    String number_to=et_to.getText().toString().trim();
                    if (number_from.length() != lotdigitValue) {
                        et_from.setError("Enter " + lotdigitValue + " digit number");
                        et_from.requestFocus();
                        return;
                    }
                    else if(number_to.length()!=lotdigitValue)
                    {
                        et_to.setError("Enter " + lotdigitValue + " digit number");
                        et_to.requestFocus();
                        return;
                    }
                    else if(Integer.parseInt(number_from)>Integer.parseInt(number_to))
                    {
                        et_to.setError("Should be greater then from number");
                        et_to.requestFocus();
                        return;
                    }
                }
                    // The same-series radio button sends "3"; otherwise "1" is sent.
                    if (rb_Clp.isChecked()) {
                        seriesOption = "3";
                    } else
                        seriesOption = "1";
                    // The floating button then takes its number range branch, which reads
                    // number_range_from and number_range_to as last set by the watcher.
                    if (fab.isEnabled())
                        fab.performClick();

                }

        });

        Double mrpValue = 0.0;
        try {
            mrpValue = Double.parseDouble(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("mrp"));
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }

        // Both fields get their own watcher of the same class, so an edit to either one recomputes
        // the range from both.
        et_from.addTextChangedListener(new TextChangeListnerNumberRange(tvMrp, et_from, et_to, tvQty, mrpValue));
        et_to.addTextChangedListener(new TextChangeListnerNumberRange(tvMrp, et_from, et_to, tvQty, mrpValue));
    }

    /**
     * Recomputes the quantity and price for the number range dialog from the current from and to
     * fields. A valid range is stored in the fragment's range fields, and the result is written to
     * both the dialog and the main footer.
     */
    private class TextChangeListnerNumberRange implements TextWatcher {
        private TextView tv_mrp;
        private EditText et_from;
        private EditText et_to;
        private TextView tv_qty;
        private Double amountMrp;

        public TextChangeListnerNumberRange(TextView tv_mrp, EditText et_from, EditText et_to, TextView tv_qty, Double amountMrp) {
            this.tv_mrp = tv_mrp;
            this.et_from = et_from;
            this.et_to = et_to;
            this.tv_qty = tv_qty;
            this.amountMrp = amountMrp;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            int qty = 0;
            Double totalAmount = 0.0;
            try {
                int lotdigitValue = Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("lotdigit"));
                if (!et_from.getText().toString().trim().isEmpty() && !et_to.getText().toString().trim().isEmpty()) {
                    String number_from = et_from.getText().toString().trim();
                    String number_to = et_to.getText().toString().trim();
                    Log.d("NumberRange", "number_from : " + number_from + " number_to : " + number_to);
                    if (number_from.length() == lotdigitValue && number_to.length() == lotdigitValue && Integer.parseInt(number_from) <= Integer.parseInt(number_to)) {
                        number_range_from = Integer.parseInt(number_from);
                        number_range_to = Integer.parseInt(number_to);
                        qty = (number_range_to - number_range_from) + 1;
                        totalAmount = qty * amountMrp;
                        Log.d("NumberRange", "number_from : " + number_from + " number_to : " + number_to + " totalAmount : " + totalAmount);
                    }
                }
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
            // The footer is updated too, because generateSaleUrl later sends the footer total as
            // transAmt.
            tv_qty.setText(String.valueOf(qty));
            tv_mrp.setText(String.format(Locale.US, "%.2f", totalAmount));
            tv_totalqty.setText(String.valueOf(qty));
            tv_totalRs.setText(String.format(Locale.US, "%.2f", totalAmount));

        }
    }

    /**
     * The prize scheme address is built from the server base, the game path, the lottery code, the
     * session id, the login name and the brand code as query parameters.
     */
    private void invokLotteryScheme(String GamePath) {
        Intent myIntent = new Intent(activity, ActivityWebview.class);
        Bundle bundel = new Bundle();
        bundel.putString("title", activity.getString(R.string.JAVA_txt_title_Lottery_Schemes));
        bundel.putString("url", CommanVar.connectionIP + GamePath + "/prizescheme.php3?lotcode=" + CommanVar.currentLtryCode + "&param7=" + CommanVar.sessionid + "&param8=" + CommanVar.loginName + "&brand=" + CommanVar.brandcode);
        myIntent.putExtras(bundel);
        startActivity(myIntent);
    }

    /**
     * Removes every card. With autoAddLottery false, the screen is left empty for a dialog mode.
     * With true, if manual pick is checked, unchecking it fires manualPickOperation(false), which
     * calls reset(true) again; that nested call now finds manual pick unchecked and adds the two
     * default cards. Either way the add button is enabled again. The totals are then recomputed
     * and the keyboard is hidden.
     */
    private void reset(boolean autoAddLottery) {
        layout_addlottery.removeAllViews();
        hmCardView.clear();
        hs_card_button.clear();
        if (autoAddLottery) {
            if (checkbox_manualPick.isChecked()) {
                checkbox_manualPick.setChecked(false);
            } else {
                addlottery();
                addlottery();
            }
            btn_add_lottery.setEnabled(true);
        }
        calcTotalMrp();
        // The keyboard is hidden only when a view has focus, because a window token is needed to
        // hide it.
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null)
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Inflates one card and registers it under the current countCardView in both maps. It limits
     * the number field, builds the card's quantity buttons hidden, and hooks up the quantity
     * picker, delete and total recalculation.
     */
    private void addlottery() {
        final View view = activity.getLayoutInflater().inflate(R.layout.bonanza_add_layout, null);
        layout_addlottery.addView(view);
        hmCardView.put(countCardView, view);

        // Delete and the quantity picker read this tag to find the card's entries in hmCardView
        // and hs_card_button.
        view.setTag(countCardView);

        final LinearLayout layout = view.findViewById(R.id.layout3);


        final Button btn_quantity = view.findViewById(R.id.btn_quantity);
        Button btnDelete = view.findViewById(R.id.btn_delete);
        final EditText numberField = view.findViewById(R.id.etNumber);

        // Filter to allow input in between range
        numberField.setFilters(new InputFilter[]{new InputFilterMinMax(0, maxNumber), new InputFilter.LengthFilter(String.valueOf(maxNumber).length())});

        btn_quantity.setTag(countCardView);
        // Setting the initial value of the quantity on the cards
        if (!btnListText.isEmpty()) {
            btn_quantity.setText(btnListText.get(0));
        }

        RelativeLayout cardLayout = view.findViewById(R.id.relativeLayout);

        final ArrayList<Button> btnList = new ArrayList<>(); //Contains list of quantity

        // background Color for Cards/ Series
        if (hmCardView.size() % 2 == 0) {
            cardLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorRed));
        } else {
            cardLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));

        }
        // Creating Number of Quantity on the Cards
        for (int i = 0; i < btnListText.size(); i++) {
            final Button button = (Button) activity.getLayoutInflater().inflate(R.layout.layout_roundview_number, layout, false);
            // The first button starts marked as selected, matching the default label set on the
            // card's quantity button above.
            if (i == 0) {
                button.setBackgroundResource(R.drawable.ic_red_glossy_circle);
            } else {
                button.setBackgroundResource(R.drawable.ic_green_circle);
            }
            btnList.add(button);
            button.setTag(countCardView);
            // The buttons stay invisible until the show chain reveals them one by one.
            button.setVisibility(View.INVISIBLE);
            button.setText(btnListText.get(i));
            layout.addView(button);
        }

        hs_card_button.put(countCardView, btnList);
        // Attaches the selection handlers, each bound to this card's button list and quantity
        // button.
        resetnumberButtons(btnList, btn_quantity);

        btn_quantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts only when no chain is running (animCount 1) and the card has buttons.
                // selectedButtonList is switched to this card's buttons and the show chain begins
                // at button 0.
                if (animCount == 1 && btnList.size() > 0) {
                    animCount = 1;
                    selectedButtonList = hs_card_button.get(view.getTag());
                    Log.d("View Clicked", btn_quantity.getText().toString());
                    Animation bounceAnim = AnimationUtils.loadAnimation(activity, R.anim.bounce);
                    MyBounceInterpolator interpolator = new MyBounceInterpolator();
                    bounceAnim.setInterpolator(interpolator);
                    bounceAnim.setAnimationListener(new BounceListner(view));
                    btn_quantity.startAnimation(bounceAnim);
                    selectedButtonList.get(0).startAnimation(showAnim);
                }
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("tag", view.getTag().toString());
                // The key is the card's tag. countCardView is not lowered, so later cards never
                // take this key.
                hmCardView.remove(view.getTag());
                hs_card_button.remove(view.getTag());
                layout_addlottery.removeView(view);
                calcTotalMrp();
            }
        });

        numberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit recomputes the footer, since a card counts only once its number has
                // the full digit count.
                calcTotalMrp();
            }
        });

        // Incremented only after every use above, so the next card gets a fresh key.
        countCardView++;

        calcTotalMrp();

    }

    /**
     * Makes each quantity button a selector. A click while a chain is midway (animCount between 2
     * and size - 1) is ignored. Otherwise the clicked button is marked red and the others green,
     * its label is copied to the card's quantity button, the hide chain starts at button 0 and the
     * totals are recomputed.
     */
    private void resetnumberButtons(final ArrayList<Button> btnList, final Button btn_quantity) {
        for (int i = 0; i < btnList.size(); i++) {

            btnList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (animCount < btnList.size() && animCount > 1) {
                        return;
                    }
                    selectedButtonList = btnList;
                    for (int i = 0; i < btnList.size(); i++) {
                        btnList.get(i).setBackgroundResource(R.drawable.ic_green_circle);
                    }
                    Button btn_selected = (Button) view;
                    Log.d("Touched Button", btn_selected.getText().toString());
                    btn_quantity.setText(btn_selected.getText().toString());
                    btn_selected.setBackgroundResource(R.drawable.ic_red_glossy_circle);
                    // Reset to 1 so the hide chain starts from the first button.
                    animCount = 1;
                    btnList.get(0).startAnimation(hideAnim);
                    calcTotalMrp();
                }
            });
        }
    }

    /**
     * Adds up the quantities of cards whose number field is filled to the digit count of maxNumber
     * and multiplies the sum by mrp, which Integer.parseInt requires to be a whole number here.
     * For example, with maxNumber 99, the cards "5" (too short, skipped), "07" with quantity 10
     * and "42" with quantity 5 give 15 units; at mrp "2" that is 30.
     */
    private void calcTotalMrp() {

        int totalQty = 0;
        for (Map.Entry<Integer, View> integerButtonEntry : hmCardView.entrySet()) {
            View view = integerButtonEntry.getValue();
            final Button btn_quantity = view.findViewById(R.id.btn_quantity);
            EditText et_Number = view.findViewById(R.id.etNumber);
            if (!et_Number.getText().toString().isEmpty() && et_Number.getText().toString().length() == String.valueOf(maxNumber).length()) {
                totalQty = totalQty + Integer.parseInt(btn_quantity.getText().toString());
            }
        }
        int totalMrp = Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("mrp")) * totalQty;
        String tmpTq = String.valueOf(totalQty);
        String tmpTmrp = String.valueOf(totalMrp);
        if (tmpTq.isEmpty() || tmpTq.equals("")) {
            tmpTq = "0";
        }
        if (tmpTmrp.isEmpty() || tmpTmrp.equals("")) {
            tmpTmrp = "0.0";
        }
        tv_totalqty.setText(tmpTq);
        tv_totalRs.setText(tmpTmrp);
    }

    /**
     * Checking clears the cards, disables adding and opens the manual series dialog; unchecking
     * restores the default cards through reset(true).
     */
    private void manualPickOperation(boolean isChecked) {

        if (isChecked) {
            reset(false);
            btn_add_lottery.setEnabled(false);
            final LayoutInflater layoutInflater = activity.getLayoutInflater();
            View view = layoutInflater.inflate(R.layout.dialog_bonanza_manual_series, null);

            dialogManualSeries = new Dialog(activity);
            dialogManualSeries.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogManualSeries.setContentView(view);
            dialogManualSeries.show();
            dialogManualSeries.setCancelable(false);

            Button btnCancel = view.findViewById(R.id.btnCancel);
            Button btnBuy = view.findViewById(R.id.btnBuy);


            final EditText etSeries = view.findViewById(R.id.etSeries);
            final EditText etNumber = view.findViewById(R.id.etNumber);
            final EditText etQuantity = view.findViewById(R.id.etQuantity);
            final TextView tvRs = view.findViewById(R.id.tvRs);
            EditText etSeriesChar = view.findViewById(R.id.etSeriesChar);
            // The series character field starts with the first available series, when there is
            // one.
            if (!seriesList.isEmpty()) {
                etSeriesChar.setText(seriesList.get(0));
            }
            // The same limits as a card's number field: 0 to maxNumber, with at most the digit
            // count of maxNumber.
            etNumber.setFilters(new InputFilter[]{new InputFilterMinMax(0, maxNumber), new InputFilter.LengthFilter(String.valueOf(maxNumber).length())});
            tvRs.setText("0.00");

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This reset(true) runs while manual pick is still checked, so it unchecks the
                    // box; the listener's reset(true) adds the default cards. The later
                    // setChecked(false) changes nothing.
                    reset(true);
                    dialogManualSeries.dismiss();
                    checkbox_manualPick.setChecked(false);
                }
            });
            // Tapping the series character field opens the picker, which writes the chosen series
            // back into this field.
            etSeriesChar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    createSeriesSeletionDialog((EditText) view);
                }
            });

            etQuantity.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // For example, quantity 4 at mrp "2.5" gives 10.00. The footer quantity shows
                    // the raw text, so an empty field shows an empty quantity.
                    float tmrp = 0;
                    if (editable.length() > 0) {
                        int qty = Integer.parseInt(editable.toString());
                        tmrp = qty * Float.parseFloat(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("mrp"));
                    }
                    tvRs.setText(String.format(Locale.US, "%.2f", tmrp));
                    tv_totalqty.setText(editable.toString());
                    tv_totalRs.setText(String.format(Locale.US, "%.2f", tmrp));
                }
            });

            btnBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // All checks and the sale itself run in validateManualSeries, not through the
                    // floating button.
                    validateManualSeries(etSeries, etNumber, etQuantity, etSeriesChar);
                }
            });
        } else {
            reset(true);
        }
        // Recomputes the footer from the cards, which are empty after either branch's reset until
        // reset(true) adds new ones.
        calcTotalMrp();
    }

    /**
     * Shows the series codes as a five-column grid of round buttons, with the field's current
     * value highlighted. Choosing one writes it into the field and closes the grid. isdialogActive
     * is cleared on both cancel and choice, so the picker can open again.
     */
    private void createSeriesSeletionDialog(final EditText viewClicked) {
        if (isdialogActive || seriesList.isEmpty()) {
            return;
        }
        isdialogActive = true;
        dialogSelectSeries = new Dialog(activity);
        dialogSelectSeries.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSelectSeries.setCancelable(false);

        View view = activity.getLayoutInflater().inflate(R.layout.layout_magic_number_selection, null);
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        Button btn_clear = view.findViewById(R.id.btn_clear);
        // The clear button is hidden because a series must always be chosen from the list.
        btn_clear.setVisibility(View.INVISIBLE);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isdialogActive = false;
                dialogSelectSeries.dismiss();
            }
        });
        TextView tv_heading = view.findViewById(R.id.tv_heading);
        tv_heading.setText(getResources().getString(R.string.txt_select_series));
        GridLayout layout = view.findViewById(R.id.gridLayout);
        layout.setColumnCount(5);
        for (String str : seriesList) {
            Button button = (Button) activity.getLayoutInflater().inflate(R.layout.layout_roundview_number, layout, false);
            button.setText(str);
            if (viewClicked.getText().toString().equals(str)) {
                button.setBackgroundResource(R.drawable.ic_red_glossy_circle);
            } else {
                button.setBackgroundResource(R.drawable.ic_green_circle);
            }

            layout.addView(button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isdialogActive = false;
                    Button button = (Button) view;
                    String str = button.getText().toString();
                    viewClicked.setText(str);
                    dialogSelectSeries.dismiss();
                }
            });
        }

        dialogSelectSeries.setContentView(view);
        dialogSelectSeries.show();
    }

    /**
     * Checks run in order: series text exactly 2 characters, number at the full digit count of
     * maxNumber, quantity above 0, then number within minNumber to maxNumber. Only then is
     * {number: quantity} built, and the series sent is the series text followed by the series
     * character, so "AB" and "C" become "ABC".
     */
    private void validateManualSeries(EditText etSeries, EditText etNumber, EditText etQuantity, EditText etSeriesChar) {
        boolean isValidSeries = true;
        if (etSeries.getText().toString().isEmpty() || etSeries.getText().toString().equals("") || etSeries.getText().length() != 2) {
            etSeries.requestFocus();
            CommanFunctions.showAlertMsgCtx("Please enter valid series.", activity, "Notification");
            isValidSeries = false;
        }
        if (!isValidSeries) {

            return;
        }
        if (etNumber.getText().toString().isEmpty() || etNumber.getText().toString().equals("") || etNumber.getText().toString().length() != String.valueOf(maxNumber).length()) {
            etNumber.requestFocus();
            CommanFunctions.showAlertMsgCtx("Please enter " + String.valueOf(maxNumber).length() + " digit number", activity, "Alert");
        } else if (etQuantity.getText().toString().isEmpty() || etQuantity.getText().toString().equals("") || Integer.parseInt(etQuantity.getText().toString()) <= 0) {
            etQuantity.requestFocus();
            CommanFunctions.showAlertMsgCtx("Please enter valid quantity", activity, "Alert");
        } else {
            // The range check comes after the length check, so with min 10 and max 99 the entry
            // "05" passes length but is rejected here.
            if (Integer.parseInt(etNumber.getText().toString()) < minNumber || Integer.parseInt(etNumber.getText().toString()) > maxNumber) {
                etNumber.requestFocus();
                CommanFunctions.showAlertMsgCtx("Please enter valid number", activity, "Alert");
                return;
            }
            JSONObject jsonObj = new JSONObject();
            String strNumber = etNumber.getText().toString();
            try {
                jsonObj.put(strNumber, etQuantity.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            generateSaleUrl(jsonObj, etSeries.getText().toString().trim() + etSeriesChar.getText().toString().trim());
        }
    }

    /**
     * Fills hmSaleUrl for one sale. Fixed fields come from the session and game data, then the
     * branch for the checked mode fills the number JSON, totalQuantity and option. An empty JSON,
     * a failed location check or a bad card stops the sale with the floating button enabled again;
     * otherwise buyRequest sends it.
     */
    private void generateSaleUrl(JSONObject jsonObjectNumbers, String strSeries) {
        //Clear the hashmap:hmSaleurl every time to add the new values for sale request;
        hmSaleUrl.clear();

        int lotDigit = Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("lotdigit"));
        String drawTime = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("drawtime");
        String seriesChar = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("series_char");
        String drawDate = DateTimeFormat.format_yyyymmdd(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("drawdate"));

        hmSaleUrl.put("param1", CommanVar.retailercode);
        hmSaleUrl.put("param2", CommanVar.customercode);

        // Derived by the native helper from the retailer and customer codes joined together.
        String jniString = JNIClass.runJni(CommanVar.retailercode + CommanVar.customercode);
        hmSaleUrl.put("param51", jniString);
        hmSaleUrl.put("userType", CommanVar.loginType);
        hmSaleUrl.put("drawdate", drawDate);
        hmSaleUrl.put("drawtime", drawTime);
        hmSaleUrl.put("mrp", String.valueOf(lotteryMrp));
        hmSaleUrl.put("lotcode", CommanVar.currentLtryCode);
        hmSaleUrl.put("pport", "1");
        hmSaleUrl.put("regTransno", "0");
        hmSaleUrl.put("param7", CommanVar.sessionid);
        hmSaleUrl.put("param8", CommanVar.loginName);
        hmSaleUrl.put("series", strSeries);
        int totalQuantity = 0;
        // In lucky pick mode the option is the seriesOption passed in, and the quantity is the
        // count typed in the dialog.
        if (checkbox_lp.isChecked()) {
            // If Lucky Pick Option is Checked
            hmSaleUrl.put("option", strSeries);
            totalQuantity = lp_quantity;
        } else if (checkbox_number_range.isChecked()) {
            // If Number Range Option is checked
            try {
                // The range is inclusive and each number is zero-padded: from 5 to 7 with lotDigit
                // 3 gives "005", "006" and "007" at quantity "1" each, so totalQuantity is 3.
                for (int i = number_range_from; i <= number_range_to; i++) {
                    String tmpInteger = String.valueOf(i).trim();

                    if (tmpInteger.length() < lotDigit) {
                        while (tmpInteger.length() < lotDigit) {
                            tmpInteger = "0" + tmpInteger;
                        }
                    }
                    jsonObjectNumbers.put(tmpInteger, "1");
                    totalQuantity++;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            hmSaleUrl.put("option", strSeries);

        } else if (checkbox_manualPick.isChecked()) {
            // Manual pick always sends option "2". Its JSON holds a single number, so
            // totalQuantity ends up as that number's quantity.
            hmSaleUrl.put("option", "2");
            Iterator<String> keys = jsonObjectNumbers.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    totalQuantity = jsonObjectNumbers.getInt(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {

            // Card mode: each filled card is checked, and repeated numbers are merged by adding
            // their quantities. Two cards with "42" at quantities 5 and 10 become "42": "15", and
            // totalQuantity is 15. Empty cards are skipped.
            for (Map.Entry<Integer, View> integerButtonEntry : hmCardView.entrySet()) {
                View cardView = integerButtonEntry.getValue();
                final Button btn_quantity = cardView.findViewById(R.id.btn_quantity);
                EditText et_Number = cardView.findViewById(R.id.etNumber);


                String strEtNumber = et_Number.getText().toString().trim();
                // A partly typed number stops the whole sale and focuses that card.
                if (!strEtNumber.isEmpty() && strEtNumber.length() != lotDigit) {
                    et_Number.requestFocus();
                    CommanFunctions.showAlertMsgCtx("Please enter valid number", activity, "Notification");
                    fab.setEnabled(true);
                    return;
                }

                if (!strEtNumber.isEmpty() && !btn_quantity.getText().toString().isEmpty() && Integer.parseInt(btn_quantity.getText().toString()) <= 0) {
                    // Opens that card's quantity picker so a valid quantity can be chosen.
                    btn_quantity.performClick();
                    CommanFunctions.showAlertMsgCtx("Not a valid quantity", activity, "Notification");
                    fab.setEnabled(true);
                    return;
                }

                // The message asks for a number of the right digit count, but it also covers
                // numbers outside minNumber to maxNumber.
                if (!strEtNumber.isEmpty() && (Integer.parseInt(strEtNumber) < minNumber || Integer.parseInt(strEtNumber) > maxNumber)) {
                    et_Number.requestFocus();
                    CommanFunctions.showAlertMsgCtx("Please enter " + String.valueOf(maxNumber).length() + " digit number", activity, "Notification");
                    fab.setEnabled(true);
                    return;
                }
                try {
                    if (!strEtNumber.isEmpty() && !strEtNumber.equalsIgnoreCase("")) {
                        if (jsonObjectNumbers.has(strEtNumber.trim())) {
                            int number = Integer.parseInt(btn_quantity.getText().toString()) + Integer.parseInt(jsonObjectNumbers.get(strEtNumber).toString());
                            jsonObjectNumbers.remove(strEtNumber);
                            jsonObjectNumbers.put(strEtNumber, String.valueOf(number));
                        } else
                            jsonObjectNumbers.put(strEtNumber.trim(), btn_quantity.getText().toString());
                        totalQuantity = totalQuantity + Integer.parseInt(btn_quantity.getText().toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
            hmSaleUrl.put("option", "1");
        }

        // Reached when no card had a number or a range produced nothing.
        if (jsonObjectNumbers.length() < 1) {
            CommanFunctions.showAlertMsgCtx("Please enter atleast one number", activity, "Notification");
            fab.setEnabled(true);
            return;
        }
        hmSaleUrl.put("numberjson", jsonObjectNumbers.toString());
        // The amount is taken from the footer text, so each mode must have updated the footer
        // before this point.
        hmSaleUrl.put("transAmt", tv_totalRs.getText().toString());
        hmSaleUrl.put("totalqty", String.valueOf(totalQuantity));


        // Only the parameter names are logged, the values hold session data
        Log.d("Bonanza Sale Url", hmSaleUrl.keySet().toString());
        // The sale is not sent unless CommanFunctions.checkUserLocation passes, and a failure
        // enables the button again.
        if (!CommanFunctions.checkUserLocation(activity)) {
            fab.setEnabled(true);
            return;
        }
        buyRequest();
    }


    /**
     * Looks up the header, footer, card container, buttons and mode checkboxes from the inflated
     * layout; it must run before any listener or setter touches them.
     */
    private void getControlRef() {
        imageView = mainView.findViewById(R.id.imageView_lottery_image);
        tv_lottery_name = mainView.findViewById(R.id.tv_lottery_name);
        tv_lottery_drawdate = mainView.findViewById(R.id.tv_lottery_drawdate);
        tv_lottery_drawtime = mainView.findViewById(R.id.tv_lottery_drawtime);
        fab = mainView.findViewById(R.id.fab);
        layout_addlottery = mainView.findViewById(R.id.layout_addlottery);
        btn_add_lottery = mainView.findViewById(R.id.btn_add_lottery);
        tv_countdown = mainView.findViewById(R.id.tv_countdown);
        btn_reset = mainView.findViewById(R.id.btn_reset);
        tv_totalqty = mainView.findViewById(R.id.tv_totalqty);
        tv_totalRs = mainView.findViewById(R.id.tv_totalRs);
        checkbox_manualPick = mainView.findViewById(R.id.checkbox_manualPick);
        checkbox_number_range = mainView.findViewById(R.id.checkbox_number_range);
        checkbox_lp = mainView.findViewById(R.id.checkbox_lp);
    }

    /**
     * Posts the sale to the game's cpos_ticketsale.php with a progress dialog showing. On a
     * response without error it closes any open mode dialog, decodes the JWT reply and, when
     * status is SUCCESS, shows the ticket and resets the screen. Operators also get their balance
     * and last transaction updated.
     */
    private void buyRequest() {
        String url = CommanVar.connectionIP + CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).phpGamepath + "/cpos_ticketsale.php";
        Log.d("Sale Url", url);
        dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Enabled before any checks, so the user can retry whatever the reply contains.
                fab.setEnabled(true);
                if (CommanVar.debugFlag) {
                    System.out.println("Magic Response " + response);
                }
                CommanFunctions.closeProgressDialog(dialog, activity);
                // Everything below runs only when ErrorHandler finds no error in the raw reply.
                if (!ErrorHandler.checkResponseError(response, activity, "")) {
                    if (dialogManualSeries != null && dialogManualSeries.isShowing())
                        dialogManualSeries.dismiss();
                    // Each mode dialog that is open is closed and its checkbox cleared, which
                    // returns the screen to card mode.
                    if (dialogNumberRangeSelection != null && dialogNumberRangeSelection.isShowing()) {
                        dialogNumberRangeSelection.dismiss();
                        checkbox_number_range.setChecked(false);
                    }
                    if (dialogLuckyPick != null && dialogLuckyPick.isShowing()) {
                        dialogLuckyPick.dismiss();
                        checkbox_lp.setChecked(false);
                    }
                    try {
                        // Decoding and parsing Json Schema
                        String inputJson = JWT.JWTDecode(response);
                        StringBuilder jsonString;
                        jsonString = new StringBuilder(JWT.toJSON(inputJson).toString());
                        if (jsonString.toString().isEmpty()) {
                            CommanFunctions.showDialog("Invalid response data from server.", activity, "Message", false);
                            return;
                        }
                        // Operators get their credit limit and current balance refreshed, and the
                        // transaction number is stored up to its first '-', so "123-4" is saved as
                        // "123".
                        if (CommanVar.isoperator) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(jsonString.toString());
                                if (jsonObject.getString("status").equalsIgnoreCase("SUCCESS")) {
                                    CommanVar.crlimit = Float.parseFloat(jsonObject.getString("creditlimit"));
                                    CommanVar.currentbal = Float.parseFloat(jsonObject.getString("currentbal"));
                                    MainActivity.showUpdatedBal(activity);
                                    CommanFunctions.saveGamePrefAll(activity, CommanVar.gamePreferenceName, "user_trno", jsonObject.getString("tableTransno").split("-")[0]);
                                    CommanFunctions.saveGamePrefAll(activity, CommanVar.gamePreferenceName, "user_tramt", jsonObject.getString("TotalMrp"));
                                    CommanFunctions.showTicketViewDialog(activity, jsonObject.getString("tableTransno"), jsonObject.getString("TotalMrp"), jsonObject.getString("printData"), CommanVar.isoperator);
                                    reset(true);
                                    ((MainActivity) activity).getGamePref();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(jsonString.toString());
                                if (jsonObject.getString("status").equalsIgnoreCase("SUCCESS")) {
                                    CommanFunctions.showTicketViewDialog(activity, jsonObject.getString("transNo"), jsonObject.getString("qty"), "", false);
                                    reset(true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                fab.setEnabled(true);
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                ErrorHandler.checkVolleyError(error, activity);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> sendParam = new HashMap<>();
                hmSaleUrl.putAll(CommanVar.commonParameters);
                sendParam.putAll(hmSaleUrl);

                HashMap<String, String> params = new HashMap<>();
                String item = JWT.JWTEncode(sendParam);
                params.put("paramList", item);
                if (CommanVar.debugFlag) {
                    System.out.println("Bonanza JWT Params" + sendParam);
                }

                return params;
            }
        };
        // Created on first use and reused for later sales; onDestroy stops it.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(activity);
        int socketTimeout = 20000;
        // A 20-second timeout with zero retries, so Volley does not resend a sale after a timeout.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(retryPolicy);
        requestQueue.add(stringRequest);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        getTimer.cancel();
        if (requestQueue != null)
            requestQueue.stop();
    }


    /**
     * Counts down to the draw, showing the remaining time as hh:mm:ss each second. When it ends,
     * it closes the manual series dialog and shows an alert whose OK button loads the bonanza main
     * screen in the host activity.
     */
    private class getTimer extends CountDownTimer {
        final TextView tv_timer;
        long hour = 0, min = 0, sec = 0;
        String minStr = null;
        String secStr = null;
        String houStr = null;

        public getTimer(long current_time, long interval, TextView tv_timer) {
            super(current_time, interval);
            this.tv_timer = tv_timer;


        }

        @Override
        public void onTick(long millisUntilFinished) {

            // For example, 3725000 ms is 3725 s, which is 62 min, so 1 h, 2 min and 5 s, shown as
            // "01:02:05". Hours do not wrap, so 100 or more hours shows three digits.
            sec = millisUntilFinished / 1000;
            min = sec / 60;
            hour = min / 60;
            min = min % 60;
            sec = sec % 60;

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
            // Only the manual series dialog is closed here; the alert appears on top of any other
            // dialog.
            if (dialogManualSeries != null && dialogManualSeries.isShowing()) {
                dialogManualSeries.dismiss();
            }
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle("Draw time Over");
            alert.setMessage("Draw time of " + lottery_name + " is over. Redirecting to home page..");
            alert.setCancelable(false);
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Guest logins run inside MainPlayOnlineActivity and other logins inside
                    // MainActivity, so the cast depends on the login type.
                    if (CommanVar.loginType.equalsIgnoreCase("Guest")) {
                        ((MainPlayOnlineActivity)activity).loadBonanzaMain(new FgmtBonanzaMain());

                    } else {
                       ((MainActivity) activity).loadBonanzaMain(new FgmtBonanzaMain());
                    }
                    dialog.cancel();
                }
            });
            alert.show();
        }
    }

    // Clears the bounce animation of the clicked view once it ends
    class BounceListner implements Animation.AnimationListener {
        final View view;

        BounceListner(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            view.setAnimation(null);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    // Animation effect on Show
    private class ShowAnimListner implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            // One showAnim object is reused for every button; the button at position animCount
            // becomes visible as its turn starts.
            selectedButtonList.get(animCount - 1).setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Each end starts the same animation on the next button and moves animCount forward
            // until the list is done. With 3 buttons: button 0 ends, animCount goes 1 to 2; button
            // 1 ends, 2 to 3; button 2 ends with animCount 3 at the size, so it resets to 1.
            if (animCount >= selectedButtonList.size()) {
                animCount = 1;
                return;
            }
            selectedButtonList.get(animCount - 1).clearAnimation();
            selectedButtonList.get(animCount).startAnimation(showAnim);
            animCount++;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    // Animation effect on Hide
    private class HideAnimListner implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            // Mirrors the show chain: the button at position animCount is hidden as its hide
            // animation starts.
            selectedButtonList.get(animCount - 1).setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The same stepping as the show chain, so the buttons disappear one at a time in list
            // order and animCount returns to 1 at the end.
            if (animCount >= selectedButtonList.size()) {
                animCount = 1;
                return;
            }
            selectedButtonList.get(animCount - 1).clearAnimation();
            selectedButtonList.get(animCount).startAnimation(hideAnim);
            animCount++;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }


    /**
     * A damped cosine, 1 - e^(-t / 0.2) * cos(20t): it starts at 0 and quickly settles near 1. At
     * t = 1 the value is about 1 - 0.0067 * 0.41, roughly 0.997, so the bounce has almost died out
     * by the end.
     */
    class MyBounceInterpolator implements Interpolator {
        private final double mAmplitude;
        private final double mFrequency;

        MyBounceInterpolator() {
            mAmplitude = 0.2;
            mFrequency = 20;
        }

        @Override
        public float getInterpolation(float time) {
            return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) * Math.cos(mFrequency * time) + 1);
        }
    }
}
