/*
 * Sets a view's typeface to the app font loaded for a style; with a null view or no loaded font,
 * the view keeps its current typeface.
 */
package com.belritix.smartmansions.utils.typeface;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Applies the app fonts to views.
 */
public final class TypefaceUtils {

    private TypefaceUtils() {
    }

    public static void setTypeFace(TextView view, int style) {
        Typeface typeface = TypefaceManager.getTypeface(style);
        if (view != null && typeface != null) {
            view.setTypeface(typeface);
        }
    }
}
