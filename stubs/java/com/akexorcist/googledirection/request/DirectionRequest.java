// Stand-in for the GoogleDirection library's request builder: one GET to the directions web service
// (base URL from system property googledirection.base.url), reply parsed with Gson, result on the main looper.
package com.akexorcist.googledirection.request;

import android.os.Handler;
import android.os.Looper;

import com.akexorcist.googledirection.DirectionCallback;
import com.akexorcist.googledirection.model.Direction;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class DirectionRequest {
    /**
     * This default points at a local server, while the library queries Google's hosted directions
     * service.
     */
    private static final String DEFAULT_BASE_URL = "http://localhost:8089/maps/api/directions/";

    private final String apiKey;
    private LatLng origin;
    private LatLng destination;
    private List<LatLng> waypoints = new ArrayList<>();

    public DirectionRequest(String apiKey) {
        this.apiKey = apiKey;
    }

    public DirectionRequest from(LatLng origin) {
        this.origin = origin;
        return this;
    }

    public DirectionRequest and(List<LatLng> waypoints) {
        this.waypoints = waypoints;
        return this;
    }

    public DirectionRequest to(LatLng destination) {
        this.destination = destination;
        return this;
    }

    public void execute(DirectionCallback callback) {
        String url = buildUrl();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                String body = get(url);
                Direction direction = new Gson().fromJson(body, Direction.class);
                mainHandler.post(() -> callback.onDirectionSuccess(direction, body));
            } catch (IOException | RuntimeException e) {
                mainHandler.post(() -> callback.onDirectionFailure(e));
            }
        }, "GoogleDirection").start();
    }

    private String buildUrl() {
        StringBuilder url = new StringBuilder(System.getProperty("googledirection.base.url", DEFAULT_BASE_URL))
                .append("json?origin=").append(toParam(origin))
                .append("&destination=").append(toParam(destination));
        if (!waypoints.isEmpty()) {
            url.append("&waypoints=");
            for (int i = 0; i < waypoints.size(); i++) {
                url.append(i == 0 ? "" : "%7C").append(toParam(waypoints.get(i)));
            }
        }
        return url.append("&key=").append(URLEncoder.encode(apiKey, StandardCharsets.UTF_8)).toString();
    }

    private static String toParam(LatLng latLng) {
        return latLng.latitude + "," + latLng.longitude;
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
