/*
 * Collects the details of a bank wire transfer payment and sends them to the server. The payment
 * details are the bank, the payment reference, the transaction date and the amount, plus a card
 * number or mobile number depending on the intent's action. onCreate reads extras and binds views
 * through getInstances, shows or hides input sections by action, then sends a GET request. When
 * that request succeeds, its data replaces jsonDataAccounts and getAccountList shows the first
 * account. The amount and bank are picked in dialogs built at runtime, and the date in a
 * DatePickerDialog. Confirm validates the inputs and posts them, and a successful post returns
 * code 200 with the request number to the caller and finishes.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JWT;
import com.welveza.skill.snd.Common.VolleyJwtRequestHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch handles clicks on the back, choose-amount and confirm buttons and on the bank
 * and date views, all registered in onCreate.
 */
public class WireTransferActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "WIRE_TRANSFER";
    private TextView tvSelectedAmount, tvBankName, tvAccountNo, tvIfscCode, tvLocation, tvAccType, tvSelectBank, tvTransDate,tvPaymentMode, tvMobileNo;
    private TextView tv_title;
    private EditText etPayRefNo, etCashCardNo;
    private ImageView imgBank;
    private Button btnBack,btnChooseAmt, btnConfirm;
    private LinearLayout layoutCashcard, layoutMobile;
    private Activity activity;
    private Toolbar toolbar;
    private DatePicker datePicker;
    private Dialog dialogSelectBank, dialogChooseAmount;
    /**
     * yr, month and day hold the chosen transaction date; month is zero-based as in Calendar, so
     * one is added whenever it is displayed.
     */
    private  Calendar today;
    private int yr, month, day;

    /**
     * JSON array of account objects keyed BANK, LOCATION, ACCOUNT_NO, IFSC and TYPE; after a
     * successful GET it is replaced by the server's data string and parsed again by
     * getAccountList.
     */
    private String jsonDataAccounts = "[{\"BANK\":\"CANARA\",\"LOCATION\":\"12 Sample Road,Example City 000000\",\"ACCOUNT_NO\":\"0000000000000\",\"IFSC\":\"ABCD0000000\",\"TYPE\":\"CURRENT\"}]";
    /**
     * Parsed form of jsonDataAccounts; set to null when parsing fails, which showSelectBankDialog
     * treats as no list available.
     */
    private JSONArray accountData;
    /**
     * Starts at 100, the smallest amount the amount dialog accepts, and is the value posted as
     * "amount".
     */
    private int selectedAmount=100;
    /**
     * BANK value of the account currently shown, empty until updateBankInfo runs; the bank dialog
     * disables the button whose name matches it.
     */
    private String selectedBank= "";
    /**
     * Last number parsed from the custom amount field, kept so reopening the amount dialog refills
     * it; 0 means there is nothing to refill.
     */
    private int filledAmount=0;
    private ArrayList<Integer> amountList;
    /**
     * Set from the intent; chooses the visible sections, whether the card number is validated and
     * which action value the submit request carries.
     */
    private String action = "";
    private String title = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wire_transfer);
        activity = this;
        // Must run first, because it binds every view used below, reads action and title, and sets
        // the date fields used to label tvTransDate.
        getInstances();
        setSupportActionBar(toolbar);

        // The mobile section is hidden by default and only the wallet action shows it, filled from
        // CommanVar.mobileno; the card section stays visible for every action except new-card and
        // wallet.
        layoutMobile.setVisibility(View.GONE);
        if(action.equalsIgnoreCase("NEW_CASHCARD_PAYMENT")) {
            layoutCashcard.setVisibility(View.GONE);
        }
        else
        if(action.equalsIgnoreCase("ONLINE_WALLET_PAYMENT")) {
            layoutCashcard.setVisibility(View.GONE);
            tvMobileNo.setText(CommanVar.mobileno);
            layoutMobile.setVisibility(View.VISIBLE);
        }

        // For a recharge with a card number already held in ActivityWalletAddCash.cardNo, the
        // field is prefilled and disabled with long-press off, so the posted card number is that
        // one.
        if (action.equalsIgnoreCase("CASHCARD_RECHARGE_PAYMENT")) {
            if(!ActivityWalletAddCash.cardNo.isEmpty()) {
                etCashCardNo.setEnabled(false);
                etCashCardNo.setLongClickable(false);
                etCashCardNo.setText(ActivityWalletAddCash.cardNo);
            }
        }

        tv_title.setText(title);

        btnBack.setOnClickListener(this);
        btnChooseAmt.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        tvSelectedAmount.setOnClickListener(this);
        tvSelectBank.setOnClickListener(this);
        tvTransDate.setOnClickListener(this);

        // Labels the date as day/month/year from today's values; a month index of 2 shows as 03
        // after adding one.
        tvTransDate.setText(DateTimeFormat.pad(day) + "/" + DateTimeFormat.pad((month+1)) + "/" + yr);
        tvTransDate.setOnClickListener(this);

        // The "GET" flag loads the account list; confirm later calls this method with an empty
        // flag to submit instead.
        sendWireTransferRequest("GET");
    }

    private void getInstances() {

        // Without extras, action and title keep their empty defaults; with extras, the title falls
        // back to "Add Cash" only when that key is absent.
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            action = bundle.getString("action");
            title = bundle.getString("title", "Add Cash");
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        layoutCashcard = (LinearLayout) findViewById(R.id.layout_cashcard);
        layoutMobile= (LinearLayout) findViewById(R.id.layout_mobile);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tvPaymentMode = (TextView) findViewById(R.id.tv_paymentmode);
        tvSelectBank=(TextView) findViewById(R.id.tv_select_bank);
        tvTransDate=(TextView) findViewById(R.id.tv_transdate);
        tvSelectedAmount=(TextView) findViewById(R.id.tv_amount);
        tvBankName=(TextView) findViewById(R.id.tv_bank_name);
        tvAccountNo=(TextView) findViewById(R.id.tv_account);
        tvIfscCode=(TextView) findViewById(R.id.tv_ifsc);
        tvLocation=(TextView) findViewById(R.id.tv_location);
        tvAccType=(TextView) findViewById(R.id.tv_acc_type);

        tvMobileNo=(TextView) findViewById(R.id.tv_mobileno);
        etPayRefNo=(EditText) findViewById(R.id.et_payment_refno);
        etCashCardNo=(EditText) findViewById(R.id.et_cashcardno);
        btnBack=(Button) findViewById(R.id.btn_back);
        btnChooseAmt=(Button) findViewById(R.id.btn_choose_amount);
        btnConfirm=(Button) findViewById(R.id.btn_confirm);
        imgBank=(ImageView) findViewById(R.id.img_bank);

        // Shows the default amount, giving " : ₹ 100".
        tvSelectedAmount.setText(getAmountString(selectedAmount));

        // The initial date is today; Calendar.MONTH is zero-based.
        today = Calendar.getInstance();
        yr=today.get(Calendar.YEAR);
        month=today.get(Calendar.MONTH);
        day=today.get(Calendar.DAY_OF_MONTH);

        // Preset amounts for the amount dialog, laid out two per row in this order.
        amountList = new ArrayList<Integer>();
        amountList.add(100);
        amountList.add(200);
        amountList.add(500);
        amountList.add(1000);
        amountList.add(2000);
        amountList.add(5000);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_choose_amount:
                showChooseAmtDialog();
                break;

            // Submits only after validateInputs passes; the empty flag makes
            // sendWireTransferRequest build the submit payload.
            case R.id.btn_confirm:
                if(validateInputs()) {
                    sendWireTransferRequest("");
                }
                break;

            case R.id.tv_select_bank:
                showSelectBankDialog();
                break;

            case R.id.tv_transdate:
                // On Lollipop and above a themed dialog replaces the first one; both open at the
                // stored yr, month and day.
                DatePickerDialog datePickerDialog = new DatePickerDialog(activity,mDateSetListener ,yr,month,day);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    datePickerDialog = new DatePickerDialog(activity, R.style.DateDialogTheme, mDateSetListener ,yr,month,day);
                datePickerDialog.show();
                // The maximum date is set to the current time after showing, so future dates
                // cannot be chosen.
                datePicker = datePickerDialog.getDatePicker();
                datePicker.setMaxDate(new Date().getTime());
                break;

        }
    }

    /**
     * Stores the picked date back into the fields, so the next picker opens on it and the label
     * always matches what is posted as transdate.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener
            = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {

            day = dayOfMonth;
            month = monthOfYear;
            yr=year;

            tvTransDate.setText(DateTimeFormat.pad(dayOfMonth) + "/" + DateTimeFormat.pad((monthOfYear+1)) + "/" + year);


        }
    };

    /**
     * Checks fields in order and stops at the first failure, showing the error on that field and
     * focusing it. The trimmed reference needs at least 5 characters, so "1234" fails and "12345"
     * passes. For a recharge the trimmed card number must be exactly 16 characters; only the
     * length is checked.
     */
    private boolean validateInputs() {

        String payRefNo=etPayRefNo.getText().toString().trim();

        if(payRefNo.isEmpty() || payRefNo.length()<5) {
            etPayRefNo.setError("Enter valid payment ref. number.");
            etPayRefNo.requestFocus();
            return  false;
        }

        if(action.equalsIgnoreCase("CASHCARD_RECHARGE_PAYMENT")) {
            String cardno = etCashCardNo.getText().toString().trim();
            if (cardno.isEmpty() || cardno.length() != 16) {
                etCashCardNo.setError("Enter valid card number.");
                etCashCardNo.requestFocus();
                return false;
            }
        }

        return true;
    }

    /**
     * Parses jsonDataAccounts and shows the first account through updateBankInfo. A parse failure
     * or an empty array shows a message instead, and a failure to read the first object is ignored
     * silently.
     */
    private void getAccountList() {

        try {
            accountData = new JSONArray(jsonDataAccounts);

        } catch (JSONException e) {
            accountData = null;
        }

        if(accountData!=null && accountData.length()>=1) {
            try {
                updateBankInfo(accountData.getJSONObject(0));
            } catch (JSONException e) {
            }
        }
        else {
            CommanFunctions.showDialog("Bank Selection List is not available.", activity, "Message", false);
        }

    }

    /**
     * Builds the amount dialog from amountList, with a preset button per amount plus a typed
     * amount confirmed by OK; both paths go through AmountSelectionListener.
     */
    private void showChooseAmtDialog() {

        if(amountList==null || amountList.isEmpty()) {
            CommanFunctions.showDialog("Amount Selection List is not available", activity, "Message", false);
            return;
        }

        final Dialog dialog= new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);   //to remove title bar
        dialog.setContentView(R.layout.layout_dialog_selection);
        dialog.setCancelable(false);


        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        final EditText etAmount=(EditText) dialog.findViewById(R.id.et_amount);

        tvTitle.setText(activity.getResources().getString(R.string.txt_choose_amt));

        LinearLayout layoutData=(LinearLayout)dialog.findViewById(R.id.layout_data);

        // Refills the field with the last typed amount so a custom value survives reopening.
        if(filledAmount>0) etAmount.setText(String.valueOf(filledAmount));

        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public  void beforeTextChanged(CharSequence cs, int i, int i1, int i2){
            }

            @Override
            public  void  onTextChanged(CharSequence cs, int i, int i1, int i2){

            }

            // Parses each edit into filledAmount; non-numeric text or a number too large for an
            // int stores 0, while clearing the field leaves the previous value.
            @Override public  void  afterTextChanged(Editable et){
                String stramt= et.toString();
                if(!stramt.isEmpty()){
                    int amt=0;
                    try {
                        amt = Integer.parseInt(stramt);
                    }catch(NumberFormatException e){amt=0;}
                    filledAmount=amt;
                    Log.d(TAG, "filledAmount : " + filledAmount);
                }
            }
        });

        // Dimension resources come back in pixels and are truncated to int.
        int margin = (int) this.getResources().getDimension(R.dimen.text_ball_margin);

        LinearLayout.LayoutParams arrparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        arrparam.setMargins(0, margin, 0, margin);

        int viewWidth = (int) this.getResources().getDimension(R.dimen.amt_viewWidth);
        int viewHeight = (int) this.getResources().getDimension(R.dimen.amt_viewHeight);

        LinearLayout.LayoutParams viewparam = new LinearLayout.LayoutParams(viewWidth, viewHeight);
        viewparam.setMargins(margin, 0, margin, 0);

        LinearLayout row=null;
        int numCounts = amountList.size();

        // two amount buttons per row
        for (int i = 0; i < numCounts; i++) {

            int val=amountList.get(i);

            // A new row starts at each even index, so items 0 and 1 share a row, 2 and 3 the next;
            // six presets give three rows.
            if((i%2)==0) {
                row = new LinearLayout(this);
                row.setLayoutParams(arrparam);
                row.setGravity(Gravity.CENTER);
                row.setOrientation(LinearLayout.HORIZONTAL);
                layoutData.addView(row);
            }

            TextView tvItem = new TextView(this);

            tvItem.setLayoutParams(viewparam);
            tvItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tvItem.setTextColor(ContextCompat.getColor(activity, R.color.colorWhite));
            tvItem.setBackgroundResource(R.drawable.rounded_red);
            tvItem.setGravity(Gravity.CENTER);

            // The button for the current amount is disabled and drawn in black to mark it as
            // already selected.
            if(val==selectedAmount) {
                tvItem.setEnabled(false);
                tvItem.setTextColor(ContextCompat.getColor(activity, R.color.colorBlack));
            }
            tvItem.setText("+ ₹ " + String.valueOf(val));
            // Each preset listener carries its own amount, while OK below passes 0 so the listener
            // reads the typed field instead.
            tvItem.setOnClickListener(new AmountSelectionListener(val,dialog,  etAmount));

            if(row!=null) row.addView((tvItem));
        }

        Button btnOk= (Button) dialog.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new AmountSelectionListener(0, dialog, etAmount));

        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private class AmountSelectionListener implements View.OnClickListener{

        /**
         * For the OK listener this is replaced by the typed amount on click and reset to 0 when
         * rejected, so the next click reads the field again.
         */
        private int amountSelected=0;
        private Dialog dialog;
        private EditText etAmount;

        // an amount of 0 means the value is taken from the amount field
        AmountSelectionListener(int val, Dialog dialog, EditText etamt) {
            Log.d(TAG, " Coonstruct --" +String.valueOf(val));
            amountSelected=val;
            this.dialog=dialog;
            this.etAmount=etamt;
        }

        @Override
        public void onClick(View view) {
            Log.d(TAG, " Selected Amount 1 --" +String.valueOf(amountSelected));
            // A zero amount means read the field; empty or non-numeric text parses to 0 and shows
            // an error without closing the dialog.
            if(amountSelected==0) {
                int amt=0;
                try {
                    amt = Integer.parseInt(etAmount.getText().toString());
                }catch(NumberFormatException e){amt=0;}

                if(amt==0) {
                    etAmount.setError("Enter a valid amount.");
                    etAmount.requestFocus();
                    return;
                }
                amountSelected=amt;
            }

            Log.d(TAG, " Selected Amount 2 --" +String.valueOf(amountSelected));

            // Values under 100 are rejected, so typing 50 shows the error and resets to 0; every
            // preset in amountList is at least 100 and passes.
            if(amountSelected<100) {
                etAmount.setError("Amount must be greator than 100.");
                etAmount.requestFocus();
                amountSelected=0;
                return;
            }

            // The accepted amount becomes selectedAmount, refreshes the label and closes the
            // dialog; filledAmount is not changed here.
            selectedAmount=amountSelected;
            tvSelectedAmount.setText(getAmountString(selectedAmount));
            dialog.dismiss();
        }
    }

    /**
     * Reuses the selection layout with the amount input and OK button hidden. It needs accountData
     * already parsed by getAccountList and otherwise only shows a message. Tapping a bank selects
     * it through BankSelectionListener.
     */
    private void showSelectBankDialog() {

        if(accountData==null || accountData.length()<1) {
            CommanFunctions.showDialog("Bank Selection List is not available", activity, "Message", false);
            return;
        }

        final Dialog dialog= new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);   //to remove title bar
        dialog.setContentView(R.layout.layout_dialog_selection);
        dialog.setCancelable(false);


        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        tvTitle.setText(activity.getResources().getString(R.string.select_bank));

        LinearLayout layoutData=(LinearLayout)dialog.findViewById(R.id.layout_data);
        LinearLayout layoutAmount=(LinearLayout) dialog.findViewById(R.id.layout_amount);
        layoutAmount.setVisibility(View.GONE);

        int margin = (int) this.getResources().getDimension(R.dimen.text_ball_margin);

        LinearLayout.LayoutParams arrparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        arrparam.setMargins(0, margin, 0, margin);

        int viewWidth = (int) this.getResources().getDimension(R.dimen.amt_viewWidth);
        int viewHeight = (int) this.getResources().getDimension(R.dimen.amt_viewHeight);

        LinearLayout.LayoutParams viewparam = new LinearLayout.LayoutParams(viewWidth, viewHeight);
        viewparam.setMargins(margin, 0, margin, 0);

        LinearLayout row=null;
        int numCounts = accountData.length();

        for (int i = 0; i < numCounts; i++) {

            JSONObject jogj = null;
            try {
                jogj = accountData.getJSONObject(i);
            } catch (JSONException e) {
            }

            // Entries that cannot be read as objects are skipped; row grouping still follows the
            // array index, not the number of buttons added.
            if(jogj==null) continue;

            final String bankName = jogj.optString("BANK", "");
            if((i%2)==0) {
                row = new LinearLayout(this);
                row.setLayoutParams(arrparam);
                row.setGravity(Gravity.CENTER);
                row.setOrientation(LinearLayout.HORIZONTAL);
                layoutData.addView(row);
            }

            TextView tvItem = new TextView(this);

            tvItem.setLayoutParams(viewparam);
            tvItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tvItem.setTextColor(ContextCompat.getColor(activity, R.color.colorWhite));
            tvItem.setBackgroundResource(R.drawable.rounded_red);
            tvItem.setGravity(Gravity.CENTER);

            // The bank already selected is matched without regard to case and its button is
            // disabled.
            if(bankName.equalsIgnoreCase(selectedBank)) {
                tvItem.setEnabled(false);
                tvItem.setTextColor(ContextCompat.getColor(activity, R.color.colorBlack));
            }
            tvItem.setText(bankName);
            tvItem.setOnClickListener(new BankSelectionListener(dialog,jogj));

            if(row!=null) row.addView((tvItem));
        }

        Button btnOk= (Button) dialog.findViewById(R.id.btn_ok);
        btnOk.setVisibility(View.GONE);

        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        // The Cancel button's margins are cleared once OK is hidden, which needs the button to sit
        // inside a LinearLayout for this cast.
        LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams)  btnCancel.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        btnCancel.setLayoutParams(layoutParams);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Holds one account object and, on click, closes the dialog before showing that account.
     */
    private class BankSelectionListener  implements View.OnClickListener{

        private Dialog dialog;
        private JSONObject bankInfo;

        BankSelectionListener(Dialog dialog,JSONObject bankData) {
            this.dialog=dialog;
            bankInfo=bankData;
        }

        @Override
        public void onClick(View view) {
            Log.d(TAG, " Selected Bank 1 --" +bankInfo.optString("BANK", ""));
            dialog.dismiss();
            updateBankInfo(bankInfo);
        }
    }
    /**
     * Fills the account views from one account object and records it as selected. A missing key
     * throws and ends the method: views already set keep their new text and selectedBank is
     * unchanged. For "canara" the name shows "CANARA" and the select label "CANARABANK".
     */
    private void updateBankInfo(JSONObject bankInfo) {

        try {
            String sBnak= bankInfo.getString("BANK");
            String sBankAllias=sBnak.toUpperCase() + "BANK";
            tvBankName.setText(sBnak.toUpperCase());
            tvAccountNo.setText(bankInfo.getString("ACCOUNT_NO"));
            tvIfscCode.setText(bankInfo.getString("IFSC"));
            tvLocation.setText(bankInfo.getString("LOCATION"));
            tvAccType.setText(bankInfo.getString("TYPE"));

            sBnak.equalsIgnoreCase("CANARA");

            selectedBank=sBnak;
            // This label text is what the submit request sends as "bank", so the posted value is
            // the uppercase name followed by "BANK".
            tvSelectBank.setText(sBankAllias);

        }catch (JSONException je) {

        }
    }

    /**
     * Formats an amount for display, e.g. 250 gives " : ₹ 250".
     */
    private  String getAmountString(int amt) {
        return " : ₹ " +String.valueOf(amt);
    }
    /**
     * Posts to WireTransfer.php either a GET for the account list or the payment submission,
     * chosen by flag. The response is handled in callbacks that close the progress dialog first.
     */
    private void sendWireTransferRequest(String flag) {

        String url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/WireTransfer.php";

        HashMap<String, String> data = new HashMap<String, String>();


        // A GET sends only the action. A submission sends the bank label, the reference exactly as
        // typed, the date label, the amount and the fields for the current action. An action
        // matching none of the three sends no action key.
        if (flag.equalsIgnoreCase("GET")) {
            data.put("action", "GET");
        } else {
            data.put("bank", tvSelectBank.getText().toString());
            data.put("reference", etPayRefNo.getText().toString());
            data.put("transdate", tvTransDate.getText().toString());
            data.put("amount", String.valueOf(selectedAmount));

            if (action.equalsIgnoreCase("ONLINE_WALLET_PAYMENT")) {
                data.put("mobile", tvMobileNo.getText().toString());
                data.put("action", "WALLET");
            } else if (action.equalsIgnoreCase("CASHCARD_RECHARGE_PAYMENT")) {
                data.put("cardNo", etCashCardNo.getText().toString());
                data.put("action", "RECHARGE_CARD");
            } else if (action.equalsIgnoreCase("NEW_CASHCARD_PAYMENT")) {
                data.put("action", "BUY_CARD");
            }
        }
        // The same progress dialog is passed to the handler and closed in both the success and
        // error callbacks.
        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);

        new VolleyJwtRequestHandler(activity, data, url, progressDialog) {

            @Override
            public void onResponse(final String response) {

                if (CommanVar.debugFlag) System.out.println("JWT_REQUEST RESPONSE : " + response);
                CommanFunctions.closeProgressDialog(progressDialog, activity);

                // Responses flagged by ErrorHandler stop here before any decoding.
                boolean errorflag = ErrorHandler.checkResponseError(response, activity, "JSON_ERROR");

                if (errorflag) {
                    return;
                }

                try {
                    // The response is decoded as a JWT and converted to JSON. A null result fails
                    // at toString with a NullPointerException, which is caught below.
                    String decoded = JWT.JWTDecode(response);
                    JSONObject jsStr = JWT.toJSON(decoded);

                    String jsdata = jsStr.toString();

                    if (jsdata == null || jsdata.isEmpty()) {
                        CommanFunctions.showDialog("Invalid response data from server.", activity, "Message", false);
                        return;
                    }

                    JSONObject jogjstatus = new JSONObject(jsdata);

                    // Only a status of SUCCESS continues; any other status ends here without a
                    // message from this method.
                    if (!jogjstatus.isNull("status") && jogjstatus.getString("status").equalsIgnoreCase("SUCCESS")) {

                        String strdata = "";
                        if (!jogjstatus.isNull("data")) {
                            strdata = jogjstatus.getString("data");
                        }

                        if (strdata == null || strdata.isEmpty()) {
                            CommanFunctions.showDialog("Invalid wire transfer response data.", activity, "Message", false);
                            return;
                        }

                        // The outer flag picks the branch: a GET stores the data and redisplays
                        // the first account, while a submission parses data as an object and
                        // returns its request_no with result code 200.
                        if (flag.equalsIgnoreCase("GET")) {
                            jsonDataAccounts = strdata;
                            getAccountList();
                        } else {
                            JSONObject jogjData  = new JSONObject(strdata);
                            Intent in = new Intent();
                            in.putExtra("action", action);
                            in.putExtra("request_no", jogjData.getString("request_no"));
                            setResult(200, in);
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    // JSON errors and null values both end in the same generic message.
                    Log.d("JWT_REQUEST", "JSONException : " + e.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", activity, "Message", false);
                } catch (NullPointerException e) {
                    Log.d("JWT_REQUEST", "NullPointerException : " + e.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", activity, "Message", false);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (CommanVar.debugFlag)
                    System.out.println("JWT_REQUEST VOLLEY ERROR : " + error.getMessage());
                // Network failures close the progress dialog and are passed to
                // ErrorHandler.checkVolleyError.
                CommanFunctions.closeProgressDialog(progressDialog, activity);

                ErrorHandler.checkVolleyError(error, activity);
            }
        };
    }

}
