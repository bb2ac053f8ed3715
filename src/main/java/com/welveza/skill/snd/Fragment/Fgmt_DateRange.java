/*
 * Collects a from date and a to date from two tappable text fields and, on submit, posts them to a
 * server and shows the result. The "actionType" argument picks the flow. ACCOUNT_DETAILS first
 * checks that the to date is not before the from date, then GetResultData posts a form and opens
 * ActivityWebviewNew with the returned text as HTML. TRANSACTION_DETAILS runs GetTransactionData,
 * which calls getTransData, parses the JSON into the static
 * Fgmt_TransDetail_recycleView.CustomListViewArr list and swaps in that fragment. Both date fields
 * share one picker listener: et_global marks the field that receives the chosen date, and yr,
 * month and day hold the last date chosen.
 */
package com.welveza.skill.snd.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JNIClass;
import com.welveza.skill.snd.Connection.HttpConnection;
import com.welveza.skill.snd.resultpanel.ActivityWebviewNew;
import com.welveza.skill.snd.resultpanel.R;
import com.welveza.skill.snd.util.TransListModel;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fgmt_DateRange extends Fragment implements View.OnClickListener
{

    private Activity activity;

    private DatePicker datePicker;
    /**
     * et_date holds the from date and et_date2 the to date, both as dd/MM/yyyy text.
     * dateConverter, GetResultData and getTransData all parse that text back, so changing the
     * displayed format affects all three.
     */
    private TextView et_date, et_date2;
    private TextView tv_date2, tv_textselectdate;
    private String optionType;
    private Button btn_submit;
    /**
     * The date field most recently tapped. onDateSet writes into it, so each click handler sets it
     * before showing its picker.
     */
    private TextView et_global;
    /**
     * The last chosen date, shared by both pickers. month is zero-based as Calendar returns it, so
     * the displayed text adds 1. Each dialog opens at this date, so after a from date is picked
     * the to picker starts there too.
     */
    private int yr, month, day;

    private Calendar today;

    public Fgmt_DateRange()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        
        Bundle bundle = getArguments();
		// With no arguments optionType becomes empty, and the submit button then matches neither
		// branch and does nothing.
		if(bundle == null) 
			 optionType = "";
		else
			optionType = bundle.getString("actionType", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fgmt_prev_result, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Views are found through the activity, so the lookup runs here, after onCreateView has
        // inflated the layout and before any listener below reads the fields.
        getControlRef();

        if (optionType.equalsIgnoreCase("ACCOUNT_DETAILS"))
        {
            tv_textselectdate.setText(getResources()
                    .getString(R.string.txt_fromDate));
        }

        btn_submit.setOnClickListener(this);

        today = Calendar.getInstance();
        yr = today.get(Calendar.YEAR);
        month = today.get(Calendar.MONTH);
        day = today.get(Calendar.DAY_OF_MONTH);

        // Both fields start at today's date, so an untouched form submits a one-day range.
        et_date.setText(DateTimeFormat.pad(day) + "/" + DateTimeFormat.pad(month + 1) + "/" + yr);
        et_date2.setText(DateTimeFormat.pad(day) + "/" + DateTimeFormat.pad(month + 1) + "/" + yr);

        et_date.setOnClickListener(new View.OnClickListener()
        {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v)
            {
                et_global = (TextView) v;
                // The plain dialog is built first and replaced on Lollipop and later by a themed
                // one. Both use the shared listener and open at yr/month/day.
                DatePickerDialog datepickerdialog = new DatePickerDialog(activity, mDateSetListener, yr, month, day);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    datepickerdialog = new DatePickerDialog(activity, R.style.DateDialogTheme, mDateSetListener, yr, month, day);
                }
                datepickerdialog.show();
                // The picker is taken from the dialog after show, and the bounds below are applied
                // to it.
                datePicker = datepickerdialog.getDatePicker();

                datePicker.setMaxDate(new Date().getTime());
                Calendar minDate = Calendar.getInstance();
                // The from date is limited to the span from 31 calendar days before today up to
                // today. Calendar.add rolls across month and year ends.
                minDate.add(Calendar.DATE, -31);
                datePicker.setMinDate(minDate.getTimeInMillis());
            }
        });

        et_date2.setOnClickListener(new View.OnClickListener()
        {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v)
            {
                et_global = (TextView) v;
                DatePickerDialog datepickerdialog = new DatePickerDialog(activity, mDateSetListener, yr, month, day);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    datepickerdialog = new DatePickerDialog(activity, R.style.DateDialogTheme, mDateSetListener, yr, month, day);
                }
                datepickerdialog.show();
                datePicker = datepickerdialog.getDatePicker();

                // The to picker gets only an upper bound of the current time and no lower bound,
                // so its range is not limited as the from picker's is.
                datePicker.setMaxDate(new Date().getTime());
            }
        });
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        // when dialog box is closed, below method will be called.
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay)
        {
            day = selectedDay;
            month = selectedMonth;
            yr = selectedYear;
            // Writes the chosen date in the same dd/MM/yyyy form used at start, so later parsing
            // sees one format.
            et_global.setText(DateTimeFormat.pad(day) + "/" + DateTimeFormat.pad(month + 1) + "/" + yr);
        }
    };

    private void getControlRef()
    {
        et_date = (TextView) activity.findViewById(R.id.EtDrawdate);
        btn_submit = (Button) activity.findViewById(R.id.btnSubmit);
        tv_date2 = (TextView) activity.findViewById(R.id.tvDrawdate2);
        et_date2 = (TextView) activity.findViewById(R.id.EtDrawdate2);
        tv_textselectdate = (TextView) activity.findViewById(R.id.tvDrawdate);

        // The layout's second date row is made visible here, so this fragment shows both fields.
        tv_date2.setVisibility(View.VISIBLE);
        et_date2.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View p1)
    {
        // Only the submit button registers this listener, so any other id falls through with no
        // action.
        switch (p1.getId())
        {
            case R.id.btnSubmit:
                if (optionType.equalsIgnoreCase("ACCOUNT_DETAILS"))
                {
                    // dateConverter returns the current time when the text does not parse.
                    Date fdate = dateConverter(et_date.getText().toString());
                    Date tdate = dateConverter(et_date2.getText().toString());

                    // Equal dates pass, so a single-day range is accepted. Only a to date strictly
                    // before the from date is rejected.
                    if (tdate.compareTo(fdate) == 0 || tdate.compareTo(fdate) > 0)
                    {
                        new GetResultData().execute();
                    }
                    else
                    {
                        CommanFunctions.showDialog("To date must be greater than From date.", activity, "Invalid Date", false);
                    }
                }
                else if (optionType.equalsIgnoreCase("TRANSACTION_DETAILS"))
                {
                    Toast.makeText(activity, getResources().getString(R.string.txt_transaction_details) + "-", Toast.LENGTH_LONG).show();
                    new GetTransactionData().execute();
                }
        }
    }

    //Network Call
    private class GetResultData extends AsyncTask<Void, Void, String>
    {

        private ProgressDialog dialog;
        private String date, date2;

        @Override
        protected void onPreExecute()
        {
            dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
            // The field text is copied here on the UI thread, so doInBackground works from these
            // strings rather than from the views.
            date = et_date.getText().toString();
            date2 = et_date2.getText().toString();
        }

        @Override
        protected String doInBackground(Void... p1)
        {
            publishProgress();

            String Result = new String();
            try
            {
                HttpConnection connection = new HttpConnection(activity);

                String[] fstr = date.split("/");
                // Reorders dd/MM/yyyy into yyyy-MM-dd. Splitting on "/" gives day, month and year
                // at indexes 0, 1 and 2, which are joined in reverse with dashes.
                String fromDate = fstr[2] + "-" + fstr[1] + "-" + fstr[0];
                // game1 to game3 are fixed numbers sent unchanged with every request. Values in
                // this form are not URL-encoded.
                String sendData = "game1=" + 58 + "&game2=" + 16 + "&game3=" + 17 + "&date=" + fromDate;

                String[] fstr2 = date2.split("/");
                String fromDate2 = fstr2[2] + "-" + fstr2[1] + "-" + fstr2[0];
                sendData += "&date2=" + fromDate2 + "&param1=" + CommanVar.retailercode + "&param2=" + CommanVar.customercode;
                // param51 comes from JNIClass.runJni applied to the retailer code followed by the
                // customer code, with no dates. getTransData appends both dates to the same input.
                String data2 = JNIClass.runJni(CommanVar.retailercode + CommanVar.customercode);
                sendData += "&userType=" + CommanVar.loginType;
                sendData +=  "&param51=" + data2;

                Result = connection.OpenHttpConnection(CommanVar.connectionIP + CommanVar.phpMainPath + "getAccountDetail_new.php", sendData);
            }
            catch (Exception e)
            {
                // Any failure is printed, and the Result created at entry is returned for
                // onPostExecute's error check.
                e.printStackTrace();
            }

            return Result;
        }

        @Override
        protected void onPostExecute(String result)
        {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();

            // When checkResponseError returns true the task stops here and no web view opens.
            if (ErrorHandler.checkResponseError(result, activity, ""))
                return;

            Intent in = new Intent(activity, ActivityWebviewNew.class);
            Bundle bndl = new Bundle();
            bndl.putString("title", getString(R.string.menu_optionAccountDetail));
            // url is blank, and the response body is passed as htmlData for the web view to
            // display.
            bndl.putString("url", "");
            bndl.putString("htmlData", result);
            in.putExtras(bndl);
            activity.startActivity(in);
        }
    }

    private class GetTransactionData extends AsyncTask<Void, Void, String>
    {

        private ProgressDialog dialog;

        @Override
        protected void onPreExecute()
        {
            dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        }

        @Override
        protected String doInBackground(Void... voids)
        {
            publishProgress();
            // The static list is cleared before each fetch so rows from an earlier search do not
            // carry over. This runs on the background thread, before the request is sent.
            Fgmt_TransDetail_recycleView.CustomListViewArr.clear();
            return getTransData(null);
        }

        @Override
        protected void onPostExecute(String result)
        {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();

            if (ErrorHandler.checkResponseError(result, activity, ""))
                return;

            try
            {
                // The response must be a JSON array. A missing required key throws JSONException,
                // which ends the loop; the partly filled list is then cleared and an error dialog
                // is shown. winning_amt and is_drawtime_over default to "0" and 0.
                JSONArray jarray = new JSONArray(result);
                int len = jarray.length();
                for (int i = 0; i < len; i++)
                {
                    TransListModel model = new TransListModel();                  // get json object at each position from server response
                    JSONObject jObj = jarray.getJSONObject(i);
                    model.setDrawTime(jObj.getString("drawtime"));
                    model.setTransNo(jObj.getString("transno"));
                    model.setTransMrp(jObj.getString("mrpamt"));
                    model.setTransStatus(jObj.getString("status"));
                    model.setWinningAmt(jObj.optString("winning_amt", "0"));
                    model.setIsDrawtimeOver(jObj.optInt("is_drawtime_over", 0));
                    model.setPurchaseDate(jObj.getString("dateofsale"));
                    Fgmt_TransDetail_recycleView.CustomListViewArr.add(model);
                }
                System.out.println("debugging:  trans array -" + Fgmt_TransDetail_recycleView.CustomListViewArr.size() );
                CommanFunctions.closeProgressDialog(dialog, activity);

                // An empty array shows a notice whose title depends on activegame: 58 gives
                // "Online", and any other value gives "6BY50".
                if (Fgmt_TransDetail_recycleView.CustomListViewArr.size() <= 0)
                {
                    String gamename;
                    if(CommanVar.activegame == 58)
                        gamename= "Online";
                    else
                        gamename= "6BY50";
                    CommanFunctions.showDialog("No transaction made till now.", activity, gamename, false);
                }
                else
                {
                    // The new fragment reads the static list filled above, which is complete
                    // before this replace is committed.
                    Fgmt_TransDetail_recycleView fgmt = new  Fgmt_TransDetail_recycleView();
                    FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.content_layout, fgmt).commit();
                }

            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Fgmt_TransDetail_recycleView.CustomListViewArr.clear();
                CommanFunctions.showDialog("Unable to read transaction details.", activity, getResources().getString(R.string.txt_transaction_details), false);
            }
        }
    }

    //Network Call
    protected String getTransData(String url)
    {
        String Result = new String();
        String data = null;
        try
        {
            HttpConnection connection = new HttpConnection(activity);
            // Same dd/MM/yyyy to yyyy-MM-dd reordering as GetResultData, but read directly from
            // the views.
            String[] fstr = et_date.getText().toString().split("/");
            String fromDate = fstr[2] + "-" + fstr[1] + "-" + fstr[0];

            String[] fstr2 = et_date2.getText().toString().split("/");
            String fromDate2 = fstr2[2] + "-" + fstr2[1] + "-" + fstr2[0];

            // Every value in this form is URL-encoded, unlike the account-details form.
            data = "date=" + URLEncoder.encode(fromDate, "UTF-8");
            data += "&date2=" + URLEncoder.encode(fromDate2, "UTF-8");
            data += "&game=" + URLEncoder.encode(String.valueOf(CommanVar.activegame), "UTF-8");
            data += "&param1=" + URLEncoder.encode(CommanVar.retailercode, "UTF-8");
            data += "&param2=" + URLEncoder.encode(CommanVar.customercode, "UTF-8");

            // Picks the server folder: activegame 58 gives "online", 50 gives "6by50", and any
            // other value gives "series". For example, 50 posts to the 6by50/getTransDetail.php
            // path.
            String gamefolder =CommanVar.activegame == 58?"online":( CommanVar.activegame==50?"6by50":"series");

            // The param51 input here is the retailer code, customer code, from date and to date
            // concatenated, with both dates in yyyy-MM-dd form.
            String data2 = JNIClass.runJni(CommanVar.retailercode + CommanVar.customercode + fromDate + fromDate2);
            data += "&param51=" + data2;

            Result = connection.OpenHttpConnection(CommanVar.connectionIP + CommanVar.phpMainPath+gamefolder + "/getTransDetail.php", data);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return Result;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

    }

    /**
     * Parses dd/MM/yyyy text with sdf1. On a ParseException it prints the trace and returns the
     * Date made at entry, which is the current time. sdf2 is used only for the printed output.
     */
    public Date dateConverter(String dateToConvert)
    {
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy");

        Date date = new Date();
        try
        {
            date = sdf1.parse(dateToConvert);
            System.out.println(date);
            System.out.println(sdf2.format(date));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return date;
    }
}
