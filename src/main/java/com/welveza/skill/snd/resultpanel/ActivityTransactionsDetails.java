/*
 * Fetches the user's transactions from the server and shows them in tabs: one "ALL" tab plus one
 * tab per game name in CommanVar.gameCodeNameMap. When online, onCreate posts a Volley request;
 * its response is parsed into "~"-separated row strings, which are collected into a full list and
 * sorted into per-game lists by game code. SectionsPagerAdapter maps each tab's game name back to
 * a code and hands the matching list to a Fgmt_TransactionDetails_All fragment. A progress dialog
 * covers the request, the request is tagged with the activity so onDestroy can cancel it, and
 * onResume/onPause attach and detach the connectivity listener.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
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
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.Connection.ConnectivityReceiver;
import com.welveza.skill.snd.Fragment.Fgmt_TransactionDetails_All;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTransactionsDetails extends AppCompatActivity implements  ConnectivityReceiver.ConnectivityReceiverListener {

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private TabLayout mtabLayout;
    /**
     * Tab titles: index 0 is "ALL" and the rest follow the iteration order of the gameCodeNameMap
     * values. getCount and getPageTitle read this list directly.
     */
    private ArrayList<String> gameNameList = new ArrayList<>();
    /**
     * Rows for every game whose code is a key in gameCodeNameMap; this list backs the ALL tab.
     */
    private ArrayList<String> transdetailslist = new ArrayList<String>();
    /**
     * The per-game row lists are filled by the gamecode checks in the response handler and chosen
     * in getItem by numeric game code.
     */
    private ArrayList<String> transdetailslist_online = new ArrayList<String>();
    private ArrayList<String> transdetailslist_mh = new ArrayList<String>();
    private ArrayList<String> transdetailslist_goa = new ArrayList<String>();
    private ArrayList<String> transdetailslist_super = new ArrayList<String>();
    private ArrayList<String> transdetailslist_fast = new ArrayList<String>();
    private ArrayList<String> transdetailslist_keno = new ArrayList<String>();
    private ArrayList<String> transdetailslist_magic = new ArrayList<String>();
    private ArrayList<String> transdetailslist_magicstar = new ArrayList<String>();
    private ArrayList<String> transdetailslist_bonanza = new ArrayList<String>();
    private ArrayList<String> transdetailslist_thunderball = new ArrayList<String>();
    private ArrayList<String> transdetailslist_bonusball = new ArrayList<String>();
    private ArrayList<String> transdetailslist_thunderfive = new ArrayList<String>();
    private ArrayList<String> transdetailslist_dreamfive = new ArrayList<String>();
    private ImageView img_back;
    private Activity activity;
    /**
     * Kept as a field so onDestroy can dismiss the dialog started by TransactionDetailsData.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactions_details);

        // When offline, noConnection shows a dialog and nothing else is set up: no request is
        // sent, no back listener is attached and no tab names are added.
        boolean offline = noConnection();
        if (!offline) {
            // The request is queued before the tab names are filled, but Volley delivers its
            // response on the main thread after onCreate returns, so gameNameList is complete by
            // the time the adapter reads it.
            TransactionDetailsData();
            img_back = (ImageView) findViewById(R.id.img_back);
            img_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });


            // The response and error handlers use activity for error checks and toasts.
            activity = this;
            gameNameList.add("ALL");
            gameNameList.addAll(CommanVar.gameCodeNameMap.values());

            if (CommanVar.debugFlag) {
                System.out.println("Initial game name list" + gameNameList);
            }
        }
    }

    /**
     * Posts deviceid, mobileno, appversioncode and appversionname to the user transactions
     * endpoint and fills the transaction lists from the reply. The reply is handled either as an
     * info message marked "#USER_INFO:" or as a JSON array of transaction objects.
     */
    public void TransactionDetailsData() {
        String requestURL = CommanVar.connectionIP + CommanVar.phpMainPath + "/Online/user_transactions_details.php";

        // The dialog is not cancelable, so it stays up until a response handler, an error handler
        // or onDestroy dismisses it.
        final ProgressDialog progDailog = new ProgressDialog(this);
        progressDialog = progDailog;
        progDailog.setCancelable(false);
        progDailog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                requestURL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The dialog is dismissed first on both the success and the error path.
                if (progDailog != null && progDailog.isShowing()) {
                    progDailog.dismiss();
                }
                if (CommanVar.debugFlag)
                    System.out.println(requestURL + "volley responce111:" + response);
                // The body is processed only when ErrorHandler.checkResponseError returns false
                // for it.
                if (!ErrorHandler.checkResponseError(response, activity, "JSON")) {
                    // The ALL list is emptied before this response refills it.
                    transdetailslist.clear();

                    if (response.contains("#USER_INFO")) {
                        // Everything after the "#USER_INFO:" marker is shown in tv_msg. For
                        // example, "#USER_INFO:No transactions" displays "No transactions".
                        String[] responsestring = response.split("#USER_INFO:");
                        TextView tv_msg = (TextView) findViewById(R.id.tv_msg);
                        tv_msg.setText(responsestring[1]);
                        tv_msg.setVisibility(View.VISIBLE);
                    } else {
                        try {
                            JSONArray jsonarray = new JSONArray(response);

                            for (int i = 0; i < jsonarray.length(); i++) {

                                JSONObject responseobj = jsonarray.getJSONObject(i);

                                // Each object becomes one row of the form
                                // drawdate~lotcode~lotname~drawtime (as
                                // AM/PM)~shortname~govtname~transno~barcode~retailercode~saleamt~pwd~status~brand~gamecodeN,
                                // where N is the raw gamecode, for example a row ending
                                // "~gamecode17". A missing key makes getString throw
                                // JSONException, which stops the loop and shows the parse error
                                // toast.
                                String transactionstatus = responseobj.getString("drawdate") + "~" + responseobj.getString("lotcode") + "~" + responseobj.getString("lotname") + "~" + DateTimeFormat.timeAmPm(responseobj.getString("drawtime")) + "~" + responseobj.getString("shortname") + "~" + responseobj.getString("govtname") + "~" +

                                        responseobj.getString("transno") + "~" + responseobj.getString("barcode") + "~" + responseobj.getString("retailercode") + "~" + responseobj.getString("saleamt") + "~" + responseobj.getString("pwd") + "~" +
                                        responseobj.getString("status") + "~" + responseobj.getString("brand")+
                                        "" + "~gamecode" + responseobj.getString("gamecode");
                                // A row reaches the ALL list only if its game code is a key in
                                // gameCodeNameMap; the per-game sorting below does not check the
                                // map.
                                if (CommanVar.gameCodeNameMap.keySet().contains(responseobj.getString("gamecode"))) {
                                    transdetailslist.add(transactionstatus);
                                }
                                // Matching is by substring, so order matters: "gamecode58" is
                                // tested before "gamecode5" because a row ending "gamecode58" also
                                // contains "gamecode5". A row goes into at most one per-game list,
                                // the one for the first branch that matches.
                                if (transactionstatus.contains("gamecode58")) {
                                    transdetailslist_online.add(transactionstatus);
                                } else if (transactionstatus.contains("gamecode16")) {
                                    transdetailslist_mh.add(transactionstatus);
                                } else if (transactionstatus.contains("gamecode17")) {
                                    transdetailslist_goa.add(transactionstatus);
                                } else if (transactionstatus.contains("gamecode5")) {
                                    transdetailslist_fast.add(transactionstatus);
                                } else if (transactionstatus.contains("gamecode6")) {
                                    transdetailslist_super.add(transactionstatus);
                                } else if (transactionstatus.contains("gamecode9")) {
                                    transdetailslist_keno.add(transactionstatus);
                                } else if (transactionstatus.contains("gamecode10")) {
                                    transdetailslist_magic.add(transactionstatus);
                                } else if (transactionstatus.contains("gamecode11")) {
                                    transdetailslist_bonanza.add(transactionstatus);
                                } else if (transactionstatus.contains("gamecode12")) {
                                    transdetailslist_thunderball.add(transactionstatus);
                                } else if (transactionstatus.contains("gamecode14")) {
                                    transdetailslist_magicstar.add(transactionstatus);
                                } else if (transactionstatus.contains("gamecode28")) {
                                    transdetailslist_bonusball.add(transactionstatus);
                                }else if (transactionstatus.contains("gamecode18")) {
                                    transdetailslist_thunderfive.add(transactionstatus);
                                }  else if (transactionstatus.contains("gamecode19")) {
                                    transdetailslist_dreamfive.add(transactionstatus);
                                }

                                // The adapter is rebuilt and reattached after each parsed row, so
                                // tabs appear only when the array has at least one element; an
                                // empty array leaves the pager without an adapter.
                                mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
                                // Set up the ViewPager with the sections adapter.
                                mViewPager = (ViewPager) findViewById(R.id.container);
                                mViewPager.setAdapter(mSectionsPagerAdapter);

                                mtabLayout = (TabLayout) findViewById(R.id.tabs);
                                mtabLayout.setupWithViewPager(mViewPager);
                            }
                        } catch (JSONException e) {
                            // Rows parsed before the failing element stay in the lists.
                            e.printStackTrace();
                            Toast.makeText(ActivityTransactionsDetails.this, getResources().getString(R.string.error_ParseError), Toast.LENGTH_LONG).show();
                        }
                        if (CommanVar.debugFlag)
                            System.out.println("Array list details=" + transdetailslist);
                    }

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (progDailog != null && progDailog.isShowing()) {
                    progDailog.dismiss();
                }
                // Each Volley error type maps to its own toast, and an error of any other type
                // shows nothing. NoConnectionError, which extends NetworkError in Volley, is
                // tested first, so it gets the timeout message rather than the network one.
                if (activity != null) {
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.error_networkTimeout), Toast.LENGTH_LONG).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.error_AuthFailureError), Toast.LENGTH_LONG).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.error_ServerError), Toast.LENGTH_LONG).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.error_NetworkError), Toast.LENGTH_LONG).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.error_ParseError), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("deviceid", CommanVar.deviceID);
                params.put("mobileno", CommanVar.mobileNumber);
                params.put("appversioncode", CommanVar.appVersionCode);
                params.put("appversionname", CommanVar.appVersionName);
                if (CommanVar.debugFlag)
                    System.out.println("volley param111:" + params);
                return params;
            }
        };
        // The tag lets onDestroy cancel this request through cancelAll(this).
        strReq.setTag(this);
        MyApplication.getInstance().getRequestQueue().add(strReq);
    }

    @Override
    protected void onDestroy() {
        // Cancelling first means Volley delivers no response or error callback to the destroyed
        // activity.
        MyApplication.getInstance().getRequestQueue().cancelAll(this);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onPause() {
        MyApplication.getInstance().setConnectivityListener(null);
        super.onPause();
    }

    /**
     * Returns true and shows a connectivity dialog when ConnectivityReceiver reports no
     * connection; otherwise it returns false with no other effect.
     */
    private boolean noConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (!isConnected) {
            String message = "You seem to be offline.\nCheck your Internet Settings.";
            String title="Network Connectivity";
            CommanFunctions.showDialog(message, activity, title, false);
            return true;
        }
        return false;
    }

    /**
     * Callback will be called when there is change
     * in network connectivity
     *
     * @param isConnected
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection is reported; regaining it does nothing and the data is not
        // reloaded.
        if (!isConnected) {
            showSnack();
            return;
        }
    }
    private void showSnack() {
        String message = "You seem to be offline.\nCheck your Internet Settings.";
        // The snackbar is anchored to the view with id recyclerView.
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.recyclerView), message,
                        Snackbar.LENGTH_LONG);

        // Changing message text color
        View sbView = snackbar.getView();
        // The support design library's own snackbar_text id is used to reach the message view and
        // turn its text white.
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        snackbar.show();
    }
    /**
     * A [FragmentPagerAdapter] that returns a fragment corresponding to one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Builds the fragment for a tab by turning the tab's name into a numeric game code and
         * passing the matching row list as the "transactionlist" argument. Position 0 keeps code 0
         * and gets the ALL list.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.

            Fragment transactionDetails = Fgmt_TransactionDetails_All.newInstance(position + 1);
            Bundle bundle = new Bundle();
            int gameCode = 0;
            // If the code string is not numeric, the NumberFormatException leaves gameCode at 0,
            // so that tab shows the ALL list.
            try {
                if (position != 0) {
                    gameCode = Integer.parseInt(CommanVar.gameNameCodeMap.get(gameNameList.get(position)).gameCode);
                }
            } catch (NumberFormatException e) {
            }
            // For example, a tab whose name maps to code "17" parses to 17 and receives
            // transdetailslist_goa. A code not listed in the switch sets no arguments on the
            // fragment.
            switch (gameCode) {
                case 0:
                    bundle.putSerializable("transactionlist", transdetailslist);
                    transactionDetails.setArguments(bundle);
                    break;
                case 58:
                    bundle.putSerializable("transactionlist", transdetailslist_online);
                    transactionDetails.setArguments(bundle);
                    break;
                case 16:
                    bundle.putSerializable("transactionlist", transdetailslist_mh);
                    transactionDetails.setArguments(bundle);
                    break;
                case 17:
                    bundle.putSerializable("transactionlist", transdetailslist_goa);
                    transactionDetails.setArguments(bundle);
                    break;
                case 5:
                    bundle.putSerializable("transactionlist", transdetailslist_fast);
                    transactionDetails.setArguments(bundle);
                    break;
                case 6:
                    bundle.putSerializable("transactionlist", transdetailslist_super);
                    transactionDetails.setArguments(bundle);
                    break;
                case 9:
                    bundle.putSerializable("transactionlist", transdetailslist_keno);
                    transactionDetails.setArguments(bundle);
                    break;
                case 10:
                    bundle.putSerializable("transactionlist", transdetailslist_magic);
                    transactionDetails.setArguments(bundle);
                    break;
                case 11:
                    bundle.putSerializable("transactionlist", transdetailslist_bonanza);
                    transactionDetails.setArguments(bundle);
                    break;
                case 12:
                    bundle.putSerializable("transactionlist", transdetailslist_thunderball);
                    transactionDetails.setArguments(bundle);
                    break;
                case 14:
                    bundle.putSerializable("transactionlist", transdetailslist_magicstar);
                    transactionDetails.setArguments(bundle);
                    break;
                case 28:
                    bundle.putSerializable("transactionlist", transdetailslist_bonusball);
                    transactionDetails.setArguments(bundle);
                    break;
                case 18:
                    bundle.putSerializable("transactionlist", transdetailslist_thunderfive);
                    transactionDetails.setArguments(bundle);
                    break;
                case 19:
                    bundle.putSerializable("transactionlist", transdetailslist_dreamfive);
                    transactionDetails.setArguments(bundle);
                    break;
            }
            return transactionDetails;
        }

        @Override
        public int getCount() {
            // There is one page per entry in gameNameList, that is, the ALL tab plus one per game
            // name. The count is read when the response handler attaches the adapter.
            return gameNameList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles are the names themselves, with "ALL" first.
            return gameNameList.get(position);
        }


    }

}
