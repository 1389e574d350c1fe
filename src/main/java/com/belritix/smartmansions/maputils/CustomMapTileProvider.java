/*
 * Serves map tiles from PNG files under the tour content directory. It answers NO_TILE for zooms
 * above the configured maximum, for missing files and for read errors. Each file is read whole
 * into memory, and its pixel size is taken from the image header rather than assumed.
 */
package com.belritix.smartmansions.maputils;

import android.graphics.BitmapFactory;

import com.belritix.smartmansions.utils.FileLog;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Offline map tiles read from &lt;tour content&gt;/tiles/&lt;z&gt;/&lt;x&gt;/&lt;y&gt;.png.
 */
public class CustomMapTileProvider implements TileProvider {

    public static final String PATH_SEPARATOR = "/";
    private static final String TAG = "CustomMapTileProvider";

    private final File mTourContentDir;
    private final int mMaxZoom;

    public CustomMapTileProvider(File tourContentDir, int maxZoom) {
        mTourContentDir = tourContentDir;
        mMaxZoom = maxZoom;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        if (zoom > mMaxZoom) {
            return NO_TILE;
        }
        File tileFile = new File(mTourContentDir, "tiles" + PATH_SEPARATOR + zoom + PATH_SEPARATOR + x + PATH_SEPARATOR + y + ".png");
        if (!tileFile.isFile()) {
            return NO_TILE;
        }
        // The buffer is sized from the file length, so a file that shrinks during the read makes
        // readFully throw, and the tile becomes NO_TILE.
        byte[] data = new byte[(int) tileFile.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(tileFile))) {
            in.readFully(data);
        } catch (IOException e) {
            FileLog.e(TAG, "Cannot read tile " + tileFile, e);
            return NO_TILE;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the width and height without allocating a bitmap. The Tile
        // carries the raw PNG bytes.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return new Tile(options.outWidth, options.outHeight, data);
    }
}
