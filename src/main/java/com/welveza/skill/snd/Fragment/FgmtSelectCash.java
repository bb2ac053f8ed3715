/*
 * Lets the user build a wallet top-up amount from server-supplied amount buttons, optionally pick
 * and check a promocode, and then start a payment through the PayUmoney SDK or a Cashfree handler.
 * The running total lives in the static ActivityWalletAddCash.cash, which addCash, the clear
 * button, validateInputs, the promo listener and the hash request all read or write, while promo
 * choice is held in promo, appliedPromoCode and isPromoApplied. onActivityCreated binds views,
 * reads the global CommanVar.onlineWalletInfoMap for the promo switch and the amount list, and
 * routes clicks to onClick. For PayUmoney, submit runs generateHashFromServer, then
 * getHashRequest, a JWT-wrapped Volley call to PaymentHandler.php, and only when that reply
 * carries both a hash and a transaction id does it run sendPaymentRequestToPayuMaoney. Promo
 * listing and checking call the same endpoint with different action values.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.welveza.skill.snd.Common.AppEnvironment;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JWT;
import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.Common.VolleyJwtRequestHandler;
import com.welveza.skill.snd.resultpanel.ActivityWalletAddCash;
import com.welveza.skill.snd.resultpanel.R;
import com.welveza.skill.snd.util.CashfreeGatewayPaymentHandler;
import com.payumoney.core.PayUmoneyConfig;
import com.payumoney.core.PayUmoneySdkInitializer;
import com.payumoney.sdkui.ui.utils.PPConfig;
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FgmtSelectCash extends Fragment implements View.OnClickListener {
    private static final String TAG = "FGMT_CASH";
    /**
     * Static mode sent to the server and to the Cashfree handler; getInstance resets it to "TEST"
     * and onActivityCreated switches it to "LIVE" only when the production environment reports
     * debug() as false.
     */
    public static String processMode = "TEST";
    /**
     * Static switch for the promo button; this class only sets it to true, when PROMO_ENABLE is
     * "1", and the promo click listener is attached only while it is true.
     */
    public static boolean enablePromo = false;
    /**
     * Code confirmed by a successful CHECK_PROMO reply; addCash, resetPromo and onActivityCreated
     * clear it back to "".
     */
    public static String appliedPromoCode = "";
    private Activity activity;
    private View mainView;
    private ProgressDialog progressDialog;
    private TextView tvAmount, tvAccountText;
    private Button btnPromocode, btnSubmit;
    /**
     * Code currently selected in the promo dialog, with "" meaning none; it is sent to CHECK_PROMO
     * and copied into udf5 for the payment.
     */
    private String promo = "";
    private EditText etCardNo;
    /**
     * Both start as "" so the equalsIgnoreCase checks below still run safely when the fragment has
     * no arguments; in that case no payment branch matches.
     */
    private String action = "", paymentMode = "";
    /**
     * Built by sendPaymentRequestToPayuMaoney and handed to the PayUmoney flow together with the
     * server hash.
     */
    private PayUmoneySdkInitializer.PaymentParam mPaymentParams;
    /**
     * Passed as the last argument of startPayUMoneyFlow.
     */
    private boolean isOverrideResultScreen = true;

    /**
     * Customer and udf values are set in generateHashFromServer and reused unchanged by
     * sendPaymentRequestToPayuMaoney, so the SDK gets the same values that were sent for the hash.
     */
    private String phone, firstName, email;
    private String udf1, udf2, udf3, udf4, udf5, udf6, udf7, udf8, udf9, udf10;
    /**
     * Set by PromoClickListener once the total covers the promo minimum; it decides whether promo
     * or "" goes into the payment parameters.
     */
    private boolean isPromoApplied = false;
    /**
     * Snapshot of the running total taken in generateHashFromServer; the same value goes to the
     * server and to the payment builder.
     */
    double amount;
    private String productName = "Rajshree";

    /**
     * Promo dialog rows keyed by their index in the "data" array, so resetPromo can walk every row
     * and uncheck it.
     */
    private HashMap<Integer, View> hsMapPromoViews;
    private LinearLayout linearAmountList;

    /**
     * Caches the host activity; view building, dialogs, toasts and requests below all use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mainView = inflater.inflate(R.layout.fragment_fgmt_select_cash, container, false);
        return mainView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run first: every step below uses the views it binds, and it also resets processMode
        // before the environment check.
        getInstance();

        Button btnClearAmt = (Button) mainView.findViewById(R.id.btnClearAmt);

        if (getArguments() != null) {
            action = getArguments().getString("action");
            paymentMode = getArguments().getString("paymentMode");
        }

        // The promo fields are static, so a code left from an earlier screen is cleared before
        // this one starts.
        appliedPromoCode = "";
        promo = "";
        String promoFlagDefaultValue = "0";
        btnPromocode.setVisibility(View.GONE);

        // Starts the total at 0; addCash(0) then shows "0" in tvAmount and resets the promo button
        // text.
        ActivityWalletAddCash.cash = 0;
        addCash(ActivityWalletAddCash.cash);

        String processModeAppServer = "LIVE";
        // Selects the production environment; processMode stays "TEST" unless that environment's
        // debug() is false.
        if (processModeAppServer.equalsIgnoreCase("LIVE")) {
            MyApplication.getInstance().setAppEnvironment(AppEnvironment.PRODUCTION);
            if (!MyApplication.getInstance().getAppEnvironment().debug()) {
                processMode = "LIVE";
            }
        } else {
            MyApplication.getInstance().setAppEnvironment(AppEnvironment.SANDBOX);
        }

        String promoFlag = "";
        // PROMO_ENABLE is read from the shared wallet info map; a missing map or key falls back to
        // "0", which keeps the promo button hidden.
        if (CommanVar.onlineWalletInfoMap != null && CommanVar.onlineWalletInfoMap.containsKey("PROMO_ENABLE")) {
            promoFlag = CommanVar.onlineWalletInfoMap.get("PROMO_ENABLE");
        } else {
            promoFlag = promoFlagDefaultValue;
        }
        if (promoFlag.equalsIgnoreCase("1")) {
            enablePromo = true;
            btnPromocode.setVisibility(View.VISIBLE);
        }

        // Builds the quick-amount buttons from PAYMENT_AMOUNT_LIST before the click handlers are
        // attached.
        createCashSelectionView();

        // Only wallet payments show the destination text and, for PayUmoney, copy the wallet
        // options into the SDK config.
        if (action.equalsIgnoreCase("ONLINE_WALLET_PAYMENT")) {
            CharSequence accountString = activity.getResources().getString(R.string.txt_to) + " " +
                    activity.getResources().getString(R.string.txt_online_wallet);
            tvAccountText.setText(accountString);
            tvAccountText.setVisibility(View.VISIBLE);

            if (paymentMode.equalsIgnoreCase("ONLINE_BANKING")) {//PAYUMONEY
                setPaymentEnvironmentPayumoney();
            } else if (paymentMode.equalsIgnoreCase("CASHFREE_PG")) {//Cashfree
                // Cashfree is set up when the payment is submitted
            }
        }

        btnClearAmt.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        // The promo button gets a listener only when promos are on; otherwise it stays hidden and
        // inert.
        if (enablePromo) {
            btnPromocode.setOnClickListener(this);
        }

    }

    /**
     * Copies the wallet, third-party wallet and saved-card switches of the current AppEnvironment
     * into the PPConfig singleton used by the PayUmoney flow.
     */
    private void setPaymentEnvironmentPayumoney() {
        PPConfig.getInstance().disableWallet(MyApplication.getInstance().getAppEnvironment().disableWallet());
        PPConfig.getInstance().disableThirdPartyWallets(MyApplication.getInstance().getAppEnvironment().disableThirdPartyWallet());
        PPConfig.getInstance().disableSavedCards(MyApplication.getInstance().getAppEnvironment().disableSavedCards());
    }


    /**
     * Parses PAYMENT_AMOUNT_LIST as a JSON array of amounts and adds rows of at most two buttons,
     * each adding its amount to the total. Example: ["100","abc","500","-5","1000"] gives a row
     * with 100 and 500 ("abc" fails parsing and is skipped), then a row with only 1000 ("-5" fails
     * the positive check). A value that is not a JSON array is logged and leaves the list empty.
     */
    private void createCashSelectionView() {
        if (CommanVar.onlineWalletInfoMap != null && CommanVar.onlineWalletInfoMap.containsKey("PAYMENT_AMOUNT_LIST")) {
            String amount_list = CommanVar.onlineWalletInfoMap.get("PAYMENT_AMOUNT_LIST");
            try {
                // One margin value serves as the vertical gap between rows and the horizontal gap
                // between buttons.
                int margin = (int) activity.getResources().getDimension(com.payumoney.sdkui.R.dimen.dimen_5dp);
                LinearLayout.LayoutParams param_linear_layout = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                param_linear_layout.setMargins(0, margin, 0, margin);

                int width = (int) activity.getResources().getDimension(R.dimen.dimen120dp);
                int height = (int) activity.getResources().getDimension(com.payumoney.sdkui.R.dimen.dimen_35dp);
                LinearLayout.LayoutParams param_add_amt_button = new LinearLayout.LayoutParams(width, height);
                param_add_amt_button.setMargins(margin, 0, margin, 0);

                // Throws JSONException when the stored string is not a JSON array; the catch below
                // then logs it and no buttons appear.
                JSONArray json_array = new JSONArray(amount_list);
                int count_array = 0;
                // Two amount buttons per row
                while (count_array < json_array.length()) {
                    LinearLayout linear_layout = new LinearLayout(activity);
                    linear_layout.setLayoutParams(param_linear_layout);
                    linear_layout.setGravity(Gravity.CENTER_HORIZONTAL);

                    int count_button = 0;
                    // A continue inside this for loop still runs count_array++, so a bad entry is
                    // skipped without stalling the loop; count_button only counts buttons actually
                    // added, so a row fills up with two valid amounts.
                    for (; count_button < 2 && count_array < json_array.length(); count_array++) {
                        double double_amount = 0;
                        String amount = json_array.getString(count_array);
                        try {
                            double_amount = Double.parseDouble(amount);
                        } catch (NumberFormatException e) {
                            Log.d(TAG, "NumberFormatException : " + e.getMessage());
                            continue;
                        }
                        if (double_amount > 0) {
                            TextView textview = new TextView(activity);
                            textview.setLayoutParams(param_add_amt_button);
                            textview.setGravity(Gravity.CENTER);
                            textview.setTextColor(ContextCompat.getColor(activity, R.color.color_rich_electric_blue));
                            textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            textview.setTypeface(Typeface.DEFAULT_BOLD);
                            textview.setBackgroundResource(R.drawable.rounded_electric_blue_border);
                            // "%.0f" rounds for display only, so 250.6 shows as "251" while a
                            // click adds 250.6; Locale.ENGLISH keeps the digits ASCII.
                            textview.setText("+ " + activity.getResources().getString(com.payumoney.sdkui.R.string.rs_symbol) + " "
                                    + String.format(Locale.ENGLISH, "%.0f", double_amount));
                            // double_amount is reassigned above, so a final copy is needed for the
                            // anonymous listener to capture it.
                            final double finalAmount1 = double_amount;
                            textview.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    addCash(finalAmount1);
                                }
                            });
                            linear_layout.addView(textview);
                            count_button++;
                            Log.d(TAG, " Amount " + count_array + " : " + String.format(Locale.ENGLISH, "%.0f", double_amount));
                        }
                    }
                    // A row whose entries were all invalid or non-positive is dropped rather than
                    // added empty.
                    if (count_button > 0) {
                        linearAmountList.addView(linear_layout);
                    }
                }
            } catch (JSONException e) {
                Log.d(TAG, "JSONException : " + e.getMessage());
            } catch (NullPointerException e) {
                Log.d(TAG, "NullPointerException : " + e.getMessage());
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmit:
                // Submit is disabled at once to block double taps; every path below that does not
                // start a request turns it back on, and the hash request turns it on again in both
                // of its callbacks.
                btnSubmit.setEnabled(false);
                // A failed location check stops the payment before the amount is even looked at.
                if (!CommanFunctions.checkUserLocation(activity)) {
                    btnSubmit.setEnabled(true);
                    return;
                }
                if (validateInputs()) {
                    if (paymentMode.equalsIgnoreCase("ONLINE_BANKING")) {//PAYUMONEY
                        generateHashFromServer();
                    } else if (paymentMode.equalsIgnoreCase("CASHFREE_PG")) {//Cashfree
                        // The Cashfree handler is given the submit button, so re-enabling it on
                        // that path is left to the handler.
                        new CashfreeGatewayPaymentHandler(activity, action, processMode, paymentMode).getCashfreeOrderId(btnSubmit);
                    } else {
                        CommanFunctions.showDialog("You can not proceed with selected payment mode.",
                                activity, activity.getResources().getString(com.wang.avi.R.string.app_name), false);
                        btnSubmit.setEnabled(true);
                    }
                } else {
                    btnSubmit.setEnabled(true);
                }
                break;
            case R.id.btnClearAmt:
                // Clears the total directly rather than through addCash, so there is no max check
                // and the promo button text is reset here by hand.
                tvAmount.setText(getString(R.string.wallet_cash, String.valueOf(0)));
                ActivityWalletAddCash.cash = 0;
                btnPromocode.setText("Have a promocode ?");
                promo = "";
                break;
            case R.id.btnPromocode:
                // Starts from an empty map; getPromo adds the action, payMode and common
                // parameters before sending.
                getPromo("GET_PROMO_LIST", new HashMap<String, String>());
                break;
        }
    }

    /**
     * Binds the views used across the fragment and creates an empty promo row map; processMode is
     * reset to "TEST" here so each setup starts from test mode.
     */
    private void getInstance() {
        tvAmount = (TextView) mainView.findViewById(R.id.tvAmount);
        tvAccountText = (TextView) mainView.findViewById(R.id.tvAccount);
        btnPromocode = (Button) mainView.findViewById(R.id.btnPromocode);
        btnSubmit = (Button) mainView.findViewById(R.id.btnSubmit);
        etCardNo = (EditText) mainView.findViewById(R.id.etCardNo);
        linearAmountList = (LinearLayout) mainView.findViewById(R.id.linearAmountList);
        hsMapPromoViews = new HashMap<>();

        processMode = "TEST";
    }


    /*
    Add the cash to the total
     */
    private void addCash(double cashToAdd) {
        // Adds to the static running total with a cap of 99999: 99500 plus 1000 gives 100500, so a
        // toast is shown and the total stays 99500, while exactly 99999 is accepted.
        double newAmount = ActivityWalletAddCash.cash + cashToAdd;
        if (newAmount > 99999) {
            Toast.makeText(activity, "Max amount is 99999", Toast.LENGTH_SHORT).show();
        } else {
            try {
                // getString throws IllegalStateException when the fragment is not attached; the
                // total is assigned after the text, so in that case it is not changed either.
                tvAmount.setText(getString(R.string.wallet_cash, String.format(Locale.ENGLISH, "%.0f", newAmount)));
                ActivityWalletAddCash.cash = newAmount;
            } catch (IllegalStateException e) {
                Log.d(TAG, "IllegalStateException : " + e.getMessage());
            }

        }
        // PromoClickListener checks a promo against the total, so any add attempt, accepted or
        // not, drops the current promo selection.
        promo = "";
        appliedPromoCode = "";
        isPromoApplied = false;
        btnPromocode.setText("Have a promocode ?");
    }

    /**
     * Shows a dialog the user cannot dismiss by tapping outside or Back, listing each promo from
     * the reply's "data" array (promocode, promodesc, promoamount). Done with no selection just
     * closes it; with a selection it sends CHECK_PROMO with the current total and code, passing
     * the dialog so a success can close it. JSON errors are thrown to the caller, which reports
     * them.
     */
    private void showPromoDialog(String result) throws JSONException {

        final LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_list_layout, null);

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT)
        );
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        dialog.show();

        LinearLayout linearLayout = (LinearLayout) dialogView.findViewById(R.id.linearLayout);
        Button btnDone = (Button) dialogView.findViewById(R.id.btnSubmit);
        TextView tvHeading = (TextView) dialogView.findViewById(R.id.tvHeading);

        tvHeading.setText("Select Promo");

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> hsParam = new HashMap<>();
                hsParam.put("amount", String.valueOf(ActivityWalletAddCash.cash));
                hsParam.put("promocode", promo);
                if (promo.isEmpty()) {
                    btnPromocode.setText("Have a promocode ?");
                    dialog.dismiss();
                    return;
                }
                checkPromo("CHECK_PROMO", hsParam, dialog);
            }
        });

        // Rows from an earlier dialog are dropped so resetPromo only touches the rows now on
        // screen.
        hsMapPromoViews.clear();

        JSONObject json = new JSONObject(result);
        JSONArray jsonArray = json.getJSONArray("data");
        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject object = jsonArray.getJSONObject(i);

            View addView = inflater.inflate(R.layout.layout_checkbox_details, linearLayout, false);
            hsMapPromoViews.put(i, addView);
            TextView tvDate = (TextView) addView.findViewById(R.id.tvPromoName);
            TextView tvDetails = (TextView) addView.findViewById(R.id.tvPromoOffer);
            AppCompatRadioButton radioButton = (AppCompatRadioButton) addView.findViewById(R.id.radioButton);

            tvDate.setText(object.getString("promocode"));
            tvDetails.setText(object.getString("promodesc"));
            // A code still held in promo from an earlier selection is shown checked and marked as
            // applied when the list opens again.
            if (!promo.isEmpty() && promo.equalsIgnoreCase(tvDate.getText().toString().trim())) {
                radioButton.setChecked(true);
                tvDate.setTextColor(Color.RED);
                tvDate.setText(promo + " Applied!");
            }
            // promoamount is passed as the minimum total this promo needs; object.getInt throws if
            // it is missing, which ends the listing.
            addView.setOnClickListener(new PromoClickListener(object.getInt("promoamount")));
            linearLayout.addView(addView);
        }
    }

    /**
     * Row click handler that keeps at most one promo selected and refuses a promo whose minimum is
     * above the current total.
     */
    class PromoClickListener implements View.OnClickListener {
        private int amount = 0;

        PromoClickListener(int amount) {
            this.amount = amount;
        }

        @Override
        public void onClick(View view) {
            AppCompatRadioButton radioButton = (AppCompatRadioButton) view.findViewById(R.id.radioButton);
            // The checked state is read before resetPromo, because resetPromo unchecks every row;
            // tapping the already checked row therefore leaves every row unchecked and promo
            // empty.
            boolean isChecked = radioButton.isChecked();

            resetPromo();

            // Example: with a total of 200 and a promo minimum of 500 the toast is shown and the
            // selection stays cleared.
            if (ActivityWalletAddCash.cash < amount) {
                Toast.makeText(activity, "This promocode is not applicable with your amount", Toast.LENGTH_SHORT).show();
                return;
            }
            isPromoApplied = true;
            if (!isChecked) {
                radioButton.setChecked(true);
                TextView tvDate = (TextView) view.findViewById(R.id.tvPromoName);
                // The name is read back from the row text; resetPromo has already restored a
                // previously marked row, so the text has no " Applied!" suffix here.
                promo = tvDate.getText().toString().trim();
                tvDate.setTextColor(Color.RED);
                tvDate.setText(promo + " Applied!");
                Log.d("Promo Listener", promo);

            }
        }
    }

    /**
     * Unchecks every checked promo row, restores its text colour and name, then clears the promo
     * state. The row name is rebuilt from promo before promo is cleared, which turns "CODE
     * Applied!" back into "CODE".
     */
    private void resetPromo() {

        if (hsMapPromoViews.size() <= 0) {
            return;
        }

        Set<Integer> keySet = hsMapPromoViews.keySet();
        for (int id : keySet) {

            View view = hsMapPromoViews.get(id);

            AppCompatRadioButton radioButton = (AppCompatRadioButton) view.findViewById(R.id.radioButton);

            if (!radioButton.isChecked()) {
                continue;
            }
            radioButton.setChecked(false);
            TextView tvPromoName = (TextView) view.findViewById(R.id.tvPromoName);
            tvPromoName.setTextColor(Color.BLACK);
            tvPromoName.setText(promo);
        }
        promo = "";
        appliedPromoCode = "";
        isPromoApplied = false;
        Log.d("Promo resetPromo", promo);
    }

    private boolean validateInputs() {
        // Any total below 1, including the 0 the screen starts with, stops submission with a
        // message.
        if (ActivityWalletAddCash.cash < 1) {
            CommanFunctions.showDialog("Enter amount to proceed.", activity, "Message", false);
            return false;
        }

        return true;
    }

    /**
     * Collects the customer details, udf fields, amount and merchant values from the current
     * AppEnvironment, stores them in fields and sends a GENERATE_HASH request.
     * sendPaymentRequestToPayuMaoney later reads those same fields, so it depends on this method
     * having run first.
     */
    private void generateHashFromServer() {
        final AppEnvironment appEnvironment = MyApplication.getInstance().getAppEnvironment();
        amount = 0;
        try {
            amount = Double.parseDouble(String.valueOf(ActivityWalletAddCash.cash));
        } catch (Exception e) {
            e.printStackTrace();
        }

        HashMap<String, String> hsParams = new HashMap<>();
        hsParams.put("action", action);
        if (isPromoApplied) {
            hsParams.put("promocode", promo);
        } else {
            hsParams.put("promocode", "");
        }

        if (action.equalsIgnoreCase("CASHCARD_RECHARGE_PAYMENT")) {
            hsParams.put("cardno", ActivityWalletAddCash.cardNo);
        } else {
            hsParams.put("cardno", "");
        }

        hsParams.put("action", action);
        hsParams.put("processMode", processMode);

        phone = CommanVar.mobileno;
        firstName = "rajshreeuser";
        email = "user@gmail.com";


        udf1 = "";
        udf2 = "";
        udf3 = "";
        udf4 = "";
        // udf5 is the only udf that carries data: the selected promo code, or "" when none.
        udf5 = promo;
        udf6 = "";
        udf7 = "";
        udf8 = "";
        udf9 = "";
        udf10 = "";


        HashMap<String, String> hsParamsHash = new HashMap<>();
        hsParamsHash.put("action", "GENERATE_HASH");
        hsParamsHash.put("processMode", processMode);
        hsParamsHash.put("payMode", paymentMode);
        hsParamsHash.put("udf1", udf1);
        hsParamsHash.put("udf2", udf2);
        hsParamsHash.put("udf3", udf3);
        hsParamsHash.put("udf4", udf4);
        hsParamsHash.put("udf5", udf5);
        hsParamsHash.put("udf6", udf6);
        hsParamsHash.put("udf7", udf7);
        hsParamsHash.put("udf8", udf8);
        hsParamsHash.put("udf9", udf9);
        hsParamsHash.put("udf10", udf10);
        hsParamsHash.put("phone", phone);
        hsParamsHash.put("email", email);
        hsParamsHash.put("productInfo", productName);
        hsParamsHash.put("firstName", firstName);
        // String.valueOf on a double always includes a decimal part, so a total of 500 is sent as
        // "500.0".
        hsParamsHash.put("amount", String.valueOf(amount));
        hsParamsHash.put("merchantId", appEnvironment.merchant_ID());
        hsParamsHash.put("key", appEnvironment.merchant_Key());
        hsParamsHash.put("surl", appEnvironment.surl());
        hsParamsHash.put("furl", appEnvironment.furl());

        getHashRequest(hsParamsHash);
    }

    /**
     * Sends the hash request to PaymentHandler.php through a JWT request handler and, on success,
     * hands the returned hash and transaction id to the payment flow. The progress dialog is
     * stored in the field so both callbacks can close it.
     */
    private void getHashRequest(final HashMap<String,String> hsParams) {
        final String url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/PaymentHandler.php";
        progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        new VolleyJwtRequestHandler(activity, hsParams, url, progressDialog) {
            @Override
            public void onResponse(String response) {
                if (CommanVar.debugFlag) {
                    System.out.println("JWT_REQUEST RESPONSE : " + response);
                }
                // Submit is re-enabled before any check, so every reply, good or bad, frees the
                // button.
                btnSubmit.setEnabled(true);
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                // When checkResponseError returns true it has already reported the problem, so
                // nothing more is done here.
                if (ErrorHandler.checkResponseError(response, activity, "JSON_ERROR")) {
                    return;
                }
                try {
                    // The reply body is a JWT; it is decoded and turned into JSON before the
                    // status is read.
                    String decoded_data = JWT.JWTDecode(response);//decoding jwt token
                    JSONObject jsonObject = JWT.toJSON(decoded_data);
                    String jsonData = jsonObject.toString();
                    if (jsonData == null || jsonData.isEmpty()) {
                        CommanFunctions.showDialog("Invalid response data from server.", activity, "Message", false);
                        return;
                    }
                    JSONObject json = new JSONObject(jsonData);
                    String paymentHash = "";
                    String txnId = "";

                    // The hash and transaction id are read only when status is SUCCESS; for any
                    // other status both stay "", so the checks below show a message instead of
                    // starting payment.
                    if (!json.isNull("status") && json.getString("status").equalsIgnoreCase("SUCCESS")) {
                        if (!json.isNull("paymentHash")) {
                            paymentHash = json.getString("paymentHash");
                        }
                        if (!json.isNull("txnId")) {
                            txnId = json.getString("txnId");
                        }
                    }
                    if (paymentHash.isEmpty() || paymentHash.equals("")) {
                        CommanFunctions.showDialog("Problem in processing your payment. Please try later.", activity, "Message", false);
                        return;
                    }
                    if (txnId.isEmpty() || txnId.equals("")) {
                        CommanFunctions.showDialog("Could not generate transaction for payment. Please try later.", activity, "Message", false);
                        return;
                    }

                    // Reached only when both the hash and the transaction id are non-empty.
                    sendPaymentRequestToPayuMaoney(paymentHash, txnId);

                } catch (JSONException e) {
                    Log.d("JWT_REQUEST", "JSONException : " + e.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", activity, "Message", false);
                } catch (NullPointerException e) {
                    Log.d("JWT_REQUEST", "NullPointerException : " + e.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", activity, "Message", false);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (CommanVar.debugFlag) {
                    System.out.println("JWT_REQUEST VOLLEY ERROR : " + volleyError.getMessage());
                }
                btnSubmit.setEnabled(true);
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                ErrorHandler.checkVolleyError(volleyError, activity);
            }
        };
    }

    /**
     * Builds the PayUmoney payment parameters from the fields filled by generateHashFromServer
     * plus the server transaction id, attaches the server hash and starts the SDK flow with the
     * payment theme. When the builder throws, the user gets a message and submit is re-enabled,
     * since no request is pending then.
     */
    private void sendPaymentRequestToPayuMaoney(String paymentHash, String txnid) {

        PayUmoneyConfig payUmoneyConfig = PayUmoneyConfig.getInstance();
        payUmoneyConfig.setDoneButtonText("Ok");
        payUmoneyConfig.setPayUmoneyActivityTitle("Payment");
        // Passing false to disableExitConfirmation leaves the SDK's exit confirmation on.
        payUmoneyConfig.disableExitConfirmation(false);

        final AppEnvironment appEnvironment = MyApplication.getInstance().getAppEnvironment();
        PayUmoneySdkInitializer.PaymentParam.Builder builder = new PayUmoneySdkInitializer.PaymentParam.Builder();

        builder.setAmount(amount)
                .setTxnId(txnid)
                .setPhone(phone)
                .setProductName(productName)
                .setFirstName(firstName)
                .setEmail(email)
                .setsUrl(appEnvironment.surl())
                .setfUrl(appEnvironment.furl())
                .setUdf1(udf1)
                .setUdf2(udf2)
                .setUdf3(udf3)
                .setUdf4(udf4)
                .setUdf5(udf5)
                .setUdf6(udf6)
                .setUdf7(udf7)
                .setUdf8(udf8)
                .setUdf9(udf9)
                .setUdf10(udf10)
                .setIsDebug(appEnvironment.debug())
                .setKey(appEnvironment.merchant_Key())
                .setMerchantId(appEnvironment.merchant_ID());
        try {
            mPaymentParams = builder.build();
        } catch (Exception e) {
            Log.d(TAG, "Exception : " + e.getMessage());
            CommanFunctions.showDialog("Some Problem Occured, Try Later.", activity, "Message", false);
            btnSubmit.setEnabled(true);
            return;
        }

        // The hash is set after build() and is the value the server computed for the same amount,
        // txnId and udf fields.
        mPaymentParams.setMerchantHash(paymentHash);
        Log.d(TAG, " Final Payment params : " + mPaymentParams.getParams().toString());

        PayUmoneyFlowManager.startPayUMoneyFlow(mPaymentParams, activity, R.style.AppTheme_payment, isOverrideResultScreen);
    }


    /**
     * Returns the lowercase hex digest of str under the named MessageDigest algorithm, using the
     * platform default charset. Each byte is masked with 0xFF so a negative byte such as -1
     * becomes "ff" instead of "ffffffff", and single digits are padded, so 0x0a becomes "0a". An
     * unknown algorithm name yields "".
     */
    public String hashCal(String type, String str) {
        byte[] hashSequence = str.getBytes();
        StringBuffer hexString = new StringBuffer();
        try {
            MessageDigest algorithm = MessageDigest.getInstance(type);
            algorithm.reset();
            algorithm.update(hashSequence);
            byte messageDigest[] = algorithm.digest();


            for (byte aMessageDigest : messageDigest) {
                String hex = Integer.toHexString(0xFF & aMessageDigest);
                if (hex.length() == 1) {
                    hexString.append("0");
                }
                hexString.append(hex);
            }

        } catch (NoSuchAlgorithmException nsae) {
        }


        return hexString.toString();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume resets the total, card number and promo, so returning to the screen starts
        // from zero.
        ActivityWalletAddCash.cash = 0;
        addCash(ActivityWalletAddCash.cash);
        ActivityWalletAddCash.cardNo = "";
        etCardNo.setText("");
        btnPromocode.setText("Have a promocode ?");
        promo = "";
    }

    /**
     * Requests the promo list and shows it in the selection dialog. CommanVar.commonParameters is
     * merged last, so any key it shares with action or payMode replaces the value put here.
     */
    private void getPromo(final String action, final HashMap<String, String> hsParams) {
        final String url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/PaymentHandler.php";
        hsParams.put("action", action);
        hsParams.put("payMode", paymentMode);
        hsParams.putAll(CommanVar.commonParameters);

        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        new VolleyJwtRequestHandler(activity, hsParams, url, progressDialog) {
            @Override
            public void onResponse(String response) {
                if (CommanVar.debugFlag) {
                    System.out.println("JWT_REQUEST RESPONSE : " + response);
                }
                // The progress dialog is closed before the error check, so it does not stay on
                // screen when the reply is rejected.
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                if (ErrorHandler.checkResponseError(response, activity, "JSON_ERROR")) {
                    return;
                }
                try {
                    String decoded_data = JWT.JWTDecode(response);//decoding jwt token
                    JSONObject jsonObject = JWT.toJSON(decoded_data);
                    String jsonData = jsonObject.toString();
                    System.out.println(jsonData);
                    // JSON errors thrown by the dialog builder land in the catch below and show
                    // "Unexpected response data.".
                    showPromoDialog(jsonData);
                } catch (JSONException e) {
                    Log.d("JWT_REQUEST", "JSONException : " + e.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", activity, "Message", false);
                } catch (NullPointerException e) {
                    Log.d("JWT_REQUEST", "NullPointerException : " + e.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", activity, "Message", false);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (CommanVar.debugFlag) {
                    System.out.println("JWT_REQUEST VOLLEY ERROR : " + volleyError.getMessage());
                }
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                ErrorHandler.checkVolleyError(volleyError, activity);
            }
        };
    }

    /**
     * Checks the selected promo for the current total. A server error or network failure clears
     * the selection and leaves the dialog open; otherwise the dialog is closed and the code is
     * marked applied once the reply decodes, without its fields being read.
     */
    private void checkPromo(final String action, final HashMap<String, String> hsParams, final Dialog alertDialog) {
        final String url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/PaymentHandler.php";
        hsParams.put("action", action);
        hsParams.put("payMode", paymentMode);
        // As in getPromo, the common parameters are merged last and replace any key they share
        // with the values above.
        hsParams.putAll(CommanVar.commonParameters);

        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        new VolleyJwtRequestHandler(activity, hsParams, url, progressDialog) {
            @Override
            public void onResponse(String response) {
                if (CommanVar.debugFlag) {
                    System.out.println("JWT_REQUEST RESPONSE : " + response);
                }
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                if (ErrorHandler.checkResponseError(response, activity, "JSON_ERROR")) {
                    // Clears the rejected selection while the dialog stays open, so another promo
                    // can be picked.
                    resetPromo();
                    return;
                }
                try {
                    if (alertDialog != null && alertDialog.isShowing()) {
                        // The dialog is closed before the reply is decoded, so a decode failure
                        // below still leaves it closed.
                        alertDialog.dismiss();
                    }

                    String decoded_data = JWT.JWTDecode(response);//decoding jwt token
                    JSONObject jsonObject = JWT.toJSON(decoded_data);
                    String jsonData = jsonObject.toString();
                    System.out.println(jsonData);

                    btnPromocode.setText("Promocode Applied!");
                    // Only this path sets appliedPromoCode, copying the code the user picked in
                    // the dialog.
                    appliedPromoCode = promo;
                } catch (JSONException e) {
                    Log.d("JWT_REQUEST", "JSONException : " + e.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", activity, "Message", false);
                } catch (NullPointerException e) {
                    Log.d("JWT_REQUEST", "NullPointerException : " + e.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", activity, "Message", false);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure clears the selection before the error is shown, so no
                // unchecked code stays selected.
                resetPromo();
                if (CommanVar.debugFlag) {
                    System.out.println("JWT_REQUEST VOLLEY ERROR : " + volleyError.getMessage());
                }
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                ErrorHandler.checkVolleyError(volleyError, activity);
            }
        };
    }


}
