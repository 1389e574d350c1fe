/*
 * Sends a UTF-8 form body by POST over HttpURLConnection and reads the whole reply into a string
 * on the calling thread. On Android this must stay off the main thread. Any IOException, including
 * an HTTP error status that makes getInputStream throw, is logged and returns null. The connection
 * is disconnected on every path.
 */
package com.belritix.smartmansions.tools.http;

import com.belritix.smartmansions.utils.FileLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Blocking form POST; returns the reply body, or null on failure.
 */
public class HttpRequest {

    private static final String TAG = "HttpRequest";

    public String sendPost(String requestUrl, String formBody) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(requestUrl).openConnection();
            connection.setRequestMethod("POST");
            // Enables a request body. Without it, getOutputStream throws.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(formBody.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                // Copies the reply in 4096-byte chunks until read returns -1 at end of stream.
                while ((count = in.read(buffer)) != -1) {
                    body.write(buffer, 0, count);
                }
                // The reply is decoded as UTF-8 whatever charset the server declares.
                return body.toString("UTF-8");
            }
        } catch (IOException e) {
            FileLog.e(TAG, "POST to " + requestUrl + " failed", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
