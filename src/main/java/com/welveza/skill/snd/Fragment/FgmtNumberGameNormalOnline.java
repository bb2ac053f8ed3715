/*
 * Lets the user build a number-lottery order over ten rows of hundred-number ranges and sends it
 * as one sale request. Tapping a row label toggles that row into a shared selection. Tapping a
 * row's entry field opens ActivityNumFillNormal, whose returned per-subrange quantities and digit
 * filter are stored for the tapped row and every selected row in parallel ten-by-ten arrays.
 * Quantity edits fire a text watcher that recomputes row and order totals from the price map in
 * CommanVar, multiplied across any advance draws. On purchase, generateSaleUrl turns the arrays
 * into a JSON map of numbers to quantities inside urlParameters, and getHttpTktData appends
 * credentials, posts it and resets the form on success.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.welveza.skill.snd.resultpanel.ActivityNumFillNormal;
import com.welveza.skill.snd.resultpanel.MainPlayOnlineActivity;
import com.welveza.skill.snd.resultpanel.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the online normal number page; as a ClickableFragment it is told through
 * onPageSelectFragmentlode when its page is shown, which rebinds the row labels and resets the
 * form.
 */
public class FgmtNumberGameNormalOnline extends Fragment implements View.OnClickListener, ClickableFragment {
    /**
     * Form-encoded body of the sale request; generateSaleUrl replaces it from scratch and getData
     * then appends the credential parameters, so the two must run in that order.
     */
    String urlParameters;
    private Activity activity;
    private View view;
    private Button tv_purchase;
    private Button btn_reset, advanceDraw;
    private Button btn_CurrentDraw;
    private TextView tvlkyplus, tvlkyno, tvnormal;
    private String pkManager;
    private String Tag;
    /**
     * Shared request code for both ActivityNumFillNormal and ActivityAdvanceDraw; onActivityResult
     * tells their results apart only by result code.
     */
    private final int REQUEST_CODE = 11;
    /**
     * One view per row, ten rows each, looked up by resource names ending in 1 to 10 and stored at
     * index 0 to 9.
     */
    private TextView[] et_range, et_Qty, tv_Rs, tv_Range;
    /**
     * selectedRange is the zero-based row whose entry field was tapped last; noofselected counts
     * rows flagged in colorTagArr and decides whether tapping a row outside the selection needs
     * confirmation.
     */
    private int selectedRange, noofselected;
    /**
     * True for each row currently highlighted; rows flagged here receive the same quantities as
     * the tapped row when ActivityNumFillNormal returns.
     */
    private boolean[] colorTagArr;
    private boolean toggleAll;
    /**
     * Indexed [row][subrange of ten numbers]; a rangeArr entry holds a label such as
     * numrange+"230-"+numrange+"239" and the matching qtyArr entry its quantity, with the empty
     * string meaning nothing chosen.
     */
    private String[][] rangeArr, qtyArr;
    private TextView tv_total, tv_selectall;
    /**
     * spnType holds each row's digit filter from the fill screen: in generateSaleUrl 0 covers all
     * final digits, 1 the even ones and 2 the odd ones. baseQtyArr holds the row quantity shown in
     * its quantity field.
     */
    private int[] spnType, baseQtyArr;

    /**
     * Starts all ten rows empty and unselected; the views themselves are looked up later in
     * onActivityCreated.
     */
    public FgmtNumberGameNormalOnline() {
        this.urlParameters = "";
        this.view = null;
        this.colorTagArr = new boolean[10];
        this.et_Qty = new TextView[10];
        this.tv_Range = new TextView[10];
        this.et_range = new TextView[10];
        this.tv_Rs = new TextView[10];
        for (int i = 0; i < 10; ++i) {
            this.colorTagArr[i] = false;
        }
        this.rangeArr = new String[10][10];
        this.qtyArr = new String[10][10];
        for (int i = 0; i < 10; ++i) {
            for (int j = 0; j < 10; ++j) {
                this.rangeArr[i][j] = "";
                this.qtyArr[i][j] = "";
            }
        }
        this.baseQtyArr = new int[10];
        for (int i = 0; i < 10; ++i) {
            this.baseQtyArr[i] = 0;
        }
        this.spnType = new int[10];
        for (int i = 0; i < 10; ++i) {
            this.spnType[i] = 0;
        }
        this.toggleAll = false;
        this.noofselected = 0;
        this.Tag = this.getClass().getName();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached because the anonymous listeners and dialogs below use the activity, and pkManager
        // is needed to resolve the numbered view ids by name.
        this.activity = this.getActivity();
        this.pkManager = this.activity.getPackageName();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.page_numnormal_online, container, false);
        return this.view;
    }

    /**
     * Rebinds the ten row labels and their toggle listeners, then clears the whole form and resets
     * the advance-draw buttons; it needs the views found in onActivityCreated because resetText
     * touches them.
     */
    public void initializeView(final Boolean flage) {
        final String subrange = "00-" + CommanVar.numrange;
        for (int i = 1; i < 11; ++i) {
            final int resID = this.view.getResources().getIdentifier("tvRange" + i, "id", this.pkManager);
            this.tv_Range[i - 1] = (TextView) this.view.findViewById(resID);
            // The label reads numrange, the zero-based row digit, "00-", numrange, the row digit,
            // "99"; for the third row that is numrange+"200-"+numrange+"299".
            this.tv_Range[i - 1].setText(CommanVar.numrange + (i - 1) + subrange + (i - 1) + "99");
            this.tv_Range[i - 1].setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    int tag = 0;
                    try {
                        // tvRange tags are read as one-based row numbers, hence tag - 1 below.
                        tag = Integer.parseInt(view.getTag().toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Toggling a row off also clears the select-all state, so tv_selectall no
                    // longer shows as active while a row is out of the selection.
                    if (FgmtNumberGameNormalOnline.this.colorTagArr[tag - 1]) {
                        if (FgmtNumberGameNormalOnline.this.toggleAll) {
                            FgmtNumberGameNormalOnline.this.toggleAll = false;
                            FgmtNumberGameNormalOnline.this.tv_selectall.setBackgroundResource(R.drawable.dark_blue_gradient);
                        }
                        view.setBackgroundResource(R.drawable.dark_blue_gradient);
                        FgmtNumberGameNormalOnline.this.colorTagArr[tag - 1] = false;
                        --FgmtNumberGameNormalOnline.this.noofselected;
                    } else {
                        view.setBackgroundResource(R.drawable.dark_orange_gradient);
                        FgmtNumberGameNormalOnline.this.colorTagArr[tag - 1] = true;
                        ++FgmtNumberGameNormalOnline.this.noofselected;
                    }
                }
            });
        }
        this.resetText(this.activity, true);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must come first: the quantity fields, total and buttons it finds are used by the
        // listeners below and by resetText at the end of this method.
        this.getControlIds();
        final String subrange = "00-" + CommanVar.numrange;
        // Same label binding as initializeView, so the rows respond before the page is first
        // reported as selected.
        for (int i = 1; i < 11; ++i) {
            final int resID = this.view.getResources().getIdentifier("tvRange" + i, "id", this.pkManager);
            this.tv_Range[i - 1] = (TextView) this.view.findViewById(resID);
            this.tv_Range[i - 1].setText(CommanVar.numrange + (i - 1) + subrange + (i - 1) + "99");
            this.tv_Range[i - 1].setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    int tag = 0;
                    try {
                        tag = Integer.parseInt(view.getTag().toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if (FgmtNumberGameNormalOnline.this.colorTagArr[tag - 1]) {
                        if (FgmtNumberGameNormalOnline.this.toggleAll) {
                            FgmtNumberGameNormalOnline.this.toggleAll = false;
                            FgmtNumberGameNormalOnline.this.tv_selectall.setBackgroundResource(R.drawable.dark_blue_gradient);
                        }
                        view.setBackgroundResource(R.drawable.dark_blue_gradient);
                        FgmtNumberGameNormalOnline.this.colorTagArr[tag - 1] = false;
                        --FgmtNumberGameNormalOnline.this.noofselected;
                    } else {
                        view.setBackgroundResource(R.drawable.dark_orange_gradient);
                        FgmtNumberGameNormalOnline.this.colorTagArr[tag - 1] = true;
                        ++FgmtNumberGameNormalOnline.this.noofselected;
                    }
                }
            });
        }
        for (int i = 1; i < 11; ++i) {
            final int resID = this.view.getResources().getIdentifier("et_range" + i, "id", this.pkManager);
            this.et_range[i - 1] = (TextView) this.view.findViewById(resID);
            this.et_range[i - 1].setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    try {
                        // Unlike tvRange, et_range tags are read as zero-based row indexes and
                        // used directly into the row arrays.
                        FgmtNumberGameNormalOnline.this.selectedRange = Integer.parseInt(view.getTag().toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    openRange:
                    {
                        // Opens the fill screen straight away when the tapped row is part of the
                        // selection or nothing is selected; otherwise it asks whether to drop the
                        // current selection first.
                        if (FgmtNumberGameNormalOnline.this.colorTagArr[FgmtNumberGameNormalOnline.this.selectedRange] || FgmtNumberGameNormalOnline.this.noofselected == 0) {
                            final Intent i = new Intent(FgmtNumberGameNormalOnline.this.activity, ActivityNumFillNormal.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            final Bundle extras = new Bundle();
                            extras.putInt("range", FgmtNumberGameNormalOnline.this.selectedRange);
                            extras.putInt("type", FgmtNumberGameNormalOnline.this.spnType[FgmtNumberGameNormalOnline.this.selectedRange]);
                            extras.putString("lotDrawDate", Fgmt_NumberMainOnline.drawdate);
                            extras.putString("lotDrawTime", CommanVar.numDrawTimeList.get(String.valueOf(CommanVar.activegame)).get(Fgmt_NumberMainOnline.selectedDrawtimeindex));
                            // Passing the row's current subrange quantities lets the fill screen
                            // show what was already entered; the result comes back in
                            // onActivityResult under REQUEST_CODE.
                            extras.putStringArray("qtyArr", FgmtNumberGameNormalOnline.this.qtyArr[FgmtNumberGameNormalOnline.this.selectedRange]);
                            i.putExtras(extras);
                            FgmtNumberGameNormalOnline.this.startActivityForResult(i, REQUEST_CODE);
                            // Leaving the labelled block skips the confirmation dialog below.
                            break openRange;
                        }
                        final Dialog dialog = new Dialog(FgmtNumberGameNormalOnline.this.activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.fragment_dialog);
                        ((TextView) dialog.findViewById(R.id.tv_title)).setText(FgmtNumberGameNormalOnline.this.getResources().getString(R.string.txt_msg));
                        ((TextView) dialog.findViewById(R.id.tv_content)).setText(FgmtNumberGameNormalOnline.this.getResources().getString(R.string.txt_range_out_of_selection));

                        final Button btnYes = (Button) dialog.findViewById(R.id.btn_ok);
                        btnYes.setText(FgmtNumberGameNormalOnline.this.getResources().getString(R.string.txt_YES));
                        // Yes clears every highlighted row and opens the fill screen for the
                        // tapped row alone, so the result applies only to selectedRange.
                        btnYes.setOnClickListener(new View.OnClickListener() {
                            public void onClick(final View v) {
                                dialog.dismiss();
                                FgmtNumberGameNormalOnline.this.tv_selectall.setBackgroundResource(R.drawable.dark_blue_gradient);
                                for (int i = 0; i < 10; ++i) {
                                    if (FgmtNumberGameNormalOnline.this.colorTagArr[i]) {
                                        FgmtNumberGameNormalOnline.this.tv_Range[i].setBackgroundResource(R.drawable.dark_blue_gradient);
                                        FgmtNumberGameNormalOnline.this.colorTagArr[i] = false;
                                        // Decrementing once per cleared row brings noofselected
                                        // back to 0 when the loop ends.
                                        FgmtNumberGameNormalOnline.this.noofselected--;
                                    }
                                }
                                final Intent i = new Intent(FgmtNumberGameNormalOnline.this.activity, ActivityNumFillNormal.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                final Bundle extras = new Bundle();
                                extras.putInt("range", FgmtNumberGameNormalOnline.this.selectedRange);
                                extras.putInt("type", FgmtNumberGameNormalOnline.this.spnType[FgmtNumberGameNormalOnline.this.selectedRange]);
                                extras.putString("lotDrawDate", Fgmt_NumberMainOnline.drawdate);
                                extras.putString("lotDrawTime", CommanVar.numDrawTimeList.get(String.valueOf(CommanVar.activegame)).get(Fgmt_NumberMainOnline.selectedDrawtimeindex));
                                extras.putStringArray("qtyArr", FgmtNumberGameNormalOnline.this.qtyArr[FgmtNumberGameNormalOnline.this.selectedRange]);
                                i.putExtras(extras);
                                FgmtNumberGameNormalOnline.this.startActivityForResult(i, REQUEST_CODE);
                            }
                        });
                        Button btnNO = (Button) dialog.findViewById(R.id.btn_cancel);
                        btnNO.setText(getResources().getString(R.string.txt_NO));
                        // No leaves the selection as it is and moves focus to the first
                        // highlighted row's entry field.
                        btnNO.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                for (int i = 0; i < 10; ++i) {
                                    if (FgmtNumberGameNormalOnline.this.colorTagArr[i]) {
                                        FgmtNumberGameNormalOnline.this.et_range[i].requestFocus();
                                        break;
                                    }
                                }

                            }
                        });
                        dialog.show();
                    }
                }
            });
        }
        for (int i = 1; i < 11; ++i) {
            final int resID = this.view.getResources().getIdentifier("et_rs" + i, "id", this.pkManager);
            this.tv_Rs[i - 1] = (TextView) this.view.findViewById(resID);
        }
        this.tv_selectall.setOnClickListener(this);
        this.tv_purchase.setOnClickListener(this);
        this.btn_reset.setOnClickListener(this);
        this.advanceDraw = (Button) this.view.findViewById(R.id.btn_advancdraw);
        this.btn_CurrentDraw = (Button) this.view.findViewById(R.id.btn_CurrentDraw);
        // Puts the advance-draw and current-draw buttons into their default state before any
        // listener can run.
        CommanFunctions.resetAdvanceDraw(this.advanceDraw, this.btn_CurrentDraw, this.activity);

        this.advanceDraw.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Passing false clears the rows but leaves the advance-draw buttons as they are,
                // since the user is about to choose advance draws.
                resetText(activity, false);
                Intent intent = new Intent(activity, ActivityAdvanceDraw.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // ActivityAdvanceDraw is opened with the device date; its result arrives with code
                // 222 in onActivityResult.
                intent.putExtra("DRAW_DATE", DateTimeFormat.getDeviceDate());
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        // Returns to the current draw only: clears the total and the rows and restores the
        // advance-draw buttons to their default.
        this.btn_CurrentDraw.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tv_total.setText("");
                resetText(activity, true);
                CommanFunctions.resetAdvanceDraw(advanceDraw, btn_CurrentDraw, activity);
            }
        });
        this.advanceDraw.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                // A long press shows the draw times held in CommanVar.drawTimeListAdvDraw instead
                // of opening the picker.
                CommanFunctions.getViewDrawTime(CommanVar.drawTimeListAdvDraw, activity);
                return true;
            }
        });
        this.resetText(this.activity, true);
    }

    /**
     * Looks up the fixed controls and the ten quantity fields; each quantity field gets its own
     * watcher, so a change to any row recomputes the totals through updateTotalRs.
     */
    private void getControlIds() {
        this.btn_reset = (Button) this.view.findViewById(R.id.btn_reset);
        this.tv_total = (TextView) this.view.findViewById(R.id.et_total);
        this.tv_purchase = (Button) this.view.findViewById(R.id.tv_purchase);
        this.tv_selectall = (TextView) this.view.findViewById(R.id.tv_selectall);
        for (int i = 1; i < 11; ++i) {
            int resID = this.getResources().getIdentifier("et_qty" + i, "id", this.pkManager);
            this.et_Qty[i - 1] = (TextView) this.view.findViewById(resID);
            this.et_Qty[i - 1].addTextChangedListener(new textChangeListner());
        }


    }

    /**
     * Called when this page becomes the visible one; initializeView clears the form in every case,
     * after the optional reset for "RESET".
     */
    @Override
    public void onPageSelectFragmentlode(final Activity activity, final String msg) {
        final String Tag = "Normal";
        Log.d(Tag, "Normal fragment Loaded");
        if (msg.equalsIgnoreCase("RESET")) {
            this.resetText(this.activity, true);
        }
        this.initializeView(true);
        this.tv_purchase.setText(this.getResources().getString(R.string.txt_buyNow));
    }

    /**
     * Ids are compared against names resolved at run time through getIdentifier rather than R
     * constants.
     */
    public void onClick(final View view) {
        if (view.getId() == this.view.getResources().getIdentifier("tv_purchase", "id", this.pkManager)) {
            if (CommanVar.debugFlag) {
                System.out.println(" debugging:  f1 printing");
            }
            // Building the request also decides whether anything was ordered: 1 means no subrange
            // label is stored, 0 means the request is ready.
            int check = this.generateSaleUrl();

            if (check == 1) {
                CommanFunctions.showDialog("Please purchase atleast one lottery", this.activity, "Message", false);
            } else if (check == 0) {
                Double purAmt = 0.0;
                try {
                    purAmt = Double.parseDouble(this.tv_total.getText().toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                this.purchaseticket();
            }
        } else if (view.getId() == this.view.getResources().getIdentifier("btn_reset", "id", this.pkManager)) {
            this.resetText(this.activity, true);
        } else if (view.getId() == this.view.getResources().getIdentifier("tv_selectall", "id", this.pkManager)) {
            if (this.toggleAll) {
                // tv_selectall works as a toggle driven by toggleAll.
                this.unselectAllRange();
            } else {
                this.selectAllRange();
            }
        }
    }


    /**
     * Sends the sale only when the device reports connectivity and
     * CommanFunctions.checkUserLocation passes; on a failed location check the purchase button is
     * enabled again. The request body must already be in urlParameters.
     */
    private void purchaseticket() {
        boolean inter = new ConnectionDetector(this.activity)
                .isConnectingToInternet();
        if (!inter) {
            CommanFunctions.showDialog("Please check internet connectivity", this.activity, "Message", false);
        } else {
            if (!CommanFunctions.checkUserLocation(this.activity)) {
                this.tv_purchase.setEnabled(true);
                return;
            }
            new getHttpTktData().execute();
        }
    }

    /**
     * Builds urlParameters for the current draw time and returns 1 when nothing was ordered, 0
     * otherwise. totalqty sums the row quantity fields, skipping empty or non-numeric ones; mrp
     * and lotcode come from CommanVar maps keyed by the active game and the draw time converted to
     * 24-hour form.
     */
    private int generateSaleUrl() {
        int purchasetkt = 0;

        for (int i = 0; i < 10; ++i) {
            try {
                if (!(et_Qty[i].getText().toString().isEmpty()))
                    purchasetkt += Integer.parseInt(et_Qty[i].getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // stays 1 when no range has been filled in
        int permit = 1;
        String time24hour = DateTimeFormat.time24hour(CommanVar.numDrawTimeList.get(String.valueOf(CommanVar.activegame)).get(Fgmt_NumberMainOnline.selectedDrawtimeindex));
        this.urlParameters = "devicedate=" + DateTimeFormat.getDeviceDate() + "&totalqty=" + String.valueOf(purchasetkt) + "&option=0&mrp=" + CommanVar.mapMrpNumber.get(String.valueOf(CommanVar.activegame)).get(time24hour) + "&drawtime=" + time24hour;
        final JSONObject json = new JSONObject();
        for (int j = 0; j < 10; ++j) {
            for (int k = 0; k < 10; ++k) {
                try {
                    // Each filled subrange label expands to up to ten numbers. For the label
                    // "1230-1239", range[0] is "1230" and dividing by ten gives "123". Keys "1230"
                    // to "1239" then get the subrange quantity; with spnType 1 only 1230, 1232 up
                    // to 1238 do, and with spnType 2 only the odd ones 1231 to 1239.
                    if (!this.rangeArr[j][k].equals("") || !this.rangeArr[j][k].isEmpty()) {
                        String[] range = this.rangeArr[j][k].split("-");
                        String frange = String.valueOf(Integer.parseInt(range[0]) / 10);
                        // Integer parsing drops leading zeros, so the prefix is padded back to one
                        // digit shorter than range[0]: "0230" parses to 230, divides to 23 and is
                        // padded to "023".
                        while (frange.length() < range[0].length() - 1) {
                            frange = "0" + frange;
                        }
                        if (this.spnType[j] == 0) {
                            for (int m = 0; m < 10; ++m) {
                                json.put(frange + m, this.qtyArr[j][k]);
                            }
                        } else if (this.spnType[j] == 1) {
                            for (int m = 0; m < 10; m += 2) {
                                json.put(frange + m, this.qtyArr[j][k]);
                            }
                        } else if (this.spnType[j] == 2) {
                            for (int m = 1; m < 10; m += 2) {
                                json.put(frange + m, this.qtyArr[j][k]);
                            }
                        }
                        permit = 0;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e2) {
                    e2.printStackTrace();
                }
            }
        }
        // The whole number-to-quantity map is sent as one JSON string parameter.
        this.urlParameters = this.urlParameters + "&numberjson=" + json.toString();
        String drawtimelist = "";
        String lotcodelist = "";
        // With advance draws chosen, their draw times and lot codes replace the current draw's lot
        // code; the last character of each list is cut off before sending.
        if (!ActivityAdvanceDraw.getAdvanceDrTimeList().isEmpty()) {
            drawtimelist = ActivityAdvanceDraw.getAdvanceDrTimeList().substring(0, ActivityAdvanceDraw.getAdvanceDrTimeList().length() - 1);
            lotcodelist = ActivityAdvanceDraw.getAdvanceLotList().substring(0, ActivityAdvanceDraw.getAdvanceLotList().length() - 1);
            this.urlParameters = this.urlParameters + "&drawtimelist=" + drawtimelist + "&lotcode=" + lotcodelist;
        } else {
            // Without advance draws only the current draw's lot code is sent, followed by a
            // drawtimelist key with no value.
            this.urlParameters = this.urlParameters + "&lotcode=" + CommanVar.mapLotcodeNumber.get(String.valueOf(CommanVar.activegame)).get(time24hour) + "&drawtimelist";
        }

        // The request is still built when this returns 1, but onClick does not send it.
        if (permit == 1) {
            return 1;
        }
        Double purchaseamt = 0.0;
        try {
            purchaseamt = Double.parseDouble(tv_total.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();

        }
        Log.d("1111. isGuest", CommanVar.isGuest + "");
        return permit;
    }

    /**
     * Asks for confirmation with the given message and, on Yes, sends the request already held in
     * urlParameters through purchaseticket.
     */
    private void showConfirmMsg(String msg, Activity activity) {
        final Dialog dialog = new Dialog(this.activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_dialog);
        ((TextView) dialog.findViewById(R.id.tv_title)).setText(this.getResources().getString(R.string.txt_Purchase_Confirmation));
        ((TextView) dialog.findViewById(R.id.tv_content)).setText(msg);

        final Button btnYes = (Button) dialog.findViewById(R.id.btn_ok);
        btnYes.setText(getResources().getString(R.string.txt_YES));
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                purchaseticket();
            }
        });
        Button btnNO = (Button) dialog.findViewById(R.id.btn_cancel);
        btnNO.setText(getResources().getString(R.string.txt_NO));
        btnNO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Clears every row's entry and quantity text, row amounts, stored subranges, filters, base
     * quantities and the selection; btnFlag decides whether the advance-draw buttons are also set
     * back. Clearing the quantity fields fires their watchers, so the order total is recomputed
     * too.
     */
    private void resetText(final Activity activity, boolean btnFlag) {
        try {
            if (btnFlag) CommanFunctions.resetAdvanceDraw(this.advanceDraw, this.btn_CurrentDraw, this.activity);
            this.unselectAllRange();
            this.noofselected = 0;
            for (int i = 0; i < 10; ++i) {
                this.et_range[i].setText("");
                this.et_Qty[i].setText("");
                this.baseQtyArr[i] = 0;
                this.spnType[i] = 0;
                for (int j = 0; j < 10; ++j) {
                    this.rangeArr[i][j] = "";
                    this.qtyArr[i][j] = "";
                }
                this.tv_Range[i].setBackgroundResource(R.drawable.dark_blue_gradient);
                this.tv_Rs[i].setText("");
            }
        } catch (IllegalStateException e) {
            // The exception is printed, and the steps after the failing one are skipped.
            e.printStackTrace();
        }
    }

    /**
     * Flags all ten rows, so the next fill-screen result applies to every row.
     */
    private void selectAllRange() {
        this.toggleAll = true;
        this.tv_selectall.setBackgroundResource(R.drawable.dark_orange_gradient);
        for (int i = 0; i < 10; ++i) {
            this.tv_Range[i].setBackgroundResource(R.drawable.dark_orange_gradient);
            this.colorTagArr[i] = true;
        }
        this.noofselected = 10;
    }

    /**
     * Also called by resetText and after each fill result, so a selection lasts for a single fill.
     */
    private void unselectAllRange() {
        this.toggleAll = false;
        this.tv_selectall.setBackgroundResource(R.drawable.dark_blue_gradient);
        for (int i = 0; i < 10; ++i) {
            this.tv_Range[i].setBackgroundResource(R.drawable.dark_blue_gradient);
            this.colorTagArr[i] = false;
        }
        this.noofselected = 0;
    }

    /**
     * Recomputes each row's amount as quantity times the current draw's price, plus the order
     * total; with advance draws the total instead adds quantity times the price of each listed
     * draw time. Example: quantity 5 at price 2 shows a row amount of 10.00, and two advance draws
     * priced 2 each add 20 to the total.
     */
    private void updateTotalRs() {
        String time24hour = DateTimeFormat.time24hour(CommanVar.numDrawTimeList.get(String.valueOf(CommanVar.activegame)).get(Fgmt_NumberMainOnline.selectedDrawtimeindex));
        try {
            double mrp = Double.parseDouble(CommanVar.mapMrpNumber.get(String.valueOf(CommanVar.activegame)).get(time24hour));
            double total = 0.0;
            for (int i = 0; i < 10; ++i) {
                if (!this.et_Qty[i].getText().toString().equals("") || !this.et_Qty[i].getText().toString().isEmpty()) {
                    int qty = Integer.parseInt(this.et_Qty[i].getText().toString());


                    if (!ActivityAdvanceDraw.getAdvanceDrTimeList().isEmpty()) {
                        // The advance list is split on commas, and each time is looked up in the
                        // same price map.
                        String[] advancedrawtime = ActivityAdvanceDraw.getAdvanceDrTimeList().split(",");

                        for (int j = 0; j < advancedrawtime.length; j++) {
                            Log.d("Mrp", advancedrawtime[j] + "     " + CommanVar.mapMrpNumber.get(String.valueOf(CommanVar.activegame)).get(advancedrawtime[j].toString()));
                            total += (qty * Double.parseDouble(CommanVar.mapMrpNumber.get(String.valueOf(CommanVar.activegame)).get(advancedrawtime[j].toString())));
                        }
                    } else {
                        total += qty * mrp;
                    }
                    // The row amount uses only the current draw's price, even when advance draws
                    // drive the total.
                    this.tv_Rs[i].setText(String.format(Locale.ENGLISH, "%.2f", (float) (qty * mrp)));
                }
            }

            this.tv_total.setText(String.format(Locale.ENGLISH, "%.2f", total));

        } catch (NumberFormatException e) {
            // A non-numeric price or quantity ends the loop, leaving tv_total and the later rows'
            // amounts as they were.
            e.printStackTrace();
        }
    }

    /**
     * Writes the stored base quantity into the tapped row's and each highlighted row's quantity
     * field, or clears the field and its amount when the quantity is 0; each text change triggers
     * updateTotalRs.
     */
    private void updateQtyRs() {
        for (int i = 0; i < 10; ++i) {
            if (i == this.selectedRange || this.colorTagArr[i]) {
                if (this.baseQtyArr[i] > 0) {
                    this.et_Qty[i].setText(String.valueOf(this.baseQtyArr[i]));
                } else {
                    this.et_Qty[i].setText("");
                    this.tv_Rs[i].setText("");
                }
            }
        }
    }

    public void onClick(View v, Activity activity) {
        int id = v.getId();
    }

    /**
     * Handles three results. 222 from the advance-draw screen updates the draw buttons, RESULT_OK
     * from the fill screen stores the returned subranges, and 321 under request code 123 sends the
     * sale.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("Result:", "come back fgmt normal " + requestCode + "=>" + resultCode);
        // Button state follows whether ActivityAdvanceDraw now holds any lot codes; the host must
        // be a MainPlayOnlineActivity because of the cast below.
        if ((resultCode == 222) && (requestCode == REQUEST_CODE)) {
            if (!(ActivityAdvanceDraw.getAdvanceLotList().trim().isEmpty())) {
                advanceDraw.setText(getResources().getString(R.string.str_advance_draw_selected));
                advanceDraw.setBackgroundResource(R.drawable.login_rounded_filled_redgrd);
                btn_CurrentDraw.setEnabled(true);
            } else {
                advanceDraw.setText(getResources().getString(R.string.txt_advanceDraw));
                advanceDraw.setBackgroundResource(R.drawable.blue_filled_button);
                btn_CurrentDraw.setEnabled(false);
            }
            MainPlayOnlineActivity mainActivity = (MainPlayOnlineActivity) activity;
            mainActivity.onSectionAttached(1);

        } else if ((resultCode == Activity.RESULT_OK) && (requestCode == REQUEST_CODE)) {
            Log.d("Result Data:", "back to Normal");
            // RangeValArr holds one quantity string per subrange 0 to 9, qty holds the row
            // quantity, and pos holds the digit filter stored in spnType.
            String[] str = data.getExtras().getStringArray("RangeValArr");
            String qty = data.getExtras().getString("qty");
            int pos = data.getExtras().getInt("pos");
            String backClr = new String();
            for (int i = 0; i < 10; ++i) {
                try {
                    // Applies the result to the tapped row and every highlighted row; each gets
                    // the same filter, quantity and subranges.
                    if (i == this.selectedRange || this.colorTagArr[i]) {
                        if (Integer.parseInt(qty) > 0)
                            this.et_range[i].setText(getResources().getString(R.string.txt_selected));
                        else
                            this.et_range[i].setText("");
                        this.spnType[i] = pos;
                        this.baseQtyArr[i] = Integer.parseInt(qty);
                        for (int j = 0; j < 10; ++j) {
                            this.rangeArr[i][j] = "";
                            this.qtyArr[i][j] = "";
                            // Only subranges with a positive quantity are stored; for row 2 and
                            // subrange 3 the label becomes numrange+"230-"+numrange+"239".
                            if ((!str[j].equals("") || !str[j].isEmpty()) && (Integer.parseInt(str[j]) > 0)) {
                                backClr = j + "0-";
                                this.rangeArr[i][j] = CommanVar.numrange + i + backClr + "" + CommanVar.numrange + i + j + "9";
                                this.qtyArr[i][j] = str[j];
                            }
                        }
                    }
                } catch (NumberFormatException e) {
                    // A non-numeric value skips only the rest of that row, leaving its entries
                    // cleared up to the failing subrange.
                    e.printStackTrace();
                }
            }
            // Shows the new quantities before clearing the selection, because updateQtyRs reads
            // colorTagArr to know which rows to update.
            this.updateQtyRs();
            this.unselectAllRange();
        } else if ((resultCode == 321) && (requestCode == 123)) {
            // The request in urlParameters is sent as it stands, without being rebuilt.
            this.purchaseticket();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Log.d("Fragment 1", FgmtNumberGameNormalOnline.class.getName() + "onAttach");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("Fragment 1", FgmtNumberGameNormalOnline.class.getName() + " onStart");
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!this.getUserVisibleHint()) {
            return;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("Fragment 1", FgmtNumberGameNormalOnline.class.getName() + " onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("Fragment 1", FgmtNumberGameNormalOnline.class.getName() + " onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Log.d("Fragment 1", FgmtNumberGameNormalOnline.class.getName() + " onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("Fragment 1", FgmtNumberGameNormalOnline.class.getName() + " onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("Fragment 1", FgmtNumberGameNormalOnline.class.getName() + " onDetach");
    }

    /**
     * Sends the sale off the main thread: a progress dialog appears first, getData posts the
     * request in the background, and the reply is handled back on the main thread.
     */
    private class getHttpTktData extends AsyncTask<Void, Void, String> {
        private ProgressDialog dialog;

        protected void onPreExecute() {
            this.dialog = CommanFunctions.getProgressDialog(FgmtNumberGameNormalOnline.this.activity, R.layout.custom_dialog);
        }

        protected String doInBackground(Void... params) {
            return this.getData();
        }

        /**
         * The reply is split on "!!". Field 0 is the status, fields 1 and 2 are the remaining
         * value and balance passed to the ticket dialog, and field 6 is the transaction id. Only
         * "SUCCESS" clears the form, and replies flagged by ErrorHandler stop here.
         */
        protected void onPostExecute(String result) {
            try {
                if (this.dialog != null && this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }
                if (ErrorHandler.checkResponseError(result, FgmtNumberGameNormalOnline.this.activity, "")) {
                    return;
                }
                final String[] ticketResponse = result.split("!!");
                if (ticketResponse[0].equals("SUCCESS")) {
                    final String remain = ticketResponse[1];
                    final String TransID = ticketResponse[6];
                    final String currentuserbal = ticketResponse[2];
                    CommanFunctions.showTicketViewDialog(FgmtNumberGameNormalOnline.this.activity, remain, currentuserbal, TransID, false);
                    resetText(FgmtNumberGameNormalOnline.this.activity, true);
                }
            } catch (Exception e) {
                // Any failure while reading the reply, such as fewer than seven fields, is printed
                // and the form is kept.
                e.printStackTrace();
            }
        }

        /**
         * Appends the retailer and customer codes, the JNIClass result for their concatenation and
         * the login type to urlParameters, then posts it to the ticket sale script under
         * CommanVar.connectionIP. Any exception yields an empty response for onPostExecute to
         * check.
         */
        protected String getData() {
            String response = new String();
            try {
                final HttpConnection httpConnection = new HttpConnection(FgmtNumberGameNormalOnline.this.activity);
                final String origDatakey = CommanVar.retailercode + CommanVar.customercode;
                final String EncryptResult = JNIClass.runJni(origDatakey);
                FgmtNumberGameNormalOnline.this.urlParameters = FgmtNumberGameNormalOnline.this.urlParameters + "&param51=" + EncryptResult + "&param1=" + CommanVar.retailercode + "&param2=" + CommanVar.customercode;
                FgmtNumberGameNormalOnline.this.urlParameters = FgmtNumberGameNormalOnline.this.urlParameters + "&userType=" + CommanVar.loginType;
                response = httpConnection.OpenHttpConnection1(CommanVar.connectionIP + CommanVar.phpMainPath + "/online/cpos_ticketsale.php", FgmtNumberGameNormalOnline.this.urlParameters);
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
     * Attached to each quantity field; only afterTextChanged acts, recomputing all totals after
     * every change.
     */
    private class textChangeListner implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            FgmtNumberGameNormalOnline.this.updateTotalRs();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }
    }

}
