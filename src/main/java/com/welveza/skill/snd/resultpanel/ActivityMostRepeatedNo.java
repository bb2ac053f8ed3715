/*
 * Shows the most repeated numbers for one draw date, which the intent passes as drawfromdate along
 * with gameName. onCreate first tries OnlineResultSqlite, but only when live display is off, a
 * stored result exists for that date and the date is not today. In every other case, or when the
 * local query returns nothing, getMostRepeatedNo posts to the server with Volley. Either path ends
 * the same way: it reveals the hidden main layout, writes a heading and binds a
 * MostRepeatedNoAdapter to the RecyclerView. Server user messages or an empty server result go to
 * tv_msg instead.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.Common.OnlineResultSqlite;
import com.welveza.skill.snd.Connection.ConnectivityReceiver;
import com.welveza.skill.snd.util.MostRepeatedNoAdapter;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMostRepeatedNo extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener{
    private TextView tv_heading,tv_msg;
    private RecyclerView mRecycleview;
    private ImageView iv_back;
    private MostRepeatedNoAdapter adapter;
    private Activity activity;
    /**
     * Both come from the intent's extras. drawfromdate is converted for the SQLite lookup, sent to
     * the server and shown in the heading.
     */
    private String gameName,drawfromdate;
    private LinearLayoutManager mlinearLayoutManager;
    /**
     * Hidden until a non-empty result arrives.
     */
    private RelativeLayout mostreptedno_layout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mostrepeatedno);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mostreptedno_layout=(RelativeLayout)findViewById(R.id.mainlay);
        // The layout and the message both start hidden, and at most one of them is shown later.
        // Both stay hidden while a request is pending or after a network error.
        mostreptedno_layout.setVisibility(View.GONE);
        tv_msg=(TextView)findViewById(R.id.tv_msg);
        tv_msg.setVisibility(View.GONE);
        activity = ActivityMostRepeatedNo.this;
        // getExtras must not be null, and drawfromdate must be in a format
        // DateTimeFormat.changetoDate can parse, or onCreate fails here or below.
        Bundle bundle = getIntent().getExtras();
        gameName = bundle.getString("gameName");
        drawfromdate = bundle.getString("drawfromdate");
        iv_back = (ImageView) findViewById(R.id.img_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        OnlineResultSqlite onlineResultSqlite = new OnlineResultSqlite(this);
        // The database is opened here and closed on both branches below.
        onlineResultSqlite.open();

        Date currDate = new Date();
        Date massagedate = DateTimeFormat.changetoDate(drawfromdate);
        // Today's date is formatted and parsed back through DateTimeFormat so it can be compared
        // with the parsed draw date using equals.
        String currentdate = DateTimeFormat.dateFormatDD_MM_YYYY(currDate);
        Date currentDate = DateTimeFormat.changetoDate(currentdate);

        Log.d("MostRepeated","Live flag :"+CommanVar.is_display_result_live+" Local Result :"+onlineResultSqlite.chkResultExist(DateTimeFormat.format_yymmddslash(drawfromdate))+"isCurrent Date"+currentDate.equals(massagedate));
        // Example: with is_display_result_live at 0, a stored result for the date and yesterday as
        // the draw date, the local path runs. The same stored date equal to today falls through to
        // the server request.
        if(CommanVar.is_display_result_live == 0 && onlineResultSqlite.chkResultExist(DateTimeFormat.format_yymmddslash(drawfromdate)) && !currentDate.equals(massagedate)) {
            // The date converted by format_yymmddslash is passed together with
            // most_repeated_number_count to the local query.
            JSONArray locJsonArray = onlineResultSqlite.getMostRepeatedNumbers(DateTimeFormat.format_yymmddslash(drawfromdate),CommanVar.most_repeated_number_count);
            Log.d("MostRepeatedLoc",""+locJsonArray);
            // An empty local array counts as no local data, so the server is asked instead. The
            // database is closed only after this request has been queued.
            if(locJsonArray.length()<1){
                getMostRepeatedNo();
            }else{
                mostreptedno_layout.setVisibility(View.VISIBLE);
                tv_heading = (TextView)findViewById(R.id.tv_repeated_no_heading);
                // The local heading counts the array's length, while the server path uses the
                // reply's totalCount field.
                tv_heading.setText(getResources().getString(R.string.txt_top)+" "+locJsonArray.length()+" "+ getResources().getString(R.string.txt_most_repeated_number) + "\n(" + drawfromdate + ")");
                mRecycleview = (RecyclerView)findViewById(R.id.recyclerView);
                mlinearLayoutManager = new LinearLayoutManager(activity);
                mRecycleview.setLayoutManager(mlinearLayoutManager);
                adapter = new MostRepeatedNoAdapter(activity,mRecycleview,locJsonArray);
                mRecycleview.setAdapter(adapter);
            }
            onlineResultSqlite.close();
        }else{
            onlineResultSqlite.close();
            getMostRepeatedNo();
        }
    }

    /**
     * Posts device, mobile number, draw date and app version to mostrepeadtedno_Json.php under the
     * game path mapped from code "58". A progress dialog stays up until Volley calls back on the
     * main thread after onCreate has returned.
     */
    public void getMostRepeatedNo(){
        String hashURL = CommanVar.connectionIP + CommanVar.phpMainPath + "/"+CommanVar.gameNameCodeMap.get(CommanVar.gameCodeNameMap.get("58")).gamepath;
        final String requestURL = hashURL+"/mostrepeadtedno_Json.php";
        if (CommanVar.debugFlag) System.out.println(requestURL+"volley request most111:" + requestURL);
        final ProgressDialog progDailog = new ProgressDialog(this);
        // The user cannot cancel the dialog, so it stays up until one of the two Volley callbacks
        // dismisses it.
        progDailog.setCancelable(false);
        progDailog.show();
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, requestURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (progDailog != null && progDailog.isShowing()) {
                            progDailog.dismiss();
                        }
                        if (CommanVar.debugFlag) System.out.println(requestURL+"volley responce111:" + response);
                        // Any reply containing #ERROR:, in any letter case, is handled as an error
                        // object. It is uppercased first so the key lookup matches, which also
                        // shows any user message in upper case.
                        if (response.toUpperCase(Locale.US).contains("#ERROR:")) {
                            response = response.toUpperCase(Locale.US);
                            try {
                                JSONObject obj = new JSONObject(response);
                                response = obj.getString("#ERROR:");
                                // Only the text after the #USER_INFO: marker is shown. An error
                                // without that marker leaves the screen unchanged.
                                if (response.contains("#USER_INFO:")) {
                                    String str[] = response.split("#USER_INFO:");
                                    tv_msg.setText(str[1]);
                                    tv_msg.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                // A reply that is not valid JSON shows a generic error dialog.
                                e.printStackTrace();
                                CommanFunctions.showDialog("Some Error Occured.",activity,activity.getResources().getString(R.string.txt_error_msg),false);
                            }
                        } else {
                            try {
                                JSONObject obj = new JSONObject(response);
                                // totalCount defaults to 0 when absent. A missing numbers key
                                // throws, is only printed below, and leaves both views hidden.
                                int totalCount = obj.optInt("totalCount",0);
                                JSONArray result =(JSONArray) obj.get("numbers");
                                Log.d("MostRepeatedServ",""+result);
                                // A zero count or an empty array counts as no result and shows the
                                // not-found message in place of the list.
                                if(totalCount<1 || result.length()<1){
                                    mostreptedno_layout.setVisibility(View.GONE);
                                    tv_msg.setText(getResources().getString(R.string.txt_no_repeated_no_found));
                                    tv_msg.setVisibility(View.VISIBLE);
                                }else{
                                    mostreptedno_layout.setVisibility(View.VISIBLE);
                                    tv_heading = (TextView)findViewById(R.id.tv_repeated_no_heading);
                                    tv_heading.setText(getResources().getString(R.string.txt_top)+" "+totalCount+" "+ getResources().getString(R.string.txt_most_repeated_number) + "\n(" + drawfromdate + ")");
                                    mRecycleview = (RecyclerView)findViewById(R.id.recyclerView);
                                    mlinearLayoutManager = new LinearLayoutManager(activity);
                                    mRecycleview.setLayoutManager(mlinearLayoutManager);
                                    adapter = new MostRepeatedNoAdapter(activity,mRecycleview,result);
                                    mRecycleview.setAdapter(adapter);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progDailog != null && progDailog.isShowing()) {
                    progDailog.dismiss();
                }
                // Each Volley error type maps to its own toast, and timeouts share a message with
                // missing connections. NoConnectionError is a subclass of NetworkError, so it must
                // be tested first to get the timeout message. Any other error type shows nothing.
                if (activity != null) {
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(activity, activity.getString(R.string.error_networkTimeout), Toast.LENGTH_LONG).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(activity, activity.getString(R.string.error_AuthFailureError), Toast.LENGTH_LONG).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(activity, activity.getString(R.string.error_ServerError), Toast.LENGTH_LONG).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(activity, activity.getString(R.string.error_NetworkError), Toast.LENGTH_LONG).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(activity, activity.getString(R.string.error_ParseError), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as POST form parameters: the CommanVar globals plus this screen's draw
                // date.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("deviceid", CommanVar.deviceID);
                params.put("mobileno", CommanVar.mobileNumber);
                params.put("drawfromdate",drawfromdate);
                params.put("appversioncode", CommanVar.appVersionCode);
                params.put("appversionname", CommanVar.appVersionName);
                if (CommanVar.debugFlag)
                    System.out.println("volley param111:" + params);
                return params;
            }
        };
        // The request runs on the shared application request queue.
        MyApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so the snackbar callback reaches this activity only while
        // it is resumed.
        MyApplication.getInstance().setConnectivityListener(null);
        super.onPause();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            showSnack();
        }
    }

    private void showSnack() {
        // Anchored to tv_msg, which exists from onCreate even while it is hidden.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.tv_msg), "You seem to be offline.\nCheck your Internet Settings.", Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

}
