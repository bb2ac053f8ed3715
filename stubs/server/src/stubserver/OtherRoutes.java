// Part of the stand-in server (see StubServer): the URLs of promotions, support, pages, notifications, location.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.data;
import static stubserver.StubServer.jwt;
import static stubserver.StubServer.page;
import static stubserver.StubServer.status;
import static stubserver.StubServer.today;
import static stubserver.StubServer.user;
import static stubserver.StubServer.users;

class OtherRoutes {
    // mobile number -> the referral code it applied
    static final Map<String, String> referrals = new HashMap<>();
    // support tickets raised, oldest first
    static final List<JSONObject> tickets = new ArrayList<>();
    static int nextTicket = 1001;

    /** A user's own promo code: six characters made from the mobile number. */
    static String promoCode(String mobile) {
        return "P" + mobile.substring(mobile.length() - 5);
    }

    static String referredBy(String mobile) {
        return referrals.getOrDefault(mobile, "");
    }

    /** The reply to one of this area's URLs, or null when the file is not one of them. */
    static String route(String file, String path, Map<String, String> p) throws Exception {
        switch (file) {
            case "promo_code.php": return applyReferral(p);
            case "viewPromotionalCode.php": {
                String mobile = p.getOrDefault("mobileno", "");
                int count = 0;
                for (String code : referrals.values()) if (code.equals(p.get("promo_code"))) count++;
                return page("Your promo code", "Share your promo code " + p.getOrDefault("promo_code", "")
                        + ". Friends who joined with it: " + count + "." + (users.containsKey(mobile) ? "" : " Unknown user."));
            }
            case "promo_offers.php": {
                StringBuilder list = new StringBuilder("<ul>");
                JSONArray offers = data.getJSONArray("offers");
                for (int i = 0; i < offers.length(); i++) list.append("<li>").append(offers.getString(i)).append("</li>");
                return page("Promotions and offers", list.append("</ul>").toString());
            }
            case "prizescheme.php3":
            case "prizescheme_newscheme.php3":
                return page("Prize scheme", "Prize scheme of lottery " + p.getOrDefault("lotcode", "") + ".");
            case "CustomerProblemHandler.php": return support(p);
            case "PayworldRetailerList.php": {
                JSONArray found = new JSONArray();
                JSONArray all = data.getJSONArray("retailers");
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).getString("zip").equals(p.get("PINCODE"))) found.put(all.getJSONObject(i));
                }
                if (found.length() == 0) {
                    return new JSONObject().put("ErrorCode", "1").put("ErrorMessage", "No retailer found for pincode " + p.get("PINCODE") + ".").toString();
                }
                return new JSONObject().put("ErrorCode", "0").put("Result", found).toString();
            }
            default: return null;
        }
    }

    // A referral code is another registered user's promo code, applied once
    static String applyReferral(Map<String, String> p) throws Exception {
        String mobile = p.getOrDefault("mobileno", "");
        String code = p.getOrDefault("promo_code", "").toUpperCase();
        if (!users.containsKey(mobile)) return new JSONObject().put("#ERROR:", "This mobile number is not registered.").toString();
        if (referrals.containsKey(mobile)) return new JSONObject().put("#ERROR:", "A referral code is applied already.").toString();
        for (String other : users.keySet()) {
            if (!other.equals(mobile) && promoCode(other).equals(code)) {
                referrals.put(mobile, code);
                return new JSONObject().put("-SUCCESS-", "Referral code " + code + " applied.").toString();
            }
        }
        return new JSONObject().put("#ERROR:", "Invalid referral code.").toString();
    }

    static String support(Map<String, String> p) throws Exception {
        StubServer.User u = user(p);
        String action = p.getOrDefault("action", "");
        if ("GET_DATA".equals(action)) {
            return jwt(status("SUCCESS").put("problem_categories", data.getJSONArray("supportCategories")));
        }
        if (u == null) return jwt(status("ERROR").put("message", "Session expired. Please login again."));
        if ("SUBMIT".equals(action) || "SUBMIT_OTHERS".equals(action)) {
            String problem = null;
            JSONArray categories = data.getJSONArray("supportCategories");
            for (int i = 0; i < categories.length(); i++) {
                JSONArray list = categories.getJSONObject(i).getJSONArray("category_problem_list");
                for (int j = 0; j < list.length(); j++) {
                    if (list.getJSONObject(j).getString("problem_id").equals(p.get("problem_id"))) {
                        problem = categories.getJSONObject(i).getString("category_name") + ": " + list.getJSONObject(j).getString("problem");
                    }
                }
            }
            if (problem == null) return jwt(status("ERROR").put("message", "Unknown problem."));
            String attachment = p.getOrDefault("attachment", "").replaceAll("\\s", "");
            int bytes = attachment.isEmpty() ? 0 : java.util.Base64.getDecoder().decode(attachment).length;
            String ref = "SR" + (nextTicket++);
            tickets.add(new JSONObject().put("ref", ref).put("mobile", u.mobile).put("problem", problem)
                    .put("transno", p.getOrDefault("transno", "NA")).put("drawdate", p.getOrDefault("drawdate", ""))
                    .put("remark", p.getOrDefault("remark", "")).put("attachment", bytes).put("date", today("dd-MM-yyyy")));
            return jwt(status("SUCCESS").put("message", "Your request " + ref + " is registered."));
        }
        if ("GET_REPORT".equals(action)) {
            StringBuilder rows = new StringBuilder("<table border='1'><tr><th>Request</th><th>Date</th><th>Problem</th><th>Trans No</th><th>Remark</th><th>Attachment</th><th>Status</th></tr>");
            for (JSONObject t : tickets) {
                if (!t.getString("mobile").equals(u.mobile)) continue;
                rows.append("<tr><td>").append(t.getString("ref")).append("</td><td>").append(t.getString("date"))
                        .append("</td><td>").append(t.getString("problem")).append("</td><td>").append(t.getString("transno"))
                        .append("</td><td>").append(t.getString("remark")).append("</td><td>")
                        .append(t.getInt("attachment") > 0 ? t.getInt("attachment") + " bytes" : "none").append("</td><td>Open</td></tr>");
            }
            return page("Service Request Report", rows.append("</table>").toString());
        }
        return jwt(status("ERROR").put("message", "Unknown action " + action));
    }
}
