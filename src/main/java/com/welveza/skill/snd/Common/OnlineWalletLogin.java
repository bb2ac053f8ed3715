/*
 * Logs an online wallet user in: the stored mobile number and the common parameters are posted to
 * updateSession.php, the JWT-wrapped reply is decoded, and the first login record is copied into
 * CommanVar globals. On SUCCESS, onlineWalletLoginRequest hands the loginData array to skipLogin.
 * skipLogin fills the globals, rebuilds commonParameters through setCommonParams and registers
 * games through setGamePaths. When a full login is requested and skipLogin accepted the data, the
 * navigation screen is started and this activity finished. checkWalletEntryRequest separately
 * stores the wallet balance in onlineWalletInfoMap. Both requests are built as anonymous
 * VolleyJwtRequestHandler subclasses whose overrides handle the reply.
 */
package com.welveza.skill.snd.Common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;

import com.android.volley.VolleyError;
import com.welveza.skill.snd.resultpanel.NavigationActivity;
import com.welveza.skill.snd.resultpanel.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineWalletLogin {
    private Activity activity;
    /**
     * skipLogin sets this to true on entry and back to false on each failure it reports. It is
     * read right after skipLogin returns to decide whether to navigate.
     */
    private boolean loginApplied;

    public OnlineWalletLogin(Activity activity) {
        this.activity = activity;
    }

    public void onlineWalletLoginRequest(final boolean isUpdateSessionOnly) {
        final String REQUEST_TAG = "JWT_REQUEST";

        String url = CommanVar.connectionIP + CommanVar.phpMainPath + "updateSession.php";

        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("mobile", CommanVar.mobileno);
        // putAll runs after put, so a "mobile" entry in commonParameters would replace this one.
        // setCommonParams stores the number under "mobileno".
        postData.putAll(CommanVar.commonParameters);
        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);

        new VolleyJwtRequestHandler(activity, postData, url, progressDialog) {
            @Override
            public void onResponse(String response) {
                if (CommanVar.debugFlag) {
                    System.out.println(REQUEST_TAG + " RESPONSE : " + response);
                }

                // The dialog is closed before any check, so every response path dismisses it.
                CommanFunctions.closeProgressDialog(progressDialog, activity);

                // A true result means the error was already reported to the user.
                if (ErrorHandler.checkResponseError(response, activity, "JSON_ERROR")) {
                    return;
                }

                try {
                    String responseData = JWT.JWTDecode(response);
                    String jsonString = JWT.toJSON(responseData).toString();

                    if (jsonString == null || jsonString.isEmpty()) {
                        CommanFunctions.showDialog("Invalid response data from server.", activity, "Message", false);
                        return;
                    }

                    JSONObject jObjResponse = new JSONObject(jsonString);

                    if (!jObjResponse.isNull("status")) {
                        String status = jObjResponse.getString("status");

                        // A missing status or any status other than SUCCESS ends here with no
                        // message and no change.
                        if (status.equalsIgnoreCase("SUCCESS")) {
                            String responseString = "";

                            if (!jObjResponse.isNull("loginData")) {
                                JSONArray loginData = jObjResponse.getJSONArray("loginData");
                                // The array is turned back into text because skipLogin parses its
                                // input from a string.
                                responseString = loginData.toString();
                            }

                            if (responseString == null || responseString.isEmpty()) {
                                CommanFunctions.showDialog("Invalid wallet login data.", activity, "Message", false);
                                return;
                            }

                            skipLogin(responseString);

                            // isUpdateSessionOnly refreshes the globals without leaving the
                            // current screen.
                            if (!isUpdateSessionOnly && loginApplied) {
                                callHomeActivity();
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.d(REQUEST_TAG, "JSONException : " + e.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", activity, "Message", false);
                } catch (NullPointerException e) {
                    Log.d(REQUEST_TAG, "NullPointerException : " + e.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", activity, "Message", false);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (CommanVar.debugFlag) {
                    System.out.println(REQUEST_TAG + " VOLLEY ERROR : " + error.getMessage());
                }

                CommanFunctions.closeProgressDialog(progressDialog, activity);

                ErrorHandler.checkVolleyError(error, activity);
            }
        };
    }

    public void skipLogin(String response) {
        JSONObject jobj;
        // Set first so that only the failure branches below need to clear it.
        loginApplied = true;
        try {
            if (CommanVar.debugFlag) {
                System.out.println("Downloading Info " + response);
            }
            JSONArray serverdata = new JSONArray(response);
            // Only the first element is read. An empty array throws JSONException, which is
            // reported below.
            jobj = serverdata.getJSONObject(0);
            if (jobj.getString("username") != null) {
                if (jobj.getString("response").equalsIgnoreCase("OK")) {

                    String gameName = jobj.optString("gamename", "");

                    // Returning here happens before any global is assigned, so the previous
                    // session stays consistent.
                    if (gameName.isEmpty()) {
                        loginApplied = false;
                        CommanFunctions.showDialog("No game assigned to play.", activity, "Invalid Response", false);
                        return;
                    }

                    // Fields read with getString are required, and a missing one throws
                    // JSONException. If a later field fails, for example curbal not parsing as a
                    // float, the globals already assigned here keep their new values even though
                    // loginApplied is reset.
                    CommanVar.loginName = jobj.getString("username");
                    CommanVar.customercode = jobj.getString("custcode");
                    CommanVar.retailercode = jobj.getString("retailercode");
                    // Optional fields fall back to defaults: enableTab 3, appBlcoknumrange "5",
                    // the rest empty.
                    CommanVar.enableTab = jobj.optInt("enableTab", 3);
                    CommanVar.currentbal = Float.parseFloat(jobj.getString("curbal"));
                    CommanVar.crlimit = Float.parseFloat(jobj.getString("creditlimit"));
                    CommanVar.sessionid = jobj.getString("param7");

                    CommanVar.numrange = jobj.optString("numrange", "");
                    CommanVar.appBlcoknumrange = jobj.optString("appBlcoknumrange", "5");
                    CommanVar.orderedGameList = jobj.optString("orderedGameList", "");
                    // promoImage holds '#'-separated entries, so "a#b" becomes two elements.
                    CommanVar.promo = (jobj.getString("promoImage")).split("#");

                    // These keys are only written when present, so values from an earlier login
                    // stay in the map otherwise.
                    if (!jobj.isNull("PAYMENT_SERVICES")) {
                        JSONArray paymentServices = jobj.getJSONArray("PAYMENT_SERVICES");
                        CommanVar.onlineWalletInfoMap.put("PAYMENT_SERVICES", paymentServices.toString());
                    }

                    if (!jobj.isNull("PAYMENT_AMOUNT_LIST")) {
                        JSONArray paymentAmountList = jobj.getJSONArray("PAYMENT_AMOUNT_LIST");
                        CommanVar.onlineWalletInfoMap.put("PAYMENT_AMOUNT_LIST", paymentAmountList.toString());
                    }

                    if (!jobj.isNull("PROMO_ENABLE")) {
                        int promoVisibility = jobj.getInt("PROMO_ENABLE");
                        CommanVar.onlineWalletInfoMap.put("PROMO_ENABLE", String.valueOf(promoVisibility));
                    }

                    // Must follow the assignments above, because setCommonParams copies loginName,
                    // customercode, retailercode and sessionid from the globals.
                    setCommonParams();
                    setGamePaths(gameName);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            loginApplied = false;
            CommanFunctions.showDialog("Invalid wallet login data.", activity, "Message", false);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            loginApplied = false;
            CommanFunctions.showDialog("Invalid wallet login data.", activity, "Message", false);
        }
    }

    /**
     * Rewrites the session keys that later requests send, including the ones posted by
     * checkWalletEntryRequest. brandcode and brandState are copied here but never set in this
     * class.
     */
    private void setCommonParams() {
        CommanVar.commonParameters.put("brand", CommanVar.brandcode);
        CommanVar.commonParameters.put("brandstate", CommanVar.brandState);
        CommanVar.commonParameters.put("param8", CommanVar.loginName);
        CommanVar.commonParameters.put("param2", CommanVar.customercode);
        CommanVar.commonParameters.put("param1", CommanVar.retailercode);
        CommanVar.commonParameters.put("mobileno", CommanVar.mobileno);
        CommanVar.commonParameters.put("param7", CommanVar.sessionid);
    }

    /**
     * finish() takes the login screen off the back stack, so Back from the navigation screen does
     * not return to it.
     */
    private void callHomeActivity() {
        Intent nextintend;

        nextintend = new Intent(activity, NavigationActivity.class);
        activity.startActivity(nextintend);
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        activity.finish();
    }

    /**
     * gamelist holds comma-separated entries with dash-separated parts: code, name, folder,
     * subfolder. For example, "12-Alpha-dir-sub" maps 12 to "Alpha" and gives the paths
     * "/androidpos/dir/sub" and "/androidpos/dir" and the file
     * "LIVE_<brandcode>_<brandState>_12_<today>.json". The return value counts only games already
     * in masterGameHashMap and enabled; newly added games are not counted.
     */
    public int setGamePaths(String gamelist) {
        int enabledGames = 0;

        String[] games = gamelist.split(",");

        String mapDate = DateTimeFormat.getDDMMYYYY();

        if (CommanVar.retGamecodes.size() > 0) {
            // retGamecodes is rebuilt from scratch on every call. masterGameHashMap is not
            // cleared, so games from earlier logins stay in it.
            CommanVar.retGamecodes.clear();
        }

        for (String game : games) {
            String[] gameData = game.split("-");
            try {
                String Mappath = "LIVE_"+CommanVar.brandcode+"_"+CommanVar.brandState+"_"+gameData[0]+"_"+mapDate+".json";

                if (CommanVar.debugFlag) {
                    System.out.println("local path=" + Mappath);
                }
                try {
                    // A non-numeric code leaves the entry out of retGamecodes, but it can still be
                    // added to masterGameHashMap below.
                    CommanVar.retGamecodes.put(Integer.parseInt(gameData[0]), gameData[1]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (CommanVar.masterGameHashMap.get(gameData[0]) == null) {
                    // An entry with only two parts has already been added to retGamecodes before
                    // gameData[2] throws here. The empty catch then skips it for
                    // masterGameHashMap.
                    MasterGame mG = new MasterGame(gameData[0],
                            gameData[1],
                            "/androidpos/"+gameData[2]+"/"+gameData[3],
                            "/androidpos/"+gameData[2],
                            Mappath);
                    CommanVar.masterGameHashMap.put(gameData[0], mG);
                } else {
                    if (CommanVar.masterGameHashMap.get(gameData[0]).isGameEnable) {
                        enabledGames += 1;
                    }
                    // Known games keep their MasterGame object, including its enabled flag, and
                    // only their paths are replaced.
                    CommanVar.masterGameHashMap.get(gameData[0])
                            .resetGamePath("/androidpos/"+gameData[2]+"/"+gameData[3],
                                    "/androidpos/"+gameData[2],
                                    Mappath);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
            }
        }

        return enabledGames;
    }

    public void checkWalletEntryRequest() {
        final String REQUEST_TAG = "JWT_REQUEST";

        String url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/wallet/WalletHandler.php";

        HashMap<String, String> postData = new HashMap<String, String>();
        postData.putAll(CommanVar.commonParameters);
        postData.put("action", "CHECK_WALLET_ENTRY");
        postData.put("userType", "ONLINE_WALLET");

        // No progress dialog is passed, so this request runs without visible progress.
        new VolleyJwtRequestHandler(activity, postData, url, null) {
            @Override
            public void onResponse(String response) {
                if (CommanVar.debugFlag) {
                    System.out.println(REQUEST_TAG + " RESPONSE : " + response);
                }

                if (ErrorHandler.checkResponseError(response, activity, "JSON_ERROR")) {
                    return;
                }

                try {
                    String responseData = JWT.JWTDecode(response);
                    String jsonString = JWT.toJSON(responseData).toString();

                    if (jsonString == null || jsonString.isEmpty()) {
                        CommanFunctions.showDialog("Invalid response data from server.", activity, "Message", false);
                        return;
                    }

                    JSONObject jObjResponse = new JSONObject(jsonString);

                    if (!jObjResponse.isNull("status")) {
                        String status = jObjResponse.getString("status");

                        if (status.equalsIgnoreCase("SUCCESS")) {
                            // A null or missing balance is stored as "0". A non-SUCCESS status
                            // leaves the previous BALANCE in place.
                            if (!jObjResponse.isNull("walletBalance")) {
                                String walletBalance = jObjResponse.optString("walletBalance", "0");
                                CommanVar.onlineWalletInfoMap.put("BALANCE", walletBalance);
                            } else {
                                CommanVar.onlineWalletInfoMap.put("BALANCE", "0");
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.d(REQUEST_TAG, "JSONException : " + e.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", activity, "Message", false);
                } catch (NullPointerException e) {
                    Log.d(REQUEST_TAG, "NullPointerException : " + e.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", activity, "Message", false);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (CommanVar.debugFlag) {
                    System.out.println(REQUEST_TAG + " VOLLEY ERROR : " + error.getMessage());
                }

                ErrorHandler.checkVolleyError(error, activity);
            }
        };
    }
}
