/*
 * Lets the user pick a draw date from the last month, a from and to draw time, and a number range,
 * then opens ActivityWebResultChart with those choices in a Bundle. At start-up, and after a date
 * is picked while the picker is shown, getDrawTimeRequest posts the date to a server script. It
 * fills both time spinners from one shared adapter built from the returned draw times; the show
 * button is enabled only when that list is non-empty. The shared fields SelectDrawDate and
 * connectionIPTemp feed the request, so both are set before each call. A connectivity listener is
 * registered in onResume and cleared in onPause.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.Connection.ConnectivityReceiver;
import com.welveza.skill.snd.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityResultChart extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener
{
    /**
     * The from and to spinners always get the same adapter, so both offer the same list of draw
     * times.
     */
    private Spinner spn_selectfavnumber,spn_gameDrawTime_from_spinner,spn_gameDrawTime_to_spinner;

    /**
     * Hold today's date from onCreate, with month zero-based as Calendar returns it; onDateSet
     * never writes them, so the picker always opens on today.
     */
    private int yr, month, day;
    private TextView textSelectDate;
    private RelativeLayout layout_LotteryDate;
    private LinearLayout layout_selectFromtime,layout_selectTotime;
    private Button btn_show_chart;

    /**
     * Day/month/year text with no zero padding and a one-based month; it is posted as drawdate and
     * passed to the chart screen.
     */
    private String SelectDrawDate;

    private Activity activity;

    private boolean retryRequestFlag = true;
    /**
     * Copy of CommanVar.connectionIP taken just before each draw-time request; only the
     * non-operator draw-time URL is built from it, while the other URLs read
     * CommanVar.connectionIP directly.
     */
    private String connectionIPTemp = "";

    private ArrayAdapter<String> fav_list_Adapter,drawTimeAdapter;

    /**
     * drawTimeList is cleared and refilled on each response, and each new adapter wraps this same
     * list object.
     */
    private ArrayList<String> fav_number_list = new ArrayList<>(),
            drawTimeList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_chart);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_result_chart));
        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // Kept so the anonymous listeners below can pass this activity as the context.
        activity = this;

        textSelectDate = (TextView) findViewById(R.id.tv_selectLotteryDate);
        layout_LotteryDate = (RelativeLayout) findViewById(R.id.layout_LotteryDate);
        spn_selectfavnumber = (Spinner) findViewById(R.id.spn_select_fav_number);
        spn_gameDrawTime_from_spinner = (Spinner) findViewById(R.id.spn_gameDrawTime_from_spinner);
        spn_gameDrawTime_to_spinner = (Spinner) findViewById(R.id.spn_gameDrawTime_To_spinner);

        layout_selectFromtime = (LinearLayout) findViewById(R.id.layout_selectFromtime);
        layout_selectTotime = (LinearLayout) findViewById(R.id.layout_selectTotime);

        final Calendar cal = Calendar.getInstance();
        yr = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so 1 is added: a MONTH value of 0 is shown as 1.
        String datenow=day+"/"+(month + 1)+"/"+yr;
        textSelectDate.setText(datenow);
        SelectDrawDate=datenow;

        // One calendar month back from now, in milliseconds; with the max date set to now, the
        // picker only allows dates in the last month.
        Calendar oneMonthAgo= Calendar.getInstance();
        oneMonthAgo.add(Calendar.MONTH, -1);
        final long minDate = oneMonthAgo.getTime().getTime();

        layout_LotteryDate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A default dialog is built first and, on Lollipop and later, replaced by one
                // using the custom theme.
                DatePickerDialog datePickerDialog = new DatePickerDialog(activity,
                        mDateSetListener, yr, month, day);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    datePickerDialog = new DatePickerDialog(activity, R.style.DateDialogThemeRichBlue,
                            mDateSetListener, yr, month, day);

                datePickerDialog.show();
                // The bounds are applied to the dialog's DatePicker after show(), and both are
                // computed from the time of the click and from onCreate.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.getDatePicker().setMinDate(minDate);
            }
        });

        layout_selectFromtime.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
               // Tapping the surrounding layout opens the spinner's drop-down, so the whole row
               // acts as the control.
               spn_gameDrawTime_from_spinner.performClick();
            }
        });

        layout_selectTotime.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                spn_gameDrawTime_to_spinner.performClick();
            }
        });

        // Three fixed ranges; the selected text is sent unchanged as favnumber.
        fav_number_list.add("1000-1999");
        fav_number_list.add("3000-3999");
        fav_number_list.add("5000-5999");

        fav_list_Adapter = new ArrayAdapter<>(activity, R.layout.spinner_item_view, fav_number_list);
        fav_list_Adapter.setDropDownViewResource(R.layout.simple_list_item_single_ch_small);
        spn_selectfavnumber.setAdapter(fav_list_Adapter);

        connectionIPTemp = CommanVar.connectionIP;
        // Loads today's draw times; connectionIPTemp is assigned first because the non-operator
        // URL is built from it.
        getDrawTimeRequest("Online");

        btn_show_chart = (Button) findViewById(R.id.btn_showchart);
        // Stays disabled until a response yields at least one draw time.
        btn_show_chart.setEnabled(false);
        btn_show_chart.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When offline, noConnection has already shown a dialog, so nothing more is done.
                if (noConnection())
                    return;

                String url;
                // Operators get a URL from the active game's PHP path; others use the "Online"
                // entry of gameNameCodeMap, and a missing entry throws NullPointerException, which
                // is caught and reported in a dialog.
                if (CommanVar.isoperator)
                    url = CommanVar.connectionIP + CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).
                            phpGamepath + "/" + "favourite_no_resultchart.php";
                else
                {
                    try
                    {
                        url = CommanVar.connectionIP + CommanVar.phpMainPath + "/" + CommanVar.gameNameCodeMap.get("Online").
                                gamepath + "/" + "favourite_no_resultchart.php";
                    }
                    catch (NullPointerException e)
                    {
                        e.printStackTrace();
                        CommanFunctions.showDialog("Your request could not be processed," +
                                        "restart your application and try again",
                                activity, "Message", false);

                        return;
                    }
                }
                // Both selections are turned back into 24-hour text and parsed as HH:mm. A to time
                // earlier than the from time is rejected, for example from 14:00 to 09:30; equal
                // times pass because compareTo returns 0.
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("HH:mm");
                try
                {
                    Date date_from = simpleDateFormat.parse(DateTimeFormat.time24hour(spn_gameDrawTime_from_spinner.getSelectedItem().toString()));
                    Date date_to= simpleDateFormat.parse(DateTimeFormat.time24hour(spn_gameDrawTime_to_spinner.getSelectedItem().toString()));
                    if (date_to.compareTo(date_from)<0)
                    {
                        CommanFunctions.showDialog("To time must be greater than From time"
                                , activity, "Invalid Draw Time", false);
                        return;
                    }
                }
                catch (ParseException e)
                {
                    // A parse failure is only logged, and the chart still opens with the unchecked
                    // times.
                    e.printStackTrace();
                }

                if (CommanVar.debugFlag)
                    System.out.println("Url======="+url);

                Intent intent = new Intent(activity, ActivityWebResultChart.class);
                Bundle bundle = new Bundle();
                bundle.putString("title","Online Result chart");
                bundle.putString("url", url);
                bundle.putString("gameName","Result_chart");
                bundle.putString("drawdate", SelectDrawDate);
                // Times are passed in 24-hour form, not in the AM/PM form shown in the spinners.
                bundle.putString("drawfromtime",DateTimeFormat.time24hour(spn_gameDrawTime_from_spinner.getSelectedItem().toString()));
                bundle.putString("drawtotime",DateTimeFormat.time24hour(spn_gameDrawTime_to_spinner.getSelectedItem().toString()));
                bundle.putString("favnumber",spn_selectfavnumber.getSelectedItem().toString());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Stores the picked date with a one-based month and shows it. The draw times are refetched
     * only when the picker view is shown, and only when online.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day)
        {
            SelectDrawDate=day+"/"+(month+1)+"/"+year;
            textSelectDate.setText(SelectDrawDate);
            if (view.isShown())
            {
                if (noConnection())
                    return;

                // Refreshed so the request uses the current connection address.
                connectionIPTemp = CommanVar.connectionIP;
                getDrawTimeRequest("Online");
            }
        }
    };

    /**
     * Builds the getLotteryTime.php URL, posts the selected date and game, and rebuilds the time
     * spinners from the JSON array that comes back. The progress dialog is dismissed on both the
     * success and the error path.
     */
    public void getDrawTimeRequest(final String selectedGame)
    {
        final ProgressDialog dialog = CommanFunctions.getProgressDialog(activity ,R.layout.custom_dialog);

        String url_add;

        // Operators use CommanVar.connectionIP with phpNumGamePath; others use connectionIPTemp
        // and the game's path from gameNameCodeMap.
        if (CommanVar.isoperator)
            url_add = CommanVar.connectionIP + CommanVar.phpNumGamePath + "getLotteryTime.php";
        else
        {
            try
            {
                url_add = connectionIPTemp + CommanVar.phpMainPath + "/"
                        + CommanVar.gameNameCodeMap.get(selectedGame).gamepath + "/" + "getLotteryTime.php";
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
                CommanFunctions.showDialog("Your request could not be processed," +
                                "restart your application and try again",
                        activity, "Message", false);

                // When the game has no map entry, no request is queued.
                return;
            }
        }

        if (CommanVar.debugFlag)
            System.out.println("Volley url " + url_add);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url_add,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        retryRequestFlag = true;

                        if (CommanVar.debugFlag)
                            System.out.println("Volley Response: " + response);

                        if (dialog != null)
                        {
                            if (dialog.isShowing())
                                dialog.dismiss();
                        }

                        // Cleared before any check, so an error response leaves the spinners on an
                        // empty list.
                        drawTimeList.clear();

                        // When ErrorHandler.checkResponseError returns true, the spinners get a
                        // fresh adapter over the empty list, become unclickable, and the button is
                        // disabled.
                        if (ErrorHandler.checkResponseError(response, activity, "JSON"))
                        {
                            drawTimeAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item_view_online_chart, drawTimeList);
                            drawTimeAdapter.setDropDownViewResource(R.layout.simple_list_item_single_ch_small);
                            spn_gameDrawTime_from_spinner.setAdapter(drawTimeAdapter);
                            spn_gameDrawTime_to_spinner.setAdapter(drawTimeAdapter);
                            spn_gameDrawTime_from_spinner.setClickable(false);
                            spn_gameDrawTime_to_spinner.setClickable(false);
                            btn_show_chart.setEnabled(false);

                            return;
                        }

                        try
                        {
                            JSONArray jsonArray = new JSONArray(response);
                            // LinkedHashSet drops duplicate times but keeps the server's order;
                            // two entries with the same drawtime become one spinner item.
                            Set<String> set = new LinkedHashSet<>();
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Each drawtime is converted to AM/PM text for display; the button
                                // handler converts it back with time24hour.
                                set.add(DateTimeFormat.timeAmPm(jsonObject.getString("drawtime")));
                            }

                            drawTimeList.addAll(set);

                            // When the response holds no draw times, the spinners are made
                            // unclickable and the button is disabled.
                            if (drawTimeList.size() > 0)
                            {
                                drawTimeAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item_view_online_chart, drawTimeList);
                                drawTimeAdapter.setDropDownViewResource(R.layout.simple_list_item_single_ch_small);
                                spn_gameDrawTime_from_spinner.setAdapter(drawTimeAdapter);
                                spn_gameDrawTime_to_spinner.setAdapter(drawTimeAdapter);
                                spn_gameDrawTime_from_spinner.setClickable(true);
                                spn_gameDrawTime_to_spinner.setClickable(true);
                                btn_show_chart.setEnabled(true);
                            }
                            else
                            {
                                spn_gameDrawTime_from_spinner.setClickable(false);
                                spn_gameDrawTime_to_spinner.setClickable(false);
                                btn_show_chart.setEnabled(false);
                            }
                        }
                        catch (JSONException e)
                        {
                            // A malformed array locks the spinners and disables the button; any
                            // times added before the error were never copied into drawTimeList.
                            e.printStackTrace();
                            spn_gameDrawTime_from_spinner.setClickable(false);
                            spn_gameDrawTime_to_spinner.setClickable(false);
                            btn_show_chart.setEnabled(false);
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (dialog != null)
                        {
                            if (dialog.isShowing())
                                dialog.dismiss();
                        }

                        // Error reporting is left to ErrorHandler; the spinners and the button
                        // keep their previous state.
                        ErrorHandler.checkVolleyError(error, activity);
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<>();
                params.put("drawdate", SelectDrawDate);
                // Throws NullPointerException if selectedGame has no entry in gameNameCodeMap.
                params.put("gameName", CommanVar.gameNameCodeMap.get(selectedGame).gamename);
                params.put("deviceid", CommanVar.deviceID);
                params.put("appversioncode", CommanVar.appVersionCode);
                params.put("appversionname", CommanVar.appVersionName);
                params.put("IpFlag", CommanVar.isIpFlag);

                // putAll runs last, so the common parameters overwrite any key above that has the
                // same name.
                if (CommanVar.isoperator)
                    params.putAll(CommanVar.commonParameters);

                if (CommanVar.debugFlag)
                    System.out.println("Volley params" + params);

                return params;
            }
        };
        // 20-second timeout with zero retries, so each request is tried once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Goes on the application-wide Volley queue from MyApplication.
        MyApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    // Showing the offline status in Snackbar
    private void showSnack()
    {
        // Anchored on the show button's view, with the message text recoloured white.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.btn_showchart),
                "You seem to be offline.\nCheck your Internet Settings.", Snackbar.LENGTH_LONG);
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onPause()
    {
        // Cleared before super.onPause so this activity gets no connectivity callbacks while
        // paused.
        MyApplication.getInstance().setConnectivityListener(null);
        super.onPause();
    }

    /**
     * Callback will be triggered when there is change in
     * network connection
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected)
    {
        // Only a lost connection gives feedback; regaining one does nothing.
        if (!isConnected)
            showSnack();
        else
            return;
    }

    /**
     * Returns true, after showing an offline dialog, when ConnectivityReceiver reports no
     * connection; callers return at once on true.
     */
    private boolean noConnection()
    {
        if (!ConnectivityReceiver.isConnected())
        {
            CommanFunctions.showDialog("You seem to be offline.\nCheck your Internet Settings.",
                    activity, "Network Connectivity", false);

            return true;
        }
        return false;
    }
}
