/*
 * Lists each lottery of the active game as a tappable row and records the user's choice in the
 * static selectedLotteryData before opening the play screen. onCreate builds the views, then
 * groupLotteryMrpwise wraps every entry of the game's ltryData into lotcodeGroupMap, and only when
 * that map is non-empty does showMrpGroupsList inflate one row per key. Tapping a row stores that
 * lottery alone, while the all-lotteries button stores a copy of the whole ltryData. Both then
 * start MainActivity or MainPlayOnlineActivity, chosen by CommanVar.isoperator, and finish this
 * screen.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class LottoSelectionActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so the choice outlives this activity after finish(); it is cleared in getViews and
     * replaced, not changed in place, on each selection.
     */
    public static Map<String, HashMap<String, String>> selectedLotteryData = new HashMap<>();
    private LinearLayout layout_mrp_grp_list;
    private Activity activity;
    private ProgressDialog progressDialog;
    private Button btn_all_lotteries;
    /*Maps each lotcode to a map holding that lottery's data under its lotcode*/
    private TreeMap<String, Map> lotcodeGroupMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*fill the layout activity_game_lottery_mrp_groups.xml*/
        setContentView(R.layout.activity_game_lottery_mrp_groups);
        activity = this;
        /*set toolbar*/
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        /*get all elements*/
        getViews();
        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_all_lotteries = (Button) findViewById(R.id.btn_all_lotteries);
        // The button label uses the game name from retGamecodes keyed by the active game id; for
        // example, a name X gives "ALL X Lotteries".
        String lot_name = "ALL " + CommanVar.retGamecodes.get(CommanVar.activegame) + " Lotteries";
        btn_all_lotteries.setText(lot_name);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        btn_back.setOnClickListener(this);
        btn_all_lotteries.setOnClickListener(this);
        // The dialog is closed in groupLotteryMrpwise when there is no data, or at the end of
        // showMrpGroupsList otherwise.
        progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog, "Getting MRP groups...");
        /*group lotteries by lotcode and show them*/
        if (groupLotteryMrpwise(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData))
            showMrpGroupsList();
    }

    /**
     * Besides finding the list container, this creates an empty lotcodeGroupMap and clears the
     * previous selection, so it must run before groupLotteryMrpwise, which writes into that map.
     */
    private void getViews() {
        layout_mrp_grp_list = (LinearLayout) findViewById(R.id.layout_mrp_grp_list);
        lotcodeGroupMap = new TreeMap<>();
        selectedLotteryData.clear();
    }

    @Override
    public void onClick(View view) {
        Intent ganme_intent;
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_all_lotteries:
                // Selecting all lotteries stores every lottery of the game; the target screen is
                // chosen by the same isoperator test used for a single-row tap in onClickMrpGroup.
                updatSelectedLotteryData();
                ganme_intent = CommanVar.isoperator ? new Intent(activity, MainActivity.class) : new Intent(activity, MainPlayOnlineActivity.class);
                startActivity(ganme_intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                finish();
                break;
        }
    }

    private void updatSelectedLotteryData() {
        // The HashMap copy constructor copies only the outer map: keys added to ltryData later do
        // not appear here, but the inner per-lottery maps are the same objects.
        selectedLotteryData = new HashMap<>(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData);
    }

    /**
     * The empty override makes the system back key do nothing; btn_back is the only way back from
     * this screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Puts every lottery of the game into lotcodeGroupMap, keyed by its lotcode.
     *
     * @param ltryData lottery data of the active game, keyed by lotcode
     * @return false if no lottery data is available
     */
    private Boolean groupLotteryMrpwise(Map<String, HashMap<String, String>> ltryData) {
        Map<String, Map> mapOfMapLotcode = new HashMap<>();
        try {
            // A null ltryData makes keySet throw a NullPointerException, which is caught, leaving
            // lotcodeGroupMap empty so the method alerts and returns false. Example: {"A": dataA,
            // "B": dataB} becomes {"A": {"A": dataA}, "B": {"B": dataB}}.
            for (String lotId : ltryData.keySet()) {
                HashMap<String, String> hashData = ltryData.get(lotId);
                // Each lottery is wrapped in a one-entry map with the same shape as ltryData, so
                // onClickMrpGroup can assign it straight to selectedLotteryData.
                Map<String, Map> lotCodeData = new HashMap<>();
                lotCodeData.put(lotId, hashData);

                Log.d("Check 1", lotId + "    " + hashData);
                /*one group per lotcode*/
                lotcodeGroupMap.put(lotId, lotCodeData);
                Log.d("Check 2", lotId + "    " + lotcodeGroupMap);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (lotcodeGroupMap.isEmpty()) {
            CommanFunctions.closeProgressDialog(progressDialog, activity);
            CommanFunctions.showAlertMsgCtx("Data not available for game", activity, "Message");
            return false;
        } else
            return true;
    }

    private void showMrpGroupsList() {
        try {
            // Row fields are read from the live ltryData rather than from lotcodeGroupMap; lotcode
            // is final so the click listener below can capture it.
            for (final String lotcode : lotcodeGroupMap.keySet()) {
                Log.d("Lot data", CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.toString());
                String lotname = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(lotcode).get("name");
                String mrp_price = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(lotcode).get("mrp");
                String drawdate = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(lotcode).get("drawdate");
                String drawtime = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(lotcode).get("drawtime");
                String lotLogo = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(lotcode).get("lotteryLogo");

                /*Inflate ticket layout and get views*/
                View lotterGroupInfo = activity.getLayoutInflater().inflate(R.layout.layout_lotteryinfo_superlotto_selection, layout_mrp_grp_list, false);
                ImageView img_lottery = (ImageView) lotterGroupInfo.findViewById(R.id.img_lottery);
                TextView tv_lotname = (TextView) lotterGroupInfo.findViewById(R.id.tv_lotname);
                TextView tv_mrplable = (TextView) lotterGroupInfo.findViewById(R.id.tv_mrplable);
                TextView tv_drawdate = (TextView) lotterGroupInfo.findViewById(R.id.tv_drawdate);
                TextView tv_drawtime = (TextView) lotterGroupInfo.findViewById(R.id.tv_drawtime);
                CommanFunctions.setImageByName(img_lottery, lotLogo, activity);
                tv_lotname.setText(lotname);
                // mrp_rs is a format string that takes mrp_price as its argument.
                tv_mrplable.setText(getString(R.string.mrp_rs, mrp_price));
                tv_drawdate.setText(drawdate);
                tv_drawtime.setText(drawtime);

                lotterGroupInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onClickMrpGroup(lotcode);
                    }
                });

                /*Add views to layout mrp_grp_list*/
                layout_mrp_grp_list.addView(lotterGroupInfo);
            }
        } catch (Exception e) {
            // Any failure ends the loop and keeps the rows added so far; the dialog below still
            // closes because it sits after the try.
            e.printStackTrace();
        }
        // close once it is finished
        CommanFunctions.closeProgressDialog(progressDialog, activity);
    }

    private void onClickMrpGroup(String lotcode) {
        Log.d("Check 4", lotcode + "    " + lotcodeGroupMap);
        /*get the data of the selected lottery*/
        selectedLotteryData = lotcodeGroupMap.get(lotcode);
        Log.d("Data1 ", selectedLotteryData.toString());
        // This is the same routing as the all-lotteries button: operator sessions go to
        // MainActivity, others to MainPlayOnlineActivity.
        Intent home_inetnt = CommanVar.isoperator ? new Intent(activity, MainActivity.class) : new Intent(activity, MainPlayOnlineActivity.class);
        startActivity(home_inetnt);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        finish();
    }
}
