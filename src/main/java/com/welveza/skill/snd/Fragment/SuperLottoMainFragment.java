/*
 * Runs the lottery sale screen: a ViewPager with two ClickableFragment pages picked by the active
 * game, draw-time and draw-date spinners, a countdown to the selected draw, a lottery name and
 * price label, and jackpot amounts fetched over Volley. Draw times come from the active game's
 * ltryData through getNumDrawTimeList, which rebuilds the date-keyed time map and the time list in
 * place and moves CommanVar.currentLtryCode. Most other methods read that code, so the order of
 * calls in the listeners decides which draw's data they use. Static fields carry the sale helper,
 * selected page, draw date, price and jackpot map to other classes. When the countdown finishes,
 * the lists are rebuilt, the header is recomputed and the current page is reset.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welveza.skill.snd.Common.ClickableFragment;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.resultpanel.ActivityWebviewNew;
import com.welveza.skill.snd.resultpanel.R;
import com.welveza.skill.snd.util.OnCartChangeListener;
import com.welveza.skill.snd.util.SaleHelper;
import com.welveza.skill.snd.util.SaleModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.welveza.skill.snd.Common.CommanVar.activegame;

/**
 * Hosts the pages, spinners and timer, and receives cart changes from the pages through
 * OnCartChangeListener.
 */
public class SuperLottoMainFragment extends Fragment implements View.OnClickListener, OnCartChangeListener {

    private Activity activity;

    private FgmtCombinationScreen fgmt6by50Screen1;
    private KenoFragment fragmentKeno;
    private String sufname;
    private boolean isf1Loaded = false;

    private TextView mTvTabNormal, mTvTabLP, mTvTabLN;
    /**
     * A new instance replaces any previous one in each onCreate, so the static sale calls below
     * only work after this fragment has been created.
     */
    public static SaleHelper saleHelper = null;
    private SuperLottoNormalFragment fragmentf1;
    private Spinner spinner_drdate, spnDrTime;

    private ArrayAdapter<String> spinnerDateAdapter;

    private ArrayAdapter<String> drawtimeAdapter;
    /**
     * Position of the last draw time picked in spnDrTime; the touch listener compares the rebuilt
     * list against it.
     */
    private int selectedDrawtimeindex;
    private String selectedDrawtime = "";
    private String selectedDate = "";
    private List<String> dateDrawList;

    private TextView mTvTimer;
    /**
     * Milliseconds until the selected draw. It is written by getCurrentLotteryCode,
     * getLotteryCodeByTime and both spinner listeners, and setHeader("SET_SPIN") restarts the
     * timer from whatever value was stored last.
     */
    private long timeDiff;
    private getTimer timer = null;
    /**
     * Price of the current lottery code, parsed from its "mrp" entry in setLotteryName.
     */
    public static Double lotteryMrp;
    /**
     * Index of the pager page shown now; sales, the LP sale model and the countdown reset are all
     * routed by it.
     */
    public static int mSelectedFragment;
    private TextView tv_tabLotName;
    private int mNumOfAdvanceDrawDate = 25;
    /**
     * Date string picked in the draw-date spinner, in dd-MM-yyyy form.
     */
    public static String drawdate;
    private ViewPager myPager;
    private FragmentAdapter adapter = null;
    public static SaleModel lpSaleModel = new SaleModel();
    /**
     * Jackpot amount per lottery code, filled from the RollOverAmount response; a repeated code
     * keeps the last amount received.
     */
    public static HashMap<String, String> jackpotPrize= new HashMap<>();
    /**
     * Pager pages in display order. It stays null until getGameFragment's doInBackground runs, and
     * the countdown's onFinish and showWinnerPrize index into it.
     */
    private Vector<ClickableFragment> mFragmentsVector;

    private FortuneFourNormalFragment fortuneFourNormalFragment;
    private FortuneFourCombinationFragment fortuneFourCombinationFragment;


    public static String getDrawdate() {
        return drawdate;
    }

    /**
     * Any condition other than "SET_SPIN" looks up the next draw after the device time, which also
     * moves CommanVar.currentLtryCode. With "SET_SPIN" the stored timeDiff is reused as it stands.
     */
    public void setHeader(String condition) {
        if (!condition.equalsIgnoreCase("SET_SPIN")) {
            timeDiff = getCurrentLotteryCode(DateTimeFormat.getDeviceDateTime(), CommanVar.masterGameHashMap.get(String.valueOf(activegame)).ltryTimeTmap);
            // getCurrentLotteryCode returns 0 when no draw lies ahead, so the countdown is stopped
            // instead of being restarted.
            if (timeDiff <= 0) {
                if (timer != null)
                    timer.cancel();
                spinnerDateAdapter.notifyDataSetChanged();
                return;
            }
        }
        spinnerDateAdapter.notifyDataSetChanged();
        getTimerObj(timeDiff);
    }

    /**
     * Each sale is filed under the page shown now, so a list added from page 1 lands in page 1's
     * cart.
     */
    public static void addSale(ArrayList<SaleModel> saleList) {
        for (SaleModel sale : saleList) {
            saleHelper.addSale(mSelectedFragment, sale);
        }
    }

    public static void addLPToSaleModel() {
        saleHelper.addLPSaleData(mSelectedFragment, lpSaleModel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = getActivity();
        // A fresh helper and page index for each creation, so carts from a previous instance of
        // this screen are not carried over.
        saleHelper = new SaleHelper(2);
        mSelectedFragment = 0;
    }

    @Override
    public void onDestroyView() {
        // Stops the countdown so that its ticks and onFinish no longer touch the views of a
        // destroyed layout.
        if (timer != null)
            timer.cancel();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fgmt_main_super_lotto, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getControlRef();
        // Both tabs share one LayoutParams with width 0 and weight 1.5, so they split the row
        // equally.
        int height = (int) activity.getResources().getDimension(R.dimen.text_dimes_tab_height);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, height, 1.5f);


        mTvTabNormal.setLayoutParams(params);
        mTvTabNormal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTvTabNormal.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        mTvTabNormal.setGravity(Gravity.CENTER);
        mTvTabNormal.setPadding(0, 0, 0, 0);
        mTvTabNormal.setBackgroundResource(R.drawable.drawable_number_normal);
        // Tab labels depend on the game code: 9 and 29 have their own labels, and every other game
        // uses the default pair.
        if (activegame == 9) {
            mTvTabNormal.setText(activity.getResources().getString(R.string.txt_keno));
        }else if (activegame == 29) {
            mTvTabNormal.setText(activity.getResources().getString(R.string.txt_fortune_four));
        }else
            mTvTabNormal.setText(activity.getResources().getString(R.string.txt_btn_fast_lotto));


        mTvTabLP.setLayoutParams(params);
        mTvTabLP.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTvTabLP.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        mTvTabLP.setGravity(Gravity.CENTER);

        mTvTabLP.setPadding(0, 0, 0, 0);
        mTvTabLP.setBackgroundResource(R.drawable.drawable_number_luckynumber);
        if (activegame == 9) {
            mTvTabLP.setText(activity.getResources().getString(R.string.txt_keno_combination));

        }else if (activegame == 29) {
            mTvTabLP.setText(activity.getResources().getString(R.string.txt_fortune_four_combination));
        }else
        mTvTabLP.setText(activity.getResources().getString(R.string.string_magic_lotto_dot));



        mTvTabLN.setVisibility(View.GONE);

        mTvTabNormal.setTextColor(ContextCompat.getColor(activity, R.color.colorWhite));
        mTvTabLN.setTextColor(ContextCompat.getColor(activity, R.color.colorText));
        mTvTabLP.setTextColor(ContextCompat.getColor(activity, R.color.colorText));
        mTvTabNormal.setEnabled(false);
        mTvTabLN.setEnabled(true);
        mTvTabLP.setEnabled(true);


        mTvTabNormal.setOnClickListener(this);
        mTvTabLP.setOnClickListener(this);

        // The draw-date spinner is clickable only for games 5, 9 and 29. Other games show it with
        // a disabled item layout and cannot change the date.
        spinner_drdate.setEnabled(false);
        spinner_drdate.setClickable(false);
        if (activegame == 5 || activegame == 9 || activegame == 29) {
            spinner_drdate.setEnabled(true);
            spinner_drdate.setClickable(true);
        }
        if (activegame == 5 || activegame == 9 || activegame == 29) {
            spinnerDateAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item_view_drawdate, dateDrawList);
        }
        else {
            spinnerDateAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item_view_drawdate_disable, dateDrawList);
        }

        // How many days after the first draw date the date list offers, read from the game's
        // configuration.
        mNumOfAdvanceDrawDate = CommanVar.masterGameHashMap.get(String.valueOf(activegame)).advanceDrawDate;
        spinnerDateAdapter.setDropDownViewResource(R.layout.simple_list_item_single_ch_small);
        spinner_drdate.setAdapter(spinnerDateAdapter);

        spinner_drdate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {
                // The draw time of the current lottery code is appended to the picked date, giving
                // the "date time" string that DateTimeFormat.getTimeDiff measures against the
                // device time.
                selectedDate = spinner_drdate.getSelectedItem().toString() + " " + CommanVar.masterGameHashMap.get(String.valueOf(activegame)).ltryData.get(CommanVar.currentLtryCode).get("drawtime");
                drawdate = spinner_drdate.getSelectedItem().toString();
                if (CommanVar.debugFlag)
                    System.out.println("1111.  Selected date: " + selectedDate);

                // A new date restarts the countdown from its own time difference and refreshes the
                // label. For game 29 the number ranges are reloaded because currentLtryCode may
                // have moved.
                timeDiff = DateTimeFormat.getTimeDiff(DateTimeFormat.getDeviceDateTime(), selectedDate);
                getTimerObj(timeDiff);
                setLotteryName();
                if (activegame == 29) {
                    setCommonVariablesFortuneFour();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // The adapter is bound to the game's permDrawTimeList object itself. getNumDrawTimeList
        // clears and refills that same list, so notifyDataSetChanged is enough to refresh the
        // spinner.
        drawtimeAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item_view_red, CommanVar.masterGameHashMap.get(String.valueOf(activegame)).permDrawTimeList);

        drawtimeAdapter.setDropDownViewResource(R.layout.simple_list_item_single_ch_small);
        spnDrTime.setAdapter(drawtimeAdapter);
        drawtimeAdapter.notifyDataSetChanged();
        // Fills the draw-time list and sets currentLtryCode to the next upcoming draw before any
        // selection is made.
        getNumDrawTimeList(false);


        spnDrTime.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // On each tap the time list is rebuilt first, so times already past drop out
                // before the dropdown opens.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    getNumDrawTimeList(false);
                    if (!selectedDrawtime.isEmpty()) {
                        // 100 marks "not found". If the previous time is still present, its new
                        // index is found, and it is reselected only when that index is not past
                        // the old one.
                        int position = 100;
                        for (int i = 0; i < CommanVar.masterGameHashMap.get(String.valueOf(activegame)).permDrawTimeList.size(); i++) {
                            if (selectedDrawtime.equals(CommanVar.masterGameHashMap.get(String.valueOf(activegame)).permDrawTimeList.get(i)))
                                position = i;
                        }
                        if (position <= selectedDrawtimeindex) {
                            spnDrTime.setSelection(position);
                            getDrawdate(position, CommanVar.masterGameHashMap.get(String.valueOf(activegame)).ltryTimeTmap);
                        }
                    }
                }
                // Returning false lets the spinner go on handling the touch and open its dropdown.
                return false;
            }
        });

        spnDrTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Any exception in this chain is swallowed, so a failure leaves the spinners and
                // timer as they were.
                try {
                    getNumDrawTimeList(false);
                    selectedDrawtime = spnDrTime.getSelectedItem().toString();
                    selectedDrawtimeindex = position;
                    // This value is read after getNumDrawTimeList has moved currentLtryCode to the
                    // next upcoming draw. It is read before getLotteryCodeByTime moves the code to
                    // the draw at the picked position.
                    String seldrawdate = CommanVar.masterGameHashMap.get(String.valueOf(activegame)).ltryData.get(CommanVar.currentLtryCode).get("drawdate");
                    // Sets currentLtryCode to the draw at the picked position. The date list below
                    // is then built from that draw's date.
                    getLotteryCodeByTime(parent.getSelectedItem().toString(), CommanVar.masterGameHashMap.get(String.valueOf(activegame)).ltryTimeTmap, parent.getSelectedItemPosition());
                    createDateDrawList(mNumOfAdvanceDrawDate);
                    // The date spinner is set to the upcoming draw's date only when it is in the
                    // new list; otherwise it keeps its current position.
                    int pos = spinnerDateAdapter.getPosition(seldrawdate);
                    if (pos != -1)
                        spinner_drdate.setSelection(pos);

                    selectedDate = spinner_drdate.getSelectedItem().toString() + " " + CommanVar.masterGameHashMap.get(String.valueOf(activegame)).ltryData.get(CommanVar.currentLtryCode).get("drawtime");
                    timeDiff = DateTimeFormat.getTimeDiff(DateTimeFormat.getDeviceDateTime(), selectedDate);

                    drawdate = spinner_drdate.getSelectedItem().toString();
                    if (CommanVar.debugFlag)
                        System.out.println("1111. selectedDate " + selectedDate);
                    getTimerObj(timeDiff);
                    setLotteryName();
                    showWinnerPrize();
                    if (activegame == 29) {
                        setCommonVariablesFortuneFour();
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The pages are built in an AsyncTask. Until its onPostExecute runs, the pager has no
        // adapter and mFragmentsVector holds no pages.
        new getGameFragment().execute();
        tv_tabLotName.setOnClickListener(this);

        // Requests jackpot amounts; the reply fills jackpotPrize and refreshes the prize display.
        getRollOverAmount();

        // Game 29 needs its number ranges copied once at start, because they are otherwise only
        // refreshed from the spinner listeners.
        if(activegame == 29){
            setCommonVariablesFortuneFour();
        }

    }

    /**
     * Copies the selection counts and number ranges of the current lottery code into
     * FgmtThunderBallMain's static fields. Thunder count falls back to 1 and every other value
     * falls back to 0.
     */
    private void setCommonVariablesFortuneFour(){
        FgmtThunderBallMain.thunderSelectionCnt = getIntFromLotData(activegame, "thunder", 1);
        FgmtThunderBallMain.numSelectionCnt = getIntFromLotData(activegame, "number", 0);

        FgmtThunderBallMain.MinNumber = getIntFromLotData(activegame, "tktnofrom", 0);
        FgmtThunderBallMain.MaxNumber = getIntFromLotData(activegame, "tktnoupto", 0);
        FgmtThunderBallMain.MinNumberThunderBall = getIntFromLotData(activegame, "thunderballfrom", 0);
        FgmtThunderBallMain.MaxNumberThunderBall = getIntFromLotData(activegame, "thunderballupto", 0);

    }

    /**
     * A missing key makes Integer.parseInt receive null and throw NumberFormatException, and a
     * missing lottery code makes the map lookup throw NullPointerException. Both return
     * defaultValue.
     */
    private Integer getIntFromLotData(Integer gamecode, String key, Integer defaultValue) {
        try {
            return Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(activegame)).ltryData.get(CommanVar.currentLtryCode).get(key));

        } catch (NumberFormatException e) {
            return defaultValue;

        } catch (NullPointerException e) {
            return defaultValue;
        }
    }

    /**
     * Opens ActivityWebviewNew with a title and a prize-scheme URL built for the current lottery
     * code and session.
     */
    public void invokLotteryScheme(String path) {
        Intent scheme = new Intent(activity, ActivityWebviewNew.class);
        Bundle b = new Bundle();
        b.putString("title", activity.getString(R.string.JAVA_txt_title_Lottery_Schemes));
        // path is the game's phpGamepath. The current code, session id, login name, brand and
        // brand state are sent as query parameters.
        b.putString("url", CommanVar.connectionIP + path + "/"
                + "prizescheme.php3?lotcode=" + CommanVar.currentLtryCode + "&" +
                "param7=" + CommanVar.sessionid + "" +
                "&param8=" + CommanVar.loginName
                + "&brand=" + CommanVar.brandcode
                + "&brandstate=" + CommanVar.brandState);
        scheme.putExtras(b);
        startActivity(scheme);
    }


    /**
     * Tab clicks only move the pager; the page-change listener then updates tab colours, enabled
     * states and mSelectedFragment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.tab_Normal:
                myPager.setCurrentItem(0);
                break;

            // Page index 2 is requested here, while the pager is given two pages in
            // getGameFragment.
            case R.id.tab_lkyno:
                myPager.setCurrentItem(2);
                break;

            case R.id.tab_luckypls:
                myPager.setCurrentItem(1);
                break;


            // Tapping the lottery name opens the prize scheme for the game's php path.
            case R.id.tv_tabLotName:
                invokLotteryScheme(CommanVar.masterGameHashMap.get(String.valueOf(activegame)).phpGamepath);
                break;
        }
    }

    /*  Get controls reference    */
    private void getControlRef() {
        // Views are looked up on the host activity, so these ids must be in the activity's view
        // hierarchy once the fragment's layout is attached.
        myPager = (ViewPager) activity.findViewById(R.id.myViewPager);
        // The date list is created here, so getControlRef must run before spinnerDateAdapter is
        // built around it.
        dateDrawList = new ArrayList<String>();
        spinner_drdate = (Spinner) activity.findViewById(R.id.spinner_drdate);
        spnDrTime = (Spinner) activity.findViewById(R.id.spinner_drawtime);
        mTvTimer = (TextView) activity.findViewById(R.id.tv_timer);
        tv_tabLotName = (TextView) activity.findViewById(R.id.tv_tabLotName);
        mTvTabNormal = (TextView) activity.findViewById(R.id.tab_Normal);
        mTvTabLP = (TextView) activity.findViewById(R.id.tab_luckypls);
        mTvTabLN = (TextView) activity.findViewById(R.id.tab_lkyno);


    }


    /**
     * Builds the label as the lottery name plus its price with two decimals in English format, so
     * an mrp of 10 shows "10.00". Any parse or index failure is printed and leaves the old label.
     */
    public void setLotteryName() {
        sufname = CommanVar.masterGameHashMap.get(String.valueOf(activegame)).ltryData.get(CommanVar.currentLtryCode).get("sufname");
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dt = new SimpleDateFormat("dd-MM-yyyy");
        try {

            c.setTime(dt.parse(spinner_drdate.getSelectedItem().toString()));
            // Maps Monday to 1 through Saturday to 6 and Sunday to 7, from Calendar's Sunday = 1
            // to Saturday = 7. Index 0 of the split name is never chosen.
            int position = c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : c.get(Calendar.DAY_OF_WEEK) - 1;
            // Non-weekly lotteries store one name per weekday in sufname separated by ":". A value
            // with fewer than eight parts throws inside the try when indexed.
            String[] sufnameTrim = sufname.split(":");
            lotteryMrp = Double.parseDouble(CommanVar.masterGameHashMap.get(String.valueOf(activegame)).ltryData.get(CommanVar.currentLtryCode).get("mrp"));
            // Weekly lotteries use the single "name" entry instead of the per-day suffix.
            if (CommanVar.masterGameHashMap.get(String.valueOf(activegame)).ltryData.get(CommanVar.currentLtryCode).get("freq").equalsIgnoreCase("Weekly")) {
                String name =CommanVar.masterGameHashMap.get(String.valueOf(activegame)).ltryData.get(CommanVar.currentLtryCode).get("name");
                tv_tabLotName.setText(name  + " (" + getString(R.string.Rs) + " " + String.format(Locale.ENGLISH, "%.2f", lotteryMrp) + ")");
            } else {
                tv_tabLotName.setText( sufnameTrim[position] + " (" + getString(R.string.Rs) + " " + String.format(Locale.ENGLISH, "%.2f", lotteryMrp) + ")");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Cancels any running countdown first so only one timer writes to mTvTimer, then ticks every
     * 1000 ms. A zero or negative value makes CountDownTimer finish at once.
     */
    public void getTimerObj(long timeDiff) {
        if (CommanVar.debugFlag)
            System.out.println("debugging:  time diff1=" + timeDiff);
        if (timer != null)
            timer.cancel();
        timer = new getTimer(timeDiff, 1000);
        timer.start();

        if (CommanVar.debugFlag)
            System.out.println("1111. selected date 2 : " + selectedDate);

    }

    /**
     * Shows the picked time as a toast, moves currentLtryCode to the draw at position, and returns
     * that draw's time minus the device time. If the device time cannot be parsed, the previous
     * timeDiff is returned.
     */
    public long getLotteryCodeByTime(String selectedTime, TreeMap<Date, String> ltryTimeTmap, int position) {
        Toast.makeText(activity, "Selected Draw Time :" + selectedTime, Toast.LENGTH_SHORT).show();
        Date date = getDrawdate(position, ltryTimeTmap);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
        Date deviceDate;
        try {

            deviceDate = sdf.parse(DateTimeFormat.getDeviceDateTime());
            // Positive when the picked draw is still ahead, negative when it has passed.
            timeDiff = date.getTime() - deviceDate.getTime();
            if (CommanVar.debugFlag) {
                System.out.println("debugging : getCurrentLotteryCodeByTime() lottery date from array :" + date);
                System.out.println("debugging : getCurrentLotteryCodeByTime() device date time :" + deviceDate);
                System.out.println("debugging : getCurrentLotteryCodeByTime() time diff: " + timeDiff);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timeDiff;
    }

    /**
     * Walks the time map in ascending date order and returns the key at index selectedDrwTime,
     * also setting currentLtryCode to its value. For example, index 2 of draws at 10:00, 12:00 and
     * 14:00 gives the 14:00 draw.
     */
    public Date getDrawdate(int selectedDrwTime, TreeMap<Date, String> mapDrawTime) {
        int i = 0;
        Date mapDraDdate = null;
        try {
            Set set = mapDrawTime.entrySet();
            // Get an iterator
            Iterator it = set.iterator();
            while (it.hasNext()) {
                Map.Entry me = (Map.Entry) it.next();

                if (selectedDrwTime == i) {
                    mapDraDdate = (Date) me.getKey();
                    CommanVar.currentLtryCode = me.getValue().toString();
                    return mapDraDdate;
                }
                i++;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the index is at or past the map size, or iteration failed. The result
        // is then null and currentLtryCode is unchanged.
        return mapDraDdate;


    }


    /**
     * Rebuilds the time list, the date list and the label, leaving the existing time map in place
     * before it is reassigned.
     */
    public void reset() {
        getNumDrawTimeList(false);
        createDateDrawList(mNumOfAdvanceDrawDate);
        setLotteryName();
    }


    /**
     * The list starts with the current code's draw date and adds value following days. value 2
     * with first date D gives D, D+1, D+2. Any failure is swallowed and can leave the list
     * cleared.
     */
    private void createDateDrawList(int value) {
        SimpleDateFormat targetFormat = new SimpleDateFormat("dd-MM-yyyy");
        try {
            dateDrawList.clear();
            // Parsing and re-formatting normalises the stored draw date to dd-MM-yyyy before it is
            // used as the first entry.
            Date tempDrawdate = targetFormat.parse(CommanVar.masterGameHashMap.get(String.valueOf(activegame)).ltryData.get(CommanVar.currentLtryCode).get("drawdate"));
            String drawDate = targetFormat.format(tempDrawdate);
            dateDrawList.add(drawDate);

            Calendar c = Calendar.getInstance();
            c.setTime(targetFormat.parse(drawDate));

            for (int i = 1; i <= value; i++) {
                c.add(Calendar.DATE, 1); // number of days to next draw date
                String newDate = targetFormat.format(c.getTime());
                dateDrawList.add(newDate);
            }
            // The adapter wraps dateDrawList itself, so refilling it in place and notifying
            // updates the spinner.
            spinnerDateAdapter.notifyDataSetChanged();

        } catch (Exception e) {

        }

    }

    /**
     * Passing true empties the old time map before a new one is assigned. Both paths rebuild the
     * map from ltryData with CommanFunctions.getTimeMapDate.
     */
    protected void getNumDrawTimeList(Boolean isDeletetimeMap) {
        // The list is cleared rather than replaced, so drawtimeAdapter stays bound to it.
        if (CommanVar.masterGameHashMap.get(String.valueOf(activegame)).permDrawTimeList.size() > 0)
            CommanVar.masterGameHashMap.get(String.valueOf(activegame)).permDrawTimeList.clear();

        if (isDeletetimeMap) {
            if (CommanVar.masterGameHashMap.get(String.valueOf(activegame)).ltryTimeTmap.size() > 0)
                CommanVar.masterGameHashMap.get(String.valueOf(activegame)).ltryTimeTmap.clear();
        }

        CommanVar.masterGameHashMap.get(String.valueOf(activegame)).ltryTimeTmap = CommanFunctions.getTimeMapDate(CommanVar.masterGameHashMap.get(String.valueOf(activegame)).ltryData);


        try {
            Date devDate = null;
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
            devDate = sdf.parse(DateTimeFormat.getDeviceDateTime());

            // Keys are shown as 12-hour times with an AM/PM marker, so a 14:30 draw appears as
            // "02:30 PM".
            SimpleDateFormat targetFormat = new SimpleDateFormat("hh:mm a", Locale.US);

            boolean key = true;
            Set set = CommanVar.masterGameHashMap.get(String.valueOf(activegame)).ltryTimeTmap.entrySet();
            // Get an iterator
            Iterator it = set.iterator();
            while (it.hasNext()) {
                Map.Entry me = (Map.Entry) it.next();
                String formattedTime = targetFormat.format(me.getKey());

                // Every draw in the map is listed, including times before the device time, so list
                // positions match map positions for getDrawdate.
                CommanVar.masterGameHashMap.get(String.valueOf(activegame)).permDrawTimeList.add(formattedTime);

                // the first draw after the device time becomes the current lottery
                if (devDate.before((Date) me.getKey()) && key) {
                    // The flag ensures that only the earliest later draw sets the code, since the
                    // TreeMap yields dates in ascending order.
                    key = false;
                    CommanVar.currentLtryCode = me.getValue().toString();

                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        // Refreshes the spinner after its backing list has been refilled.
        drawtimeAdapter.notifyDataSetChanged();

    }


    /**
     * Returns milliseconds to the first draw strictly after deviceDateTime and makes it the
     * current lottery code. If none exists or parsing fails, it returns 0 and the code is left
     * unchanged.
     */
    public long getCurrentLotteryCode(String deviceDateTime, TreeMap<Date, String> mapDrawTime) {
        timeDiff = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
        Date deviceDate;
        try {
            // The labeled block lets the search stop at the first later draw; the ascending order
            // of the TreeMap makes that draw the nearest one.
            outerloop:
            {
                deviceDate = sdf.parse(deviceDateTime);
                Set set = mapDrawTime.entrySet();
                Iterator it = set.iterator();
                while (it.hasNext()) {
                    Map.Entry me = (Map.Entry) it.next();
                    Date tempDate = (Date) me.getKey();
                    if (deviceDate.before(tempDate)) {
                        timeDiff = tempDate.getTime() - deviceDate.getTime();
                        CommanVar.currentLtryCode = me.getValue().toString();
                        if (CommanVar.debugFlag) {
                            System.out.println("debugging : getCurrentLotteryCode() lottery date  :" + tempDate);
                            System.out.println("debugging : getCurrentLotteryCode() device datetime " + deviceDate);
                            System.out.println("debugging : getCurrentLotteryCode() time diff: " + timeDiff);
                        }
                        break outerloop;
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeDiff;
    }

    /**
     * Shows the time left as hh:mm:ss and refreshes the draw data when the selected draw is
     * reached.
     */
    private class getTimer extends CountDownTimer {
        long hour = 0;
        long min = 0;
        long sec = 0;

        String minStr = null;
        String secStr = null;
        String houStr = null;

        public getTimer(long maxMils, long valueStep) {
            super(maxMils, valueStep);
        }

        @Override
        public void onTick(long currMill) {
            // The remainder is split into whole hours, minutes and seconds. For 3,725,000 ms: sec
            // = 3725, min = 62, hour = 1, then min = 2 and sec = 5, giving "01:02:05".
            sec = (currMill / 1000);
            min = (sec / 60);
            hour = min / 60;
            min = (min % 60);
            sec = (sec % 60);

            // Each part is padded to two digits. Hours above 99 simply print with more digits.
            if (hour < 10)
                houStr = "0" + hour;
            else
                houStr = String.valueOf(hour);

            if (min < 10)
                minStr = "0" + min;
            else
                minStr = String.valueOf(min);

            if (sec < 10)
                secStr = "0" + sec;
            else
                secStr = String.valueOf(sec);

            mTvTimer.setText(houStr + ":" + minStr + ":" + secStr);
        }

        /**
         * At zero the time map and lists are rebuilt, setHeader("") picks the next draw and
         * restarts or stops the countdown, and the page shown is told to reset.
         */
        @Override
        public void onFinish() {
            getNumDrawTimeList(true);
            createDateDrawList(CommanVar.masterGameHashMap.get(String.valueOf(activegame)).advanceDrawDate);
            setHeader("");
            // Uses mFragmentsVector, so the pages must already have been built by getGameFragment.
            mFragmentsVector.get(mSelectedFragment).onPageSelectFragmentlode(activity, "RESET");

        }
    }

    @Override
    public void cartChanged(TreeMap<Integer, ArrayList<SaleModel>> treemap) {
        // The cart map from a page replaces the helper's sale data as a whole.
        saleHelper.saleData = treemap;
    }

    /**
     * Builds the pages for the active game with a progress dialog shown. Game 29 gets the two
     * FortuneFour pages, game 9 gets Keno plus the combination screen, and every other game gets
     * the normal page plus the combination screen.
     */
    private class getGameFragment extends AsyncTask<Void, Void, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);

        }

        @Override
        protected String doInBackground(Void... arg0) {
            if (CommanVar.debugFlag)
                System.out.println("Fragment : Loading");
            // Only the objects are constructed here; they are not attached to the pager until
            // onPostExecute runs on the main thread.
            if (activegame == 29) {
                fortuneFourNormalFragment = new FortuneFourNormalFragment();
                fortuneFourCombinationFragment = new FortuneFourCombinationFragment();
            }else
            if (activegame == 9) {
                fragmentKeno = new KenoFragment();
                fgmt6by50Screen1 = new FgmtCombinationScreen(5, 1);
            } else {
                fragmentf1 = new SuperLottoNormalFragment();
                fgmt6by50Screen1 = new FgmtCombinationScreen(5, 1);
            }
            mFragmentsVector = new Vector<ClickableFragment>();
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            if (CommanVar.debugFlag)
                System.out.println("Fragment : Loading");
            // Page order is fixed: index 0 is the game's own page and index 1 the combination
            // page, which is what mSelectedFragment and the tabs assume.
            if (activegame == 29) {
                mFragmentsVector.add(fortuneFourNormalFragment);
                mFragmentsVector.add(fortuneFourCombinationFragment);
            }else
            if (activegame == 9) {
                mFragmentsVector.add(fragmentKeno);
                mFragmentsVector.add(fgmt6by50Screen1);
            } else {
                mFragmentsVector.add(fragmentf1);
                mFragmentsVector.add(fgmt6by50Screen1);
            }
            // Child fragment manager, because the pages live inside this fragment.
            adapter = new FragmentAdapter(getChildFragmentManager(), mFragmentsVector);
            myPager.setAdapter(adapter);

            // isf1Loaded records that the pages exist; the listener below is added only after the
            // adapter is set.
            myPager.setCurrentItem(0);
            isf1Loaded = true;

            myPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                // This method will be invoked when a new page becomes selected.
                @Override
                public void onPageSelected(int position) {

                    // The page reset runs before mSelectedFragment is updated, so the newly shown
                    // page starts clean.
                    mFragmentsVector.get(position).onPageSelectFragmentlode(activity, "RESET");
                    mSelectedFragment = position;
                    // The tab of the selected page turns white and is disabled; the others use the
                    // text colour and stay clickable.
                    switch (position) {
                        case 0:
                            mTvTabNormal.setTextColor(ContextCompat.getColor(activity, R.color.colorWhite));
                            mTvTabLN.setTextColor(ContextCompat.getColor(activity, R.color.colorText));
                            mTvTabLP.setTextColor(ContextCompat.getColor(activity, R.color.colorText));
                            mTvTabNormal.setEnabled(false);
                            mTvTabLN.setEnabled(true);
                            mTvTabLP.setEnabled(true);
                            break;

                        case 1:
                            mTvTabNormal.setTextColor(ContextCompat.getColor(activity, R.color.colorText));
                            mTvTabLN.setTextColor(ContextCompat.getColor(activity, R.color.colorText));
                            mTvTabLP.setTextColor(ContextCompat.getColor(activity, R.color.colorWhite));
                            mTvTabNormal.setEnabled(true);
                            mTvTabLN.setEnabled(true);
                            mTvTabLP.setEnabled(false);
                            break;

                        case 2:

                            mTvTabNormal.setTextColor(ContextCompat.getColor(activity, R.color.colorText));
                            mTvTabLN.setTextColor(ContextCompat.getColor(activity, R.color.colorWhite));
                            mTvTabLP.setTextColor(ContextCompat.getColor(activity, R.color.colorText));
                            mTvTabNormal.setEnabled(true);
                            mTvTabLN.setEnabled(false);
                            mTvTabLP.setEnabled(true);
                            break;

                    }

                }

                // This method will be invoked when the current page is scrolled
                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                // Called when the scroll state changes.
                @Override
                public void onPageScrollStateChanged(int val) {


                }
            });

            // The dialog is dismissed only after the pager and listener are set up.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    /**
     * POSTs the JACKPOT action for the active game. On a SUCCESS reply each data entry is stored
     * in jackpotPrize by lotcode; network errors are ignored and JSON errors are printed.
     */
    private void getRollOverAmount(){
        // The URL is built from the server address and the configured main folder.
        String url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/RollOverAmount.php";
        Log.d("Volley Request", url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d("Volley Response", response);
                            JSONObject jObj = new JSONObject(response);
                            // A reply without "status", or with any other status, leaves
                            // jackpotPrize unchanged.
                            if(jObj.has("status") && jObj.getString("status").equalsIgnoreCase("SUCCESS")) {
                                JSONArray jsonArray = jObj.getJSONArray("data");
                                for (int i=0;i<jsonArray.length();i++){
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    jackpotPrize.put(object.getString("lotcode"),object.getString("jackpotAmt"));
                                }

                                // Refreshes the prize display once all entries have been stored.
                                showWinnerPrize();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }){
            // The common parameters are added last, so on a key clash they replace action or
            // gamecode.
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("action", "JACKPOT");
                params.put("gamecode", String.valueOf(CommanVar.activegame));

                params.putAll(CommanVar.commonParameters);
                Log.d("Volley Params",params.toString());
                return params;
            }
        };

        // The request is queued on the app-wide Volley queue, and the response arrives later on
        // the main thread.
        MyApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * Only page 0 of the normal-game and Keno layouts shows the prize. For game 29, or when page 1
     * is shown, nothing is done.
     */
    private void showWinnerPrize() {
        // Vector.contains checks which set of pages was built, so only the page that exists for
        // this game is called.
        if (mSelectedFragment == 0 && mFragmentsVector.contains(fragmentf1)) {
            fragmentf1.showWinnerPrize(true);
        } else if ( mSelectedFragment == 0 && mFragmentsVector.contains(fragmentKeno) ) {
            fragmentKeno.showWinnerPrize(true);
        }
    }

}
