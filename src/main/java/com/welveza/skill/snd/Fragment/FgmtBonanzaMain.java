/*
 * Shows one tile per lottery of the active game in a two-column grid, each with logo, name, draw
 * date, draw time, price and a live countdown to its draw. Data comes from the shared
 * CommanVar.masterGameHashMap entry for CommanVar.activegame: ltryData holds each lottery's fields
 * keyed by lottery code, and ltryTimeTmap, rebuilt by getBonanzaDrawTimeList, supplies the codes
 * the grid loops over. When a countdown ends, the current lottery's date moves a day ahead and
 * makeLotteryLayout rebuilds the grid, cancelling the old timers. Tapping a tile records its code
 * in CommanVar.currentLtryCode and asks the host activity to open a detail fragment.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.resultpanel.MainActivity;
import com.welveza.skill.snd.resultpanel.MainPlayOnlineActivity;
import com.welveza.skill.snd.resultpanel.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class FgmtBonanzaMain extends Fragment {
    /**
     * Cached in onCreate so the layout builder and the click handler can reach the host without
     * calling getActivity() each time.
     */
    private Activity activity;
    private View mainview;

    private GridLayout grid_lotterries;

    private ArrayList<String> advanceDrawList;
    /**
     * Every running countdown, kept so makeLotteryLayout and onDestroy can cancel them; it must
     * exist before makeLotteryLayout first runs, because that method loops over it.
     */
    private ArrayList<getTimer> countdownList;

    /**
     * Only a starting value; makeLotteryLayout overwrites it with the time map size before using
     * it.
     */
    private int no_of_lotteries=2;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=getActivity();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainview=inflater.inflate(R.layout.fragment_fgmt_mhmain, container, false);
        return mainview ;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        grid_lotterries=mainview.findViewById(R.id.grid_lotterries);

        advanceDrawList = new ArrayList<>();
        RelativeLayout rl_logo  = mainview.findViewById(R.id.relativeGovtLogo);
        rl_logo.setVisibility(View.GONE);

        // Picks CommanVar.currentLtryCode and rebuilds the time map without moving any date, so
        // the grid below is built from fresh data.
        getBonanzaDrawTimeList(false);
        if(CommanVar.debugFlag) {
            System.out.println("Data Check" + CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData);
            System.out.println("Data Check" + CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap);
        }
        countdownList = new ArrayList<>();
        makeLotteryLayout();
    }



    /**
     * Rebuilds the whole grid from scratch; a finished timer can call it again, so it first
     * removes the old tiles and cancels the old timers, which would otherwise keep writing into
     * detached views.
     */
    private void makeLotteryLayout(){

        grid_lotterries.removeAllViews();
        for (getTimer oldTimer : countdownList) {
            oldTimer.cancel();
        }
        countdownList.clear();
        LayoutInflater inflate = activity.getLayoutInflater();
        no_of_lotteries=CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap.size();
        // With two or more lotteries the grid gets half as many rows as tiles, since there are two
        // columns; a single lottery still needs one row.
        if (no_of_lotteries==1){
            grid_lotterries.setRowCount(1);
        }else {
            grid_lotterries.setRowCount(no_of_lotteries/2);
        }
        grid_lotterries.setColumnCount(2);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Each tile is set to half the screen width so that two of them share a row.
        final int widthPixels = metrics.widthPixels / 2;

        int count_blue=0;
        int count_orange=0;
        int index=0;
        for (String lotterycode : CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap.values()){
            View lottery = inflate.inflate(R.layout.lottery_info_maharashtra, null);
            GridLayout.LayoutParams param =new GridLayout.LayoutParams();
            param.setMargins(2, 2, 2, 2);
            param.width = widthPixels;

            lottery.setLayoutParams(param);
            View linearLayout = lottery.findViewById(R.id.linearlayout);
            // Even indexes land in the left column and odd ones in the right, and each column
            // alternates its own colour, giving a checkerboard: index 0 blue, 1 orange, 2 orange
            // (count_blue is 1), 3 blue (count_orange is 1).
            if(index%2==0) {
                if(count_blue%2==0) {
                    linearLayout.setBackgroundResource(R.drawable.dark_blue_gradient);
                }else{
                    linearLayout.setBackgroundResource(R.drawable.dark_orange_gradient);
                }
                count_blue++;
            }else {
                if (count_orange%2==0){
                    linearLayout.setBackgroundResource(R.drawable.dark_orange_gradient);
                }else {
                    linearLayout.setBackgroundResource(R.drawable.dark_blue_gradient);
                }
                count_orange ++;
            }
            index++;
            TextView tv_timer = lottery.findViewById(R.id.tv_countdown);
            ImageView lottery_img = lottery.findViewById(R.id.imageView_lottery_image);
            putLotteryLogo(lottery_img,CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(lotterycode).get("govtname"));

            TextView tv_lottery_name =  lottery.findViewById(R.id.tv_lottery_name);
            tv_lottery_name.setText(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(lotterycode).get("name"));

            TextView tv_lottery_drawdate = lottery.findViewById(R.id.tv_lottery_drawdate);
            tv_lottery_drawdate.setText(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(lotterycode).get("drawdate"));

            TextView tv_lottery_drawtime = lottery.findViewById(R.id.tv_lottery_drawtime);

            String dETime = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(lotterycode).get("drawtime");
            tv_lottery_drawtime.setText(DateTimeFormat.timeAmPm(dETime));
            String mrp = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(lotterycode).get("mrp");
            TextView tv_lottery_Mrp = lottery.findViewById(R.id.tv_lottery_Mrp);
            tv_lottery_Mrp.setText(mrp);
            String Lottype = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(lotterycode).get("LotteryType");

            grid_lotterries.addView(lottery);
            // The listener gets the values as shown in the views, so the draw time it passes on is
            // the AM/PM form from DateTimeFormat.timeAmPm; the lottery type is only logged on
            // click.
            lottery.setOnClickListener(new LotteryClicked(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(lotterycode).get("govtname"),tv_lottery_name.getText().toString(),tv_lottery_drawdate.getText().toString(),tv_lottery_drawtime.getText().toString(),lotterycode,Lottype));
            // Milliseconds from the device clock to the draw, built from the shown date plus the
            // time turned back into 24-hour form; a value of zero or less starts no countdown.
            long timediffrence = DateTimeFormat.getTimeDiff(DateTimeFormat.getDeviceDateTime(), tv_lottery_drawdate.getText().toString() + " "  +DateTimeFormat.time24hour(tv_lottery_drawtime.getText().toString()));

            if (timediffrence > 0) {
                startCountDown(timediffrence, tv_timer);
            }

            // A draw on today's device date gets a pulsing scale animation on its countdown text.
            if (DateTimeFormat.getDeviceDate().equals(tv_lottery_drawdate.getText().toString())){
                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.timer_scale);
                anim.setRepeatMode(Animation.REVERSE);
                tv_timer.startAnimation(anim);
            }

        }

    }

    private void startCountDown(long timemiliseconds, TextView tv_timer) {
        getTimer timerCount = new getTimer(timemiliseconds, 1000, tv_timer);
        timerCount.start();
        countdownList.add(timerCount);
    }

    /**
     * Counts down to one draw, writes the remaining time into its tile, and rebuilds the
     * fragment's data and grid when it ends.
     */
    private class getTimer extends CountDownTimer {
        long hour = 0;
        long min = 0;
        long sec = 0;
        String minStr = null;
        String secStr = null;
        String houStr = null;
        final TextView tv_timer;

        public getTimer(long millisInFuture, long countDownInterval, TextView tv_timer) {
            super(millisInFuture, countDownInterval);
            this.tv_timer = tv_timer;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Splits the remaining time into HH:MM:SS: 3,725,000 ms gives 3725 s, 62 min and 1 h,
            // then 2 min and 5 s, shown as "01:02:05". Hours are not wrapped at 24, so 30 hours
            // left shows "30:00:00".
            sec = (millisUntilFinished / 1000);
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
            tv_timer.setText(houStr+ ":" + minStr + ":" + secStr);
        }

        @Override
        public void onFinish() {
            // Moves the draw date of the lottery in CommanVar.currentLtryCode a day ahead and
            // reselects the next upcoming draw; the rebuild then cancels this timer and all the
            // others and starts fresh ones.
            getBonanzaDrawTimeList(true);
            makeLotteryLayout();
        }
    }



    /**
     * Picks a logo by matching the government name: the first test ignores case, the others must
     * match exactly, and null, empty or unmatched names get the no-preview image.
     */
    public void putLotteryLogo(ImageView lottery_img, String govternment) {
        if (govternment!=null && !govternment.equals("")) {
            if (govternment.equalsIgnoreCase("Govt. of Mizoram")) {
                lottery_img.setBackgroundResource(R.drawable.mizoram);
            } else if (govternment.equals("Govt. of Sikkim")) {
                lottery_img.setBackgroundResource(R.drawable.govtofsikkim);
            } else if (govternment.equals("Govt. of Goa")) {
                lottery_img.setBackgroundResource(R.drawable.goa_sands_online_lottery);
            }else if (govternment.equals("Govt. of Arunachal")) {
                lottery_img.setBackgroundResource(R.drawable.arunachal_logo);
            }else {
                lottery_img.setBackgroundResource(R.drawable.img_nopreview);
            }
        }else {
            lottery_img.setBackgroundResource(R.drawable.img_nopreview);
        }
    }

    /**
     * Carries one tile's values into the click; drawable_id holds the tile's government name,
     * which is the first thing the detail fragment receives.
     */
    class LotteryClicked implements View.OnClickListener{
        final String drawable_id;
        final String tv_lottery_name;
        final String tv_lottery_drawdate;
        final String tv_lottery_drawtime;
        final String lotterycode;
        final String lotType;

        LotteryClicked(String drawable_id, String tv_lottery_name, String tv_lottery_drawdate,String tv_lottery_drawtime, String lotterycode, String lotType){
            this.drawable_id=drawable_id;
            this.tv_lottery_name=tv_lottery_name;
            this.tv_lottery_drawdate=tv_lottery_drawdate;
            this.tv_lottery_drawtime=tv_lottery_drawtime;
            this.lotterycode=lotterycode;
            this.lotType=lotType;
        }

        @Override
        public void onClick(View v) {
            // Stored globally before the detail opens; getBonanzaDrawTimeList reads this code, so
            // a countdown that finishes later advances the tapped lottery's date.
            CommanVar.currentLtryCode=lotterycode;

            Log.d("Lottype"," "+lotType+String.valueOf(advanceDrawList));

            // The same detail fragment opens through whichever host is present; any host other
            // than MainPlayOnlineActivity is cast to MainActivity.
            if (activity instanceof MainPlayOnlineActivity) {
                ((MainPlayOnlineActivity)activity).loadBonanzaSpecificFragment(Fgmt_BananzaSpecific.newInstance(drawable_id, tv_lottery_name,
                        tv_lottery_drawdate, tv_lottery_drawtime ));
            } else {
                ((MainActivity) activity).loadBonanzaSpecificFragment(Fgmt_BananzaSpecific.newInstance(drawable_id, tv_lottery_name,
                        tv_lottery_drawdate, tv_lottery_drawtime));
            }

        }
    }

    // When advancing, moves the current lottery's draw date one day ahead; then rebuilds
    // the time map and selects the first lottery still to be drawn.
    private void getBonanzaDrawTimeList(Boolean advaceNext) {

        if (advaceNext){
            SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy",Locale.US);

            if (CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap.size()>0) {
                CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap.clear();
            }
            String lotCode = CommanVar.currentLtryCode;
            // Dates are stored as dd-MM-yyyy text, so the date is parsed, moved one day with
            // DateTimeFormat.addDays and written back in the same form.
            String dob=  CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(lotCode).get("drawdate");
            Date convertedCurrentDate= null;
            try {
                convertedCurrentDate = DateTimeFormat.addDays(sdf.parse(dob),1);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(lotCode).put("drawdate",sdf.format(convertedCurrentDate));
        }

        // Rebuilt from ltryData on every call, so a date changed above shows in the map keys,
        // which map draw date-times to lottery codes.
        CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap= CommanFunctions.getTimeMapDate(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData);
        try {
            boolean flag=true;
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",Locale.US);

            Date time = sdf.parse(DateTimeFormat.getDeviceDateTime());
            SimpleDateFormat df = new SimpleDateFormat("hh:mm a",Locale.US);

            // Picks the first entry, in the map's iteration order, whose draw time is after the
            // device clock; flag stops later matches from replacing it. If no draw is upcoming, or
            // parsing throws, CommanVar.currentLtryCode keeps its old value.
            for (Map.Entry<Date, String> entry1 : CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap.entrySet()){

                if (time.before(entry1.getKey())&&flag==true) {
                    flag = false;
                    CommanVar.currentLtryCode=entry1.getValue();
                }

            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Timers keep running after the view goes away, so each one is cancelled here to stop
        // ticks and onFinish rebuilds on a destroyed fragment.
        for (int i=0;i<countdownList.size();i++){
            if (countdownList.get(i)!=null){
                countdownList.get(i).cancel();
            }
        }

    }


}
