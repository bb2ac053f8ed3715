/*
 * Shows a list of centers, each with a name, three address lines and a contact number, fetched
 * when the screen is created. onCreate takes the page title from the "title" intent extra and
 * posts action=CONTACT to loginaccountdetails.php on a request queue owned by this activity. The
 * response listener parses a JSON array into LocateUS items in dataSet. The title decides the
 * adapter: "Locate Us", ignoring case, gets RecycleAdapterLocation, and any other title gets
 * RecycleAdapterContactus; onDestroy stops the queue.
 */
package com.welveza.skill.snd.resultpanel;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.SimpleDividerItemDecoration;
import com.welveza.skill.snd.util.RecycleAdapterContactus;
import com.welveza.skill.snd.util.RecycleAdapterLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contact_LocateActivity extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    /**
     * Items are appended as the response is parsed, and the adapter is given this same list.
     */
    private ArrayList<LocateUS> dataSet = new ArrayList<>();
    /**
     * Defaults to empty, which selects the contact-list adapter.
     */
    private String pageTitle = "";
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_locateus);

        ((ImageView) findViewById(R.id.img_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Contact_LocateActivity.this.finish();
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            pageTitle = extras.getString("title");
        }
        ((TextView) findViewById(R.id.title)).setText(pageTitle);
        mRecyclerView = findViewById(R.id.rcy_locateus);

        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        String url = CommanVar.connectionIP+"/androidpos/"+CommanVar.mainFolder+"/self/loginaccountdetails.php?brand=SL";

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("Volley Response: " + response);
                        // With the JSON mode, a true result from the error check returns before
                        // any parsing, leaving the list without an adapter.
                        if (ErrorHandler.checkResponseError(response, Contact_LocateActivity.this, "JSON")) {
                            return;
                        }
                        try {
                            // A JSONException stops the loop, but the entries added before it stay
                            // and the adapter is still set; for example, if the third object lacks
                            // contactno, the first two are shown.
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                LocateUS contact = new LocateUS(jsonObject.getString("centername"),
                                        jsonObject.getString("address1"),
                                        jsonObject.getString("address2"),
                                        jsonObject.getString("address3"),
                                        jsonObject.getString("contactno"));
                                dataSet.add(contact);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (pageTitle.toString().equalsIgnoreCase("Locate Us")) {
                            mAdapter = new RecycleAdapterLocation(Contact_LocateActivity.this, dataSet);
                            mRecyclerView.setAdapter(mAdapter);
                        } else {
                            mAdapter = new RecycleAdapterContactus(Contact_LocateActivity.this, dataSet);
                            mRecyclerView.setAdapter(mAdapter);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request is only logged; no adapter is set, so the list stays
                        // empty.
                        System.out.println("Volley error" + error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("action", "CONTACT");
                return parameters;
            }
        };
        // This queue belongs to this activity alone, so stopping it in onDestroy affects only this
        // screen's request.
        requestQueue = Volley.newRequestQueue(Contact_LocateActivity.this);
        requestQueue.add(stringRequest);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home button closes the screen the same way as the back image.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Holder for one entry of the response, filled from the JSON keys of the same names. As a
     * non-static inner class, each instance keeps a reference to the activity.
     */
    public class LocateUS {
        public String centername;
        public String address1;
        public String address2;
        public String address3;
        public String contactno;

        public LocateUS(String centername, String address1, String address2, String address3, String contactno) {
            this.centername = centername;
            this.address1 = address1;
            this.address2 = address2;
            this.address3 = address3;
            this.contactno = contactno;
        }

        /**
         * Joins the five fields with hyphens in declaration order, so fields A, B, C, D and E give
         * "A-B-C-D-E".
         */
        @Override
        public String toString() {
            return centername + "-" + address1 + "-" + address2 + "-" + address3 + "-" + contactno;
        }
    }
}
