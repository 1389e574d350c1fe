// Stand-in for the Google Maps SDK's TileOverlay: a tile layer held by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

public final class TileOverlay {
    private final TileOverlayOptions options;

    public TileOverlay(TileOverlayOptions options) {
        this.options = options;
    }

    public float getZIndex() {
        return options.getZIndex();
    }

    /** Stand-in only: where the map view takes its tiles from. */
    public TileProvider getTileProvider() {
        return options.getTileProvider();
    }
}
