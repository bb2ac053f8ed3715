// Part of the stand-in server (see StubServer): the URLs of ticket sales in games 10, 11, 14, 58, 30, 16, 17, Bonanza, bunch lotto, advance draws and the ticket view.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

class DrawsRoutes {
    /** The reply to one of this area's URLs, or null when the file is not one of them. */
    static String route(String file, String path, Map<String, String> p) throws Exception {
        switch (file) {
            case "GameHandler.php": return bunchData(path);
            default: return null;
        }
    }

    // Bunch lotto: the bunches and the draws each one is made of, each draw dated as in the game data
    static String bunchData(String path) throws Exception {
        JSONObject g = StubServer.gameByPath(path);
        if (g == null || !g.has("bunchList")) {
            return StubServer.jwt(StubServer.status("ERROR").put("message", "No bunch lotto data."));
        }
        JSONArray games = new JSONArray(g.getJSONArray("bunchGameList").toString());
        for (int i = 0; i < games.length(); i++) {
            JSONObject d = games.getJSONObject(i);
            JSONObject draw = StubServer.draw(d.getString("lotcode"));
            String time = draw == null ? d.getString("drawtime") : draw.getString("drawtime");
            d.put("drawdate", StubServer.today("HH:mm:ss").compareTo(time) < 0 ? StubServer.today("dd-MM-yyyy") : tomorrow());
        }
        return StubServer.jwt(StubServer.status("SUCCESS").put("bunchList", g.getJSONArray("bunchList")).put("bunchGameList", games));
    }

    static String tomorrow() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DATE, 1);
        return new java.text.SimpleDateFormat("dd-MM-yyyy", java.util.Locale.US).format(c.getTime());
    }
}
