// Part of the stand-in server (see StubServer): the URLs of the wallet: cash cards
// (stubs/server/data/cashcards.json: number, mobile, PIN, balance), their links to mobile numbers, the
// retailer accounts, transfers from a card, the payment orders (never paid) and the sold tickets.
package stubserver;

import com.welveza.skill.snd.Common.AESEncrypt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class WalletRoutes {
    static Map<String, JSONObject> cards;                        // card number -> card
    static final Map<String, List<String>> links = new HashMap<>(); // mobile number -> linked cards
    static final Map<String, Integer> failedPins = new HashMap<>();
    static final Map<String, String> cardSessions = new HashMap<>();  // session id -> card number

    /** The card a cash-card session's request spends from (its param7), or null for other sessions. */
    static JSONObject card(Map<String, String> p) {
        String no = cardSessions.get(p.getOrDefault("param7", ""));
        return no == null || cards == null ? null : cards.get(no);
    }

    /** The reply to one of this area's URLs, or null when the file is not one of them. */
    static String route(String file, String path, Map<String, String> p) throws Exception {
        switch (file) {
            case "getCahcardInfoCombine.php": return linkedCards(p);
            case "RemoveCashcardLink.php": return unlink(p);
            case "getCustomerInfoCombine.php": return retailerAccounts(p);
            case "user_transactions_details.php": return soldTickets(p);
            case "getAccountDetail_new.php": return accountDetail(p);
            default: return null;
        }
    }

    static synchronized Map<String, JSONObject> cards() throws Exception {
        if (cards == null) {
            cards = new LinkedHashMap<>();
            String dir = new File(System.getProperty("server.data", "stubs/server/data/games.json")).getParent();
            JSONArray list = new JSONArray(new String(Files.readAllBytes(new File(dir, "cashcards.json").toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < list.length(); i++) cards.put(list.getJSONObject(i).getString("cardno"), list.getJSONObject(i));
        }
        // the cards of games.json that carry a PIN, now too, are the same cards (a PIN texted by forgetPin.php works here)
        JSONArray known = StubServer.data.optJSONArray("cashcards");
        for (int i = 0; known != null && i < known.length(); i++) {
            if (known.getJSONObject(i).has("pin")) cards.put(known.getJSONObject(i).getString("cardno"), known.getJSONObject(i));
        }
        return cards;
    }

    static String mobile(Map<String, String> p) {
        StubServer.User u = StubServer.user(p);
        return u == null ? null : u.mobile;
    }

    // Cash-card login (index.php under /cashcard/): card number and AES-encrypted PIN; links the card
    static String cardLogin(Map<String, String> p) throws Exception {
        JSONObject card = cards().get(p.getOrDefault("param6", ""));
        String pin = AESEncrypt.decryptCFB8(p.getOrDefault("param9", ""));
        if (card == null || !card.getString("pin").equals(pin)) {
            return "#Error:Invalid card number or PIN.";
        }
        StubServer.User u = StubServer.user(p);
        if (u != null) {
            List<String> mine = links.computeIfAbsent(u.mobile, k -> new ArrayList<>());
            if (!mine.contains(card.getString("cardno"))) mine.add(card.getString("cardno"));
        }
        return AESEncrypt.encrypt(new JSONArray().put(cardSession(u, card)).toString());
    }

    // A game screen's login popup for guests (DialogActivtyCashCard: index.php under /guestplayer/, two
    // steps): card number and SHA-256 of the PIN, then the PIN hash + salt; the session it answers
    // (its param7) is the card's, so the sales sent under it are paid from the card
    static String popupLogin(Map<String, String> p) throws Exception {
        JSONObject card = cards().get(p.getOrDefault("param6", ""));
        String hash = card == null ? "" : StubServer.sha256(card.getString("pin"));
        String salt = card == null ? "" : StubServer.sha256("salt" + card.getString("cardno")).substring(0, 8);
        if ("block".equals(p.get("task"))) return "#ERROR:Too many failed attempts.";
        if ("1".equals(p.get("param5")) && card != null && hash.equals(p.get("param9"))) {
            return AESEncrypt.encrypt(new JSONArray().put(new JSONObject().put("username", card.getString("cardno"))
                    .put("status", "OK").put("salt", salt)).toString());
        }
        if ("2".equals(p.get("param5")) && card != null && (hash + salt).equals(p.get("sid"))) {
            StubServer.guestLogin(p);
            return AESEncrypt.encrypt(new JSONArray().put(cardSession(StubServer.users.get("guest"), card)).toString());
        }
        return "#ERROR:Invalid card number or PIN.";
    }

    static JSONObject cardSession(StubServer.User u, JSONObject card) throws JSONException {
        JSONObject s = StubServer.session(u != null ? u : StubServer.users.values().iterator().next());
        cardSessions.put(s.getString("param7"), card.getString("cardno"));
        return s.put("username", card.getString("cardno")).put("custcode", card.getString("cardno"))
                .put("curbal", "0.00").put("creditlimit", StubServer.money(card.getDouble("balance")));
    }

    // A linked card made the active session (updateSession.php with param5, param8 = card number)
    static String cardSessionSwitch(Map<String, String> p) throws Exception {
        JSONObject card = cards().get(p.getOrDefault("param8", ""));
        return card == null ? null : AESEncrypt.encrypt(new JSONArray().put(cardSession(StubServer.user(p), card)).toString());
    }

    static String linkedCards(Map<String, String> p) throws Exception {
        JSONArray out = new JSONArray();
        for (String no : links.getOrDefault(mobile(p), new ArrayList<>())) {
            JSONObject c = cards().get(no);
            out.put(new JSONObject().put("creditlimit", StubServer.money(c.getDouble("balance"))).put("curbal", "0.00")
                    .put("brand", p.getOrDefault("brand", "")).put("brandstate", p.getOrDefault("brandstate", ""))
                    .put("retcode", StubServer.data.optString("retailercode", "R0001")).put("custcode", no)
                    .put("username", no).put("retname", "Cash card").put("expire_date", c.getString("expire_date")));
        }
        return out.toString();
    }

    static String unlink(Map<String, String> p) throws JSONException {
        List<String> mine = links.get(mobile(p));
        if (mine == null || !mine.remove(p.get("card"))) {
            return StubServer.status("ERROR").put("message", "This card is not linked.").toString();
        }
        return StubServer.status("SUCCESS").put("message", "Card " + p.get("card") + " unlinked.").toString();
    }

    static String retailerAccounts(Map<String, String> p) throws JSONException {
        StubServer.User u = StubServer.user(p);
        JSONArray out = new JSONArray();
        if (u != null) {
            out.put(new JSONObject().put("creditlimit", StubServer.money(u.balance)).put("curbal", "0.00")
                    .put("brand", p.getOrDefault("brand", "")).put("brandstate", p.getOrDefault("brandstate", ""))
                    .put("retcode", u.retailercode).put("custcode", u.custcode).put("username", u.mobile)
                    .put("retname", "Retailer " + u.retailercode).put("retmobileno", u.mobile));
        }
        return out.toString();
    }

    // PaymentHandler.php actions of this area; null leaves the action to StubServer.payment
    static String payment(StubServer.User u, String action, Map<String, String> p) throws Exception {
        switch (action) {
            case "GENERATE_HASH": {
                String txn = "TXN" + (StubServer.nextRefNo++);
                return StubServer.jwt(StubServer.status("SUCCESS").put("txnId", txn)
                        .put("paymentHash", StubServer.sha256(txn + "|" + p.getOrDefault("amount", ""))));
            }
            case "GENERATE_ORDER":
                return StubServer.jwt(StubServer.status("SUCCESS").put("orderId", "ORD" + (StubServer.nextRefNo++))
                        .put("orderAmount", p.getOrDefault("amount", "0")));
            case "PAYMENT_VERIFY_TOPUP":
                // nothing is ever paid through this server
                return StubServer.jwt(StubServer.status("FAILED").put("message", "Payment not received."));
            case "CASHCARD_TRANSFER": {
                JSONObject card = cards().get(p.getOrDefault("cashcard", ""));
                if (card == null || !card.getString("pin").equals(p.get("cashcardPin"))) {
                    return StubServer.status("ERROR").put("message", "Invalid card number or PIN.").toString();
                }
                double amount = Double.parseDouble(p.getOrDefault("amount", "0"));
                if (amount <= 0) amount = card.getDouble("balance");   // the whole card value
                if (amount <= 0 || amount > card.getDouble("balance")) {
                    return StubServer.status("ERROR").put("message", "The card has no balance.").toString();
                }
                card.put("balance", card.getDouble("balance") - amount);
                u.balance += amount;
                StubServer.addStatement(u, "Cash card " + card.getString("cardno").substring(12) + " transfer", amount, 0);
                return StubServer.jwt(StubServer.status("SUCCESS").put("message", StubServer.money(amount) + " added to your wallet."));
            }
        }
        return null;
    }

    // The account statement between two dates (yyyy-MM-dd), as an HTML table
    static String accountDetail(Map<String, String> p) throws JSONException {
        StubServer.User u = StubServer.user(p);
        if (u == null) return "#ERROR:Session expired. Please login again.";
        StringBuilder html = new StringBuilder("<html><body><h3>Account details " + p.get("date") + " to " + p.get("date2")
                + "</h3><table border='1'><tr><th>Date</th><th>Narration</th><th>Added</th><th>Deducted</th><th>Balance</th></tr>");
        for (JSONObject row : u.statement) {
            String[] d = row.getString("date").split("-");
            String ymd = d[2] + "-" + d[1] + "-" + d[0];
            if (ymd.compareTo(p.getOrDefault("date", "")) < 0 || ymd.compareTo(p.getOrDefault("date2", "")) > 0) continue;
            html.append("<tr><td>").append(row.getString("date")).append("</td><td>").append(row.getString("narration"))
                    .append("</td><td>").append(row.getString("add")).append("</td><td>").append(row.getString("deducted"))
                    .append("</td><td>").append(row.getString("balance")).append("</td></tr>");
        }
        return html.append("</table></body></html>").toString();
    }

    static String gameOfDraw(String lotcode) throws JSONException {
        JSONArray games = StubServer.data.getJSONArray("games");
        for (int i = 0; i < games.length(); i++) {
            JSONArray draws = games.getJSONObject(i).getJSONObject("data").getJSONArray("lottery");
            for (int j = 0; j < draws.length(); j++) {
                if (draws.getJSONObject(j).getString("lotcode").equals(lotcode)) return games.getJSONObject(i).getString("code");
            }
        }
        return "";
    }

    // The tickets sold to this mobile number, one row each
    static String soldTickets(Map<String, String> p) throws JSONException {
        JSONArray out = new JSONArray();
        for (StubServer.Ticket t : StubServer.tickets) {
            if (!t.mobile.equals(p.get("mobileno"))) continue;
            JSONObject draw = StubServer.draw(t.lotcode);
            String name = draw == null ? t.lotcode : draw.optString("name", t.lotcode);
            out.put(new JSONObject().put("drawdate", t.drawdate).put("lotcode", t.lotcode).put("lotname", name)
                    .put("drawtime", t.drawtime.isEmpty() && draw != null ? draw.optString("drawtime") : t.drawtime)
                    .put("shortname", draw == null ? "" : draw.optString("sufname", "")).put("govtname", draw == null ? "" : draw.optString("govtname", ""))
                    .put("transno", t.transno).put("barcode", t.transno + "0000").put("retailercode", "")
                    .put("saleamt", StubServer.money(t.amount)).put("pwd", "0.00").put("status", t.cancelled ? "0" : "1")
                    .put("brand", "").put("gamecode", t.game.isEmpty() ? gameOfDraw(t.lotcode) : t.game));
        }
        return out.length() == 0 ? "#USER_INFO:No transaction made till now." : out.toString();
    }
}
