/*
 * Lists retailers for the pincode passed in the "PINCODE" extra, sorted by distance from the
 * device. onCreate wires a RecyclerView to an adapter over the static CustomListViewValuesArr
 * list. getRetailerRequest then posts the pincode with Volley, and the response handler fills that
 * same list, sorts it and tells the adapter to refresh. Text typed in the search box is trimmed
 * and passed to the adapter's filter after each edit. tvMsg shows a message when the pincode is
 * missing, the server reports an error, or the request or parsing fails.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.ProgressDialog;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.util.RetailerListAdapter;
import com.welveza.skill.snd.util.RetailerListClass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayworldRetailerListActivity extends AppCompatActivity {

    /**
     * Being static, the list can be reached from outside this activity. Each onCreate replaces it
     * with a new empty list, and the adapter is then built over that list.
     */
    public static ArrayList<RetailerListClass> CustomListViewValuesArr;

    private RetailerListAdapter adapter;

    private String pincode = "";
    private TextView tvMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payworld_retailer_list);

        RecyclerView rv = (RecyclerView) findViewById(R.id.list);
        CustomListViewValuesArr = new ArrayList<RetailerListClass>();

        adapter = new RetailerListAdapter(CustomListViewValuesArr, PayworldRetailerListActivity.this);

        rv.setLayoutManager(new LinearLayoutManager(PayworldRetailerListActivity.this));
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(adapter);

        EditText edt_search_text = (EditText) findViewById(R.id.etSearch);

        Button btnBack = (Button) findViewById(R.id.btnBack);

        // A missing PINCODE extra becomes an empty string, which getRetailerRequest treats as a
        // pincode that cannot be found.
        pincode = getIntent().getExtras().getString("PINCODE", "");
        tvMsg = (TextView) findViewById(R.id.tvMsg);
        getRetailerRequest();


        edt_search_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                adapter.getFilter().filter(s.toString().trim());
                Log.d("Text Change", "afterTextChanged");
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void getRetailerRequest() {

        // Without a pincode, no request is sent and only the message is shown.
        if (pincode.isEmpty()){
            tvMsg.setVisibility(View.VISIBLE);
            tvMsg.setText(R.string.string_cant_find_picode);
            return;
        }

        String url = System.getProperty("retailer.url", "http://retailers.example") + "/androidpos/Piyango/PayworldRetailerList.php";

        if (CommanVar.debugFlag) System.out.println("Volley request: " + url);

        final ProgressDialog dialog = CommanFunctions.getProgressDialog(this, R.layout.custom_dialog);
        // The local alias makes the callback add to the list that was given to the adapter, even
        // if the static field is later reassigned.
        final ArrayList<RetailerListClass> retailers = CustomListViewValuesArr;

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (CommanVar.debugFlag)
                    System.out.println("Volley Response: " + response);

                RetailerListClass p;
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // An ErrorCode of "1" (compared ignoring case) means failure, and its
                    // ErrorMessage is shown. Any other code is read as success with a Result
                    // array.
                    if (jsonObject.getString("ErrorCode").equalsIgnoreCase("1")) {

                        tvMsg.setVisibility(View.VISIBLE);
                        tvMsg.setText(jsonObject.getString("ErrorMessage"));
                    } else {

                        tvMsg.setVisibility(View.GONE);
                        JSONArray list = jsonObject.getJSONArray("Result");
                        // optString turns missing fields into empty strings, so a retailer is
                        // still added when its data is partial.
                        for (int i = 0; i < list.length(); i++) {

                            JSONObject object = list.getJSONObject(i);
                            p = new RetailerListClass();
                            p.setName(object.optString("agentname", ""));
                            p.setAddress(object.optString("address", ""));
                            p.setLatitude(object.optString("lat", ""));
                            p.setLongitude(object.optString("lng", ""));
                            p.setState(object.optString("state", ""));
                            p.setCity(object.optString("city", ""));
                            p.setCountry(object.optString("country", ""));
                            p.setZip(object.optString("zip", ""));
                            p.setLocation(object.optString("location", ""));

                            // The distance is the straight-line distance in metres from
                            // LocationCheckingService.mCurrentLocation, shown in kilometres with
                            // two decimals; for example, 1534.7 m becomes "1.53". An empty or
                            // non-numeric lat or lng makes parseDouble throw, and that or any
                            // other failure here records the distance as "0.00".
                            try {
                                Location endLocation = new Location("LocationEnd");
                                endLocation.setLatitude(Double.parseDouble(p.getLatitude()));
                                endLocation.setLongitude(Double.parseDouble(p.getLongitude()));

                                double dis = LocationCheckingService.mCurrentLocation.distanceTo(endLocation);

                                Log.d("Distance", p.getName() + "  ::  " + String.format(Locale.ENGLISH, "%.2f", (dis / 1000.00)));
                                p.setDistance(String.format(Locale.ENGLISH, "%.2f", (dis / 1000.00)));
                            } catch (Exception e) {
                                p.setDistance("0.00");
                                e.printStackTrace();
                            }
                            retailers.add(p);
                        }

                        // Sorts in ascending order by the distance strings parsed as floats, so
                        // "0.00" entries come first; for example, "3.40", "0.00", "1.25" become
                        // "0.00", "1.25", "3.40".
                        Collections.sort(retailers, new Comparator<RetailerListClass>() {
                            public int compare(RetailerListClass s1, RetailerListClass s2) {
                                return Float.valueOf(s1.getDistance()).compareTo(Float.valueOf(s2.getDistance()));
                            }
                        });


                        adapter.notifyDataSetChanged();
                    }

                } catch (Exception pe) {
                    pe.printStackTrace();
                    tvMsg.setVisibility(View.VISIBLE);
                    tvMsg.setText("Problem in fetching details. Please try again...");
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (CommanVar.debugFlag) System.out.println("Volley request error: " + error);
                tvMsg.setVisibility(View.VISIBLE);
                tvMsg.setText("Problem in fetching details. Please try again...");
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("PINCODE", pincode);
                Log.d("Volley Params", params.toString());

                return params;
            }
        };

        // Adding request to request queue
        MyApplication.getInstance().getRequestQueue().add(strReq);
    }
}
