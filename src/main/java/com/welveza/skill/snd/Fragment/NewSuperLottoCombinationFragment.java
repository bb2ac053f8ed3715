/*
 * Builds lottery number combinations from a grid of numbered balls or from a lucky pick, prices
 * them, and posts the sale to the game server. Selections fill the static combinationList with
 * strings such as " 03 07 12X2": two-digit numbers, each led by a space, then "X", then a
 * quantity. calculateTotalQuantity prices that list together with the cart kept in
 * NewSuperLottoMainFragment.saleHelper. A purchase first moves the list into the cart through
 * createSaleList. Then generateSaleUrl fills hmSaleUrl and buyRequest posts it as one JWT-encoded
 * field. resetButtons returns the screen to an empty selection after sales, failures and mode
 * changes.
 */
package com.welveza.skill.snd.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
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
import com.welveza.skill.snd.Common.JNIClass;
import com.welveza.skill.snd.Common.JWT;
import com.welveza.skill.snd.resultpanel.AdvanceDrawDateWiseActivity;
import com.welveza.skill.snd.resultpanel.MainActivity;
import com.welveza.skill.snd.resultpanel.R;
import com.welveza.skill.snd.util.OnCartChangeListener;
import com.welveza.skill.snd.util.SaleModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a clickable page, as the scroll listener of the combination popup (it loads more rows
 * near the bottom) and as a cart listener that refreshes the totals when the cart changes.
 */
public class NewSuperLottoCombinationFragment extends Fragment implements
        ClickableFragment, ScrollViewListener, OnCartChangeListener {


    private static final String TAG = "NEW_SUPER";
    /**
     * startNo and endNo are the inclusive bounds of the playable numbers; onActivityCreated reads
     * them before the grid is built.
     */
    private int numOfViews = 50,startNo=0,endNo=0;
    private Button btn_buy, btn_reset, btn_option_more, btn_CurrentDraw;
    private GridLayout gridLayout;
    private TextView tv_totalqty;
    private EditText et_num_of_qty;
    /**
     * Grid buttons in number order: index i holds number startNo + i, and the even/odd filter
     * relies on that.
     */
    private ArrayList<Button> btnList;
    /**
     * Static, so every instance of this fragment shares it. Each entry is one combination with its
     * quantity after "X", and every feature that reads or rewrites quantities splits on "X".
     */
    private static ArrayList<String> combinationList = new ArrayList<String>();
    /**
     * Numbers picked on the grid, stored as ints parsed from the button text and kept in tap
     * order; findCombination sorts a copy before combining them.
     */
    private ArrayList<Integer> selectedButtonList = new ArrayList<Integer>();
    private Activity activity;
    /**
     * Size of each combination, which is also how many distinct numbers a lucky pick draws. The
     * series dialog changes it, and the reset button restores it from initialNumberCombo.
     */
    private int number = 6;
    private RadioGroup rgb_evenodd;
    private TextView tv_total_rs;
    private TextView tv_total_qty;
    private LinearLayout linear_layout_combo;
    private TextView tv_screenLbl;
    /**
     * Count of rows already added to the combination popup. It also serves as the index of the
     * next row to add, and it is set back to zero each time the popup opens.
     */
    private int countScroll = 0;
    private TextView tvMakeComboFor;
    /**
     * Pending quantity edits from the popup. Each key is the combination string as it was when its
     * row was built, and each value is the edited string. OK applies them; opening the popup and
     * resetButtons clear them.
     */
    private HashMap<String, String> hmTempComboList;
    private ProgressDialog progressDialog;
    /**
     * Progress dialog of the sale request, closed by the response or error handler; it is separate
     * from the local dialogs also named dialog.
     */
    private ProgressDialog dialog;
    /**
     * Sale parameters built by generateSaleUrl and read later by the request's getParams, so the
     * map must be filled before buyRequest queues the request.
     */
    private HashMap<String, String> hmSaleUrl = new HashMap<String, String>();
    private Button btn_advanceDraw, btn_showCombo;
    private int pageIndex = 1;
    /**
     * The combination size that number returns to when the reset button is tapped.
     */
    private int initialNumberCombo;
    private CheckBox checkbox_luckypick, checkboxSingleQty;
    private LinearLayout linear_BtnMoreStrip, linearSelectCombination;
    private View mainView;
    private Button btnAddToCart, btnViewCart;
    /**
     * Scratch list that createSaleList reuses to pass the current combinations to the cart.
     */
    private ArrayList<SaleModel> saleModels = new ArrayList<>();


    public NewSuperLottoCombinationFragment() {
        super();
    }

    /**
     * Sets the starting combination size and the page index; number and initialNumberCombo start
     * out equal.
     */
    @SuppressLint("ValidFragment")
    public NewSuperLottoCombinationFragment(int number, int pageIndex) {
        super();
        this.number = number;
        this.initialNumberCombo = number;
        this.pageIndex = pageIndex;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_combination_screen, container, false);
        return mainView;
    }

    /**
     * Wires every control once the view exists. getControlRef runs first because everything after
     * it reads the activity and views it stores. startNo and endNo must be known before
     * createLayout builds the grid.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getControlRef();
        // The draw selection, cart and single-quantity controls show only for game codes 6, 28 and
        // 19. The same three codes switch generateSaleUrl and buyRequest to the draw-list request.
        if (CommanVar.activegame == 6 || CommanVar.activegame == 28 || CommanVar.activegame == 19) {
            btn_CurrentDraw.setVisibility(View.VISIBLE);
            btn_advanceDraw.setVisibility(View.VISIBLE);
            btnAddToCart.setVisibility(View.VISIBLE);
            btnViewCart.setVisibility(View.VISIBLE);
            checkboxSingleQty.setVisibility(View.VISIBLE);
        } else {
            btn_CurrentDraw.setVisibility(View.INVISIBLE);
            btn_advanceDraw.setVisibility(View.INVISIBLE);
            btnAddToCart.setVisibility(View.GONE);
            btnViewCart.setVisibility(View.GONE);
            checkboxSingleQty.setVisibility(View.GONE);
        }
        // Non-operators never see the draw buttons or the single-quantity box, even in those
        // games; the cart buttons keep the visibility chosen above.
        if (!CommanVar.isoperator) {
            btn_CurrentDraw.setVisibility(View.INVISIBLE);
            btn_advanceDraw.setVisibility(View.INVISIBLE);
            checkboxSingleQty.setVisibility(View.GONE);
        }
        try {
            // Both bounds come from the active lottery's lotMinNumber and lotMaxNumber. If either
            // value is not an integer, both become 0, which gives a grid holding a single ball,
            // 00.
            startNo= Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("lotMinNumber"));
            endNo=Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("lotMaxNumber"));
        }
        catch (NumberFormatException  e){
            startNo=0;endNo=0;
        }
        tvMakeComboFor.setText(String.valueOf(number));
        btnList = new ArrayList<Button>();
        createLayout();
        tv_screenLbl = (TextView) getActivity().findViewById(R.id.tv_screenLbl);
        // Tapping the combination strip opens the quantity popup. Only ACTION_DOWN is handled, and
        // false is returned so the touch is not consumed. A blank or zero main quantity shows a
        // toast instead and moves focus to the field.
        linear_layout_combo.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {

                        // The popup restarts from row 0 with no pending edits each time it opens,
                        // so edits discarded earlier with Back are never applied.
                        if (!et_num_of_qty.getText().toString().isEmpty() && Integer.parseInt(et_num_of_qty.getText().toString()) > 0) {
                            countScroll = 0;
                            hmTempComboList.clear();
                            new ShowComboDialog().execute();
                        } else {
                            Toast.makeText(activity, "Invalid Quantity", Toast.LENGTH_SHORT).show();
                            et_num_of_qty.requestFocus();
                        }
                        return false;


                    }
                }

                return false;
            }
        });

        et_num_of_qty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Any change to the main quantity overwrites the quantity of every combination,
            // including rows edited one by one in the popup. Example: " 03 07 12X5" becomes " 03
            // 07 12X2" when the field reads 2. An empty field leaves entries that end in "X".
            // These split into one part, so calculateTotalQuantity skips them and createSaleList
            // treats them as quantity 0.
            @Override
            public void afterTextChanged(Editable editable) {
                ArrayList<String> tempList = new ArrayList<>();
                tempList.addAll(combinationList);
                // The list is rebuilt from a copy because its entries are replaced while it is
                // being read.
                combinationList.clear();
                for (int i = 0; i < tempList.size(); i++) {
                    String[] arr = tempList.get(i).split("X");
                    combinationList.add(arr[0] + "X" + et_num_of_qty.getText().toString());
                }
                // The blank case shows "0" rather than the "0.00" format used elsewhere, and it
                // does not count the cart.
                if (!et_num_of_qty.getText().toString().isEmpty())
                    calculateTotalQuantity();
                else {
                    tv_total_rs.setText("0");
                    tv_total_qty.setText("0");
                }
            }
        });
        // Restores the starting combination size, then runs a full reset that also clears the
        // advance draws and the cart.
        btn_reset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                number = initialNumberCombo;
                resetButtons(true, true);

            }
        });
        // Puts the cursor after the preset quantity and keeps the soft keyboard hidden when the
        // screen opens.
        et_num_of_qty.setSelection(et_num_of_qty.getText().toString().length());
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        btn_option_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showmoreoptions();

            }
        });

        // Each filter first clears the selection while keeping the grid's enabled state, then
        // enables only the numbers of the chosen parity. Example with startNo 1: index 0 shows 01,
        // which is odd, so Even greys it out. A checkedId that matches no case, as after
        // clearCheck, does nothing beyond the reset.
        rgb_evenodd.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                resetButtons(false, false);
                switch (checkedId) {

                    case R.id.rb_even:

                        // Parity is of the number, not the list index: index i shows number
                        // startNo + i.
                        for (int i = 0; i < btnList.size(); i++) {

                            if ((startNo + i) % 2 == 1) {

                                btnList.get(i).setEnabled(false);
                                btnList.get(i).setBackgroundResource(R.drawable.ic_grey_circle);
                            } else {
                                btnList.get(i).setEnabled(true);
                                btnList.get(i).setBackgroundResource(R.drawable.ic_green_circle);
                            }
                        }

                        break;
                    case R.id.rb_odd:
                        for (int i = 0; i < btnList.size(); i++) {

                            if ((startNo + i) % 2 == 0) {
                                btnList.get(i).setEnabled(false);
                                btnList.get(i).setBackgroundResource(R.drawable.ic_grey_circle);
                            } else {
                                btnList.get(i).setEnabled(true);
                                btnList.get(i).setBackgroundResource(R.drawable.ic_green_circle);
                            }
                        }

                        break;
                    // All turns every ball back to green and enabled.
                    case R.id.rb_all:

                        for (int i = 0; i < btnList.size(); i++) {
                            btnList.get(i).setEnabled(true);
                            btnList.get(i).setBackgroundResource(R.drawable.ic_green_circle);
                        }

                        break;

                }

            }
        });

        // btn_buy is disabled at once to block repeat taps. Each exit, here or in generateSaleUrl,
        // showConfirmMsg and buyRequest, enables it again: a failed check, a balance refusal, a
        // declined confirmation, a failed location check, or a server reply or error.
        btn_buy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btn_buy.setEnabled(false);
                // When the cart already holds items, the current combinations (possibly none) are
                // added to it and the whole cart is sold. The empty-list and blank-quantity checks
                // apply only when the cart is empty.
                if (NewSuperLottoMainFragment.saleHelper.getTotalQuantity() > 0) {
                    if (createSaleList()) {
                        btn_buy.setEnabled(true);
                        return;
                    }

                    // generateSaleUrl reads the amount from tv_total_rs. createSaleList has just
                    // recomputed that field through resetButtons from the cart alone, so the cart
                    // must be filled before this call.
                    generateSaleUrl();
                } else {
                    if (combinationList.size() <= 0) {
                        CommanFunctions.showAlertMsgCtx("Please buy atleast one lottery...", activity, "Notification");
                        btn_buy.setEnabled(true);
                        return;
                    } else if (et_num_of_qty.getText().toString().isEmpty()) {

                        CommanFunctions.showAlertMsgCtx("Please Enter Quantity...", activity, "Notification");
                        btn_buy.setEnabled(true);
                        return;
                    }
                    // Same order as the cart path: the combinations go into the cart first, so the
                    // amount read next covers them.
                    if (!createSaleList()) {
                        generateSaleUrl();
                    } else {
                        btn_buy.setEnabled(true);
                    }
                    return;

                }
            }
        });

        btn_advanceDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean isWeekly = false;
                // The draw picker opens in weekly mode when the lottery's freq is Weekly, ignoring
                // case. Its result comes back to onActivityResult under request code 111.
                if (CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("freq").equalsIgnoreCase("Weekly"))
                    isWeekly = true;

                Intent intent = new Intent(activity, AdvanceDrawDateWiseActivity.class);
                intent.putExtra("ISWEEKLY", isWeekly);
                startActivityForResult(intent, 111);
            }
        });

        // A long press shows the advance draw times instead of opening the picker; returning true
        // keeps the click from firing as well.
        btn_advanceDraw.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                CommanFunctions.getViewDrawTime(CommanVar.drawTimeListAdvDraw, activity);
                return true;
            }
        });

        // Drops any advance draw choice and reprices for the current draw only.
        btn_CurrentDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommanFunctions.resetAdvanceDrawDates(activity, btn_advanceDraw, btn_CurrentDraw);
                calculateTotalQuantity();
            }
        });

        // Every change to lucky pick runs luckyPickOperation, including programmatic ones such as
        // the unchecking in resetButtons.
        checkbox_luckypick.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                luckyPickOperation(b);
            }
        });

        // Opens the series dialog that changes the combination size; the end of onActivityCreated
        // hides this strip.
        linearSelectCombination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createComboSelectionDialog();
            }
        });

        // Adds the current combinations to the cart without buying; createSaleList also resets the
        // selection.
        btnAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (combinationList.size() <= 0) {
                    CommanFunctions.showAlertMsgCtx("Please select atleast one lottery...", activity, "Notification");
                    return;
                } else if (et_num_of_qty.getText().toString().isEmpty()) {

                    CommanFunctions.showAlertMsgCtx("Please Enter Quantity...", activity, "Notification");
                    return;
                }

                createSaleList();
            }
        });

        // Passes this fragment, which implements OnCartChangeListener, to the cart dialog; an
        // empty cart only shows a toast.
        btnViewCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NewSuperLottoMainFragment.saleHelper.getTotalQuantity() > 0) {
                    NewSuperLottoMainFragment.saleHelper.showCart(activity, NewSuperLottoCombinationFragment.this);
                } else {
                    Toast.makeText(activity, "Cart is Empty", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // getString throws IllegalStateException when the fragment is no longer attached; the
        // label update is then skipped and only logged.
        try {
            btnViewCart.setText(getString(R.string.txt_lotto_view_cart, String.valueOf(NewSuperLottoMainFragment.saleHelper.getTotalSale())));

        } catch (IllegalStateException exception) {
            Log.d(TAG, "IllegalStateException : " + exception.getMessage());
        }

        linearSelectCombination.setVisibility(View.GONE);
    }

    /**
     * Greys and disables every ball so grid picks cannot mix with a lucky pick. When checked, a
     * non-cancelable dialog asks for a quantity (default 1) and whether all tickets share one
     * combination. When unchecked, resetButtons(true, false) turns the balls green again and keeps
     * the cart.
     */
    public void luckyPickOperation(boolean checked) {

        resetButtons(false, false);
        for (int i = 0; i < btnList.size(); i++) {
            btnList.get(i).setBackgroundResource(R.drawable.ic_grey_circle);
            btnList.get(i).setEnabled(false);
        }

        if (checked) {
            final View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_lucky_pick, null);
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            dialog.show();
            dialog.setCancelable(false);
            final EditText et_lp_qty = (EditText) dialogView.findViewById(R.id.et_lp_qty);
            et_lp_qty.setText("1");
            Button btn_lp_cancel = (Button) dialogView.findViewById(R.id.btn_lp_cancel);
            Button btn_lp_ok = (Button) dialogView.findViewById(R.id.btn_lp_ok);
            final RadioButton rb_lp_same = (RadioButton) dialogView.findViewById(R.id.rb_lp_same);
            btn_lp_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unchecking the box reruns this method with false, which restores the grid.
                    checkbox_luckypick.setChecked(false);
                    dialog.dismiss();
                }
            });

            btn_lp_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (et_lp_qty.getText().toString().isEmpty()) {
                        CommanFunctions.showDialog("Please Enter atleast 1 quantity", activity, getString(R.string.txt_notification), false);
                    } else {
                        // The quantity field is set before generating. Its watcher then rewrites a
                        // list that the reset above already emptied, so the new rows keep their
                        // own quantities.
                        et_num_of_qty.setText(et_lp_qty.getText().toString());
                        // The same-number choice makes one combination that carries the whole
                        // quantity, instead of that many separate combinations.
                        generateRandomNumbers(Integer.parseInt(et_lp_qty.getText().toString()), rb_lp_same.isChecked());
                        dialog.dismiss();
                    }
                }
            });
        } else {

            resetButtons(true, false);
        }
    }

    /**
     * Draws distinct values from startNo to endNo, so the loop only ends when number <=
     * endNo - startNo + 1. In same-number mode, one combination is made and then given the whole quantity,
     * replacing the list.
     */
    public void generateRandomNumbers(int quantity, boolean isSameNumber) {

        Random random = new Random();

        String combo = "";

        // Outside same-number mode, quantity combinations are made, each with quantity 1, so the
        // ticket count equals quantity. Separate draws can produce identical strings, and both are
        // kept.
        for (int i = 0; i < ((isSameNumber) ? 1 : quantity); i++) {
            int count = number;
            ArrayList<Integer> list = new ArrayList<>();
            combo = "";
            while (count > 0) {
                // nextInt(endNo - startNo + 1) yields 0 to endNo - startNo, so the values span
                // startNo to endNo inclusive, and repeats are drawn again. Example: with bounds 1
                // and 49 and number 6, drawing goes on until six distinct values are held.
                int randomNumber = startNo + random.nextInt(endNo - startNo + 1);
                if (!list.contains(randomNumber)) {
                    list.add(randomNumber);
                    count--;
                }
            }
            // Sorted and padded the same way as grid combinations, so [3, 7, 12] gives " 03 07 12"
            // and both sources produce matching strings.
            Collections.sort(list);
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j) < 10) {
                    combo += " 0" + list.get(j);
                } else {
                    combo += " " + list.get(j);
                }
            }
            combo += "X" + 1;
            combinationList.add(combo);
        }

        // Example: quantity 5 turns " 04 18 22 31 40 45X1" into " 04 18 22 31 40 45X5", a ticket
        // count of 5.
        if (isSameNumber) {
            String[] arr = combo.split("X");
            combo = arr[0] + "X" + quantity;
            combinationList.clear();
            combinationList.add(combo);
        }
        // Sorting compares the padded numbers as text, which puts the combinations in numeric
        // order while every number has two digits.
        Collections.sort(combinationList);
        calculateTotalQuantity();
    }

    /**
     * Returns true when the input is invalid, after showing why: an empty combination list or a
     * blank quantity. Returns false when both are present.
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

    /**
     * Collects every sale parameter into hmSaleUrl, then refuses for balance, asks for
     * confirmation, or sends at once. The draw fields take one of two shapes: games 6, 28 and 19
     * send a JSON drawList, and other games send the lottery code, draw date and draw time as
     * separate fields.
     */
    public void generateSaleUrl() {
        hmSaleUrl.clear();
        String currentLtryCode = CommanVar.currentLtryCode;
        // The amount is taken from the on-screen total, so calculateTotalQuantity must already
        // have run for the current cart and draws.
        String transAmount = tv_total_rs.getText().toString();

        if (CommanVar.activegame == 6 || CommanVar.activegame == 28 || CommanVar.activegame == 19) {
            // Chosen advance draws are sent as they are. With none chosen, a one-entry list is
            // built from the current lottery code, the draw date formatted by
            // DateTimeFormat.format_yyyymmdd, and the lottery's draw time.
            JSONArray array = AdvanceDrawDateWiseActivity.getAdvanceDrawdateArray();
            if (array != null && array.length() > 0)
                hmSaleUrl.put("drawList", array.toString());
            else {
                JSONArray drawList = new JSONArray();
                JSONObject object = new JSONObject();
                // A JSONException is only logged, and the drawList is then sent without this
                // entry.
                try {
                    object.put("lotcode", currentLtryCode);
                    object.put("drawdate", DateTimeFormat.format_yyyymmdd(NewSuperLottoMainFragment.getDrawdate()));
                    object.put("drawtime", CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("drawtime"));
                    drawList.put(0, object);

                } catch (JSONException e) {
                    Log.d(TAG, "JSONException : " + e.getMessage());
                }
                hmSaleUrl.put("drawList", drawList.toString());
            }
        } else {
            hmSaleUrl.put("lottxt1", currentLtryCode);
            hmSaleUrl.put("drawtimelist", "");
            hmSaleUrl.put("drawdate", DateTimeFormat.format_yyyymmdd(NewSuperLottoMainFragment.getDrawdate()));
            hmSaleUrl.put("drawtime", CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("drawtime"));
        }
        // The cart's parameters are merged here, so any key put after this line overrides a cart
        // key of the same name.
        hmSaleUrl.putAll(NewSuperLottoMainFragment.saleHelper.getSaleParams());
        if (checkboxSingleQty.isChecked())
            hmSaleUrl.put("singleqty", "1");
        else
            hmSaleUrl.put("singleqty", "0");
        hmSaleUrl.put("param1", CommanVar.retailercode);
        hmSaleUrl.put("param2", CommanVar.customercode);
        hmSaleUrl.put("mobileno", CommanVar.mobileNumber);
        hmSaleUrl.put("opt", "1");
        hmSaleUrl.put("transAmt", transAmount);
        hmSaleUrl.put("mrp", String.valueOf(NewSuperLottoMainFragment.lotteryMrp));
        hmSaleUrl.put("brand", CommanVar.brandcode);
        hmSaleUrl.put("brandstate", CommanVar.brandState);
        hmSaleUrl.put("param7", CommanVar.sessionid);
        hmSaleUrl.put("param8", CommanVar.loginName);
        hmSaleUrl.put("phpnetwork", CommanVar.connection_type);
        hmSaleUrl.put("appversioncode", CommanVar.appVersionCode);
        hmSaleUrl.put("appversionname", CommanVar.appVersionName);
        hmSaleUrl.put("devicedate", DateTimeFormat.getDeviceDate());
        hmSaleUrl.put("devicetime", DateTimeFormat.getDeviceTime());
        hmSaleUrl.put("userType", CommanVar.loginType);
        hmSaleUrl.put("param51", JNIClass.runJni(CommanVar.retailercode + CommanVar.customercode));

        // An unparsable amount counts as 0.0 in the checks below. Example: with a confirmation
        // amount of 500, a total of 500.75 has an integer part of 500 and asks first, while 499.99
        // is sent directly.
        Double transAmt = 0.0;
        try {
            transAmt = Double.parseDouble(transAmount);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The confirmation check compares the integer part of the amount. Only operators get the
        // balance check and the confirmation prompt above ticketPurchaseConfirmationAmt.
        if (transAmt > CommanFunctions.getAvalBal() && CommanVar.isoperator) {
            CommanFunctions.showDialog(getResources().getString(R.string.txt_insufficient_bal), activity, getResources().getString(R.string.txt_msg), false);
            btn_buy.setEnabled(true);
        } else if (transAmt.intValue() >= CommanVar.ticketPurchaseConfirmationAmt && CommanVar.isoperator) {
            showConfirmMsg(getResources().getString(R.string.txt_ticketpurchase_confirmation, String.valueOf(CommanVar.ticketPurchaseConfirmationAmt), String.valueOf(CommanVar.ticketPurchaseConfirmationAmt)), activity);
        } else buyRequest();

    }

    /**
     * Asks for purchase confirmation in a dialog that neither Back nor an outside tap can dismiss.
     * YES runs buyRequest; NO re-enables btn_buy and sends nothing.
     */
    private void showConfirmMsg(String msg, Activity ctx) {

        final Dialog dialog = new Dialog(ctx);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_dialog);

        TextView lblMsg = (TextView) dialog.findViewById(R.id.tv_title);
        lblMsg.setText(getResources().getString(R.string.txt_Purchase_Confirmation));

        TextView txt = (TextView) dialog.findViewById(R.id.tv_content);
        txt.setText(msg);

        Button okButton = (Button) dialog.findViewById(R.id.btn_ok);
        okButton.setText(getResources().getString(R.string.txt_YES));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                buyRequest();
            }
        });
        Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
        cancelButton.setText(getResources().getString(R.string.txt_NO));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                btn_buy.setEnabled(true);
            }
        });

        dialog.show();
    }


    private String rowQuantity(String data) {
        String[] arr = data.split(" ");
        String str = ":";
        for (String anArr : arr) {
            if (anArr.length() < 2)
                anArr = "0" + anArr;
            str += anArr + ":";
        }
        return str;
    }

    /**
     * Posts hmSaleUrl to the game's sale script and handles the reply; nothing is sent if the
     * location check fails. The reply is decoded with JWT.JWTDecode. On status SUCCESS the ticket
     * is shown and the screen and cart are fully reset, and operators also get their credit limit
     * and balance refreshed.
     */
    private void buyRequest() {

        if (!CommanFunctions.checkUserLocation(activity)) {
            btn_buy.setEnabled(true);
            return;
        }

        String url;
        // The three game codes that send a drawList use the advance draw script; the URL is the
        // connection address followed by the game's phpGamepath.
        if (CommanVar.activegame == 6 || CommanVar.activegame == 28 || CommanVar.activegame == 19) {
            url = CommanVar.connectionIP
                    + CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).phpGamepath + "/cpos_ticketsale_advance_draw.php";
        } else {
            url = CommanVar.connectionIP
                    + CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).phpGamepath + "/cpos_ticketsale.php";
        }

        if (CommanVar.debugFlag) {
            System.out.println("Super Fast Url" + url);
        }
        // The progress dialog is kept in a field so that both listeners can close it.
        dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Re-enabled before any check, so an error reply or a failed parse still
                        // frees the button.
                        btn_buy.setEnabled(true);
                        if (CommanVar.debugFlag)
                            System.out.println("Super Fast Response " + response);
                        CommanFunctions.closeProgressDialog(dialog, activity);

                        // A reply that ErrorHandler treats as an error stops here and leaves the
                        // selection and the cart as they were.
                        if (ErrorHandler.checkResponseError(response, activity, "")) {
                            return;
                        }

                        // Non-operators only get the transaction number and quantity shown; no
                        // balance field is read.
                        if (!CommanVar.isoperator) {

                            try {
                                String str = JWT.toJSON(JWT.JWTDecode(response)).toString();
                                JSONObject obj = new JSONObject(str);
                                if (obj.getString("status").equalsIgnoreCase("SUCCESS")) {
                                    CommanFunctions.showTicketViewDialog(activity,
                                            obj.getString("transNo"), obj.getString("qty"), "", false);
                                    resetButtons(true, true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                String str = JWT.toJSON(JWT.JWTDecode(response)).toString();
                                JSONObject obj = new JSONObject(str);
                                if (obj.getString("status").equalsIgnoreCase("SUCCESS")) {

                                    // The balance fields are parsed first. A non-numeric value
                                    // throws before the ticket is shown or the screen is reset,
                                    // and the exception is only logged.
                                    CommanVar.crlimit = Float.parseFloat(obj.getString("creditlimit"));
                                    CommanVar.currentbal = Float.parseFloat(obj.getString("currentbal"));
                                    MainActivity.showUpdatedBal(activity);
                                    // Saves only the part of tableTransno before the first "-",
                                    // together with TotalMrp, in the game preferences. getGamePref
                                    // is then called on the host, which must be a MainActivity for
                                    // the cast to succeed.
                                    CommanFunctions.saveGamePrefAll(activity, CommanVar.gamePreferenceName, "user_trno", obj.getString("tableTransno").split("-")[0]);
                                    CommanFunctions.saveGamePrefAll(activity, CommanVar.gamePreferenceName, "user_tramt", obj.getString("TotalMrp"));
                                    CommanFunctions.showTicketViewDialog(activity, obj.getString("tableTransno"), obj.getString("TotalMrp"), obj.getString("printData"), CommanVar.isoperator);
                                    resetButtons(true, true);
                                    ((MainActivity) activity).getGamePref();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure or timeout also clears the selection and the cart,
                        // while an error reply keeps both.
                        btn_buy.setEnabled(true);
                        resetButtons(true, true);
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        ErrorHandler.checkVolleyError(error, activity);
                    }
                }) {
            // Volley asks for the body when it sends. The whole parameter map is copied and
            // encoded by JWT.JWTEncode into a single paramList field.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> jwtParams = new HashMap<String, String>();
                for (Map.Entry<String, String> entry : hmSaleUrl.entrySet()) {
                    jwtParams.put(entry.getKey().toString(), entry.getValue());
                }
                String str = JWT.JWTEncode(jwtParams);
                Map<String, String> postParams = new HashMap<String, String>();
                postParams.put("paramList", str);
                if (CommanVar.debugFlag)
                    System.out.println("SUPER/FAST: parameters " + postParams);
                return postParams;
            }
        };
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        // A ten-second timeout with zero retries, so Volley never resends a sale on its own after
        // a timeout.
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(10000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Toggles the extra options strip. Showing makes it visible as the rising animation starts.
     * Hiding keeps it visible until the falling animation ends, then sets it to GONE. The arrow
     * icon flips when either animation starts.
     */
    public void showmoreoptions() {

        if (linear_BtnMoreStrip.getVisibility() == View.GONE) {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_to_up);
            linear_BtnMoreStrip.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    linear_BtnMoreStrip.setVisibility(View.VISIBLE);
                    btn_option_more.setBackgroundResource(R.drawable.ic_down_arrow);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
        } else {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_top_to_bottom);
            linear_BtnMoreStrip.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    btn_option_more.setBackgroundResource(R.drawable.ic_up_arrow);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    linear_BtnMoreStrip.setVisibility(View.GONE);
                }
            });

        }

    }

    /**
     * Returns the screen to an empty selection. isBtnInitialOp also collapses the options strip,
     * clears the parity filter, unchecks lucky pick and makes every ball green and enabled.
     * isReset also clears the advance draws, empties the cart and replaces the lucky pick sale
     * model. Totals are recomputed at the end, so the shown amount still counts whatever the cart
     * holds.
     */
    public void resetButtons(boolean isBtnInitialOp, Boolean isReset) {

        selectedButtonList.clear();
        combinationList.clear();
        tv_total_rs.setText("0.00");
        tv_total_qty.setText("0");
        // Setting the quantity fires its watcher, which finds the list already empty and only
        // recalculates the totals.
        et_num_of_qty.setText("1");
        tvMakeComboFor.setText(String.valueOf(number));
        hmTempComboList.clear();
        selectedButtonList.clear();
        if (isBtnInitialOp) {
            btn_option_more.setBackgroundResource(R.drawable.ic_up_arrow);
            linear_BtnMoreStrip.setVisibility(View.GONE);

            // When something was set, clearCheck and setChecked(false) notify their listeners,
            // which re-enter resetButtons (and luckyPickOperation) before this call goes on. The
            // loop below then makes every ball green and enabled regardless.
            rgb_evenodd.clearCheck();

            checkbox_luckypick.setChecked(false);

            for (int i = 0; i < btnList.size(); i++) {

                btnList.get(i).setBackgroundResource(R.drawable.ic_green_circle);
                btnList.get(i).setEnabled(true);
            }
        }
        // Single quantity is unticked here; createSaleList ticks it again after its reset when it
        // was on.
        if (checkboxSingleQty.isChecked()) checkboxSingleQty.setChecked(false);
        checkSpecialCases();
        // Only a full reset clears the cart and the draw choice: the reset button, a completed
        // sale or a failed request. Page switches, series changes and cart additions keep them.
        if (isReset) {
            CommanFunctions.resetAdvanceDrawDates(activity, btn_advanceDraw, btn_CurrentDraw);
            NewSuperLottoMainFragment.saleHelper.clearAll();
            NewSuperLottoMainFragment.lpSaleModel = new SaleModel();
        }

        try {
            btnViewCart.setText(getString(R.string.txt_lotto_view_cart, String.valueOf(NewSuperLottoMainFragment.saleHelper.getTotalSale())));
        } catch (IllegalStateException exception) {
            Log.d(TAG, "IllegalStateException : " + exception.getMessage());
        }
        calculateTotalQuantity();

    }

    /**
     * Runs for the combination popup's scroll view. diff is how far the last child's bottom lies
     * below the visible bottom edge, and within 10 pixels the next page of rows is added. Example:
     * a child bottom of 2000, a view height of 800 and a scrollY of 1195 give a diff of 5, so more
     * rows load.
     */
    @Override
    public void onScrollChanged(ScrollViewExt scrollViewExt, int x, int y, int oldx, int oldy) {

        View view = scrollViewExt.getChildAt(scrollViewExt.getChildCount() - 1);
        int diff = (view.getBottom() - (scrollViewExt.getHeight() + scrollViewExt
                .getScrollY()));

        if (diff <= 10) {

            generateComboDialog(view);
        }
    }

    /**
     * Adds up to 20 more rows to the popup, starting at countScroll, and stops early at the end of
     * combinationList. i and countScroll rise together, so the next call continues where this one
     * stopped. Example: 45 combinations load as rows 0–19, then 20–39, then 40–44.
     */
    private void generateComboDialog(View view) {

        int temp = 20 + countScroll;
        LinearLayout comboLayout = (LinearLayout) view.findViewById(R.id.comboLayout);

        for (int i = countScroll; i < temp && countScroll < combinationList.size(); i++) {
            LinearLayout linear = new LinearLayout(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linear.setLayoutParams(params);
            String[] arr = combinationList.get(i).split("X");
            TextView tv_combination = new TextView(activity);
            tv_combination.setText(arr[0]);
            tv_combination.setLayoutParams(params);
            EditText et_qty = new EditText(activity);
            et_qty.setText(arr[1]);
            et_qty.setLayoutParams(params);
            et_qty.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The watcher is keyed by the combination as it stands now, so the OK handler can find
            // this row in combinationList after its quantity text changes.
            et_qty.addTextChangedListener(new ChangedQty(tv_combination.getText().toString(), et_qty, combinationList.get(i)));
            // Row quantities are limited to two digits, which allows up to 99; OK removes rows
            // left at 0 or blank.
            et_qty.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
            // Only the first row gets its cursor placed after its text.
            if (i == 0) {
                et_qty.setSelection(et_qty.getText().toString().length());
            }
            linear.addView(tv_combination);
            linear.addView(et_qty);
            comboLayout.addView(linear);
            countScroll++;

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
     * Runs when this page is selected: clears the selection but keeps the cart and the draws, then
     * refreshes the advance draw button.
     */
    @Override
    public void onPageSelectFragmentlode(Activity activity, String msg) {

        resetButtons(true, false);
        checkAdvanceDraw();
    }

    /**
     * Caches the activity and every view reference used elsewhere, and creates hmTempComboList; it
     * must run before any listener or resetButtons is used.
     */
    public void getControlRef() {
        activity = getActivity();
        gridLayout = (GridLayout) mainView.findViewById(R.id.gridLayout);
        tv_totalqty = (TextView) mainView.findViewById(R.id.tv_totalqty);
        et_num_of_qty = (EditText) mainView.findViewById(R.id.et_num_of_qty);
        tv_total_rs = (TextView) mainView.findViewById(R.id.tv_total_rs);
        hmTempComboList = new HashMap<String, String>();
        btn_reset = (Button) mainView.findViewById(R.id.btn_reset);
        btn_option_more = (Button) mainView.findViewById(R.id.btn_option_more);
        linear_BtnMoreStrip = (LinearLayout) mainView.findViewById(R.id.BtnMoreStrip);
        rgb_evenodd = (RadioGroup) mainView.findViewById(R.id.rgb_evenodd);
        linear_layout_combo = (LinearLayout) mainView.findViewById(R.id.linear_layout_combo);
        btn_advanceDraw = (Button) mainView.findViewById(R.id.btn_advancdraw);
        btn_CurrentDraw = (Button) mainView.findViewById(R.id.btn_CurrentDraw);
        checkbox_luckypick = (CheckBox) mainView.findViewById(R.id.checkbox_luckypick);
        btn_buy = (Button) mainView.findViewById(R.id.btn_buy);
        tv_total_qty = (TextView) mainView.findViewById(R.id.tv_total_qty);
        tvMakeComboFor = (TextView) mainView.findViewById(R.id.tvMakeComboFor);
        linearSelectCombination = (LinearLayout) mainView.findViewById(R.id.linearSelectCombination);
        btnAddToCart = (Button) mainView.findViewById(R.id.btnAddToCart);
        btnViewCart = (Button) mainView.findViewById(R.id.btnViewCart);
        checkboxSingleQty = (CheckBox) mainView.findViewById(R.id.checkbox_singleqty);

    }

    /**
     * Builds one ball per number from startNo to endNo inclusive in a seven-column grid, with a
     * leading zero below 10. Each button is appended to btnList in the same order, which keeps
     * index i tied to number startNo + i. Example: bounds 1 and 49 give 49 balls in seven rows.
     */
    public void createLayout() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int space = (int) activity.getResources().getDimension(com.payumoney.core.R.dimen.activity_vertical_margin);
        int wh = (int) activity.getResources().getDimension(R.dimen.fastlotto_ball_width);
        gridLayout.setColumnCount(7);
        for (int i = startNo; i < (endNo+1); i++) {
            Button button = (Button) activity.getLayoutInflater().inflate(R.layout.layout_roundview_number, gridLayout, false);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.setMargins(space, space, space, space);
            params.width = wh;
            params.height = wh;
            params.setGravity(Gravity.CENTER);
            button.setLayoutParams(params);

            button.setTextColor(Color.BLACK);
            button.setTypeface(Typeface.DEFAULT_BOLD);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            button.setBackgroundResource(R.drawable.ic_green_circle);
            button.setTextColor(Color.WHITE);

            if (i < 10) {
                button.setText("0" + (i));
            } else {
                button.setText(String.valueOf(i));
            }

            gridLayout.addView(button);
            // Every ball shares the SelectButton handler, which reads the number back from the
            // button text.
            button.setOnClickListener(new SelectButton());
            btnList.add(button);
        }


    }

    /**
     * Colours the options box red while the even, odd or lucky pick filter is active and blue
     * otherwise, which shows an active filter even while the strip is collapsed.
     */
    public void checkSpecialCases() {
        RadioButton rb_even = (RadioButton) mainView.findViewById(R.id.rb_even);
        RadioButton rb_odd = (RadioButton) mainView.findViewById(R.id.rb_odd);
        LinearLayout moreoptionLayout = (LinearLayout) mainView.findViewById(R.id.moreOptionLayout);

        if (rb_even.isChecked() || rb_odd.isChecked() || checkbox_luckypick.isChecked()) {
            moreoptionLayout.setBackgroundResource(R.drawable.login_rounded_filled_redgrd);
        } else {
            moreoptionLayout.setBackgroundResource(R.drawable.login_rounded_filled_bluegrd);
        }
    }

    /**
     * Prices the list and the cart together. ticketCount is the sum of every combination's
     * quantity plus the cart's quantity. With advance draws, each ticket is bought once per draw
     * at that draw's MRP; otherwise it is priced at lotteryMrp. Example: 7 combinations at
     * quantity 2 and an empty cart give 14; with three draws priced 10, 10 and 20, the amount is
     * 14 × 40 = 560.00 and the quantity is 42.
     */
    public void calculateTotalQuantity() {
        int ticketCount = 0, totalQty;

        Double transAmt = 0.0;
        // tv_totalqty shows the number of combinations, not tickets; tv_total_qty receives the
        // ticket total below.
        tv_totalqty.setText(String.valueOf(combinationList.size()));
        // An entry with a missing or non-numeric quantity is logged and adds nothing.
        for (int i = 0; i < combinationList.size(); i++) {
            try {
                ticketCount += Integer.parseInt(combinationList.get(i).split("X")[1]);
            } catch (NumberFormatException e) {
                Log.d(TAG, "NumberFormatException : " + e.getMessage());
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.d(TAG, "ArrayIndexOutOfBoundsException : " + e.getMessage());
            } catch (NullPointerException e) {
                Log.d(TAG, "NullPointerException : " + e.getMessage());
            }
        }

        ticketCount += NewSuperLottoMainFragment.saleHelper.getTotalQuantity();
        JSONArray array = AdvanceDrawDateWiseActivity.getAdvanceDrawdateArray();
        Log.d(TAG, "AdvanceDrawdateArray : " + array);
        if (array != null && array.length() > 0) {
            int drawnCount = array.length();
            double drawMrpSum = 0d;
            for (int i = 0; i < drawnCount; i++) {
                try {
                    JSONObject object = array.getJSONObject(i);
                    String lotcode = object.getString("lotcode");
                    // A draw whose lottery or MRP cannot be found or parsed adds nothing to the
                    // price sum but still counts in drawnCount.
                    double lotMrp = Double.parseDouble(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(lotcode).get("mrp").toString());
                    drawMrpSum += lotMrp;
                    Log.d(TAG, "Lotcode : " + lotcode + " LotMrp : " + lotMrp + " drawMrpSum : " + drawMrpSum);

                } catch (JSONException e) {
                    Log.d(TAG, "JSONException : " + e.getMessage());

                } catch (NumberFormatException e) {
                    Log.d(TAG, "NumberFormatException : " + e.getMessage());

                } catch (NullPointerException e) {
                    Log.d(TAG, "NullPointerException : " + e.getMessage());
                }
            }
            Log.d(TAG, "drawMrpSum : " + drawMrpSum);
            transAmt = ticketCount * drawMrpSum;
            totalQty = ticketCount * drawnCount;
        } else {
            totalQty = ticketCount;
            transAmt = totalQty * NewSuperLottoMainFragment.lotteryMrp;
        }

        // A zero or negative total shows the zero defaults.
        if (totalQty > 0) {
            tv_total_rs.setText(String.format(Locale.ENGLISH, "%.2f", transAmt));
            tv_total_qty.setText(String.valueOf(totalQty));
        } else {
            tv_total_rs.setText("0.00");
            tv_total_qty.setText("0");
        }
    }

    /**
     * Rebuilds combinationList as every way to take index numbers from the picks, each entry
     * carrying the current quantity. The picks are sorted first, so each combination comes out
     * ascending, and fewer picks than index give an empty list. Example: picks 9, 2, 5, 7 with
     * index 3 give 02 05 07, 02 05 09, 02 07 09 and 05 07 09.
     */
    private void findCombination(ArrayList<Integer> numbers, int index) {
        combinationList.clear();
        int[] selected = new int[index];
        Integer[] arr = numbers.toArray(new Integer[numbers.size()]);
        Arrays.sort(arr);
        combinationUtil(arr, numbers.size(), index, 0, selected, 0);
    }

    /**
     * Include/exclude recursion: the element at i first fills slot index, and then a second branch
     * skips it. n picks taken r at a time produce C(n, r) entries; for example, 14 picks and r = 6
     * give 3003. data is shared and overwritten, and each finished combination is turned into a
     * string at once.
     */
    private void combinationUtil(Integer[] arr, int n, int r, int index, int data[], int i) {
        // Current combination is complete, store it
        if (index == r) {
            combinationList.add(sortCombination(data) + "X" + et_num_of_qty.getText().toString());
            return;
        }

        // When no more elements are there to put in data[]
        if (i >= n)
            return;

        // current is included, put next at next location
        data[index] = arr[i];
        combinationUtil(arr, n, r, index + 1, data, i + 1);

        // current is excluded, replace it with next (Note that
        // i+1 is passed, but index is not changed)
        combinationUtil(arr, n, r, index, data, i + 1);
    }

    /**
     * Joins the numbers in their given order, each led by a space and padded to two digits below
     * 10; {3, 12, 45} gives " 03 12 45".
     */
    public String sortCombination(int[] data) {

        StringBuilder stringBuilder = new StringBuilder();
        for (int i : data) {
            String number = (i >= 0 && i < 10) ? "0" + i : String.valueOf(i);
            stringBuilder.append(" " + number);
        }
        return stringBuilder.toString();
    }

    /**
     * Request 111 with result 222 refreshes the draw button and the totals after draw selection.
     * Result 321, whatever the request, starts building the sale parameters and the purchase.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 222 && requestCode == 111) {
            checkAdvanceDraw();
            calculateTotalQuantity();
        } else if (resultCode == 321) {
            generateSaleUrl();
        }
    }

    /**
     * When advance draws exist, marks the draw button red with the selected label and enables
     * Current Draw so the draws can be cleared. Otherwise it restores the plain label and disables
     * Current Draw.
     */
    private void checkAdvanceDraw() {
        if (AdvanceDrawDateWiseActivity.getAdvanceDrawdateArray() != null && AdvanceDrawDateWiseActivity.getAdvanceDrawdateArray().length() > 0) {
            btn_advanceDraw.setText(getResources().getString(R.string.str_advance_draw_selected));
            btn_advanceDraw.setBackgroundResource(R.drawable.login_rounded_filled_redgrd);
            btn_CurrentDraw.setEnabled(true);
        } else {
            btn_advanceDraw.setText(getResources().getString(R.string.txt_advanceDraw));
            btn_advanceDraw.setBackgroundResource(R.drawable.blue_filled_button);
            btn_CurrentDraw.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v, Activity context) {


    }

    /**
     * Shows one ball per allowed combination size, from the game's numberBoxCount to
     * numberBoxCount1 inclusive, with the current size marked red. Picking one sets number and
     * resets the selection but keeps the cart. There is no OK button; Cancel closes the dialog
     * with no change.
     */
    private void createComboSelectionDialog() {
        int minSelection = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).numberBoxCount;
        int maxSelection = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).numberBoxCount1;
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        View view = activity.getLayoutInflater().inflate(R.layout.layout_keno_buttons_small, null);

        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnOk.setVisibility(View.GONE);
        TextView textView = (TextView) view.findViewById(R.id.tv_heading);
        textView.setText(getString(R.string.txt_select_series));

        GridLayout gridLayout = (GridLayout) view.findViewById(R.id.gridLayout);


        for (; minSelection <= maxSelection; minSelection++) {
            Button button = (Button) activity.getLayoutInflater().inflate(R.layout.layout_roundview_number, gridLayout, false);
            String text = (minSelection < 10) ? "0" + minSelection : String.valueOf(minSelection);
            if (number == minSelection)
                button.setBackgroundResource(R.drawable.ic_red_glossy_circle);
            button.setText(text);
            gridLayout.addView(button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Button b = (Button) v;
                    String selectedText = b.getText().toString().trim();
                    number = Integer.parseInt(selectedText);
                    resetButtons(true, false);
                    dialog.dismiss();
                }
            });
        }

        dialog.setContentView(view);
        dialog.show();

    }

    /**
     * Splits on single spaces and parses each token. Padding a short token with 0 leaves its value
     * unchanged but turns an empty token into 0.
     */
    private ArrayList<Integer> getNumberList(String selectedNumbers) {
        String text[] = selectedNumbers.split(" ");
        ArrayList<Integer> list = new ArrayList<>();
        for (String s : text) {
            if (s.length() < 2)
                s = "0" + s;
            list.add(Integer.parseInt(s));
        }
        return list;
    }

    /**
     * Returns false on every path, so both buy paths go on to generateSaleUrl after the rows are
     * added to the cart. Rows with quantity 0 or with no quantity after the "X" are skipped.
     */
    private boolean createSaleList() {
        // Each row with a positive quantity becomes a SaleModel tagged with the selected page and
        // the combination size.
        saleModels.clear();
        for (int i = 0; i < combinationList.size(); i++) {
            SaleModel saleModel;
            String[] arr = combinationList.get(i).split("X");
            int qty = (arr.length > 1) ? Integer.parseInt(arr[1]) : 0;
            if (qty > 0) {
                saleModel = new SaleModel();
                // The regex strips leading and trailing whitespace, so the leading space of each
                // combination does not turn into an extra 0 in getNumberList.
                saleModel.setNumbers(getNumberList(arr[0].replaceAll("^\\s+|\\s+$", "")));
                saleModel.setQuantity(qty);
                // The page index comes from NewSuperLottoMainFragment.mSelectedFragment, not from
                // this fragment's pageIndex field.
                saleModel.setPageIndex(NewSuperLottoMainFragment.mSelectedFragment);
                saleModel.setSelectionQuantity(number);
                saleModels.add(saleModel);
            }

        }
        NewSuperLottoMainFragment.addSale(saleModels);
        // The single-quantity choice is saved because resetButtons unticks it, then restored so it
        // carries into a sale that may follow.
        Boolean singleQuantity = checkboxSingleQty.isChecked();
        resetButtons(true, false);
        if (singleQuantity)
            checkboxSingleQty.setChecked(true);
        return false;
    }

    /**
     * Takes over the cart contents passed in, then refreshes the cart label and the totals; a
     * detached fragment only logs.
     */
    @Override
    public void cartChanged(TreeMap<Integer, ArrayList<SaleModel>> saleData) {
        NewSuperLottoMainFragment.saleHelper.saleData = saleData;
        try {
            btnViewCart.setText(getString(R.string.txt_lotto_view_cart, String.valueOf(NewSuperLottoMainFragment.saleHelper.getTotalSale())));
            calculateTotalQuantity();
        } catch (IllegalStateException exception) {
            Log.d(TAG, "IllegalStateException : " + exception.getMessage());
        }

    }

    /**
     * Opens the combination popup. doInBackground does no work, so the task only splits the UI
     * steps: onPreExecute shows a progress dialog and inflates the layout, and onPostExecute fills
     * and shows the popup.
     */
    private class ShowComboDialog extends AsyncTask<Void, Void, String> {
        private View view;

        private ScrollViewExt scrollView;

        private Button btn_back, btn_ok;

        private Dialog dialog;

        @Override
        protected void onPreExecute() {
            progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
            view = activity.getLayoutInflater().inflate(R.layout.layout_combo, null);


        }

        @Override
        protected void onPostExecute(String result) {
            // Two pages are added before the popup shows, the first one before the scroll listener
            // is attached, so it opens with up to 40 rows.
            generateComboDialog(view);
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            scrollView = (ScrollViewExt) view.findViewById(com.payumoney.core.R.id.scrollView);
            scrollView.setScrollViewListener(NewSuperLottoCombinationFragment.this);
            btn_back = (Button) view.findViewById(R.id.btn_back);
            btn_ok = (Button) view.findViewById(R.id.btn_ok);

            generateComboDialog(view);
            dialog.show();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            btn_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            // OK applies the pending edits. For each original row still in the list, a missing,
            // empty or below-1 quantity removes the row, and any other quantity replaces it with
            // the edited string. Back dismisses without applying; those edits are dropped when the
            // popup next opens.
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hmTempComboList.isEmpty()) {
                        dialog.dismiss();
                    } else {
                        String splitArr[];
                        int indexNo;
                        String qty;
                        for (Map.Entry<String, String> tempMapList : hmTempComboList.entrySet()) {
                            if (combinationList.contains(tempMapList.getKey())) {
                                indexNo = combinationList.indexOf(tempMapList.getKey());
                                splitArr = tempMapList.getValue().toString().split("X");
                                try {
                                    // An edit cleared to nothing leaves a value ending in X, which
                                    // splits into one part and removes the row.
                                    qty = splitArr[1];
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    combinationList.remove(indexNo);
                                    continue;
                                }

                                if (qty.isEmpty() || Integer.parseInt(qty) < 1) {
                                    combinationList.remove(indexNo);
                                } else {
                                    combinationList.set(indexNo, tempMapList.getValue().toString());
                                }

                            }

                        }
                        calculateTotalQuantity();
                        dialog.dismiss();
                    }
                }

            });
        }

        @Override
        protected String doInBackground(Void... voids) {
            return "";
        }
    }

    /**
     * Records a row's edited quantity in hmTempComboList on every change, keyed by the row's
     * original string, so only the latest text for each row is kept.
     */
    class ChangedQty implements TextWatcher {
        EditText et_qty;
        String tv_combination, originalCombo;

        ChangedQty(String str, EditText et, String originalCombo) {
            this.tv_combination = str;
            this.et_qty = et;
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
            String str = tv_combination + "X" + et_qty.getText().toString();
            hmTempComboList.put(originalCombo, str);

        }
    }

    /**
     * Toggles a ball in or out of the picks, with a scale animation. At most 14 picks are allowed,
     * and a fifteenth tap only shows a toast. After each change every combination is rebuilt,
     * provided the quantity field is not blank.
     */
    private class SelectButton implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            Button selected = (Button) v;
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_scale);
            selected.startAnimation(animation);

            int value = 0;
            // Button text such as "07" parses to 7, the form in which picks are stored, so the
            // lookup and the removal by index match.
            if (selectedButtonList.contains(Integer.parseInt(selected.getText().toString()))) {
                selected.setBackgroundResource(R.drawable.ic_green_circle);
                value = selectedButtonList.indexOf(Integer.parseInt(selected.getText().toString()));
                selectedButtonList.remove(value);
            } else {
                if (selectedButtonList.size() < 14) {
                    selected.setBackgroundResource(R.drawable.ic_red_glossy_circle);
                    selectedButtonList.add(Integer.parseInt(selected.getText().toString()));
                } else {
                    Toast.makeText(activity, "Atmost 14 numbers can be selected...", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // With a blank quantity the pick still toggles, but combinations and totals are not
            // updated.
            if (!et_num_of_qty.getText().toString().isEmpty()) {
                findCombination(selectedButtonList, number);
                calculateTotalQuantity();
            }
        }
    }
}
