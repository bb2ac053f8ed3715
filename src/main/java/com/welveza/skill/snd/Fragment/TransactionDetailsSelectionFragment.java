/*
 * Lets the user pick one of the retailer's games and loads that game's transaction list from the
 * server. onCreateView inflates the layout and keeps it in view. onActivityCreated then reads the
 * widgets from that view, fills the spinner from CommanVar.retGamecodes and
 * CommanVar.masterGameHashMap, and wires the submit button. Submit turns the chosen name back into
 * a game code and calls getTransactionData, which POSTs to the game's getTransDetail.php through
 * Volley. The JSON reply fills the static list Fgmt_TransDetail_recycleView.CustomListViewArr and
 * sets CommanVar.activegame; then it either starts ActivityTransactionDetails or shows a "no
 * transaction" dialog.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JNIClass;
import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.resultpanel.ActivityTransactionDetails;
import com.welveza.skill.snd.resultpanel.R;
import com.welveza.skill.snd.util.TransListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionDetailsSelectionFragment extends Fragment {

    private ArrayAdapter<String> gameAdapter;
    private Spinner spn_game_spinner;

    public CharSequence mTitle = "";
    private View view = null;
    private Button btn_submit;
    private Activity activity;

    /**
     * Maps each displayed game name back to its game code. Two games with the same name keep only
     * the code put last.
     */
    private HashMap<String, String> gameNameCodeMap = new HashMap<>();

    public TransactionDetailsSelectionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated root is kept because getControlRef looks up the spinner and button from it,
        // so it must be set before onActivityCreated runs.
        view = inflater.inflate(R.layout.fragment_transaction_details_selection, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // This must run before the adapter and click listener are attached below, since those
        // fields stay null until then.
        getControlRef();
        // set games spinner

        List<String> gameList = new ArrayList<>();
        // retGamecodes has int keys while masterGameHashMap is keyed by their String form. The
        // spinner order follows this key set's iteration order.
        for (int retGamecode : CommanVar.retGamecodes.keySet()) {

            gameList.add(CommanVar.masterGameHashMap.get(String.valueOf(retGamecode)).gameName);
            gameNameCodeMap.put(CommanVar.masterGameHashMap.
                            get(String.valueOf(retGamecode)).gameName,
                    CommanVar.masterGameHashMap.get(String.valueOf(retGamecode)).gameCode);
        }
        // Only the closed spinner view is restyled here with blue 16sp text and a down arrow;
        // drop-down rows use the resource set on the next statement.
        gameAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_view_plain, gameList) {
            @Override
            @NonNull
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v;
                tv.setTextColor(ContextCompat.getColor(activity, R.color.color_rich_electric_blue));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_arrow_black, 0);
                return v;
            }
        };

        gameAdapter.setDropDownViewResource(R.layout.simple_list_item_single_ch_small);
        spn_game_spinner.setAdapter(gameAdapter);



        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String gameNameSelected = (String) spn_game_spinner.getSelectedItem();
                String gameCodeActual = gameNameCodeMap.get(gameNameSelected);
                // This is null when the spinner has no items, since getSelectedItem returns null,
                // or when the name is not in gameNameCodeMap; no request is sent then.
                if (gameCodeActual == null) {
                    return;
                }
                getTransactionData(gameCodeActual);
            }
        });
    }

    private void getControlRef() {

        spn_game_spinner = (Spinner) view.findViewById(R.id.spinner_game);
        btn_submit = (Button) view.findViewById(R.id.btnSubmit);
    }

    private void getTransactionData(final String gameCode) {

        // The endpoint is the shared connection base plus the chosen game's phpGamepath. For
        // example, a base "B" and a path "/g" give "B/g/getTransDetail.php".
        String url = CommanVar.connectionIP + CommanVar.masterGameHashMap.get(gameCode).phpGamepath + "/getTransDetail.php";
        Log.d("Transaction Details", "Url : " + url);

        // Both the success and the error listener close this dialog, so it never stays open after
        // the request ends.
        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);

        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Transaction Details", "Response :" + response);

                CommanFunctions.closeProgressDialog(progressDialog, activity);

                // A true result means the reply was an error that checkResponseError has already
                // handled, so parsing is skipped.
                if (ErrorHandler.checkResponseError(response, activity, "")) {
                    return;
                }

                try {

                    // The shared static list is emptied first so rows from a previously chosen
                    // game do not remain. A later parse failure can leave it only partly filled.
                    Fgmt_TransDetail_recycleView.CustomListViewArr.clear();
                    JSONArray jsonArray = new JSONArray(response);
                    int transLen = jsonArray.length();
                    for (int k = 0; k < transLen; k++) {
                        TransListModel transListModel = new TransListModel();
                        JSONObject jsonObject = jsonArray.getJSONObject(k);
                        // The optString/optInt defaults let a missing field become "" or "0"
                        // instead of aborting the loop. An element that is not an object still
                        // throws in getJSONObject and ends in the catch.
                        transListModel.setDrawTime(jsonObject.optString("drawtime", ""));
                        transListModel.setTransNo(jsonObject.optString("transno", ""));
                        transListModel.setTransMrp(jsonObject.optString("mrpamt", "0"));
                        transListModel.setTransStatus(jsonObject.optString("status", ""));
                        transListModel.setWinningAmt(jsonObject.optString("winning_amt", "0"));
                        transListModel.setIsDrawtimeOver(jsonObject.optInt("is_drawtime_over", 0));
                        transListModel.setPurchaseDate(jsonObject.optString("dateofsale", ""));
                        transListModel.setDrawDate(jsonObject.optString("drawdate", ""));
                        Log.d("WinningAmt", " Data From Backend" + transListModel.getWinningAmt());
                        Fgmt_TransDetail_recycleView.CustomListViewArr.add(transListModel);
                    }

                    // activegame changes only after the whole array has parsed. A non-numeric code
                    // throws here after the list has already been filled.
                    CommanVar.activegame = Integer.parseInt(gameCode);

                    if (Fgmt_TransDetail_recycleView.CustomListViewArr.size() > 0) {
                        if (CommanVar.activegame == 58) {
                            mTitle = getResources().getString(R.string.menu_optionNumber);

                        } else if (CommanVar.activegame == 17) {
                            mTitle = getResources().getString(R.string.txt_goa_title);

                        } else if (CommanVar.activegame == 16) {
                            mTitle = getResources().getString(R.string.txt_maharashtra);

                        } else if (CommanVar.activegame == 9) {

                            mTitle = getResources().getString(R.string.txt_keno);

                        }  else if (CommanVar.activegame == 6) {

                            mTitle = getResources().getString(R.string.txt_btn_super_lotto);
                        }  else if (CommanVar.activegame == 5) {

                            mTitle = getResources().getString(R.string.txt_fast_lotto);
                        }
                        else if (CommanVar.activegame == 28) {

                            mTitle = getResources().getString(R.string.txt_bonus_ball);


                        } else if (CommanVar.activegame == 18) {

                            mTitle = getResources().getString(R.string.txt_thunder_five);


                        } else {
                            // Game codes without a dedicated string fall back to the name stored
                            // in retGamecodes under the active code.
                            mTitle = CommanVar.retGamecodes.get(CommanVar.activegame);

                        }

                        mTitle = getResources().getString(R.string.txt_transaction_details);

                        Intent i = new Intent(activity, ActivityTransactionDetails.class);
                        startActivity(i);


                    } else {
                        // An empty array shows the dialog, titled with the game's name from
                        // retGamecodes, instead of opening the details screen.
                        String gameName = CommanVar.retGamecodes.get(CommanVar.activegame);
                        CommanFunctions.showDialog("No transaction made till now", activity, gameName, false);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                CommanFunctions.closeProgressDialog(progressDialog, activity);
                // Network-level failures such as a timeout or an HTTP error go to
                // ErrorHandler.checkVolleyError after the dialog is closed.
                ErrorHandler.checkVolleyError(error, activity);

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // The common parameters are copied into a new map, so the per-request entries
                // added below do not change CommanVar.commonParameters.
                HashMap<String, String> params = new HashMap<>(CommanVar.commonParameters);


                // A native routine derives the key from the retailer code concatenated with the
                // customer code. It is sent as param51 next to both codes.
                String key = JNIClass.runJni(CommanVar.retailercode + CommanVar.customercode);

                // "date" and "date2" both carry the same device date from
                // DateTimeFormat.getDeviceDateYY.
                params.put("date", DateTimeFormat.getDeviceDateYY());
                params.put("date2", DateTimeFormat.getDeviceDateYY());
                params.put("game", gameCode);
                params.put("param1", CommanVar.retailercode);
                params.put("param2", CommanVar.customercode);
                params.put("param51", key);
                params.put("userType", "ONLINE_WALLET");

                if (CommanVar.debugFlag)
                    System.out.println("Transaction Details parameters :" + params);

                return params;
            }


        };

        // Sending is asynchronous. Volley delivers onResponse or onErrorResponse on the main
        // thread, so the UI calls inside them are allowed.
        MyApplication.getInstance().addToRequestQueue(postRequest);
    }
}
