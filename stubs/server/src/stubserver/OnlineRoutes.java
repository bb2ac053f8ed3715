// Part of the stand-in server (see StubServer): the betslip ("guest batting") session of the wallet drawer's
// menu code 12 and its games in MainPlayOnlineActivity. A betslip is not paid in the app: the
// customer gets a unique code for each slip (taken to a retailer), so no balance moves here.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class OnlineRoutes {
    // The games MainPlayOnlineActivity has a screen for
    static final List<String> PLAYABLE = java.util.Arrays.asList("58", "9", "5", "6", "18", "28", "19", "10", "11", "14", "101");
    // betslip customer code -> mobile number of the wallet user it was opened from
    static final Map<String, String> customers = new HashMap<>();
    static final List<StubServer.Ticket> slips = new ArrayList<>();

    /** The reply to one of this area's URLs, or null when the file is not one of them. */
    static String route(String file, String path, Map<String, String> p) throws Exception {
        switch (file) {
            case "sendOTP_Android.php": return path.contains("/guestBatting/") && "get_data".equals(p.get("action")) ? session(p) : null;
            default: return null;
        }
    }

    /** The betslip session's sales, its unique-code list and slip view, which share their file names with the wallet's; null otherwise. */
    static String slip(String file, String path, Map<String, String> p) throws Exception {
        String mobile = customers.get(p.get("param2"));
        if (mobile == null) return null;
        if (file.startsWith("cpos_ticketsale")) return sale(mobile, path, p);
        if (file.equals("getTransDetail.php")) return list(mobile, p.get("game"));
        if (file.equals("ticketInfo.php")) {
            for (StubServer.Ticket t : slips) if (t.transno.equals(p.get("transno"))) return "Success##" + printData(t);
            return "#ERROR:No such betslip.";
        }
        return null;
    }

    // The betslip session of the wallet user whose mobile number is sent: its own customer code and session id
    static String session(Map<String, String> p) throws Exception {
        StubServer.User u = StubServer.users.get(p.get("mobile"));
        if (u == null) return "#ERROR:This mobile number is not registered.";
        String custcode = "B" + u.custcode.substring(1);
        customers.put(custcode, u.mobile);
        String sessionId = StubServer.digits(12);
        StubServer.sessions.put(sessionId, u.mobile);
        StringBuilder games = new StringBuilder(), order = new StringBuilder();
        JSONArray list = StubServer.data.getJSONArray("games");
        for (int i = 0; i < list.length(); i++) {
            JSONObject g = list.getJSONObject(i);
            if (!PLAYABLE.contains(g.getString("code"))) continue;
            if (games.length() > 0) { games.append(','); order.append(','); }
            games.append(g.getString("code")).append('-').append(g.getString("name")).append('-').append(g.getString("folder")).append('-').append(g.getString("sub"));
            order.append(g.getString("code"));
        }
        return new JSONArray().put(new JSONObject().put("username", u.mobile).put("response", "OK")
                .put("custcode", custcode).put("retailercode", u.retailercode).put("param7", sessionId)
                .put("gamename", games).put("orderedGameList", order).put("numrange", "").put("download", "0")
                .put("promoImage", "").put("promoflag", "0").put("downloadLogoSign", "0")).toString();
    }

    // A betslip: quantity x price for each draw asked for; its unique code comes back, nothing is charged
    static String sale(String mobile, String path, Map<String, String> p) throws Exception {
        // The Online pages send totalqty and mrp; the game pages' carts send rows n<i> with quantities q<i> and transAmt
        int qty = 0;
        double amount;
        String lotcode = StubServer.first(p, "lotcode", "lottxt1", "lottxt");
        try {
            for (int i = 0; p.containsKey("q" + i); i++) qty += Integer.parseInt(p.get("q" + i));
            if (!p.containsKey("q0")) qty = Integer.parseInt(StubServer.first(p, "totalqty", "singleqty", "qty"));
            amount = p.containsKey("transAmt") ? Double.parseDouble(p.get("transAmt")) : qty * Double.parseDouble(p.get("mrp")) * lotcode.split(",").length;
        } catch (Exception e) {
            return "#ERROR:Invalid betslip.";
        }
        if (qty <= 0 || amount <= 0) return "#ERROR:Invalid betslip.";
        JSONObject g = StubServer.gameByPath(path);
        StubServer.Ticket t = new StubServer.Ticket();
        t.transno = StubServer.digits(10);
        t.mobile = mobile;
        t.game = g != null ? g.getString("code") : gameOf(String.valueOf(lotcode).split(",")[0]);
        t.lotcode = String.valueOf(lotcode);
        t.drawdate = p.getOrDefault("drawdate", StubServer.today("dd-MM-yyyy"));
        t.drawtime = p.getOrDefault("drawtime", "");
        t.numbers = String.valueOf(StubServer.first(p, "numberjson", "n0", "drawList"));
        t.qty = qty;
        t.amount = amount;
        t.dateofsale = StubServer.today("yyyy-MM-dd HH:mm:ss");
        slips.add(t);
        if (p.containsKey("__jwt")) {
            return StubServer.jwt(StubServer.status("SUCCESS").put("transNo", t.transno).put("qty", String.valueOf(qty)).put("TotalMrp", StubServer.money(t.amount)));
        }
        // "!!"-separated: status, unique code, amount, quantity, draw, draw time, the slip as shown
        return "SUCCESS!!" + t.transno + "!!" + StubServer.money(t.amount) + "!!" + qty + "!!" + lotcode + "!!" + t.drawtime + "!!" + printData(t);
    }

    // The game whose draws include this lot code (the Online pages post to the session's path, not the game's)
    static String gameOf(String lotcode) throws Exception {
        JSONArray games = StubServer.data.getJSONArray("games");
        for (int i = 0; i < games.length(); i++) {
            JSONObject g = games.getJSONObject(i);
            if (!PLAYABLE.contains(g.getString("code"))) continue;
            JSONArray draws = g.getJSONObject("data").getJSONArray("lottery");
            for (int j = 0; j < draws.length(); j++) if (draws.getJSONObject(j).getString("lotcode").equals(lotcode)) return g.getString("code");
        }
        return "";
    }

    static String printData(StubServer.Ticket t) {
        return "<gl>Betslip#Unique code: " + t.transno + "#Draw: " + t.drawdate + " " + t.drawtime + "#Numbers: " + t.numbers
                + "#Qty: " + t.qty + "#Amount: " + StubServer.money(t.amount);
    }

    // The customer's unique codes, newest first
    static String list(String mobile, String game) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = slips.size() - 1; i >= 0; i--) {
            StubServer.Ticket t = slips.get(i);
            if (!t.mobile.equals(mobile) || (game != null && !game.equals(t.game))) continue;
            out.put(new JSONObject().put("drawtime", t.drawtime).put("transno", t.transno).put("fulltransno", t.transno)
                    .put("mrpamt", StubServer.money(t.amount)).put("status", "S").put("is_drawtime_over", 0)
                    .put("dateofsale", t.dateofsale).put("drawdate", t.drawdate));
        }
        return out.toString();
    }
}
