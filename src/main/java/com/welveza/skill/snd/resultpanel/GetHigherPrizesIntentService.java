/*
 * Polls once a minute for the latest higher-prize results and keeps them as an HTML string in the
 * static prizeMessage. Each tick walks CommanVar.drawtimeMap to find the draw code before the
 * first draw whose time plus 30 seconds is still ahead. When that code differs from the one last
 * requested, getPrizedata POSTs it to the winner-details API on the application's shared queue.
 * The response callback rebuilds prizeMessage from each game's prize rows through parseResponse,
 * while network errors and unparsable replies call resetLotcode so a later tick asks again. The
 * three lot-code fields carry this state from tick to tick.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.MyApplication;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHigherPrizesIntentService extends IntentService {

    public GetHigherPrizesIntentService() {
        super("GetHigherPrizesIntentService");
    }

    /**
     * The Timer runs the polling task on its own thread, separate from the IntentService worker
     * that schedules it.
     */
    private Timer mTimer = new Timer();
    /**
     * 60000 ms between ticks; the first tick runs at once.
     */
    private int UPDATE_INTERVAL = 1 * 60 * 1000; // 1 minutes

    /**
     * Static, so it is shared by every instance and any code that reads it.
     */
    public static String prizeMessage = "";

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            //Start the time
            mTimer.scheduleAtFixedRate(new TimerTask(){
                @Override
                public void run() {
                    try {
                        Set keys = CommanVar.drawtimeMap.keySet();
                        Iterator itr = keys.iterator();
                        String key;
                        String value;
                        // Example with drawtimeMap entries A at 10:00:00, B at 11:00:00 and C at
                        // 12:00:00, at 11:10: A and B have passed, so previouslotcode ends as B,
                        // and C is still ahead and breaks the loop. If the first entry is still
                        // ahead, previouslotcode keeps its value from the last tick.
                        while (itr.hasNext()) {
                            key = (String) itr.next();
                            value = CommanVar.drawtimeMap.get(key);
                            nextlotcode = key;
                            if (checkTime(value)) {
                                break;
                            }
                            previouslotcode = nextlotcode;

                        }
                        if (CommanVar.debugFlag)
                            System.out.println("Draw (service) lotcode: current" + currentlotcode + "~~previous " + previouslotcode);

                        // A request goes out only when the chosen draw changes, so each draw is
                        // fetched once unless resetLotcode clears it.
                        if (!(currentlotcode.equals(previouslotcode))) {

                            // currentlotcode is set before the reply arrives, so ticks that run
                            // while the request is pending do not send it again.
                            currentlotcode = previouslotcode;
                            getPrizedata(currentlotcode);
                        }

                    }catch (NullPointerException | ArrayIndexOutOfBoundsException e){

                    }
                }
            }, 0, UPDATE_INTERVAL);
        }
    }
    /**
     * nextlotcode and previouslotcode are scratch values for the map walk; currentlotcode is the
     * draw last requested and decides whether the next tick fetches again.
     */
    private  String nextlotcode = "";
    private  String previouslotcode = "";
    private String currentlotcode = "";
    private void getPrizedata( final String currentlotcode) {
        String apiName = "get_winnerDetailsMultiGames.php";
        // The path uses the gamepath of the "Online" entry; if that entry is missing the
        // NullPointerException is swallowed by the timer task's catch.
        final String url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/" + CommanVar.gameNameCodeMap.get("Online").gamepath + "/" + apiName;
        if (CommanVar.debugFlag)
            System.out.println("Draw Result volley url------" + url);

        StringRequest reqResult = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (CommanVar.debugFlag)
                    System.out.println("Draw Result volley response" + response);
                // Compares in upper case, so "#error:" in any case is treated as an error reply
                // and ignored; currentlotcode stays set.
                if(response.toUpperCase(Locale.US).contains("#ERROR:")){
                    return;
                }

                // Saved so a reply that fails to parse part way through can put the old message
                // back.
                String previousMessage = prizeMessage;
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    int lenght = jsonArray.length();
                    // Cleared only for a non-empty array, so an empty reply keeps the previous
                    // message.
                    if (lenght > 0) {
                        prizeMessage = "";
                    }
                    for (int i = 0; i < lenght; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Each element's gamecode is mapped to a display name, which heads that
                        // game's paragraph.
                        parseResponse(jsonObject.getJSONArray("prizedata"), CommanVar.gameCodeNameMap.get(jsonObject.getString("gamecode")));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    prizeMessage = previousMessage;
                    resetLotcode(currentlotcode);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // lets the next tick request this draw again
                resetLotcode(currentlotcode);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("action", "prize");
                // Sends the lot code passed to getPrizedata, not the field, so the request carries
                // the draw it was made for.
                params.put("lotcode", currentlotcode);
                params.put("mobileno", CommanVar.mobileNumber);
                params.put("appversioncode", CommanVar.appVersionCode);
                if (CommanVar.debugFlag)
                    System.out.println("Draw result Volley params" + params);
                return params;
            }

        };
        reqResult.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MyApplication.getInstance().getRequestQueue().add(reqResult);
    }

    private void resetLotcode(String lotcode) {
        // Clears only if no newer draw was requested since. If draw B failed after C was already
        // asked for, currentlotcode stays C.
        if (lotcode.equals(currentlotcode)) {
            currentlotcode = "";
        }
    }

    private void parseResponse(JSONArray jsonArray, String gameType) throws JSONException {

        // The first row sets the lot code and draw time of the header; later rows count only while
        // they share that lot code.
        JSONObject jsonObject = jsonArray.getJSONObject(0);

        String lotcode = jsonObject.getString("lotcode");
        prizeMessage +=  "<p>" + gameType + " : " + getResources().getString(R.string.msg_higherrize1) + "&nbsp;<b>" + jsonObject.getString("drawtimeFormat") + "</b>&nbsp;" + getResources().getString(R.string.msg_higherrize2) + "&nbsp;";
        // The header length marks where brand entries begin, so the check after the loop can tell
        // whether any were appended.
        int headerLength = prizeMessage.length();

        for (int i = 0; i < jsonArray.length(); i++) {
            jsonObject = jsonArray.getJSONObject(i);

            if (jsonObject.getString("lotcode").equalsIgnoreCase(lotcode)) {
                String brand = jsonObject.getString("brand");

                // Only brands S1 to S4 add an entry, each in its own colour. getColor returns an
                // int colour, written into the tag as a decimal number. Other brands add nothing.
                if (brand.equalsIgnoreCase("S3")) {
                    prizeMessage += "<font color=\"" +  ContextCompat.getColor(getBaseContext(),R.color.color_sl) + "\">" + brand + "/" + jsonObject.getString("retinfo") + "~~</font>";
                }

                if (brand.equalsIgnoreCase("S1")) {
                    prizeMessage += "<font color=\"" + ContextCompat.getColor(getBaseContext(),R.color.color_cl) + "\">" + brand + "/" + jsonObject.getString("retinfo") + "~~</font>";
                }

                if (brand.equalsIgnoreCase("S2")) {
                    prizeMessage += "<font color=\"" + ContextCompat.getColor(getBaseContext(),R.color.color_ps) + "\">" + brand + "/" + jsonObject.getString("retinfo") + "~~</font>";
                }

                if (brand.equalsIgnoreCase("S4")) {
                    prizeMessage += "<font color=\"" + ContextCompat.getColor(getBaseContext(),R.color.color_t3) + "\">" + brand + "/" + jsonObject.getString("retinfo") + "~~</font>";
                }

            } else {
                // Stops at the first row with a different lot code, so only the leading run of
                // matching rows is used.
                break;
            }

        }
        // Drops the trailing "~~</font>" (9 characters) of the last brand entry, then closes that
        // tag without the separator. If no row had a listed brand, only the paragraph is closed.
        if (prizeMessage.length() > headerLength) {
            prizeMessage = prizeMessage.substring(0, prizeMessage.length() - 9);
            prizeMessage += "</font></p>";
        } else {
            prizeMessage += "</p>";
        }
    }


    /**
     * Returns true when the current time of day is earlier than the draw time plus 30 seconds.
     * Input that is not "H:M:S" numbers returns false, which the caller treats as a passed draw.
     */
    private boolean checkTime(String buffer) {
        try {
            boolean flag = true;   //false means less than current time and true means more than current time
            String[] timeStr = buffer.trim().split(":");
            int dhour = Integer.parseInt(timeStr[0]);
            int dmin = Integer.parseInt(timeStr[1]);
            int dsec = Integer.parseInt(timeStr[2]);

            // adds 30 seconds to the draw time
            int dtime = ((dhour * 60 * 60) + (dmin * 60) + dsec) + 30;

            Calendar cal = Calendar.getInstance();
            int hour = cal.get(Calendar.HOUR_OF_DAY); // 24 hour clock
            int min = cal.get(Calendar.MINUTE);
            int sec = cal.get(Calendar.SECOND);

            // Example: draw "14:05:00" gives 50700 + 30 = 50730; at 14:05:20 the current value is
            // 50720, which is less, so the result is true.
            int ctime = (hour * 60 * 60) + (min * 60) + sec;

            if (ctime < dtime) {
                flag = true;
            } else {
                flag = false;
            }
            return flag;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;

        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            return false;
        }
    }
}
