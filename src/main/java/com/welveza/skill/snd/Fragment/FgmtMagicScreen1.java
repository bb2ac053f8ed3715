/*
 * Builds a four-slot digit pick screen. The user fills up to ten slots through a picker dialog and
 * picks a repeat option from three radio groups, then a background task turns the distinct digits
 * into entry strings, shows them and prices them from the active lottery's mrp. A lucky pick
 * dialog instead draws random entries from all digits 0 to 9 and presses the buy button itself.
 * Buying writes the entries and quantity into a shared parameter map, may ask for confirmation or
 * refuse on balance, checks connectivity and location, then posts the JWT-encoded map with Volley
 * and shows the ticket on success. The selected digits, entry list, repeat value and parameter map
 * are fields shared by all these steps, and reset() puts them back to their starting values.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.Common.ClickableFragment;
import com.welveza.skill.snd.Common.Combination;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JNIClass;
import com.welveza.skill.snd.Common.JWT;
import com.welveza.skill.snd.Connection.ConnectionDetector;
import com.welveza.skill.snd.resultpanel.ActivityAdvanceDraw;
import com.welveza.skill.snd.resultpanel.MainActivity;
import com.welveza.skill.snd.resultpanel.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the ten slots and the buttons, and as the checked-change
 * listener for all three repeat radio groups, so onClick and onCheckedChanged dispatch on view
 * ids.
 */
public class FgmtMagicScreen1  extends Fragment implements ClickableFragment, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private View view;
    private Button advanceDraw, btn_CurrentDraw, btn_reset;
    private Activity activity;
    /**
     * Paired with result code 222 in onActivityResult to recognise a return from the advance draw
     * screen.
     */
    private final int REQUEST_CODE = 21;
    private TextView tv_no1, tv_no2, tv_no3, tv_no4, tv_no5, tv_no6, tv_no7, tv_no8, tv_no9, tv_no10;
    /**
     * Maps each slot TextView id to the digit string shown in it; its size counts filled slots,
     * and the picker keeps its values distinct.
     */
    private HashMap<Integer, String> selectedNoMap;
    private RadioGroup rg1, rg2, rg3;
    /**
     * isdialogActive blocks a second digit picker while one is open; isChecking stops the
     * clearCheck calls inside onCheckedChanged from re-entering it.
     */
    private Boolean isdialogActive = false, isChecking = false;
    /**
     * Values 0 to 4 come from rb_0 to rb_4; 10 comes from rb_all and makes the background task
     * merge the results for 0 through 4.
     */
    private int repeatValue = 0;
    private TextView txt_number_combinations;
    private Dialog dialog, dialogLuckyPick;
    private TextView tv_totalQty, tv_totalMrp;
    private EditText et_qty;
    /**
     * Sale request parameters, rewritten by generateSaleUrl before each sale and read by getParams
     * when Volley builds the body; each sale overwrites the same keys.
     */
    private HashMap<String, String> hmSaleUrl;
    private ProgressDialog progressDialog;
    /**
     * Entries to buy, filled either by the background task or by a lucky pick; its size drives the
     * totals and the totalqty parameter.
     */
    private ArrayList<String> permutationListFinal;
    /**
     * Lucky pick count, set by the lucky pick dialog's quantity watcher and zeroed by reset.
     */
    private Integer lp_quantity;
    /**
     * Sent as the series parameter; reset sets Multi Series, and the lucky pick dialog sets Any
     * Series when its same-series button is checked.
     */
    private String seriesOption;
    private CheckBox checkbox_lp;
    private Button btn_buy;

    public FgmtMagicScreen1(){
        // HashMap's copy constructor copies the mappings, so later puts into hmSaleUrl leave
        // CommanVar.commonParameters untouched.
        hmSaleUrl = new HashMap<>(CommanVar.commonParameters);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_magic_screen1, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views and collections must be bound first, because everything below, including reset,
        // uses them.
        getControlIds();
        /**
         * check users role for operator or player
         * Operator : advance draw is visible
         * Player: advance draw is hidden
         */
        if(!CommanVar.isoperator ) {
            // INVISIBLE rather than GONE keeps the layout space of the hidden operator controls
            // for players.
            advanceDraw.setVisibility(View.INVISIBLE);
            btn_CurrentDraw.setVisibility(View.INVISIBLE);
            checkbox_lp.setVisibility(View.INVISIBLE);
        }

        tv_no1.setOnClickListener(this);
        tv_no2.setOnClickListener(this);
        tv_no3.setOnClickListener(this);
        tv_no4.setOnClickListener(this);
        tv_no5.setOnClickListener(this);
        tv_no6.setOnClickListener(this);
        tv_no7.setOnClickListener(this);
        tv_no8.setOnClickListener(this);
        tv_no9.setOnClickListener(this);
        tv_no10.setOnClickListener(this);
        advanceDraw.setOnClickListener(this);
        btn_CurrentDraw.setOnClickListener(this);
        btn_reset.setOnClickListener(this);
        btn_buy.setOnClickListener(this);
        rg1.setOnCheckedChangeListener(this);
        rg2.setOnCheckedChangeListener(this);
        rg3.setOnCheckedChangeListener(this);
        // Setting the text after the watcher is attached makes the watcher fire once, so the
        // totals are computed for a quantity of 1.
        et_qty.addTextChangedListener(new TextChangeQtyListner());
        et_qty.setText("1");

        //Lucky Pick checkbox listener
        checkbox_lp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            // Any change of the box, on or off, clears the screen first; only checking it opens
            // the lucky pick dialog. Unchecking it from the dialog's cancel button or after a
            // successful sale therefore resets again.
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                reset();
                if (buttonView.isChecked()) {

                    luckyPickOperation();
                }
            }});
        //long click on advance draw
        advanceDraw.setOnLongClickListener(new View.OnLongClickListener(){

            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so releasing it does not also deliver a
                // normal click that would open the advance draw screen.
                CommanFunctions.getViewDrawTime(CommanVar.drawTimeListAdvDraw,activity);
                return true;
            }
        });
        // Reset runs before the spot labels are set, so the screen starts with empty slots and
        // repeat option rb_0.
        reset();
        setSpotPrize(FgmtMagicMain.lotteryPrizeSpot);
    }

    private void getControlIds() {
        // The map and the entry list are created here, so this method must run before reset or any
        // listener touches them.
        selectedNoMap = new HashMap<>();
        tv_no1 = (TextView) view.findViewById(R.id.tv_no1);
        tv_no2 = (TextView) view.findViewById(R.id.tv_no2);
        tv_no3 = (TextView) view.findViewById(R.id.tv_no3);
        tv_no4 = (TextView) view.findViewById(R.id.tv_no4);
        tv_no5 = (TextView) view.findViewById(R.id.tv_no5);
        tv_no6 = (TextView) view.findViewById(R.id.tv_no6);
        tv_no7 = (TextView) view.findViewById(R.id.tv_no7);
        tv_no8 = (TextView) view.findViewById(R.id.tv_no8);
        tv_no9 = (TextView) view.findViewById(R.id.tv_no9);
        tv_no10 = (TextView) view.findViewById(R.id.tv_no10);
        txt_number_combinations = (TextView) view.findViewById(R.id.txt_number_cobinations);
        btn_reset = (Button) view.findViewById(R.id.btn_reset);
        rg1 = (RadioGroup) view.findViewById(R.id.rg1);
        rg2 = (RadioGroup) view.findViewById(R.id.rg2);
        rg3 = (RadioGroup) view.findViewById(R.id.rg3);
        tv_totalQty = (TextView) view.findViewById(R.id.tv_total_qty);
        tv_totalMrp = (TextView) view.findViewById(R.id.tv_total_mrp);
        et_qty = (EditText) view.findViewById(R.id.et_qty);
        advanceDraw = (Button) view.findViewById(R.id.btn_advancdraw);
        btn_CurrentDraw = (Button) view.findViewById(R.id.btn_CurrentDraw);
        btn_buy = (Button) view.findViewById(R.id.btn_buy);
        permutationListFinal = new ArrayList<>();
        checkbox_lp = (CheckBox) view.findViewById(R.id.checkbox_lp);
    }


    /**
     * Labels the five spot radio buttons rb_0 to rb_4, found by resource name, with the prize
     * values from a JSON array string.
     */
    private void setSpotPrize(String prizeJson){
        try{
            JSONArray jsonArray = new JSONArray(prizeJson);
            // Reads exactly the first five array entries. Example: entry 0 labels rb_0 as Spot1
            // followed by the currency string and the value. A shorter array throws JSONException
            // at the missing index, leaving the later buttons with their layout text.
            for(int i=0 ; i<5 ; i++) {
                int prizeId = activity.getResources().getIdentifier("rb_" + i, "id", activity.getPackageName());
                RadioButton temp = (RadioButton) view.findViewById(prizeId);
                temp.setText("Spot" + (i + 1) + " (" + activity.getResources().getString(R.string.Rs) + jsonArray.get(i) +")");
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            e.printStackTrace();
        }

    }

    /**
     * Opens a non-cancelable dialog where the lucky pick count and series are chosen. Its local
     * et_qty shadows the fragment's field, and its watcher writes both the dialog's price and the
     * screen's total view.
     */
    public void luckyPickOperation() {
        LayoutInflater inflter = getActivity().getLayoutInflater();
        View dialogView = inflter.inflate(R.layout.keno_dialog_lucky_pick, null);
        dialogLuckyPick = new Dialog(getActivity());
        dialogLuckyPick.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogLuckyPick.setContentView(dialogView);
        dialogLuckyPick.show();
        dialogLuckyPick.setCancelable(false);

        Button btn_cancel = (Button) dialogView.findViewById(R.id.btn_lp_cancel);
        Button btn_done = (Button) dialogView.findViewById(R.id.btn_lp_ok);
        btn_done.setText(activity.getResources().getString(R.string.txt_buy));
        EditText et_qty = (EditText) dialogView.findViewById(R.id.et_lp_qty);
        TextView tv_mrp = (TextView) dialogView.findViewById(R.id.tv_lp_mrp);
        RadioButton rb_Clp = (RadioButton)dialogView.findViewById(R.id.rb_clp);
        RadioButton rb_Dlp = (RadioButton) dialogView.findViewById(R.id.rb_dlp);
        rb_Clp.setText(activity.getResources().getString(R.string.txt_same_series));
        rb_Dlp.setText(activity.getResources().getString(R.string.txt_diffrent_series));
        /**
         * Listener on Cancel button is listener  which will dismiss dialog
         */
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unchecking the box fires its listener, which resets the screen.
                dialogLuckyPick.dismiss();
                checkbox_lp.setChecked(false);
            }
        });

        /**
         * Listener on OK button will calculate quantity and will proceed
         * for purchase ticket
         */
        btn_done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog text must parse to at least 1; the watcher below has already copied
                // the same number into lp_quantity, which is what sizes the pick.
                if (!et_qty.getText().toString().isEmpty() && Integer.parseInt(et_qty.getText().toString()) >= 1) {
                    // The picks are generated on the UI thread between showing and dismissing this
                    // progress dialog.
                    progressDialog = CommanFunctions.getProgressDialog(activity,R.layout.custom_dialog);
                    permutationListFinal = getLuckyPickCombinations(lp_quantity);
                    if(progressDialog.isShowing())
                        progressDialog.dismiss();
                    if(rb_Clp.isChecked()){
                        seriesOption = "Any Series";
                    }else{
                        seriesOption = "Multi Series";
                    }
                    // Reuses the buy button's handler; with the box checked, generateSaleUrl skips
                    // quantity parsing and sends each entry with quantity 1.
                    btn_buy.performClick();
                } else {
                    CommanFunctions.showDialog("Invalid quantity entered",activity,"Message",false);
                }
            }
        });
        // Price per entry for the current lottery; a value that is not a number leaves 0.0, so the
        // prices show 0.00.
        Double finalAmountMrp = 0.0;
        try {
            finalAmountMrp = Double.parseDouble(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("mrp"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // A final copy is needed so the anonymous watcher can read the price.
        final double finalAmountMrp1 = finalAmountMrp;
        et_qty.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field counts as 0. Example: mrp 10.0 and text 3 give lp_quantity 3 and
                // 30.00 in both price views.
                int qty = 0;
                try {
                    if (!s.toString().isEmpty()) {
                        qty = Integer.parseInt(s.toString());
                    }
                    lp_quantity = qty;
                    tv_mrp.setText(String.format(Locale.US, "%.2f", finalAmountMrp1 * qty));
                    tv_totalMrp.setText(String.format(Locale.US, "%.2f", finalAmountMrp1 * qty));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
        // Fires the watcher so lp_quantity becomes 1 and both prices show one entry.
        et_qty.setText("1");
    }

    /**
     * Builds every entry from the digits 0 to 9 with getAllCombinations, then draws random indexes
     * until quant distinct entries are collected. The second loop condition ends the loop when
     * quant is larger than the whole list; a quant of 0 returns an empty list.
     */
    private ArrayList<String> getLuckyPickCombinations(int quant) {

        Combination combinationObj = new Combination();
        ArrayList<Integer> list = new ArrayList<>();
        ArrayList<String> permutationList;
        ArrayList<String> permutationNumberList = new ArrayList();
        int count = 0;

        list.add(0);
        list.add(1);
        list.add(2);
        list.add(3);
        list.add(4);
        list.add(5);
        list.add(6);
        list.add(7);
        list.add(8);
        list.add(9);

        permutationList = getAllCombinations(list, combinationObj);
        Random rand = new Random();
        // A draw that hits an entry already taken does not count, so the number of draws can
        // exceed quant.
        while (count < quant && count < permutationList.size()) {
            int randomNum = rand.nextInt(permutationList.size());
            if (!permutationNumberList.contains(permutationList.get(randomNum))) {
                permutationNumberList.add(permutationList.get(randomNum));
                count++;
            }
        }
        return permutationNumberList;
    }

    /**
     * This method is used to get the combinations on the basis user selected numbers and repeat value
     * It executes asynchronously
     */
    private void getPermutationsAndShow() {
        txt_number_combinations.setText("");
        // Fewer than four filled slots means no entries: the list is emptied and the totals drop
        // to zero without starting the task.
        if (selectedNoMap.size() < 4) {
            permutationListFinal.clear();
            updateTotalRs();
            return;
        }
        ArrayList<Integer> intNumList = new ArrayList<>();

        // The digit strings are parsed back to integers, with duplicates skipped, to form the
        // task's input list.
        for (Map.Entry m : selectedNoMap.entrySet()) {
            if (!intNumList.contains(Integer.parseInt(m.getValue().toString()))) {
                intNumList.add(Integer.parseInt(m.getValue().toString()));
            }
        }
        // The task replaces permutationListFinal only when it finishes; until then the old list
        // stays in place.
        new getPermutation().execute(intNumList);
    }

    /**
     * This onclick listener is created upon clicking on number buttons.Upon clicking  on a particular
     * number button it will alloew user to select number
     *
     * @param buttonClicked It is clicked textview on which user interact by clicking
     */
    private void createNumberSeletionDialog(final TextView buttonClicked) {

        // Stops a second picker from a quick second tap; the cancel, clear and digit buttons and
        // reset all clear the flag.
        if (isdialogActive) {
            return;
        }
        isdialogActive = true;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.layout_magic_number_selection, null);
        Button btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        Button btn_clear = (Button) dialogView.findViewById(R.id.btn_clear);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isdialogActive = false;
                dialog.dismiss();
            }
        });
        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isdialogActive = false;
                buttonClicked.setText("");
                // Removing by view id empties this slot only; the entries are then recomputed from
                // the slots that remain.
                selectedNoMap.remove(buttonClicked.getId());
                getPermutationsAndShow();
                dialog.dismiss();
            }
        });

        ((TextView) dialogView.findViewById(R.id.tv_heading)).setText(getResources().getString(R.string.txt_select_no));
        GridLayout gridLayout = (GridLayout) dialogView.findViewById(R.id.gridLayout);
        gridLayout.setColumnCount(5);
        // Snapshot of the digits used in any slot, taken once when the dialog opens.
        final ArrayList<String> selectedValues = new ArrayList<>(selectedNoMap.values());
        for (int i = 0; i <= 9; i++) {
            Button btn = (Button) activity.getLayoutInflater().inflate(R.layout.layout_roundview_number, gridLayout, false);
            String value = String.valueOf(i);
            btn.setText(value);
            // The slot's own digit gets the red glossy circle; digits used by other slots keep the
            // green circle but get red text. Example: with slots holding 3 and 7, opening the 3
            // slot marks 3 with the red circle and colours 7's text red.
            if (value.equalsIgnoreCase(selectedNoMap.get(buttonClicked.getId())))
                btn.setBackgroundResource(R.drawable.ic_red_glossy_circle);
            else {
                btn.setBackgroundResource(R.drawable.ic_green_circle);
                if (selectedValues.contains(value))
                    btn.setTextColor(ContextCompat.getColor(activity, R.color.colorRed));
            }

            gridLayout.addView(btn);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String selectedVaue = ((Button) v).getText().toString();
                    // Any digit already in the map is refused, the one this slot holds included,
                    // and the dialog stays open.
                    if (new ArrayList<>(selectedNoMap.values()).contains(selectedVaue.trim())) {
                        CommanFunctions.showDialog("Repeated numbers are not allowed.", activity, "Message", false);
                        return;
                    }
                    isdialogActive = false;
                    buttonClicked.setText(selectedVaue);
                    // Putting by slot id overwrites this slot's previous digit, so each slot holds
                    // one value.
                    selectedNoMap.put(buttonClicked.getId(), selectedVaue);
                    getPermutationsAndShow();
                    dialog.dismiss();
                }
            });
        }
        dialog.setContentView(dialogView);
        dialog.show();

    }

    @Override
    public void onPageSelectFragmentlode(Activity activity, String str) {

        // The match ignores case, so RESET in any case clears the screen.
        if (str.equalsIgnoreCase("RESET")) {
            reset();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_no1:
                createNumberSeletionDialog((TextView) v);
                break;
            case R.id.tv_no2:
                createNumberSeletionDialog((TextView) v);
                break;
            case R.id.tv_no3:
                createNumberSeletionDialog((TextView) v);
                break;
            case R.id.tv_no4:
                createNumberSeletionDialog((TextView) v);
                break;
            case R.id.tv_no5:
                createNumberSeletionDialog((TextView) v);
                break;
            case R.id.tv_no6:
                createNumberSeletionDialog((TextView) v);
                break;
            case R.id.tv_no7:
                createNumberSeletionDialog((TextView) v);
                break;
            case R.id.tv_no8:
                createNumberSeletionDialog((TextView) v);
                break;
            case R.id.tv_no9:
                createNumberSeletionDialog((TextView) v);
                break;
            case R.id.tv_no10:
                createNumberSeletionDialog((TextView) v);
                break;
            case R.id.btn_advancdraw:
                // Opens the advance draw screen with the device date; the choice comes back
                // through onActivityResult under REQUEST_CODE.
                Intent intent = new Intent(activity, ActivityAdvanceDraw.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("DRAW_DATE", DateTimeFormat.getDeviceDate());
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case R.id.btn_reset:
                reset();
                break;
            case R.id.btn_CurrentDraw:
                reset();
                // After the screen is cleared, the helper restores both draw buttons.
                CommanFunctions.resetAdvanceDraw(advanceDraw,btn_CurrentDraw,activity);
                break;
            case R.id.btn_buy:
                // The button stays disabled until an outcome re-enables it: each error branch
                // here, the confirmation's NO, a failed connectivity or location check, or the
                // server's answer.
                btn_buy.setEnabled(false);
                // 0 means buy now, 1 no entries, 2 confirmation needed, 3 balance too low, 4
                // invalid quantity.
                int result = generateSaleUrl();
                if (result == 1) {
                    CommanFunctions.showDialog("Please select atleast one number",activity,"Message",false);
                    btn_buy.setEnabled(true);
                }else if(result == 2) {
                    // Result 2 keeps the button disabled while the confirmation dialog is open;
                    // the confirmation amount fills both placeholders of the message.
                    showConfirmMsg(getResources().getString(R.string.txt_ticketpurchase_confirmation,String.valueOf(CommanVar.ticketPurchaseConfirmationAmt),String.valueOf(CommanVar.ticketPurchaseConfirmationAmt)),activity);
                } else if(result == 3){
                    CommanFunctions.showDialog("Sorry! Insufficient balance to make this transaction",activity,"Message",false);
                    btn_buy.setEnabled(true);
                } else if(result == 4){
                    et_qty.setError("Please enter a valid qty");
                    et_qty.requestFocus();
                    btn_buy.setEnabled(true);
                } else if(result == 0){
                    purchaseticket();
                }
        }
    }

    @Override
    public void onClick(View v, Activity activity) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

        // The three groups act as one choice: a check in one group clears the other two.
        // clearCheck reports a change with id -1 to this same listener, and isChecking makes those
        // nested calls do nothing so they do not overwrite repeatValue with the default 0.
        switch (group.getId()) {
            case R.id.rg1:
                if (!isChecking) {
                    isChecking = true;
                    setRepeatValue(checkedId);
                    rg2.clearCheck();
                    rg3.clearCheck();
                    isChecking = false;
                }
                break;
            case R.id.rg2:
                if (!isChecking) {
                    isChecking = true;
                    setRepeatValue(checkedId);
                    rg1.clearCheck();
                    rg3.clearCheck();
                    isChecking = false;
                }
                break;
            case R.id.rg3:
                if (!isChecking) {
                    isChecking = true;
                    setRepeatValue(checkedId);
                    rg1.clearCheck();
                    rg2.clearCheck();
                    isChecking = false;
                }
                break;
        }
    }

    /**
     * Set the repeat value On basis of user selection .This is called on every radio button selection
     */
    private void setRepeatValue(int checkedId) {
        // Example: rb_all gives 10, which makes the task use getAllCombinations; any other id,
        // such as the -1 sent by clearCheck, gives 0. Each call starts the entry computation
        // again.
        switch (checkedId) {
            case R.id.rb_0:
                repeatValue = 0;
                break;

            case R.id.rb_1:
                repeatValue = 1;
                break;

            case R.id.rb_2:
                repeatValue = 2;
                break;

            case R.id.rb_3:
                repeatValue = 3;
                break;

            case R.id.rb_4:
                repeatValue = 4;
                break;

            case R.id.rb_all:
                repeatValue = 10;
                break;

            default:
                repeatValue = 0;
                break;
        }
        getPermutationsAndShow();
    }

    /**
     * This is the reset function used to reset whole view.Including all , user selected numbers,
     * repeat value and other parameters .
     */
    private void reset() {
        // The map and list are cleared before et_qty is set to 1, so its watcher prices an empty
        // list at 0.00. Checking rb_0 near the end fires onCheckedChanged when rb_0 was not
        // already checked, which clears the other groups and recomputes from the now empty map.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        isdialogActive = false;
        repeatValue = 0;
        selectedNoMap.clear();
        permutationListFinal.clear();
        et_qty.setText("1");
        updateTotalRs();
        txt_number_combinations.setText("");
        // The lucky pick state goes back to Multi Series and a count of 0.
        seriesOption = "Multi Series";
        lp_quantity = 0;
        // Slots tv_no1 to tv_no10 are found by resource name; a failed lookup for one slot is
        // printed and the loop continues with the next.
        for (int i = 1; i < 11; i++) {
            try {
                int id = activity.getResources().getIdentifier("tv_no" + i, "id", activity.getPackageName());
                ((TextView) view.findViewById(id)).setText("");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        ((RadioButton) view.findViewById(R.id.rb_0)).setChecked(true);
        // The helper restores the advance draw and current draw buttons, as the current draw
        // button does.
        CommanFunctions.resetAdvanceDraw(advanceDraw,btn_CurrentDraw,activity);

    }

    /**
     * Recomputes the totals after every edit of the quantity field, including the setText calls in
     * onActivityCreated and reset.
     */
    private class TextChangeQtyListner implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

                updateTotalRs();

        }
    }

    /**
     * Shows a non-cancelable progress dialog, computes the entries off the UI thread from the
     * digit list, then replaces permutationListFinal and the shown text back on the UI thread.
     */
    private class getPermutation extends AsyncTask<ArrayList<Integer>, Void, ArrayList<String>> {

        private Combination combinationObj;
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {

            dialog = new ProgressDialog(activity);
            combinationObj = new Combination();
            dialog.setMessage("Generating permutations ..");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected ArrayList<String> doInBackground(ArrayList<Integer>... params) {
            // repeatValue is read when the background work runs, not when the task was started.
            if(repeatValue ==10 ) {
                return getAllCombinations(params[0],combinationObj);
            }
            // Any other repeat value calls getCombination once with that value.
            return combinationObj.getCombination(params[0], 4, repeatValue, false);
        }

        @Override
        protected void onPostExecute(ArrayList<String> resultList) {

            if (dialog != null && dialog.isShowing())
                dialog.dismiss();

            // The list is cleared even for a null or empty result, which leaves no entries and
            // zero totals.
            permutationListFinal.clear();
            if (resultList!=null && !resultList.isEmpty()) {

                permutationListFinal.addAll(resultList);
                // List.toString wraps the entries in brackets with comma and space between them;
                // removing the first and last characters turns entries a and b into the text a, b.
                String dataString = resultList.toString();
                dataString = dataString.substring(1, dataString.length() - 1);
                txt_number_combinations.setText(dataString);
            }
            // Totals are recomputed from the new list in every case.
            updateTotalRs();

        }
    }


    /**
     * Get all combinations for repeat values 0 to 4, sorted.
     */
    private ArrayList<String> getAllCombinations(ArrayList<Integer> temp,
                                                 Combination combinationObj) {
        // Runs getCombination once for each repeat argument from 0 to 4 on the same digits and
        // merges the lists. The merged list is then sorted as strings, so entries come out in
        // lexicographic order rather than grouped by repeat argument.
        ArrayList<String> permutationListFinal1 = new ArrayList();
        ArrayList<String> permutationlist;
        for (int i = 0; i < 5; i++) {
            permutationlist = combinationObj.getCombination(temp, 4, i, false);
            if (permutationlist.size() >= 1) {
                permutationListFinal1.addAll(permutationlist);
            }
        }
        if (permutationListFinal1.size() > 1) {
            Collections.sort(permutationListFinal1);
        }

        return permutationListFinal1;
    }


    /**
     * This method is used to update the total quatity and total amount that has to be paid for purchase
     */
    private void updateTotalRs() {

        // The amount is quantity times mrp, where quantity is the entry count, multiplied by the
        // quantity field when it is not blank.
        double finalAmountMrp = 0;
        try {
            finalAmountMrp = Double.parseDouble(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("mrp"));
            int qty = permutationListFinal.size();
            if(!et_qty.getText().toString().trim().isEmpty()) {
                qty = qty * Integer.parseInt(et_qty.getText().toString());
            }
            double total = 0;
            // With advance draws chosen, each lottery code in the comma list adds its own mrp.
            // Example: 4 entries, quantity 2, and two codes priced 10 and 20 give 8 x 10 + 8 x 20
            // = 240.00. String.split drops a trailing empty piece, so a trailing comma adds
            // nothing.
            if(!ActivityAdvanceDraw.getAdvanceDrTimeList().isEmpty()) {
                String[] lotArry = ActivityAdvanceDraw.getAdvanceLotList().split(",");
                for(int i=0;i<lotArry.length;i++){
                    total += qty * Double.parseDouble(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(lotArry[i].toString()).get("mrp"));
                }
            }else{
                // Without advance draws, 4 entries with quantity 2 and mrp 10 give 80.00.
                total  = total + qty * finalAmountMrp;
            }

            // The quantity view shows only the entry count, not the count multiplied by the
            // quantity field.
            tv_totalQty.setText(String.valueOf(permutationListFinal.size()));
            tv_totalMrp.setText(String.format(Locale.ENGLISH, "%.2f", total));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the sale request parameters.
     * @return 0 to purchase, 1 if no number is selected, 2 if a purchase confirmation is needed,
     * 3 if the balance is insufficient, 4 if the quantity is invalid
     */
    private int generateSaleUrl(){
        // Starts as the entry count and is sent as the totalqty parameter.
        int drawPermuuatationLength = permutationListFinal.size();
        int perQty = 1,status=0;
        String advDraw = "";
        String advLotCode = CommanVar.currentLtryCode;
        // The draw time is read from the current lottery before any validation.
        String drawtime= CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("drawtime");
        if(drawPermuuatationLength < 1){
            return 1;
        }
        //while purchasing lucky pick tickets
        if(checkbox_lp.isChecked()){
            // Lucky pick sends each entry with quantity 1 and skips the quantity field and the
            // advance draw lists, so lotcode stays the current lottery and drawtimelist stays
            // empty.
            perQty = 1;
        }
        else {
            if (et_qty.getText().toString().trim().isEmpty()) {
                return 4;
            }
            try {
                perQty = Integer.parseInt(et_qty.getText().toString());
            } catch (NumberFormatException e) {

                e.printStackTrace();
                return 4;
            }
            if (perQty < 1) {
                return 4;
            } else {
                // Example: 6 entries with quantity 3 give totalqty 18.
                drawPermuuatationLength = drawPermuuatationLength * perQty;

                if(drawPermuuatationLength < 1)
                    return 1;
                //checking advance draw
                if(!ActivityAdvanceDraw.getAdvanceDrTimeList().isEmpty()) {
                    // Both advance lists are sent with their final character removed.
                    advDraw = ActivityAdvanceDraw.getAdvanceDrTimeList().substring(0, ActivityAdvanceDraw.getAdvanceDrTimeList().length()-1);
                    advLotCode = ActivityAdvanceDraw.getAdvanceLotList().substring(0,ActivityAdvanceDraw.getAdvanceLotList().length()-1);
                }
                // Status 1 is provisional; the loop below clears it as soon as one entry is
                // non-empty.
                status = 1;
            }
        }

        JSONObject jsonelement = new JSONObject();
        for (String number : permutationListFinal) {
            try {
                // Each non-empty entry becomes a key mapped to perQty; equal entry strings land on
                // one key because JSON object keys are unique.
                if(!number.isEmpty() && !number.equals("")) {
                    jsonelement.put(number, perQty);
                    status = 0;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The parameters are written even when the method then returns 1.
        hmSaleUrl.put("numberjson", jsonelement.toString());
        hmSaleUrl.put("param1", CommanVar.retailercode);
        hmSaleUrl.put("param2", CommanVar.customercode);
        hmSaleUrl.put("option", "1");
        hmSaleUrl.put("agentcode", CommanVar.retailercode);
        hmSaleUrl.put("transAmt", tv_totalMrp.getText().toString());
        hmSaleUrl.put("totalqty", String.valueOf(drawPermuuatationLength));
        hmSaleUrl.put("lotcode", advLotCode);
        hmSaleUrl.put("drawtimelist", advDraw);
        hmSaleUrl.put("mrp", CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("mrp"));
        hmSaleUrl.put("drawdate", DateTimeFormat.format_yyyymmdd(FgmtMagicMain.drawdate));
        hmSaleUrl.put("drawtime", drawtime);
        hmSaleUrl.put("param7", CommanVar.sessionid);
        hmSaleUrl.put("param8", CommanVar.loginName);
        hmSaleUrl.put("userType", CommanVar.loginType);
        hmSaleUrl.put("series", seriesOption);
        String devicename = CommanVar.retailercode+CommanVar.customercode;
        // The value returned by JNIClass.runJni for the retailer code joined with the customer
        // code is sent as param51.
        String jData = JNIClass.runJni(devicename);
        hmSaleUrl.put("param51",jData);
        // Reached only on the quantity path when every entry was empty.
        if(status==1) {
            return 1;
        }
        Double totalAmount = 0.0;
        try {
            // The amount is read back from the total view, the same text sent as transAmt; text
            // that does not parse counts as 0.0.
            totalAmount = Double.parseDouble(tv_totalMrp.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The confirmation check compares whole rupees. Example: 99.50 counts as 99. Both checks
        // apply only to operators. The balance check runs second, so status 3 overrides status 2.
        if (totalAmount.intValue() >= CommanVar.ticketPurchaseConfirmationAmt && CommanVar.isoperator)
            status = 2;
        if (totalAmount > CommanFunctions.getAvalBal().floatValue() && CommanVar.isoperator)
            status = 3;
        return status;
    }

    /**
     * Non-cancelable yes/no dialog. YES calls purchaseticket with the parameters generateSaleUrl
     * already stored; NO only re-enables the buy button.
     */
    private void showConfirmMsg(String str, Activity activity){
        final Dialog dialog = new Dialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_dialog);
        ((TextView) dialog.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.txt_Purchase_Confirmation));
        ((TextView) dialog.findViewById(R.id.tv_content)).setText(str);
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        btn_ok.setText(getResources().getString(R.string.txt_YES));
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                purchaseticket();
            }
        });
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btn_cancel.setText(getResources().getString(R.string.txt_NO));
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                btn_buy.setEnabled(true);
            }
        });
        dialog.show();
    }

    /**
     * Method to check any errors related to purchase of ticket.
     */
    private void purchaseticket() {
        // Two checks run before the request, and each failure re-enables the buy button.
        boolean isNetConnected = new ConnectionDetector(activity).isConnectingToInternet();
        if (!isNetConnected) {
            CommanFunctions.showDialog("Please check internet connectivity",activity,"Message",false);
            btn_buy.setEnabled(true);
            return;
        }
        if(!CommanFunctions.checkUserLocation(activity)){
            btn_buy.setEnabled(true);
            return;
        }
        buyRequest();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only this result code together with REQUEST_CODE updates the buttons; other results
        // leave them as they are.
        if (resultCode == 222 && requestCode == REQUEST_CODE) {
            // A non-blank lot list marks the advance draw button as selected and enables the
            // current draw button; otherwise both go back to their default look. The totals are
            // then recomputed with the per-lottery prices.
            if (!ActivityAdvanceDraw.getAdvanceLotList().trim().isEmpty()) {
                advanceDraw.setText(getResources().getString(R.string.str_advance_draw_selected));
                advanceDraw.setBackgroundResource(R.drawable.login_rounded_filled_redgrd);
                btn_CurrentDraw.setEnabled(true);
            } else {
                advanceDraw.setText(getResources().getString(R.string.txt_advanceDraw));
                advanceDraw.setBackgroundResource(R.drawable.dark_blue_gradient);
                btn_CurrentDraw.setEnabled(false);
            }
            updateTotalRs();
        }
    }

    /**
     * Sends the ticket sale request to the server and shows the result.
     */
    private void buyRequest() {

        // The URL joins the connection address, the active game's script path and the sale script
        // name.
        String buyUrl = CommanVar.connectionIP + CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).phpGamepath + "/"+"cpos_ticketsale.php";

        if(CommanVar.debugFlag)
            System.out.println("Magic Url"+buyUrl);
        // Both the success and the error listener close this progress dialog.
        progressDialog = CommanFunctions.getProgressDialog(activity,R.layout.custom_dialog);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, buyUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The button is re-enabled before any checks, so every response path
                        // leaves it usable.
                        btn_buy.setEnabled(true);
                        if (CommanVar.debugFlag)
                            System.out.println("Magic Response "+response);
                        CommanFunctions.closeProgressDialog(progressDialog,activity);
                        // When ErrorHandler reports an error in the raw response, the success
                        // handling below is skipped.
                        if(ErrorHandler.checkResponseError(response,activity,""))
                            return;
                        // Closing the lucky pick dialog and unchecking the box fires the box
                        // listener, which resets the screen.
                        if(dialogLuckyPick !=null && dialogLuckyPick.isShowing()) {
                            dialogLuckyPick.dismiss();
                            checkbox_lp.setChecked(false);
                        }
                        try {
                            // The response is JWT-decoded into JSON text before the status is
                            // read; empty text shows an invalid-data message.
                            String dataJsonDecoded = JWT.toJSON(JWT.JWTDecode(response)).toString();
                            if(dataJsonDecoded == null || dataJsonDecoded.isEmpty()){
                                CommanFunctions.showDialog("Invalid response data from server.",activity,"Message",false);
                                return;
                            }
                            // Players get the transaction number and quantity shown; operators
                            // also get their balance and saved preferences updated.
                            if(!CommanVar.isoperator){
                                try {
                                    JSONObject jObj = new JSONObject(dataJsonDecoded);
                                    String status = jObj.getString("status");
                                    if (status.equalsIgnoreCase("SUCCESS")) {
                                        CommanFunctions.showTicketViewDialog(activity,jObj.getString("transNo"),jObj.getString("qty"),"",false);
                                        reset();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else {
                                try {
                                    JSONObject jObj = new JSONObject(dataJsonDecoded);
                                    String status = jObj.getString("status");
                                    if (status.equalsIgnoreCase("SUCCESS")) {

                                        // An operator's stored credit limit and balance are
                                        // replaced with the server's values before the balance
                                        // display refreshes. A non-numeric value throws
                                        // NumberFormatException and skips everything after it,
                                        // including reset.
                                        CommanVar.crlimit = Float.parseFloat(jObj.getString("creditlimit"));
                                        CommanVar.currentbal = Float.parseFloat(jObj.getString("currentbal"));
                                        MainActivity.showUpdatedBal(activity);
                                        // Only the part before the first hyphen of tableTransno is
                                        // saved. Example: 120-7 stores 120.
                                        CommanFunctions.saveGamePrefAll(activity,CommanVar.gamePreferenceName,"user_trno",jObj.getString("tableTransno").split("-")[0]);
                                        CommanFunctions.saveGamePrefAll(activity,CommanVar.gamePreferenceName,"user_tramt",jObj.getString("TotalMrp"));
                                        CommanFunctions.showTicketViewDialog(activity,jObj.getString("tableTransno"),jObj.getString("TotalMrp"),jObj.getString("printData"),CommanVar.isoperator);
                                        reset();
                                        ((MainActivity) activity).getGamePref();
                                    }

                                } catch (JSONException e) {

                                    e.printStackTrace();

                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        btn_buy.setEnabled(true);
                        CommanFunctions.closeProgressDialog(progressDialog,activity);
                        ErrorHandler.checkVolleyError(error,activity);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Volley calls this when it builds the body, so it reads whatever generateSaleUrl
                // last stored. The map is copied into a fresh map, encoded into one JWT string and
                // sent as the single field paramList.
                Map<String, String> parameters = hmSaleUrl;
                if (CommanVar.debugFlag) {
                    System.out.println("Magic parameters "+parameters);
                }

                Map<String, String> encodedNumbder = new HashMap<>();
                for (Map.Entry<String, String> entry : parameters.entrySet()) {
                    encodedNumbder.put(entry.getKey().toString(), entry.getValue());
                }
                String jParams = JWT.JWTEncode(encodedNumbder);

                Map<String, String> param = new HashMap<>();
                param.put("paramList", jParams);    // encoded parameters
                if (CommanVar.debugFlag)
                    System.out.println("Magic parameters " + jParams);
                return param;
            }
        };
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        // 10 second timeout with zero retries, so Volley does not send a timed-out sale request a
        // second time.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

}
