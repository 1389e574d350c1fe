// Stand-in for the Google Maps SDK's Marker: a marker held by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    /** Stand-in only: the icon the map view draws (null: a plain dot). */
    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }
}
