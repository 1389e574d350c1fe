// Stand-in for the GoogleDirection library's Step model (Gson; also cached by the app as directions.json).
package com.akexorcist.googledirection.model;

import com.google.gson.annotations.SerializedName;

/**
 * Distance, duration, end location, sub-steps and transit details are dropped here; the library's
 * Step maps them.
 */
public class Step {
    @SerializedName("html_instructions")
    private String htmlInstruction;
    @SerializedName("maneuver")
    private String maneuver;
    @SerializedName("start_location")
    private Coordination startLocation;
    @SerializedName("polyline")
    private RoutePolyline polyline;
    @SerializedName("travel_mode")
    private String travelMode;

    public String getHtmlInstruction() {
        return htmlInstruction;
    }

    public String getManeuver() {
        return maneuver;
    }

    public Coordination getStartLocation() {
        return startLocation;
    }

    public RoutePolyline getPolyline() {
        return polyline;
    }

    public String getTravelMode() {
        return travelMode;
    }
}
