// Part of the stand-in server (see StubServer): the URLs of registration, login and account.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class AccountRoutes {
    // mobile number -> {question id -> answer} of the security questions
    static final Map<String, Map<Integer, String>> answers = new HashMap<>();

    static final String[] QUESTIONS = {"What is the name of your first school?",
            "What is your favourite dish?", "In which town were you born?"};

    /** The reply to one of this area's URLs, or null when the file is not one of them. */
    static String route(String file, String path, Map<String, String> p) throws Exception {
        switch (file) {
            case "questioner.php": return questioner(p);
            case "forgetPin.php": return forgetPin(p);
            case "GetAddressByPincode.php": return addressByPincode(p);
            case "DownloadImageHandler.php": return downloadImage(p);
            default:
                if (path.contains("/video/piyango_promo/") && file.equals(promoVideo)) {
                    return "stand-in promo video " + promoVideo;
                }
                if (path.contains("/AppUpdateFTP/") && file.equals(latestVersion + ".apk")) {
                    return "stand-in apk of version " + latestVersion;
                }
                return null;
        }
    }

    /** The user's saved answer to a security question, or null. */
    public static synchronized String answer(String mobile, int questionId) {
        Map<Integer, String> a = answers.get(mobile);
        return a == null ? null : a.get(questionId);
    }

    // Security questions: phase getquestions lists them; setanswers/updateanswers keeps the answer
    static String questioner(Map<String, String> p) throws JSONException {
        StubServer.User u = StubServer.user(p);
        if (u == null) {
            return "#ERROR:This mobile number is not registered.";
        }
        String phase = p.getOrDefault("phase", "");
        if ("getquestions".equals(phase)) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < QUESTIONS.length; i++) {
                list.put(new JSONObject().put("question_id", i + 1).put("question", QUESTIONS[i]));
            }
            return new JSONObject().put("response", "SUCCESS").put("data", list).toString();
        }
        if ("setanswers".equals(phase) || "updateanswers".equals(phase)) {
            JSONObject given = new JSONObject(p.getOrDefault("answerJson", "{}"));
            if (given.length() != 1) {
                return new JSONObject().put("response", "ERROR").put("message", "Answer one question.").toString();
            }
            String id = given.keys().next();
            String ans = given.getString(id).trim();
            int qid = Integer.parseInt(id);
            if (qid < 1 || qid > QUESTIONS.length || ans.length() < 4) {
                return "#ERROR:Invalid answer.";
            }
            answers.computeIfAbsent(u.mobile, k -> new HashMap<>()).put(qid, ans);
            return new JSONObject().put("response", "SUCCESS").put("message", "Answer saved.").toString();
        }
        return "#ERROR:Invalid request.";
    }

    // A new PIN for a known cash card (cashcards.json, or games.json's cards), texted to the card's mobile number
    static String forgetPin(Map<String, String> p) throws Exception {
        String cardNo = p.getOrDefault("card_no", "");
        JSONObject card = WalletRoutes.cards().get(cardNo);
        JSONArray cards = StubServer.data.optJSONArray("cashcards");
        for (int i = 0; card == null && cards != null && i < cards.length(); i++) {
            if (cardNo.equals(cards.getJSONObject(i).optString("cardno"))) card = cards.getJSONObject(i);
        }
        if (card == null) {
            return "#ERROR:Cash card " + cardNo + " not found.";
        }
        String pin = StubServer.digits(4);
        card.put("pin", pin);
        StubServer.text(card.optString("mobile", cardNo), "The new PIN of cash card " + cardNo + " is " + pin);
        return ":SUCCESS:A new PIN has been sent to the card's mobile number.";
    }

    // The newest app version the operator has published, and whether it is downloaded from its own server
    static int latestVersion;
    static boolean viaFtp;

    /** Publishes a new app version: apps below it are told to update on their next start. */
    public static synchronized void publishVersion(int versionCode, boolean fromOwnServer) {
        latestVersion = versionCode;
        viaFtp = fromOwnServer;
    }

    // The reply of getGamesDetails.php to an app older than the published version, or null
    static String newVersion(Map<String, String> p) throws JSONException {
        int app;
        try {
            app = Integer.parseInt(p.getOrDefault("appversioncode", ""));
        } catch (NumberFormatException e) {
            return null;
        }
        if (latestVersion <= app) {
            return null;
        }
        String msg = "Version " + latestVersion + " of the app is available. Please update to continue.";
        if (!viaFtp) {
            return new JSONObject().put(":NEW-VERSION:", msg).toString();
        }
        String url = "http://127.0.0.1:" + StubServer.server.getAddress().getPort() + "/androidpos/commonpos/AppUpdateFTP/";
        return new JSONObject().put(":NEW-VERSION-FTP:", msg).put("newAppVersionCode", latestVersion)
                .put("DOWNLOAD_FTP_URL", url).toString();
    }

    // The post-office areas of a pincode: {"1":{"label":"AREA,STATE,DISTRICT","value":pincode},...}
    static String addressByPincode(Map<String, String> p) throws JSONException {
        String pincode = p.getOrDefault("pincode", "");
        JSONObject pincodes = StubServer.data.optJSONObject("pincodes");
        JSONArray areas = pincodes == null ? null : pincodes.optJSONArray(pincode);
        if (areas == null) {
            return "#ERROR:Pincode " + pincode + " not found.";
        }
        JSONObject reply = new JSONObject();
        for (int i = 0; i < areas.length(); i++) {
            reply.put(String.valueOf(i + 1), new JSONObject().put("label", areas.getString(i)).put("value", pincode));
        }
        return reply.toString();
    }

    // The promo video the operator has published, or null
    static String promoVideo;

    /** Publishes a promo video: apps download it on their next start. */
    public static synchronized void publishPromoVideo(String name) {
        promoVideo = name;
    }

    // Whether the operator has published the promo images (the PNG files in data/promo/): published unless withdrawn
    static boolean promoImages = true;

    /** Publishes or withdraws the promo images: apps list them on their next login. */
    public static synchronized void publishPromoImages(boolean on) {
        promoImages = on;
    }

    // The folder promo/ beside the data file
    static File promoDir() {
        return new File(new File(System.getProperty("server.data", "stubs/server/data/games.json")).getParentFile(), "promo");
    }

    // The names of the promo image files, sorted
    static String[] promoImageNames() {
        String[] names = promoDir().list((d, n) -> n.endsWith(".png"));
        if (names == null) return new String[0];
        java.util.Arrays.sort(names);
        return names;
    }

    // The bytes of a promo image, or null when there is none of that name
    static byte[] promoImage(String name) throws IOException {
        for (String n : promoImageNames()) {
            if (n.equals(name)) {
                return Files.readAllBytes(new File(promoDir(), n).toPath());
            }
        }
        return null;
    }

    /** The login reply's promoImage: the published promo images, #-separated; empty when none. */
    static String promoImageList() {
        return promoImages ? String.join("#", promoImageNames()) : "";
    }

    // DownloadImageHandler.php: one promo image, base64 in a JWT
    static String downloadImage(Map<String, String> p) throws Exception {
        byte[] png = promoImage(p.getOrDefault("imageName", ""));
        if (png == null) {
            return StubServer.jwt(StubServer.status("ERROR").put("message", "No image."));
        }
        return StubServer.jwt(StubServer.status("SUCCESS").put("imageData", Base64.getEncoder().encodeToString(png)));
    }

    /** /androidpos/commonpos/images/NAME: the promo image file itself, as a web server gives it. */
    static void image(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] png = promoImage(path.substring(path.lastIndexOf('/') + 1));
        if (png == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.length);
        OutputStream os = exchange.getResponseBody();
        os.write(png);
        os.close();
    }

    // Adds the published promo images and video to the getGamesDetails.php reply
    static void promo(JSONObject details) throws JSONException {
        if (promoVideo == null && !promoImages) return;
        JSONArray images = new JSONArray();
        for (String n : promoImages ? promoImageNames() : new String[0]) {
            images.put(new JSONObject().put("imgName", n).put("imgUrl", ""));
        }
        JSONArray videos = new JSONArray();
        if (promoVideo != null) videos.put(new JSONObject().put("videoName", promoVideo).put("videoUrl", ""));
        details.put("promoflag", 1).put("promoImageNameMini", images.toString()).put("promoVideoName", videos.toString());
    }
}
