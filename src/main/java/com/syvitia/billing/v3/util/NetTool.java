/*
 * Sends GET or form-encoded POST requests over HttpURLConnection and returns the body as UTF-8
 * text. An exception, an encoding failure or any status other than 200 becomes null, so null is
 * the only failure signal. executeHttpGet and httpPost both go through request, which tells them
 * apart by whether a form body is present.
 */
package com.syvitia.billing.v3.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** Plain HTTP for the game's servers: each call gives the response body, or null on failure. */
public class NetTool {
    /**
     * In milliseconds, used for both connecting and reading, so a stalled server fails the call
     * after about 15 seconds in either phase.
     */
    private static final int TIMEOUT = 15000;

    public static String executeHttpGet(String url) {
        return request(url, null);
    }

    /** Posts the parameters form-encoded. */
    public static String httpPost(String url, Map<String, String> params) {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // A null value is sent as an empty field: a null tz becomes "tz=".
                String value = param.getValue() == null ? "" : param.getValue();
                // URLEncoder turns a space into "+" and "&" into "%26", so no value can split the
                // form.
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (Exception e) {
            return null;
        }
        return request(url, form.toString());
    }

    private static String request(String url, String form) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // A null form means a GET, the connection's default; any non-null form, even an empty
            // one, makes it a POST.
            if (form != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            // Any other code, including another 2xx code such as 201, returns null without reading
            // the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, so the connection is released after both success and failure.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
