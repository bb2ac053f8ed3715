// Stand-in for the game operator's server, for running the app and its tests on this machine.
// It is not that server: it answers the app's PHP URLs on 127.0.0.1 from memory (registered
// mobile numbers, password hashes and salts, balances, tickets, withdrawal requests, alert
// choices, KYC images) and from a small data file (games, draws, draw times, results, menu, the bank accounts
// its bank confirms for the KYC check, instant withdrawal charge rates). OTPs and new
// passwords that the real server would send by SMS are printed to stdout. No payment through it
// is ever paid.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welveza.skill.snd.Common.AESEncrypt;
import com.welveza.skill.snd.Common.JWT;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StubServer {

    static HttpServer server;
    static JSONObject data;

    static final SecureRandom random = new SecureRandom();

    // mobile number -> user
    static final Map<String, User> users = new LinkedHashMap<>();
    // mobile number -> OTP waiting for verification
    static final Map<String, String> pendingOtp = new HashMap<>();
    // mobile number -> device that registered it
    static final Map<String, String> devices = new HashMap<>();
    // mobile number -> last text "sent" to it
    static final Map<String, String> texts = new HashMap<>();
    // session id -> mobile number
    static final Map<String, String> sessions = new HashMap<>();
    static final List<Ticket> tickets = new ArrayList<>();
    static final Map<String, String> cancelOffers = new HashMap<>();
    static int nextTransNo = 100001;
    static int nextRefNo = 5001;
    // mobile number of the last successful login
    static String lastLogin;

    static class User {
        String mobile;
        String salt;
        String passwordHash;      // SHA256(SHA256hex(password) + salt)
        double balance;
        String custcode;
        String retailercode;
        JSONObject profile = new JSONObject();
        List<JSONObject> statement = new ArrayList<>();
        List<JSONObject> withdrawals = new ArrayList<>();
        List<JSONObject> pending = new ArrayList<>();
        Map<String, String> documents = new HashMap<>();   // KYC images (base64) by docType
        String alertGames = "";
        String alertNumbers = "";
    }

    static class Ticket {
        String transno;
        String mobile;
        String game;
        String lotcode;
        String drawdate;
        String drawtime;
        String numbers;
        int qty;
        double amount;
        boolean cancelled;
        String dateofsale;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("server.port", "8765"));
        start(port);
        System.out.println("Stand-in server listening on http://127.0.0.1:" + port);
    }

    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        data = loadData();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::handle);
        server.createContext("/androidpos/commonpos/images/", AccountRoutes::image);   // promo image files (account area)
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        users.clear();
        pendingOtp.clear();
        devices.clear();
        texts.clear();
        sessions.clear();
        tickets.clear();
        cancelOffers.clear();
        lastLogin = null;
    }

    /** The last text message the server would have sent to this mobile number (OTP, password). */
    public static synchronized String lastText(String mobile) {
        return texts.get(mobile);
    }

    static JSONObject loadData() throws IOException {
        String path = System.getProperty("server.data", "stubs/server/data/games.json");
        try {
            JSONObject all = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            // Further games, one file each, in the folder games/ beside the data file
            File[] more = new File(new File(path).getParentFile(), "games").listFiles();
            if (more != null) {
                java.util.Arrays.sort(more);
                for (File f : more) {
                    all.getJSONArray("games").put(new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
                }
            }
            return all;
        } catch (JSONException e) {
            throw new IOException("bad data file " + path, e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    static void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            Map<String, String> params = readParams(exchange);
            synchronized (StubServer.class) {
                reply = route(path, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = "#ERROR:" + e;
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    static Map<String, String> readParams(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, params);
        }
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bytes.write(buf, 0, n);
        }
        String body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            // one field per part: Content-Disposition names it, its value follows the blank line
            for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
                int name = part.indexOf("name=\""), start = part.indexOf("\r\n\r\n");
                if (name < 0 || start < 0) continue;
                params.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(start + 4, part.lastIndexOf("\r\n")));
            }
        } else if (!body.isEmpty()) {
            parseForm(body, params);
        }
        // A "secure" request sends its whole form AES-encrypted in one field
        if (params.containsKey("data") && body.startsWith("data=")) {
            String plain = AESEncrypt.decryptCFB8(params.remove("data"));
            parseFormRaw(plain, params);
        }
        // JWT requests send their whole parameter map in one field
        if (params.containsKey("paramList")) {
            String claims = JWT.JWTDecode(params.remove("paramList"));
            params.put("__jwt", "1");
            if (claims != null) {
                JSONObject json = JWT.toJSON(claims);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    params.put(key, json.get(key).toString());
                }
            } else {
                params.put("__badToken", "1");
            }
        }
        return params;
    }

    static void parseForm(String form, Map<String, String> params) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    // HttpConnection writes its fields without URL-encoding them
    static void parseFormRaw(String form, Map<String, String> params) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
    }

    static String route(String path, Map<String, String> p) throws Exception {
        String file = path.substring(path.lastIndexOf('/') + 1);
        if (p.containsKey("__badToken")) {
            return "#ERROR:Invalid request token.";
        }
        String slip = OnlineRoutes.slip(file, path, p);   // the betslip session's replies (online area)
        if (slip != null) return slip;
        switch (file) {
            // --- registration and login
            case "sendOTP_AndroidWallet.php": return sendOtp(p);
            case "index.php": return path.contains("/guestplayer/") ? (p.containsKey("param5") ? WalletRoutes.popupLogin(p) : guestLogin(p)) : path.contains("/cashcard/") ? WalletRoutes.cardLogin(p) : login(p);
            case "forget_password_new.php": return forgetPassword(p);
            case "rpos_changepwd.php": return changePassword(p);
            case "updateSession.php": return updateSession(p);
            case "Logout.php": return "SUCCESS";
            case "terms_conditionsNew.php": return page("Terms and conditions", data.optString("terms", ""));
            // --- wallet home
            case "getGamesDetails.php": return gamesDetails(p);
            case "AppNavigationMenu-v330.php": return data.getJSONObject("menu").toString();
            case "vblogin.php": return gameData(path);
            case "rpos_lotterydata_newscheme.php": return gameData(path);
            case "checkbal.php": return checkBalance(p);
            case "updateGCMRegistrationID.php": return "SUCCESS";
            case "updateDeviceLocation.php": return "SUCCESS";
            case "get_winnerDetailsMultiGames.php": return winnerDetails(p);
            case "CustomerMessage.php": return messages(p);
            // --- wallet
            case "WalletHandler.php": return wallet(p);
            case "PaymentHandler.php": return payment(p);
            case "WireTransfer.php": return wireTransfer(p);
            case "YesBankHandler.php": return error("Virtual account numbers are not available.");
            case "StateInformationHandler.php": return stateInfo();
            // --- tickets
            case "cpos_ticketsale.php":
            case "cpos_ticketsale_new.php":
            case "cpos_ticketsale_advance_draw.php":
            case "TicketSale_API.php":
                return sale(path, p);
            case "cancelticket.php": return cancelTicket(p);
            case "cancelticketsave.php": return cancelTicketSave(p);
            case "getTransDetail.php": return transDetail(path, p);
            case "ticketInfo.php": return ticketInfo(p);
            // --- results
            case "rpos_todayresult.php": return todayResult(p);
            // --- alerts, support, other
            case "feedback.php": return "SUCCESS";
            case "loginaccountdetails.php": return data.getJSONArray("centres").toString();
            case "aboutus.php":
            case "faq.php":
            case "ClaimForm.php":
            case "CustomerAppInfo_v239.php":
            case "scheme3custtprizes.php":
            case "prizescheme.php":
            case "prizescheme_newscheme.php":
            case "OfferDetails.php":
                return page(file.replace(".php", ""), "This page is served by the stand-in server.");
        }
        for (String area : AREAS) {
            String reply = areaRoute(area, file, path, p);
            if (reply != null) return reply;
        }
        System.err.println("stand-in server: unknown URL " + path + " " + p.keySet());
        return status("ERROR").put("message", "Unknown request " + file).toString();
    }

    // Each area's further URLs live in its own class: <Area>Routes.route(file, path, params), null when not its URL.
    static final String[] AREAS = {"Account", "Wallet", "Sales", "Draws", "Results", "Online", "Other"};

    static String areaRoute(String area, String file, String path, Map<String, String> p) throws Exception {
        switch (area) {
            case "Account": return AccountRoutes.route(file, path, p);
            case "Wallet": return WalletRoutes.route(file, path, p);
            case "Sales": return SalesRoutes.route(file, path, p);
            case "Draws": return DrawsRoutes.route(file, path, p);
            case "Results": return ResultsRoutes.route(file, path, p);
            case "Online": return OnlineRoutes.route(file, path, p);
            default: return OtherRoutes.route(file, path, p);
        }
    }

    // ---------------------------------------------------------------- replies

    static JSONObject status(String status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    static String jwt(JSONObject reply) throws JSONException {
        Map<String, Object> claims = new LinkedHashMap<>();
        Iterator<String> keys = reply.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            claims.put(key, reply.get(key));
        }
        return JWT.JWTEncode(claims);
    }

    // An error as the wallet's JWT requests read it ("JSON_ERROR"): plain JSON, not a token
    static String error(String message) throws JSONException {
        return status("ERROR").put("message", message).toString();
    }

    static String page(String title, String text) {
        return "<html><head><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + text + "</p></body></html>";
    }

    static void text(String mobile, String message) {
        texts.put(mobile, message);
        System.out.println("SMS to " + mobile + ": " + message);
    }

    static String sha256(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static String today(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    static User user(Map<String, String> p) {
        String mobile = first(p, "mobileno", "mobile", "mobno", "param6");
        User u = mobile == null ? null : users.get(mobile);
        if (u == null && p.get("param7") != null && sessions.containsKey(p.get("param7"))) {
            u = users.get(sessions.get(p.get("param7")));
        }
        if (u == null && p.get("param2") != null) {
            for (User x : users.values()) if (x.custcode.equals(p.get("param2"))) u = x;
        }
        if (u == null && mobile == null && lastLogin != null) {
            // requests that carry no user field belong to the device's current session
            u = users.get(lastLogin);
        }
        return u;
    }

    static String first(Map<String, String> p, String... keys) {
        for (String k : keys) {
            String v = p.get(k);
            if (v != null && !v.isEmpty()) return v;
        }
        return null;
    }

    static void addStatement(User u, String narration, double add, double deducted) throws JSONException {
        u.statement.add(0, new JSONObject()
                .put("date", today("dd-MM-yyyy")).put("time", today("HH:mm:ss"))
                .put("narration", narration)
                .put("add", add > 0 ? money(add) : "").put("deducted", deducted > 0 ? money(deducted) : "")
                .put("balance", money(u.balance)));
    }

    // ---------------------------------------------------------------- registration and login

    static String sendOtp(Map<String, String> p) {
        if (p.containsKey("mobno1")) {
            String mobile = p.get("mobno1");
            String otp = pendingOtp.get(mobile);
            if (otp == null || !otp.equals(p.get("otp"))) {
                return "#ERROR:Invalid OTP.";
            }
            pendingOtp.remove(mobile);
            devices.put(mobile, p.get("deviceId"));
            if (!users.containsKey(mobile)) {
                String password = digits(6);
                newUser(mobile, password);
                text(mobile, "Your mobile number is verified. Your password is " + password);
            }
            return ":SUCCESS:Mobile number verified.";
        }
        String mobile = p.get("mobno");
        if (mobile == null || !mobile.matches("[0-9]{10}")) {
            return "#ERROR:Enter a valid 10 digit mobile number.";
        }
        if (users.containsKey(mobile)) {
            String device = devices.get(mobile);
            if (device == null || device.equals(p.get("deviceId"))) {
                return "already_registered:This mobile number is already registered.";
            }
            if (!"1".equals(p.get("isFirst"))) {
                return "already:This mobile number is registered on another device. Register it on this device?";
            }
        }
        String otp = digits(5);
        pendingOtp.put(mobile, otp);
        text(mobile, "Your OTP is " + otp);
        return "OTP_SENT";
    }

    static User newUser(String mobile, String password) {
        User u = new User();
        u.mobile = mobile;
        u.salt = digits(8);
        u.passwordHash = sha256(sha256(password) + u.salt);
        u.balance = data.optDouble("openingBalance", 0);
        u.custcode = "C" + mobile.substring(mobile.length() - 6);
        u.retailercode = data.optString("retailercode", "R0001");
        users.put(mobile, u);
        return u;
    }

    // Two steps: param5=1 sends SHA256(password) and gets the salt; param5=2 sends
    // sid = SHA256(password) + salt and gets the session. Both replies are AES-encrypted.
    static String login(Map<String, String> p) throws JSONException {
        User u = user(p);
        if ("block".equals(p.get("task"))) {
            return "#Error:Too many failed attempts.";
        }
        if ("1".equals(p.get("param5"))) {
            String hashed = p.get("param9");
            if (u == null || hashed == null || !sha256(hashed + u.salt).equals(u.passwordHash)) {
                return "#Error:Invalid mobile number or password.";
            }
            JSONObject step1 = new JSONObject().put("username", u.mobile).put("status", "OK")
                    .put("salt", u.salt).put("MinCurrentBal", data.optDouble("MinCurrentBal", 50));
            return AESEncrypt.encrypt(new JSONArray().put(step1).toString());
        }
        if ("2".equals(p.get("param5"))) {
            String sid = p.get("sid");
            if (u == null || sid == null || !sid.endsWith(u.salt) || !sha256(sid).equals(u.passwordHash)) {
                return "#Error:Invalid mobile number or password.";
            }
            lastLogin = u.mobile;
            return AESEncrypt.encrypt(new JSONArray().put(session(u)).toString());
        }
        return "#Error:Invalid login request.";
    }

    static JSONObject session(User u) throws JSONException {
        String sessionId = digits(12);
        sessions.put(sessionId, u.mobile);
        StringBuilder games = new StringBuilder();
        StringBuilder order = new StringBuilder();
        JSONArray list = data.getJSONArray("games");
        for (int i = 0; i < list.length(); i++) {
            JSONObject g = list.getJSONObject(i);
            if (games.length() > 0) { games.append(','); order.append(','); }
            games.append(g.getString("code")).append('-').append(g.getString("name")).append('-')
                    .append(g.getString("folder")).append('-').append(g.getString("sub"));
            order.append(g.getString("code"));
        }
        return new JSONObject()
                .put("username", u.mobile).put("response", "OK")
                .put("custcode", u.custcode).put("retailercode", u.retailercode)
                .put("curbal", "0.00").put("creditlimit", money(u.balance))
                .put("param7", sessionId)
                .put("gamename", games.toString()).put("orderedGameList", order.toString())
                .put("numrange", "").put("download", "1")
                .put("promoImage", AccountRoutes.promoImageList()).put("promoflag", "0").put("downloadLogoSign", "0")
                .put("PAYMENT_SERVICES", data.getJSONArray("paymentServices"))
                .put("PAYMENT_AMOUNT_LIST", data.getJSONArray("paymentAmounts"))
                .put("PROMO_ENABLE", data.optInt("promoEnable", 0));
    }

    static String guestLogin(Map<String, String> p) throws JSONException {
        User guest = users.get("guest");
        if (guest == null) {
            guest = newUser("0000000000", digits(8));
            users.remove("0000000000");
            guest.mobile = "guest";
            users.put("guest", guest);
        }
        return new JSONArray().put(session(guest)).toString();
    }

    // The wallet session after login (JWT) or a cash-card/retailer session switch (AES)
    static String updateSession(Map<String, String> p) throws Exception {
        User u = user(p);
        if (u == null) {
            return status("ERROR").put("message", "Session expired. Please login again.").toString();
        }
        JSONObject s = session(u);
        if (p.containsKey("__jwt")) {
            // the wallet session after login
            return jwt(status("SUCCESS").put("loginData", new JSONArray().put(s)));
        }
        if (p.containsKey("param5") && WalletRoutes.cardSessionSwitch(p) != null) {
            return WalletRoutes.cardSessionSwitch(p);
        }
        if (p.containsKey("param5")) {
            // a cash card made the active session
            return AESEncrypt.encrypt(new JSONArray().put(s).toString());
        }
        // a retailer account made the active session
        return new JSONObject().put("Status", "SUCCESS").put("gamedetails", s.getString("gamename"))
                .put("orderedGameList", s.getString("orderedGameList")).put("Session", s.getString("param7")).toString();
    }

    static String forgetPassword(Map<String, String> p) {
        User u = user(p);
        if (u == null) {
            return "#ERROR:This mobile number is not registered.";
        }
        String password = digits(6);
        u.salt = digits(8);
        u.passwordHash = sha256(sha256(password) + u.salt);
        text(u.mobile, "Your new password is " + password);
        return "Success: A new password has been sent to your mobile number.";
    }

    static String changePassword(Map<String, String> p) {
        User u = users.get(first(p, "param6", "mobileno"));
        if (u == null || p.get("oldpass") == null || !sha256(p.get("oldpass") + u.salt).equals(u.passwordHash)) {
            return "#ERROR:Old password is wrong.";
        }
        u.passwordHash = sha256(p.get("newpass") + u.salt);
        return "success";
    }

    // ---------------------------------------------------------------- wallet home

    static String gamesDetails(Map<String, String> p) throws JSONException {
        JSONObject details = new JSONObject(data.getJSONObject("gamesDetails").toString());
        if (p.get("mobileno") != null && !p.get("mobileno").isEmpty() && !users.containsKey(p.get("mobileno"))) {
            return new JSONObject().put(":REGISTRATION:", "This mobile number is not registered. Please register again.").toString();
        }
        String update = AccountRoutes.newVersion(p);   // a newer app version published (account area)
        if (update != null) return update;
        JSONArray gamedata = new JSONArray();
        JSONArray list = data.getJSONArray("games");
        for (int i = 0; i < list.length(); i++) {
            JSONObject g = list.getJSONObject(i);
            gamedata.put(new JSONObject().put("gameName", g.getString("name")).put("gameCode", g.getString("code"))
                    .put("folderPath", g.getString("sub")));
        }
        details.put("gamedata", gamedata.toString());
        if (users.containsKey(p.get("mobileno"))) {
            details.put("promo_code", OtherRoutes.promoCode(p.get("mobileno"))).put("ref_promo_code", OtherRoutes.referredBy(p.get("mobileno")));
        }
        details.put("allowedStates", join(data.getJSONArray("allowedStates"), "~~"));
        User alerts = users.get(p.get("mobileno"));
        if (alerts != null) details.put("subscription", alerts.alertGames).put("favsubscription", alerts.alertNumbers);
        AccountRoutes.promo(details);   // promo images or a promo video published (account area)
        return details.toString();
    }

    static String join(JSONArray a, String sep) throws JSONException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.length(); i++) {
            if (i > 0) sb.append(sep);
            sb.append(a.getString(i));
        }
        return sb.toString();
    }

    static JSONObject gameByPath(String path) throws JSONException {
        JSONArray list = data.getJSONArray("games");
        for (int i = 0; i < list.length(); i++) {
            JSONObject g = list.getJSONObject(i);
            if (path.contains("/androidpos/" + g.getString("folder") + "/" + g.getString("sub") + "/")) return g;
        }
        return null;
    }

    /** The operator moves a draw to another time of day (HH:mm:ss); returns its time before. */
    public static synchronized String moveDraw(String lotcode, String time) throws JSONException {
        String before = draw(lotcode).getString("drawtime");
        draw(lotcode).put("drawtime", time);
        return before;
    }

    // Game data with each draw dated today, or tomorrow once its time has passed; drawdate2 is the draw after (a week on for a weekly one)
    static String gameData(String path) throws JSONException {
        JSONObject g = gameByPath(path);
        if (g == null) {
            return "#ERROR:Unknown game.";
        }
        JSONObject reply = new JSONObject(g.getJSONObject("data").toString());
        JSONArray draws = reply.getJSONArray("lottery");
        String now = today("HH:mm:ss");
        Calendar c = Calendar.getInstance();
        String todayDate = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(c.getTime());
        c.add(Calendar.DATE, 1);
        String tomorrow = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(c.getTime());
        for (int i = 0; i < draws.length(); i++) {
            JSONObject d = draws.getJSONObject(i);
            if (!d.has("drawdate")) {
                d.put("drawdate", d.getString("drawtime").compareTo(now) > 0 ? todayDate : tomorrow);
            }
            Calendar next = Calendar.getInstance();
            next.setTime(ResultsRoutes.date(d.getString("drawdate")));
            next.add(Calendar.DATE, "Weekly".equalsIgnoreCase(d.optString("freq")) ? 7 : 1);
            d.put("drawdate2", new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(next.getTime()));
        }
        return reply.toString();
    }

    static JSONObject draw(String lotcode) throws JSONException {
        JSONArray list = data.getJSONArray("games");
        for (int i = 0; i < list.length(); i++) {
            JSONArray draws = list.getJSONObject(i).getJSONObject("data").getJSONArray("lottery");
            for (int j = 0; j < draws.length(); j++) {
                if (draws.getJSONObject(j).getString("lotcode").equals(lotcode)) return draws.getJSONObject(j);
            }
        }
        return null;
    }

    static String checkBalance(Map<String, String> p) throws JSONException {
        User u = user(p);
        if (u == null) {
            return "#ERROR:Session expired. Please login again.";
        }
        return jwt(new JSONObject().put("status", "SUCCESS").put("currentbalance", "0.00").put("crlimit", money(u.balance)));
    }

    static String winnerDetails(Map<String, String> p) throws JSONException {
        JSONArray out = new JSONArray();
        if ("higherprize".equals(p.get("action"))) return ResultsRoutes.higherPrizes(p);
        if ("prize".equals(p.get("action"))) return ResultsRoutes.drawPrizes(p);
        if ("drawtime".equals(p.get("action"))) {
            JSONArray list = data.getJSONArray("games");
            for (int i = 0; i < list.length(); i++) {
                JSONArray draws = list.getJSONObject(i).getJSONObject("data").getJSONArray("lottery");
                for (int j = 0; j < draws.length(); j++) {
                    JSONObject d = draws.getJSONObject(j);
                    out.put(new JSONObject().put("lotcode", d.getString("lotcode")).put("drawtime", d.getString("drawtime")));
                }
            }
        }
        return out.toString();
    }

    static String messages(Map<String, String> p) throws JSONException {
        if (!"GET_MESSAGE".equals(p.get("action"))) {
            return "SUCCESS";
        }
        return new JSONObject().put("Status", "SUCCESS").put("colorList", "#1565C0,#2E7D32").put("colorCount", 2)
                .put("data", data.getJSONArray("messages")).toString();
    }

    // ---------------------------------------------------------------- wallet

    static String wallet(Map<String, String> p) throws JSONException {
        User u = user(p);
        if (u == null) {
            return status("ERROR").put("message", "Session expired. Please login again.").toString();
        }
        String action = p.getOrDefault("action", "");
        switch (action) {
            case "CHECK_WALLET_ENTRY":
                return jwt(status("SUCCESS").put("walletBalance", money(u.balance)));
            case "CHECK_KYC": {
                boolean kyc = u.profile.optString("accno", "").length() > 0 && u.profile.optString("aadhaar", "").length() > 0;
                return jwt(status(kyc ? "SUCCESS" : "KYC_PENDING").put("message", kyc ? "" : "Please complete your profile and KYC."));
            }
            case "VIEW_PROFILE":
                return jwt(status("SUCCESS").put("profileData", u.profile));
            case "UPDATE_PROFILE":
            case "ALTER_PROFILE": {
                // a verified group's fields are locked in the app, and what it sends for them (an area it
                // did not look up) stays unsaved: the group keeps its fields and its flag
                List<String> locked = new ArrayList<>();
                if (u.profile.optInt("accno_verify") == 1) locked.add("accno");
                if (u.profile.optInt("aadhaar_verify") == 1) locked.add("aadhaar");
                if (u.profile.optInt("address_verify") == 1) locked.addAll(List.of("pincode", "address", "city", "state", "pincodearea"));
                for (String k : new String[]{"firstname", "lastname", "dob", "pincode", "address", "city", "state",
                        "bankname", "accno", "ifsccode", "email", "gender", "aadhaar", "pincodearea"}) {
                    if (p.containsKey(k) && !locked.contains(k)) u.profile.put(k.equals("email") ? "emailid" : k, p.get(k));
                }
                // the KYC images sent, kept by the docType that VIEW_ATTACHMENT asks for
                String[][] docs = {{"aadhar", "aadhaarImageData"}, {"cheque", "chequeImageData"}, {"aadhar_back", "aadharBackImageData"}};
                for (String[] d : docs) if (p.containsKey(d[1])) u.documents.put(d[0], p.get(d[1]));
                verify(u);
                return jwt(status("SUCCESS").put("message", "Profile updated."));
            }
            case "VIEW_ATTACHMENT": {
                String doc = u.documents.get(p.getOrDefault("docType", ""));
                return doc == null ? error("No document uploaded.") : jwt(status("SUCCESS").put("document", doc));
            }
            case "REGISTER_PENDING_TRANS":
                for (JSONObject t : u.pending) {
                    if (t.optString("ref_num").equals(p.get("refNo")) && "0".equals(t.optString("comp_status"))) {
                        t.put("comp_status", "1").put("comp_status_desc", "Request Registered");
                        return jwt(status("SUCCESS").put("message", "Refund request " + p.get("refNo") + " registered."));
                    }
                }
                return error("No pending transaction " + p.get("refNo") + ".");
            case "TRANSACTION_STATEMENT":
                return jwt(status("SUCCESS").put("transactionData", new JSONArray(u.statement)));
            case "PENDING_TRANSACTION":
                return jwt(status("SUCCESS").put("transactionData", new JSONArray(u.pending)));
            case "GET_WITHDRAW_CHARGES": {
                if (!verified(u)) return error(UNVERIFIED);
                return jwt(status("SUCCESS").put("data", charges(Double.parseDouble(p.getOrDefault("amount", "0")))));
            }
            case "INSTANT_WITHDRAW_REQUEST": {
                double amount = Double.parseDouble(p.getOrDefault("amount", "0"));
                if (amount <= 0 || amount > u.balance) {
                    return error("Insufficient balance.");
                }
                // instant ("A"): to the verified account at once, less the charges; no request to cancel
                boolean instant = "A".equals(p.get("paymentmode"));
                if (instant && !verified(u)) return error(UNVERIFIED);
                u.balance -= amount;
                String ref = "W" + (nextRefNo++);
                if (instant) {
                    JSONObject c = charges(amount);
                    addStatement(u, "Instant withdrawal " + ref, 0, amount);
                    return jwt(status("SUCCESS").put("message", "Instant withdrawal " + ref + " registered: Rs." + c.getString("creditamt")
                            + " to account " + u.profile.getString("accno") + " after charges of Rs." + c.getString("totalservicecharge") + "."));
                }
                u.withdrawals.add(new JSONObject().put("refno", ref).put("amount", money(amount))
                        .put("date", today("dd-MM-yyyy")).put("time", today("HH:mm:ss")).put("status", "0"));
                addStatement(u, "Withdrawal request " + ref, 0, amount);
                return jwt(status("SUCCESS").put("message", "Withdrawal request " + ref + " registered."));
            }
            case "VIEW_WITHDRAWL_REQUEST":
                return jwt(status("SUCCESS").put("withdrawlList", new JSONArray(u.withdrawals)));
            case "WITHDRAWL_REQUEST_CANCEL": {
                for (JSONObject w : u.withdrawals) {
                    if (w.getString("refno").equals(p.get("refno")) && "0".equals(w.getString("status"))) {
                        w.put("status", "2");
                        double amount = w.getDouble("amount");
                        u.balance += amount;
                        addStatement(u, "Withdrawal cancelled " + w.getString("refno"), amount, 0);
                        return jwt(status("SUCCESS").put("message", "Withdrawal request cancelled."));
                    }
                }
                return error("No pending request " + p.get("refno") + ".");
            }
        }
        System.err.println("stand-in server: unknown WalletHandler action " + action);
        return error("Unknown action " + action);
    }

    // KYC checks on a saved profile: the account (number, IFSC, holder) is one the bank confirms (data
    // confirmedAccounts) with a cheque image; the Aadhaar number has 12 digits, with both its images;
    // the pincode's area sent is one of the pincode's (data pincodes) in the state sent. A verified group stays so.
    static void verify(User u) throws JSONException {
        JSONObject f = u.profile;
        boolean account = false;
        JSONArray confirmed = data.getJSONArray("confirmedAccounts");
        for (int i = 0; i < confirmed.length(); i++) {
            JSONObject a = confirmed.getJSONObject(i);
            account |= a.getString("accno").equals(f.optString("accno")) && a.getString("ifsccode").equalsIgnoreCase(f.optString("ifsccode"))
                    && a.getString("holder").equalsIgnoreCase(f.optString("firstname") + " " + f.optString("lastname"));
        }
        boolean aadhaar = f.optString("aadhaar").matches("[0-9]{12}") && u.documents.containsKey("aadhar") && u.documents.containsKey("aadhar_back");
        JSONArray areas = data.getJSONObject("pincodes").optJSONArray(f.optString("pincode"));
        String area = f.optString("pincodearea");
        boolean address = false;
        for (int i = 0; areas != null && i < areas.length(); i++) {
            address |= areas.getString(i).equals(area) && area.split(",")[1].equalsIgnoreCase(f.optString("state"));
        }
        address &= !f.optString("address").trim().isEmpty();
        f.put("accno_verify", account && u.documents.containsKey("cheque") || f.optInt("accno_verify") == 1 ? "1" : "0")
                .put("aadhaar_verify", aadhaar || f.optInt("aadhaar_verify") == 1 ? "1" : "0")
                .put("address_verify", address || f.optInt("address_verify") == 1 ? "1" : "0");
    }

    static final String UNVERIFIED = "Instant withdrawal needs a verified bank account, Aadhaar and address.";

    static boolean verified(User u) {
        return u.profile.optInt("accno_verify") == 1 && u.profile.optInt("aadhaar_verify") == 1 && u.profile.optInt("address_verify") == 1;
    }

    // An instant withdrawal's charges: the service charge at its rate, GST at its rate on that (data withdrawCharges)
    static JSONObject charges(double amount) throws JSONException {
        JSONObject rates = data.getJSONObject("withdrawCharges");
        double service = Math.round(amount * rates.getDouble("servicechargerate")) / 100.0;
        double gst = Math.round(service * rates.getDouble("gstrate")) / 100.0;
        return new JSONObject().put("servicechargerate", rates.getString("servicechargerate")).put("gstrate", rates.getString("gstrate"))
                .put("servicecharge", money(service)).put("gstamount", money(gst)).put("totalservicecharge", money(service + gst))
                .put("creditamt", money(amount - service - gst));
    }

    // Payment requests are recorded as pending; nothing is ever paid through this server
    static String payment(Map<String, String> p) throws Exception {
        User u = user(p);
        String action = p.getOrDefault("action", "");
        if (u == null) {
            return status("ERROR").put("message", "Session expired. Please login again.").toString();
        }
        String walletReply = WalletRoutes.payment(u, action, p);
        if (walletReply != null) return walletReply;
        switch (action) {
            case "REGISTER_PENDING_TRANS":
            case "ONLINE_WALLET_PAYMENT":
                return error("Online payment is not available on this server.");
            case "GET_PROMO_LIST":
                return jwt(status("SUCCESS").put("data", data.getJSONArray("promos")));
            case "CHECK_PROMO": {
                // valid: a listed code, for an amount of at least its minimum
                JSONArray promos = data.getJSONArray("promos");
                for (int i = 0; i < promos.length(); i++) {
                    JSONObject promo = promos.getJSONObject(i);
                    if (!promo.getString("promocode").equalsIgnoreCase(p.getOrDefault("promocode", ""))) continue;
                    if (Double.parseDouble(p.getOrDefault("amount", "0")) < promo.getDouble("promoamount")) {
                        return error("Promo code " + promo.getString("promocode") + " needs an amount of at least " + promo.getString("promoamount") + ".");
                    }
                    return jwt(status("SUCCESS").put("message", "Promo code " + promo.getString("promocode") + " applied."));
                }
                return error("Invalid promo code.");
            }
        }
        System.err.println("stand-in server: unknown PaymentHandler action " + action);
        return error("Unknown action " + action);
    }

    // A wire transfer is only a claim; it is kept pending and never credited here
    static String wireTransfer(Map<String, String> p) throws JSONException {
        User u = user(p);
        String action = p.getOrDefault("action", "");
        if ("GET".equals(action)) {
            return jwt(status("SUCCESS").put("data", data.getJSONArray("banks").toString()));
        }
        if (u == null) {
            return error("Session expired. Please login again.");
        }
        String ref = "T" + (nextRefNo++);
        u.pending.add(new JSONObject().put("date", today("dd-MM-yyyy")).put("time", today("HH:mm:ss"))
                .put("amount", p.getOrDefault("amount", "0")).put("ref_num", ref).put("comp_status", "0")
                .put("comp_status_desc", "Pending").put("service_provider_text", "Wire transfer")
                .put("service_provider", "WIRE_TRANSFER"));
        return jwt(status("SUCCESS").put("data", new JSONObject().put("request_no", ref)));
    }

    static String stateInfo() throws JSONException {
        JSONObject states = new JSONObject();
        JSONArray allowed = data.getJSONArray("allowedStates");
        JSONObject cities = data.optJSONObject("cities") == null ? new JSONObject() : data.getJSONObject("cities");
        for (int i = 0; i < allowed.length(); i++) states.put(allowed.getString(i), cities.optJSONArray(allowed.getString(i)) == null ? new JSONArray() : cities.getJSONArray(allowed.getString(i)));
        return jwt(status("SUCCESS").put("stateData", states));
    }

    // ---------------------------------------------------------------- tickets

    static String sale(String path, Map<String, String> p) throws JSONException {
        User u = user(p);
        if (u == null) {
            return "#ERROR:Session expired. Please login again.";
        }
        double amount;
        try {
            amount = Double.parseDouble(first(p, "transAmt", "mrp"));
        } catch (Exception e) {
            return "#ERROR:Invalid amount.";
        }
        if (amount <= 0) {
            return "#ERROR:Invalid amount.";
        }
        JSONObject card = WalletRoutes.card(p);   // a cash-card session pays from its card
        if (amount > (card != null ? card.getDouble("balance") : u.balance)) {
            return "#ERROR:Insufficient balance.";
        }
        int qty = 0;
        try {
            qty = Integer.parseInt(first(p, "totalqty", "singleqty", "qty", "Numcount"));
        } catch (Exception e) {
            qty = 1;
        }
        // Cart sales (util.SaleHelper) send each row as n<i> (or lucky pick lp<i>) with its quantity q<i>
        if (p.containsKey("q0")) {
            StringBuilder rows = new StringBuilder();
            qty = 0;
            for (int i = 0; p.containsKey("q" + i); i++) {
                qty += Integer.parseInt(p.get("q" + i));
                rows.append(rows.length() > 0 ? " " : "").append(p.getOrDefault("n" + i, "LP" + p.get("o" + i))).append("x").append(p.get("q" + i));
            }
            p.put("numberjson", rows.toString());
        }
        // State lotteries (16, 17) send each number as text<i>: with its series<i> one ticket, with a range of series
        // (series<i> up to seriesupto<i>) one ticket a series, alone its quantity<i>; a lucky pick (lp not 0) sends Numcount
        if (p.containsKey("lottype") && "0".equals(p.get("lp"))) {
            StringBuilder rows = new StringBuilder();
            qty = 0;
            for (int i = 0; p.containsKey("text" + i); i++) {
                qty += p.containsKey("seriesupto" + i) ? Integer.parseInt(p.get("seriesupto" + i)) - Integer.parseInt(p.get("series" + i)) + 1
                        : Integer.parseInt(p.getOrDefault("quantity" + i, "1"));
                rows.append(rows.length() > 0 ? " " : "").append(p.getOrDefault("series" + i, ""))
                        .append(p.containsKey("seriesupto" + i) ? "-" + p.get("seriesupto" + i) : "").append(':').append(p.get("text" + i));
            }
            p.put("numberjson", rows.toString());
        }
        String lotcode = first(p, "lotcode", "lottxt", "lottxt1") == null ? "" : first(p, "lotcode", "lottxt", "lottxt1").split(",")[0];
        JSONObject g = gameByPath(path);
        if (g == null) g = ResultsRoutes.gameOfDraw(lotcode);   // the state lotteries and 6by50 post under the session's path
        Ticket t = new Ticket();
        t.transno = String.valueOf(nextTransNo++);
        t.mobile = u.mobile;
        t.game = g == null ? "" : g.getString("code");
        // Advance-draw sales name their draws in drawList: the ticket is for the first of them
        JSONObject d0 = p.containsKey("drawList") ? new org.json.JSONArray(p.get("drawList")).optJSONObject(0) : null;
        t.lotcode = d0 != null ? d0.optString("lotcode") : lotcode;
        t.drawdate = d0 != null ? d0.optString("drawdate") : p.getOrDefault("drawdate", today("dd-MM-yyyy"));
        t.drawtime = d0 != null ? d0.optString("drawtime") : p.getOrDefault("drawtime", "");
        t.numbers = first(p, "numberjson", "drawList", "lottxt1", "text0") == null ? "" : first(p, "numberjson", "drawList", "lottxt1", "text0");
        t.qty = qty;
        t.amount = amount;
        t.dateofsale = today("dd-MM-yyyy HH:mm:ss");
        tickets.add(t);
        if (card != null) {
            card.put("balance", card.getDouble("balance") - amount);
        } else {
            u.balance -= amount;
            addStatement(u, "Ticket " + t.transno, 0, amount);
        }
        String printData = "<gl>" + (g == null ? "" : g.getString("name")) + "#Trans No: " + t.transno
                + "#Draw: " + t.drawdate + " " + t.drawtime + "#Numbers: " + t.numbers + "#Qty: " + qty + "#Amount: " + money(amount)
                + "#<cfc>" + ResultsRoutes.barcode(t) + "<cfc>";
        double left = card != null ? card.getDouble("balance") : u.balance;
        JSONObject reply = status("SUCCESS").put("creditlimit", money(left)).put("currentbal", "0.00")
                .put("tableTransno", t.transno + "-" + qty).put("TotalMrp", money(amount))
                .put("printData", printData).put("transNo", t.transno).put("qty", String.valueOf(qty));
        if (p.containsKey("__jwt")) return jwt(reply);
        // Plain form posts: games 58 and 50 (6by50) read "!!"-separated fields, the others plain JSON
        if ("58".equals(t.game) || path.contains("/6by50/")) return "SUCCESS!!" + t.transno + "-" + qty + "!!" + qty + "!!" + money(amount) + "!!" + money(left) + "!!0.00!!" + printData;
        return reply.toString();
    }

    static Ticket lastTicket(User u) {
        for (int i = tickets.size() - 1; i >= 0; i--) {
            Ticket t = tickets.get(i);
            if (t.mobile.equals(u.mobile) && !t.cancelled) return t;
        }
        return null;
    }

    static String cancelTicket(Map<String, String> p) throws JSONException {
        User u = user(p);
        Ticket t = u == null ? null : lastTicket(u);
        if (t == null) {
            return "#ERROR:No ticket to cancel.";
        }
        cancelOffers.put(u.mobile, t.transno);
        return jwt(new JSONObject().put("status", "SUCCESS").put("transno", t.transno)
                .put("displayStr", "Cancel ticket " + t.transno + " of " + money(t.amount) + "?"));
    }

    static String cancelTicketSave(Map<String, String> p) throws JSONException {
        User u = user(p);
        if (u == null) {
            return "#ERROR:Session expired. Please login again.";
        }
        for (Ticket t : tickets) {
            if (t.transno.equals(p.get("transno")) && t.mobile.equals(u.mobile) && !t.cancelled) {
                t.cancelled = true;
                u.balance += t.amount;
                addStatement(u, "Cancelled ticket " + t.transno, t.amount, 0);
                return jwt(status("SUCCESS").put("message", "Ticket " + t.transno + " cancelled.")
                        .put("totalMrp", money(t.amount)));
            }
        }
        return "#ERROR:Ticket cannot be cancelled.";
    }

    // The user's tickets of one game (its path, or the game sent) sold between date and date2 (yyyy-MM-dd)
    static String transDetail(String path, Map<String, String> p) throws JSONException {
        User u = user(p);
        JSONArray out = new JSONArray();
        JSONObject g = gameByPath(path);
        String game = g != null ? g.getString("code") : p.getOrDefault("game", "");
        if (u != null) {
            for (Ticket t : tickets) {
                String sold = t.dateofsale.replaceAll("^(\\d\\d)-(\\d\\d)-(\\d{4}).*", "$3-$2-$1");
                if (!t.mobile.equals(u.mobile) || !t.game.equals(game)) continue;
                if (sold.compareTo(p.getOrDefault("date", "")) < 0 || sold.compareTo(p.getOrDefault("date2", "")) > 0) continue;
                out.put(new JSONObject().put("drawtime", t.drawtime).put("transno", t.transno).put("fulltransno", t.transno)
                        .put("mrpamt", money(t.amount)).put("status", t.cancelled ? "Cancelled" : "Sold")
                        .put("winning_amt", "0.00").put("is_drawtime_over", "0")
                        .put("dateofsale", t.dateofsale.replaceAll("^(\\d\\d)-(\\d\\d)-(\\d{4})", "$3-$2-$1")).put("drawdate", t.drawdate));
            }
        }
        return out.toString();
    }

    static String ticketInfo(Map<String, String> p) {
        for (Ticket t : tickets) {
            if (t.transno.equals(p.get("transno"))) {
                return "Success##<gl>Ticket#Trans No: " + t.transno + "#Draw: " + t.drawdate + " " + t.drawtime
                        + "#Qty: " + t.qty + "#Amount: " + money(t.amount) + "#<cfc>" + ResultsRoutes.barcode(t) + "<cfc>";
            }
        }
        return "#ERROR:Ticket not found.";
    }

    // ---------------------------------------------------------------- results

    static String todayResult(Map<String, String> p) throws JSONException {
        StringBuilder html = new StringBuilder("<html><body><h3>Today's result</h3><table border='1'>");
        for (JSONObject r : ResultsRoutes.resultsOn(new Date(), null)) {
            html.append("<tr><td>").append(r.getString("lotname")).append("</td><td>").append(r.getString("drawtime"))
                    .append("</td><td>").append(r.getJSONArray("prize_details").getJSONObject(0).getString("prize_numbers"))
                    .append("</td></tr>");
        }
        html.append("</table></body></html>");
        if ("YES".equals(p.get("secure"))) {
            return "SecureData:" + AESEncrypt.encrypt(html.toString());
        }
        return html.toString();
    }

}
