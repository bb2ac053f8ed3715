/*
 * Shows three fixed number ranges as checkboxes so the user can choose which ones to be notified
 * about, and sends that choice to the server. The boxes start checked from the shared
 * CommanVar.preSelectedSMSFavNumList, and a "select all" box is kept in step with them. On submit,
 * the checked ranges and a timestamp go out in a Volley POST, and a non-empty reply replaces the
 * shared list. Both setup and submit stop with a dialog when the device is offline. A connectivity
 * listener, set in onResume and cleared in onPause, shows a snackbar when the connection drops.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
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
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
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
import java.util.Map;

public class ActivityFavouriteNumAlert extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener, CompoundButton.OnCheckedChangeListener{
    private Activity activity;
    private Button buttonSubmit;
    private CheckBox checkBox_All;
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Range labels shown beside the boxes; index i here matches index i in arrayListCheckedBox,
     * which submit relies on to map a checked box back to its range.
     */
    private ArrayList<String> favNumList = new ArrayList<>();
    /**
     * Holds the three range checkboxes in display order, filled by the setup loop.
     */
    private ArrayList<CheckBox> arrayListCheckedBox = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_num_alert);
        activity = this;
        buttonSubmit = (Button) findViewById(R.id.button_submit);

        ImageView imgBack = (ImageView) findViewById(R.id.img_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Stops setup when offline, so no boxes are wired and submit has no listener.
        if (noConnection()) return;

        // An empty game code map also ends setup early, after a dialog asking the user to restart.
        if (CommanVar.gameNameCodeMap.size() <= 0) {
            CommanFunctions.showDialog("Check your Internet Settings then restart this app.", activity, "User Notification", false);
            return;
        }

        TextView textViewSelectionMsg = (TextView) findViewById(R.id.tv_SelectionMsg);
        textViewSelectionMsg.setText(getResources().getString(R.string.txt_fvrt_number_notification));

        //populate game checkbox
        favNumList.add("1000-1999");
        favNumList.add("3000-3999");
        favNumList.add("5000-5999");

        int totalfavnum = favNumList.size();
        // Each pass binds one of the three fixed layout rows to a range label; any index from 2
        // upward falls into the third row.
        for (int i = 0; i < totalfavnum; i++) {
            CheckBox chk;
            TextView textGame;
            LinearLayout ln;

            //Default checkbox for game if selected
            if (i == 0) {
                chk = (CheckBox) findViewById(R.id.checkbox_game1);
                textGame = (TextView) findViewById(R.id.tv_game1);
                ln = (LinearLayout) findViewById(R.id.linearlayout_game1);
                // A row starts checked when the shared list holds its code: "1", "3" or "5" for
                // rows one to three. For example, a list of ["1","5"] checks the first and third
                // rows.
                if (CommanVar.preSelectedSMSFavNumList.contains("1")) {
                    chk.setChecked(true);
                }
            } else if (i == 1) {
                chk = (CheckBox) findViewById(R.id.checkbox_game2);
                textGame = (TextView) findViewById(R.id.tv_game2);
                ln = (LinearLayout) findViewById(R.id.linearlayout_game2);
                if (CommanVar.preSelectedSMSFavNumList.contains("3")) {
                    chk.setChecked(true);
                }
            } else {

                chk = (CheckBox) findViewById(R.id.checkbox_game3);
                textGame = (TextView) findViewById(R.id.tv_game3);
                ln = (LinearLayout) findViewById(R.id.linearlayout_game3);
                if (CommanVar.preSelectedSMSFavNumList.contains("5")) {
                    chk.setChecked(true);
                }
            }

            textGame.setText(favNumList.get(i).toString());
            chk.setOnCheckedChangeListener(this);
            arrayListCheckedBox.add(chk);
            ln.setVisibility(View.VISIBLE);
            final CheckBox checkBox = chk;
            // Clicking anywhere on the row calls performClick, which toggles the box and fires its
            // checked-change listener like a direct tap.
            ln.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.performClick();
                }
            });
        }


        //All Selection CheckBox
        checkBox_All = (CheckBox) findViewById(R.id.checkbox_selectAll);
        // "Select all" starts checked when the shared list has exactly three entries; only the
        // count is checked, not which codes they are.
        if(CommanVar.preSelectedSMSFavNumList.size()==3)
        {
            checkBox_All.setChecked(true);
        }
        LinearLayout ln = (LinearLayout) findViewById(R.id.linearlayout_allCheckBox);
        ln.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox_All.performClick();
            }
        });

        // This is a click listener rather than a checked-change listener, so only user taps push
        // the state down to the three boxes. The setChecked calls made from onCheckedChanged do
        // not fire it, which keeps the two listeners from looping.
        checkBox_All.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkBox_All.isChecked()) {
                    for (int i = 0; i < arrayListCheckedBox.size(); i++) {
                        arrayListCheckedBox.get(i).setChecked(true);
                    }
                } else {
                    for (int i = 0; i < arrayListCheckedBox.size(); i++) {
                        arrayListCheckedBox.get(i).setChecked(false);
                    }
                }
            }
        });


        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (noConnection()) return;

                String favnumbers = "";

                Calendar c = Calendar.getInstance();
                // Calendar.MONTH counts from zero, hence the +1. Month and day go through
                // DateTimeFormat.pad, but hour, minute and second are used raw, so 9:05:03 comes
                // out as "9:5:3".
                String strDateTime = c.get(Calendar.YEAR) + "-" + DateTimeFormat.pad(c.get(Calendar.MONTH) + 1) + "-" + DateTimeFormat.pad(c.get(Calendar.DAY_OF_MONTH)) + " " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND);
                for (int i = 0; i < arrayListCheckedBox.size(); i++) {
                    if (arrayListCheckedBox.get(i).isChecked()) {
                        // Each checked range is followed by a comma. First and third checked gives
                        // "1000-1999,5000-5999,", and nothing checked gives an empty string, which
                        // is still sent.
                        favnumbers += favNumList.get(i).toString() + ",";
                    }
                }
                System.out.println("game:" + favnumbers);

                sendRequest(favnumbers,strDateTime);

            }
        });


    }





    /**
     * Posts the chosen ranges to favNumResultRegistration.php. A progress dialog is taken before
     * queuing and dismissed by whichever listener runs, success or error.
     */
    public void sendRequest(final String strFavNum,final String datetime)
    {
        final ProgressDialog dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        final String requestURL = CommanVar.connectionIP + CommanVar.phpMainPath + "/favNumResultRegistration.php";
        StringRequest stringRequestSMS = new StringRequest(Request.Method.POST, requestURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (CommanVar.debugFlag)
                    System.out.println(requestURL + "volley responce111:" + response);

                // When ErrorHandler reports an error in the reply body, processing stops and the
                // shared list is left unchanged.
                if (ErrorHandler.checkResponseError(response, activity, "")){
                    return;
                }

                // A non-empty reply is split on commas and replaces the shared list; an empty
                // reply keeps the old selection. For example, "1,5" leaves ["1","5"].
                if (!response.isEmpty()) {
                    CommanVar.preSelectedSMSFavNumList.clear();
                    String[] arr = response.split(",");
                    for (int i = 0; i < arr.length; i++) {
                        CommanVar.preSelectedSMSFavNumList.add(arr[i]);
                    }
                }

                if (CommanVar.debugFlag)
                    System.out.println("volley responce navigat:" + CommanVar.preSelectedSMSGameList);
                try {
                    Toast.makeText(activity,getResources().getString(R.string.txt_result_notification_subscription), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (activity != null) {
                    // Timeouts and NoConnectionError are tested first; in Volley,
                    // NoConnectionError is a kind of NetworkError, so this order gives it the
                    // timeout message. Error types not listed show no toast.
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

                Map<String, String> params = new HashMap<String, String>();
                // The gcmid field is sent only when the stored registration id is not an empty
                // string; every other field is always sent.
                if (!"".equals(CommanFunctions.getRegistrationId(activity))) {
                    params.put("gcmid", CommanFunctions.getRegistrationId(activity));
                }
                params.put("deviceid", CommanVar.deviceID);
                params.put("favnumber", strFavNum);
                params.put("datetime", datetime);
                params.put("mobileno", CommanVar.mobileNumber);
                params.put("appType", "ONLINE_WALLET");
                params.put("appversioncode", CommanVar.appVersionCode);

                if (CommanVar.debugFlag)
                    System.out.println("volley param111:" + params);

                return params;
            }

        };
        MyApplication.getInstance().getRequestQueue().add(stringRequestSMS);
    }



    /**
     * Returns true and shows a blocking dialog when offline. Callers return at once on true, so
     * setup or submit does not go ahead.
     */
    private boolean noConnection() {
        boolean noConnection = !ConnectivityReceiver.isConnected();
        if (noConnection == true) {
            CommanFunctions.showDialog("You seem to be offline.\nCheck your Internet Settings.", activity, "Network Connectivity", false);
            return true;
        }
        return false;
    }


    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only losing the connection is reported; getting it back does nothing.
        if (isConnected == false) {
            showSnack();
            return;
        }
    }

    private void showSnack() {
        String message = "You seem to be offline.\nCheck your Internet Settings.";
        int color = Color.WHITE;
        // The snackbar is anchored to the submit button's view, and its text is set to white so it
        // is readable.
        Snackbar snackbar = Snackbar
                .make(buttonSubmit, message, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(color);
        snackbar.show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onPause() {
        // The listener is cleared before super.onPause, so connectivity changes are not reported
        // while the screen is in the background.
        MyApplication.getInstance().setConnectivityListener(null);
        super.onPause();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Unchecking any single range always clears "select all".
        if (!isChecked) {
            checkBox_All.setChecked(false);
        }

        // Reads the three boxes by fixed index, so exactly three must be in the list. Once all
        // three are checked, "select all" is checked again; this also runs during the loop in the
        // select-all handler, after its last box is set.
        if (arrayListCheckedBox.get(0).isChecked() && arrayListCheckedBox.get(1).isChecked() && arrayListCheckedBox.get(2).isChecked()) {
           checkBox_All.setChecked(true);
        }
    }

}
