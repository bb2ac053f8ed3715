/*
 * Lets a user pick numbers from a grid of 50 buttons labelled 00 to 49, expands the picks into
 * every combination of the configured size, prices them and posts them as a ticket sale over
 * Volley. Button taps, lucky-pick generation and the quantity field all rewrite the static
 * combinationList, whose entries look like " 03 17 22X2" (numbers, an X, then the quantity). Each
 * such change ends in calculateTotalQuantity refreshing the count and amount labels. A scrolling
 * dialog lets single quantities be edited in batches of 20 rows, staged in hmTempComboList until
 * confirmed. A sale runs validate, then generateSaleUrl to fill hmSaleUrl, then buyRequest; guest
 * logins first pass through a card dialog whose result code 321 resumes the sale.
 */
package com.welveza.skill.snd.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.Common.ClickableFragment;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.resultpanel.ActivityAdvanceDraw;
import com.welveza.skill.snd.resultpanel.DialogActivtyCashCard;
import com.welveza.skill.snd.resultpanel.MainActivity;
import com.welveza.skill.snd.resultpanel.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Besides being a fragment, the class is called back by its host through ClickableFragment
 * (onPageSelectFragmentlode) and by ScrollViewExt through ScrollViewListener (onScrollChanged),
 * which drives lazy loading of rows in the combination dialog.
 */
public class Fgmt6by50Screen1 extends Fragment implements ClickableFragment ,ScrollViewListener {

    private Activity activity;

    private View mainView;
    /**
     * Count of number buttons; button at index i shows and stands for number i, so valid numbers
     * run from 0 to numOfViews - 1.
     */
    private int numOfViews = 50;
    private GridLayout gridLayout;
    private Button btn_numbers[];
    /**
     * Holds the numbers (not indexes) currently picked, in tap order; findCombination sorts a copy
     * before expanding it.
     */
    private ArrayList<Integer> selectedButtonList = new ArrayList();
    private TextView tv_totalqty , tv_total_rs;
    private TextView tv_screenLbl;
    private EditText et_num_of_qty;
    /**
     * Static, so every instance of this fragment in the process shares one list; each entry is "
     * NN NN ...X<qty>" with a leading space before each number.
     */
    private static ArrayList<String> combinationList = new ArrayList();
    /**
     * number is how many picks form one combination (6 by default); countScroll is how many
     * combination rows the dialog has already rendered, so the next batch starts there.
     */
    private int number = 6, countScroll = 0;
    /**
     * Maps an original combination string to its edited form (same numbers, new quantity) until
     * the dialog's OK button applies it.
     */
    private HashMap<String, String> hmTempComboList;
    private RadioGroup rgb_evenodd;
    private FloatingActionButton fab ;
    /**
     * POST fields for the current sale; rebuilt from scratch by each generateSaleUrl call and read
     * later by the request's getParams.
     */
    private HashMap<String, String> hmSaleUrl = new HashMap<>();
    private ProgressDialog progressDialog, dialog;

    private Button advanceDraw ,btn_CurrentDraw;

    private Button btn_reset, btn_option_more, btn_showCombo;
    private LinearLayout linear_BtnMoreStrip;
    private LinearLayout linear_layout_combo;
    /**
     * Sent to the server as the "opt" field of a sale.
     */
    private int pageIndex = 1;
    private CheckBox checkbox_luckypick;


    public Fgmt6by50Screen1() {

    }

    /**
     * When Android re-creates a fragment it uses the no-argument constructor, so number and
     * pageIndex then fall back to their defaults of 6 and 1.
     */
    @SuppressLint("ValidFragment")
    public Fgmt6by50Screen1(int number, int pageIndex) {
        this.number = number;
        this.pageIndex = pageIndex;


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onClick(View v, Activity act) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.fragment_fgmt6by50_screen1, container, false);


        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getControlRef must run first: it sets activity and allocates btn_numbers, both of which
        // createLayout uses.
        getControlRef();
        createLayout();
        tv_screenLbl = (TextView) getActivity().findViewById(R.id.tv_screenLbl);

        // Tapping the combination strip opens the editable combination dialog, but only when the
        // shared quantity field holds a positive number; returning false leaves the touch
        // unconsumed either way.
        linear_layout_combo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        if (et_num_of_qty.getText().toString().isEmpty() || Integer.parseInt(et_num_of_qty.getText().toString()) <= 0) {
                            Toast.makeText(activity, "Invalid Quantity", Toast.LENGTH_SHORT).show();
                            et_num_of_qty.requestFocus();
                            return false;
                        }
                        // Rendering restarts from row 0 and stale edits from an earlier dialog are
                        // dropped before the new dialog is built.
                        countScroll = 0;
                        hmTempComboList.clear();
                        new ShowComboDialog().execute();
                }
                return false;
            }
        });


        // Any edit of the shared quantity rewrites every combination with the new value, keeping
        // the numbers part; for example " 01 02X1" becomes " 01 02X5" after typing 5.
        et_num_of_qty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copies the list first because combinationList is cleared and refilled inside the
                // loop.
                ArrayList<String> comboList = new ArrayList<>();
                comboList.addAll(combinationList);
                combinationList.clear();
                for (int i = 0; i < comboList.size(); i++) {
                    String[] array = comboList.get(i).split("X");
                    combinationList.add(array[0] + "X" + et_num_of_qty.getText().toString());
                }

                // An empty field leaves entries ending in "X", so the total is blanked instead of
                // parsed.
                if (!et_num_of_qty.getText().toString().isEmpty()) {
                    calculateTotalQuantity();
                } else {
                    tv_total_rs.setText("0");
                }

            }
        });

        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetButtons(true);
            }
        });

        // Puts the cursor after the existing text so typing appends to the default quantity.
        et_num_of_qty.setSelection(et_num_of_qty.getText().toString().length());
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        btn_option_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showmoreoptions();
            }
        });
        // Any change of the even/odd choice first clears picks and combinations (but not the radio
        // state itself), then enables only the matching buttons. An id matching no case, such as
        // -1 after clearCheck, only does the reset.
        rgb_evenodd.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                resetButtons(false);
                switch (checkedId) {
                    case R.id.rb_all:
                        for (int k = 0; k < numOfViews; k++) {
                            btn_numbers[k].setEnabled(true);
                            btn_numbers[k].setBackgroundResource(R.drawable.ic_green_circle);
                        }
                        break;
                    // Index equals the number shown, so "odd" greys out even indexes 0, 2, 4 ...
                    // and leaves 1, 3, 5 ... selectable.
                    case R.id.rb_odd:
                        for (int i = 0; i < numOfViews; i++) {
                            if (i % 2 == 0) {
                                btn_numbers[i].setEnabled(false);
                                btn_numbers[i].setBackgroundResource(R.drawable.ic_grey_circle);

                            }else {
                                btn_numbers[i].setEnabled(true);
                                btn_numbers[i].setBackgroundResource(R.drawable.ic_green_circle);
                            }
                        }
                        break;
                    case R.id.rb_even:
                        // The mirror case: odd indexes are disabled so only 00, 02, 04 ... stay
                        // selectable.
                        for (int j = 0; j < numOfViews; j++) {
                            if (j % 2 == 1) {
                                btn_numbers[j].setEnabled(false);
                                btn_numbers[j].setBackgroundResource(R.drawable.ic_grey_circle);
                            } else {
                                btn_numbers[j].setEnabled(true);
                                btn_numbers[j].setBackgroundResource(R.drawable.ic_green_circle);
                            }
                        }
                        break;

                }

            }
        });

        // validate returns true when something is wrong, so the sale stops here after it has shown
        // its message.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validate()) {
                    return;
                }

                // Guests go to the cash-card dialog first; its result comes back through
                // onActivityResult, where result code 321 calls generateSaleUrl.
                if (CommanVar.loginType.equals("GUEST")) {
                    Intent intent = new Intent(activity, DialogActivtyCashCard.class);
                    intent.putExtra("fragment","6by50Screen1");
                    startActivityForResult(intent,123);
                }
                else {
                    generateSaleUrl();
                }


            }
        });

        // Request code 111 is matched with result code 222 in onActivityResult to refresh the
        // advance-draw button and the total.
        advanceDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ActivityAdvanceDraw.class);
                intent.putExtra("DRAW_DATE", Fgmt6by50main.getDrawdate());
                startActivityForResult(intent, 111);
            }
        });

        advanceDraw.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                CommanFunctions.getViewDrawTime(CommanVar.drawTimeListAdvDraw, activity);
                return true;
            }
        });

        btn_CurrentDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommanFunctions.resetAdvanceDraw(advanceDraw, btn_CurrentDraw, activity);

            }
        });

        checkbox_luckypick.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                luckyPickOperation(isChecked);
            }
        });
    }


    /**
     * Starts by clearing picks and greying and disabling every number button, so manual picks stay
     * blocked while lucky pick is active. Checking opens a quantity dialog; unchecking restores
     * the full grid through resetButtons(true).
     */
    public void luckyPickOperation(boolean isChecked) {
        resetButtons(false);
        for (int i = 0; i < numOfViews; i++) {
            btn_numbers[i].setBackgroundResource(R.drawable.ic_grey_circle);
            btn_numbers[i].setEnabled(false);
        }
        if (isChecked) {
            View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_lucky_pick, null);
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            dialog.show();
            // The dialog can only be left through its two buttons.
            dialog.setCancelable(false);
            final EditText et_lp_qty = (EditText) dialogView.findViewById(R.id.et_lp_qty);
            et_lp_qty.setText("1");
            Button btn_cancel = (Button) dialogView.findViewById(R.id.btn_lp_cancel);
            Button btn_ok = (Button) dialogView.findViewById(R.id.btn_lp_ok);
            final RadioButton rb_lp_same = (RadioButton) dialogView.findViewById(R.id.rb_lp_same);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unchecking the box re-enters this method with false, which resets the
                    // screen.
                    checkbox_luckypick.setChecked(false);
                    dialog.dismiss();
                }
            });

            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (et_lp_qty.getText().toString().isEmpty()) {
                        CommanFunctions.showDialog("Please Enter atleast 1 quantity", activity, getString(R.string.txt_notification), false);
                        return;
                    }
                    // Copies the lucky-pick quantity into the main field before generating; the
                    // field's watcher rewrites only what is already in combinationList, which the
                    // reset above emptied.
                    et_num_of_qty.setText(et_lp_qty.getText().toString());
                    generateRandomNumbers(Integer.parseInt(et_lp_qty.getText().toString()), rb_lp_same.isChecked());
                    dialog.dismiss();
                }
            });
        } else {
            resetButtons(true);
        }
    }

    /**
     * In normal mode it builds quantity independent random combinations, each with quantity 1; in
     * "same" mode it builds one combination and gives it the whole quantity. Results are appended
     * to combinationList, then the list is sorted and the totals are refreshed.
     */
    public void generateRandomNumbers(int quantity, boolean isSame) {
        Random rand = new Random();
        String combination = "";
        int qty = quantity;
        // For example quantity 5 with isSame true draws one combination and later turns it into
        // "...X5" instead of five rows of "X1".
        if (isSame) {
            qty = 1;
        }
        for (int i = 0; i < qty; i++) {
            // This local shadows the field so the field keeps the combination size while the local
            // counts down the picks still needed.
            int number = this.number;
            ArrayList<Integer> temp_number = new ArrayList<Integer>();
            String rand_num = "";
            // Rejection sampling: draws from 0 to numOfViews - 1 and keeps only values not already
            // in this combination, so each row has exactly number distinct values; separate rows
            // are drawn independently and can repeat each other.
            while (number > 0) {
                int randomNos = rand.nextInt(numOfViews);
                boolean isFound = temp_number.contains(randomNos);
                if (!isFound) {
                    temp_number.add(randomNos);
                    number--;
                }
            }


            // Sorting and zero padding give strings in the same form as grid picks; for example
            // draws 41, 7, 23, 2, 19, 30 become " 02 07 19 23 30 41X1".
            Collections.sort(temp_number);
            for (int n = 0; n < temp_number.size(); n++) {
                if (temp_number.get(n) < 10) {
                    rand_num += " 0" + temp_number.get(n);
                }else{
                    rand_num += " " + temp_number.get(n);
                }
            }

            combination = rand_num + "X1";
            combinationList.add(combination);
        }

        // Replaces the single "X1" row with the full quantity; clear() also drops anything
        // appended to the list before this call.
        if(isSame){
            String[] array = combination.split("X");
            combination = array[0]+"X" + quantity;
            combinationList.clear();
            combinationList.add(combination);

        }
        // A plain string sort orders rows numerically because every number is zero padded to two
        // digits.
        Collections.sort(combinationList);
        calculateTotalQuantity();

    }

    /**
     * Returns true when the sale must not proceed, either because there are no combinations or
     * because the quantity field is empty, after showing a notification for the first failing
     * check.
     */
    public boolean validate() {
        if (combinationList.size() <= 0) {
            CommanFunctions.showDialog("Please buy atleast one lottery...", activity, getString(R.string.txt_notification), false);
            return true;
        } else if (et_num_of_qty.getText().toString().isEmpty()) {
            CommanFunctions.showDialog("Please Enter Quantity...", activity, getString(R.string.txt_notification), false);
            return true;
        }

        return false;
    }

    public void generateSaleUrl() {
        // Without advance draws only the current lottery code is sent and the draw time list stays
        // empty.
        String drawTimeList = "", advancelotList = CommanVar.currentLtryCode;
        if (!ActivityAdvanceDraw.getAdvanceDrTimeList().isEmpty()) {
            // Drops the final character of each advance-draw list before it is sent.
            drawTimeList = ActivityAdvanceDraw.getAdvanceDrTimeList().substring(0, ActivityAdvanceDraw.getAdvanceDrTimeList().length() - 1);
            advancelotList = ActivityAdvanceDraw.getAdvanceLotList().substring(0, ActivityAdvanceDraw.getAdvanceLotList().length() - 1);
        }

        hmSaleUrl.clear();
        hmSaleUrl.put("param1", CommanVar.retailercode);
        hmSaleUrl.put("param2", CommanVar.customercode);
        hmSaleUrl.put("opt", String.valueOf(pageIndex));
        hmSaleUrl.put("transAmt", tv_total_rs.getText().toString());
        hmSaleUrl.put("lottxt1", advancelotList);
        hmSaleUrl.put("drawtimelist", drawTimeList);
        hmSaleUrl.put("mrp", String.valueOf(Fgmt6by50main.lotteryMrp));
        hmSaleUrl.put("drawdate", DateTimeFormat.format_yyyymmdd(Fgmt6by50main.getDrawdate()));
        // Looks the current lottery up by the active game id, then by lottery code, and sends its
        // "drawtime" entry.
        hmSaleUrl.put("drawtime", CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("drawtime"));
        hmSaleUrl.put("brand", CommanVar.brandcode);
        hmSaleUrl.put("brandstate", CommanVar.brandState);
        hmSaleUrl.put("param7", CommanVar.sessionid);
        hmSaleUrl.put("param8", CommanVar.loginName);
        hmSaleUrl.put("phpnetwork", CommanVar.connection_type);
        hmSaleUrl.put("appversioncode", CommanVar.appVersionCode);
        hmSaleUrl.put("appversionname", CommanVar.appVersionName);
        hmSaleUrl.put("devicedate", DateTimeFormat.getDeviceDate());
        hmSaleUrl.put("devicetime", DateTimeFormat.getDeviceTime());

        // Tells the server whether the combinations came from lucky pick.
        if (checkbox_luckypick.isChecked()) {
            hmSaleUrl.put("lp", "1");
        } else {
            hmSaleUrl.put("lp", "0");
        }

        // Each combination becomes a numbered pair of fields, n0/q0, n1/q1 and so on; for example
        // " 03 17 22X2" yields n0 = ":03:17:22:" and q0 = "2".
        for (int i = 0; i < combinationList.size(); i++) {
            String comboRaw = combinationList.get(i);
            String[] array = comboRaw.split("X");
            // The regex trims leading and trailing whitespace so the split in rowQuantity yields
            // no empty first element.
            String row = array[0].replaceAll("^\\s+|\\s+$","");
            String qty = array[1];
            hmSaleUrl.put("n" + i, rowQuantity(row));
            hmSaleUrl.put("q" + i, qty);
        }

        buyRequest();
    }


    /**
     * Joins the space-separated numbers with colons, including a leading and a trailing colon, and
     * pads single-digit parts to two digits: "3 17" becomes ":03:17:".
     */
    private String rowQuantity(String row){
        String[] rowArr = row.split(" ");
        String format = ":";
        for(String s : rowArr){
            if(s.length()<2){
                s = "0"+s;
            }
            format += s+":";
        }
        return format;
    }

    /**
     * Posts the sale built in hmSaleUrl. A response that ErrorHandler flags ends the handling;
     * otherwise the screen is reset and a "SUCCESS" reply updates the balance and shows the
     * ticket.
     */
    public void buyRequest() {


        String url = CommanVar.connectionIP + CommanVar.phpMainPath + "6by50/cpos_ticketsale.php";
        System.out.println("1111. " + url);
        dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                System.out.println("1111. 6by50 Response " + response);
                CommanFunctions.closeProgressDialog(dialog, activity);

                final boolean isError = ErrorHandler.checkResponseError(response, activity, "");
                if (isError) {
                    return;
                }
                // The reset runs for any response that passed the error check, success or not, so
                // picks are cleared once the server has answered.
                resetButtons(true);
                // Reply fields are split on "!!": 0 is the status, 1 transaction data, 3 the
                // message to show, 4 the credit limit, 5 the current balance and 6 the ticket
                // number.
                String[] resparray = response.split("!!");
                if (resparray[0].equals("SUCCESS")) {

                    CommanVar.crlimit=Float.parseFloat(resparray[4]);
                    CommanVar.currentbal= Float.parseFloat(resparray[5]);
                    System.out.println("1111 Balance  2  "+resparray[3]+"    :  "+CommanVar.currentbal);

                    // The balance display is refreshed only for non-guest logins.
                    if (!CommanVar.loginType.equals("GUEST")) {
                        MainActivity.showUpdatedBal(activity);
                    }
                    String transactionData = resparray[1];
                    String tickeNo = resparray[6];
                    String dialogMsg = resparray[3];
                    CommanFunctions.showTicketViewDialog(activity, transactionData, dialogMsg, tickeNo, true);

                    resetButtons(true);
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

                // Starts from the common parameters, so any sale field with the same key overrides
                // them; userType is written last and wins over both.
                Map<String, String> params = new HashMap<String, String>(CommanVar.commonParameters);
                params.putAll(hmSaleUrl);
                params.put("userType", CommanVar.loginType);

                if (CommanVar.debugFlag) {
                    System.out.println("1111. Volley params " + params);
                }

                return params;
            }
        };
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        // A 20 second timeout with zero retries, so Volley does not send the sale a second time on
        // timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Toggles the extra-options strip with a slide animation. When showing, it becomes visible as
     * the animation starts; when hiding, it stays visible until the animation ends so the
     * slide-out can be seen.
     */
    public void showmoreoptions() {
        if (linear_BtnMoreStrip.getVisibility() == View.GONE) {
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_to_up);
            linear_BtnMoreStrip.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    linear_BtnMoreStrip.setVisibility(View.VISIBLE);
                    btn_option_more.setBackgroundResource(R.drawable.ic_down_arrow);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

            });
        } else {
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_top_to_bottom);
            linear_BtnMoreStrip.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    btn_option_more.setBackgroundResource(R.drawable.ic_up_arrow);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    linear_BtnMoreStrip.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

            });
        }
    }

    /**
     * Clears picks, combinations, staged edits and totals, sets the quantity to 1 and resets the
     * advance draw. With true it also hides the options strip, clears even/odd and lucky pick and
     * re-enables every number button.
     */
    public void resetButtons(boolean isResetEvenOdd) {

        selectedButtonList.clear();
        // combinationList is emptied before the quantity text is set, so the quantity watcher
        // fired by setText("1") rewrites nothing and simply shows a zero total.
        combinationList.clear();
        tv_total_rs.setText("0.00");
        et_num_of_qty.setText("1");
        hmTempComboList.clear();
        selectedButtonList.clear();

        if(isResetEvenOdd){
            btn_option_more.setBackgroundResource(R.drawable.ic_up_arrow);
            linear_BtnMoreStrip.setVisibility(View.GONE);
            // Both clearCheck and setChecked(false) can fire their listeners, which call
            // resetButtons(false) or luckyPickOperation again; those nested calls find the state
            // already cleared.
            rgb_evenodd.clearCheck();
            checkbox_luckypick.setChecked(false);
            for (int i = 0; i < numOfViews; i++) {
                btn_numbers[i].setBackgroundResource(R.drawable.ic_green_circle);
                btn_numbers[i].setEnabled(true);
            }
        }
        CommanFunctions.resetAdvanceDraw(advanceDraw, btn_CurrentDraw, activity);
        // Refreshes the options highlight to match the even/odd and lucky-pick state left after
        // the reset.
        checkSpecialCases();
    }


    /**
     * Loads the next batch of up to 20 rows once the user has scrolled within 10 pixels of the
     * bottom of the last child; countScroll makes repeated calls continue where the last batch
     * stopped and add nothing once every row is shown.
     */
    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
        if (diff <= 10) {
            generateComboDialog(view);
        }
    }

    /**
     * Builds the combination editing dialog on the UI thread; doInBackground does no work, so the
     * task only splits inflation (before) from filling and showing (after), with a progress dialog
     * in between.
     */
    private class ShowComboDialog extends AsyncTask<Void, Void, String> {

        private ScrollViewExt scrollView;
        private Button btn_ok;
        private Button btn_back;
        private Dialog dialog;
        private View view;

        @Override
        protected void onPreExecute() {
            progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
            view = activity.getLayoutInflater().inflate(R.layout.layout_combo, null);
        }

        @Override
        protected String doInBackground(Void... voids) {
            return "";
        }


        @Override
        protected void onPostExecute(String s) {
            // generateComboDialog runs here and again below, and each call advances countScroll,
            // so the dialog opens with up to 40 rows.
            generateComboDialog(view);
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            scrollView = (ScrollViewExt) view.findViewById(R.id.scrollView);
            // Registers this fragment so scrolling near the end loads more rows.
            scrollView.setScrollViewListener(Fgmt6by50Screen1.this);
            btn_back = view.findViewById(R.id.btn_back);
            btn_ok = view.findViewById(R.id.btn_ok);
            generateComboDialog(view);
            dialog.show();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // OK applies staged edits: each key is the combination as it stood when its row was
            // drawn and is applied only if that exact string is still in the list; a quantity of
            // zero or less drops the row, anything else replaces it with the edited string.
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (hmTempComboList.isEmpty()) {
                        dialog.dismiss();
                        return;
                    }

                    // Rows never edited have no entry and keep their quantity.
                    for (Map.Entry<String, String> entry : hmTempComboList.entrySet()) {
                        if (combinationList.contains(entry.getKey())) {
                            int indexCombinationList = combinationList.indexOf(entry.getKey());
                            String[] comboQty = entry.getValue().toString().split("X");
                            String qty = "0";
                            try {
                                qty = comboQty[1];
                            } catch (ArrayIndexOutOfBoundsException e) {
                                // Quantity was cleared: drop the combination
                                combinationList.remove(indexCombinationList);
                                continue;
                            }
                            if (qty.isEmpty() || Integer.parseInt(qty) < 1) {
                                combinationList.remove(indexCombinationList);
                            } else {
                                combinationList.set(indexCombinationList, entry.getValue().toString());
                            }
                        }
                    }
                    // Totals are recomputed only on OK; Back discards staged edits visually but
                    // leaves them in hmTempComboList until the next dialog clears it.
                    calculateTotalQuantity();
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Watches one row's quantity field and stages "<numbers>X<typed qty>" under the row's original
     * string; later edits to the same row overwrite the earlier entry.
     */
    class ChangedQty implements TextWatcher {
        String tv_combination;
        String originalCombo;
        EditText et_qty;

        ChangedQty(String tv_combination, EditText et_qty, String originalCombo) {
            this.tv_combination = tv_combination;
            this.et_qty = et_qty;
            this.originalCombo = originalCombo;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {

            String formatedcombo = tv_combination + "X" + et_qty.getText().toString();
            hmTempComboList.put(originalCombo, formatedcombo);
        }
    }

    // Appends up to 20 further combination rows to the combo list
    private void generateComboDialog(View view) {
        int count = countScroll;
        LinearLayout layoutComboList = (LinearLayout) view.findViewById(R.id.comboLayout);

        // i and countScroll advance together, so the batch stops after 20 rows or at the end of
        // the list, whichever comes first.
        for (int i = countScroll; i < count + 20 && countScroll < combinationList.size(); i++, countScroll++) {

            LinearLayout layoutComboRow = new LinearLayout(activity);
            LinearLayout.LayoutParams layoutComboRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutComboRow.setLayoutParams(layoutComboRowParams);
            // comboQty[0] is the numbers part with its leading space and comboQty[1] the row's
            // quantity.
            String[] comboQty = combinationList.get(i).split("X");
            TextView tt = new TextView(activity);
            tt.setText(comboQty[0]);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tt.setLayoutParams(param);

            EditText comboEditText = new EditText(activity);
            comboEditText.setText(comboQty[1]);
            comboEditText.setLayoutParams(param);
            comboEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The listener keeps the row's original string so the OK handler can find it in
            // combinationList.
            comboEditText.addTextChangedListener(new ChangedQty(tt.getText().toString(), comboEditText, combinationList.get(i)));
            // Two digits cap a row's quantity at 99 while typing.
            comboEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
            // Puts the cursor after the text in the very first row only.
            if (i == 0) {
                comboEditText.setSelection(comboEditText.getText().toString().length());
            }

            layoutComboRow.addView(tt);
            layoutComboRow.addView(comboEditText);
            layoutComboList.addView(layoutComboRow);
        }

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
     * Called when this page becomes visible: clears everything, then labels the screen by
     * combination size, 6 as the first-prize screen and any other size as the second.
     */
    @Override
    public void onPageSelectFragmentlode(Activity activity, String lotteryCode) {
        resetButtons(true);
        if (number == 6) {
            tv_screenLbl.setText("1st Prize Screen");
        } else {
            tv_screenLbl.setText("2nd Prize Screen");
        }
    }

    /**
     * Looks up every view this fragment uses and allocates the button array; must run before
     * createLayout and before any listener fires.
     */
    public void getControlRef() {
        activity = getActivity();
        gridLayout = (GridLayout) mainView.findViewById(R.id.gridLayout);
        btn_numbers = new Button[numOfViews];
        tv_totalqty = (TextView) mainView.findViewById(R.id.tv_totalqty);
        et_num_of_qty = (EditText) mainView.findViewById(R.id.et_num_of_qty);
        tv_total_rs = (TextView) mainView.findViewById(R.id.tv_total_rs);
        hmTempComboList = new HashMap<>();
        btn_reset = mainView.findViewById(R.id.btn_reset);
        btn_option_more = mainView.findViewById(R.id.btn_option_more);
        linear_BtnMoreStrip = mainView.findViewById(R.id.BtnMoreStrip);
        rgb_evenodd = (RadioGroup) mainView.findViewById(R.id.rgb_evenodd);
        fab = (FloatingActionButton) mainView.findViewById(R.id.fab);
        linear_layout_combo = mainView.findViewById(R.id.linear_layout_combo);

        advanceDraw = mainView.findViewById(R.id.btn_advancdraw);
        btn_CurrentDraw = mainView.findViewById(R.id.btn_CurrentDraw);
        checkbox_luckypick = mainView.findViewById(R.id.checkbox_luckypick);
    }

    /**
     * Sizes 50 square buttons into an 8-column grid with 20 px of screen padding each side; a 1080
     * px wide screen gives (1080 - 40) / 8 = 130 px cells, and 50 / 8 + 1 = 7 rows.
     */
    public void createLayout() {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = (int) ((displaymetrics.widthPixels - 40) / 8);
        int height = width;
        int numOfRows = (numOfViews / 8) + 1;
        gridLayout.setColumnCount(8);
        gridLayout.setRowCount(numOfRows);

        for (int i = 0; i < numOfViews; i++) {
            btn_numbers[i] = new Button(activity);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.setMargins(2, 2, 2, 2);
            params.width = width;
            params.height = height;
            params.setGravity(Gravity.CENTER);

            btn_numbers[i].setLayoutParams(params);

            btn_numbers[i].setTextColor(Color.WHITE);
            btn_numbers[i].setTextSize(14);
            btn_numbers[i].setBackgroundResource(R.drawable.ic_green_circle);
            // Zero padding keeps labels two digits wide; SelectButton parses the label back to an
            // int, so label and value stay the same number.
            if(i < 10){
                btn_numbers[i].setText("0"+i);
            }else{
                btn_numbers[i].setText(String.valueOf(i));
            }
             gridLayout.addView(btn_numbers[i]);
            btn_numbers[i].setOnClickListener(new SelectButton());
        }
    }

    /**
     * Shows the options area in red while even, odd or lucky pick is active and in blue otherwise,
     * so a filter is visible even while the strip is hidden.
     */
    public void checkSpecialCases() {

        RadioButton rb_even = (RadioButton) mainView.findViewById(R.id.rb_even);
        RadioButton rb_odd = (RadioButton) mainView.findViewById(R.id.rb_odd);
        LinearLayout moreOptionLayout = (LinearLayout) mainView.findViewById(R.id.moreOptionLayout);

        if (rb_even.isChecked() || rb_odd.isChecked() || checkbox_luckypick.isChecked()) {
            moreOptionLayout.setBackgroundResource(R.drawable.login_rounded_filled_redgrd);
        } else {
            moreOptionLayout.setBackgroundResource(R.drawable.login_rounded_filled_bluegrd);
        }


    }

    /**
     * Shows the combination count, then the price: the sum of all row quantities, times the number
     * of advance lots when any are chosen, times the lottery MRP. For example 7 rows of quantity 2
     * give 14, three advance lots make 42, and an MRP of 10 shows "420.00".
     */
    public void calculateTotalQuantity() {
        tv_totalqty.setText(String.valueOf(combinationList.size()));
        // With an empty quantity field the rows end in "X" and cannot be parsed, so only the count
        // is updated.
        if (et_num_of_qty.getText().toString().isEmpty()) {
            return;
        }
        int totalquantity = 0;
        for (int i = 0; i < combinationList.size(); i++) {
            String quantity = combinationList.get(i);
            String[] splitArray = quantity.split("X");
            int num_of_qty = Integer.parseInt(splitArray[1]);
            totalquantity += num_of_qty;

        }

        if(!ActivityAdvanceDraw.getAdvanceLotList().isEmpty()) {
            // The lot list is counted by splitting on commas.
            totalquantity = totalquantity * ActivityAdvanceDraw.getAdvanceLotList().split(",").length;
        }

        if (combinationList.size() > 0) {

            tv_total_rs.setText(String.format("%.2f", (totalquantity * Fgmt6by50main.lotteryMrp)));
        } else {
            tv_total_rs.setText("0.00");
        }

    }


    /**
     * Toggles a number in or out of the selection, then rebuilds every combination from scratch;
     * for example 7 picks with a combination size of 6 give C(7,6) = 7 rows.
     */
    private class SelectButton implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Button btn = (Button) v;
            final Animation myAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_scale);
            btn.startAnimation(myAnim);
            if (selectedButtonList.contains(Integer.parseInt(btn.getText().toString()))) {
                btn.setBackgroundResource(R.drawable.ic_green_circle);
                int index = selectedButtonList.indexOf(Integer.parseInt(btn.getText().toString()));
                selectedButtonList.remove(index);

            } else {
                // The 14-pick cap (up to C(14,6) = 3003 rows) applies to every combination size
                // except 2, which has no cap here.
                if (selectedButtonList.size() >= 14 && number != 2) {
                    Toast.makeText(activity, "Atmost 14 numbers can be selected...", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    btn.setBackgroundResource(R.drawable.ic_red_glossy_circle);
                    selectedButtonList.add(Integer.parseInt(btn.getText().toString()));
                }
            }

            // With an empty quantity the pick is still recorded but combinations are not rebuilt
            // until a later tap.
            if (et_num_of_qty.getText().toString().isEmpty()) {
                return;
            }

            findCombination(selectedButtonList, number);
            calculateTotalQuantity();

        }


    }

    /**
     * Replaces combinationList with every size-element combination of the sorted picks, in
     * ascending order; fewer picks than size yields an empty list.
     */
    private void findCombination(ArrayList<Integer> arr, int size) {
        combinationList.clear();
        int[] set = new int[size];
        Integer[] setData = arr.toArray(new Integer[arr.size()]);
        Arrays.sort(setData);
        combinationUtil(setData, arr.size(), size, 0, set, 0);
    }

    /**
     * Include-then-exclude recursion: it first places arr[i] at position index and recurses, then
     * recurses with arr[i] skipped. When index reaches r a full combination is written with the
     * current quantity; when i runs past n that branch ends. For picks 1, 2, 3 and r = 2 it emits
     * 1 2, 1 3, 2 3.
     */
    private void combinationUtil(Integer arr[], int n, int r, int index, int data[], int i) {
        if (index == r) {
            combinationList.add(sortCombination(data) + "X" + et_num_of_qty.getText().toString());
            return;
        }

        if (i >= n) {
            return;
        }

        data[index] = arr[i];
        combinationUtil(arr, n, r, index + 1, data, i + 1);

        combinationUtil(arr, n, r, index, data, i + 1);
    }


    /**
     * Formats a combination as " NN NN ..." for active games 50 and 52. Game 50 pads 0 to 9 and
     * game 52 pads 1 to 9; for any other game the number text is empty and only spaces are
     * appended.
     */
    public String sortCombination(int[] data) {
        StringBuilder temp = new StringBuilder();
        for (int a : data) {
            String b="";

            if(CommanVar.activegame==52) {
                if (a > 0 && a < 10) {
                    b = "0" + a;
                } else {
                    b = String.valueOf(a);
                }
            }else if(CommanVar.activegame==50) {
                if (a >= 0 && a < 10) {
                    b = "0" + a;
                } else {
                    b = String.valueOf(a);
                }
            }
            temp.append(" " + b);
        }

        return temp.toString();

    }


    @Override
    public void onActivityResult(int request_code, int result_code, Intent intent) {
        super.onActivityResult(request_code, result_code, intent);
        // 222 after request 111 means the advance-draw screen closed: the button shows whether
        // lots are chosen, "current draw" is enabled only when some are, and the total is repriced
        // for the lot count.
        if (result_code == 222 && request_code == 111) {

            if (!ActivityAdvanceDraw.getAdvanceLotList().trim().isEmpty()) {
                advanceDraw.setText(getResources().getString(R.string.str_advance_draw_selected));
                advanceDraw.setBackgroundResource(R.drawable.login_rounded_filled_redgrd);
                btn_CurrentDraw.setEnabled(true);
            } else {
                advanceDraw.setText(getResources().getString(R.string.txt_advanceDraw));
                advanceDraw.setBackgroundResource(R.drawable.login_rounded_filled_bluegrd);
                btn_CurrentDraw.setEnabled(false);
            }
            calculateTotalQuantity();

        } else if (result_code == 321) {
            generateSaleUrl();
        }
    }

}
