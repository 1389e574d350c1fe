// Stand-in for the Google Maps SDK's BitmapDescriptor: a marker image read from a file.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private final String path;
    private Bitmap bitmap;

    BitmapDescriptor(String path) {
        this.path = path;
    }

    /** Stand-in only: the image the map view draws, or null when the file can't be read. */
    public Bitmap getBitmap() {
        if (bitmap == null && path != null) {
            bitmap = BitmapFactory.decodeFile(path);
        }
        return bitmap;
    }
}
