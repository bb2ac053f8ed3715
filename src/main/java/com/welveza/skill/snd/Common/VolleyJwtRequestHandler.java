/*
 * Sends a form POST through the app's Volley request queue, after a connectivity check in the
 * constructor that shows an offline dialog instead of sending. The parameter map, with an app
 * version code and type added, is encoded by JWT.JWTMapEncode into a single paramList field. The
 * handler is both the response and error listener, so a subclass sends its request by being
 * constructed and receives the outcome in onResponse or onErrorResponse.
 */
package com.welveza.skill.snd.Common;

import android.app.Activity;
import android.app.ProgressDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welveza.skill.snd.Connection.ConnectivityReceiver;

import java.util.HashMap;
import java.util.Map;

public abstract class VolleyJwtRequestHandler implements
        Response.Listener<String>, Response.ErrorListener {
    private Map<String, String> params;
    private Activity activity;

    public static final String TAG = "JWT_REQUEST";

    public VolleyJwtRequestHandler(Activity activity, Map<String, String> parms, String url,
                                   ProgressDialog pDialog) {
        this.activity = activity;

        // When offline, the progress dialog is closed and the constructor returns before storing
        // params, so no request is sent and params stays null.
        if (noConnection()) {
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();
            return;
        }
        this.params = parms;

        if (CommanVar.debugFlag) {
            System.out.println(TAG + " URL : " + url);
        }
        if (CommanVar.debugFlag) {
            System.out.println(TAG + " PARAMS : " + parms);
        }
        // These keys are put into the caller's own map after the debug print, so the printed
        // params lack them.
        this.params.put("appversioncode", CommanVar.appVersionCode);
        this.params.put("appType", "ONLINE_WALLET");
        sendRequest(url);
    }

    private void sendRequest(String url) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, this, this) {

            @Override
            protected Map<String, String> getParams() {
                // Runs when Volley builds the body, so the map is read at that point rather than
                // at construction.
                String jsonString = JWT.JWTMapEncode((params));

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("paramList", jsonString);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

        };
        MyApplication.getInstance()
                .addToRequestQueue(strReq);
    }

    private boolean noConnection() {
        // connect to Internet

        if (!ConnectivityReceiver.isConnected()) {
            CommanFunctions.showDialog(
                    "You seem to be offline.\nCheck your Internet Settings.",
                    activity, "Network Connectivity", false);
            return true;
        }

        return false;
    }

    @Override
    public abstract void onErrorResponse(VolleyError arg0);

    @Override
    public abstract void onResponse(String arg0);

}
