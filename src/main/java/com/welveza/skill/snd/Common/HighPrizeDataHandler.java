/*
 * Fetches the higher-prize winners list for the active game and shows it. higherPrizeDataRequest
 * checks connectivity, shows a progress dialog and queues a POST whose parameters are JWT-encoded.
 * The success listener decodes the JWT response and refills the static customerPrizeArray. It then
 * either shows a no-details message or opens HigherPrizesDetailFragment with the titles JSON and
 * the game name. Network failures go to ErrorHandler.checkVolleyError.
 */
package com.welveza.skill.snd.Common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welveza.skill.snd.Connection.ConnectionDetector;
import com.welveza.skill.snd.Fragment.HigherPrizesDetailFragment;
import com.welveza.skill.snd.resultpanel.MainActivity;
import com.welveza.skill.snd.resultpanel.R;
import com.welveza.skill.snd.util.HigherPrizeListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HighPrizeDataHandler {
    private Activity activity;
    /**
     * Static, so the parsed list outlives this handler and is shared by every instance and by any
     * class that reads it; each successful response clears and refills it.
     */
    public static ArrayList<HigherPrizeListModel> customerPrizeArray= new ArrayList<HigherPrizeListModel>();
    /**
     * Set from the "titles" object of the latest successful response and passed to the fragment as
     * a string.
     */
    private JSONObject jsonObjectTitles;

    public HighPrizeDataHandler(Activity act) {
        activity = act;
    }


    /**
     * Returns as soon as the request is queued, and results arrive later on the listeners. For a
     * non-empty result the activity given to the constructor must be a MainActivity, because it is
     * cast to one for the title and fragment change.
     */
    public void higherPrizeDataRequest(String url) {
        if (!new ConnectionDetector(activity).isConnectingToInternet()) {
            CommanFunctions.showDialog("Please check internet connectivity", activity, "Message", false);
            return;
        }
        if (CommanVar.debugFlag) {
            System.out.println("Higher Prize  Url :" + url);
        }

        // Created before queueing and dismissed in both listeners, so the dialog closes whether
        // the request succeeds or fails.
        final ProgressDialog dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (CommanVar.debugFlag) {
                        System.out.println("Higher Prize Response :" + response);
                    }
                    // A response that ErrorHandler flags as an error stops processing here; the
                    // dialog is already dismissed by then.
                    if (ErrorHandler.checkResponseError(response, activity, "")) {
                        return;
                    }
                    // The body is a JWT; it is decoded and turned into a JSON string before
                    // parsing.
                    String jsonResponse = JWT.JWTDecode(response);
                    String decodedStr = JWT.toJSON(jsonResponse).toString();
                    if (decodedStr == null || decodedStr.isEmpty()) {
                        CommanFunctions.showDialog("Invalid response data from server.", activity, "Message", false);
                        return;
                    }

                    JSONObject jsonObject = new JSONObject(decodedStr);
                    // Any status other than SUCCESS falls through with no message and leaves the
                    // previous list untouched.
                    if (jsonObject.getString("status").equalsIgnoreCase("SUCCESS")) {
                        customerPrizeArray.clear();
                        // A missing highPrizeList or titles throws JSONException. It is
                        // printed and a message is shown.
                        JSONArray jsonArray = jsonObject.getJSONArray("highPrizeList");
                        jsonObjectTitles = jsonObject.getJSONObject("titles");
                        int arLenght = jsonArray.length();
                        for (int i = 0; i < arLenght; i++) {
                            HigherPrizeListModel obj = new HigherPrizeListModel();
                            JSONObject jsonobj = jsonArray.getJSONObject(i);
                            // optString with "" defaults gives an empty value for a missing field
                            // instead of throwing, so one incomplete entry does not abort the
                            // whole list.
                            obj.setDrawTime(jsonobj.optString("drawtime", ""));
                            obj.setTransNo(jsonobj.optString("transno", ""));
                            obj.setTransMrp(jsonobj.optString("mrpamt", ""));
                            obj.setWinningAmt(jsonobj.optString("prizeamt", ""));
                            obj.setPurchaseDate(jsonobj.optString("dateofsale", ""));
                            obj.setDrawDate(jsonobj.optString("drawdate", ""));
                            customerPrizeArray.add(obj);
                        }
                        CommanFunctions.closeProgressDialog(dialog, activity);
                        // With an empty list, the dialog title is the raw game name from
                        // retGamecodes. The non-empty path instead gets the name from
                        // getGameNameFromResources, passing that same value in.
                        if (customerPrizeArray.size() <= 0) {
                            String gameName =CommanVar.retGamecodes.get(CommanVar.activegame);
                            CommanFunctions.showDialog("No Winning details available ", activity,gameName , false);
                        } else {
                            String gameName = CommanFunctions.getGameNameFromResources(activity, CommanVar.activegame, CommanVar.retGamecodes.get(CommanVar.activegame));
                            ((MainActivity) activity).mTitle = gameName;
                            ((MainActivity) activity).restoreActionBar();
                            HigherPrizesDetailFragment higherPrizesDetailFragment = new HigherPrizesDetailFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("jsonObjectTitles", jsonObjectTitles.toString());
                            bundle.putString("gameName", gameName);
                            higherPrizesDetailFragment.setArguments(bundle);
                            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, higherPrizesDetailFragment).commit();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommanFunctions.showDialog("Invalid response data from server.", activity, "Message", false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                ErrorHandler.checkVolleyError(error, activity);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The shared CommanVar.commonParameters are copied so that adding gamecode does
                // not change them for other requests.
                HashMap<String, Object> tempParam = new HashMap<String, Object>(CommanVar.commonParameters);
                tempParam.put("gamecode", String.valueOf(CommanVar.activegame));
                HashMap<String, Object> params = new HashMap<String, Object>();
                for (Map.Entry<String, Object> entry : tempParam.entrySet()) {
                    params.put(entry.getKey().toString(), entry.getValue());
                }
                // The whole map is sent as a single JWT string in the paramList form field.
                String encodedParams = JWT.JWTEncode(params);
                HashMap<String, String> jsonParams = new HashMap<String, String>();
                jsonParams.put("paramList", encodedParams);
                return jsonParams;
            }
        };
        RequestQueue queue = MyApplication.getInstance().getRequestQueue();
        // Sets a 20000 ms timeout with 0 retries, so a slow or failed request is reported once and
        // not sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }
}
