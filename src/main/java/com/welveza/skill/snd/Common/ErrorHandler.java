package com.welveza.skill.snd.Common;

import android.app.Activity;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks server replies and Volley failures and tells the user what went wrong.
 *
 * The server reports an error with the marker "#ERROR:" followed by the message, either in plain
 * text ("#ERROR:Invalid session") or as the key of a JSON object ({"#ERROR:":"Invalid session"}).
 * Replies that are JSON tokens on success ("JSON_ERROR" mode) report an error as a plain JSON
 * object whose status is "ERROR", with the text in "message".
 */
public class ErrorHandler {
    private static final String TAG = "ErrorHandler";
    public static final String ERROR_MARKER = "#ERROR:";

    /** Message of the last reply the one-argument check rejected. */
    public static String errorMsg = "";

    /**
     * Returns true when the reply is usable, false when it is empty or carries an error. The
     * message of a rejected reply is left in errorMsg; nothing is shown.
     */
    public static boolean checkResponseError(String response) {
        String msg = response == null || response.trim().isEmpty() ? "Empty response from server." : getErrorMessage(response, "");
        if (msg == null) {
            return true;
        }
        errorMsg = msg;
        return false;
    }

    /**
     * Returns true when the reply carries an error; the message has then been shown to the user
     * and the caller stops. An empty reply is left to the caller (the alert screens take it as
     * success). type is "" for text replies, "JSON" for JSON replies and
     * "JSON_ERROR" for replies that are JSON tokens on success.
     */
    public static boolean checkResponseError(String response, Activity activity, String type) {
        String msg = getErrorMessage(response, type);
        if (msg == null) {
            return false;
        }
        errorMsg = msg;
        if (CommanVar.debugFlag)
            Log.d(TAG, "Response error (" + type + ") : " + msg);
        showError(msg, activity, "Message");
        return true;
    }

    /** Tells the user why a request failed: no network, timeout, server or reply error. */
    public static void checkVolleyError(VolleyError error, Activity activity) {
        String msg;
        if (error instanceof TimeoutError) {
            msg = "Server is taking too long to respond. Please try again.";
        } else if (error instanceof NoConnectionError) {
            msg = "Unable to connect to the server.\nCheck your Internet Settings.";
        } else if (error instanceof AuthFailureError) {
            msg = "Authentication failed. Please login again.";
        } else if (error instanceof ServerError) {
            int code = error.networkResponse != null ? error.networkResponse.statusCode : 0;
            msg = "Server error" + (code > 0 ? " (" + code + ")" : "") + ". Please try again later.";
        } else if (error instanceof NetworkError) {
            msg = "Network error. Please check your connection and try again.";
        } else if (error instanceof ParseError) {
            msg = "Unexpected response from server.";
        } else {
            msg = "Something went wrong. Please try again.";
        }
        if (CommanVar.debugFlag)
            Log.d(TAG, "Volley error : " + error);
        errorMsg = msg;
        showError(msg, activity, "Network Error");
    }

    /** The error text of a reply, or null when the reply is fine. */
    private static String getErrorMessage(String response, String type) {
        if (response == null || response.trim().isEmpty()) {
            return null;
        }
        String text = response.trim();
        int index = text.indexOf(ERROR_MARKER);
        if (index >= 0) {
            if (text.startsWith("{")) {
                try {
                    JSONObject json = new JSONObject(text);
                    if (json.has(ERROR_MARKER)) {
                        return json.optString(ERROR_MARKER, "").trim();
                    }
                } catch (JSONException e) {
                    // not a JSON object, read as text below
                }
            }
            return text.substring(index + ERROR_MARKER.length()).trim();
        }
        if ("JSON_ERROR".equalsIgnoreCase(type) && text.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(text);
                if (json.optString("status").equalsIgnoreCase("ERROR")) {
                    return json.optString("message", "Request failed.");
                }
            } catch (JSONException e) {
                // not a plain JSON reply
            }
        }
        return null;
    }

    private static void showError(String msg, Activity activity, String title) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (msg.isEmpty()) {
            msg = "Request failed.";
        }
        CommanFunctions.showDialog(msg, activity, title, false);
    }
}
