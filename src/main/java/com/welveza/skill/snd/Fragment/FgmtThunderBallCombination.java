/*
 * Builds lottery sale entries from up to ten main numbers plus one extra number. The slots are
 * filled through a grid dialog, the main numbers are expanded into combinations on an AsyncTask,
 * and the result is shown as HTML and priced. Add to cart turns each combination into a SaleModel
 * for the main fragment's sale helper. Buy does the same, then merges the cart's sale parameters
 * with draw and account fields in urlParamsMap and posts them with Volley. Game 18 uses
 * NewSuperLottoMainFragment and a JSON draw list, other games use FgmtThunderBallMain and
 * ActivityAdvanceDraw's lists, and CommanVar supplies the game, the operator role and lottery
 * prices.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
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
import com.welveza.skill.snd.Common.Combination;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JNIClass;
import com.welveza.skill.snd.Common.JWT;
import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.Connection.ConnectionDetector;
import com.welveza.skill.snd.resultpanel.ActivityAdvanceDraw;
import com.welveza.skill.snd.resultpanel.AdvanceDrawDateWiseActivity;
import com.welveza.skill.snd.resultpanel.MainActivity;
import com.welveza.skill.snd.resultpanel.R;
import com.welveza.skill.snd.util.OnCartChangeListener;
import com.welveza.skill.snd.util.SaleModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnCartChangeListener so the cart dialog opened from btnViewCart can hand its edited
 * contents back through cartChanged.
 */
public class FgmtThunderBallCombination extends Fragment implements ClickableFragment, View.OnClickListener, OnCartChangeListener {
    private static final String TAG = "THUNDER_COMBINE";
    /**
     * Request code for the advance-draw pickers; onActivityResult reacts only when it comes back
     * together with result code 222.
     */
    private final int REQUEST_CODE = 21;
    /**
     * Sent unchanged as the series parameter of every sale request.
     */
    private final String seriesOption = "Any Series";
    private Activity activity;
    private Dialog dialog;
    private Button btnAddToCart, btnViewCart, btn_buy, btn_reset, advanceDraw, btn_CurrentDraw;
    private TextView tvThunderBallNumber;
    /**
     * Maps each main-number slot's view id to its chosen two-digit string, such as "07"; a cleared
     * slot is removed, so size() counts the filled slots.
     */
    private HashMap<Integer, String> selectedNoMap;
    /**
     * Chosen extra number as shown on tvThunderBallNumber, or an empty string when none is chosen;
     * it is kept out of selectedNoMap so it never enters the combinations.
     */
    private String selectedThunderNum;
    /**
     * Request parameters filled by generateSaleUrlCart and read by the Volley getParams override
     * when the request body is built.
     */
    private HashMap<String, String> urlParamsMap;
    private View mainView;
    private CheckBox checkboxSingleQty;
    private EditText et_qty;
    /**
     * isdialogActive blocks a second number dialog while one is open; every button of that dialog
     * and reset clear it.
     */
    private Boolean isdialogActive = false, isChecking = false;
    private TextView tv_totalQty, tv_totalMrp, txt_number_combinations;
    /**
     * Passed to Combination.getCombination; this class only ever sets it to 0.
     */
    private int repeatValue = 0;
    /**
     * Combinations from the latest background run, each read as consecutive two-character numbers
     * such as "0512"; its size times the entered quantity gives the unsaved ticket count.
     */
    private ArrayList<String> permutationListFinal;
    private boolean isPrinterOn = false;
    /**
     * Reused buffer for the SaleModels built by createSaleList; it is cleared at the start of each
     * call before being handed to the main fragment.
     */
    private ArrayList<SaleModel> saleModels = new ArrayList<>();

    public FgmtThunderBallCombination() {
        // empty constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept because the dialogs, resources and sale helpers below all take this Activity; it is
        // set before onActivityCreated uses it.
        activity = getActivity();
    }

    /**
     * Binds the layout's views and creates the collections; it must run before reset, which clears
     * those collections, so onActivityCreated calls it first.
     */
    private void getControlIds() {
        selectedNoMap = new HashMap<>();
        txt_number_combinations = mainView.findViewById(R.id.tv_number_combinations);
        tvThunderBallNumber = mainView.findViewById(R.id.tvThunderBallNumber);
        btn_reset = mainView.findViewById(R.id.btn_reset);
        tv_totalQty = mainView.findViewById(R.id.tv_total_qty);
        tv_totalMrp = mainView.findViewById(R.id.tv_total_mrp);
        advanceDraw = (Button) mainView.findViewById(R.id.btn_advancdraw);
        btn_CurrentDraw = (Button) mainView.findViewById(R.id.btn_CurrentDraw);
        btn_buy = mainView.findViewById(R.id.btn_buy);
        et_qty = mainView.findViewById(R.id.et_qty);
        checkboxSingleQty = (CheckBox) mainView.findViewById(R.id.checkbox_singleqty);
        permutationListFinal = new ArrayList<>();
        urlParamsMap = new HashMap<>();
        btnAddToCart = mainView.findViewById(R.id.btnAddToCart);
        btnViewCart = mainView.findViewById(R.id.btnViewCart);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_thunder_ball_combination, container, false);

        return mainView;
    }

    /**
     * Wires the screen once the view exists: visibility by game and role, listeners on the ten
     * number slots and the extra-number slot, repricing on quantity edits, and the first cart
     * button label.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getControlIds();
        advanceDraw.setVisibility(View.VISIBLE);
        btn_CurrentDraw.setVisibility(View.VISIBLE);
        // Game 12 never shows the single-quantity checkbox; the operator check below can hide it
        // for other games too.
        if (CommanVar.activegame == 12) {
            checkboxSingleQty.setVisibility(View.GONE);
        } else {
            checkboxSingleQty.setVisibility(View.VISIBLE);
        }
        advanceDraw.setOnClickListener(this);
        btn_CurrentDraw.setOnClickListener(this);
        // Non-operators lose the draw buttons with INVISIBLE, which keeps their layout space,
        // while the checkbox is removed entirely with GONE.
        if (!CommanVar.isoperator) {
            advanceDraw.setVisibility(View.INVISIBLE);
            btn_CurrentDraw.setVisibility(View.INVISIBLE);
            checkboxSingleQty.setVisibility(View.GONE);
        }
        btn_reset.setOnClickListener(this);
        btn_buy.setOnClickListener(this);
        btnAddToCart.setVisibility(View.VISIBLE);
        btnViewCart.setVisibility(View.VISIBLE);

        // A long press shows the advance draw times from CommanVar.drawTimeListAdvDraw instead of
        // opening the picker; returning true stops the normal click from also firing.
        advanceDraw.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                CommanFunctions.getViewDrawTime(CommanVar.drawTimeListAdvDraw, activity);
                return true;
            }
        });
        // Clears any earlier selection and sets the quantity to 1 before the slot views are wired.
        reset(false);
        for (int i = 1; i < 11; i++) {
            try {
                // The slots are found by resource name, tv_no1 through tv_no10; an exception for
                // one slot is caught inside the loop, so the other slots are still wired.
                int id = activity.getResources().getIdentifier("tv_no" + i, "id", activity.getPackageName());
                TextView tvNo = (TextView) mainView.findViewById(id);
                tvNo.setText("");

                tvNo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        createNumberSeletionDialog((TextView) v, false);

                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The extra-number slot uses the same dialog with the isThunderball flag, which switches
        // the number range and stores the value in selectedThunderNum.
        tvThunderBallNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNumberSeletionDialog((TextView) v, true);
            }
        });
        // Every edit of the quantity reprices at once; afterTextChanged runs after the text is
        // committed, so updateTotalRs reads the new value.
        et_qty.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                updateTotalRs();
            }
        });

        // Opens the cart of the active game's main fragment and passes this fragment as the
        // listener, so cartChanged receives any edits; an empty cart only shows a toast.
        btnViewCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int value = CommanVar.activegame == 18 ? NewSuperLottoMainFragment.saleHelper.getTotalQuantity() :
                        FgmtThunderBallMain.saleHelper.getTotalQuantity();

                if (value <= 0) {
                    Toast.makeText(activity, "Cart is Empty", Toast.LENGTH_SHORT).show();
                } else {
                    if (CommanVar.activegame == 18) {
                        NewSuperLottoMainFragment.saleHelper.showCart(activity, FgmtThunderBallCombination.this);
                    } else {
                        FgmtThunderBallMain.saleHelper.showCart(activity, FgmtThunderBallCombination.this);
                    }
                }


            }
        });

        // The first label shows the cart's total quantity; later refreshes in updateTotalRs use
        // getTotalSale instead.
        int quantity = CommanVar.activegame == 18 ? NewSuperLottoMainFragment.saleHelper.getTotalQuantity() :
                FgmtThunderBallMain.saleHelper.getTotalQuantity();
        btnViewCart.setText(getString(R.string.txt_lotto_view_cart, String.valueOf(quantity)));
        btnAddToCart.setOnClickListener(this);
    }

    /**
     * When the host passes the tag RESET, the current selection is cleared but the cart is kept,
     * and the advance-draw button is refreshed.
     */
    @Override
    public void onPageSelectFragmentlode(Activity activity, String tag) {
        if (tag.equalsIgnoreCase("RESET")) {
            reset(false);
            checkAdvanceDraw();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Full reset: it also clears the cart and the advance draw choice.
            case R.id.btn_reset:

                reset(true);
                break;

            // Returns to the current draw: it clears the selection, drops any advance draw choice
            // through the game-specific helper, and reprices because the number of draws may have
            // changed.
            case R.id.btn_CurrentDraw:
                reset(false);
                if (CommanVar.activegame == 18)
                    CommanFunctions.resetAdvanceDrawDates(activity, advanceDraw, btn_CurrentDraw);
                else
                    CommanFunctions.resetAdvanceDraw(advanceDraw, btn_CurrentDraw, activity);

                updateTotalRs();
                break;

            // Game 18 picks dates on AdvanceDrawDateWiseActivity and is told whether the current
            // lottery's freq is Weekly. Other games pick times on ActivityAdvanceDraw for today's
            // device date. The result is handled in onActivityResult.
            case R.id.btn_advancdraw:
                Intent intent = null;
                if (CommanVar.activegame == 18) {

                    Boolean weeklyFreq = false;
                    if (CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("freq").equalsIgnoreCase("Weekly")) {
                        weeklyFreq = true;
                    }
                    intent = new Intent(activity, AdvanceDrawDateWiseActivity.class);
                    intent.putExtra("ISWEEKLY", weeklyFreq);
                } else {
                    intent = new Intent(activity, ActivityAdvanceDraw.class);
                    intent.putExtra("DRAW_DATE", DateTimeFormat.getDeviceDate());
                }
                // REORDER_TO_FRONT brings an existing instance of the picker forward instead of
                // stacking another one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, REQUEST_CODE);
                break;

            case R.id.btn_buy:

                // Disabled to stop a second tap while the sale is in progress; the early returns
                // below and both Volley callbacks enable it again.
                btn_buy.setEnabled(false);

                // createSaleList first moves the current combinations into the cart. A result of 1
                // means there was nothing to move and the cart is empty, so nothing is sent; on 0
                // the final else sends the whole cart through generateSaleUrlCart.
                int purchaseStatus = createSaleList();
                if (purchaseStatus == 1) {
                    CommanFunctions.showAlertMsgCtx("Please select atleast one number", activity, "Message");
                    btn_buy.setEnabled(true);
                } else if (purchaseStatus == 2)
                    showConfirmMsg(getResources().
                            getString(R.string.txt_ticketpurchase_confirmation
                                    , String.valueOf(CommanVar.ticketPurchaseConfirmationAmt)
                                    , String.valueOf(CommanVar.ticketPurchaseConfirmationAmt)), activity);
                else if (purchaseStatus == 3) {
                    CommanFunctions.showAlertMsgCtx("Insufficient balance to make this transaction",
                            activity, "Message");
                    btn_buy.setEnabled(true);
                } else
                    generateSaleUrlCart();
                break;

            // Adds the current combinations to the cart without buying; createSaleList resets the
            // selection afterwards.
            case R.id.btnAddToCart:
                if (permutationListFinal.size() > 0)
                    createSaleList();
                else
                    CommanFunctions.showAlertMsgCtx(
                            "Please select atleast one lottery...", activity, "Notification");
                break;
            default:
        }
    }

    /**
     * Clears the selection, the combinations, the request parameters and the slot views, and sets
     * the quantity back to 1. With isFullReset it also drops the advance draw choice and empties
     * the active game's cart, replacing its lpSaleModel.
     */
    private void reset(boolean isFullReset) {

        // An open number dialog is dismissed first, because its buttons write into the maps
        // cleared below.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        // Unchecked here, so a caller that wants to keep the single-quantity choice, such as
        // createSaleList, must read it before calling reset.
        if (checkboxSingleQty.isChecked())
            checkboxSingleQty.setChecked(false);
        et_qty.setText("1");
        selectedThunderNum = "";
        urlParamsMap.clear();
        btn_buy.setEnabled(true);
        isdialogActive = false;
        repeatValue = 0;
        selectedNoMap.clear();
        permutationListFinal.clear();
        txt_number_combinations.setText("");

        // Same tv_no1 to tv_no10 lookup as in onActivityCreated; each slot goes back to empty text
        // and the grey background.
        for (int i = 1; i < 11; i++) {
            try {
                int id = activity.getResources().getIdentifier("tv_no" + i, "id", activity.getPackageName());

                TextView tv = (TextView) mainView.findViewById(id);
                tv.setText("");
                tv.setBackgroundResource(R.drawable.grey_selecter);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        tvThunderBallNumber.setText("");

        if (isFullReset) {
            if (CommanVar.activegame == 18)
                CommanFunctions.resetAdvanceDrawDates(activity, advanceDraw, btn_CurrentDraw);
            else
                CommanFunctions.resetAdvanceDraw(advanceDraw, btn_CurrentDraw, activity);

            // Each main fragment keeps its own static helper and lpSaleModel, so only the active
            // game's cart is cleared.
            if (CommanVar.activegame == 18) {
                NewSuperLottoMainFragment.saleHelper.clearAll();
                NewSuperLottoMainFragment.lpSaleModel = new SaleModel();
            } else {
                FgmtThunderBallMain.saleHelper.clearAll();
                FgmtThunderBallMain.lpSaleModel = new SaleModel();
            }
        }
        // Runs last so the advance-draw label and the totals reflect the cleared state.
        checkAdvanceDraw();
        updateTotalRs();
    }

    /**
     * Recomputes the ticket count and the amount and refreshes the cart button. The count covers
     * only the unsaved combinations, while the amount also includes the cart: 6 combinations at
     * quantity 2 with 5 cart tickets and an mrp of 10 for one draw show 12 and 170.00.
     */
    private void updateTotalRs() {

        try {
            String strQty = et_qty.getText().toString().trim();
            int iQty = 0;

            // An empty or non-numeric quantity counts as 0, so the totals fall to 0 instead of
            // throwing.
            if (!strQty.isEmpty()) {
                try {
                    iQty = Integer.parseInt(strQty);
                } catch (NumberFormatException e) {
                    iQty = 0;
                }
            }


            int totCartQty = 0;
            if (CommanVar.activegame == 18) {
                totCartQty += NewSuperLottoMainFragment.saleHelper.getTotalQuantity();

                // The label shows the cart helper's getTotalSale value for the active game.
                btnViewCart.setText(getString(R.string.txt_lotto_view_cart, String.valueOf(NewSuperLottoMainFragment.saleHelper.getTotalSale())));
            } else {
                totCartQty += FgmtThunderBallMain.saleHelper.getTotalQuantity();

                btnViewCart.setText(getString(R.string.txt_lotto_view_cart, String.valueOf(FgmtThunderBallMain.saleHelper.getTotalSale())));
            }

            int totalQty = permutationListFinal.size() * iQty;
            double totalRs = getTotalMRP(totalQty, totCartQty);

            tv_totalQty.setText(String.valueOf(totalQty));
            // Locale.ENGLISH keeps a dot as the decimal separator, which the Double.parseDouble
            // calls that read tv_totalMrp back depend on.
            tv_totalMrp.setText(String.format(Locale.ENGLISH, "%.2f", totalRs));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a grid of number buttons for one slot. isThunderball selects FgmtThunderBallMain's
     * extra-number range and storage; otherwise the main range is used and repeats across slots
     * are refused. Picking or clearing a number recomputes the combinations.
     */
    private void createNumberSeletionDialog(final TextView buttonClicked, final boolean isThunderball) {

        // A second tap while a dialog is open is ignored; the dialog is not cancelable, so only
        // its own buttons clear this flag.
        if (isdialogActive) {
            return;
        }
        isdialogActive = true;

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.layout_keno_buttons, null);


        final Button btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        // The dialog layout's OK button is relabelled and used to clear this slot; this local
        // hides the field of the same name.
        final Button btn_reset = (Button) dialogView.findViewById(R.id.btn_ok);
        btn_reset.setText(activity.getResources().getString(R.string.txt_clear));
        btn_cancel.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View view) {
                                              isdialogActive = false;
                                              dialog.dismiss();
                                          }
                                      }
        );

        TextView tv_heading = (TextView) dialogView.findViewById(R.id.tv_heading);
        tv_heading.setText(getResources().getString(R.string.txt_select_no));

        GridLayout gridLayout = (GridLayout) dialogView.findViewById(R.id.gridLayout);
        gridLayout.setColumnCount(6);


        // Numbers already taken by any main slot, or the current extra number, are coloured red
        // below.
        ArrayList<String> tempList = new ArrayList<>();

        if (!isThunderball)
            tempList.addAll(selectedNoMap.values());
        else
            tempList.add(selectedThunderNum);


        // Main and extra numbers use separate ranges from FgmtThunderBallMain.
        int minValue = isThunderball ? FgmtThunderBallMain.MinNumberThunderBall : FgmtThunderBallMain.MinNumber;
        int maxValue = isThunderball ? FgmtThunderBallMain.MaxNumberThunderBall : FgmtThunderBallMain.MaxNumber;
        for (int i = minValue; i <= maxValue; i++) {
            final Button button = (Button) activity.getLayoutInflater().inflate(R.layout.layout_roundview_number, gridLayout, false);
            String no = String.valueOf(i);
            // Padding to two characters matters: stored values are compared as text, and the
            // combination strings are later split every two characters.
            if (i < 10) {
                no = "0" + no;
                button.setText(no);
            } else
                button.setText(no);

            // The number now in this slot gets the red glossy circle; other taken numbers get red
            // text on the green circle.
            if (button.getText().toString().equalsIgnoreCase(selectedNoMap.get(buttonClicked.getId())) ||
                    (isThunderball && button.getText().toString().equalsIgnoreCase(selectedThunderNum))) {
                button.setBackgroundResource(R.drawable.ic_red_glossy_circle);
            } else {
                button.setBackgroundResource(R.drawable.ic_green_circle);
                if (tempList.contains(button.getText().toString())) {
                    button.setTextColor(ContextCompat.getColor(activity,
                            R.color.colorRed));
                }

            }
            gridLayout.addView(button);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isdialogActive = false;

                    String buttonValue = ((Button) v).getText().toString();

                    // A main number already held by any slot is refused with a message, and the
                    // dialog stays open; extra numbers skip this check because they are kept apart
                    // from selectedNoMap.
                    ArrayList<String> tmpList = new ArrayList<>(selectedNoMap.values());
                    if (tmpList.contains(buttonValue.trim()) && !isThunderball) {
                        String strMsg = "Repeated numbers are not allowed.";
                        CommanFunctions.showDialog(strMsg, activity, "Message", false);
                        return;
                    }

                    buttonClicked.setText(buttonValue);
                    if (!isThunderball)
                        buttonClicked.setBackgroundResource(R.drawable.blue_ball_selector);

                    // The slot's view id decides where the value goes: the extra-number view
                    // writes selectedThunderNum, and each other slot writes selectedNoMap under
                    // its own id, replacing its previous value.
                    if (buttonClicked.getId() != tvThunderBallNumber.getId())
                        selectedNoMap.put(buttonClicked.getId(), buttonValue);
                    else
                        selectedThunderNum = buttonValue;

                    // Also runs for the extra number, because the displayed combination text adds
                    // it to every entry.
                    getPermutationsAndShow();

                    dialog.dismiss();
                }
            });

        }

        // Clearing restores the slot's empty background, orange for the extra number and grey for
        // main slots. remove does nothing for the extra-number id, because that id is never a key
        // in selectedNoMap.
        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isdialogActive = false;
                buttonClicked.setText("");
                if (isThunderball) {
                    selectedThunderNum = "";
                    buttonClicked.setBackgroundResource(R.drawable.orange_ball_selector);
                } else
                    buttonClicked.setBackgroundResource(R.drawable.grey_selecter);
                selectedNoMap.remove(buttonClicked.getId());
                getPermutationsAndShow();
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * Turns the filled main slots into a list of distinct integers and runs the combination step
     * on a background task. With fewer than two filled slots it clears the combinations and
     * reprices instead.
     */
    private void getPermutationsAndShow() {
        txt_number_combinations.setText("");

        Boolean noList = selectedNoMap.size() < 2;
        if (noList) {
            permutationListFinal.clear();
            updateTotalRs();
            return;
        }

        // Values are parsed from text, so "07" becomes 7; the contains check drops duplicates, and
        // order follows HashMap iteration.
        ArrayList<Integer> listSelected = new ArrayList<>();
        for (Map.Entry<Integer, String> entry : selectedNoMap.entrySet()) {
            if (!listSelected.contains(Integer.parseInt(entry.getValue())))
                listSelected.add(Integer.parseInt(entry.getValue()));
        }
        // The task's onPostExecute replaces permutationListFinal, so the count and the amount
        // update only after the background run finishes.
        new getCombination().execute(listSelected);


    }

    /**
     * Runs Combination.getCombination off the main thread behind a non-cancelable progress dialog,
     * then formats the result as HTML for txt_number_combinations.
     */
    private class getCombination extends AsyncTask<ArrayList<Integer>, Void, ArrayList<String>> {

        Combination combinationObj;
        private ProgressDialog dialog;


        protected void onPreExecute() {
            dialog = new ProgressDialog(activity);
            combinationObj = new Combination();
            dialog.setMessage("Generating permutations ..");

            dialog.setCancelable(false);
            dialog.show();

        }

        @Override
        protected ArrayList<String> doInBackground(ArrayList<Integer>... await) {
            // Only the first varargs list is used; FgmtThunderBallMain.numSelectionCnt is passed
            // along with it.
            return combinationObj.getCombination(await[0], FgmtThunderBallMain.numSelectionCnt, repeatValue, true);

        }

        /**
         * Runs on the main thread; a null or empty result leaves permutationListFinal empty and
         * the text blank.
         */
        protected void onPostExecute(ArrayList<String> bountyList) {


            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            permutationListFinal.clear();
            if (bountyList != null && !bountyList.isEmpty()) {
                permutationListFinal.addAll(bountyList);

                // Entries per line: 4 when numSelectionCnt is at most 2, otherwise 2.
                int spaceNo = 4;
                if (FgmtThunderBallMain.numSelectionCnt > 2)
                    spaceNo = 2;

                String htmlString = "", previousString = "";
                StringBuilder stringBidLines = new StringBuilder("");
                int lineCount = 0;
                // Example with spaceNo 4 and the items 0507, 0509, 0709: the first two share the
                // prefix 05 and stay on one line as "05 07" and "05 09", each followed by the red
                // extra number. 0709 has a new prefix, so <br><br> starts a new block and
                // lineCount restarts at 0.
                for (int i = 0; i < bountyList.size(); i++) {
                    String listItem = bountyList.get(i);

                    // The first two characters are the leading number that groups the entries.
                    String substring = listItem.substring(0, 2);
                    // a new leading number starts a new block; otherwise wrap after spaceNo entries
                    if (previousString.equals(substring) || i == 0) {
                        if (lineCount % spaceNo == 0 && i != 0) {
                            stringBidLines.append("<br>");
                            lineCount = 0;
                        }

                    } else {
                        stringBidLines.append("<br><br>");
                        lineCount = 0;
                    }
                    // Splits the item into its two-character numbers, separated by spaces.
                    for (int j = 0; j < listItem.length(); j += 2) {
                        stringBidLines.append(listItem.substring(j, j + 2) + " ");
                    }
                    lineCount++;

                    String addNew = "";
                    // Four non-breaking spaces separate entries on a line; none is added after the
                    // entry that fills the line.
                    if (lineCount % spaceNo == 0 && i != 0) {
                        addNew = "";
                    } else {
                        addNew = "&nbsp;&nbsp;&nbsp;&nbsp;";
                    }
                    // Appends the extra number as shown on tvThunderBallNumber, so an empty slot
                    // leaves an empty red span.
                    stringBidLines.append("<font " + "color='red'> " + tvThunderBallNumber.getText().toString() + "</font>" + addNew);

                    htmlString = stringBidLines.toString();
                    previousString = listItem.substring(0, 2);
                }

                // FROM_HTML_MODE_COMPACT needs API 24; older devices use the one-argument
                // fromHtml.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    txt_number_combinations.setText(Html.fromHtml(htmlString, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    txt_number_combinations.setText(Html.fromHtml(htmlString));
                }

            }

            updateTotalRs();
        }
    }


    /**
     * Builds the request parameters for the current combinations alone and returns a status: 1
     * when there is nothing to sell, 2 or 3 from the operator checks at the end, else 0.
     */
    private int generateSaleUrl() {
        urlParamsMap.clear();
        int iQty = 0;
        String strQty = et_qty.getText().toString().trim();
        if (!strQty.isEmpty()) {
            try {
                iQty = Integer.parseInt(strQty);
            } catch (NumberFormatException e) {
                iQty = 0;
            }
        }
        int totalQty = permutationListFinal.size() * iQty;
        if (totalQty < 1)
            return 1;
        else if (CommanVar.activegame == 18) {
            if (checkboxSingleQty.isChecked())
                urlParamsMap.put("singleqty", "1");
            else
                urlParamsMap.put("singleqty", "0");
        }
        urlParamsMap.put("series", seriesOption);
        urlParamsMap.put("param1", CommanVar.retailercode);
        urlParamsMap.put("param2", CommanVar.customercode);
        urlParamsMap.put("opt", "1");
        urlParamsMap.put("transAmt", tv_totalMrp.getText().toString());

        urlParamsMap.put("mrp", Double.parseDouble(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.
                get(CommanVar.currentLtryCode).
                get("mrp")) + "");
        if (CommanVar.activegame == 18)
            urlParamsMap.put("drawdate", DateTimeFormat.format_yyyymmdd(NewSuperLottoMainFragment.getDrawdate()));
        else
            urlParamsMap.put("drawdate", FgmtThunderBallMain.drawdate);
        urlParamsMap.put("drawtime", CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.
                get(CommanVar.currentLtryCode).get("drawtime"));


        String param51 = JNIClass.runJni(CommanVar.retailercode + CommanVar.customercode);
        urlParamsMap.put("param51", param51);
        int orderIndx = 0;
        boolean isIncompleteSale = true;

        for (int j = 0; j < permutationListFinal.size(); j++) {
            String s = permutationListFinal.get(j);

            StringBuilder st = new StringBuilder("");
            for (int i = 0; i < s.length(); i = i + 2) {
                st.append(s.substring(i, i + 2) + ":");
            }
            st.append(tvThunderBallNumber.getText().toString());

            Log.d("Thunder", "Sale List is :" + st.toString());

            if (st.toString().isEmpty() || st.toString().equals("")) {
                continue;
            }

            // Each combination becomes the numbered keys n0, q0 and o0, then n1, q1 and o1, and so
            // on. They hold the numbers joined by colons and ending in the extra number, such as
            // 05:07:12, then the entered quantity, then a fixed 3.
            urlParamsMap.put("n" + orderIndx, st.toString());
            urlParamsMap.put("q" + orderIndx, strQty);
            urlParamsMap.put("o" + orderIndx, 3 + "");
            orderIndx++;
            isIncompleteSale = false;

        }
        if (CommanVar.activegame == 18) {
            JSONArray drawDateArray = AdvanceDrawDateWiseActivity.getAdvanceDrawdateArray();
            if (drawDateArray != null && drawDateArray.length() > 0)
                urlParamsMap.put("drawList", drawDateArray.toString());
            else {
                JSONArray advanceDrawArray = new JSONArray();
                JSONObject obj = new JSONObject();
                try {
                    obj.put("lotcode", CommanVar.currentLtryCode);
                    obj.put("drawtime", CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.
                            get(CommanVar.currentLtryCode).get("drawtime"));
                    obj.put("drawdate", DateTimeFormat.format_yyyymmdd(NewSuperLottoMainFragment.getDrawdate()));
                    advanceDrawArray.put(0, obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                urlParamsMap.put("drawList", advanceDrawArray.toString());
            }

        } else if (ActivityAdvanceDraw.getAdvanceDrTimeList() != null && !ActivityAdvanceDraw.getAdvanceDrTimeList().isEmpty()) {
            // drop the trailing separator
            String drTimeList = ActivityAdvanceDraw.getAdvanceDrTimeList().substring(0, ActivityAdvanceDraw.getAdvanceDrTimeList().length() - 1);
            String drawList = ActivityAdvanceDraw.getAdvanceLotList().substring(0, ActivityAdvanceDraw.getAdvanceLotList().length() - 1);

            urlParamsMap.put("drawtimelist", drTimeList);
            urlParamsMap.put("lottxt1", drawList);

        } else {

            urlParamsMap.put("drawtimelist", "");
            urlParamsMap.put("lottxt1", CommanVar.currentLtryCode);
        }
        urlParamsMap.put("transAmt", tv_totalMrp.getText().toString());


        if (isIncompleteSale) return 1;

        Double dTotalMRP = 0.0;
        try {
            dTotalMRP = Double.parseDouble(tv_totalMrp.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // The balance check takes precedence over the 1000 threshold, and both apply only to
        // operators. The threshold check drops the decimals, so 1000.50 is not above 1000.
        int status = dTotalMRP.intValue() > 1000 && CommanVar.isoperator ? 2 : 0;
        if (dTotalMRP > CommanFunctions.getAvalBal() && CommanVar.isoperator) {
            return 3;
        } else
            return status;
    }


    /**
     * Non-cancelable Yes/No dialog: Yes sends the sale through purchaseticket, and No only enables
     * the buy button again.
     */
    private void showConfirmMsg(String confirmMsg, Activity activity) {

        final Dialog confirmdialog = new Dialog(activity);
        confirmdialog.setCanceledOnTouchOutside(false);
        confirmdialog.setCancelable(false);
        confirmdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmdialog.setContentView(R.layout.fragment_dialog);

        TextView displayMsg = (TextView) confirmdialog.findViewById(R.id.tv_title);
        displayMsg.setText(getResources().getString(R.string.txt_Purchase_Confirmation));

        displayMsg = (TextView) confirmdialog.findViewById(R.id.tv_content);
        displayMsg.setText(confirmMsg);
        final Button btnYes = (Button) confirmdialog.findViewById(R.id.btn_ok);
        btnYes.setText(getResources().getString(R.string.txt_YES));
        btnYes.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                confirmdialog.dismiss();
                purchaseticket();
            }
        });

        Button btnNo = (Button) confirmdialog.findViewById(R.id.btn_cancel);
        btnNo.setText(getResources().getString(R.string.txt_NO));
        btnNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmdialog.dismiss();
                btn_buy.setEnabled(true);

            }
        });

        confirmdialog.show();
    }

    /**
     * Posts urlParamsMap as a sale. It stops early, with the buy button enabled again, when there
     * is no connection or CommanFunctions.checkUserLocation returns false.
     */
    private void purchaseticket() {
        ConnectionDetector cd = new ConnectionDetector(activity);
        if (!cd.isConnectingToInternet()) {
            CommanFunctions.showDialog("Please check internet connectivity", activity, "Message", false);
            btn_buy.setEnabled(true);
            return;
        }
        if (!CommanFunctions.checkUserLocation(activity)) {
            btn_buy.setEnabled(true);
            return;
        }

        String url = "";

        // Game 18 posts to the advance-draw sale script under the game's phpGamepath; other games
        // use the standard sale script.
        if (CommanVar.activegame == 18)
            url = CommanVar.connectionIP + CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).phpGamepath + "/cpos_ticketsale_advance_draw.php";
        else
            url = CommanVar.connectionIP + CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).phpGamepath + "/cpos_ticketsale.php";
        if (CommanVar.debugFlag)
            System.out.println("Magic  Url :" + url);
        // Shared by both callbacks, which dismiss it if it is still showing.
        final ProgressDialog progBox_loginCheck = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);

        StringRequest loginCheckRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                btn_buy.setEnabled(true);
                try {

                    // The selection and the cart are cleared as soon as any response arrives,
                    // before the response is checked for errors.
                    reset(true);

                    if (progBox_loginCheck != null && progBox_loginCheck.isShowing()) {
                        progBox_loginCheck.dismiss();

                    }

                    if (CommanVar.debugFlag)
                        System.out.println("Thunder Response :" + response);

                    // A true result from ErrorHandler.checkResponseError ends processing here.
                    // Otherwise the body is decoded with JWT.JWTDecode and turned into JSON text.
                    if (ErrorHandler.checkResponseError(response, activity, "")) {
                        return;
                    }
                    response = JWT.toJSON(JWT.JWTDecode(response)).toString();

                    if (response == null || response.isEmpty()) {
                        String strMsg = "Invalid response data from server.";
                        CommanFunctions.showDialog(strMsg, activity, "Message", false);
                        return;
                    }

                    JSONObject obj = new JSONObject(response);

                    if (obj.getString("status").equalsIgnoreCase("SUCCESS")) {

                        // Only status SUCCESS is acted on. Non-operators see the ticket with
                        // transNo and qty; for operators the credit limit and balance are also
                        // taken from the response and shown through MainActivity.
                        if (!CommanVar.isoperator) {
                            CommanFunctions.showTicketViewDialog(activity, obj.getString("transNo"), obj.getString("qty"), "", false);
                        } else {

                            CommanVar.crlimit = Float.parseFloat(obj.getString("creditlimit"));
                            CommanVar.currentbal = Float.parseFloat(obj.getString("currentbal"));
                            MainActivity.showUpdatedBal(activity);
                            String prefName = CommanVar.gamePreferenceName;
                            // Only the part of tableTransno before the first dash is saved, so
                            // A12-3 is stored as A12.
                            CommanFunctions.saveGamePrefAll(activity, prefName, "user_trno", obj.getString("tableTransno").split("-")[0]);
                            CommanFunctions.saveGamePrefAll(activity, prefName, "user_tramt", obj.getString("TotalMrp"));
                            CommanFunctions.showTicketViewDialog(activity, obj.getString("tableTransno"), obj.getString("TotalMrp"), obj.getString("printData"), CommanVar.isoperator);
                            ((MainActivity) activity).getGamePref();
                        }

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

                // On a Volley error the selection and the cart are also cleared, then ErrorHandler
                // reports the error.
                reset(true);

                btn_buy.setEnabled(true);
                if (progBox_loginCheck != null && progBox_loginCheck.isShowing()) {
                    progBox_loginCheck.dismiss();
                }

                ErrorHandler.checkVolleyError(error, activity);

            }

        }) {
            // Volley calls this when it builds the request body, so urlParamsMap is read at send
            // time. Common parameters go in first and urlParamsMap overrides any shared key. The
            // merged map is encoded with JWT.JWTEncode and sent as the single field paramList.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                HashMap<String, Object> params = new HashMap<String, Object>(CommanVar.commonParameters);

                urlParamsMap.put("agentcode", CommanVar.retailercode);
                urlParamsMap.put("userType", CommanVar.loginType);
                params.putAll(urlParamsMap);

                // Copies the entries into a raw map with String keys, the form handed to
                // JWTEncode.
                HashMap paramsTemp = new HashMap();

                Set<?> s1 = params.entrySet();
                Iterator<?> it = s1.iterator();
                while (it.hasNext()) {
                    Map.Entry m = (Map.Entry) it.next();
                    paramsTemp.put(m.getKey().toString(), m.getValue());
                }

                String token = JWT.JWTEncode(paramsTemp);
                HashMap<String, String> params_temp = new HashMap<String, String>();

                params_temp.put("paramList", token);
                if (CommanVar.debugFlag)
                    System.out.println("Magic parameters " + token);

                return params_temp;
            }
        };


        RequestQueue rq = MyApplication.getInstance().getRequestQueue();
        // A 20 second timeout with 0 retries, so a timed-out sale is not posted a second time.
        loginCheckRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rq.add(loginCheckRequest);
    }

    /**
     * Result code 222 from the picker opened with REQUEST_CODE refreshes the draw button and the
     * amount, since the number of draws changes the total.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);


        if (resultCode == 222 && requestCode == REQUEST_CODE) {
            checkAdvanceDraw();
            updateTotalRs();
        }
    }

    /**
     * Marks the advance-draw button as selected and enables the current-draw button when game 18
     * has chosen draw dates or ActivityAdvanceDraw holds a lottery list. Otherwise it restores the
     * default label and disables the current-draw button.
     */
    private void checkAdvanceDraw() {

        if (CommanVar.activegame == 18 && AdvanceDrawDateWiseActivity.getAdvanceDrawdateArray() != null
                && AdvanceDrawDateWiseActivity.getAdvanceDrawdateArray().length() > 0) {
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
     * Left empty; clicks on this screen go through onClick(View).
     */
    @Override
    public void onClick(View v, Activity mActivity) {

    }

    /**
     * Price of iQty new tickets plus totCartQty cart tickets, summed over each selected draw at
     * that draw lottery's mrp from CommanVar.masterGameHashMap.
     */
    private Double getTotalMRP(int iQty, int totCartQty) {
        Double totalRs = 0.0;
        try {
            // Game 18 with chosen dates: each entry's lotcode gives its mrp. With 10 tickets and
            // two dates priced 10 and 20 the total is 10*10 + 10*20 = 300. A failing entry is
            // logged and skipped, so the rest still count.
            if (CommanVar.activegame == 18 && AdvanceDrawDateWiseActivity.getAdvanceDrawdateArray() != null && AdvanceDrawDateWiseActivity.getAdvanceDrawdateArray().length() > 0) {
                JSONArray drawDateArray = AdvanceDrawDateWiseActivity.getAdvanceDrawdateArray();
                String lotcode = "";
                int arrLength = drawDateArray.length();
                for (int j = 0; j < arrLength; j++) {
                    try {
                        lotcode = drawDateArray.getJSONObject(j).getString("lotcode");
                        double mrp = Double.parseDouble(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(lotcode).get("mrp").toString());
                        Double tempa = Double.valueOf(iQty + totCartQty) * mrp;
                        totalRs += tempa;
                        Log.d(TAG, "Lotcode : " + lotcode + " LotMrp : " + mrp + " totalRs : " + totalRs);
                    } catch (JSONException e) {
                        Log.d(TAG, "JSONException : " + e.getMessage());
                    } catch (NumberFormatException e) {
                        Log.d(TAG, "NumberFormatException : " + e.getMessage());
                    } catch (NullPointerException e) {
                        Log.d(TAG, "NullPointerException : " + e.getMessage());
                    }
                    Log.d(TAG, "totalRs : " + totalRs);
                }
            } else if (ActivityAdvanceDraw.getAdvanceDrTimeList() != null && !ActivityAdvanceDraw.getAdvanceDrTimeList().isEmpty()) {
                // Other games with advance draws: the lottery list is split on commas, one code
                // per draw, and each draw adds its own mrp times the quantity.
                String[] drawwisemrp = ActivityAdvanceDraw.getAdvanceLotList().split(",");
                for (int j = 0; j < drawwisemrp.length; j++) {
                    Double tempa = Double.valueOf(iQty + totCartQty) * Double.valueOf(Double.parseDouble(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.
                            get(drawwisemrp[j].toString()).get("mrp")));
                    totalRs += tempa;
                }
            } else {
                // No advance draw: one draw of the current lottery, the quantity times its mrp.
                totalRs = Double.valueOf(iQty + totCartQty) * Double.valueOf(Double.parseDouble(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.
                        get(CommanVar.currentLtryCode).get("mrp")));
            }
        } catch (NumberFormatException e) {
            // An unparsable mrp in the last two branches sets the whole total to 0.
            totalRs = 0.0;
        }
        return totalRs;
    }

    /**
     * Turns each current combination into a SaleModel that holds its numbers plus the extra
     * number, adds them to the active game's cart and resets the selection. It returns 1 only when
     * there are no new tickets and the cart is empty, else 0.
     */
    private int createSaleList() {
        saleModels.clear();
        int iQty = 0;
        String strQty = et_qty.getText().toString().trim();
        if (!strQty.isEmpty()) {
            try {
                iQty = Integer.parseInt(strQty);
            } catch (NumberFormatException e) {
                iQty = 0;
            }
        }
        // A blank or invalid quantity gives 0 here, so totalQty is 0 as well.
        int totalQty = permutationListFinal.size() * iQty;

        int totCartQty = 0;
        if (CommanVar.activegame == 18) {
            totCartQty += NewSuperLottoMainFragment.saleHelper.getTotalQuantity();
        } else {
            totCartQty += FgmtThunderBallMain.saleHelper.getTotalQuantity();
        }

        // With a non-empty cart this check passes even when there are no new combinations; the
        // loop then adds nothing and the existing cart is kept.
        if (totalQty < 1 && totCartQty <= 0)
            return 1;
        else {

            for (int j = 0; j < permutationListFinal.size(); j++) {
                ArrayList<Integer> numbers = new ArrayList<>();
                String s = permutationListFinal.get(j);


                // The combination "0507" becomes [5, 7]; with the extra number 12 the list becomes
                // [5, 7, 12].
                for (int i = 0; i < s.length(); i = i + 2) {
                    numbers.add(Integer.parseInt(s.substring(i, i + 2)));
                }

                if (!tvThunderBallNumber.getText().toString().isEmpty())
                    numbers.add(Integer.parseInt(tvThunderBallNumber.getText().toString()));

                SaleModel lpSaleModel = new SaleModel();
                lpSaleModel.setNumbers(numbers);
                Log.d("List", numbers.toString());

                // Each combination gets the same quantity, parsed from the raw text.
                lpSaleModel.setQuantity(Integer.valueOf(strQty));
                // One more than numSelectionCnt, counting the extra number.
                lpSaleModel.setSelectionQuantity(FgmtThunderBallMain.numSelectionCnt + 1);
                if (CommanVar.activegame == 18) {
                    lpSaleModel.setPageIndex(NewSuperLottoMainFragment.mSelectedFragment);
                } else {
                    lpSaleModel.setPageIndex(FgmtThunderBallMain.mSelectedFragment);
                }

                saleModels.add(lpSaleModel);
            }

            if (CommanVar.activegame == 18)
                NewSuperLottoMainFragment.addSale(saleModels);
            else
                FgmtThunderBallMain.addSale(saleModels);


            // Read before reset, which unchecks the box, and restored after it, so the choice
            // carries over to the next selection.
            boolean isSingleQty = checkboxSingleQty.isChecked();
            reset(false);
            if (isSingleQty)
                checkboxSingleQty.setChecked(true);
            return 0;

        }

    }


    /**
     * Builds urlParamsMap for selling the whole cart and routes it. Operators are asked to confirm
     * large amounts or stopped by a low balance; otherwise purchaseticket sends it at once.
     */
    private void generateSaleUrlCart() {
        urlParamsMap.clear();

        // singleqty is sent only for game 18, as 1 when the box is checked and 0 otherwise.
        if (CommanVar.activegame == 18) {
            if (checkboxSingleQty.isChecked())
                urlParamsMap.put("singleqty", "1");
            else
                urlParamsMap.put("singleqty", "0");
        }

        urlParamsMap.put("series", seriesOption);
        urlParamsMap.put("param1", CommanVar.retailercode);
        urlParamsMap.put("param2", CommanVar.customercode);
        urlParamsMap.put("opt", "1");
        // transAmt is the displayed total, which already includes the cart; it is written again
        // after the draw fields.
        urlParamsMap.put("transAmt", tv_totalMrp.getText().toString());

        // The current lottery's mrp is parsed as a double and turned back into text, so 10 is sent
        // as 10.0.
        urlParamsMap.put("mrp", Double.parseDouble(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.
                get(CommanVar.currentLtryCode).
                get("mrp")) + "");

        if (CommanVar.activegame == 18) {
            urlParamsMap.put("drawdate", DateTimeFormat.format_yyyymmdd(NewSuperLottoMainFragment.getDrawdate()));
        } else {
            urlParamsMap.put("drawdate", FgmtThunderBallMain.drawdate);
        }

        urlParamsMap.put("drawtime", CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.
                get(CommanVar.currentLtryCode).get("drawtime"));


        // Derived from the retailer and customer codes by JNIClass.runJni and sent as param51.
        String param51 = JNIClass.runJni(CommanVar.retailercode + CommanVar.customercode);
        urlParamsMap.put("param51", param51);

        // Game 18 sends drawList as a JSON array: the chosen dates if there are any, otherwise one
        // object for the current lotcode, drawtime and drawdate. Other games send drawtimelist and
        // lottxt1 instead.
        if (CommanVar.activegame == 18) {
            JSONArray drawDateArray = AdvanceDrawDateWiseActivity.getAdvanceDrawdateArray();
            if (drawDateArray != null && drawDateArray.length() > 0)
                urlParamsMap.put("drawList", drawDateArray.toString());
            else {
                JSONArray advanceDrawArray = new JSONArray();
                JSONObject obj = new JSONObject();
                try {
                    obj.put("lotcode", CommanVar.currentLtryCode);
                    obj.put("drawtime", CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.
                            get(CommanVar.currentLtryCode).get("drawtime"));
                    obj.put("drawdate", DateTimeFormat.format_yyyymmdd(NewSuperLottoMainFragment.getDrawdate()));
                    advanceDrawArray.put(0, obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                urlParamsMap.put("drawList", advanceDrawArray.toString());
            }
        } else if (ActivityAdvanceDraw.getAdvanceDrTimeList() != null && !ActivityAdvanceDraw.getAdvanceDrTimeList().isEmpty()) {
            // drop the trailing separator
            String drTimeList = ActivityAdvanceDraw.getAdvanceDrTimeList().substring(0, ActivityAdvanceDraw.getAdvanceDrTimeList().length() - 1);
            String drawList = ActivityAdvanceDraw.getAdvanceLotList().substring(0, ActivityAdvanceDraw.getAdvanceLotList().length() - 1);

            urlParamsMap.put("drawtimelist", drTimeList);
            urlParamsMap.put("lottxt1", drawList);

        } else {

            urlParamsMap.put("drawtimelist", "");
            urlParamsMap.put("lottxt1", CommanVar.currentLtryCode);
        }
        urlParamsMap.put("transAmt", tv_totalMrp.getText().toString());


        // The cart helper's sale parameters are merged last, so any key they share with the fields
        // above takes the cart's value.
        if (CommanVar.activegame == 18) {
            urlParamsMap.putAll(NewSuperLottoMainFragment.saleHelper.getSaleParams());
            Log.d("Params", NewSuperLottoMainFragment.saleHelper.getSaleParams().toString());
        } else {
            urlParamsMap.putAll(FgmtThunderBallMain.saleHelper.getSaleParams());
            Log.d("Params", FgmtThunderBallMain.saleHelper.getSaleParams().toString());
        }
        // Falls back to 0.0 if the displayed total cannot be parsed.
        Double dTotalMRP = 0.0;
        try {
            dTotalMRP = Double.parseDouble(tv_totalMrp.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // The confirmation check comes first and compares only the whole part: with a threshold of
        // 1000, 1000.75 asks for confirmation. Yes on that dialog calls purchaseticket directly.
        // Both checks apply only to operators.
        if (dTotalMRP.intValue() >= CommanVar.ticketPurchaseConfirmationAmt && CommanVar.isoperator) {
            showConfirmMsg(getResources().getString(R.string.txt_ticketpurchase_confirmation, String.valueOf(CommanVar.ticketPurchaseConfirmationAmt),
                    String.valueOf(CommanVar.ticketPurchaseConfirmationAmt)), activity);
            return;
        } else if (dTotalMRP > CommanFunctions.getAvalBal() && CommanVar.isoperator) {
            CommanFunctions.showAlertMsgCtx("Insufficient balance to make this transaction",
                    activity, "Message");
            btn_buy.setEnabled(true);
            return;
        } else {
            purchaseticket();
        }
    }

    /**
     * The cart dialog hands back the edited cart. It replaces the active helper's saleData, and
     * the totals are recomputed.
     */
    @Override
    public void cartChanged(TreeMap<Integer, ArrayList<SaleModel>> saleModels) {

        if (CommanVar.activegame == 18) {
            NewSuperLottoMainFragment.saleHelper.saleData = saleModels;
        } else {
            FgmtThunderBallMain.saleHelper.saleData = saleModels;
        }
        updateTotalRs();
    }
}
