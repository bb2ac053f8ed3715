/*
 * Runs one lottery sale screen in three exclusive modes: editable number cards, a manual-pick
 * dialog and a lucky-pick dialog. Each card pairs a number field with a row of quantity buttons
 * built from the lottery's lotQuantity list, and calcTotalMrp recomputes the shown total from the
 * cards, or from the advance-draw lots, after every edit. All three modes end in generateSaleUrl,
 * which validates input, fills hmSaleUrl and checks balance, confirmation amount and location
 * before buyRequest posts it with Volley. Game settings come from the shared CommanVar lottery
 * map, and getControlRef must run before any listener or reset touches the views.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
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
import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.resultpanel.ActivityAdvanceDraw;
import com.welveza.skill.snd.resultpanel.MainActivity;
import com.welveza.skill.snd.resultpanel.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Fragment that also takes page callbacks through ClickableFragment; onPageSelectFragmentlode is
 * the one that reloads its state.
 */
public class Fgmt_Magic_Star extends Fragment implements ClickableFragment {

    private View mainView;
    private Activity activity;
    private TextView tv_countdown, tv_totalRs;
    private Button btn_reset, btn_add_ltry, btn_buy, advanceDraw, btn_CurrentDraw;
    private int maxNumber,minNumber;
    /**
     * Card views keyed by the countCardView value they were created with; the same key is set as
     * the view's tag so the delete button can find its entries.
     */
    private final HashMap<Integer, View> hmCardView = new HashMap<>();
    /**
     * Quantity option labels parsed from the lotQuantity JSON array; entry 0 is the default
     * quantity of each new card.
     */
    private final ArrayList<String> btnListText = new ArrayList<>();
    /**
     * The quantity buttons of each card, keyed like hmCardView; both maps are always cleared or
     * removed together.
     */
    private final HashMap<Integer, ArrayList<Button>> hs_card_button = new HashMap<>();
    private LinearLayout layout_addltry;
    private final ArrayList<String> listEditTextNumber = new ArrayList<>();
    private CheckBox checkbox_manualPick, checkbox_lp;
    private Dialog dialogManualSeries, dialogSelectSeries, dialogLuckyPick;
    private ProgressDialog dialog;
    /**
     * Matches the advance-draw activity result in onActivityResult, together with result code 222.
     */
    private final int REQUEST_CODE = 24;
    private Animation hideAnim, showAnim;
    /**
     * countCardView only grows, so card keys stay unique after deletes and resets; animCount is
     * the 1-based position of the button being animated in selectedButtonList, and 1 when idle.
     */
    private int countCardView = 1, animCount = 1;
    private ArrayList<String> seriesList;
    /**
     * The quantity button row of the card last clicked; both animation listeners step through this
     * list.
     */
    private ArrayList<Button> selectedButtonList = new ArrayList<>();
    /**
     * Set while the series selection dialog is open, so repeated taps on the series field do not
     * stack dialogs.
     */
    private boolean isdialogActive = false;
    /**
     * Set to "1" by the lucky-pick OK button and passed to generateSaleUrl as both option and
     * series.
     */
    private String seriesOption;
    /**
     * Random number to quantity map built by createRandomNumbersJson for the lucky-pick sale.
     */
    private JSONObject jsonLuckyPick;
    /**
     * Sale parameters rebuilt by generateSaleUrl and read later by the request's getParams, so
     * they must be complete before buyRequest is called.
     */
    private HashMap<String, String> hmSaleUrl;
    /**
     * Lucky-pick quantity kept in step with the dialog's quantity field by its TextWatcher.
     */
    private Integer lp_quantity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the inflaters, dialogs and toasts used by every later method.
        activity = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false because the Fragment attaches the returned view itself.
        mainView = inflater.inflate(R.layout.fgmt_magic_star, container, false);

        return mainView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must come first: every listener and reset below uses the view fields it assigns.
        getControlRef();

        // Non-operators cannot pick advance draws; INVISIBLE keeps the buttons' layout space.
        if (!CommanVar.isoperator) {
            advanceDraw.setVisibility(View.INVISIBLE);
            btn_CurrentDraw.setVisibility(View.INVISIBLE);
        }
        hmSaleUrl = new HashMap<>();

        // One show and one hide animation are shared by all cards; their listeners chain them from
        // button to button.
        showAnim = AnimationUtils.loadAnimation(activity,
                R.anim.anim_number_picker_show);
        hideAnim = AnimationUtils.loadAnimation(activity,
                R.anim.anim_number_picker_hide);
        showAnim.setAnimationListener(new ShowAnimListner());
        hideAnim.setAnimationListener(new HideAnimListner());


        // lotQuantity is stored as a JSON array string; for example ["1","5","10"] gives three
        // quantity buttons with "1" as the default, and a JSONException leaves the list with
        // whatever was parsed before it.
        try {
            Log.d("", "Column " + CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("lotQuantity"));
            JSONArray lotQtyJarray = new JSONArray(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("lotQuantity"));
            for (int i = 0; i < lotQtyJarray.length(); i++) {
                Log.d("", "Column " + lotQtyJarray.getString(i));
                btnListText.add(lotQtyJarray.getString(i));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Bounds checked by the manual and card validations; if either value is not numeric
            // both drop to 0, and then only the number 0 passes the range checks.
            minNumber = Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("matrixMinNumber"));
            maxNumber = Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("matrixMaxNumber"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            minNumber = 0;
            maxNumber = 0;
        }

        btn_add_ltry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The limit counts the cards now present, so deleting one lets another be added.
                if (hmCardView.size()>=10)
                    Toast.makeText(activity,"Can not add more than 10 lotteries",Toast.LENGTH_SHORT).show();
                else
                    addltry();
            }
        });

        btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so a second tap cannot send a second sale; returns in
                // generateSaleUrl that stop the sale re-enable it, and after a request the Volley
                // callbacks or the confirmation dialog's NO button do.
                btn_buy.setEnabled(false);
                // In lucky-pick mode this click comes from the dialog's OK button, which sets
                // jsonLuckyPick and seriesOption just before.
                if (checkbox_lp.isChecked()) {
                    generateSaleUrl(jsonLuckyPick, seriesOption);
                } else {
                    // Only checks that a card exists; blank cards are caught later when
                    // generateSaleUrl finds its JSON empty.
                    if (hmCardView.size() <= 0) {
                        //User has not added any Lottery
                        CommanFunctions.showDialog("Please add atleast one number", activity, "Message", false);
                        btn_buy.setEnabled(true);
                        return;
                    }
                    // Card mode starts from an empty JSON that generateSaleUrl fills from the
                    // cards, with "Any Series" as the series.
                    generateSaleUrl(new JSONObject(), "Any Series");
                }
            }
        });

        checkbox_lp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Cards are cleared without being rebuilt, since the lucky-pick dialog takes over
                // the sale.
                if (isChecked) {
                    reset(false);
                    luckyPickOperation();
                } else {
                    // Unchecking also closes an open lucky-pick dialog; reset(true) then brings
                    // back two blank cards and the mode controls.
                    if (dialogLuckyPick != null && dialogLuckyPick.isShowing()) {
                        dialogLuckyPick.dismiss();
                        checkbox_lp.setChecked(false);
                    }
                    reset(true);
                }
            }
        });


        advanceDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Today's device date goes to the advance-draw screen; its answer arrives in
                // onActivityResult.
                Intent intent = new Intent(activity, ActivityAdvanceDraw.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("DRAW_DATE", DateTimeFormat.getDeviceDate());
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        advanceDraw.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press only shows the advance draw times; returning true stops a normal
                // click from following.
                CommanFunctions.getViewDrawTime(CommanVar.drawTimeListAdvDraw, activity);
                return true;
            }
        });

        btn_CurrentDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning to the current draw is a full reset, and reset also restores both draw
                // buttons through CommanFunctions.resetAdvanceDraw.
                reset(true);
            }
        });

        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset(true);
            }
        });

        // The screen opens with two blank cards, the same state reset(true) restores.
        addltry();
        addltry();

        checkbox_manualPick.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked opens the manual dialog; unchecked, whether by the user or by code,
                // closes it and rebuilds the cards.
                manualPickOperation(isChecked);
            }
        });
    }

    /**
     * Clears all cards. With autoAddLottery false, nothing is rebuilt; callers use this before
     * opening the manual or lucky-pick dialog. With autoAddLottery true, two blank cards are
     * restored and the mode controls are enabled again.
     */
    private void reset(boolean autoAddLottery) {

        // Views and both maps are cleared together so calcTotalMrp and generateSaleUrl never read
        // a removed card.
        layout_addltry.removeAllViews();
        hmCardView.clear();
        hs_card_button.clear();
        if (autoAddLottery) {
            // Unchecking manual pick fires its listener, which calls reset(true) again with the
            // box now clear and adds the two cards there; adding them here as well would give
            // four.
            if (checkbox_manualPick.isChecked()) {
                checkbox_manualPick.setChecked(false);
            } else {
                addltry();
                addltry();
            }

            btn_add_ltry.setEnabled(true);
            checkbox_manualPick.setEnabled(true);
            checkbox_lp.setEnabled(true);
        }

        // With no cards qtySum is 0, so the total shows "0.0".
        calcTotalMrp();
        // The keyboard is hidden only when some view has focus, since a window token is needed.
        InputMethodManager inputManager = (InputMethodManager) activity.
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null)
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        CommanFunctions.resetAdvanceDraw(advanceDraw, btn_CurrentDraw, activity);
    }

    /**
     * Builds one card: number field, delete button, quantity display and a row of quantity
     * buttons, then registers it under the next countCardView key.
     */
    private void addltry() {
        /*AddedLottery added dynamically in a sub layout inside layout_addlottery*/
        View view = activity.getLayoutInflater().inflate(R.layout.bonanza_add_layout, null);
        layout_addltry.addView(view);
        hmCardView.put(countCardView, view);
        view.setTag(countCardView);
        final LinearLayout numberLayout = (LinearLayout) view.findViewById(R.id.layout3);
        final Button btnQuantity = (Button) view.findViewById(R.id.btn_quantity);
        Button btnDelete = (Button) view.findViewById(R.id.btn_delete);
        EditText etNumber = (EditText) view.findViewById(R.id.etNumber);
        // Limits typed digits to the lottery's lotdigit, the same length calcTotalMrp and
        // generateSaleUrl require.
        etNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                Integer.parseInt(
                        CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("lotdigit")
                ))});
        btnQuantity.setTag(countCardView);
        // The display starts at the first option, matching the button painted red below.
        if (!btnListText.isEmpty())
            btnQuantity.setText(btnListText.get(0));
        RelativeLayout cardviewLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
        ArrayList<Button> btnList = new ArrayList<>();
        // Colour alternates by the card count after adding: the first card is orange, the second
        // blue.
        if (hmCardView.size() % 2 == 0) {
            cardviewLayout.setBackgroundResource(R.drawable.dark_blue_gradient);
        } else {
            cardviewLayout.setBackgroundResource(R.drawable.dark_orange_gradient);
        }
        // One button per quantity option; only the first starts red, marking it as the current
        // quantity.
        for (int i = 0; i < btnListText.size(); i++) {
            /*Adding dynamic buttons of the number diamond*/
            Button button = (Button) activity.getLayoutInflater().inflate(R.layout.layout_roundview_number,
                    numberLayout, false);
            if (i == 0) {
                button.setBackgroundResource(R.drawable.ic_red_glossy_circle);
            } else {
                button.setBackgroundResource(R.drawable.ic_green_circle);
            }
            btnList.add(button);
            button.setTag(countCardView);
            button.setVisibility(View.VISIBLE);
            button.setText(btnListText.get(i) + "");
            numberLayout.addView(button);
        }
        //For reference of each card created for computation
        hs_card_button.put(countCardView, btnList);
        // Wires the row's clicks, which copy the chosen quantity into btnQuantity.
        resetnumberButtons(btnList, btnQuantity);
        // btnQuantity only shows the quantity; calcTotalMrp and generateSaleUrl read its text.
        btnQuantity.setClickable(false);
        // The card's tag is its map key, so deleting removes it from both maps and the layout
        // before the total is recomputed.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("tag", view.getTag()+"");
                hmCardView.remove(view.getTag());
                hs_card_button.remove(view.getTag());
                layout_addltry.removeView(view);
                calcTotalMrp();

            }
        });
        etNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                Integer.parseInt(
                        CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("lotdigit")
                ))});
        // Each edit recomputes the total, so a number counts as soon as it reaches full length.
        etNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                calcTotalMrp();
            }
        });
        // Incremented after all uses so the next card gets a fresh key.
        countCardView++;

        calcTotalMrp();
    }

    /**
     * Gives every quantity button of one card a click handler that makes it the selected quantity
     * and replays the show animation along the row.
     */
    private void resetnumberButtons(final ArrayList<Button> btnList, final Button btn_quantity) {
        for (int btnCount = 0; btnCount < btnList.size(); btnCount++) {

            btnList.get(btnCount).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored while animCount lies between 2 and size-1, that is while
                    // a chain is under way past its first button; with 4 buttons, clicks are
                    // dropped at animCount 2 and 3.
                    if (animCount >= btnList.size() || animCount <= 1) {
                        //Resetting the other clicks if any
                        selectedButtonList = btnList;
                        for (int i = 0; i < btnList.size(); i++) {
                            btnList.get(i).setBackgroundResource(R.drawable.ic_green_circle);
                        }
                        Button quantityTriggered = (Button) v;
                        Log.d("Touched Button", quantityTriggered.getText().toString());
                        // The quantity is held as button text, so this is the value later parsed
                        // for the total and the sale.
                        btn_quantity.setText(quantityTriggered.getText().toString());
                        quantityTriggered.setBackgroundResource(R.drawable.ic_red_glossy_circle);
                        // Restarts the chain at the first button; ShowAnimListner walks it to the
                        // end.
                        animCount = 1;
                        btnList.get(0).startAnimation(showAnim);
                        calcTotalMrp();
                    }
                }
            });
        }

    }

    /**
     * Sums the quantities of cards whose number has exactly lotdigit characters, then prices that
     * sum for the current lottery or the chosen advance-draw lots, and shows the result in
     * tv_totalRs.
     */
    private void calcTotalMrp() {
        int qtySum = 0;

        // Blank or short numbers add nothing; with lotdigit 4, cards "1234" qty 5 and "12" qty 10
        // give qtySum 5.
        for (Map.Entry<Integer, View> m : hmCardView.entrySet()) {
            View v = m.getValue();
            Button b = (Button) v.findViewById(R.id.btn_quantity);
            EditText et = (EditText) v.findViewById(R.id.etNumber);
            if (!et.getText().toString().isEmpty())
                if (et.getText().toString().length() == Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("lotdigit")))
                    qtySum += Integer.parseInt(b.getText().toString());
        }
        //Done for the tota value
        double totalMrp = Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("mrp")) * qtySum;
        // Without advance draws the total is mrp × qtySum, for example 10 × 5 = 50.0; with advance
        // draws the mrp of each listed lot is summed first, so lots at 10 and 20 with qtySum 5
        // give 150.0.
        if (!ActivityAdvanceDraw.getAdvanceDrTimeList().isEmpty()) {
            double totalMrpSum = 0;
            // String.split drops trailing empty strings, so a trailing comma in the lot list
            // causes no extra lookup.
            String lotcode_AdavnceDrawList[] = ActivityAdvanceDraw.getAdvanceLotList().split(",");
            for (int lotCount = 0; lotCount < lotcode_AdavnceDrawList.length; lotCount++) {
                totalMrpSum += Double.parseDouble(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(lotcode_AdavnceDrawList[lotCount]).get("mrp"));
            }
            totalMrp = totalMrpSum * qtySum;
        }
        //Done for tv_totalRupee
        String str_totalQty = String.valueOf(qtySum);
        String str_totalMrp = String.valueOf(totalMrp);
        if (!str_totalQty.isEmpty() || !str_totalQty.equals("")) {
            str_totalQty = str_totalQty;
        }
        if (str_totalMrp.isEmpty() || str_totalMrp.equals("")) {
            str_totalMrp = "0.0";
        }
        // This text is what generateSaleUrl later sends as transAmt and compares with the balance.
        tv_totalRs.setText(str_totalMrp);
    }

    /**
     * Opens or closes the manual-pick dialog, which sells one number, with series and quantity,
     * through validateManualSeries.
     */
    private void manualPickOperation(boolean isChecked) {

        try {
            // series_list is split on ':' or single spaces, so "A:B:C" gives [A, B, C]; a missing
            // entry throws NullPointerException and leaves the list empty.
            seriesList = new ArrayList<>(
                    Arrays.asList(
                            (CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("series_list").replace(":", " ").trim()).split(" ")
                    ));
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            seriesList = new ArrayList<>();
        }

        if (isChecked) {
            // Cards are cleared and adding cards or lucky pick is blocked, keeping the modes
            // exclusive while the dialog is open.
            reset(false);
            btn_add_ltry.setEnabled(false);
            checkbox_lp.setEnabled(false);
            View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_bonanza_manual_series, null);
            dialogManualSeries = new Dialog(activity);
            dialogManualSeries.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogManualSeries.setContentView(dialogView);
            dialogManualSeries.show();
            // Not cancelable, so the dialog closes only through its Cancel button, a sale
            // response, or the box being unchecked.
            dialogManualSeries.setCancelable(false);

            final Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
            final Button btnBuy = (Button) dialogView.findViewById(R.id.btnBuy);
            final EditText etSeries = (EditText) dialogView.findViewById(R.id.etSeries);
            final EditText etNumber = (EditText) dialogView.findViewById(R.id.etNumber);
            final EditText etQuantity = (EditText) dialogView.findViewById(R.id.etQuantity);
            final TextView tvRs = (TextView) dialogView.findViewById(R.id.tvRs);
            final EditText etSeriesChar = (EditText) dialogView.findViewById(R.id.etSeriesChar);

            // For activegame 11 the series character starts at the first series_list entry and can
            // be changed through createSeriesSeletionDialog; other games take the lottery's
            // series_char.
            if (CommanVar.activegame == 11) {
                if (!seriesList.isEmpty())
                    etSeriesChar.setText(seriesList.get(0));
            } else {
                etSeriesChar.setText(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("series_char"));
            }

            etNumber.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(
                            Integer.parseInt(
                                    CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("lotdigit")
                            ))});

            tvRs.setText("0.00");

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // reset(true) runs while the box is still checked, so it unchecks it and the
                    // listener rebuilds the cards.
                    reset(true);
                    dialogManualSeries.dismiss();
                    checkbox_manualPick.setChecked(false);
                }
            });

            if (CommanVar.activegame == 11) {
                etSeriesChar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createSeriesSeletionDialog((EditText) v);
                    }
                });
            }
            // Quantity × mrp goes to both the dialog and the main total, for example 3 × 10 →
            // "30.00", so the main total becomes the transAmt of the manual sale.
            etQuantity.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    float quantity = 0.0f;
                    if (editable.length() > 0)
                        quantity = Integer.parseInt(editable.toString()) * Float.parseFloat(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("mrp"));
                    tvRs.setText(String.format(Locale.US, "%.2f", quantity));
                    tv_totalRs.setText(String.format(Locale.US, "%.2f", (quantity)));
                }
            });
            btnBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a fully valid entry reaches generateSaleUrl; a failed check leaves the
                    // dialog open.
                    validateManualSeries(etSeries, etNumber, etQuantity, etSeriesChar);
                }
            });
        } else {
            // Closes the dialog if it is still up; this branch also runs when reset or a sale
            // response unchecks the box.
            if (dialogManualSeries != null && dialogManualSeries.isShowing()) {
                dialogManualSeries.dismiss();
                checkbox_manualPick.setChecked(false);
            }
            reset(true);
        }

        calcTotalMrp();
    }

    /**
     * Shows the series_list entries as a five-column grid of buttons; tapping one writes it into
     * the given EditText and closes the dialog.
     */
    private void createSeriesSeletionDialog(final EditText v) {
        try {
            seriesList = new ArrayList<>(Arrays.asList(
                    (CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("series_list").replace(":", " ").trim()).split(" ")
            ));
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            seriesList = new ArrayList<>();
        }

        // An open dialog blocks a second one; with an empty list the method goes on and shows an
        // empty grid.
        if (isdialogActive && !seriesList.isEmpty())
            return;

        isdialogActive = true;

        dialogSelectSeries = new Dialog(activity);
        dialogSelectSeries.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSelectSeries.setCancelable(false);

        View view = activity.getLayoutInflater().inflate(R.layout.layout_magic_number_selection, null);

        Button cancel = (Button) view.findViewById(R.id.btn_cancel);
        Button btnClear = (Button) view.findViewById(R.id.btn_clear);
        btnClear.setVisibility(View.INVISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Both cancel and a series choice clear isdialogActive so the field can open the
                // dialog again.
                isdialogActive = false;
                dialogSelectSeries.dismiss();
            }
        });

        TextView tv_heading = (TextView) view.findViewById(R.id.tv_heading);
        tv_heading.setText(getResources().getString(R.string.txt_select_series));
        GridLayout gridLayout = (GridLayout) view.findViewById(R.id.gridLayout);
        gridLayout.setColumnCount(5);
        for (final String aSeriesList : seriesList) {
            final Button button = (Button) activity.getLayoutInflater().inflate(R.layout.layout_roundview_number,
                    gridLayout, false);
            button.setText(aSeriesList);
            // The series now in the field is painted red, the rest green.
            if (v.getText().toString().equals(aSeriesList))
                button.setBackgroundResource(R.drawable.ic_red_glossy_circle);
            else
                button.setBackgroundResource(R.drawable.ic_green_circle);

            gridLayout.addView(button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    isdialogActive = false;
                    String selectedSeries = ((Button) clicked).getText().toString();
                    v.setText(selectedSeries);
                    dialogSelectSeries.dismiss();
                }
            });
        }
        dialogSelectSeries.setContentView(view);
        dialogSelectSeries.show();
    }

    /**
     * Checks the manual entry in order (series, number length, quantity, number range); the first
     * failure focuses its field and shows a dialog, and only a full pass builds the sale.
     */
    private void validateManualSeries(EditText etSeries, EditText etNumber, EditText etQuantity, EditText etSeriesChar) {

        // The series must be exactly two characters.
        if (etSeries.getText().toString().isEmpty() || etSeries.getText().toString().equals("") || etSeries.getText().length() != 2) {
            etSeries.requestFocus();
            CommanFunctions.showDialog("Please enter valid series.", activity, "Notification", false);

        } else if (etNumber.getText().toString().isEmpty() || etNumber.getText().toString().equals("") ||
                etNumber.getText().toString().length() != String.valueOf(maxNumber).length()) {
            // The number must have as many digits as maxNumber, for example 4 when maxNumber is
            // 9999, so "0123" passes this check and then the range check.
            etNumber.requestFocus();
            CommanFunctions.showDialog("Please enter " + String.valueOf(maxNumber).length() + " digit number", activity, "Message", false);

        } else if (etQuantity.getText().toString().isEmpty() || etQuantity.getText().toString().equals("") || Integer.parseInt(etQuantity.getText().toString()) <= 0) {
            etQuantity.requestFocus();
            CommanFunctions.showDialog("Please enter valid quantity", activity, "Alert", false);

        } else if (Integer.parseInt(etNumber.getText().toString()) < minNumber ||
                Integer.parseInt(etNumber.getText().toString()) > maxNumber) {
            etNumber.requestFocus();
            CommanFunctions.showDialog("Please enter valid number", activity, "Alert", false);

        } else {
            // The payload holds one entry, number → quantity, which generateSaleUrl reads back as
            // the total quantity.
            JSONObject manual = new JSONObject();
            final String num = etNumber.getText().toString();
            try {
                manual.put(num, etQuantity.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Typed series first, then the series character, for example "12" and "A" give "12A".
            String series = etSeries.getText().toString().trim() + etSeriesChar.getText().toString().trim();
            generateSaleUrl(manual, series);
        }
    }

    /**
     * Fills hmSaleUrl for the current mode and checks the order before buyRequest: lucky pick uses
     * the given JSON and lp_quantity, manual pick its single entry, and card mode builds the JSON
     * from the cards here.
     */
    private void generateSaleUrl(final JSONObject json, final String option) {
        // Cleared first so keys from an earlier attempt are never sent.
        hmSaleUrl.clear();

        int count = 0;
        String jnsonNUmberCount = "";
        String lotcodelist = CommanVar.currentLtryCode;
        String drawtimelist = "";

        final int lotDigit = Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("lotdigit"));
        // drawdate is reformatted by DateTimeFormat.format_yyyymmdd before sending.
        String drawDate = DateTimeFormat.format_yyyymmdd(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("drawdate"));
        hmSaleUrl.put("param1", CommanVar.retailercode);
        hmSaleUrl.put("param2", CommanVar.customercode);
        // param51 carries JNIClass.runJni applied to retailercode followed by customercode.
        String hashCustCode = JNIClass.runJni(CommanVar.retailercode + CommanVar.customercode);
        hmSaleUrl.put("param51", hashCustCode);
        hmSaleUrl.put("userType", CommanVar.loginType);
        hmSaleUrl.put("drawdate", drawDate);
        hmSaleUrl.put("drawtime", CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("drawtime"));
        hmSaleUrl.put("mrp", CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("mrp"));
        hmSaleUrl.put("lotcode", CommanVar.currentLtryCode);
        hmSaleUrl.put("pport", "1");
        hmSaleUrl.put("regTransno", "0");
        hmSaleUrl.put("param7", CommanVar.sessionid);
        hmSaleUrl.put("param8", CommanVar.loginName);
        // series always holds the given option; each mode below also sets option itself.
        hmSaleUrl.put("series", option);
        //Creating numberjson here
        if (checkbox_lp.isChecked()) {
            // Lucky pick: count is the quantity typed in its dialog; numberjson is set further
            // down from the JSON.
            hmSaleUrl.put("option", option);//the seriesOption set by lucky pick
            count = lp_quantity;
            jnsonNUmberCount = "";
        } else {
            // Manual pick sends option "2"; the JSON has one key, so count ends as that number's
            // quantity.
            if (checkbox_manualPick.isChecked()) {
                hmSaleUrl.put("option", "2");
                count = 0;
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    try {
                        count = json.getInt(key);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.d("Numcount ", count + "");
            } else {

                // Each card with a number must pass length, quantity and range checks; the first
                // failure stops the whole sale, while blank cards are skipped.
                for (Map.Entry<Integer, View> m : hmCardView.entrySet()) {
                    View v = m.getValue();
                    Button b = (Button) v.findViewById(R.id.btn_quantity);
                    EditText et = (EditText) v.findViewById(R.id.etNumber);
                    String fixednumInEditText = et.getText().toString().trim();
                    if (!fixednumInEditText.isEmpty())
                        if (fixednumInEditText.length() != lotDigit) {
                            et.requestFocus();
                            CommanFunctions.showDialog("Please enter " + lotDigit + " digit number", activity, "Notification", false);
                            btn_buy.setEnabled(true);
                            return;
                        }
                    if (!fixednumInEditText.isEmpty() && !b.getText().toString().isEmpty() && Integer.parseInt(b.getText().toString()) <= 0) {
                        b.performClick();
                        CommanFunctions.showDialog("Not a valid quantity", activity, "Notification", false);
                        btn_buy.setEnabled(true);
                        return;
                    }

                    if (!fixednumInEditText.isEmpty()) {
                        if (Integer.parseInt(fixednumInEditText) < minNumber || Integer.parseInt(fixednumInEditText) > maxNumber) {
                            et.requestFocus();
                            CommanFunctions.showDialog("Please enter " + String.valueOf(maxNumber).length() + " digit number", activity, "Alert", false);
                            btn_buy.setEnabled(true);
                            return;
                        }
                    }

                    try {
                        if (!fixednumInEditText.isEmpty() && !fixednumInEditText.equalsIgnoreCase("")) {
                            // The same number on several cards is merged: "0123" with 5 on one
                            // card and 5 on another is sent as "0123":"10", and count adds both.
                            if (json.has(fixednumInEditText.trim())) {
                                int qty = 0;
                                qty = Integer.parseInt(b.getText().toString()) + Integer.parseInt(json.get(fixednumInEditText) + "");
                                json.remove(fixednumInEditText);
                                json.put(fixednumInEditText, String.valueOf(qty));
                            } else {
                                json.put(fixednumInEditText.trim(), b.getText().toString());
                            }
                            count += Integer.parseInt(b.getText().toString());
                        }
                    } catch (JSONException e) {
                        // A bad value is logged and that card's remaining steps are skipped, while
                        // the other cards are still read.
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }
                hmSaleUrl.put("option", "1");
                // Only card mode sends advance draws; the last character of each list is cut off,
                // so "A,B," becomes "A,B".
                if (!ActivityAdvanceDraw.getAdvanceDrTimeList().isEmpty()) {
                    drawtimelist = ActivityAdvanceDraw.getAdvanceDrTimeList().substring(0, ActivityAdvanceDraw.getAdvanceDrTimeList().length() - 1);
                    lotcodelist = ActivityAdvanceDraw.getAdvanceLotList().substring(0, ActivityAdvanceDraw.getAdvanceLotList().length() - 1);
                }
            }
        }

        // An empty JSON, for example when every card is blank, stops the sale.
        if (json.length() < 1) {
            CommanFunctions.showDialog("Please enter atleast one number", activity, "Notification", false);
            btn_buy.setEnabled(true);
            return;
        } else {
            jnsonNUmberCount = json.toString();
        }
        hmSaleUrl.put("numberjson", jnsonNUmberCount);
        // The amount sent is the displayed total, the same text parsed just below.
        hmSaleUrl.put("transAmt", tv_totalRs.getText().toString());
        hmSaleUrl.put("totalqty", String.valueOf(count));
        hmSaleUrl.put("lotcode", lotcodelist);
        hmSaleUrl.put("drawtimelist", drawtimelist);

        Double enteredAmount = 0.0;
        try {
            // Unparsable text leaves the amount at 0.
            enteredAmount = Double.parseDouble(tv_totalRs.getText().toString());
        } catch (NumberFormatException npe) {
            npe.printStackTrace();
        }
        // Applies to operators only.
        if (enteredAmount > CommanFunctions.getAvalBal() && CommanVar.isoperator) {
            CommanFunctions.showDialog(getResources().getString(R.string.txt_insufficient_bal),
                    activity, getResources().getString(R.string.txt_msg), false);
            btn_buy.setEnabled(true);
            return;
        } else {
            if (enteredAmount.intValue() >= CommanVar.ticketPurchaseConfirmationAmt && CommanVar.isoperator) {
                showConfirmMsg(getResources().getString(R.string.txt_ticketpurchase_confirmation,
                        String.valueOf(CommanVar.ticketPurchaseConfirmationAmt)), activity);
                return;
            }
        }

        // A failed location check stops the sale before any request.
        if (!CommanFunctions.checkUserLocation(activity)) {
            btn_buy.setEnabled(true);
            return;
        }


        buyRequest();
    }

    /**
     * Asks to confirm a large purchase: YES sends the prepared hmSaleUrl through buyRequest, and
     * NO only re-enables the buy button.
     */
    private void showConfirmMsg(final String s, final Activity activity) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_dialog);
        TextView title = (TextView) dialog.findViewById(R.id.tv_title);

        title.setText(getResources().getString(R.string.txt_Purchase_Confirmation));

        TextView content = (TextView) dialog.findViewById(R.id.tv_content);
        content.setText(s);

        Button ok = (Button) dialog.findViewById(R.id.btn_ok);
        ok.setText(getResources().getString(R.string.txt_YES));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                buyRequest();
            }
        });

        Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        cancel.setText(getResources().getString(R.string.txt_NO));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                btn_buy.setEnabled(true);
            }
        });


        dialog.show();


    }

    /**
     * Looks up the screen's views in mainView, so it only works after onCreateView has run.
     */
    private void getControlRef() {
        btn_buy = (Button) mainView.findViewById(R.id.btn_buy);
        layout_addltry = (LinearLayout) mainView.findViewById(R.id.layout_addlottery);
        btn_add_ltry = (Button) mainView.findViewById(R.id.btn_add_lottery);
        tv_countdown = (TextView) mainView.findViewById(R.id.tv_countdown);
        btn_reset = (Button) mainView.findViewById(R.id.btn_reset);
        tv_totalRs = (TextView) mainView.findViewById(R.id.tv_totalRs);
        checkbox_manualPick = (CheckBox) mainView.findViewById(R.id.checkbox_manualPick);
        checkbox_lp = (CheckBox) mainView.findViewById(R.id.checkbox_lp);
        advanceDraw = (Button) mainView.findViewById(R.id.btn_advancdraw);
        btn_CurrentDraw = (Button) mainView.findViewById(R.id.btn_CurrentDraw);

    }

    /**
     * Posts the prepared sale to the game's cpos_ticketsale.php and, on success, shows the ticket,
     * updates balance and preferences, and resets the screen.
     */
    private void buyRequest() {
        final String URL = CommanVar.connectionIP +
                CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).phpGamepath +
                "/cpos_ticketsale.php";
        Log.d("Sale Url", URL);

        // The progress dialog is closed in both the success and error callbacks.
        dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        StringRequest buyTicket = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                btn_buy.setEnabled(true);
                if (CommanVar.debugFlag)
                System.out.println("Magic Response " + response);

                // Unchecking either mode box fires its listener, which resets the screen to two
                // blank cards.
                if (dialogManualSeries != null && dialogManualSeries.isShowing()) {
                    dialogManualSeries.dismiss();
                    checkbox_manualPick.setChecked(false);
                }
                if (dialogLuckyPick != null && dialogLuckyPick.isShowing()) {
                    dialogLuckyPick.dismiss();
                    checkbox_lp.setChecked(false);
                }

                CommanFunctions.closeProgressDialog(dialog, activity);

                // The response is decoded only when ErrorHandler.checkResponseError returns false.
                if (!ErrorHandler.checkResponseError(response, activity, "")) {
                    try {
                        String decodedResponse = JWT.toJSON(JWT.JWTDecode(response)).toString();
                        if (decodedResponse != null && !decodedResponse.isEmpty()) {
                            // Non-operators get a ticket view with transNo and qty; operators also
                            // get their credit limit and balance updated and the transaction
                            // number (the part before the first "-") and TotalMrp saved to
                            // preferences.
                            if (!CommanVar.isoperator) {

                                try {

                                    JSONObject js = new JSONObject(decodedResponse);
                                    if (js.getString("status").equalsIgnoreCase("SUCCESS")) {
                                        CommanFunctions.showTicketViewDialog(activity, js.getString("transNo"), js.getString("qty"), "", false);
                                        reset(true);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {

                                JSONObject js = new JSONObject(decodedResponse);
                                if (js.getString("status").equalsIgnoreCase("SUCCESS")) {
                                    CommanVar.crlimit = Float.parseFloat(js.getString("creditlimit"));
                                    CommanVar.currentbal = Float.parseFloat(js.getString("currentbal"));
                                    MainActivity.showUpdatedBal(activity);
                                    CommanFunctions.saveGamePrefAll(activity, CommanVar.gamePreferenceName, "user_trno", js.getString("tableTransno").split("-")[0]);
                                    CommanFunctions.saveGamePrefAll(activity, CommanVar.gamePreferenceName, "user_tramt", js.getString("TotalMrp"));

                                    if (CommanVar.isoperator) {
                                        CommanFunctions.showTicketViewDialog(activity, js.getString("tableTransno"), js.getString("TotalMrp"), js.getString("printData"), true);
                                    }
                                    reset(true);
                                    ((MainActivity) activity).getGamePref();
                                }
                            }
                        } else {
                            CommanFunctions.showDialog("Invalid response data from server.", activity, "Message", false);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors re-enable buying and close the progress dialog before
                // ErrorHandler reports them.
                btn_buy.setEnabled(true);

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                ErrorHandler.checkVolleyError(error, activity);
            }
        }) {
            // Volley calls this while sending, so hmSaleUrl must already be filled; its keys
            // override same-named commonParameters, and the whole map travels as one JWT.JWTEncode
            // string under "paramList".
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>(CommanVar.commonParameters);
                map.putAll(hmSaleUrl);
                final Map<String, String> convertedParam = new HashMap<>();
                for (Map.Entry<String, String> s : map.entrySet()) {
                    convertedParam.put(s.getKey(), s.getValue());
                }
                final String encodedParam = JWT.JWTEncode(convertedParam);
                Map<String, String> mapForServer = new HashMap<>();
                mapForServer.put("paramList", encodedParam);
                if (CommanVar.debugFlag)
                System.out.println("Magic parameters " + encodedParam);
                return mapForServer;
            }
        };

        RequestQueue buyTicketRequestQueue = MyApplication.getInstance().getRequestQueue();
        // 20-second timeout and no retries, so Volley does not resend a sale on its own.
        buyTicket.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        buyTicketRequestQueue.add(buyTicket);

    }

    /**
     * Chains the show animation along selectedButtonList: each end starts the next button and
     * advances animCount, and the end of the last button resets animCount to 1.
     */
    private class ShowAnimListner implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            // animCount is raised right after the next animation is started, so when its start
            // callback runs animCount-1 points at that button, which is made visible.
            selectedButtonList.get(animCount - 1).setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {

            // With 3 buttons animCount runs 1, 2, 3, and the third end returns it to 1, which lets
            // resetnumberButtons take clicks again.
            if (animCount >= selectedButtonList.size()) {
                animCount = 1;
                return;
            } else {
                selectedButtonList.get(animCount - 1).clearAnimation();
                selectedButtonList.get(animCount).startAnimation(showAnim);
                animCount++;
            }

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Mirrors ShowAnimListner with hideAnim, making each button invisible as its animation starts.
     */
    private class HideAnimListner implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            selectedButtonList.get(animCount - 1).setVisibility(View.INVISIBLE);


        }

        @Override
        public void onAnimationEnd(Animation animation) {

            if (animCount >= selectedButtonList.size()) {
                animCount = 1;
                return;
            } else {
                selectedButtonList.get(animCount - 1).clearAnimation();
                selectedButtonList.get(animCount).startAnimation(hideAnim);
                animCount++;
            }

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Damped cosine easing: f(t) = 1 − e^(−t/0.2)·cos(20t), so f(0) = 0 and f(1) ≈ 1 − 0.0067·0.41
     * ≈ 0.997 after several overshoots.
     */
    class MyBounceInterpolator implements Interpolator {
        private double mAmplitude;
        private double mFrequency;

        MyBounceInterpolator() {
            mAmplitude = .2;
            mFrequency = 20;
        }

        public float getInterpolation(float time) {
            return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) *
                    Math.cos(mFrequency * time) + 1);
        }
    }

    /**
     * Detaches the finished animation from its view so it does not stay attached.
     */
    class BounceListner implements Animation.AnimationListener {
        private final View view;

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

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v, Activity a) {

    }

    /**
     * Re-reads the number bounds for the current CommanVar lottery and resets to two blank cards.
     */
    @Override
    public void onPageSelectFragmentlode(Activity a, String title) {

        try {
            minNumber = Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("matrixMinNumber"));
            maxNumber = Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("matrixMaxNumber"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            minNumber = 0;
            maxNumber = 0;
        }

        reset(true);

    }

    /**
     * Opens the lucky-pick dialog; its OK button draws random numbers and triggers btn_buy, whose
     * listener passes them to generateSaleUrl.
     */
    public void luckyPickOperation() {
        // Adding cards and manual pick are blocked while lucky pick is active; reset(true) enables
        // them again.
        btn_add_ltry.setEnabled(false);
        checkbox_manualPick.setEnabled(false);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.keno_dialog_lucky_pick, null);
        dialogLuckyPick = new Dialog(activity);
        dialogLuckyPick.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogLuckyPick.setContentView(dialogView);
        dialogLuckyPick.setCancelable(false);

        Button btnCancel = (Button) dialogView.findViewById(R.id.btn_lp_cancel);
        Button btnOk = (Button) dialogView.findViewById(R.id.btn_lp_ok);
        btnOk.setText(activity.getResources().getString(R.string.txt_buy));
        final EditText et_lp_qty = (EditText) dialogView.findViewById(R.id.et_lp_qty);
        final TextView tv_lp_mrp = (TextView) dialogView.findViewById(R.id.tv_lp_mrp);
        RadioButton rb_clp = (RadioButton) dialogView.findViewById(R.id.rb_clp);
        RadioButton rb_dlp = (RadioButton) dialogView.findViewById(R.id.rb_dlp);
        rb_clp.setText(activity.getResources().getString(R.string.txt_same_series));
        rb_dlp.setText(activity.getResources().getString(R.string.txt_diffrent_series));

        // Both series radio buttons are hidden, so every lucky-pick sale uses option "1".
        rb_clp.setVisibility(View.GONE);
        rb_dlp.setVisibility(View.GONE);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset(true);
                dialogLuckyPick.dismiss();
                checkbox_lp.setChecked(false);
            }
        });
        //For Button Ok
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty quantity or one below 1 keeps the dialog open with a message.
                if (et_lp_qty.getText().toString().isEmpty() || Integer.parseInt(et_lp_qty.getText().toString()) < 1) {
                    CommanFunctions.showDialog("Invalid quantity entered", activity, "Message", false);
                } else {
                    int digit = Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("lotdigit"));
                    // lp_quantity holds the value the watcher parsed from the same field, so the
                    // map has that many distinct numbers.
                    jsonLuckyPick = createRandomNumbersJson(minNumber, maxNumber, digit, lp_quantity);
                    Log.d("jsonLuckyPick", jsonLuckyPick.toString());
                    seriesOption = "1";
                    // btn_buy's listener sees checkbox_lp checked and sends jsonLuckyPick with
                    // seriesOption.
                    btn_buy.performClick();//To directly fire on main button buy. as now the json and series option are set accordingly
                }
            }
        });
        //Done with buttons. Now for textWatcher
        Double mrpD = 0.0;
        // If mrp cannot be parsed the price stays 0, so every total shows "0.00".
        try {
            mrpD = Double.parseDouble(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("mrp"));
        } catch (NumberFormatException npe) {
            npe.printStackTrace();
        }
        final Double finalAmountMrp = mrpD;
        et_lp_qty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    int qty = 0;
                    if (!editable.toString().isEmpty())
                        qty = Integer.parseInt(editable.toString());
                    // Quantity and both totals follow each edit, for example 3 × 10 → "30.00"; an
                    // empty field gives 0.
                    lp_quantity = qty;
                    tv_lp_mrp.setText(String.format(Locale.US, "%.2f", finalAmountMrp * qty));
                    tv_totalRs.setText(String.format(Locale.US, "%.2f", finalAmountMrp * qty));
                } catch (NumberFormatException npe) {
                    npe.printStackTrace();
                }
            }
        });
        // Setting "1" fires the watcher, so lp_quantity and the totals hold 1 before the dialog
        // appears.
        et_lp_qty.setText("1");
        dialogLuckyPick.show();

    }

    /**
     * Draws numbers in [min, max] until quantity distinct strings of exactly digit characters
     * exist, each with quantity "1"; a quantity of 0 returns an empty object, which
     * generateSaleUrl rejects.
     */
    private JSONObject createRandomNumbersJson(int min, long max, int digit, int quantity) {

        int randomQty = quantity;
        JSONObject nos = new JSONObject();
        Random random = new Random();
        while (randomQty > 0) {
            //for generating single random number
            long value = (long) ((max - min + 1) * random.nextDouble()) + min;

            String num = String.valueOf(value);
            // Short values are zero-padded and long ones cut to their first digit characters; with
            // digit 4, 42 becomes "0042".
            if (num.length() < digit) {
                while (num.length() < digit) {
                    num = "0" + num;
                }
            } else if (num.length() > digit)
                num = num.substring(0, digit);
            try {


                // A repeated number is skipped without lowering randomQty, so the loop draws
                // again.
                if (!nos.has(num)) {
                    nos.put(num, "1");
                    randomQty = randomQty - 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return nos;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this screen's request answered with result code 222 is handled; a non-empty lot
        // list marks advance draws as chosen and enables the current-draw button.
        if (resultCode == 222 && requestCode == REQUEST_CODE) {
            if (!ActivityAdvanceDraw.getAdvanceLotList().trim().isEmpty()) {
                advanceDraw.setText(getResources().getString(R.string.str_advance_draw_selected));
                advanceDraw.setBackgroundResource(R.drawable.login_rounded_filled_redgrd);
                btn_CurrentDraw.setEnabled(true);
            } else {
                advanceDraw.setText(getResources().getString(R.string.txt_advanceDraw));
                advanceDraw.setBackgroundResource(R.drawable.dark_blue_gradient);
                btn_CurrentDraw.setEnabled(false);
            }
            // Recomputed because advance-draw lots change how calcTotalMrp prices the quantity.
            calcTotalMrp();

        }
    }

}
