/*
 * Runs a lottery sale screen: it picks the lottery and its next draw from a per-game lottery map,
 * shows the draw date and time in two one-item spinners, counts down to the draw, and hosts two
 * child pages in a ViewPager. onActivityCreated finds the views, chooses the lottery data source,
 * and finds the next draw after the device time. It then starts an AsyncTask that builds the pages
 * and requests jackpot amounts. Touching the date spinner opens a dialog of all draws; choosing
 * one updates CommanVar.currentLtryCode, the spinners, the name label and the timer, then resets
 * the current page. When the countdown ends, the date is advanced and the page reset; the static
 * fields are shared with the pages, which record sales through addSale and addLPToSaleModel.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.welveza.skill.snd.resultpanel.Home;
import com.welveza.skill.snd.resultpanel.MainActivity;
import com.welveza.skill.snd.resultpanel.MainPlayOnlineActivity;
import com.welveza.skill.snd.resultpanel.R;
import com.welveza.skill.snd.util.SaleHelper;
import com.welveza.skill.snd.util.SaleModel;

import java.io.File;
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
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewSuperLottoMainFragment extends Fragment implements OnClickListener {

    /**
     * Created in onCreate with the argument 2; the static sale helpers below dereference it, so
     * they must only be called after onCreate has run.
     */
    public static SaleHelper saleHelper;
    /**
     * Index of the page shown in the ViewPager, set in onPageSelected and used as the key for
     * sales and page resets. Being static, it keeps its value across fragment instances; onCreate
     * does not reset it to 0.
     */
    public static int mSelectedFragment;
    /**
     * Lottery code to jackpot amount text, filled from the rollover response in getRollOverAmount;
     * entries persist across requests and are overwritten per code.
     */
    public static HashMap<String, String> jackpotPrize = new HashMap<>();
    /**
     * Draw date text exactly as shown in the date spinner ("dd-MM-yyyy"), refreshed whenever code
     * reads the spinner's selection.
     */
    public static String drawdate;
    private View mainView;
    private Activity activity;
    private FragmentAdapter adapter = null;
    private ViewPager myPager;
    /**
     * Created in getGameFragment.doInBackground and filled in its onPostExecute; the countdown
     * finish, the draw dialog click and showWinnerPrize all index or query it, so they rely on
     * that task having finished.
     */
    private Vector<ClickableFragment> mFragmentsVector = null;
    private NewSuperLottoNormalFragment superLottoNormalFragment;
    private NewSuperLottoCombinationFragment superLottoCombinationFragment;
    private FgmtThunderBallNormal thunderBallNormalFragment;
    private FgmtThunderBallCombination thunderBallCombinationFragment;
    private ArrayAdapter<String> spinnerDateAdapter;
    private ArrayAdapter<String> drawtimeAdapter;
    /**
     * Backing lists for the two spinners; every method that fills them clears first and adds at
     * most one entry, so each spinner shows a single item.
     */
    private List<String> dateDrawList, drawTimeList;
    private String selectedDrawtime = "";
    private int selectedDrawtimeindex;
    private Spinner spinner_drdate, spnDrTime;
    private TextView mTvTimer;
    private TextView mTvTabNormal, mTvTabLP, mTvTabLN;
    /**
     * The shown date, a space, and the current lottery's "drawtime" value; this string is what
     * DateTimeFormat.getTimeDiff receives.
     */
    private String selectedDate = "";
    private String sufname;
    /**
     * Milliseconds until the chosen draw as last computed; several methods overwrite it, and
     * getTimerObj turns it into a countdown.
     */
    private long timeDiff;
    /**
     * Parsed from the current lottery's "mrp" in setLotteryName and shown with two decimals in the
     * lottery name label.
     */
    public static Double lotteryMrp;
    /**
     * At most one countdown runs: getTimerObj cancels the old one before starting a new one, and
     * onDestroyView cancels it.
     */
    private CountDownTimer drawCountDown = null;
    private TextView tv_tabLotName;
    private boolean isf1Loaded = false;
    /**
     * Lottery code to attribute map (name, mrp, drawdate, drawtime, sufname, freq, lotteryLogo and
     * number limits). onActivityCreated replaces it with a reference to a shared map, so
     * "drawdate" updates made here change that shared map too.
     */
    private Map<String, HashMap<String, String>> selectedLotteryData = new HashMap<>();

    /**
     * Static model that addLPToSaleModel hands to saleHelper under the current page index.
     */
    public static SaleModel lpSaleModel = new SaleModel();

    public static String getDrawdate() {
        return drawdate;
    }

    /**
     * Passes every model in the list, in list order, to saleHelper keyed by the current page
     * index.
     */
    public static void addSale(ArrayList<SaleModel> saLst) {
        Iterator<SaleModel> itr = saLst.iterator();
        while (itr.hasNext()) {
            saleHelper.addSale(mSelectedFragment, itr.next());
        }
    }

    public static void addLPToSaleModel() {
        saleHelper.addLPSaleData(mSelectedFragment, lpSaleModel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Each new instance replaces whatever helper the static field held before.
        saleHelper = new SaleHelper(2);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fgmt_main_super_lotto, container, false);
        return mainView;
    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops onTick from writing into the timer TextView of a view hierarchy
        // that is being torn down.
        if (drawCountDown != null) {
            drawCountDown.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must come first: it finds the views and creates the spinner lists that every later step
        // and listener uses.
        getControlRef();
        // Game codes 6 and 19 read lottery data from Home; every other code reads the ltryData of
        // its entry in CommanVar.masterGameHashMap, keyed by the game code as a string.
        if (CommanVar.activegame == 6 || CommanVar.activegame == 19) {
            selectedLotteryData = Home.selectedLotteryData;
        } else {
            selectedLotteryData = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData;
        }

        LinearLayout.LayoutParams tvTabLayoutParams;
        // getDimension returns the dimension converted to pixels, so this is a pixel height used
        // for both tabs.
        int heightInDp = (int) activity.getResources().getDimension(R.dimen.text_dimes_tab_height);
        // For game 9 the first tab spans the full width and the second tab is hidden further down;
        // otherwise both tabs share the row with weight 1.5 each.
        if (CommanVar.activegame == 9) {

            tvTabLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, heightInDp);

        } else {
            tvTabLayoutParams = new LinearLayout.LayoutParams(0, heightInDp, 1.5f);

        }

        mTvTabNormal.setLayoutParams(tvTabLayoutParams);
        mTvTabNormal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTvTabNormal.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        mTvTabNormal.setGravity(Gravity.CENTER);
        mTvTabNormal.setPadding(0, 0, 0, 0);
        mTvTabNormal.setBackgroundResource(R.drawable.drawable_number_normal);
        String lotteryName = CommanFunctions.getGameNameFromResources(activity, CommanVar.activegame, CommanVar.retGamecodes.get(CommanVar.activegame));
        mTvTabNormal.setText(lotteryName);

        mTvTabLP.setLayoutParams(tvTabLayoutParams);
        mTvTabLP.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTvTabLP.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        mTvTabLP.setGravity(Gravity.CENTER);
        mTvTabLP.setPadding(0, 0, 0, 0);
        mTvTabLP.setBackgroundResource(R.drawable.drawable_number_luckynumber);
        // The second tab shows the same game name with a trailing period added.
        lotteryName = lotteryName + ".";
        mTvTabLP.setText(lotteryName);
        mTvTabLN.setVisibility(View.GONE);

        mTvTabNormal.setTextColor(ContextCompat.getColor(activity, R.color.colorWhite));
        mTvTabLN.setTextColor(ContextCompat.getColor(activity, R.color.colorText));
        mTvTabLP.setTextColor(ContextCompat.getColor(activity, R.color.colorText));

        // Page 0 starts selected: its tab is white and disabled so it cannot be re-clicked, and
        // onPageSelected repeats this pattern for whichever page becomes current.
        mTvTabNormal.setEnabled(false);
        mTvTabLN.setEnabled(true);
        mTvTabLP.setEnabled(true);

        if (CommanVar.activegame == 9) {
            mTvTabLP.setVisibility(View.GONE);
        }
        mTvTabNormal.setOnClickListener(this);
        mTvTabLP.setOnClickListener(this);

        // dateDrawList is still empty here; it is filled later by createDateDrawList or
        // setDrawDateList.
        spinnerDateAdapter = new ArrayAdapter<>(activity,
                R.layout.spinner_item_view_drawdate, dateDrawList);
        spinnerDateAdapter.setDropDownViewResource(R.layout.simple_list_item_single_ch_small);
        spinner_drdate.setAdapter(spinnerDateAdapter);

        // Selection changes come only from code, because the touch listener set in getControlRef
        // consumes all touches. Each change rebuilds selectedDate from the shown date and the
        // current lottery's drawtime, restarts the countdown and refreshes the name label.
        spinner_drdate.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedDate = spinner_drdate.getSelectedItem().toString() + " "
                        + selectedLotteryData.get(CommanVar.currentLtryCode).get("drawtime");
                drawdate = spinner_drdate.getSelectedItem().toString();
                if (CommanVar.debugFlag) {
                    System.out.println("Selected date: " + selectedDate);
                }

                timeDiff = DateTimeFormat.getTimeDiff(DateTimeFormat.getDeviceDateTime(), selectedDate);
                getTimerObj(timeDiff);
                setLotteryName();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        drawtimeAdapter = new ArrayAdapter<>(activity,
                R.layout.spinner_item_view_red_time, drawTimeList);
        drawtimeAdapter.setDropDownViewResource(R.layout.simple_list_item_single_ch_small);
        spnDrTime.setAdapter(drawtimeAdapter);
        drawtimeAdapter.notifyDataSetChanged();
        // Puts the time of the first draw after the device time into drawTimeList and makes its
        // lottery code current before the spinner reports a selection.
        getNumDrawTimeList(false);

        // The draw time spinner is display only; its selection changes programmatically.
        spnDrTime.setEnabled(false);
        spnDrTime.setClickable(false);
        spnDrTime
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        try {

                            selectedDrawtime = spnDrTime.getSelectedItem()
                                    .toString();
                            selectedDrawtimeindex = position;
                            // Read before getLotteryCodeByTime changes CommanVar.currentLtryCode,
                            // so this is the previous lottery's raw drawdate. Because the list
                            // holds one time, position is 0 and getDrawdate picks the earliest
                            // entry of the time map.
                            String previousDate = selectedLotteryData.get(CommanVar.currentLtryCode).get("drawdate");
                            getLotteryCodeByTime(parent.getSelectedItem()
                                    .toString(), CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap,
                                    parent.getSelectedItemPosition());
                            createDateDrawList();

                            // getPosition compares by equals against the reformatted date, so the
                            // raw drawdate is found only when it already has the "dd-MM-yyyy" form
                            // with two-digit day and month; otherwise the selection is left as is.
                            int previousDatePosition = spinnerDateAdapter.getPosition(previousDate);
                            if (previousDatePosition != -1) {

                                spinner_drdate.setSelection(previousDatePosition);
                            }


                            // If any step here throws, for example a missing lottery entry, the
                            // empty catch leaves the timer and labels as they were.
                            selectedDate = spinner_drdate.getSelectedItem().toString() + " " + selectedLotteryData.get(CommanVar.currentLtryCode).get("drawtime");
                            timeDiff = DateTimeFormat.getTimeDiff(DateTimeFormat.getDeviceDateTime(),
                                    selectedDate);
                            drawdate = spinner_drdate.getSelectedItem().toString();
                            if (CommanVar.debugFlag) {
                                System.out.println("selectedDate " + selectedDate);
                            }
                            getTimerObj(timeDiff);
                            setLotteryName();
                            showWinnerPrize();
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });


        // The child pages exist only after this task's onPostExecute has run on the main thread.
        new getGameFragment().execute();
        tv_tabLotName.setOnClickListener(this);
        // Game 18 copies its number limits into FgmtThunderBallMain's static fields before its
        // pages use them.
        if (CommanVar.activegame == 18) {
            setCommonVariablesThunderFive();
        }
        if (CommanVar.activegame == 19) {
            setLogoLotteryWise(CommanVar.currentLtryCode);
        }
        // Asynchronous: the response handler fills jackpotPrize and then calls showWinnerPrize.
        getRollOverAmount();
        // Game 6 shows the logo of its single lottery when the map holds exactly one.
        if (selectedLotteryData.size() == 1 && CommanVar.activegame == 6) {
            setLogoLotteryWise(CommanVar.currentLtryCode);
        }
    }

    /**
     * Copies five integer settings of the current lottery into FgmtThunderBallMain; any missing or
     * non-numeric value becomes 0.
     */
    private void setCommonVariablesThunderFive() {
        FgmtThunderBallMain.numSelectionCnt = getIntFromLotData(CommanVar.activegame,
                "numSelectionCnt", 0);
        FgmtThunderBallMain.MinNumber = getIntFromLotData(CommanVar.activegame,
                "lotMinNumber", 0);
        FgmtThunderBallMain.MaxNumber = getIntFromLotData(CommanVar.activegame,
                "lotMaxNumber", 0);
        FgmtThunderBallMain.MinNumberThunderBall = getIntFromLotData(CommanVar.activegame,
                "thunderMinNumber", 0);
        FgmtThunderBallMain.MaxNumberThunderBall = getIntFromLotData(CommanVar.activegame,
                "thunderMaxNumber", 0);
    }

    /**
     * Reads the key from the current lottery's map and parses it, for example "12" gives 12. A
     * missing key makes parseInt receive null and throw NumberFormatException, and a missing
     * lottery throws NullPointerException; both return defaultVal.
     */
    private Integer getIntFromLotData(Integer gameCode, String key, Integer defaultVal)
    {
        try {
            return Integer.parseInt(selectedLotteryData
                    .get(CommanVar.currentLtryCode).get(key));
        }
        catch (NumberFormatException nfe) {
            return defaultVal;
        }
        catch (NullPointerException npe) {
            return defaultVal;
        }
    }
    /**
     * Opens ActivityWebviewNew with a title and a URL made of connectionIP, the game path,
     * "/prizescheme.php3" and query parameters for lottery code, session, login, brand and brand
     * state, all appended as plain text.
     */
    public void invokLotteryScheme(String phpGamepath) {
        Intent intent = new Intent(activity, ActivityWebviewNew.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", activity.getString(R.string.JAVA_txt_title_Lottery_Schemes));
        bundle.putString(
                "url",
                CommanVar.connectionIP + phpGamepath + "/prizescheme.php3?lotcode="
                        + CommanVar.currentLtryCode + "&param7=" + CommanVar.sessionid
                        + "&param8=" + CommanVar.loginName + "&brand=" + CommanVar.brandcode
                        + "&brandstate=" + CommanVar.brandState);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Tab clicks only change the pager page; the page change listener then recolours and
        // enables the tabs. A click on the lottery name label opens the prize scheme page for the
        // active game.
        switch (view.getId()) {
            case R.id.tab_Normal:
                myPager.setCurrentItem(0);
                break;
            case R.id.tab_luckypls:
                myPager.setCurrentItem(1);
                break;
            case R.id.tab_lkyno:
                myPager.setCurrentItem(2);
                break;
            case R.id.tv_tabLotName:
                invokLotteryScheme(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).phpGamepath);
                break;

        }
    }


    /**
     * Shows a dialog listing every draw of the game, one row per entry of the time map in
     * ascending date order. Each row gets a LotteryClickListener that applies that draw and
     * dismisses the dialog. The dialog is not cancelable, so only the close button or a row tap
     * closes it.
     */
    private void getAllDrawsList() {
        LayoutInflater layoutInflaterAndroid = activity.getLayoutInflater();
        View mView = layoutInflaterAndroid.inflate(
                R.layout.layout_drawlist_dialog, null);
        final Dialog alert = new Dialog(getActivity());
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.setContentView(mView);
        alert.setCancelable(false);
        LinearLayout layoutList = (LinearLayout) mView.findViewById(R.id.layout_list);

        ScrollView scrollView = (ScrollView) mView.findViewById(R.id.scrollViewList);
        Button btnClose = (Button) mView.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        // Rebuilt from selectedLotteryData each time the dialog opens, so the list follows the
        // map's current contents.
        CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap = CommanFunctions.getTimeMapDate(selectedLotteryData);
        try {
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a",
                    Locale.US);

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy",
                    Locale.US);
            Set<Map.Entry<Date, String>> set = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap.entrySet();
            Iterator<Entry<Date, String>> iterator = set.iterator();

            // With more than one draw the scroll view is stretched to fill the dialog; with one or
            // none it keeps its layout size.
            if (set.size() > 1) {
                scrollView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
            }

            while (iterator.hasNext()) {

                Map.Entry<Date, String> mentry = iterator.next();
                // Each date key is shown twice: in 12-hour form (a 14:30 draw shows as "02:30 PM")
                // and as "dd-MM-yyyy".
                String lotteryTime = timeFormat.format(mentry.getKey());
                String lotteryDate = dateFormat.format(mentry.getKey());
                String lotCode = mentry.getValue();

                String lotName = selectedLotteryData
                        .get(lotCode).get("name");

                // The price label is the Rs string resource, a space, and the raw mrp text from
                // the lottery map.
                String mrp = activity.getResources().getString(R.string.Rs) + " " + selectedLotteryData.get(lotCode).get("mrp");

                View rowView = layoutInflaterAndroid.inflate(R.layout.layout_lotteryinfo_superlotto, layoutList, false);

                ImageView imgLottery = (ImageView) rowView.findViewById(R.id.img_lottery);
                TextView tvLotName = (TextView) rowView.findViewById(R.id.tv_lotname);
                TextView tvMrp = (TextView) rowView.findViewById(R.id.tv_mrp);
                TextView tvDate = (TextView) rowView.findViewById(R.id.tv_drawdate);
                TextView tvTime = (TextView) rowView.findViewById(R.id.tv_drawtime);

                putLotteryLogo(imgLottery, selectedLotteryData.get(lotCode).get("lotteryLogo"), activity);
                tvLotName.setText(lotName);
                tvMrp.setText(mrp);
                tvDate.setText(lotteryDate);
                tvTime.setText(lotteryTime);
                rowView.setOnClickListener(new LotteryClickListener(mentry.getKey(), lotCode, alert));


                layoutList.addView(rowView);
            }

            // A NullPointerException anywhere above, such as a code with no entry in
            // selectedLotteryData, skips showing the dialog entirely.
            alert.show();
        } catch (NullPointerException e) {

        }
    }

    /**
     * Sets the logo by file name: the extension is dropped and a drawable with that name is used
     * if one exists. Otherwise the method tries a PNG, then a JPG, in the app's files directory
     * under CommanVar.localDiractoryImagePath, scaled to mh_logoWidth by mh_logoHeight. A null or
     * empty name, a missing file or an undecodable file leaves the view unchanged.
     */
    public void putLotteryLogo(ImageView imageView, String logoFileName, Activity activity) {
        if (logoFileName == null || logoFileName.equals("")) {
            return;
        }

        // Keeps the text before the first dot, so "logo.v2.png" becomes "logo".
        logoFileName = logoFileName.split("\\.")[0];

        int drawableLogoId = activity
                .getResources()
                .getIdentifier(logoFileName, "drawable", activity.getPackageName());

        Log.d("LOGO_ID", drawableLogoId + " -- " +logoFileName );
        // getIdentifier returns 0 when no drawable has that name, which sends the lookup to the
        // files directory.
        if (drawableLogoId == 0 ||
                ContextCompat.getDrawable(activity, drawableLogoId) == null) {
            try {
                String root = activity.getFilesDir().getPath() +
                        "/" + CommanVar.localDiractoryImagePath;

                File imgFile = new File(root + File.separator +
                        logoFileName + ".png");

                if (!imgFile.exists()) {
                    imgFile = new File(root + File.separator +
                            logoFileName + ".jpg");
                }
                if (!imgFile.exists()) {
                    return;
                }
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), bmOptions);
                // decodeFile returns null when the file cannot be decoded, and the view is left as
                // it was.
                if (bitmap == null) {
                    return;
                }
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) activity.getResources().getDimension
                        (R.dimen.mh_logoWidth), (int) activity.getResources().getDimension(R.dimen
                        .mh_logoHeight), true);
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);


            } catch (NullPointerException e) {

            }
        } else {
            imageView.setImageResource(drawableLogoId);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the time spinner's content with the single given time.
     */
    private void setDrawtimeList(String drawTime) {
        drawTimeList.clear();
        drawTimeList.add(drawTime);
        drawtimeAdapter.notifyDataSetChanged();
    }


    private void setDrawDateList(String date) {
        dateDrawList.clear();
        dateDrawList.add(date);
        spinnerDateAdapter.notifyDataSetChanged();
        // With one item the spinner's selected position is 0, so drawdate takes the date just
        // added.
        drawdate = spinner_drdate.getSelectedItem().toString();
    }

    /**
     * Looks up every view used by this fragment and creates the two spinner lists; it must run
     * before any other method touches them.
     */
    private void getControlRef() {
        myPager = (ViewPager) mainView.findViewById(R.id.myViewPager);
        dateDrawList = new ArrayList<String>();
        drawTimeList = new ArrayList<String>();
        spinner_drdate = (Spinner) mainView.findViewById(R.id.spinner_drdate);
        spnDrTime = (Spinner) mainView.findViewById(R.id.spinner_drawtime);
        mTvTimer = (TextView) mainView.findViewById(R.id.tv_timer);

        tv_tabLotName = (TextView) mainView.findViewById(R.id.tv_tabLotName);
        mTvTabNormal = (TextView) mainView.findViewById(R.id.tab_Normal);
        mTvTabLP = (TextView) mainView.findViewById(R.id.tab_luckypls);
        mTvTabLN = (TextView) mainView.findViewById(R.id.tab_lkyno);
        mTvTabLN = (TextView) mainView.findViewById(R.id.tab_lkyno);
        // On finger-up the draw list dialog opens instead of the spinner's drop-down. Returning
        // true for every event consumes all touches, so the spinner's own drop-down never opens.
        spinner_drdate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    getAllDrawsList();
                }
                return true;
            }
        });
    }

    /**
     * Sets the name label to the lottery name plus its price, or to a day-specific name for
     * non-weekly lotteries. Any failure (unparseable date or price, missing keys, too few name
     * parts) is caught and logged, leaving the label unchanged.
     */
    public void setLotteryName() {
        sufname = selectedLotteryData.get(CommanVar.currentLtryCode).get(
                "sufname");
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        try {
            calendar.setTime(sdf.parse(spinner_drdate.getSelectedItem()
                    .toString()));
            // Calendar numbers Sunday as 1 through Saturday as 7; this maps Monday to 1, Saturday
            // to 6 and Sunday to 7, so index 0 of sufNames is never used.
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            if (day != Calendar.SUNDAY) {
                day = day - 1;
            } else {
                day = 7;
            }
            // The ":"-separated sufname must have at least eight parts; for example, with
            // "x:A:B:C:D:E:F:G" a Wednesday (4, mapped to 3) selects "C".
            String[] sufNames = sufname.split(":");
            lotteryMrp = Double.parseDouble(selectedLotteryData
                    .get(CommanVar.currentLtryCode).get("mrp"));
            // Weekly lotteries show their "name" instead of a day suffix; the price is formatted
            // to two decimals in English locale, so 10 shows as "10.00".
            if (selectedLotteryData.get(CommanVar.currentLtryCode).get("freq").equalsIgnoreCase("Weekly")) {
                String finalLotName = selectedLotteryData.get(CommanVar.currentLtryCode).get("name");

                tv_tabLotName.setText(finalLotName + " (" + getString(R.string.Rs) + " " + String.format(Locale.ENGLISH, "%.2f", lotteryMrp) + ")");
            } else {

                tv_tabLotName.setText(sufNames[day] + " (" + getString(R.string.Rs) + " " + String.format(Locale.ENGLISH, "%.2f", lotteryMrp) + ")");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Restarts the countdown with one-second ticks. Android's CountDownTimer calls onFinish
     * without ticking when the remaining time is zero or negative, which leads straight to
     * changeDrawdateOnDrawover.
     */
    public void getTimerObj(long timeDiff) {
        if (CommanVar.debugFlag) {
            System.out.println("debugging:  time diff1=" + timeDiff);
        }
        if (drawCountDown != null) {
            drawCountDown.cancel();
        }
        drawCountDown = new getTimer(timeDiff, 1000);
        drawCountDown.start();

        if (CommanVar.debugFlag) {
            System.out.println("1111. selected date 2 : " + selectedDate);
        }
    }

    /**
     * Shows the chosen time in a toast, makes the draw at timePos current through getDrawdate, and
     * stores the milliseconds from the device time to that draw. On a parse failure timeDiff keeps
     * its previous value; a null draw date throws to the caller.
     */
    public long getLotteryCodeByTime(final String time, final TreeMap<Date, String> ltryTimeTmap,
                                     final int timePos) {

        Toast.makeText(activity, "Selected Draw Time :" + time,
                Toast.LENGTH_SHORT).show();

        Date drawDate = getDrawdate(timePos, ltryTimeTmap);
        SimpleDateFormat formatddMMyyyyHHmmss = new SimpleDateFormat(
                "dd-MM-yyyy HH:mm:ss", Locale.US);

        try {
            Date dateDevice = formatddMMyyyyHHmmss.parse(DateTimeFormat
                    .getDeviceDateTime());
            timeDiff = drawDate.getTime() - dateDevice.getTime();
            // to get diff between current date and next lottery date

            if (CommanVar.debugFlag) {
                System.out.println("debugging : getCurrentLotteryCodeByTime() lottery date from array :"
                                + drawDate);
                System.out
                        .println("debugging : getCurrentLotteryCodeByTime() device date time :"
                                + dateDevice);
                System.out
                        .println("debugging : getCurrentLotteryCodeByTime() time diff: "
                                + timeDiff);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timeDiff;
    }

    /**
     * Walks the TreeMap in ascending date order to the entry at the given position, returning its
     * date and, as a side effect, making its lottery code current. For example, position 1 gives
     * the second-earliest draw. An out-of-range position returns null and leaves the code
     * unchanged.
     */
    public Date getDrawdate(int position, final TreeMap<Date, String> timeMap) {
        Date setLtryDate = null;
        try {
            Set<Entry<Date, String>> drawmap = timeMap.entrySet();
            int count = 0;
            for (Map.Entry<Date, String> mapEntry : drawmap) {
                if (position == count) {
                    setLtryDate = mapEntry.getKey();
                    CommanVar.currentLtryCode = mapEntry.getValue();
                    break;
                }
                count++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return setLtryDate;
    }

    /**
     * Refills the date spinner and name label from the current lottery code.
     */
    public void reset() {
        createDateDrawList();
        setLotteryName();
    }

    private void createDateDrawList() {
        // This local shadows the static drawdate, so the static field is not updated here.
        String drawdate;
        try {
            dateDrawList.clear();
            SimpleDateFormat simpleDate = new SimpleDateFormat("dd-MM-yyyy");
            // Parsing and reformatting normalises the stored value to two-digit fields, so a day
            // written as 5 comes back as 05. If parsing fails the list stays cleared and the
            // spinner is empty.
            drawdate = simpleDate.format(simpleDate.parse(selectedLotteryData
                    .get(CommanVar.currentLtryCode).get("drawdate")));
            dateDrawList.add(drawdate);
            spinnerDateAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }

    }

    /**
     * Runs when the countdown ends. It passes the shown date through DateTimeFormat.addDays with 7
     * and stores the result as the lottery's drawdate only when the stored one is earlier. It then
     * shows the new date and restarts the countdown from it and the lottery's drawtime. Parse or
     * null failures leave everything as it was.
     */
    private void changeDrawdateOnDrawover() {
        SimpleDateFormat mFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        try {
            String updatedDate;
            Date d1 = mFormat.parse(spinner_drdate.getSelectedItem().toString());
            d1 = DateTimeFormat.addDays(d1, 7);
            updatedDate = mFormat.format(d1);
            if (mFormat.parse(selectedLotteryData.get(CommanVar.currentLtryCode).get("drawdate")).before(d1)) {
                selectedLotteryData.get(CommanVar.currentLtryCode).put("drawdate", updatedDate);
            }
            setDrawDateList(updatedDate);
            selectedDate = spinner_drdate.getSelectedItem().toString() + " " + selectedLotteryData.get(CommanVar.currentLtryCode).get("drawtime");
            timeDiff = DateTimeFormat.getTimeDiff(DateTimeFormat.getDeviceDateTime(), selectedDate);
            getTimerObj(timeDiff);
        } catch (ParseException e) {

        } catch (NullPointerException e) {

        }
    }

    /**
     * Rebuilds the game's time map from selectedLotteryData and scans it in ascending order for
     * the first draw after the device time. That draw's 12-hour time becomes the only list item,
     * and its code becomes CommanVar.currentLtryCode. If no draw is later than now, the list stays
     * empty and the code is unchanged.
     */
    protected void getNumDrawTimeList(Boolean isChanged) {
        if (drawTimeList.size() > 0) {
            drawTimeList.clear();
        }

        // When isChanged is true the old map is emptied before being replaced by a new one.
        if (isChanged && CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap.size() > 0) {
            CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap.clear();
        }
        CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap = CommanFunctions.getTimeMapDate(selectedLotteryData);
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",
                    Locale.US);
            Date date = sdf.parse(DateTimeFormat.getDeviceDateTime());
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a",
                    Locale.US);

            Iterator<Entry<Date, String>> iterator = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap.entrySet()
                    .iterator();
            while (iterator.hasNext()) {
                Map.Entry<Date, String> mentry = iterator.next();
                if (date.before(mentry.getKey())) {
                    String time = timeFormat.format(mentry.getKey());
                    drawTimeList.add(time);
                    CommanVar.currentLtryCode = mentry.getValue().toString();
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        drawtimeAdapter.notifyDataSetChanged();
    }

    /**
     * Unless the argument is "SET_SPIN" (any case), recomputes the current lottery and the time to
     * its draw from the device clock; then restarts the countdown with timeDiff.
     */
    public void setHeader(String setSpin) {
        if (!setSpin.equalsIgnoreCase("SET_SPIN")) {
            timeDiff = getCurrentLotteryCode(
                    DateTimeFormat.getDeviceDateTime(), CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap);
        }
        spinnerDateAdapter.notifyDataSetChanged();

        getTimerObj(timeDiff);
    }

    /**
     * Returns the milliseconds from deviceDateTime to the first later draw in the map and makes
     * that draw's code current. It resets timeDiff to 0 first, so no later draw or a parse failure
     * yields 0 and an immediately finishing timer.
     */
    public long getCurrentLotteryCode(String deviceDateTime,
                                      final TreeMap<Date, String> timeMap) {
        timeDiff = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",
                Locale.US);
        try {
            Date date = sdf.parse(deviceDateTime);
            Set<Entry<Date, String>> drawmap = timeMap.entrySet();
            for (Map.Entry<Date, String> mapEntry : drawmap) {
                Date setLtryDate = mapEntry.getKey();
                if (date.before(setLtryDate)) {
                    timeDiff = setLtryDate.getTime() - date.getTime();
                    CommanVar.currentLtryCode = mapEntry.getValue().toString();
                    break;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeDiff;
    }

    /**
     * Shows a lottery's logo in the host activity's game logo view; the activity is cast to
     * MainActivity or MainPlayOnlineActivity depending on CommanVar.isoperator.
     */
    private void setLogoLotteryWise(String lotCode) {

        ImageView imgLogo;
        String fileName = "";
        if (CommanVar.isoperator) {
            imgLogo = ((MainActivity) activity).imgGameLogo;
        } else {
            imgLogo = ((MainPlayOnlineActivity) activity).imgGameLogo;
        }
        fileName = selectedLotteryData.get(lotCode).get("lotteryLogo");
        try {
            if (CommanVar.activegame == 19 ||
                    CommanVar.activegame == 6) {
                // For games 19 and 6, "_mini" is inserted before the extension, so "logo.png"
                // becomes "logo_mini.png". A name without a dot throws here; the exception is
                // caught and the original name is kept.
                fileName = fileName.split("\\.")[0] + "_mini." + fileName.split("\\.")[1];
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        putLotteryLogo(imgLogo, fileName, activity);
    }

    /**
     * Row click handler for the draw list dialog; it holds the row's draw date and time, its
     * lottery code and the dialog to close.
     */
    private class LotteryClickListener implements OnClickListener {
        private Date lotteryDateTime;
        private String lotcode;
        private Dialog alert;

        public LotteryClickListener(Date lotDateTime, String lotCode, Dialog alertDilg) {
            lotteryDateTime = lotDateTime;
            lotcode = lotCode;
            alert = alertDilg;
        }

        @Override
        public void onClick(View view) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",
                    Locale.US);
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a",
                    Locale.US);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy",
                    Locale.US);
            try {
                Date date = sdf.parse(DateTimeFormat
                        .getDeviceDateTime());
                // A draw already past on the device clock is shifted once with addDays(…, 7)
                // before it is shown and timed.
                if (date.after(lotteryDateTime)) {
                    lotteryDateTime = DateTimeFormat.addDays(lotteryDateTime, 7);

                }
                String lotteryTime = timeFormat.format(lotteryDateTime);
                String lotteryDate = dateFormat.format(lotteryDateTime);
                // Set before setLotteryName, setCommonVariablesThunderFive and the page reset,
                // which all read the current code.
                CommanVar.currentLtryCode = lotcode;

                setDrawtimeList(lotteryTime);
                setDrawDateList(lotteryDate);
                setLotteryName();


                timeDiff = lotteryDateTime.getTime() - date.getTime();
                getTimerObj(timeDiff);
                // The stored drawdate only ever moves forward, never back.
                if (dateFormat.parse(selectedLotteryData.get(lotcode).get("drawdate")).before(dateFormat.parse(lotteryDate))) {
                    selectedLotteryData.get(lotcode).put("drawdate", lotteryDate);
                }
                if (CommanVar.activegame == 18) {
                    setCommonVariablesThunderFive();
                }
                // The current page is reset so it reloads for the newly chosen lottery.
                mFragmentsVector.get(mSelectedFragment).onPageSelectFragmentlode(
                        activity, "RESET");
                if (CommanVar.activegame == 19) {
                    setLogoLotteryWise(lotcode);
                }
                if (selectedLotteryData.size() == 1 && com.welveza.skill.snd.Common.CommanVar.activegame == 6) {
                    setLogoLotteryWise(CommanVar.currentLtryCode);
                }

            } catch (ParseException e) {
            } catch (NullPointerException e) {

            }
            // Runs after the try, so the dialog closes even when applying the draw failed.
            if (alert != null && alert.isShowing()) {
                alert.dismiss();
            }
        }

    }

    /**
     * Countdown that shows the remaining time as HH:MM:SS and advances the draw when it ends.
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
            // Hours are not wrapped at 24: 90061000 ms gives 90061 s, 1501 min, then 25 h, 1 min
            // and 1 s, shown as "25:01:01".
            sec = millisUntilFinished / 1000;
            min = sec / 60;
            hour = min / 60;
            min = min % 60;
            sec = sec % 60;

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

            mTvTimer.setText(houStr + ":" + minStr + ":" + secStr);
        }

        @Override
        public void onFinish() {
            // Advances the draw date and starts a new countdown, then resets the current page for
            // the new draw.
            changeDrawdateOnDrawover();

            mFragmentsVector
                    .get(mSelectedFragment).onPageSelectFragmentlode(
                    activity, "RESET");

        }
    }

    /**
     * Builds the two child pages. The background step only constructs fragment objects; attaching
     * them to the pager and registering the page listener happen in onPostExecute on the main
     * thread.
     */
    private class getGameFragment extends AsyncTask<Void, Void, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);

        }

        @Override
        protected String doInBackground(Void... params) {

            if (CommanVar.debugFlag) {
                System.out.println("Fragment : Loading");
            }
            // Game 18 uses the thunder ball pages; every other game uses the super lotto pages,
            // whose combination page gets the game's numberBoxCount and 1.
            if (CommanVar.activegame == 18) {
                thunderBallNormalFragment = new FgmtThunderBallNormal();
                thunderBallCombinationFragment = new FgmtThunderBallCombination();
            } else {
                superLottoNormalFragment = new NewSuperLottoNormalFragment();
                superLottoCombinationFragment = new NewSuperLottoCombinationFragment(
						CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).numberBoxCount, 1);
            }
            mFragmentsVector = new Vector<>();
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            if (CommanVar.debugFlag) {
                System.out.println("Fragment : Loading");
            }
            if (CommanVar.activegame == 18) {
                mFragmentsVector.add(thunderBallNormalFragment);
                mFragmentsVector.add(thunderBallCombinationFragment);

            } else {
                mFragmentsVector.add(superLottoNormalFragment);
                mFragmentsVector.add(superLottoCombinationFragment);
            }
            adapter = new FragmentAdapter(getChildFragmentManager(), mFragmentsVector);
            myPager.setAdapter(adapter);
            myPager.setCurrentItem(0);
            isf1Loaded = true;
            myPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // The newly selected page is reset before its index is stored, then the tab
                    // matching the page is drawn white and disabled.
                    mFragmentsVector.get(position).onPageSelectFragmentlode(activity, "RESET");
                    mSelectedFragment = position;
                    switch (position) {
                        case 0:

                            mTvTabNormal.setTextColor(ContextCompat
                                    .getColor(activity, R.color.colorWhite));
                            mTvTabLN.setTextColor(ContextCompat
                                    .getColor(activity, R.color.colorText));
                            mTvTabLP.setTextColor(ContextCompat
                                    .getColor(activity, R.color.colorText));
                            mTvTabNormal.setEnabled(false);
                            mTvTabLN.setEnabled(true);
                            mTvTabLP.setEnabled(true);
                            break;
                        case 1:
                            mTvTabNormal.setTextColor(ContextCompat
                                    .getColor(activity, R.color.colorText));
                            mTvTabLN.setTextColor(ContextCompat
                                    .getColor(activity, R.color.colorText));
                            mTvTabLP.setTextColor(ContextCompat
                                    .getColor(activity, R.color.colorWhite));
                            mTvTabNormal.setEnabled(true);
                            mTvTabLN.setEnabled(true);
                            mTvTabLP.setEnabled(false);
                            break;
                        case 2:
                            mTvTabNormal.setTextColor(ContextCompat
                                    .getColor(activity, R.color.colorText));
                            mTvTabLN.setTextColor(ContextCompat
                                    .getColor(activity, R.color.colorWhite));
                            mTvTabLP.setTextColor(ContextCompat
                                    .getColor(activity, R.color.colorText));
                            mTvTabNormal.setEnabled(true);
                            mTvTabLN.setEnabled(false);
                            mTvTabLP.setEnabled(true);
                            break;
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Closes the progress dialog from onPreExecute once the pages are attached.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }
    }

    /**
     * Posts a jackpot request to connectionIP + "/androidpos/" + mainFolder +
     * "/RollOverAmount.php". A response with status "SUCCESS" (any case) must carry a "data" array
     * of objects with "lotcode" and "jackpotAmt"; each pair is stored in jackpotPrize before
     * showWinnerPrize runs. Network errors are ignored.
     */
    private void getRollOverAmount() {
        String url = CommanVar.connectionIP + "/androidpos/"
                + CommanVar.mainFolder + "/RollOverAmount.php";
        Log.d("Volley Request", url);
        StringRequest sr = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            Log.d("Volley Response", response);
                            JSONObject jsonObj = new JSONObject(response);
                            if (jsonObj.has("status")) {
                                String status = jsonObj.getString("status");
                                if (status.equalsIgnoreCase("SUCCESS")) {
                                    JSONArray jsonArray = jsonObj.getJSONArray("data");

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject obj = jsonArray.getJSONObject(i);

                                        // A missing key in any entry throws JSONException, which
                                        // stops the loop and skips showWinnerPrize; entries
                                        // already stored stay.
                                        jackpotPrize.put(obj.getString("lotcode"), obj.getString("jackpotAmt"));
                                    }
                                    showWinnerPrize();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Do nothing

                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action", "JACKPOT");
                params.put("gamecode", String.valueOf(CommanVar.activegame));
                // Added last, so any "action" or "gamecode" key in the common parameters overrides
                // the two values set above.
                params.putAll(CommanVar.commonParameters);
                Log.d("Volley Params", params.toString());
                return params;
            }
        };

        // Queued on the application-wide Volley queue; the listeners run later, after this method
        // has returned.
        MyApplication.getInstance().getRequestQueue().add(sr);

    }

    /**
     * Acts only when page 0 is the super lotto normal page; for game 18 that field is never set,
     * so the vector does not contain it and nothing is shown.
     */
    private void showWinnerPrize() {
        if (mSelectedFragment == 0 && mFragmentsVector.contains(superLottoNormalFragment)) {
            superLottoNormalFragment.showWinnerPrize(true);
        }

    }

}
