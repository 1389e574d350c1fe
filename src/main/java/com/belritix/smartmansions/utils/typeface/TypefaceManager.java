/*
 * Reads an XML resource and creates a Typeface from the asset of each font element, keyed by its
 * style number in a static map that getTypeface reads. Until initialize runs, every lookup returns
 * null. Both methods lock the class, so a lookup on another thread waits until loading has
 * finished.
 */
package com.belritix.smartmansions.utils.typeface;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.util.SparseArray;

import com.belritix.smartmansions.utils.FileLog;

import org.xmlpull.v1.XmlPullParser;

/**
 * Loads the app fonts named by an XML resource: {@code <font style="0|1" asset="fonts/x.ttf"/>}.
 */
public final class TypefaceManager {

    private static final String TAG = TypefaceManager.class.getSimpleName();

    private static final SparseArray<Typeface> sTypefaces = new SparseArray<Typeface>();

    private TypefaceManager() {
    }

    public static synchronized void initialize(Context context, int xmlResource) {
        XmlResourceParser parser = context.getResources().getXml(xmlResource);
        try {
            // A repeated style replaces the earlier font, and calling initialize again adds to the
            // map without clearing it.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "font".equals(parser.getName())) {
                    int style = Integer.parseInt(parser.getAttributeValue(null, "style"));
                    String asset = parser.getAttributeValue(null, "asset");
                    sTypefaces.put(style, Typeface.createFromAsset(context.getAssets(), asset));
                }
            }
        } catch (Exception e) {
            FileLog.e(TAG, "Cannot load fonts", e);
        } finally {
            parser.close();
        }
    }

    /**
     * The app font of the style (Typeface.NORMAL or BOLD); null when none is loaded.
     */
    public static synchronized Typeface getTypeface(int style) {
        return sTypefaces.get(style);
    }
}
