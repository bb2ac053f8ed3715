/*
 * Shows a checklist of the active game's remaining draw times for a given date and saves the picks
 * into shared comma-terminated strings. onCreate collects draw time to value pairs in a TreeMap
 * and adds one checkbox only for each time still after the device clock. It appends a "Select All"
 * box, and all boxes go into a 3-column grid inside the scroll view. A single listener factory
 * serves the boxes and buttons: Select All checks and locks every box, Clear unchecks and unlocks
 * them, and OK rebuilds CommanVar.lotListAdvDraw and CommanVar.drawTimeListAdvDraw before
 * finishing with result 222. The static getters and setters read and write those same two
 * CommanVar fields.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ActivityAdvanceDraw extends Activity {

    /**
     * The array is sized to every draw time, but only future ones get a box in the leading slots.
     * Trailing slots stay null, which is why every loop below checks for null.
     */
    private AppCompatCheckBox[] checkBox;

       private Button  btnClear, btnOk;
    private TextView tv_heading;
    private CheckBox checkBoxAll;
    private GridLayout gl;
    private RelativeLayout relativelayout;
    private LinearLayout linearLayout;
    /**
     * The TreeMap orders boxes by the key string. This matches clock order only for fixed-width
     * times, for example "09:00" sorting before "14:30".
     */
    private Map<String, String> tmpLtryTimeNumber = new TreeMap<>();

    public static String getAdvanceLotList() {
        return CommanVar.lotListAdvDraw;
    }

    public static void setAdvanceLotList(String value) {
        CommanVar.lotListAdvDraw = value;
    }

    public static String getAdvanceDrTimeList() {
        return CommanVar.drawTimeListAdvDraw;
    }

    public static void setAdvanceDrTimeList(String value) {
        CommanVar.drawTimeListAdvDraw = value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advance_draw);


        // The draw date from the caller is joined with each draw time at the time-difference check
        // below.
        String comingDate = getIntent().getStringExtra("DRAW_DATE");
        if (CommanVar.debugFlag)
            System.out.println("--" + CommanVar.lotListAdvDraw + "**lotlist**" + CommanVar.drawTimeListAdvDraw);
        if (CommanVar.debugFlag)
            System.out.println("--length--" + CommanVar.lotListAdvDraw.split(",").length);

        ScrollView scrl = (ScrollView) findViewById(R.id.scrlView);
        btnOk = (Button) findViewById(R.id.btn_ok);
        btnClear = (Button) findViewById(R.id.btn_cancel);
        tv_heading = (TextView) findViewById(R.id.tv_heading);

        relativelayout = new RelativeLayout(ActivityAdvanceDraw.this);
        relativelayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));


        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        linearLayout = new LinearLayout(ActivityAdvanceDraw.this);
        linearLayout.setLayoutParams(relativeParams);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);

        // creating a gridlayout to contain checkboxes
        gl = new GridLayout(ActivityAdvanceDraw.this);
        gl.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Boxes flow left to right into 3 columns.
        gl.setColumnCount(3);
        gl.setRowCount(9);

        if (CommanVar.activegame == 58) {

            tmpLtryTimeNumber.putAll(new TreeMap<>(CommanVar.mapLotcodeNumber.get(String.valueOf(CommanVar.activegame))));
        }

        else if (CommanVar.activegame == 50) {

            for (Map.Entry<String, HashMap<String, String>> entry : CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.entrySet()) {

                HashMap<String, String> mapLotIdDrwTime = entry.getValue();
                // A draw time already in the map is overwritten, so two entries sharing a time
                // produce one checkbox.
                tmpLtryTimeNumber.put(mapLotIdDrwTime.get("drawtime").toString(), entry.getKey().toString());
                System.out.println("1111. pair key " + tmpLtryTimeNumber);
            }
        }
        else {
            for (Map.Entry<String, HashMap<String, String>> entry : CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.entrySet()) {

                HashMap<String, String> mapLotIdDrwTime = entry.getValue();
                tmpLtryTimeNumber.put(mapLotIdDrwTime.get("drawtime").toString(), entry.getKey().toString());
                System.out.println("1111. pair key " + tmpLtryTimeNumber);
            }
        }
        checkBox = new AppCompatCheckBox[tmpLtryTimeNumber.size()];
        // dynamically get the length

        int j = 0;

        try {

            // Disabled boxes tint grey and enabled ones dark red. Boxes locked by Select All
            // therefore show grey.
            int states[][] = {{-android.R.attr.state_enabled}, {android.R.attr.state_enabled}};
            int colors[] = {Color.GRAY, ContextCompat.getColor(ActivityAdvanceDraw.this, R.color.colorDarkRed)};
            ColorStateList myList = new ColorStateList(states, colors);

            for (Map.Entry<String, String> entry : tmpLtryTimeNumber.entrySet()) {
                String drTime = entry.getKey();
                String deviceDateTime = DateTimeFormat.getDeviceDateTime();
                // Only draw times later than the device's current time get a box. A past time adds
                // nothing and does not advance j.
                if (DateTimeFormat.getTimeDiff(deviceDateTime, comingDate + " " + drTime) > 0) {
                    checkBox[j] = new AppCompatCheckBox(ActivityAdvanceDraw.this);
                    checkBox[j].setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    // The id is the box's slot number, 0 to j-1. Its tag carries the map value
                    // that OK appends to lotListAdvDraw.
                    checkBox[j].setId(j);
                    checkBox[j].setTag(entry.getValue());
                    checkBox[j].setText(DateTimeFormat.timeAmPm(drTime));
                    // A time already in the saved list starts checked. This is a plain substring
                    // test on the stored string.
                    if (CommanVar.drawTimeListAdvDraw.contains(drTime))
                        checkBox[j].setChecked(true);

                    checkBox[j].setOnClickListener(getOnClickDoSomething(checkBox[j]));
                    checkBox[j].setPadding(1, 10, 1, 5);

                    checkBox[j].setSupportButtonTintList(myList);
                    checkBox[j].setTextColor(ContextCompat.getColor(ActivityAdvanceDraw.this, R.color.colorDarkRed));
                    gl.addView(checkBox[j]);
                    j++;
                }
            }
            // j now equals the number of draw times still open, and both this heading and the
            // title below show it.
            tv_heading.setText(getResources().getString(R.string.txt_total_no_of_draw) + " " + j);

            checkBoxAll = new CheckBox(ActivityAdvanceDraw.this);
            checkBoxAll.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // This id is what routes clicks on this box to the Select All case of the listener.
            checkBoxAll.setId(R.id.reserved1004);
            checkBoxAll.setTag("ALL");
            checkBoxAll.setText("Select All");
            checkBoxAll.setOnClickListener(getOnClickDoSomething(checkBoxAll));
            gl.addView(checkBoxAll);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // If an exception stopped the loop early, j counts only the boxes added before it.
        setTitle(getResources().getString(R.string.txt_totalno_of_draw) + " " + j);
        btnOk.setOnClickListener(getOnClickDoSomething(btnOk));
        btnClear.setOnClickListener(getOnClickDoSomething(btnClear));


        relativelayout.addView(gl);
        relativelayout.addView(linearLayout);
        scrl.addView(relativelayout);

    }


    /**
     * Every click is dispatched on the clicked view's id, so which case runs depends only on that
     * id.
     */
    View.OnClickListener getOnClickDoSomething(Button button) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // This path also returns 222 and finishes, but leaves both saved lists
                    // untouched.
                    case R.id.reserved1003:
                        setResult(222);
                        finish();
                        break;

                    case R.id.reserved1004:// checkbox Select All
                        for (int i = 0; i < checkBox.length; i++) {
                            if (checkBox[i] != null) {
                                // The boxes follow Select All's new state: ticked means all are
                                // checked and disabled so none can be unticked alone, and unticked
                                // means all are cleared and enabled again.
                                if (checkBoxAll.isChecked()) {
                                    checkBox[i].setChecked(true);
                                    checkBox[i].setEnabled(false);
                                } else {
                                    checkBox[i].setChecked(false);
                                    checkBox[i].setEnabled(true);
                                }
                            }
                        }
                        break;
                    case R.id.btn_cancel:
                        // ButtonCancel
                        for (int i = 0; i < checkBox.length; i++) {
                            if (checkBox[i] != null) {
                                checkBox[i].setChecked(false);
                                checkBox[i].setEnabled(true);
                            }
                        }
                        if (checkBoxAll.isChecked())
                            checkBoxAll.setChecked(false);
                        break;
                    case R.id.btn_ok:

                        // Both lists are rebuilt from scratch on each OK, so a draw the user
                        // unchecked disappears from them.
                        CommanVar.lotListAdvDraw = "";
                        CommanVar.drawTimeListAdvDraw = "";
                        for (int i = 0; i < checkBox.length; i++) {
                            if (checkBox[i] != null) {
                                if (checkBox[i].isChecked()) {
                                    // The label holds the am/pm form made by timeAmPm, and
                                    // time24hour converts it back before it is stored.
                                    String checkboxDrTime = DateTimeFormat.time24hour(checkBox[i].getText().toString().trim());
                                    // A value is skipped when it is already an entry of the list.
                                    if (!("," + CommanVar.lotListAdvDraw).contains("," + checkBox[i].getTag().toString() + ",")) {
                                        // Example: with the list "12,3," and tag "2", the string
                                        // ",12,3," does not contain ",2,", so "2," is appended to
                                        // give "12,3,2,".
                                        CommanVar.lotListAdvDraw = CommanVar.lotListAdvDraw + checkBox[i].getTag().toString() + ",";
                                    }
                                    // Unlike the lot list, this duplicate test is a plain
                                    // substring match without commas around the value.
                                    if (!CommanVar.drawTimeListAdvDraw.contains(checkboxDrTime)) {
                                        CommanVar.drawTimeListAdvDraw = CommanVar.drawTimeListAdvDraw + checkboxDrTime + ",";
                                    }
                                }
                            }
                        }
                        if (CommanVar.debugFlag)
                            System.out.println("--" + CommanVar.lotListAdvDraw + "**lotlist**" + CommanVar.drawTimeListAdvDraw);
                        if (CommanVar.debugFlag)
                            System.out.println("--length--" + CommanVar.lotListAdvDraw.split(",").length);
                        // Result 222 tells the caller the lists may have changed; it reads them
                        // back from CommanVar.
                        setResult(222);
                        finish();
                        break;
                }
            }
        };
    }
}
