// Part of the stand-in server (see StubServer): the URLs of ticket sales in the game lists and games 50, 5, 9, 29, 6, 18, 28, 19.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

class SalesRoutes {
    /** The reply to one of this area's URLs, or null when the file is not one of them. */
    static String route(String file, String path, Map<String, String> p) throws Exception {
        switch (file) {
            case "RollOverAmount.php": return jackpots(p);
            default: return null;
        }
    }

    // The jackpot of each draw of the game asked for: its first prize from the data file
    static String jackpots(Map<String, String> p) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray games = StubServer.data.getJSONArray("games");
        for (int i = 0; i < games.length(); i++) {
            JSONObject g = games.getJSONObject(i);
            if (!g.getString("code").equals(p.get("gamecode"))) continue;
            JSONArray draws = g.getJSONObject("data").getJSONArray("lottery");
            for (int j = 0; j < draws.length(); j++) {
                JSONObject d = draws.getJSONObject(j);
                out.put(new JSONObject().put("lotcode", d.getString("lotcode")).put("jackpotAmt", d.optString("firstPrize", "0")));
            }
        }
        return StubServer.status("SUCCESS").put("data", out).toString();
    }
}
