/*
 * Lets the user enter quantities for ten number blocks of one range row and returns them to the
 * calling activity. The intent supplies the row, the starting quantities, the selection type and
 * the draw date and time. One TextWatcher per field recomputes the total quantity and amount after
 * every edit. The All, Even and Odd tabs set sel_type, which changes the multiplier, then clear
 * the fields and recolour the tabs. Submit returns the field texts, the total quantity and the
 * type with RESULT_OK.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Fragment.Fgmt_NumberMain;
import com.welveza.skill.snd.Fragment.Fgmt_NumberMainOnline;

import java.util.Locale;

public class ActivityNumFillNormal extends Activity implements View.OnClickListener {
    private Activity activity;
    private Button btn_submit, btn_clear;
    private TextView tv_totalQty, tv_totalRs, tv_All, tv_Even, tv_Odd, tv_seriesBlock,tv_lotDrawDate,tv_lotDrawTime;
    /**
     * row comes from the intent and goes into every block label. resID holds only the lookups made
     * in getControlIds.
     */
    private int row, resID;
    private String pkg,pkManager;
    /**
     * Index i matches the views fill_qty(i+1) and tvRange(i+1).
     */
    private EditText[] et_Qty = new EditText[10];
    /**
     * 0 for All, 1 for Even, 2 for Odd. Any other value from the intent leaves all tabs
     * unhighlighted but still multiplies by 5.
     */
    private int sel_type = 0;
    private final String Tag = "FillRange";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fill_range);
        activity = ActivityNumFillNormal.this;
        pkg = getPackageName();
        pkManager = activity.getPackageName();
        // Must run before the listeners and the restore loop below: it finds every view and
        // attaches the watchers that the restore triggers.
        getControlIds();
        tv_seriesBlock.setVisibility(View.GONE);
        btn_submit.setOnClickListener(this);
        btn_clear.setOnClickListener(this);
        tv_All.setOnClickListener(this);
        tv_Even.setOnClickListener(this);
        tv_Odd.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        row = bundle.getInt("range");
        String[] locQty = bundle.getStringArray("qtyArr");
        // sel_type is read before the quantities are restored, so the watchers already use the
        // right multiplier.
        sel_type = bundle.getInt("type");

        String drawDate = bundle.getString("lotDrawDate");
        tv_lotDrawDate = (TextView) activity.findViewById(R.id.filllkyplus_drawdate);
        tv_lotDrawDate.setText(drawDate);

        String drawTime = bundle.getString("lotDrawTime");
        tv_lotDrawTime = (TextView) activity.findViewById(R.id.filllkyplus_drawtime);
        tv_lotDrawTime.setText(drawTime);

        // Each label is built from CommanVar.numrange, row and the block index i-1, with one end
        // closing in 0 and the other in 9.
        for (int i = 1; i < 11; i++) {
            int resName = activity.getResources().getIdentifier("tvRange" + i, "id", pkg);
            TextView textView = (TextView) activity.findViewById(resName);
            textView.setText(CommanVar.numrange + row + (i - 1) + "0" + "-" + CommanVar.numrange + row + (i - 1) + "9");
        }
        // qtyArr must hold at least ten entries. Each setText fires that field's watcher, so the
        // shown totals match the restored quantities.
        for (int i = 0; i < 10; i++) {
            et_Qty[i].setText(locQty[i]);
        }
        changeType();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by looking up their ids by name in this package, checked in the order
        // submit, clear, all, even, odd.
        int resID = activity.getResources().getIdentifier("btn_submit", "id", pkManager);
        if (v.getId() == resID) {
            String[] range = new String[10];
            for (int i = 0; i < 10; i++) range[i] = et_Qty[i].getText().toString();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The caller receives the raw field texts, the computed total quantity text and the
            // selected type under pos.
            bundle.putStringArray("RangeValArr", range);
            bundle.putString("qty", tv_totalQty.getText().toString());
            bundle.putInt("pos", sel_type);
            intent.putExtras(bundle);
            // The result is set before finish so the caller receives it.
            setResult(RESULT_OK,intent);
            finish();
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else if (v.getId() == activity.getResources().getIdentifier("btn_clear", "id", pkManager)) {
            resetText();
        } else if (v.getId() == activity.getResources().getIdentifier("tv_all", "id", pkManager)) {
            // sel_type changes before resetText, so the watchers fired by clearing use the new
            // multiplier. The totals end at 0 once all ten fields are empty.
            sel_type = 0;
            resetText();
            selectAll();
        } else if (v.getId() == activity.getResources().getIdentifier("tv_even", "id", pkManager)) {
            sel_type = 1;
            resetText();
            selectEven();
        } else if (v.getId() == activity.getResources().getIdentifier("tv_odd", "id", pkManager)) {
            sel_type = 2;
            resetText();
            selectOdd();
        }
    }

    /**
     * Highlights the chosen tab in orange and the other two in blue. selectEven and selectOdd do
     * the same for their own tabs.
     */
    private void selectAll() {
        tv_All.setBackgroundResource(R.drawable.dark_orange_gradient);
        tv_Even.setBackgroundResource(R.drawable.dark_blue_gradient);
        tv_Odd.setBackgroundResource(R.drawable.dark_blue_gradient);
    }

    private void selectEven() {
        tv_All.setBackgroundResource(R.drawable.dark_blue_gradient);
        tv_Even.setBackgroundResource(R.drawable.dark_orange_gradient);
        tv_Odd.setBackgroundResource(R.drawable.dark_blue_gradient);
    }

    private void selectOdd() {
        tv_All.setBackgroundResource(R.drawable.dark_blue_gradient);
        tv_Even.setBackgroundResource(R.drawable.dark_blue_gradient);
        tv_Odd.setBackgroundResource(R.drawable.dark_orange_gradient);
    }

    private void resetText() {
        for (int i = 0; i < 10; i++) et_Qty[i].setText("");
    }

    /**
     * Applies the highlight for the sel_type received from the intent.
     */
    private void changeType() {
        if (sel_type == 0)
            selectAll();
        else if (sel_type == 1)
            selectEven();
        else if (sel_type == 2)
            selectOdd();
    }

    private void getControlIds() {
        btn_submit = (Button) activity.findViewById(R.id.btn_submit);
        btn_clear = (Button) activity.findViewById(R.id.btn_clear);
        tv_totalQty = (TextView) activity.findViewById(R.id.tv_totalqty);
        tv_totalRs = (TextView) activity.findViewById(R.id.tv_totalRs);
        tv_All = (TextView) activity.findViewById(R.id.tv_all);
        tv_Even = (TextView) activity.findViewById(R.id.tv_even);
        tv_Odd = (TextView) activity.findViewById(R.id.tv_odd);
        tv_seriesBlock = (TextView) activity.findViewById(R.id.tv_seriesBlock);
        for (int i = 1; i < 11; i++) {
            resID = getResources().getIdentifier("fill_qty" + i, "id", pkg);
            et_Qty[i - 1] = (EditText) activity.findViewById(resID);
            et_Qty[i - 1].addTextChangedListener(new textChangeListner());
        }
    }

    /**
     * Shared logic for all ten fields: each change recomputes the totals from every field, not
     * just the edited one.
     */
    private class textChangeListner implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Under All each unit counts as 10, under Even or Odd as 5.
            int mul = 10;
            int qty = 0;
            if(sel_type !=0){
                mul = 5;
            }

            // Empty fields are skipped. Example: fields holding 2 and 3 give qty 5, so totalqty is
            // 50 under All or 25 under Even.
            for (int i = 0; i < 10; i++) {
                if(!et_Qty[i].getText().toString().equals("") || !et_Qty[i].getText().toString().isEmpty()){
                    qty += Integer.parseInt(et_Qty[i].getText().toString());
                }
            }

            int totalqty = (qty*mul);




            tv_totalQty.setText(String.valueOf(totalqty));
            double boxPrice =0;
            // Game 58 is priced by draw time. The draw time at the selected index comes from
            // Fgmt_NumberMain for operators and from Fgmt_NumberMainOnline otherwise; converted by
            // time24hour, it is the key into mapMrpNumber. Any other game uses the mrp entry of
            // the current lottery code.
            if(CommanVar.activegame == 58){
                String mrpDrawTime = CommanVar.isoperator?DateTimeFormat.time24hour(CommanVar.numDrawTimeList.get(String.valueOf(CommanVar.activegame)).get(Fgmt_NumberMain.selectedDrawtimeindex)):DateTimeFormat.time24hour(CommanVar.numDrawTimeList.get(String.valueOf(CommanVar.activegame)).get(Fgmt_NumberMainOnline.selectedDrawtimeindex));
                boxPrice = Double.parseDouble(CommanVar.mapMrpNumber.get(String.valueOf(CommanVar.activegame)).get(mrpDrawTime));
            }else {
                boxPrice = Double.parseDouble(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("mrp").toString());
            }

            // Example: totalqty 50 at a box price of 2.0 gives 100.0, shown as 100.00.
            // Locale.ENGLISH keeps the decimal separator a dot.
            double amount = totalqty * boxPrice;
            tv_totalRs.setText(String.format(Locale.ENGLISH, "%.2f", amount));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * These lifecycle overrides only log each event under the FillRange tag.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        Log.d(Tag, "In the onRestart() event ");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(Tag, "In the onStart() event ");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(Tag, "In the onResume() event ");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(Tag, "In the onPause() event ");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(Tag, "In the onStop() event ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(Tag, "In the onDestroy() event");
    }
}
