// Part of the stand-in server (see StubServer): the URLs of results.
// Results come from the data file's "results": an entry with "day" (days from today, e.g. -1) is
// that day's draw; an entry without it is the draw's result on every other day. Today's result of a
// draw is out only from the draw's time in the games data (StubServer.moveDraw moves it).
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.StubServer.data;

class ResultsRoutes {
    /** The reply to one of this area's URLs, or null when the file is not one of them. */
    static String route(String file, String path, Map<String, String> p) throws Exception {
        switch (file) {
            case "getLotteryTime.php": return drawTimes(path, p);
            case "resultdatewise_Json.php":
            case "resultdatewise_json_21.php":
            case "resultdatewiseAllDrawtime_json.php":
                return resultsJson(path, p);
            case "resultdatewise.php":
            case "resultdatewise_new.php":
                return resultsPage(path, p);
            case "mostrepeadtedno_Json.php": return mostRepeated(path, p);
            case "favourite_no_resultchart.php": return chart(p);
            case "claimticket.php": return claim(p);
            case "HigherPrizes10k.php": return myHigherPrizes(p);
            case "winners-club.php": return winnersClub(p);
            case "sms_result_registration_new.php": return gameAlerts(p);
            case "favNumResultRegistration.php": return favouriteAlerts(p);
            default: return null;
        }
    }

    // ------------------------------------------------------------ results of a day

    /** A date the app sent: d/M/yyyy, yyyy-M-d, yyyy/M/d or d-M-yyyy; null when none fits. */
    static Date date(String s) {
        if (s == null) return null;
        s = s.trim();
        String pattern = s.matches("\\d{4}[-/].*") ? "yyyy" + s.charAt(4) + "M" + s.charAt(4) + "d"
                : s.matches("\\d{1,2}-.*") ? "d-M-yyyy" : "d/M/yyyy";
        try {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
            f.setLenient(false);
            return f.parse(s);
        } catch (Exception e) {
            return null;
        }
    }

    static int daysFromToday(Date d) {
        Calendar today = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        long a = Date.UTC(today.get(Calendar.YEAR) - 1900, today.get(Calendar.MONTH), today.get(Calendar.DATE), 0, 0, 0);
        long b = Date.UTC(c.get(Calendar.YEAR) - 1900, c.get(Calendar.MONTH), c.get(Calendar.DATE), 0, 0, 0);
        return (int) ((b - a) / 86400000L);
    }

    /** Whether the draw's result of day d is out: a day before today, or today from the draw's time. */
    static boolean declared(JSONObject draw, Date d) throws JSONException {
        int day = d == null ? 1 : daysFromToday(d);
        return day < 0 || day == 0 && draw != null && draw.getString("drawtime").compareTo(StubServer.today("HH:mm:ss")) <= 0;
    }

    /** The results of one day (not after today; today's from their draw times), of one draw (by code or name) or all,
     *  each dated dd/MM/yyyy and timed as its draw. */
    static List<JSONObject> resultsOn(Date d, String lotcode) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        if (d == null || daysFromToday(d) > 0) return out;
        int day = daysFromToday(d);
        JSONArray all = data.getJSONArray("results");
        Map<String, JSONObject> byDraw = new LinkedHashMap<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            if (lotcode != null && !lotcode.equals(r.getString("lotcode")) && !lotcode.equals(r.getString("lotname"))) continue;
            if (!r.has("day") && !byDraw.containsKey(r.getString("lotcode"))) byDraw.put(r.getString("lotcode"), r);
        }
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            if (r.has("day") && r.getInt("day") == day && byDraw.containsKey(r.getString("lotcode"))) byDraw.put(r.getString("lotcode"), r);
        }
        for (JSONObject r : byDraw.values()) {
            JSONObject draw = StubServer.draw(r.getString("lotcode"));
            if (!declared(draw, d)) continue;
            JSONObject copy = new JSONObject(r.toString());
            copy.remove("day");
            if (draw != null) copy.put("drawtime", draw.getString("drawtime"));
            copy.put("drawdate", new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(d));
            out.add(copy);
        }
        return out;
    }

    /** The draws of the game a path belongs to (or named gameName). */
    static JSONObject game(String path, Map<String, String> p) throws JSONException {
        JSONArray games = data.getJSONArray("games");
        for (int i = 0; i < games.length(); i++) {
            JSONObject g = games.getJSONObject(i);
            if (g.getString("name").equals(p.get("gameName")) || g.getString("code").equals(p.get("gamecode"))) return g;
        }
        JSONObject g = StubServer.gameByPath(path);
        if (g == null && p.get("lotcode") != null) g = gameOfDraw(p.get("lotcode"));
        return g;
    }

    static JSONObject gameOfDraw(String lotcode) throws JSONException {
        JSONArray games = data.getJSONArray("games");
        for (int i = 0; i < games.length(); i++) {
            JSONArray draws = games.getJSONObject(i).getJSONObject("data").getJSONArray("lottery");
            for (int j = 0; j < draws.length(); j++) {
                if (draws.getJSONObject(j).getString("lotcode").equals(lotcode)) return games.getJSONObject(i);
            }
        }
        return null;
    }

    static List<String> drawsOf(JSONObject g) throws JSONException {
        List<String> codes = new ArrayList<>();
        JSONArray draws = g.getJSONObject("data").getJSONArray("lottery");
        for (int j = 0; j < draws.length(); j++) codes.add(draws.getJSONObject(j).getString("lotcode"));
        return codes;
    }

    static String drawTimes(String path, Map<String, String> p) throws JSONException {
        JSONObject g = game(path, p);
        if (g == null) return "#ERROR:Unknown game.";
        JSONArray out = new JSONArray();
        JSONArray draws = g.getJSONObject("data").getJSONArray("lottery");
        for (int j = 0; j < draws.length(); j++) {
            JSONObject d = draws.getJSONObject(j);
            out.put(new JSONObject().put("code", d.getString("lotcode")).put("lotname", d.getString("name"))
                    .put("drawtime", d.getString("drawtime")).put("lotto", g.getString("name")));
        }
        return out.toString();
    }

    // From..to (or one drawdate); drawtime "All" gives every draw of the game on the first day
    static String resultsJson(String path, Map<String, String> p) throws JSONException {
        Date from = date(p.containsKey("drawfromdate") ? p.get("drawfromdate") : p.get("drawdate"));
        Date to = p.containsKey("drawtodate") ? date(p.get("drawtodate")) : from;
        if (from == null || to == null) return "#ERROR:Invalid draw date.";
        boolean all = "All".equalsIgnoreCase(p.get("drawtime"));
        JSONObject g = game(path, p);
        JSONArray out = new JSONArray();
        Calendar c = Calendar.getInstance();
        c.setTime(from);
        for (int n = 0; !c.getTime().after(to) && n < 62; n++, c.add(Calendar.DATE, 1)) {
            for (JSONObject r : resultsOn(c.getTime(), all ? null : p.get("lotcode"))) {
                if (all && g != null && !drawsOf(g).contains(r.getString("lotcode"))) continue;
                out.put(r);
            }
            if (all) break;
        }
        if (out.length() == 0) return "#ERROR:Result Not found for drawdate " + p.get(p.containsKey("drawfromdate") ? "drawfromdate" : "drawdate");
        return out.toString();
    }

    // The result page of one draw (or of every draw of the game) on one date
    static String resultsPage(String path, Map<String, String> p) throws JSONException {
        Date d = p.containsKey("years") ? date(p.get("years") + "-" + p.get("months") + "-" + p.get("days")) : date(p.get("drawdate"));
        JSONObject g = game(path, p);
        StringBuilder html = new StringBuilder();
        for (JSONObject r : resultsOn(d, p.containsKey("years") ? null : p.get("lotcode"))) {
            if (g != null && !drawsOf(g).contains(r.getString("lotcode"))) continue;
            html.append("<h4>").append(r.getString("lotname")).append(" ").append(r.getString("drawdate")).append(" ")
                    .append(r.getString("drawtime")).append("</h4><table border='1'>");
            JSONArray prizes = r.getJSONArray("prize_details");
            for (int i = 0; i < prizes.length(); i++) {
                JSONObject z = prizes.getJSONObject(i);
                html.append("<tr><td>Prize ").append(z.getString("prize_no")).append(" (Rs. ").append(z.getString("prize_amt"))
                        .append(")</td><td>").append(z.getString("prize_numbers")).append("</td></tr>");
            }
            html.append("</table>");
        }
        if (html.length() == 0) return StubServer.page("Result", "Result Not found for drawdate "
                + (d == null ? p.get("drawdate") : new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(d)));
        return "<html><body>" + html + "</body></html>";
    }

    // ------------------------------------------------------------ repeated numbers; game 58's numbers in the favourite ranges

    static boolean favourite(String n, String ranges) {
        return n.matches("\\d{4}") && ranges.contains(n.substring(0, 1));
    }

    // Every prize number drawn in the game's draws (the game of the path) from drawfromdate to drawtodate (or that day)
    static String mostRepeated(String path, Map<String, String> p) throws JSONException {
        Map<String, Integer> count = new LinkedHashMap<>();
        Map<String, JSONArray> times = new LinkedHashMap<>();
        JSONObject g = game(path, p);
        Date from = date(p.get("drawfromdate"));
        Date to = p.containsKey("drawtodate") ? date(p.get("drawtodate")) : from;
        Calendar c = Calendar.getInstance();
        for (c.setTime(from == null ? new Date() : from); from != null && to != null && !c.getTime().after(to); c.add(Calendar.DATE, 1)) {
            for (JSONObject r : resultsOn(c.getTime(), null)) {
                if (g == null || !drawsOf(g).contains(r.getString("lotcode"))) continue;
                JSONArray prizes = r.getJSONArray("prize_details");
                for (int j = 0; j < prizes.length(); j++) {
                    for (String n : prizes.getJSONObject(j).getString("prize_numbers").trim().split("\\s+")) {
                        count.put(n, count.getOrDefault(n, 0) + 1);
                        times.computeIfAbsent(n, k -> new JSONArray()).put(r.getString("drawtime"));
                    }
                }
            }
        }
        List<String> numbers = new ArrayList<>(count.keySet());
        numbers.sort((a, b) -> count.get(b) - count.get(a));
        JSONArray out = new JSONArray();
        for (String n : numbers.subList(0, Math.min(data.getJSONObject("gamesDetails").optInt("MOST_REPEATED_NUMBER_COUNT", 5), numbers.size()))) {
            out.put(new JSONObject().put("number", n).put("count", String.valueOf(count.get(n))).put("drawtimes", times.get(n)));
        }
        return new JSONObject().put("totalCount", out.length()).put("numbers", out).toString();
    }

    // The favourite range's numbers in each draw between two times of one day
    static String chart(Map<String, String> p) throws JSONException {
        String range = p.getOrDefault("favnumber", "").substring(0, Math.min(1, p.getOrDefault("favnumber", "").length()));
        StringBuilder rows = new StringBuilder();
        for (JSONObject r : resultsOn(date(p.get("drawdate")), null)) {
            String time = r.getString("drawtime");
            if (time.compareTo(p.getOrDefault("drawfromtime", "")) < 0 || time.compareTo(p.getOrDefault("drawtotime", "")) > 0) continue;
            StringBuilder nums = new StringBuilder();
            JSONArray prizes = r.getJSONArray("prize_details");
            for (int j = 0; j < prizes.length(); j++) {
                for (String n : prizes.getJSONObject(j).getString("prize_numbers").trim().split("\\s+")) {
                    if (favourite(n, range) && nums.indexOf(n) < 0) nums.append(n).append(' ');
                }
            }
            if (nums.length() > 0) rows.append("<tr><td>").append(time).append("</td><td>").append(nums.toString().trim()).append("</td></tr>");
        }
        if (rows.length() == 0) return StubServer.page("Result chart", "Result Not found for drawdate " + p.get("drawdate"));
        return "<html><body><h4>Result chart " + p.get("favnumber") + "</h4><table border='1'>" + rows + "</table></body></html>";
    }

    // ------------------------------------------------------------ winning tickets

    /**
     * The best prize a ticket won (prize_no, prize_amt), or null. Each bet of the ticket wins a prize when every number of
     * the bet is among that prize's numbers: a bet is a key of its numberjson ({"4721":"1"}), else one of its rows
     * (quantity "x2" left off); its numbers are the digit groups in it.
     */
    static JSONObject prizeOf(StubServer.Ticket t) throws JSONException {
        if (t.cancelled) return null;
        List<String> bets = new ArrayList<>();
        if (t.numbers.trim().startsWith("{")) {
            for (java.util.Iterator<String> k = new JSONObject(t.numbers).keys(); k.hasNext(); ) bets.add(k.next());
        } else {
            for (String row : t.numbers.trim().split("\\s+")) bets.add(row.replaceAll("x\\d+$", ""));
        }
        JSONObject best = null;
        for (JSONObject r : resultsOn(date(t.drawdate), t.lotcode)) {
            JSONArray prizes = r.getJSONArray("prize_details");
            for (int j = 0; j < prizes.length(); j++) {
                List<String> drawn = Arrays.asList(prizes.getJSONObject(j).getString("prize_numbers").trim().split("\\s+"));
                for (String bet : bets) {
                    String[] picked = bet.replaceAll("[^0-9]+", " ").trim().split(" ");
                    boolean all = !picked[0].isEmpty();
                    for (String n : picked) all &= drawn.contains(n) || n.length() < 2 && drawn.contains("0" + n);
                    if (all && (best == null || prizes.getJSONObject(j).getDouble("prize_amt") > best.getDouble("prize_amt"))) best = prizes.getJSONObject(j);
                }
            }
        }
        return best;
    }

    static String barcode(StubServer.Ticket t) {
        return String.format("%-13s", t.transno).replace(' ', '0');
    }

    // By transaction number (13 characters, the ticket's barcode) with its draw date, or by barcode
    static String claim(Map<String, String> p) throws JSONException {
        boolean byBarcode = "barcode".equals(p.get("claimType"));
        String code = byBarcode ? p.get("bcode") : p.get("trans_number");
        for (StubServer.Ticket t : StubServer.tickets) {
            if (code == null || !code.equals(barcode(t))) continue;
            if (!byBarcode && daysFromToday(date(p.get("drawdate"))) != daysFromToday(date(t.drawdate))) break;
            if (!declared(StubServer.draw(t.lotcode), date(t.drawdate))) {
                return new JSONObject().put("Header", "Result not declared")
                        .put("Message", "The result of the draw of " + t.drawdate + " " + t.drawtime + " is not declared yet.").toString();
            }
            JSONObject prize = prizeOf(t);
            double amount = prize == null ? 0 : prize.getDouble("prize_amt");
            return new JSONObject().put("Header", prize == null ? "Sorry" : "Success")
                    .put("Message", prize == null ? "Ticket " + t.transno + " has no winning."
                            : "You won Rs. " + StubServer.money(amount) + " (prize " + prize.getString("prize_no") + ")")
                    .put("Trans_number", t.transno).put("Barcode", barcode(t)).put("Draw", t.drawdate + " " + t.drawtime)
                    .put("Dateofsale", t.dateofsale).put("Prize", StubServer.money(amount)).toString();
        }
        return new JSONObject().put("Header", "Invalid").put("Message", "Ticket not found.").toString();
    }

    /** Higher prizes (10000 and up) won by tickets sold for draws of one game between two dates. */
    static String higherPrizes(Map<String, String> p) throws JSONException {
        Date from = date(p.get("fromdate"));
        Date to = date(p.get("todate"));
        JSONArray out = new JSONArray();
        for (StubServer.Ticket t : StubServer.tickets) {
            Date d = date(t.drawdate);
            if (from == null || to == null || d == null || d.before(from) || d.after(to) || !t.game.equals(p.get("gamecode"))) continue;
            JSONObject prize = prizeOf(t);
            if (prize == null || prize.getDouble("prize_amt") < 10000) continue;
            StubServer.User u = StubServer.users.get(t.mobile);
            out.put(new JSONObject().put("brand", data.getJSONObject("gamesDetails").optString("brandStr", "T3"))
                    .put("prizeamt", prize.getString("prize_amt")).put("prizeno", prize.getString("prize_no"))
                    .put("retname", "Customer " + (u == null ? "" : u.custcode)).put("retadd", "Online wallet")
                    .put("branchname", "Head office").put("drawtimeFormat", t.drawtime)
                    .put("drawdate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d)));
        }
        return out.toString();
    }

    /** The higher prizes (10000 and up) won in today's draw of one lot code, for the wallet home's notice: [{gamecode, prizedata}] or []. */
    static String drawPrizes(Map<String, String> p) throws JSONException {
        JSONArray rows = new JSONArray();
        for (StubServer.Ticket t : StubServer.tickets) {
            if (!t.lotcode.equals(p.get("lotcode")) || date(t.drawdate) == null || daysFromToday(date(t.drawdate)) != 0) continue;
            JSONObject prize = prizeOf(t);
            if (prize == null || prize.getDouble("prize_amt") < 10000) continue;
            StubServer.User u = StubServer.users.get(t.mobile);
            rows.put(new JSONObject().put("lotcode", t.lotcode).put("drawtimeFormat", t.drawtime)
                    .put("brand", data.getJSONObject("gamesDetails").optString("brandStr", "T3"))
                    .put("retinfo", "Customer " + (u == null ? "" : u.custcode) + " Rs. " + StubServer.money(prize.getDouble("prize_amt"))));
        }
        JSONObject g = gameOfDraw(p.getOrDefault("lotcode", ""));
        return rows.length() == 0 || g == null ? "[]" : new JSONArray().put(new JSONObject().put("gamecode", g.getString("code")).put("prizedata", rows)).toString();
    }

    /** The logged-in customer's tickets of one game that won 10000 or more (JWT reply). */
    static String myHigherPrizes(Map<String, String> p) throws JSONException {
        StubServer.User u = StubServer.user(p);
        JSONArray out = new JSONArray();
        for (StubServer.Ticket t : StubServer.tickets) {
            if (u == null || !t.mobile.equals(u.mobile) || !t.game.equals(p.get("gamecode"))) continue;
            JSONObject prize = prizeOf(t);
            if (prize == null || prize.getDouble("prize_amt") < 10000) continue;
            out.put(new JSONObject().put("drawtime", t.drawtime).put("transno", t.transno).put("mrpamt", StubServer.money(t.amount))
                    .put("prizeamt", StubServer.money(prize.getDouble("prize_amt"))).put("dateofsale", t.dateofsale.replaceAll("(\\d+)-(\\d+)-(\\d{4})", "$3-$2-$1"))
                    .put("drawdate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date(t.drawdate))));
        }
        JSONObject titles = new JSONObject().put("drawtime", "Draw time").put("transamt", "Amount").put("dateofsale", "Sold on")
                .put("drawdate", "Draw date").put("prizeamt", "Prize");
        return StubServer.jwt(StubServer.status("SUCCESS").put("highPrizeList", out).put("titles", titles));
    }

    /** Every winning ticket of one year's draws, of one game or all ("0"). */
    static String winnersClub(Map<String, String> p) throws JSONException {
        StringBuilder rows = new StringBuilder();
        for (StubServer.Ticket t : StubServer.tickets) {
            Date d = date(t.drawdate);
            if (d == null || !new SimpleDateFormat("yyyy", Locale.US).format(d).equals(p.get("year"))) continue;
            if (!"0".equals(p.getOrDefault("gamecode", "0")) && !t.game.equals(p.get("gamecode"))) continue;
            JSONObject prize = prizeOf(t);
            if (prize == null) continue;
            StubServer.User u = StubServer.users.get(t.mobile);
            rows.append("<tr><td>").append(t.game).append("</td><td>").append(t.drawdate).append(" ").append(t.drawtime)
                    .append("</td><td>Customer ").append(u == null ? "" : u.custcode).append("</td><td>Rs. ")
                    .append(StubServer.money(prize.getDouble("prize_amt"))).append("</td></tr>");
        }
        if (rows.length() == 0) return StubServer.page("Winners club", "No winners in " + p.get("year") + ".");
        return "<html><body><h3>Winners club " + p.get("year") + "</h3><table border='1'>" + rows + "</table></body></html>";
    }

    // ------------------------------------------------------------ alerts (kept per mobile number)

    static String gameAlerts(Map<String, String> p) throws JSONException {
        StubServer.User u = StubServer.user(p);
        if (u == null) return "#ERROR:This mobile number is not registered.";
        StringBuilder codes = new StringBuilder();
        JSONArray games = data.getJSONArray("games");
        for (String name : p.getOrDefault("game", "").split(",")) {
            for (int i = 0; i < games.length(); i++) {
                if (games.getJSONObject(i).getString("name").equals(name)) codes.append(codes.length() > 0 ? "," : "").append(games.getJSONObject(i).getString("code"));
            }
        }
        u.alertGames = codes.toString();
        return u.alertGames;
    }

    // "1000-1999,5000-5999," is kept as "1,5", the form the app pre-checks its rows by
    static String favouriteAlerts(Map<String, String> p) {
        StubServer.User u = StubServer.user(p);
        if (u == null) return "#ERROR:This mobile number is not registered.";
        StringBuilder ranges = new StringBuilder();
        for (String r : p.getOrDefault("favnumber", "").split(",")) {
            if (r.matches("[135]000-[135]999")) ranges.append(ranges.length() > 0 ? "," : "").append(r.charAt(0));
        }
        u.alertNumbers = ranges.toString();
        return u.alertNumbers;
    }
}
