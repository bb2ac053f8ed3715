/*
 * Shows a ListView of ticket rows, each a ThunderListModel, and keeps two caller-owned TextViews
 * showing total quantity and total price. For each row, getView inflates a fresh layout and points
 * mConatainerLinear at its container, and getDynamicViewInsatance fills it with
 * FgmtThunderBallMain.numSelectionCnt + 1 ball views plus a quantity line. Removing a row first
 * measures the part of the shown total that the list's quantities do not explain, then reprices
 * the list from the master game data and adds that part back. Ball count, active game and draw
 * codes come from static state in other classes, so they must be set before rows are drawn or
 * totals updated.
 */
package com.welveza.skill.snd.util;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Fragment.FgmtThunderBallMain;
import com.welveza.skill.snd.resultpanel.ActivityAdvanceDraw;
import com.welveza.skill.snd.resultpanel.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class ThunderAddListAdapter extends BaseAdapter {

    private LinearLayout mLinearLayout;
    /**
     * Rebuilt on each getView call, so together with mConatainerLinear these fields describe only
     * the row built last.
     */
    private TextView[] NoToBeSelctedTxtArr;
    private LinearLayout.LayoutParams grid_params;
    private LinearLayout.LayoutParams text_params;
    private FrameLayout mFrameLayout;
    private LinearLayout mConatainerLinear;
    private int ROW_NUM = 0;
    /**
     * Running ball index across the rows of one item; reset to 0 after each item so the next item
     * starts at ball 0.
     */
    private int count = 0;
    private ArrayList<ThunderListModel> mList;
    private Activity mActivity;
    private TextView mTextViewRemove;
    private TextView tv_nums_count;
    private TextView tv_total_mrp;
    /**
     * Part of the shown total that calculatefilledNumberAmt found not covered by the list's
     * quantities; updateTotalRs adds it back when it is positive.
     */
    private double filledNumberAmt = 0.00;

    public ThunderAddListAdapter(Activity activity, ArrayList<ThunderListModel> list, TextView nums_count, TextView total_mrp) {
        this.mList = list;
        this.mActivity = activity;
        this.tv_nums_count = nums_count;
        this.tv_total_mrp = total_mrp;
        filledNumberAmt = 0.00;
    }

    /**
     * Lays the balls out in ROW_NUM rows of at most six each: with numSelectionCnt 6 there are 7
     * balls in 2 rows, six in the first and one in the second. Each row gets its own quantity line
     * showing the model's qty.
     */
    private void getDynamicViewInsatance(ThunderListModel model) {
        ROW_NUM = getRowNum();
        int dimen = (int) mActivity.getResources().getDimension(R.dimen.text_dimes);
        int margin = (int) mActivity.getResources().getDimension(R.dimen.text_ball_margin_view_list);
        int fontSize = 16;
        // From 5 balls upward (numSelectionCnt of 4 or more), the smaller dimension and a 14sp
        // font are used.
        if (FgmtThunderBallMain.numSelectionCnt + 1 > 4) {
            dimen = (int) mActivity.getResources().getDimension(R.dimen.media_left);
            fontSize = 14;
        }

        NoToBeSelctedTxtArr = new TextView[FgmtThunderBallMain.numSelectionCnt + 1];
        grid_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // All balls of this item share one LayoutParams object, so they get the same size and
        // margins.
        text_params = new LinearLayout.LayoutParams(dimen, dimen);
        for (int i = 0; i < ROW_NUM; i++) {
            LinearLayout linLayGridCont = new LinearLayout(mActivity);
            linLayGridCont.setLayoutParams(grid_params);
            linLayGridCont.setOrientation(LinearLayout.VERTICAL);

            mLinearLayout = new LinearLayout(mActivity);
            mLinearLayout.setLayoutParams(grid_params);
            mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);


            for (int j = 0; j < 6; j++) {
                if (count < FgmtThunderBallMain.numSelectionCnt + 1) {
                    text_params.setMargins(margin, margin, margin, margin);

                    TextView tv = new TextView(mActivity);
                    tv.setLayoutParams(text_params);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                    tv.setGravity(Gravity.CENTER);
                    tv.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                    // The ball at index numSelectionCnt, the last one, gets the orange background
                    // and red text; every other ball is blue with black text.
                    if (count == FgmtThunderBallMain.numSelectionCnt) {
                        tv.setBackgroundResource(R.drawable.orange_ball_selector);
                        tv.setTextColor(ContextCompat.getColor(mActivity, R.color.colorRed));
                    } else {
                        tv.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlack));
                        tv.setBackgroundResource(R.drawable.blue_ball_selector);
                    }
                    NoToBeSelctedTxtArr[count] = tv;
                    mLinearLayout.addView(tv);
                    count++;
                }


            }

            LinearLayout linLayQtyColCont = new LinearLayout(mActivity);
            linLayQtyColCont.setLayoutParams(grid_params);
            linLayQtyColCont.setOrientation(LinearLayout.HORIZONTAL);
            linLayQtyColCont.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams amt_text_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            amt_text_params.setMargins(0, margin * 5, 0, margin * 5);
            TextView tvQtyLabel = new TextView(mActivity);
            tvQtyLabel.setLayoutParams(amt_text_params);
            tvQtyLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tvQtyLabel.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            tvQtyLabel.setText(mActivity.getResources().getString(R.string.txt_qty) + " ");

            LinearLayout.LayoutParams qty_text_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            qty_text_params.setMargins(0, margin, 0, margin);
            TextView tvQty = new TextView(mActivity);
            tvQty.setLayoutParams(qty_text_params);
            tvQty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tvQty.setText(String.valueOf(model.getQty()));

            linLayQtyColCont.addView(tvQtyLabel);
            linLayQtyColCont.addView(tvQty);

            linLayGridCont.addView(mLinearLayout);
            linLayGridCont.addView(linLayQtyColCont);
            mConatainerLinear.addView(linLayGridCont);
        }
        count = 0;
    }

    /**
     * Rounds numSelectionCnt / 5 up: 10 gives 2 and 11 gives 3.
     */
    private int getRowNum() {
        int ROW_NUM = (FgmtThunderBallMain.numSelectionCnt / 5);
        if (FgmtThunderBallMain.numSelectionCnt % 5 != 0) {
            ROW_NUM = ROW_NUM + 1;
        }
        return ROW_NUM;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a new row on every call without reusing convertView. mConatainerLinear must be set
     * first because getDynamicViewInsatance adds the built rows into it.
     */
    @Override
    public View getView(final int pos, View convertView, ViewGroup parentGroup) {
        ThunderListModel tm = mList.get(pos);
        View itemView = LayoutInflater.from(mActivity).inflate(R.layout.thunder_number_list_view, parentGroup, false);
        mConatainerLinear = (LinearLayout) itemView.findViewById(R.id.linear_gridlayout_container);
        mTextViewRemove = (TextView) itemView.findViewById(R.id.text_view_remove_from_list);
        getDynamicViewInsatance(tm);
        // Reads numberList by ball index, so each model needs at least numSelectionCnt + 1
        // entries; an empty string is shown as "LP".
        for (int i = 0; i < NoToBeSelctedTxtArr.length; i++) {
            String lp = String.valueOf(tm.getNumberList().get(i));
            if (lp.equals("") || (lp.isEmpty())) {
                NoToBeSelctedTxtArr[i].setText("LP");
            } else {
                NoToBeSelctedTxtArr[i].setText(String.valueOf(tm.getNumberList().get(i)));
            }
        }
        // The handler keeps pos as it was when the row was drawn; notifyDataSetChanged after a
        // removal makes the list draw its rows again with the new positions.
        mTextViewRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeItemFromList(pos);
            }
        });
        return itemView;
    }

    /**
     * calculatefilledNumberAmt must run before the remove so that it prices the list including the
     * row being dropped. getCount gives the number of rows; updateTotalRs then replaces that with
     * the summed quantity unless it hits a NumberFormatException.
     */
    private void removeItemFromList(int pos) {
        calculatefilledNumberAmt();
        mList.remove(pos);
        notifyDataSetChanged();
        tv_nums_count.setText(getCount() + "");
        updateTotalRs();
    }

    /**
     * Only refreshes the list; the quantity and price TextViews are not updated here.
     */
    public void add(ThunderListModel thunderListModel) {
        mList.add(thunderListModel);
        notifyDataSetChanged();
    }

    /**
     * Result is the shown total minus the price of the current list. With mrp 10, quantities 2 and
     * 3 and a shown total of 70.00, the list prices at 50 and filledNumberAmt becomes 20. Any
     * exception, such as missing game or draw data or non-numeric text, sets it to 0.
     */
    private void calculatefilledNumberAmt() {
        double priceSum = 0;
        double unitPrice = 0;
        try {
            double ltryDRAmt = Double.parseDouble(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("mrp"));
            Iterator iterator = mList.iterator();
            int totalQuantity = 0;
            while (iterator.hasNext()) {

                ThunderListModel bean = (ThunderListModel) iterator.next();
                totalQuantity += bean.getQty();
            }

            // With advance draws chosen, the total quantity is priced once for each code in the
            // comma-separated list at that draw's own mrp: quantity 5 over draws priced 10 and 12
            // gives 110.
            if (!ActivityAdvanceDraw.getAdvanceDrTimeList().isEmpty()) {
                String advStr = ActivityAdvanceDraw.getAdvanceLotList();

                String[] advanceDraws = advStr.split(",");
                for (int i = 0; i < advanceDraws.length; i++) {
                    unitPrice = unitPrice + (totalQuantity * Double.parseDouble(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(advanceDraws[i].toString()).get("mrp")));
                }

            } else {
                unitPrice = unitPrice + (totalQuantity * ltryDRAmt);
            }


            priceSum = Double.parseDouble(tv_total_mrp.getText().toString()) - unitPrice;

        } catch (Exception e) {

            priceSum = 0;

        }

        filledNumberAmt = priceSum;
    }

    /**
     * Continuing the example, after the row with quantity 3 is removed, the list prices at 2 x 10
     * = 20, and adding the carried 20 gives 40.00. It is written with two decimals in the English
     * locale, so the next Double.parseDouble can read it back.
     */
    private void updateTotalRs() {
        double unitPrice = 0;

        try {
            double ltryDRAmt = Double.parseDouble(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("mrp"));
            Iterator iterator = mList.iterator();
            int totalQuantity = 0;
            while (iterator.hasNext()) {

                ThunderListModel bean = (ThunderListModel) iterator.next();
                totalQuantity += bean.getQty();
            }
            if (!ActivityAdvanceDraw.getAdvanceDrTimeList().isEmpty()) {
                String advStr = ActivityAdvanceDraw.getAdvanceLotList();

                String[] advanceDraws = advStr.split(",");
                for (int i = 0; i < advanceDraws.length; i++) {
                    unitPrice = unitPrice + (totalQuantity * Double.parseDouble(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(advanceDraws[i].toString()).get("mrp")));
                }
            } else {
                unitPrice = unitPrice + (totalQuantity * ltryDRAmt);
            }

            // A zero or negative carried amount is left out.
            if (filledNumberAmt > 0) {
                unitPrice = unitPrice + filledNumberAmt;
            }
            tv_nums_count.setText(String.valueOf(totalQuantity));
            tv_total_mrp.setText(String.format(Locale.ENGLISH, "%.2f", unitPrice));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }


    }
}
