/*
 * Makes blocking HTTP calls. get builds a query string and returns the body or null, without ever
 * throwing. postBody sends bytes and throws on any failure, so the caller can keep what it could
 * not send. Both open their connection through open, which sets the shared timeouts and turns off
 * caching, and both disconnect in a finally block.
 */
package com.briratia.impl.info;

import android.net.Uri;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Plain HTTP calls to the ad server. Call it off the main thread.
 */
public final class HttpClient {
    /**
     * Applied separately to connecting and to each read, so a slow reply can take longer than 15
     * seconds in all.
     */
    private static final int TIMEOUT_MS = 15000;

    public HttpClient() {
    }

    /**
     * The body of a 2xx reply ("" for 204), or null when the call fails or the server answers with
     * another code. params go into the query string; a null userAgent sends none.
     */
    public String get(String url, Map<String, String> params, String userAgent) {
        HttpURLConnection conn = null;
        try {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // appendQueryParameter percent-encodes the name and the value, so values with
                    // '&' or spaces arrive intact.
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            conn = open(builder.build().toString());
            if (!TextUtils.isEmpty(userAgent)) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            // Dividing by 100 accepts the whole range from 200 to 299; for example, 204 passes and
            // 304 does not.
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            // A body with no bytes gives "", which callers such as BannerLoader tell apart from
            // the null returned on failure.
            return read(conn.getInputStream());
        } catch (Exception e) {
            // Every failure, including a malformed URL, is printed and becomes null.
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * POSTs the body, whose characters are bytes (ISO-8859-1, as CampaignUtils.gzipToString gives
     * them). Throws when there is no body, the call fails or the server does not answer 2xx, so a
     * caller keeps what it could not send.
     */
    public void postBody(String url, String body) throws IOException {
        if (body == null) {
            throw new IOException("no body to send");
        }
        HttpURLConnection conn = open(url);
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = conn.getOutputStream();
            // ISO-8859-1 maps each character from 0 to 255 to exactly one byte, so binary data
            // held in the string is sent unchanged.
            out.write(body.getBytes(StandardCharsets.ISO_8859_1));
            // The stream is closed before reading the response code, so the whole body has been
            // written before the reply is read.
            out.close();
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("server refused the body: HTTP " + code);
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * A connection with the library's timeouts and no HTTP cache.
     */
    public static HttpURLConnection open(String url) throws IOException {
        // Only http and https URLs can be cast to HttpURLConnection; any other scheme throws
        // ClassCastException, which get catches.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setUseCaches(false);
        return conn;
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // The loop reads until read returns -1, so a body of any length is collected in 4 KB
            // steps.
            while ((n = in.read(buf)) >= 0) {
                out.write(buf, 0, n);
            }
            // The body is always decoded as UTF-8, whatever charset the reply declares.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
