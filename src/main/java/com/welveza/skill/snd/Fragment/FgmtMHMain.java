/*
 * A Fragment that shows the active game's lotteries as a two-column grid of cards, each with a
 * logo, name, draw date and time, MRP and a live countdown to the draw. When the activity is
 * created, it rebuilds the game's draw-time map in the shared CommanVar.masterGameHashMap, moving
 * past draws on to their next date, then fills the grid and the row of government logos. Each
 * card's countdown is a getTimer held in countdownList. When any timer finishes, the map is
 * rebuilt and the whole grid is redrawn. Tapping a card records its lottery code in CommanVar and
 * asks MainActivity to open a detail fragment chosen by the lottery's type.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.resultpanel.MainActivity;
import com.welveza.skill.snd.resultpanel.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FgmtMHMain#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FgmtMHMain extends Fragment {
    /**
     * Bundle keys under which newInstance stores its two arguments and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Host callback type declared at the bottom of the class.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Host activity, cached in onCreate and used for inflating, resources, display metrics and
     * navigation.
     */
    private Activity activity;
    private View mainview;
    private Button btn_back;

    private GridLayout grid_lotterries;
    /**
     * Overwritten in makeLotteryLayout with the size of the draw-time map before it is used.
     */
    private int no_of_lotteries=2;

    /**
     * Every countdown started for the current grid, so that a rebuild or onDestroy can cancel
     * them.
     */
    private ArrayList<getTimer> countdownList;

    public FgmtMHMain() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment FgmtMHMain.
     */
    public static FgmtMHMain newInstance(String param1, String param2) {
        // Arguments go into a Bundle so the framework can restore them when it recreates the
        // fragment through the empty constructor.
        FgmtMHMain fragment = new FgmtMHMain();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Cached here so later lifecycle methods and the timer callbacks can reach the activity.
        activity=getActivity();

    }

    /**
     * The layout is inflated without attaching it to the container, because the FragmentManager
     * adds the view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainview = inflater.inflate(R.layout.fragment_fgmt_mhmain, container, false);

        return mainview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        grid_lotterries = (GridLayout) mainview.findViewById(R.id.grid_lotterries);

        // For guest logins the host activity's back button is hidden.
        if (CommanVar.loginType.equals("GUEST")) {
            btn_back = (Button) activity.findViewById(R.id.btn_back);
            btn_back.setVisibility(View.GONE);
        }

        // Rebuilds the date-ordered map for the active game before any card is drawn, so draws
        // that have already passed are moved on to drawdate2 first.
        CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap=getTimeMapDateMH(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData);
        Log.d("Check", String.valueOf(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap));
        Log.d("Check", String.valueOf(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData));

        // Stops timers left over from an earlier view of this fragment, so they cannot fire
        // onFinish against views that are gone.
        cancelTimers();
        countdownList = new ArrayList<>();
        makeLotteryLayout();
        getGovtLogo();
    }

    /**
     * Builds one card per lottery with non-empty seriesdata, in draw-time order, wires its click
     * handler and starts its countdown. It is called from onActivityCreated and again after each
     * timer finishes, so it clears the grid first.
     */
    public void makeLotteryLayout()
    {
        grid_lotterries.removeAllViews();
        LayoutInflater inflater = activity.getLayoutInflater();

        // Counts every entry in the map, including any that the loop below skips for empty
        // seriesdata. With integer division, 1 gives 1 row, 4 give 2 rows and 5 give 2 rows.
        no_of_lotteries=CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap.size();

        if(no_of_lotteries==1)
            grid_lotterries.setRowCount(1);
        else
            grid_lotterries.setRowCount(no_of_lotteries / 2);

        grid_lotterries.setColumnCount(2);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        // Each card takes half the screen width, for example 540 px on a 1080 px display, with 2
        // px margins on every side.
        int widthPixels1= widthPixels/2;

        String code;
        int counter=0;
        int hv=0,vh=0;
        // The values of the TreeMap are lottery codes, visited in ascending draw date and time.
        // Each code is also the key into ltryData.
        for(String v : CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap.values()) {
            code = v;

            // Lotteries whose series data is blank, including those cleared by getTimeMapDateMH,
            // get no card and do not advance counter.
            if(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(code).get("seriesdata").trim().isEmpty())
                    continue;

            // The view is inflated with no parent, so GridLayout.LayoutParams are built and set by
            // hand below.
            View child = inflater.inflate(R.layout.lottery_info_maharashtra, null);
            GridLayout.LayoutParams  param = new GridLayout.LayoutParams();
            param.setMargins(2,2,2,2);
            param.width = widthPixels1;
            child.setLayoutParams(param);

            View lbck=child.findViewById(R.id.linearlayout);

            // Alternate the card backgrounds between the two grid columns
            if(counter%2==0)
            {
                // Even counters fill the left column and odd counters the right. The left column
                // runs blue, orange, ... and the right column runs orange, blue, ..., so the rows
                // read blue/orange, then orange/blue, like a checkerboard.
                if(vh%2==0) {
                    lbck.setBackgroundResource(R.drawable.dark_blue_gradient);
                }
                else {
                    lbck.setBackgroundResource(R.drawable.dark_orange_gradient);
                }
                vh++;
            }
            else
            {
                if(hv%2==0) {
                    lbck.setBackgroundResource(R.drawable.dark_orange_gradient);
                }
                else {
                    lbck.setBackgroundResource(R.drawable.dark_blue_gradient);
                }
                hv++;
            }
            counter++;

            TextView tv_countdown = (TextView) child.findViewById(R.id.tv_countdown);
            ImageView lotteryImage = (ImageView) child.findViewById(R.id.imageView_lottery_image);

            putLotteryLogo(lotteryImage, CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(code).get("lotteryLogo"), activity);

            TextView tv_lottery_name = (TextView) child.findViewById(R.id.tv_lottery_name);
            tv_lottery_name.setText(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(code).get("name"));
            TextView tv_lottery_drawdate = (TextView) child.findViewById(R.id.tv_lottery_drawdate);
            tv_lottery_drawdate.setText(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(code).get("drawdate"));
            TextView tv_lottery_drawtime = (TextView) child.findViewById(R.id.tv_lottery_drawtime);
            tv_lottery_drawtime.setText(DateTimeFormat.timeAmPm(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(code).get("drawtime")));
            TextView tv_lottery_Mrp = (TextView) child.findViewById(R.id.tv_lottery_Mrp);
            tv_lottery_Mrp.setText(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(code).get("mrp"));


            // These values are captured at build time and handed to the click listener, so a click
            // opens the detail view with the text the card showed.
            final String final_id=tv_lottery_name.getText().toString();
            final String final_drawdate=tv_lottery_drawdate.getText().toString();
            final String final_drawtime=tv_lottery_drawtime.getText().toString();
            final String lotDrawDate=tv_lottery_drawdate.getText().toString();
            final String lotDrawTime=tv_lottery_drawtime.getText().toString();
            final String final_ltry_code=code;
            final String lotType=CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(code).get("LotteryType");
            final String logo=CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(code).get("lotteryLogo");

            grid_lotterries.addView(child);

            // The listener is built after the card is added to the grid. A lotType missing from
            // the data reaches onClick as null.
            child.setOnClickListener(new LotteryClicked(logo, final_id, final_drawdate, final_drawtime, final_ltry_code, lotType));

            // The gap from device time to the draw is passed as milliseconds to the countdown.
            // Cards whose draw is now or past get no timer, and their countdown text keeps its
            // layout value.
            long tdDiff=DateTimeFormat.getTimeDiff(DateTimeFormat.getDeviceDateTime(), lotDrawDate + " " + DateTimeFormat.time24hour(lotDrawTime));

            if(tdDiff>0) {
                startCountDown(tdDiff, tv_countdown);
            }

            // On the draw day the countdown text pulses with the timer_scale animation, played
            // forward and then reversed.
            if(DateTimeFormat.getDeviceDate().equals(tv_lottery_drawdate.getText().toString())){
                Animation makeVertical = AnimationUtils.loadAnimation(activity, R.anim.timer_scale);
                makeVertical.setRepeatMode(Animation.REVERSE);
                tv_countdown.startAnimation(makeVertical);
            }
        }
    }

    /**
     * Click handler for one card. It holds the card's logo name, title, draw date, AM/PM draw
     * time, lottery code and type.
     */
    class LotteryClicked implements View.OnClickListener{
        String drawable_id;
        String tv_lottery_name;
        String tv_lottery_drawdate;
        String tv_lottery_drawtime;
        String lotterycode;
        String lotType;

        LotteryClicked(String drawlogo, String tvlotname, String tvdrdate, String tvdrtime, String ltrycode,String type)
        {
            this.drawable_id=drawlogo;
            this.tv_lottery_name=tvlotname;
            this.tv_lottery_drawdate=tvdrdate;
            this.tv_lottery_drawtime=tvdrtime;
            this.lotterycode=ltrycode;
            this.lotType=type;
        }

        @Override
        public void onClick(View v) {
            // The code is stored globally before navigating, for the next fragment to read.
            CommanVar.currentLtryCode =lotterycode;
            Log.d("Lottype"," "+lotType);
            // Type "1" opens the lottery-specific fragment, and types "2" and "3" open the type-2
            // fragment. For any other type only currentLtryCode changes. activity must be a
            // MainActivity for the cast to succeed.
            if(lotType.equals("1")){
                ((MainActivity)activity).loadLotterySpecificFragment(fgmt_MHLotterySpecific.newInstance(drawable_id, tv_lottery_name, tv_lottery_drawdate, tv_lottery_drawtime));
            }
            else if(lotType.equals("2") || lotType.equals("3")) {
                ((MainActivity) activity).loadMhType2(Fgmt_MHLotteryType2.newInstance(drawable_id, tv_lottery_name, tv_lottery_drawdate, tv_lottery_drawtime));
            }
        }
    }

    /**
     * Returns draw date-time mapped to lottery code, ordered by time. Any entry whose draw has
     * passed is updated in place in the active game's ltryData: drawdate becomes drawdate2 and
     * seriesdata becomes seriesdata1. Because a TreeMap is used, two lotteries with the same date
     * and time keep only the code put last. An empty input gives an empty map.
     */
    public static TreeMap<Date, String> getTimeMapDateMH(Map<String, HashMap<String, String>> ltryDatamap)
    {
        TreeMap<Date, String> btcMap = new TreeMap<>();

        // drawdate must be dd-MM-yyyy and drawtime 24-hour HH:mm:ss. Otherwise the parse below
        // fails and that lottery is left out of the map.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);

        String time;
        if (ltryDatamap.size() > 0) {
            for (Map.Entry<String, HashMap<String, String>> en : ltryDatamap.entrySet()) {
                // Calling toString on these fields throws a NullPointerException if drawdate or
                // drawtime is missing.
                time = ltryDatamap.get(en.getKey()).get("drawdate").toString() + " " + ltryDatamap.get(en.getKey()).get("drawtime").toString();

                long tdDiff = DateTimeFormat.getTimeDiff(DateTimeFormat.getDeviceDateTime(), time);
                Log.d("TimeDiff", String.valueOf(tdDiff));
                String index;
                // Draw time has passed: move the lottery to its next draw date
                if (tdDiff <= 0) {
                    // The time placed in the map is rebuilt from drawdate2, so the lottery sorts,
                    // and later counts down, by its next draw.
                    time = ltryDatamap.get(en.getKey()).get("drawdate2").toString() + " " + ltryDatamap.get(en.getKey()).get("drawtime").toString();
                    // Updates are written through the active game's ltryData under the entry's own
                    // code field. The map is expected to be keyed by that same code.
                    index=ltryDatamap.get(en.getKey()).get("code").toString();

                    // When the stored drawdate already equals drawdate2 there is no later draw:
                    // seriesdata1 is cleared, seriesdata becomes empty, and makeLotteryLayout
                    // skips that lottery.
                    if(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(index).get("drawdate").toString().equalsIgnoreCase(ltryDatamap.get(en.getKey()).get("drawdate2").toString())){
                        ltryDatamap.get(en.getKey()).put("seriesdata1","");
                    }
                    // Overwriting drawdate makes a later call compare drawdate2 with itself. If
                    // the draw is still past, that call empties seriesdata1 and the card
                    // disappears.
                    CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(index).put("drawdate",ltryDatamap.get(en.getKey()).get("drawdate2").toString());

                    CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(index).put("seriesdata",ltryDatamap.get(en.getKey()).get("seriesdata1").toString());
                }

                try {
                    // Dates that cannot be parsed only print a stack trace. The lottery is still
                    // updated above but gets no map entry and no card.
                    btcMap.put(dateFormat.parse(time), ltryDatamap.get(en.getKey()).get("code").toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return btcMap;
    }

    /**
     * Ticks once a second. The timer is recorded so it can be cancelled when the grid is rebuilt
     * or the fragment is destroyed.
     */
    public void startCountDown(long milis, TextView tv_timer) {
        getTimer timer = new getTimer(milis, 1000, tv_timer);
        timer.start();
        countdownList.add(timer);
    }

    /**
     * This is null-safe because the list does not exist before the first onActivityCreated.
     * Clearing it lets makeLotteryLayout refill the same list.
     */
    private void cancelTimers() {
        if (countdownList == null)
            return;
        for (getTimer t : countdownList) {
            if (t != null)
                t.cancel();
        }
        countdownList.clear();
    }

    /**
     * Countdown that writes the remaining time as HH:mm:ss into one card's TextView, and rebuilds
     * the grid when it reaches zero.
     */
    private class getTimer extends CountDownTimer {

        long hour = 0, min = 0, sec = 0;
        TextView tv_timer;

        String minStr = null, secStr = null, houStr = null;

        public getTimer(long millisInFuture, long countDownInterval, TextView tv_timer) {
            super(millisInFuture, countDownInterval);
            this.tv_timer = tv_timer;
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // For example, 3,725,400 ms gives sec 3725, min 62 and hour 1, then min 2 and sec 5,
            // shown as "01:02:05". Hours are not wrapped, so 90,000,000 ms shows "25:00:00".
            sec = (millisUntilFinished / 1000);
            min = (sec / 60);
            hour = (min / 60);

            min %= 60;
            sec %= 60;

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

            tv_timer.setText(houStr + ":" + minStr + ":" + secStr);
        }

        @Override
        public void onFinish() {
            // The map is recomputed first so the finished draw moves on to drawdate2. All timers,
            // including this one, are then cancelled before the new grid starts fresh ones.
            // Reversing those two calls would cancel the new timers.
            CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap = getTimeMapDateMH(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData);
            cancelTimers();
            makeLotteryLayout();
        }
    }

    /**
     * Shows a lottery logo by name. A drawable resource of that name is used first. Failing that,
     * a PNG under the app's files directory is used. If neither loads, the img_nopreview
     * placeholder is shown. Resources and the empty-name case set the view's background, while the
     * file path and its fallback set a scaled image bitmap.
     */
    public void putLotteryLogo(ImageView lotterylogoView, String drawable_id,Activity activity)
    {
        if(drawable_id==null || drawable_id.equals(""))
        {
            lotterylogoView.setBackgroundResource(R.drawable.img_nopreview);
        }
        else
        {
            // getIdentifier returns 0 when no drawable has this name.
            int id=activity.getResources().getIdentifier(drawable_id,"drawable",activity.getPackageName());
            Log.d("LOGO_ID",""+id+" -- "+drawable_id);
            if(id==0 || ContextCompat.getDrawable(activity,id)==null)
            {
                Bitmap bmp=null;
                try {
                    // Fall back to a logo image stored in the app's files directory
                    File filesDir = activity.getFilesDir();
                    // The file looked up is filesDir/<localDiractoryImagePath>/<name>.png.
                    // decodeFile returns null when the file is missing or unreadable, which
                    // triggers the placeholder.
                    String outputDir = filesDir.getPath() + "/" + CommanVar.localDiractoryImagePath;
                    File img = new File(outputDir + File.separator + drawable_id + ".png");
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    bmp = BitmapFactory.decodeFile(img.getAbsolutePath(), options);

                    if(bmp==null) {
                        bmp = BitmapFactory
                                .decodeResource(activity.getResources(),
                                        R.drawable.img_nopreview);
                    }

                }catch (NullPointerException e){
                    bmp = BitmapFactory
                            .decodeResource(activity.getResources(),
                                    R.drawable.img_nopreview);
                    e.printStackTrace();
                }

                int logoWidth=(int)activity.getResources().getDimension(R.dimen.mh_logoWidth);
                int logoHeight=(int)activity.getResources().getDimension(R.dimen.mh_logoHeight);
                // Every bitmap is scaled to the mh_logoWidth by mh_logoHeight dimensions, so
                // downloaded logos match the card layout.
                bmp = Bitmap.createScaledBitmap(bmp, logoWidth, logoHeight, true);

                lotterylogoView.setImageBitmap(bmp);

            }
            else
            {
                lotterylogoView.setBackgroundResource(id);
            }
        }
    }

    /**
     * Adds square government logos to linearGovtLogo. They come from the comma-separated govtLogo
     * preference, filtered to the active game's state.
     */
    public void getGovtLogo()
    {
        LinearLayout linearGovtLogo=(LinearLayout)mainview.findViewById(R.id.linearGovtLogo);

        // The govt_image_height dimension is used for both sides, so each logo is square. All
        // logos share one LayoutParams object.
        int logoWidth=(int)getResources().getDimension(R.dimen.govt_image_height);

        LinearLayout.LayoutParams  param = new LinearLayout.LayoutParams(logoWidth, logoWidth);
        param.setMargins(2, 0, 2, 0);

        ArrayList<String> state=new ArrayList<String>();

        SharedPreferences sp = activity.getBaseContext().getSharedPreferences("_CUSER", Context.MODE_PRIVATE);

        String GovLogo="";

        // Game 16 defaults to "maharashtra" and game 17 to "goa". For any other game GovLogo stays
        // "", which splits to one empty item and adds no logo.
        if(CommanVar.activegame==16)
            GovLogo=sp.getString("govtLogo","maharashtra");
        else if(CommanVar.activegame==17)
            GovLogo=sp.getString("govtLogo","goa");

        String govLogos[]=GovLogo.split(",");

        ImageView logoImgView;

        Log.d("Govt Logo",GovLogo+"    "+logoWidth);

        // Only names equal, ignoring case, to the active game's state are kept, in lower case. A
        // stored "goa,GOA" therefore shows two Goa logos.
        for(int i=0;i<govLogos.length;i++)
        {
            if(CommanVar.activegame==16 && govLogos[i].equalsIgnoreCase("maharashtra"))
            {
                state.add(govLogos[i].toLowerCase(Locale.US));
            }
            else if(CommanVar.activegame==17 && govLogos[i].equalsIgnoreCase("goa"))
            {
                state.add(govLogos[i].toLowerCase(Locale.US));
            }
        }

        for(int i=0;i<state.size();i++)
        {
            try{
            Log.d("Govt Logo",GovLogo+"    "+logoWidth+"   "+i);
                logoImgView = new ImageView(activity);
                logoImgView.setLayoutParams(param);

                if (state.get(i).equals("arunachal")) {
                    logoImgView.setBackgroundResource(R.drawable.ic_arunachal_logo);
                } else if (state.get(i).equals("goa")) {
                    logoImgView.setBackgroundResource(R.drawable.ic_goa_logo);
                } else if (state.get(i).equals("maharashtra")) {
                    logoImgView.setBackgroundResource(R.drawable.ic_mh_logo);
                } else if (state.get(i).equals("mizoram")) {
                    logoImgView.setBackgroundResource(R.drawable.ic_mizoram_logo);
                } else if (state.get(i).equals("nagaland")) {
                    logoImgView.setBackgroundResource(R.drawable.ic_nagaland_logo);
                } else if (state.get(i).equals("sikkim")) {
                    logoImgView.setBackgroundResource(R.drawable.ic_sikkim_logo);
                }

                // An exception while building a logo is caught, so that logo is skipped and the
                // loop moves on.
                linearGovtLogo.addView(logoImgView);
            }catch(Exception e){

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Every remaining countdown is cancelled so no onFinish rebuilds the grid after the
        // fragment is gone.
        for(int i=0;i<countdownList.size();i++)
        {
            if(countdownList.get(i)!=null)
                countdownList.get(i).cancel();
        }
    }

    /**
     * Callback contract for the host activity to receive a Uri from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
