/*
 * Sends a form-encoded POST through Volley as soon as an instance is built and passes the raw
 * response text to the subclass. The constructor stores the activity, parameter map and URL, then
 * queues the request on the shared queue from MyApplication. A network failure only shows a short
 * localized toast, and subclasses supply only the success handler.
 */
package com.welveza.skill.snd.Common;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welveza.skill.snd.resultpanel.R;

import java.util.HashMap;
import java.util.Map;

public abstract class VolleyReqHandler implements Response.Listener<String> {
    private String URL;
    private HashMap<String, String> params;
    private Activity activity;

    public VolleyReqHandler(Activity activity, HashMap<String, String> params, String URL) {
        this.activity = activity;
        this.params = params;
        this.URL = URL;
        // Queuing happens inside the constructor, so creating an instance is enough to send the
        // request; there is no separate send call.
        sendRequest(URL);
    }

    private void sendRequest(String Url) {

        StringRequest postReq = new StringRequest(Request.Method.POST, Url, this,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(activity, "" + activity.getString(R.string.error_NetworkError), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Log.d("params", "" + params);
                // The caller's map becomes the body fields, which Volley form-encodes.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");

                return headers;
            }
        };

        // Adding request to request queue
        MyApplication.getInstance().
                getRequestQueue().add(postReq);

    }

    /**
     * Kept abstract so every caller must handle the raw body text on success.
     */
    @Override
    public abstract void onResponse(String response);
}
