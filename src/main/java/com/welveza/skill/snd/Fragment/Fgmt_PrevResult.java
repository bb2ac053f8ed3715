/*
 * Lets the user pick a draw date and opens a web page listing that date's results for the active
 * game. The date defaults to today, and the picker will not go past today. onActivityCreated looks
 * up the views through the host activity and puts the date in the text field as dd/MM/yyyy. The
 * picker dialog starts from the yr, month and day fields, and its listener writes the chosen date
 * back into them and into the text. On submit, the text is cut back into parts and combined with
 * session values from CommanVar into the page URL.
 */
package com.welveza.skill.snd.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.resultpanel.ActivityWebviewNew;
import com.welveza.skill.snd.resultpanel.R;

import java.util.Calendar;
import java.util.Date;

public class Fgmt_PrevResult extends Fragment implements View.OnClickListener {


    /**
     * Holds the picker of the most recently shown dialog, so its maximum date can be set after
     * show().
     */
    private DatePicker datePicker;
    private Calendar today;
    /**
     * day, yr and month hold the chosen date; month is zero-based like Calendar's, so it is shown
     * as month+1 (month 2 displays as 03).
     */
    private int day;
    private int yr;
    private int month;
    Button btn_submit;
    TextView et_date;
    TextView et_date2, tvDrawdate2;
    String retchar;
     private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here because getControlRef, the date dialog and the result Intent all use the
        // host activity rather than the inflated view.
        activity=getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are later found through the activity, not through this returned view.
        View view=inflater.inflate(  R.layout.fgmt_prev_result,container,false);
        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before the listener is set on the next line, since btn_submit is null until
        // getControlRef assigns it.
        getControlRef();
        btn_submit.setOnClickListener(this);
        today = Calendar.getInstance();
        yr = today.get(Calendar.YEAR);
        month = today.get(Calendar.MONTH);
        if(CommanVar.activegame== 16 || CommanVar.activegame== 17){
            day = today.get(Calendar.DATE);
        }
        else {
            day = today.get(Calendar.DATE);
        }

        // The submit handler reads this text back by fixed character positions, so the
        // day/month/year layout written here is what it depends on.
        et_date.setText(DateTimeFormat.pad(day)+"/"+DateTimeFormat.pad(month+1)+"/"+yr);
        et_date.setOnClickListener(new  View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // On button click show datepicker dialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(activity, mDateSetListener, yr, month, day);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    // On Lollipop and later, the unthemed dialog built above is replaced with a
                    // themed one before anything is shown.
                    datePickerDialog = new DatePickerDialog(activity, R.style.DateDialogTheme, mDateSetListener, yr, month, day);
                }

                datePickerDialog.show();
                datePicker = datePickerDialog.getDatePicker();
                // Caps selection at the current moment, so no future draw date can be picked.
                datePicker.setMaxDate(new java.util.Date().getTime());


            }
        });

        // This screen takes only one date, so the second date row and its label are hidden.
        tvDrawdate2.setVisibility(View.GONE);
        et_date2.setVisibility(View.GONE);
    }

    private void getControlRef() {
        et_date = (TextView) activity.findViewById(R.id.EtDrawdate);
        btn_submit = (Button) activity.findViewById(R.id.btnSubmit);
        et_date2 = (TextView)activity.findViewById(R.id.EtDrawdate2);
        tvDrawdate2 = (TextView)activity.findViewById(R.id.tvDrawdate2);
    }

    /**
     * Only updates the stored date and the displayed text; nothing is submitted until the submit
     * button is pressed.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            day = dayOfMonth;
            month = monthOfYear;
            yr = year;
            et_date.setText(DateTimeFormat.pad(day)+"/"+DateTimeFormat.pad(month+1)+"/"+yr);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                // Characters 0-1 give the day, 3-4 the month and 6-9 the year, skipping the
                // separators at positions 2 and 5.
                String date = et_date.getText().toString();
                // These locals hide the day and yr fields inside this case; the values sent are
                // the two-digit and four-digit strings cut from the text.
                String day = date.substring(0,2);
                String mnth = date.substring(3, 5);
                String yr = date.substring(6, 10);

                Intent mypIntebt = new Intent(activity, ActivityWebviewNew.class);
                Bundle extras = new Bundle();
                // The title is the game name looked up from its code, followed by the localized
                // "result" suffix.
                extras.putString("title", CommanFunctions.getGameNameFromResources(activity,CommanVar.activegame, CommanVar.retGamecodes.get(CommanVar.activegame)) + " " + getResources().getString(R.string.txt_result));
                // The game's PHP path comes from masterGameHashMap, keyed by activegame as a
                // string; the date parts become the years, months and days query values.
                String unicodeYR = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).phpGamepath + "/resultdatewise_new.php?years=" + yr + "&months=" + mnth + "&days=" + day;
                // Adds the retailer code, session id, login name and brand values, so the server
                // can identify the caller.
                String url = CommanVar.connectionIP + unicodeYR + "&param1=" + CommanVar.retailercode + "&param7=" + CommanVar.sessionid + "&param8=" + CommanVar.loginName + "&brand=" + CommanVar.brandcode + "&brandstate=" + CommanVar.brandState;
                // Game 30 builds its path from mainFolder and the gamepath found by the game's
                // name in gameNameCodeMap; the rest of the query stays the same.
                if(CommanVar.activegame==30) {
                    String unicodeYR1 = "/androidpos/" + CommanVar.mainFolder+"/" + CommanVar.gameNameCodeMap.get(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).gameName).gamepath + "/resultdatewise_new.php?years=" + yr + "&months=" + mnth + "&days=" + day;
                    url = CommanVar.connectionIP + unicodeYR1 + "&param1=" + CommanVar.retailercode + "&param7=" + CommanVar.sessionid + "&param8=" + CommanVar.loginName + "&brand=" + CommanVar.brandcode + "&brandstate=" + CommanVar.brandState;
                }
                extras.putString("url", url);
                mypIntebt.putExtras(extras);
                // ActivityWebviewNew gets the page through the "title" and "url" extras.
                startActivity(mypIntebt);
                break;
        }
        }




    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
