/*
 * Runs a ten-row number purchase screen. Each row covers a block of one hundred numbers, and the
 * per-number quantities for a row are entered on a separate fill screen. The fragment stores what
 * that screen returns, prices every row and builds and posts the sale request. Row highlighting
 * lives in colorTagArr, noofselected and toggleAll. The returned numbers and quantities live in
 * rangeArr, qtyArr and baseQtyArr, and quantity edits drive updateTotalRs. A purchase click runs
 * generateSaleUrl to rebuild urlParameters, then purchaseticket, whose background task appends
 * retailer fields, posts the sale and shows the ticket on success.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welveza.skill.snd.Common.ClickableFragment;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JNIClass;
import com.welveza.skill.snd.Connection.ConnectionDetector;
import com.welveza.skill.snd.Connection.HttpConnection;
import com.welveza.skill.snd.resultpanel.ActivityAdvanceDraw;
import com.welveza.skill.snd.resultpanel.ActivityNumberFillLP;
import com.welveza.skill.snd.resultpanel.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the select-all, purchase and reset controls, and as a
 * ClickableFragment whose page-select callback rebuilds the row labels and clears input.
 */
public class FgmtNumberGameLuckyPlusOnline extends Fragment implements ClickableFragment, View.OnClickListener {
    private Activity activity;
    private Button advanceDraw;
    private Button btn_CurrentDraw;
    private Button btn_reset;
    /**
     * Package name used with getIdentifier to find the numbered views (tvRange1, et_qty1 and so
     * on), so it must be set before any view lookup.
     */
    private String pkManager;
    /**
     * Zero-based row whose fill screen was opened last. onActivityResult writes the returned
     * quantities into this row and into every highlighted row.
     */
    private int selectedRange;
    private Button tv_purchase;
    private TextView tv_selectall;
    private TextView tv_total;

    private final int REQUEST_CODE = 12;
    private View view = null;
    /**
     * Form-encoded body of the sale request. generateSaleUrl rebuilds it from scratch, and getData
     * then appends the retailer fields just before posting.
     */
    String urlParameters = "";
    /**
     * True for each highlighted row. noofselected has to match the number of true entries, because
     * the et_range handler tests it against zero.
     */
    private boolean[] colorTagArr = new boolean[10];
    private TextView[] et_Qty = new TextView[10];
    private TextView[] tv_Range = new TextView[10];
    private TextView[] et_range = new TextView[10];
    private TextView[] tv_Rs = new TextView[10];
    /**
     * For row j, slot k holds the full number string for offset k when that number has a positive
     * quantity, and an empty string otherwise. qtyArr holds the matching quantity at the same
     * indices.
     */
    private String[][] rangeArr = new String[10][100];
    private String[][] qtyArr = new String[10][100];
    /**
     * Total quantity of each row as returned by the fill screen. updateQtyRs copies it into the
     * row's quantity field.
     */
    private int[] baseQtyArr = new int[10];
    /**
     * Set while select-all is active. Un-highlighting any single row clears it, because not every
     * row is chosen anymore.
     */
    private boolean toggleAll = false;
    private int noofselected = 0;
    private String Tag = getClass().getName();

    /**
     * Every slot of rangeArr and qtyArr starts as an empty string, because generateSaleUrl,
     * resetText and onActivityResult call string methods on them. The boolean and int loops only
     * repeat Java's defaults.
     */
    public FgmtNumberGameLuckyPlusOnline() {
        for (int i = 0; i < 10; i++) {
            this.colorTagArr[i] = false;
        }
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 100; j++) {
                this.rangeArr[i][j] = "";
                this.qtyArr[i][j] = "";
            }
        }
        for (int i = 0; i < 10; i++) {
            this.baseQtyArr[i] = 0;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity and package name are cached here so that later lookups and dialogs in
        // onActivityCreated can use them.
        this.activity = getActivity();
        this.pkManager = this.activity.getPackageName();
    }

    /**
     * Re-reads the ten range labels, sets their text and attaches new toggle listeners, then
     * clears all input through resetText with the advance-draw reset included.
     */
    public void initializeView(Boolean firstVisblFlag) {
        String range = "00-" + CommanVar.numrange;
        for (int k = 1; k < 11; k++) {
            int Res = this.view.getResources().getIdentifier("tvRange" + k, "id", this.pkManager);
            this.tv_Range[k - 1] = (TextView) this.view.findViewById(Res);
            // Label text is numrange, the row digit, "00-", numrange, the row digit and "99". For
            // example, if numrange were "5", row k=3 would read "5200-5299".
            this.tv_Range[k - 1].setText(CommanVar.numrange + (k - 1) + range + (k - 1) + "99");
            this.tv_Range[k - 1].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label's tag is parsed as a one-based row number, so rowNo - 1 indexes
                    // colorTagArr.
                    int rowNo = Integer.parseInt(v.getTag().toString());
                    // A highlighted row is un-highlighted, which also turns off select-all, and a
                    // plain row is highlighted. noofselected moves by one either way.
                    if (FgmtNumberGameLuckyPlusOnline.this.colorTagArr[rowNo - 1]) {
                        if (FgmtNumberGameLuckyPlusOnline.this.toggleAll) {
                            FgmtNumberGameLuckyPlusOnline.this.toggleAll = false;
                            FgmtNumberGameLuckyPlusOnline.this.tv_selectall.setBackgroundResource(R.drawable.dark_blue_gradient);
                        }
                        v.setBackgroundResource(R.drawable.dark_blue_gradient);
                        FgmtNumberGameLuckyPlusOnline.this.colorTagArr[rowNo - 1] = false;
                        FgmtNumberGameLuckyPlusOnline.this.noofselected--;
                        return;
                    }
                    v.setBackgroundResource(R.drawable.dark_orange_gradient);
                    FgmtNumberGameLuckyPlusOnline.this.colorTagArr[rowNo - 1] = true;
                    FgmtNumberGameLuckyPlusOnline.this.noofselected++;
                }
            });
        }
        resetText(this.activity, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept because every later lookup, including getIdentifier-based ones,
        // goes through this.view.
        this.view = inflater.inflate(R.layout.page_numnormal_online, container, false);
        return this.view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before the loops below, because they attach listeners to tv_selectall,
        // tv_purchase and btn_reset, which it finds.
        getControlIds();
        String range = "00-" + CommanVar.numrange;
        // Gives the labels the same text and toggle behaviour as initializeView, so the rows work
        // before any page-select callback arrives.
        for (int k = 1; k < 11; k++) {
            int Res = this.view.getResources().getIdentifier("tvRange" + k, "id", this.pkManager);
            this.tv_Range[k - 1] = (TextView) this.view.findViewById(Res);
            this.tv_Range[k - 1].setText(CommanVar.numrange + (k - 1) + range + (k - 1) + "99");
            this.tv_Range[k - 1].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int rowNo = Integer.parseInt(v.getTag().toString());
                    if (FgmtNumberGameLuckyPlusOnline.this.colorTagArr[rowNo - 1]) {
                        if (FgmtNumberGameLuckyPlusOnline.this.toggleAll) {
                            FgmtNumberGameLuckyPlusOnline.this.toggleAll = false;
                            FgmtNumberGameLuckyPlusOnline.this.tv_selectall.setBackgroundResource(R.drawable.dark_blue_gradient);
                        }
                        v.setBackgroundResource(R.drawable.dark_blue_gradient);
                        FgmtNumberGameLuckyPlusOnline.this.colorTagArr[rowNo - 1] = false;
                        FgmtNumberGameLuckyPlusOnline.this.noofselected--;
                        return;
                    }
                    v.setBackgroundResource(R.drawable.dark_orange_gradient);
                    FgmtNumberGameLuckyPlusOnline.this.colorTagArr[rowNo - 1] = true;
                    FgmtNumberGameLuckyPlusOnline.this.noofselected++;
                }
            });
        }
        // Each row's selection field opens the fill screen for that row.
        for (int k = 1; k < 11; k++) {
            final int Res = this.view.getResources().getIdentifier("et_range" + k, "id", this.pkManager);
            this.et_range[k - 1] = (TextView) this.view.findViewById(Res);
            this.et_range[k - 1].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field's tag is used as a zero-based row index without subtracting one.
                    FgmtNumberGameLuckyPlusOnline.this.selectedRange = Integer.parseInt(v.getTag().toString());
                    // The fill screen opens at once if this row is highlighted or nothing is
                    // highlighted. Otherwise a dialog asks first, because the result would also
                    // land on the other highlighted rows. Example: rows 2 and 5 are highlighted
                    // and row 7's field is tapped, so the dialog appears, and YES clears 2 and 5
                    // so only row 7 receives the result.
                    if (FgmtNumberGameLuckyPlusOnline.this.colorTagArr[FgmtNumberGameLuckyPlusOnline.this.selectedRange] || FgmtNumberGameLuckyPlusOnline.this.noofselected == 0) {
                        try {
                            Intent intent = new Intent(FgmtNumberGameLuckyPlusOnline.this.activity, ActivityNumberFillLP.class);
                            // SINGLE_TOP with CLEAR_TOP reuses a fill screen that is already in
                            // the task and drops anything above it, rather than stacking another
                            // copy.
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            Bundle extras = new Bundle();
                            extras.putInt("range", FgmtNumberGameLuckyPlusOnline.this.selectedRange);
                            // The fill screen gets the row's current quantities so it can show
                            // them, plus the draw date and the draw time at selectedDrawtimeindex
                            // for the active game.
                            extras.putStringArray("qtyValueArr", FgmtNumberGameLuckyPlusOnline.this.qtyArr[FgmtNumberGameLuckyPlusOnline.this.selectedRange]);
                            extras.putString("lotDrawDate", Fgmt_NumberMainOnline.drawdate);
                            extras.putString("lotDrawTime", CommanVar.numDrawTimeList.get(String.valueOf(CommanVar.activegame)).get(Fgmt_NumberMainOnline.selectedDrawtimeindex));
                            intent.putExtras(extras);
                            // REQUEST_CODE is shared by the fill screen and the advance-draw
                            // screen. onActivityResult tells them apart by result code.
                            FgmtNumberGameLuckyPlusOnline.this.startActivityForResult(intent, REQUEST_CODE);
                            return;
                        } catch (Exception e) {
                            // If building or starting the intent fails, the error is only logged
                            // and no screen opens.
                            e.printStackTrace();
                            return;
                        }
                    }
                    final Dialog confirmationDlg = new Dialog(FgmtNumberGameLuckyPlusOnline.this.activity);
                    confirmationDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    confirmationDlg.setContentView(R.layout.fragment_dialog);
                    TextView tv_title = (TextView) confirmationDlg.findViewById(R.id.tv_title);
                    tv_title.setText(FgmtNumberGameLuckyPlusOnline.this.getResources().getString(R.string.txt_msg));
                    TextView tv_content = (TextView) confirmationDlg.findViewById(R.id.tv_content);
                    tv_content.setText(FgmtNumberGameLuckyPlusOnline.this.getResources().getString(R.string.txt_range_out_of_selection));
                    Button btn_ok = (Button) confirmationDlg.findViewById(R.id.btn_ok);
                    btn_ok.setText(FgmtNumberGameLuckyPlusOnline.this.getResources().getString(R.string.txt_YES));
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clears every highlight and decrements noofselected for each cleared
                            // row, so the count returns to zero and the result goes only to
                            // selectedRange.
                            confirmationDlg.dismiss();
                            FgmtNumberGameLuckyPlusOnline.this.tv_selectall.setBackgroundResource(R.drawable.dark_blue_gradient);
                            for (int j = 0; j < 10; j++) {
                                if (FgmtNumberGameLuckyPlusOnline.this.colorTagArr[j]) {
                                    FgmtNumberGameLuckyPlusOnline.this.tv_Range[j].setBackgroundResource(R.drawable.dark_blue_gradient);
                                    FgmtNumberGameLuckyPlusOnline.this.colorTagArr[j] = false;
                                    FgmtNumberGameLuckyPlusOnline.this.noofselected--;
                                }
                            }
                            Intent intent = new Intent(FgmtNumberGameLuckyPlusOnline.this.activity, ActivityNumberFillLP.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            Bundle extras = new Bundle();
                            extras.putInt("range", FgmtNumberGameLuckyPlusOnline.this.selectedRange);
                            extras.putStringArray("qtyValueArr", FgmtNumberGameLuckyPlusOnline.this.qtyArr[FgmtNumberGameLuckyPlusOnline.this.selectedRange]);
                            extras.putString("lotDrawDate", Fgmt_NumberMainOnline.drawdate);
                            extras.putString("lotDrawTime", CommanVar.numDrawTimeList.get(String.valueOf(CommanVar.activegame)).get(Fgmt_NumberMainOnline.selectedDrawtimeindex));
                            intent.putExtras(extras);
                            FgmtNumberGameLuckyPlusOnline.this.startActivityForResult(intent, REQUEST_CODE);
                        }
                    });
                    Button btn_cancel = (Button) confirmationDlg.findViewById(R.id.btn_cancel);
                    btn_cancel.setText(FgmtNumberGameLuckyPlusOnline.this.getResources().getString(R.string.txt_NO));
                    btn_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Declining leaves the highlights as they are and moves focus to the
                            // first highlighted row's field.
                            confirmationDlg.dismiss();
                            for (int j = 0; j < 10; j++) {
                                if (FgmtNumberGameLuckyPlusOnline.this.colorTagArr[j]) {
                                    FgmtNumberGameLuckyPlusOnline.this.et_range[j].requestFocus();
                                    return;
                                }
                            }
                        }
                    });
                    confirmationDlg.show();
                }
            });
        }
        for (int k = 1; k < 11; k++) {
            // Looks up the per-row amount views, which updateTotalRs fills.
            int Res = this.view.getResources().getIdentifier("et_rs" + k, "id", this.pkManager);
            this.tv_Rs[k - 1] = (TextView) this.view.findViewById(Res);
        }
        this.tv_selectall.setOnClickListener(this);
        this.tv_purchase.setOnClickListener(this);
        this.btn_reset.setOnClickListener(this);
        this.advanceDraw = (Button) this.view.findViewById(R.id.btn_advancdraw);
        this.btn_CurrentDraw = (Button) this.view.findViewById(R.id.btn_CurrentDraw);
        CommanFunctions.resetAdvanceDraw(this.advanceDraw, this.btn_CurrentDraw, this.activity);
        this.advanceDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the entered numbers but, with drawCall false, keeps the advance-draw
                // button state. It then opens the advance-draw picker with the device date. Its
                // result comes back with code 222 in onActivityResult.
                FgmtNumberGameLuckyPlusOnline.this.resetText(FgmtNumberGameLuckyPlusOnline.this.activity, false);
                Intent intent = new Intent(FgmtNumberGameLuckyPlusOnline.this.activity, ActivityAdvanceDraw.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("DRAW_DATE", DateTimeFormat.getDeviceDate());
                FgmtNumberGameLuckyPlusOnline.this.startActivityForResult(intent, REQUEST_CODE);
            }
        });
        this.btn_CurrentDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clears the total and does a full reset that includes the advance-draw buttons.
                FgmtNumberGameLuckyPlusOnline.this.tv_total.setText("");
                FgmtNumberGameLuckyPlusOnline.this.resetText(FgmtNumberGameLuckyPlusOnline.this.activity, true);
                CommanFunctions.resetAdvanceDraw(FgmtNumberGameLuckyPlusOnline.this.advanceDraw, FgmtNumberGameLuckyPlusOnline.this.btn_CurrentDraw, FgmtNumberGameLuckyPlusOnline.this.activity);
            }
        });
        this.advanceDraw.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press shows the draw times held in CommanVar.drawTimeListAdvDraw and
                // consumes the event, so no click follows.
                CommanFunctions.getViewDrawTime(CommanVar.drawTimeListAdvDraw, FgmtNumberGameLuckyPlusOnline.this.activity);
                return true;
            }
        });
        // Final reset so that every field and stored array starts empty once the views are wired.
        resetText(this.activity, true);
    }

    /**
     * Finds the fixed controls and the ten quantity fields. Each quantity field gets its own
     * watcher, so any edit, including setText from code, recomputes the totals.
     */
    private void getControlIds() {
        this.btn_reset = (Button) this.view.findViewById(R.id.btn_reset);
        this.tv_total = (TextView) this.view.findViewById(R.id.et_total);
        this.tv_purchase = (Button) this.view.findViewById(R.id.tv_purchase);
        this.tv_selectall = (TextView) this.view.findViewById(R.id.tv_selectall);
        for (int j = 1; j < 11; j++) {
            int Res = getResources().getIdentifier("et_qty" + j, "id", this.pkManager);
            this.et_Qty[j - 1] = (TextView) this.view.findViewById(Res);
            this.et_Qty[j - 1].addTextChangedListener(new textChangeListner());
        }
    }

    @Override
    public void onPageSelectFragmentlode(Activity activity, String operation) {
        // Rebuilds labels and listeners and clears input each time the page is selected. A RESET
        // operation triggers one more full reset.
        initializeView(true);
        if (operation.equalsIgnoreCase("RESET")) {
            resetText(this.activity, true);
        }
    }

    @Override
    public void onClick(View v) {
        // IDs are compared through getIdentifier lookups by name rather than through R.id
        // constants.
        if (v.getId() == this.view.getResources().getIdentifier("tv_purchase", "id", this.pkManager)) {
            if (CommanVar.debugFlag) {
                System.out.println(" debugging:  f1 new lucky printing");
            }
            // Here count is the status returned by generateSaleUrl, not a quantity. A value of 1
            // means no number carried a quantity, and 0 means the request is ready.
            int count = generateSaleUrl();
            if (count == 1) {
                CommanFunctions.showDialog("Please purchase atleast one lottery", this.activity, "Message", false);
                return;
            } else {
                if (count == 0) {
                    double total = 0.0d;
                    try {
                        total = Double.parseDouble(this.tv_total.getText().toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Sends the sale only after the connectivity and location checks inside
                    // purchaseticket.
                    purchaseticket();
                    return;
                }
                return;
            }
        }
        if (v.getId() == this.view.getResources().getIdentifier("btn_reset", "id", this.pkManager)) {
            resetText(this.activity, true);
        } else if (v.getId() == this.view.getResources().getIdentifier("tv_selectall", "id", this.pkManager)) {
            // The select-all control toggles between highlighting all ten rows and clearing them.
            if (this.toggleAll) {
                unselectAllRange();
            } else {
                selectAllRange();
            }
        }
    }

    /**
     * Checks connectivity first and then location. If either check fails, it re-enables the
     * purchase button and stops. Only when both pass does it start the background sale task.
     */
    private void purchaseticket() {
        boolean Network_Status = new ConnectionDetector(this.activity).isConnectingToInternet();
        if (!Network_Status) {
            CommanFunctions.showDialog("Please check internet connectivity", this.activity, "Message", false);
            this.tv_purchase.setEnabled(true);
            return;
        }
        boolean locationIsOn2 = CommanFunctions.checkUserLocation(this.activity);
        if (!locationIsOn2) {
            this.tv_purchase.setEnabled(true);
        } else {
            new getHttpTktData().execute();
        }
    }

    /**
     * Returns 1 when no number has a quantity and 0 otherwise. In both cases urlParameters is
     * rebuilt first.
     */
    private int generateSaleUrl() {
        boolean emptyInput = true;
        int count = 0;
        // totalqty is the sum of the row quantity fields, and empty fields are skipped. For
        // example, "5", "" and "3" give 8. If a field does not parse, summing stops there and
        // keeps the sum of the earlier rows.
        for (int i = 0; i < 10; i++) {
            try {
                if (!this.et_Qty[i].getText().toString().isEmpty()) {
                    count += Integer.parseInt(this.et_Qty[i].getText().toString());
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                break;
            }
        }
        // The current draw time is converted to its 24-hour form, which is the key for the MRP and
        // lot code maps.
        String time24hour = DateTimeFormat.time24hour(CommanVar.numDrawTimeList.get(String.valueOf(CommanVar.activegame)).get(Fgmt_NumberMainOnline.selectedDrawtimeindex));
        this.urlParameters = "devicedate=" + DateTimeFormat.getDeviceDate() + "&totalqty=" + String.valueOf(count) + "&option=1&mrp=" + CommanVar.mapMrpNumber.get(String.valueOf(CommanVar.activegame)).get(time24hour) + "&drawtime=" + time24hour;
        JSONObject resultJsonObj = new JSONObject();
        // numberjson maps each number string to its quantity string. For example, offset 3 of row
        // 2 with quantity 2 and numrange "5" would add "5203":"2".
        for (int j = 0; j < 10; j++) {
            for (int k = 0; k < 100; k++) {
                try {
                    if (!this.rangeArr[j][k].equals("") || !this.rangeArr[j][k].isEmpty()) {
                        resultJsonObj.put(this.rangeArr[j][k], this.qtyArr[j][k]);
                        emptyInput = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        this.urlParameters += "&numberjson=" + resultJsonObj.toString();
        // With no advance draws, the request carries the current draw's lot code and an empty
        // drawtimelist. Otherwise, both advance lists are sent with their final character dropped,
        // so a list ending in a separator, such as "A,B,", goes out as "A,B".
        if (ActivityAdvanceDraw.getAdvanceDrTimeList().isEmpty()) {
            this.urlParameters += "&lotcode=" + CommanVar.mapLotcodeNumber.get(String.valueOf(CommanVar.activegame)).get(time24hour) + "&drawtimelist=''";
        } else {
            String advanceDrawTms = ActivityAdvanceDraw.getAdvanceDrTimeList().substring(0, ActivityAdvanceDraw.getAdvanceDrTimeList().length() - 1);
            String advanceLot = ActivityAdvanceDraw.getAdvanceLotList().substring(0, ActivityAdvanceDraw.getAdvanceLotList().length() - 1);
            this.urlParameters += "&drawtimelist=" + advanceDrawTms + "&lotcode=" + advanceLot;
        }
        // The empty check depends on stored numbers, not on totalqty, so typed quantities without
        // filled numbers still count as empty.
        if (emptyInput) {
            return 1;
        }
        double total = 0.0d;
        try {
            total = Double.parseDouble(this.tv_total.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Shows a progress dialog on the UI thread, posts the sale on a background thread, then
     * dismisses the dialog and handles the reply back on the UI thread.
     */
    private class getHttpTktData extends AsyncTask<Void, Void, String> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            this.dialog = CommanFunctions.getProgressDialog(FgmtNumberGameLuckyPlusOnline.this.activity, R.layout.transaction_dialog);
        }

        @Override
        protected String doInBackground(Void... arg0) {
            return getData();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (this.dialog != null && this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }
                // When ErrorHandler reports an error for the response, it returns true and
                // processing stops here.
                if (ErrorHandler.checkResponseError(result, FgmtNumberGameLuckyPlusOnline.this.activity, "")) {
                    return;
                }
                // The reply is split on "!!". A success needs at least seven fields: serial at
                // index 1, screen text at 2 and ticket text at 6. A shorter reply throws and is
                // only logged. Any other status leaves the screen unchanged.
                String respose[] = result.split("!!");
                if (respose[0].equals("SUCCESS")) {
                    String tktSerialNo = respose[1];
                    String tktText = respose[6];
                    String screenText = respose[2];
                    CommanFunctions.showTicketViewDialog(FgmtNumberGameLuckyPlusOnline.this.activity, tktSerialNo, screenText, tktText, false);
                    // Clears every row after a successful sale so the next ticket starts empty.
                    FgmtNumberGameLuckyPlusOnline.this.resetText(FgmtNumberGameLuckyPlusOnline.this.activity, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Appends to urlParameters in place, so generateSaleUrl has to have rebuilt it beforehand.
         * The concatenated retailer and customer codes are passed to JNIClass.runJni and the
         * return value is sent as param51. If any step throws, the empty response string is
         * returned.
         */
        protected String getData() {
            String newURL;
            String response = new String();
            try {
                String tmp = CommanVar.retailercode + CommanVar.customercode;
                String jniRetVal = JNIClass.runJni(tmp);
                FgmtNumberGameLuckyPlusOnline fgmtNumberGameLuckyPlusOnline = FgmtNumberGameLuckyPlusOnline.this;
                fgmtNumberGameLuckyPlusOnline.urlParameters = fgmtNumberGameLuckyPlusOnline.urlParameters + "&param51=" + jniRetVal + "&param1=" + CommanVar.retailercode + "&param2=" + CommanVar.customercode;
                FgmtNumberGameLuckyPlusOnline.this.urlParameters = FgmtNumberGameLuckyPlusOnline.this.urlParameters + "&userType=" + CommanVar.loginType;
                newURL = CommanVar.connectionIP + CommanVar.phpMainPath + "/online/cpos_ticketsale.php";
                response = new HttpConnection(FgmtNumberGameLuckyPlusOnline.this.activity).OpenHttpConnection1(newURL, FgmtNumberGameLuckyPlusOnline.this.urlParameters);
                if (CommanVar.debugFlag) {
                    System.out.println("Sale response: " + response);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }
    }

    /**
     * Builds a purchase confirmation dialog that cannot be dismissed by touching outside it. YES
     * runs purchaseticket, and NO only closes the dialog.
     */
    private void showConfirmMsg(String msg, Activity activity) {
        final Dialog confirmationDlg = new Dialog(activity);
        confirmationDlg.setCanceledOnTouchOutside(false);
        confirmationDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmationDlg.setContentView(R.layout.fragment_dialog);
        TextView tv_title = (TextView) confirmationDlg.findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.txt_Purchase_Confirmation));
        TextView tv_content = (TextView) confirmationDlg.findViewById(R.id.tv_content);
        tv_content.setText(msg);
        Button btn_ok = (Button) confirmationDlg.findViewById(R.id.btn_ok);
        btn_ok.setText(getResources().getString(R.string.txt_YES));
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmationDlg.dismiss();
                FgmtNumberGameLuckyPlusOnline.this.purchaseticket();
            }
        });
        Button btn_cancel = (Button) confirmationDlg.findViewById(R.id.btn_cancel);
        btn_cancel.setText(getResources().getString(R.string.txt_NO));
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmationDlg.dismiss();
            }
        });
        confirmationDlg.show();
    }

    /**
     * Clears highlights, optionally resets the advance-draw buttons, then empties every row's
     * fields and stored numbers. Any exception, such as a view not yet looked up, stops the reset
     * partway and is only logged.
     */
    private void resetText(Activity context, boolean drawCall) {
        try {
            unselectAllRange();
            if (drawCall) {
                CommanFunctions.resetAdvanceDraw(this.advanceDraw, this.btn_CurrentDraw, this.activity);
            }
            for (int i = 0; i < 10; i++) {
                this.et_range[i].setText("");
                // Clearing a quantity field fires its watcher, so the total is recomputed for each
                // row as it is cleared.
                this.et_Qty[i].setText("");
                this.baseQtyArr[i] = 0;
                for (int j = 0; j < 100; j++) {
                    this.rangeArr[i][j] = "";
                    this.qtyArr[i][j] = "";
                }
                this.tv_Range[i].setBackgroundResource(R.drawable.dark_blue_gradient);
                this.tv_Rs[i].setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void selectAllRange() {
        this.toggleAll = true;
        this.tv_selectall.setBackgroundResource(R.drawable.dark_orange_gradient);
        for (int i = 0; i < 10; i++) {
            this.tv_Range[i].setBackgroundResource(R.drawable.dark_orange_gradient);
            this.colorTagArr[i] = true;
        }
        // Sets the count to all ten rows so that noofselected stays equal to the highlighted rows.
        this.noofselected = 10;
    }

    private void unselectAllRange() {
        this.toggleAll = false;
        this.tv_selectall.setBackgroundResource(R.drawable.dark_blue_gradient);
        for (int i = 0; i < 10; i++) {
            this.tv_Range[i].setBackgroundResource(R.drawable.dark_blue_gradient);
            this.colorTagArr[i] = false;
        }
        // Resetting the count to zero lets the next et_range click open the fill screen without
        // asking.
        this.noofselected = 0;
    }

    /**
     * Each row with a quantity is priced at the current draw's MRP. With advance draws, the
     * quantity is charged once per listed draw at that draw's own MRP. Example: quantity 4 at MRP
     * 11 adds 44. With two advance draws priced 11 and 12, it adds 44 + 48 = 92, while the row
     * amount still reads 44.00.
     */
    private void updateTotalRs() {
        double drawMrp = 0.0d;
        String time24hour = DateTimeFormat.time24hour(CommanVar.numDrawTimeList.get(String.valueOf(CommanVar.activegame)).get(Fgmt_NumberMainOnline.selectedDrawtimeindex));
        double mrp = Double.parseDouble(CommanVar.mapMrpNumber.get(String.valueOf(CommanVar.activegame)).get(time24hour));
        double grandtotal = 0.0d;
        double qtyTotal = 0.0d;
        int qty = 0;
        String[] advanceDrawTimes = null;
        for (int i = 0; i < 10; i++) {
            if (!this.et_Qty[i].getText().toString().equals("") || !this.et_Qty[i].getText().toString().isEmpty()) {
                qty = Integer.parseInt(this.et_Qty[i].getText().toString());
                if (ActivityAdvanceDraw.getAdvanceDrTimeList().isEmpty()) {
                    qtyTotal = qty * mrp;
                    grandtotal += qtyTotal;
                } else {
                    // each selected advance draw is charged at its own MRP
                    advanceDrawTimes = ActivityAdvanceDraw.getAdvanceDrTimeList().split(",");
                    for (int p = 0; p < advanceDrawTimes.length; p++) {
                        Log.d("Mrp", advanceDrawTimes[p] + "     " + CommanVar.mapMrpNumber.get(String.valueOf(CommanVar.activegame)).get(advanceDrawTimes[p].toString()));
                        drawMrp = Double.parseDouble(CommanVar.mapMrpNumber.get(String.valueOf(CommanVar.activegame)).get(advanceDrawTimes[p].toString()));
                        qtyTotal = qty * drawMrp;
                        grandtotal += qtyTotal;
                    }
                }
                // The row amount always uses the current draw's MRP, even when advance draws
                // change the grand total.
                this.tv_Rs[i].setText(String.format(Locale.ENGLISH, "%.2f", (float) (qty * mrp)));
            }
        }
        // Locale.ENGLISH keeps a dot as the decimal separator, so the total text can be read back
        // with Double.parseDouble.
        this.tv_total.setText(String.format(Locale.ENGLISH, "%.2f", grandtotal));
    }

    /**
     * Only afterTextChanged acts. Any change to any quantity field recomputes every row and the
     * grand total.
     */
    private class textChangeListner implements TextWatcher {
        private textChangeListner() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable current) {
            FgmtNumberGameLuckyPlusOnline.this.updateTotalRs();
        }
    }

    /**
     * Copies each row's returned total into its quantity field, which fires the watcher and
     * reprices that row. Rows with a total of zero get both the quantity and amount cleared.
     */
    private void updateQtyRs() {
        for (int i = 0; i < 10; i++) {
            if (this.baseQtyArr[i] > 0) {
                this.et_Qty[i].setText(String.valueOf(this.baseQtyArr[i]));
            } else {
                this.et_Qty[i].setText("");
                this.tv_Rs[i].setText("");
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v, Activity activity) {
        int id = v.getId();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 222 comes from the advance-draw picker. A non-empty lot list marks the button as
        // selected and enables the current-draw button. Otherwise, both buttons return to their
        // plain state.
        if (resultCode == 222 && requestCode == REQUEST_CODE) {
            if (!ActivityAdvanceDraw.getAdvanceLotList().trim().isEmpty()) {
                this.advanceDraw.setText(getResources().getString(R.string.str_advance_draw_selected));
                this.advanceDraw.setBackgroundResource(R.drawable.login_rounded_filled_redgrd);
                this.btn_CurrentDraw.setEnabled(true);
                return;
            }
            this.advanceDraw.setText(getResources().getString(R.string.txt_advanceDraw));
            this.advanceDraw.setBackgroundResource(R.drawable.blue_filled_button);
            this.btn_CurrentDraw.setEnabled(false);
            return;
        }
        // RESULT_OK comes from the number-fill screen. It returns a quantity array with at least
        // 100 entries and a row total "qty".
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            Log.d("Result Data:", "back to Normal");
            String[] tempArr = data.getExtras().getStringArray("SelectedQtyArr");
            String qty = data.getExtras().getString("qty");
            for (int j = 0; j < 10; j++) {
                // The result is applied to selectedRange and to every highlighted row, each
                // getting the same total and per-number quantities.
                if (j == this.selectedRange || this.colorTagArr[j]) {
                    if (Integer.parseInt(qty) > 0) {
                        this.et_range[j].setText(getResources().getString(R.string.txt_selected));
                    } else {
                        this.et_range[j].setText("");
                    }
                    this.baseQtyArr[j] = Integer.parseInt(qty);
                    // Every slot is cleared before it is refilled, so numbers dropped on the fill
                    // screen do not linger. Offsets below 10 get a "0" pad so each number keeps
                    // two final digits. With numrange "5" and row 2, k=7 gives "5207" and k=45
                    // gives "5245".
                    for (int k = 0; k < 100; k++) {
                        this.rangeArr[j][k] = "";
                        this.qtyArr[j][k] = "";
                        if ((!tempArr[k].equals("") || !tempArr[k].isEmpty()) && Integer.parseInt(tempArr[k]) > 0) {
                            if (k < 10) {
                                this.rangeArr[j][k] = CommanVar.numrange + j + "0" + k;
                            } else {
                                this.rangeArr[j][k] = CommanVar.numrange + j + k;
                            }
                            this.qtyArr[j][k] = tempArr[k];
                        }
                    }
                }
            }
            // updateQtyRs fills the quantity fields, and the highlights are then cleared so the
            // next fill targets only its own row.
            updateQtyRs();
            unselectAllRange();
            return;
        }
        // A result and request code of 323 goes straight to purchaseticket, using whatever
        // urlParameters currently holds.
        if (resultCode == 323 && requestCode == 323) {
            purchaseticket();
        }
    }
}
