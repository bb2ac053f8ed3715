/*
 * Runs a number-pick lottery screen. It lays out a ball grid from the lot's minimum to maximum
 * number and lets the user choose a pick size, that many numbers, a quantity and an optional lucky
 * pick, while calculateQtyAndRs keeps the shown quantity and amount current. Selections become
 * SaleModel entries in the cart held statically by SuperLottoMainFragment. Buying first moves the
 * current selection into that cart; generateSaleUrl then fills hmSaleUrl from the cart and
 * CommanVar session values, and buyRequest posts it as one JWT-encoded field. onCreateView must
 * set mainView first, and getInstance must run before setListeners and createLayout, which use the
 * views it finds.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridLayout;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KenoFragment extends Fragment implements ClickableFragment, OnCartChangeListener {

    private Button btn_reset, btn_advancedraw, btn_currentdraw;
    private Animation animation, animBlink;
    private GridLayout gridLayout_normal_fgmt;
    private ArrayList<Button> btnList;
    private LinearLayout linear_addLottery, linear_selection_balls;
    private CheckBox checkbox_lp, checkbox_singleqty;
    /**
     * Key for the next card that addLottery creates. It starts at 1 and only grows, so the key of
     * a deleted card is never handed out again.
     */
    private int countCardView = 1;
    /**
     * hmCardView, hs_card_editText and hs_selectedNumber share the card key. addLottery fills all
     * three, and the card's delete button removes the key from all three.
     */
    private HashMap<Integer, View> hmCardView = new HashMap<>();
    /**
     * The ten number fields of each card in display order. inputText writes sorted picks into the
     * first entries, and readers stop at the first blank field.
     */
    private HashMap<Integer, ArrayList<TextView>> hs_card_editText = new HashMap<>();
    /**
     * How many numbers each card needs. addLottery sets it to 10, and the number dialog both caps
     * and checks picks against it.
     */
    private HashMap<Integer, Integer> hs_selectedNumber = new HashMap<Integer, Integer>();
    private String pkManager = "";
    private Activity activity;
    private TextView edt_quantity, tv_total_qty, tv_total_mrp, tv_game_num_count;
    /**
     * Inclusive range of the main grid, parsed from the lot's lotMinNumber and lotMaxNumber. Both
     * fall back to 0 on a parse error, which yields a single ball labelled 00.
     */
    private int startNo, endNo;
    /**
     * Sale request parameters. Each purchase attempt clears the map first, generateSaleUrl
     * rebuilds it, and getParams reads it when Volley builds the request body.
     */
    private HashMap<String, String> hmSaleUrl;
    private EditText et_lp_qty;
    /**
     * Picks made in the card number dialog, held as button labels such as 05 rather than ints, so
     * they compare directly with the card field text.
     */
    private ArrayList<String> dialogSelectedButton;
    /**
     * Picks on the main grid as ints parsed from the zero-padded labels, so 05 is stored as 5. A
     * ticket counts only when the list size equals numberCount.
     */
    private ArrayList<Integer> selectedButtonList;
    private LinearLayout ll_qty;
    /**
     * Key of the card whose number dialog is open. showNumberSelectionDialog sets it; the dialog's
     * ball handler, setPreviousSelectedButton and inputText read it.
     */
    private int selectedTag = 1;
    private int selectedNumberofButtons = 10;

    private Button tv_purchase;
    private RadioButton rb_Clp, rb_Dlp;
    private int initialNumberCombo;
    /**
     * Pick size of the lucky pick, kept as label text. createSaleList parses it with
     * Integer.parseInt when it adds the lucky pick to the cart.
     */
    private String luckyPickSelectedNumber = "10";
    private Boolean isPrinterOn = false;
    /**
     * Stops a second number dialog from opening while one is showing. The dialog's cancel and OK
     * buttons clear it.
     */
    private Boolean isdialogActive = false;
    private ArrayList<SaleModel> saleModels = new ArrayList<>();
    /**
     * Number of picks the main grid needs. It is set from the game's box counts and changed by the
     * pick-size balls.
     */
    private int numberCount = 5;
    private TextView tv_lp_mrp, tv_num_count;
    private ArrayList<Button> dialogButton;
    private View mainView;
    private TextView tvPrizeAmt;
    private RelativeLayout relativePrizeLayout;
    private Button btnAddToCart, btnViewCart;
    /**
     * True while the main selection is complete and false otherwise. Both calculateQtyAndRs and
     * reset write it.
     */
    private boolean addQtyFlag = false;
    private static final String TAG = "KENO";
    /**
     * Created by the first purchase in buyRequest and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the field after stop makes buyRequest build a fresh queue if another sale is
        // sent.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.fragment_keno, container, false);
        return mainView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getInstance must run first, because setListeners and every step below use the views and
        // lists it sets.
        getInstance();
        setListeners();


        // Game 9 alone shows the draw buttons, the cart buttons and the single-quantity box. Every
        // other game hides them.
        if (CommanVar.activegame == 9) {
            btn_currentdraw.setVisibility(View.VISIBLE);
            btn_advancedraw.setVisibility(View.VISIBLE);

            btnAddToCart.setVisibility(View.VISIBLE);
            btnViewCart.setVisibility(View.VISIBLE);
            checkbox_singleqty.setVisibility(View.VISIBLE);
        } else {
            btn_currentdraw.setVisibility(View.INVISIBLE);
            btn_advancedraw.setVisibility(View.INVISIBLE);

            btnAddToCart.setVisibility(View.GONE);
            btnViewCart.setVisibility(View.GONE);
            checkbox_singleqty.setVisibility(View.GONE);
        }


        // Game 9 starts from numberBoxCount1 and shows the pick-size row; other games start from
        // numberBoxCount. If the game entry is missing, the exception is only printed and
        // numberCount keeps its prior value, 5 at first.
        if (CommanVar.activegame == 9) {

            tv_num_count.setVisibility(View.VISIBLE);
            linear_selection_balls.setVisibility(View.VISIBLE);
            try {
                numberCount = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).numberBoxCount1;
                initialNumberCombo = numberCount;
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        } else {
            try {
                numberCount = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).numberBoxCount;
                initialNumberCombo = numberCount;
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
        tv_game_num_count.setText("Select " + numberCount + " Numbers");
        // Only NumberFormatException is caught here, and it sets the range to 0 to 0.
        try {
            startNo = Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("lotMinNumber"));
            endNo = Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("lotMaxNumber"));

        } catch (NumberFormatException e) {
            startNo = 0;
            endNo = 0;
        }
        // Non-operators never see the draw buttons or the single-quantity box, whatever the game.
        if (!CommanVar.isoperator) {
            btn_advancedraw.setVisibility(View.INVISIBLE);
            btn_currentdraw.setVisibility(View.INVISIBLE);
            checkbox_singleqty.setVisibility(View.GONE);
        }
        CommanFunctions.resetAdvanceDrawDates(activity, btn_advancedraw, btn_currentdraw);
        // createLayout only appends balls to their containers. Calling it again without emptying
        // them would duplicate every ball, which is why reset clears both containers first.
        createLayout();
        // getString throws IllegalStateException when the fragment is not attached to an activity.
        // In that case the cart label is left unchanged and the message is logged.
        try {
            btnViewCart.setText(getString(R.string.txt_lotto_view_cart, String.valueOf(SuperLottoMainFragment.saleHelper.getTotalSale())));
        } catch (IllegalStateException e) {
            Log.d(TAG, "IllegalStateException : " + e.getMessage());
        }
        // Attaches the blink to the prize text. It is seen only while showWinnerPrize shows the
        // prize layout.
        tvPrizeAmt.setAnimation(animBlink);
    }

    /**
     * Looks up every view from mainView and creates the lists and hmSaleUrl. It reads getActivity,
     * so the fragment must already be attached.
     */
    public void getInstance() {

        activity = getActivity();

        tv_purchase = (Button) mainView.findViewById(R.id.tv_purchase);
        btn_reset = (Button) mainView.findViewById(R.id.btn_reset);
        btn_currentdraw = (Button) mainView.findViewById(R.id.btn_CurrentDraw);
        btn_advancedraw = (Button) mainView.findViewById(R.id.btn_advancdraw);
        linear_addLottery = (LinearLayout) mainView.findViewById(R.id.linear_addLottery);
        checkbox_lp = (CheckBox) mainView.findViewById(R.id.checkbox_lp);
        checkbox_singleqty = (CheckBox) mainView.findViewById(R.id.checkbox_singleqty);

        // Package name that addLottery uses to resolve et_number1 to et_number10 by resource name.
        pkManager = activity.getPackageName();
        tv_total_mrp = (TextView) mainView.findViewById(R.id.tv_total_mrp);
        tv_total_qty = (TextView) mainView.findViewById(R.id.tv_total_qty);
        hmSaleUrl = new HashMap<>();
        animation = AnimationUtils.loadAnimation(activity, R.anim.anim_scale);
        animBlink = AnimationUtils.loadAnimation(activity, R.anim.anim_winner_prize);
        relativePrizeLayout = (RelativeLayout) mainView.findViewById(R.id.relativePrizeLayout);
        tvPrizeAmt = (TextView) mainView.findViewById(R.id.tvPrizeAmt);
        btnAddToCart = (Button) mainView.findViewById(R.id.btnAddToCart);
        btnViewCart = (Button) mainView.findViewById(R.id.btnViewCart);
        tv_num_count = (TextView) mainView.findViewById(R.id.tv_num_count);
        tv_game_num_count = (TextView) mainView.findViewById(R.id.tv_game_num_count);
        edt_quantity = (TextView) mainView.findViewById(R.id.edt_quantity);
        linear_selection_balls = (LinearLayout) mainView.findViewById(R.id.linear_selection_balls);
        ll_qty = (LinearLayout) mainView.findViewById(R.id.ll_qty);
        gridLayout_normal_fgmt = (GridLayout) mainView.findViewById(R.id.gridLayout_normal_fgmt);
        btnList = new ArrayList<>();
        selectedButtonList = new ArrayList<>();
        dialogButton = new ArrayList<>();
        dialogSelectedButton = new ArrayList<>();

    }


    /**
     * Wires every control. It reads animBlink, so getInstance must already have loaded the
     * animations.
     */
    private void setListeners() {
        // Checking the box opens the lucky pick dialog, which prices itself once its quantity is
        // set. Unchecking it, including from the dialog's cancel button, reprices without the
        // lucky pick.
        checkbox_lp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (buttonView.isChecked()) {
                    luckyPickOperation();
                } else {
                    calculateQtyAndRs();
                }

            }
        });


        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset(true, true);
            }
        });

        // The button is disabled first so repeated taps cannot start a second sale; the refusal,
        // cancel and server-reply paths re-enable it. createSaleList moves the current selection
        // into the cart and returns false when the input is invalid.
        tv_purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_purchase.setEnabled(false);
                hmSaleUrl.clear();
                if (createSaleList(false)) {
                    generateSaleUrl();
                } else {
                    tv_purchase.setEnabled(true);
                }
            }
        });

        // Passes whether the current lot is drawn weekly, taken from its freq value.
        // onActivityResult matches request code 112.
        btn_advancedraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Boolean isWeekly = false;
                if (CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("freq").equalsIgnoreCase("Weekly")) {
                    isWeekly = true;
                }

                Intent intent = new Intent(activity, AdvanceDrawDateWiseActivity.class);
                intent.putExtra("ISWEEKLY", isWeekly);
                startActivityForResult(intent, 112);
            }
        });

        // Returning true consumes the long press, so the normal click does not also open the draw
        // picker.
        btn_advancedraw.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CommanFunctions.getViewDrawTime(CommanVar.drawTimeListAdvDraw, activity);
                return true;
            }
        });

        // Returns to the current draw. It clears the selections and the lucky pick but keeps the
        // cart, then reprices.
        btn_currentdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reset(true, false);
                CommanFunctions.resetAdvanceDrawDates(activity, btn_advancedraw, btn_currentdraw);
                calculateQtyAndRs();
            }
        });

        // Any change to the main quantity reprices, including reset setting it back to 1.
        edt_quantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                calculateQtyAndRs();
            }
        });

        // Adds the current selection to the cart without buying. The boolean result is ignored
        // because no sale follows.
        btnAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createSaleList(true);
            }
        });

        // showCart gets this fragment as its listener, so edits made in the cart come back through
        // cartChanged.
        btnViewCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SuperLottoMainFragment.saleHelper.getTotalQuantity() <= 0) {
                    Toast.makeText(activity, "Cart is Empty", Toast.LENGTH_SHORT).show();
                    return;
                }
                SuperLottoMainFragment.saleHelper.showCart(activity, KenoFragment.this);
            }
        });

        animBlink.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            // Restarting the animation when it ends turns the one-shot blink into a loop that
            // lasts as long as the view.
            @Override
            public void onAnimationEnd(Animation animation) {
                animBlink.reset();
                animBlink.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Click handler for each main-grid ball. It toggles the number in selectedButtonList, shows
     * red when picked and green when not, and refuses a new pick once numberCount numbers are
     * chosen.
     */
    private class SelectButton implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Button clickedButton = (Button) v;
            Animation buttonClickAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_scale);
            clickedButton.startAnimation(buttonClickAnimation);
            // Labels are zero padded, so parseInt turns 07 into 7 before the lookup.
            if (selectedButtonList.contains(Integer.parseInt(clickedButton.getText().toString()))) {
                clickedButton.setBackgroundResource(R.drawable.ic_green_circle);
                int pos = selectedButtonList.indexOf(Integer.parseInt(clickedButton.getText().toString()));
                // pos is an int, so this calls remove(int index), not remove(Object).
                selectedButtonList.remove(pos);

            } else {
                // For example, with numberCount 5 and five picks made, a sixth tap only shows the
                // toast and the ball stays green.
                if (selectedButtonList.size() >= numberCount) {
                    Toast.makeText(activity, "Atmost " + numberCount + " numbers can be selected...", Toast.LENGTH_SHORT).show();
                    return;
                }
                clickedButton.setBackgroundResource(R.drawable.ic_red_glossy_circle);
                selectedButtonList.add(Integer.parseInt(clickedButton.getText().toString()));


            }

            // With an empty quantity the totals are not recomputed, so the amount shown keeps its
            // previous value.
            if (edt_quantity.getText().toString().isEmpty()) {
                Toast.makeText(activity, "Select at least one quantity", Toast.LENGTH_SHORT).show();
                return;
            } else {
                calculateQtyAndRs();
            }


        }
    }

    /**
     * Toggles one ball in the card number dialog. It refreshes the heading with the open card's
     * required count and refuses picks beyond that count.
     */
    public void buttonListenerOperation(Button clickedButton, TextView tv_choose) {

        clickedButton.startAnimation(animation);

        // Unboxing the map value needs selectedTag to be a live card key; with a missing key this
        // throws a NullPointerException.
        selectedNumberofButtons = hs_selectedNumber.get(selectedTag);
        tv_choose.setText(getResources().getString(R.string.txt_select) + " " + selectedNumberofButtons + " " + getString(R.string.txt_numbers));

        if (dialogSelectedButton.contains(clickedButton.getText().toString())) {
            clickedButton.setBackgroundResource(R.drawable.ic_green_circle);
            dialogSelectedButton.remove(clickedButton.getText().toString());

        } else {
            if (dialogSelectedButton.size() >= selectedNumberofButtons) {
                Toast.makeText(activity, "Atmost " + selectedNumberofButtons + " numbers can be selected...", Toast.LENGTH_SHORT).show();
                return;
            }
            clickedButton.setBackgroundResource(R.drawable.ic_red_glossy_circle);
            dialogSelectedButton.add(clickedButton.getText().toString());

        }

    }

    /**
     * Builds two sets of balls. The pick-size row runs from numberBoxCount to numberBoxCount1,
     * with the largest highlighted to match the numberCount that reset sets. The number grid runs
     * from startNo to endNo.
     */
    public void createLayout() {
        ArrayList<Button> tempButtonList = new ArrayList<>();

        DisplayMetrics dm = new DisplayMetrics();

        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(dpToPx(36), dpToPx(36));
        param.setMargins(1, 1, 1, 1);

        int minSelection = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).numberBoxCount;
        int maxSelection = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).numberBoxCount1;

        // Example: counts of 2 and 10 give nine size balls, 2 through 10, with 10 shown red.
        for (int i = minSelection; i <= maxSelection; i++) {
            Button btn = (Button) activity.getLayoutInflater().inflate(R.layout.layout_roundview_number, linear_selection_balls, false);
            if (i == maxSelection) {
                btn.setBackgroundResource(R.drawable.ic_red_glossy_circle);
            } else {
                btn.setBackgroundResource(R.drawable.ic_green_circle);
            }

            btn.setText(String.valueOf(i));
            linear_selection_balls.addView(btn);
            tempButtonList.add(btn);
        }

        // The size balls then act as one single-choice group that sets numberCount; see
        // resetnumberButtons.
        resetnumberButtons(tempButtonList, false);

        activity.getResources().getDimension(com.payumoney.core.R.dimen.activity_vertical_margin);
        int mBallWidth = (int) activity.getResources().getDimension(R.dimen.fastlotto_ball_width);
        // Seven columns, so a range of 1 to 80 fills eleven rows and puts three balls on a
        // twelfth.
        gridLayout_normal_fgmt.setColumnCount(7);
        for (int i = startNo; i < endNo + 1; i++) {
            Button btn = (Button) activity.getLayoutInflater().inflate(R.layout.layout_roundview_number, gridLayout_normal_fgmt, false);
            GridLayout.LayoutParams param1 = new GridLayout.LayoutParams();
            param1.setMargins(2, 2, 2, 2);

            param1.width = mBallWidth;
            param1.height = mBallWidth;
            param1.setGravity(Gravity.CENTER);

            btn.setLayoutParams(param1);
            btn.setTextColor(Color.WHITE);
            btn.setTypeface(Typeface.DEFAULT_BOLD);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            btn.setBackgroundResource(R.drawable.ic_green_circle);
            // Zero padding gives two-digit labels, and SelectButton parses them back to ints.
            if (i < 10) {
                btn.setText("0" + i);
            } else {
                btn.setText(String.valueOf(i));
            }
            gridLayout_normal_fgmt.addView(btn);

            btn.setOnClickListener(new SelectButton());
            // resetnumberButtons walks btnList to turn the whole grid green again.
            btnList.add(btn);

        }
    }

    /**
     * Adds a card with ten number fields, a pick-size row, a quantity field and a delete button,
     * and registers it under countCardView in the three card maps. At most ten cards may exist.
     */
    public void addLottery() {
        if (hmCardView.size() >= 10) {
            CommanFunctions.showDialog("Maximum " + 10 + " games can be played in one Attempt", activity, "User Notification", false);
            return;
        }

        final View cardview = activity.getLayoutInflater().inflate(R.layout.keno_addnumber_layout, linear_addLottery, false);
        final Button btnDelete = (Button) cardview.findViewById(R.id.btn_delete);
        final LinearLayout linear_selection_balls = (LinearLayout) cardview.findViewById(R.id.linear_selection_balls);
        final RelativeLayout relative_add_layout = (RelativeLayout) cardview.findViewById(R.id.relative_add_layout);

        // The background alternates by the card count before adding: the first card is orange, the
        // second blue, and so on.
        if (hmCardView.size() % 2 == 0) {
            relative_add_layout.setBackgroundResource(R.drawable.dark_orange_gradient);
        } else {
            relative_add_layout.setBackgroundResource(R.drawable.dark_blue_gradient);
        }


        // The tag is the map key. The field listeners and the delete button read it back from the
        // view.
        cardview.setTag(countCardView);
        hmCardView.put(countCardView, cardview);
        final ArrayList<TextView> mTextViewNumber = new ArrayList<>();
        final ArrayList<Button> tempButtonList = new ArrayList<>();

        for (int i = 1; i <= 10; i++) {

            // Fields are found by the names et_number1 to et_number10, and each one opens the
            // number dialog for this card.
            final TextView textView = (TextView) cardview.findViewById(cardview.getResources().getIdentifier("et_number" + i, "id", pkManager));
            mTextViewNumber.add(textView);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showNumberSelectionDialog(cardview.getTag().toString());

                }
            });

        }

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(dpToPx(36), dpToPx(36));
        param.setMargins(1, 1, 1, 1);


        int minSelection = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).numberBoxCount;
        int maxSelection = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).numberBoxCount1;


        for (int i = minSelection; i <= maxSelection; i++) {
            Button btn = (Button) activity.getLayoutInflater().inflate(R.layout.layout_roundview_number, linear_selection_balls, false);
            if (i == maxSelection) {
                btn.setBackgroundResource(R.drawable.ic_red_glossy_circle);
            } else {
                btn.setBackgroundResource(R.drawable.ic_green_circle);
            }

            btn.setText(String.valueOf(i));
            btn.setTag(countCardView);
            linear_selection_balls.addView(btn);
            tempButtonList.add(btn);
        }
        // These size balls get the same handler as the main row, so a tap sets numberCount and
        // clears the main grid picks.
        resetnumberButtons(tempButtonList, false);
        hs_card_editText.put(countCardView, mTextViewNumber);
        // Every new card needs 10 numbers.
        hs_selectedNumber.put(countCardView, 10);

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getTag returns the Integer stored at creation, which matches the Integer keys of
                // the maps.
                hmCardView.remove(cardview.getTag());
                hs_card_editText.remove(cardview.getTag());
                linear_addLottery.removeView(cardview);
                hs_selectedNumber.remove(cardview.getTag());
                calculateQtyAndRs();
            }
        });
        EditText edt_qty = (EditText) cardview.findViewById(R.id.et_qty);
        edt_qty.setSelectAllOnFocus(true);
        // Edits to the card quantity reprice through calculateQtyAndRs.
        edt_qty.addTextChangedListener(new QtyTextListener());
        linear_addLottery.addView(cardview);
        countCardView++;
        // The prize banner shows only while there is at most one card.
        if (hmCardView.size() > 1) {
            showWinnerPrize(false);
        } else {
            showWinnerPrize(true);
        }
    }

    /**
     * Opens a modal grid of every number in the lot's range for the card with the given tag,
     * preloaded with that card's numbers. OK writes the picks back through inputText.
     */
    private void showNumberSelectionDialog(String viewTag) {
        if (isdialogActive) {
            return;
        }
        isdialogActive = true;
        try {
            // Starts from an empty pick list, which setPreviousSelectedButton then refills from
            // the card.
            dialogSelectedButton.clear();
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog cannot be cancelled, so the only ways out are its two buttons, and both
            // clear isdialogActive.
            dialog.setCancelable(false);

            View dialogLayout = activity.getLayoutInflater().inflate(R.layout.layout_keno_buttons, null);
            Button btn_cancel = (Button) dialogLayout.findViewById(R.id.btn_cancel);
            Button btn_ok = (Button) dialogLayout.findViewById(R.id.btn_ok);
            final TextView tv_choose = (TextView) dialogLayout.findViewById(R.id.tv_heading);

            GridLayout gridLayout = (GridLayout) dialogLayout.findViewById(R.id.gridLayout);

            // The range is parsed again here, not taken from the startNo and endNo fields, with
            // the same 0 to 0 fallback.
            int startNo;
            int endNo;
            try {
                startNo = Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("lotMinNumber"));
                endNo = Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("lotMaxNumber"));
            } catch (NumberFormatException e) {
                startNo = 0;
                endNo = 0;
            }


            for (int i = startNo; i <= endNo; i++) {
                final Button btn = (Button) activity.getLayoutInflater().inflate(R.layout.layout_roundview_number, gridLayout, false);
                btn.setBackgroundResource(R.drawable.ic_green_circle);
                if (i < 10) {
                    btn.setText("0" + i);
                } else {
                    btn.setText(String.valueOf(i));
                }
                gridLayout.addView(btn);
                // setPreviousSelectedButton recolours the balls in dialogButton.
                dialogButton.add(btn);

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buttonListenerOperation(btn, tv_choose);

                    }
                });
            }


            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isdialogActive = false;
                    dialogSelectedButton.clear();
                    dialog.dismiss();
                }
            });

            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isdialogActive is cleared before inputText runs, and inputText leaves the
                    // dialog open when too few numbers are picked.
                    isdialogActive = false;
                    inputText(dialog);
                }
            });
            dialog.setContentView(dialogLayout);
            dialog.show();
            // selectedTag must hold this card's key before setPreviousSelectedButton runs and
            // before any ball is tapped. Taps are handled after this method returns, so setting
            // the key after show is early enough.
            selectedTag = Integer.parseInt(viewTag);
            setPreviousSelectedButton(tv_choose);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reloads the open card's filled fields into dialogSelectedButton, stopping at the first blank
     * one, then colours each dialog ball red if picked and green if not. Example: fields 03, 17
     * and a blank give two red balls.
     */
    public void setPreviousSelectedButton(TextView textView) {
        ArrayList<TextView> mTextViewNumber = hs_card_editText.get(selectedTag);
        textView.setText(getResources().getString(R.string.txt_select) + " " + String.valueOf(hs_selectedNumber.get(selectedTag)) + " " + getString(R.string.txt_numbers));
        Log.d("Select tag", "" + selectedTag);

        for (int i = 0; i < mTextViewNumber.size(); i++) {
            TextView tv = mTextViewNumber.get(i);
            if (tv.getText().toString().isEmpty()) {
                break;
            } else {
                dialogSelectedButton.add(tv.getText().toString());
            }

        }

        for (int i = 0; i < dialogButton.size(); i++) {
            Button button = dialogButton.get(i);
            if (!dialogSelectedButton.contains(button.getText().toString())) {
                button.setBackgroundResource(R.drawable.ic_green_circle);
            } else {
                button.setBackgroundResource(R.drawable.ic_red_glossy_circle);
            }
        }


    }

    /**
     * Makes the given balls one single-choice group: a tap turns them all green and the tapped one
     * red. For a lucky pick it stores the tapped label. Otherwise it sets numberCount, turns the
     * main grid green, re-enables it, clears the picks and reprices.
     */
    public void resetnumberButtons(final ArrayList<Button> buttonArrayList, final boolean isLuckyPick) {

        for (int i = 0; i < buttonArrayList.size(); i++) {
            buttonArrayList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(animation);
                    for (int i1 = 0; i1 < buttonArrayList.size(); i1++) {
                        buttonArrayList.get(i1).setBackgroundResource(R.drawable.ic_green_circle);
                    }
                    Button b = (Button) v;
                    b.setBackgroundResource(R.drawable.ic_red_glossy_circle);
                    if (isLuckyPick) {
                        luckyPickSelectedNumber = b.getText().toString();
                    } else {
                        try {
                            // Example: tapping 4 sets numberCount to 4, changes the heading to
                            // Select 4 Numbers and drops any earlier picks.
                            numberCount = Integer.parseInt(b.getText().toString());
                            tv_game_num_count.setText("Select " + numberCount + " Numbers");
                            for (int i = 0; i < btnList.size(); i++) {
                                btnList.get(i).setBackgroundResource(R.drawable.ic_green_circle);
                                btnList.get(i).setEnabled(true);
                            }
                            selectedButtonList.clear();
                            calculateQtyAndRs();
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }
    }

    /**
     * Enables the first N fields of a card, where N is the card's required count, disables the
     * rest and blanks all ten. With N of 4, fields one to four are enabled and five to ten are
     * not.
     */
    public void enableDisableTextview(int viewTag) {
        int selectedCount = hs_selectedNumber.get(viewTag);
        ArrayList<TextView> mTextViewNumber = hs_card_editText.get(viewTag);
        for (int i = 0; i < mTextViewNumber.size(); i++) {
            TextView tv = mTextViewNumber.get(i);
            if (i < selectedCount) {
                tv.setEnabled(true);
            } else {
                tv.setEnabled(false);
            }
            tv.setText("");
        }
    }

    /**
     * Recomputes the total quantity and amount from the main selection, the lucky pick and the
     * cart. When advance draws are chosen, both totals are multiplied across them.
     */
    public void calculateQtyAndRs() {
        try {

            int totalqty = 0;
            double totalPrice = 0;
            double lpPrice = 0;
            int lpQty = 0;

            // The main quantity counts only when the selection is complete. An unparsable quantity
            // counts as 0.
            if (selectedButtonList.size() == numberCount) {
                int qty;
                try {
                    qty = Integer.parseInt(edt_quantity.getText().toString());
                } catch (Exception e) {
                    qty = 0;
                }
                totalqty = totalqty + qty;
                addQtyFlag = true;
            } else {
                if (addQtyFlag) {
                    addQtyFlag = false;
                }
            }

            // et_lp_qty stays null until the lucky pick dialog has been opened once.
            if (et_lp_qty != null && checkbox_lp.isChecked()) {
                if (!et_lp_qty.getText().toString().isEmpty()) {
                    // A non-numeric lucky pick quantity throws NumberFormatException, which is
                    // caught at the bottom, so both totals keep their old text.
                    int lp = Integer.parseInt(et_lp_qty.getText().toString());
                    totalqty += lp;
                    lpQty = lp;
                } else {
                    tv_lp_mrp.setText(String.format(Locale.ENGLISH, "%.2f", 0.0));
                }


            }
            // Cart quantities are added too, so the total covers everything a purchase would send.
            totalqty += SuperLottoMainFragment.saleHelper.getTotalQuantity();
            JSONArray AdvanceDrawdateArray = AdvanceDrawDateWiseActivity.getAdvanceDrawdateArray();
            Log.d(TAG, "AdvanceDrawdateArray : " + AdvanceDrawdateArray);

            // Each chosen draw's mrp is looked up by its lotcode. An entry that fails to parse or
            // is missing is logged and adds nothing.
            if (AdvanceDrawdateArray != null && AdvanceDrawdateArray.length() > 0) {
                int arraySize = AdvanceDrawdateArray.length();
                double drawMrpSum = 0;
                for (int i = 0; i < arraySize; i++) {
                    try {
                        String lotCode = AdvanceDrawdateArray.getJSONObject(i).getString("lotcode");
                        double lotMrp = Double.parseDouble(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.
                                get(lotCode).get("mrp").toString());
                        drawMrpSum += lotMrp;
                        Log.d(TAG, "Lotcode : " + lotCode + " LotMrp : " + lotMrp + " drawMrpSum : " + drawMrpSum);

                    } catch (JSONException e) {
                        Log.d(TAG, "JSONException : " + e.getMessage());
                    } catch (NumberFormatException e) {
                        Log.d(TAG, "NumberFormatException : " + e.getMessage());
                    } catch (NullPointerException e) {
                        Log.d(TAG, "NullPointerException : " + e.getMessage());
                    }
                }
                Log.d(TAG, "drawMrpSum : " + drawMrpSum);


                if (et_lp_qty != null && checkbox_lp.isChecked()) {
                    lpPrice = drawMrpSum * lpQty;
                }
                // Example: draws priced 10 and 20 give drawMrpSum 30. With 3 tickets the amount is
                // 90 and the shown quantity is 6, three per draw.
                totalPrice = (drawMrpSum * totalqty);
                totalqty = totalqty * arraySize;
            } else {
                if (et_lp_qty != null && checkbox_lp.isChecked()) {
                    lpPrice = SuperLottoMainFragment.lotteryMrp * lpQty;

                }
                totalPrice = (totalqty * SuperLottoMainFragment.lotteryMrp);

            }

            if (et_lp_qty != null && checkbox_lp.isChecked()) {
                tv_lp_mrp.setText(String.format(Locale.ENGLISH, "%.2f", lpPrice));
            }

            tv_total_qty.setText(String.valueOf(totalqty));
            tv_total_mrp.setText(String.format(Locale.ENGLISH, "%.2f", totalPrice));

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // This runs even when parsing failed above, so the prize banner always follows the card
        // count.
        if (hmCardView.size() > 1) {
            showWinnerPrize(false);
        } else {
            showWinnerPrize(true);
        }
    }

    /**
     * Lucky Pick : LP Operation
     */
    public void luckyPickOperation() {
        // Opens the lucky pick dialog with a quantity, type radios and pick-size balls. The
        // dialog's widgets are kept in fields that calculateQtyAndRs and createSaleList read
        // later. The pick size goes back to 10 each time the dialog opens.
        luckyPickSelectedNumber = "10";
        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.keno_dialog_lucky_pick, null);
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);
        dialog.show();
        // Made non-cancelable, so only cancel or a valid OK closes the dialog.
        dialog.setCancelable(false);

        Button btn_cancel, btn_ok;
        btn_cancel = (Button) dialogLayout.findViewById(R.id.btn_lp_cancel);
        btn_ok = (Button) dialogLayout.findViewById(R.id.btn_lp_ok);
        GridLayout gridLayout = (GridLayout) dialogLayout.findViewById(R.id.gridLayout_LuckyPick);

        et_lp_qty = (EditText) dialogLayout.findViewById(R.id.et_lp_qty);
        tv_lp_mrp = (TextView) dialogLayout.findViewById(R.id.tv_lp_mrp);
        rb_Clp = (RadioButton) dialogLayout.findViewById(R.id.rb_clp);
        rb_Dlp = (RadioButton) dialogLayout.findViewById(R.id.rb_dlp);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Unchecking fires the checkbox listener, which reprices without the lucky pick.
                checkbox_lp.setChecked(false);
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The quantity must parse and be nonzero. Otherwise focus returns to the field
                    // and the dialog stays open.
                    if (et_lp_qty.getText().toString().isEmpty() || Integer.parseInt(et_lp_qty.getText().toString()) == 0) {
                        et_lp_qty.requestFocus();
                        CommanFunctions.showDialog(getString(R.string.error_msg_pleaseEntervalidQty), activity, "Message", false);
                        return;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    et_lp_qty.requestFocus();
                    CommanFunctions.showDialog(getString(R.string.error_msg_pleaseEntervalidQty), activity, "Message", false);
                    return;

                }
                // After a valid OK the checkbox stays checked and the quantity stays in et_lp_qty
                // for the sale.
                dialog.dismiss();

            }
        });

        ArrayList<Button> tempButtonList = new ArrayList<>();
        int minSelection = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).numberBoxCount;
        int maxSelection = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).numberBoxCount1;

        for (int i = minSelection; i <= maxSelection; i++) {
            Button btn = (Button) activity.getLayoutInflater().inflate(R.layout.layout_roundview_number, gridLayout, false);
            if (i == maxSelection) {
                btn.setBackgroundResource(R.drawable.ic_red_glossy_circle);
            } else {
                btn.setBackgroundResource(R.drawable.ic_green_circle);
            }

            btn.setText(String.valueOf(i));
            btn.setTag(countCardView);
            tempButtonList.add(btn);
            gridLayout.addView(btn);
        }

        // The watcher is attached before setText, so the default quantity of 1 is priced at once.
        et_lp_qty.addTextChangedListener(new QtyTextListener());        resetnumberButtons(tempButtonList, true);
        et_lp_qty.setText("1");
        et_lp_qty.setSelectAllOnFocus(true);
    }

    /**
     * Empties the main grid and the pick-size row, clears the picks and card maps, sets the
     * quantity back to 1 and the pick size to numberBoxCount1, then rebuilds with createLayout.
     * The first flag drops the lucky pick; the second also clears the draw dates, the cart and the
     * lucky pick model.
     */
    public void reset(boolean isResetLuckyPick, boolean isResetCardView) {
        // Both containers are emptied first because createLayout only appends.
        gridLayout_normal_fgmt.removeAllViews();

        linear_selection_balls.removeAllViews();
        selectedButtonList.clear();
        edt_quantity.setText("1");
        addQtyFlag=false;
        numberCount = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).numberBoxCount1;

        tv_game_num_count.setText("Select " + numberCount + " Numbers");
        hmCardView.clear();
        hs_card_editText.clear();
        hs_selectedNumber.clear();
        if (isResetLuckyPick) {
            if (checkbox_lp.isChecked()) {
                checkbox_lp.setChecked(false);
            }
        }
        // Single quantity is always unchecked here; createSaleList saves its state and restores it
        // afterwards.
        if (checkbox_singleqty.isChecked()) {
            checkbox_singleqty.setChecked(false);
        }
        createLayout();
        if (isResetCardView) {
            CommanFunctions.resetAdvanceDrawDates(activity, btn_advancedraw, btn_currentdraw);
            SuperLottoMainFragment.saleHelper.clearAll();
            SuperLottoMainFragment.lpSaleModel = new SaleModel();
        }

        // getString throws IllegalStateException when the fragment is detached, and then the label
        // and totals are not refreshed.
        try {
            btnViewCart.setText(getString(R.string.txt_lotto_view_cart, String.valueOf(SuperLottoMainFragment.saleHelper.getTotalSale())));
            showWinnerPrize(true);
            calculateQtyAndRs();
        } catch (IllegalStateException e) {
            Log.d(TAG, "IllegalStateException : " + e.getMessage());
        }
    }


    /**
     * Scales by horizontal dpi over the 160 baseline: at 320 dpi, 72 px becomes 36.
     */
    public int pxToDp(int px) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        return Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * The inverse conversion: at 320 dpi, 36 dp becomes 72 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Accepts the dialog picks only when there are at least as many as the card needs. The dialog
     * caps picks at that count, so an accepted list matches it exactly.
     */
    public void inputText(Dialog dialog) {
        if (dialogSelectedButton.size() < hs_selectedNumber.get(selectedTag)) {
            CommanFunctions.showDialog("Please select " + String.valueOf((hs_selectedNumber.get(selectedTag))) + " number", activity, getString(R.string.txt_User_Message), false);
        } else {
            // Labels are zero padded, so string order equals number order below 100: 17, 03, 09
            // becomes 03, 09, 17.
            Collections.sort(dialogSelectedButton);
            ArrayList<TextView> mTextViewNumber = hs_card_editText.get(selectedTag);

            for (int i = 0; i < dialogSelectedButton.size(); i++) {
                mTextViewNumber.get(i).setText(dialogSelectedButton.get(i));
            }
            EditText et_qty = (EditText) hmCardView.get(selectedTag).findViewById(R.id.et_qty);
            // Setting the quantity to 1 fires the card's QtyTextListener, which reprices.
            et_qty.setText("1");

            dialog.dismiss();
        }
    }

    @Override
    public void onPageSelectFragmentlode(Activity activity_context, String fragmenetname) {
        reset(true, false);
        checkAdvanceDraw();
    }

    /**
     * Fills hmSaleUrl with the lucky pick and the cards under indexed keys lp, n, q and o. A true
     * result means a problem was found and shown to the user.
     */
    private boolean validate() {
        hmSaleUrl.clear();
        int count = 0;
        if (checkbox_lp.isChecked()) {
            String lpType;
            if (et_lp_qty.getText().toString().isEmpty()
                    ) {
                CommanFunctions.showDialog("Please enter atleast 1 lucky pick", activity, getString(R.string.txt_notification), false);
                return true;
            }

            if (rb_Dlp.isChecked()) {
                // Distinct lucky Pick
                lpType = "dlp";
            } else {
                // Complete lucky Pick
                lpType = "clp";
            }
            // A lucky pick takes index 0, so card entries then start at 1.
            hmSaleUrl.put("lp" + count, lpType);
            hmSaleUrl.put("q" + count, et_lp_qty.getText().toString());
            hmSaleUrl.put("o" + count, luckyPickSelectedNumber);
            count++;
        }
        if (hmCardView.isEmpty() && count == 0) {
            CommanFunctions.showDialog("Please add atleast 1 number", activity, getString(R.string.txt_notification), false);
            return true;
        }
        for (Map.Entry<Integer, ArrayList<TextView>> map : hs_card_editText.entrySet()) {
            View view = hmCardView.get(map.getKey());
            EditText et_qty = (EditText) view.findViewById(R.id.et_qty);

            ArrayList<TextView> mTextViewNumber = hs_card_editText.get(map.getKey());
            boolean isBlank = true;
            for (int i = 0; i < mTextViewNumber.size(); i++) {
                TextView textView = mTextViewNumber.get(i);
                if (!textView.getText().toString().isEmpty()) {
                    isBlank = false;
                    break;
                }
            }
            // A card is skipped only when all its fields and its quantity are empty.
            if (!isBlank || !et_qty.getText().toString().isEmpty()) {

                if (checkDuplicateNumber(mTextViewNumber)) {
                    CommanFunctions.showDialog("All Numbers should be diffrent", activity, getString(R.string.txt_notification), false);
                    et_qty.requestFocus();
                    return true;
                }
                // Numbers are joined with colons at both ends: 03, 09, 17 gives :03:09:17:.
                String num = ":";
                int size = 0;
                for (int i = 0; i < mTextViewNumber.size(); i++) {
                    TextView textView = mTextViewNumber.get(i);
                    if (textView.getText().toString().isEmpty()) {
                        break;
                    } else {
                        num += textView.getText().toString() + ":";
                        size++;
                    }
                }

                // At least two filled fields are needed.
                if (size < 2) {
                    CommanFunctions.showDialog("Please enter all numbers", activity, getString(R.string.txt_notification), false);
                    return true;
                }
                try {
                    if (et_qty.getText().toString().isEmpty() || Integer.parseInt(et_qty.getText().toString()) == 0) {
                        CommanFunctions.showDialog(getString(R.string.error_msg_pleaseEnterQty), activity, getString(R.string.txt_notification), false);
                        et_qty.requestFocus();
                        return true;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    CommanFunctions.showDialog(getString(R.string.error_msg_pleaseEnterQty), activity, getString(R.string.txt_notification), false);
                    et_qty.requestFocus();
                    return true;
                }
                hmSaleUrl.put("n" + count, num);
                hmSaleUrl.put("q" + count, et_qty.getText().toString());
                hmSaleUrl.put("o" + count, hs_selectedNumber.get(map.getKey()).toString());
                count++;
            }

        }

        if (count == 0) {
            CommanFunctions.showDialog("Please add atleast 1 number", activity, getString(R.string.txt_notification), false);
            return true;
        }
        Log.d("Number and qty : ", hmSaleUrl.toString());

        return false;
    }

    /**
     * Returns true on the first repeated text. Reaching an empty entry ends the scan with false,
     * so only the leading run of filled entries is checked.
     */
    private Boolean checkDuplicateNumber(ArrayList<TextView> arrayList) {
        for (int i = 0; i < arrayList.size(); i++) {
            // compares each entry only with the entries before it
            for (int j = 0; j < arrayList.size() && j != i; j++) {
                if (arrayList.get(i).getText().toString().trim().isEmpty() || arrayList.get(j).getText().toString().trim().isEmpty()) {
                    return false;
                }
                if (arrayList.get(i).getText().toString().trim().equalsIgnoreCase(arrayList.get(j).getText().toString().trim())) {
                    return true;
                }
            }
        }


        return false;
    }

    /**
     * Builds the sale parameters. For game 9 it puts a drawList JSON array, either the chosen
     * advance draws or one entry for the current draw; for other games it puts single-draw fields.
     * The cart's params and session values follow. It then stops on low balance, asks for
     * confirmation, or sends.
     */
    private void generateSaleUrl() {

        hmSaleUrl.clear();
        String ltrycode = CommanVar.currentLtryCode;
        if (CommanVar.activegame == 9) {
            JSONArray AdvanceDrawdateArray = AdvanceDrawDateWiseActivity.getAdvanceDrawdateArray();
            if (AdvanceDrawdateArray != null && AdvanceDrawdateArray.length() > 0) {
                hmSaleUrl.put("drawList", AdvanceDrawdateArray.toString());
            } else {
                // The fallback list holds one object with lotcode, drawtime and drawdate as
                // yyyymmdd for the current lot.
                JSONArray drawList = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("lotcode", ltrycode);
                    jsonObject.put("drawtime", CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("drawtime"));
                    jsonObject.put("drawdate", DateTimeFormat.format_yyyymmdd(SuperLottoMainFragment.getDrawdate()));
                    drawList.put(0, jsonObject);
                } catch (JSONException e) {
                    Log.d(TAG, "JSONException : " + e.getMessage());
                }
                hmSaleUrl.put("drawList", drawList.toString());
            }

        }else {
            hmSaleUrl.put("lottxt1", ltrycode);
            hmSaleUrl.put("drawtimelist", "");
            hmSaleUrl.put("drawdate", DateTimeFormat.format_yyyymmdd(SuperLottoMainFragment.getDrawdate()));
            hmSaleUrl.put("drawtime", CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("drawtime"));
        }

        // Cart params are put after the draw fields, so a cart key with the same name replaces
        // them. The session values put below replace any cart key of the same name.
        hmSaleUrl.putAll(SuperLottoMainFragment.saleHelper.getSaleParams());
        Log.d(TAG, SuperLottoMainFragment.saleHelper.getSaleParams().toString());

        // Sent as 1 or 0.
        if (checkbox_singleqty.isChecked()) {
            hmSaleUrl.put("singleqty", "1");
        } else {
            hmSaleUrl.put("singleqty", "0");
        }

        hmSaleUrl.put("opt", "1");
        hmSaleUrl.put("param1", CommanVar.retailercode);
        hmSaleUrl.put("param2", CommanVar.customercode);
        hmSaleUrl.put("mobileno", CommanVar.mobileno);
        hmSaleUrl.put("transAmt", tv_total_mrp.getText().toString());
        hmSaleUrl.put("lottxt1", ltrycode);
        hmSaleUrl.put("drawtimelist", "");
        hmSaleUrl.put("mrp", String.valueOf(SuperLottoMainFragment.lotteryMrp));
        hmSaleUrl.put("drawdate", DateTimeFormat.format_yyyymmdd(SuperLottoMainFragment.drawdate));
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
        hmSaleUrl.put("userType", CommanVar.loginType);
        // param51 is the result of JNIClass.runJni on the retailer code followed by the customer
        // code.
        String formattedValue = JNIClass.runJni(CommanVar.retailercode + CommanVar.customercode);
        hmSaleUrl.put("param51", formattedValue);

        Double tranamount = 0.0;
        try {
            // The amount is read back from the displayed total. Unparsable text leaves it at 0.
            tranamount = Double.parseDouble(tv_total_mrp.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Only operators get the balance and confirmation checks, and the confirmation check
        // compares the truncated whole amount: 99.75 counts as 99. Non-operators go straight to
        // buyRequest.
        if (tranamount > CommanFunctions.getAvalBal() && CommanVar.isoperator) {
            CommanFunctions.showDialog(getResources().getString(R.string.txt_insufficient_bal), activity,
                    getResources().getString(R.string.txt_msg), false);
            // Re-enabled because no request is sent.
            tv_purchase.setEnabled(true);
            return;
        } else if (tranamount.intValue() >= CommanVar.ticketPurchaseConfirmationAmt && CommanVar.isoperator) {

            String message = getResources().getString(R.string.txt_ticketpurchase_confirmation, String.valueOf(CommanVar.ticketPurchaseConfirmationAmt), String.valueOf(CommanVar.ticketPurchaseConfirmationAmt));
            showConfirmMsg(message, activity);
            // The sale continues only from the dialog's YES button.
            return;
        }
        buyRequest();
    }

    /**
     * A modal yes/no dialog. YES sends the sale through buyRequest and NO re-enables the purchase
     * button; outside taps and back do not close it.
     */
    private void showConfirmMsg(String message, final Activity activity) {

        final Dialog dialog = new Dialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_dialog);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.txt_Purchase_Confirmation));
        TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
        tv_content.setText(message);

        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        btn_ok.setText(getResources().getString(R.string.txt_YES));
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                buyRequest();

            }
        });

        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btn_cancel.setText(getResources().getString(R.string.txt_NO));
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                tv_purchase.setEnabled(true);
            }
        });
        dialog.show();
    }

    private void buyRequest() {
        // A failed location check stops here, before anything is sent.
        if (!CommanFunctions.checkUserLocation(activity)) {
            tv_purchase.setEnabled(true);
            return;
        }
        String url = "";
        // Game 9 posts to the advance-draw sale script and other games to the regular one, both
        // under the game's phpGamepath.
        if (CommanVar.activegame == 9) {
            url = CommanVar.connectionIP + CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).phpGamepath + "/cpos_ticketsale_advance_draw.php";
        } else {
            url = CommanVar.connectionIP + CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).phpGamepath + "/cpos_ticketsale_new.php";
        }

        if (CommanVar.debugFlag) {
            System.out.println("1111. Screen 3 Url" + url);
        }

        // The progress dialog is closed in both the success path and the error path.
        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);

        StringRequest request = new StringRequest(Request.Method.POST, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Re-enabled as soon as any reply arrives, before the reply is checked.
                        tv_purchase.setEnabled(true);
                        System.out.println("1111. Keno Response " + response);
                        CommanFunctions.closeProgressDialog(progressDialog, activity);
                        // When checkResponseError returns true, nothing more happens here.
                        if (ErrorHandler.checkResponseError(response, activity, "")) {
                            return;
                        }
                        // Operators get balance, credit limit and saved last-transaction values
                        // from the reply. Other users get only the ticket view.
                        if (CommanVar.isoperator) {
                            try {
                                String transNo;
                                String finalData = JWT.JWTDecode(response);
                                String totalMrp;
                                JSONObject json = JWT.toJSON(finalData);
                                String data = json.toString();
                                if (data == null || data.isEmpty()) {
                                    CommanFunctions.showDialog("Invalid response data from server.", activity, "Message", false);
                                    return;
                                }

                                JSONObject jsonObject = new JSONObject(data);
                                // A status other than SUCCESS is ignored, so the cart and
                                // selections stay as they are.
                                if (jsonObject.getString("status").equalsIgnoreCase("SUCCESS")) {
                                    CommanVar.crlimit = Float.parseFloat(jsonObject.getString("creditlimit"));
                                    CommanVar.currentbal = Float.parseFloat(jsonObject.getString("currentbal"));
                                    MainActivity.showUpdatedBal(activity);
                                    // Only the part before the first hyphen is saved as the last
                                    // transaction number; the full value is shown in the ticket
                                    // view.
                                    transNo = jsonObject.getString("tableTransno").split("-")[0];
                                    totalMrp = jsonObject.getString("TotalMrp");
                                    CommanFunctions.saveGamePrefAll(activity, CommanVar.gamePreferenceName, "user_trno", transNo);
                                    CommanFunctions.saveGamePrefAll(activity, CommanVar.gamePreferenceName, "user_tramt", totalMrp);
                                    String finalTransNo = jsonObject.getString("tableTransno");
                                    String printData = jsonObject.getString("printData");
                                    CommanFunctions.showTicketViewDialog(activity, finalTransNo, totalMrp, printData, CommanVar.isoperator);

                                    // A successful sale clears everything, cart included.
                                    reset(true, true);
                                    ((MainActivity) activity).getGamePref();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                String data = JWT.JWTDecode(response);
                                JSONObject json = JWT.toJSON(data);
                                data = json.toString();
                                if (data == null || data.isEmpty()) {
                                    CommanFunctions.showDialog("Invalid response data from server.", activity, "Message", false);
                                    return;
                                }
                                JSONObject jsonObject = new JSONObject(data);
                                if (jsonObject.getString("status").equalsIgnoreCase("SUCCESS")) {

                                    CommanFunctions.showTicketViewDialog(activity, jsonObject.getString("transNo"), jsonObject.getString("qty"), "", false);
                                    reset(true, true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                tv_purchase.setEnabled(true);
                // A network error also clears the selections and the cart.
                reset(true, true);
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                ErrorHandler.checkVolleyError(error, activity);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Preparing Volley Parameters
                hmSaleUrl.put("userType", CommanVar.loginType);
                // Encoding Parameters Using JWT
                HashMap<String, Object> jwtMap = new HashMap<>();
                for (Object o : hmSaleUrl.entrySet()) {
                    Map.Entry pair = (Map.Entry) o;
                    jwtMap.put(pair.getKey().toString(), pair.getValue());
                }
                // All parameters travel as one JWT string in the paramList field.
                String jwtValue = JWT.JWTEncode(jwtMap);

                // Preparing Map as String for Volley Exchange
                HashMap<String, String> parameter = new HashMap<>();
                parameter.put("paramList", jwtValue);

                if (CommanVar.debugFlag) {
                    System.out.println("KENO : parameters " + parameter);
                }

                return parameter;
            }
        };

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(activity);
        }
        // A 20-second timeout with zero retries, so Volley never sends the sale a second time
        // after a timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 112 is the advance draw request from btn_advancedraw. Only result code 222 updates the
        // buttons and totals.
        if (resultCode == 222 && requestCode == 112) {
            checkAdvanceDraw();
            calculateQtyAndRs();
        }
    }

    /**
     * When draws are chosen, it marks the advance draw button as selected and enables the current
     * draw button. Otherwise it restores the button's label and disables current draw.
     */
    private void checkAdvanceDraw() {
        if (AdvanceDrawDateWiseActivity.getAdvanceDrawdateArray() != null &&
                AdvanceDrawDateWiseActivity.getAdvanceDrawdateArray().length() > 0) {
            btn_advancedraw.setText(getResources().getString(R.string.str_advance_draw_selected));
            btn_advancedraw.setBackgroundResource(R.drawable.login_rounded_filled_redgrd);
            btn_currentdraw.setEnabled(true);
        } else {
            btn_advancedraw.setText(getResources().getString(R.string.txt_advanceDraw));
            btn_advancedraw.setBackgroundResource(R.drawable.blue_filled_button);
            btn_currentdraw.setEnabled(false);
        }
    }

    /**
     * Moves the lucky pick and the main selection into the shared cart, then resets the screen. A
     * false result means a message was shown and the flow stops.
     */
    private boolean createSaleList(Boolean isCart) {
        hmSaleUrl.clear();
        saleModels.clear();
        int count = 0;
        if (checkbox_lp.isChecked()) {
            String lpType;
            if (et_lp_qty.getText().toString().isEmpty()
                    ) {
                CommanFunctions.showDialog("Please enter atleast 1 lucky pick", activity, getString(R.string.txt_notification), false);
                return false;
            }

            if (rb_Dlp.isChecked()) {
                // Distinct lucky Pick
                lpType = "dlp";
            } else {
                // Complete lucky Pick
                lpType = "clp";
            }

            // The lucky pick lives in the static lpSaleModel and enters the cart through
            // addLPToSaleModel. Its quantity and pick size are parsed from text.
            SuperLottoMainFragment.lpSaleModel = new SaleModel();
            SuperLottoMainFragment.lpSaleModel.setLp(true);
            SuperLottoMainFragment.lpSaleModel.setQuantity(Integer.parseInt(et_lp_qty.getText().toString()));
            SuperLottoMainFragment.lpSaleModel.setLpType(lpType);
            SuperLottoMainFragment.lpSaleModel.setPageIndex(SuperLottoMainFragment.mSelectedFragment);
            SuperLottoMainFragment.lpSaleModel.setSelectionQuantity(Integer.parseInt(luckyPickSelectedNumber));
            SuperLottoMainFragment.addLPToSaleModel();

            count++;
        }
        // Quantity is checked whenever any number is picked. A model is added only when the pick
        // count equals numberCount, so a partial pick adds nothing.
        if (!selectedButtonList.isEmpty()) {
            try {
                if (edt_quantity.getText().toString().trim().isEmpty() || Integer.parseInt(edt_quantity.getText().toString()) == 0) {
                    CommanFunctions.showAlertMsgCtx("Please enter Quantity", activity, "Notification");
                    edt_quantity.requestFocus();
                    return false;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                CommanFunctions.showAlertMsgCtx("Please enter Quantity", activity, "Notification");
                edt_quantity.requestFocus();
                return false;
            }
            if (selectedButtonList.size() == numberCount) {
                ArrayList<Integer> tempList = new ArrayList<>(selectedButtonList);
                SaleModel model = new SaleModel();
                model.setNumbers(tempList);
                model.setQuantity(Integer.valueOf(edt_quantity.getText().toString()));
                model.setSelectionQuantity(numberCount);
                model.setPageIndex(SuperLottoMainFragment.mSelectedFragment);
                saleModels.add(model);
                count++;
            }
        }

        // Add to cart needs something new. A purchase can go ahead with nothing new if the cart
        // already holds items.
        if (isCart && count == 0) {
            CommanFunctions.showAlertMsgCtx("Please add atleast 1 number", activity, "Notification");
            return false;
        } else if (count == 0 && SuperLottoMainFragment.saleHelper.getTotalQuantity() <= 0) {
            CommanFunctions.showAlertMsgCtx("Please add atleast 1 number", activity, "Notification");
            return false;
        }
        SuperLottoMainFragment.addSale(saleModels);
        // reset unchecks single quantity, so its state is saved before and restored after.
        Boolean isChecked = checkbox_singleqty.isChecked();
        reset(true, false);
        if (isChecked) {
            checkbox_singleqty.setChecked(true);
        }
        Log.d("Number and qty : ", hmSaleUrl.toString());

        return true;
    }

    @Override
    public void cartChanged(TreeMap<Integer, ArrayList<SaleModel>> saleData) {
        SuperLottoMainFragment.saleHelper.saleData = saleData;
        try {
            btnViewCart.setText(getString(R.string.txt_lotto_view_cart, String.valueOf(SuperLottoMainFragment.saleHelper.getTotalSale())));
            calculateQtyAndRs();
        } catch (IllegalStateException e) {
            Log.d(TAG, "IllegalStateException : " + e.getMessage());
        }
    }

    /**
     * Shows the current lot's jackpot only for game 9, only when asked, and only when the static
     * jackpot map holds that lot.
     */
    public void showWinnerPrize(boolean show) {
        if (CommanVar.activegame == 9 && show &&
                SuperLottoMainFragment.jackpotPrize.size() > 0
                && SuperLottoMainFragment.jackpotPrize.containsKey(CommanVar.currentLtryCode)) {
            relativePrizeLayout.setVisibility(View.VISIBLE);
            tvPrizeAmt.setText(getString(R.string.prize_amt_winner, SuperLottoMainFragment.jackpotPrize.get(CommanVar.currentLtryCode)));
        } else {
            relativePrizeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view, Activity activity) {

    }

    /**
     * Reprices after every edit to a card quantity or the lucky pick quantity.
     */
    class QtyTextListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            calculateQtyAndRs();
        }
    }
}
