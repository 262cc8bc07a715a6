/*
 * Performs a blocking HTTP GET and returns the whole response body as trimmed UTF-8 text,
 * disconnecting whether the read succeeds or throws.
 */
package com.obralix.weather.radar.widget.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking GET for callers already off the main thread.
 */
public class HttpFetcher {

    /**
     * @return the body as trimmed text; an HTTP error or no connection throws
     */
    public String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and each read give up after 15 seconds with an IOException, so the calling
        // thread is not blocked indefinitely.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8").trim();
        } finally {
            connection.disconnect();
        }
    }
}
