/*
 * Turns a login or guest response from the server into shared game state in CommanVar, then leaves
 * the login screen once every assigned game is ready. A request in this class, or a login screen,
 * passes the response to skipLogin. skipLogin stores the account fields, builds one MasterGame per
 * listed game through setGamePaths, and starts one network request or cache read for each game
 * code not yet enabled. Each game loader, and for operators with the logo flag each promo image
 * download, bumps a counter when it succeeds or fails and then calls isLoadingcompleted. Once
 * everything is counted, that check either starts the online wallet login or opens Home.
 */
package com.welveza.skill.snd.Common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welveza.skill.snd.resultpanel.ActivityCashcardLogin;
import com.welveza.skill.snd.resultpanel.Home;
import com.welveza.skill.snd.resultpanel.LoginCombineActivity;
import com.welveza.skill.snd.resultpanel.NavigationActivity;
import com.welveza.skill.snd.resultpanel.R;
import com.welveza.skill.snd.util.BunchLottoModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold only per-pass counters, flags and paths. The loaded game data goes into static
 * CommanVar maps, so it outlives the instance and is reused by later passes.
 */
public class DownLoadGamesData {
    /**
     * Used for dialogs, the files directory and the Home launch. skipLogin casts it to
     * LoginCombineActivity for "Self" logins and to ActivityCashcardLogin for "Cashcard" logins,
     * so the caller's screen type must match the login type it passes.
     */
    private final Activity activity;
    /**
     * Starts as "1", but skipLogin overwrites it from the response's download field. A missing
     * field gives "", which sends skipLogin to its local data check. Only the exact value "1"
     * makes the cache-aware loaders go to the network.
     */
    private String download = "1";
    /**
     * This is static, so it is shared by later instances in the same process. Each login response
     * that carries the flag sets it again.
     */
    private static boolean downloadLogoSign;
    private boolean promoFlag = false;
    private String currentDate = "";
    private String storagepath = "";
    private File cacheDir;
    /**
     * Counts promo images found on disk plus each finished download attempt, whether it worked or
     * not. isLoadingcompleted compares it with CommanVar.promo.length. skipLogin does not reset
     * it, unlike gameRequestCounter.
     */
    private int promoImageCounter = 0;
    /**
     * Counts game codes that are settled: already enabled before this pass, unknown to the switch
     * in skipLogin, or finished loading from network or cache, with or without success. Loading
     * completes when it equals CommanVar.retGamecodes.size().
     */
    private int gameRequestCounter = 0;
    /**
     * When true, a finished load goes on to the online wallet login instead of opening Home.
     */
    private boolean isSelf = false;

    public DownLoadGamesData(Activity activity, boolean isSelf) {
        this.activity = activity;
        // Kept on the instance. setGamePaths takes its own date from DateTimeFormat when it names
        // the game cache files.
        currentDate = DateTimeFormat.getDDMMYYYY();
        this.isSelf = isSelf;
    }

    /** Get GuestBatting Data from SendOTP Request */
    public void getGuestBattingData() {
        // Clearing the login type and copying it into commonParameters makes userType empty in
        // this request. It stays empty in every later request that copies commonParameters, until
        // something sets it again.
        CommanVar.loginType = "";
        CommanVar.commonParameters.put("userType", CommanVar.loginType);
        // The response of sendOTP_Android.php goes to skipLogin as a "GuestBatting" login, so it
        // must be the same JSON array shape that the other login paths return.
        String url = CommanVar.connectionIP + CommanVar.phpMainPath + "/sendOTP_Android.php";
        Log.e("sendotp", url);
        final ProgressDialog dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        if (CommanVar.debugFlag)
            System.out.println("GuestBatting Url " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is closed before any check, so it goes away whatever the
                        // response holds.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (CommanVar.debugFlag)
                            System.out.println("GuestBatting Response " + response);
                        // A response that ErrorHandler flags as an error stops here, before
                        // isoperator changes or any game data is touched.
                        if (ErrorHandler.checkResponseError(response, activity, ""))
                            return;
                        // Clearing isoperator does two things. skipLogin takes the guest session
                        // id from param7, and the promo image gate in isLoadingcompleted is turned
                        // off, because both test this flag.
                        CommanVar.isoperator = false;
                        skipLogin(response, "GuestBatting");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A GuestBatting failure closes the dialog and shows the error. Nothing
                        // further is loaded.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        ErrorHandler.checkVolleyError(error, activity);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the body, so this copy reflects
                // commonParameters at that moment, including the empty userType set above. The
                // puts that follow replace any brand or device values already in the copy.
                Map<String, String> params = new HashMap<>(CommanVar.commonParameters);
                params.put("brand", CommanVar.brandcode);
                params.put("brandstate", CommanVar.brandState);
                params.put("action", "get_data");
                params.put("mobile", CommanVar.mobileNumber);
                params.put("deviceId", CommanVar.deviceID);

                // Only the keys are logged, the values carry the session id
                Log.d("GuestBatting", params.keySet().toString());
                return params;
            }
        };
        // The app's shared request queue is used for every call.
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        // A 20000 ms timeout with zero retries means a slow server produces one timeout error
        // through the error listener, not a second POST.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        requestQueue.add(stringRequest);
    }

    /** Get GuestPlayer Data */
    public void getGuestPlayerData() {
        // isoperator is left unchanged here, so how skipLogin treats this response depends on
        // flags set earlier by other code.
        String url = CommanVar.connectionIP + CommanVar.phpMainPath + "index.php";
        final ProgressDialog dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        if (CommanVar.debugFlag)
            System.out.println("GuestPlayer Url " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (ErrorHandler.checkResponseError(response, activity, ""))
                            return;
                        // "GuestPlayer" is none of "Self", "Cashcard" or "GuestBatting". So
                        // skipLogin requires a username and an "OK" response, reads balance fields
                        // only when CommanVar.isGuest is set, saves no login preferences, and ends
                        // by calling setCommonParameters.
                        skipLogin(response, "GuestPlayer");
                    }
                },
                new Response.ErrorListener() {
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
                // Built fresh, not from commonParameters, so no session or account values are
                // sent. isFirst is always "0".
                Map<String, String> params = new HashMap<>();
                params.put("mobno", CommanVar.mobileNumber);
                params.put("isFirst", "0");
                params.put("brand", CommanVar.brandcode);
                params.put("brandstate", CommanVar.brandState);
                params.put("deviceId", CommanVar.deviceID);

                Log.d("CUSTOMER_INFO", params.toString());
                return params;
            }
        };
        // Adding request to request queue
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        requestQueue.add(stringRequest);
    }

    /** Parses the login response and loads the data of every assigned game */
    public void skipLogin(String response, String logintype) {
        // Stays null until gamename is read, so any JSON or number error before that point leads
        // to the invalid response dialog after the try block. An error after that point leaves
        // gameName set, and loading goes on with the fields stored so far.
        String gameName = null;
        try {
            JSONArray array;
            JSONObject json;
            if (CommanVar.debugFlag)
                System.out.println("Downloading Info " + logintype + "  " + response);
            array = new JSONArray(response);
            // Only the first element is read. An empty array throws JSONException and ends with
            // the invalid response dialog.
            json = array.getJSONObject(0);// getting first (I.e Only) object from jsonArray
            // "Self" logins skip the username and response check. Other types return without any
            // dialog when response is not "OK". A missing username or response field throws
            // instead and ends with the invalid response dialog.
            if (!logintype.equalsIgnoreCase("Self")) {
                if (json.getString("username") != null && json.getString("response").equalsIgnoreCase("OK")) {
                    CommanVar.loginName = json.getString("username");
                    CommanVar.customercode = json.getString("custcode");
                    CommanVar.retailercode = json.getString("retailercode");
                } else {
                    return;
                }
            }
            // A missing enableTab gives 3.
            CommanVar.enableTab = json.optInt("enableTab",3);
            // Cashcard logins and guests take balance, credit limit and session id here. A
            // non-numeric balance or limit throws NumberFormatException, which also leaves
            // gameName null.
            if (logintype.equalsIgnoreCase("Cashcard") || CommanVar.isGuest) {
                CommanVar.currentbal = Float.parseFloat(json.getString("curbal"));
                CommanVar.crlimit = Float.parseFloat(json.getString("creditlimit"));
                CommanVar.sessionid = json.getString("param7");
            }

            // On the GuestBatting path getGuestBattingData has just cleared isoperator, so this
            // branch always runs there and param7 becomes the session id.
            if (!CommanVar.isoperator) {
                if (logintype.equalsIgnoreCase("GuestBatting")) {
                    CommanVar.sessionid = json.getString("param7");
                }
            }

            // gamename holds comma-separated entries parsed by setGamePaths. An empty or missing
            // value shows a dialog and stops before any cache, directory or request work.
            gameName = json.optString("gamename", ""); //Retrieving Gamecodelist from Response
            if (gameName.isEmpty()) {
                CommanFunctions.showDialog("No game assigned to play.", activity, "Invalid Response", false);
                return;
            }
            CommanVar.numrange = json.optString("numrange", "");
            // A missing numrange or orderedGameList gives "", and a missing appBlcoknumrange gives
            // "5".
            CommanVar.appBlcoknumrange = json.optString("appBlcoknumrange", "5");
            CommanVar.orderedGameList = json.optString("orderedGameList", "");
            download = json.optString("download");  //Flag-1 Download Game Data every time, otherwise use the cache

            // promoImage, promoflag and downloadLogoSign are read with getString, so they are
            // required. A missing one throws after gameName is set. The flags that follow it then
            // keep their earlier values, including the static downloadLogoSign from an earlier
            // login.
            CommanVar.promo = json.getString("promoImage").split("#");
            // promoFlag is only ever set to true here. A value other than "1" leaves it as it was.
            if (json.getString("promoflag").equals("1"))//Checking for the Flag Whether to Do InGame Promotions or Not
            {
                promoFlag = true;
            }

            if (json.getString("downloadLogoSign").equals("1"))//Checking for the Flag Whether to Download the Logo Images or Not
            {
                downloadLogoSign = true;
            } else {
                downloadLogoSign = false;
            }

            if (json.has("govtNameList")) {
                Log.d("Success", "GovtLogo");
                // govtNameList is stored on the calling screen only for Self and Cashcard logins.
                // The casts need the activity to be that screen type.
                if (logintype.equalsIgnoreCase("Self")) {
                    ((LoginCombineActivity) activity).govtListStr = json.getString("govtNameList");
                } else if (logintype.equalsIgnoreCase("Cashcard")) {
                    ((ActivityCashcardLogin) activity).govtListStr = json.getString("govtNameList");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Reached with null only when an exception was caught above, because the early returns
        // inside the try block have already left.
        if (gameName == null) {
            CommanFunctions.showDialog("Invalid response data from server.", activity,
                    activity.getResources().getString(R.string.app_name), false);
            return;
        }

        gameRequestCounter = 0;
        // Worked example: retGamecodes ends with codes 9, 6 and 77, and game 9 was already
        // enabled. setGamePaths returns 1. The loop skips 9, requests 6, and counts 77 in the
        // default branch, giving 2. The response for 6 makes it 3, which equals the map size and
        // completes loading.
        gameRequestCounter = setGamePaths(gameName);// After Setting the GameCodes and Path Setup Others
        // Login preferences are saved for Self and Cashcard only, after setGamePaths has handled
        // the list. The Cashcard branch checks the activity type first; the Self branch casts
        // directly.
        if (!logintype.equalsIgnoreCase("GuestBatting")) {
            if (logintype.equalsIgnoreCase("Self")) {
                ((LoginCombineActivity) activity).saveLoginPref();
            } else if (logintype.equalsIgnoreCase("Cashcard")) {
                if (activity instanceof ActivityCashcardLogin) {
                    ((ActivityCashcardLogin) activity).saveLoginPref();
                }
            }
        }
        // Self logins take the password from the screen's field and do not refresh
        // commonParameters here. Every other type writes the brand, the device time and the
        // account fields read above into commonParameters, which the game requests then copy.
        if (logintype.equalsIgnoreCase("Self")) {
            CommanVar.password = ((LoginCombineActivity) activity).mEtPassword.getText().toString();
        } else {
            setCommonParameters(); //All the Common Parameters for Each and Every Game(I.e for Every Volley Requests Irrespective of Other Parameters)
        }

        //Setting Up the Image Path inside the App Files Directory For Storing and Retrieving Images
        storagepath = activity.getFilesDir().getPath() + "/" + CommanVar.localDiractoryImagePath;
        //Creating Directory if the Path we Specified Above is not Available
        cacheDir = new File(storagepath);
        // File.mkdir creates only the last folder and its result is ignored here, so
        // CommanVar.localDiractoryImagePath must not need parent folders that do not exist.
        if (!cacheDir.exists() && !cacheDir.isDirectory()) {
            cacheDir.mkdir();
        }
        Log.d("Download", "DownloadGamesPath :" + cacheDir.getPath() + "Downloadflag : " + download);
        //Download Flag 1 clears the cached Game Data; without local data we download anyway
        if (download.equals("1")) {
            FileIOUtilities.getObject().deleteDirectory(activity.getFilesDir());
        } else if (!FileIOUtilities.getObject().chkLocalData(activity.getFilesDir())) {
            download = "1";
        }
        // Promo images are handled only for operators with the logo flag. deleteOldFiles receives
        // the current promo names, then downloadImageProcess counts or fetches each one. This runs
        // before the game loop, so image counting has started before any completion check.
        if (downloadLogoSign && CommanVar.isoperator) {
            FileIOUtilities.getObject().deleteOldFiles(cacheDir, new ArrayList<>(Arrays.asList(CommanVar.promo)));
            downloadImageProcess(downloadLogoSign);
        }
        // A code is loaded only when it has no MasterGame or its game is not yet enabled; enabled
        // games were already counted by setGamePaths. Each loader reads
        // masterGameHashMap.get(code) to build its URL or cache name, so the entry has to exist.
        for (int Key : CommanVar.retGamecodes.keySet()) {
            if (!CommanVar.masterGameHashMap.containsKey(String.valueOf(Key)) || !CommanVar.masterGameHashMap.get(String.valueOf(Key)).isGameEnable) {
                // Several codes share a loader. 9, 12, 18 and 29 use the Keno loader. 6, 19, 28
                // and 50 use SuperLotto. 11 and 14 use Bonanza. 30 and 58 use the number loader.
                // Any other code is counted as settled at once, with no data loaded.
                switch (Key) {
                    case 5:
                        getFastLottoDataRequest("5");
                        break;
                    case 6:
                        getSuperLottoDataRequest("6");
                        break;
                    case 9:
                        getKenoDataRequest("9");
                        break;
                    case 10:
                        getLotusDataRequest("10");
                        break;
                    case 11:
                        getBonanzaDataRequest("11");
                        break;
                    case 12:
                        getKenoDataRequest("12");
                        break;
                    case 14:
                        getBonanzaDataRequest("14");
                        break;
                    case 16:
                        getMHDataRequest("16");
                        break;
                    case 17:
                        getGoaDataRequest("17");
                        break;
                    case 18:
                        getKenoDataRequest("18");
                        break;
                    case 19:
                        getSuperLottoDataRequest("19");
                        break;
                    case 28:
                        getSuperLottoDataRequest("28");
                        break;
                    case 50:
                        getSuperLottoDataRequest("50");
                        break;
                    case 29:
                        getKenoDataRequest("29");
                        break;
                    case 30:
                        getNumDataRequest("30");
                        break;
                    case 58:
                        getNumDataRequest("58");
                        break;
                    case 101:
                        getLottoBunchData("" + 101);
                        break;
                    default:
                        gameRequestCounter++;
                        break;
                }
            }
        }

        // Needed in two cases. The cache paths count their game without running the check. And if
        // every code was already enabled or unknown, the counter already equals the map size and
        // no callback would ever run the check.
        isLoadingcompleted();

    }

    //Get Game name and Path and setting into Map
    public int setGamePaths(String gamename) {
        // Worked example: the entry "9-Keno-kenodir-sub" splits on "-" into code 9 and name
        // "Keno". retGamecodes maps 9 to "Keno". The MasterGame gets "/androidpos/kenodir/sub",
        // "/androidpos/kenodir" and the cache name "LIVE_<brand>_<state>_9_<date>.json", using the
        // date taken here.
        String now = DateTimeFormat.getDDMMYYYY();
        String[] gameNameArray = gamename.split(",");
        int loadedGameCout = 0;
        // retGamecodes is rebuilt for each login response, while masterGameHashMap keeps entries
        // from earlier passes. A game dropped from the list stays in that map but is no longer
        // counted or loaded.
        if (CommanVar.retGamecodes.size() > 0) {
            CommanVar.retGamecodes.clear();
        }
        for (String gameEntry : gameNameArray) { /* ( FOR EVERY GAME GET THE PATH AND FORM THOSE INTO HASHMAP ) */
            String[] gcpArray = gameEntry.split("-");
            // An entry with too few "-" parts throws ArrayIndexOutOfBoundsException and is skipped
            // by continue. The retGamecodes put runs before parts 2 and 3 are read, so an entry
            // with exactly two parts is still added there.
            try {
                String localGamePath = "LIVE" + "_" + CommanVar.brandcode + "_" + CommanVar.brandState + "_" + gcpArray[0] + "_" + now + ".json";
                if (CommanVar.debugFlag)
                    System.out.println("local path=" + localGamePath);
                try {
                    // A non-numeric code is printed and not added to retGamecodes, but the
                    // MasterGame below is still built under its string key.
                    CommanVar.retGamecodes.put(Integer.parseInt(gcpArray[0]), gcpArray[1]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                String gameCode = gcpArray[0];

                // An existing entry keeps its loaded data and enabled flag, and only its paths are
                // replaced. An enabled one adds to the returned count, so skipLogin treats it as
                // already settled.
                if (CommanVar.masterGameHashMap.get(gameCode) == null) {
                    MasterGame masterGame = new MasterGame(gcpArray[0], gcpArray[1], ("/androidpos/" + gcpArray[2] + "/" + gcpArray[3]), ("/androidpos/" + gcpArray[2]), localGamePath);
                    CommanVar.masterGameHashMap.put(gcpArray[0], masterGame);
                } else {
                    if (CommanVar.masterGameHashMap.get(gameCode).isGameEnable) {
                        loadedGameCout++;
                    }
                    CommanVar.masterGameHashMap.get(gameCode).resetGamePath(("/androidpos/" + gcpArray[2] + "/" + gcpArray[3]), ("/androidpos/" + gcpArray[2]), localGamePath);
                }
            } catch (ArrayIndexOutOfBoundsException ar) {
                continue;
            }
        } /* end of for */
        return loadedGameCout;
    }

    /** Number Data Request  : Request for Game (Returns Normal Number Data)*/
    private void getNumDataRequest(final String gameCode) {
        // Always uses the network. Unlike the Keno-style loaders it has no cache branch and writes
        // no cache file.
        String url = CommanVar.connectionIP + CommanVar.masterGameHashMap.get(gameCode).phpGamepath + "/vblogin.php";
        if (CommanVar.debugFlag)
            System.out.println("Number Url" + url);
        final ProgressDialog dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (CommanVar.debugFlag)
                    System.out.println("Number Response " + response);
                CommanFunctions.closeProgressDialog(dialog, activity);
                // Counting before the error check means an error response still settles this game.
                // The check then runs so that the last outstanding game can still complete
                // loading.
                gameRequestCounter++;
                if (ErrorHandler.checkResponseError(response, activity, "")) {
                    isLoadingcompleted();
                    return;
                }
                getOnlineData(response, gameCode);
                isLoadingcompleted();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No message is shown for a network error here. The game is counted and left as it
                // was, so loading can still finish without it.
                CommanFunctions.closeProgressDialog(dialog, activity);
                gameRequestCounter++;
                isLoadingcompleted();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                // logintype is always "GUEST", and only brand, state and version travel with the
                // type.
                params.put("type", "NUM");
                params.put("brand", CommanVar.brandcode);
                params.put("brandstate", CommanVar.brandState);
                params.put("logintype", "GUEST");
                params.put("appversioncode", CommanVar.appVersionCode);
                if (CommanVar.debugFlag)
                    System.out.println("Number parameters " + params);
                return params;
            }
        };
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        requestQueue.add(stringRequest);
    }

    private void getOnlineData(String result, String gameCode) {
        // Both maps are cleared first, so a parse failure below leaves the game with no draws.
        // isGameEnable is only set to true if parsing reaches getNumData.
        CommanVar.masterGameHashMap.get(gameCode).ltryData.clear();
        CommanVar.masterGameHashMap.get(gameCode).ltryTimeTmap.clear();
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Every top-level key except "lottery" is stored under gameData[gameCode] as a string,
            // together with gamecode. Nested objects or arrays are stored as their JSON text
            // through toString.
            HashMap<String, String> gameMap = new HashMap<>();
            gameMap.put("gamecode", gameCode);
            Iterator<String> iter = jsonObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                if (!key.equalsIgnoreCase("lottery")) {
                    gameMap.put(key, jsonObject.get(key).toString());
                    if (CommanVar.debugFlag)
                        System.out.println("Gamedata " + gameCode + " Key: " + key + " Value: " + jsonObject.get(key).toString());
                }
            }
            CommanVar.masterGameHashMap.get(gameCode).gameData.put(gameCode, gameMap);

            JSONArray drawsArray = jsonObject.getJSONArray("lottery");
            for (int j = 0; j < drawsArray.length(); j++) {
                JSONObject drawJson = drawsArray.getJSONObject(j);

                // Each draw is keyed by its lotcode, so when two draws share a lotcode only the
                // later one in the array is kept. Example: [{"lotcode":"A1","drawtime":"..."}]
                // yields ltryData["A1"] holding lotcode and drawtime.
                String key = drawJson.getString("lotcode");
                HashMap<String, String> drawMap = new HashMap<>();
                drawMap.put("lotcode", key);
                Iterator<String> iterator = drawJson.keys();
                while (iterator.hasNext()) {
                    String field = iterator.next();
                    drawMap.put(field, drawJson.get(field).toString());
                    if (CommanVar.debugFlag)
                        System.out.println("Key: " + field + " Value: " + drawJson.get(field).toString());
                }
                CommanVar.masterGameHashMap.get(gameCode).ltryData.put(key, drawMap);
            }

            // The time map is derived from the finished ltryData, so it must be built after the
            // loop. getNumData then reads both.
            CommanVar.masterGameHashMap.get(gameCode).ltryTimeTmap = CommanFunctions.getTimeMapDate(CommanVar.masterGameHashMap.get(gameCode).ltryData);

            getNumData(gameCode);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getNumData(String gameCode) {
        HashMap<String, String> timeLottoMap = new HashMap<>();
        HashMap<String, String> timeMrpMap = new HashMap<>();
        HashMap<String, String> timeLotNameMap = new HashMap<>();

        List<String> timeList = new ArrayList<>();
        // The game is marked enabled before the lookups are built. Any exception below turns it
        // off again, but lookups already stored in CommanVar stay.
        CommanVar.masterGameHashMap.get(gameCode).isGameEnable = true;
        try {
            // Builds three lookups keyed by drawtime: lotcode, mrp and name. Draws that share a
            // drawtime overwrite each other in HashMap iteration order. A draw without drawtime is
            // stored under the null key.
            for (Map.Entry<String, HashMap<String, String>> LotMap : CommanVar.masterGameHashMap.get(gameCode).ltryData.entrySet()) {
                HashMap<String, String> map = LotMap.getValue();
                timeLottoMap.put(map.get("drawtime"), map.get("lotcode"));
                timeMrpMap.put(map.get("drawtime"), map.get("mrp"));
                timeLotNameMap.put(map.get("drawtime"), map.get("name"));
            }
            CommanVar.mapLotcodeNumber.put(gameCode, timeLottoMap);
            CommanVar.mapMrpNumber.put(gameCode, timeMrpMap);
            CommanVar.mapLotNameNumber.put(gameCode, timeLotNameMap);

            Iterator iter = CommanVar.masterGameHashMap.get(gameCode).ltryTimeTmap.entrySet().iterator();
            // Example: a draw at 14:05 becomes "02:05 PM". Locale.US keeps the AM/PM text the same
            // whatever the device language. Times are added in the time map's iteration order.
            SimpleDateFormat stf = new SimpleDateFormat("hh:mm a", Locale.US);

            while (iter.hasNext()) {
                Map.Entry drawData = (Map.Entry) iter.next();

                if (CommanVar.debugFlag)
                    System.out.println(((Date) drawData.getKey()).toString() + "--" +
                            (String) drawData.getValue());
                timeList.add(stf.format((Date) drawData.getKey()));//Storing Keysets in the Date time Toplist
            }
            CommanVar.numDrawTimeList.put(gameCode, timeList);

        } catch (Exception ex) {
            ex.printStackTrace();
            CommanVar.masterGameHashMap.get(gameCode).isGameEnable = false;
        }
    }

    /** Keno Data Request : Request for Game with code 9,12,18,29 (Returns KenoGame Data)*/
    private void getKenoDataRequest(final String gameCode) {
        // phpGamepath comes from the MasterGame that setGamePaths built for this code.
        String url = CommanVar.connectionIP + CommanVar.masterGameHashMap.get(gameCode).phpGamepath + "/vblogin.php";
        Log.d("GAME", gameCode + " url : " + url);
        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        StringRequest strKenoReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            public void onResponse(String response) {
                Log.d("GAME", gameCode + " Response : " + response);
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                gameRequestCounter++;
                if (ErrorHandler.checkResponseError(response, activity, "")) {
                    isLoadingcompleted();
                    return;
                }
                // The raw response is cached under the game's dated file name after setGameData
                // runs. It is written whether or not setGameData could parse it.
                setGameData(response, gameCode);

                //Caching Online Data of Particular Game
                FileIOUtilities.getObject().writeFileToCache(response, activity, CommanVar.masterGameHashMap.get(gameCode).localGamePath);

                isLoadingcompleted();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                ErrorHandler.checkVolleyError(error, activity);
                gameRequestCounter++;
                isLoadingcompleted();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Copies commonParameters when the body is built, so the session, brand and
                // account values from setCommonParameters go with it.
                Map<String, String> params = new HashMap<>(CommanVar.commonParameters);
                params.put("type", "NUM");
                params.put("pos_version", CommanVar.appVersionName);
                // Only the keys are logged, the values carry the session id
                Log.d("GAME", gameCode + " Params : " + params.keySet().toString());
                return params;
            }
        };
        // With download "1" the network is used, with a 10000 ms timeout and no retry. Otherwise
        // the cached file with today's name is parsed straight away.
        if (download.equals("1")) {
            RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
            strKenoReq.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));
            requestQueue.add(strKenoReq);
        } else {// Getting From the chache
            // setGameData receives whatever downloadFromCache returns. A string it cannot parse
            // leaves the game disabled but still counted.
            setGameData(FileIOUtilities.getObject().downloadFromCache(CommanVar.masterGameHashMap.get(gameCode).localGamePath, activity), gameCode);
            // Counted here; skipLogin runs the completion check after its loop.
            gameRequestCounter++;
        }
    }

    /** SuperLotto Data Request : Request for Game with code 6,19,28,50 (Returns SuperLotto Data)*/
    private void getSuperLottoDataRequest(final String gameCode) {
        // Same cache and network split as the Keno loader, with a 20000 ms timeout and the type
        // "SUPER_LOTTO".
        String url = CommanVar.connectionIP + CommanVar.masterGameHashMap.get(gameCode).phpGamepath + "/vblogin.php";

        if (CommanVar.debugFlag)
            System.out.println("Super Lotto Response " + url);

        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            public void onResponse(String response) {

                if (CommanVar.debugFlag)
                    System.out.println("Super Lotto Response " + response);
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                // advanceDrawDate and numberBoxCount are read with getInt, so both are required.
                // If either is missing, the JSONException skips setGameData and the cache write
                // for this response, and the catch runs the completion check. The counter has
                // already been incremented at that point.
                gameRequestCounter++;
                if (ErrorHandler.checkResponseError(response, activity, "")) {
                    isLoadingcompleted();
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    MasterGame masterGame = CommanVar.masterGameHashMap.get(gameCode);
                    // Stored before setGameData runs. setGameData reads these two fields only for
                    // code 9, so the values set here stay.
                    masterGame.advanceDrawDate = json.getInt("advanceDrawDate");
                    masterGame.numberBoxCount = json.getInt("numberBoxCount");

                    setGameData(response, gameCode);

                    //Caching Online Data of Particular Game
                    FileIOUtilities.getObject().writeFileToCache(response, activity, CommanVar.masterGameHashMap.get(gameCode).localGamePath);

                    isLoadingcompleted();
                } catch (JSONException e) {
                    e.printStackTrace();
                    isLoadingcompleted();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                ErrorHandler.checkVolleyError(error, activity);
                gameRequestCounter++;
                isLoadingcompleted();
            }

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>(CommanVar.commonParameters);
                params.put("type", "SUPER_LOTTO");
                if (CommanVar.debugFlag)
                    System.out.println("Super Lotto parameters " + params);
                return params;
            }
        };
        if (download.equals("1")) {
            RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));
            requestQueue.add(stringRequest);
        } else {
            setGameData(FileIOUtilities.getObject().downloadFromCache(CommanVar.masterGameHashMap.get(gameCode).localGamePath, activity), gameCode);
            // Counted here; skipLogin runs the completion check after its loop.
            gameRequestCounter++;
        }
        // The dialog is dismissed as soon as the request is queued or the cache is read, so in the
        // network case it is not on screen while the response is pending.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** FastLotto Data Request : Request for Game with code 5 (Returns FastLotto Data)*/
    private void getFastLottoDataRequest(final String gameCode) {
        // Mirrors the SuperLotto loader with type "FAST_LOTTO". advanceDrawDate and numberBoxCount
        // must be present before setGameData and the cache write run, and a JSONException still
        // ends in the completion check.
        String url = CommanVar.connectionIP + CommanVar.masterGameHashMap.get(gameCode).phpGamepath + "/vblogin.php";

        if (CommanVar.debugFlag)
            System.out.println("Fast Lotto Url " + url);

        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            public void onResponse(String response) {

                if (CommanVar.debugFlag)
                    System.out.println("Fast Lotto Response " + response);
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                gameRequestCounter++;
                if (ErrorHandler.checkResponseError(response, activity, "")) {
                    isLoadingcompleted();
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    MasterGame masterGame = CommanVar.masterGameHashMap.get(gameCode);
                    masterGame.advanceDrawDate = json.getInt("advanceDrawDate");
                    masterGame.numberBoxCount = json.getInt("numberBoxCount");

                    setGameData(response, gameCode);

                    //Caching Online Data of Particular Game
                    FileIOUtilities.getObject().writeFileToCache(response, activity, CommanVar.masterGameHashMap.get(gameCode).localGamePath);

                    isLoadingcompleted();
                } catch (JSONException e) {
                    e.printStackTrace();
                    isLoadingcompleted();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                ErrorHandler.checkVolleyError(error, activity);
                gameRequestCounter++;
                isLoadingcompleted();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>(CommanVar.commonParameters);
                params.put("type", "FAST_LOTTO");
                if (CommanVar.debugFlag)
                    System.out.println("Fast Lotto parameters " + params);
                return params;
            }
        };
        if (download.equals("1")) {
            RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));
            requestQueue.add(stringRequest);
        } else {
            setGameData(FileIOUtilities.getObject().downloadFromCache(CommanVar.masterGameHashMap.get(gameCode).localGamePath, activity), gameCode);
            // Counted here; skipLogin runs the completion check after its loop.
            gameRequestCounter++;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** MH StateLotto Data Request : Request for Game with code 16 : Returns StateLotto as MaharashtraLottery Data*/
    private void getMHDataRequest(final String gameCode) {
        // Calls rpos_lotterydata_newscheme.php instead of vblogin.php and always uses the network.
        // Nothing is read from or written to the cache, so the download flag has no effect here.
        String url = CommanVar.connectionIP + CommanVar.masterGameHashMap.get(gameCode).phpGamepath + "/rpos_lotterydata_newscheme.php";

        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        if (CommanVar.debugFlag)
            System.out.println("Maharashtra url : " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            public void onResponse(String response) {
                if (CommanVar.debugFlag)
                    System.out.println("Maharashtra Response " + response);
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                gameRequestCounter++;
                if (ErrorHandler.checkResponseError(response, activity, "")) {
                    isLoadingcompleted();
                    return;
                }
                // setGameData does not rebuild the time map for codes 16 and 17, so ltryTimeTmap
                // keeps whatever it held before.
                setGameData(response, gameCode);

                isLoadingcompleted();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                ErrorHandler.checkVolleyError(error, activity);
                gameRequestCounter++;
                isLoadingcompleted();
            }

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>(CommanVar.commonParameters);
                params.put("type", "MH");
                if (CommanVar.debugFlag)
                    System.out.println("Maharashtra parameters " + params);
                return params;
            }
        };
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        requestQueue.add(stringRequest);
    }

    /** GOA StateLotto Data Request : Request for Game with code 17 : Returns StateLotto as GOAlottery Data*/
    private void getGoaDataRequest(final String gameCode) {
        // Apart from game 17's path and the log text, the request matches getMHDataRequest,
        // including the type value "MH" and having no cache.
        String url = CommanVar.connectionIP + CommanVar.masterGameHashMap.get(gameCode).phpGamepath + "/rpos_lotterydata_newscheme.php";

        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);

        System.out.println("GOA url : " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            public void onResponse(String response) {
                System.out.println("GOA Response " + response);
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                gameRequestCounter++;
                if (ErrorHandler.checkResponseError(response, activity, "")) {
                    isLoadingcompleted();
                    return;
                }
                setGameData(response, gameCode);

                isLoadingcompleted();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                ErrorHandler.checkVolleyError(error, activity);
                gameRequestCounter++;
                isLoadingcompleted();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>(CommanVar.commonParameters);
                params.put("type", "MH");
                if (CommanVar.debugFlag)
                    System.out.println("GOA parameters " + params);
                return params;
            }
        };
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        requestQueue.add(stringRequest);

    }

    private void getLotusDataRequest(final String gameCode) {
        // Same flow as the Keno loader: NUM type with pos_version, a 10000 ms timeout, a cache
        // read when download is not "1", and a cache write after each good response.
        String url = CommanVar.connectionIP + CommanVar.masterGameHashMap.get(gameCode).phpGamepath + "/vblogin.php";

        Log.d("Lotus", "Url : " + url);

        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            public void onResponse(String response) {
                Log.d("Lotus", "Response :" + response);
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                gameRequestCounter++;

                if (ErrorHandler.checkResponseError(response, activity, "")) {
                    isLoadingcompleted();
                    return;
                }
                setGameData(response, gameCode);

                //Caching Online Data of Particular Game
                FileIOUtilities.getObject().writeFileToCache(response, activity, CommanVar.masterGameHashMap.get(gameCode).localGamePath);

                isLoadingcompleted();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                ErrorHandler.checkVolleyError(volleyError, activity);
                gameRequestCounter++;
                isLoadingcompleted();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>(CommanVar.commonParameters);
                params.put("type", "NUM");
                params.put("pos_version", CommanVar.appVersionName);
                if (CommanVar.debugFlag)
                    System.out.println("Lotus parameters :" + params);
                return params;
            }
        };
        if (download.equals("1")) {
            RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));
            requestQueue.add(stringRequest);
        } else {
            setGameData(FileIOUtilities.getObject().downloadFromCache(CommanVar.masterGameHashMap.get(gameCode).localGamePath, activity), gameCode);
            // Counted here; skipLogin runs the completion check after its loop.
            gameRequestCounter++;
        }
    }

    /**
     * Bonanaza : Request for Game with code 11,14 (Returns Number Data)
     */
    public void getBonanzaDataRequest(final String gameCode) {
        // Serves both 11 and 14. The game code selects the MasterGame, and so the URL and the
        // cache file name.
        String url = CommanVar.connectionIP + CommanVar.masterGameHashMap.get(gameCode).phpGamepath + "/vblogin.php";
        Log.d("Bonanza", "Url : " + url);
        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Bonanza", "Response :" + response);
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                gameRequestCounter++;

                if (ErrorHandler.checkResponseError(response, activity, "")) {
                    isLoadingcompleted();
                    return;
                }
                setGameData(response, gameCode);

                //Caching Online Data of Particular Game
                FileIOUtilities.getObject().writeFileToCache(response, activity, CommanVar.masterGameHashMap.get(gameCode).localGamePath);

                isLoadingcompleted();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                ErrorHandler.checkVolleyError(error, activity);
                gameRequestCounter++;

                isLoadingcompleted();
            }

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>(CommanVar.commonParameters);
                params.put("type", "NUM");
                params.put("pos_version", CommanVar.appVersionName);
                if (CommanVar.debugFlag)
                    System.out.println("Bonanza parameters :" + params);
                return params;
            }
        };
        // The network is used only when download is exactly "1". Any other value parses today's
        // cache file at once and counts the game without a completion check.
        if (download.equals("1")) {
            RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));
            requestQueue.add(stringRequest);
        } else {
            setGameData(FileIOUtilities.getObject().downloadFromCache(CommanVar.masterGameHashMap.get(gameCode).localGamePath, activity), gameCode);
            // Counted here; skipLogin runs the completion check after its loop.
            gameRequestCounter++;
        }
    }

    /** To Download the Image if Downloadflag Assigned From the GameList */
    private void downloadImageProcess(Boolean downloadflag) {
        // Example: promo is ["a","b","c"] and only "a" is on disk. The counter rises to 1 here and
        // two downloads start. Completion waits until both downloads report, bringing it to 3.
        // Images already on disk are not fetched.
        if (downloadflag) {

            File childfile = cacheDir;
            Log.d("Download", "ImagePath" + childfile.getPath());
            for (int i = 0; i < CommanVar.promo.length; i++) {
                Log.d("Download", CommanVar.promo[i] + " Image Exist :" + ImageStorage.checkifImageExists(childfile, CommanVar.promo[i]));
                if (!ImageStorage.checkifImageExists(childfile, CommanVar.promo[i])) {
                    downloadImage(CommanVar.promo[i]);
                } else {
                    promoImageCounter++;
                }
            }
        }
    }

    /** Called after each request; moves on once all game data and promo images are loaded */
    private void isLoadingcompleted() {
        Log.d("Isloading", "GameRequest Counter :" + gameRequestCounter + " Game Codes Size :" + CommanVar.retGamecodes.size());
        // While logo images are being fetched for an operator, completion waits until
        // every name in CommanVar.promo has been counted, whether it was found on disk,
        // downloaded, or failed. When the logo flag is not set, or the user is not an operator,
        // image progress is ignored.
        if (((downloadLogoSign && CommanVar.isoperator) && CommanVar.promo.length != promoImageCounter)) {
            return;
        }

        // Equality with the map size is the completion rule. Together with the image gate above,
        // whichever callback settles the last outstanding game or image triggers the next step.
        if (gameRequestCounter == CommanVar.retGamecodes.size()) {
            // For a self login the flags switch to operator and ONLINE_WALLET, NavigationActivity
            // rebuilds the paths and common parameters, and OnlineWalletLogin takes over. No Home
            // screen is started on this branch.
            if (isSelf) {
                CommanVar.isoperator = true;
                CommanVar.loginType = "ONLINE_WALLET";
                CommanVar.mobileno = CommanVar.mobileNumber;
                NavigationActivity.setApplicationPath();
                NavigationActivity.setCommonParameters();
                OnlineWalletLogin loginRequest = new OnlineWalletLogin(activity);
                loginRequest.onlineWalletLoginRequest(false);
            } else {
                Intent i = new Intent(activity, Home.class);
                // Request code 1201 lets the calling activity recognise the Home result in
                // onActivityResult.
                activity.startActivityForResult(i, 1201);

                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }


        }
    }

    /** To Persist The Game Data in NormalGame i.e Chat-Number/Lottery Games and for Storing The Time on Which Particular Lotcode it occures */
    private void setGameData(String response, String gameCode) {
        // The game is marked enabled first, so a good parse needs no later change. Only a
        // JSONException turns it off, and any fields set before the exception stay.
        CommanVar.masterGameHashMap.get(gameCode).isGameEnable = true;
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Only game 9 reads these three. advanceDrawDate defaults to 0 when missing, but
            // numberBoxCount and numberBoxCount1 are required, and if either is absent the game is
            // disabled.
            if (gameCode.equalsIgnoreCase("9")) {
                Log.d("For Start", " For end");
                CommanVar.masterGameHashMap.get(gameCode).advanceDrawDate = jsonObject.optInt("advanceDrawDate");
                CommanVar.masterGameHashMap.get(gameCode).numberBoxCount = jsonObject.getInt("numberBoxCount");
                CommanVar.masterGameHashMap.get(gameCode).numberBoxCount1 = jsonObject.getInt("numberBoxCount1");
                Log.d("STart and End: ", CommanVar.masterGameHashMap.get(gameCode).startNo + "    " + CommanVar.masterGameHashMap.get(gameCode).endNo);
            }
            HashMap<String, String> gameMap = new HashMap<>();
            gameMap.put("gamecode", gameCode);

            Iterator<String> iter = jsonObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                if (!key.equalsIgnoreCase("lottery")) {
                    gameMap.put(key, jsonObject.get(key).toString());
                    if (CommanVar.debugFlag)
                        System.out.println("Gamedata " + gameCode + " Key: " + key + " Value: " + jsonObject.get(key).toString());
                }
            }
            CommanVar.masterGameHashMap.get(gameCode).gameData.put(gameCode, gameMap);

            // Cleared just before rebuilding. By this point gameData has already been replaced, so
            // a missing "lottery" array leaves the new gameData in place, keeps the old draws, and
            // disables the game.
            CommanVar.masterGameHashMap.get(gameCode).ltryData.clear();
            JSONArray drawsArray = jsonObject.getJSONArray("lottery");
            for (int j = 0; j < drawsArray.length(); j++) {
                JSONObject drawJson = drawsArray.getJSONObject(j);

                String key = drawJson.getString("lotcode");
                HashMap<String, String> drawMap = new HashMap<>();
                // Draw maps here hold the lotcode under "code", and also under "lotcode" because
                // the field loop copies every key. Example: {"lotcode":"A1","drawtime":"10:00"}
                // becomes {code:A1, lotcode:A1, drawtime:10:00} under key "A1".
                drawMap.put("code", key);
                Iterator<String> iterator = drawJson.keys();
                while (iterator.hasNext()) {
                    String field = iterator.next();
                    drawMap.put(field, drawJson.get(field).toString());
                    if (CommanVar.debugFlag)
                        System.out.println("Gamedata " + gameCode + " Key: " + field + " Value: " + drawJson.get(field).toString());
                }
                CommanVar.masterGameHashMap.get(gameCode).ltryData.put(key, drawMap);
            }

            // Codes 16 and 17 keep their previous time map. Every other code gets one rebuilt from
            // the new draws.
            if (!gameCode.equals("16") && !gameCode.equals("17")) {
                CommanVar.masterGameHashMap.get(gameCode).ltryTimeTmap = CommanFunctions.getTimeMapDate(CommanVar.masterGameHashMap.get(gameCode).ltryData);
            }

            if (CommanVar.debugFlag) {
                System.out.println(gameCode + "-> " + CommanVar.masterGameHashMap.get(gameCode).ltryData);
                System.out.println(gameCode + "->" + CommanVar.masterGameHashMap.get(gameCode).ltryTimeTmap);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            CommanVar.masterGameHashMap.get(gameCode).isGameEnable = false;
        }

    }

    private void getLottoBunchData(final String gameCode) {
        Log.d("JWT_REQUEST", " In Get Lotto Bunch ");
        // The cache is tried first unless download is "1". A non-empty cached string counts the
        // game and runs the completion check right here, unlike the other loaders' cache paths. An
        // empty one falls through to the network.
        if (!download.equals("1")) {
            String gameDataJsonStr = FileIOUtilities.getObject().downloadFromCache(CommanVar.masterGameHashMap.get(gameCode).localGamePath, activity);
            if (!gameDataJsonStr.isEmpty()) {
                gameRequestCounter++;
                setbunchLottoData(gameCode, gameDataJsonStr);
                isLoadingcompleted();
                return;
            }
        }
        String url = CommanVar.connectionIP + CommanVar.masterGameHashMap.get(gameCode).phpGamepath + "/GameHandler.php";

        // Params copy commonParameters now, while the request is being built.
        HashMap<String, String> params = new HashMap<>();
        params.putAll(CommanVar.commonParameters);
        params.put("action", "GET_LOTTERY_DATA");
        params.put("gamecode", gameCode);
        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        // The handler is only constructed here. Its onResponse and onErrorResponse below settle
        // the game.
        new VolleyJwtRequestHandler(activity, params, url, progressDialog) {
            @Override
            public void onResponse(String response) {
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                if (CommanVar.debugFlag)
                    System.out.println("JWT_REQUEST RESPONSE : " + response);
                gameRequestCounter++;
                if (ErrorHandler.checkResponseError(response, activity, "JSON_ERROR")) {
                    isLoadingcompleted();
                    return;
                }
                String gameDataJsonStr = "";
                try {
                    // The response is a JWT. After decoding and converting to JSON it is
                    // serialised again, and it is this decoded JSON, not the token, that gets
                    // cached. That is why the cache path can pass the cached string straight to
                    // setbunchLottoData.
                    gameDataJsonStr = JWT.JWTDecode(response);
                    JSONObject jsonObj = JWT.toJSON(gameDataJsonStr);
                    gameDataJsonStr = jsonObj.toString();

                    if (gameDataJsonStr == null || gameDataJsonStr.isEmpty()) {
                        // The game was already counted, so the completion check runs before the
                        // dialog. An empty result leaves the game as it was.
                        isLoadingcompleted();
                        CommanFunctions.showDialog("Invalid response data from server.", activity,
                                activity.getResources().getString(R.string.app_name), false);
                        return;
                    }
                    setbunchLottoData(gameCode, gameDataJsonStr);

                    // The cache is written even when setbunchLottoData found no SUCCESS status,
                    // since that method returns nothing to check.
                    FileIOUtilities.getObject().writeFileToCache(gameDataJsonStr, activity, CommanVar.masterGameHashMap.get(gameCode).localGamePath);

                    isLoadingcompleted();

                } catch (JSONException e) {
                    Log.d("JWT_REQUEST", "JSONException : " + e.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", activity,
                            activity.getResources().getString(R.string.app_name), false);
                    isLoadingcompleted();
                } catch (NullPointerException e) {
                    Log.d("JWT_REQUEST", "NullPointerException : " + e.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", activity,
                            activity.getResources().getString(R.string.app_name), false);
                    isLoadingcompleted();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                // The counter and completion check run before the error is shown, so loading can
                // finish and navigate while this error is being handled.
                gameRequestCounter++;
                isLoadingcompleted();
                if (CommanVar.debugFlag)
                    System.out.println("JWT_REQUEST VOLLEY ERROR : " + error.getMessage());
                ErrorHandler.checkVolleyError(error, activity);
            }
        };
    }

    private void setbunchLottoData(String gameCode, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // The game is enabled only when status is SUCCESS and both bunchList and bunchGameList
            // are present. Any other content leaves the game and its model unchanged, with no
            // message.
            if (!jsonObject.isNull("status") && jsonObject.getString("status").equalsIgnoreCase("SUCCESS")) {
                if (!jsonObject.isNull("bunchList") && !jsonObject.isNull("bunchGameList")) {
                    JSONArray bunchListArray = jsonObject.getJSONArray("bunchList");
                    JSONArray bunchGameListArray = jsonObject.getJSONArray("bunchGameList");
                    BunchLottoModel responseModel = new BunchLottoModel();
                    responseModel.setBunchArray(bunchListArray);
                    responseModel.setBunchGameArray(bunchGameListArray);
                    CommanVar.masterGameHashMap.get(gameCode).bunchLottoModel = responseModel;
                    CommanVar.masterGameHashMap.get(gameCode).isGameEnable = true;
                }
            }
        } catch (JSONException e) {
            Log.d("JWT_REQUEST", "JSONException : " + e.getMessage());
            // Malformed JSON shows a dialog, but the caller still counts the game and runs the
            // completion check.
            CommanFunctions.showDialog("Unexpected response data.", activity,
                    activity.getResources().getString(R.string.app_name), false);
        } catch (NullPointerException e) {
            Log.d("JWT_REQUEST", "NullPointerException : " + e.getMessage());
            CommanFunctions.showDialog("Unexpected response data.", activity,
                    activity.getResources().getString(R.string.app_name), false);
        }
    }

    /**
     * Writes into the shared map that most game requests copy in getParams, and refreshes
     * devicetime on each call. Null account fields are skipped rather than removed, so a value
     * from an earlier login stays in the map.
     */
    public void setCommonParameters() {
        CommanVar.commonParameters.put("brand", CommanVar.brandcode);
        CommanVar.commonParameters.put("brandstate", CommanVar.brandState);
        CommanVar.commonParameters.put("devicetime", DateTimeFormat.getDeviceTime());

        // The names go out as param8 for login name, param2 for customer code, param7 for session
        // id and param1 for retailer code.
        if (CommanVar.loginName != null) {
            CommanVar.commonParameters.put("param8", CommanVar.loginName);
        }
        if (CommanVar.customercode != null) {
            CommanVar.commonParameters.put("param2", CommanVar.customercode);
        }
        if (CommanVar.sessionid != null) {
            CommanVar.commonParameters.put("param7", CommanVar.sessionid);
        }
        if (CommanVar.retailercode != null) {
            CommanVar.commonParameters.put("param1", CommanVar.retailercode);
        }
    }

    private void downloadImage(final String imageName) {
        // Uses the common image handler under CommanVar.mainFolder rather than a game path. Only
        // the image type and name are sent.
        String url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder +"/DownloadImageHandler.php";
        HashMap<String, String> params = new HashMap<>();
        params.put("ImageType", "COMMON");
        params.put("imageName", imageName);

        Log.d("Image URL", url + " name : " + imageName);
        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        new VolleyJwtRequestHandler(activity, params, url, progressDialog) {
            @Override
            public void onResponse(String response) {
                if (CommanVar.debugFlag)
                    System.out.println("JWT_REQUEST" + imageName + "downloadImage RESPONSE : " + response);
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                // Each handled branch below adds one to promoImageCounter and runs the completion
                // check once, so the image gate in isLoadingcompleted can be met. A response that
                // contains "ERROR" in any letter case, or an empty one, is counted without
                // decoding.
                if (!response.toUpperCase().contains("ERROR") && !response.isEmpty()) {
                    try {
                        String imageJsonStr = JWT.JWTDecode(response);
                        JSONObject jsonObj = JWT.toJSON(imageJsonStr);
                        imageJsonStr = jsonObj.toString();

                        if (imageJsonStr == null || imageJsonStr.isEmpty()) {
                            promoImageCounter++;
                            isLoadingcompleted();
                            return;
                        }

                        JSONObject jsonObject = new JSONObject(imageJsonStr);
                        if (!jsonObject.isNull("status") && jsonObject.getString("status").equalsIgnoreCase("SUCCESS")) {
                            if (!jsonObject.isNull("imageData") && !jsonObject.getString("imageData").isEmpty()) {
                                String imageData = jsonObject.getString("imageData");
                                Log.d("JWT_REQUEST", imageName + " Size : " + imageData.getBytes().length + " Bytes");
                                Bitmap bitmap = CommanFunctions.decodeBase64StringToBitmap(imageData);
                                // A payload that does not decode to a bitmap is not saved but is
                                // still counted, so one broken image does not block completion.
                                if (bitmap != null) {
                                    ImageStorage.saveToSdCard(bitmap, imageName, cacheDir);
                                }
                            }
                            promoImageCounter++;
                            isLoadingcompleted();
                        } else {
                            promoImageCounter++;
                            isLoadingcompleted();
                        }
                    } catch (JSONException e) {
                        Log.d("JWT_REQUEST", "JSONException : " + e.getMessage());
                        promoImageCounter++;
                        isLoadingcompleted();
                    } catch (NullPointerException e) {
                        Log.d("JWT_REQUEST", "NullPointerException : " + e.getMessage());
                        promoImageCounter++;
                        isLoadingcompleted();
                    }

                } else {
                    promoImageCounter++;
                    isLoadingcompleted();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (CommanVar.debugFlag)
                    System.out.println("JWT_REQUEST VOLLEY ERROR : " + error.getMessage());
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                // A network failure also counts the image, with no message, so a failed image does
                // not hold up navigation once its response has arrived.
                promoImageCounter++;
                isLoadingcompleted();
            }
        };
    }
}
