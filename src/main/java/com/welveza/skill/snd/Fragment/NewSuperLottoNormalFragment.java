/*
 * Lets a user pick the numbers for one lottery play on a grid of round buttons, optionally add
 * lucky picks, keep plays in a cart, see the running quantity and amount, and send the sale to the
 * server. onActivityCreated looks up the views, shows or hides the draw and cart controls for the
 * active game, and builds the grid. Each grid click updates selectedButtonList and calls
 * calculateQtyAndRs, which rewrites the totals. Buy runs createSaleList, which moves the current
 * play and any lucky pick into the host's sale helper. generateSaleUrl then fills hmSaleUrl from
 * that cart and from session values, checks balance and confirmation, and buyRequest posts the
 * parameters as one JWT-encoded field through Volley. The cart, the lucky-pick model and the draw
 * date come from static members of NewSuperLottoMainFragment, reached through the protected
 * accessors.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.welveza.skill.snd.util.SaleHelper;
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

/**
 * A simple {@link Fragment} subclass.
 */
public class NewSuperLottoNormalFragment extends Fragment implements ClickableFragment, View.OnClickListener,OnCartChangeListener {

    /**
     * Tag for every Log call in this class.
     */
    private static final String TAG = "KENO";
    /**
     * How many numbers make one play, read from the game master data in onActivityCreated. It caps
     * picks in SelectButton and buttonListenerOperation, and calculateQtyAndRs and createSaleList
     * only treat the grid as a play when exactly this many numbers are picked.
     */
    private int numberBoxCount = 0;
    /**
     * Set while the selectNumberClick picker is open, so a second tap cannot open another dialog;
     * OK and Cancel clear it.
     */
    private Boolean isdialogActive = false;
    /**
     * Selection count sent for each lucky pick, kept as a string; luckyPickOperation sets it to
     * numberBoxCount and createSaleList parses it back to an int.
     */
    private String luckyPickSelectedNumber = "10";
    private TextView tv_lp_mrp, tv_totalQty, tv_totalMrp, tv_game_num_count;
    private LinearLayout layout_Numbers;
    private HashMap<Integer,Integer> hs_selectedNumber = new HashMap<Integer, Integer>();
    /**
     * Per-play views, keyed by the same integer as mapNumberTextView. addNumberLayout refuses to
     * add once 10 are held, and more than one hides the jackpot banner.
     */
    private HashMap<Integer, View> mapNumberLayouts;
    private HashMap<Integer, ArrayList<TextView>> mapNumberTextView;
    /**
     * Two-digit number strings chosen in the picker dialog; selectNumberClick starts a new list
     * each time the dialog opens.
     */
    private ArrayList<String> dialogSelectedButtons;
    /**
     * Numbers picked on the main grid, in click order, as Integers parsed from the zero-padded
     * button text ("07" becomes 7).
     */
    private ArrayList<Integer> selectedButtonList;
    private EditText et_lp_qty;
    private Button btn_addNumbers, btn_currentdraw, btn_advancedraw, btn_reset, btn_Buy;
    /**
     * POST parameters for the sale. They are read only when Volley calls getParams, so the map
     * must still hold this sale when the request is sent.
     */
    private HashMap<String, String> hmSaleUrl = new HashMap<String, String>();
    private Activity activity;
    private View mainView;
    private CheckBox checkbox_lp,checkbox_singleqty;
    private RadioButton rb_Clp, rb_Dlp;
    private Button btnAddToCart, btnViewCart;
    /**
     * Grid plays built by one createSaleList call; cleared at its start and handed to addSale.
     */
    private ArrayList<SaleModel> saleModels = new ArrayList<>();
    /**
     * animation scales a number button on a pick; animBlink loops on the jackpot prize text.
     */
    private Animation animation, animBlink;
    private RelativeLayout relativePrizeLayout;
    private TextView tvPrizeAmt;
    private GridLayout gridLayoutNormalFgmt;
    private LinearLayout lineraLayoutQuantity;
    private EditText edt_quantity;
    private int cardCount = 1;
    /**
     * True while the grid holds a full play; calculateQtyAndRs sets it and resetSelection clears
     * it.
     */
    private boolean addQtyFlag = false;
    /**
     * Progress dialog for the pending sale request; both Volley callbacks close it.
     */
    private ProgressDialog dialog;
    /**
     * Kept so addNumberLayout can remove the previous watcher before adding a new one. Without
     * this, each rebuild would stack another watcher and one edit would recalculate once per
     * rebuild.
     */
    private TextWatcher quantityWatcher;

    public NewSuperLottoNormalFragment() {
        // Required empty public constructor
    }

    // The host's sale state and the games this page serves. SuperLottoNormalFragment is this page
    // for SuperLottoMainFragment, whose statics it returns instead.
    protected SaleHelper saleHelper() {
        return NewSuperLottoMainFragment.saleHelper;
    }

    protected SaleModel newLpSaleModel() {
        // Replaces the host's static lpSaleModel with a new model and returns that same object, so
        // fields the caller sets land on the host's copy.
        return NewSuperLottoMainFragment.lpSaleModel = new SaleModel();
    }

    protected void addLPToSaleModel() {
        NewSuperLottoMainFragment.addLPToSaleModel();
    }

    protected void addSale(ArrayList<SaleModel> sales) {
        NewSuperLottoMainFragment.addSale(sales);
    }

    protected String drawdate() {
        return NewSuperLottoMainFragment.getDrawdate();
    }

    protected Double lotteryMrp() {
        return NewSuperLottoMainFragment.lotteryMrp;
    }

    protected int selectedPage() {
        return NewSuperLottoMainFragment.mSelectedFragment;
    }

    protected HashMap<String, String> jackpotPrize() {
        return NewSuperLottoMainFragment.jackpotPrize;
    }

    /** The games whose page offers advance draws and the cart. */
    protected boolean sellsAdvanceDraws() {
        return CommanVar.activegame == 6 || CommanVar.activegame == 28 || CommanVar.activegame == 19;
    }

    /** The game whose page shows the jackpot banner. */
    protected int jackpotGame() {
        return 6;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because later callbacks, including the Volley listeners, use this reference
        // rather than getActivity().
        activity = getActivity();
    }

    // Inflate the layout for this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in mainView so getControlRef can find the child views once the activity exists.
        mainView = inflater.inflate(R.layout.fgmt_superlotto_normal, container, false);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run first: besides finding every view, it creates the maps, the selection list and
        // the animations that the rest of this method and addNumberLayout use.
        getControlRef();
        numberBoxCount = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).numberBoxCount;

        // These games get advance draws and the cart. generateSaleUrl and buyRequest ask the same
        // to choose drawList and the advance-draw endpoint.
        if (sellsAdvanceDraws()) {
            btn_advancedraw.setVisibility(View.VISIBLE);
            btn_currentdraw.setVisibility(View.VISIBLE);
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
        // Non-operators lose the draw buttons and the single-quantity option even on advance-draw
        // games, but the cart buttons stay visible.
        if(!CommanVar.isoperator) {
            btn_advancedraw.setVisibility(View.INVISIBLE);
            btn_currentdraw.setVisibility(View.INVISIBLE);
            checkbox_singleqty.setVisibility(View.GONE);
        }
        // Builds the first number grid and attaches the quantity watcher.
        addNumberLayout();

        btn_addNumbers.setOnClickListener(this);
        btn_reset.setOnClickListener(this);
        btn_Buy.setOnClickListener(this);
        CommanFunctions.resetAdvanceDrawDates(activity, btn_advancedraw, btn_currentdraw);
        btn_advancedraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Weekly is true when the lottery's freq value equals "Weekly" ignoring case.
                // Request code 112 comes back to onActivityResult, which only acts when the result
                // code is 222.
                Boolean freq = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("freq").equalsIgnoreCase("Weekly") ? true : false;
                Intent intentDraws = new Intent(activity, AdvanceDrawDateWiseActivity.class);
                intentDraws.putExtra("ISWEEKLY", freq);
                startActivityForResult(intentDraws, 112);


            }
        });
        btn_advancedraw.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Long press shows the draw times held for the advance-draw list instead of
                // opening the date screen.
                CommanFunctions.getViewDrawTime(CommanVar.drawTimeListAdvDraw, activity);
                return true;
            }
        });

        btn_currentdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the current draw: clears the grid and unchecks lucky pick but keeps
                // the cart, then clears the chosen dates and recomputes totals for one draw.
                resetSelection(true, false);
                CommanFunctions.resetAdvanceDrawDates(activity, btn_advancedraw, btn_currentdraw);
                calculateQtyAndRs();
            }
        });
        checkbox_lp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking opens the lucky-pick dialog. Unchecking only recomputes, because
                // calculateQtyAndRs counts et_lp_qty only while the box is checked.
                if (buttonView.isChecked()) {
                    luckyPickOperation();
                } else {
                    calculateQtyAndRs();
                }
            }
        });
        btnAddToCart.setOnClickListener(this);
        btnViewCart.setOnClickListener(this);
        try {
            // getString throws IllegalStateException when the fragment is not attached; the button
            // then keeps its old text.
            btnViewCart.setText(getString(R.string.txt_lotto_view_cart, String.valueOf(saleHelper().getTotalSale())));
        } catch (IllegalStateException e) {
            Log.d(TAG, "IllegalStateException : " + e.getMessage());
        }
        animBlink.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restarting on each end makes the prize text blink for as long as it is shown.
                animBlink.reset();
                animBlink.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });
        tvPrizeAmt.setAnimation(animBlink);
    }

    @Override
    public void onClick(View view) {
        // Buttons are told apart by view id. onCreate-time anonymous listeners handle the draw
        // buttons and the lucky-pick box.
        switch (view.getId()) {
            case R.id.btn_addNumbers:
                addNumberLayout();
                break;
            case R.id.btn_reset:
                resetSelection(true, true);
                break;
            case R.id.btn_buy:
                // Buy stays disabled until the sale flow ends. Each shown exit re-enables it: a
                // failed createSaleList, insufficient balance, No on the confirmation, a failed
                // location check, and either network callback.
                btn_Buy.setEnabled(false);
                // createSaleList(false) moves the grid play and lucky pick into the cart before
                // generateSaleUrl reads the cart through getSaleParams. With false, an empty grid
                // is still accepted when the cart already holds items.
                if (!createSaleList(false)) {
                    btn_Buy.setEnabled(true);
                    return;
                }
                generateSaleUrl();
                break;
            case R.id.btnAddToCart: {
                // Same building step as Buy without sending; here something new must be picked or
                // the call shows a message and adds nothing.
                createSaleList(true);
                break;
            }
            case R.id.btnViewCart:
                // Opens the cart only when it holds a positive quantity. Passing this as the
                // listener routes cart edits back through cartChanged.
                if (saleHelper().getTotalQuantity() <= 0) {
                    Toast.makeText(activity, "Cart is Empty", Toast.LENGTH_SHORT).show();
                    return;
                }
                saleHelper().showCart(activity, this);
                break;
        }

    }

    /**
     * Besides finding views, this creates new mapNumberLayouts, selectedButtonList and
     * mapNumberTextView objects, so any earlier selection state is dropped whenever it runs.
     */
    private void getControlRef() {
        btn_addNumbers = (Button) mainView.findViewById(R.id.btn_addNumbers);
        btn_currentdraw = (Button) mainView.findViewById(R.id.btn_CurrentDraw);
        btn_advancedraw = (Button) mainView.findViewById(R.id.btn_advancdraw);
        btn_reset = (Button) mainView.findViewById(R.id.btn_reset);
        checkbox_lp = (CheckBox) mainView.findViewById(R.id.checkbox_lp);
        checkbox_singleqty = (CheckBox)mainView. findViewById(R.id.checkbox_singleqty);
        btn_Buy = (Button) mainView.findViewById(R.id.btn_buy);
        layout_Numbers = (LinearLayout) mainView.findViewById(R.id.layout_numbers);
        tv_totalQty = (TextView) mainView.findViewById(R.id.tv_total_qty);
        tv_totalMrp = (TextView) mainView.findViewById(R.id.tv_total_mrp);
        mapNumberLayouts = new HashMap<Integer, View>();
        selectedButtonList = new ArrayList<Integer>();
        mapNumberTextView = new HashMap<Integer, ArrayList<TextView>>();
        animation = AnimationUtils.loadAnimation(activity, R.anim.anim_scale);
        animBlink = AnimationUtils.loadAnimation(activity, R.anim.anim_winner_prize);
        relativePrizeLayout = (RelativeLayout) mainView.findViewById(R.id.relativePrizeLayout);
        tvPrizeAmt = (TextView) mainView.findViewById(R.id.tvPrizeAmt);
        btnAddToCart = (Button) mainView.findViewById(R.id.btnAddToCart);
        btnViewCart = (Button) mainView.findViewById(R.id.btnViewCart);
        gridLayoutNormalFgmt = (GridLayout) mainView.findViewById(R.id.gridLayout_normal_fgmt);
        lineraLayoutQuantity = (LinearLayout) mainView.findViewById(R.id.ll_qty);
        edt_quantity = (EditText) mainView.findViewById(R.id.edt_quantity);
        tv_game_num_count = (TextView) mainView.findViewById(R.id.tv_game_num_count);

    }

    /**
     * Appends a full set of number buttons through createLayout. createLayout never clears the
     * grid, so callers remove the old buttons first, as resetSelection does.
     */
    private void addNumberLayout() {

        // Limit of 10 plays per attempt, counted on mapNumberLayouts.
        if (mapNumberLayouts.size() >= 10) {
            CommanFunctions.showDialog("Maximum 10 games can be played in one Attempt", activity, "User Notification", false);
            return;
        }
        tv_game_num_count.setText("Select " + numberBoxCount + " Numbers");
        // The add button is hidden once the grid exists, so it cannot append a second grid.
        btn_addNumbers.setVisibility(View.GONE);
        createLayout();
        // Drops the previous watcher so edt_quantity keeps only one.
        if (quantityWatcher != null)
            edt_quantity.removeTextChangedListener(quantityWatcher);
        quantityWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each quantity edit reruns the totals, including the setText("1") that
                // resetSelection does.
                calculateQtyAndRs();
            }
        };
        edt_quantity.addTextChangedListener(quantityWatcher);

    }

    /**
     * Adds one button per number from lotMinNumber to lotMaxNumber inclusive in seven columns. For
     * a range of 1 to 49 that is 49 buttons in seven full rows. Each button gets its own
     * SelectButton listener.
     */
    public void createLayout() {

        int minNumber = 0, maxNumber = 0;
        try {
            minNumber = Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("lotMinNumber"));
            maxNumber = Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("lotMaxNumber"));
        } catch (NumberFormatException e) {
            // If lotMinNumber fails to parse, maxNumber is never set, so both stay 0 and a single
            // "00" button is drawn. If only lotMaxNumber fails, the loop runs from minNumber to 0,
            // which draws nothing for a positive minimum.
            minNumber = 0;
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // Margin on all four sides and the square size of each ball, both read in pixels from
        // dimension resources.
        int buttonMargin = (int) activity.getResources().getDimension(com.payumoney.core.R.dimen.activity_vertical_margin);
        int buttonWidth = (int) activity.getResources().getDimension(R.dimen.fastlotto_ball_width);

        gridLayoutNormalFgmt.setColumnCount(7);

        for (int i = minNumber; i < maxNumber + 1; i++) {

            Button button = (Button) activity.getLayoutInflater().inflate(R.layout.layout_roundview_number, gridLayoutNormalFgmt, false);
            GridLayout.LayoutParams param = new GridLayout.LayoutParams();
            param.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin);
            param.width = buttonWidth;
            param.height = buttonWidth;
            param.setGravity(Gravity.CENTER);
            button.setLayoutParams(param);
            button.setTextColor(Color.WHITE);
            button.setTypeface(Typeface.DEFAULT_BOLD);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
            button.setBackgroundResource(R.drawable.ic_green_circle);
            // Numbers below 10 are zero-padded, so 5 shows as "05". SelectButton parses the text
            // back with Integer.parseInt, which reads "05" as 5.
            if (i < 10) {
                button.setText("0" + i);
            } else {
                button.setText(String.valueOf(i));
            }
            gridLayoutNormalFgmt.addView(button);
            button.setOnClickListener(new SelectButton());

        }
    }

    @Override
    public void onClick(View view, Activity activity) {
    }

    @Override
    public void onPageSelectFragmentlode(Activity activity, String fgmName) {

        resetSelection(true, false);
        checkAdvanceDraw();
    }

    /**
     * resetLuckyPick also unchecks lucky pick. resetSale also clears the cart, the lucky-pick
     * model and the advance draw dates.
     */
    private void resetSelection(Boolean resetLuckyPick, Boolean resetSale) {
        // The grid buttons are removed here so that addNumberLayout, called below, can rebuild
        // them without duplicates. selectedButtonList is cleared to match.
        gridLayoutNormalFgmt.removeAllViews();
        selectedButtonList.clear();
        // Setting "1" fires the watcher still attached to edt_quantity, so totals are recomputed
        // before the rebuild.
        edt_quantity.setText("1");
        addQtyFlag = false;
        mapNumberLayouts.clear();
        mapNumberTextView.clear();
        cardCount = 1;
        // Unchecking fires the checkbox listener, which recomputes totals without the lucky-pick
        // quantity.
        if (resetLuckyPick && checkbox_lp.isChecked())
            checkbox_lp.setChecked(false);
        // Single quantity is always cleared here; createSaleList checks it again afterwards when
        // the user had it on.
        if (checkbox_singleqty.isChecked())
            checkbox_singleqty.setChecked(false);
        addNumberLayout();
        if (resetSale) {
            CommanFunctions.resetAdvanceDrawDates(activity, btn_advancedraw, btn_currentdraw);
            saleHelper().clearAll();
            // A new lucky-pick model so the next lucky pick does not reuse the one just cleared
            // with the cart.
            newLpSaleModel();
        }
        try {
            btnViewCart.setText(getString(R.string.txt_lotto_view_cart, String.valueOf(saleHelper().getTotalSale())));
            // The banner is shown first, then calculateQtyAndRs hides it again if more than one
            // number or play is held.
            showWinnerPrize(true);
            calculateQtyAndRs();
        } catch (IllegalStateException e) {
            Log.d(TAG, "IllegalStateException : " + e.getMessage());
        }
    }

    /**
     * Opens a non-cancelable dialog for lucky-pick quantity and type. Its quantity field, price
     * label and radio buttons are stored in fields so calculateQtyAndRs and createSaleList can
     * read them after the dialog closes. Cancel dismisses and unchecks the box, which removes the
     * lucky pick from the totals.
     */
    public void luckyPickOperation() {

        View luckyPickView = getActivity().getLayoutInflater().inflate(R.layout.keno_dialog_lucky_pick, null);

        luckyPickSelectedNumber = "10";

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(luckyPickView);
        dialog.show();
        dialog.setCancelable(false);

        Button btnLpCancel = (Button) luckyPickView.findViewById(R.id.btn_lp_cancel);
        Button btnLpOk = (Button) luckyPickView.findViewById(R.id.btn_lp_ok);
        GridLayout gridLayout_LuckyPick = (GridLayout) luckyPickView.findViewById(R.id.gridLayout_LuckyPick);
        et_lp_qty = (EditText) luckyPickView.findViewById(R.id.et_lp_qty);
        tv_lp_mrp = (TextView) luckyPickView.findViewById(R.id.tv_lp_mrp);
        rb_Clp = (RadioButton) luckyPickView.findViewById(R.id.rb_clp);
        rb_Dlp = (RadioButton) luckyPickView.findViewById(R.id.rb_dlp);

        btnLpCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                checkbox_lp.setChecked(false);
            }
        });
        btnLpOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // OK closes the dialog only when the quantity is non-empty, parses as an int
                    // and is not zero. Otherwise it keeps the dialog open and focuses the field.
                    if (et_lp_qty.getText().toString().isEmpty() || Integer.parseInt(et_lp_qty.getText().toString()) == 0) {
                        et_lp_qty.requestFocus();
                        CommanFunctions.showDialog(getResources().getString(R.string.error_msg_pleaseEntervalidQty), activity, "Message", false);
                        return;
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    et_lp_qty.requestFocus();
                    CommanFunctions.showDialog(getResources().getString(R.string.error_msg_pleaseEntervalidQty), activity, "Message", false);
                    return;
                }
                dialog.dismiss();
            }
        });

        // Each lucky pick selects as many numbers as one play needs.
        luckyPickSelectedNumber = numberBoxCount + "";
        // The watcher is attached before setText("1") so the initial quantity already updates the
        // totals and the lucky-pick price.
        et_lp_qty.addTextChangedListener(new QtyTextListener());
        et_lp_qty.setText("1");
        et_lp_qty.setSelectAllOnFocus(true);
    }

    /**
     * Toggles one number in the picker dialog by its text. Red marks a pick and green an unpicked
     * number, and a new pick is refused once numberBoxCount are chosen.
     */
    public void buttonListenerOperation(Button button) {

        button.startAnimation(animation);
        if (dialogSelectedButtons.contains(button.getText().toString())) {
            button.setBackgroundResource(R.drawable.ic_green_circle);
            dialogSelectedButtons.remove(button.getText().toString());
        } else {
            if (dialogSelectedButtons.size() >= numberBoxCount) {
                Toast.makeText(activity, "Atmost " + numberBoxCount + " numbers can be selected...", Toast.LENGTH_SHORT).show();
                return;
            }
            button.setBackgroundResource(R.drawable.ic_red_glossy_circle);
            dialogSelectedButtons.add(button.getText().toString());
        }
    }

    /**
     * Copies the picker's choice into the play's TextViews and sets that play's quantity to 1.
     * With fewer than numberBoxCount picks it shows a message and returns, leaving the dialog
     * open.
     */
    public void inputText(Integer key, Dialog dialog) {

        if (dialogSelectedButtons.size() < numberBoxCount) {
            CommanFunctions.showDialog("Please select " + numberBoxCount + " number", activity, getString(R.string.txt_User_Message), false);
            return;
        }

        // Sorted as strings; zero-padding keeps this in numeric order for values below 100, for
        // example "05" before "12".
        Collections.sort(dialogSelectedButtons);

        ArrayList<TextView> mapTextList = mapNumberTextView.get(key);


        // Writes the picks in order into the play's TextViews, so that list must hold at least
        // numberBoxCount views.
        for (int index = 0; index < dialogSelectedButtons.size(); index++)
            mapTextList.get(index).setText(dialogSelectedButtons.get(index));

        EditText editText = (EditText) mapNumberLayouts.get(key).findViewById(R.id.et_qty);

        editText.setText("1");

        dialog.dismiss();

    }

    /**
     * Divides by xdpi/160. With xdpi 320 the factor is 2, so 100 px becomes 50.
     */
    public int pxToDp(int px) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        return Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Multiplies by xdpi/160. With xdpi 320, 50 dp becomes 100 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Fills hmSaleUrl with indexed entries: a lucky pick takes index 0 as lp, q and o. Each filled
     * play then takes the next index as n, q and o. Returns false after showing a message on the
     * first invalid row.
     */
    private boolean validate() {
        hmSaleUrl.clear();

        int saleIndex = 0;
        if (checkbox_lp.isChecked()) {

            String lpType = "clp";

            if (et_lp_qty.getText().toString().isEmpty()) {
                CommanFunctions.showDialog("Please enter atleast 1 lucky pick", activity, getString(R.string.txt_notification), false);
                return false;
            }

            if (rb_Dlp.isChecked()) {
                lpType = "dlp";

            }

            // lp is "clp" unless the dlp radio button is checked; o carries
            // luckyPickSelectedNumber.
            hmSaleUrl.put("lp" + saleIndex, lpType);
            hmSaleUrl.put("q" + saleIndex, et_lp_qty.getText().toString());
            hmSaleUrl.put("o" + saleIndex, luckyPickSelectedNumber + "");

            saleIndex++;
        }
        // Fails at once when there are no plays and no lucky pick.
        if (mapNumberLayouts.isEmpty() && saleIndex == 0) {
            CommanFunctions.showDialog("Please add atleast 1 number", activity, getString(R.string.txt_notification), false);
            return false;
        }
        for (Map.Entry<Integer, ArrayList<TextView>> entry : mapNumberTextView.entrySet()) {

            EditText qtyEditText = (EditText) mapNumberLayouts.get(entry.getKey()).findViewById(R.id.et_qty);

            ArrayList<TextView> numberList = entry.getValue();

            boolean numberQtyZeroFlag = true;

            for (int i = 0; i < numberList.size(); i++) {
                if (!numberList.get(i).getText().toString().isEmpty()) {
                    numberQtyZeroFlag = false;
                    break;
                }
            }
            // A row with all number texts empty and an empty quantity is skipped rather than
            // rejected.
            if (numberQtyZeroFlag && qtyEditText.getText().toString().isEmpty())
                continue;


            if (checkDuplicateNumber(numberList)) {
                CommanFunctions.showDialog("All Numbers should be diffrent", activity, getString(R.string.txt_notification), false);
                qtyEditText.requestFocus();
                return false;
            }

            // Numbers are joined with colons on both ends, so 05, 12 and 33 become ":05:12:33:".
            String number = ":";
            for (int i = 0; i < numberList.size(); i++) {

                if (numberList.get(i).getText().toString().isEmpty()) {
                    CommanFunctions.showDialog("Please Select Numbers", activity, getString(R.string.txt_notification), false);
                    qtyEditText.requestFocus();
                    return false;
                }
                number = number + numberList.get(i).getText().toString() + ":";
            }
            try {
                if (qtyEditText.getText().toString().trim().isEmpty() || Integer.parseInt(qtyEditText.getText().toString()) == 0) {
                    CommanFunctions.showDialog(getString(R.string.error_msg_pleaseEnterQty), activity, getString(R.string.txt_notification), false);
                    qtyEditText.requestFocus();
                    return false;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                CommanFunctions.showDialog(getString(R.string.error_msg_pleaseEnterQty), activity, getString(R.string.txt_notification), false);
                qtyEditText.requestFocus();
                return false;
            }


            hmSaleUrl.put("n" + saleIndex, number);
            hmSaleUrl.put("q" + saleIndex, qtyEditText.getText().toString());
            // o is the number of picks in the play.
            hmSaleUrl.put("o" + saleIndex, numberList.size() + "");
            saleIndex++;
        }

        // Reached when every row was blank and there was no lucky pick.
        if (saleIndex == 0) {
            CommanFunctions.showDialog("Please add atleast 1 number", activity, getString(R.string.txt_notification), false);
            return false;
        }

        return true;

    }

    private Boolean checkDuplicateNumber(ArrayList<TextView> numberList) {
        // Each entry is compared only with the entries before it; an empty entry ends the check
        for (int i = 0; i < numberList.size(); i++) {
            for (int j = 0; j < numberList.size() && j != i; j++) {
                if(numberList.get(i).getText().toString().trim().isEmpty() || numberList.get(j).getText().toString().trim().isEmpty())
                    return false;

                // Trimmed, case-insensitive text match. For "05", "12", "05", the pair i=2, j=0
                // matches and the method returns true.
                if (numberList.get(i).getText().toString().trim().equalsIgnoreCase(numberList.get(j).getText().toString().trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds hmSaleUrl from scratch for the sale: draw parameters first, then the cart from the
     * sale helper, then the session and device fields. It then stops for low balance or
     * confirmation, or goes straight to buyRequest.
     */
    private void generateSaleUrl() {
        String lotcode = CommanVar.currentLtryCode;
        hmSaleUrl.clear();

        //Put Draw date parameters
        if (sellsAdvanceDraws()) {
            // Dates chosen on the advance-draw screen are sent as they are. Otherwise a
            // one-element list is built for the current lottery code, draw date as yyyymmdd, and
            // draw time.
            JSONArray advanceDrawdateArray = AdvanceDrawDateWiseActivity.getAdvanceDrawdateArray();
            if (advanceDrawdateArray != null && advanceDrawdateArray.length() > 0) {
                hmSaleUrl.put("drawList", advanceDrawdateArray.toString());
            } else {
                JSONArray array = new JSONArray();
                JSONObject object = new JSONObject();
                try {
                    object.put("lotcode", lotcode);
                    object.put("drawdate", DateTimeFormat.format_yyyymmdd(drawdate()));
                    object.put("drawtime", CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("drawtime"));
                    array.put(0, object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hmSaleUrl.put("drawList", array.toString());
            }
        } else {

            // Other games send the current draw as flat fields with an empty drawtimelist.
            hmSaleUrl.put("lottxt1", lotcode);
            hmSaleUrl.put("drawtimelist", "");
            hmSaleUrl.put("drawdate", DateTimeFormat.format_yyyymmdd(drawdate()));
            hmSaleUrl.put("drawtime", CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("drawtime"));
        }

        //Put Sale Parameters
        hmSaleUrl.putAll(saleHelper().getSaleParams());


        // singleqty is "1" when the box is checked, else "0".
        if (checkbox_singleqty.isChecked())
            hmSaleUrl.put("singleqty", "1");
        else {
            hmSaleUrl.put("singleqty", "0");
        }
        hmSaleUrl.put("param1", CommanVar.retailercode);
        hmSaleUrl.put("param2", CommanVar.customercode);
        hmSaleUrl.put("mobileno", CommanVar.mobileNumber);
        hmSaleUrl.put("opt", "1");
        hmSaleUrl.put("agentcode", CommanVar.retailercode);
        // The amount is the total label's text, so it must reflect the cart. createSaleList's
        // resetSelection reruns calculateQtyAndRs just before this, and that now counts the cart.
        hmSaleUrl.put("transAmt", tv_totalMrp.getText().toString());
        hmSaleUrl.put("mrp", String.valueOf(lotteryMrp()));

        hmSaleUrl.put("brand", CommanVar.brandcode);
        hmSaleUrl.put("brandstate", CommanVar.brandState);
        hmSaleUrl.put("param7", CommanVar.sessionid);
        hmSaleUrl.put("param8", CommanVar.loginName);
        hmSaleUrl.put("phpnetwork", CommanVar.connection_type);
        hmSaleUrl.put("appversioncode", CommanVar.appVersionCode);
        hmSaleUrl.put("appversionname", CommanVar.appVersionName);
        hmSaleUrl.put("devicedate",DateTimeFormat.getDeviceDate() );
        hmSaleUrl.put("devicetime",DateTimeFormat.getDeviceTime() );
        hmSaleUrl.put("userType",CommanVar.loginType);
        // Computed natively from the retailer and customer codes joined together.
        String output_JNI1 = JNIClass.runJni(CommanVar.retailercode + CommanVar.customercode);
        hmSaleUrl.put("param51", output_JNI1);

        Double totalAmt = 0.0;

        try {
            // A label that does not parse leaves totalAmt at 0.0.
            totalAmt = Double.parseDouble(tv_totalMrp.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // The confirmation check truncates, so 99.99 is compared as 99. An unparsable total stays
        // 0.0 and passes both checks. Both checks apply only to operators.
        if (totalAmt > CommanFunctions.getAvalBal()&& CommanVar.isoperator) {
            // Buy is re-enabled so the user can change the order.
            CommanFunctions.showDialog(getResources().getString(R.string.txt_insufficient_bal), activity, getResources().getString(R.string.txt_msg), false);
            btn_Buy.setEnabled(true);
            return;
        }else if(totalAmt.intValue() >= CommanVar.ticketPurchaseConfirmationAmt && CommanVar.isoperator){
            String message = getResources().getString(R.string.txt_ticketpurchase_confirmation, String.valueOf(CommanVar.ticketPurchaseConfirmationAmt), String.valueOf(CommanVar.ticketPurchaseConfirmationAmt));
            // The confirmation dialog either calls buyRequest or re-enables Buy; returning here
            // keeps the request from being sent twice.
            showConfirmMsg(message, activity);
            return;
        }
        buyRequest();
    }

    private void showConfirmMsg(String message, final Activity activity) {

        // Neither back nor an outside touch closes it, so the user must answer Yes or No.
        final Dialog dialog = new Dialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_dialog);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        tvTitle.setText(getResources().getString(R.string.txt_Purchase_Confirmation));
        TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_content);
        tvMessage.setText(message);

        Button ok = (Button) dialog.findViewById(R.id.btn_ok);
        ok.setText(getResources().getString(R.string.txt_YES));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Yes sends the sale prepared by generateSaleUrl.
                buyRequest();
            }

        });

        Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        cancel.setText(getResources().getString(R.string.txt_NO));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                btn_Buy.setEnabled(true);
            }

        });
        dialog.show();
    }

    /**
     * Posts hmSaleUrl to the game's PHP path on the server and handles the reply. Operators get
     * their balance updated and a printable ticket. Other users get a ticket view with transaction
     * number and quantity.
     */
    private void buyRequest() {

        // When the location check fails, the request is not sent and Buy is enabled again.
        if (!CommanFunctions.checkUserLocation(activity)) {
            btn_Buy.setEnabled(true);
            return;
        }
        String saleUrl = "";
        // Advance-draw games post to the advance-draw endpoint; the rest use the single-draw one.
        if (sellsAdvanceDraws())
            saleUrl = CommanVar.connectionIP + CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).phpGamepath + "/cpos_ticketsale_advance_draw.php";
        else
            saleUrl = CommanVar.connectionIP + CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).phpGamepath + "/cpos_ticketsale.php";

        if (CommanVar.debugFlag) {
            System.out.println("SUPER/FAST: " + "Url" + saleUrl);
        }

        // Stored in a field so both callbacks can close it.
        dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        StringRequest myReq = new StringRequest(Request.Method.POST, saleUrl, new Response.Listener<String>() {
            public void onResponse(String response) {

                // Buy is re-enabled before any checks, so every reply ends the disabled state.
                btn_Buy.setEnabled(true);
                if (CommanVar.debugFlag) {
                    System.out.println("SUPER/FAST: " + "Response " + response);
                }

                CommanFunctions.closeProgressDialog(dialog, activity);

                // A true result from ErrorHandler.checkResponseError ends handling here.
                if (ErrorHandler.checkResponseError(response, activity, "")) {
                    return;
                }

                if (CommanVar.isoperator) {

                    try {
                        // The reply is a JWT whose decoded content becomes the JSON object read
                        // below.
                        String jwtDecodeResponse = JWT.JWTDecode(response);
                        String JSONData = JWT.toJSON(jwtDecodeResponse).toString();
                        if (JSONData == null || JSONData.isEmpty()) {
                            CommanFunctions.showDialog("Invalid response data from server.", activity, "Message", false);
                            return;
                        }

                        JSONObject outputJsonObj = new JSONObject(JSONData);

                        // Only "SUCCESS" (any case) acts; any other status leaves the selection
                        // and cart as they were.
                        if (outputJsonObj.getString("status").equalsIgnoreCase("SUCCESS")) {

                            // Credit limit and balance come back as strings and are parsed to
                            // floats before the header balance is refreshed.
                            CommanVar.crlimit = Float.parseFloat(outputJsonObj.getString("creditlimit"));
                            CommanVar.currentbal = Float.parseFloat(outputJsonObj.getString("currentbal"));
                            MainActivity.showUpdatedBal(activity);

                            // Only the part before the first "-" of tableTransno is saved, so
                            // "T123-4" is stored as "T123".
                            CommanFunctions.saveGamePrefAll(activity, CommanVar.gamePreferenceName, "user_trno", outputJsonObj.getString("tableTransno").split("-")[0]);
                            CommanFunctions.saveGamePrefAll(activity, CommanVar.gamePreferenceName, "user_tramt", outputJsonObj.getString("TotalMrp"));

                            CommanFunctions.showTicketViewDialog(activity, outputJsonObj.getString("tableTransno"), outputJsonObj.getString("TotalMrp"), outputJsonObj.getString("printData"), CommanVar.isoperator);
                            // The sold cart, lucky pick and dates are all cleared.
                            resetSelection(true, true);
                            ((MainActivity) activity).getGamePref();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {

                        String jwtDecodeResponse = JWT.JWTDecode(response);
                        String JSONData = JWT.toJSON(jwtDecodeResponse).toString();
                        if (JSONData == null || JSONData.isEmpty()) {
                            CommanFunctions.showDialog("Invalid response data from server.", activity, "Message", false);
                            return;
                        }
                        if (JSONData == null || JSONData.isEmpty()) {
                            CommanFunctions.showDialog("Invalid response data from server.", activity, "Message", false);
                            return;
                        }

                        JSONObject outputJsonObj = new JSONObject(JSONData);

                        if (outputJsonObj.getString("status").equalsIgnoreCase("SUCCESS")) {
                            CommanFunctions.showTicketViewDialog(activity, outputJsonObj.getString("transNo"), outputJsonObj.getString("qty"), "", false);
                            resetSelection(true, true);
                            return;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }
        }, new Response.ErrorListener() {
            // On a network error the selection, cart and dates are cleared as well, and the dialog
            // is closed only if still showing.
            public void onErrorResponse(VolleyError error) {
                btn_Buy.setEnabled(true);
                resetSelection(true, true);
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                ErrorHandler.checkVolleyError(error, activity);

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> hmEncryptedData = new HashMap<String, String>();
                for (Map.Entry<String, String> entry : hmSaleUrl.entrySet()) {

                    hmEncryptedData.put(entry.getKey().toString(), entry.getValue());
                }

                String jwtEncodedData = JWT.JWTEncode(hmEncryptedData);

                Map<String, String> hmData = new HashMap<String, String>();
                hmData.put("paramList", jwtEncodedData);

                if (CommanVar.debugFlag) {
                    System.out.println("SUPER/FAST: " + "parameters " + hmData);
                }

                return hmData;
            }
        };

        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        // 10-second timeout and zero retries, so Volley never resends a sale POST on its own.
        myReq.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(myReq);
    }

    /**
     * Total quantity is the grid play's quantity, plus the lucky-pick quantity while checked, plus
     * the cart quantity. With advance draws, each draw's lottery MRP is summed: two draws of 10
     * and 20 with quantity 3 give 90.00 and show quantity 6. Without them it is quantity times
     * lotteryMrp(), so 3 at 10 gives 30.00.
     */
    private void calculateQtyAndRs() {
        try {
            int calTicketQuantity = 0, tempQuantity = 0, tempLPQty = 0, tempSaleQty = 0;
            double totalAmount = 0.0;

            // The grid counts only when it holds exactly numberBoxCount numbers; a partial pick
            // adds nothing.
            if (selectedButtonList.size() == numberBoxCount) {
                try {
                    // A non-numeric quantity counts as 0.
                    tempQuantity = Integer.parseInt(edt_quantity.getText().toString());
                } catch (Exception e) {
                    tempQuantity = 0;
                }
                calTicketQuantity += tempQuantity;
                addQtyFlag = true;
            } else {
                if (addQtyFlag)
                    addQtyFlag = false;
            }

            if (et_lp_qty != null && checkbox_lp.isChecked()) {

                if (!et_lp_qty.getText().toString().isEmpty()) {
                    // A non-numeric lucky-pick quantity throws to the outer catch, leaving the
                    // labels as they were.
                    tempLPQty = Integer.parseInt(et_lp_qty.getText().toString());
                    calTicketQuantity += tempLPQty;
                } else {
                    // An empty lucky-pick quantity shows 0.00 as its price.
                    tv_lp_mrp.setText(String.format(Locale.ENGLISH, "%.2f", 0.0f));

                }
            }

            tempSaleQty = saleHelper().getTotalQuantity();
            calTicketQuantity += tempSaleQty;
            JSONArray advanceDrawdateArray = AdvanceDrawDateWiseActivity.getAdvanceDrawdateArray();
            Log.d(TAG, "AdvanceDrawdateArray : " + advanceDrawdateArray);

            double tempAmtLp;
            if (advanceDrawdateArray != null && advanceDrawdateArray.length() > 0) {

                double drawMrpSum = 0;
                int size = advanceDrawdateArray.length();
                for (int i = 0; i < size; i++) {
                    try {
                        JSONObject jsonObject = advanceDrawdateArray.getJSONObject(i);
                        String lotcode = jsonObject.getString("lotcode");


                        // Each draw is priced by its own lottery code. An entry that fails to
                        // parse or look up adds nothing to the sum but still counts in size below.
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
                tempAmtLp = 0;
                if (et_lp_qty != null && checkbox_lp.isChecked()) {
                    tempAmtLp = drawMrpSum * tempLPQty;
                }
                // The ticket quantity already includes lucky picks and cart items
                totalAmount = drawMrpSum * calTicketQuantity;
                // Multiplied after the amount so the amount uses the per-ticket quantity and the
                // label shows tickets across all draws.
                calTicketQuantity *= size;

            } else {

                tempAmtLp = 0;
                if (et_lp_qty != null && checkbox_lp.isChecked()) {
                    tempAmtLp = tempLPQty * lotteryMrp();
                }
                totalAmount = calTicketQuantity * lotteryMrp();

            }
            if (et_lp_qty != null && checkbox_lp.isChecked()) {
                tv_lp_mrp.setText(String.format(Locale.ENGLISH, "%.2f", tempAmtLp));
            }

            tv_totalQty.setText(String.valueOf(calTicketQuantity));
            tv_totalMrp.setText(String.format(Locale.ENGLISH, "%.2f", totalAmount));

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // The banner stays only while at most one play layout exists and at most one number is
        // picked.
        if (mapNumberLayouts.size() > 1 || selectedButtonList.size() > 1)
            showWinnerPrize(false);
        else
            showWinnerPrize(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 112 with result 222 comes back from the advance-draw screen: redraw the draw
        // buttons and the totals for the new dates. Result 322 from any request goes straight to
        // generateSaleUrl.
        if (resultCode == 222 && requestCode == 112) {

            checkAdvanceDraw();
            calculateQtyAndRs();
        } else if (resultCode == 322)
            generateSaleUrl();
    }

    /**
     * With no chosen dates the advance button shows its default text in blue and current draw is
     * disabled. With dates it shows the selected text in red and current draw is enabled so the
     * user can switch back.
     */
    private void checkAdvanceDraw() {
        if (AdvanceDrawDateWiseActivity.getAdvanceDrawdateArray() == null || AdvanceDrawDateWiseActivity.getAdvanceDrawdateArray().length() <= 0) {
            btn_advancedraw.setText(getResources().getString(R.string.txt_advanceDraw));
            btn_advancedraw.setBackgroundResource(R.drawable.blue_filled_button);
            btn_currentdraw.setEnabled(false);
        } else {
            btn_advancedraw.setText(getResources().getString(R.string.str_advance_draw_selected));
            btn_advancedraw.setBackgroundResource(R.drawable.login_rounded_filled_redgrd);
            btn_currentdraw.setEnabled(true);
        }
    }

    /**
     * Opens the picker dialog for the play stored under position. It pre-marks numbers already
     * shown in that play's TextViews and lists numbers from lotMinNumber to lotMaxNumber
     * inclusive, as createLayout does.
     */
    private class selectNumberClick implements View.OnClickListener {
        private int position;

        public selectNumberClick(int key) {
            position = key;
        }

        @Override
        public void onClick(View view) {

            if (isdialogActive)
                return;

            isdialogActive = true;
            // A new list each time, so Cancel discards only this session's changes.
            dialogSelectedButtons = new ArrayList<String>();

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            View dialogView = activity.getLayoutInflater().inflate(R.layout.layout_keno_buttons, null);
            Button btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
            Button btnOk = (Button) dialogView.findViewById(R.id.btn_ok);
            TextView tvHeading = (TextView) dialogView.findViewById(R.id.tv_heading);
            GridLayout gridLayout = (GridLayout) dialogView.findViewById(R.id.gridLayout);
            tvHeading.setText(getResources().getString(R.string.txt_select) + " " + numberBoxCount + " " + getResources().getString(R.string.txt_numbers));

            int minNumber = 0, maxNumber = 0;
            try {
                minNumber = Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("lotMinNumber"));
                maxNumber = Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("lotMaxNumber"));
            } catch (NumberFormatException e) {
                // On a parse failure the range falls back the same way as in createLayout.
                minNumber = 0;
            }

            for (int i = minNumber; i <= maxNumber; i++) {
                Button button = (Button) activity.getLayoutInflater().inflate(R.layout.layout_roundview_number, gridLayout, false);

                button.setBackgroundResource(R.drawable.ic_green_circle);
                String value = "";
                if (i < 10) {
                    value = "0" + i;
                } else {
                    value = "" + i;
                }

                button.setText(value);
                gridLayout.addView(button);

                // Numbers already in this play start red and are already in dialogSelectedButtons,
                // so tapping them removes them.
                ArrayList<TextView> textList = mapNumberTextView.get(position);
                for (int j = 0; j < textList.size(); j++) {
                    TextView textView = textList.get(j);
                    if (!textView.getText().toString().isEmpty() && textView.getText().toString().trim().equals(value)) {
                        button.setBackgroundResource(R.drawable.ic_red_glossy_circle);
                        dialogSelectedButtons.add(value);

                    }
                }

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        buttonListenerOperation((Button) view);
                    }
                });

            }

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogSelectedButtons.clear();
                    isdialogActive = false;
                    dialog.dismiss();
                }
            });

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // inputText closes the dialog only once numberBoxCount numbers are chosen.
                    inputText(position, dialog);
                    isdialogActive = false;
                }
            });

            dialog.setContentView(dialogView);
            dialog.show();

        }
    }

    /**
     * Attached to the lucky-pick quantity field; each edit recomputes the totals and lucky-pick
     * price.
     */
    class QtyTextListener implements TextWatcher {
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
    }

    /**
     * Moves the current lucky pick and the full grid play into the host's cart, then clears the
     * page while keeping the single-quantity choice. Returns false, with a message, when a
     * quantity is invalid or nothing can be sold. For Add to Cart something new is required; for
     * Buy a non-empty cart is enough.
     */
    private boolean createSaleList(boolean isAddToCart) {
        saleModels.clear();
        boolean salesFlag = false;
        if (checkbox_lp.isChecked()) {

            String lpType = "clp";

            if (et_lp_qty.getText().toString().isEmpty()) {
                CommanFunctions.showAlertMsgCtx("Please enter atleast 1 lucky pick", activity, "Notification");
                return false;
            }

            if (rb_Dlp.isChecked()) {
                lpType = "dlp";

            }

            // Filled on the host's current lucky-pick model, which the host then adds.
            SaleModel lpSaleModel = newLpSaleModel();
            lpSaleModel.setLp(true);
            lpSaleModel.setQuantity(Integer.parseInt(et_lp_qty.getText().toString()));
            lpSaleModel.setLpType(lpType);
            lpSaleModel.setPageIndex(selectedPage());
            lpSaleModel.setSelectionQuantity(Integer.parseInt(luckyPickSelectedNumber));

            addLPToSaleModel();
            salesFlag = true;
        }


        if (!selectedButtonList.isEmpty()) {
            try {
                // Any picked number requires a non-zero integer quantity, even when the pick is
                // not yet complete.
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

            // A partial pick passes the quantity check but adds no model; with numberBoxCount 6
            // and 4 picked, nothing from the grid is added.
            if (selectedButtonList.size() == numberBoxCount) {
                // A copy, because resetSelection below clears selectedButtonList and would
                // otherwise empty the model's numbers.
                ArrayList<Integer> tempSelectedButtonList = new ArrayList<>(selectedButtonList);
                SaleModel model = new SaleModel();
                model.setNumbers(tempSelectedButtonList);
                model.setQuantity(Integer.valueOf(edt_quantity.getText().toString()));
                model.setSelectionQuantity(numberBoxCount);
                model.setPageIndex(selectedPage());
                saleModels.add(model);
                salesFlag = true;
            }
        }
        if (isAddToCart && !salesFlag) {
            CommanFunctions.showAlertMsgCtx("Please add atleast 1 number", activity, "Notification");
            return false;
        }
        if (!salesFlag && saleHelper().getTotalQuantity() <= 0) {
            CommanFunctions.showAlertMsgCtx("Please add atleast 1 number", activity, "Notification");
            return false;
        }

        // Called even when saleModels is empty, as happens with only a lucky pick or only cart
        // items.
        addSale(saleModels);
        // Saved because resetSelection unchecks the box.
        Boolean singleQty=checkbox_singleqty.isChecked();
        resetSelection(true, false);
        if (singleQty)
            checkbox_singleqty.setChecked(true);
        return true;
    }

    @Override
    public void cartChanged(TreeMap<Integer, ArrayList<SaleModel>> saleData) {

        // Replaces the host's cart data with the edited map, then refreshes the cart button and
        // totals.
        saleHelper().saleData = saleData;
        try {
            btnViewCart.setText(getString(R.string.txt_lotto_view_cart, String.valueOf(saleHelper().getTotalSale())));
            calculateQtyAndRs();
        } catch (IllegalStateException e) {
            Log.d(TAG, "IllegalStateException : " + e.getMessage());
        }
    }

    /**
     * The banner is only for jackpotGame(), and only when a jackpot exists for the current lottery code.
     */
    public void showWinnerPrize(boolean show) {
        if (CommanVar.activegame == jackpotGame() && show && jackpotPrize().size() > 0 && jackpotPrize().containsKey(CommanVar.currentLtryCode)) {
            relativePrizeLayout.setVisibility(View.VISIBLE);
            tvPrizeAmt.setText(getString(R.string.prize_amt_winner, jackpotPrize().get(CommanVar.currentLtryCode)));
        } else {
            relativePrizeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles one number on the main grid: red adds it to selectedButtonList and green removes it.
     * A new pick is refused once numberBoxCount are held.
     */
    private class SelectButton implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Button button = (Button) v;
            // A new animation per click so a fast second tap restarts its own scale.
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_scale);
            button.startAnimation(animation);
            if (selectedButtonList.contains(Integer.parseInt(button.getText().toString()))) {
                button.setBackgroundResource(R.drawable.ic_green_circle);
                // Found by value, then removed by position with remove(int); the list holds
                // Integer values, so passing the number itself as an int would remove by index.
                int numberPosition = selectedButtonList.indexOf(Integer.parseInt(button.getText().toString()));
                selectedButtonList.remove(numberPosition);

            } else {
                if (selectedButtonList.size() >= numberBoxCount) {
                    Toast.makeText(activity, "Atmost " + numberBoxCount + " numbers can be selected...", Toast.LENGTH_SHORT).show();
                    return;
                }
                button.setBackgroundResource(R.drawable.ic_red_glossy_circle);
                selectedButtonList.add(Integer.valueOf(button.getText().toString()));

            }
            // Each toggle reruns the totals, which count the grid only when the pick is complete.
            calculateQtyAndRs();
        }
    }
}
