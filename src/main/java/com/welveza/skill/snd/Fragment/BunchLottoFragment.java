/*
 * Screen for buying one bunch ticket: a spinner lists the bunches of the active game, the selected
 * bunch's games appear on a logo wheel and as a text list, and a quantity field drives the total
 * price. On buy, generateSaleUrl fills hmSaleUrl with the draws and session fields, applies the
 * balance and confirmation checks for operators, and buyRequest posts it to the game's sale
 * script. The buy button is disabled while a sale is pending and enabled again on each outcome.
 * selectedBunch, bunchGames and bunchGameLogos are shared state that selectBunch rebuilds and the
 * other methods read.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lukedeighton.wheelview.WheelView;
import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JNIClass;
import com.welveza.skill.snd.Common.JWT;
import com.welveza.skill.snd.resultpanel.MainActivity;
import com.welveza.skill.snd.resultpanel.R;
import com.welveza.skill.snd.util.BunchLottoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bunch lotto (activegame 101): one ticket buys a bunch, a fixed set of draws of several games.
 * The bunches and their games come from the game's BunchLottoModel, which DownLoadGamesData
 * filled from the server's bunchList and bunchGameList. The games of the selected bunch turn on a
 * wheel of game logos; tapping one shows its draw.
 *
 * bunchList rows are read as {bunchcode, bunchname, mrp}, bunchGameList rows as {bunchcode,
 * gamecode, gamename, lotcode, drawdate, drawtime}.
 */
public class BunchLottoFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "BUNCH_LOTTO";
    /**
     * Logos of the selected bunch's games, in the order of bunchGames. BunchGameWheelAdapter
     * reads it on every call.
     */
    List<Drawable> bunchGameLogos = new ArrayList<>();
    /**
     * Games of the selected bunch in the bunch-game array's order; index i matches bunchGameLogos
     * and wheel position i.
     */
    private List<JSONObject> bunchGames = new ArrayList<>();
    /**
     * bunchRows and bunchNames run in parallel: spinner position i names bunchRows[i].
     */
    private List<JSONObject> bunchRows = new ArrayList<>();
    private List<String> bunchNames = new ArrayList<>();
    /**
     * Null until a bunch is selected; calculateTotal and the buy path treat null as nothing to
     * sell.
     */
    private JSONObject selectedBunch;
    private Activity activity;
    private View mainView;
    private Spinner spinnerBunch;
    private WheelView wheelView;
    private TextView tvGameDetail, tvBunchGames, tvTotalMrp;
    private EditText etQty;
    private Button btnBuy, btnReset;
    private ProgressDialog dialog;
    /**
     * Sale fields, rebuilt by generateSaleUrl and read when the sale request builds its body.
     */
    private HashMap<String, String> hmSaleUrl = new HashMap<>();

    public BunchLottoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field because the Volley callbacks and dialogs need a context later.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_bunch_lotto, container, false);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        spinnerBunch = (Spinner) mainView.findViewById(R.id.spinner_bunch);
        wheelView = (WheelView) mainView.findViewById(R.id.wheelview_bunch);
        tvGameDetail = (TextView) mainView.findViewById(R.id.tv_bunch_game_detail);
        tvBunchGames = (TextView) mainView.findViewById(R.id.tv_bunch_games);
        tvTotalMrp = (TextView) mainView.findViewById(R.id.tv_bunch_total_mrp);
        etQty = (EditText) mainView.findViewById(R.id.et_bunch_qty);
        btnBuy = (Button) mainView.findViewById(R.id.btn_bunch_buy);
        btnReset = (Button) mainView.findViewById(R.id.btn_bunch_reset);
        btnBuy.setOnClickListener(this);
        btnReset.setOnClickListener(this);
        MainActivity.showUpdatedBal(activity);

        // Must run before the adapter is built, since the adapter is given the bunchNames list and
        // shows what it holds.
        readBunchData();

        ArrayAdapter<String> bunchAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item_view_red, bunchNames);
        bunchAdapter.setDropDownViewResource(R.layout.simple_list_item_single_ch_small);
        spinnerBunch.setAdapter(bunchAdapter);
        spinnerBunch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectBunch(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The wheel gets an adapter here and a new one in every selectBunch, so it reads the logo
        // list again after each change.
        wheelView.setAdapter(new BunchGameWheelAdapter(this));
        wheelView.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelView parent, int position) {
                showGameDetail(position);
            }
        });

        etQty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit recalculates the total, including the "1" written by selectBunch and
                // resetSelection.
                calculateTotal();
            }
        });

        // With no bunches the buy button stays disabled for this view and no selection is made.
        if (bunchRows.isEmpty()) {
            CommanFunctions.showDialog("No bunch is available now.", activity, getString(R.string.txt_msg), false);
            btnBuy.setEnabled(false);
            return;
        }
        // Selects the first bunch directly; a later spinner callback for the same position
        // rebuilds the same state, since selectBunch starts from cleared lists.
        selectBunch(0);
    }

    /**
     * Copies the bunches of the game's model into bunchRows and bunchNames. A row that is not a
     * JSON object is skipped.
     */
    private void readBunchData() {
        bunchRows.clear();
        bunchNames.clear();
        BunchLottoModel model = null;
        try {
            // A missing game entry throws NullPointerException on the field access; catching it
            // leaves model null, so the screen shows no bunches.
            model = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).bunchLottoModel;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (model == null) {
            return;
        }
        JSONArray bunchArray = model.getBunchArray();
        for (int i = 0; i < bunchArray.length(); i++) {
            JSONObject bunch = bunchArray.optJSONObject(i);
            if (bunch == null) {
                continue;
            }
            bunchRows.add(bunch);
            // Label example: bunchname "Gold" (or the bunchcode when there is no name) with mrp
            // "25" gives "Gold (" plus the currency string plus " 25.00)"; Locale.ENGLISH keeps a
            // dot as the decimal sign.
            bunchNames.add(bunch.optString("bunchname", bunch.optString("bunchcode")) + " ("
                    + getString(R.string.Rs) + " " + String.format(Locale.ENGLISH, "%.2f", getMrp(bunch)) + ")");
        }
    }

    /**
     * Makes the bunch at position the selected one: its games fill the wheel and the list, and
     * the quantity goes back to 1.
     */
    private void selectBunch(int position) {
        // Ignores a spinner position outside the loaded rows.
        if (position < 0 || position >= bunchRows.size()) {
            return;
        }
        selectedBunch = bunchRows.get(position);
        String bunchCode = selectedBunch.optString("bunchcode");
        bunchGames.clear();
        bunchGameLogos.clear();
        StringBuilder games = new StringBuilder();
        // Every bunch-game row whose bunchcode equals the selected one is taken, in array order;
        // for bunchcode "B1" only rows with bunchcode "B1" fill the lists.
        JSONArray gameArray = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).bunchLottoModel.getBunchGameArray();
        for (int i = 0; i < gameArray.length(); i++) {
            JSONObject game = gameArray.optJSONObject(i);
            if (game == null || !game.optString("bunchcode").equals(bunchCode)) {
                continue;
            }
            bunchGames.add(game);
            // A game with no logo of its own shows the no-preview image.
            int drawableId = CommanFunctions.getDrawableIdForGame(game.optInt("gamecode"));
            if (drawableId == 0) {
                drawableId = R.drawable.img_nopreview;
            }
            bunchGameLogos.add(ContextCompat.getDrawable(activity, drawableId));
            // A newline goes only between entries, so the list has no trailing line break.
            if (games.length() > 0) {
                games.append("\n");
            }
            games.append(getGameText(game));
        }
        tvBunchGames.setText(games.toString());
        // A new adapter instance makes the wheel load the rebuilt logo list.
        wheelView.setAdapter(new BunchGameWheelAdapter(this));
        // Shows the first game; for a bunch with no games showGameDetail clears the text.
        showGameDetail(0);
        // Writing "1" fires the TextWatcher, which already recalculates; the call below repeats
        // it.
        etQty.setText("1");
        calculateTotal();
    }

    private String getGameText(JSONObject game) {
        String name = CommanFunctions.getGameNameFromResources(activity, game.optInt("gamecode"), game.optString("gamename"));
        // Resource name for the game code (the server's gamename is passed too), two spaces, then
        // draw date and draw time as the server sent them.
        return name + "  " + game.optString("drawdate") + " " + game.optString("drawtime");
    }

    private void showGameDetail(int position) {
        if (position < 0 || position >= bunchGames.size()) {
            tvGameDetail.setText("");
            return;
        }
        tvGameDetail.setText(getGameText(bunchGames.get(position)));
    }

    private double getMrp(JSONObject bunch) {
        try {
            // A missing mrp reads as "0", and a non-numeric one also gives 0, so such a bunch adds
            // nothing to the total.
            return Double.parseDouble(bunch.optString("mrp", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private int getQty() {
        try {
            // Empty or non-numeric input gives 0, which the buy path rejects as no quantity.
            return Integer.parseInt(etQty.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void calculateTotal() {
        // Example: quantity 3 and mrp "25.5" give 76.5, shown as "76.50"; this text is later sent
        // as transAmt and parsed back for the balance checks.
        double total = selectedBunch == null ? 0 : getQty() * getMrp(selectedBunch);
        tvTotalMrp.setText(String.format(Locale.ENGLISH, "%.2f", total));
    }

    private void resetSelection() {
        // The selected bunch stays; only the quantity goes back to 1.
        etQty.setText("1");
        calculateTotal();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_bunch_reset:
                resetSelection();
                break;
            case R.id.btn_bunch_buy:
                // Disabled to block repeat taps; every path that sends nothing enables it again.
                btnBuy.setEnabled(false);
                if (selectedBunch == null) {
                    // No bunch selected: nothing is sent and the button is usable again.
                    btnBuy.setEnabled(true);
                    return;
                }
                if (getQty() <= 0) {
                    CommanFunctions.showDialog(getString(R.string.error_msg_pleaseEnterQty), activity, getString(R.string.txt_notification), false);
                    etQty.requestFocus();
                    btnBuy.setEnabled(true);
                    return;
                }
                generateSaleUrl();
                break;
        }
    }

    private void generateSaleUrl() {
        hmSaleUrl.clear();
        JSONArray drawList = new JSONArray();
        // One draw object per game of the bunch, carrying only the four fields the sale needs.
        for (JSONObject game : bunchGames) {
            JSONObject draw = new JSONObject();
            try {
                draw.put("gamecode", game.optString("gamecode"));
                draw.put("lotcode", game.optString("lotcode"));
                draw.put("drawdate", game.optString("drawdate"));
                draw.put("drawtime", game.optString("drawtime"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            drawList.put(draw);
        }
        hmSaleUrl.put("bunchcode", selectedBunch.optString("bunchcode"));
        hmSaleUrl.put("drawList", drawList.toString());
        // qty and totalqty carry the same quantity.
        hmSaleUrl.put("qty", String.valueOf(getQty()));
        hmSaleUrl.put("totalqty", String.valueOf(getQty()));
        // The displayed total text, with two decimals.
        hmSaleUrl.put("transAmt", tvTotalMrp.getText().toString());
        hmSaleUrl.put("mrp", String.valueOf(getMrp(selectedBunch)));
        hmSaleUrl.put("param1", CommanVar.retailercode);
        hmSaleUrl.put("param2", CommanVar.customercode);
        hmSaleUrl.put("mobileno", CommanVar.mobileNumber);
        hmSaleUrl.put("agentcode", CommanVar.retailercode);
        hmSaleUrl.put("brand", CommanVar.brandcode);
        hmSaleUrl.put("brandstate", CommanVar.brandState);
        hmSaleUrl.put("param7", CommanVar.sessionid);
        hmSaleUrl.put("param8", CommanVar.loginName);
        hmSaleUrl.put("phpnetwork", CommanVar.connection_type);
        hmSaleUrl.put("appversioncode", CommanVar.appVersionCode);
        hmSaleUrl.put("appversionname", CommanVar.appVersionName);
        hmSaleUrl.put("devicedate", DateTimeFormat.getDeviceDate());
        hmSaleUrl.put("devicetime", DateTimeFormat.getDeviceTime());
        hmSaleUrl.put("userType", CommanVar.loginType);
        hmSaleUrl.put("param51", JNIClass.runJni(CommanVar.retailercode + CommanVar.customercode));

        // The total is read back from the text view, so the checks use exactly the shown amount;
        // unreadable text leaves 0. The confirmation check casts it to int first: with a threshold
        // of 100, a total of 99.99 counts as 99 and needs no confirmation, while 100.00 asks.
        double totalAmt = 0.0;
        try {
            totalAmt = Double.parseDouble(tvTotalMrp.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // As on the other game pages, both checks apply only to operators.
        if (totalAmt > CommanFunctions.getAvalBal() && CommanVar.isoperator) {
            // Balance is checked before the threshold, so an operator short of funds is never
            // asked to confirm.
            CommanFunctions.showDialog(getResources().getString(R.string.txt_insufficient_bal), activity, getResources().getString(R.string.txt_msg), false);
            btnBuy.setEnabled(true);
            return;
        } else if ((int) totalAmt >= CommanVar.ticketPurchaseConfirmationAmt && CommanVar.isoperator) {
            // The button stays disabled until YES sends the sale or NO or the back key enables it
            // again.
            String message = getResources().getString(R.string.txt_ticketpurchase_confirmation, String.valueOf(CommanVar.ticketPurchaseConfirmationAmt), String.valueOf(CommanVar.ticketPurchaseConfirmationAmt));
            showConfirmMsg(message);
            return;
        }
        // Non-operators, and operators under both limits, go straight to the sale.
        buyRequest();
    }

    private void showConfirmMsg(String message) {
        final Dialog confirmDialog = new Dialog(activity);
        // Touching outside does not close the dialog; only the back key cancels it, enabling the
        // button through the listener below. dismiss() does not fire onCancel, so the NO button
        // enables it itself.
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                btnBuy.setEnabled(true);
            }
        });
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.setContentView(R.layout.fragment_dialog);
        ((TextView) confirmDialog.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.txt_Purchase_Confirmation));
        ((TextView) confirmDialog.findViewById(R.id.tv_content)).setText(message);

        Button ok = (Button) confirmDialog.findViewById(R.id.btn_ok);
        ok.setText(getResources().getString(R.string.txt_YES));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
                // The button stays disabled here; buyRequest's callbacks enable it once the sale
                // ends.
                buyRequest();
            }
        });

        Button cancel = (Button) confirmDialog.findViewById(R.id.btn_cancel);
        cancel.setText(getResources().getString(R.string.txt_NO));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
                btnBuy.setEnabled(true);
            }
        });
        confirmDialog.show();
    }

    private void buyRequest() {
        // When the location check fails nothing is sent.
        if (!CommanFunctions.checkUserLocation(activity)) {
            btnBuy.setEnabled(true);
            return;
        }
        // The sale script sits in the active game's script folder on the connected server.
        String saleUrl = CommanVar.connectionIP + CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).phpGamepath + "/cpos_ticketsale.php";
        if (CommanVar.debugFlag) {
            System.out.println(TAG + ": Url " + saleUrl);
        }

        // The progress dialog is closed in both the success and the error callback.
        dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        StringRequest myReq = new StringRequest(Request.Method.POST, saleUrl, new Response.Listener<String>() {
            public void onResponse(String response) {
                // Enabled before any parsing, so even a rejected or unreadable reply leaves the
                // button usable.
                btnBuy.setEnabled(true);
                if (CommanVar.debugFlag) {
                    System.out.println(TAG + ": Response " + response);
                }
                CommanFunctions.closeProgressDialog(dialog, activity);

                // A true result ends handling of this reply here.
                if (ErrorHandler.checkResponseError(response, activity, "")) {
                    return;
                }
                try {
                    String jwtDecodeResponse = JWT.JWTDecode(response);
                    String JSONData = JWT.toJSON(jwtDecodeResponse).toString();
                    if (JSONData == null || JSONData.isEmpty()) {
                        CommanFunctions.showDialog("Invalid response data from server.", activity, "Message", false);
                        return;
                    }
                    JSONObject outputJsonObj = new JSONObject(JSONData);
                    // Any status other than SUCCESS (case ignored) shows the server's message, or
                    // a default text when none is sent.
                    if (!outputJsonObj.getString("status").equalsIgnoreCase("SUCCESS")) {
                        CommanFunctions.showDialog(outputJsonObj.optString("message", "Ticket not sold."), activity, "Message", false);
                        return;
                    }
                    // Operators get balance, credit limit and print data back; other users get
                    // the transaction number and quantity.
                    if (CommanVar.isoperator) {
                        CommanVar.crlimit = Float.parseFloat(outputJsonObj.getString("creditlimit"));
                        CommanVar.currentbal = Float.parseFloat(outputJsonObj.getString("currentbal"));
                        MainActivity.showUpdatedBal(activity);
                        // Only the part before the first hyphen is saved: a tableTransno of
                        // "1234-5" stores "1234".
                        CommanFunctions.saveGamePrefAll(activity, CommanVar.gamePreferenceName, "user_trno", outputJsonObj.getString("tableTransno").split("-")[0]);
                        CommanFunctions.saveGamePrefAll(activity, CommanVar.gamePreferenceName, "user_tramt", outputJsonObj.getString("TotalMrp"));
                        CommanFunctions.showTicketViewDialog(activity, outputJsonObj.getString("tableTransno"), outputJsonObj.getString("TotalMrp"), outputJsonObj.getString("printData"), CommanVar.isoperator);
                        resetSelection();
                        ((MainActivity) activity).getGamePref();
                    } else {
                        CommanFunctions.showTicketViewDialog(activity, outputJsonObj.getString("transNo"), outputJsonObj.getString("qty"), "", false);
                        resetSelection();
                    }
                } catch (JSONException e) {
                    // Malformed or missing fields are only printed; the user sees no message, and
                    // the button is already enabled.
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                btnBuy.setEnabled(true);
                // Dismissed here directly, not through closeProgressDialog.
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                ErrorHandler.checkVolleyError(error, activity);
            }
        }) {
            // All fields travel JWT-encoded inside the single paramList field.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> hmData = new HashMap<String, String>();
                // The copy is made when Volley asks for the body, so it holds what hmSaleUrl
                // contains at send time.
                hmData.put("paramList", JWT.JWTEncode(new HashMap<String, String>(hmSaleUrl)));
                if (CommanVar.debugFlag) {
                    System.out.println(TAG + ": parameters " + hmSaleUrl);
                }
                return hmData;
            }
        };

        // No retries, so a timed-out sale is never posted twice.
        myReq.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().getRequestQueue().add(myReq);
    }
}
