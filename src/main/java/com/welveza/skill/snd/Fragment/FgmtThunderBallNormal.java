/*
 * Lets a player pick a fixed count of main numbers from one grid and one extra number from a
 * second grid, optionally add a lucky-pick quantity, and push these into a sale cart held in
 * static state on a parent fragment. The cart lives in FgmtThunderBallMain, or in
 * NewSuperLottoMainFragment when the active game is 18. Setup runs in onActivityCreated:
 * getInstance binds views and creates lists, the two grid builders add the number buttons,
 * setListeners wires the handlers, and reset clears everything. Every pick or quantity edit
 * recomputes the item count and total through updateTotalRs. Buying runs createSaleList, then
 * generateSaleUrl to build parameters and a status code, then purchaseticket posts them through
 * Volley and resets on success or on error.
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
import com.welveza.skill.snd.util.ThunderAddListAdapter;
import com.welveza.skill.snd.util.ThunderListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ClickableFragment so the host can send page commands to onPageSelectFragmentlode, and
 * OnCartChangeListener so the cart dialog can push an edited cart back through cartChanged.
 */
public class FgmtThunderBallNormal extends Fragment implements ClickableFragment,
        View.OnClickListener, OnCartChangeListener {
    private static final String TAG = "THUNDER_NRML";
    public static int itemCount;
    /**
     * Request code for both advance draw screens; onActivityResult acts only when this code and
     * result code 222 both match.
     */
    private final int REQUEST_CODE = 21;
    /**
     * Checking it opens the lucky-pick dialog; unchecking it only recomputes the total.
     */
    private CheckBox checkboxLuckyPick;
    private TextView tvLpMrp;
    /**
     * Stays null until the lucky-pick dialog first opens, which is why every lucky-pick branch
     * checks it for null before it reads the checkbox.
     */
    private EditText etLpQty;
    /**
     * Bound from the lucky-pick dialog; for game 18, rb_Dlp decides whether the lucky-pick type is
     * dlp or clp.
     */
    private RadioButton rb_Clp, rb_Dlp;
    /**
     * Captured in onCreate and then used for views, resources, dialogs and the request queue
     * throughout.
     */
    private Activity activity;
    private View view;
    /**
     * Slide-up panel for the added-number list, shown by openListNumbers and hidden by
     * closeListNumbers.
     */
    private LinearLayout layout_numbers_list;
    private Button mBtnAddToList, mBtnViewList;
    private ImageView imageviewCancelList;
    private ThunderAddListAdapter thunderAddListAdapter;
    private ListView mListViewOfAddedItems;
    private TextView mtextviewItemNum, tv_totalMrp;
    /**
     * Sale request parameters: filled by generateSaleUrl, extended with agent code and user type
     * in getParams, and cleared by reset.
     */
    private HashMap<String, String> urlParamsMap;
    private boolean isPrinterOn = false;
    /**
     * Backing list passed to thunderAddListAdapter, so adapter adds and clears made by reset both
     * show in the list view.
     */
    private ArrayList<ThunderListModel> numberListFinal;
    private Button advanceDraw, btn_CurrentDraw, btn_reset, btn_buy;
    private TextView[] NoToBeSelctedTxtArr;
    private ArrayList<String> numList;
    private CheckBox checkbox_singleqty;
    private EditText et_qty;
    /**
     * Scratch list that each createSaleList call rebuilds before handing it to the parent's
     * addSale.
     */
    private ArrayList<SaleModel> saleModels = new ArrayList<>();
    private LinearLayout ll_qty;
    private GridLayout gridLayoutNormal, gridLayoutThunder;

    private TextView tv_game_num_count, tv_game_num_count_thunder;
    private ScrollView sv_main_scroll;

    /**
     * Buttons of the main grid and of the extra grid, kept so reset can restore their colours;
     * each label is the zero-padded number that the click handlers parse back.
     */
    private ArrayList<Button> btnList, btnThunderList;
    /**
     * Selection size sent with a lucky pick; luckyPickOperation sets it to numSelectionCnt + 1,
     * which is the main numbers plus the extra one.
     */
    private String luckyPickSelectedNumber = "6";
    /**
     * Main numbers picked so far, in tap order; SelectButtonNormal caps the size at noToSelect.
     */
    private ArrayList<Integer> selectedNormalButtonList = new ArrayList<>();
    /**
     * The picked extra number, or -1 when none is picked; createSaleList refuses a full main
     * selection while it is -1.
     */
    private int thunderBallNumber = -1;
    private Dialog dialogLuckyPick;
    /**
     * Copied from FgmtThunderBallMain.numSelectionCnt in onActivityCreated.
     */
    private int noToSelect;
    /**
     * The button currently showing the picked extra number, kept so a new pick can restore its
     * colour.
     */
    private Button thunderButton;
    /**
     * Created on the first purchase, reused after that, and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    public FgmtThunderBallNormal() {
    }


    /*
     * called once during fragment creation
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored here so the setup methods that run later in onActivityCreated can use the field.
        activity = getActivity();
    }

    @Override
    public void onDestroy() {
        // Stops the Volley dispatchers so queued sale requests are not processed after the
        // fragment is gone; nulling the field lets purchaseticket build a new queue if it runs
        // again.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container; the views are bound to fields later in
        // onActivityCreated through getInstance, which needs both this view and the activity.
        view = inflater.inflate(R.layout.layout_fgmt_thunder_ball_normal, container,
                false);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getInstance must run first, because every following step touches the views and lists it
        // creates.
        getInstance();
        // The main count comes from the parent's static numSelectionCnt, so the parent must set it
        // before this fragment's activity is created.
        noToSelect = FgmtThunderBallMain.numSelectionCnt;
        tv_game_num_count.setText("Select " + noToSelect + " Numbers");
        tv_game_num_count_thunder.setText("Select 1 Power Number");
        advanceDraw.setVisibility(View.VISIBLE);
        btn_CurrentDraw.setVisibility(View.VISIBLE);
        // Game 12 relabels the extra number and hides the single-quantity option, then widens the
        // lucky-pick and quantity sections to fill the row.
        if (CommanVar.activegame == 12) {
            tv_game_num_count_thunder.setText("Select 1 Fourtune Number");
            checkbox_singleqty.setVisibility(View.GONE);
            adjustLpSection();
        } else {
            checkbox_singleqty.setVisibility(View.VISIBLE);
        }

        // Non-operators get no draw choice and no single-quantity option; the draw buttons are
        // made INVISIBLE, so they keep their space, while the checkbox is GONE.
        if(!CommanVar.isoperator){
            advanceDraw.setVisibility(View.INVISIBLE);
            btn_CurrentDraw.setVisibility(View.INVISIBLE);
            checkbox_singleqty.setVisibility(View.GONE);
            adjustLpSection();
        }

        // The grids are built once per view creation; getInstance has just made btnList and
        // btnThunderList empty, so buttons never pile up twice in the lists.
        createLayoutNormal();
        createLayoutThunder();
        // Game 18 keeps its cart and draw dates in NewSuperLottoMainFragment, and all other games
        // use FgmtThunderBallMain; the same split repeats in reset, createSaleList,
        // generateSaleUrl and cartChanged.
        if (CommanVar.activegame == 18) {
            CommanFunctions.resetAdvanceDrawDates(activity, advanceDraw, btn_CurrentDraw);
            mBtnViewList.setText(getString(R.string.txt_lotto_view_cart,
                    String.valueOf(NewSuperLottoMainFragment.saleHelper.getTotalSale())));
        } else {
            CommanFunctions.resetAdvanceDraw(advanceDraw, btn_CurrentDraw, activity);
            mBtnViewList.setText(getString(R.string.txt_lotto_view_cart,
                    String.valueOf(FgmtThunderBallMain.saleHelper.getTotalSale())));
        }

        setListeners();
        // reset(true, true) also clears the parent cart and its lucky-pick model, so opening this
        // screen starts from an empty sale.
        reset(true, true);

    }

    /**
     * Adds one round button for each number from MinNumber to MaxNumber inclusive into a
     * seven-column grid; for example, 1..39 gives five full rows and a row of four. Numbers below
     * ten get a leading zero so every label has two digits; the click handlers turn the label back
     * into a number with Integer.parseInt, which accepts the zero.
     */
    public void createLayoutNormal() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);

        float margin = activity.getResources().getDimension(com.payumoney.core.R.dimen.activity_vertical_margin);
        // Width and height both use this one dimension, so each button is a fixed square holding
        // the circle drawable.
        int diaMtr = (int) activity.getResources().getDimension(R.dimen.fastlotto_ball_width);

        gridLayoutNormal.setColumnCount(7);

        // The + 1 makes MaxNumber inclusive.
        for (int i = FgmtThunderBallMain.MinNumber; i < FgmtThunderBallMain.MaxNumber + 1; ++i) {
            final Button button = (Button) activity.getLayoutInflater()
                    .inflate(R.layout.layout_roundview_number, gridLayoutNormal, false);

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.setMargins(2, 2, 2, 2);
            params.width = diaMtr;
            params.height = diaMtr;
            params.setGravity(Gravity.CENTER);
            button.setLayoutParams(params);
            button.setTextColor(Color.WHITE);
            button.setTypeface(Typeface.DEFAULT_BOLD);
            button.setTextSize(14);
            button.setBackgroundResource(R.drawable.ic_green_circle);
            if (i < 10) {
                button.setText("0" + i);
            } else {
                button.setText(String.valueOf(i));
            }
            gridLayoutNormal.addView(button);
            // Each button gets its own SelectButtonNormal, which reads the number from the button
            // text rather than from the loop index.
            button.setOnClickListener(new SelectButtonNormal());
            btnList.add(button);

        }
    }

    /**
     * Works like createLayoutNormal, but for the extra-number range
     * MinNumberThunderBall..MaxNumberThunderBall, with yellow buttons and SelectButtonThunder,
     * which keeps at most one pick.
     */
    public void createLayoutThunder() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);

        float margin = activity.getResources().getDimension(com.payumoney.core.R.dimen.activity_vertical_margin);
        int diaMtr = (int) activity.getResources().getDimension(R.dimen.fastlotto_ball_width);

        gridLayoutThunder.setColumnCount(7);

        for (int i = FgmtThunderBallMain.MinNumberThunderBall; i < FgmtThunderBallMain.MaxNumberThunderBall + 1; ++i) {
            final Button button = (Button) activity.getLayoutInflater()
                    .inflate(R.layout.layout_roundview_number, gridLayoutNormal, false);

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.setMargins(2, 2, 2, 2);
            params.width = diaMtr;
            params.height = diaMtr;
            params.setGravity(Gravity.CENTER);
            button.setLayoutParams(params);
            button.setTextColor(Color.WHITE);
            button.setTypeface(Typeface.DEFAULT_BOLD);
            button.setTextSize(14);
            button.setBackgroundResource(R.drawable.ic_yellow_circle);
            if (i < 10) {
                button.setText("0" + i);
            } else {
                button.setText(String.valueOf(i));
            }
            gridLayoutThunder.addView(button);
            button.setOnClickListener(new SelectButtonThunder());
            btnThunderList.add(button);

        }
    }

    private void adjustAddAndViewButton() {
        LinearLayout.LayoutParams addButtonLayoutParams = (LinearLayout.LayoutParams) mBtnAddToList.getLayoutParams();
        LinearLayout.LayoutParams viewButtonLayoutParams = (LinearLayout.LayoutParams) mBtnViewList.getLayoutParams();

        addButtonLayoutParams.weight = (float) 1.5;
        viewButtonLayoutParams.weight = (float) 1.5;
        mBtnAddToList.setLayoutParams(addButtonLayoutParams);
        mBtnViewList.setLayoutParams(viewButtonLayoutParams);
    }

    /**
     * Sets weight 1.5 on the lucky-pick checkbox and on the quantity row; it is called when the
     * single-quantity checkbox is hidden, so the two remaining views share the row. Both views
     * must sit in LinearLayouts, or the casts fail.
     */
    private void adjustLpSection() {
        LinearLayout.LayoutParams lpLayoutParams = (LinearLayout.LayoutParams) checkboxLuckyPick.getLayoutParams();
        LinearLayout.LayoutParams singleQtyLayoutParams = (LinearLayout.LayoutParams) ll_qty.getLayoutParams();

        lpLayoutParams.weight = (float) 1.5;
        singleQtyLayoutParams.weight = (float) 1.5;
        checkboxLuckyPick.setLayoutParams(lpLayoutParams);
        ll_qty.setLayoutParams(singleQtyLayoutParams);
    }

    private void setMinMaxNumbers() {
        String text = "" + FgmtThunderBallMain.MinNumber;
        if (FgmtThunderBallMain.MinNumber < 10) text = "0" + FgmtThunderBallMain.MinNumber;
    }

    /*
     * initialize all view
     */
    public void getInstance() {

        // The total view is looked up in the host activity's layout rather than in this fragment's
        // view, so the total shows in a view owned by the host.
        tv_totalMrp = (TextView) activity.findViewById(R.id.tv_total_mrp);
        NoToBeSelctedTxtArr = new TextView[FgmtThunderBallMain.numSelectionCnt + 1];
        // tempNumberList is static, so every instance of this fragment shares it; reset clears it
        // each time.
        tempNumberList = new ArrayList<String>();
        btn_reset = (Button) view.findViewById(R.id.btn_reset);
        advanceDraw = (Button) view.findViewById(R.id.btn_advancdraw);
        btn_CurrentDraw = (Button) view.findViewById(R.id.btn_CurrentDraw);
        btn_buy = (Button) view.findViewById(R.id.btn_buy);

        numberListFinal = new ArrayList<>();
        urlParamsMap = new HashMap<String, String>();
        mBtnAddToList = (Button) view.findViewById(R.id.btn_add_to_list);
        mBtnViewList = (Button) view.findViewById(R.id.btn_viewlist);
        layout_numbers_list = (LinearLayout) view.findViewById(R.id.layout_numbers_list);
        imageviewCancelList = (ImageView) view.findViewById(R.id.image_view_cancel_list);
        mtextviewItemNum = (TextView) view.findViewById(R.id.textView_item_num);
        mListViewOfAddedItems = (ListView) view.findViewById(R.id.list_view_added_items);
        // The adapter gets numberListFinal itself plus the count and total views, so its changes
        // go straight into the list this fragment reads.
        thunderAddListAdapter = new ThunderAddListAdapter(activity, numberListFinal, mtextviewItemNum, tv_totalMrp);
        checkboxLuckyPick = (CheckBox) view.findViewById(R.id.checkboxLuckyPick);
        checkbox_singleqty = (CheckBox) view.findViewById(R.id.checkboxSingleQty);
        et_qty = (EditText) view.findViewById(R.id.et_qty);

        gridLayoutNormal = (GridLayout) view.findViewById(R.id.gridLayoutNormal);
        gridLayoutThunder = (GridLayout) view.findViewById(R.id.gridLayoutThunder);

        tv_game_num_count = (TextView) view.findViewById(R.id.tv_game_num_count);
        tv_game_num_count_thunder = (TextView) view.findViewById(R.id.tv_game_num_count_thunder);
        sv_main_scroll = (ScrollView) view.findViewById(R.id.sv_main_scroll);
        ll_qty = (LinearLayout) view.findViewById(R.id.ll_qty);

        btnList = new ArrayList<>();
        btnThunderList = new ArrayList<>();
    }

    /**
     * Sends clicks on the draw, reset, buy, cart and panel buttons to onClick, and makes
     * lucky-pick and quantity edits trigger updateTotalRs.
     */
    public void setListeners() {
        /*
         * Set Listeners to buttons
         */
        advanceDraw.setOnClickListener(this);
        btn_CurrentDraw.setOnClickListener(this);
        btn_reset.setOnClickListener(this);
        btn_buy.setOnClickListener(this);
        mBtnAddToList.setOnClickListener(this);
        mBtnViewList.setOnClickListener(this);
        imageviewCancelList.setOnClickListener(this);
        mListViewOfAddedItems.setAdapter(thunderAddListAdapter);


        // A long press shows the advance draw times held in CommanVar.drawTimeListAdvDraw;
        // returning true stops the normal click from firing as well.
        advanceDraw.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {

                CommanFunctions.getViewDrawTime(CommanVar.drawTimeListAdvDraw, activity);
                return true;
            }
        });
        checkboxLuckyPick
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        // Checking opens the lucky-pick dialog, whose quantity watcher then
                        // updates the total; unchecking recomputes at once so the lucky-pick
                        // amount drops out.
                        if (isChecked) {
                            luckyPickOperation();
                        } else {
                            updateTotalRs();
                        }
                    }
                });

        // Every edit to the quantity recomputes the total; in updateTotalRs an empty or
        // non-numeric field adds nothing.
        et_qty.addTextChangedListener(new TextWatcher() {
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
        });
    }

    private void createNumberViews(int selectionCnt) {

        for (int i = 0; i <= selectionCnt; i++) {
            if (i != selectionCnt) {
                getDynamicViewInsatance(i, false, selectionCnt);
            } else {
                getDynamicViewInsatance(i, true, selectionCnt);
            }
        }
    }

    /**
     * Shows the slide-up panel with the sum of quantities across numberListFinal, or a message
     * when the list is empty; a panel that is already visible is left as it is.
     */
    public void openListNumbers() {
        if (layout_numbers_list.getVisibility() == View.VISIBLE) {
            return;
        }
        if (numberListFinal.size() < 1) {
            CommanFunctions.showDialog(getResources().getString(R.string.txt_no_list_empty), activity,
                    getResources().getString(R.string.txt_msg), false);
            return;
        } else {

            // For example, two entries with quantities 3 and 2 show 5.
            int text_num = 0;

            for (ThunderListModel model : numberListFinal) {
                int qty = model.getQty();
                text_num = text_num + qty;
            }

            mtextviewItemNum.setText(String.valueOf(text_num));

            final Animation anime = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up);
            layout_numbers_list.startAnimation(anime);
            layout_numbers_list.setVisibility(View.VISIBLE);
        }

    }

    /**
     * INVISIBLE rather than GONE keeps the panel's layout space while it is hidden.
     */
    private void closeListNumbers() {
        final Animation anime = AnimationUtils.loadAnimation(getActivity(), R.anim.top_down);
        layout_numbers_list.startAnimation(anime);
        layout_numbers_list.setVisibility(View.INVISIBLE);
    }

    /*
     * generate dynamic view (ball)
     */
    private void getDynamicViewInsatance(int noPosition, boolean lastPosition, int noToBeSelectedCount) {
        int boundry;
        int margin;
        int fontSize = 16;

        if (noToBeSelectedCount > 2) {
            boundry = (int) getResources().getDimension(R.dimen.text_dimes);
            margin = (int) getResources().getDimension(R.dimen.text_ball_margin);

            boundry = (int) getResources().getDimension(R.dimen.fastlotto_ball_width);
            margin = (int) getResources().getDimension(R.dimen.text_ball_margin_view_list) / 2;
            fontSize = 14;
        } else {
            boundry = (int) getResources().getDimension(R.dimen.text_dimes);
            margin = (int) getResources().getDimension(R.dimen.text_ball_margin);
        }


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                boundry, boundry);
        final TextView tv = new TextView(getActivity());
        NoToBeSelctedTxtArr[noPosition] = tv;
        params.setMargins(0, margin, 0, margin);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        tv.setLayoutParams(params);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.BLACK);
        if (lastPosition) {
            tv.setBackgroundResource(R.drawable.orange_ball_selector);
            tv.setTextColor(Color.RED);
        } else {
            tv.setBackgroundResource(R.drawable.blue_ball_selector);
        }
        tv.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        tv.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateTotalRs();
            }
        });
    }

    /*
     * reset data
     *
     */
    public static ArrayList<String> tempNumberList;

    /**
     * Restores every number button, clears both selections and the static tempNumberList, unchecks
     * lucky pick and single quantity, and refreshes the cart label and totals. clearList also
     * empties numberListFinal. resetSale also resets the draw buttons and clears the parent cart
     * and its lucky-pick model. Unchecking lucky pick fires its listener, which also calls
     * updateTotalRs.
     */
    private void reset(Boolean clearList, Boolean resetSale) {

        // Setting the text fires the quantity watcher, so the totals are recomputed here as well
        // as at the end.
        et_qty.setText("1");
        for (int i = 0; i < btnList.size(); i++) {
            btnList.get(i).setBackgroundResource(R.drawable.ic_green_circle);
            btnList.get(i).setEnabled(true);
        }
        for (int i = 0; i < btnThunderList.size(); i++) {
            btnThunderList.get(i).setBackgroundResource(R.drawable.ic_yellow_circle);
            btnThunderList.get(i).setEnabled(true);
        }

        // The button backgrounds were already restored above; this clears the picked extra number
        // so the next tap counts as a first pick.
        if (thunderButton != null && thunderBallNumber != -1) {
            thunderBallNumber = -1;
            thunderButton.setBackgroundResource(R.drawable.ic_yellow_circle);
        }
        tempNumberList.clear();
        selectedNormalButtonList.clear();
        if (clearList)
            numberListFinal.clear();

        if (checkboxLuckyPick.isChecked())
            checkboxLuckyPick.setChecked(false);
        if (checkbox_singleqty.isChecked())
            checkbox_singleqty.setChecked(false);
        // When resetSale is false the parent cart survives, which is how createSaleList keeps
        // added entries while it clears the current picks.
        if (resetSale) {
            if (CommanVar.activegame == 18) {
                CommanFunctions.resetAdvanceDrawDates(activity, advanceDraw, btn_CurrentDraw);
                NewSuperLottoMainFragment.saleHelper.clearAll();
                NewSuperLottoMainFragment.lpSaleModel = new SaleModel();
            } else {
                CommanFunctions.resetAdvanceDraw(advanceDraw, btn_CurrentDraw, activity);
                FgmtThunderBallMain.saleHelper.clearAll();
                FgmtThunderBallMain.lpSaleModel = new SaleModel();

            }
        }
        // generateSaleUrl rebuilds these parameters on the next buy.
        urlParamsMap.clear();
        if (CommanVar.activegame == 18) {
            mBtnViewList.setText(getString(R.string.txt_lotto_view_cart,
                    String.valueOf(NewSuperLottoMainFragment.saleHelper.getTotalSale())));
        } else {
            mBtnViewList.setText(getString(R.string.txt_lotto_view_cart,
                    String.valueOf(FgmtThunderBallMain.saleHelper.getTotalSale())));
        }
        updateTotalRs();

    }

    /**
     * Counts items as the quantities in numberListFinal, plus the quantity field when the main
     * selection is complete, plus the lucky-pick quantity, plus everything already in the parent
     * cart, then prices them. With no advance draws the price is the current lottery's mrp. With
     * date-wise draws the price is the sum of each chosen draw's mrp and the count is multiplied
     * by the number of draws. With time-wise draws the price is the sum of mrp over the listed lot
     * codes. Example: mrp 10, a full selection, quantity 2 and a cart of 3 give a count of 5 and a
     * total of 50.00; two date-wise draws priced 10 and 12 give 110.00 and a count of 10.
     */
    private void updateTotalRs() {

        try {
            // mrp is read from the active game's lottery data for the current lottery code; a
            // non-numeric value is caught at the end and leaves the displays unchanged.
            double mrp = Double.parseDouble(CommanVar.masterGameHashMap
                    .get(String.valueOf(CommanVar.activegame)).ltryData
                    .get(CommanVar.currentLtryCode).get("mrp").toString());

            int qty = 0;
            for (ThunderListModel model : numberListFinal) {
                qty += model.getQty();
            }

            // The quantity field counts only once all main numbers are picked; the extra number is
            // not needed for it to count here.
            if (selectedNormalButtonList.size() == FgmtThunderBallMain.numSelectionCnt && (!et_qty.getText().toString().isEmpty())) {
                try {
                    qty = qty + Integer.parseInt(et_qty.getText().toString());
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
            int lpQty = 0;
            // etLpQty is null until the lucky-pick dialog has been opened once.
            if (etLpQty != null)
                if (checkboxLuckyPick.isChecked()) {

                    if (!etLpQty.getText().toString().isEmpty()) {
                        lpQty = Integer.parseInt(etLpQty.getText().toString());
                        qty = qty + lpQty;
                    } else {
                        // An empty lucky-pick field shows 0.00 and adds nothing to the count.
                        tvLpMrp.setText(String.format(Locale.ENGLISH, "%.2f", 0.0f));
                        lpQty = 0;
                    }
                }

            // Items already in the parent cart are included, so the displayed total covers the
            // whole pending sale.
            if (CommanVar.activegame == 18) {
                qty = qty + NewSuperLottoMainFragment.saleHelper.getTotalQuantity();
            } else {
                qty = qty + FgmtThunderBallMain.saleHelper.getTotalQuantity();
            }


            // Base case: every item at the current draw's single mrp.
            double totalRs = mrp * qty;
            double lpRS = 0f;
            if (etLpQty != null)
                if (checkboxLuckyPick.isChecked()) {

                    lpRS = mrp * lpQty;
                }
            // Date-wise advance draws, used with game 18, are checked before time-wise ones and
            // take priority over them.
            JSONArray jArrAdvanceDraw = AdvanceDrawDateWiseActivity.getAdvanceDrawdateArray();

            Log.d(TAG, "AdvanceDrawdateArray : " + jArrAdvanceDraw);
            if (jArrAdvanceDraw != null && jArrAdvanceDraw.length() > 0) {
                double totalMRP = 0f;
                int n = jArrAdvanceDraw.length();
                for (int i = 0; i < n; i++) {
                    // A draw entry with a missing lot code, a bad mrp or an unknown lot is logged
                    // and skipped, so it adds nothing to the sum.
                    try {
                        String lotcode = jArrAdvanceDraw.getJSONObject(i).getString("lotcode");
                        double mRPOfLotCode = Double.parseDouble(CommanVar.masterGameHashMap
                                .get(String.valueOf(CommanVar.activegame)).ltryData
                                .get(lotcode).get("mrp").toString());
                        totalMRP += mRPOfLotCode;
                        Log.d(TAG, "Lotcode : " + lotcode + " LotMrp : " + mRPOfLotCode + " drawMrpSum : " + totalMRP);
                    } catch (JSONException e) {
                        Log.d(TAG, "JSONException : " + e.getMessage());
                    } catch (NumberFormatException ex) {
                        Log.d(TAG, "NumberFormatException : " + ex.getMessage());
                    } catch (NullPointerException ex) {
                        Log.d(TAG, "NullPointerException : " + ex.getMessage());
                    }

                }


                Log.d(TAG, "drawMrpSum : " + totalMRP);
                // lpRS is recomputed from the summed draw prices and replaces the single-draw
                // value.
                lpRS = 0f;
                if (etLpQty != null)
                    if (checkboxLuckyPick.isChecked()) {
                        lpRS = totalMRP * lpQty;
                    }

                // The combined price of all chosen draws applies to every item.
                totalRs = totalMRP * qty;
                // item count covers every selected draw
                qty = jArrAdvanceDraw.length() * qty;
            } else if (ActivityAdvanceDraw.getAdvanceDrTimeList() != null && !ActivityAdvanceDraw.getAdvanceDrTimeList().isEmpty()) {

                // Time-wise advance draws come as comma-separated lot codes; String.split drops
                // trailing empty strings, so a trailing comma adds no entry, and each listed code
                // adds its mrp once.
                String[] ladvanceLotCodeList;
                Double totalMRP = 0.0;
                ladvanceLotCodeList = ActivityAdvanceDraw.getAdvanceLotList().split(",");

                for (int i = 0; i < ladvanceLotCodeList.length; i++) {
                    totalMRP += Double.parseDouble(CommanVar.masterGameHashMap
                            .get(String.valueOf(CommanVar.activegame)).ltryData
                            .get(ladvanceLotCodeList[i].toString()).get("mrp"));
                }
                totalRs = totalMRP * qty;
                lpRS = 0f;
                if (etLpQty != null)
                    if (checkboxLuckyPick.isChecked()) {
                        lpRS = totalMRP * lpQty;
                    }

            }

            // The lucky-pick amount is written only while lucky pick is checked.
            if (etLpQty != null)
                if (checkboxLuckyPick.isChecked()) {
                    tvLpMrp.setText(String.format(Locale.ENGLISH, "%.2f", lpRS));
                }
            // The item count shares mtextviewItemNum with the added-list panel.
            mtextviewItemNum.setText(String.valueOf(qty));
            tv_totalMrp.setText(String.format(Locale.ENGLISH, "%.2f", totalRs));

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * Called by the host when the page changes; a RESET command clears the picks and
     * numberListFinal but keeps the cart, then refreshes the advance draw button from the draws
     * chosen so far.
     */
    @Override
    public void onPageSelectFragmentlode(Activity activity, String cmd) {

        setMinMaxNumbers();
        if (cmd.equalsIgnoreCase("RESET")) {
            reset(true, false);
            checkAdvanceDraw();
        }
    }

    /**
     * Dispatches the fragment's buttons by view id.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Clears the picks but keeps the cart, resets the draw buttons through the game's
            // helper, then prices again, because reset priced things before the draw state
            // changed.
            case R.id.btn_CurrentDraw:

                reset(true, false);
                if (CommanVar.activegame == 18) {
                    CommanFunctions.resetAdvanceDrawDates(activity, advanceDraw, btn_CurrentDraw);

                } else {
                    CommanFunctions.resetAdvanceDraw(advanceDraw, btn_CurrentDraw, activity);
                }
                updateTotalRs();
                break;
            case R.id.btn_add_to_list:

                // A blank, zero or non-numeric quantity stops here with an alert before anything
                // is added to the cart.
                try {
                    if (et_qty.getText().toString().trim().isEmpty() || Integer.parseInt(et_qty.getText().toString()) == 0) {
                        CommanFunctions.showAlertMsgCtx("Please enter Quantity", activity,
                                "Notification");
                        et_qty.requestFocus();
                        return;
                    }
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                    CommanFunctions.showAlertMsgCtx("Please enter Quantity", activity,
                            "Notification");
                    et_qty.requestFocus();
                    return;
                }

                // true shows the added toast and requires at least one new entry, even when the
                // cart already has items.
                createSaleList(true);
                break;
            // Game 18 chooses draws by date and tells the screen whether the current lottery's
            // frequency is weekly; other games choose by time, starting from the device date. The
            // result comes back through onActivityResult with REQUEST_CODE.
            case R.id.btn_advancdraw: {
                Intent intent;
                if (CommanVar.activegame == 18) {
                    boolean isWeekly = CommanVar.masterGameHashMap
                            .get(String.valueOf(CommanVar.activegame)).ltryData
                            .get(CommanVar.currentLtryCode).get("freq").equalsIgnoreCase("Weekly");
                    intent = new Intent(activity, AdvanceDrawDateWiseActivity.class);
                    intent.putExtra("ISWEEKLY", isWeekly);
                } else {
                    intent = new Intent(activity, ActivityAdvanceDraw.class);
                    intent.putExtra("DRAW_DATE", DateTimeFormat.getDeviceDate());
                }
                // REORDER_TO_FRONT brings an already running instance of the draw screen forward
                // instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            }
            // Runs the same quantity check as adding, then disables the button to block double
            // taps; each failure path below enables it again, and on the request path
            // purchaseticket's callbacks do.
            case R.id.btn_buy:

                try {
                    if (et_qty.getText().toString().trim().isEmpty() || Integer.parseInt(et_qty.getText().toString()) == 0) {
                        CommanFunctions.showAlertMsgCtx("Please enter Quantity", activity,
                                "Notification");
                        et_qty.requestFocus();
                        return;
                    }
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                    CommanFunctions.showAlertMsgCtx("Please enter Quantity", activity,
                            "Notification");
                    et_qty.requestFocus();
                    return;
                }

                Integer.parseInt(et_qty.getText().toString());
                btn_buy.setEnabled(false);

                // createSaleList(false) moves the current picks into the cart without a toast;
                // generateSaleUrl then returns 0 to buy at once, 2 to ask for confirmation, or 3
                // for an insufficient balance.
                if (createSaleList(false)) {
                    int purchaseStatus = generateSaleUrl();
                    if (purchaseStatus == 1) {
                        CommanFunctions.showDialog(getResources().getString(R.string.txt_please_select_one_no), activity,
                                getResources().getString(R.string.txt_msg), false);
                        btn_buy.setEnabled(true);
                    } else if (purchaseStatus == 2)
                        showConfirmMsg(getResources().
                                        getString(R.string.txt_ticketpurchase_confirmation,
                                                String.valueOf(CommanVar.ticketPurchaseConfirmationAmt), String.valueOf(CommanVar.ticketPurchaseConfirmationAmt)),
                                activity);
                    else if (purchaseStatus == 3) {
                        CommanFunctions.showDialog(getResources().getString(R.string.txt_insufficient_bal), activity,
                                getResources().getString(R.string.txt_msg), false);
                        btn_buy.setEnabled(true);
                    } else if (purchaseStatus == 0) {
                        purchaseticket();
                    }
                } else {
                    btn_buy.setEnabled(true);
                }

                break;
            // A full reset also empties the parent cart.
            case R.id.btn_reset:
                reset(true, true);
                break;
            // Opens the parent cart dialog with this fragment as its listener, so edits come back
            // through cartChanged; an empty cart only shows a toast.
            case R.id.btn_viewlist:

                if (CommanVar.activegame == 18) {

                    if (NewSuperLottoMainFragment.saleHelper.getTotalQuantity() <= 0) {
                        Toast.makeText(activity, "Cart is Empty",
                                Toast.LENGTH_SHORT).show();
                        return;

                    }

                    NewSuperLottoMainFragment.saleHelper.showCart(activity, this);

                } else {

                    if (FgmtThunderBallMain.saleHelper.getTotalQuantity() <= 0) {
                        Toast.makeText(activity, "Cart is Empty",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    FgmtThunderBallMain.saleHelper.showCart(activity, this);
                }

                break;
            case R.id.image_view_cancel_list:
                closeListNumbers();
                break;
        }
    }

    private boolean addNumberToList(boolean showMsg) {
        String bonusNumber = NoToBeSelctedTxtArr[NoToBeSelctedTxtArr.length - 1].getText().toString();

        if (selectedNormalButtonList.size() == NoToBeSelctedTxtArr.length - 1) {
            if (et_qty.getText().toString().trim().isEmpty()) {
                et_qty.setError("Please enter quantity.");
                et_qty.requestFocus();
                btn_buy.setEnabled(true);
                return false;
            }

            int qtyForList = 0;
            try {
                qtyForList = Integer.parseInt(et_qty.getText().toString().trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if (qtyForList < 1) {
                et_qty.setError("Enter a valid quantity.");
                et_qty.requestFocus();
                btn_buy.setEnabled(true);
                return false;
            }
            ThunderListModel thunderListModel = new ThunderListModel();
            // add number in to the list
            thunderListModel.setNumberList(tempNumberList);
            ArrayList<String> numList = thunderListModel.getNumberList();

            numList.add(bonusNumber);
            thunderListModel.setQty(qtyForList);

            if (isDuplicateEntry(thunderListModel)) {
                CommanFunctions.showDialog(getResources().getString(R.string.txt_duplicate_entry), activity,
                        getResources().getString(R.string.txt_msg), false);
                btn_buy.setEnabled(true);
                return false;
            } else {
                thunderAddListAdapter.add(thunderListModel);
                reset(false, true);
                updateTotalRs();
                int text_num = 0;

                for (ThunderListModel model : numberListFinal) {
                    int qty = model.getQty();
                    text_num = text_num + qty;
                }
                mtextviewItemNum.setText(String.valueOf(text_num));
                if (showMsg)
                    Toast.makeText(activity, "Added successfully", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (showMsg) {
                CommanFunctions.showDialog(getResources().getString(R.string.txt_please_select_all_no), activity,
                        getResources().getString(R.string.txt_msg), false);
                btn_buy.setEnabled(true);
                return false;
            }
        }

        return true;
    }

    // return if duplicate entry found

    private Boolean isDuplicateEntry(ThunderListModel newEntry) {
        boolean duplicate = false;
        ArrayList<String> newEntryNumerList = newEntry.getNumberList();

        for (ThunderListModel tempModel : numberListFinal) {
            ArrayList<String> tempModelNumList = tempModel.getNumberList();
            if (tempModelNumList.toString().trim().equals(newEntryNumerList.toString().trim()))
                return true;
        }
        return duplicate;
    }

    public void anim(View view) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0.0f);
        // Start the animation
        view.animate()

                .translationX(view.getWidth())
                .alpha(1.0f)
                .setListener(null);
    }

    private ArrayList<String> getNumbers() {
        ArrayList<String> items = new ArrayList<>();
        for (int i = FgmtThunderBallMain.MinNumber; i <= FgmtThunderBallMain.MaxNumber; ++i) {
            String str = String.valueOf(i);
            if ( i < 10) {
                str =  "0" + str;
            }
            items.add(str);
        }
        return items;
    }

    private ArrayList<String> getThunderballNumbers() {
        ArrayList<String> items = new ArrayList<>();
        for (int i = FgmtThunderBallMain.MinNumberThunderBall; i <= FgmtThunderBallMain.MaxNumberThunderBall; ++i) {
            String str = String.valueOf(i);
            if ( i < 10) {
                str =  "0" + str;
            }
            items.add(str);
        }
        return items;
    }

    /**
     * Builds a custom yes/no dialog: yes dismisses it and purchases, while no dismisses it and
     * enables the buy button again after onClick disabled it.
     */
    private void showConfirmMsg(String msg, Activity act) {
        final Dialog dialog = new Dialog(act);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_dialog);
        TextView title = ((TextView) dialog.findViewById(R.id.tv_title));
        title.setText(getResources().getString(R.string.txt_Purchase_Confirmation));
        ((TextView) dialog.findViewById(R.id.tv_content)).setText(msg);
        Button yesBtn = ((Button) dialog.findViewById(R.id.btn_ok));
        yesBtn.setText(getResources().getString(R.string.txt_YES));
        yesBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();

                purchaseticket();
            }
        });
        Button cancel = ((Button) dialog.findViewById(R.id.btn_cancel));
        cancel.setText(getResources().getString(R.string.txt_NO));
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                btn_buy.setEnabled(true);
            }

        });
        dialog.show();
    }

    /**
     * Opens a dialog with one LP ball for each number to be drawn, the main numbers in blue and
     * the last, extra one in orange, then wires its controls and records the selection size. Game
     * 18 also gets the clp/dlp choice.
     */
    private void luckyPickOperation() {

        LayoutInflater factory = getActivity().getLayoutInflater();
        View view = factory.inflate(R.layout.dialog_lucky_pick_thunderball, null);
        dialogLuckyPick = new Dialog(getActivity());
        dialogLuckyPick.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogLuckyPick.setContentView(view);
        dialogLuckyPick.show();
        // Not cancelable, so the dialog closes only through its own OK or cancel buttons, which
        // keeps the checkbox state in step with it.
        dialogLuckyPick.setCancelable(false);

        LinearLayout linearLayoutClpDlp = (LinearLayout) view.findViewById(R.id.clpDlpLinearLayout);

        if (CommanVar.activegame == 18) {
            linearLayoutClpDlp.setVisibility(View.VISIBLE);
        }

        LinearLayout luckyPickNumberlayout = (LinearLayout) view.findViewById(R.id.luckyPickNumber);

        int boundry;
        int margin;
        int fontSize = 16;

        if (FgmtThunderBallMain.numSelectionCnt + 1 > 4) {
            boundry = (int) getResources().getDimension(R.dimen.text_dimes);
            margin = (int) getResources().getDimension(R.dimen.text_ball_margin);

            boundry = (int) getResources().getDimension(R.dimen.media_left);
            margin = (int) getResources().getDimension(R.dimen.text_ball_margin_view_list) / 2;
            fontSize = 14;
        } else {
            boundry = (int) getResources().getDimension(R.dimen.text_dimes);
            margin = (int) getResources().getDimension(R.dimen.text_ball_margin);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                boundry, boundry);

        // The loop includes numSelectionCnt, giving numSelectionCnt + 1 balls; for example, 5 main
        // numbers show six balls, the sixth orange with red text.
        for (int i = 0; i <= FgmtThunderBallMain.numSelectionCnt; ++i) {
            TextView tv = new TextView(getActivity());
            margin = (int) getResources().getDimension(R.dimen.text_ball_margin);
            params.setMargins(0, margin, 0, margin);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            tv.setLayoutParams(params);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.BLACK);
            tv.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            tv.setText("LP");
            ((Button) view.findViewById(R.id.btn_lp_buy)).setText(activity.getResources().getString(R.string.txt_ok));
            luckyPickNumberlayout.addView(tv);

            if (i != FgmtThunderBallMain.numSelectionCnt) {
                tv.setBackgroundResource(R.drawable.blue_ball_selector);
            } else {
                tv.setBackgroundResource(R.drawable.orange_ball_selector);
                tv.setTextColor(Color.RED);
            }

        }

        luckyPickListeners(view, dialogLuckyPick);

        // Stored as text; createSaleList parses it into the lucky pick's selection quantity.
        luckyPickSelectedNumber = String.valueOf(FgmtThunderBallMain.numSelectionCnt + 1);
    }

    /**
     * Binds the dialog's quantity, price and clp/dlp views to fields so updateTotalRs and
     * createSaleList can still read them after the dialog closes. Cancel dismisses the dialog and
     * unchecks lucky pick; OK dismisses it only once the quantity is a whole number of at least 1,
     * and leaves the checkbox checked.
     */
    private void luckyPickListeners(View dialogView, final Dialog dialog) {

        Button cancelButton = (Button) dialogView.findViewById(R.id.btn_lp_cancel);
        Button buyButton = (Button) dialogView.findViewById(R.id.btn_lp_buy);
        etLpQty = (EditText) dialogView.findViewById(R.id.et_lp_qty);
        tvLpMrp = (TextView) dialogView.findViewById(R.id.tv_lp_mrp);
        rb_Clp = (RadioButton) dialogView.findViewById(R.id.rb_clp);
        rb_Dlp = (RadioButton) dialogView.findViewById(R.id.rb_dlp);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                checkboxLuckyPick.setChecked(false);
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An empty, non-numeric or below-one quantity keeps the dialog open and marks
                    // the field with an error.
                    if (etLpQty.getText().toString().isEmpty() || Integer.parseInt(etLpQty.getText().toString()) < 1) {
                        etLpQty.setError("Enter a valid quantity.");
                        etLpQty.requestFocus();
                        return;
                    }
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                    etLpQty.setError("Enter a valid quantity.");
                    etLpQty.requestFocus();
                    return;
                }
                dialog.dismiss();
            }
        });

        // The watcher is attached before the default text is set, so setting 1 at once prices one
        // lucky pick.
        etLpQty.addTextChangedListener(new LpQtyChangeListener());

        etLpQty.setText("1");
        etLpQty.setSelectAllOnFocus(true);

    }

    /**
     * Recomputes the totals after each edit to the lucky-pick quantity.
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

    /**
     * Checks connectivity and the user's location, then posts the sale parameters to the game's
     * ticket sale script. On success it shows the ticket; for operators it also updates balance
     * and credit limit and saves the last transaction number and amount, then fully resets. A
     * network error also fully resets, which clears the cart.
     */
    private void purchaseticket() {
        if (!new ConnectionDetector(activity)
                .isConnectingToInternet()) {
            CommanFunctions.showDialog(getResources().getString(R.string.txt_check_internet),
                    activity, getResources().getString(R.string.txt_msg), false);
            btn_buy.setEnabled(true);
        } else {

            // The location check handles its own feedback; here only the buy button is enabled
            // again.
            if (!(CommanFunctions.checkUserLocation(activity))) {

                btn_buy.setEnabled(true);
                return;
            }



            String url;
            // Game 18 posts to the advance draw sale script and other games to the plain one, both
            // under the game's path on CommanVar.connectionIP.
            if (CommanVar.activegame == 18) {
                url = CommanVar.connectionIP
                        + CommanVar.masterGameHashMap
                        .get(String.valueOf(CommanVar.activegame)).phpGamepath
                        + "/cpos_ticketsale_advance_draw.php";
            } else {
                url = CommanVar.connectionIP
                        + CommanVar.masterGameHashMap
                        .get(String.valueOf(CommanVar.activegame)).phpGamepath
                        + "/cpos_ticketsale.php";
            }

            if (CommanVar.debugFlag) {
                System.out.println("Thunder  Url :" + url);
            }

            // The progress dialog is dismissed in both the success and the error callback.
            final ProgressDialog dialog = CommanFunctions
                    .getProgressDialog(activity, R.layout.custom_dialog);

            StringRequest request = new StringRequest(
                    Request.Method.POST, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            // A JSON or number parse failure is only printed; the button was
                            // already enabled again and the cart is kept.
                            try {

                                // The button is enabled first, so every return or parse failure
                                // below still leaves it usable.
                                btn_buy.setEnabled(true);

                                if (dialog != null && dialog.isShowing())
                                    dialog.dismiss();

                                // The lucky-pick dialog is closed as well if it is still showing.
                                if (dialogLuckyPick != null && dialogLuckyPick.isShowing())
                                    dialogLuckyPick.dismiss();

                                if (CommanVar.debugFlag) {
                                    System.out
                                            .println("Thunder Response :" + response);
                                }

                                // A true result from checkResponseError stops processing here,
                                // before the body is decoded.
                                if (ErrorHandler.checkResponseError(response, activity, "")) {
                                    return;
                                }

                                // The response body goes through JWT.JWTDecode and then JWT.toJSON
                                // before it is parsed as JSON.
                                String jwt = JWT.JWTDecode(response);

                                String jsonData = JWT.toJSON(jwt).toString();

                                if (jsonData == null || jsonData.isEmpty()) {
                                    CommanFunctions.showDialog("Invalid response data from server.", activity,
                                            "Message", false);
                                    return;
                                }

                                JSONObject obj = new JSONObject(jsonData);


                                // Any status other than SUCCESS skips the reset, so the cart is
                                // kept for another try.
                                if (obj.getString("status").equalsIgnoreCase("SUCCESS")) {


                                    // Non-operators see the transaction number and quantity
                                    // without print data.
                                    if (!CommanVar.isoperator) {

                                        CommanFunctions.showTicketViewDialog(activity, obj
                                                        .getString("transNo"), obj
                                                        .getString("qty"), "",
                                                false);
                                    } else {

                                        // update current bal and credit limit

                                        CommanVar.crlimit = Float.parseFloat(obj
                                                .getString("creditlimit"));
                                        CommanVar.currentbal = Float.parseFloat(obj
                                                .getString("currentbal"));
                                        MainActivity.showUpdatedBal(activity);

                                        // Only the part of tableTransno before the first hyphen is
                                        // saved as the last transaction number; for example, 123-4
                                        // saves 123.
                                        String gamePref = CommanVar.gamePreferenceName;
                                        CommanFunctions.saveGamePrefAll(activity, gamePref, "user_trno",
                                                obj.getString("tableTransno").split("-")[0]);
                                        CommanFunctions.saveGamePrefAll(activity, gamePref,
                                                "user_tramt", obj.getString("TotalMrp"));

                                        CommanFunctions.showTicketViewDialog(
                                                activity,
                                                obj.getString("tableTransno"),
                                                obj.getString("TotalMrp"), obj
                                                        .getString("printData"), CommanVar.isoperator);
                                        ((MainActivity) activity).getGamePref();
                                    }

                                    // The cart is cleared only after a confirmed success.
                                    reset(true, true);

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();

                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {

                // On a network error the cart is cleared too, so the player must build the sale
                // again.
                @Override
                public void onErrorResponse(VolleyError error) {
                    btn_buy.setEnabled(true);
                    reset(true, true);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    ErrorHandler.checkVolleyError(error, activity);
                }
            }) {
                // Runs when Volley sends the request. It starts from a copy of
                // CommanVar.commonParameters, lays urlParamsMap over it together with agent code
                // and user type, then encodes everything with JWT.JWTEncode and sends the result
                // as the single field paramList. Keys in urlParamsMap replace common keys with the
                // same name.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> finalHashMap;
                    HashMap<String, String> paramList = new HashMap<String, String>(
                            CommanVar.commonParameters);
                    // These go into urlParamsMap itself, so they stay there until the next clear.
                    urlParamsMap.put("agentcode", CommanVar.retailercode);
                    urlParamsMap.put("userType", CommanVar.loginType);

                    paramList.putAll(urlParamsMap);
                    HashMap<String, Object> paramList2 = new HashMap<String, Object>(
                            16);

                    for (Map.Entry<String, String> entry : paramList.entrySet()) {
                        paramList2.put(entry.getKey().toString(), entry.getValue());
                    }

                    String jsonConvertedData = JWT.JWTEncode(paramList2);


                    finalHashMap = new HashMap<String, String>();

                    finalHashMap.put("paramList", jsonConvertedData);

                    if (CommanVar.debugFlag) {
                        System.out.println("Thunder parameters " + jsonConvertedData);
                    }

                    return finalHashMap;
                }
            };

            // One queue per fragment, reused across purchases.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(activity);
            }
            // A 20-second timeout with zero retries, so Volley never sends the same sale twice on
            // a slow reply.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    20000, 0, 1f));
            requestQueue.add(request);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 222 for this request refreshes the draw button and the totals; any
        // other result leaves them as they are.
        if (resultCode == 222 && requestCode == REQUEST_CODE) {
            checkAdvanceDraw();
            updateTotalRs();
        }
    }

    /**
     * Marks the advance draw button as selected and enables current draw when game 18 has
     * date-wise draws or when any game has a non-blank time-wise lot list; otherwise it restores
     * the default label and disables current draw.
     */
    private void checkAdvanceDraw() {
        if (CommanVar.activegame == 18 && AdvanceDrawDateWiseActivity.getAdvanceDrawdateArray() != null && AdvanceDrawDateWiseActivity.getAdvanceDrawdateArray().length() > 0) {
            advanceDraw.setText(activity.getResources().getString(R.string.str_advance_draw_selected));
            advanceDraw.setBackgroundResource(R.drawable.login_rounded_filled_redgrd);
            advanceDraw.setEnabled(true);
            btn_CurrentDraw.setEnabled(true);
        } else if (!ActivityAdvanceDraw.getAdvanceLotList().trim().isEmpty()) {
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
     * return the total as per the advance draw date/lotcode and expand draw time
     */

    private Double setTotalMRP(int qty, int boardQty) {
        Double totalRs = 0.0;
        try {
            double mrp;
            if (CommanVar.activegame == 18 && AdvanceDrawDateWiseActivity.getAdvanceDrawdateArray() != null && AdvanceDrawDateWiseActivity.getAdvanceDrawdateArray().length() > 0) {

                JSONArray jArrAdvanceDraw = AdvanceDrawDateWiseActivity.getAdvanceDrawdateArray();
                int n = jArrAdvanceDraw.length();

                for (int i = 0; i < n; i++) {

                    try {
                        String lotcode = jArrAdvanceDraw.getJSONObject(i).getString("lotcode");
                        double mRPOfLotCode = Double.parseDouble(CommanVar.masterGameHashMap
                                .get(String.valueOf(CommanVar.activegame)).ltryData
                                .get(lotcode).get("mrp").toString());
                        Double totalRsDraw = qty * mRPOfLotCode;
                        totalRs = totalRs + totalRsDraw;
                        Log.d(TAG, "Lotcode : " + lotcode + " LotMrp : " + mRPOfLotCode + " totalRs : " + totalRs);
                    } catch (JSONException e) {
                        Log.d(TAG, "JSONException : " + e.getMessage());
                    } catch (NumberFormatException ex) {
                        Log.d(TAG, "NumberFormatException : " + ex.getMessage());
                    } catch (NullPointerException ex) {
                        Log.d(TAG, "NullPointerException : " + ex.getMessage());
                    }

                }


            } else if (ActivityAdvanceDraw.getAdvanceDrTimeList() != null && !ActivityAdvanceDraw.getAdvanceDrTimeList().isEmpty()) {

                String[] ladvanceLotCodeList;
                Double totalRsDraw = 0.0;
                ladvanceLotCodeList = ActivityAdvanceDraw.getAdvanceLotList().split(",");

                for (int i = 0; i < ladvanceLotCodeList.length; i++) {
                    totalRsDraw = qty * (Double.parseDouble(CommanVar.masterGameHashMap
                            .get(String.valueOf(CommanVar.activegame)).ltryData
                            .get(ladvanceLotCodeList[i].toString()).get("mrp")));
                    totalRs += totalRsDraw;
                }
            } else {
                Double drawTimeCount = 1.0;

                mrp = Double.parseDouble(CommanVar.masterGameHashMap
                        .get(String.valueOf(CommanVar.activegame)).ltryData
                        .get(CommanVar.currentLtryCode).get("mrp").toString());
                totalRs = qty *
                        (Double.valueOf(mrp) * drawTimeCount);
            }

        } catch (NumberFormatException e) {
            totalRs = 0.0;
        }
        return totalRs;

    }


    /**
     * Moves the on-screen choices into the parent cart: a lucky pick becomes the parent's
     * lpSaleModel, and a full main selection plus the extra number becomes one SaleModel. Returns
     * false, with buy enabled again, when a quantity is missing or invalid, the extra number is
     * missing, or nothing new is added while the cart is empty. On success it clears the picks but
     * keeps the cart and carries over single quantity.
     */
    private boolean createSaleList(boolean showToast) {
        int count = 0;
        saleModels.clear();
        if (etLpQty != null)
            if (checkboxLuckyPick.isChecked()) {

                // Games other than 18 always use dlp; game 18 defaults to clp and switches to dlp
                // when that radio is checked.
                String lpType = "dlp";
                if (CommanVar.activegame == 18) {
                    lpType = "clp";
                    if (rb_Dlp.isChecked())
                        lpType = "dlp";
                }

                if (etLpQty.getText().toString().isEmpty()) {
                    CommanFunctions.showAlertMsgCtx("Please enter atleast 1 lucky pick", activity,
                            "Notification");
                    btn_buy.setEnabled(true);
                    return false;
                }

                if (CommanVar.activegame == 18) {
                    // A fresh lucky-pick model replaces any earlier one before addLPToSaleModel is
                    // called on the parent.
                    NewSuperLottoMainFragment.lpSaleModel = new SaleModel();
                    NewSuperLottoMainFragment.lpSaleModel.setLp(true);
                    NewSuperLottoMainFragment.lpSaleModel.setQuantity(Integer.parseInt(etLpQty.getText().toString()));
                    NewSuperLottoMainFragment.lpSaleModel.setLpType(lpType);
                    NewSuperLottoMainFragment.lpSaleModel.setPageIndex(NewSuperLottoMainFragment.mSelectedFragment);
                    NewSuperLottoMainFragment.lpSaleModel.setSelectionQuantity(Integer.parseInt(luckyPickSelectedNumber));
                    NewSuperLottoMainFragment.addLPToSaleModel();
                } else {
                    FgmtThunderBallMain.lpSaleModel = new SaleModel();
                    FgmtThunderBallMain.lpSaleModel.setLp(true);
                    FgmtThunderBallMain.lpSaleModel.setQuantity(Integer.parseInt(etLpQty.getText().toString()));
                    FgmtThunderBallMain.lpSaleModel.setLpType(lpType);
                    FgmtThunderBallMain.lpSaleModel.setPageIndex(FgmtThunderBallMain.mSelectedFragment);
                    FgmtThunderBallMain.lpSaleModel.setSelectionQuantity(Integer.parseInt(luckyPickSelectedNumber));
                    FgmtThunderBallMain.addLPToSaleModel();
                }


                // count tracks new entries: 1 for a lucky pick, plus 1 for a number entry below.
                count = 1;
            }

        // A partial main selection is passed over here; only a full one forms an entry.
        if (selectedNormalButtonList.size() == FgmtThunderBallMain.numSelectionCnt) {

            if (et_qty.getText().toString().trim().isEmpty()) {
                et_qty.setError("Please enter quantity.");
                et_qty.requestFocus();
                btn_buy.setEnabled(true);
                return false;
            }

            // A non-numeric quantity leaves 0, which the next check rejects.
            int qtyForList = 0;
            try {
                qtyForList = Integer.parseInt(et_qty.getText().toString().trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if (qtyForList < 1) {
                et_qty.setError("Enter a valid quantity.");
                et_qty.requestFocus();
                btn_buy.setEnabled(true);
                return false;
            }

            // The extra number is required for an entry here, although updateTotalRs counts the
            // quantity without it.
            if (thunderBallNumber == -1) {
                CommanFunctions.showAlertMsgCtx(getResources().getString(R.string.txt_please_select_all_no), activity,
                        "Notification");
                btn_buy.setEnabled(true);
                return false;
            }

            // Main numbers keep tap order and the extra number goes last; for example, picks 12,
            // 3, 27, 8, 30 with extra 5 give [12, 3, 27, 8, 30, 5].
            ArrayList<Integer> numberList = new ArrayList<>();
            Log.d(TAG, "selectedNormalButtonList : " + selectedNormalButtonList);
            for (Integer num : selectedNormalButtonList) {
                try {
                    numberList.add(num);
                } catch (NumberFormatException ex) {
                    Log.d(TAG, "NumberFormatException : " + ex.getMessage());
                }
            }

            Log.d(TAG, "numberList : " + numberList);
            // add thunder ball number
            if (thunderBallNumber != -1) {
                try {
                    numberList.add(thunderBallNumber);
                } catch (NumberFormatException ex) {
                    Log.d(TAG, "NumberFormatException : " + ex.getMessage());
                }

            }
            Log.d(TAG, "numberList : " + numberList);

            SaleModel saleModel = new SaleModel();
            // add number in to the sale model
            saleModel.setNumbers(numberList);
            saleModel.setQuantity(qtyForList);
            // The selection size counts the extra number, matching luckyPickSelectedNumber.
            saleModel.setSelectionQuantity(FgmtThunderBallMain.numSelectionCnt + 1);
            if (CommanVar.activegame == 18) {
                saleModel.setPageIndex(NewSuperLottoMainFragment.mSelectedFragment);
            } else {
                saleModel.setPageIndex(FgmtThunderBallMain.mSelectedFragment);
            }

            saleModels.add(saleModel);
            tempNumberList.clear();
            selectedNormalButtonList.clear();
            count = count + 1;
            if (showToast)
                Toast.makeText(activity, "Added successfully", Toast.LENGTH_SHORT).show();

        }

        // count 0 with items already in the cart passes only when showToast is false, which lets
        // buy send an existing cart as it is.
        if (showToast && count == 0) {
            CommanFunctions.showAlertMsgCtx("Please add atleast 1 number", activity,
                    "Notification");
            btn_buy.setEnabled(true);
            return false;
        }

        if (CommanVar.activegame == 18) {
            if (count == 0 && NewSuperLottoMainFragment.saleHelper.getTotalQuantity() <= 0) {
                CommanFunctions.showAlertMsgCtx("Please add atleast 1 number", activity,
                        "Notification");
                btn_buy.setEnabled(true);
                return false;
            }
            // addSale receives this method's saleModels list, which the next call clears.
            NewSuperLottoMainFragment.addSale(saleModels);
        } else {
            if (count == 0 && FgmtThunderBallMain.saleHelper.getTotalQuantity() <= 0) {
                CommanFunctions.showAlertMsgCtx("Please add atleast 1 number", activity,
                        "Notification");
                btn_buy.setEnabled(true);
                return false;
            }

            FgmtThunderBallMain.addSale(saleModels);
        }

        // reset unchecks single quantity, so its state is saved first and restored afterwards to
        // carry it over to the next pick; lucky pick stays unchecked.
        Boolean isSingleQty = checkbox_singleqty.isChecked();
        reset(true, false);

        if (isSingleQty) {
            checkbox_singleqty.setChecked(true);
        }

        return true;
    }

    /**
     * Fills urlParamsMap with the parent cart's sale params plus retailer, customer, displayed
     * total, mrp, draw date and time, the JNIClass.runJni result for the retailer and customer
     * codes, and the draw list: a JSON array for game 18, or time and lot lists for other games.
     * Returns 0 to buy directly, 2 when an operator's total reaches the confirmation amount, and 3
     * when it exceeds the available balance.
     */
    private int generateSaleUrl() {


        // Cleared first so nothing from an earlier attempt remains; getParams adds agent code and
        // user type later.
        urlParamsMap.clear();

        if (CommanVar.activegame == 18) {
            urlParamsMap.putAll(NewSuperLottoMainFragment.saleHelper.getSaleParams());
        } else {
            urlParamsMap.putAll(FgmtThunderBallMain.saleHelper.getSaleParams());
        }

        if (CommanVar.activegame == 18) {
            if (checkbox_singleqty.isChecked()) {
                urlParamsMap.put("singleqty", "1");
            } else {
                urlParamsMap.put("singleqty", "0");
            }
        }


        urlParamsMap.put("param1", CommanVar.retailercode);
        urlParamsMap.put("param2", CommanVar.customercode);
        urlParamsMap.put("opt", "1");
        // transAmt is taken from the displayed total, which the reset inside createSaleList has
        // just refreshed for the current cart.
        urlParamsMap.put("transAmt", tv_totalMrp.getText().toString());
        double mrp = Double.parseDouble(CommanVar.masterGameHashMap
                .get(String.valueOf(CommanVar.activegame)).ltryData
                .get(CommanVar.currentLtryCode).get("mrp").toString());
        urlParamsMap.put("mrp", "" + mrp);
        if (CommanVar.activegame == 18) {
            urlParamsMap.put("drawdate", DateTimeFormat.format_yyyymmdd(NewSuperLottoMainFragment.getDrawdate()));
        } else {
            urlParamsMap.put("drawdate", FgmtThunderBallMain.drawdate);
        }
        urlParamsMap.put("drawtime", CommanVar.masterGameHashMap
                .get(String.valueOf(CommanVar.activegame)).ltryData
                .get(CommanVar.currentLtryCode).get("drawtime"));
        String token = CommanVar.retailercode + CommanVar.customercode;
        String jniStr = JNIClass.runJni(token);
        urlParamsMap.put("param51", jniStr);

        if (CommanVar.activegame == 18) {
            JSONArray jArrAdvanceDraw = AdvanceDrawDateWiseActivity.getAdvanceDrawdateArray();

            // Without chosen dates, a one-entry list holding the current lottery code, draw time
            // and draw date is sent instead.
            if (jArrAdvanceDraw != null && jArrAdvanceDraw.length() > 0) {
                urlParamsMap.put("drawList", jArrAdvanceDraw.toString());
            } else {
                // get current draw date
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("lotcode", CommanVar.currentLtryCode);
                    jsonObject.put("drawtime", CommanVar.masterGameHashMap
                            .get(String.valueOf(CommanVar.activegame)).ltryData
                            .get(CommanVar.currentLtryCode).get("drawtime"));
                    jsonObject.put("drawdate", DateTimeFormat.format_yyyymmdd(NewSuperLottoMainFragment.getDrawdate()));
                    jsonArray.put(0, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                urlParamsMap.put("drawList", jsonArray.toString());
            }
        } else {

            // The last character of both lists is dropped before sending; for example, lot codes
            // A,B, become A,B.
            if (ActivityAdvanceDraw.getAdvanceDrTimeList() != null && !ActivityAdvanceDraw.getAdvanceDrTimeList().isEmpty()) {
                String expandTime = ActivityAdvanceDraw.getAdvanceDrTimeList();
                expandTime = expandTime.substring(0, ActivityAdvanceDraw.getAdvanceDrTimeList().length() - 1);
                String lotCode = ActivityAdvanceDraw.getAdvanceLotList();

                lotCode = lotCode.substring(0, ActivityAdvanceDraw.getAdvanceLotList().length() - 1);

                urlParamsMap.put("drawtimelist", expandTime);
                urlParamsMap.put("lottxt1", lotCode);
            } else {
                // Without advance draws the time list is empty and the lot list holds only the
                // current lottery code.
                urlParamsMap.put("drawtimelist", "");
                urlParamsMap.put("lottxt1", CommanVar.currentLtryCode);
            }
        }


        Double totalRs = 0.0;
        try {
            // A non-numeric total leaves 0.0.
            totalRs = Double.parseDouble(tv_totalMrp.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        int status = 0;
        // intValue truncates, so a total of 99.9 against a threshold of 100 does not ask for
        // confirmation; the balance check runs second, so status 3 overrides 2.
        if (totalRs.intValue() >= CommanVar.ticketPurchaseConfirmationAmt && CommanVar.isoperator) {
            status = 2;
        }
        if (totalRs > CommanFunctions.getAvalBal().floatValue() && CommanVar.isoperator) {
            status = 3;
        }

        return status;
    }


    /**
     * Takes the edited cart from the cart dialog, stores it in the parent saleHelper, and
     * refreshes the cart label and the totals.
     */
    @Override
    public void cartChanged(TreeMap<Integer, ArrayList<SaleModel>> saleData) {

        if (CommanVar.activegame == 18) {
            NewSuperLottoMainFragment.saleHelper.saleData = saleData;
            mBtnViewList.setText(getString(R.string.txt_lotto_view_cart,
                    String.valueOf(NewSuperLottoMainFragment.saleHelper.getTotalSale())));
        } else {
            FgmtThunderBallMain.saleHelper.saleData = saleData;
            mBtnViewList.setText(getString(R.string.txt_lotto_view_cart,
                    String.valueOf(FgmtThunderBallMain.saleHelper.getTotalSale())));
        }
        updateTotalRs();
    }

    @Override
    public void onClick(View view, final Activity activity) {

    }


    /**
     * Toggles a main number: tapping a picked number unpicks it, and tapping a new one picks it
     * only while fewer than noToSelect are picked; otherwise a toast is shown and the totals are
     * not touched.
     */
    private class SelectButtonNormal implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            Button roundViewButton = (Button) v;
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_scale);
            roundViewButton.startAnimation(anim);

            if (selectedNormalButtonList.contains(Integer.parseInt(roundViewButton.getText().toString()))) {
                roundViewButton.setBackgroundResource(R.drawable.ic_green_circle);
                // Removing by the index from indexOf keeps remove(int) from treating the number
                // itself as a list position.
                int indexOf = selectedNormalButtonList.indexOf(Integer.parseInt(roundViewButton.getText().toString()));
                selectedNormalButtonList.remove(indexOf);
            } else if (selectedNormalButtonList.size() < noToSelect) {
                roundViewButton.setBackgroundResource(R.drawable.ic_red_glossy_circle);
                selectedNormalButtonList.add(Integer.parseInt(roundViewButton.getText().toString()));
            } else {
                Toast.makeText(activity, "Atmost " + noToSelect + " numbers can be selected...", Toast.LENGTH_SHORT).show();
                return;
            }
            updateTotalRs();
        }
    }

    /**
     * Single-choice extra number: a tap picks the button after any earlier pick goes back to
     * yellow, and tapping the picked button again keeps it picked. The totals are not recomputed
     * here, since updateTotalRs does not depend on the extra number.
     */
    private class SelectButtonThunder implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            Button roundViewButton = (Button) v;
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_scale);
            roundViewButton.startAnimation(anim);

            if (thunderBallNumber == -1) {
                thunderButton = roundViewButton;
                roundViewButton.setBackgroundResource(R.drawable.ic_red_glossy_circle);
                thunderBallNumber = Integer.parseInt(roundViewButton.getText().toString());
            } else if (thunderBallNumber != -1) {
                thunderButton.setBackgroundResource(R.drawable.ic_yellow_circle);
                thunderButton = roundViewButton;
                roundViewButton.setBackgroundResource(R.drawable.ic_red_glossy_circle);
                thunderBallNumber = Integer.parseInt(roundViewButton.getText().toString());
            }
        }
    }

}
