/*
 * Shows a searchable list of retailers for a pincode passed in the fragment arguments, sorted by
 * distance from the device's current location. onActivityCreated creates the list and adapter,
 * reads the pincode, sends one Volley POST and wires the search box to the adapter's filter. The
 * response listener fills the list, computes each retailer's distance and sorts the list before
 * notifying the adapter. The list is held in the public static CustomListViewValuesArr, so any
 * other code reading that field sees the entries this fragment loaded.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.welveza.skill.snd.resultpanel.LocationCheckingService;
import com.welveza.skill.snd.resultpanel.R;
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

public class FgmtPayworldRetailerList extends Fragment {


    private RetailerListAdapter adapter;
    /**
     * This static field is replaced with a fresh list in each onActivityCreated, and the adapter
     * is built on that same instance, so adding to it is what makes rows appear.
     */
    public static ArrayList<RetailerListClass> CustomListViewValuesArr;
    private String pincode = "";
    private View mainView;
    private Activity activity;
    private TextView tvMsg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_item_list, container, false);
        return mainView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set the adapter
        RecyclerView recyclerView = (RecyclerView) mainView.findViewById(R.id.list);
        // A new list is created before the adapter, so entries from an earlier instance are not
        // shown again.
        CustomListViewValuesArr = new ArrayList<>();
        adapter = new RetailerListAdapter(CustomListViewValuesArr, activity);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        EditText etSearch = (EditText) mainView.findViewById(R.id.etSearch);
        // The fragment must be created with an arguments bundle. A missing PINCODE key yields an
        // empty string, which getRetailerRequest turns into a message instead of a request.
        pincode = getArguments().getString("PINCODE", "");
        tvMsg = (TextView) mainView.findViewById(R.id.tvMsg);
        getRetailerRequest();
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit passes the full current text to the adapter's filter, so the search is
                // recomputed from scratch rather than narrowed step by step.
                adapter.getFilter().filter(s.toString());
                Log.d("Text Change", "afterTextChanged");
            }
        });
    }

    private void getRetailerRequest() {
        // Without a pincode the message view explains the problem and no network request is made.
        if (pincode.isEmpty()) {
            tvMsg.setVisibility(View.VISIBLE);
            tvMsg.setText(R.string.string_cant_find_picode);
            return;
        }
        // The base address can be overridden with the retailer.url system property; the script
        // path is appended in either case.
        String url = System.getProperty("retailer.url", "http://retailers.example") + "/androidpos/Piyango/PayworldRetailerList.php";
        if (CommanVar.debugFlag) {
            System.out.println("Volley request: " + url);
        }

        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        // The listener adds to the list captured when the request was made, which is the list the
        // adapter was given.
        final ArrayList<RetailerListClass> retailers = CustomListViewValuesArr;

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (CommanVar.debugFlag) {
                    System.out.println("Volley Response: " + response);
                }

                try {
                    JSONObject J = new JSONObject(response);

                    // An ErrorCode of "1" means the server's ErrorMessage is shown instead of
                    // results; any other code is treated as success and Result must be an array.
                    if (J.getString("ErrorCode").equalsIgnoreCase("1")) {
                        tvMsg.setVisibility(View.VISIBLE);
                        tvMsg.setText(J.getString("ErrorMessage"));
                    } else {
                        tvMsg.setVisibility(View.GONE);
                        JSONArray array = J.getJSONArray("Result");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);

                            final RetailerListClass obj = new RetailerListClass();

                            // optString with an empty default lets a retailer with missing fields
                            // still be listed.
                            obj.setName(object.optString("agentname", ""));
                            obj.setAddress(object.optString("address", ""));
                            obj.setLatitude(object.optString("lat", ""));
                            obj.setLongitude(object.optString("lng", ""));
                            obj.setState(object.optString("state", ""));
                            obj.setCity(object.optString("city", ""));
                            obj.setCountry(object.optString("country", ""));
                            obj.setZip(object.optString("zip", ""));
                            obj.setLocation(object.optString("location", ""));

                            //------------ calculating distance ---------
                            try {
                                Location whereToGo = new Location("LocationEnd");
                                whereToGo.setLatitude(Double.parseDouble(obj.getLatitude()));
                                whereToGo.setLongitude(Double.parseDouble(obj.getLongitude()));
                                // distanceTo gives metres, and dividing by 1000 turns it into
                                // kilometres with two decimals, so 1534.6 m becomes "1.53".
                                // Locale.ENGLISH keeps the decimal point a dot, which
                                // Float.valueOf in the sort needs.
                                double dist = LocationCheckingService.mCurrentLocation.distanceTo(whereToGo);
                                Log.d("Distance", obj.getName() + "  ::  " + String.format(Locale.ENGLISH, "%.2f", dist / 1000));
                                obj.setDistance(String.format(Locale.ENGLISH, "%.2f", dist / 1000));
                            } catch (Exception e) {
                                // If the coordinates do not parse or no current location is
                                // available, the distance is set to "0.00", so such retailers sort
                                // to the top.
                                obj.setDistance("0.00");
                                e.printStackTrace();
                            }

                            retailers.add(obj);
                        }

                        //------------ sort with distance ---------
                        Collections.sort(retailers, new Comparator<RetailerListClass>() {
                            @Override
                            public int compare(RetailerListClass s1, RetailerListClass s2) {
                                // Distances are compared as floats, giving ascending order from
                                // nearest to farthest.
                                return Float.valueOf(s1.getDistance()).compareTo(Float.valueOf(s2.getDistance()));
                            }
                        });

                        // The adapter is notified only after all rows are added and sorted, so the
                        // list redraws once per response.
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // Any parsing failure, including a missing Result array, shows the generic
                    // retry message; rows added before the failure remain in the list.
                    e.printStackTrace();
                    tvMsg.setVisibility(View.VISIBLE);
                    tvMsg.setText("Problem in fetching details. Please try again...");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (CommanVar.debugFlag) {
                    System.out.println("Volley request error: " + error);
                }
                tvMsg.setVisibility(View.VISIBLE);
                tvMsg.setText("Problem in fetching details. Please try again...");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The pincode is sent as a POST form field named PINCODE.
                params.put("PINCODE", pincode);
                Log.d("Volley Params", params.toString());
                return params;
            }
        };
        // Adding request to volley request queue
        MyApplication.getInstance().getRequestQueue().add(strReq);
    }
}
