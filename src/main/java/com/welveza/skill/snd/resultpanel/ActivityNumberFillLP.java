/*
 * Shows a 10-by-10 grid of quantity fields, one for each two-digit ending 00 to 99. It fills the
 * grid from saved values or from row and column entry fields, keeps a running total quantity and
 * amount, and returns all 100 values on submit. onCreate binds views by building resource names,
 * restores the caller's values, wires the listeners and starts a countdown to the draw time that
 * closes the screen when it reaches zero. When the family-pack box is checked, focusing a cell
 * computes eight related numbers into the shared arr/index fields and highlights their cells. The
 * text watcher of the family's first cell then copies its text into the other seven. The
 * All/Even/Odd choice sets sel_type, which decides which columns a row entry fills and which cells
 * are enabled.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class ActivityNumberFillLP extends Activity implements View.OnClickListener, View.OnFocusChangeListener {
    private Activity activity;
    private EditText[] et_purpleRow;
    private EditText et_lastselect;
    private EditText[] et_purpleCol;
    private EditText[][] et_qty;
    private TextView[][] tv_range;
    private Button btn_submit;
    private Button btn_clear;
    private TextView tvTotalQty;
    private TextView tv_all;
    private TextView tv_even;
    private TextView tv_odd;
    private CheckBox chk_FP;
    private TextView tv_seriesBlock, tv_totalAmt;
    /**
     * Resource id of the first cell of the current family. While the family-pack box is checked,
     * only this cell's watcher propagates text and recomputes totals.
     */
    int selected_resID = 0;
    private String pkg;
    /**
     * Milliseconds until the draw time, always moved forward into the next 24 hours before the
     * countdown starts.
     */
    private long timeDiff;
    private CountDownTimer drawCountDown = null;
    private TextView mTvTimer, tv_lotDrawDate, tv_lotDrawTime;
    /**
     * Scratch resource id reused by the binding loops in onCreate.
     */
    private int resID;

    /**
     * Allocates the view arrays before onCreate fills them, so the index math in every listener
     * can assume ten rows and ten columns.
     */
    public ActivityNumberFillLP() {
        et_purpleRow = new EditText[10];
        et_purpleCol = new EditText[10];
        et_qty = new EditText[10][10];
        tv_range = new TextView[10][10];
    }

    /**
     * 0 means all columns are active, 1 means even column indexes (0, 2, 4, 6, 8), and 2 means odd
     * ones. RowTextChangeListner reads it to pick which cells a row value fills.
     */
    private int sel_type = 0;
    /**
     * Number of valid entries in arr. It stays 0 until generateFPArray first runs and is 8 after
     * every run, so the highlight and restore loops do nothing before the first family is built.
     */
    int index = 0;
    /**
     * The eight numbers (0 to 99) of the current family, with arr[0] being the focused cell's own
     * number. The preset values are the family of 00 and are only read before any family has been
     * generated.
     */
    int[] arr = new int[8];
    /**
     * Maps each digit d to (d + 5) mod 10. For example, 3 maps to 8 and 7 maps to 2.
     * generateFPArray uses it to derive family members digit by digit.
     */
    private HashMap<String, String> convert_table;

    {
        arr[0] = 0;
        arr[1] = 5;
        arr[2] = 50;
        arr[3] = 55;
        arr[4] = 0;
        arr[5] = 50;
        arr[6] = 5;
        arr[7] = 55;

        convert_table = new HashMap<>();
        convert_table.put("0", "5");
        convert_table.put("1", "6");
        convert_table.put("2", "7");
        convert_table.put("3", "8");
        convert_table.put("4", "9");
        convert_table.put("5", "0");
        convert_table.put("6", "1");
        convert_table.put("7", "2");
        convert_table.put("8", "3");
        convert_table.put("9", "4");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fillkyplus);
        activity = this;
        pkg = getPackageName();

        // Must run first, because every later step and listener reads the views it looks up.
        getControlIds();
        tv_seriesBlock.setVisibility(View.GONE);

        Bundle gotBasket = getIntent().getExtras();
        // The range digit is glued into each cell label below and into nothing else.
        int range = gotBasket.getInt("range");
        // Draw Date
        String lotDrawDate = gotBasket.getString("lotDrawDate");

        tv_lotDrawDate = (TextView) activity.findViewById(R.id.filllkyplus_drawdate);
        tv_lotDrawDate.setText(lotDrawDate);

        // Draw Time
        String lotDrawTime = gotBasket.getString("lotDrawTime");
        tv_lotDrawTime = (TextView) activity.findViewById(R.id.filllkyplus_drawtime);
        tv_lotDrawTime.setText(lotDrawTime);
        final String[] qtyValueArr = gotBasket.getStringArray("qtyValueArr");

        // KeyPad Display
        for (int i = 1; i < 11; i++) {
            for (int j = 0; j < 10; j++) {
                // The cell id is formed as tv_number followed by i and j, so i = 10 and j = 3 give
                // "tv_number103". Each label is the string concatenation numrange + range + (i-1)
                // + j; for range 3, i = 2 and j = 5 the label ends in "315".
                resID = activity.getResources().getIdentifier("tv_number" + i + j, "id", pkg);
                tv_range[i - 1][j] = (TextView) activity.findViewById(resID);

                tv_range[i - 1][j].setText(CommanVar.numrange + (range) + (i - 1) + (j));
            }
        }

        // bind quantity fields
        for (int i = 1; i < 11; i++) {
            for (int j = 0; j < 10; j++) {

                // Ids etNlprow{i}{j} map to et_qty[i-1][j]. Each cell gets its own watcher keyed
                // by its resource id, which is the id that selected_resID is compared against.
                resID = activity.getResources().getIdentifier("etNlprow" + i + j, "id", pkg);
                et_qty[i - 1][j] = (EditText) activity.findViewById(resID);
                et_qty[i - 1][j].addTextChangedListener(new QtyTextChangeListner(resID));
                et_qty[i - 1][j].setOnFocusChangeListener(this);

            }
        }


        for (int i = 1; i < 11; i++) {
            resID = getResources().getIdentifier("etNlpRow" + i, "id", pkg);
            et_purpleRow[i - 1] = (EditText) activity.findViewById(resID);
            // Row entry i-1 fills quantity row i-1 through RowTextChangeListner.
            et_purpleRow[i - 1].addTextChangedListener(new RowTextChangeListner(resID, i - 1));
        }


        for (int i = 1; i < 11; i++) {
            resID = getResources().getIdentifier("etNlpCol" + i, "id", pkg);
            et_purpleCol[i - 1] = (EditText) activity.findViewById(resID);
            // Column entry i-1 fills quantity column i-1 through ColTextChangeListner.
            et_purpleCol[i - 1].addTextChangedListener(new ColTextChangeListner(resID, i - 1));
        }

        // Restores the caller's values in row-major order, the same order onClick uses to return
        // them. qtyValueArr must therefore hold at least 100 non-null strings. This step comes
        // after the watchers are attached, so each restored value updates the totals, and empty
        // entries are skipped.
        int count = 0;
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 10; j++) {
                if (!qtyValueArr[count].equals(""))
                    et_qty[i][j].setText(qtyValueArr[count]);

                count++;
            }
        }


        // Checking the box disables the row and column entry fields and the All/Even/Odd
        // selectors, clears the grid and builds the family of the cell etNlprow10 (number 00).
        // Unchecking re-enables them and redraws the current family's cells with the plain
        // outline.
        chk_FP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (int i = 1; i < 11; i++) {
                    int resId = getResources().getIdentifier("etNlpRow" + i, "id", pkg);
                    EditText editText = (EditText) activity.findViewById(resId);
                    if (isChecked == true) {
                        editText.setEnabled(false);
                    } else {
                        editText.setEnabled(true);
                    }
                    resId = getResources().getIdentifier("etNlpCol" + i, "id", pkg);
                    editText = (EditText) activity.findViewById(resId);
                    if (isChecked == true) {
                        editText.setEnabled(false);
                    } else {
                        editText.setEnabled(true);
                    }

                }
                // Uses index, so this loop only runs over a family that generateFPArray has
                // already built.
                if (isChecked == false) {
                    tv_all.setEnabled(true);
                    tv_even.setEnabled(true);
                    tv_odd.setEnabled(true);

                    // restore the outline of the last highlighted family
                    for (int i = 0; i < index; i++) {
                        int resId = getResources().getIdentifier("etNlprow" + (arr[i] + 10), "id",
                                pkg);
                        et_lastselect = (EditText) activity.findViewById(resId);
                        et_lastselect.setBackgroundResource(R.drawable.drawable_red_outline_round);
                        if (CommanVar.debugFlag) {
                            System.out.println(
                                    "Edit Text List etNlprow" + (arr[i]));
                        }
                    }


                }
                if (isChecked == true) {
                    // resetText runs before the family is built, so the cleared fields do not get
                    // copied into the new family.
                    resetText();
                    tv_all.setEnabled(false);
                    tv_even.setEnabled(false);
                    tv_odd.setEnabled(false);

                    // Taking focus away and back on etNlprow10 runs onFocusChange, and the
                    // explicit generateFPArray call builds the 00 family even if the field did not
                    // actually gain focus.
                    int resId = getResources().getIdentifier("etNlprow10", "id", pkg);
                    et_lastselect = (EditText) activity.findViewById(resId);
                    et_lastselect.clearFocus();
                    et_lastselect.requestFocus();
                    generateFPArray(et_lastselect, et_lastselect.isFocused());

                }

            }
        });


        // countdown until the draw time
        timeDiff = getTimeDiff(DateTimeFormat.time24hour(lotDrawTime));
        if (timeDiff < 0) {
            timeDiff = timeDiff + DateUtils.DAY_IN_MILLIS;
        }
        if (drawCountDown != null) {
            drawCountDown.cancel();
        }
        // Ticks once per second. onFinish closes the activity without setting a result.
        drawCountDown = new getTimer(timeDiff, 1000);
        drawCountDown.start();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so that onTick does not write to views after the activity is gone.
        if (drawCountDown != null) {
            drawCountDown.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btnSubmit) {
            int i, j;
            // The 100 cell texts go into the array row-major, so et_qty[i][j] lands at index
            // i*10+j. This matches the order onCreate restores from.
            String[] array = new String[100];
            int k = 0;
            for (i = 0; i < 10; i++) {
                for (j = 0; j < 10; j++) {
                    array[k++] = et_qty[i][j].getText().toString();
                }
            }
            Intent returnIntent = new Intent();
            Bundle ret = new Bundle();
            ret.putStringArray("SelectedQtyArr", array);
            // Returns the displayed total as text rather than recomputing it.
            ret.putString("qty", tvTotalQty.getText().toString());
            returnIntent.putExtras(ret);
            setResult(Activity.RESULT_OK, returnIntent);
            activity.finish();

        } else if (view.getId() == R.id.btnClear) {
            resetText();
        } else if (view.getId() == R.id.tv_all) {
            // All mode re-enables every column field and every cell and allows family-pack again.
            // resetText clears values entered under the previous mode.
            sel_type = 0;
            resetText();
            tv_all.setBackgroundResource(R.drawable.dark_orange_gradient);
            tv_even.setBackgroundResource(R.drawable.dark_blue_gradient);
            tv_odd.setBackgroundResource(R.drawable.dark_blue_gradient);

            chk_FP.setEnabled(true);
            for (int i = 0; i < 10; i++) {
                et_purpleCol[i].setEnabled(true);
            }

            for (int i = 0; i < 10; i++) {
                for (int j = 0; j < 10; j++) {
                    et_qty[i][j].setEnabled(true);

                }
            }

        } else if (view.getId() == R.id.tv_even) {
            // Even mode keeps only cells whose ending digit j is even (0, 2, 4, 6, 8) and the
            // matching column entries. It disables the family-pack box without unchecking it.
            sel_type = 1;
            resetText();
            tv_all.setBackgroundResource(R.drawable.dark_blue_gradient);
            tv_even.setBackgroundResource(R.drawable.dark_orange_gradient);
            tv_odd.setBackgroundResource(R.drawable.dark_blue_gradient);

            chk_FP.setEnabled(false);

            for (int i = 1; i < 10; i += 2) {
                et_purpleCol[i].setEnabled(false);
            }
            for (int i = 0; i < 10; i += 2) {
                et_purpleCol[i].setEnabled(true);
            }

            for (int i = 0; i < 10; i++) {
                for (int j = 1; j < 10; j += 2) {
                    et_qty[i][j].setEnabled(false);
                }
            }

            for (int i = 0; i < 10; i++) {
                for (int j = 0; j < 10; j += 2) {
                    et_qty[i][j].setEnabled(true);
                }
            }

        } else if (view.getId() == R.id.tv_odd) {
            // Odd mode keeps only cells whose ending digit j is odd and the matching column
            // entries. It also unchecks family-pack before disabling it.
            sel_type = 2;

            resetText();
            tv_all.setBackgroundResource(R.drawable.dark_blue_gradient);
            tv_even.setBackgroundResource(R.drawable.dark_blue_gradient);
            tv_odd.setBackgroundResource(R.drawable.dark_orange_gradient);
            chk_FP.setChecked(false);
            chk_FP.setEnabled(false);

            for (int i = 0; i < 10; i += 2) {
                et_purpleCol[i].setEnabled(false);
            }
            for (int i = 1; i < 10; i += 2) {
                et_purpleCol[i].setEnabled(true);
            }


            for (int i = 0; i < 10; i++) {
                for (int j = 0; j < 10; j += 2) {
                    et_qty[i][j].setEnabled(false);
                }
            }


            for (int i = 0; i < 10; i++) {
                for (int j = 1; j < 10; j += 2) {
                    et_qty[i][j].setEnabled(true);
                }
            }
        }
    }

    /**
     * Clearing each row and column entry also fires their watchers, which write empty text into
     * the cells. Every cell is then cleared directly, so the totals end at 0.
     */
    public void resetText() {
        try {

            for (int i = 0; i < 10; i++) {
                et_purpleRow[i].setText("");
                et_purpleCol[i].setText("");
                for (int j = 0; j < 10; j++) {

                    et_qty[i][j].setText("");

                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }


    }

    /**
     * Looks up the fixed controls and routes the button and mode-selector clicks to onClick. The
     * grid, row and column fields are bound in onCreate.
     */
    private void getControlIds() {
        btn_submit = (Button) activity.findViewById(R.id.btnSubmit);
        btn_clear = (Button) activity.findViewById(R.id.btnClear);
        tvTotalQty = (TextView) activity.findViewById(R.id.tvTotalQty);
        tv_all = (TextView) activity.findViewById(R.id.tv_all);
        tv_even = (TextView) activity.findViewById(R.id.tv_even);
        tv_odd = (TextView) activity.findViewById(R.id.tv_odd);
        chk_FP = (CheckBox) activity.findViewById(R.id.chbox_familypack);
        tv_seriesBlock = (TextView) activity.findViewById(R.id.tv_seriesBlock);
        tv_totalAmt = (TextView) findViewById(R.id.tv_totalAmt);
        mTvTimer = (TextView) findViewById(R.id.tv_remaining_time);

        btn_submit.setOnClickListener(this);
        btn_clear.setOnClickListener(this);
        tv_all.setOnClickListener(this);
        tv_even.setOnClickListener(this);
        tv_odd.setOnClickListener(this);
    }

    /**
     * Shared by all 100 cells. While family-pack is checked, losing focus redraws the old family's
     * cells with the plain outline, and gaining focus builds and highlights the new family. The
     * loss step must see arr before generateFPArray overwrites it.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        EditText currentEditText = (EditText) view;

        //clear selection
        if (hasFocus == false && chk_FP.isChecked()) {

            // fieldNo is only used in the debug print. The loop below walks every family member.
            int fieldNo = arr[0] + 10;
            if (CommanVar.debugFlag) {
                System.out.println("Edit Text Multiple Deselected " + fieldNo);
            }

            for (int i = 0; i < index; i++) {
                int rID = getResources().getIdentifier("etNlprow" + (arr[i] + 10), "id",
                        pkg);
                EditText editText = (EditText) activity.findViewById(rID);
                editText.setBackgroundResource(
                        R.drawable.drawable_red_outline_round);


                if (CommanVar.debugFlag) {
                    System.out.println(
                            "Edit Text Deselect " + (arr[i] + 10));
                }
            }

        }
        int x = 0;

        // build and highlight the family pack of the focused field
        generateFPArray(currentEditText, hasFocus);
        // move the cursor to the end of the family's first field
        if (hasFocus == true && chk_FP.isChecked()) {
            System.out.println("hasFocus" + hasFocus);
            // arr[0] is the focused cell's own number, so selected_resID becomes the id of the
            // cell being edited. Only that cell's watcher will then propagate text.
            int fieldNo = arr[0] + 10;
            selected_resID = getResources().getIdentifier("etNlprow" + fieldNo, "id", pkg);
            et_lastselect = (EditText) activity.findViewById(selected_resID);

            // Places the cursor after the existing text so typing appends to it.
            x = et_lastselect.getText().toString().length();
            et_lastselect.setSelection(x);

            if (CommanVar.debugFlag) {
                System.out.println("Edit Text Multiple Selected " + (fieldNo));
            }

        }
    }

    /**
     * Builds the family for the focused cell only when hasFocus is true and the cell's tag, parsed
     * as an integer, equals a group index col (1 to 10). It then finds which field
     * etNlprow{col}{rw} in that group is focused and fills arr with eight numbers. It also
     * highlights them if family-pack is checked, and it returns after the first matching group.
     */
    private void generateFPArray(EditText currentEditText, boolean hasFocus) {
        int fullNumber = 0;
        int twoDigits = 0;


        int resID = 0;

        //get selected textview data
        for (int col = 1; col < 11; col++) {
            if ((hasFocus == true)) {

                // Every loop pass parses the tag again; a tag that does not parse as an integer
                // makes parseInt throw a NumberFormatException.
                if (Integer.parseInt(currentEditText.getTag().toString()) == col) {

                    if (CommanVar.debugFlag)
                        System.out.println("Row List" + (col));
                    for (int rw = 0; rw < 10; rw++) {
                        resID = getResources().getIdentifier("etNlprow" + col + rw,
                                "id", pkg);
                        EditText editText = (EditText) activity.findViewById(resID);
                        if (editText.isFocused()) {
                            String s = Integer.toString(col) + Integer.toString(rw);
                            System.out.println("value s= " + s);
                            // Field etNlprow{col}{rw} stands for number (col-1)*10+rw, because
                            // gluing the digits and subtracting 10 gives that: col 1, rw 3 gives
                            // "13", so 3; col 10, rw 3 gives "103", so 93. If no field in the
                            // group is focused, fullNumber stays 0 and the family of 00 is built.
                            int value = Integer.parseInt(s) - 10;
                            System.out.println("value num1= " + value);
                            String resId_tag = (value < 9) ? CommanVar.numrange + "00" + String.valueOf(value)
                                    : CommanVar.numrange + "0" + String.valueOf(value);

                               fullNumber = Integer.parseInt(resId_tag);

                            if (CommanVar.debugFlag) {
                                System.out.println("Text View Data" + (fullNumber));
                            }
                            break;
                        }


                    }

                    System.out.println("Number1=" + fullNumber);
                    // Both tag branches end in the two digits of value ("00"+"7" ends in "07",
                    // "0"+"9" in "09", "0"+"42" in "42"), so twoDigits equals value whenever the
                    // tag parses.
                    twoDigits = fullNumber % 100;
                    // Resets the shared count, so arr is always rebuilt from position 0 and index
                    // ends at 8.
                    index = 0;
                    int tens = twoDigits / 10;
                    int ones = twoDigits % 10;

                    System.out.println("Number2=" + twoDigits);

                    // Worked example for 12: arr[0] = 12. arr[1] keeps the tens and maps the ones
                    // (2 to 7), giving 17.
                    arr[index++] = twoDigits;

                    int num = tens * 10 + Integer.parseInt(convert_table.get(String.valueOf(ones)));
                    arr[index++] = num;

                    //convert with  convertion table
                    for (int i = 0; i < 2; i++) {
                        tens = arr[i] / 10;
                        ones = arr[i] % 10;
                        int mappedTens = Integer.parseInt(convert_table.get(String.valueOf(tens))) * 10;
                        int mappedOnes = Integer.parseInt(convert_table.get(String.valueOf(ones)));

                        arr[index++] = mappedTens + mappedOnes;

                    }


                    //interchange
                    for (int i = 0; i < 2; i++) {
                        tens = arr[i] / 10;
                        ones = arr[i] % 10;
                        arr[index++] = ones * 10 + tens;

                    }

                    //convert with  convertion table
                    for (int i = 4; i < 6; i++) {
                        tens = arr[i] / 10;
                        ones = arr[i] % 10;
                        int mappedTens = Integer.parseInt(convert_table.get(String.valueOf(tens))) * 10;
                        int mappedOnes = Integer.parseInt(convert_table.get(String.valueOf(ones)));

                        arr[index++] = mappedTens + mappedOnes;

                    }

                    if (chk_FP.isChecked()) {
                        for (int i = 0; i < index; i++) {
                            // Adding 10 turns a number back into its cell id. For example, 62
                            // gives 72, which is etNlprow72 (group 7, rw 2), and 5 gives 15, which
                            // is etNlprow15.
                            int fieldNo = arr[i] + 10;
                            resID = getResources().getIdentifier("etNlprow" + fieldNo, "id",
                                    pkg);

                            et_lastselect = (EditText) activity.findViewById(resID);
                            et_lastselect.setBackgroundResource(R.drawable.edittext_focus);


                            if (CommanVar.debugFlag) {
                                System.out.println(
                                        "Edit Text List genrate array etNlprow" + fieldNo);
                            }
                        }
                    }

                    return;
                }
            }
        }
    }

    /**
     * Watches one quantity cell. It optionally copies the text to the rest of the family, then
     * recomputes the total quantity and amount over all 100 cells.
     */
    private class QtyTextChangeListner implements TextWatcher {
        int id;

        public QtyTextChangeListner(int pID) {
            id = pID;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // With family-pack on, every cell except the family's first ignores changes. This
            // stops the copies made below from triggering more copies or repeated totals.
            if ((chk_FP.isChecked()) && (id != selected_resID))
                return;

            EditText tmpET = (EditText) activity.findViewById(id);
            String selectednumber = tmpET.getText().toString();

            if (chk_FP.isChecked()) {
                // Starts at 1 because arr[0] is the selected cell itself. The id check also skips
                // repeats of the selected number, such as arr[4] in the 00 family.
                for (int i = 1; i < 8; i++) {
                    int fieldNo = arr[i] + 10;
                    int res_ID = getResources().getIdentifier("etNlprow" + fieldNo, "id",
                            pkg);
                    EditText editText = (EditText) activity.findViewById(res_ID);
                    if (res_ID != selected_resID) {
                        editText.setText(selectednumber);
                        if (CommanVar.debugFlag) {
                            System.out.println("Edit Text Insert etNlprow" + fieldNo);
                        }
                    }
                }

            }
            // Runs only after all the copies above have finished, because setText notifies
            // watchers synchronously. The total therefore includes the copied values.
            int total = 0;
            try {
                for (int i = 0; i < 10; i++) {
                    for (int j = 0; j < 10; j++) {

                        String editTextValue = et_qty[i][j].getText().toString();

                        // Empty cells are skipped. A non-numeric cell throws and is caught below,
                        // which leaves the previous totals on screen.
                        if (!editTextValue.isEmpty() || !editTextValue.equals("")) {
                            int c = Integer.parseInt(et_qty[i][j].getText().toString());
                            total = total + c;
                        }
                    }
                }
                final String s = String.valueOf(total);

                Double mrp = 0.0;
                try {
                    // The unit price comes from the active game and lottery entries in CommanVar.
                    // A price text that does not parse counts as 0.0.
                    mrp = Double.parseDouble(CommanVar.masterGameHashMap.
                            get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("mrp").toString());
                } catch (NumberFormatException nfe) {
                    mrp = 0.0;
                }


                Double totalAmt = 0.0;
                // For example, a total of 12 with a price of 10.0 gives 120.0, shown as "120.00".
                // Locale.US keeps a dot as the decimal separator.
                totalAmt = mrp * total;

                Double grandTotalAmt = 0.0;

                tvTotalQty.setText(s);
                tv_totalAmt.setText(String.format(Locale.US,"%.2f", totalAmt));

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }


        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
    }


    // Fills the quantities of a row from its row value plus each column value.
    private class RowTextChangeListner implements TextWatcher {
        /**
         * Resource id of this row entry field, used to reread its text.
         */
        int id;
        /**
         * Index into et_purpleRow and the first index of et_qty.
         */
        int row;

        public RowTextChangeListner(int pID, int row) {
            id = pID;
            this.row = row;
        }

        @Override
        public void afterTextChanged(Editable editable) {

            EditText tmpET = (EditText) activity.findViewById(id);
            String rowText = tmpET.getText().toString();

            // A non-numeric row or column value throws and the catch below stops the rest of the
            // row, so later cells keep their old values.
            try {
                if (sel_type == 0) {
                    for (int col = 0; col < 10; col++) {
                        int total = 0;

                        // If either value is empty, the cell gets the row text as it stands.
                        // Otherwise it gets the numeric sum. For example, row "5" with column "2"
                        // gives 7, and row "5" with an empty column gives "5".
                        if (et_purpleCol[col].getText().toString().isEmpty() ||
                                et_purpleRow[row].getText().toString().isEmpty())
                            total = 0;
                        else
                            total = Integer.parseInt(et_purpleCol[col].getText().toString()) +
                                    Integer.parseInt(et_purpleRow[row].getText().toString());

                        // A sum of 0 (both values "0") falls back to the row text, which is "0".
                        if (total == 0) {
                            et_qty[row][col].setText(rowText);
                        } else {
                            et_qty[row][col].setText(String.valueOf(total));
                        }
                    }
                } else if (sel_type == 1) {
                    // Even mode fills columns 0, 2, 4, 6 and 8 only. The disabled odd cells are
                    // not written.
                    for (int col = 0; col < 10; col = col + 2) {
                        int total = 0;
                        if (et_purpleCol[col].getText().toString().isEmpty() ||
                                et_purpleRow[row].getText().toString().isEmpty())
                            total = 0;
                        else
                            total = Integer.parseInt(et_purpleCol[col].getText().toString()) +
                                    Integer.parseInt(et_purpleRow[row].getText().toString());

                        if (total == 0) {
                            et_qty[row][col].setText(rowText);
                        } else {
                            et_qty[row][col].setText(String.valueOf(total));
                        }
                    }
                } else if (sel_type == 2) {
                    // Odd mode fills columns 1, 3, 5, 7 and 9 only.
                    for (int col = 1; col < 10; col = col + 2) {
                        int total = 0;
                        if (et_purpleCol[col].getText().toString().isEmpty() ||
                                et_purpleRow[row].getText().toString().isEmpty())
                            total = 0;
                        else
                            total = Integer.parseInt(et_purpleCol[col].getText().toString()) +
                                    Integer.parseInt(et_purpleRow[row].getText().toString());

                        if (total == 0) {
                            et_qty[row][col].setText(rowText);
                        } else {
                            et_qty[row][col].setText(String.valueOf(total));
                        }
                    }
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
    }

    // Fills the quantities of a column from its column value plus each row value.
    private class ColTextChangeListner implements TextWatcher {
        /**
         * Resource id of this column entry field, used to reread its text.
         */
        int id;
        /**
         * Index into et_purpleCol and the second index of et_qty.
         */
        int col;

        public ColTextChangeListner(int pID, int col) {
            id = pID;
            this.col = col;
        }

        @Override
        public void afterTextChanged(Editable editable) {

            EditText tmpET = (EditText) activity.findViewById(id);
            String colText = tmpET.getText().toString();

            // Each cell's parse is caught on its own, so a bad row value only puts the column's
            // own text in that cell; sel_type is not checked.
            for (int r = 0; r < 10; r++) {
                int total = 0;
                try {
                    if (et_purpleCol[col].getText().toString().isEmpty() ||
                            et_purpleRow[r].getText().toString().isEmpty())
                        total = 0;
                    else
                        total = Integer.parseInt(et_purpleCol[col].getText().toString()) +
                                Integer.parseInt(et_purpleRow[r].getText().toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    total = 0;
                }

                // As in the row listener, an empty side or a sum of 0 writes the column's own
                // text. For example, column "4" with row "3" gives 7.
                if (total == 0) {
                    et_qty[r][col].setText(colText);
                } else {
                    et_qty[r][col].setText(String.valueOf(total));
                }
            }

        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
    }


    // inner class for timer
    private class getTimer extends CountDownTimer {

        /**
         * The hour, minute and second fields are recomputed on each tick.
         */
        int hour = 0;
        int min = 0;
        int sec = 0;

        String minStr = null;
        String secStr = null;
        String houStr = null;

        public getTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The cast applies to millisUntilFinished before the division, which stays within int
            // range for any span under a day. For example, 3,725,000 ms gives 3725 s, which is 1
            // h, 2 min and 5 s, shown as "01:02:05".
            sec = ((int) millisUntilFinished / 1000);
            min = sec / 60;
            hour = min / 60;
            min %= 60;
            sec %= 60;
            if (hour < 10) {
                houStr = "0" + hour;
            } else {
                houStr = String.valueOf(hour);
            }
            if (min < 10) {
                minStr = "0" + min;
            } else {
                minStr = String.valueOf(min);
            }
            if (sec < 10) {
                secStr = "0" + sec;
            } else {
                secStr = String.valueOf(sec);
            }
            // The localized label from R.string.txt_time is placed before the zero-padded
            // HH:mm:ss.
            String strTimer = activity.getResources().getString(R.string.txt_time) + " " + houStr + ":" + minStr + ":" + secStr;
            mTvTimer.setText(strTimer);
        }

        @Override
        public void onFinish() {
            // Closes the screen without calling setResult, so the caller gets a cancelled result.
            finish();
        }
    }


    /**
     * Returns the milliseconds from now until today's occurrence of the given "H:m:s" time, both
     * taken in the GMT+5:30 zone. The result is negative if the time has already passed today.
     */
    private long getTimeDiff(String lDrawTime) {
        Date currentTime = null;
        Date lotDrawTime = null;
        // Expects exactly hours, minutes and seconds separated by colons.
        String[] parts = lDrawTime.split(":");
        try {
            int hours = Integer.parseInt(parts[0]);
            int minutes = Integer.parseInt(parts[1]);
            int seconds = Integer.parseInt(parts[2]);

            // The same Calendar first supplies the current instant and is then moved to the draw
            // time. The milliseconds of now carry over into the draw instant.
            final Calendar cd = Calendar.getInstance(TimeZone.getTimeZone("GMT+5:30"));
            currentTime = cd.getTime();

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));

            // Keeps today's date in GMT+5:30 and replaces only the time of day.
            cd.set(cd.get(Calendar.YEAR),
                    cd.get(Calendar.MONTH),
                    cd.get(Calendar.DAY_OF_MONTH),
                    hours, minutes, seconds);
            lotDrawTime = cd.getTime();

        } catch (NumberFormatException e) {
            // If a part is not a number, lotDrawTime stays null. The subtraction below then fails,
            // is caught, and 0 is returned, so the countdown ends at once.
            e.printStackTrace();
        }
        long timDiff = 0;
        try {
            timDiff = lotDrawTime.getTime() - currentTime.getTime();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return timDiff;
    }
}
