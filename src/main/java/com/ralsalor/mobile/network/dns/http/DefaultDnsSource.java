/*
 * Downloads a URL's body as UTF-8 text over HttpURLConnection, turning every failure into a null
 * result.
 */
package com.ralsalor.mobile.network.dns.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the text of a dns service url.
 */
public class DefaultDnsSource {

    /**
     * @return the response text, or null when the request fails or the status is not 200
     */
    public String fetch(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Five seconds each for connecting and reading; a stalled server ends as an
            // IOException and thus null.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Reads in 1 KB chunks until the stream reports -1.
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            // Runs on every path, early returns and exceptions included, releasing the connection.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
