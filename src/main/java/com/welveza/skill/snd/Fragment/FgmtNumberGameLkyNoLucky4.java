/*
 * Sells a lucky-number ticket for the active game. initilizeViews reads that game's lottery entry
 * from the static maps in CommanVar and uses it to set the range hints, the spinner of set values
 * and the range bounds. onClick checks the series, the number and the quantity in that order and
 * stores them in fields. generateSaleUrl then turns those fields into urlParamsMap and compares
 * the cost with the balance. purchaseticket posts that map with Volley; a SUCCESS reply updates
 * the balance and saved preferences, shows the ticket and clears the form. initilizeViews has to
 * run before onClick or onPageSelectFragmentlode, because both read the bounds it sets.
 */
package com.welveza.skill.snd.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welveza.skill.snd.Common.ClickableFragment;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Connection.ConnectionDetector;
import com.welveza.skill.snd.resultpanel.MainActivity;
import com.welveza.skill.snd.resultpanel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FgmtNumberGameLkyNoLucky4 extends Fragment implements View.OnClickListener, ClickableFragment {

    private Activity activity;
    private EditText etQuantityLucky, etSeriesNumberLucky, etLuckyNumber;
    /**
     * Range bounds stay as the strings read from the lottery map and are parsed only when checked;
     * seriesUpTo also sets the longest series the user can type.
     */
    private String str_transno, seriesNumber, quantity, tktNumberFrom, tktNumberTo, seriesFrom, seriesUpTo, selectedSeries;
    private Button btn_buy, btn_reset;
    /**
     * Reused by every purchase and never cleared: generateSaleUrl overwrites its sale keys, and
     * getParams adds the login keys when the request is built.
     */
    private HashMap urlParamsMap;
    private TextView tvSeriesLn;
    private Spinner spRange;
    private List<String> seriesRange;
    private Boolean isPrinterOn = false;
    /**
     * Created on the first purchase, then stopped and set to null in onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * Stores the host activity and creates the containers before any view exists; initilizeViews
     * fills seriesRange later.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CommanVar.debugFlag) {
            System.out.println("debugging:  method-oncreate class-" + this.getClass().getName());
        }

        activity = getActivity();
        urlParamsMap = new HashMap();
        seriesRange = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (CommanVar.debugFlag) {
            System.out.println("debugging:  method-onCreateView class-" + this.getClass().getName());
        }
        View rootView;
        rootView = inflater.inflate(R.layout.lucky_number_lucky4, container, false);
        return rootView;
    }

    /**
     * Views are looked up through activity.findViewById, so this step needs the fragment's layout
     * to already be part of the activity's view tree, as it is by onActivityCreated.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initilizeViews();

        btn_buy.setOnClickListener(this);
        btn_reset.setOnClickListener(this);

        spRange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The only place selectedSeries is set; generateSaleUrl puts it between the series
                // and the number.
                selectedSeries = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        if (CommanVar.debugFlag) {
            System.out.println("debugging:  method-onActivityCreated class-" + this.getClass().getName());
        }

        resetText(activity);
    }

    /**
     * Runs when this page is shown. The tag RESET clears the form, and the length limits are then
     * applied again from the current lottery's lotdigit and from seriesUpTo.
     */
    @Override
    public void onPageSelectFragmentlode(Activity activity, String tag) {

        if (tag.equalsIgnoreCase("RESET")) {
            resetText(this.activity);
        }
        try {
            // Fgmt_NumberMain.numberDigit is static, so every fragment that reads it sees this
            // value; for example, lotdigit "4" limits the number field to 4 characters.
            Fgmt_NumberMain.numberDigit = Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("lotdigit"));
            Log.e("numberdigit", "" + Fgmt_NumberMain.numberDigit);
            etLuckyNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Fgmt_NumberMain.numberDigit)});

            // The length of the upper bound sets the longest series entry; for example, seriesUpTo
            // "99" allows 2 characters. If seriesUpTo is still null, the catch below prints the
            // error and the old filter stays in place.
            int seriesLength=seriesUpTo.length();
            etSeriesNumberLucky.setFilters(new InputFilter[]{new InputFilter.LengthFilter(seriesLength)});

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Stopping the queue ends its dispatching along with the fragment. Setting it to null lets
     * purchaseticket build a new queue if it runs again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * No view ids are handled here. The buy and reset buttons are registered with onClick(View),
     * so their clicks arrive there instead.
     */
    @Override
    public void onClick(View v, Activity con) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onClick(View v) {

        // Each check that fails shows an alert, moves focus to the field at fault and stops. Both
        // ranges are inclusive and compared as integers; for example, with seriesFrom "10" and
        // seriesUpTo "50", a series of "7" is rejected, while "25" or "025" passes.
        if (v.getId() == R.id.btn_buy_ln) {
            if (CommanVar.debugFlag) {
                System.out.println(" debugging:  f5 luckyno ticket");
            }

            seriesNumber = etSeriesNumberLucky.getText().toString();
            if (seriesNumber.equals("")) {
                CommanFunctions.showAlertMsgCtx("Please enter valid series", activity, "Purchase Message");
                etSeriesNumberLucky.requestFocus();
            } else {
                if (Integer.parseInt(seriesNumber) >= Integer.parseInt(seriesFrom) && Integer.parseInt(seriesNumber) <= Integer.parseInt(seriesUpTo)) {
                    str_transno = etLuckyNumber.getText().toString();
                    if (str_transno.equals("")) {
                        CommanFunctions.showAlertMsgCtx("Please enter digit Number", activity, "Purchase Message");
                        etLuckyNumber.requestFocus();
                    } else {
                        if (Integer.parseInt(str_transno) >= Integer.parseInt(tktNumberFrom) && Integer.parseInt(str_transno) <= Integer.parseInt(tktNumberTo)) {
                            quantity = etQuantityLucky.getText().toString();
                            if (quantity.equals("")) {
                                CommanFunctions.showAlertMsgCtx("Please enter valid quantity", activity, "Purchase Message");
                                etQuantityLucky.requestFocus();
                            } else {
                                // If checkUserLocation returns false, the purchase stops here and
                                // this method shows no message of its own.
                                if (!CommanFunctions.checkUserLocation(activity)) {
                                    return;
                                }
                                // generateSaleUrl has to run before purchaseticket because it
                                // fills urlParamsMap. Only flag 0 sends the request.
                                int flag = generateSaleUrl();
                                if (flag == 1) {  // check blnc.
                                    CommanFunctions.showAlertMsgCtx("Insufficient balance to make this transaction", activity, "Message");
                                } else if (flag == 0) {
                                    purchaseticket();
                                }
                            }
                        } else {
                            CommanFunctions.showAlertMsgCtx("Please enter valid digit Number", activity, "Purchase Message");
                            etLuckyNumber.requestFocus();
                        }
                    }
                } else {
                    CommanFunctions.showAlertMsgCtx("Please enter valid series", activity, "Purchase Message");
                    etSeriesNumberLucky.requestFocus();
                }
            }
        } else if (v.getId() == R.id.btn_reset_ln) {

            resetText(activity);
        }
    }


    /**
     * Reads the lottery entry keyed by the active game and the current lottery code. That entry
     * holds the colon-separated sets and the ticket and series bounds.
     */
    @SuppressLint("StringFormatInvalid")
    private void initilizeViews() {
        btn_buy = (Button) activity.findViewById(R.id.btn_buy_ln);
        btn_reset = (Button) activity.findViewById(R.id.btn_reset_ln);

        etSeriesNumberLucky = (EditText) activity.findViewById(R.id.tv_series_ln);
        spRange = (Spinner) activity.findViewById(R.id.sp_series_range_ln);
        etLuckyNumber = (EditText) activity.findViewById(R.id.et_number_ln);
        etQuantityLucky = (EditText) activity.findViewById(R.id.et_quantity_ln);
        tvSeriesLn = (TextView) activity.findViewById(R.id.tv_seriestext_ln);

        String activeGame = String.valueOf(CommanVar.activegame);
        HashMap<String, String> hm = CommanVar.masterGameHashMap.get(activeGame).ltryData.get(CommanVar.currentLtryCode);

        String setNumbers = hm.get("sets");
        tktNumberFrom = hm.get("tktnofrom");
        tktNumberTo = hm.get("tktnoupto");
        seriesFrom = hm.get("seriesfrom");
        seriesUpTo = hm.get("seriesupto");

        // Empty pieces are skipped; for example, "X:Y::Z:" gives the spinner the items X, Y and Z
        // in that order.
        String[] split_sets = setNumbers.split(":");
        seriesRange.clear();
        for (String s : split_sets) {
            if (s == null || s.equals("")) {
                continue;
            }
            seriesRange.add(s);
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_spinner_item, seriesRange);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spRange.setAdapter(dataAdapter);

        etLuckyNumber.setHint(tktNumberFrom + " - " + tktNumberTo);
        etSeriesNumberLucky.setHint(seriesFrom + " - " + seriesUpTo);

        // The resource string is formatted with the lower and upper series bounds, in that order.
        tvSeriesLn.setText(activity.getResources().getString(R.string.txt_series_range, seriesFrom, seriesUpTo));
    }

    /**
     * Fills urlParamsMap for the sale and returns 1 when quantity times the draw's mrp is greater
     * than the available balance. Otherwise it returns 0, and it also returns 0 when the quantity
     * or the mrp does not parse as a number.
     */
    private int generateSaleUrl() {

        int flag = 0;

        // The draw is picked by the index selected in Fgmt_NumberMain. It is converted to 24-hour
        // form, and that form is the key for the mrp and lotcode lookups below.
        String drawtime = CommanVar.numDrawTimeList.get(String.valueOf(CommanVar.activegame)).get(Fgmt_NumberMain.selectedDrawtimeindex);
        drawtime = DateTimeFormat.time24hour(drawtime);
        JSONObject jsonStr = new JSONObject();

        try {
            // Series "12", set "X", number "3456" and quantity "5" give the numberjson
            // {"12X-3456":"5"}.
            String completeNo = seriesNumber + selectedSeries + "-" + str_transno;
            jsonStr.put(completeNo, quantity);
            Log.e("completeNo", completeNo);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The draw date is read from the date shown in the activity's layout and sent as yyyymmdd.
        TextView tv_num_game_date = (TextView) activity.findViewById(R.id.tv_drdate);

        urlParamsMap.put("devicedate", DateTimeFormat.getDeviceDate());
        urlParamsMap.put("option", "3");
        urlParamsMap.put("mrp", CommanVar.mapMrpNumber.get(String.valueOf(CommanVar.activegame)).get(drawtime));
        urlParamsMap.put("totalqty", quantity);
        urlParamsMap.put("drawtime", drawtime);
        urlParamsMap.put("drawdate", DateTimeFormat.format_yyyymmdd(tv_num_game_date.getText().toString()));
        try {
            // Quantity 5 with mrp "11" stores "55". A decimal mrp such as "11.5" makes parseInt
            // fail, so this call writes no transAmt.
            urlParamsMap.put("transAmt", "" + Integer.parseInt(quantity) * Integer.parseInt(CommanVar.mapMrpNumber.get(String.valueOf(CommanVar.activegame)).get(drawtime)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        urlParamsMap.put("numberjson", jsonStr.toString());
        urlParamsMap.put("lotcode", CommanVar.mapLotcodeNumber.get(String.valueOf(CommanVar.activegame)).get(drawtime));

        try {
            // The balance check uses a double product, so decimal prices still count; for example,
            // 5 × 11.5 = 57.5 against a balance of 50 sets flag 1.
            Double total = Integer.parseInt(quantity) * Double.parseDouble(CommanVar.mapMrpNumber.get(String.valueOf(CommanVar.activegame)).get(drawtime));
            if (total > CommanFunctions.getAvalBal().floatValue()) {
                flag = 1;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Called at startup, by the reset button, by the RESET page tag and after a successful sale.
     * Selecting position 0 returns the spinner to the first set.
     */
    public void resetText(Activity con) {

        etQuantityLucky.setText("");
        etLuckyNumber.setText("");
        etSeriesNumberLucky.setText("");
        spRange.setSelection(0);
    }

    private void purchaseticket() {

        // No request is built when there is no connection. The user sees a message instead.
        if (!(new ConnectionDetector(activity).isConnectingToInternet())) {
            CommanFunctions.showAlertMsgCtx("Please check internet connectivity", activity, "Message");
            return;
        }

        // The sale endpoint is the server address, then the active game's php path, then
        // cpos_ticketsale.php.
        String url = CommanVar.connectionIP + CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).phpGamepath + "/" + "cpos_ticketsale.php";
        if (CommanVar.debugFlag) {
            System.out.println("Number  Url :" + url);
        }
        final ProgressDialog dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                btn_buy.setEnabled(true);
                try {

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // An empty reply is reported as invalid before any JSON parsing is tried.
                    if ((response == null) || (response.isEmpty())) {
                        CommanFunctions.showDialog("Invalid response data from server.", activity, "Message", false);
                        return;
                    }
                    // ErrorHandler returns true when it has already handled an error reply, so
                    // nothing more is done here.
                    if (ErrorHandler.checkResponseError(response, activity, "")) {
                        return;
                    }

                    JSONObject jobj = new JSONObject(response);
                    String status = jobj.getString("status");

                    // Only the SUCCESS status is acted on; any other status ends quietly after the
                    // dialog is dismissed.
                    if (status.equalsIgnoreCase("SUCCESS")) {

                        // The new credit limit and balance are stored in shared static fields, and
                        // then the balance shown on the main screen is refreshed.
                        CommanVar.crlimit = Float.parseFloat(jobj.getString("creditlimit"));
                        CommanVar.currentbal = Float.parseFloat(jobj.getString("currentbal"));
                        // updating total amount field on main fragment
                        MainActivity.showUpdatedBal(activity);

                        // Saves only the part of tableTransno before the first dash; for example,
                        // "123-7" saves "123".
                        CommanFunctions.saveGamePrefAll(activity, CommanVar.gamePreferenceName, "user_trno", jobj.getString("tableTransno").split("-")[0]);
                        CommanFunctions.saveGamePrefAll(activity, CommanVar.gamePreferenceName, "user_tramt", jobj.getString("TotalMrp"));

                        CommanFunctions.showTicketViewDialog(activity, jobj.getString("tableTransno"),
                                jobj.getString("TotalMrp"), jobj.getString("printData"), CommanVar.isoperator);

                        resetText(activity);

                        ((MainActivity) activity).getGamePref();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse failure, such as a missing key or a non-numeric balance, falls
                    // through to the same invalid-response message.
                    CommanFunctions.showDialog("Invalid response data from server.", activity, "Message", false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is dismissed first, and then the Volley error is passed to
                // ErrorHandler.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                ErrorHandler.checkVolleyError(error, activity);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Volley calls this when it builds the request body, so the login values are read
                // at that moment. The map starts as a copy of commonParameters, and entries from
                // urlParamsMap replace any common entries with the same key.
                Map<String, String> postparam = new HashMap<>(CommanVar.commonParameters);

                // These keys are written into the shared urlParamsMap, so they remain there for
                // later sales.
                urlParamsMap.put("agentcode", CommanVar.retailercode);
                urlParamsMap.put("userType", CommanVar.loginType);
                urlParamsMap.put("mobileno", CommanVar.mobileno);
                urlParamsMap.put("param7", CommanVar.sessionid);

                postparam.putAll(urlParamsMap);

                if (CommanVar.debugFlag) {
                    System.out.println("Number parameters " + postparam);
                }
                return postparam;
            }
        };

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(activity);
        }
        // A 20-second timeout with zero retries, so a sale that times out is not sent again
        // automatically.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20 * 1000,
                0,

                1f));
        requestQueue.add(stringRequest);
    }


}
