package com.welveza.skill.snd.Common;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * JSON Web Tokens (HS256) shared with the server. Requests send their whole parameter map as one
 * signed token in the form field "paramList"; replies come back as a signed token whose payload
 * is the reply's JSON object.
 * A token is base64url(header) + "." + base64url(payload) + "." + base64url(HMAC-SHA256 of the
 * first two parts with the shared secret), without padding.
 */
public class JWT {

    // Shared with the server, which signs its replies and checks the requests with it
    private static final String SECRET = "cpos-online-wallet-jwt-key";

    private static final String HEADER = "{\"alg\":\"HS256\",\"typ\":\"JWT\"}";

    /**
     * Encodes a parameter map as a signed token. Values may be strings, numbers, booleans or
     * org.json objects/arrays; each becomes a claim of the payload.
     */
    public static String JWTEncode(Map<String, ?> claims) {
        JSONObject payload = new JSONObject();
        try {
            for (Map.Entry<String, ?> entry : claims.entrySet()) {
                payload.put(String.valueOf(entry.getKey()), JSONObject.wrap(entry.getValue()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sign(payload.toString());
    }

    /**
     * Encodes a map of string parameters (the form VolleyJwtRequestHandler sends) as a signed
     * token.
     */
    public static String JWTMapEncode(Map<String, String> params) {
        return JWTEncode(params);
    }

    /**
     * Checks the token's signature and returns its payload, the claims as JSON text. A value that
     * is not a token signed with the shared secret gives null.
     * The result type follows the caller's variable so the claims can be handed straight on to
     * toJSON; the value itself is always the JSON text (a String).
     */
    @SuppressWarnings("unchecked")
    public static <T> T JWTDecode(String token) {
        if (token == null) {
            return null;
        }
        String[] parts = token.trim().split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            byte[] expected = hmac(parts[0] + "." + parts[1]);
            byte[] actual = Base64.getUrlDecoder().decode(parts[2]);
            if (!MessageDigest.isEqual(expected, actual)) {
                return null;
            }
            return (T) new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // not base64url
            return null;
        }
    }

    /**
     * Turns what JWTDecode returned into a JSONObject: the JSON text, or a map of claims, or the
     * payload bytes. A null (token not accepted) throws NullPointerException.
     */
    public static JSONObject toJSON(Object claims) throws JSONException {
        if (claims instanceof JSONObject) {
            return (JSONObject) claims;
        }
        if (claims instanceof Map) {
            return new JSONObject((Map) claims);
        }
        if (claims instanceof byte[]) {
            return new JSONObject(new String((byte[]) claims, StandardCharsets.UTF_8));
        }
        return new JSONObject(claims.toString());
    }

    private static String sign(String payload) {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String signingInput = encoder.encodeToString(HEADER.getBytes(StandardCharsets.UTF_8))
                + "." + encoder.encodeToString(payload.getBytes(StandardCharsets.UTF_8));
        return signingInput + "." + encoder.encodeToString(hmac(signingInput));
    }

    private static byte[] hmac(String signingInput) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(signingInput.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // HmacSHA256 is always available
            throw new IllegalStateException(e);
        }
    }
}
