/*
 * Lets a user look up a ticket's winning status, either by a 13-character transaction number plus
 * a draw date or by a 13-character barcode, then shows the server's answer. onActivityCreated
 * binds the views through initializeVar, stops early when offline, and otherwise wires the date
 * picker, the camera-scan button and the two submit buttons. Each submit button sets claimType,
 * runs getData as a validation gate, and calls carryRequest only if it passes; carryRequest posts
 * the form fields to claimticket.php through the shared Volley queue. The date listener fills both
 * the shown draw date and datepickerVal, and a reply with a parsed header clears the inputs
 * through reset.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.InputFilterAlphaNumeric;
import com.welveza.skill.snd.Common.JNIClass;
import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.Connection.ConnectivityReceiver;
import com.welveza.skill.snd.resultpanel.CheckWinningActivity;
import com.welveza.skill.snd.resultpanel.NavigationActivity;
import com.welveza.skill.snd.resultpanel.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Fgmt_CheckWinning extends Fragment {

    private Button btn_submittransno, btn_submitbarcode;
    private EditText dp_datepicker;
    private EditText et_transactionNo, et_barcode1;
    /**
     * Barcode sent as "bcode"; it is filled only when barcode validation in getData passes, and it
     * is also part of the param51 input.
     */
    private String bcodelist = "";
    private ImageView img_calender;
    /**
     * Draw date in the server's year-month-day form, set only by mDateSetListener; the EditText
     * shows the same date as day-month-year.
     */
    private String datepickerVal = "";
    private Activity activity;
    /**
     * Either "trans" or "barcode": it picks the validation branch in getData and is sent as the
     * claimType parameter.
     */
    private String claimType = "trans";
    private View mainView;
    private TextView tv_OptionTitle;
    private Button btn_barcode;

    public Fgmt_CheckWinning() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here and used by the date dialog, toasts, dialogs and request callbacks below.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_check_winning, container, false);
        return mainView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound even when offline; on the early return below no listeners are attached,
        // so none of the buttons react.
        initializeVar();
        if(noConnection()){
            return;
        }
        et_transactionNo.requestFocus();

        RelativeLayout rootView=(RelativeLayout) mainView.findViewById(R.id.rootView);
        final EditText et_dummy= (EditText) mainView.findViewById(R.id.et_dummy);
        // Touching the layout background moves focus to et_dummy and closes the soft keyboard;
        // returning false leaves the touch unconsumed so other handling still runs.
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                et_dummy.requestFocus();
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });

        // The calendar icon forwards to the date field's click handler, so both open the same
        // dialog.
        img_calender.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dp_datepicker.performClick();
                    }
                }

        );
        dp_datepicker.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog opens on today's date, and the selectable range runs from one
                        // month back up to now; opened on the 15th of a month, the earliest
                        // pickable day is the 15th of the previous month.
                        final Calendar c = Calendar.getInstance();
                        int year = c.get(Calendar.YEAR);
                        int month = c.get(Calendar.MONTH);
                        int day = c.get(Calendar.DAY_OF_MONTH);
                        Calendar cal = Calendar.getInstance();
                        // set calendar date to previous month
                        cal.add(Calendar.MONTH, -1);
                        Date date1 = cal.getTime();
                        long preDate = date1.getTime();
                        DatePickerDialog dpd = new DatePickerDialog(activity, new mDateSetListener(), year,month, day);
                        // On Lollipop and later the dialog is rebuilt with the custom theme, and
                        // the first instance is dropped without being shown.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            dpd = new DatePickerDialog(activity,R.style.DateDialogThemeRichBlue,new mDateSetListener(), year, month, day);
                        }
                        dpd.show();
                        DatePicker dp = dpd.getDatePicker();
                        // The limits are set after show(), on the picker of the dialog that is
                        // actually on screen.
                        dp.setMaxDate(new Date().getTime());
                        dp.setMinDate(preDate);
                    }
                }
        );

        btn_barcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host must be NavigationActivity or CheckWinningActivity; any other activity
                // fails the cast in the else branch.
                if (activity instanceof NavigationActivity) ((NavigationActivity) activity).requestPermissionCameraOnScan();
                else ((CheckWinningActivity)activity).requestPermissionCameraOnScan();
            }
        });

        btn_submittransno.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                claimType = "trans";
                // getData returns an empty string when a field is rejected (after marking the
                // error) and "1" when the request may go ahead.
                if (getData().isEmpty()) {
                    return;
                }
                carryRequest();
            }
        });

        btn_submitbarcode.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                claimType = "barcode";
                if (getData().isEmpty()) {
                    return;
                }
                carryRequest();
            }
        });
    }
    /**
     * Binds the views and empties datepickerVal, so a newly created view starts without a
     * server-format draw date.
     */
    public void initializeVar() {
        datepickerVal = "";
        dp_datepicker 			= (EditText)mainView.findViewById(R.id.dp_drawdate);
        img_calender 			= (ImageView)mainView.findViewById(R.id.img_calender);
        // Not focusable but clickable: the keyboard never opens on the date field, and a tap goes
        // straight to the date dialog.
        dp_datepicker.setFocusable(false);
        dp_datepicker.setClickable(true);

        btn_submittransno		= (Button)mainView.findViewById(R.id.button_submit_transno);
        btn_submitbarcode 		= (Button)mainView.findViewById(R.id.button_submit_barcode);
        et_transactionNo 		= (EditText)mainView.findViewById(R.id.et_transactionNo);
        et_barcode1 			= (EditText)mainView.findViewById(R.id.et_barcode1);

        et_barcode1.setWidth(0);
        // Barcode input keeps only what InputFilterAlphaNumeric accepts and at most 13 characters,
        // matching the length-13 check in getData.
        et_barcode1.setFilters(new InputFilter[] { new InputFilterAlphaNumeric(),new InputFilter.LengthFilter(13)});
        btn_barcode 			= (Button)mainView.findViewById(R.id.btn_barcode);
    }


    /**
     * Clears only the three visible inputs; datepickerVal and bcodelist keep their last values,
     * but getData still rejects the empty date text first.
     */
    public void reset(){
        et_barcode1.setText("");
        et_transactionNo.setText("");
        dp_datepicker.setText("");
    }

    /**
     * Shows a progress dialog, then queues a POST; both callbacks dismiss that dialog before doing
     * anything else.
     */
    public void carryRequest() {

        final ProgressDialog dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        String url = CommanVar.connectionIP + CommanVar.phpMainPath + "/claimticket.php";
        if (CommanVar.debugFlag) System.out.println("volley url------" + url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (CommanVar.debugFlag)  System.out.println("volley responce------" + response);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // When ErrorHandler returns true the reply counts as handled and nothing more is
                // done with it.
                if (ErrorHandler.checkResponseError(response,getActivity(),"")) return;

                try {
                    JSONObject jObj = new JSONObject(response);
                    // A "Header" of "Success" opens the claim detail dialog; any other header is
                    // shown in a message dialog titled with that header.
                    if ((jObj.getString("Header")).equals("Success")) {
                        View view = activity.getLayoutInflater().inflate(R.layout.claim_detail, null);
                        Dialog myDialog = new Dialog(activity);
                        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.setContentView(view);
                        ((TextView) view.findViewById(R.id.tv_transno)).setText(jObj.getString("Trans_number"));
                        ((TextView) view.findViewById(R.id.tv_barcode)).setText(jObj.getString("Barcode"));
                        ((TextView) view.findViewById(R.id.tv_drawdate)).setText(jObj.getString("Draw"));
                        ((TextView) view.findViewById(R.id.tv_dateOfSale)).setText(jObj.getString("Dateofsale"));
                        TextView tv_prize = (TextView) view.findViewById(R.id.tv_prize);
                        tv_prize.setText(jObj.getString("Message"));

                        TextView tv_winning_tv_label = (TextView) view.findViewById(R.id.tv_winning_tv_label);
                        try {
                            // A prize of 10000 or more hides the winning label, and anything lower
                            // (for example "9999.5") shows it; a missing or non-numeric Prize is
                            // logged and the label keeps its layout visibility.
                            if (Double.parseDouble(jObj.getString("Prize")) >= 10000.00) {
                                tv_winning_tv_label.setVisibility(View.GONE);
                            } else {
                                tv_winning_tv_label.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // The prize message gets the scale animation in reverse repeat mode before
                        // the dialog is shown.
                        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.scale);
                        anim.setRepeatMode(Animation.REVERSE);
                        tv_prize.startAnimation(anim);
                        myDialog.show();
                    } else {
                        CommanFunctions.showDialog(jObj.getString("Message"), activity, jObj.getString("Header"), false);
                    }
                    // Inputs are cleared after either kind of header, but not when the JSON fails
                    // to parse, so the same input stays for another try.
                    reset();
                } catch (JSONException e) {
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
                    // Order matters: in Volley NoConnectionError is a subclass of NetworkError, so
                    // it is tested first to get the timeout message; errors of any other type show
                    // no toast.
                    if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
                        Toast.makeText(activity, activity.getString(R.string.error_networkTimeout),Toast.LENGTH_LONG).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(activity, activity.getString(R.string.error_AuthFailureError),Toast.LENGTH_LONG).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(activity, activity.getString(R.string.error_ServerError),Toast.LENGTH_LONG).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(activity, activity.getString(R.string.error_NetworkError),Toast.LENGTH_LONG).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(activity, activity.getString(R.string.error_ParseError),Toast.LENGTH_LONG).show();
                    }
                }

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the request body, so field values are read
                // at send time; the map starts as a copy of CommanVar.commonParameters, so the
                // shared defaults are left unchanged.
                Map<String, String> param = new HashMap<>(CommanVar.commonParameters);
                param.put("trans_number", et_transactionNo.getText().toString());
                param.put("drawdate", datepickerVal);
                param.put("bcode",bcodelist);
                param.put("printer","1");
                param.put("mobileno",CommanVar.mobileNumber);
                param.put("deviceid",CommanVar.deviceID);
                param.put("claimType",claimType);
                param.put("appversioncode",CommanVar.appVersionCode);
                param.put("appversionname",CommanVar.appVersionName);
                // param51 is whatever JNIClass.runJni returns for the transaction number,
                // bcodelist and mobile number joined in that order; both fields are sent whatever
                // the claim type.
                param.put("param51",JNIClass.runJni(et_transactionNo.getText().toString()+bcodelist+CommanVar.mobileNumber));
                if (CommanVar.debugFlag) {
                    System.out.println("------Post Params: " + param);
                }
                return param;
            }
        };

        MyApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * Checks run in order, so only the first problem is reported; each failure marks the field or
     * shows a toast and returns "".
     */
    public String getData() {
        if (claimType.equals("trans")) {
            if (et_transactionNo.getText().toString().isEmpty()) {
                et_transactionNo.requestFocus();
                et_transactionNo.setError(getResources().getString(R.string.txt_enter_trans_no));
                return "";
            } else if (et_transactionNo.getText().toString().length() != 13) {
                et_transactionNo.requestFocus();
                et_transactionNo.setError(getResources().getString(R.string.txt_enter_13_digit_trans_no));
                return "";
            } else if (dp_datepicker.getText().toString().isEmpty()) {
                dp_datepicker.setError(getResources().getString(R.string.txt_enter_draw_date));
                Toast.makeText(activity, getResources().getString(R.string.txt_enter_draw_date), Toast.LENGTH_SHORT).show();
                return "";
            } else if (datepickerVal.isEmpty()) {
                dp_datepicker.setError(getResources().getString(R.string.txt_enter_draw_date));
                Toast.makeText(activity, getResources().getString(R.string.txt_enter_draw_date), Toast.LENGTH_SHORT).show();
                return "";
            } else if (!dp_datepicker.getText().toString().isEmpty() && !dp_datepicker.getText().toString().matches("([0-9]{2})-([0-9]{2})-([0-9]{4})")) {
                Toast.makeText(activity, getResources().getString(R.string.txt_valid_drawdate), Toast.LENGTH_SHORT).show();
                return "";
            }

        } else if (claimType.equals("barcode")) {
            if (et_barcode1.getText().toString().isEmpty()) {
                et_barcode1.setError(getResources().getString(R.string.txt_enter_barcode));
                et_barcode1.requestFocus();
                return "";
            } else if (et_barcode1.getText().toString().isEmpty() || (!et_barcode1.getText().toString().isEmpty() && et_barcode1.getText().toString().length() != 13)) {
                et_barcode1.setError(getResources().getString(R.string.txt_enter_13_digit_barcode));
                et_barcode1.requestFocus();
                return "";
            } else {
                // Only a barcode that passes validation is copied into bcodelist for getParams and
                // param51.
                bcodelist = "";
                bcodelist = et_barcode1.getText().toString();
            }
        }
        return "1";
    }

    /**
     * Zero-pads day and month; monthOfYear is zero-based, hence the +1. For example, dayOfMonth 5
     * with monthOfYear 2 gives "05" and "03", shown as 05-03-year and stored in datepickerVal as
     * year-03-05.
     */
    class mDateSetListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
            String textDay = String.valueOf(dayOfMonth);
            String textMonth = String.valueOf(monthOfYear + 1);
            String textYear = String.valueOf(year);
            if (textDay.length() < 2)
                textDay = "0" + textDay;
            if (textMonth.length() < 2)
                textMonth = "0" + textMonth;
            dp_datepicker.setText(new StringBuilder().append(textDay).append("-").append(textMonth).append("-").append(textYear));
            datepickerVal = textYear + "-" + textMonth + "-" + textDay;
        }
    }

    /**
     * Shows the offline dialog and returns true when ConnectivityReceiver reports no connection;
     * onActivityCreated then skips all listener setup.
     */
    private boolean noConnection() {
        if (!ConnectivityReceiver.isConnected()) {
            CommanFunctions.showDialog("You seem to be offline.\nCheck your Internet Settings.", activity, "Network Connectivity", false);
            return true;
        }
        return false;
    }
    @Override
    public void onResume() {
        super.onResume();
    }
}
