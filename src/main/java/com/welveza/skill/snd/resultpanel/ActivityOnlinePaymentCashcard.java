/*
 * Shows branch bank account cards for cash card payment. On creation it posts a BRANCH_LIST
 * request and fills a sorted branch spinner from the reply; each spinner selection then posts a
 * BRANCH_DATA request with that branch's code. Both requests go through getData, which builds one
 * POST from the shared common parameters, sends it on a single Volley queue, and branches on the
 * action when the reply arrives. Branch replies fill retailerDetails, a list the nested
 * BankDetails adapter holds by reference and draws as cards. Tapping a card opens
 * ActivityOnlinePaymentCashcardForm with that card's record.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.util.RetailerAccountDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOnlinePaymentCashcard extends AppCompatActivity {

    /*
     *  ============Declare class variable================
     */
    private Activity activity;
    private ImageView img_backbtn;
    /**
     * Maps each branch name shown in the spinner to the code sent as branchCode. It is never
     * cleared, so entries from later BRANCH_LIST replies add to it, and a repeated name keeps the
     * last code put.
     */
    private HashMap<String, String> branchNameCodemap = new HashMap<>();
    private ArrayAdapter dataAdapter;
    private Spinner spn_slct_branch;
    private RecyclerView mRecycleview;
    private BankDetails bankDetailsAdapter;
    private LinearLayoutManager mlinearLayoutManager;
    /**
     * The same list object is handed to each BankDetails adapter, so clearing or filling it here
     * changes what the adapter shows.
     */
    private ArrayList<RetailerAccountDetails> retailerDetails = new ArrayList<>();
    /**
     * Created on the first getData call and stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    /*
     *  ============Override method================
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_payment_cashcard);

        activity = this;

        initViews();

        // Only the branch list is requested here; branch data waits for a spinner selection, which
        // arrives once the list reply sets the spinner's adapter.
        getData("BRANCH_LIST", "");

        img_backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        /*
         * ++++++++++Branch spinner item selected listener++++++++++++++++++
         */
        spn_slct_branch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The selected text is a key of branchNameCodemap, because the spinner's items are
                // built from that map's keys.
                String areaName = spn_slct_branch.getSelectedItem().toString();
                getData("BRANCH_DATA", branchNameCodemap.get(areaName));
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatch threads so no queued request is sent after the
        // screen closes; the null check covers a destroy before any request was made.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /*
     *  ============Method================
     */

    private void initViews() {
        img_backbtn = (ImageView) findViewById(R.id.img_backbtn);
        spn_slct_branch = (Spinner) findViewById(R.id.spn_slct_branch);
        mRecycleview = (RecyclerView) findViewById(R.id.layout_bank_details);
        mlinearLayoutManager = new LinearLayoutManager(activity);
        mRecycleview.setLayoutManager(mlinearLayoutManager);
    }

    /*
     *  Getting cashcard data from server
     */
    private void getData(final String action, final String branchcode) {
        String url = CommanVar.connectionIP + CommanVar.phpMainPath + "/CashCardOnlineCode.php";
        if (CommanVar.debugFlag) {
            System.out.println("CashCard request: " + url);
        }

        // The dialog is dismissed in both the success and error listeners, and only if it is still
        // showing.
        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(ActivityOnlinePaymentCashcard.this, R.layout.custom_dialog);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (CommanVar.debugFlag) {
                            System.out.println("volley questoinresponce:" + response);
                        }
                        // When the shared handler reports an error in the reply, parsing stops and
                        // the current list and spinner stay as they were.
                        if (ErrorHandler.checkResponseError(response, activity, "JSON")) {
                            return;
                        }

                        try {

                            // The action captured by this request decides how the reply is read:
                            // BRANCH_LIST fills the spinner, BRANCH_DATA fills the card list. Any
                            // other action is ignored.
                            if (action.equalsIgnoreCase("BRANCH_LIST")) {
                                JSONObject jsonObjOutResponse = new JSONObject(response);
                                if (jsonObjOutResponse.getString("status").equalsIgnoreCase("SUCCESS")) {
                                    JSONArray resultArr = jsonObjOutResponse.getJSONArray("branchlist");
                                    // The bound i <= length - 1 visits the same indices as i <
                                    // length; for an empty array the loop body never runs.
                                    for (int i = 0; i <= resultArr.length() - 1; i++) {
                                        JSONObject jobj = ((JSONObject) resultArr.get(i));
                                        branchNameCodemap.put(jobj.getString("name"), jobj.getString("code"));
                                    }
                                } else {
                                    Toast.makeText(activity, jsonObjOutResponse.getString("message"), Toast.LENGTH_LONG).show();
                                }

                                // The spinner is rebuilt from the whole map even after a failed
                                // status, so branches from earlier replies stay selectable.
                                ArrayList<String> branchname = new ArrayList<String>();
                                if (branchNameCodemap != null) {
                                    for (Map.Entry<String, String> entry : branchNameCodemap.entrySet()) {
                                        branchname.add(entry.getKey());
                                    }
                                }

                                // HashMap iteration order is unspecified, so the names are sorted
                                // to give a stable alphabetical list, e.g. North, East, West
                                // become East, North, West.
                                Collections.sort(branchname);

                                dataAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_area_view, branchname) {
                                    // Affects default (closed) state of the spinner
                                    @Override
                                    @NonNull
                                    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                                        // Only the closed spinner is styled here: white 16sp text
                                        // with a down arrow drawn at its right. Drop-down rows use
                                        // the layout set below.
                                        View view = super.getView(position, convertView, parent);
                                        TextView tv = (TextView) view;
                                        tv.setTextColor(ContextCompat.getColor(activity, R.color.colorWhite));
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                                        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_downarrow, 0);
                                        return view;
                                    }
                                };
                                dataAdapter.setDropDownViewResource(R.layout.simple_list_item_single_ch_small);
                                spn_slct_branch.setAdapter(dataAdapter);

                            } else if (action.equalsIgnoreCase("BRANCH_DATA")) {
                                // Cleared before parsing so a failed status or an empty array
                                // leaves an empty list, not the previous branch's cards.
                                retailerDetails.clear();
                                JSONObject jsonObjOutResponse = new JSONObject(response);
                                if (jsonObjOutResponse.getString("status").equalsIgnoreCase("SUCCESS")) {
                                    JSONArray resultArr = jsonObjOutResponse.getJSONArray("branchData");
                                    // An empty branchData array shows a short toast, and the empty
                                    // list is still attached below, which clears the cards on
                                    // screen.
                                    if (resultArr != null && resultArr.length() > 0) {
                                        for (int i = 0; i <= resultArr.length() - 1; i++) {
                                            JSONObject jobj = ((JSONObject) resultArr.get(i));
                                            RetailerAccountDetails retailer_details = new RetailerAccountDetails(jobj.getString("agentname"), jobj.getString("agentcode"),
                                                    jobj.getString("brand"), jobj.getString("location"), jobj.getString("account_no"), jobj.getString("bank"),
                                                    jobj.getString("ifsc_code"), jobj.getBoolean("showLogo"), jobj.getString("branchcode"));

                                            retailerDetails.add(retailer_details);
                                        }
                                    } else {
                                        Toast.makeText(activity, "No data available for selected branch", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(activity, jsonObjOutResponse.getString("message"), Toast.LENGTH_LONG).show();
                                }
                                // A new adapter is attached on every BRANCH_DATA reply, including
                                // failures, so the RecyclerView always reflects the current
                                // contents of retailerDetails.
                                bankDetailsAdapter = new BankDetails(activity, retailerDetails, mRecycleview);
                                mRecycleview.setAdapter(bankDetailsAdapter);

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A JSON error can hit after the list was cleared or partly filled;
                            // notifying the existing adapter makes the cards match what the list
                            // now holds.
                            if (action.equalsIgnoreCase("BRANCH_DATA") && bankDetailsAdapter != null) {
                                bankDetailsAdapter.notifyDataSetChanged();
                            }
                            Toast.makeText(activity, "Unable to read server response", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                System.out.println("Volley error: 1 " + error);
                ErrorHandler.checkVolleyError(error, activity);

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The shared common parameters are copied into a new map, so adding action, brand
                // and branchCode never changes the shared map.
                Map<String, String> params = new HashMap<String, String>(CommanVar.commonParameters);
                params.put("action", action);
                // The brand value is fixed for every request from this screen.
                params.put("brand", "T3");
                // branchCode is sent only for BRANCH_DATA; for BRANCH_LIST the empty branchcode
                // argument is not posted.
                if (action.equalsIgnoreCase("BRANCH_DATA"))
                    params.put("branchCode", branchcode);
                if (CommanVar.debugFlag)
                    System.out.println("Volley post Variables:" + params);
                return params;
            }
        };
        // One queue is created on first use and reused for later calls.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(activity);
        }
        // A 20000 ms timeout with zero retries means each request is tried once; a slow or failed
        // reply goes straight to the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /*
     *   List of banck details 
     */

    private class BankDetails extends RecyclerView.Adapter<BankDetails.ViewHolder1> {
        Intent i;
        private ArrayList<RetailerAccountDetails> retailerDetails = new ArrayList<>();
        Context context;

        private RecyclerView mRecyclerview;

        /**
         * The list is kept by reference, not copied, so it is the activity's own retailerDetails.
         */
        public BankDetails(Context context, ArrayList<RetailerAccountDetails> retailerDetails, RecyclerView mRecyclerview) {
            this.context = context;
            this.mRecyclerview = mRecyclerview;
            this.retailerDetails = retailerDetails;
        }

        @Override
        public void onBindViewHolder(ViewHolder1 holder, int position) {

            RetailerAccountDetails retailerAccountDetails = retailerDetails.get(position);

            // Rows alternate colour by position: even positions get the blue gradient and odd
            // positions the orange one, e.g. position 3 is orange.
            if (position % 2 == 0) {
                holder.tvAgentName.setBackgroundResource(R.drawable.dark_blue_gradient);
                holder.tvBrand.setBackgroundResource(R.drawable.dark_blue_gradient);
            } else {
                holder.tvAgentName.setBackgroundResource(R.drawable.dark_orange_gradient);
                holder.tvBrand.setBackgroundResource(R.drawable.dark_orange_gradient);
            }

            holder.tvBrand.setText(retailerAccountDetails.getBrandName());
            holder.tvAgentName.setText(retailerAccountDetails.getAgentname());
            holder.tvAccountNo.setText(retailerAccountDetails.getAccount_no());
            holder.tvIFSCdoe.setText(retailerAccountDetails.getIfsc_code());
            holder.tvLocation.setText(retailerAccountDetails.getLocationName());
            holder.tv_bank.setText(retailerAccountDetails.getBank());
            // The bank name, lower-cased, is looked up as a drawable name; a bank named XYZ looks
            // for drawable xyz. getIdentifier returns 0 when no such drawable exists.
            int bankLogo = activity.getResources().getIdentifier(retailerAccountDetails.getBank().toLowerCase(), "drawable", activity.getPackageName());
            Bitmap icon;
            // The bank's own logo is used only when the drawable exists and the record's showLogo
            // flag is true; otherwise the generic ic_bank drawable is decoded.
            if (bankLogo != 0 && ContextCompat.getDrawable(activity, bankLogo) != null && retailerAccountDetails.getshowLogo())
                icon = BitmapFactory.decodeResource(activity.getResources(), bankLogo);
            else
                icon = BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier("ic_bank", "drawable", activity.getPackageName()));
            holder.bankImg.setImageBitmap(icon);
        }

        @Override
        public ViewHolder1 onCreateViewHolder(ViewGroup parent, int viewType) {
            // The click listener is set once per inflated view, not per bind, so a recycled view
            // keeps its listener and reads its current position at click time.
            View view = LayoutInflater.from(context).inflate(R.layout.cashcard_payment_card, parent, false);
            ViewHolder1 vh = new ViewHolder1(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // getChildAdapterPosition gives the adapter position of the tapped card, which
                    // indexes retailerDetails directly.
                    int pos = mRecyclerview.getChildAdapterPosition(v);
                    i = new Intent(context, ActivityOnlinePaymentCashcardForm.class);
                    // The record is passed as a Parcelable extra under the key bankdetails for the
                    // form screen to read.
                    i.putExtra("bankdetails", (Parcelable) retailerDetails.get(pos));
                    context.startActivity(i);
                }
            });

            return vh;
        }

        @Override
        public int getItemCount() {
            // Tracks the shared list's current size, so after the activity clears it the adapter
            // reports zero items.
            return retailerDetails.size();

        }

        public class ViewHolder1 extends RecyclerView.ViewHolder {
            public RelativeLayout layout_recycler_item;
            TextView tvBrand, tvAgentName, tvAccountNo, tvIFSCdoe, tvLocation, tv_bank;
            ImageView bankImg;

            /**
             * Each view lookup is done once here when the card is created, and onBindViewHolder
             * reuses the stored views.
             */
            public ViewHolder1(View v) {
                super(v);
                layout_recycler_item = (RelativeLayout) v.findViewById(R.id.layout_bank_details);
                tvBrand = (TextView) v.findViewById(R.id.tvBrand);
                tvAgentName = (TextView) v.findViewById(R.id.tvAgentName);
                tvAccountNo = (TextView) v.findViewById(R.id.tvAccountNo);
                tvIFSCdoe = (TextView) v.findViewById(R.id.tvIFSCdoe);
                tvLocation = (TextView) v.findViewById(R.id.tvLocation);
                tv_bank = (TextView) v.findViewById(R.id.tv_bank);
                bankImg = (ImageView) v.findViewById(R.id.bankImg);
            }
        }


    }

}
