/*
 * Sends a Volley request whose body is multipart/form-data built from getParams(), one text part
 * per entry, and hands the raw NetworkResponse unchanged to the listener. Fields come only from an
 * override of getParams, since Volley's default supplies none.
 */
package com.welveza.skill.snd.Common;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * A POST sent as multipart/form-data: each entry of getParams() becomes one form part. The reply
 * is handed over as the raw NetworkResponse.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private static final String TWO_HYPHENS = "--";
    private static final String LINE_END = "\r\n";
    /**
     * Fixed per request object from the creation time in milliseconds; getBodyContentType and
     * getBody must use the same value, which is why it is a field.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();

    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url,
                                  Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            Map<String, String> params = getParams();
            if (params != null && params.size() > 0) {
                String encoding = getParamsEncoding();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    dos.writeBytes(TWO_HYPHENS + boundary + LINE_END);
                    dos.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    dos.writeBytes("Content-Type: text/plain; charset=" + encoding + LINE_END);
                    dos.writeBytes(LINE_END);
                    // A null value is sent as an empty part instead of failing.
                    String value = entry.getValue() == null ? "" : entry.getValue();
                    // Values are encoded with getParamsEncoding (UTF-8 by Volley's default), the
                    // same charset named in the part header above.
                    dos.write(value.getBytes(encoding));
                    dos.writeBytes(LINE_END);
                }
            }
            // The closing boundary carries trailing hyphens; with no params the body is only this
            // line.
            dos.writeBytes(TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
            dos.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException, leaving the request without a body.
        return null;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }
}
