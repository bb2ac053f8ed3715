/*
 * Builds a two-column checklist of upcoming draws (date, time and lottery code) for the active
 * game and stores the user's choice in the shared CommanVar.advanceDrawdateArray. Candidate draws
 * are first gathered into a sorted map keyed "date time". They come either from consecutive days
 * starting at the current lottery's draw date, paired with each lottery's draw time, or from
 * weekly repeats of each lottery's next draw. onCreate turns each future entry into a row,
 * pre-checks entries already in the shared array and appends a Select All row. OK rebuilds the
 * shared array from the checked rows, and OK and both close paths finish with result code 222.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvanceDrawDateWiseActivity extends Activity {


    private TextView tv_heading;
    /**
     * Sized to every candidate entry but filled from index 0 only for rows actually shown.
     * Trailing slots stay null, which is why every loop over it checks for null. Each box's tag is
     * its lottery code.
     */
    private CheckBox[] checkBox;
    /**
     * Parallel to checkBox; holds the display-formatted date that OK converts back with
     * format_yyyymmdd.
     */
    private TextView[] tv_datetime;
    private CheckBox checkBoxAll;
    private RelativeLayout relativelayout;
    private GridLayout gl;
    private Button btnOk, btnClear, btnClose;
    /**
     * Consecutive yyyy-MM-dd dates filled by createDateDrawList and paired with draw times in
     * onCreate.
     */
    private ArrayList<String> tempDrawdateList = new ArrayList<>();
    /**
     * Maps a "date time" key to a lottery code. The TreeMap orders keys as strings, which gives
     * date order with a yyyy-MM-dd prefix. Two lotteries with the same time on the same date share
     * a key, so only the one put last is kept.
     */
    private TreeMap<String, String> tmpLtryDrawdateTimeList = new TreeMap<>();

    private static final String TAG = "ADVANCE_DATE";
    /**
     * Lottery code to that lottery's fields; "drawtime" and "drawdate" are read from each entry.
     */
    private Map<String, HashMap<String, String>> selectedLotteryData = new HashMap<>();
    private boolean isWeekly = false;


    /**
     * Static getter and setter over CommanVar.advanceDrawdateArray, the same array that OK
     * rebuilds and checkExistDraw reads.
     */
    public static JSONArray getAdvanceDrawdateArray() {
        return CommanVar.advanceDrawdateArray;
    }

    public static void setAdvanceDrawdateArray(JSONArray advanceDrawdateArray) {
        CommanVar.advanceDrawdateArray = advanceDrawdateArray;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_drawdate_wise);

        getIntent().getStringExtra("DRAW_DATE");
        isWeekly = getIntent().getBooleanExtra("ISWEEKLY",false);
        // Games 6 and 19 take their lottery data from Home; every other game uses its own entry in
        // masterGameHashMap.
        if (CommanVar.activegame == 6 || CommanVar.activegame == 19){
            selectedLotteryData = Home.selectedLotteryData;
        }else{
            selectedLotteryData = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData;
        }
        ScrollView sv = (ScrollView) findViewById(R.id.scrlView);

        btnOk = (Button) findViewById(R.id.btn_ok);
        btnClear = (Button) findViewById(R.id.btn_cancel);
        btnClose = (Button) findViewById(R.id.btnClose);

        tv_heading = (TextView) findViewById(R.id.tv_heading);

        relativelayout = new RelativeLayout(this);
        relativelayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        relativelayout.setGravity(Gravity.CENTER_HORIZONTAL);
        gl = new GridLayout(this);
        gl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Two columns, so rows fill left then right in the order they are added.
        gl.setColumnCount(2);
        if(isWeekly){
            createWeeklyDateDrawList();
        }else {
            Iterator it = selectedLotteryData.entrySet().iterator();
            Log.d("Data Advance Draw",""+CommanVar.activegame+" ******** "+LottoSelectionActivity.selectedLotteryData);
            // Fills tempDrawdateList with advanceDrawDate + 1 consecutive days, and the loop below
            // pairs every day with each lottery's own draw time. Example: 2 lotteries and
            // advanceDrawDate 3 give 4 days × 2 times = up to 8 keys.
            createDateDrawList(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).advanceDrawDate);
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();

                HashMap<String, String> innerdata = (HashMap<String, String>) pair.getValue();

                for (int i = 0; i < tempDrawdateList.size(); i++) {
                    tmpLtryDrawdateTimeList.put(tempDrawdateList.get(i) + " " + innerdata.get("drawtime").toString(), pair.getKey().toString());
                }
            }
        }
        int nsize = tmpLtryDrawdateTimeList.size();
        checkBox = new CheckBox[nsize];
        tv_datetime = new TextView[nsize];

        int[] colors = new int[]{
                Color.GRAY,
                R.color.colorRedDark
        };

        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_enabled}
        };
        new ColorStateList(states, colors);
        int noOfDraw = 0;
        try {
            Iterator it = tmpLtryDrawdateTimeList.entrySet().iterator();
            int innercounter = 0;

            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                // Index 0 is the date and index 1 the time. A key without a space has no index 1
                // and is skipped by the catch below.
                String[] txtDateTime = pair.getKey().toString().split(" ");
                String getCode = pair.getValue().toString();

                String date_ymd;
                String time_hms;
                try{
                    date_ymd = DateTimeFormat.format_drawdate(txtDateTime[0]);
                    time_hms = DateTimeFormat.timeAmPm(txtDateTime[1]);
                }catch (ArrayIndexOutOfBoundsException e){
                    Log.d(TAG, "ArrayIndexOutOfBoundsException : "+e.getMessage());
                    continue;
                }

                String dateTime = date_ymd + " " + txtDateTime[1];
                // An entry is dropped when the difference from device time to its draw time is
                // zero or negative, so only draws still ahead appear.
                long timeDiff = DateTimeFormat.getTimeDiff(DateTimeFormat.getDeviceDateTime(), dateTime);
                Log.d(TAG, "Time Diff : "+timeDiff+"Date Time : "+dateTime+"  Device Time : "+DateTimeFormat.getDeviceDateTime());
                if(timeDiff <= 0){
                    continue;
                }

                View itemView = getLayoutInflater().inflate(R.layout.layout_checkbox_list, gl, false);
                CardView mainBox = itemView.findViewById(R.id.mainBox);

                checkBox[innercounter] = itemView.findViewById(R.id.checkBox);

                // OK reads this tag back as the lotcode of the selected draw.
                checkBox[innercounter].setTag(getCode);
                tv_datetime[innercounter] = itemView.findViewById(R.id.drawdate);
                TextView tv_time = (TextView) itemView.findViewById(R.id.drawtime);
                tv_datetime[innercounter].setText(date_ymd);

                tv_time.setText(time_hms);

                checkBox[innercounter].setOnClickListener(getOnClickDoSomething());
                tv_datetime[innercounter].setOnClickListener(getOnClickDoSomething());
                tv_datetime[innercounter].setTag(pair.getValue());

                CheckBox chkbox = checkBox[innercounter];
                // Pre-checks a row whose date and lottery code already appear in the shared array,
                // so reopening shows the earlier selection; the time is not compared.
                boolean checkExistDraw = checkExistDraw(date_ymd,getCode);
                if(checkExistDraw){
                    chkbox.setChecked(true);
                }

                // Tapping the card toggles the box. setChecked does not fire the box's own click
                // listener.
                mainBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (chkbox.isChecked()) {
                            chkbox.setChecked(false);
                        } else {
                            chkbox.setChecked(true);
                        }
                    }
                });

                gl.addView(itemView);






                // Both counters advance only for rows actually shown, so noOfDraw equals the
                // number of filled slots in the arrays.
                noOfDraw++;
                innercounter++;



            }
            String getTitleStr = getResources().getString(R.string.txt_totalno_of_draw) + " " + String.valueOf(noOfDraw);
            tv_heading.setText(getTitleStr);

            // The Select All row is added after all draws, so it lands in the grid's last cell.
            View itemviewheder = getLayoutInflater().inflate(R.layout.layout_checkbox_list, null);
            checkBoxAll = itemviewheder.findViewById(R.id.checkBox);
            TextView tv_dateall = (TextView) itemviewheder.findViewById(R.id.drawdate);
            TextView tv_timeall = (TextView) itemviewheder.findViewById(R.id.drawtime);
            TextView tv_cutoffall = (TextView) itemviewheder.findViewById(R.id.txt_date);
            tv_dateall.setText("Select All");
            TextView tv_cutofftimeall = (TextView) itemviewheder.findViewById(R.id.txt_time);
            tv_cutoffall.setVisibility(View.GONE);
            tv_cutofftimeall.setVisibility(View.GONE);
            tv_timeall.setVisibility(View.GONE);
            checkBoxAll.setTag("ALL");
            checkBoxAll.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    for (int i = 0; i < checkBox.length; i++) {
                        if (checkBox[i] != null) {
                            // Checking Select All checks and disables every draw box so single
                            // boxes cannot be unticked; unchecking it reverses both.
                            if (checkBoxAll.isChecked()) {
                                checkBox[i].setChecked(true);
                                checkBox[i].setEnabled(false);
                            } else {
                                checkBox[i].setChecked(false);
                                checkBox[i].setEnabled(true);
                            }
                        }
                    }
                }
            });
            itemviewheder.setOnClickListener(getOnClickDoSomething());
            gl.addView(itemviewheder);

            int count = gl.getChildCount();
            for (int x = 0; x < count; x++) {
                ((RelativeLayout) gl.getChildAt(x)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        } catch (Exception e) {
            // A failure while building rows is only printed; onCreate still wires the buttons and
            // attaches whatever rows were added.
            e.printStackTrace();
        }

        setTitle(getResources().getString(R.string.txt_totalno_of_draw) + " " + noOfDraw);
        btnOk.setOnClickListener(getOnClickDoSomething());
        btnClear.setOnClickListener(getOnClickDoSomething());
        btnClose.setOnClickListener(getOnClickDoSomething());

        relativelayout.addView(gl);
        sv.addView(relativelayout);
    }

    /**
     * Returns a new listener on each call that dispatches on the clicked view's id. The same
     * handler serves the buttons, row boxes, date texts and the Select All row.
     */
    View.OnClickListener getOnClickDoSomething() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.reserved1003: // cancel
                        AdvanceDrawDateWiseActivity.this.setResult(222);
                        AdvanceDrawDateWiseActivity.this.finish();
                        break;
                    case R.id.btn_ok:
                        String drawdate, getCode;
                        int counter = 0;
                        // OK discards the previous shared array and rebuilds it only from checked
                        // rows, in display order, so earlier selections not shown on this screen
                        // are dropped.
                        CommanVar.advanceDrawdateArray = new JSONArray();
                        for (int i = 0; i < checkBox.length; i++) {
                            if (checkBox[i] != null) {
                                if (checkBox[i].isChecked()) {
                                    drawdate = DateTimeFormat.format_yyyymmdd(tv_datetime[i].getText().toString());
                                    getCode = checkBox[i].getTag().toString();
                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = new JSONObject();
                                        jsonObject.put("drawdate", drawdate);
                                        jsonObject.put("lotcode", getCode);
                                        // A code missing from selectedLotteryData throws
                                        // NullPointerException here, and that row is skipped.
                                        jsonObject.put("drawtime",selectedLotteryData.get(getCode).get("drawtime"));
                                        if(jsonObject != null && !jsonObject.isNull("drawdate") && !jsonObject.isNull("lotcode")) {
                                            Log.d(TAG, " Added Drawdate : " + drawdate + " lotcode : " + getCode);
                                            // counter advances only after a successful put,
                                            // keeping the array's indexes contiguous from 0.
                                            CommanVar.advanceDrawdateArray.put(counter, jsonObject);
                                            counter = counter + 1;
                                        }
                                    } catch (JSONException e) {
                                        Log.d(TAG, "JSONException : "+e.getMessage());
                                    }catch (NullPointerException e) {
                                        Log.d(TAG, "NullPointerException : "+e.getMessage());
                                    }
                                }
                            }
                        }
                        AdvanceDrawDateWiseActivity.this.setResult(222);
                        AdvanceDrawDateWiseActivity.this.finish();
                        break;
                    // Clear unchecks and re-enables every draw box and unchecks Select All,
                    // undoing the disabled state that Select All set.
                    case R.id.btn_cancel:
                        for (int i = 0; i < checkBox.length; i++) {

                            if (checkBox[i] != null) {
                                checkBox[i].setChecked(false);
                                checkBox[i].setEnabled(true);
                            }

                        }
                        if (checkBoxAll.isChecked()) {
                            checkBoxAll.setChecked(false);
                        }
                        break;
                    case R.id.reserved1004:
                        // Same toggle as the Select All box's own listener, driven by that box's
                        // current state.
                        for (int i = 0; i < checkBox.length; i++) {
                            if (checkBox[i] != null) {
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
                    case R.id.btnClose: // cancel
                        AdvanceDrawDateWiseActivity.this.setResult(222);
                        AdvanceDrawDateWiseActivity.this.finish();
                        break;

                }
            }
        };
    }

    /**
     * Linear scan of the shared array. It matches date and lottery code, both case-insensitively,
     * and skips entries whose fields fail to read.
     */
    private boolean checkExistDraw(String drawdate, String lotcode){
        int jsonLen = CommanVar.advanceDrawdateArray.length();
        // The displayed date is converted the same way OK stores it, so both sides compare in one
        // format.
        drawdate = DateTimeFormat.format_yyyymmdd(drawdate);
        for(int inc = 0; inc < jsonLen; inc++){
            try {
                JSONObject tobject = CommanVar.advanceDrawdateArray.getJSONObject(inc);
                String tlotcode = tobject.getString("lotcode");
                if((drawdate.equalsIgnoreCase(tobject.getString("drawdate"))) && (lotcode.equalsIgnoreCase(tlotcode))){
                    return true;
                }
            }catch (JSONException e) {
                Log.d(TAG, "JSONException : "+e.getMessage());
            }catch (NumberFormatException e) {
                Log.d(TAG, "NumberFormatException : "+e.getMessage());
            }
        }
        return false;
    }

    /**
     * The start day is the current lottery's "drawdate", parsed as dd-MM-yyyy. The list gets that
     * day plus advanceDrawSize following days; for example, size 3 from day D gives D, D+1, D+2,
     * D+3.
     */
    private void createDateDrawList(int advanceDrawSize){
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Any exception, such as a missing code or an unparseable date, is swallowed and keeps
        // only the dates added before it. A failure at the start leaves the list empty, and no
        // rows appear.
        try {
            tempDrawdateList.clear();
            String advDate = selectedLotteryData.get(CommanVar.currentLtryCode).get("drawdate");
            String adddd = format.format(df.parse(advDate));
            tempDrawdateList.add(adddd);
            Log.d(TAG,"Add Date to list : "+adddd);
            Calendar cal = Calendar.getInstance();
            cal.setTime(format.parse(adddd));
            for(int dateCount = 1; dateCount <= advanceDrawSize; dateCount++){
                cal.add(Calendar.DATE, 1);
                String dateNext = format.format(cal.getTime());
                tempDrawdateList.add(dateNext);
                Log.d(TAG,"Add Date to list : "+dateNext);
            }
        } catch (Exception e) {
        }

    }
    /**
     * Writes drawSize + 1 weekly rounds per lottery straight into tmpLtryDrawdateTimeList;
     * tempDrawdateList is not used on this path.
     */
    private void createWeeklyDateDrawList(){
        int drawSize = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).advanceDrawDate;

        Log.d(TAG,
                " DrawSize : "+String.valueOf(drawSize));
        HashMap<String, Date> tmpLtryCodDate = new HashMap<>();
        SimpleDateFormat timef = new SimpleDateFormat("HH:mm:ss", Locale.US);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // getTimeMapDate yields each lottery's next draw Date mapped to its code; ss is bound to
        // this map's entries for every round below.
        CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap = CommanFunctions.getTimeMapDate(selectedLotteryData);
        Set ss = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap.entrySet();
        Log.d(TAG,
                " Lottery Data : "+CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData);Log.d(TAG,
                " DrawSize : "+ss);
        // Round 0 takes each draw as given, and later rounds add 7 days to the date stored for
        // that code in the previous round. Example: drawSize 2 yields D, D+7 and D+14 for each
        // lottery.
        for(int sz=0; sz <= drawSize ; sz++){
            CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap = CommanFunctions.getTimeMapDate(selectedLotteryData);
            // A NullPointerException ends only the current round; the next round still runs from
            // the dates stored so far.
            try {
                Iterator hmIterator = ss.iterator();
                // Iterate through the draw time entries (key-value pairs)
                while (hmIterator.hasNext()) {
                    Map.Entry mapElement = (Map.Entry) hmIterator.next();
                    Date drawdts = (Date) mapElement.getKey();
                    String lotcode = mapElement.getValue().toString();
                    if(sz>0) {
                        if (tmpLtryCodDate.containsKey(lotcode))
                            drawdts = tmpLtryCodDate.get(lotcode);
                        drawdts = DateTimeFormat.addDays(drawdts,7);
                    }
                    String drawDateFormatted = dateFormat.format(drawdts);
                    String drawTimeFormatted = timef.format(drawdts);
                    tmpLtryCodDate.put(lotcode,drawdts);

                    Log.d(TAG,
                            " Add to draw date list counter : "+sz+" date : "+drawDateFormatted+" time :"+drawTimeFormatted+" lotcode : "+lotcode);
                    // Keys use the "yyyy-MM-dd HH:mm:ss" shape that onCreate splits on the space.
                    tmpLtryDrawdateTimeList.put(drawDateFormatted+" "+drawTimeFormatted,lotcode);
                }

            }catch (NullPointerException e){

            }


        }
    }
}
