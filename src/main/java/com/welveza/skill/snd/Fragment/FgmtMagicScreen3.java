/*
 * Builds a ticket-entry screen where the user fills up to five rows, each with a series, a ticket
 * number and a quantity, keeps a running price total, and posts a sale request. Every lottery
 * setting it uses (series range, series list, series character, digit count, price, draw time) is
 * read from the CommanVar.masterGameHashMap entry for CommanVar.activegame and
 * CommanVar.currentLtryCode. Rows live both in layout_Numbers and in mapNumberLayouts, and text
 * watchers on each row call updateTotalRs so the total field stays current. A purchase click
 * validates the rows, then generateSaleUrl fills urlParamsMap, then a confirmation dialog or
 * purchaseticket leads to buyRequest, whose getParams sends everything as one JWT-encoded field.
 * resetText rebuilds three empty rows and runs at setup, on reset and after a successful sale.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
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
import com.welveza.skill.snd.Common.JNIClass;
import com.welveza.skill.snd.Common.JWT;
import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.Connection.ConnectionDetector;
import com.welveza.skill.snd.resultpanel.ActivityAdvanceDraw;
import com.welveza.skill.snd.resultpanel.MainActivity;
import com.welveza.skill.snd.resultpanel.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own purchase, reset, add-row and draw buttons. Through
 * ClickableFragment the host can also tell it that its page was selected.
 */
public class FgmtMagicScreen3 extends Fragment implements ClickableFragment, View.OnClickListener {
    /**
     * Looked up from the system sensor service in onActivityCreated; SensorManager returns null
     * here when the device has no accelerometer.
     */
    private Sensor mAccelerometer;
    private View view;
    private Button btn_buy,btn_reset,btn_add_number,advanceDraw,btn_CurrentDraw;
    private LinearLayout layout_Numbers;
    private Dialog dialog,dialogSelectSeries;
    private Activity activity;
    /**
     * Each flag stops a second copy of its series dialog from opening while one is showing. Both
     * dialogs are non-cancelable, so a flag is cleared only by that dialog's cancel button or by a
     * pick.
     */
    private Boolean isdialogActive = false,isdialogActiveSeries = false;
    private TextView tv_series_all,tv_series_char_all_Star,et_total;
    private String selected_series = "",manufacturer = Build.MANUFACTURER;
    /**
     * Key for the next added row: starts at 1, grows by one per row and goes back to 1 only in
     * resetText. Keys are not reused after a delete, so with rows 1, 2 and 3, deleting row 2 and
     * adding a row gives key 4.
     */
    private int cardCount = 1;
    private SensorManager mSensorManager;
    /**
     * Passed to startActivityForResult for the advance-draw picker and checked again in
     * onActivityResult.
     */
    private final int REQUEST_CODE = 23;
    /**
     * Row key to row view. The five-row limit, the totals and the request are all driven by this
     * map, not by the layout's children. HashMap gives no guaranteed iteration order, so rows are
     * visited in no fixed order.
     */
    private HashMap<Integer,View> mapNumberLayouts;
    /**
     * Series characters taken from the lottery's series_list, with colons treated as separators;
     * set to an empty list when the entry is missing.
     */
    private ArrayList<String> seriesList;
    /**
     * Request parameters. generateSaleUrl fills them and getParams adds more; nothing clears the
     * map, so each sale overwrites entries key by key.
     */
    private HashMap<String,String> urlParamsMap;
    private ProgressDialog progressDialog;

    public FgmtMagicScreen3() {
        // Required empty public constructor
    }


    /**
     * Caches the host activity, which later dialogs, inflaters and helper calls all use.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the Fragment framework attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.layout_magic_screen3,container, false);
        return view;
    }

    /**
     * Binds views and listeners once the view exists. Every lookup chain assumes the active game
     * and current lottery code point to a loaded entry; series_char in particular is read outside
     * any try block.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // A value such as "A:B:C" becomes the list [A, B, C]. If series_list is missing, get
            // returns null and the replace call throws the NullPointerException caught below.
            String seriesStr = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("series_list").replace(":", " ").trim();
            seriesList = new ArrayList<>(Arrays.asList(seriesStr.split(" ")));
        }catch (NullPointerException e){
            e.printStackTrace();
            seriesList = new ArrayList<>();
        }
        btn_buy = (Button) view.findViewById(R.id.tv_purchase);
        btn_reset =(Button) view.findViewById(R.id.btn_reset_ln);
        btn_add_number =(Button) view.findViewById(R.id.btn_add_number);
        tv_series_all = (TextView) view.findViewById(R.id.tv_series_all);
        TextView tv_series_char_all = (TextView) view.findViewById(R.id.tv_series_char_all);
        tv_series_char_all_Star = (TextView) view.findViewById(R.id.tv_series_char_all_Star);
        tv_series_char_all.setText(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("series_char"));

        // Games 14 and 11 show the star series-character view instead of the plain one. Game 14
        // shows the fixed series_char. Game 11 starts with the first entry of the series list and
        // lets the user pick another.
        if(CommanVar.activegame==14 || CommanVar.activegame==11){
            if(CommanVar.activegame==14){
                tv_series_char_all_Star.setText(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("series_char"));
            }else if(CommanVar.activegame==11 ){
                if(!seriesList.isEmpty()){
                    tv_series_char_all_Star.setText(seriesList.get(0));
                    tv_series_char_all_Star.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // true makes the chosen character also replace the star character in
                            // every existing row.
                            createSeriesCharSeletionDialog((TextView) v, true);
                        }
                    });
                }
            }
            tv_series_char_all_Star.setVisibility(View.VISIBLE);
            tv_series_char_all.setVisibility(View.GONE);
        }

        et_total =(TextView) view.findViewById(R.id.et_total);

        layout_Numbers =(LinearLayout) view.findViewById(R.id.layout_numbers);

        advanceDraw =(Button) view.findViewById(R.id.btn_advancdraw);
        btn_CurrentDraw =(Button) view.findViewById(R.id.btn_CurrentDraw);

        mapNumberLayouts = new HashMap<>();
        urlParamsMap = new HashMap<>();
        btn_buy.setOnClickListener(this);
        btn_reset.setOnClickListener(this);
        btn_add_number.setOnClickListener(this);

        // The header picker's choice is applied to every row. series_start and series_end bound
        // the buttons. Integer.parseInt throws NumberFormatException for a null or non-numeric
        // value, so a missing or bad bound falls back to the range 0 to 99.
        tv_series_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isdialogActive){
                    Integer start=0,end=0;
                    try{
                        start = Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("series_start"));
                        end = Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("series_end"));
                        createSeriesSeletionDialog(start, end,true, (TextView) v);
                    }catch (NumberFormatException e){
                        e.printStackTrace();
                        createSeriesSeletionDialog(0, 99,true, (TextView) v);
                    }
                }
            }
        });
        // Only operators may pick draws. For everyone else both draw buttons are hidden but keep
        // their place in the layout.
        if(!CommanVar.isoperator){
            advanceDraw.setVisibility(View.INVISIBLE);
            btn_CurrentDraw.setVisibility(View.INVISIBLE);
        }
        // Returning true consumes the long press, so the normal click handler set below does not
        // also fire.
        advanceDraw.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                CommanFunctions.getViewDrawTime(CommanVar.drawTimeListAdvDraw, activity);
                return true;
            }
        });
        advanceDraw.setOnClickListener(this);
        btn_CurrentDraw.setOnClickListener(this);
        // Builds the three starting rows. It must run after mapNumberLayouts and the header views
        // are bound, because resetText and addNumberLayout read them.
        resetText(activity);

        // Only the sensor lookup happens here; nothing in this class registers a listener on it.
        mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

    }


    /**
     * Shows a five-column grid of the lottery's series characters, re-reading series_list on each
     * call, with the entry equal to the view's current text marked red. A pick sets the clicked
     * view and, when flagAll is true, the star view in every row. Nothing opens if a dialog of
     * this kind is already showing or the list is empty.
     */
    private void createSeriesCharSeletionDialog(final TextView view,final Boolean flagAll){
        try {
            String seriesStr = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("series_list").replace(":", " ").trim();
            seriesList = new ArrayList<>(Arrays.asList( seriesStr.split(" ")));
        }catch (NullPointerException e){
            e.printStackTrace();
            seriesList = new ArrayList<>();
        }

        if(!isdialogActiveSeries && !seriesList.isEmpty()){
            isdialogActiveSeries = true;
            dialogSelectSeries = new Dialog(activity);
            dialogSelectSeries.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // With setCancelable(false) the back key cannot dismiss the dialog, which keeps
            // isdialogActiveSeries in step with what is on screen.
            dialogSelectSeries.setCancelable(false);
            View seriesChooseDialog = activity.getLayoutInflater().inflate(R.layout.layout_magic_number_selection, null);

            Button btn_cancel = ((Button) seriesChooseDialog.findViewById(R.id.btn_cancel));
            Button btn_ok = ((Button) seriesChooseDialog.findViewById(R.id.btn_clear));
            // The second button is hidden, so the dialog closes only through a pick or cancel.
            btn_ok.setVisibility(View.INVISIBLE);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isdialogActiveSeries = false;
                    dialogSelectSeries.dismiss();
                }
            });

            ((TextView) seriesChooseDialog.findViewById(R.id.tv_heading)).setText(getResources().getString(R.string.txt_select_series));
            final GridLayout gridLayout = (GridLayout) seriesChooseDialog.findViewById(R.id.gridLayout);
            gridLayout.setColumnCount(5);
            for(final String text:seriesList){
                Button butn = (Button) activity.getLayoutInflater().inflate(R.layout.layout_roundview_number, gridLayout, false);
                butn.setText(text);
                if(view.getText().toString().equals(text)){
                    butn.setBackgroundResource(R.drawable.ic_red_glossy_circle);
                }else{
                    butn.setBackgroundResource(R.drawable.ic_green_circle);
                }
                gridLayout.addView(butn);

                butn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isdialogActiveSeries = false;
                        String selectedseries = ((Button) v).getText().toString();
                        view.setText(selectedseries);
                        if(flagAll){
                            // flagAll is true only from the header star view, which exists for
                            // game 11, so every row here has its star view filled.
                            for(Map.Entry<Integer,View> entry:mapNumberLayouts.entrySet()) {
                                TextView tv = (TextView)entry.getValue().findViewById(R.id.tv_series_char_star);
                                tv.setText(selectedseries);
                            }
                        }
                        dialogSelectSeries.dismiss();
                    }
                });
            }
            dialogSelectSeries.setContentView(seriesChooseDialog);
            dialogSelectSeries.show();
        }

    }

    /**
     * Appends one entry row and wires its listeners, up to five rows. A new row copies the header
     * series if one is set and, for game 11, the header's series character. Its number field is
     * limited to lotdigit characters and its quantity starts at 1.
     */
    private void addNumberLayout(){
        if(mapNumberLayouts.size()>=5){
            CommanFunctions.showDialog("Maximum 5 numbers can be added",activity,"User Notification",false);
        }else {
            final View viewNumberLayout = (View) activity.getLayoutInflater().inflate(R.layout.layout_magic_add_numbers, layout_Numbers,false);
            layout_Numbers.addView(viewNumberLayout);

            // The tag holds the map key so the row's delete button can remove the same entry from
            // mapNumberLayouts.
            viewNumberLayout.setTag(cardCount);
            mapNumberLayouts.put(cardCount,viewNumberLayout);

            EditText et_quantity = (EditText) viewNumberLayout.findViewById(R.id.et_quantity_ln);
            EditText et_number = (EditText) viewNumberLayout.findViewById(R.id.et_NtransNumber);
            TextView tv_series = (TextView) viewNumberLayout.findViewById(R.id.tv_series_ln);

            // Copies the header series into the new row only when the header has one, so an empty
            // header leaves the row blank.
            if(!tv_series_all.getText().toString().isEmpty() || !tv_series_all.getText().toString().equals("")){
                tv_series.setText(tv_series_all.getText());
            }

            TextView tv_series_char = (TextView) viewNumberLayout.findViewById(R.id.tv_series_char);
            // The plain series-character view gets series_char for every game; games 14 and 11
            // hide it below in favour of the star view.
            tv_series_char.setText(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("series_char"));

            if(CommanVar.activegame==14 || CommanVar.activegame==11) {
                TextView tv_series_char_star = (TextView) viewNumberLayout.findViewById(R.id.tv_series_char_star);

                if (CommanVar.activegame == 14) {
                    tv_series_char_star.setText(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("series_char"));
                } else if (CommanVar.activegame == 11) {
                    tv_series_char_star.setText(tv_series_char_all_Star.getText().toString());
                    tv_series_char_star.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            createSeriesCharSeletionDialog((TextView) v, false);
                        }
                    });
                }
                tv_series_char_star.setVisibility(View.VISIBLE);
                tv_series_char.setVisibility(View.GONE);
            }

            // Row-level picker: flagAll is false, so a pick changes only this row's series, and
            // its text watcher then refreshes the total.
            tv_series.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!isdialogActive){
                        Integer start=0,end=0;
                        try{
                            start = Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("series_start"));
                            end = Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("series_end"));
                            createSeriesSeletionDialog(start, end,false, (TextView) view);
                        }catch (NumberFormatException e){
                            e.printStackTrace();
                            createSeriesSeletionDialog(0, 99,false, (TextView) view);
                        }
                    }
                }
            });

            // All three watchers call updateTotalRs. The watcher on the quantity field is attached
            // before the quantity is set to 1, so that setText already triggers a recalculation.
            et_quantity.addTextChangedListener(new textChangeListner());
            et_number.addTextChangedListener(new textChangeListner());
            tv_series.addTextChangedListener(new textChangeListner());
            // LengthFilter blocks typing past lotdigit characters; the purchase check and the
            // total both also require exactly that many characters.
            et_number.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("lotdigit"))) });

            ImageButton imgebtn_delete =(ImageButton) viewNumberLayout.findViewById(R.id.btn_delete);
            et_quantity.setText("1");
            imgebtn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes the row from both the layout and the map, then recomputes the total.
                    // cardCount is not lowered.
                    layout_Numbers.removeView(viewNumberLayout);
                    mapNumberLayouts.remove(viewNumberLayout.getTag());
                    updateTotalRs();
                }
            });
            // Advanced only after the row is stored, so each row receives a distinct key.
            cardCount = cardCount+1;
        }
    }
    /**
     * Host callback: a from value of "RESET", in any case, clears the form using the cached
     * activity rather than the argument.
     */
    @Override
    public void onPageSelectFragmentlode(Activity activity, String from) {
        if (from.equalsIgnoreCase("RESET")) {
            resetText(this.activity);
        }
    }

    @Override
    public void onClick(View view, Activity activity) {
        view.getId();
    }

    /**
     * Dispatches this fragment's own buttons by view id.
     */
    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.tv_purchase){
            // Buy is disabled first so repeated taps cannot start a second sale. The exits below
            // and the request callbacks turn it back on.
            btn_buy.setEnabled(false);
            if(mapNumberLayouts.size()<1){
                CommanFunctions.showDialog("Please enter atleast 1 Number",activity,"Purchase Message",false);
                btn_buy.setEnabled(true);
            }else {
                try {
                    // Rows with both series and number empty are skipped. Otherwise the first row
                    // that fails stops the purchase with a message and focus on the failing field.
                    // The checks run in order: number length must equal lotdigit, then the series
                    // must be set, then quantity must be above zero. A row with a short number and
                    // no series therefore reports the number first.
                    for (Map.Entry<Integer, View> entry : mapNumberLayouts.entrySet()) {
                        View viewNumberLayout = entry.getValue();
                        EditText et_quantity = (EditText) viewNumberLayout.findViewById(R.id.et_quantity_ln);
                        EditText et_number = (EditText) viewNumberLayout.findViewById(R.id.et_NtransNumber);
                        TextView tv_series = (TextView) viewNumberLayout.findViewById(R.id.tv_series_ln);

                        Integer qty = 0;
                        String number = "";
                        String series = "";
                        qty = et_quantity.getText().toString().isEmpty() ? 0 : Integer.parseInt(et_quantity.getText().toString().trim());
                        number = et_number.getText().toString().trim();
                        series = tv_series.getText().toString().trim();

                        if (series.isEmpty() && number.isEmpty()) {
                            continue;
                        } else if (number.trim().length() != Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("lotdigit"))) {
                            CommanFunctions.showDialog("Please enter valid Ticket Number",activity,"Purchase Message",false);
                            et_number.requestFocus();
                            btn_buy.setEnabled(true);
                            return;
                        } else if (series.trim().isEmpty()){
                            CommanFunctions.showDialog("Please select series.",activity,"Purchase Message",false);
                            tv_series.requestFocus();
                            btn_buy.setEnabled(true);
                            return;
                        }else if(qty<=0){
                            CommanFunctions.showDialog("Please enter valid quantity.",activity,"Purchase Message",false);
                            et_quantity.requestFocus();
                            btn_buy.setEnabled(true);
                            return;
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    btn_buy.setEnabled(true);
                    return;
                }
                // generateSaleUrl returns a code: 1 means insufficient balance, 2 means nothing
                // was entered, 3 means confirmation is needed, and 0 means the sale is posted at
                // once. For 3 and 0, urlParamsMap is already filled.
                int flag = generateSaleUrl();
                if (flag == 1) {
                    CommanFunctions.showDialog("Sorry! Insufficient balance to make this transaction", activity, "Message", false);
                    btn_buy.setEnabled(true);
                } else if (flag == 2) {
                    CommanFunctions.showDialog("Please enter atleast one number", activity, "Message", false);
                    btn_buy.setEnabled(true);
                } else if (flag == 3){
                    // The confirmation string is formatted with the same threshold amount twice.
                    showConfirmMsg(getResources().getString(R.string.txt_ticketpurchase_confirmation, String.valueOf(CommanVar.ticketPurchaseConfirmationAmt), String.valueOf(CommanVar.ticketPurchaseConfirmationAmt)), activity);
                }
                else if (flag == 0) {
                    purchaseticket();
                }
            }
        }else if(view.getId()==R.id.btn_reset_ln){
            resetText(activity);
        }else if(view.getId()==R.id.btn_add_number){
            addNumberLayout();
        }
        else if (view.getId() == R.id.btn_advancdraw) {
            // Opens the draw picker for today's device date; REORDER_TO_FRONT reuses an existing
            // picker instance. Its result comes back through onActivityResult.
            Intent i = new Intent(activity, ActivityAdvanceDraw.class);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            i.putExtra("DRAW_DATE", DateTimeFormat.getDeviceDate());
            startActivityForResult(i, REQUEST_CODE);

        }else if(view.getId() == R.id.btn_CurrentDraw){
            // Clears the rows and sets the draw buttons back to the current-draw state.
            resetText(activity);
            CommanFunctions.resetAdvanceDraw(advanceDraw, btn_CurrentDraw, activity);
        }
    }
    /**
     * Sums price times quantity over rows that have a quantity, a series and a number of exactly
     * lotdigit characters, and shows the result with two decimals. Example: mrp 2.0 with
     * qualifying rows of quantity 1 and 3 gives 8.00; a row with a short number adds nothing.
     */
    private void updateTotalRs(){
        Double resultAmt = 0.0;
        try{
            Double price = Double.parseDouble(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("mrp"));

            Double amount=0.0;
            Integer qty =0;

            Iterator it = mapNumberLayouts.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry)it.next();
                View viewNumberLayout = (View) pair.getValue();
                EditText et_quantity = (EditText) viewNumberLayout.findViewById(R.id.et_quantity_ln);
                EditText et_number = (EditText) viewNumberLayout.findViewById(R.id.et_NtransNumber);
                TextView tv_series = (TextView) viewNumberLayout.findViewById(R.id.tv_series_ln);

                if (!et_quantity.getText().toString().isEmpty() && !tv_series.getText().toString().isEmpty() && (et_number.getText().toString().trim().length() == Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("lotdigit")))) {
                    amount = price * Integer.parseInt(et_quantity.getText().toString());
                    resultAmt += amount;
                    qty += Integer.parseInt(et_quantity.getText().toString());
                }
            }

            // With advance draws chosen, the total becomes the sum of each chosen lottery's mrp
            // times the total quantity. Example: draws priced 2 and 5 with total quantity 4 give
            // (2+5)*4 = 28.00. split drops the trailing empty piece of a list such as "A,B,". When
            // no row qualifies, the total stays at 0.
            if(!ActivityAdvanceDraw.getAdvanceDrTimeList().isEmpty() && resultAmt > 0){
                resultAmt = 0.0;
                String[] advlotcodeArr = ActivityAdvanceDraw.getAdvanceLotList().split(",");
                for(int i = 0; i < advlotcodeArr.length; i++){
                    resultAmt += Double.parseDouble(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(advlotcodeArr[i].toString()).get("mrp"));
                }
                resultAmt = resultAmt *qty;
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        // Locale.US keeps a dot as the decimal mark, because generateSaleUrl parses this text back
        // with Double.parseDouble and sends it as transAmt.
        et_total.setText(String.format(Locale.US, "%.2f", resultAmt));
    }


    /**
     * Shows one button per series from start to end inclusive. Values below 10 are zero-padded, so
     * 7 becomes "07", and the current text of viewClicked is marked red. If start is greater than
     * end, only cancel is shown. A pick sets viewClicked and, when flagAll is true, every row's
     * series.
     */
    private void createSeriesSeletionDialog(Integer start, Integer end,final Boolean flagAll,final TextView viewClicked){
        isdialogActive = true;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        final View seriesChooseDialog = activity.getLayoutInflater().inflate(R.layout.layout_keno_buttons, null);

        Button btn_cancel = ((Button) seriesChooseDialog.findViewById(R.id.btn_cancel));
        Button btn_done = ((Button) seriesChooseDialog.findViewById(R.id.btn_ok));
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isdialogActive = false;
                dialog.dismiss();
            }
        });
        // The done button is removed, so tapping a number is the only way to choose.
        btn_done.setVisibility(View.GONE);
        ((TextView) seriesChooseDialog.findViewById(R.id.tv_heading)).setText(getString(R.string.txt_select_series));
        final GridLayout gridLayout = (GridLayout) seriesChooseDialog.findViewById(R.id.gridLayout);
            // Padding matters because rows store the padded text, and the red-marking comparison
            // uses the same form.
            for(int i = start;i<=end;i++){
                Button butn = (Button) activity.getLayoutInflater().inflate(R.layout.layout_roundview_number,gridLayout ,false);
                String str = "";
                if(i<10){
                    str = "0"+i;
                }
                else{
                    str = String.valueOf(i);
                }
                butn.setText(str);
                if(str.equalsIgnoreCase(viewClicked.getText().toString().trim())){
                    butn.setBackgroundResource(R.drawable.ic_red_glossy_circle);
                }else{
                    butn.setBackgroundResource(R.drawable.ic_green_circle);
                }
                gridLayout.addView(butn);
                butn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isdialogActive = false;
                        dialog.dismiss();
                        viewClicked.setText(((Button) view).getText().toString());
                        if(flagAll){
                            for(Map.Entry<Integer,View> entry:mapNumberLayouts.entrySet()) {
                                TextView tv = (TextView)entry.getValue().findViewById(R.id.tv_series_ln);
                                tv.setText(((Button) view).getText().toString());
                            }
                        }
                    }
                });
            }


        dialog.setContentView(seriesChooseDialog);
        dialog.show();
    }
    /**
     * Checks connectivity first and user location second, and only then sends. Either failure
     * re-enables buy; the location branch shows no message of its own here.
     */
    private void purchaseticket(){
        ConnectionDetector cd = new ConnectionDetector(activity);
        if (!cd.isConnectingToInternet()) {
            CommanFunctions.showDialog("Please check internet connectivity",
                    activity, "Message", false);
            btn_buy.setEnabled(true);
        } else if (!CommanFunctions.checkUserLocation(activity)) {
            btn_buy.setEnabled(true);
        } else {

            buyRequest();
        }
    }

    // Returns 0 when the request parameters are ready, 1 for insufficient balance,
    // 2 when no number was entered and 3 when the amount needs a confirmation.
    private int generateSaleUrl() {
        // totalAmt is taken from the displayed total, which updateTotalRs keeps current, rather
        // than summed in this method; it stays 0.0 when no row is used.
        Double totalAmt = 0.0;
        Double price = 0.0;
        String DrawList = "";
        // Defaults to the current lottery and is replaced by the advance lot list when advance
        // draws are chosen.
        String currLotCode = CommanVar.currentLtryCode;
        String drawTime = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("drawtime");
        String series_char = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("series_char");
        int totalQty = 0;
        // Ticket key to quantity; rows that build the same key are merged into one entry.
        JSONObject finalDigits = new JSONObject();
        try {
            try {
                price = Double.valueOf(Double.parseDouble(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("mrp")));
                String result = "";
                Iterator it = mapNumberLayouts.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry)it.next();
                    View viewNumberLayout = (View) pair.getValue();
                    EditText et_quantity = (EditText) viewNumberLayout.findViewById(R.id.et_quantity_ln);
                    EditText et_number = (EditText) viewNumberLayout.findViewById(R.id.et_NtransNumber);
                    TextView tv_series = (TextView) viewNumberLayout.findViewById(R.id.tv_series_ln);
                    TextView tv_series_char_star = (TextView) viewNumberLayout.findViewById(R.id.tv_series_char_star);

                    Integer qty = 0;
                    if (!et_quantity.getText().toString().isEmpty()) {
                        qty = Integer.parseInt(et_quantity.getText().toString().trim());
                    }
                    String ticket_number = et_number.getText().toString().trim();
                    String series = tv_series.getText().toString().trim();
                    // Skips fully blank rows, the same way the purchase check does.
                    if (series.trim().isEmpty() && ticket_number.isEmpty()) {
                        continue;
                    }
                    // The default key is series character, series, a dash, then the number: with a
                    // series character "X", "07" and "1234" it gives "X07-1234". Game 14 puts the
                    // character after the series ("07X-1234"). Game 11 uses the row's own star
                    // character after the series.
                    result = series_char+tv_series.getText().toString().trim()+ "-" + et_number.getText().toString().trim();

                    if(CommanVar.activegame==14){
                        result = tv_series.getText().toString().trim() + series_char + "-" + et_number.getText().toString().trim();
                    }else if(CommanVar.activegame==11){
                        result = tv_series.getText().toString().trim() + tv_series_char_star.getText().toString().trim() + "-" + et_number.getText().toString().trim();
                    }
                    qty = Integer.parseInt(et_quantity.getText().toString().trim());
                    totalAmt = Double.parseDouble(et_total.getText().toString());
                    totalQty += qty;

                    // Merging adds quantities: two rows both keyed "X07-1234" with quantities 2
                    // and 3 leave one entry with 5.
                    if (finalDigits.has(result)) {
                        int qt = Integer.parseInt(finalDigits.getString(result));
                        finalDigits.remove(result);
                        finalDigits.put(result, qt + qty);
                    } else {
                        finalDigits.put(result, qty);
                    }
                }
                // Both advance lists end with a trailing separator, so their last character is
                // dropped before sending.
                if (!ActivityAdvanceDraw.getAdvanceDrTimeList().isEmpty()) {
                    DrawList = ActivityAdvanceDraw.getAdvanceDrTimeList().substring(0, ActivityAdvanceDraw.getAdvanceDrTimeList().length() - 1);
                    currLotCode = ActivityAdvanceDraw.getAdvanceLotList().substring(0, ActivityAdvanceDraw.getAdvanceLotList().length() - 1);
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
                btn_buy.setEnabled(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            btn_buy.setEnabled(true);
        }
        // The order of checks matters. Balance is tested first and only for operators. Next, no
        // keys gives 2. Then operators whose whole-number total reaches
        // ticketPurchaseConfirmationAmt get 3. With a threshold of 500, a total of 500.00 asks for
        // confirmation, while 499.99 truncates to 499 and proceeds.
        if (totalAmt > CommanFunctions.getAvalBal() && (CommanVar.isoperator)) {
            return 1;
        } else if (finalDigits.length() < 1) {
            return 2;
        }else if((totalAmt.intValue() >= CommanVar.ticketPurchaseConfirmationAmt)  && (CommanVar.isoperator)){
            return 3;
        }else {
            // The parameters are written only when code 0 is returned.
            urlParamsMap.put("totalqty", "" + totalQty);

            // Games 14 and 11, whose keys carry the character after the series, send option 4; all
            // other games send option 2.
            if(CommanVar.activegame!=14 && CommanVar.activegame!=11)
                urlParamsMap.put("option", "2");
            else
                urlParamsMap.put("option", "4");

            urlParamsMap.put("lotcode", currLotCode);
            // mrp and drawtime stay those of the current lottery even when lotcode carries the
            // advance list.
            urlParamsMap.put("mrp", CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("mrp"));
            urlParamsMap.put("devicedate", DateTimeFormat.getDeviceDate());
            urlParamsMap.put("drawtime", drawTime);
            // Sent as the exact displayed text, which has two decimals.
            urlParamsMap.put("transAmt", et_total.getText().toString());
            urlParamsMap.put("drawtimelist", DrawList);
            urlParamsMap.put("numberjson", finalDigits.toString());
            urlParamsMap.put("series", ""+series_char);

        }
        return 0;
    }
    /**
     * Shows a non-cancelable yes/no dialog. Yes goes on to purchaseticket with buy still disabled
     * and the parameters from generateSaleUrl. No only re-enables buy.
     */
    private void showConfirmMsg(final String msg,final Activity activity) {
        final Dialog ft;
        final Button btn_ok, btn_cancel;
        final TextView tv_title, tv_content;

        ft = new Dialog(activity);
        ft.setCanceledOnTouchOutside(false);
        ft.setCancelable(false);
        ft.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ft.setContentView(R.layout.fragment_dialog);

        /** Get the Dialog views */
        tv_title = (TextView) ft.findViewById(R.id.tv_title);
        tv_content = (TextView) ft.findViewById(R.id.tv_content);

        tv_title.setText(getResources().getString(R.string.txt_Purchase_Confirmation));
        tv_content.setText(msg);


        btn_ok = (Button) ft.findViewById(R.id.btn_ok);
        btn_ok.setText(getResources().getString(R.string.txt_YES));
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                ft.dismiss();
                purchaseticket();
            }
        });
        btn_cancel = (Button) ft.findViewById(R.id.btn_cancel);
        btn_cancel.setText(getResources().getString(R.string.txt_NO));
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                ft.dismiss();
                btn_buy.setEnabled(true);
            }
        });

        ft.show();
    }

    /**
     * Rebuilds the form as three fresh rows. For game 11, the header star view is first set back
     * to the first series so the new rows copy it. The header series is cleared before the rows
     * are added so they start blank. The draw buttons are also set back to the current draw.
     */
    public void resetText(Activity activity1) {
        try {
            String seriesStr = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("series_list").replace(":", " ").trim();
            seriesList = new ArrayList<>(Arrays.asList(seriesStr.split(" ")));
        }catch (NullPointerException e){
            e.printStackTrace();
            seriesList = new ArrayList<>();
        }
        if(CommanVar.activegame==11 && !seriesList.isEmpty()){
            tv_series_char_all_Star.setText(seriesList.get(0));
        }

        selected_series = "";
        // The layout and the map are both cleared and the key counter restarts at 1, keeping the
        // three in step.
        layout_Numbers.removeAllViews();
        mapNumberLayouts.clear();
        cardCount = 1;
        tv_series_all.setText("");
        // Each added row already recomputes the total through its quantity watcher; the call after
        // the loop also covers an empty map.
        for(int i=0;i<3;i++){
            addNumberLayout();
        }
        updateTotalRs();
        CommanFunctions.resetAdvanceDraw(advanceDraw, btn_CurrentDraw, activity);
    }

    /**
     * Acts only on result code 222 for REQUEST_CODE. A non-empty advance lot list marks the
     * advance button as selected and enables the current-draw button; otherwise both return to
     * their default state. The total is then recomputed for the new draws.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == 222 && requestCode == REQUEST_CODE){


            if(!ActivityAdvanceDraw.getAdvanceLotList().trim().isEmpty()){
                advanceDraw.setText(getResources().getString(R.string.str_advance_draw_selected));
                advanceDraw.setBackgroundResource(R.drawable.login_rounded_filled_redgrd);
                btn_CurrentDraw.setEnabled(true);
            } else {
                advanceDraw.setText(getResources().getString(R.string.txt_advanceDraw));
                advanceDraw.setBackgroundResource(R.drawable.blue_filled_button);
                btn_CurrentDraw.setEnabled(false);
            }

            updateTotalRs();
        }
    }

    private void buyRequest(){
        // The endpoint is built from connectionIP, the game's PHP path and the sale script name.
        String url = CommanVar.connectionIP + CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).phpGamepath + "/cpos_ticketsale.php";
        if(CommanVar.debugFlag)
            System.out.println("Magic Url" +url);
        // The progress dialog is closed in the success callback through the helper and in the
        // error callback directly.
        progressDialog = CommanFunctions.getProgressDialog(activity,R.layout.custom_dialog);
        StringRequest buySTringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        btn_buy.setEnabled(true);
                        if (CommanVar.debugFlag)
                            System.out.println("Magic Response "+response);
                        CommanFunctions.closeProgressDialog(progressDialog,activity);
                        // A true result means the error handler has already dealt with the
                        // response, so nothing more is done.
                        if(ErrorHandler.checkResponseError(response, activity, ""))
                            return;
                        try {
                            JSONObject ticketSaleResponseJSONObject;
                            // The response body is JWT-decoded and turned into a JSON string
                            // before it is parsed.
                            String jsonString = JWT.toJSON(JWT.JWTDecode(response)).toString();
                            if (jsonString==null || jsonString.isEmpty()) {
                                CommanFunctions.showDialog("Invalid response data from server.", activity, "Message", false);
                                return;
                            }
                            // On SUCCESS, non-operators see a ticket dialog with transNo and qty.
                            // Operators also get the credit limit and balance updated, the last
                            // transaction number and amount saved, and the print data shown. Both
                            // reset the form. Any other status leaves the form as it is.
                            if (!CommanVar.isoperator) {
                                try {
                                    ticketSaleResponseJSONObject = new JSONObject(jsonString);
                                    if (ticketSaleResponseJSONObject.getString("status").equalsIgnoreCase("SUCCESS")) {
                                        CommanFunctions.showTicketViewDialog(activity, ticketSaleResponseJSONObject.getString("transNo"), ticketSaleResponseJSONObject.getString("qty"), "", false);
                                        resetText(activity);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else{
                                ticketSaleResponseJSONObject = new JSONObject(jsonString);
                                try {
                                    if (ticketSaleResponseJSONObject.getString("status").equalsIgnoreCase("SUCCESS")) {
                                        CommanVar.crlimit = Float.parseFloat(ticketSaleResponseJSONObject.getString("creditlimit"));
                                        CommanVar.currentbal = Float.parseFloat(ticketSaleResponseJSONObject.getString("currentbal"));

                                        MainActivity.showUpdatedBal(activity);

                                        // Saves only the part before the first dash, so "123-4" is
                                        // stored as "123".
                                        CommanFunctions.saveGamePrefAll(activity, CommanVar.gamePreferenceName, "user_trno", ticketSaleResponseJSONObject.getString("tableTransno").split("-")[0]);
                                        CommanFunctions.saveGamePrefAll(activity, CommanVar.gamePreferenceName, "user_tramt", ticketSaleResponseJSONObject.getString("TotalMrp"));
                                        CommanFunctions.showTicketViewDialog(activity, ticketSaleResponseJSONObject.getString("tableTransno"), ticketSaleResponseJSONObject.getString("TotalMrp"), ticketSaleResponseJSONObject.getString("printData"), CommanVar.isoperator);
                                        resetText(activity);
                                        ((MainActivity) activity).getGamePref();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Re-enables buy, closes the progress dialog if it is showing, and passes the
                // error to ErrorHandler.
                btn_buy.setEnabled(true);
                if(progressDialog!=null && progressDialog.isShowing())
                    progressDialog.dismiss();
                ErrorHandler.checkVolleyError(error,activity);
            }
        }) {
            // Volley calls this when it builds the request body. It adds identity and session
            // fields and the runJni result for the retailer code plus customer code. All
            // parameters are then sent as one JWT-encoded paramList value. The additions are
            // written into urlParamsMap, so they remain there for later sales.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                urlParamsMap.put("param1", CommanVar.retailercode);
                urlParamsMap.put("param2", CommanVar.customercode);
                urlParamsMap.put("agentcode", CommanVar.retailercode);
                urlParamsMap.put("userType", CommanVar.loginType);
                urlParamsMap.put("brand", CommanVar.brandcode);
                urlParamsMap.put("brandstate", CommanVar.brandState);
                urlParamsMap.put("param7", CommanVar.sessionid);
                urlParamsMap.put("param8", CommanVar.loginName);
                // putAll runs after the named keys, so a key also present in commonParameters
                // takes that map's value.
                urlParamsMap.putAll(CommanVar.commonParameters);
                String serverKey = JNIClass.runJni(CommanVar.retailercode + CommanVar.customercode);
                urlParamsMap.put("param51", serverKey);
                Map<String,String> paramsMap = urlParamsMap;
                HashMap params = new HashMap<>();
                for (Map.Entry e : paramsMap.entrySet())
                    params.put(e.getKey().toString(), e.getValue());
                String jwtEnc = JWT.JWTEncode(params);
                Map<String,String> updatedParams = new HashMap<>();
                updatedParams.put("paramList", jwtEnc);
                return updatedParams;
            }
        };

        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        // 10,000 ms timeout and zero retries, so Volley sends the sale request at most once.
        buySTringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(buySTringRequest);
    }


    /**
     * Recomputes the total after any edit to a row's quantity, number or series; only
     * afterTextChanged does any work.
     */
    private class textChangeListner implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            Log.d("Listner", "hit");
            updateTotalRs();

        }
    }


}
