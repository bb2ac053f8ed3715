package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.util.HigherPrizeDetailsAdapter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Higher prizes won in one game between two draw dates, one card per prize. Extras: "gameName"
 * (a key of CommanVar.gameNameCodeMap), "fromdate" and "todate". The game's
 * get_winnerDetailsMultiGames.php answers action "higherprize" with a JSON array of prizes
 * {brand, prizeamt, prizeno, retname, retadd, branchname, drawtimeFormat, drawdate}.
 */
public class HigherPrizesActivity extends AppCompatActivity {
    private TextView tv_heading, tv_msg;
    private RecyclerView mRecycleview;
    private RelativeLayout mainLayout;
    private Activity activity;
    private String gameName, fromdate, todate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mostrepeatedno);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        activity = HigherPrizesActivity.this;
        mainLayout = (RelativeLayout) findViewById(R.id.mainlay);
        mainLayout.setVisibility(View.GONE);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        tv_msg.setVisibility(View.GONE);
        tv_heading = (TextView) findViewById(R.id.tv_repeated_no_heading);
        mRecycleview = (RecyclerView) findViewById(R.id.recyclerView);
        mRecycleview.setLayoutManager(new LinearLayoutManager(activity));

        Bundle bundle = getIntent().getExtras();
        gameName = bundle.getString("gameName", "");
        fromdate = bundle.getString("fromdate", "");
        todate = bundle.getString("todate", "");
        ImageView iv_back = (ImageView) findViewById(R.id.img_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getHigherPrizes();
    }

    private void getHigherPrizes() {
        final String requestURL = CommanVar.connectionIP + CommanVar.phpMainPath + "/"
                + CommanVar.gameNameCodeMap.get(gameName).gamepath + "/get_winnerDetailsMultiGames.php";
        if (CommanVar.debugFlag) System.out.println("Higher prizes url :" + requestURL);
        final ProgressDialog progDailog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, requestURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        CommanFunctions.closeProgressDialog(progDailog, activity);
                        if (CommanVar.debugFlag) System.out.println("Higher prizes response :" + response);
                        if (ErrorHandler.checkResponseError(response, activity, "")) {
                            return;
                        }
                        try {
                            JSONArray prizes = new JSONArray(response);
                            if (prizes.length() < 1) {
                                mainLayout.setVisibility(View.GONE);
                                tv_msg.setText("No Winning details available");
                                tv_msg.setVisibility(View.VISIBLE);
                                return;
                            }
                            mainLayout.setVisibility(View.VISIBLE);
                            tv_heading.setText(gameName + " - " + getResources().getString(R.string.txt_higher_prizes)
                                    + "\n(" + fromdate + " - " + todate + ")");
                            mRecycleview.setAdapter(new HigherPrizeDetailsAdapter(activity, prizes));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommanFunctions.showDialog("Some Error Occured.", activity, getResources().getString(R.string.txt_error_msg), false);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommanFunctions.closeProgressDialog(progDailog, activity);
                ErrorHandler.checkVolleyError(error, activity);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("action", "higherprize");
                params.put("gamecode", CommanVar.gameNameCodeMap.get(gameName).gameCode);
                params.put("fromdate", fromdate);
                params.put("todate", todate);
                params.put("mobileno", CommanVar.mobileNumber);
                params.put("deviceid", CommanVar.deviceID);
                params.put("appversioncode", CommanVar.appVersionCode);
                params.put("appversionname", CommanVar.appVersionName);
                if (CommanVar.debugFlag) System.out.println("Higher prizes params :" + params);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().getRequestQueue().add(stringRequest);
    }
}
