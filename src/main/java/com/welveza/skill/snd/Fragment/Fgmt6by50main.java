/*
 * Runs one game screen (game 50): a three-page ViewPager of child screens, a draw-time spinner, a
 * draw-date spinner, a countdown to the chosen draw and a label showing the lottery name and
 * price. onActivityCreated binds the views and builds the pages. It fills the shared draw-time
 * list from the game's time map, builds the date list and wires the listeners. Choosing a time or
 * a date recomputes the target date-time, restarts the countdown and relabels the name. When a
 * countdown ends, the current code's draw date moves forward a day, the time map and time list are
 * rebuilt, the next upcoming code is picked and the timer restarts. State is shared through static
 * CommanVar fields (activegame, currentLtryCode, permDrawTimeList) and this class's static date
 * list, price and draw date.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welveza.skill.snd.Common.ClickableFragment;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.resultpanel.ActivityAdvanceDraw;
import com.welveza.skill.snd.resultpanel.ActivityWebviewNew;
import com.welveza.skill.snd.resultpanel.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Registers itself as the click listener for the three tab labels and the lottery-name label, so
 * onClick dispatches on the view id.
 */
public class Fgmt6by50main extends Fragment implements View.OnClickListener{

    private View mainView;
    private ViewPager myPager;
    private TextView tv_screen1;
    private TextView tv_screen2;
    private TextView tv_screen3;
    private TextView tv_timer;
    private TextView tv_tabLotName;
    private Spinner spinner_drawtime;
    private View tv_hline0;
    private View tv_hline1;
    private View tv_hline2;
    private Activity activity;
    private String sufname;
    private CountDownTimer drawCountDown = null;
    private ArrayAdapter<String> spinnerArrayAdapter;
    private ArrayAdapter<String> spinnerDateAdapter;
    private Spinner spinner_drdate;
    /**
     * Price parsed from the current code's "mrp" entry each time setLotteryName runs; it is static
     * so other classes can read it.
     */
    public static Double lotteryMrp;
    private long timeDiff;
    /**
     * Backing list of spinnerDateAdapter; createDateDrawList clears and refills this same instance
     * so the adapter sees the new dates after a notify.
     */
    public static List<String> dateDrawList = new ArrayList<String>();
    /**
     * Number of days added after the first draw date, so the date spinner holds 26 entries.
     */
    public static final int mNumOfAdvanceDrawDate = 25;
    private String selectedDate;
    /**
     * Set only by the date spinner listener, so it stays null until a date has been selected.
     */
    private static String drawdate;
    public static String getDrawdate() {
        return drawdate;
    }

    public Fgmt6by50main() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every masterGameHashMap lookup in this class keys on String.valueOf(activegame), so this
        // must be set before any view work runs.
        CommanVar.activegame=50;
    }

    private Fgmt6by50Screen1 fgmt6by50Screen1;
    private Fgmt6by50Screen1 fgmt6by50Screen2;
    private Fgmt6by50screen3 fgmt_screen3;
    private Button btn_back;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.fragment_six_by_fifty_main, container, false);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must run first: it finds the views and also creates mFragmentsVector, which the page
        // setup below adds to.
        getControlRef();

        // This label lives in the activity's layout, not in mainView, so it is looked up through
        // getActivity().
        TextView tv_screenLbl = (TextView) getActivity().findViewById(R.id.tv_screenLbl);
        tv_screenLbl.setText("1st Prize Screen");

        fgmt6by50Screen1 = new Fgmt6by50Screen1(6, 1);
        mFragmentsVector.add(fgmt6by50Screen1);

        fgmt6by50Screen2 = new Fgmt6by50Screen1(2, 2);
        mFragmentsVector.add(fgmt6by50Screen2);

        fgmt_screen3 = new Fgmt6by50screen3();
        mFragmentsVector.add(fgmt_screen3);

        // Guest logins hide the activity's back button.
        if (CommanVar.loginType.equals("GUEST")) {
            btn_back = (Button) activity.findViewById(R.id.btn_back);
            btn_back.setVisibility(View.GONE);
        }

        adapter = new FragmentAdapter(getChildFragmentManager(), mFragmentsVector);
        myPager.setAdapter(adapter);
        myPager.setCurrentItem(0);
        // Fills permDrawTimeList and sets currentLtryCode to the first upcoming draw before either
        // spinner adapter exists, so the adapters built below start with data.
        getDrawTimeList1(false);

        createDateDrawList(mNumOfAdvanceDrawDate);
        myPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {

                // Resets the newly shown child with "RESET", records its index for the timer's
                // onFinish, and clears the advance-draw lists held by ActivityAdvanceDraw.
                mFragmentsVector.get(position).onPageSelectFragmentlode(activity, "RESET");
                mSelectedFragment = position;
                ActivityAdvanceDraw.setAdvanceLotList("");
                ActivityAdvanceDraw.setAdvanceDrTimeList("");

                // The selected tab gets an orange underline and white text; the other two get the
                // plain line colour and rgb(0, 96, 128) text.
                switch (position) {

                    case 0:

                        tv_hline0.setBackgroundColor(ContextCompat.getColor(activity, R.color.res_orange_text));
                        tv_hline1.setBackgroundColor(ContextCompat.getColor(activity, R.color.tab_colorline));
                        tv_hline2.setBackgroundColor(ContextCompat.getColor(activity, R.color.tab_colorline));
                        tv_screen1.setTextColor(Color.rgb(255, 255, 255));
                        tv_screen2.setTextColor(Color.rgb(0, 96, 128));
                        tv_screen3.setTextColor(Color.rgb(0, 96, 128));
                        break;

                    case 1:

                        tv_hline1.setBackgroundColor(ContextCompat.getColor(activity, R.color.res_orange_text));
                        tv_hline0.setBackgroundColor(ContextCompat.getColor(activity, R.color.tab_colorline));
                        tv_hline2.setBackgroundColor(ContextCompat.getColor(activity, R.color.tab_colorline));
                        tv_screen2.setTextColor(Color.rgb(255, 255, 255));
                        tv_screen3.setTextColor(Color.rgb(0, 96, 128));
                        tv_screen1.setTextColor(Color.rgb(0, 96, 128));

                        break;
                    case 2:

                        tv_hline2.setBackgroundColor(ContextCompat.getColor(activity, R.color.res_orange_text));
                        tv_hline1.setBackgroundColor(ContextCompat.getColor(activity, R.color.tab_colorline));
                        tv_hline0.setBackgroundColor(ContextCompat.getColor(activity, R.color.tab_colorline));
                        tv_screen3.setTextColor(Color.rgb(255, 255, 255));
                        tv_screen2.setTextColor(Color.rgb(0, 96, 128));
                        tv_screen1.setTextColor(Color.rgb(0, 96, 128));
                        break;
                }
            }
        });

        // The page listener was added after setCurrentItem(0), so the page-0 tab styling is
        // applied directly here.
        tv_hline0.setBackgroundColor(ContextCompat.getColor(activity, R.color.res_orange_text));
        tv_hline1.setBackgroundColor(ContextCompat.getColor(activity, R.color.tab_colorline));
        tv_hline2.setBackgroundColor(ContextCompat.getColor(activity, R.color.tab_colorline));
        tv_screen1.setTextColor(Color.rgb(255, 255, 255));
        tv_screen2.setTextColor(Color.rgb(0, 96, 128));
        tv_screen3.setTextColor(Color.rgb(0, 96, 128));

        tv_screen1.setOnClickListener(this);
        tv_screen2.setOnClickListener(this);
        tv_screen3.setOnClickListener(this);

        // Wraps the shared permDrawTimeList; getDrawTimeList1 mutates that same list, and it only
        // notifies this adapter when advancing after a countdown.
        spinnerArrayAdapter = new ArrayAdapter<String>(activity, R.layout.spinnerlayout, CommanVar.permDrawTimeList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spinner_drawtime.setAdapter(spinnerArrayAdapter);

        spinner_drawtime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Remember the shown date before the date list is rebuilt, so the same date string
                // can be reselected; getPosition gives -1 when it is gone, and then the selection
                // is left as is.
                String prevDrawDate = spinner_drdate.getSelectedItem().toString();
                // Spinner positions line up with the time map because permDrawTimeList was filled
                // by iterating the same TreeMap in key order. This call sets currentLtryCode to
                // the code at that position; its return value is not used here.
                getLotteryCodeByTime(adapterView.getSelectedItem().toString(), CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap, adapterView.getSelectedItemPosition());
                // The date list is rebuilt because its first date comes from the "drawdate" of the
                // code just chosen.
                createDateDrawList(mNumOfAdvanceDrawDate);
                int spinnerPosition = spinnerDateAdapter.getPosition(prevDrawDate);
                if (spinnerPosition != -1) {
                    spinner_drdate.setSelection(spinnerPosition);
                }

                // Target is the chosen date plus the chosen code's "drawtime", measured against
                // the device time to set the countdown length.
                selectedDate = spinner_drdate.getSelectedItem().toString() + " " + CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("drawtime");

                timeDiff = DateTimeFormat.getTimeDiff(DateTimeFormat.getDeviceDateTime(), selectedDate);
                System.out.println("1111. selectedDate " + selectedDate);
                getTimerObj(timeDiff);

                setLotteryName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerDateAdapter = new ArrayAdapter<String>(activity, R.layout.spinnerlayout, dateDrawList);
        spinnerDateAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spinner_drdate.setAdapter(spinnerDateAdapter);

        spinner_drdate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                ((TextView) adapterView.getChildAt(0)).setTextColor(Color.RED);

                selectedDate = spinner_drdate.getSelectedItem().toString() + " " + CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("drawtime");
                drawdate=spinner_drdate.getSelectedItem().toString();

                System.out.println("1111.  Selected date: " + selectedDate);
                timeDiff = DateTimeFormat.getTimeDiff(DateTimeFormat.getDeviceDateTime(), selectedDate);
                getTimerObj(timeDiff);
                setLotteryName();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // default selected code
        System.out.println(CommanVar.activegame + "1111. currentLtryCode " + CommanVar.currentLtryCode);

        // The selectedDate string only appears in the method's toast; the returned difference
        // comes from the time-map key at the draw-time spinner's current position.
        selectedDate = spinner_drdate.getSelectedItem().toString() + " " + CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("drawtime");
        timeDiff = getLotteryCodeByTime(selectedDate, CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap, spinner_drawtime.getSelectedItemPosition());
        // Cancel before replacing, so only one timer ever ticks into tv_timer.
        if (drawCountDown != null) {
            drawCountDown.cancel();
        }
        drawCountDown = new getTimer(timeDiff, 1000);
        drawCountDown.start();

        setLotteryName();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDestroyView() {
        // Stops the countdown so onTick no longer writes into the destroyed view and onFinish
        // cannot run afterwards.
        if (drawCountDown != null) {
            drawCountDown.cancel();
            drawCountDown = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onClick(View v) {

        // Tab labels only move the pager, so their styling comes from onPageSelected; the name
        // label opens the prize scheme page for the game's phpGamepath.
        switch (v.getId()) {

            case R.id.screen1:
                myPager.setCurrentItem(0);
                break;

            case R.id.screen2:
                myPager.setCurrentItem(1);
                break;

            case R.id.screen3:
                myPager.setCurrentItem(2);
                break;


            case R.id.tv_tabLotName:
                invokLotteryScheme(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).phpGamepath);
                break;
        }
    }

    /**
     * Opens ActivityWebviewNew with a title and a URL built from the connection address, the game
     * path, the current code and the session and login fields in CommanVar.
     */
    public void invokLotteryScheme(String gamePath) {
        Intent intent = new Intent(activity, ActivityWebviewNew.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", activity.getString(R.string.JAVA_txt_title_Lottery_Schemes));
        DateTimeFormat.time24hour(CommanVar.permDrawTimeList.get(spinner_drawtime.getSelectedItemPosition()));

        bundle.putString("url", CommanVar.connectionIP + gamePath + "/prizescheme.php3?lotcode=" + CommanVar.currentLtryCode + "&param7=" + CommanVar.sessionid + "&param8=" + CommanVar.loginName + "&brand=" + CommanVar.brandcode + "&brandstate=" + CommanVar.brandState);

        intent.putExtras(bundle);
        startActivity(intent);

    }

    /**
     * Looks up every view from mainView, so it can run only after onCreateView; it also caches the
     * activity used by later colour and toast calls.
     */
    public void getControlRef() {

        activity = getActivity();
        myPager = (ViewPager) mainView.findViewById(R.id.myViewPager);
        mFragmentsVector = new Vector<ClickableFragment>();
        tv_hline0 = (View) mainView.findViewById(R.id.tv_hline0);
        tv_hline1 = (View) mainView.findViewById(R.id.tv_hline1);
        tv_hline2 = (View) mainView.findViewById(R.id.tv_hline2);
        tv_screen1 = (TextView) mainView.findViewById(R.id.screen1);
        tv_screen2 = (TextView) mainView.findViewById(R.id.screen2);
        tv_screen3 = (TextView) mainView.findViewById(R.id.screen3);
        spinner_drawtime = (Spinner) mainView.findViewById(R.id.spinner_drawtime);
        tv_timer = (TextView) mainView.findViewById(R.id.tv_timer);
        spinner_drdate = (Spinner) mainView.findViewById(R.id.spinner_drdate);
        tv_tabLotName = (TextView) mainView.findViewById(R.id.tv_tabLotName);
        // Only the name label gets its click listener here; the tab labels get theirs in
        // onActivityCreated.
        tv_tabLotName.setOnClickListener(this);

    }

    /**
     * Picks one colon-separated part of the code's "sufname" by the weekday of the selected date.
     * Calendar gives Sunday=1…Saturday=7, which is remapped to Monday=1…Saturday=6 and Sunday=7.
     * For example, a Wednesday (4) uses temp[3] and a Sunday uses temp[7], so part 0 is never
     * shown. Any failure is caught and logged, and the label keeps its old text.
     */
    public void setLotteryName() {
        sufname = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("sufname");
        Calendar c = Calendar.getInstance();
        SimpleDateFormat simpleFormate = new SimpleDateFormat("dd-MM-yyyy");
        try {
            c.setTime(simpleFormate.parse(spinner_drdate.getSelectedItem().toString()));
            int day = c.get(Calendar.DAY_OF_WEEK);
            if (day == 1) {
                day = 7;
            } else {
                day--;
            }

            String temp[] = sufname.split(":");
            lotteryMrp=Double.parseDouble(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("mrp"));
            // Shows the name with the price to two decimals, e.g. an "mrp" of "11" becomes
            // "11.00".
            tv_tabLotName.setText(temp[day] + " (" + getString(R.string.Rs) + " " + String.format("%.2f", lotteryMrp) + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any running countdown with one for timeDiff ms ticking each second; Android's
     * CountDownTimer finishes at once when given zero or less, which runs onFinish's advance step.
     */
    public void getTimerObj(long timeDiff) {
        System.out.println("debugging:  time diff1=" + timeDiff);
        if (drawCountDown != null) {
            drawCountDown.cancel();
        }
        drawCountDown = new getTimer(timeDiff, 1000);
        drawCountDown.start();
        System.out.println("1111. selected date 2 : " + selectedDate);
    }


    /**
     * First entry is the current code's "drawdate", followed by numofdraw consecutive days. If the
     * parse or lookup fails, the exception is swallowed and the list may be left empty because it
     * was already cleared.
     */
    private void createDateDrawList(int numofdraw) {
        SimpleDateFormat soruceDateFormat = new SimpleDateFormat("dd-MM-yyyy");

        try {
            dateDrawList.clear();

            Date firstDrawDate = soruceDateFormat.parse(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("drawdate"));
            String tmpDrawDate = soruceDateFormat.format(firstDrawDate);
            dateDrawList.add(tmpDrawDate);
            Calendar c = Calendar.getInstance();

            //Set time in calendar
            c.setTime(soruceDateFormat.parse(tmpDrawDate));

            // Calendar.add rolls over month and year ends, e.g. adding one day to the 31st gives
            // the 1st of the next month.
            for (int j = 1; j <= numofdraw; j++) {
                c.add(Calendar.DATE, 1);
                String newDate = soruceDateFormat.format(c.getTime());
                dateDrawList.add(newDate);
            }

            spinnerDateAdapter.notifyDataSetChanged();

        } catch (Exception e) {

        }
    }

    /**
     * TreeMap iterates keys in ascending order, so the first draw later than the device time wins.
     * That entry sets currentLtryCode, and the method returns the milliseconds until it. Example:
     * at 10:05:00 with draws at 10:00, 10:15 and 10:30, it picks 10:15 and returns 600000. If
     * every draw has passed, it returns 0 and leaves the code unchanged.
     */
    public long getCurrentLotteryCode(String devicedatetime, TreeMap<Date, String> timeMapData) {

        timeDiff = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
        try {
            Date d3 = sdf.parse(devicedatetime);
            for (Map.Entry m : timeMapData.entrySet()) {
                if (d3.before((Date) m.getKey())) {

                    timeDiff = ((Date) m.getKey()).getTime() - d3.getTime();
                    CommanVar.currentLtryCode = m.getValue().toString();

                    if (CommanVar.debugFlag) {
                        System.out.println("debugging : getCurrentLotteryCode() lottery date  :" + m.getKey());
                        System.out.println("debugging : getCurrentLotteryCode() device datetime " + d3);
                        System.out.println("debugging : getCurrentLotteryCode() time diff: " + timeDiff);
                    }
                    break;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeDiff;
    }

    /**
     * The difference is the time-map key at the spinner position minus the device time, so it is
     * negative when that slot has already passed. getDrawdate sets currentLtryCode as a side
     * effect.
     */
    public long getLotteryCodeByTime(String drawTime, TreeMap<Date, String> timeMapData, int spinnerPostion) {
        Toast.makeText(activity, "Selected Draw Time :" + drawTime, Toast.LENGTH_SHORT).show();
        Date tmpLotteryDate = getDrawdate(spinnerPostion, timeMapData);

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
        try {
            Date d3 = sdf.parse(DateTimeFormat.getDeviceDateTime());

            timeDiff = tmpLotteryDate.getTime() - d3.getTime();

            if (CommanVar.debugFlag) {
                System.out.println("debugging : getCurrentLotteryCodeByTime() lottery date from array :" + tmpLotteryDate);
                System.out.println("debugging : getCurrentLotteryCodeByTime() device date time :" + d3);
                System.out.println("debugging : getCurrentLotteryCodeByTime() time diff: " + timeDiff);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


        return timeDiff;
    }

    /**
     *
     * @param indexPosition
     * @return select draw date using index position
     */
    public Date getDrawdate(int indexPosition, TreeMap<Date, String> timeMapData) {

        Date tmpLotteryDate = null;
        try {

            int i = 0;
            for (Map.Entry m : timeMapData.entrySet()) {
                if (indexPosition == i) {
                    tmpLotteryDate = (Date) m.getKey();
                    CommanVar.currentLtryCode = (String) m.getValue();
                    break;
                }

                i++;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return tmpLotteryDate;
    }

    /**
     * Rebuilds the time list without moving the draw date, then the date list and the label; the
     * running countdown is left untouched.
     */
    public void reset() {
        getDrawTimeList1(false);
        createDateDrawList(mNumOfAdvanceDrawDate);
        setLotteryName();

    }

    /**
     * The forAdvance step moves the current code's "drawdate" forward one day and rebuilds the
     * game's time map from ltryData through CommanFunctions.getTimeMapDate. Then every map key is
     * added to permDrawTimeList as "hh:mm a" (14:30 becomes "02:30 PM"). The first key after the
     * device time sets currentLtryCode; if none is later, the code stays as it was.
     */
    protected void getDrawTimeList1(Boolean forAdvance) {
        if (CommanVar.permDrawTimeList.size() > 0) {

            CommanVar.permDrawTimeList.clear();
        }
        Date d1 = null;

        if (forAdvance) {

            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

            if (CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap.size() > 0) {
                CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap.clear();
            }
            String tmpDate = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("drawdate").toString();
            Date tmpLotteryDate;
            try {
                tmpLotteryDate = DateTimeFormat.addDays(df.parse(tmpDate), 1);
            } catch (ParseException e) {
                e.printStackTrace();
                tmpLotteryDate = null;
            }
            // The shifted date is written back into ltryData, so the rebuilt time map and later
            // date lists start from the new day.
            CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).put("drawdate", df.format(tmpLotteryDate));

            CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap = CommanFunctions.getTimeMapDate(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData);
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
            d1 = sdf.parse(DateTimeFormat.getDeviceDateTime());

            sdf = new SimpleDateFormat("hh:mm a", Locale.US);

            Iterator it = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap.entrySet().iterator();
            System.out.println("json Response  " + CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap);
            Boolean tmpFlag = true;
            while (it.hasNext()) {
                Map.Entry m = (Map.Entry) it.next();
                CommanVar.permDrawTimeList.add(sdf.format(m.getKey()));

                if (d1.before((Date) m.getKey())) {

                    if (tmpFlag) {
                        tmpFlag = false;
                        CommanVar.currentLtryCode = m.getValue().toString();
                    }
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        // Only the advance path notifies, because the first call happens before
        // spinnerArrayAdapter is created.
        if (forAdvance) {
            spinnerArrayAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Unless passed "SET_SPIN", re-picks the next upcoming code and its delay from the device
     * time; with "SET_SPIN" the last stored timeDiff is reused. Either way the countdown restarts.
     */
    public void setHeader(String headActionTimer) {
        if (!headActionTimer.equalsIgnoreCase("SET_SPIN")) {
            timeDiff = getCurrentLotteryCode(DateTimeFormat.getDeviceDateTime(), CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap);
        }
        spinnerDateAdapter.notifyDataSetChanged();
        getTimerObj(timeDiff);
    }

    /**
     * One-second countdown that writes the remaining time into tv_timer as zero-padded hours,
     * minutes and seconds.
     */
    private class getTimer extends CountDownTimer {

        long hour = 0;
        long min = 0;
        long sec = 0;

        String minStr = null;
        String secStr = null;
        String houStr = null;

        public getTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Example: 3725000 ms gives 3725 s, 62 min and 1 h, then 2 min and 5 s left over,
            // shown as "01:02:05"; hours are not wrapped, so 100 or more show three digits.
            sec = millisUntilFinished / 1000;
            min = sec / 60;
            hour = min / 60;
            min = min % 60;
            sec = sec % 60;

            if (hour < 10) houStr = "0" + hour;
            else houStr = String.valueOf(hour);
            if (min < 10) minStr = "0" + min;
            else minStr = String.valueOf(min);
            if (sec < 10) secStr = "0" + sec;
            else secStr = String.valueOf(sec);

            tv_timer.setText(houStr + ":" + minStr + ":" + secStr);
        }

        @Override
        public void onFinish() {
            // Order matters: the time map must be rebuilt with the next day's dates before
            // setHeader searches it for the next upcoming draw. After that, the page recorded by
            // onPageSelected is reset.
            getDrawTimeList1(true);
            setHeader("");
            mFragmentsVector.get(mSelectedFragment).onPageSelectFragmentlode(activity, "RESET");
        }
    }

    /**
     * Created in getControlRef and indexed by pager position, which matches the order the three
     * pages were added.
     */
    private Vector<ClickableFragment> mFragmentsVector = null;
    private FragmentAdapter adapter = null;
    /**
     * Pager index of the shown page, starting at 0 and updated by onPageSelected; onFinish uses it
     * to reset that page.
     */
    private int mSelectedFragment = 0;
}
