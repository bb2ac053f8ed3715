/*
 * Lets the user pick which games should send result alerts, then posts that choice to a server.
 * onCreate fills up to twelve prebuilt checkbox rows from CommanVar.gameNameCodeMap and ticks the
 * games found in CommanVar.preSelectedSMSGameList. It keeps each box, keyed by game name, in
 * arrayListCheckedBox. A select-all box and onCheckedChanged keep each other in step. Submit joins
 * the checked names with a timestamp and sends them through sendRequest over Volley; a successful
 * reply rebuilds the shared preselected list from the game codes it returns. Connectivity checks
 * gate both setup and submit, and a listener registered between onResume and onPause shows a
 * snackbar when the connection drops.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.Connection.ConnectivityReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ActivityGamesAlert extends AppCompatActivity implements  CompoundButton.OnCheckedChangeListener,ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Set once in onCreate and used as the context for dialogs, toasts and the registration-id
     * lookup inside the request callbacks.
     */
    private Activity activity;
    private Button buttonSubmit;
    private CheckBox checkBox_All;
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Game names copied from the keys of CommanVar.gameNameCodeMap; the position of a name decides
     * which layout row shows that game.
     */
    private ArrayList<String> gameNameList = new ArrayList<>();
    /**
     * Each value is the row CheckBox that onCreate bound to the keyed game name. Select-all,
     * onCheckedChanged, submit and the response handler all walk this map, so its key set is
     * exactly the set of games on screen.
     */
    private HashMap<String,CheckBox> arrayListCheckedBox=new HashMap<String,CheckBox>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_games_alert);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        activity=ActivityGamesAlert.this;

        ImageView img_back=(ImageView)findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        buttonSubmit=(Button)findViewById(R.id.button_submit);

        // Returning early here or below leaves every row hidden, checkBox_All null and the submit
        // button with no listener.
        if(noConnection()){
            return;
        }
        // An empty map means the game data never loaded, so there is nothing to list.
        if(CommanVar.gameNameCodeMap.size()<=0){
            CommanFunctions.showDialog("Check your Internet Settings then restart this app.", ActivityGamesAlert.this, "User Notification", false);
            return;
        }

        ((TextView)findViewById(R.id.tv_SelectionMsg)).setText(getResources().getString(R.string.text_alert_select_game));
        gameNameList.addAll(CommanVar.gameNameCodeMap.keySet());
        int len=gameNameList.size();

        Log.d("GameList",gameNameList.toString());

        CheckBox chk;
        TextView gamename;
        LinearLayout linearlayout;
        // The layout holds twelve rows. Indices 0 to 10 each pick their own row, and every index
        // from 11 upward lands on the twelfth row.
        for (int i=0;i<len;i++) {
            if (i == 0) {
                chk= (CheckBox) findViewById(R.id.checkbox_game1);
                gamename= (TextView) findViewById(R.id.tv_game1);
                linearlayout= (LinearLayout) findViewById(R.id.linearlayout_game1);
            } else if (i == 1) {
                chk= (CheckBox) findViewById(R.id.checkbox_game2);
                gamename= (TextView) findViewById(R.id.tv_game2);
                linearlayout= (LinearLayout) findViewById(R.id.linearlayout_game2);
            } else if (i == 2) {
                chk= (CheckBox) findViewById(R.id.checkbox_game3);
                gamename= (TextView) findViewById(R.id.tv_game3);
                linearlayout= (LinearLayout) findViewById(R.id.linearlayout_game3);
            } else if (i == 3) {
                chk= (CheckBox) findViewById(R.id.checkbox_game4);
                gamename= (TextView) findViewById(R.id.tv_game4);
                linearlayout= (LinearLayout) findViewById(R.id.linearlayout_game4);
            } else if (i == 4) {
                chk= (CheckBox) findViewById(R.id.checkbox_game5);
                gamename= (TextView) findViewById(R.id.tv_game5);
                linearlayout= (LinearLayout) findViewById(R.id.linearlayout_game5);
            } else if (i == 5) {
                chk= (CheckBox) findViewById(R.id.checkbox_game6);
                gamename= (TextView) findViewById(R.id.tv_game6);
                linearlayout= (LinearLayout) findViewById(R.id.linearlayout_game6);
            } else if (i == 6) {
                chk= (CheckBox) findViewById(R.id.checkbox_game7);
                gamename= (TextView) findViewById(R.id.tv_game7);
                linearlayout= (LinearLayout) findViewById(R.id.linearlayout_game7);
            } else if (i == 7) {
                chk= (CheckBox) findViewById(R.id.checkbox_game8);
                gamename= (TextView) findViewById(R.id.tv_game8);
                linearlayout= (LinearLayout) findViewById(R.id.linearlayout_game8);
            } else if (i == 8) {
                chk= (CheckBox) findViewById(R.id.checkbox_game9);
                gamename= (TextView) findViewById(R.id.tv_game9);
                linearlayout= (LinearLayout) findViewById(R.id.linearlayout_game9);
            } else if (i == 9) {
                chk= (CheckBox) findViewById(R.id.checkbox_game10);
                gamename= (TextView) findViewById(R.id.tv_game10);
                linearlayout= (LinearLayout) findViewById(R.id.linearlayout_game10);
            } else if (i == 10) {
                chk= (CheckBox) findViewById(R.id.checkbox_game11);
                gamename= (TextView) findViewById(R.id.tv_game11);
                linearlayout= (LinearLayout) findViewById(R.id.linearlayout_game11);
            } else {
                chk= (CheckBox) findViewById(R.id.checkbox_game12);
                gamename= (TextView) findViewById(R.id.tv_game12);
                linearlayout= (LinearLayout) findViewById(R.id.linearlayout_game12);
                Log.d("else", "Not Ok");
            }

            // The shared list holds upper-cased names, so the name is upper-cased before the
            // lookup. The box is ticked before its listener is attached below, so restoring saved
            // state does not run onCheckedChanged while checkBox_All is still null.
            if (CommanVar.preSelectedSMSGameList.contains(gameNameList.get(i).toUpperCase())) {
                chk.setChecked(true);
            }
            int gamecode;
            // A game code that is not an integer falls back to 0, and getGameNameFromResources
            // also receives the raw name for the label.
            try{
                gamecode = Integer.parseInt(CommanVar.gameNameCodeMap.get(gameNameList.get(i)).gameCode);
            }catch(NumberFormatException e){
                gamename.setText(gameNameList.get(i));
                gamecode = 0;
            }
            gamename.setText(CommanFunctions.getGameNameFromResources(activity,gamecode,gameNameList.get(i)));
            arrayListCheckedBox.put(gameNameList.get(i),chk);
            chk.setOnCheckedChangeListener(this);
            linearlayout.setVisibility(View.VISIBLE);
            // A final copy is needed because chk is reassigned on every pass and the anonymous
            // listener can only capture a final value. A tap anywhere on the row toggles the box
            // through performClick, which also fires onCheckedChanged.
            final CheckBox finalChk = chk;
            linearlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalChk.performClick();
                }
            });
        }

        checkBox_All = (CheckBox) findViewById(R.id.checkbox_selectAll);

        // Select-all starts ticked only when the saved list has as many entries as there are boxes
        // shown, for example 5 saved names and 5 rows.
        if (CommanVar.preSelectedSMSGameList.size() == arrayListCheckedBox.size()) {
            checkBox_All.setChecked(true);
        }
        LinearLayout allGames = (LinearLayout) findViewById(R.id.linearlayout_allCheckBox);
        allGames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox_All.performClick();
            }
        });
        // This is a click listener, not a checked-change listener, so only user taps on select-all
        // push its state to every game box. The setChecked calls on select-all in onCheckedChanged
        // therefore do not cascade back. Each game box changed here still fires onCheckedChanged.
        checkBox_All.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Iterator checkedMap = arrayListCheckedBox.entrySet().iterator();
                if (checkBox_All.isChecked()) {
                    while (checkedMap.hasNext()) {
                        Map.Entry mapElement = (Map.Entry) checkedMap.next();
                        CheckBox chk = (CheckBox) mapElement.getValue();
                        chk.setChecked(true);
                    }
                } else {
                    while (checkedMap.hasNext()) {
                        Map.Entry mapElement = (Map.Entry) checkedMap.next();
                        CheckBox chk = (CheckBox) mapElement.getValue();
                        chk.setChecked(false);
                    }
                }
            }
        });

        buttonSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Checked again on submit, since the connection may have dropped after onCreate.
                if(noConnection()){
                    return;
                }
                String strgameCode="";
                Iterator map = arrayListCheckedBox.entrySet().iterator();
                Calendar c = Calendar.getInstance();

                // Calendar months are 0-based, hence the +1. Month and day go through
                // DateTimeFormat.pad, while hour, minute and second are appended as plain numbers,
                // so 9:05:03 becomes "9:5:3".
                String datetime =
                        (c.get(Calendar.YEAR)) + "-" +
                                DateTimeFormat.pad((c.get(Calendar.MONTH) + 1)) + "-" +
                                DateTimeFormat.pad((c.get(Calendar.DAY_OF_MONTH))) + " " +
                                (c.get(Calendar.HOUR_OF_DAY)) + ":" +
                                (c.get(Calendar.MINUTE)) + ":" +
                                (c.get(Calendar.SECOND));

                // Builds a comma-terminated list of the gamename field of each checked game, in
                // HashMap iteration order. Checking two games gives "A,B,", and checking none
                // sends an empty string.
                while (map.hasNext()){
                    Map.Entry mapElement = (Map.Entry) map.next();
                    CheckBox chk = (CheckBox)mapElement.getValue();
                    if(chk.isChecked()){
                        strgameCode=strgameCode+CommanVar.gameNameCodeMap.get(mapElement.getKey().toString()).gamename+",";
                    }
                }
                sendRequest(strgameCode,datetime);
            }
        });
    }


    /**
     * Posts the game list and timestamp built by the submit handler. The reply is handled
     * asynchronously in the listeners below.
     */
    public void sendRequest(String strgame,String datetime){

        // This dialog is dismissed in both the success callback and the error callback.
        final ProgressDialog dialog= CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);

        String requestURL = CommanVar.connectionIP + CommanVar.phpMainPath+"/sms_result_registration_new.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, requestURL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();

                if(CommanVar.debugFlag){
                    System.out.println(requestURL+"volley responce111:"+response);
                }

                // When ErrorHandler reports an error, the reply is dropped before the saved list
                // is touched.
                if(ErrorHandler.checkResponseError(response,activity,"")){
                    return;
                }
                try {
                    if(!response.isEmpty()){

                        Iterator map = arrayListCheckedBox.entrySet().iterator();

                        while (map.hasNext()){
                            Map.Entry mapElement = (Map.Entry) map.next();
                            CheckBox chk = (CheckBox)mapElement.getValue();
                            if(!chk.isChecked()&&(CommanVar.preSelectedSMSGameList.contains(chk))){
                                String gameID = CommanVar.gameNameCodeMap.get(mapElement.getKey().toString()).gameCode;
                            }
                        }

                        // The saved list is cleared and rebuilt only from the server reply, so the
                        // reply, not the checkboxes, decides which games the next visit shows as
                        // ticked.
                        CommanVar.preSelectedSMSGameList.clear();

                        // The response is a comma-separated list of subscribed game codes
                        String []array = response.split(",");

                        Log.e("response",""+response);
                        // Codes missing from gameCodeNameMap, and names that come out empty, are
                        // skipped. With the reply "5,9" and both codes known, two upper-cased
                        // names are added.
                        for(int i=0;i<array.length;i++){
                            if(CommanVar.gameCodeNameMap.containsKey(array[i])){
                                String gamename = CommanVar.gameCodeNameMap.get(array[i]).toUpperCase();
                                if(!gamename.isEmpty()){
                                    CommanVar.preSelectedSMSGameList.add(gamename);
                                }
                            }
                        }
                    }
                    if(CommanVar.debugFlag){
                        System.out.println("volley responce navigat:"+CommanVar.preSelectedSMSGameList);
                    }
                    // This toast appears whenever no exception is thrown, including when the reply
                    // is empty and the list was left as it was.
                    Toast.makeText(activity,getResources().getString(R.string.txt_result_notification_subscription),Toast.LENGTH_LONG).show();
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                // Every toast below needs the activity as its context, so nothing is shown without
                // one.
                if(activity==null){
                    return;
                }
                // In Volley, NoConnectionError is a subclass of NetworkError, so it must be tested
                // before the NetworkError branch to get the timeout message. Error types not
                // listed here produce no toast.
                if (error instanceof com.android.volley.TimeoutError || error instanceof NoConnectionError) {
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
        }) {
            // Volley calls this while building the POST body. strgame and datetime are
            // sendRequest's own arguments, captured by this anonymous subclass. The gcmid entry is
            // added only when the registration-id comparison passes.
            @Override
            protected Map getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                if(CommanFunctions.getRegistrationId(activity)!=""){
                    params.put("gcmid",CommanFunctions.getRegistrationId(activity));
                }
                params.put("deviceid", CommanVar.deviceID);
                params.put("game", strgame);
                params.put("datetime", datetime);
                params.put("mobileno", CommanVar.mobileNumber);
                params.put("appversioncode", CommanVar.appVersionCode);
                params.put("appType", "ONLINE_WALLET");
                if(CommanVar.debugFlag){
                    System.out.println("volley param111:"+params);
                }
                return params;
            }
        };
        // The queue runs the request asynchronously, so sendRequest returns before either callback
        // runs.
        MyApplication.getInstance().getRequestQueue().add(stringRequest);
    }



    /**
     * Runs for every game box, whether the user toggled it or select-all did. Unchecking any box
     * clears select-all. A pass over all boxes then ticks select-all again only when none is
     * unchecked.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(!isChecked){
            checkBox_All.setChecked(false);
        }
        boolean allChecked = true;
        for (CheckBox box : arrayListCheckedBox.values()) {
            if (!box.isChecked()) {
                allChecked = false;
            }
        }
        if (allChecked) {
            checkBox_All.setChecked(true);
        }
    }

    /**
     * Called through the listener registered in onResume. Only a lost connection is reported;
     * regaining it shows nothing.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            showSnack();
        }
    }

    /**
     * The snackbar is anchored to the submit button. Its text view is found by the design
     * library's snackbar_text id and coloured white.
     */
    private void showSnack() {
        Snackbar snackbar = Snackbar
                .make(buttonSubmit, "You seem to be offline.\nCheck your Internet Settings.", Snackbar.LENGTH_LONG);
        View sanckbarView = snackbar.getView();
        TextView textView = (TextView) sanckbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Shows a dialog and returns true when offline, so callers can simply return.
     */
    private boolean noConnection(){
        if (!ConnectivityReceiver.isConnected()) {
            CommanFunctions.showDialog("You seem to be offline.\nCheck your Internet Settings.", ActivityGamesAlert.this, "Network Connectivity", false);
            return true;
        }else{
            return false;
        }
    }


    /**
     * Registering here and clearing in onPause means connectivity callbacks arrive only while the
     * activity is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onPause() {
        MyApplication.getInstance().setConnectivityListener(null);
        super.onPause();
    }



    /**
     * Maps a game id string, compared ignoring case, to a fixed topic name. Any id not listed, for
     * example "7", returns "ResultAlert".
     */
    public String getTopicName(String id){
        String strTopicName="ResultAlert";
        if(id.equalsIgnoreCase("9")){
            strTopicName = "Keno";
        }else if(id.equalsIgnoreCase("5")){
            strTopicName = "MagicLotto";
        }else if(id.equalsIgnoreCase("28")){
            strTopicName = "RajshreeBonusBall";
        }else if(id.equalsIgnoreCase("18")){
            strTopicName = "RajshreePowerBall";
        }else if(id.equalsIgnoreCase("19")){
            strTopicName = "FiveLotto";
        }else if(id.equalsIgnoreCase("6")){
            strTopicName = "RajshreeLotto";
        }else if(id.equalsIgnoreCase("12")){
            strTopicName = "FortuneFour";
        }else if(id.equalsIgnoreCase("17")){
            strTopicName = "Goa";
        }else if(id.equalsIgnoreCase("58")){
            strTopicName = "Online";
        }else if(id.equalsIgnoreCase("16")){
            strTopicName = "Maharashtra";
        }
        return strTopicName;
    }

}
