/*
 * Sends blocking form-encoded POST requests with HttpURLConnection and returns the response body
 * as one string. Each method first checks connectivity with ConnectionDetector and returns
 * "NoConnection" without touching the network. It then appends device and session fields from
 * CommanVar and the current device date and time to the caller's parameters. Callers must tell
 * apart three results: "NoConnection", null for any exception, and the body text, which may be
 * empty. The two methods differ in which fields they append, and only the first one encrypts.
 */
package com.welveza.skill.snd.Connection;

import android.app.Activity;

import com.welveza.skill.snd.Common.AESEncrypt;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnection {

    private Activity activity;

    public HttpConnection(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds the full parameter string, optionally encrypts it, posts it and reads back every line
     * of the reply.
     */
    public String OpenHttpConnection(String URL, String strPostParams) {

        ConnectionDetector cd = new ConnectionDetector(activity.getBaseContext());
        if (!cd.isConnectingToInternet()) {
            return "NoConnection";
        }

        StringBuffer responseBuffer = new StringBuffer();

        URL connectURL = null;
        HttpURLConnection conn = null;
        try {

            // Example: "a=1" becomes "a=1&appType=ONLINE_WALLET", while null or "" becomes just
            // "appType=ONLINE_WALLET".
            if (strPostParams != null && !strPostParams.isEmpty()) {
                strPostParams += "&";
            }
            strPostParams = (strPostParams == null ? "" : strPostParams) + "appType=ONLINE_WALLET";

            //Sending User Device Info to server.
            strPostParams += "&brand=" + CommanVar.brandcode;
            strPostParams += "&brandstate=" + CommanVar.brandState;
            strPostParams += "&param2=" + CommanVar.customercode;
            strPostParams += "&param7=" + CommanVar.sessionid;
            strPostParams += "&param8=" + CommanVar.loginName;
            strPostParams += "&mobileno=" + CommanVar.mobileNumber;
            strPostParams += "&phpnetwork=" + CommanVar.connection_type;
            strPostParams += "&appversioncode=" + CommanVar.appVersionCode;
            strPostParams += "&appversionname=" + CommanVar.appVersionName;

            strPostParams += "&devicedate=" + DateTimeFormat.getDeviceDate();
            strPostParams += "&devicetime=" + DateTimeFormat.getDeviceTime();

            strPostParams += "&userType=ONLINE_WALLET";

            // Secure requests send the whole parameter string encrypted
            if (strPostParams.contains("&secure=YES")) {
                // After this the body holds only the data field, so every appended device field
                // travels inside the ciphertext.
                strPostParams = "data=" + AESEncrypt.encrypt(strPostParams);
            }

            if (CommanVar.debugFlag) {
                System.out.println("Request URL=>" + URL + "=Request Parameter=>" + strPostParams);
            }

            connectURL = new URL(URL);
            conn = (HttpURLConnection) connectURL.openConnection();

            conn.setRequestMethod("POST");

            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Content-Length counts bytes in the default charset, and the body is written with
            // the same encoding, so the two agree for any characters.
            conn.setRequestProperty("Content-Length", "" + Integer.toString(strPostParams.getBytes().length));
            conn.setRequestProperty("Content-Language", "en-US");

            conn.setUseCaches(false);

            conn.setDoInput(true);
            // Output must be enabled before getOutputStream can be used to write the body.
            conn.setDoOutput(true);

            // Send request
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.write(strPostParams.getBytes());
            wr.flush();
            wr.close();



            // HttpURLConnection throws here for error status codes, so those replies end in the
            // catch and return null.
            InputStream is = conn.getInputStream();


            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuilder outputString = new StringBuilder();
            // readLine drops line terminators, so a multi-line reply is joined with no separators.
            while ((line = in.readLine()) != null) {
                outputString.append(line);
            }
            in.close();

            if (CommanVar.debugFlag) {
                System.out.println("Response From Default Client = " + outputString.toString());
            }

            // An empty reply is only logged, and the empty string is still returned, unlike the
            // null returned on failure.
            if (outputString.toString().trim().equals("")) {
                System.out.println("Error-Empty Response.");
            }

            return outputString.toString();

        } catch (Exception e) {
            responseBuffer.append("");
            e.printStackTrace();
            // Every exception, from URL parsing to reading, collapses into null, and the cause is
            // only printed.
            return null;
        } finally {
            if (conn != null) {
                // Runs on both the success and failure paths, releasing the connection after the
                // reply has been read or the request has failed.
                conn.disconnect();
            }
        }
    }

    /**
     * A variant with a shorter field set and no encryption step; the caller's parameters are sent
     * in plain form.
     */
    public String OpenHttpConnection1(String URL, String strPostParams) {

        ConnectionDetector cd = new ConnectionDetector(activity.getBaseContext());
        if (!cd.isConnectingToInternet()) {
            return "NoConnection";
        }


        URL connectURL = null;
        HttpURLConnection conn = null;
        try {

            // appType is added only when the caller passed parameters, so the appended fields that
            // follow always start with "&".
            if (strPostParams != null && !strPostParams.isEmpty()) {
                strPostParams += "&appType=ONLINE_WALLET";
            }

            //Sending User Device Info to server.
            strPostParams += "&appversioncode=" + CommanVar.appVersionCode;
            strPostParams += "&appversionname=" + CommanVar.appVersionName;
            strPostParams += "&brand=" + CommanVar.brandcode;
            strPostParams += "&brandstate=" + CommanVar.brandState;
            strPostParams += "&param7=" + CommanVar.sessionid;
            strPostParams += "&param8=" + CommanVar.loginName;
            strPostParams += "&mobileno=" + CommanVar.mobileNumber;

            strPostParams += "&devicedate=" + DateTimeFormat.getDeviceDate();
            strPostParams += "&devicetime=" + DateTimeFormat.getDeviceTime();

            if (CommanVar.debugFlag) {
                // Printed in query-string form for readability, although the parameters travel in
                // the POST body.
                System.out.println("Request URL=>" + URL + "?" + strPostParams);
            }


            connectURL = new URL(URL);
            conn = (HttpURLConnection) connectURL.openConnection();

            conn.setRequestMethod("POST");

            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length", "" + Integer.toString(strPostParams.getBytes().length));
            conn.setRequestProperty("Content-Language", "en-US");

            conn.setUseCaches(false);

            conn.setDoInput(true);
            conn.setDoOutput(true);

            // Send request
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.write(strPostParams.getBytes());
            wr.flush();
            wr.close();



            InputStream is = conn.getInputStream();


            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuilder outputString = new StringBuilder();
            while ((line = in.readLine()) != null) {
                outputString.append(line);
            }
            in.close();

            if (CommanVar.debugFlag) {
                System.out.println("Response From Default Client = " + outputString.toString());
            }

            if (outputString.toString().trim().equals("")) {
                System.out.println("Error-Empty Response.");
            }

            // Returns the same three kinds of result as the first method: "NoConnection", null, or
            // the joined body text.
            return outputString.toString();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
