/*
 * Lets a user pick a set of normal numbers and a set of fortune numbers from two ball grids, set a
 * quantity and an optional lucky pick, and turn those picks into sale lines in the cart held by
 * SuperLottoMainFragment.saleHelper. onActivityCreated binds views through getInstance, builds
 * both grids from the ranges in FgmtThunderBallMain, attaches listeners and resets state. After
 * that, each ball click, checkbox change or quantity edit feeds updateTotalRs, which prices the
 * cart plus the pending line over the chosen draws. Buying runs createSaleList, then
 * generateSaleUrl to build the request map and a status code, then purchaseticket, which posts the
 * map as one JWT-encoded field through Volley. State is shared through statics in CommanVar,
 * FgmtThunderBallMain, SuperLottoMainFragment and the advance-draw activities, so totals and
 * requests depend on what those hold when each call runs.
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
import android.support.v7.widget.CardView;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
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
import com.welveza.skill.snd.Connection.ConnectionDetector;
import com.welveza.skill.snd.resultpanel.ActivityAdvanceDraw;
import com.welveza.skill.snd.resultpanel.AdvanceDrawDateWiseActivity;
import com.welveza.skill.snd.resultpanel.MainActivity;
import com.welveza.skill.snd.resultpanel.R;
import com.welveza.skill.snd.util.OnCartChangeListener;
import com.welveza.skill.snd.util.SaleModel;
import com.welveza.skill.snd.util.ThunderListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the action buttons. It is also passed as the cart
 * listener to saleHelper.showCart, so edits made in the cart dialog come back through cartChanged.
 */
public class FortuneFourNormalFragment extends Fragment implements ClickableFragment, View.OnClickListener, OnCartChangeListener {
    private static final String TAG = "FORTUNE_NRML";
    public static int itemCount;
    /**
     * Matched in onActivityResult so that only the result of the advance-draw activity started
     * from btn_advancdraw refreshes the draw button and totals.
     */
    private final int REQUEST_CODE = 21;
    private Activity activity;
    private View view;
    /**
     * Both arrays are sized in getInstance from the selection counts at that moment, and
     * getDynamicViewInsatance fills them by index, so an index must stay below those sizes.
     */
    private TextView[] thunderTextArr, NoToBeSelctedTxtArr;
    /**
     * These lists are static, so every instance of this fragment shares them. getInstance replaces
     * them with new lists, and reset and createSaleList clear them.
     */
    public static ArrayList<String> tempNumberList, thunderList;
    private Button btn_reset, btn_buy, mBtnAddToList, mBtnViewList;
    private Button advanceDraw, btn_CurrentDraw;
    private CardView mCardNumberSelection;
    private ArrayList<Button> btnList, btnThunderList;
    private GridLayout gridLayoutNormal, gridLayoutThunder;
    private CheckBox checkboxLuckyPick, checkbox_singleqty;
    private EditText et_qty;
    /**
     * Copied from FgmtThunderBallMain in onActivityCreated. These are the caps the two click
     * listeners enforce; a click past the cap shows a toast and changes nothing.
     */
    private int noToSelect, thunderNoToSelect;
    private TextView tv_totalMrp, tv_game_num_count, tv_game_num_count_thunder;
    /**
     * Rebuilt by generateSaleUrl before each purchase. getParams adds agentcode and userType to it
     * when Volley builds the body, and reset empties it.
     */
    private HashMap<String, String> urlParamsMap;
    /**
     * Only read here. Its quantities are summed into the item count in openListNumbers and
     * updateTotalRs, and reset(true, …) empties it.
     */
    private ArrayList<ThunderListModel> numberListFinal;
    private ArrayList<String> numList;
    /**
     * Kept as a field so a purchase response can close the lucky pick dialog if it is still
     * showing.
     */
    private Dialog dialogLuckyPick;
    private RadioButton rb_Clp, rb_Dlp;
    /**
     * Stays null until luckyPickListeners runs for the first time. Every lucky pick branch in
     * updateTotalRs and createSaleList checks etLpQty != null before using it or tvLpMrp.
     */
    private EditText etLpQty;
    private TextView tvLpMrp, mtextviewItemNum;
    private LinearLayout layout_numbers_list, ll_qty;
    private ImageView imageviewCancelList;
    private ListView mListViewOfAddedItems, ListviewNumber;
    private TextView mListViewHeadertext;
    private LinearLayout mListViewHeader;
    private ScrollView sv_main_scroll;
    private boolean isPrinterOn = false;
    /**
     * Created on the first purchase and reused after that; onDestroy stops it and sets it back to
     * null.
     */
    private RequestQueue requestQueue;
    /**
     * A scratch list that createSaleList clears and refills on each call before passing it to
     * SuperLottoMainFragment.addSale.
     */
    private ArrayList<SaleModel> saleModels = new ArrayList<>();
    /**
     * Read only after etLpQty is set. That happens inside luckyPickOperation, which also
     * overwrites this value with the total ball count in the same call, so the starting value is
     * replaced before createSaleList parses it.
     */
    private String luckyPickSelectedNumber = "6";

    /**
     * Selections are stored as Integers parsed from the zero-padded button labels, so "07" is kept
     * as 7, in click order. A sale needs exactly numSelectionCnt normal numbers, and either zero
     * or exactly thunderSelectionCnt fortune numbers.
     */
    private ArrayList<Integer> selectedNormalButtonList = new ArrayList<Integer>();
    private ArrayList<Integer> selectedThunderButtonList = new ArrayList<Integer>();


    /**
     * Only inflates the layout. getInstance looks views up through this view later, in
     * onActivityCreated, so the view must exist before that call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_fragment_fortune_four_normal, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The cached activity is used by most methods for resources, dialogs and the inflater. It
        // is set here, before onActivityCreated needs it.
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The order matters. getInstance must run first because every later step uses the views
        // and lists it creates, and the grids must exist before reset recolours their buttons.
        super.onActivityCreated(savedInstanceState);
        getInstance();
        noToSelect = FgmtThunderBallMain.numSelectionCnt;
        thunderNoToSelect = FgmtThunderBallMain.thunderSelectionCnt;
        tv_game_num_count.setText("Select " + noToSelect + " Numbers");
        tv_game_num_count_thunder.setText("Select " + thunderNoToSelect + " Fortune Numbers");
        advanceDraw.setVisibility(View.VISIBLE);
        btn_CurrentDraw.setVisibility(View.VISIBLE);
        // In game 12, and for any non-operator, the single-quantity box is hidden and the Add and
        // View buttons get extra weight. Non-operators also lose the draw buttons; INVISIBLE keeps
        // the space they take up in the layout.
        if (CommanVar.activegame == 12) {
            checkbox_singleqty.setVisibility(View.GONE);
            adjustAddAndViewButton();
        } else {
            checkbox_singleqty.setVisibility(View.VISIBLE);
        }
        if (!CommanVar.isoperator) {
            advanceDraw.setVisibility(View.INVISIBLE);
            btn_CurrentDraw.setVisibility(View.INVISIBLE);
            checkbox_singleqty.setVisibility(View.GONE);
            adjustAddAndViewButton();
        }

        createLayoutNormal();
        createLayoutThunder();

        // reset(true, true) below calls resetAdvanceDrawDates again. It also clears the whole cart
        // and the lucky pick model, so opening this page starts from an empty sale.
        CommanFunctions.resetAdvanceDrawDates(activity, advanceDraw, btn_CurrentDraw);
        // getString and getResources throw IllegalStateException when the fragment is not
        // attached. The catch keeps setup from crashing in that case; listeners and reset are then
        // skipped.
        try {
            mBtnViewList.setText(getString(R.string.txt_lotto_view_cart, String.valueOf(SuperLottoMainFragment.saleHelper.getTotalSale())));
            setListeners();
            reset(true, true);
        } catch (IllegalStateException e) {
            Log.d(TAG, "IllegalStateException : " + e.getMessage());
            if (CommanVar.debugFlag) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toggles one normal ball. A selected ball returns to green and leaves the list. An unselected
     * ball turns red and joins the list, unless noToSelect numbers are already chosen.
     */
    private class SelectButtonNormal implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Button button = (Button) v;
            Animation animScale = AnimationUtils.loadAnimation(activity, R.anim.anim_scale);
            button.startAnimation(animScale);
            if (selectedNormalButtonList.contains(Integer.parseInt(button.getText().toString()))) {
                button.setBackgroundResource(R.drawable.ic_green_circle);
                // Removing by the position that indexOf returns keeps the call on the index
                // overload. Passing the parsed int straight to remove would also select
                // remove(int), but would treat the number as a position.
                int index = selectedNormalButtonList.indexOf(Integer.parseInt(button.getText().toString()));
                selectedNormalButtonList.remove(index);
            } else {
                if (selectedNormalButtonList.size() >= noToSelect) {
                    Toast.makeText(activity, "Atmost " + noToSelect + " numbers can be selected...", Toast.LENGTH_SHORT).show();
                    return;
                }
                button.setBackgroundResource(R.drawable.ic_red_glossy_circle);
                selectedNormalButtonList.add(Integer.parseInt(button.getText().toString()));
            }
            // Recomputes the total on each change, because the pending line is only priced once
            // the normal list reaches numSelectionCnt.
            updateTotalRs();
        }
    }

    /**
     * Same toggle as SelectButtonNormal for the fortune grid, with yellow as the idle colour. It
     * does not recompute the total, since updateTotalRs looks only at the normal selection count.
     */
    private class SelectButtonThunder implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Button button = (Button) v;
            Animation animScale = AnimationUtils.loadAnimation(activity, R.anim.anim_scale);
            button.startAnimation(animScale);
            if (selectedThunderButtonList.contains(Integer.parseInt(button.getText().toString()))) {
                button.setBackgroundResource(R.drawable.ic_yellow_circle);
                int index = selectedThunderButtonList.indexOf(Integer.parseInt(button.getText().toString()));
                selectedThunderButtonList.remove(index);
            } else {
                if (selectedThunderButtonList.size() >= thunderNoToSelect) {
                    Toast.makeText(activity, "Atmost " + thunderNoToSelect + " numbers can be selected...", Toast.LENGTH_SHORT).show();
                    return;
                }
                button.setBackgroundResource(R.drawable.ic_red_glossy_circle);
                selectedThunderButtonList.add(Integer.parseInt(button.getText().toString()));
            }
        }
    }

    /**
     * Adds one button per number from MinNumber to MaxNumber inclusive, in seven columns. With 1
     * to 35 that gives 35 buttons in five rows. Each button is sized to fastlotto_ball_width and
     * labelled with two digits.
     */
    public void createLayoutNormal() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float padding = activity.getResources().getDimension(com.payumoney.core.R.dimen.activity_vertical_margin);
        int ballWidth = (int) activity.getResources().getDimension(R.dimen.fastlotto_ball_width); // width of each ball
        gridLayoutNormal.setColumnCount(7);
        for (int cnt = FgmtThunderBallMain.MinNumber; cnt < FgmtThunderBallMain.MaxNumber + 1; cnt++) {
            Button button = (Button) activity
                    .getLayoutInflater()
                    .inflate(R.layout.layout_roundview_number, gridLayoutNormal, false);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.setMargins(2, 2, 2, 2);
            layoutParams.width = ballWidth;
            layoutParams.height = ballWidth;
            layoutParams.setGravity(Gravity.CENTER);
            button.setLayoutParams(layoutParams);
            button.setTextColor(Color.WHITE);
            button.setTypeface(Typeface.DEFAULT_BOLD);
            button.setTextSize(14);
            button.setBackgroundResource(R.drawable.ic_green_circle);
            // Zero-padding keeps labels at two characters. Integer.parseInt in the listener reads
            // "05" back as 5, so the list holds plain numbers.
            if (cnt < 10) {
                button.setText("0" + cnt);
            } else {
                button.setText(String.valueOf(cnt));
            }
            gridLayoutNormal.addView(button);
            button.setOnClickListener(new SelectButtonNormal());
            // btnList lets reset recolour and re-enable every ball without walking the grid.
            btnList.add(button);
        }
    }

    /**
     * Builds the fortune grid over MinNumberThunderBall to MaxNumberThunderBall inclusive, with
     * yellow balls and SelectButtonThunder listeners, and keeps each button in btnThunderList for
     * reset.
     */
    public void createLayoutThunder() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float padding = activity.getResources().getDimension(com.payumoney.core.R.dimen.activity_vertical_margin);

        int ballWidth = (int) activity.getResources().getDimension(R.dimen.fastlotto_ball_width); // width of each ball
        gridLayoutThunder.setColumnCount(7);
        for (int cnt = FgmtThunderBallMain.MinNumberThunderBall; cnt < FgmtThunderBallMain.MaxNumberThunderBall + 1; cnt++) {
            // With attachToRoot false, gridLayoutNormal only serves as the inflation parent. The
            // layout params are replaced right after, and the button is added only to
            // gridLayoutThunder.
            Button button = (Button) activity
                    .getLayoutInflater()
                    .inflate(R.layout.layout_roundview_number, gridLayoutNormal, false);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.setMargins(2, 2, 2, 2);
            layoutParams.width = ballWidth;
            layoutParams.height = ballWidth;
            layoutParams.setGravity(Gravity.CENTER);
            button.setLayoutParams(layoutParams);
            button.setTextColor(Color.WHITE);
            button.setTypeface(Typeface.DEFAULT_BOLD);
            button.setTextSize(14);
            button.setBackgroundResource(R.drawable.ic_yellow_circle);
            if (cnt < 10) {
                button.setText("0" + cnt);
            } else {
                button.setText(String.valueOf(cnt));
            }
            gridLayoutThunder.addView(button);
            button.setOnClickListener(new SelectButtonThunder());
            btnThunderList.add(button);
        }
    }

    /**
     * Runs only where checkbox_singleqty has been set to GONE. Raising both weights to 1.5 changes
     * how the parent LinearLayout shares the row. The casts require both buttons to sit directly
     * in a LinearLayout.
     */
    private void adjustAddAndViewButton() {
        LinearLayout.LayoutParams layoutParamsAdd = (LinearLayout.LayoutParams) mBtnAddToList.getLayoutParams();
        LinearLayout.LayoutParams layoutParamssDupl = (LinearLayout.LayoutParams) mBtnViewList.getLayoutParams();
        layoutParamsAdd.weight = 1.5f;
        layoutParamssDupl.weight = 1.5f;
        mBtnAddToList.setLayoutParams(layoutParamsAdd);
        mBtnViewList.setLayoutParams(layoutParamssDupl);
    }

    private void setMinMaxNumbers() {
        String min = "" + FgmtThunderBallMain.MinNumber;
        if (FgmtThunderBallMain.MinNumber < 10) {
            min = "0" + FgmtThunderBallMain.MinNumber;
        }
    }

    /**
     * Binds views and creates fresh lists. It must run before any other method that touches these
     * fields. tv_totalMrp is looked up in the activity's hierarchy rather than this fragment's
     * view, so it belongs to the host screen.
     */
    public void getInstance() {
        tv_totalMrp = (TextView) activity.findViewById(R.id.tv_total_mrp);
        NoToBeSelctedTxtArr = new TextView[FgmtThunderBallMain.numSelectionCnt];
        thunderTextArr = new TextView[FgmtThunderBallMain.thunderSelectionCnt];
        tempNumberList = new ArrayList<String>();
        thunderList = new ArrayList<String>();
        // Calling this again would replace the static lists and the button lists, dropping the
        // references held until then.
        btn_reset = (Button) view.findViewById(R.id.btn_reset);
        advanceDraw = (Button) view.findViewById(R.id.btn_advancdraw);
        btn_CurrentDraw = (Button) view.findViewById(R.id.btn_CurrentDraw);
        btn_buy = (Button) view.findViewById(R.id.btn_buy);
        numberListFinal = new ArrayList<ThunderListModel>();
        urlParamsMap = new HashMap<String, String>();
        mBtnAddToList = (Button) view.findViewById(R.id.btn_add_to_list);
        mBtnViewList = (Button) view.findViewById(R.id.btn_viewlist);
        layout_numbers_list = (LinearLayout) view.findViewById(R.id.layout_numbers_list);
        imageviewCancelList = (ImageView) view.findViewById(R.id.image_view_cancel_list);
        mtextviewItemNum = (TextView) view.findViewById(R.id.textView_item_num);
        mListViewOfAddedItems = (ListView) view.findViewById(R.id.list_view_added_items);

        checkboxLuckyPick = (CheckBox) view.findViewById(R.id.checkboxLuckyPick);
        checkbox_singleqty = (CheckBox) view.findViewById(R.id.checkboxSingleQty);
        et_qty = (EditText) view.findViewById(R.id.et_qty);
        gridLayoutNormal = (GridLayout) view.findViewById(R.id.gridLayoutNormal);
        gridLayoutThunder = (GridLayout) view.findViewById(R.id.gridLayoutThunder);
        tv_game_num_count = (TextView) view.findViewById(R.id.tv_game_num_count);
        tv_game_num_count_thunder = (TextView) view.findViewById(R.id.tv_game_num_count_thunder);
        sv_main_scroll = (ScrollView) view.findViewById(R.id.sv_main_scroll);
        ll_qty = (LinearLayout) view.findViewById(R.id.ll_qty);

        btnList = new ArrayList<Button>();
        btnThunderList = new ArrayList<Button>();
    }

    /**
     * Called before reset in onActivityCreated. Because of that, reset's et_qty.setText("1") and
     * checkbox changes already reach the watchers below and recompute totals.
     */
    public void setListeners() {
        advanceDraw.setOnClickListener(this);
        btn_CurrentDraw.setOnClickListener(this);
        btn_reset.setOnClickListener(this);
        btn_buy.setOnClickListener(this);
        mBtnAddToList.setOnClickListener(this);
        mBtnViewList.setOnClickListener(this);
        imageviewCancelList.setOnClickListener(this);
        // The long click shows the draw times from CommanVar.drawTimeListAdvDraw. Returning true
        // consumes the event, so no normal click follows.
        advanceDraw.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CommanFunctions.getViewDrawTime(CommanVar.drawTimeListAdvDraw, activity);
                return true;
            }
        });
        checkboxLuckyPick.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking opens the lucky pick dialog. Unchecking recomputes the total so the
                // lucky pick quantity drops out. The dialog's Cancel button unchecks the box,
                // which lands in that second branch.
                if (isChecked) {
                    luckyPickOperation();
                } else {
                    updateTotalRs();
                }
            }
        });

        // Each edit of the quantity reprices the pending line; empty or non-numeric text counts as
        // zero in updateTotalRs.
        et_qty.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                updateTotalRs();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * Creates a ball view for each normal slot, then for each fortune slot. Both loops pass the
     * combined count, so all balls follow the same size rule in getDynamicViewInsatance.
     */
    private void createNumberViews(int noToSelect, int thunderNoToSelect) {
        for (int i = 0; i < noToSelect; i++) {
            getDynamicViewInsatance(i, false, (noToSelect + thunderNoToSelect));
        }
        for (int j = 0; j < thunderNoToSelect; j++) {
            getDynamicViewInsatance(j, true, (noToSelect + thunderNoToSelect));
        }
    }

    public void openListNumbers() {
        // Returns early when the panel is already showing, so the slide-in animation is not
        // replayed.
        if (layout_numbers_list.getVisibility() == (View.VISIBLE)) {
            return;
        }
        if (numberListFinal.size() < 1) {
            CommanFunctions.showDialog(getResources().getString(R.string.txt_no_list_empty), activity, getResources().getString(R.string.txt_msg), false);
            return;
        }
        // The header shows the total tickets, not the line count: two lines with quantities 2 and
        // 3 show 5.
        int itemToSale = 0;
        for (ThunderListModel listModel : numberListFinal) {
            itemToSale += listModel.getQty();
        }
        mtextviewItemNum.setText(String.valueOf(itemToSale));
        Animation slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up);
        layout_numbers_list.startAnimation(slideDown);
        layout_numbers_list.setVisibility(View.VISIBLE);
    }

    private void closeListNumbers() {
        Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.top_down);
        layout_numbers_list.startAnimation(slideUp);
        // INVISIBLE hides the panel but keeps its space in the layout. openListNumbers checks for
        // VISIBLE before showing it again.
        layout_numbers_list.setVisibility(View.INVISIBLE);
    }

    /**
     * Stores the ball at index i in NoToBeSelctedTxtArr, or in thunderTextArr when isThunder is
     * true, so i must be below the size set in getInstance. With more than 4 balls in all, the
     * sizes switch to fastlotto_ball_width, half the view-list margin and 14sp text.
     */
    private void getDynamicViewInsatance(int i, boolean isThunder, int numOfNoToBeSelcted) {
        LinearLayout.LayoutParams layoutParams;
        int fontSize = 16;
        int length = (int) getResources().getDimension(R.dimen.text_dimes);
        int margin = (int) getResources().getDimension(R.dimen.text_ball_margin);
        if (numOfNoToBeSelcted > 4) {
            length = (int) getResources().getDimension(R.dimen.fastlotto_ball_width);
            margin = (int) getResources().getDimension(R.dimen.text_ball_margin_view_list) / 2;
            fontSize = 14;
        }
        layoutParams = new LinearLayout.LayoutParams(length, length);
        TextView textView = new TextView(getActivity());
        layoutParams.setMargins(0, margin, 0, margin);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.BLACK);
        // Fortune balls get an orange background with red text; normal balls get a blue background
        // with the default black text.
        if (isThunder) {
            textView.setBackgroundResource(R.drawable.orange_ball_selector);
            textView.setTextColor(Color.RED);
            thunderTextArr[i] = textView;
        } else {
            NoToBeSelctedTxtArr[i] = textView;
            textView.setBackgroundResource(R.drawable.blue_ball_selector);
        }
        textView.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        // Any text set on these ball views triggers updateTotalRs, the same path used for quantity
        // edits.
        textView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                updateTotalRs();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * isfinalList empties numberListFinal. isDate also resets the advance draw dates, empties the
     * whole cart and replaces the lucky pick model. createSaleList and the Current Draw button
     * pass false for isDate so the cart survives.
     */
    private void reset(Boolean isfinalList, Boolean isDate) {
        // setText fires the quantity watcher, so one recompute happens here, before the selections
        // below are cleared. The final updateTotalRs at the end gives the settled total.
        et_qty.setText("1");
        for (int i = 0; i < btnList.size(); i++) {
            btnList.get(i).setBackgroundResource(R.drawable.ic_green_circle);
            btnList.get(i).setEnabled(true);
        }
        for (int i = 0; i < btnThunderList.size(); i++) {
            btnThunderList.get(i).setBackgroundResource(R.drawable.ic_yellow_circle);
            btnThunderList.get(i).setEnabled(true);
        }
        tempNumberList.clear();
        thunderList.clear();
        selectedNormalButtonList.clear();
        selectedThunderButtonList.clear();
        if (isfinalList) {
            numberListFinal.clear();
        }
        // setChecked(false) fires the checkbox listener's unchecked branch, which only recomputes
        // totals. Only checking the box opens the lucky pick dialog again.
        if (checkboxLuckyPick.isChecked()) {
            checkboxLuckyPick.setChecked(false);
        }
        if (checkbox_singleqty.isChecked()) {
            checkbox_singleqty.setChecked(false);
        }
        if (isDate) {
            CommanFunctions.resetAdvanceDrawDates(activity, advanceDraw, btn_CurrentDraw);
            SuperLottoMainFragment.saleHelper.clearAll();
            SuperLottoMainFragment.lpSaleModel = new SaleModel();
        }
        // Clears the previous request's parameters so no old keys can reach the next purchase;
        // generateSaleUrl refills the map.
        urlParamsMap.clear();
        try {
            mBtnViewList.setText(getString(R.string.txt_lotto_view_cart, String.valueOf(SuperLottoMainFragment.saleHelper.getTotalSale())));
            updateTotalRs();
        } catch (IllegalStateException e) {
            Log.d(TAG, "IllegalStateException : " + e.getMessage());
            if (CommanVar.debugFlag) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts tickets as: the quantities in numberListFinal, the pending line when it is complete,
     * the lucky pick quantity, and everything already in the cart. It then prices that count
     * against the selected draws. The item count and the formatted total go to mtextviewItemNum
     * and tv_totalMrp; the lucky pick price goes to the dialog.
     */
    private void updateTotalRs() {
        try {
            double mrpValue = Double.parseDouble(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame))
                    .ltryData.get(CommanVar.currentLtryCode)
                    .get("mrp").toString());
            int qty = 0;
            for (ThunderListModel model : numberListFinal) {
                qty += model.getQty();
            }
            // The pending line counts only when every normal number is chosen; the fortune numbers
            // are not checked here. Non-numeric quantity text adds zero.
            Boolean enable = Boolean.valueOf((selectedNormalButtonList.size() == FgmtThunderBallMain.numSelectionCnt) && !et_qty.getText().toString().isEmpty());
            if (enable) {
                int qtyInt = 0;
                try {
                    qtyInt = Integer.parseInt(et_qty.getText().toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                qty += qtyInt;
            }
            double lpPrice = 0.0;
            int lpQty = 0;
            // The lucky pick quantity is added to qty, so it is included in the main total.
            // lpPrice is a separate figure, shown only in the dialog.
            if (etLpQty != null && checkboxLuckyPick.isChecked()) {
                if (!etLpQty.getText().toString().isEmpty()) {
                    lpQty = Integer.parseInt(etLpQty.getText().toString());
                    qty += lpQty;
                } else {
                    tvLpMrp.setText(String.format(Locale.ENGLISH, "%.2f", 0.0f));
                }
            }

            // Adding the cart's quantity makes the total cover lines already added. Because of
            // this, Buy still shows a price when the pending line is empty.
            qty += SuperLottoMainFragment.saleHelper.getTotalQuantity();
            JSONArray AdvanceDrawdateArray = AdvanceDrawDateWiseActivity.getAdvanceDrawdateArray();
            Log.d(TAG, "AdvanceDrawdateArray : " + AdvanceDrawdateArray);

            // Advance draws chosen by date: drawMrp sums each draw's mrp. With draws priced 10 and
            // 20 and qty 3, the total is 30 × 3 = 90 and the item count becomes 3 × 2 = 6. A draw
            // entry that fails to parse or resolve is logged and adds nothing to the sum.
            if (AdvanceDrawdateArray != null && AdvanceDrawdateArray.length() > 0) {
                int length = AdvanceDrawdateArray.length();
                double drawMrp = 0;
                double lotMrp = 0;

                for (int i = 0; i < length; i++) {
                    try {
                        String lotCode = AdvanceDrawdateArray.getJSONObject(i).getString("lotcode");
                        lotMrp = Double.parseDouble(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame))
                                .ltryData.get(lotCode)
                                .get("mrp").toString());
                        drawMrp += lotMrp;
                        Log.d(TAG, "Lotcode : " + lotCode + " LotMrp : " + lotMrp + " drawMrpSum : " + drawMrp);
                    } catch (JSONException e) {
                        Log.d(TAG, "JSONException : " + e.getMessage());
                    } catch (NumberFormatException e) {
                        Log.d(TAG, "NumberFormatException : " + e.getMessage());
                    } catch (NullPointerException e) {
                        Log.d(TAG, "NullPointerException : " + e.getMessage());
                    }
                }
                Log.d(TAG, "drawMrpSum : " + drawMrp);
                if (etLpQty != null && checkboxLuckyPick.isChecked()) {
                    lpPrice = drawMrp * lpQty;
                }
                // drawMrp must be multiplied by qty before qty is multiplied by the draw count.
                // Reversing the two lines would count the draws twice in the price.
                drawMrp *= qty;

                qty *= length;
                mrpValue = drawMrp;
            } else if (ActivityAdvanceDraw.getAdvanceDrTimeList() != null && !ActivityAdvanceDraw.getAdvanceDrTimeList().isEmpty()) {
                String[] lotList = ActivityAdvanceDraw.getAdvanceLotList().split(",");
                Double mrpSum = 0.0;
                for (int i = 0; i < lotList.length; i++) {
                    mrpSum = mrpSum + Double.parseDouble(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame))
                            .ltryData.get(lotList[i].toString())
                            .get("mrp"));
                }
                mrpValue = mrpSum * qty;
                if (etLpQty != null && checkboxLuckyPick.isChecked()) {
                    lpPrice = mrpSum * lpQty;
                }
            } else {
                // No advance draws: the current lottery's mrp times qty. With mrp 10 and qty 4 the
                // total is 40.00. The lucky pick price uses the same mrp.
                if (etLpQty != null && checkboxLuckyPick.isChecked()) {
                    lpPrice = mrpValue * lpQty;
                }
                mrpValue = qty * mrpValue;
            }

            if (etLpQty != null && checkboxLuckyPick.isChecked()) {
                tvLpMrp.setText(String.format(Locale.ENGLISH, "%.2f", lpPrice));
            }

            mtextviewItemNum.setText(String.valueOf(qty));
            // Locale.ENGLISH keeps a dot as the decimal sign. generateSaleUrl later parses this
            // text with Double.parseDouble and sends it as transAmt.
            tv_totalMrp.setText(String.format(Locale.ENGLISH, "%.2f", mrpValue));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageSelectFragmentlode(Activity activity, String filter) {
        setMinMaxNumbers();
        if (filter.equalsIgnoreCase("RESET")) {
            reset(true, false);
            checkAdvanceDraw();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Returns to the current draw while keeping the cart. The dates are reset after the
            // selections, and the total is recomputed because the draw pricing has changed.
            case R.id.btn_CurrentDraw:
                reset(true, false);
                CommanFunctions.resetAdvanceDrawDates(activity, advanceDraw, btn_CurrentDraw);
                updateTotalRs();
                break;
            case R.id.btn_reset:
                reset(true, true);
                break;
            // The quantity must be a non-zero integer. Negative values pass this check, and
            // createSaleList then rejects anything below 1. createSaleList(true) reports success
            // with a toast.
            case R.id.btn_add_to_list:
                boolean isValidQty = true;
                try {
                    if (et_qty.getText().toString().trim().isEmpty() || Integer.parseInt(et_qty.getText().toString()) == 0) {
                        isValidQty = false;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    CommanFunctions.showAlertMsgCtx("Please enter Quantity", activity, "Notification");
                    et_qty.requestFocus();
                    return;
                }
                if (!isValidQty) {
                    CommanFunctions.showAlertMsgCtx("Please enter Quantity", activity, "Notification");
                    et_qty.requestFocus();
                    return;
                }
                createSaleList(true);
                break;
            case R.id.btn_viewlist:
                // The cart dialog gets this fragment as its listener, so changes made there come
                // back through cartChanged.
                if (SuperLottoMainFragment.saleHelper.getTotalQuantity() <= 0) {
                    Toast.makeText(activity, "Cart is Empty", Toast.LENGTH_SHORT).show();
                    return;
                }
                SuperLottoMainFragment.saleHelper.showCart(activity, this);
                break;
            case R.id.image_view_cancel_list:
                closeListNumbers();
                break;
            case R.id.btn_advancdraw:
                // Sends whether the current lottery's "freq" value is "Weekly", ignoring letter
                // case. REORDER_TO_FRONT brings an existing instance of the activity forward, and
                // its result returns through onActivityResult with REQUEST_CODE.
                Boolean isWeekly = false;
                isWeekly = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode)
                        .get("freq").equalsIgnoreCase("Weekly") ? true : false;
                Intent advanceDrawIntent = new Intent(activity, AdvanceDrawDateWiseActivity.class);
                advanceDrawIntent.putExtra("ISWEEKLY", isWeekly);
                advanceDrawIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(advanceDrawIntent, REQUEST_CODE);
                break;
            case R.id.btn_buy:
                boolean isValidQty_ = true;
                try {
                    if (et_qty.getText().toString().trim().isEmpty() || Integer.parseInt(et_qty.getText().toString()) == 0) {
                        isValidQty_ = false;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    CommanFunctions.showAlertMsgCtx("Please enter Quantity", activity, "Notification");
                    et_qty.requestFocus();
                    return;
                }
                if (!isValidQty_) {
                    CommanFunctions.showAlertMsgCtx("Please enter Quantity", activity, "Notification");
                    et_qty.requestFocus();
                    return;
                }
                // The button is disabled before any work so a second tap cannot start another
                // sale. Each branch that ends without sending a request enables it again; for
                // status 2, the confirmation dialog's answer does that.
                btn_buy.setEnabled(false);
                // createSaleList must run first. It moves the pending line into the cart and
                // resets the screen, which recomputes tv_totalMrp. generateSaleUrl then reads the
                // cart and that total.
                if (createSaleList(false)) {
                    int saleStatus = generateSaleUrl();
                    if (saleStatus == 1) {
                        CommanFunctions.showDialog(getResources().getString(R.string.txt_please_select_one_no), activity, getResources().getString(R.string.txt_msg), false);
                        btn_buy.setEnabled(true);
                    } else if (saleStatus == 2) {
                        showConfirmMsg(getResources().getString(R.string.txt_ticketpurchase_confirmation, String.valueOf(CommanVar.ticketPurchaseConfirmationAmt), String.valueOf(CommanVar.ticketPurchaseConfirmationAmt)), activity);
                    } else if (saleStatus == 3) {
                        CommanFunctions.showDialog(getResources().getString(R.string.txt_insufficient_bal), activity, getResources().getString(R.string.txt_msg), false);
                        btn_buy.setEnabled(true);
                    } else if (saleStatus == 0) {
                        purchaseticket();
                    }
                } else {
                    btn_buy.setEnabled(true);
                }
                break;
        }
    }

    /**
     * Builds the request map from the cart's sale parameters plus the flags, account codes,
     * displayed total and mrp. Returns 0 to buy directly, 2 to ask for confirmation, or 3 for a
     * short balance.
     */
    private int generateSaleUrl() {
        urlParamsMap.clear();
        urlParamsMap.putAll(SuperLottoMainFragment.saleHelper.getSaleParams());
        if (checkbox_singleqty.isChecked()) {
            urlParamsMap.put("singleqty", "1");
        } else {
            urlParamsMap.put("singleqty", "0");
        }
        urlParamsMap.put("param1", CommanVar.retailercode);
        urlParamsMap.put("param2", CommanVar.customercode);
        urlParamsMap.put("opt", "1");
        urlParamsMap.put("transAmt", tv_totalMrp.getText().toString());
        // The mrp is sent as the text form of a double, so "10" becomes "10.0".
        urlParamsMap.put("mrp", "" + Double.parseDouble(CommanVar.masterGameHashMap
                .get(String.valueOf(CommanVar.activegame)).ltryData.
                        get(CommanVar.currentLtryCode)
                .get("mrp")));
        // The value JNIClass.runJni returns for the joined retailer and customer codes is sent as
        // param51.
        String bundleData = JNIClass.runJni(CommanVar.retailercode + CommanVar.customercode);
        urlParamsMap.put("param51", bundleData);
        JSONArray drawListArray = AdvanceDrawDateWiseActivity.getAdvanceDrawdateArray();

        // Chosen advance draws are sent as they are. Otherwise a single entry is built for the
        // current lottery's lot code, draw time and SuperLottoMainFragment's draw date.
        if (drawListArray != null && drawListArray.length() > 0) {
            urlParamsMap.put("drawList", drawListArray.toString());
        } else {
            JSONArray drawList = new JSONArray();
            JSONObject drawJson = new JSONObject();
            try {
                drawJson.put("lotcode", CommanVar.currentLtryCode);
                drawJson.put("drawtime", CommanVar.masterGameHashMap
                        .get(String.valueOf(CommanVar.activegame)).ltryData.
                                get(CommanVar.currentLtryCode)
                        .get("drawtime"));
                drawJson.put("drawdate", DateTimeFormat.format_yyyymmdd(SuperLottoMainFragment.getDrawdate()));
                // If a put above throws, the catch leaves this array empty, and "[]" is sent as
                // drawList.
                drawList.put(0, drawJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            urlParamsMap.put("drawList", drawList.toString());
        }
        // A total that does not parse stays 0.0, which gives status 0.
        Double transbal = 0.0;
        try {
            transbal = Double.parseDouble(tv_totalMrp.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Insufficient balance takes precedence over the purchase confirmation
        int result = transbal.intValue() >= CommanVar.ticketPurchaseConfirmationAmt && CommanVar.isoperator ? 2 : 0;
        // Both checks apply only to operators, and the confirmation check cuts the total to a whole
        // number. With a total of 150.75 and a confirmation amount of 150, a balance of 200
        // gives 2 and a balance of 149.5 gives 3.
        return transbal > CommanFunctions.getAvalBal().floatValue() && CommanVar.isoperator ? 3 : result;
    }

    /**
     * Compares the text forms of the number lists, so order matters: [3, 12] and [12, 3] count as
     * different entries. Returns at the first match in numberListFinal.
     */
    private Boolean isDuplicateEntry(ThunderListModel model) {
        ArrayList<String> numberList = model.getNumberList();
        for (ThunderListModel listModel : numberListFinal) {
            if (listModel.getNumberList().toString().trim().equals(numberList.toString().trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Makes the view visible, then fades it in while moving it right by its own width. A view that
     * has not been laid out yet has width 0, so it only fades.
     */
    public void anim(View v) {
        v.setVisibility(View.VISIBLE);
        v.setAlpha(0.0f);
        v.animate().translationX(v.getWidth())
                .alpha(1.0f)
                .setListener(null);
    }

    /**
     * Returns the normal range as zero-padded strings matching the grid labels; with MinNumber 1
     * and MaxNumber 12 that is "01" to "12".
     */
    private ArrayList<String> getNumbers() {
        ArrayList<String> numbers = new ArrayList<>();
        for (int i = FgmtThunderBallMain.MinNumber; i <= FgmtThunderBallMain.MaxNumber; i++) {
            String number = String.valueOf(i);
            if (i < 10) {
                number = "0" + number;
            }
            numbers.add(number);
        }
        return numbers;
    }

    /**
     * Same as getNumbers for the fortune range, both ends inclusive.
     */
    private ArrayList<String> getThunderballNumbers() {
        ArrayList<String> numbers = new ArrayList<>();
        for (int i = FgmtThunderBallMain.MinNumberThunderBall; i <= FgmtThunderBallMain.MaxNumberThunderBall; i++) {
            String number = String.valueOf(i);
            if (i < 10) {
                number = "0" + number;
            }
            numbers.add(number);
        }
        return numbers;
    }

    /**
     * The dialog cannot be dismissed by Back or an outside touch, so the user must choose. YES
     * buys; NO only enables the Buy button again.
     */
    private void showConfirmMsg(String message, Activity ctx) {
        final Dialog dialog = new Dialog(ctx);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_dialog);
        TextView title = (TextView) dialog.findViewById(R.id.tv_title);
        title.setText(getResources().getString(R.string.txt_Purchase_Confirmation));
        TextView content = (TextView) dialog.findViewById(R.id.tv_content);
        content.setText(message);
        final Button yesBtn = (Button) dialog.findViewById(R.id.btn_ok);
        yesBtn.setText(getResources().getString(R.string.txt_YES));
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                purchaseticket();
            }
        });
        Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
        cancelBtn.setText(getResources().getString(R.string.txt_NO));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                btn_buy.setEnabled(true);
            }
        });
        dialog.show();
    }

    /**
     * Opens the lucky pick dialog. The layout holding the choice between rb_Clp and rb_Dlp is
     * hidden, and createSaleList always records "dlp". One "LP" ball is shown per slot: the first
     * numSelectionCnt are blue, the rest orange.
     */
    private void luckyPickOperation() {
        LayoutInflater li = getActivity().getLayoutInflater();
        View luckyPickDialogView = li.inflate(R.layout.dialog_lucky_pick_thunderball,
                null);
        dialogLuckyPick = new Dialog(getActivity());
        dialogLuckyPick.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogLuckyPick.setContentView(luckyPickDialogView);
        dialogLuckyPick.show();
        dialogLuckyPick.setCancelable(false);
        LinearLayout layoutClpDlp = (LinearLayout) luckyPickDialogView.findViewById(R.id.clpDlpLinearLayout);
        layoutClpDlp.setVisibility(View.GONE);
        LinearLayout luckPicNumber = (LinearLayout) luckyPickDialogView.findViewById(R.id.luckyPickNumber);
        int fontSize = 16;
        int length = (int) activity.getResources().getDimension(R.dimen.text_dimes);
        // More than four balls in total switches to the media_left size and 14sp text. For
        // example, 5 normal plus 1 fortune gives 6, so the smaller style applies.
        if ((FgmtThunderBallMain.numSelectionCnt + FgmtThunderBallMain.thunderSelectionCnt) > 4) {
            length = (int) activity.getResources().getDimension(R.dimen.media_left);
            fontSize = 14;
        }
        // One LayoutParams object is shared by every ball, so all balls get the same size and
        // margins.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(length, length);
        for (int cnt = 0; cnt < (FgmtThunderBallMain.numSelectionCnt + FgmtThunderBallMain.thunderSelectionCnt); cnt++) {
            TextView textView = new TextView(getActivity());
            int margin = (int) getResources().getDimension(R.dimen.text_ball_margin);
            layoutParams.setMargins(0, margin, 0, margin);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            textView.setLayoutParams(layoutParams);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.BLACK);
            textView.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            textView.setText("LP");
            ((Button) luckyPickDialogView.findViewById(R.id.btn_lp_buy)).setText(activity.getResources().getString(R.string.txt_ok));
            luckPicNumber.addView(textView);
            if (cnt < FgmtThunderBallMain.numSelectionCnt) {
                textView.setBackgroundResource(R.drawable.blue_ball_selector);
            } else {
                textView.setBackgroundResource(R.drawable.orange_ball_selector);
                textView.setTextColor(Color.RED);
            }
        }
        luckyPickListeners(luckyPickDialogView, dialogLuckyPick);
        luckyPickSelectedNumber = String.valueOf(FgmtThunderBallMain.numSelectionCnt + FgmtThunderBallMain.thunderSelectionCnt);
    }

    /**
     * Binds the dialog's fields, including etLpQty, which turns on lucky pick handling in
     * updateTotalRs and createSaleList. Cancel closes the dialog and unchecks the box. OK closes
     * it only when the quantity is an integer of 1 or more, and leaves the box checked so the
     * lucky pick stays in the sale.
     */
    private void luckyPickListeners(View luckyPickDialogView, final Dialog dialogLuckyPick) {
        Button btnLpCancel = (Button) luckyPickDialogView.findViewById(R.id.btn_lp_cancel);
        Button btnLpOk = (Button) luckyPickDialogView.findViewById(R.id.btn_lp_buy);
        etLpQty = (EditText) luckyPickDialogView.findViewById(R.id.et_lp_qty);
        tvLpMrp = (TextView) luckyPickDialogView.findViewById(R.id.tv_lp_mrp);
        rb_Clp = (RadioButton) luckyPickDialogView.findViewById(R.id.rb_clp);
        rb_Dlp = (RadioButton) luckyPickDialogView.findViewById(R.id.rb_dlp);

        btnLpCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogLuckyPick.dismiss();
                checkboxLuckyPick.setChecked(false);
            }
        });
        btnLpOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (etLpQty.getText().toString().isEmpty() || Integer.parseInt(etLpQty.getText().toString()) < 1) {
                        etLpQty.setError("Enter a valid quantity.");
                        etLpQty.requestFocus();
                        return;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    etLpQty.setError("Enter a valid quantity.");
                    etLpQty.requestFocus();
                    return;
                }
                dialogLuckyPick.dismiss();
            }
        });
        // The watcher is attached before the default "1" is set. Because of that, the total and
        // the dialog price already include one lucky pick when the dialog opens.
        etLpQty.addTextChangedListener(new LpQtyChangeListener());
        etLpQty.setText("1");
        etLpQty.setSelectAllOnFocus(true);
    }

    private void purchaseticket() {
        // No connection, or a failed location check, ends the purchase before any request and
        // enables Buy again.
        if (!new ConnectionDetector(activity).isConnectingToInternet()) {
            CommanFunctions.showDialog(getResources().getString(R.string.txt_check_internet), activity, getResources().getString(R.string.txt_msg), false);
            btn_buy.setEnabled(true);
            return;
        }

        if (!CommanFunctions.checkUserLocation(activity)) {
            btn_buy.setEnabled(true);
            return;
        }

        // The URL is the connection IP, then the active game's PHP path, then the ticket sale
        // script.
        String UrlStr = CommanVar.connectionIP
                + CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).phpGamepath
                + "/cpos_ticketsale.php";

        if (CommanVar.debugFlag) {
            System.out.println("Fortune  Url :" + UrlStr);
        }
        final ProgressDialog dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                UrlStr,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Buy is enabled again as soon as any reply arrives. The progress and
                        // lucky pick dialogs are closed before the reply is checked.
                        btn_buy.setEnabled(true);
                        try {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (dialogLuckyPick != null && dialogLuckyPick.isShowing()) {
                                dialogLuckyPick.dismiss();
                            }
                            if (CommanVar.debugFlag) {
                                System.out.println("Fortune Response :" + response);
                            }
                            // Replies flagged by ErrorHandler end here without a reset, so the
                            // cart is kept.
                            if (ErrorHandler.checkResponseError(response, activity, "")) {
                                return;
                            }

                            String jsonresponse = JWT.toJSON(JWT.JWTDecode(response)).toString();

                            if (jsonresponse == null || jsonresponse.isEmpty()) {
                                CommanFunctions.showDialog("Invalid response data from server.", activity, "Message", false);
                                return;
                            }

                            JSONObject resObject = new JSONObject(jsonresponse);

                            // Any status other than SUCCESS leaves the cart and screen unchanged.
                            // A successful sale shows the ticket view; for operators it also
                            // updates the stored balance and saves the transaction number and
                            // amount.
                            if (resObject.getString("status").equalsIgnoreCase("SUCCESS")) {

                                if (!CommanVar.isoperator) {

                                    CommanFunctions.showTicketViewDialog(activity, resObject.getString("transNo"), resObject.getString("qty"), "", false);

                                } else {
                                    CommanVar.crlimit = Float.parseFloat(resObject.getString("creditlimit"));
                                    CommanVar.currentbal = Float.parseFloat(resObject.getString("currentbal"));
                                    MainActivity.showUpdatedBal(activity);
                                    // Only the part before the first "-" is saved: "123-4" is
                                    // stored as "123". A number without a dash is stored whole.
                                    CommanFunctions.saveGamePrefAll(activity, CommanVar.gamePreferenceName, "user_trno", resObject.getString("tableTransno").split("-")[0]);
                                    CommanFunctions.saveGamePrefAll(activity, CommanVar.gamePreferenceName, "user_tramt", resObject.getString("TotalMrp"));

                                    CommanFunctions.showTicketViewDialog(activity, resObject.getString("tableTransno"), resObject.getString("TotalMrp"),
                                            resObject.getString("printData"), CommanVar.isoperator);
                                    ((MainActivity) activity).getGamePref();
                                }
                                // The full reset empties the cart only after a successful sale.
                                reset(true, true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                btn_buy.setEnabled(true);
                // A network failure also resets with isDate true, so the cart and selections are
                // cleared.
                reset(true, true);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                ErrorHandler.checkVolleyError(error, activity);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Volley calls this when it builds the body, so urlParamsMap must still hold the
                // sale at that moment. Its keys override commonParameters where both have the same
                // key, and the merged map is JWT-encoded into the single paramList field.
                Map<String, String> params = new HashMap<>(CommanVar.commonParameters);
                urlParamsMap.put("agentcode", CommanVar.retailercode);
                urlParamsMap.put("userType", CommanVar.loginType);
                params.putAll(urlParamsMap);

                HashMap<String, Object> jwtMap = new HashMap<>();
                Iterator iterator = params.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    jwtMap.put(entry.getKey().toString(), entry.getValue());
                }

                String strResp = JWT.JWTEncode(jwtMap);
                HashMap<String, String> passvalues = new HashMap<>();
                passvalues.put("paramList", strResp);
                if (CommanVar.debugFlag) {
                    System.out.println("Fortune parameters " + strResp);
                }

                return passvalues;
            }
        };
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(activity);
        }
        // Twenty seconds per attempt with zero retries, so a slow sale request is sent only once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 222 for REQUEST_CODE refreshes the draw button and totals; other
        // results are ignored.
        if (resultCode == 222) {
            if (requestCode == REQUEST_CODE) {
                checkAdvanceDraw();
                updateTotalRs();
            }
        }
    }

    /**
     * With advance draws chosen, the button shows the selected text in red styling and Current
     * Draw is enabled. Otherwise the default text and style return and Current Draw is disabled.
     */
    private void checkAdvanceDraw() {
        if (AdvanceDrawDateWiseActivity.getAdvanceDrawdateArray() != null &&
                AdvanceDrawDateWiseActivity.getAdvanceDrawdateArray().length() > 0) {
            advanceDraw.setText(activity.getResources().getString(R.string.str_advance_draw_selected));
            advanceDraw.setBackgroundResource(R.drawable.login_rounded_filled_redgrd);
            advanceDraw.setEnabled(true);
            btn_CurrentDraw.setEnabled(true);
        } else {
            advanceDraw.setText(activity.getResources().getString(R.string.txt_advanceDraw));
            advanceDraw.setBackgroundResource(R.drawable.blue_filled_button);
            btn_CurrentDraw.setEnabled(false);
        }
    }

    /**
     * Moves the pending line and any lucky pick into the cart. A partial normal selection, or a
     * fortune selection that is neither empty nor full, is rejected. For example, with counts 5
     * and 1, picks of 5+0 and 5+1 pass, but 3+1 fails.
     */
    private boolean createSaleList(boolean isProceed) {
        saleModels.clear();
        Boolean selectNo = selectedNormalButtonList.size() == FgmtThunderBallMain.numSelectionCnt;
        if ((selectedNormalButtonList.size() > 0) && !selectNo) {
            CommanFunctions.showDialog("Please select " + "all numbers.", activity, "Message", false);
            return false;
        }

        if ((selectedThunderButtonList.size() > 0) && (selectedThunderButtonList.size() != FgmtThunderBallMain.thunderSelectionCnt)) {
            CommanFunctions.showDialog("Please select " + FgmtThunderBallMain.thunderSelectionCnt + " fortune numbers or 0.", activity, "Message", false);
            return false;
        }
        int dataCount = 0;
        // Builds a new lucky pick model from the dialog quantity and the total slot count, then
        // passes it to SuperLottoMainFragment.addLPToSaleModel.
        if (etLpQty != null && checkboxLuckyPick.isChecked()) {
            if (etLpQty.getText().toString().isEmpty()) {
                CommanFunctions.showDialog("Please enter atleast 1 lucky pick", activity, "Message", false);
                btn_buy.setEnabled(true);
                return false;
            }
            SuperLottoMainFragment.lpSaleModel = new SaleModel();
            SuperLottoMainFragment.lpSaleModel.setLp(true);
            SuperLottoMainFragment.lpSaleModel.setQuantity(Integer.parseInt(etLpQty.getText().toString()));
            SuperLottoMainFragment.lpSaleModel.setLpType("dlp");
            SuperLottoMainFragment.lpSaleModel.setPageIndex(SuperLottoMainFragment.mSelectedFragment);
            SuperLottoMainFragment.lpSaleModel.setSelectionQuantity(Integer.parseInt(luckyPickSelectedNumber));
            SuperLottoMainFragment.addLPToSaleModel();
            dataCount++;
        }
        if (selectNo) {
            if (et_qty.getText().toString().trim().isEmpty()) {
                et_qty.setError("Please enter quantity.");
                et_qty.requestFocus();
                btn_buy.setEnabled(true);
                return false;
            } else {
                int qtyInt = 0;
                try {
                    qtyInt = Integer.parseInt(et_qty.getText().toString().trim());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (qtyInt < 1) {
                    et_qty.setError("Enter a valid quantity.");
                    et_qty.requestFocus();
                    btn_buy.setEnabled(true);
                    return false;
                }

                ArrayList<Integer> numbers = new ArrayList<>();
                Log.d(TAG, "selectedNormalButtonList : " + selectedNormalButtonList);
                Log.d(TAG, "selectedThunderButtonList : " + selectedThunderButtonList);
                // Numbers are stored normal first, then fortune, each in click order without
                // sorting. Clicking 12 and 3, then fortune 7, gives [12, 3, 7].
                for (Integer num : selectedNormalButtonList) {
                    try {
                        numbers.add(num);
                    } catch (NumberFormatException nfe) {
                        Log.d(TAG, "NumberFormatException : " + nfe.getMessage());
                    }
                }
                Log.d(TAG, "numberList : " + numbers);

                for (Integer num : selectedThunderButtonList) {
                    try {
                        numbers.add(num);
                    } catch (NumberFormatException nfe) {
                        Log.d(TAG, "NumberFormatException : " + nfe.getMessage());
                    }
                }
                Log.d(TAG, "numberList : " + numbers);

                SaleModel model = new SaleModel();
                model.setNumbers(numbers);
                model.setQuantity(qtyInt);
                model.setSelectionQuantity((FgmtThunderBallMain.numSelectionCnt + FgmtThunderBallMain.thunderSelectionCnt));
                model.setPageIndex(SuperLottoMainFragment.mSelectedFragment);
                saleModels.add(model);

                tempNumberList.clear();
                thunderList.clear();
                selectedNormalButtonList.clear();
                selectedThunderButtonList.clear();
                dataCount++;
                if (isProceed) {
                    Toast.makeText(activity, "Added successfully", Toast.LENGTH_SHORT).show();
                }

            }
        }
        // Add needs at least one new line or lucky pick. Buy accepts no new entry as long as the
        // cart already holds something. Fortune numbers picked without any normal numbers add
        // nothing.
        if (isProceed && (dataCount == 0)) {
            CommanFunctions.showDialog("Please add atleast 1 number", activity, "Message", false);
            btn_buy.setEnabled(true);
            return false;
        } else if ((dataCount == 0) && (SuperLottoMainFragment.saleHelper.getTotalQuantity() <= 0)) {
            CommanFunctions.showDialog("Please add atleast 1 number", activity, "Message", false);
            btn_buy.setEnabled(true);
            return false;
        }

        SuperLottoMainFragment.addSale(saleModels);
        // reset unchecks single-quantity, so its state is saved first and restored afterwards; the
        // checkbox stays set across the sales that follow.
        Boolean isChecked = checkbox_singleqty.isChecked();
        reset(true, false);
        if (isChecked) {
            checkbox_singleqty.setChecked(true);
        }
        return true;
    }

    @Override
    public void onClick(View view, Activity activity) {
    }

    @Override
    public void cartChanged(TreeMap<Integer, ArrayList<SaleModel>> saleData) {
        try {
            SuperLottoMainFragment.saleHelper.saleData = saleData;
            mBtnViewList.setText(getString(R.string.txt_lotto_view_cart, String.valueOf(SuperLottoMainFragment.saleHelper.getTotalSale())));
            updateTotalRs();
        } catch (IllegalStateException e) {
            Log.d(TAG, "IllegalStateException : " + e.getMessage());
            if (CommanVar.debugFlag) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reprices on each lucky pick quantity edit, which also updates tvLpMrp in the open dialog.
     */
    class LpQtyChangeListener implements TextWatcher {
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
}
